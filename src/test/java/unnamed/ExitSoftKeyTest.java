/*
 * Checks that the right soft key on the main menu ends the game loop, seen as active turning false
 * within five frames.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitSoftKeyTest {
    @Test
    public void homeSoftKeyOnTheMainMenuClosesTheGame() throws Exception {
        GameScreen game = GameDriver.toMainMenu();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.frames(5);
        assertFalse(game.active);
    }
}
