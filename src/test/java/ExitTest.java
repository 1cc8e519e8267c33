import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    /** Yes saves the scores and shows the info screen; back there quits. */
    @Test
    public void yesSavesAndBackQuits() throws Exception {
        Phone.toMenu();
        Phone.open(6);
        Phone.waitState(9);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.is("GameCanvas", "showingExitInfo"));
        assertArrayEquals(new int[4], Phone.savedScores());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitQuit();
    }
}
