/*
 * Checks single rules by calling the game's own classes through Phone's reflection, on one game
 * brought to the menu once before all the tests. The rules covered are box overlap, obstacle
 * bounce and removal, the best-score table and its save, text wrapping, story paging, index
 * wrapping, image scaling, key mapping, and the speed limits props put on the bird.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on, called on the running game's own classes. */
public class RulesTest {
    @BeforeClass
    public static void startTheGame() throws Exception {
        Phone.toMenu();
    }

    private static int[] box(int x, int y, int w, int h) {
        return new int[] {x, y, w, h};
    }

    /**
     * Calls Sprite.intersects as loaded by the game's own class loader.
     */
    private static boolean intersects(int[] a, int[] b) throws Exception {
        return ((Boolean) Phone.call("Sprite", "intersects", a, b)).booleanValue();
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareArea() throws Exception {
        // Boxes are {x, y, width, height}. Here 0 + 20 > 19 and 0 + 30 > 29, so one pixel is
        // shared each way and the boxes overlap; a box inside another overlaps as well.
        assertTrue(intersects(box(0, 0, 20, 30), box(19, 29, 16, 19)));
        assertTrue(intersects(box(10, 10, 5, 5), box(0, 0, 40, 40)));
        // Here 0 + 20 equals the other box's x of 20, and 0 + 30 equals its y of 30, so the boxes
        // only touch and do not overlap, in either argument order.
        assertFalse(intersects(box(0, 0, 20, 30), box(20, 0, 16, 19)));
        assertFalse(intersects(box(0, 0, 20, 30), box(0, 30, 16, 19)));
        assertFalse(intersects(box(20, 0, 16, 19), box(0, 0, 20, 30)));
        assertFalse(intersects(box(0, 30, 16, 19), box(0, 0, 20, 30)));
    }

    @Test
    public void obstaclesBounceInTheirBandAndDropBehindTheBird() throws Exception {
        Phone.call("EnemyActor", "loadEnemy", 0);
        Object bird = Phone.get("GameCanvas", "bird");
        Object obstacle = Phone.loader.loadClass("EnemyActor").newInstance();
        Phone.call(obstacle, "setup", Phone.getInt(bird, "x") + 100, 79, (byte) 0, (byte) 0, 16, 19);
        // Moving up 4 from y 79 is turned back, so the update gives 79 + 4 = 83; from y 201 the
        // obstacle is turned the other way, to 197.
        Phone.set(obstacle, "dy", Integer.valueOf(-4));
        Phone.call(obstacle, "update");
        assertEquals(83, Phone.getInt(obstacle, "y"));
        Phone.set(obstacle, "y", Integer.valueOf(201));
        Phone.call(obstacle, "update");
        assertEquals(197, Phone.getInt(obstacle, "y"));
        assertTrue(Phone.is(obstacle, "active"));
        // An obstacle 121 pixels behind the bird is dropped, so active becomes false.
        Phone.set(obstacle, "x", Integer.valueOf(Phone.getInt(bird, "x") - 121));
        Phone.call(obstacle, "update");
        assertFalse(Phone.is(obstacle, "active"));
    }

    /**
     * Sets the table and the score, then switches to game over, state 15, which merges the score
     * into bestScores.
     */
    private static int[] gameOver(int[] before, int score) throws Exception {
        Phone.set("GameCanvas", "bestScores", before);
        Phone.set(Phone.world, "score", Integer.valueOf(score));
        Phone.call(Phone.world, "switchState", 15, false);
        return (int[]) Phone.get("GameCanvas", "bestScores");
    }

    @Test
    public void bestScoresKeepTheFourHighestAndAreSaved() throws Exception {
        // The table stays in ascending order and loses its lowest entry: 25 gives {20, 25, 30,
        // 40}, a tie at 40 keeps both, and 5, which is below all four, changes nothing.
        assertArrayEquals(new int[] {20, 25, 30, 40}, gameOver(new int[] {10, 20, 30, 40}, 25));
        assertArrayEquals(new int[] {20, 30, 40, 40}, gameOver(new int[] {10, 20, 30, 40}, 40));
        assertArrayEquals(new int[] {15, 20, 30, 40}, gameOver(new int[] {10, 20, 30, 40}, 15));
        assertArrayEquals(new int[] {10, 20, 30, 40}, gameOver(new int[] {10, 20, 30, 40}, 5));
        // The record holds the table from the last game over.
        assertArrayEquals(new int[] {10, 20, 30, 40}, Phone.savedScores());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }

    private static String[] wrap(String text, int width) throws Exception {
        return (String[]) Phone.call("AssetLoader", "wrapText", text, Phone.get("GameCanvas", "font"),
                width, '@');
    }

    @Test
    public void textWrapsAtMarkersAndWidth() throws Exception {
        // Each '@' ends a line, so a leading '@' gives an empty first line.
        assertArrayEquals(new String[] {"ab", "cd"}, wrap("ab@cd", 220));
        assertArrayEquals(new String[] {"", "ab"}, wrap("@ab", 220));
        String text = "a long line of words that cannot fit in so few pixels";
        String[] lines = wrap(text, 60);
        assertTrue(lines.length > 2);
        Font font = (Font) Phone.get("GameCanvas", "font");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
            joined.append(lines[i]);
        }
        // The joined lines must give back the text unchanged, so no character is lost, and each
        // line must fit in 60 pixels.
        assertEquals(text, joined.toString());
    }

