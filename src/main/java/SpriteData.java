/*
 * Holds the decoded layout of an animated sprite and paints its frames through the shared game
 * Graphics. loadFrom fills four tables in stream order: shapes with colors, per-image source
 * rectangles, frames made of cells, and sequences listing frame ids with durations. paintSequence
 * and computeCellBounds resolve each cell of a frame to a shape or an image rectangle, apply its
 * transform code and offset, and then paint or measure it. Scratch state lives in static fields,
 * so all instances share it and calls must not interleave.
 */
import javax.microedition.lcdui.Image;

public final class SpriteData {
    private Image[] images = null;
    private String[] imageNames;
    /**
     * Handles from SceneManager.loadImage, used as indexes into the shared images array;
     * reloadImages replaces them.
     */
    private int[] imageHandles;
    /**
     * Three shorts per shape: a style bit mask, a width and a height; colors holds each shape's
     * draw color at the same index.
     */
    private short[] regionSizes;
    private int[] colors;
    /**
     * One table per image, with four shorts (x, y, width, height) per source rectangle.
     */
    private short[][] regions;
    /**
     * Four shorts per frame, read only when the frame's flag byte has bit 0x80 (0x40 for
     * frameRectsAlt); otherwise they stay zero.
     */
    short[] frameRects;
    short[] frameRectsAlt;
    /**
     * Three shorts per cell of each frame: the transform code, then the x and y offset from the
     * draw position.
     */
    private short[][] cellData;
    /**
     * Per cell, 0 draws a shape, and n > 0 draws from the image at imageHandles[n - 1] using
     * region table n - 1.
     */
    private byte[][] cellRegions;
    /**
     * For each cell, an index into the shape table or into the rectangle list of the chosen region
     * table.
     */
    private short[][] cellOffsets;
    byte[] frameCounts;
    /**
     * For each sequence, pairs of (frame id, duration in ticks), read by SpriteAnimator.
     */
    short[][] frames;
    byte[] loopFlags;
    short[] sequenceBounds;
    /**
     * Static scratch shared by every instance: loadFrom reuses these counters for each table, and
     * the paint and bounds methods keep their per-cell values in the fields below.
     */
    private static int pieceCount = 0;
    private static int rectCount = 0;
    private static int cellCount = 0;
    private static int sequenceFlag = 0;
    private static int imageWidth;
    private static int imageHeight;
    private static int regionOffset;
    private static int transform;
    private static int regionX;
    private static int regionY;
    private static int regionWidth;
    private static int regionHeight;
    private static int drawWidth;
    private static int drawHeight;
    private static int drawX;
    private static int drawY;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int interLeft;
    private static int interTop;
    private static int interRight;
    private static int interBottom;
    /**
     * The reused result of computeCellBounds and getFrameBounds; each call overwrites what the
     * last one returned.
     */
    private static int[] boxBuffer = new int[4];
    private static short[] curCells = null;
    private static short[] curOffsets = null;
    private static byte[] curFlags = null;
    /**
     * Consumes the reader's fields in a fixed order, so the reader's cursor must sit at this
     * sprite's data; every table size comes from the stream.
     */
    public final void loadFrom(CompressedDataReader reader){
        int imageCount = 0;
        int requiredFlags = 0;
        int optionalFlags = 0;

        reader.skip(4);
        imageCount = reader.readByte();

        if (imageCount > 0){
            this.images = SceneManager.images;
            this.imageNames = new String[imageCount];
            this.imageHandles = new int[imageCount];
            for (int i = 0; i < imageCount; i++){
                this.imageNames[i] = reader.readUtf();
                this.imageHandles[i] = SceneManager.loadImage("/" + this.imageNames[i]);
            }
        } else {
            this.images = null;
            this.imageHandles = null;
            this.imageNames = null;
        }

        // In the shape table, each shape has three signed shorts followed by a four-byte color.
        pieceCount = reader.readUnsignedShort();
        this.regionSizes = new short[pieceCount * 3];
        this.colors = new int[pieceCount];
        for (int i = 0; i < pieceCount; i++){
            this.regionSizes[i * 3] = (short)reader.readShort();
            this.regionSizes[i * 3 + 1] = (short)reader.readShort();
            this.regionSizes[i * 3 + 2] = (short)reader.readShort();
            this.colors[i] = reader.readInt2();
        }

        pieceCount = reader.readUnsignedShort();
        this.regions = new short[pieceCount][];
        for (int i = 0; i < pieceCount; i++){
            // Each region table starts with its rectangle count, and rectCount << 2 reserves four
            // shorts per rectangle.
            rectCount = (short)reader.readShort();
            this.regions[i] = new short[rectCount << 2];
            for (int j = 0; j < rectCount; j++){
                this.regions[i][j * 4] = (short)reader.readShort();
                this.regions[i][j * 4 + 1] = (short)reader.readShort();
                this.regions[i][j * 4 + 2] = (short)reader.readShort();
                this.regions[i][j * 4 + 3] = (short)reader.readShort();
            }
        }

        pieceCount = reader.readUnsignedShort();
        this.frameRects = new short[pieceCount << 2];
        this.frameRectsAlt = new short[pieceCount << 2];
        this.cellData = new short[pieceCount][];
        this.cellRegions = new byte[pieceCount][];
        this.cellOffsets = new short[pieceCount][];
        for (int i = 0; i < pieceCount; i++){
            // In the frame table, a frame has a flag byte and a cell count, then per cell a region
            // byte, an index short and three data shorts.
            sequenceFlag = reader.readByte();
            cellCount = (short)reader.readShort();
            this.cellRegions[i] = new byte[cellCount];
            this.cellOffsets[i] = new short[cellCount];
            this.cellData[i] = new short[cellCount * 3];

            for (int c = 0; c < cellCount; c++){
                this.cellRegions[i][c] = (byte)reader.readByte();
                this.cellOffsets[i][c] = (short)reader.readShort();
                for (int k = 0; k < 3; k++){
                    this.cellData[i][c * 3 + k] = (short)reader.readShort();
                }
            }

            // The optional boxes follow the cells; a flag of 0xC0 carries both boxes, with the
            // 0x80 box first.
            if ((sequenceFlag & 0x80) != 0){
                for (int j = 0; j < 4; j++){
                    this.frameRects[(i << 2) + j] = (short)reader.readShort();
                }
            }
            if ((sequenceFlag & 0x40) != 0){
                for (int j = 0; j < 4; j++){
                    this.frameRectsAlt[(i << 2) + j] = (short)reader.readShort();
                }
            }
        }


        pieceCount = reader.readUnsignedShort();
        this.frameCounts = new byte[pieceCount];
        this.frames = new short[pieceCount][];
        this.loopFlags = new byte[pieceCount];
        this.sequenceBounds = new short[pieceCount << 2];
        for (int i = 0; i < pieceCount; i++){
            // In the sequence table, a sequence has a frame count byte, (frame id, duration)
            // pairs, a loop flag byte and four bound shorts.
            cellCount = (byte)reader.readByte();
            this.frameCounts[i] = (byte)cellCount;
            this.frames[i] = new short[cellCount << 1];

            for (int j = 0; j < cellCount; j++){
                this.frames[i][j << 1] = (short)reader.readShort();
                this.frames[i][(j << 1) + 1] = (short)reader.readShort();
            }
            this.loopFlags[i] = (byte)reader.readByte();
            for (int j = 0; j < 4; j++){
                this.sequenceBounds[(i << 2) + j] = (short)reader.readShort();
            }
        }
    }

