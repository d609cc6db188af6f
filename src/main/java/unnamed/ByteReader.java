/*
 * Reads and writes 32-bit ints as four bytes, most significant first, as PNG chunk headers store
 * them; the offset must leave four bytes in the array.
 */
package unnamed;

/**
 * Big-endian ints in byte arrays.
 */
public final class ByteReader {
    private ByteReader() {
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    public static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
