/*
 * Opens menu item 1 and presses select, then checks that the game quits and that the homepage
 * request reaches standard output. Standard output is captured for the press and restored in the
 * finally block.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MoreGamesTest {
    /** Select asks the phone to open the homepage and quits. */
    @Test
    public void selectOpensTheHomepageAndQuits() throws Exception {
        Phone.toMenu();
        Phone.open(1);
        Phone.waitState(17);
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            Phone.press(Phone.SELECT);
            Phone.waitQuit();
            // Leaves the output time to arrive after the quit.
            Thread.sleep(300);
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString(), seen.toString().contains("http://blog.example"));
    }
}
