/*
 * Draws an image so that a region's corner lands at destX, destY, using plain Graphics for mode 0
 * or Nokia DirectGraphics with a transform value for modes 1 to 7. For each mode it works out
 * where the region's corner sits in the transformed image and subtracts that origin from the
 * destination. The static fields are scratch state reset on every call.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRotator {
    private static DirectGraphics directGraphics = null;
    private static int transform = 0;
    private static int originX = 0;
    private static int originY = 0;

    public static void drawTransformed(Graphics graphics, Image image, int x, int y, int width, int height, int mode, int destX, int destY) {
        transform = 0;
        originX = 0;
        originY = 0;
        switch (mode) {
            case 0:
                // Untransformed: pixel (x, y) lands on (destX, destY), and the whole image is
                // drawn.
                graphics.drawImage(image, destX - x, destY - y, 0);
                return;
            case 1:
                transform = 8372;
                originX = x;
                originY = image.getHeight() - (y + height);
                break;
            case 2:
                transform = 8192;
                // Example: image width 100, x 10, width 20 gives originX 100 - 30 = 70, the gap
                // between the region's right edge and the image's right edge.
                originX = image.getWidth() - (x + width);
                originY = y;
                break;
            case 3:
                transform = 180;
                originX = image.getWidth() - (x + width);
                originY = image.getHeight() - (y + height);
                break;
            case 4:
                transform = 8462;
                originX = y;
                originY = x;
                break;
            case 5:
                transform = 270;
                originX = image.getHeight() - (y + height);
                originY = x;
                break;
            case 6:
                transform = 90;
                originX = y;
                originY = image.getWidth() - (x + width);
                break;
            case 7:
                transform = 8282;
                originX = image.getHeight() - (y + height);
                originY = image.getWidth() - (x + width);
                break;
        }

        // A mode outside 0 to 7 keeps transform and origin at zero, so the image goes through
        // DirectGraphics at the plain destination point.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.drawImage(image, destX - originX, destY - originY, 0, transform);
    }
}
