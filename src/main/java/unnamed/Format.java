package unnamed;

/**
 * Writes a 12-bit fixed-point number with two decimals, as "-1.25".
 */
public final class Format {
    private Format() {
    }

    public static String format(int fixed) {
        long hundredths = ((long) Math.abs(fixed) * 100 + 2048) >> 12;
        String fraction = Long.toString(100 + hundredths % 100).substring(1);
        return (fixed < 0 ? "-" : "") + hundredths / 100 + "." + fraction;
    }
}
