/* Animation control player: wraps a sprite model and adds playback state */
public final class AnimationPlayer {

    /**
     * Set once tick steps past the last entry; the player then stays on the last frame.
     */
    public boolean finished;
    /**
     * Index into the sequence's (frame id, duration) pairs, so pair i sits at i << 1.
     */
    public int sequenceIndex;
    public short frameTicks;
    public int frameId;
    public int sequence;

    SpriteModel model = null;
    /**
     * Static, so every player shares it; only isActiveInRange writes it.
     */
    private static boolean inRange = false;

    public AnimationPlayer(SpriteModel spriteModel) {
        model = spriteModel;
    }

    public final AnimationPlayer copy() {
        AnimationPlayer copy;
        // Playback fields are not carried over; the new player starts at the defaults, 0 and
        // false.
        return copy = new AnimationPlayer(model);
    }

    public final void release() {
        model.release();
    }

    public final void reload() {
        model.reload();
    }

    public final void tick(int x, int y) {
        // Paints first and then advances. With the post-increment, a duration of 2 is painted on
        // three calls before the index moves on.
        model.paint(x, y, frameId);
        if (!finished && frameTicks++ >= model.sequences[sequence][(sequenceIndex << 1) + 1]) {
            sequenceIndex++;
            if (sequenceIndex > model.sequenceLengths[sequence] - 1) {
                sequenceIndex = model.sequenceLengths[sequence] - 1;
                finished = true;
            }
            frameId = (model.sequences[sequence][sequenceIndex << 1] & 0xffff);
            frameTicks = 0;
        }
    }

    public final boolean setSequence(int newSequence, boolean forceRestart) {
        // Returns true when it restarted, meaning the sequence changed, the previous one had
        // finished, or forceRestart was set.
        if ((newSequence != sequence || finished) || forceRestart) {
            finished = false;
            sequence = newSequence;
            sequenceIndex = 0;
            frameTicks = 0;
            frameId = model.sequences[sequence][sequenceIndex << 1] & 0xffff;
            return true;
        }
        return false;
    }

    public final void getFrameBounds(int[] out, int component) {
        model.getBounds(out, frameId, component);
    }

    public final void getFrameRect(int[] out) {
        // frameRects holds four ints per frame.
        out[0] = model.frameRects[frameId << 2];
        out[1] = model.frameRects[(frameId << 2) + 1];
        out[2] = model.frameRects[(frameId << 2) + 2];
        out[3] = model.frameRects[(frameId << 2) + 3];
    }

    public final boolean isActiveInRange(int startSequence, int endSequence) {
        // Returns false only when the sequence is in range and not finished.
        if ((inRange = sequence >= startSequence && sequence <= endSequence) && finished || !inRange) {
            return true;
        }
        return false;
    }

    public final boolean isFinishedInRange(int startSequence, int endSequence) {
        if (sequence >= startSequence && sequence <= endSequence && finished) {
            return true;
        }
        return false;
    }

    public final boolean isInRange(int startSequence, int endSequence) {
        return sequence >= startSequence && sequence <= endSequence;
    }

}
