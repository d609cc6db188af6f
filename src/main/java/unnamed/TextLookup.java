package unnamed;

import java.io.DataInputStream;

/**
 * Reads a text resource: one block per type 0, 1, 2, each a short count followed by that many
 * UTF strings, entry i being text id i. An empty string is a missing text.
 */
public abstract class TextLookup extends Settings {
    public final char[][] lookupLines(String path, int type) {
        try {
            DataInputStream in = ResourceLoader.openStream(path);
            try {
                for (int t = 0; t < type; t++) {
                    int count = in.readShort();
                    for (int i = 0; i < count; i++) {
                        in.skipBytes(in.readUnsignedShort());
                    }
                }
                char[][] table = new char[in.readShort()][];
                for (int i = 0; i < table.length; i++) {
                    String text = in.readUTF();
                    table[i] = text.length() == 0 ? null : text.toCharArray();
                }
                return table;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new char[0][];
        }
    }
}
