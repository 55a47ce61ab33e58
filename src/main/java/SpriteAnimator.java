/**
 * Plays one animation sequence of a SpriteData, one step per draw call. setSequence resets to the
 * first cell of a sequence. Each drawAndAdvance then paints the current frame id and, once
 * ticksElapsed passes that cell's stored duration, moves to the next cell. On the last cell it
 * stops with finished set instead of looping, and the range checks let callers test which sequence
 * plays and whether it has ended.
 */
public final class SpriteAnimator {

    public boolean finished;

    public int cellIndex;

    public short ticksElapsed;

    public int currentFrame;

    public int sequence;

    SpriteData spriteData;
    private static boolean inRange = false;
    public SpriteAnimator(SpriteData spriteData)
    {
        this.spriteData = null;
        this.spriteData = spriteData;
    }

    /**
     * The copy shares spriteData, so releasing images affects both, but it starts from default
     * playback state rather than this one's.
     */
    public final SpriteAnimator copy(){
        SpriteAnimator copy;
        return copy = new SpriteAnimator(this.spriteData);
    }

    public final void releaseImages(){
        this.spriteData.releaseImages();
    }

    public final void reloadImages(){
        this.spriteData.reloadImages();
    }

    public final void drawAndAdvance(int posX, int posY) {
        this.spriteData.paintSequence(posX, posY, this.currentFrame);

        // A cell with duration d is painted d + 1 times: with d = 3, ticksElapsed reads 0, 1, 2,
        // then 3, and only the fourth draw advances; once finished, ticking stops.
        if (!this.finished && (this.ticksElapsed++ >= this.spriteData.frames[this.sequence][(this.cellIndex << 1) + 1])){

            if (++this.cellIndex > this.spriteData.frameCounts[this.sequence] - 1){
                this.finished = true;
                this.cellIndex = this.spriteData.frameCounts[this.sequence] - 1;
            }
            this.currentFrame = this.spriteData.getFrameId(this.sequence, this.cellIndex);
            this.ticksElapsed = 0;
        }
    }

    public final boolean setSequence(int frame, boolean forceReset) {
        if (frame == this.sequence && !this.finished && !forceReset) {
            return false;
        }
        this.finished = false;
        this.sequence = frame;
        this.cellIndex = 0;
        this.ticksElapsed = 0;
        this.currentFrame = this.spriteData.getFrameId(this.sequence, this.cellIndex);

        return true;
    }

    public final int[] getCellBounds(int cellIndex){
        return this.spriteData.computeCellBounds(this.currentFrame, cellIndex);
    }

    public final int[] getFrameBounds(){
        return this.spriteData.getFrameBounds(this.currentFrame);
    }

    public final boolean isSequenceInRange(int min, int max){
        // Returns false only while the sequence lies inside [min, max] and is still playing; out
        // of range or finished gives true.
        if (((inRange = (this.sequence >= min && this.sequence <= max)) && this.finished) || !inRange) {
            return true;
        }
        return false;
    }

    public final boolean isFinishedInRange(int min, int max){
        if (this.sequence >= min && this.sequence <= max && this.finished) {
            return true;
        }
        return false;
    }

    public final boolean isInRange(int min, int max){
        if (this.sequence >= min && this.sequence <= max) {
            return true;
        }
        return false;
    }
}
