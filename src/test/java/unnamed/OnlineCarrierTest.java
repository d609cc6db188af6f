/*
 * Runs the online screens against a StandIn server started for the class with two download items,
 * with the game started from the JAD it writes for SPR. Tests run in name order on one game and
 * depend on one another: registration reaches the main menu, the download list is read from it, a
 * score upload is triggered directly, and the server is then restarted with no items. Since
 * GameDriver starts the game once per JVM, this JAD counts only if this class is the first to
 * start it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online for carrier SPR with the stand-in the test starts: registration with name and password,
 * the download list, and the score upload that SPR, NXT and CNG send without asking.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineCarrierTest {
    private static StandIn server;
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        // The items given to start are what the download list must show.
        server = new StandIn();
        server.start("Pin pack", "Lane pack");
        game = GameDriver.start(server.jad("SPR"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server on port-holding teardown even if a test fails.
        server.stop();
    }

    @Test
    public void aRegistrationWithNameAndPasswordIsAnswered() throws Exception {
        // SPR is no localized build, so no language picker.
        assertTrue(GameDriver.waitFor(5, 1, 20000));
        // Registration follows menu 1: name field on 34, typed and confirmed to password menu 36.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.waitFor(5, 34, 10000));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.type("26999");
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(36, game.getMenuId());
        GameDriver.type("1234");
        assertEquals("1234", new String(game.passwordText));
        // Confirming the password waits for the server's answer on menu 33.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 33, 10000));
        GameDriver.press(GameDriver.FIRE);
        // The name label shows the registered name after confirming.
        assertEquals("AMY", game.getNameLabel());
        GameDriver.waitFor(5, 3, 3000);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 5, 3000));
    }

    @Test
    public void bDownloadListsTheItemsTheServerHolds() throws Exception {
        // Online row 45, then row 3 asks the server for its list; menu 47 shows it.
        GameDriver.choose(45);
        GameDriver.choose(3);
        assertTrue(GameDriver.waitFor(5, 47, 10000));
        String text = GameDriver.rowText(0);
        assertTrue(text, text.contains("Pin pack") && text.contains("Lane pack"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(45, game.getMenuId());
    }

    @Test
    public void cScoreIsSentWithoutAsking() throws Exception {
        // Setting the value to 205 and jumping to state 4 sends it; the server's reply on menu 63
        // must echo it.
        game.setMenuIndex(205);
        game.goToState(4);
        assertTrue(GameDriver.waitFor(6, 63, 10000));
        assertTrue(new String(game.getServerMessage()).contains("205"));
    }

    @Test
    public void dStartedWithNoItemsDownloadHasNothing() throws Exception {
        // Restarted with no item names, so the same request now ends on menu 46 instead of list
        // 47.
        server.stop();
        server.start();
        // From the score screen back through the mode list (28) and Play (6) to the main menu.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(5, game.getMenuId());
        GameDriver.choose(45);
        GameDriver.choose(3);
        assertTrue(GameDriver.waitFor(5, 46, 10000));
    }
}
