/*
 * Drives the main menu and the screens reached from it, all on one running game. Before each test
 * the game is started only if no world exists yet, and the test then waits for the menu, state 2.
 * Every test ends by going back to state 2, so each test starts from where the one before it left
 * off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the screens that return to it, on one game. */
public class MenuTest {
    @Before
    public void atTheMenu() throws Exception {
        if (Phone.world == null) {
            Phone.toMenu();
        }
        Phone.waitState(2);
    }

    /** Up and down wrap over the 7 items; each item opens its screen. */
    @Test
    public void menuWrapsAndOpensItsScreens() throws Exception {
        Phone.set("GameCanvas", "menuIndex", Integer.valueOf(0));
        Phone.press(Phone.UP);
        assertEquals(6, Phone.getInt("GameCanvas", "menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("GameCanvas", "menuIndex"));
        // These are the states reached from items 1 to 6, in order; right soft takes each of them
        // back to the menu.
        int[] screens = {17, 14, 7, 5, 6, 9};
        for (int i = 1; i < 7; i++) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
            Phone.waitState(screens[i - 1]);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitState(2);
        }
    }

    /** The volume steps by 20, 0 turns sound off, right from 0 turns it on at 20. */
    @Test
    public void optionsChangeTheVolume() throws Exception {
        Phone.open(3);
        Phone.waitState(7);
        Phone.press(Phone.LEFT);
        // The volume is expected to start at 60, the value set along with the sound question, so
        // one step left gives 40.
        assertEquals(40, Phone.getInt("SoundManager", "musicVolume"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.getInt("SoundManager", "musicVolume"));
        assertFalse(Phone.is("SoundManager", "soundEnabled"));
        assertTrue(Phone.playerState(Phone.get("SoundManager", "music")) != Player.STARTED);
        Phone.press(Phone.RIGHT);
        assertEquals(20, Phone.getInt("SoundManager", "musicVolume"));
        assertTrue(Phone.is("SoundManager", "soundEnabled"));
        assertEquals(Player.STARTED, Phone.playerState(Phone.get("SoundManager", "music")));
        // Six more steps right would reach 140, but the volume stops at 100.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(100, Phone.getInt("SoundManager", "musicVolume"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }

    /** The text in pages of 6 lines, paged within 0..lastPage. */
    @Test
    public void aboutPagesStayInRange() throws Exception {
        Phone.open(4);
        Phone.waitState(5);
        // The text is wrapped, and its last page set, after the state.
        Phone.waitUntil("GameCanvas", "lastPage", 1);
        int lines = ((String[]) Phone.get("GameCanvas", "textLines")).length;
        int lastPage = Phone.getInt("GameCanvas", "lastPage");
        // Pages hold 6 lines and a partial page counts as a page: 13 lines give (13 + 5) / 6 - 1 =
        // 2, so the pages are 0 to 2.
        assertEquals((lines + 5) / 6 - 1, lastPage);
        // Up on page 0 keeps the page at 0.
        Phone.press(Phone.UP);
        assertEquals(0, Phone.getInt("GameCanvas", "textPage"));
        // This makes lastPage + 1 forward presses, one more than needed, alternating down and
        // right, so the page has to stop at lastPage.
        for (int i = 0; i <= lastPage; i++) {
            Phone.press(i % 2 == 0 ? Phone.DOWN : Phone.RIGHT);
        }
        assertEquals(lastPage, Phone.getInt("GameCanvas", "textPage"));
        Phone.press(Phone.LEFT);
        assertEquals(lastPage - 1, Phone.getInt("GameCanvas", "textPage"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }

    /** The contact lines, and back. */
    @Test
    public void creditsGoBack() throws Exception {
        Phone.open(5);
        Phone.waitState(6);
        // Select on the credits screen leaves the state at 6; only right soft leaves the screen.
        Phone.press(Phone.SELECT);
        assertEquals(6, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }
}
