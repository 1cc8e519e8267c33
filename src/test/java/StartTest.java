/*
 * Starts the game and checks that the display shows Phone.world, that the midlet's game object
 * reports running, and that the state is 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    /** BirdMidlet starts its GameMidlet, which hands back, and the canvas is shown. */
    @Test
    public void startShowsTheCanvasAtTheSoundQuestion() throws Exception {
        Phone.start("memory");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Polls every 50 ms for at most 100 rounds, about five seconds, in case no screen has been
        // set yet when start returns.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        assertSame(Phone.world, Display.getDisplay(midlet).getCurrent());
        assertTrue(Phone.is(Phone.get(midlet, "game"), "running"));
        assertEquals(0, Phone.state());
    }
}
