import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class CrashTest {
    /**
     * A crash shows the strip, then game over, saves the best scores; play again. Options
     * then go back to the main menu, though the in-game menu was opened in an earlier game.
     */
    @Test
    public void crashEndsTheRunAndSavesTheScore() throws Exception {
        Phone.toMenu();
        Phone.play();
        // No crash while the power-up runs.
        Phone.shield(true);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(10);
        Phone.press(Phone.SELECT);
        Phone.waitState(3);
        Phone.obstacleAhead();
        Thread.sleep(200);
        assertEquals(3, Phone.state());
        Phone.shield(false);
        Phone.obstacleAhead();
        Phone.waitState(13);
        Phone.waitUntil("GameCanvas", "countdownTicks", 1);
        Object dead = ((Object[]) Phone.get("SoundManager", "effectPlayers"))[1];
        assertEquals(Player.STARTED, Phone.playerState(dead));
        Phone.waitState(15);
        int score = Phone.getInt(Phone.world, "score");
        // Game over sets the state before it updates the table and saves it.
        for (int i = 0; i < 300 && Phone.savedScores()[3] != score; i++) {
            Thread.sleep(50);
        }
        int[] best = (int[]) Phone.get("GameCanvas", "bestScores");
        assertEquals(score, best[3]);
        int[] saved = Phone.savedScores();
        assertEquals(0, saved[0]);
        assertEquals(score, saved[3]);
        Phone.press(Phone.SELECT);
        Phone.skipReady();
        Phone.obstacleAhead();
        Phone.waitState(15);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
        Phone.open(3);
        Phone.waitState(7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(2);
    }
}
