package unnamed;

/**
 * 12-bit fixed point: 4096 stands for 1.
 */
public final class FixedMath {
    private FixedMath() {
    }

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    /** A zero divisor gives 0, as an average over nothing played. */
    public static int div(int a, int b) {
        if (b == 0) {
            return 0;
        }
        return (int) (((long) a << 12) / b);
    }

    public static int sqrt(int a) {
        if (a <= 0) {
            return 0;
        }
        long value = (long) a << 12;
        long root = (long) Math.sqrt(value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return (int) root;
    }

    /** Rounds to the nearest whole number, still in fixed point. */
    public static int round(int a) {
        return (a + 2048) >> 12 << 12;
    }
}
