package unnamed;

import java.util.Vector;

/**
 * The online layer: the stored user name, the requests to the game's server and their results,
 * handed to the game thread by pollDevice. Online works only when the JAD names a server
 * (PlatformBase); the requests are answered in the online issue, until then each one fails.
 */
public abstract class HostCanvas extends NavigationScreen {
    public static boolean promptName;
    public static boolean requestCancelled;
    public Vector contentItems = new Vector();
    private char[] userName = new char[0];
    private int roundValue = -1;
    private int slotB = -1;
    private int statusCode;
    private char[] serverMessage;
    private int pendingEvent = -1;
    private Leaderboard leaderboard = new Leaderboard();

    public abstract boolean isOnlineEnabled();

    public abstract String getCarrier();

    /** The emulator and these phones have no native text box, so names are typed by multi-tap. */
    public final boolean usesNativeInput() {
        return false;
    }

    public final boolean isSubscribed() {
        return false;
    }

    public final char[] getUserName() {
        return userName;
    }

    public final void setSoftKeyText(char[] name) {
        userName = name;
    }

    public final int getRoundValue() {
        return roundValue;
    }

    public final void setSlotA(int value) {
        roundValue = value;
    }

    public final void setSlotB(int value) {
        slotB = value;
    }

    public final void pollDevice() {
    }

    public final void resetDevice() {
        statusCode = 0;
        serverMessage = null;
    }

    public final HostCanvas getClient() {
        return this;
    }

    public final void requestUserName(String url) {
        onNameResult(-2, -1);
    }

    public final void register(String name, String password, String url) {
        onRegisterResult(-2, null, -1);
    }

    public final void requestFeature(int item, Object data, String url) {
        onFeatureResult(-2);
    }

    public final void requestLeaderboard(String board, int start, String url) {
        onLeaderboardResult(-2);
    }

    public final void requestDownload(String url) {
        onDownloadResult(-2);
    }

    public final void reportEvent(int id, String data, String url) {
        pendingEvent = -1;
    }

    public final void requestUpdate(int value) {
        onUpdateResult(-2);
    }

    public final void cancelRequest() {
    }

    public final char[] getServerMessage() {
        return serverMessage;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final int getPendingEvent() {
        return pendingEvent;
    }

    public final Leaderboard getLeaderboard() {
        return leaderboard;
    }

    public final Object getInfoText() {
        return serverMessage;
    }

    public final void setNamePrompt(boolean prompt) {
        promptName = prompt;
    }

    public void onDownloadResult(int status) {
        statusCode = status;
    }

    public void onNameResult(int status, int id) {
        statusCode = status;
    }

    public void onRegisterResult(int status, String name, int id) {
        statusCode = status;
    }

    public void onFeatureResult(int status) {
        statusCode = status;
    }

    public void onLeaderboardResult(int status) {
        statusCode = status;
    }

    public void onUpdateResult(int status) {
        statusCode = status;
    }
}
