package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One bowler's saved match: primary the frame, secondary the ball in it, primaryValues the 21
 * rolls, secondaryValues[0] how many of them were thrown. The lengths are fixed by the options
 * record.
 */
public final class Sprite {
    public int primary;
    public int secondary;
    public int[] primaryValues = new int[21];
    public int[] secondaryValues = new int[10];

    public Sprite() {
    }

    public Sprite(DataInputStream in) throws IOException {
        primary = in.readInt();
        secondary = in.readInt();
        for (int i = 0; i < primaryValues.length; i++) {
            primaryValues[i] = in.readInt();
        }
        for (int i = 0; i < secondaryValues.length; i++) {
            secondaryValues[i] = in.readInt();
        }
    }
}
