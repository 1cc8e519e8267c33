import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs GameCanvas.initGame on its own thread and holds shared drawing, text and scaling helpers.
 */
public final class AssetLoader implements Runnable {
    private GameCanvas game;
    private static Random random;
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
     * Clips to a box sized by the third and fourth arguments at (left, bottom), shifting the image
     * so source point (contentTop, contentLeft) lands there. Afterwards the clip returns to the
     * full screen.
     */
    public static void drawClipped(Graphics graphics, int contentTop, int contentLeft, int viewHeight, int viewWidth, int left, int bottom, Image srcImage) {
        graphics.setClip(left, bottom, viewHeight, viewWidth);
        graphics.drawImage(srcImage, left - contentTop, bottom - contentLeft, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * frameRects gives x, y, w, h of the frame in the sheet. The clip is left on the frame, so
     * callers must reset it before full-screen drawing.
     */
    static void drawSprite(Graphics g, short[] frameRects, int dx, int dy, int flipType, Image image) {
        short frameX = frameRects[0];
        short frameY = frameRects[1];
        short frameW = frameRects[2];
        short frameH = frameRects[3];

        g.setClip(dx, dy, frameW, frameH);

        // Value 0 draws unflipped. Values 1, 2 and 3 use Sprite transforms 2 (mirror), 1 (mirror
        // with 180 rotation, a vertical flip) and 3 (180 rotation). Other values draw nothing.
        switch (flipType) {
            case 0:
                g.drawImage(image, dx - frameX, dy - frameY, 20);
                break;

            case 1:
                g.clipRect(dx, dy, frameW, frameH);
                g.drawRegion(image, frameX, frameY, frameW, frameH, 2, dx, dy, 20);
                break;

            case 2:
                g.clipRect(dx, dy, frameW, frameH);
                g.drawRegion(image, frameX, frameY, frameW, frameH, 1, dx, dy, 20);
                break;

            case 3:
                g.clipRect(dx, dy, frameW, frameH);
                g.drawRegion(image, frameX, frameY, frameW, frameH, 3, dx, dy, 20);
                break;
        }
    }

    /**
     * Steps back through 0..i1 with wrap, so j 0 gives i1.
     */
    public static int previousIndex(int i, int i1, int j) {
        int k;
        k = j != 0 ? j - 1 : i1;
        i = k;
        return k;
    }

    /**
     * Steps forward through 0..i1 with wrap, so j equal to i1 gives 0.
     */
    public static int nextIndex(int i, int i1, int j) {
        int k;
        k = j != i1 ? j + 1 : 0;
        i = k;
        return k;
    }

    /**
     * The result is 0..j inclusive, so randomInt(0, 2) gives 0, 1 or 2.
     */
    static int randomInt(int i, int j) {
        i = Math.abs(random.nextInt());
        return i % (j + 1);
    }

    /**
     * The arrow is always centred at x 120, the middle of the 240 px screen. Y sets its apex, and
     * it is four rows deep. From the apex, type 0 widens downward, 1 upward, 2 rightward and 3
     * leftward.
     */
    static void drawTriangle(Graphics graphics, int X, int Y, int triangleType, int triangleColor, int triangleSize) {
        graphics.setColor(triangleColor);
        switch (triangleType) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(120 - i, Y + i, 120 + i, Y + i);
                }
                break;

            case 1:
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(120 - i, Y - i, 120 + i, Y - i);
                }
                break;

            case 2:
                graphics.setColor(triangleColor);
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(120 + i, Y - i, 120 + i, Y + i);
                }
                break;

