/*
 * Draws an image with one of eight flip or rotate variants chosen by animTick, positioned so that
 * the 16-pixel cell at (imgW, imgH) inside the image lands at (x, y).
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatedImageDrawer
{
  private static DirectGraphics directGraphics = null;
  private static int transformCode = 0;
  private static int offsetX       = 0;
  private static int offsetY       = 0;

  // Draws a 16x16 cell of the image at (x, y) with one of eight flip/rotate variants.
  public static void drawTransformed(Graphics g, Image img, int imgW, int imgH, int step, int rowHeight, int animTick, int x, int y)
  {
    // Offsets are reset first, so a tick outside 0 to 7 draws the whole image untransformed at (x,
    // y).
    transformCode = 0;
    offsetX = 0;
    offsetY = 0;

    switch (animTick)
    {
      // Case 0 uses plain Graphics, with imgW and imgH as the offset of the source cell.
      case 0:
        g.drawImage(img, x - imgW, y - imgH, 0);
        return;

      case 1:
        transformCode = 8372;
        offsetX = imgW;
        offsetY = img.getHeight() - (imgH + 16);
        break;

      case 2:
        transformCode = 8192;
        offsetX = img.getWidth() - (imgW + 16);
        offsetY = imgH;
        break;

      case 3:
        transformCode = DirectGraphics.ROTATE_180;
        // Rotating 180 degrees mirrors the cell's position: an image 64 wide with imgW 16 gives an
        // offset of 64 - 32 = 32.
        offsetX = img.getWidth() - (imgW + 16);
        offsetY = img.getHeight() - (imgH + 16);
        break;

      case 4:
        // In cases 4 to 7 the x offset is built from imgH and the image height, and the y offset
        // from imgW and the image width.
        transformCode = 8462;
        offsetX = imgH;
        offsetY = imgW;
        break;

      case 5:
        transformCode = DirectGraphics.ROTATE_270;
        offsetX = img.getHeight() - (imgH + 16);
        offsetY = imgW;
        break;

      case 6:
        transformCode = DirectGraphics.ROTATE_90;
        offsetX = imgH;
        offsetY = img.getWidth() - (imgW + 16);
        break;

      case 7:
        transformCode = 8282;
        offsetX = img.getHeight() - (imgH + 16);
        offsetY = img.getWidth() - (imgW + 16);
        break;
    }

    // A DirectGraphics wrapper is fetched from g on every call.
    directGraphics = DirectUtils.getDirectGraphics(g);
    directGraphics.drawImage(img, x - offsetX, y - offsetY, 0, transformCode);
  }
}
