package unnamed;

/**
 * Settings from the JAD: "Server-URL" (the game's server; none means offline) and "Carrier"
 * (SPR, NXT, CNG or IPC). No carrier reads as IPC: LocaleText already treats the two alike, and
 * the online screens compare the code without a null check.
 */
public abstract class PlatformBase extends HostCanvas {
    private static String property(String name) {
        String value = App.midlet == null ? null : App.midlet.getAppProperty(name);
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    public final String getServerUrl() {
        return property("Server-URL");
    }

    public final String getCarrier() {
        String carrier = property("Carrier");
        return carrier == null ? "IPC" : carrier;
    }

    public final boolean isOnlineEnabled() {
        return getServerUrl() != null;
    }
}