            case 3:
                graphics.setColor(triangleColor);
                for (int i = 0; i < 4; i++) {
                    graphics.drawLine(120 - i, Y - i, 120 - i, Y + i);
                }
                break;
        }
    }

    /**
     * Splits s into lines no wider than i2 pixels; '@' forces a break and is dropped. "ab@cd" with
     * room to spare gives "ab" and "cd". The last piece that fits becomes the final line.
     */
    static String[] wrapText(String s, Font font, int i2, char c) {
        Vector linesVector = new Vector();
        while (true) {
            int useLen;
            String newString;
            useLen = measureLine(s, font, i2, '@', false);
            if (useLen == 0) {
                linesVector.addElement(s);
                break;
            }
            if (s.charAt(useLen - 1) == '@') {
                newString = s.substring(0, useLen - 1);
            } else {
                newString = s.substring(0, useLen);
            }

            linesVector.addElement(newString);
            s = s.substring(useLen, s.length());
        }
        int resultSize = linesVector.size();
        String[] result = new String[resultSize];
        linesVector.copyInto(result);
        linesVector.removeAllElements();
        return result;
    }

    /**
     * Returns the cut length. It is 0 when the whole string fits with no marker. Otherwise it is
     * the count before the overflowing character (at least 1), or the count up to and including
     * the marker. A marker at index 0 returns 1, giving an empty line.
     */
    private static int measureLine(String s, Font font, int i, char c, boolean flag) {
        char ch;
        int linePixels;
        int charIndex;
        linePixels = 0;
        charIndex = 0;
        for (int index = 0; index < s.length(); index++) {
            if ((ch = s.charAt(index)) == c) {

                if (index == 0) {
                    return charIndex + 1;
                } else {
                    return charIndex + 2;
                }
            }
            linePixels += font.charWidth(ch);
            if (linePixels > i) {
                return (charIndex + 1);
            }
            charIndex = index;
        }

        return 0;
    }

    /**
     * Every character must be a decimal digit, or parseInt throws NumberFormatException. Digits
     * are placed at x 70 + i*step, y 165.
     */
    public static void drawDigits(Graphics g, String strDigits, int offsetX, int offsetY, int step, boolean drawShadow, Image digitImage) {
        byte[] digits = new byte[strDigits.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = (byte) Integer.parseInt(strDigits.substring(i, i + 1));
        }
        for (int i = 0; i < digits.length; i++) {
            // the digit image is a strip of ten equally wide glyphs
            int x = digitImage.getWidth() * digits[i] / 10;
            // With a 100 px strip, digit 7 copies a 10 px slice from source x 70.
            drawClipped(g, x, 0, digitImage.getWidth() / 10, digitImage.getHeight(), 70 + i * step, 165, digitImage);
        }
    }

    /**
     * loaded becomes true only after initGame returns normally; if initGame throws, it stays
     * false.
     */
    public final void run() {
        game.initGame();
        System.out.println("loadResource over");
        loaded = true;
        System.gc();
    }

    /**
     * Nearest-neighbour scale to width by height.
     */
    public static Image scaleImage(Image srcImg, int width, int height) {
        int[] rgbData = null;
        int srcImgWidth = srcImg.getWidth();
        int srcImgHeight = srcImg.getHeight();
        int[] argbData = new int[srcImgWidth * srcImgHeight];
        srcImg.getRGB(argbData, 0, srcImgWidth, 0, 0, srcImgWidth, srcImgHeight);
        for (int i = 0; i < argbData.length; i++) {
            int rgb = argbData[i];
            // Opaque white becomes fully transparent, because createRGBImage is told to process
            // alpha.
            if (rgb == 0xFFFFFFFF) {
                rgb = 0xFFFFFF;
            }
            argbData[i] = rgb;
        }
        int[] vRowMap = new int[height];
        int[] vColMap = new int[width];
        int srcRowIndex = 0;
        int destRowIndex = 0;
        int rowAccumulator = 0;
        int rowRatio = 0;
        int largerDim = srcImgHeight;
        if (srcImgHeight < height) {
            largerDim = height;
        }
        // Paired accumulators step source and output rows in ratio. Going from 10 rows to 20 maps
        // each source row to two output rows.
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
            vColMap[destColIndex] = (short) srcColIndex;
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
        rgbData = new int[width * height];
        int sclImgHeight1 = 0;
        int srcJump = 0;
        // largerDim now holds the last source row sampled; -1 forces the first row to be sampled.
        largerDim = -1;
        int i = 0;
        while (i < height) {
            if (largerDim != vRowMap[i]) {
                int srcIndex = srcJump;
                int j = 0;
                while (j < width) {
                    rgbData[sclImgHeight1++] = argbData[srcIndex + vColMap[j++]];
                }

                // srcJump moves forward by whole source rows.
                srcJump += srcImgWidth * (vRowMap[i] - largerDim);
            } else {
                // same source row as before: duplicate the previous output row
                System.arraycopy(rgbData, sclImgHeight1 - width, rgbData, sclImgHeight1, width);
                sclImgHeight1 += width;
            }
            largerDim = vRowMap[i];
            i++;
        }

        Image img = Image.createRGBImage(rgbData, width, height, true);
        return img;
    }
}
