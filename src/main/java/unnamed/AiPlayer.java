package unnamed;

/**
 * The computer's bowler, shooting with GameStats.values.
 */
public final class AiPlayer extends GameStats {
    public AiPlayer() {
        super(1);
    }
}
