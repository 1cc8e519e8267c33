/*
 * Moving enemy sprite whose image and animation tables are static and shared by every instance.
 * loadEnemy fills slot 0 from image enemy/e0 and resource /res/enemy/0.mf, reading a rect table of
 * shorts, then rows of shorts, then rows of bytes. It must run before any instance is updated,
 * since update reads those tables. setup resets an instance and picks a random vertical speed.
 * update bounces the enemy within a y band, reverses dx relative to GameCanvas.bird, advances the
 * frame and deactivates the enemy once the bird is far enough ahead.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyActor extends Sprite {
    private static Image[] images;
    private static short[][] frameRects;
    private static short[][][] animFrames;
    private static byte[][][] frameData;

    static {
        images = new Image[1];
        frameRects = new short[1][];
        animFrames = new short[1][][];
        frameData = new byte[1][][];
    }

    final void setup(int x, int y, byte b0, byte b1, int i2, int i3) {
        active = true;
        this.x = x;
        this.y = y;
        frame = 0;
        width = 16;
        height = 19;
        type = 0;
        nextStatus = 0;
        status = 0;
        // These are two separate draws: dy is 4 about a third of the time, 6 about two ninths of
        // the time, and 0 otherwise.
        if (AssetLoader.randomInt(0, 2) == 0) {
            dy = 4;
        } else if (AssetLoader.randomInt(0, 2) == 1) {
            dy = 6;
        } else {
            dy = 0;
        }
    }

    final short getFrameIndex(int i) {
        // The byte at [type][layer][frame] is widened to short. Layer comes from getLayerOffset in
        // update.
        return frameData[type][i][frame];
    }

    final short[] getFrames(int i) {
        // Rows are numbered from 1, so getFrames(1) returns row 0.
        return animFrames[type][i - 1];
    }

    final short[] getFrameData(int i) {
        // The sign is dropped and numbering starts at 1. Example: -2 and 2 both become 1 and read
        // shorts 4 to 7 as x, y, width and height.
        i = Math.abs(i) - 1;
        short[] rect = new short[4];
        for (int j = 0; j < rect.length; j++) {
            rect[j] = frameRects[type][4 * i + j];
        }

        return rect;
    }

    final Image getImage() {
        return images[type];
    }

    final int getLayerOffset(int i) {
        switch (i) {
            case 0:
                return 0;
        }
        return -1;
    }

    final void paintSafely(Graphics g) {
        try {
            paint(g);
        } catch (Exception ex) {
            // Exceptions from paint are printed and not passed on to the caller.
            System.out.println("ex ==" + ex);
        }
    }

    static void loadEnemy(int j) {
        if (images[0] == null) {
            images[0] = GameCanvas.loadImage("enemy/e" + 0);
            int i = 0;
            try {
                DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/res/enemy/" + i + ".mf"));
                frameRects[i] = readShorts(datainputstream);
                animFrames[i] = readShortRows(datainputstream);
                frameData[i] = readByteRows(datainputstream);
                datainputstream.close();
                System.gc();
            } catch (Exception exception) {
                System.out.println("readActorImgData ex = " + exception);
            }
        }
    }

    static void unloadAll() {
        for (int i = 0; i < 1; i++) {
            images[i] = null;
            frameRects[i] = null;
            animFrames[i] = null;
            frameData[i] = null;
        }

    }

    private static short[] readShorts(DataInputStream datainputstream)
            throws IOException {
        // A short count comes first, then that many shorts.
        short[] values = new short[datainputstream.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = datainputstream.readShort();
        }

        return values;
    }

    private static short[][] readShortRows(DataInputStream datainputstream)
            throws IOException {
        // Row count and element values are signed bytes and shorts as read, so a count byte above
        // 127 reads as negative.
        short[][] rows = new short[datainputstream.readByte()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[datainputstream.readShort()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = datainputstream.readShort();
            }

        }

        return rows;
    }

    private static byte[][] readByteRows(DataInputStream datainputstream)
            throws IOException {
        byte[][] rows = new byte[datainputstream.readByte()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new byte[datainputstream.readByte()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = datainputstream.readByte();
            }

        }

        return rows;
    }

    public final void move() {
        x += dx;
        y += dy;
    }

    public final void update() {
        // dy flips whenever y is outside 80 to 200, so the enemy bounces within that band.
        if (y < 80) {
            dy = -dy;
        } else if (y > 200) {
            dy = -dy;
        }
        // dx flips when the enemy is less than 50 pixels behind the bird or ahead of it, and again
        // when it is more than 180 pixels behind.
        if (GameCanvas.bird.x - x < 50) {
            dx = -dx;
        }
        if (GameCanvas.bird.x - x > 180) {
            dx = -dx;
        }
        move();
        // While frame is below the last index of the current layer's row, updateFrame is called.
        // At the last index, frame wraps to 0.
        if (frame < frameData[type][getLayerOffset(status)].length - 1) {
            updateFrame();
        } else {
            frame = 0;
        }
        // A change requested through nextStatus restarts the animation at frame 0.
        if (status != nextStatus) {
            status = nextStatus;
            frame = 0;
        }
        // Once the bird is more than 120 pixels ahead, the enemy is marked inactive.
        if (GameCanvas.bird.x - x > 120) {
            active = false;
        }
    }
}
