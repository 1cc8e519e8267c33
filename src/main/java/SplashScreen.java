import javax.microedition.lcdui.Graphics;

/** The opening screen (state 0): asks whether to play with sound. */
public final class SplashScreen {
    /** 0 while the music may loop; 1 once the player has turned sound off. */
    static int musicState;
    private static int frameCount;

    public SplashScreen() {
        SoundManager.soundEnabled = true;
        SoundManager.musicVolume = 60;
    }

    static void update() {
        frameCount++;
    }

    static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        // The question blinks 5 frames on and 5 off.
        if (frameCount % 10 < 5) {
            g.drawString("Play with sound?", 240 / 2, 20, 17);
        }
        g.drawString("Yes", 1, 320 - g.getFont().getHeight(), 20);
        g.drawString("No", 240 - g.getFont().stringWidth("No"),
                320 - g.getFont().getHeight(), 20);
    }

    /**
     * 5 and 10 (select, left soft key, '5') keep the sound on, 6 (right soft key) turns it off;
     * either answer opens the title.
     */
    static void onMusicEvent(int code) {
        switch (code) {
            case 6:
                musicState = 1;
                SoundManager.soundEnabled = false;
                SoundManager.musicVolume = 0;
                SoundManager.stopMusic();
                // falls through to the title
            case 5:
            case 10:
                MainMidlet.world.switchState(1, false);
                break;
        }
    }
}
