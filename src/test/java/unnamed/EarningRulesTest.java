/*
 * Calls RaceScreen.earnForBall and earnForGame directly on a board over the game started once for
 * the class, then reads back which of ids 0-25 are set. Before each test the completed flag and
 * seven bonus counters are zeroed, both static notice queues are emptied, and a new board with a
 * single BowlingScore is built. The tests share one game, so each must leave nothing the next
 * depends on. Earned ids are compared as space-separated strings from earned(), and standing pins
 * are passed as bit masks from pins().
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that earn trophies 3-18 and the colours 19-25, each given the balls or the game that
 * its text names, on the running game's achievements.
 */
public class EarningRulesTest {
    /**
     * Shared by every test; only the per-test setup resets what they touch.
     */
    private static GameScreen game;
    /**
     * Rebuilt before each test so no ball history carries over from one test to the next.
     */
    private RaceScreen board;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    @Before
    public void clear() {
        game.setCompleted(false);
        // Bonus slots 0-6 are reset; the colour rules below read slots 0 and 5.
        for (int i = 0; i < 7; i++) {
            game.setBonus(i, 0);
        }
        // textQueue and dialogQueue are static, so notices queued by an earlier test would
        // otherwise be counted here.
        RaceScreen.textQueue.removeAllElements();
        RaceScreen.dialogQueue.removeAllElements();
        board = new RaceScreen(game);
        // One scoreboard, so the board behaves as for a single player.
        board.scoreboards = new BowlingScore[] {new BowlingScore()};
    }

    /** The earned ids among 0-25, as a string such as "3 5". */
    private static String earned() {
        StringBuffer ids = new StringBuffer();
        // The separator is added only once ids is non-empty, so ids 3 and 5 give "3 5" with no
        // leading space.
        for (int i = 0; i < 26; i++) {
            ids.append(game.isAchievement(i) ? (ids.length() > 0 ? " " : "") + i : "");
        }
        return ids.toString();
    }

    private static int pins(int[] standing) {
        int mask = 0;
        for (int i = 0; i < standing.length; i++) {
            // Bit i is set for each standing pin index i; {6, 9} gives 64 + 512 = 576, which the
            // spare test below treats as the 7-10 split.
            mask |= 1 << standing[i];
        }
        return mask;
    }

    @Test
    public void strikesInARowEarnTheirTrophiesOnce() {
        // Each call is one ball: pins knocked down, the standing mask, and the gutter flag.
        board.earnForBall(10, 0, false);
        assertEquals("3", earned());
        board.earnForBall(10, 0, false);
        board.earnForBall(10, 0, false);
        assertEquals("3 5 11", earned());
        // A nine with pin index 6 left standing breaks the run, so the strike after it starts a
        // new count and earns nothing new.
        board.earnForBall(9, pins(new int[] {6}), false);
        board.earnForBall(10, 0, false);
        assertEquals("3 5 11", earned());
        // Each notice is queued once: 3, 5 and 11 (an id and a text each).
        assertEquals(6, RaceScreen.textQueue.size());
        for (int i = 0; i < 5; i++) {
            board.earnForBall(10, 0, false);
        }
        assertEquals("3 5 11 17 18", earned());
    }

    @Test
    public void aStrikeWithSpinEarnsSpinDoctor() {
        // Any spin set on the board is enough here; the strike earns 13 on top of 3.
        board.spin = 16384;
        board.earnForBall(10, 0, false);
        assertEquals("3 13", earned());
    }

    @Test
    public void aSpareAndASplitConverted() {
        // A gutter ball, then all ten pins: a spare and no strike.
        board.scoreboards[0].roll(0);
        // The scoreboard already holds a gutter first ball, so these ten pins finish the frame as
        // a spare (4) and not as a strike (3).
        board.earnForBall(10, 0, false);
        assertEquals("4", earned());
        game.setCompleted(false);
        // A strike on the scoreboard closes that frame, so the seven below is the first ball of a
        // new one.
        board.scoreboards[0].roll(10);
        board.earnForBall(7, pins(new int[] {3, 6, 7}), false);
        // Converting 3, 6 and 7 is a spare but not a split, and 4 is already earned.
        board.earnForBall(3, 0, false);
        assertEquals("4", earned());
        // The 4-6 neighbours are no split; the 7-10 is.
        board.earnForBall(8, pins(new int[] {3, 6}), false);
        board.earnForBall(2, 0, false);
        assertEquals("4", earned());
        board.earnForBall(8, pins(new int[] {6, 9}), false);
        board.earnForBall(2, 0, false);
        assertEquals("4 10", earned());
        // With the head pin standing it is no split.
        game.setCompleted(false);
        board.earnForBall(8, pins(new int[] {0, 9}), false);
        board.earnForBall(2, 0, false);
        assertEquals("4", earned());
    }

    @Test
    public void gamesEarnByTheirScore() {
        // Scores 99 and 150 show the thresholds between them: 99 earns only 9, while 150 adds 8
        // and 16.
        board.earnForGame(99, 99, false, false);
        assertEquals("9", earned());
        board.earnForGame(150, 150, false, false);
        assertEquals("8 9 16", earned());
        board.earnForGame(300, 300, true, false);
        // Six trophies are one more than colour 21 asks; each has its page on 54.
        assertEquals("6 8 9 14 15 16 21", earned());
        // dialogQueue holds two entries per notice; the seven notices are 9, then 8 and 16, then
        // 6, 14, 15 and 21.
        assertEquals(7, RaceScreen.dialogQueue.size() / 2);
    }

    @Test
    public void aGutterBallLosesNoGutters() {
        // With all ten pins standing and the gutter flag set, neither the ball nor the zero game
        // that follows earns anything.
        board.earnForBall(0, pins(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}), true);
        board.earnForGame(0, 0, false, false);
        assertEquals("", earned());
    }

    @Test
    public void winsEarnFirstWinAndBigWin() {
        // With the win flag set, a second argument of 49 earns 12 but not 7; 50 adds 7.
        board.earnForGame(120, 49, false, true);
        assertEquals("8 9 12", earned());
        board.earnForGame(120, 50, false, true);
        assertEquals("7 8 9 12", earned());
    }

    @Test
    public void coloursAreUnlockedByGamesWinsAndTrophies() {
        // As in aGutterBallLosesNoGutters, this gutter ball keeps the zero games below from
        // earning a trophy, so only colours change.
        board.earnForBall(0, pins(new int[] {0}), true);
        game.setBonus(0, 3);
        // Bonus slot 0 at 3 unlocks colour 19, and slot 5 at 3 unlocks 20.
        board.earnForGame(0, 0, false, false);
        assertEquals("19", earned());
        game.setBonus(5, 3);
        board.earnForGame(0, 0, false, false);
        assertEquals("19 20", earned());
        // Five trophies, 3 to 7, are enough for colour 21.
        for (int i = 3; i < 8; i++) {
            game.setAchievement(i, true);
        }
        board.earnForGame(0, 0, false, false);
        assertEquals("3 4 5 6 7 19 20 21", earned());
        // Raising both slots to 10 unlocks 22 and 23.
        game.setBonus(0, 10);
        game.setBonus(5, 10);
        board.earnForGame(0, 0, false, false);
        assertEquals("3 4 5 6 7 19 20 21 22 23", earned());
        // With trophies 3 to 17 all set, colours 24 and 25 follow.
        for (int i = 8; i < 18; i++) {
            game.setAchievement(i, true);
        }
        board.earnForGame(0, 0, false, false);
        assertEquals("3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 19 20 21 22 23 24 25", earned());
    }
}
