package unnamed;

/**
 * PNG chunk work: finding a chunk, its CRC, and swapping the palette of an indexed PNG.
 */
public final class ByteUtil {
    private static int[] crcTable;

    private ByteUtil() {
    }

    /**
     * Returns the offset of the length field of the first chunk of the given type at or after
     * start, or -1.
     */
    public static int findTag(byte[] png, int start, int type) {
        int offset = start;
        while (offset + 8 <= png.length) {
            int length = ByteReader.readInt(png, offset);
            if (ByteReader.readInt(png, offset + 4) == type) {
                return offset;
            }
            offset += 12 + length;
        }
        return -1;
    }

    /** The PNG CRC-32 of data[from..to). */
    public static int checksum(byte[] data, int from, int to) {
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }
        int crc = -1;
        for (int i = from; i < to; i++) {
            crc = crcTable[(crc ^ data[i]) & 255] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * Returns a copy of png whose PLTE chunk data is replaced by palette (raw RGB bytes, as many
     * as the chunk holds) and whose CRC is rewritten. png itself is left unchanged.
     */
    public static byte[] applyPalette(byte[] png, byte[] palette) {
        byte[] result = new byte[png.length];
        System.arraycopy(png, 0, result, 0, png.length);
        int offset = findTag(result, 8, 0x504C5445);
        if (offset == -1 || palette == null) {
            return result;
        }
        int length = ByteReader.readInt(result, offset);
        System.arraycopy(palette, 0, result, offset + 8, Math.min(length, palette.length));
        ByteReader.writeInt(checksum(result, offset + 4, offset + 8 + length), result, offset + 8 + length);
        return result;
    }
}
