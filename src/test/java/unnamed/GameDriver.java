package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in headless MicroEmulator (as org.microemu.app.Headless.main does,
 * with the large device and the JAD) and drives GameScreen through its key callbacks.
 */
final class GameDriver {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static GameScreen screen;

    private GameDriver() {
    }

    static GameScreen start() throws Exception {
        return start("src/main/resources/bowling.jad");
    }

    /** Starts the game with this JAD; the first start in the JVM decides it. */
    static synchronized GameScreen start(String jad) throws Exception {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", jad, "unnamed.App"});
            long end = System.currentTimeMillis() + 20000;
            while (GameScreen.instance == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            screen = GameScreen.instance;
        }
        return screen;
    }

    /**
     * Closes the game as its exit does (the loop ends; the record stores stay) and starts it again
     * as App.startApp does, with the race statics at their start values.
     */
    static GameScreen restart() throws Exception {
        App app = App.midlet;
        App.midlet = null;
        screen.active = false;
        frames(5);
        App.midlet = app;
        RaceScreen.roundWins = 0;
        RaceScreen.DEFAULT_PLAYERS = 2;
        RaceScreen.tournamentMatch = false;
        Field pending = GameScreen.class.getDeclaredField("assetsPending");
        pending.setAccessible(true);
        pending.set(null, Boolean.TRUE);
        screen = new GameScreen();
        screen.setFullScreenMode(true);
        Display.getDisplay(app).setCurrent(screen);
        new Thread(screen).start();
        return toMainMenu();
    }

    /** From the first start: English, no sound, past the splash to the main menu. */
    static GameScreen toMainMenu() throws Exception {
        start();
        if (waitFor(5, 0, 20000)) {
            press(FIRE);
        }
        if (waitFor(5, 1, 5000)) {
            press(SOFT_RIGHT);
        }
        if (waitFor(5, 3, 5000) || waitFor(5, 4, 3000)) {
            press(FIRE);
        }
        waitFor(5, 5, 5000);
        return screen;
    }

    static void press(int keyCode) throws InterruptedException {
        screen.keyPressed(keyCode);
        frames(2);
        screen.keyReleased(keyCode);
        frames(2);
    }

    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Moves the selection down to the row with this id and confirms it with fire. */
    static void choose(int id) throws InterruptedException {
        for (int i = 0; i < 20 && screen.store.getSelectedId() != id; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu: Play, then Trophies; returns the panel the room shows. */
    static TrophyPanel openTrophyRoom() throws Exception {
        choose(1);
        choose(12);
        if (!waitFor(12, screen.getMenuId(), 5000)) {
            throw new AssertionError("trophy room");
        }
        java.lang.reflect.Field field = GameScreen.class.getDeclaredField("scoreView");
        field.setAccessible(true);
        return (TrophyPanel) field.get(screen);
    }

    /** Waits until the game loop has run count more frames (5 s at most). */
    static void frames(int count) throws InterruptedException {
        int start = screen.getElapsedTime() / screen.getFrameIntervalMillis();
        long end = System.currentTimeMillis() + 5000;
        while (screen.getElapsedTime() / screen.getFrameIntervalMillis() < start + count
            && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Waits until the screen shows the given menu id in the given state. */
    static boolean waitFor(int state, int menuId, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (screen.getState() == state && screen.getMenuId() == menuId) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The text of the current menu's row, its lines joined by spaces. */
    static String rowText(int row) {
        StringBuffer text = new StringBuffer();
        char[][] lines = screen.store.getItems()[row];
        for (int i = 0; i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        snapshot().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Image snapshot() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        screen.paint(g);
        return image;
    }
}
