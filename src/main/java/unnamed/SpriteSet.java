package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * An animation read from a .uspac file: u16 frame count F, F s16 delays in ms, u16 int count N,
 * N s32 frame data (per frame: layer count L, then L times image index, dx, dy from a
 * bottom-left anchor). The images are the PNGs of the comma-separated list, in list order.
 */
public final class SpriteSet extends AnimationData {
    public SpriteSet(short[] delays, int[] frameData, SpriteImage[] images) {
        parts = new Object[] {delays, frameData, images};
    }

    /** Returns null when the file can't be read; the third argument is not used. */
    public static SpriteSet load(String path, String imagePaths, Object unused) {
        try {
            DataInputStream in = ResourceLoader.openStream(path);
            try {
                short[] delays = new short[in.readUnsignedShort()];
                for (int i = 0; i < delays.length; i++) {
                    delays[i] = in.readShort();
                }
                int[] frameData = new int[in.readUnsignedShort()];
                for (int i = 0; i < frameData.length; i++) {
                    frameData[i] = in.readInt();
                }
                Vector images = new Vector();
                int start = 0;
                while (start <= imagePaths.length()) {
                    int end = imagePaths.indexOf(',', start);
                    if (end == -1) {
                        end = imagePaths.length();
                    }
                    images.addElement(new SpriteImage(imagePaths.substring(start, end)));
                    start = end + 1;
                }
                SpriteImage[] list = new SpriteImage[images.size()];
                images.copyInto(list);
                return new SpriteSet(delays, frameData, list);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
