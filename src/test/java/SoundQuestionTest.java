/*
 * Starts the game at the sound question and shows that UP is not an answer, since the state stays
 * 0. It then answers with SELECT and checks that sound stays enabled, the music player is STARTED
 * and its volume control reports 60.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundQuestionTest {
    /** Answering yes: other keys are not an answer; select keeps the music on at 60. */
    @Test
    public void yesKeepsTheMusicPlaying() throws Exception {
        Phone.start("memory");
        Phone.waitState(0);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.state());
        Phone.press(Phone.SELECT);
        Phone.waitState(1);
        assertTrue(Phone.is("SoundManager", "soundEnabled"));
        assertEquals(Player.STARTED, Phone.playerState(Phone.get("SoundManager", "music")));
        assertEquals(60, Phone.call(Phone.get("SoundManager", "musicVolumeControl"), "getLevel"));
    }
}
