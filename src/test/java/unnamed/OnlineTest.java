package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * Online with the stand-in server the test starts, a JAD with its URL and no carrier (IPC): one
 * new user's way through the name request, "Not now", the name asked again, registration, the
 * online menu, its wait screen and the report of a failed request.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    /**
     * Stopped and started again by the c tests, always on the same port, which lets silent and the
     * paid server in c5 take over the address the game was given.
     */
    private static StandIn server;
    private static GameScreen game;
    /** Holds the stand-in's port and never answers, so the wait screen stays up. */
    private static ServerSocket silent;

    @BeforeClass
    public static void startGame() throws Exception {
        server = new StandIn();
        server.start();
        // jad(null) adds no carrier line, so the game runs without one.
        game = GameDriver.start(server.jad(null));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Joins the text of every row in the current list with spaces, so an assertion can search one
     * string and print it whole when it fails.
     */
    static String text() {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < game.store.getItems().length; i++) {
            all.append(GameDriver.rowText(i)).append(' ');
        }
        return all.toString();
    }

    static void toMainMenu() throws Exception {
        // Up to eight rounds, each waiting 500 ms for menu 5: menus 3 and 4 are left with FIRE and
        // any other menu with the right soft key, so the loop gives up after about four seconds of
        // waiting plus the presses.
        for (int i = 0; i < 8 && !GameDriver.waitFor(5, 5, 500); i++) {
            GameDriver.press(game.getMenuId() == 3 || game.getMenuId() == 4 ? GameDriver.FIRE : GameDriver.SOFT_RIGHT);
        }
        assertEquals(5, game.getMenuId());
    }

    @Test
    public void a1FirstStartAsksTheServerForAName() throws Exception {
        // The long limit covers the game's loading before menu 0 appears.
        assertTrue(GameDriver.waitFor(5, 0, 20000));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 1, 5000));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // The stand-in has no name for a new user, so registration is offered.
        assertTrue(GameDriver.waitFor(5, 34, 10000));
        assertEquals(2, game.getStatusCode());
    }

    @Test
    public void a2AfterNotNowTheOnlineRowAsksForTheNameAgain() throws Exception {
        // Row 1 is the "Not now" answer to the registration offer.
        GameDriver.choose(1);
        toMainMenu();
        // Row 45 of the main menu is the online row; with no name yet it leads back to menu 34,
        // while after registration (b1) it opens menu 45.
        GameDriver.choose(45);
        assertTrue(GameDriver.waitFor(5, 34, 10000));
    }

    @Test
    public void a3RegistrationWithANameIsAnsweredAndTheNameUsed() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        assertEquals(35, game.getMenuId());
        // Multi-tap: 2-2 gives B, 6-6-6 gives O and 2-2 gives B again, so seven presses spell BOB.
        GameDriver.type("2266622");
        assertEquals("BOB", new String(game.inputText));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(5, 33, 10000));
        assertEquals("BOB", new String(game.getUserName()));
        GameDriver.press(GameDriver.FIRE);
        assertEquals("BOB", game.getNameLabel());
        toMainMenu();
    }

    @Test
    public void b1OnlineMenuOpensFromTheMainMenu() throws Exception {
        GameDriver.choose(45);
        assertEquals(45, game.getMenuId());
        toMainMenu();
    }

    @Test
    public void b2LeaderboardListsAScoreUploadedAfterAMatch() throws Exception {
        // No match is played here; this is how the result screens hand over the score.
        game.setMenuIndex(187);
        game.goToState(4);
        assertTrue(GameDriver.waitFor(6, 61, 10000));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.waitFor(6, 63, 10000));
        assertTrue(text(), text().contains("187"));
        GameDriver.press(GameDriver.FIRE);
        toMainMenu();
        GameDriver.choose(45);
        GameDriver.choose(0);
        assertTrue(GameDriver.waitFor(5, 44, 10000));
        assertEquals(1, game.getLeaderboard().count);
        assertTrue(text(), text().contains("1. BOB : 187"));
        // The hint below the list shows in the rows kept for it above the soft keys.
        int[] rgb = new int[240 * 100];
        // Copies the 240 x 100 block that starts at row 200, then counts the pixels whose RGB is
        // zero, ignoring alpha.
        GameDriver.snapshot().getRGB(rgb, 0, 240, 0, 200, 240, 100);
        int dark = 0;
        for (int i = 0; i < rgb.length; i++) {
            dark += (rgb[i] & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue(dark > 0);
        // Presses FIRE at most five times, stopping as soon as the leaderboard closes.
        for (int i = 0; i < 5 && game.getMenuId() == 44; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(45, game.getMenuId());
    }

    @Test
    public void b3BuyingAnItemIsRefusedAsUnpaid() throws Exception {
        GameDriver.choose(1);
        assertEquals(40, game.getMenuId());
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 39, 10000));
        assertTrue(text(), text().contains("Not paid: item 5"));
        GameDriver.press(GameDriver.FIRE);
        toMainMenu();
    }

    @Test
    public void c1CancellingTheWaitLeadsToTheFailureScreen() throws Exception {
        server.stop();
        silent = server.silent();
        GameDriver.choose(45);
        GameDriver.choose(0);
        assertEquals(32, game.getMenuId());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // The right soft key cancels the wait; the ten frames that follow check that the request,
        // still open on the silent socket, does not move the screen away from 43.
        assertEquals(43, game.getMenuId());
        GameDriver.frames(10);
        assertEquals(43, game.getMenuId());
        assertTrue(GameScreen.requestCancelled);
    }

    @Test
    public void c2TheWaitTimesOutAfterSixtySeconds() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(0);
        assertEquals(32, game.getMenuId());
        // The value is 60000; the 55 second sleep plus up to 10 seconds of waitFor bracket that
        // limit on both sides.
        assertEquals(60000, game.store.get(0)[5]);
        Thread.sleep(55000);
        assertEquals(32, game.getMenuId());
        assertTrue(GameDriver.waitFor(5, 43, 10000));
        assertEquals(-1, game.getStatusCode());
        // Closing the socket leaves no listener on the port, so in c3 the connection fails and
        // gives -2 instead of the -1 seen here.
        silent.close();
    }

    @Test
    public void c3WithTheServerStoppedTheErrorScreenShows() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(0);
        assertTrue(GameDriver.waitFor(5, 43, 10000));
        assertEquals(-2, game.getStatusCode());
    }

    @Test
    public void c4TheNextRequestReportsTheFailureToTheServer() throws Exception {
        // The failure in c3 left event 2 waiting to be reported.
        assertEquals(2, game.getPendingEvent());
        // The new process starts with empty memory, so BOB is no longer registered there; the
        // leaderboard reply does not check the user, and the event still reaches the server during
        // this request.
        server.start();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.choose(0);
        assertTrue(GameDriver.waitFor(5, 44, 10000));
        assertTrue(server.output(), server.output().contains("event 2  from BOB"));
        assertEquals(-1, game.getPendingEvent());
        for (int i = 0; i < 5 && game.getMenuId() == 44; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    @Test
    public void c5APaidAnswerNamesTheItem() throws Exception {
        server.stop();
        // The stand-in never answers paid: this test's own server on its port does.
        HttpServer paid = HttpServer.create(new InetSocketAddress("localhost", server.port), 0);
        paid.createContext("/", exchange -> {
            // The length 3 matches the body "1\n\n": status 1 and an empty message, with no
            // further lines.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("1\n\n".getBytes());
            exchange.close();
        });
        paid.start();
        // Row 1 and FIRE repeat b3's purchase, which this server now answers with status 1.
        GameDriver.choose(1);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.waitFor(5, 41, 10000));
        // stop(0) gives up the port at once, without waiting for open exchanges.
        paid.stop(0);
    }
}
