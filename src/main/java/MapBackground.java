/*
 * Draws the side-scrolling backdrop: a flat fill, image p0 at three fixed points, a strip at y
 * 130, and a bottom strip chosen by GameCanvas.loadingVariant. scrollX is the shared horizontal
 * offset, and toScreenX subtracts it from a world x. loadImages loads only the bottom strip for
 * the current variant, so it must run, with the same loadingVariant, before paint. paint reads
 * that image's height outside any try block. releaseImages clears every slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapBackground {
    private static Image[] groundImages;
    public static int scrollX;
    private static int[] cloudX;
    private static int[] cloudY;

    static {
        groundImages = new Image[6];
        cloudX = new int[]{10, 50, 120};
        cloudY = new int[]{20, 155, 80};
    }

    static int toScreenX(int i) {
        return i - scrollX;
    }

    /**
     * The map does not scroll vertically, so a world y is already a screen y.
     */
    static int toScreenY(int i) {
        return i;
    }

    public static void loadImages() {
        groundImages[0] = GameCanvas.loadImage("map/p0");
        groundImages[2] = GameCanvas.loadImage("map/p2");
        if (GameCanvas.loadingVariant == 0) {
            groundImages[1] = GameCanvas.loadImage("map/p1");
        } else if (GameCanvas.loadingVariant == 1) {
            groundImages[3] = GameCanvas.loadImage("map/p3");
        } else if (GameCanvas.loadingVariant == 2) {
            groundImages[4] = GameCanvas.loadImage("map/p4");
        } else if (GameCanvas.loadingVariant == 3) {
            groundImages[5] = GameCanvas.loadImage("map/p5");
        }
    }

    public static void releaseImages() {
        for (int i = 0; i < groundImages.length; i++) {
            groundImages[i] = null;
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (!MainMidlet.world.hasPending) {
            // The fill turns 0xffe7ce while world.hasPending is set, for example after PropActor
            // kind 0 takes effect.
            g.setColor(0xffffff);
        } else {
            g.setColor(0xffe7ce);
        }
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < 3; i++) {
            drawTiled(g, groundImages[0], cloudX[i], cloudY[i], 1, 0);
        }
        drawTiled(g, groundImages[2], 0, 130, 1, 1);
        if (GameCanvas.loadingVariant == 0) {
            // The y places the image's bottom edge on the 320-pixel screen bottom. For example, a
            // 40-pixel-tall strip is drawn at y 280.
            drawTiled(g, groundImages[1], 0, 320 - groundImages[1].getHeight(), 1, 1);
        } else if (GameCanvas.loadingVariant == 1) {
            drawTiled(g, groundImages[3], 0, 320 - groundImages[3].getHeight(), 1, 1);
        } else if (GameCanvas.loadingVariant == 2) {
            drawTiled(g, groundImages[4], 0, 320 - groundImages[4].getHeight(), 1, 1);
        } else if (GameCanvas.loadingVariant == 3) {
            drawTiled(g, groundImages[5], 0, 320 - groundImages[5].getHeight(), 1, 1);
        }
    }

    /**
     * repeatMode 1 tiles img at its own width. Mode 0 repeats it every 240 pixels. Copies are
     * drawn right to left, shifted left by scrollX modulo the tile spacing. tag is not read.
     */
    private static void drawTiled(Graphics g, Image img, int x, int y, int tag, int repeatMode) {
        try {
            int imgWidth = 0;
            int repeatCount = 0;
            int scrollOffset = 0;
            if (img != null) {
                imgWidth = img.getWidth();
                int i;
                if (repeatMode == 1) {
                    // Example: a 100-pixel image gives 240/100 + 1 = 3, and 300 - 240 = 60 is
                    // below 100, so 4 copies. An 80-pixel image gives 4 copies, since 320 - 240 =
                    // 80 is not below 80.
                    repeatCount = (240 / imgWidth + 1) * imgWidth - 240 < imgWidth ? 240 / imgWidth + 1 + 1 : 240 / imgWidth + 1;
                    scrollOffset = scrollX % imgWidth;
                } else {
                    // Two copies 240 pixels apart, or three when the image is wider than 240.
                    repeatCount = 240 < imgWidth ? 2 + 1 : 2;
                    scrollOffset = scrollX % 240;
                }
                for (i = repeatCount - 1; i >= 0; i--) {
                    if (repeatMode == 0) {
                        g.drawImage(img, x + 240 * i - scrollOffset, y, 20);
                    } else {
                        g.drawImage(img, x + imgWidth * i - scrollOffset, y, 20);
                    }
                }
            }
        } catch (Exception ex) {
            // Any drawing failure is printed and the rest of paint goes on.
            System.out.println("drawGround = " + ex);
        }
    }
}
