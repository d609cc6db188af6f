/*
 * Plays whole matches through the key callbacks on one game started for the class: a practice game
 * checked against the Stats page, the pause menu's rows and the back key, and a match against the
 * computer lost on purpose. NAME_ASCENDING fixes the order a, b, c; each test returns to the main
 * menu for the next. startPlay gets from a mode choice into play, and playToEnd keeps pressing
 * keys until result menu 57, so both depend on the state and menu ids the game reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Matches played with the keys: practice, the pause menu, a match against the computer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    /**
     * Shared by all three tests, which run in name order.
     */
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    /** Confirms the editor if the first game passes through it, then starts play. */
    private static void startPlay() throws Exception {
        // Polls for up to 10 s because the play state can take several frames to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (game.getState() != 9 && System.currentTimeMillis() < end) {
            // State 10 is the editor that the first game passes through; the left soft key
            // confirms it.
            if (game.getState() == 10) {
                GameDriver.press(GameDriver.SOFT_LEFT);
            }
            GameDriver.frames(2);
        }
        assertEquals(9, game.getState());
        // Ten frames pass before the fire that starts play, and the state is asserted first so a
        // timeout fails here and not later.
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
    }

    /** Bowls with fire at each step (or into the left gutter) until the result screen. */
    private static void playToEnd(boolean gutter) throws Exception {
        // Four minutes cover a full ten-frame match, including the computer's turns.
        long end = System.currentTimeMillis() + 240000;
        while (!(game.getState() == 7 && game.getMenuId() == 57) && System.currentTimeMillis() < end) {
            // The board is read again on each pass and may still be null before play begins, so it
            // is checked before use.
            RaceScreen board = game.board;
            // Menu 54 in state 7 is a notice page shown during play; the left soft key dismisses
            // it.
            if (game.getState() == 7 && game.getMenuId() == 54) {
                GameDriver.press(GameDriver.SOFT_LEFT);
            } else if (game.getState() == 8 && board != null && board.playerTurn && board.mode <= RaceScreen.SPIN) {
                // In gutter mode the ball is steered left while position is above -17377 and angle
                // above -256; once both limits are reached fire is pressed.
                if (gutter && board.mode == RaceScreen.POSITION && board.position > -17377) {
                    GameDriver.press(GameDriver.LEFT);
                } else if (gutter && board.mode == RaceScreen.ANGLE && board.angle > -256) {
                    GameDriver.press(GameDriver.LEFT);
                } else {
                    GameDriver.press(GameDriver.FIRE);
                }
            } else {
                // Outside the player's aiming steps, including the computer's turns, the '0' key
                // is pressed on each pass.
                GameDriver.press('0');
            }
        }
        assertEquals(57, game.getMenuId());
    }

    /**
     * Runs first, so the Stats page checked here holds only this game.
     */
    @Test
    public void aPracticeGameIsPlayedToTheTenthFrameAndCounted() throws Exception {
        GameDriver.choose(1);
        GameDriver.choose(2);
        startPlay();
        assertTrue(GameDriver.waitFor(8, game.getMenuId(), 3000));
        // Practice has a single player.
        assertEquals(1, game.board.players.length);
        playToEnd(false);
        BowlingScore score = game.board.scoreboards[0];
        assertEquals(10, score.frame);
        int total = score.frameScores[9];
        assertTrue(total >= 0);
        int strikes = 0;
        for (int f = 0; f < 10; f++) {
            // Frames 0-8 hold their first-ball mark at 4f+3 of scoreLine (frame 2 at 11), and the
            // tenth at 37; each strike is worth 10 percent, so 3 strikes give 30.
            strikes += score.scoreLine.charAt(f < 9 ? 4 * f + 3 : 37) == 'X' ? 1 : 0;
        }
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 5, 5000));
        // The Stats page after this first game: games, average, strike rate and best.
        GameDriver.choose(1);
        GameDriver.choose(11);
        assertEquals(26, game.getMenuId());
        // With one game played, the average and the best score both equal that game's total.
        String[] rows = {"Games played : 1", "Average score : " + total, "Strike percentage : " + strikes * 10,
            "Best score : " + total};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], GameDriver.rowText(i));
        }
        // Two right soft keys step back from Stats 26 through the Play menu to main menu 5.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(5, game.getMenuId());
    }

    @Test
    public void bPauseMenuRowsWorkAndResumeReturnsToTheShot() throws Exception {
        GameDriver.choose(1);
        GameDriver.choose(2);
        startPlay();
        assertTrue(GameDriver.waitFor(8, game.getMenuId(), 3000));
        // One fire moves the shot on, so the mode recorded next shows whether resume keeps it.
        GameDriver.press(GameDriver.FIRE);
        int mode = game.board.mode;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitFor(7, 49, 2000));
        boolean sound = game.soundEnabled;
        // Pause rows 5 and 6 toggle sound and sfxOn in place, and the pause menu stays open.
        GameDriver.choose(5);
        assertEquals(!sound, game.soundEnabled);
        boolean vibration = GameScreen.sfxOn;
        GameDriver.choose(6);
        assertEquals(!vibration, GameScreen.sfxOn);
        // Rows 7 and 8 open pages 52 and 51; the right soft key returns from each to pause menu
        // 49.
        GameDriver.choose(7);
        assertEquals(52, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(49, game.getMenuId());
        GameDriver.choose(8);
        assertEquals(51, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(49, game.getMenuId());
        // The top row, reached with UP, is resume.
        for (int i = 0; i < 10 && game.store.getSelectedIndex() > 0; i++) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(8, game.getMenuId(), 2000));
        assertEquals(mode, game.board.mode);
        // Holding the back key pauses too, and resume comes back to play.
        game.keyPressed(-11);
        Thread.sleep(900);
        game.keyReleased(-11);
        assertTrue(GameDriver.waitFor(7, 49, 2000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(8, 49, 2000));
        // A tap on back pauses and another resumes, as often as the player likes.
        for (int i = 0; i < 12; i++) {
            GameDriver.press(-11);
            assertTrue(GameDriver.waitFor(7, 49, 2000));
            GameDriver.press(-11);
            assertTrue(GameDriver.waitFor(8, 49, 2000));
        }
        GameDriver.press(GameDriver.FIRE);
        assertEquals(RaceScreen.POWER, game.board.mode);
        // Pause again; row 9 opens 50, and the left soft key there leaves the match for menu 5 or
        // 6.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.choose(9);
        assertEquals(50, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 5, 5000) || GameDriver.waitFor(5, 6, 5000));
        // This loop has no bound, so it waits until the right soft key reaches menu 5.
        while (game.getMenuId() != 5) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
        }
    }

    @Test
    public void cTheComputerTakesItsTurnsAndALostMatchOffersTheRematch() throws Exception {
        // Play row 3 opens mode list 28; row 29 followed by fire starts the match against the
        // computer.
        GameDriver.choose(1);
        GameDriver.choose(3);
        assertEquals(28, game.getMenuId());
        GameDriver.choose(29);
        GameDriver.press(GameDriver.FIRE);
        startPlay();
        // Menu 53 is shown in state 7 before play and is dismissed with the left soft key.
        assertTrue(GameDriver.waitFor(7, 53, 3000));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(8, 53, 3000));
        assertEquals(2, game.board.players.length);
        // Steering every ball into the gutter leaves the player's frame scores at 0, so the
        // computer wins.
        playToEnd(true);
        BowlingScore computer = game.board.scoreboards[1];
        assertEquals(10, computer.frame);
        assertEquals(0, game.board.scoreboards[0].getMaxFrameScore());
        // Left soft key from result 57 leads to 58, then to lost screen 60.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(58, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(60, game.getMenuId());
        // The lost screen shows the player's lose animation over the table; done replays the round.
        assertTrue(game.avatarSet == game.getSpriteSet(174) || game.avatarSet == game.getSpriteSet(175));
        assertTrue(GameDriver.pixel(120, 100) != 0xFFFFFF);
        // Replaying starts a fresh round: the computer has no rolls, and roundWins and the level
        // are back at 0.
        GameDriver.press(GameDriver.SOFT_LEFT);
        startPlay();
        assertEquals(0, game.board.scoreboards[1].rollCount);
        assertEquals(0, RaceScreen.roundWins);
        assertEquals(0, game.getLevel());
    }
}
