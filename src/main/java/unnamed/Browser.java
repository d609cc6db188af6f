package unnamed;

/**
 * Opens a link in the phone's browser.
 */
public final class Browser {
    private Browser() {
    }

    public static void open(String url) {
        try {
            if (App.midlet.platformRequest(url)) {
                App.midlet.destroyApp(true);
            }
        } catch (Exception e) {
            // A link the phone can't open is ignored.
        }
    }
}