    @Test
    public void storyPagesSplitAtFormFeedsAndLoseTheirHeadIds() throws Exception {
        // Pages are split at form feeds; each page starts with a number and a full-width colon,
        // which nextPage removes.
        Phone.set("GameCanvas", "remainingText", "01\uff1aone\f02\uff1atwo");
        assertEquals("one", Phone.call("GameCanvas", "nextPage"));
        assertEquals("two", Phone.call("GameCanvas", "nextPage"));
        assertEquals("", Phone.get("GameCanvas", "remainingText"));
        assertEquals("no head", Phone.call("GameCanvas", "stripHeadId", "no head"));
        // The text before the colon must parse as a number: 'x' makes stripHeadId throw
        // NumberFormatException, which reflection wraps in an InvocationTargetException.
        try {
            Phone.call("GameCanvas", "stripHeadId", "x\uff1ay");
            fail("a head id must be a number");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }

    @Test
    public void menuIndexesWrapBothWays() throws Exception {
        // The last argument is the current index: going back from 0 wraps to 6 and from 3 gives 2,
        // while going forward from 3 wraps to 0 and from 2 gives 3.
        assertEquals(6, Phone.call("AssetLoader", "previousIndex", 0, 6, 0));
        assertEquals(2, Phone.call("AssetLoader", "previousIndex", 0, 6, 3));
        assertEquals(0, Phone.call("AssetLoader", "nextIndex", 0, 3, 3));
        assertEquals(3, Phone.call("AssetLoader", "nextIndex", 0, 3, 2));
    }

    @Test
    public void scaledImagesTakeTheAskedSizeAndLoseOpaqueWhite() throws Exception {
        Image white = Image.createRGBImage(new int[] {0xFFFFFFFF, 0xFF102030, 0xFF102030, 0xFFFFFFFF},
                2, 2, true);
        Image big = (Image) Phone.call("AssetLoader", "scaleImage", white, 5, 3);
        assertEquals(5, big.getWidth());
        assertEquals(3, big.getHeight());
        int[] rgb = new int[15];
        big.getRGB(rgb, 0, 5, 0, 0, 5, 3);
        assertEquals(0, rgb[0] >>> 24);
        // Index 10 is row 2, column 0 of the 5-pixel-wide result; it must keep the dark colour,
        // fully opaque.
        assertEquals(0xFF102030, rgb[14 - 4]);
        Image small = (Image) Phone.call("AssetLoader", "scaleImage",
                Phone.call("GameCanvas", "loadImage", "game/g0"), 50, 25);
        assertEquals(50, small.getWidth());
        assertEquals(25, small.getHeight());
    }

    @Test
    public void phoneKeysMapToGameCodes() throws Exception {
        Phone.waitState(2);
        Phone.open(5);
        Phone.waitState(6);
        // Keys and codes pair up by index: the arrows and the digits 2, 8, 4, 6 give 1 to 4;
        // select and left soft give 5; '5' gives 10; right soft gives 6; '0' gives 7; '*' gives
        // 12; '#' gives 11; any other key gives 0.
        int[] keys = {-1, '2', -2, '8', -3, '4', -4, '6', -5, -6, '5', -7, '0', '*', '#', 'a'};
        int[] codes = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 10, 6, 7, 12, 11, 0};
        for (int i = 0; i < keys.length; i++) {
            Phone.set(Phone.world, "inputEnabled", Boolean.TRUE);
            Phone.call(Phone.world, "keyPressed", keys[i]);
            // Slot 3 of keyStates holds the code of the key just pressed.
            assertEquals("key " + keys[i], codes[i], ((int[]) Phone.get("GameCanvas", "keyStates"))[3]);
            Phone.call(Phone.world, "keyReleased", keys[i]);
        }
    }

    @Test
    public void propsKeepTheBirdSpeedWithin2To8() throws Exception {
        Object bird = Phone.get("GameCanvas", "bird");
        Object prop = Phone.loader.loadClass("PropActor").newInstance();
        // Type 2 slows the bird and type 3 speeds it up: a speed of 3 drops to 2 and stays there
        // on a second catch, and 7 rises only as far as 8.
        Phone.set(bird, "dx", Integer.valueOf(3));
        Phone.set(prop, "type", Integer.valueOf(2));
        Phone.call(prop, "applyEffect");
        assertEquals(2, Phone.getInt(bird, "dx"));
        Phone.call(prop, "applyEffect");
        assertEquals(2, Phone.getInt(bird, "dx"));
        Phone.set(bird, "dx", Integer.valueOf(7));
        Phone.set(prop, "type", Integer.valueOf(3));
        Phone.call(prop, "applyEffect");
        assertEquals(8, Phone.getInt(bird, "dx"));
        // Type 0 turns the power-up on for 200 ticks.
        Phone.set(prop, "type", Integer.valueOf(0));
        Phone.call(prop, "applyEffect");
        assertTrue(Phone.is(Phone.world, "hasPending"));
        assertEquals(200, Phone.getInt("GameCanvas", "powerUpTicks"));
    }
}
