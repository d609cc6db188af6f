/*
 * Turns a SpriteSet's delay list and packed layer data into a timed frame sequence: the
 * constructor records where each frame's record starts, advanceBy spends elapsed milliseconds
 * frame by frame, and paint draws the current frame's layers offset from the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a SpriteSet from a start frame. Played once, it holds the last frame and sets finished;
 * looped, it starts over. setDelay holds the first frame that many ms longer.
 */
public final class Animation {
    public boolean finished;
    private final SpriteSet set;
    private final int anchorX;
    private final int anchorY;
    private final boolean once;
    private final int[] frameStart;
    private int frame;
    private int elapsed;
    private int delay;

    public Animation(SpriteSet set, int startFrame, boolean once) {
        this(set, startFrame, 0, 0, 0, 0, once);
    }

    public Animation(SpriteSet set, int startFrame, int unusedA, int anchorX, int anchorY, int unusedB, boolean once) {
        this.set = set;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.once = once;
        short[] delays = set == null ? new short[0] : (short[]) set.parts[0];
        int[] data = set == null ? new int[0] : (int[]) set.parts[1];
        frameStart = new int[delays.length];
        int offset = 0;
        // Each frame record is a layer count followed by that many triples of image index, x
        // offset and y offset; a count of 2 takes 7 ints, so the next frame starts 7 further on.
        for (int i = 0; i < delays.length && offset < data.length; i++) {
            frameStart[i] = offset;
            offset += 1 + 3 * data[offset];
        }
        // Clamps the start frame to the last frame; an empty set stays at frame 0 and starts
        // finished, so advanceBy never reads its delays.
        frame = Math.min(startFrame, Math.max(0, delays.length - 1));
        finished = delays.length == 0;
    }

    public int getAnchorX() {
        return anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public void setDelay(int millis) {
        delay = millis;
    }

    public void advanceBy(int millis) {
        if (finished) {
            return;
        }
        elapsed += millis;
        short[] delays = (short[]) set.parts[0];
        // Several frames can pass in one call; the extra delay lengthens only the frame showing
        // when it was set, then is cleared.
        while (!finished && elapsed >= delay + delays[frame]) {
            elapsed -= delay + delays[frame];
            delay = 0;
            if (frame + 1 < delays.length) {
                frame++;
            } else if (once) {
                finished = true;
            } else {
                frame = 0;
            }
            // A frame with zero or negative delay ends the loop so it is shown at least once,
            // which also keeps a looped set of zero delays from spinning forever.
            if (delays[frame] <= 0 && !finished) {
                break;
            }
        }
    }

    public void paint(Graphics g, int x, int y) {
        if (set == null || frameStart.length == 0) {
            return;
        }
        int[] data = (int[]) set.parts[1];
        SpriteImage[] images = (SpriteImage[]) set.parts[2];
        int offset = frameStart[frame];
        int layers = data[offset];
        for (int i = 0; i < layers; i++) {
            int index = data[offset + 1 + 3 * i];
            if (index < images.length && images[index] != null && images[index].image != null) {
                g.drawImage(images[index].image, x + data[offset + 2 + 3 * i], y + data[offset + 3 + 3 * i], Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
