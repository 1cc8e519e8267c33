/*
 * Sprite in four kinds, 0 to 3, whose images and animation tables are static and shared per kind.
 * loadProp(kind) reads image prop/<kind> and /res/prop/<kind>.mf when that kind's image is not yet
 * set. It must run before any prop of that kind is updated. setup sizes a prop for its kind, and
 * update animates it and deactivates it once the bird is far ahead. applyEffect deactivates it and
 * applies the kind's sound and score or speed change.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PropActor extends Sprite {
    private static Image[] images;
    private static short[][] frameRects;
    private static short[][][] animFrames;
    private static byte[][][] frameData;

    static {
        images = new Image[4];
        frameRects = new short[4][];
        animFrames = new short[4][][];
        frameData = new byte[4][][];
    }

    final void setup(int x, int y, byte b0, byte propType) {
        frame = 0;
        active = true;
        this.x = x;
        this.y = y;
        // propType selects the per-kind slot in every static table, so it must be 0 to 3. Kinds 2
        // and 3 share a 24 by 22 box, and any other value leaves width and height unchanged.
        type = propType;
        nextStatus = 0;
        status = 0;
        switch (propType) {
            case 0:
                width = 16;
                height = 15;
                return;

            case 1:
                width = 13;
                height = 15;
                return;

            case 2:
                width = 24;
                height = 22;
                return;

            case 3:
                width = 24;
                height = 22;
                return;
        }
    }

    final short getFrameIndex(int i) {
        return frameData[type][i][frame];
    }

    final short[] getFrames(int i) {
        // Row numbering starts at 1, so getFrames(2) returns row 1.
        return animFrames[type][i - 1];
    }

    final short[] getFrameData(int i) {
        // Example: getFrameData(3) reads shorts 8 to 11 of this kind's rect table.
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
            System.out.println("ex ==" + ex);
        }
    }

    static void loadProp(int i) {
        // i indexes the four-slot arrays directly, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        if (images[i] == null) {
            images[i] = GameCanvas.loadImage("prop/" + i);
            try {
                DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/res/prop/" + i + ".mf"));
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

    private static short[] readShorts(DataInputStream datainputstream)
            throws IOException {
        // Same layout as the enemy data: a short count, then shorts.
        short[] values = new short[datainputstream.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = datainputstream.readShort();
        }

        return values;
    }

    private static short[][] readShortRows(DataInputStream datainputstream)
            throws IOException {
        // Row count is one signed byte, and each row length is a short.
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
        // Here both the row count and each row length are single signed bytes.
        byte[][] rows = new byte[datainputstream.readByte()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new byte[datainputstream.readByte()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = datainputstream.readByte();
            }

        }

        return rows;
    }

    final void applyEffect() {
        // The prop is deactivated before any effect, so every kind is consumed by one call.
        active = false;
        switch (type) {
            case 0:
                // Type 0 plays "lifeup", sets world.hasPending (which also changes the background
                // fill) and sets powerUpTicks to 200.
                SoundManager.playEffect(4);
                MainMidlet.world.hasPending = true;
                GameCanvas.powerUpTicks = 200;
                return;

            case 1:
                // Effect 0 is the "kill" sound in SoundManager's list; this kind adds 10 to the
                // score.
                SoundManager.playEffect(0);
                MainMidlet.world.score += 10;
                return;

            case 2:
                SoundManager.playEffect(3);
                // Example: bird.dx 3 drops to 1 and is raised back to the floor of 2.
                GameCanvas.bird.dx -= 2;
                if (GameCanvas.bird.dx <= 2) {
                    GameCanvas.bird.dx = 2;
                }
                return;

            case 3:
                SoundManager.playEffect(2);
                // Example: bird.dx 7 rises to 9 and is capped at 8.
                GameCanvas.bird.dx += 2;
                if (GameCanvas.bird.dx >= 8) {
                    GameCanvas.bird.dx = 8;
                }
                return;
        }
    }

    public final void update() {
        // Same frame rule as the enemy: frame wraps to 0 at the last index of the layer's row.
        // Props do not move.
        if (frame < frameData[type][getLayerOffset(status)].length - 1) {
            updateFrame();
        } else {
            frame = 0;
        }
        if (status != nextStatus) {
            status = nextStatus;
            frame = 0;
        }
        // Marked inactive once the bird is more than 120 pixels past it.
        if (GameCanvas.bird.x - x > 120) {
            active = false;
        }
    }
}
