/*
 * Plays the bronze tournament through the game's own controls, with tests that share one game and
 * run in name order, so each starts where the previous one stopped. The helpers intro, bowl and
 * results are the steps of a round. First the intro is reached and accepted, then strikes are
 * bowled up to a frame count or the end of the match, then the notices and scorecards are paged
 * through to the win screen. Round 2 is quit after two frames with both score lines stored in
 * saved, and e restarts the game to check they come back. Static fields carry what one test
 * observes to a later one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The bronze tournament played with the keys, round after round, quit in round 2 and continued
 * after the game was closed and started again; trophies on 54, in the trophy room and in play;
 * a colour unlocked in the editor; silver then open on the mode list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {
    private static GameScreen game;
    /**
     * Set by bowl when a notice shows during play, and checked after round 1.
     */
    private static boolean noticeSeen;
    /**
     * Both score lines at the moment round 2 is quit; compared again after the restart.
     */
    private static String saved;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    /** From state 9: starts play and checks the intro, round and opponent, then accepts it. */
    private static void intro(int round, int level, String name) throws Exception {
        // Waits at most 200 frames, confirming the editor with the left soft key whenever state 10
        // shows.
        for (int i = 0; i < 200 && game.getState() != 9; i++) {
            // The first game passes through the avatar editor: confirm it.
            if (game.getState() == 10) {
                GameDriver.press(GameDriver.SOFT_LEFT);
            }
            GameDriver.frames(1);
        }
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(7, 53, 3000));
        // The calls below play rounds 1, 2 and 3 at levels 0, 2 and 4 against Ace, Carlos and
        // Eddie.
        assertEquals(level, game.getLevel());
        assertEquals(name, game.board.players[1].name);
        String text = GameDriver.rowText(0);
        assertTrue(text, text.indexOf("Match " + round + " of 3") >= 0 && text.indexOf(name) >= 0);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(8, 53, 3000));
    }

    /**
     * Each ball from the pocket with a fast flick up the screen (a strike), until the player has
     * bowled that many frames or the match is over.
     */
    private static void bowl(int frames) throws Exception {
        long end = System.currentTimeMillis() + 240000;
        // Stops on leaving state 8, when the player's frame count reaches frames, or after 240
        // seconds; callers pass 11 to play a match out and 2 to stop after two frames.
        while (game.getState() == 8 && game.board.scoreboards[0].frame < frames && System.currentTimeMillis() < end) {
            RaceScreen board = game.board;
            // A notice counts as seen when more than one text is queued and the pixel at (10, 90)
            // has exactly this colour.
            noticeSeen |= RaceScreen.textQueue.size() > 1 && GameDriver.pixel(10, 90) == 0xFFD700;
            if (board.playerTurn && board.mode == RaceScreen.POSITION) {
                // RIGHT moves the ball until position reaches 3072; then two drags at x 120, from
                // y 300 to 200, flick it up the screen, and in any other phase '0' is pressed.
                if (board.position < 3072) {
                    GameDriver.press(GameDriver.RIGHT);
                } else {
                    game.pointerDragged(120, 300);
                    game.pointerDragged(120, 200);
                    GameDriver.frames(2);
                }
            } else {
                GameDriver.press('0');
            }
        }
    }

    /** Pages through the notices (the first one's id given) to the scorecards and the win screen. */
    private static void results(int first) throws Exception {
        for (int i = 0; i < 200 && game.getState() != 7; i++) {
            GameDriver.frames(1);
        }
        // Each notice takes two queue entries, the first of which is its id; with no notices the
        // expected first id is -1.
        int pages = RaceScreen.dialogQueue.size() / 2;
        assertEquals(first, pages == 0 ? -1 : ((Integer) RaceScreen.dialogQueue.elementAt(0)).intValue());
        for (int i = 0; i < pages; i++) {
            assertEquals(54, game.getMenuId());
            assertNotNull(game.pageImage);
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        assertEquals(57, game.getMenuId());
        // Two presses go from scorecard 57 past the opponent's card to the win screen, 55 or 56.
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(7, 55, 5000) || GameDriver.waitFor(7, 56, 5000));
        assertNotNull(game.avatarViews);
    }

    @Test
    public void aRoundOneIsWonWithItsTrophiesAnnounced() throws Exception {
        GameDriver.choose(1);
        GameDriver.choose(3);
        GameDriver.choose(29);
        GameDriver.press(GameDriver.FIRE);
        intro(1, 0, "Ace");
        bowl(11);
        assertTrue(noticeSeen);
        // A strike with every ball gives the perfect 300.
        assertEquals(300, game.board.scoreboards[0].getMaxFrameScore());
        for (int i = 0; i < 200 && game.getState() != 7; i++) {
            GameDriver.frames(1);
        }
        // The first page: trophy 6 and its caption.
        assertEquals(54, game.getMenuId());
        // The first page's subtitle is text 75 in the chosen language.
        assertEquals(new String(game.getText(75, game.getOptionLabels(), 0)), new String(game.pendingSubtitle));
        results(6);
        assertEquals(55, game.getMenuId());
        assertEquals(1, RaceScreen.roundWins);
        assertTrue(game.board.raceWon);
        assertTrue(game.avatarSet == game.getSpriteSet(178) || game.avatarSet == game.getSpriteSet(179));
        // Of trophies 3 to 18, all but 4, 10 and 13 are earned, 13 in all, the count the editor
        // test relies on.
        for (int id = 3; id <= 18; id++) {
            assertEquals("trophy " + id, id != 4 && id != 10 && id != 13, game.isAchievement(id));
        }
    }

    @Test
    public void bRoundTwoIsQuitAndSaved() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        intro(2, 2, "Carlos");
        bowl(2);
        while (!(game.board.playerTurn && game.board.mode == RaceScreen.POSITION)) {
            GameDriver.frames(1);
        }
        saved = game.board.scoreboards[0].scoreLine + game.board.scoreboards[1].scoreLine;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.choose(9);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 5, 5000));
    }

    @Test
    public void cTheTrophyShowsColouredInTheTrophyRoom() throws Exception {
        TrophyPanel panel = GameDriver.openTrophyRoom();
        // Six RIGHT presses from trophy 0 reach trophy 6, earned in round 1; four more reach 10,
        // not earned, which has no coloured pixel.
        for (int i = 0; i < 6; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals(6, panel.trophyIndex);
        assertTrue(coloured(panel));
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(coloured(panel));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitFor(5, 6, 5000));
    }

    private static boolean coloured(TrophyPanel panel) {
        int[] rgb = new int[panel.image.getWidth() * panel.image.getHeight()];
        panel.image.getRGB(rgb, 0, panel.image.getWidth(), 0, 0, panel.image.getWidth(), panel.image.getHeight());
        // A pixel counts as coloured when it is not fully transparent and not pure black.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] >>> 24) != 0 && (rgb[i] & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dTheUnlockedColourIsInTheEditor() throws Exception {
        // Thirteen trophies unlock 21 (black outfit) and 24 (blue outfit).
        GameDriver.choose(4);
        for (int i = 0; i < 200 && game.getState() != 10; i++) {
            GameDriver.frames(1);
        }
        // colorTables is read by reflection through AvatarEditorTest's helper; table 3 must now
        // hold four outfits, the last two being the unlocked ones.
        int[] outfits = ((int[][]) AvatarEditorTest.field(AvatarEditorTest.field(game, "menu"), "colorTables"))[3];
        assertEquals(4, outfits.length);
        assertEquals(-13796878, outfits[2]);
        assertEquals(-13553359, outfits[3]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // Goes on pressing the right soft key, at most ten more times, until menu 5 is reached.
        for (int i = 0; i < 10 && !GameDriver.waitFor(5, 5, 500); i++) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
        }
    }

    @Test
    public void eTheGameStartedAgainContinuesRoundTwo() throws Exception {
        game = GameDriver.restart();
        // After the fresh start, row 0 of the main menu resumes the saved tournament and opens
        // menu 29 at round 2.
        assertEquals(0, game.store.getSelectedId());
        GameDriver.choose(0);
        assertEquals(29, game.getMenuId());
        GameDriver.press(GameDriver.FIRE);
        intro(2, 2, "Carlos");
        assertEquals(saved, game.board.scoreboards[0].scoreLine + game.board.scoreboards[1].scoreLine);
        // The two frames bowled before the quit are restored.
        assertEquals(2, game.board.scoreboards[0].frame);
        bowl(11);
        // Round 2 brings no notice, so the first id is -1.
        results(-1);
        assertEquals(2, RaceScreen.roundWins);
    }

    @Test
    public void fRoundThreeWinsTheCupAndOpensSilver() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        intro(3, 4, "Eddie");
        bowl(11);
        // Winning the cup shows notice 0 first, and trophy 0 counts as earned afterwards.
        results(0);
        assertEquals(56, game.getMenuId());
        assertTrue(game.isAchievement(0));
        // The avatar set is now sprite set 180, and entry 10 of its part table 2 has an image
        // loaded.
        assertSame(game.avatarSet, game.getSpriteSet(180));
        assertNotNull(((SpriteImage[]) game.avatarSet.parts[2])[10].image);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 28, 5000));
        assertFalse(game.getShowTutorial());
        // On the mode list, one DOWN makes the select token current and a second lands on id 31;
        // UP and FIRE then open menu 30.
        GameDriver.press(GameDriver.DOWN);
        assertSame(game.getSelectToken(), game.store.getCurrent());
        GameDriver.press(GameDriver.DOWN);
        assertEquals(31, game.store.getSelectedId());
        assertFalse(game.getSelectToken() == game.store.getCurrent());
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(30, game.getMenuId());
    }
}
