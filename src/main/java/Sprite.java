/**
 * Runs one animated effect: init copies the given animation layer and sets position and velocity,
 * move advances it, and draw renders it relative to a camera point until it ends. Positions use 8
 * fractional bits, so posX >> 8 is the pixel. draw marks the sprite done after frameLimit frames,
 * or, when frameLimit is 0 or less, once the layer's range check on its sequence passes; a flash
 * begun by stop is ended then. applyFlags takes velocity from the model only while both components
 * are zero, and collidesWith tests box overlap using shared static scratch fields.
 */
public final class Sprite {
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    public AnimationPlayer layer = null;
    public Actor body = null;
    boolean done = true;
    private int frameCount;
    private int frameLimit = 20;
    boolean ready = true;
    public boolean flipped = false;
    public int animSpeed = 0;
    private boolean needsRelease = false;
    private int tick = 0;
    private static int tempX;
    private static int tempY;
    private static int tempFlags = 0;
    private static int cellBase;
    private static int otherCellBase;
    private static int[] cellBounds;
    private static int[] otherBounds;
    private static int overlapW;
    private static int overlapH;

    public final void init(Actor body, AnimationPlayer layer, boolean flipped, int animSpeed, int posX, int posY, int velX, int velY) {
        this.body = body;
        this.layer = null;
        this.layer = layer.copy();
        this.flipped = flipped;
        this.animSpeed = animSpeed;
        done = false;
        ready = true;
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
        frameCount = 0;
        tick = 0;
        needsRelease = false;
    }

    public final void setFrameLimit(int limit) {
        this.frameLimit = limit;
    }

    public final void stop() {
        SceneRunner.startFlash();
        needsRelease = true;
    }

    public final void move() {
        if (done) {
            return;
        }
        SceneRunner.setShake(0);
        applyFlags(layer.sequence, false);
        posX += velX;
        posY += velY;
    }

    public final void draw(int x, int y) {
        if (done) {
            return;
        }
        tempX = (posX >> 8) - x;
        tempY = (posY >> 8) - y;
        layer.tick(tempX, tempY);
        if (frameLimit > 0 && ++frameCount > frameLimit
                || frameLimit <= 0 && layer.isActiveInRange(layer.sequence, layer.sequence)) {
            done = true;
            if (needsRelease) {
                needsRelease = false;
                SceneRunner.stopFlash();
            }
        }
    }

    public final void applyFlags(int sequence, boolean loop) {
        if (!layer.setSequence(sequence, loop)) {
            return;
        }
        if (velX == 0 && velY == 0) {
            tempFlags = layer.model.sequenceFlags[layer.sequence];
            if ((tempFlags & 1) != 0) {
                velX = layer.model.sequenceBounds[layer.sequence << 2];
            }
            if ((tempFlags & 2) != 0) {
                velY = layer.model.sequenceBounds[(layer.sequence << 2) + 1];
            }
        }
    }

    final boolean collidesWith(Actor other) {
        cellBase = layer.frameId << 2;
        otherCellBase = other.bodySprite.frameId << 2;
        cellBounds = layer.model.frameExtras;
        otherBounds = other.bodySprite.model.frameRects;
        if (cellBounds[cellBase + 2] - cellBounds[cellBase] <= 0
                || cellBounds[cellBase + 3] - cellBounds[cellBase + 1] <= 0) {
            return false;
        }
        if (otherBounds[otherCellBase + 2] - otherBounds[otherCellBase] <= 0
                || otherBounds[otherCellBase + 3] - otherBounds[otherCellBase + 1] <= 0) {
            return false;
        }
        overlapW = (posX >> 8) + cellBounds[cellBase] < (other.posX >> 8) + otherBounds[otherCellBase]
                ? cellBounds[cellBase + 2] - cellBounds[cellBase]
                : otherBounds[otherCellBase + 2] - otherBounds[otherCellBase];
        overlapH = (posY >> 8) + cellBounds[cellBase + 1] < (other.posY >> 8) + otherBounds[otherCellBase + 1]
                ? cellBounds[cellBase + 3] - cellBounds[cellBase + 1]
                : otherBounds[otherCellBase + 3] - otherBounds[otherCellBase + 1];
        if (Math.abs((other.posX >> 8) + otherBounds[otherCellBase] - ((posX >> 8) + cellBounds[cellBase])) > overlapW
                || Math.abs((other.posY >> 8) + otherBounds[otherCellBase + 1] - ((posY >> 8) + cellBounds[cellBase + 1])) > overlapH) {
            return false;
        }
        return true;
    }
}
