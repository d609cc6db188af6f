package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameScreen, shows it full screen and runs its loop thread.
 */
public final class App extends MIDlet {
    public static App midlet;
    public static String tag = "Bowling";
    private GameScreen screen;

    public App() {
        midlet = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen();
            screen.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        } else {
            screen.showNotify();
        }
    }

    /** The host pauses and resumes the MIDlet without hiding or showing its screen. */
    protected void pauseApp() {
        screen.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.active = false;
        } else {
            notifyDestroyed();
        }
    }
}
