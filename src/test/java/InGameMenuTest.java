/*
 * Drives the in-game menu from inside a run, with the shield on so the run cannot end. It checks
 * that the four items wrap, then picks each item in turn and checks which state it leads to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;

public class InGameMenuTest {
    /**
     * Writing gameMenuIndex directly skips walking the cursor, so each pick takes a single select.
     */
    private static void pick(int index, int wanted) throws Exception {
        Phone.set(Phone.world, "gameMenuIndex", Integer.valueOf(index));
        Phone.press(Phone.SELECT);
        Phone.waitState(wanted);
    }

    /** Resume, options, about, and leave (No back to the menu, Yes to the main menu). */
    @Test
    public void inGameMenuItems() throws Exception {
        Phone.toMenu();
        Phone.play();
        Phone.shield(true);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(10);
        // Up from item 0 wraps to the last item, 3, and down wraps back to 0.
        Phone.press(Phone.UP);
        assertEquals(3, Phone.getInt(Phone.world, "gameMenuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt(Phone.world, "gameMenuIndex"));
        Phone.press(Phone.SELECT);
        Phone.waitState(3);
        Phone.press(Phone.RIGHT_SOFT);
        pick(1, 7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(10);
        pick(2, 5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(10);
        pick(3, 9);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(10);
        pick(3, 9);
        // Stopping the music first lets the last check show that leaving for the main menu starts
        // it again.
        Phone.call(Phone.get("SoundManager", "music"), "stop");
        Phone.press(Phone.SELECT);
        Phone.waitState(2);
        assertEquals(Player.STARTED, Phone.playerState(Phone.get("SoundManager", "music")));
        assertFalse(Phone.is(Phone.world, "fromGameMenu"));
    }
}
