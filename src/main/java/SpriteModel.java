/*
 * Parses a sprite package into parallel arrays of primitive shapes, per-image source regions,
 * frames built from cells, and sequences of (frame id, duration) pairs, and then draws or measures
 * frames from those arrays. Images are registered by name through SceneRunner, and the handles it
 * returns index the shared SceneRunner.images array. paint places each cell of a frame relative to
 * x and y, applies flip and rotate flags, culls and clips it against the current clip, and then
 * draws a shape or an image. getBounds uses the same placement rules but only reports one cell's
 * rectangle. All three share static scratch fields, so one call's intermediate values overwrite
 * another's.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Image;

public final class SpriteModel {

    /**
     * Slot k-1 of imageHandles and imageNames belongs to cells whose kind is k; each handle
     * indexes images, which is SceneRunner.images.
     */
    private Image[] images = null;
    private String[] imageNames;
    private int[] imageHandles;

    /**
     * Three ints per shape (flag bits, width, height) plus one colour per shape.
     */
    private int[] shapeData;
    private int[] shapeColors;
    /**
     * imageRegions[k-1] holds four ints (x, y, width, height) per source region of image k-1.
     */
    private int[][] imageRegions;

    /**
     * Four ints per frame; a frame keeps zeros when its flag bit is clear.
     */
    int[] frameRects;
    int[] frameExtras;
    /**
     * Per frame and per cell: kind (0 means shape, k means image k-1), an index into the shape or
     * region list, and a triple of transform, dx and dy.
     */
    private int[][] frameTriples;
    private byte[][] frameKinds;
    private int[][] frameIndices;

    byte[] sequenceLengths;
    /**
     * sequences[s] holds frame id and duration pairs, which AnimationPlayer reads; sequenceBounds
     * holds four ints per sequence.
     */
    int[][] sequences;
    byte[] sequenceFlags;
    int[] sequenceBounds;

    /**
     * Static counters and scratch values used by load, paint and getBounds; they are shared by all
     * models.
     */
    private static int count = 0;
    private static int subCount = 0;
    private static int cellCount = 0;
    private static int cellFlags = 0;

    private static int imageWidth, imageHeight;
    private static int cellOffset;
    private static int cellTransform;

    private static int regionX, regionY, regionWidth, regionHeight;
    private static int drawWidth, drawHeight, drawX, drawY;
    private static int clipX, clipY, clipWidth, clipHeight;
    private static int clipLeft, clipTop, clipRight, clipBottom;

    private static DirectGraphics graphics = null;
    private static int rotateAngle = 0;
    private static int rotateOffsetX = 0;
    private static int rotateOffsetY = 0;
    private static int[] currentTriples = null;
    private static int[] cellIndices = null;
    private static byte[] cellKinds = null;

    public final void load(LzmaReader reader) {
		/* Load sprite asset package */

        @SuppressWarnings("unused")
        int reservedA = 0;
        @SuppressWarnings("unused")
        int reservedB = 0;
        @SuppressWarnings("unused")
        int reservedC = 0;

        // Sections below must be read in exactly this order, since the reader has no markers to
        // resync on.
        reader.skip(4);

		/* Image resources */
        byte imageNameCount;
        // readByte is signed, so only counts from 1 to 127 load images; any other value clears all
        // three arrays.
        if ((imageNameCount = reader.readByte()) > 0) {
            images = SceneRunner.images;
            imageNames = new String[imageNameCount];
            imageHandles = new int[imageNameCount];
            for (int i = 0; i < imageNameCount; i++) {
                imageNames[i] = reader.readUtfString();
                // Names are stored so that reload can request the same images again after release.
                imageHandles[i] = SceneRunner.loadImage(new StringBuffer().append("/").append(imageNames[i]).toString());
            }
        } else {
            images = null;
            imageHandles = null;
            imageNames = null;
        }

		/* Simple primitive shapes */
        count = reader.readUnsignedShort();
        shapeData = new int[count * 3];
        shapeColors = new int[count];
        for (int i = 0; i < count; i++) {
            shapeData[i * 3] = (short) reader.readShort();
            shapeData[i * 3 + 1] = (short) reader.readShort();
            shapeData[i * 3 + 2] = (short) reader.readShort();
            shapeColors[i] = reader.readInt2();
        }

		/* Rectangle lists of different images */
        count = reader.readUnsignedShort();
        imageRegions = new int[count][];
        for (int i = 0; i < count; i++) {
            // Four shorts per region, so a list of n regions fills 4n ints.
            subCount = (short) reader.readShort();
            imageRegions[i] = new int[subCount << 2];
            for (int j = 0; j < subCount; j++) {
                imageRegions[i][j * 4] = (short) reader.readShort();
                imageRegions[i][j * 4 + 1] = (short) reader.readShort();
                imageRegions[i][j * 4 + 2] = (short) reader.readShort();
                imageRegions[i][j * 4 + 3] = (short) reader.readShort();
            }
        }

		/* Animation frame data */
        count = reader.readUnsignedShort();
        frameRects = new int[count << 2];
        frameExtras = new int[count << 2];
        frameTriples = new int[count][];
        frameKinds = new byte[count][];
        frameIndices = new int[count][];
        for (int i = 0; i < count; i++) {
			/* Flags: bit7 = frame rect present, bit6 = extra rect present */
            cellFlags = reader.readByte();

			/* Cell count */
            cellCount = reader.readShort();

            // Each cell contributes one kind byte, one index short and three transform/offset
            // shorts, in that order.
            frameKinds[i] = new byte[cellCount];
            frameIndices[i] = new int[cellCount];
            frameTriples[i] = new int[cellCount * 3];
            for (int j = 0; j < cellCount; j++) {
                frameKinds[i][j] = (byte) reader.readByte();
                frameIndices[i][j] = (short) reader.readShort();
                for (int k = 0; k < 3; k++) {
                    frameTriples[i][j * 3 + k] = (short) reader.readShort();
                }
            }

            // The flag byte is sign-extended, but the 0x80 and 0x40 tests still see the original
            // bits.
            if ((cellFlags & 0x80) != 0) {
                for (int j = 0; j < 4; j++) {
                    frameRects[(i << 2) + j] = (short) reader.readShort();
                }
            }

            if ((cellFlags & 0x40) != 0) {
                for (int j = 0; j < 4; j++) {
                    frameExtras[(i << 2) + j] = (short) reader.readShort();
                }
            }
        }

		/* Sequence data */
        count = reader.readUnsignedShort();
        sequenceLengths = new byte[count];
        sequences = new int[count][];
        sequenceFlags = new byte[count];
        sequenceBounds = new int[count << 2];
        for (int i = 0; i < count; i++) {
            // Frame counts per sequence come from a signed byte, so they range from 0 to 127.
            cellCount = reader.readByte();
            sequenceLengths[i] = (byte) cellCount;
            sequences[i] = new int[cellCount << 1];
            for (int j = 0; j < cellCount; j++) {
                sequences[i][j << 1] = (short) reader.readShort();
                sequences[i][(j << 1) + 1] = (short) reader.readShort();
            }

            sequenceFlags[i] = reader.readByte();
            for (int j = 0; j < 4; j++) {
                sequenceBounds[(i << 2) + j] = (short) reader.readShort();
            }
        }

    }

    /**
     * Frees every handle but keeps the handle and name arrays, so a later reload can fetch the
     * images again.
     */
    public final void release() {
        @SuppressWarnings("unused")
        int imageCount = 0;
        if (imageHandles == null) {
            return;
        }

        for (int i = 0; i < imageHandles.length; i++) {
            SceneRunner.releaseImage(imageHandles[i]);
        }
    }

    /**
     * Replaces each handle with a freshly loaded one; paint needs valid handles, so call this
     * after release and before drawing again.
     */
    public final void reload() {
        @SuppressWarnings("unused")
        int imageCount = 0;
        if (imageHandles == null) {
            return;
        }

        for (int i = 0; i < imageNames.length; i++) {
            imageHandles[i] = SceneRunner.loadImage(new StringBuffer().append("/").append(imageNames[i]).toString());
        }
    }

    public final void paint(int x, int y, int frame) {
		/* Draw a full frame */

        @SuppressWarnings("unused")
        int extraA = 0;
        @SuppressWarnings("unused")
        int extraB = 0;
        @SuppressWarnings("unused")
        int extraC = 0;

        graphics = DirectUtils.getDirectGraphics(GameCanvas.graphics);

        // The clip captured here is put back at the end of paint; without a loaded canvas a 240 by
        // 320 clip is assumed.
        if (GameCanvas.loaded) {
            clipX = GameCanvas.graphics.getClipX();
            clipY = GameCanvas.graphics.getClipY();
            clipWidth = GameCanvas.graphics.getClipWidth();
            clipHeight = GameCanvas.graphics.getClipHeight();
        } else {
            clipX = 0;
            clipY = 0;
            clipWidth = 240;
            clipHeight = 320;
        }

        currentTriples = frameTriples[frame];
        cellKinds = frameKinds[frame];
        cellIndices = frameIndices[frame];

        int length = currentTriples.length;
        for (int tripleOffset = 0; tripleOffset < length; tripleOffset += 3) {
            int cell = tripleOffset / 3;
            // Shape cells use region origin 0, the shape's own size and no transform.
            if (cellKinds[cell] == 0) {
                cellOffset = (cellIndices[cell] & 0xffff) * 3;

                cellTransform = 0;
                regionX = 0;
                regionY = 0;
                regionWidth = shapeData[cellOffset + 1];
                regionHeight = shapeData[cellOffset + 2];
            } else {
                // Image cells take a four-int region from the list chosen by kind - 1 and the
                // transform from the first value of the triple.
                cellOffset = (cellIndices[cell] & 0xffff) << 2;

                cellTransform = currentTriples[tripleOffset] & 0xffff;
                regionX = imageRegions[cellKinds[cell] - 1][cellOffset];
                regionY = imageRegions[cellKinds[cell] - 1][cellOffset + 1];
                regionWidth = imageRegions[cellKinds[cell] - 1][cellOffset + 2];
                regionHeight = imageRegions[cellKinds[cell] - 1][cellOffset + 3];
            }

            drawX = x;
            drawY = y;

            drawX += currentTriples[tripleOffset + 1];
            drawY += currentTriples[tripleOffset + 2];

            // Bit 4 swaps width and height; bit 1 and bit 2 shift the anchor left or up by the
            // drawn extent. Example: transform 1, dx 5, x 100 and region width 16 give drawX 89
            // and drawWidth 16.
            if ((cellTransform & 4) != 0) {
                if ((cellTransform & 1) == 0) {
                    drawX -= regionHeight;
                }

                if ((cellTransform & 2) != 0) {
                    drawY -= regionWidth;
                }

                drawWidth = regionHeight;
                drawHeight = regionWidth;
            } else {
                if ((cellTransform & 1) != 0) {
                    drawX -= regionWidth;
                }

                if ((cellTransform & 2) != 0) {
                    drawY -= regionHeight;
                }

                drawWidth = regionWidth;
                drawHeight = regionHeight;
            }

            // The region is trimmed to the image size, and a cell whose trimmed region is empty is
            // skipped; imageWidth and imageHeight are later reused for the rotate offsets.
            if (cellKinds[cell] > 0) {
                imageWidth = images[imageHandles[cellKinds[cell] - 1]].getWidth();
                imageHeight = images[imageHandles[cellKinds[cell] - 1]].getHeight();
                if (regionX + regionWidth > imageWidth) {
                    regionWidth = imageWidth - regionX;
                }

                if (regionY + regionHeight > imageHeight) {
                    regionHeight = imageHeight - regionY;
                }

                if (regionWidth <= 0 || regionHeight <= 0) {
                    continue;
                }
            }

            // Cull cells that lie wholly outside the saved clip.
            if (drawY > clipY + clipHeight || drawY + drawHeight < clipY || drawX > clipX + clipWidth || drawX + drawWidth < clipX) {
                continue;
            }

            rotateAngle = 0;
            rotateOffsetX = 0;
            rotateOffsetY = 0;
            // Maps the cell transform to the manipulation value passed to DirectGraphics and
            // computes where the region's corner falls inside the transformed whole image. After
            // this switch, only zero versus non-zero matters, so codes above 7 draw untransformed.
            switch (cellTransform) {
                case 1:
                    cellTransform = 2;
                    rotateAngle = 8192;
                    rotateOffsetX = imageWidth - (regionX + regionWidth);
                    rotateOffsetY = regionY;
                    break;
                case 2:
                    cellTransform = 1;
                    rotateAngle = 8372;
                    rotateOffsetX = regionX;
                    rotateOffsetY = imageHeight - (regionY + regionHeight);
                    break;
                case 3:
                    cellTransform = 3;
                    rotateAngle = 180;
                    rotateOffsetX = imageWidth - (regionX + regionWidth);
                    rotateOffsetY = imageHeight - (regionY + regionHeight);
                    break;
                case 4:
                    cellTransform = 5;
                    rotateAngle = 270;
                    rotateOffsetX = imageHeight - (regionY + regionHeight);
                    rotateOffsetY = regionX;
                    break;
                case 5:
                    cellTransform = 4;
                    rotateAngle = 8462;
                    rotateOffsetX = regionY;
                    rotateOffsetY = regionX;
                    break;
                case 6:
                    cellTransform = 7;
                    rotateAngle = 8282;
                    rotateOffsetX = imageHeight - (regionY + regionHeight);
                    rotateOffsetY = imageWidth - (regionX + regionWidth);
                    break;
                case 7:
                    cellTransform = 6;
                    rotateAngle = 90;
                    rotateOffsetX = regionY;
                    rotateOffsetY = imageWidth - (regionX + regionWidth);
                    break;
                default:
                    cellTransform = 0;
                    break;
            }

            // Intersect the cell rectangle with the saved clip, so the whole-image draw below
            // shows only this cell's region.
            clipLeft = drawX < clipX ? clipX : drawX;
            clipTop = drawY < clipY ? clipY : drawY;
            clipRight = drawX + drawWidth < clipX + clipWidth ? drawX + drawWidth : clipX + clipWidth;
            clipBottom = drawY + drawHeight < clipY + clipHeight ? drawY + drawHeight : clipY + clipHeight;

            GameCanvas.graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
            GameCanvas.graphics.clipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);

            if (cellKinds[cell] == 0) {
				/* Primitive shape draw */
                GameCanvas.graphics.setColor(shapeColors[cellIndices[cell]]);

                // The first matching flag bit wins, checked in the order 1, 2, 4 up to 64; width
                // and height are passed minus one.
                if ((shapeData[cellOffset] & 1) != 0) {
					/* Draw line */
                    GameCanvas.graphics.drawLine(drawX - regionX, drawY - regionY, drawX - regionX + shapeData[cellOffset + 1] - 1, drawY - regionY + shapeData[cellOffset + 2] - 1);
                } else if ((shapeData[cellOffset] & 2) != 0) {
					/* Draw rectangle */
                    GameCanvas.graphics.drawRect(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1);
                } else if ((shapeData[cellOffset] & 4) != 0) {
					/* Draw circular arc */
                    GameCanvas.graphics.drawArc(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1, 0, 360);
                } else if ((shapeData[cellOffset] & 8) != 0) {
					/* Draw round rectangle */
                    GameCanvas.graphics.drawRoundRect(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1, 4, 4);
                } else if ((shapeData[cellOffset] & 16) != 0) {
					/* Fill rectangle */
                    GameCanvas.graphics.fillRect(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1);
                } else if ((shapeData[cellOffset] & 32) != 0) {
					/* Fill arc */
                    GameCanvas.graphics.fillArc(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1, 0, 360);
                } else if ((shapeData[cellOffset] & 64) != 0) {
					/* Fill round rectangle */
                    GameCanvas.graphics.fillRoundRect(drawX - regionX, drawY - regionY, shapeData[cellOffset + 1] - 1, shapeData[cellOffset + 2] - 1, 4, 4);
                }
            } else if (cellTransform == 0) {
                // Drawing the whole image at drawX - regionX puts the region's corner on drawX;
                // anchor 20 is Graphics.TOP | Graphics.LEFT. Example: a region at x 32 drawn at
                // 100 places the image at 68.
                GameCanvas.graphics.drawImage(images[imageHandles[cellKinds[cell] - 1]], drawX - regionX, drawY - regionY, 20);
            } else {
                // Shifting by rotateOffset places the transformed region at drawX and drawY, with
                // anchor 0.
                graphics.drawImage(images[imageHandles[cellKinds[cell] - 1]], drawX - rotateOffsetX, drawY - rotateOffsetY, 0, rotateAngle);
            }
        }

        // Cells skipped by continue still reach this line, so the caller's clip is always
        // restored.
        GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);

    }

    /**
     * Writes one cell's x, y, width and height relative to the frame origin into out[0..3]; it
     * uses paint's placement rules but does not trim to the image size.
     */
    final void getBounds(int[] out, int frame, int cell) {
        currentTriples = frameTriples[frame];
        cellIndices = frameIndices[frame];
        if ((cellKinds = frameKinds[frame])[cell] == 0) {
            cellOffset = (cellIndices[cell] & 0xffff) * 3;

            cellTransform = 0;
            regionWidth = shapeData[cellOffset + 1];
            regionHeight = shapeData[cellOffset + 2];
        } else {
            cellOffset = (cellIndices[cell] & 0xffff) << 2;

            cellTransform = currentTriples[cell * 3] & 0xffff;
            regionWidth = imageRegions[cellKinds[cell] - 1][cellOffset + 2];
            regionHeight = imageRegions[cellKinds[cell] - 1][cellOffset + 3];
        }
        drawX = 0;
        drawY = 0;
        // The origin starts at 0, so the result is the cell offset adjusted only by the flip
        // shifts.
        drawX = drawX + currentTriples[cell * 3 + 1];
        drawY = drawY + currentTriples[cell * 3 + 2];
        if ((cellTransform & 4) != 0) {
            if ((cellTransform & 1) == 0) {
                drawX -= regionHeight;
            }

            if ((cellTransform & 2) != 0) {
                drawY -= regionWidth;
            }

            drawWidth = regionHeight;
            drawHeight = regionWidth;
        } else {
            if ((cellTransform & 1) != 0) {
                drawX -= regionWidth;
            }

            if ((cellTransform & 2) != 0) {
                drawY -= regionHeight;
            }

            drawWidth = regionWidth;
            drawHeight = regionHeight;
        }
        out[0] = drawX;
        out[1] = drawY;
        out[2] = drawWidth;
        out[3] = drawHeight;
    }

}
