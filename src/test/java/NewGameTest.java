/*
 * Walks from the menu through the story, the loading screen and the ready screen into play. Along
 * the way it checks how the story pages and that right soft on the ready screen cuts the wait
 * short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    /** Story, loading, ready drop-in (back skips the wait), play. */
    @Test
    public void storyLoadingAndReadyLeadToPlay() throws Exception {
        Phone.toMenu();
        Phone.press(Phone.SELECT);
        Phone.waitState(16);
        // Gives the first screen time to start typing before select is pressed.
        Thread.sleep(300);
        // Select first completes the screen being typed, then pages on.
        Phone.press(Phone.SELECT);
        assertTrue(Phone.is("GameCanvas", "pageFull"));
        assertEquals(0, Phone.getInt("GameCanvas", "screenPage"));
        Phone.press(Phone.SELECT);
        assertEquals(1, Phone.getInt("GameCanvas", "screenPage"));
        String[] lines = (String[]) Phone.get("GameCanvas", "pageLines");
        System.out.println("story lines " + Phone.getInt("GameCanvas", "lineTotal") + " first " + lines[0]);
        // Up to 60 more selects page through the rest of the story until the state leaves 16.
        for (int i = 0; i < 60 && Phone.state() == 16; i++) {
            Phone.press(Phone.SELECT);
        }
        Phone.waitState(4);
        Phone.waitState(11);
        assertTrue(Phone.is("AssetLoader", "loaded"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.getInt(Phone.world, "dropTicks") > 100);
        Phone.waitState(3);
    }
}
