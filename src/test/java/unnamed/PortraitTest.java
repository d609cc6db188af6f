/*
 * Follows the first game through the avatar editor and checks that scorecards draw the bowlers'
 * portraits, with one game shared by both tests in name order. Test a leaves the game in play.
 * Test b compares pixel blocks from the scorecard's portrait panel across the practice game, a
 * bronze tournament match and the scorecards that a match's end opens. The player's and the
 * opponent's panels must differ from each other, and each must match its later copy exactly, ARGB
 * value by value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first game goes through the avatar editor; the bowlers' portraits on the scorecards.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortraitTest {
    private static GameScreen game;

    /**
     * Polls one frame at a time for at most 200 frames, then runs two more so the new state has
     * been drawn before any pixels are read.
     */
    static void waitState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && game.getState() != state; i++) {
            GameDriver.frames(1);
        }
        assertEquals(state, game.getState());
        GameDriver.frames(2);
    }

    /** The scorecard's portrait panel, (7, 77) 100 x 125. */
    private static int[] panel() {
        int[] rgb = new int[100 * 125];
        // Counts the pixels of one background colour; a panel that is 90% or more that colour, for
        // example 11250 of its 12500 pixels, fails as having no portrait.
        GameDriver.snapshot().getRGB(rgb, 0, 100, 7, 77, 100, 125);
        int plain = 0;
        for (int i = 0; i < rgb.length; i++) {
            plain += (rgb[i] & 0xFFFFFF) == 4158610 ? 1 : 0;
        }
        assertTrue("a portrait is drawn", plain < rgb.length * 9 / 10);
        return rgb;
    }

    @Test
    public void aFirstGameGoesThroughTheEditorToTheMatch() throws Exception {
        game = GameDriver.toMainMenu();
        // The flag is set before the first game and cleared once the editor is confirmed with the
        // left soft key.
        assertTrue(GameScreen.useAltPlayState);
        GameDriver.choose(1);
        GameDriver.choose(2);
        waitState(10);
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitState(9);
        assertFalse(GameScreen.useAltPlayState);
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        waitState(8);
    }

    @Test
    public void bScorecardsShowThePlayerAndTheOpponent() throws Exception {
        // The practice game's scorecard, from the pause menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // Row 7 of the pause menu opens scorecard 52.
        GameDriver.choose(7);
        assertEquals(52, game.getMenuId());
        panel();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.choose(9);
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitState(5);
        // A bronze tournament match: the player, then the opponent.
        GameDriver.choose(1);
        GameDriver.choose(3);
        GameDriver.choose(29);
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitState(9);
        GameDriver.frames(10);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(7, 53, 3000));
        GameDriver.press(GameDriver.SOFT_LEFT);
        waitState(8);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.choose(7);
        int[] player = panel();
        GameDriver.press(GameDriver.RIGHT);
        // RIGHT moves the scorecard to slot 1, the opponent's.
        assertEquals(1, MenuScreen2.selectedSlot);
        int[] opponent = panel();
        assertFalse(Arrays.equals(player, opponent));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.choose(0);
        waitState(8);
        // The match's end opens the scorecards 57 (the player) and 58 (the opponent).
        Field lock = GameLoopCanvas.class.getDeclaredField("paintLock");
        lock.setAccessible(true);
        synchronized (lock.get(game)) {
            game.showScreen(7);
            game.enterState(57);
        }
        GameDriver.frames(2);
        // Scorecard 57 must draw exactly the player's panel seen from the pause menu, and 58,
        // after the left soft key, the opponent's.
        assertTrue(Arrays.equals(player, panel()));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(58, game.getMenuId());
        assertTrue(Arrays.equals(opponent, panel()));
    }
}
