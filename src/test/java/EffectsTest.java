/*
 * Reaches the menu and starts a run with the power-up on. It then sets prop 7 down just ahead of
 * the bird once for each of four prop types, and waits up to about half a second each time for
 * that type's effect player to report STARTED.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class EffectsTest {
    /** Each prop plays its effect (kill, start, rise, lifeup) when caught. */
    @Test
    public void propsPlayTheirEffects() throws Exception {
        Phone.toMenu();
        Phone.play();
        Phone.shield(true);
        Object bird = Phone.get("GameCanvas", "bird");
        Object prop = ((Object[]) Phone.get("GameCanvas", "props"))[7];
        Object[] effects = (Object[]) Phone.get("SoundManager", "effectPlayers");
        // Each pair is {prop type, index into effectPlayers}; for example, type 1 must start
        // player 0 and type 0 must start player 4.
        int[][] typeAndEffect = {{1, 0}, {2, 3}, {3, 2}, {0, 4}};
        for (int i = 0; i < typeAndEffect.length; i++) {
            Phone.call(prop, "setup", Phone.getInt(bird, "x") + 4, Phone.getInt(bird, "y"),
                    (byte) 0, (byte) typeAndEffect[i][0]);
            Object effect = effects[typeAndEffect[i][1]];
            for (int t = 0; t < 100 && Phone.playerState(effect) != Player.STARTED; t++) {
                Thread.sleep(5);
            }
            assertEquals("prop " + typeAndEffect[i][0], Player.STARTED, Phone.playerState(effect));
        }
    }
}
