package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first start: loading bar, the sound question with its countdown, splash, main menu; then the
 * question's other answers.
 */
public class StartTest {
    private static char[] lastLine(GameScreen game) {
        char[][] lines = game.store.getItems()[0];
        return lines[lines.length - 1];
    }

    @Test
    public void firstStartAsksAboutSoundThenShowsSplashAndMainMenu() throws Exception {
        GameScreen game = GameDriver.start();
        boolean loading = false;
        long end = System.currentTimeMillis() + 20000;
        while (game.getState() != 5 && System.currentTimeMillis() < end) {
            int progress = game.getLoadProgress();
            loading |= game.getState() == 1 && progress >= 0 && progress <= 4096;
            Thread.sleep(5);
        }
        assertTrue("loading bar", loading);
        // This device's locale is none of en, fr, it, de, es, so the language picker comes first.
        assertEquals(0, game.getMenuId());
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 1, 5000));
        char[] first = lastLine(game);
        GameDriver.frames(22);
        char[] later = lastLine(game);
        assertTrue("countdown", Integer.parseInt(new String(later).trim()) < Integer.parseInt(new String(first).trim()));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(game.soundEnabled);
        assertTrue(GameDriver.waitFor(5, 3, 3000) || GameDriver.waitFor(5, 4, 3000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 5, 3000));

        // No: sound stays off.
        game.enterState(1);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertFalse(game.soundEnabled);
        assertTrue(GameDriver.waitFor(5, 3, 3000) || GameDriver.waitFor(5, 4, 3000));

        // Letting the countdown run out goes on to the splash as well.
        game.enterState(1);
        assertTrue(GameDriver.waitFor(5, 4, 14000) || GameDriver.waitFor(5, 3, 3000));
    }
}
