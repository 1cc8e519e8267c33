/*
 * Loads game resources on a background thread and offers static helpers for drawing, index
 * wrapping, random numbers, text wrapping and image scaling. start spawns a thread whose run calls
 * game.initGame and then sets the static loaded flag, so other code can poll loaded to learn that
 * initialisation has returned. The drawing helpers show one region of a larger image by clipping
 * to the target rectangle and offsetting the draw. drawClipped then restores a 240 by 320 clip,
 * while drawSprite leaves its clip in place. wrapText relies on measureLine to find each break,
 * and scaleImage builds row and column lookup tables before copying pixels.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AssetLoader implements Runnable {
    private GameCanvas game;
    private static Random random;
    /**
     * Set true by run only after initGame returns; nothing here sets it back to false.
     */
    static boolean loaded;

    static {
        random = new Random();
    }

    public AssetLoader(GameCanvas game) {
        this.game = game;
    }

    public final void start() {
        new Thread(this).start();
    }

    /**
     * Clips to a width by height box at (x, y), shifting the image so source point (srcX, srcY)
     * lands there. Afterwards the clip returns to the full screen.
     */
    public static void drawClipped(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y, Image srcImage) {
        graphics.setClip(x, y, width, height);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner goes to (x -
        // srcX, y - srcY) and source point (srcX, srcY) lands on (x, y).
        graphics.drawImage(srcImage, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * frameRects holds the frame's x, y, width and height inside image. Flip type 0 draws by
     * offset under a clip. Types 1 to 3 use drawRegion with a Sprite transform. Any other value
     * draws nothing, and the clip is left set to the frame box.
     */
    static void drawSprite(Graphics g, short[] frameRects, int dx, int dy, int flipType, Image image) {
        short frameX = frameRects[0];
        short frameY = frameRects[1];
        short frameW = frameRects[2];
        short frameH = frameRects[3];

        g.setClip(dx, dy, frameW, frameH);

        switch (flipType) {
            case 0:
                g.drawImage(image, dx - frameX, dy - frameY, 20);
                break;

            case 1:
                g.clipRect(dx, dy, frameW, frameH);
                // Transform 2 is Sprite.TRANS_MIRROR, which mirrors the frame left to right.
                g.drawRegion(image, frameX, frameY, frameW, frameH, 2, dx, dy, 20);
                break;

            case 2:
                g.clipRect(dx, dy, frameW, frameH);
                // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the frame top to bottom.
                g.drawRegion(image, frameX, frameY, frameW, frameH, 1, dx, dy, 20);
                break;

            case 3:
                g.clipRect(dx, dy, frameW, frameH);
                // Transform 3 is Sprite.TRANS_ROT180, which flips the frame both ways.
                g.drawRegion(image, frameX, frameY, frameW, frameH, 3, dx, dy, 20);
                break;
        }
    }

    /**
     * Steps back through 0..last with wrap, so index 0 gives last.
     */
    public static int previousIndex(int first, int last, int index) {
        return index != 0 ? index - 1 : last;
    }

    /**
     * Steps forward through 0..last with wrap, so index equal to last gives 0.
     */
    public static int nextIndex(int first, int last, int index) {
        return index != last ? index + 1 : 0;
    }

    /**
     * The result is 0..max inclusive, so randomInt(0, 2) gives 0, 1 or 2.
     */
    static int randomInt(int min, int max) {
        // Example: nextInt gives 17 and max is 2, so 17 % 3 = 2.
        return Math.abs(random.nextInt()) % (max + 1);
    }

    /**
     * The arrow is centred at X, and Y sets its apex; it is four rows deep. From the apex, type 0
     * widens downward, 1 upward, 2 rightward and 3 leftward.
     */
    static void drawTriangle(Graphics graphics, int X, int Y, int triangleType, int triangleColor, int triangleSize) {
        // Example for type 0 at (10, 5): row 5 is the single pixel at x 10, and row 8 runs from x
        // 7 to 13, so the base is 7 pixels wide.
        graphics.setColor(triangleColor);
        switch (triangleType) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(X - i, Y + i, X + i, Y + i);
                }
                break;

            case 1:
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(X - i, Y - i, X + i, Y - i);
                }
                break;

            case 2:
                graphics.setColor(triangleColor);
                for (int i = 0; i < 4; i++) {
                    // For types 2 and 3 each pass draws a vertical line at column X ± i spanning Y
                    // - i to Y + i.
                    graphics.drawLine(X + i, Y - i, X + i, Y + i);
                }
                break;

            case 3:
                graphics.setColor(triangleColor);
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(X - i, Y - i, X - i, Y + i);
                }
                break;
        }
    }

    /**
     * Splits s into lines no wider than width pixels; the marker forces a break and is dropped.
     * "ab@cd" with marker '@' and room to spare gives "ab" and "cd". The last piece that fits
     * becomes the final line.
     */
    static String[] wrapText(String s, Font font, int width, char marker) {
        // Each pass takes one line off the front of s until measureLine reports that the rest fits
        // with no marker. The remainder, even an empty string, becomes the last element. With
        // 6-pixel characters and width 20, "abcdef" gives "abc" (18 pixels) and "def". A marker as
        // the first character yields an empty line.
        Vector linesVector = new Vector();
        while (true) {
            int useLen;
            String newString;
            useLen = measureLine(s, font, width, marker, false);
            if (useLen == 0) {
                linesVector.addElement(s);
                break;
            }
            // useLen counts the marker when measureLine stopped on one, so the marker is cut off
            // here but still skipped by the substring below.
            if (s.charAt(useLen - 1) == marker) {
                newString = s.substring(0, useLen - 1);
            } else {
                newString = s.substring(0, useLen);
            }

            linesVector.addElement(newString);
            s = s.substring(useLen, s.length());
        }
        String[] result = new String[linesVector.size()];
        linesVector.copyInto(result);
        linesVector.removeAllElements();
        return result;
    }

    /**
     * Returns how many leading characters to take, including a marker, or 0 when the whole string
     * fits and holds no marker. At least one character is always taken, even if it alone is wider
     * than width, so wrapText always makes progress.
     */
    private static int measureLine(String s, Font font, int width, char marker, boolean flag) {
        char ch;
        int linePixels;
        int charIndex;
        linePixels = 0;
        charIndex = 0;
        for (int index = 0; index < s.length(); index++) {
            if ((ch = s.charAt(index)) == marker) {

                if (index == 0) {
                    return charIndex + 1;
                } else {
                    // charIndex is index - 1 here, so this returns index + 1: the text before the
                    // marker plus the marker itself.
                    return charIndex + 2;
                }
            }
            linePixels += font.charWidth(ch);
            if (linePixels > width) {
                // charIndex still holds the last index that fitted, so charIndex + 1 is the count
                // of fitting characters.
                return (charIndex + 1);
            }
            charIndex = index;
        }

        return 0;
    }

    /**
     * Every character must be a decimal digit, or parseInt throws NumberFormatException. Digits
     * are placed at x offsetX + i*step, y offsetY.
     */
    public static void drawDigits(Graphics g, String strDigits, int offsetX, int offsetY, int step, boolean drawShadow, Image digitImage) {
        // Example: "305" with offsetX 10 and step 8 places the digits at x 10, 18 and 26.
        byte[] digits = new byte[strDigits.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (byte) Integer.parseInt(strDigits.substring(i, i + 1));
        }
        for (int i = 0; i < digits.length; i++) {
            // the digit image is a strip of ten equally wide glyphs
            int x = digitImage.getWidth() * digits[i] / 10;
            // With a 100-pixel strip, digit 3 is cut from source x 30 with a 10-pixel-wide clip.
            drawClipped(g, x, 0, digitImage.getWidth() / 10, digitImage.getHeight(), offsetX + i * step, offsetY, digitImage);
        }
    }

    /**
     * Runs on the thread made by start. If initGame throws, the thread ends and loaded stays
     * false.
     */
    public final void run() {
        game.initGame();
        System.out.println("loadResource over");
        loaded = true;
        System.gc();
    }

    public static Image scaleImage(Image srcImg, int width, int height) {
        int srcImgWidth = srcImg.getWidth();
        int srcImgHeight = srcImg.getHeight();
        int[] argbData = new int[srcImgWidth * srcImgHeight];
        srcImg.getRGB(argbData, 0, srcImgWidth, 0, 0, srcImgWidth, srcImgHeight);
        // A fully opaque white pixel, 0xFFFFFFFF, becomes 0x00FFFFFF, which has alpha 0. Because
        // createRGBImage is called with processAlpha true, pure white turns transparent in the
        // scaled image.
        for (int i = 0; i < argbData.length; i++) {
            int rgb = argbData[i];
            if (rgb == 0xFFFFFFFF) {
                rgb = 0xFFFFFF;
            }
            argbData[i] = rgb;
        }
        // vRowMap[d] and vColMap[d] hold the source row or column used for destination row or
        // column d, which gives nearest-neighbour sampling.
        int[] vRowMap = new int[height];
        int[] vColMap = new int[width];
        int srcRowIndex = 0;
        int destRowIndex = 0;
        int rowAccumulator = 0;
        int rowRatio = 0;
        // The loop takes largerDim + 1 steps. Each step adds srcImgHeight to one counter and
        // height to the other, and advances the source or destination index each time a counter
        // passes largerDim. Scaling 2 rows to 4 gives vRowMap [0, 0, 1, 1].
        int largerDim = srcImgHeight;
        if (srcImgHeight < height) {
            largerDim = height;
        }
        for (int i = 0; i <= largerDim; i++) {
            vRowMap[destRowIndex] = srcRowIndex;
            rowAccumulator += srcImgHeight;
            rowRatio += height;
            if (rowAccumulator > largerDim) {
                rowAccumulator -= largerDim;
                srcRowIndex++;
            }
            if (rowRatio > largerDim) {
                rowRatio -= largerDim;
                destRowIndex++;
            }
        }
        int srcColIndex = 0;
        int destColIndex = 0;
        int colAccumulator = 0;
        int colRatio = 0;
        largerDim = srcImgWidth;
        if (srcImgWidth < width) {
            largerDim = width;
        }
        for (int i = 0; i <= largerDim; i++) {
            vColMap[destColIndex] = srcColIndex;
            colAccumulator += srcImgWidth;
            colRatio += width;
            if (colAccumulator > largerDim) {
                colAccumulator -= largerDim;
                srcColIndex++;
            }
            if (colRatio > largerDim) {
                colRatio -= largerDim;
                destColIndex++;
            }
        }
        int[] rgbData = new int[width * height];
        int destIndex = 0;
        int srcJump = 0;
        // largerDim now holds the previous source row. Starting at -1 forces the first output row
        // to be sampled rather than copied.
        largerDim = -1;
        int i = 0;
        while (i < height) {
            if (largerDim != vRowMap[i]) {
                int srcIndex = srcJump;
                int j = 0;
                while (j < width) {
                    rgbData[destIndex++] = argbData[srcIndex + vColMap[j++]];
                }

                // srcJump moves forward by whole source rows. In the 2-to-4 example it reads row 0
                // at i = 0 and row 1 at i = 2.
                srcJump += srcImgWidth * (vRowMap[i] - largerDim);
            } else {
                // same source row as before: duplicate the previous output row
                System.arraycopy(rgbData, destIndex - width, rgbData, destIndex, width);
                destIndex += width;
            }
            largerDim = vRowMap[i];
            i++;
        }

        return Image.createRGBImage(rgbData, width, height, true);
    }
}
