/**
 * Stores a position, target, speeds, delay and offset for an actor without acting on them. track
 * records a target actor and point and sets state to 1, deactivate clears both flags, and reset
 * restores every field. The constructor ignores its owner argument.
 */
final class Tracker {
    int posX;
    int posY;
    int targetX;
    int targetY;
    boolean visible = true;
    boolean active = true;
    int speedX;
    int speedY;
    int delay;
    int offsetX;
    int offsetY;
    Actor target = null;
    int state = 0;

    Tracker(Actor owner) {
    }

    public final void reset() {
        posX = 0;
        posY = 0;
        targetX = 0;
        targetY = 0;
        speedX = 0;
        speedY = 0;
        delay = 0;
        offsetX = 0;
        offsetY = 0;
        state = 0;
        target = null;
        visible = true;
        active = true;
    }

    public final void track(Actor target, int tx, int ty) {
        targetX = tx;
        targetY = ty;
        state = 1;
        this.target = target;
    }

    public final void deactivate() {
        active = false;
        visible = false;
    }

    public final void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }
}
