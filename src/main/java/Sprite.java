import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base of the bird, the obstacles and the props: position, speed, box and animation. */
public abstract class Sprite {
    boolean active;
    int x;
    int y;
    int dx;
    int dy;
    int width;
    int height;
    int type;
    int frame;
    byte status;
    byte nextStatus;

    abstract short getFrameIndex(int i);

    abstract short[] getFrames(int i);

    abstract short[] getFrameData(int i);

    abstract Image getImage();

    abstract int getLayerOffset(int i);

    public abstract void update();

    final void updateFrame() {
        frame++;
    }

    public void move() {
        x += dx;
    }

    final int[] getBounds() {
        return new int[]{x, y, width, height};
    }

    /**
     * Boxes are {x, y, width, height}; boxes that only touch do not overlap.
     */
    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
                && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /**
     * Draws the current animation frame: modules of 3 shorts (rect id, 1-based and negative when
     * mirrored; x offset; y offset).
     */
    final void paint(Graphics g) {
        short[] modules = getFrames(getFrameIndex(getLayerOffset(status)));
        for (int i = 0; i < modules.length; i += 3) {
            short id = modules[i];
            AssetLoader.drawSprite(g, getFrameData(id),
                    MapBackground.toScreenX(x + modules[i + 1]),
                    MapBackground.toScreenY(y + modules[i + 2]),
                    id < 0 ? 1 : 0, getImage());
        }
    }
}
