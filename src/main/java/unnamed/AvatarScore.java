package unnamed;

/**
 * The bonus each ball colour gives, in 12-bit fixed point: black, pink, yellow, red, dark blue,
 * dark green.
 */
public final class AvatarScore {
    private static final int[] BONUS = {0, 4096, 8192, 12288, 16384, 20480};

    private AvatarScore() {
    }

    public static int getBonus(int ball) {
        return BONUS[ball];
    }
}
