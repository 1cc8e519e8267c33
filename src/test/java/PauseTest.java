import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {
    /** Hiding the canvas stops the music and pauses; any key resumes with music. */
    @Test
    public void hideNotifyPausesAndAKeyResumes() throws Exception {
        Phone.toMenu();
        Phone.call(Phone.world, "hideNotify");
        Phone.waitState(12);
        assertTrue(Phone.playerState(Phone.get("SoundManager", "music")) != Player.STARTED);
        // A second hide keeps the interrupted state.
        Phone.call(Phone.world, "hideNotify");
        assertEquals(2, Phone.getInt("GameCanvas", "prevState"));
        Phone.press('9');
        Phone.waitState(2);
        // The music restarts after the state comes back.
        for (int i = 0; i < 300 && Phone.playerState(Phone.get("SoundManager", "music")) != Player.STARTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(Player.STARTED, Phone.playerState(Phone.get("SoundManager", "music")));
    }
}
