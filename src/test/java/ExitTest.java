import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {
    /** Job 14: Yes saves the scores and shows the info screen; back there quits. */
    @Test
    public void yesSavesAndBackQuits() throws Exception {
        Phone.toMenu();
        Phone.open(6);
        Phone.waitState(9);
        Phone.press(Phone.SELECT);
        assertTrue(((Boolean) Phone.get("GameCanvas", "showingExitInfo")).booleanValue());
        assertTrue(RecordStore.openRecordStore("record_dp", false).getRecordSize(1) == 16);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitQuit();
    }
}
