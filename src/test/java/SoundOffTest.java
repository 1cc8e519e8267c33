/*
 * Starts the game at the sound question, answers with the right soft key, then checks
 * SoundManager's fields and players to confirm that sound is off and the music is not playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundOffTest {
    /** Answering no: the music stops, sound is off, and effects stay silent. */
    @Test
    public void noTurnsSoundOff() throws Exception {
        Phone.start("memory");
        Phone.waitState(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(1);
        assertFalse(Phone.is("SoundManager", "soundEnabled"));
        assertEquals(0, Phone.getInt("SoundManager", "musicVolume"));
        assertEquals(1, Phone.getInt("SplashScreen", "musicState"));
        // Any state other than STARTED passes, so a player that was stopped and one that never
        // started both count.
        assertTrue(Phone.playerState(Phone.get("SoundManager", "music")) != Player.STARTED);
        // Effect 0 is asked for after sound is off, so its player, the first entry of
        // effectPlayers, must not be started.
        Phone.call("SoundManager", "playEffect", 0);
        Object kill = ((Object[]) Phone.get("SoundManager", "effectPlayers"))[0];
        assertTrue(Phone.playerState(kill) != Player.STARTED);
    }
}