    public final void releaseImages() {
        int resId = 0;

        if (this.imageHandles == null) {
            return;
        }
        for (int i = 0; i < this.imageHandles.length; i++){
            SceneManager.releaseImage(this.imageHandles[i]);
        }
    }

    public final void reloadImages() {
        int resId = 0;

        if (this.imageHandles == null){
            return;
        }

        for (int i = 0; i < this.imageNames.length; i++){
            this.imageHandles[i] = SceneManager.loadImage("/" + this.imageNames[i]);
        }
    }

    public final int getFrameId(int sequence, int index){
        // The mask reads the stored short as unsigned, so ids up to 65535 work.
        return this.frames[sequence][index << 1] & 0xFFFF;
    }

    public final void paintSequence(int posX, int posY, int sequence){
        // When loading is set, the live clip is read; otherwise a full 320 x 240 screen is
        // assumed. The clip is saved once because each cell below overwrites it with setClip.
        if (GameCanvas.loading){
            clipX = GameCanvas.graphics.getClipX();
            clipY = GameCanvas.graphics.getClipY();
            clipWidth = GameCanvas.graphics.getClipWidth();
            clipHeight = GameCanvas.graphics.getClipHeight();
        } else {
            clipX = clipY = 0;
            clipWidth = 320;
            clipHeight = 240;
        }

        this.curCells = this.cellData[sequence];
        this.curFlags = this.cellRegions[sequence];
        this.curOffsets = this.cellOffsets[sequence];

        // Cells are stored three shorts apart, so i / 3 is the cell number for the per-cell
        // arrays.
        for (int i = 0; i < this.curCells.length; i += 3){
            // Shape cells ignore the transform and use a zero source origin; shape index 2, for
            // example, starts at regionSizes[6].
            if (this.curFlags[i / 3] == 0){

                regionOffset = (this.curOffsets[i / 3] & 0xFFFF) * 3;
                transform = 0;
                regionX = 0;
                regionY = 0;
                regionWidth = this.regionSizes[regionOffset + 1];
                regionHeight = this.regionSizes[regionOffset + 2];
            }
            else {
                // Image cells index four shorts per rectangle in region table n - 1 and take their
                // transform code from the cell data.
                regionOffset = (this.curOffsets[i / 3] & 0xFFFF) << 2;
                transform = this.curCells[i] & 0xFFFF;
                regionX = this.regions[this.curFlags[i / 3] - 1][regionOffset];
                regionY = this.regions[this.curFlags[i / 3] - 1][regionOffset + 1];
                regionWidth = this.regions[this.curFlags[i / 3] - 1][regionOffset + 2];
                regionHeight = this.regions[this.curFlags[i / 3] - 1][regionOffset + 3];
            }

            drawX = posX;
            drawY = posY;
            drawX += this.curCells[i + 1];
            drawY += this.curCells[i + 2];

            // Bit 0x4 swaps width and height; with it set, x shifts left when bit 0x1 is clear,
            // and y shifts up when 0x2 is set.
            if ((transform & 0x4) != 0){
                if ((transform & 0x1) == 0){
                    drawX -= regionHeight;
                }
                if ((transform & 0x2) != 0){
                    drawY -= regionWidth;
                }
                drawWidth = regionHeight;
                drawHeight = regionWidth;
            }
            else {
                // Without 0x4, bit 0x1 puts the region left of the anchor and 0x2 puts it above: a
                // 16-wide region at offset 0 with code 1 spans posX - 16 to posX.
                if ((transform & 0x1) != 0){
                    drawX -= regionWidth;
                }
                if ((transform & 0x2) != 0){
                    drawY -= regionHeight;
                }
                drawWidth = regionWidth;
                drawHeight = regionHeight;
            }

            // Remaps the stored code for RegionRenderer.drawRegion: 1 and 2 swap, 4 and 5 swap, 6
            // and 7 swap, and 3 stays. A code of 0 or any code above 7 becomes 0, so codes above 7
            // draw untransformed after their anchor shifts.
            switch (transform){
                case 1:
                    transform = 2;
                    break;
                case 2:
                    transform = 1;
                    break;
                case 3:
                    transform = 3;
                    break;
                case 4:
                    transform = 5;
                    break;
                case 5:
                    transform = 4;
                    break;
                case 6:
                    transform = 7;
                    break;
                case 7:
                    transform = 6;
                    break;
                default:
                    transform = 0;
            }

            if (this.curFlags[i / 3] > 0){
                imageWidth = this.images[this.imageHandles[this.curFlags[i / 3] - 1]].getWidth();
                imageHeight = this.images[this.imageHandles[this.curFlags[i / 3] - 1]].getHeight();

                // Trims the source rectangle to the image edges; a rectangle left with no width or
                // height draws nothing and is skipped.
                if (regionX + regionWidth > imageWidth){
                    regionWidth = imageWidth - regionX;
                }
                if (regionY + regionHeight > imageHeight){
                    regionHeight = imageHeight - regionY;
                }
                if (regionWidth <= 0 || regionHeight <= 0) {
                    continue;
                }

            }

            // Skips cells lying wholly outside the saved clip; a cell that only touches an edge
            // still counts as inside.
            if (drawY > clipY + clipHeight || drawY + drawHeight < clipY || drawX > clipX + clipWidth || drawX + drawWidth < clipX){
                continue;
            }

            // The intersection of cell and clip becomes the graphics clip, so nothing outside the
            // cell's area is painted.
            interLeft = (drawX < clipX) ? clipX : drawX;
            interTop = (drawY < clipY) ? clipY : drawY;
            interRight = (drawX + drawWidth < clipX + clipWidth) ? (drawX + drawWidth) : (clipX + clipWidth);
            interBottom = (drawY + drawHeight < clipY + clipHeight) ? (drawY + drawHeight) : (clipY + clipHeight);

            GameCanvas.graphics.setClip(interLeft, interTop, interRight - interLeft, interBottom - interTop);

            // Shapes draw in their color using the first matching style bit, tested from 0x1
            // (line) up to 0x40 (filled rounded rectangle), with sizes reduced by one; with no bit
            // set, nothing is drawn.
            if (this.curFlags[i / 3] == 0){
                GameCanvas.graphics.setColor(this.colors[this.curOffsets[i / 3]]);
                if ((this.regionSizes[regionOffset] & 0x1) != 0){
                    GameCanvas.graphics.drawLine(drawX - regionX, drawY - regionY, drawX - regionX + this.regionSizes[regionOffset + 1] - 1, drawY - regionY + this.regionSizes[regionOffset + 2] - 1);
                }
                else if ((this.regionSizes[regionOffset] & 0x2) != 0){
                    GameCanvas.graphics.drawRect(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1);
                }
                else if ((this.regionSizes[regionOffset] & 0x4) != 0){
                    GameCanvas.graphics.drawArc(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1, 0, 360);
                }
                else if ((this.regionSizes[regionOffset] & 0x8) != 0){
                    GameCanvas.graphics.drawRoundRect(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1, 4, 4);
                }
                else if ((this.regionSizes[regionOffset] & 0x10) != 0){
                    GameCanvas.graphics.fillRect(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1);
                }
                else if ((this.regionSizes[regionOffset] & 0x20) != 0){
                    GameCanvas.graphics.fillArc(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1, 0, 360);
                }
                else if ((this.regionSizes[regionOffset] & 0x40) != 0){
                    GameCanvas.graphics.fillRoundRect(drawX - regionX, drawY - regionY, this.regionSizes[regionOffset + 1] - 1, this.regionSizes[regionOffset + 2] - 1, 4, 4);
                }
            }
            else {

                if (transform == 0){
                    // Anchor 20 is TOP | LEFT, and the whole image is drawn shifted by the region
                    // origin. The region therefore lands at drawX, drawY, and the clip set above
                    // hides the rest.
                    GameCanvas.graphics.drawImage(this.images[this.imageHandles[this.curFlags[i / 3] - 1]], drawX - regionX, drawY - regionY, 20);
                } else {
                    RegionRenderer.drawRegion(GameCanvas.graphics, this.images[this.imageHandles[this.curFlags[i / 3] - 1]], regionX, regionY, regionWidth, regionHeight, transform, drawX, drawY, 20);
                }
            }
        }
    }

