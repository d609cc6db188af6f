package unnamed;

/**
 * Clears the scroll-state stack.
 */
public abstract class Timeline extends FrameScreen {
    public final void resetTimeline() {
        index = -1;
        frames = new short[40];
    }
}
