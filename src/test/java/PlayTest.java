import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** The lanes, the scrolling map and score, spawns, and a prop's +10 points. */
    @Test
    public void birdSwitchesLanesScoresAndCatchesProps() throws Exception {
        Phone.toMenu();
        Phone.play();
        Object bird = Phone.get("GameCanvas", "bird");
        // The power-up keeps obstacles from ending the run while the lanes are tried.
        Phone.shield(true);
        Phone.press(Phone.DOWN);
        assertEquals(182, Phone.getInt(bird, "y"));
        assertTrue(Phone.is(bird, "inLowerLane"));
        Phone.press('2');
        assertEquals(120, Phone.getInt(bird, "y"));
        assertFalse(Phone.is(bird, "inLowerLane"));
        int scroll = Phone.getInt("MapBackground", "scrollX");
        int score = Phone.getInt(Phone.world, "score");
        Phone.waitUntil("MapBackground", "scrollX", scroll + 1);
        Phone.waitUntil(Phone.world, "score", score + 1);
        boolean spawned = false;
        for (int i = 0; i < 300 && !spawned; i++) {
            Thread.sleep(50);
            for (Object o : (Object[]) Phone.get("GameCanvas", "obstacles")) {
                spawned |= Phone.is(o, "active");
            }
        }
        assertTrue("an obstacle spawned", spawned);
        // A +10 prop placed on the bird is caught on the next frame, the power-up still on.
        Object prop = ((Object[]) Phone.get("GameCanvas", "props"))[7];
        score = Phone.getInt(Phone.world, "score");
        Phone.call(prop, "setup", Phone.getInt(bird, "x") + 4, Phone.getInt(bird, "y"),
                (byte) 0, (byte) 1);
        for (int i = 0; i < 100 && (Phone.is(prop, "active")
                || Phone.getInt(Phone.world, "score") < score + 10); i++) {
            Thread.sleep(5);
        }
        assertFalse(Phone.is(prop, "active"));
        assertTrue(Phone.getInt(Phone.world, "score") >= score + 10);
        assertEquals(3, Phone.state());
    }
}
