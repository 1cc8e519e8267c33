import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CrashTest {
    /** Job 7: a crash shows the strip, then game over, saves the best scores; play again. */
    @Test
    public void crashEndsTheRunAndSavesTheScore() throws Exception {
        Phone.toMenu();
        Phone.play();
        // No crash while the power-up runs.
        Phone.set(Phone.world, "hasPending", Boolean.TRUE);
        Phone.set("GameCanvas", "keyRepeat", Integer.valueOf(10000));
        Phone.obstacleAhead();
        Thread.sleep(200);
        assertEquals(3, Phone.state());
        Phone.set("GameCanvas", "keyRepeat", Integer.valueOf(0));
        Phone.obstacleAhead();
        Phone.waitState(13);
        Phone.waitUntil("GameCanvas", "countdownTicks", 1);
        Object dead = ((Object[]) Phone.get("SoundManager", "effectPlayers"))[1];
        assertEquals(400, Phone.playerState(dead));
        Phone.waitState(15);
        int score = Phone.getInt(Phone.world, "score");
        int[] best = (int[]) Phone.get("GameCanvas", "bestScores");
        assertEquals(score, best[3]);
        DataInputStream saved = new DataInputStream(new java.io.ByteArrayInputStream(
                RecordStore.openRecordStore("record_dp", false).getRecord(1)));
        assertEquals(0, saved.readInt());
        saved.readInt();
        saved.readInt();
        assertEquals(score, saved.readInt());
        Phone.press(Phone.SELECT);
        Phone.waitState(4);
        Phone.waitState(11);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(3);
        Phone.obstacleAhead();
        Phone.waitState(15);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }
}
