import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest {
    /** Keys do nothing while the panel slides in, then any key opens the main menu. */
    @Test
    public void anyKeyAfterTheSlideOpensTheMenu() throws Exception {
        Phone.toTitle("memory");
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.state());
        Phone.waitUntil(Phone.world, "slideTicks", 28);
        Phone.press('7');
        Phone.waitState(2);
    }
}
