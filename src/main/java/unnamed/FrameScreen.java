package unnamed;

/**
 * The scroll-state stack: up to five lists of 8 shorts each in frames, index being the top one
 * (-1 none). Slots: 0 position, 1 page size, 2 max position, 3 row pitch, 4 count, 5 previous
 * position, 6 vertical flag, 7 paged flag.
 */
public abstract class FrameScreen extends InputBuffer {
    public int index = -1;
    public short[] frames = new short[40];

    public final boolean isFrameDone() {
        return index == -1 || frames[(index << 3)] >= frames[(index << 3) + 2];
    }

    public final boolean isFirstFrame() {
        return index == -1 || frames[index << 3] == 0;
    }

    /** Scrolls one page on, stopping at the max position. */
    public final void advance() {
        if (index == -1) {
            return;
        }
        int off = index << 3;
        frames[off + 5] = frames[off];
        frames[off] = (short) Math.min(frames[off] + Math.max(1, frames[off + 1]), frames[off + 2]);
    }

    public final void prevFrame() {
        if (index >= 0) {
            index--;
        }
    }

    public final int getFrameValue() {
        return index == -1 ? 0 : frames[index << 3];
    }

    public final int getFrameDuration() {
        return index == -1 ? 0 : frames[(index << 3) + 1];
    }
}
