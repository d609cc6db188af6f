package unnamed;

/**
 * One bowler's scoreboard: scoreLine shows frame k's rolls at characters 4k+2 and 4k+3 and the
 * tenth frame's at 37-39; frameScores holds running totals, -1 while a frame can't be scored.
 */
public final class BowlingScore {
    public String scoreLine;
    public int[] frameScores = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int frame;
    public int frameIndex;

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getMaxFrameScore() {
        int max = 0;
        for (int i = 0; i < frameScores.length; i++) {
            max = Math.max(max, frameScores[i]);
        }
        return max;
    }
}
