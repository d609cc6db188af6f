/*
 * Walks the menu screens of one game started for the class: the options toggles and their save,
 * the reset-stats confirmation, the help pages, the trophy room, a debug key sequence, an
 * interruption by the platform, and the exit row. Each test starts from or returns to main menu 5
 * with backToMainMenu, so they can share the game. NAME_ASCENDING order puts the exit test last,
 * since once it runs the loop no longer answers keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu screens and an interruption, each from the main menu of one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
        // The other tests assume they begin from main menu 5.
        assertEquals(5, game.getMenuId());
    }

    private static void backToMainMenu() throws InterruptedException {
        // At most six right soft keys, so a screen that never returns fails the assertion instead
        // of hanging.
        for (int i = 0; i < 6 && game.getMenuId() != 5; i++) {
            GameDriver.press(GameDriver.SOFT_RIGHT);
        }
        assertEquals(5, game.getMenuId());
    }

    @Test
    public void optionsToggleSoundAndVibrationAndSaveThem() throws Exception {
        // Options is menu 7; rows 1 and 2 toggle sound and sfxOn.
        GameDriver.choose(5);
        assertEquals(7, game.getMenuId());
        boolean sound = game.soundEnabled;
        boolean vibration = GameScreen.sfxOn;
        GameDriver.choose(1);
        GameDriver.choose(2);
        assertEquals(!sound, game.soundEnabled);
        assertEquals(!vibration, GameScreen.sfxOn);
        // The next start reads record "b" back.
        byte[] record = SaveableRecord.readRecordStore("b");
        // Reverting both values before readState means the toggled values can only come back from
        // record "b".
        game.setSoundEnabled(sound);
        GameScreen.sfxOn = vibration;
        game.readState(new DataInputStream(new ByteArrayInputStream(record)));
        assertEquals(!sound, game.soundEnabled);
        assertEquals(!vibration, GameScreen.sfxOn);
        backToMainMenu();
    }

    @Test
    public void resetStatsAsksThenConfirms() throws Exception {
        // Bonus 0 is given a value so that the reset has something to clear.
        game.setBonus(0, 3);
        GameDriver.choose(5);
        // Options row 5 asks for confirmation on menu 21; the left soft key confirms to menu 22,
        // which has already zeroed the bonus.
        GameDriver.choose(5);
        assertEquals(21, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(22, game.getMenuId());
        assertEquals(0, game.getBonus(0));
        GameDriver.press(GameDriver.SOFT_LEFT);
        backToMainMenu();
    }

    @Test
    public void helpTopicsOpenAndScroll() throws Exception {
        // Help is menu 10; topic rows 0-4 open pages 11-15.
        GameDriver.choose(8);
        assertEquals(10, game.getMenuId());
        for (int topic = 0; topic < 5; topic++) {
            GameDriver.choose(topic);
            assertEquals(11 + topic, game.getMenuId());
            // DOWN is pressed until isFrameDone reports the end, up to 40 times.
            for (int i = 0; i < 40 && !game.isFrameDone(); i++) {
                GameDriver.press(GameDriver.DOWN);
            }
            // Every page but Controls is longer than the screen.
            assertTrue("page " + (11 + topic) + " scrolls to its end", game.isFrameDone() && (topic == 0 || game.getFrameValue() > 0));
            // Fire at the end changes nothing; the right soft key leaves the page.
            GameDriver.press(GameDriver.FIRE);
            assertEquals(11 + topic, game.getMenuId());
            GameDriver.press(GameDriver.SOFT_RIGHT);
            assertEquals(10, game.getMenuId());
        }
        backToMainMenu();
    }

    @Test
    public void trophyRoomStepsThroughNineteen() throws Exception {
        // Entries are numbered 0-18; LEFT from 0 wraps round to 18, and RIGHT twice from 18 wraps
        // to 0 and then reaches 1.
        TrophyPanel panel = GameDriver.openTrophyRoom();
        assertEquals(0, panel.trophyIndex);
        GameDriver.press(GameDriver.LEFT);
        assertEquals(18, panel.trophyIndex);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, panel.trophyIndex);
        // Leaving the room goes back to menu 6 in state 5.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitFor(5, 6, 5000));
        backToMainMenu();
    }

    @Test
    public void debugSequenceShowsFrameRate() throws Exception {
        // type presses each character as its key code.
        GameDriver.type("#2005");
        // Twenty-five frames let the overlay draw before the corner pixel is read.
        GameDriver.frames(25);
        assertEquals(0xFF00FF, GameDriver.pixel(1, 1));
        GameDriver.type("#2005");
    }

    /** Waits up to a second for the game loop's pause state to become this one; returns it. */
    private static int loopState(int state) throws InterruptedException {
        // Polls every 10 ms, up to 100 times; GameScreen is cast to KeyInput to read the loop's
        // pause state.
        for (int i = 0; i < 100 && ((KeyInput) game).state != state; i++) {
            Thread.sleep(10);
        }
        return ((KeyInput) game).state;
    }

    @Test
    public void interruptionShowsTheResumeScreen() throws Exception {
        backToMainMenu();
        // As MicroEmulator does on a minimise and a restore, twice in a row.
        for (int round = 0; round < 2; round++) {
            // pauseApp sets the loop state to 2 and startApp sets it back to 0, then resume screen
            // 2 in state 16 waits for fire.
            App.midlet.pauseApp();
            assertEquals(2, loopState(2));
            App.midlet.startApp();
            // Keys held across the interruption are dropped once the loop runs again.
            assertEquals(0, loopState(0));
            assertTrue(GameDriver.waitFor(16, 2, 2000));
            GameDriver.press(GameDriver.FIRE);
            assertTrue(GameDriver.waitFor(5, 5, 2000));
        }
    }

    @Test
    public void zExitRowClosesTheGame() throws Exception {
        backToMainMenu();
        // Main menu row 10 is the exit row.
        GameDriver.choose(10);
        GameDriver.frames(5);
        assertFalse(game.active);
    }
}