    /**
     * Repeats the paint method's layout math for one cell with the draw position at 0, 0, giving
     * {x, y, width, height} relative to the sprite origin; no clip or image clamping applies.
     */
    final int[] computeCellBounds(int frame, int cellIndex){
        this.curCells = this.cellData[frame];
        this.curOffsets = this.cellOffsets[frame];

        this.curFlags = this.cellRegions[frame];

        if (this.curFlags[cellIndex] == 0){
            regionOffset = (this.curOffsets[cellIndex] & 0xFFFF) * 3;
            transform = 0;
            regionWidth = this.regionSizes[regionOffset + 1];
            regionHeight = this.regionSizes[regionOffset + 2];
        }
        else {
            regionOffset = (this.curOffsets[cellIndex] & 0xFFFF) << 2;
            transform = this.curCells[cellIndex * 3] & 0xFFFF;
            regionWidth = this.regions[this.curFlags[cellIndex] - 1][regionOffset + 2];
            regionHeight = this.regions[this.curFlags[cellIndex] - 1][regionOffset + 3];
        }

        drawX = 0;
        drawY = 0;
        drawX += this.curCells[cellIndex * 3 + 1];
        drawY += this.curCells[cellIndex * 3 + 2];

        if ((transform & 0x4) != 0){
            if ((transform & 0x1) == 0){
                drawX -= regionHeight;
            }
            if ((transform & 0x2) != 0){
                drawY -= regionWidth;
            }
            drawWidth = regionHeight;
            drawHeight = regionWidth;
        }
        else {
            if ((transform & 0x1) != 0) {
                drawX -= regionWidth;
            }
            if ((transform & 0x2) != 0) {
                drawY -= regionHeight;
            }
            drawWidth = regionWidth;
            drawHeight = regionHeight;
        }

        boxBuffer[0] = drawX;
        boxBuffer[1] = drawY;
        boxBuffer[2] = drawWidth;
        boxBuffer[3] = drawHeight;
        return boxBuffer;
    }

    /**
     * Holds the frame's box when its flag had bit 0x80, otherwise all zeros; it is returned in the
     * shared boxBuffer.
     */
    final int[] getFrameBounds(int frame){
        boxBuffer[0] = this.frameRects[frame << 2];
        boxBuffer[1] = this.frameRects[(frame << 2) + 1];
        boxBuffer[2] = this.frameRects[(frame << 2) + 2];
        boxBuffer[3] = this.frameRects[(frame << 2) + 3];
        return boxBuffer;
    }
}
