package unnamed;

import java.util.Random;

/**
 * The computer's bowler. Each shot is drawn from GameStats.values: mean plus deviation times a
 * random value in -1..1; with shotCopy it throws the means exactly.
 */
public final class AiPlayer extends GameStats {
    private static final String[] NAMES = {"Ace", "Bella", "Carlos", "Dana", "Eddie", "Fiona", "Gus", "Hana",
        "Ivan", "Jade", "Kurt", "Lola", "Max"};

    public AiPlayer(int level) {
        super(1);
        name = NAMES[Math.max(0, level) % NAMES.length];
    }

    private static int draw(Random random, int mean, int deviation) {
        if (shotCopy) {
            return mean;
        }
        return mean + (int) ((long) deviation * (random.nextInt() % 4097) >> 12);
    }

    /** Returns {position, angle, power, spin}, clamped to the tuning ranges. */
    public int[] shoot(Random random) {
        int power = values[4] < 219730 ? 384526 : values[4];
        return new int[] {
            Math.max(-17377, Math.min(17377, draw(random, values[2], values[3]))),
            Math.max(-256, Math.min(256, draw(random, values[0], values[1]))),
            Math.max(219730, Math.min(384526, draw(random, power, values[5]))),
            Math.max(-98304, Math.min(98304, draw(random, values[6], values[7])))};
    }
}
