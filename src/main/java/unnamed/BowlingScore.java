package unnamed;

/**
 * One bowler's scoreboard under the ten-pin rules: two balls a frame, a third in the tenth after a
 * strike or spare; a strike scores 10 plus the next two balls, a spare 10 plus the next ball.
 * scoreLine shows frame k's balls at characters 4k+2 and 4k+3 and the tenth frame's at 37-39 (X
 * strike, / spare, - no pin); frameScores holds running totals, -1 while a frame can't be scored.
 */
public final class BowlingScore {
    public String scoreLine;
    public int[] frameScores = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int frame;
    public int frameIndex;
    /** The pins of every ball in order, 21 at most. */
    public int[] rolls = new int[21];
    public int rollCount;

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public boolean isFinished() {
        return frame >= 10;
    }

    /** Records one ball; returns true when the bowler's frame is over. */
    public boolean roll(int pins) {
        rolls[rollCount++] = pins;
        int first = rolls[rollCount - 1 - frameIndex];
        boolean over;
        if (frame < 9) {
            over = frameIndex == 1 || pins == 10;
        } else {
            over = frameIndex == 2 || frameIndex == 1 && first + pins < 10;
        }
        frameIndex++;
        if (over) {
            frame++;
            frameIndex = 0;
        }
        update();
        return over;
    }

    /** True when the pins should be set up again before the next ball of this frame. */
    public boolean needsNewRack() {
        if (frameIndex == 0) {
            return true;
        }
        int last = rolls[rollCount - 1];
        return frame == 9 && (last == 10 || frameIndex == 2 && rolls[rollCount - 2] != 10 && rolls[rollCount - 2] + last == 10);
    }

    /** Rebuilds frameScores and scoreLine from the rolls. */
    public void update() {
        char[] line = new char[40];
        for (int i = 0; i < line.length; i++) {
            line[i] = ' ';
        }
        int total = 0;
        int r = 0;
        for (int f = 0; f < 10; f++) {
            frameScores[f] = -1;
            if (r >= rollCount) {
                continue;
            }
            int at = f < 9 ? 4 * f + 2 : 37;
            if (f < 9) {
                if (rolls[r] == 10) {
                    line[at + 1] = 'X';
                    if (r + 2 < rollCount) {
                        total += 10 + rolls[r + 1] + rolls[r + 2];
                        frameScores[f] = total;
                    }
                    r++;
                    continue;
                }
                line[at] = mark(rolls[r], -1);
                if (r + 1 >= rollCount) {
                    r++;
                    continue;
                }
                line[at + 1] = mark(rolls[r + 1], rolls[r]);
                if (rolls[r] + rolls[r + 1] == 10) {
                    if (r + 2 < rollCount) {
                        total += 10 + rolls[r + 2];
                        frameScores[f] = total;
                    }
                } else {
                    total += rolls[r] + rolls[r + 1];
                    frameScores[f] = total;
                }
                r += 2;
            } else {
                int previous = -1;
                int sum = 0;
                for (int b = 0; b < 3 && r + b < rollCount; b++) {
                    line[at + b] = mark(rolls[r + b], previous);
                    previous = previous == -1 && rolls[r + b] != 10 ? rolls[r + b] : -1;
                    sum += rolls[r + b];
                }
                if (frame >= 10) {
                    total += sum;
                    frameScores[f] = total;
                }
            }
        }
        scoreLine = new String(line);
    }

    /** X for a strike, / when the ball clears what the first left, - for no pin. */
    private static char mark(int pins, int first) {
        if (first >= 0 && first + pins == 10) {
            return '/';
        }
        if (pins == 10) {
            return 'X';
        }
        return pins == 0 ? '-' : (char) ('0' + pins);
    }

    public int getMaxFrameScore() {
        int max = 0;
        for (int i = 0; i < frameScores.length; i++) {
            max = Math.max(max, frameScores[i]);
        }
        return max;
    }
}
