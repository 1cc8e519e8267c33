/*
 * Sets score to 120 and then 80, calling switchState with 15 after each, quits through the menus,
 * then calls toMenu again and checks that GameCanvas's bestScores holds both values. A new
 * temporary folder is made user.home first, so files left by earlier runs cannot affect the
 * result.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ScoresTest {
    /** The best scores saved in record_dp are read again when the game starts. */
    @Test
    public void scoresSurviveARestart() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.toMenu("file");
        Phone.set(Phone.world, "score", Integer.valueOf(120));
        Phone.call(Phone.world, "switchState", 15, false);
        Phone.set(Phone.world, "score", Integer.valueOf(80));
        Phone.call(Phone.world, "switchState", 15, false);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
        Phone.open(6);
        Phone.waitState(9);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitQuit();
        Phone.toMenu("file");
        // The two scores come back in ascending order, 80 before 120, after two zero entries.
        assertArrayEquals(new int[] {0, 0, 80, 120}, (int[]) Phone.get("GameCanvas", "bestScores"));
        Phone.open(2);
        Phone.waitState(14);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }
}
