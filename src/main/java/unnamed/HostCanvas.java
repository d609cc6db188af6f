package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The online layer: the stored user name and the client of the game's server. Online works only
 * when the JAD names a server (PlatformBase). A request is a form POST of op, carrier, user (once
 * known) and the op's fields; one worker thread sends the requests one at a time. The reply is
 * text lines: status (1 success), message (an empty line is none), then the op's lines. pollDevice
 * hands the last reply to its on...Result callback on the game thread, and the callback enters the
 * screen that shows it. Statuses -39..0 are the client's own: -1 the wait screen's timeout, -2 no
 * connection, -3 a reply that can't be read. cancelRequest drops the request and its reply.
 * A failed request leaves its status, negated, as the pending event (1 also for a cancel); the next
 * purchase, leaderboard or download request reports it first (MenuCanvas.reportError).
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
    /** Set only by the server's answer to a name request or a registration. */
    private boolean subscribed;
    /** Requests not yet sent, each {generation, url, op, form body}; also the lock of the fields below. */
    private final Vector queue = new Vector();
    private Thread worker;
    private HttpConnection connection;
    /** Raised by cancelRequest: a reply to a request of an older generation is dropped. */
    private int generation;
    /** The last reply, {op, status, message, lines...}, until pollDevice takes it. */
    private String[] answer;

    public abstract boolean isOnlineEnabled();

    public abstract String getCarrier();

    public abstract String getServerUrl();

    /** The emulator and these phones have no native text box, so names are typed by multi-tap. */
    public final boolean usesNativeInput() {
        return false;
    }

    public final boolean isSubscribed() {
        return subscribed;
    }

    public final char[] getUserName() {
        return userName;
    }

    public final void setUserName(char[] name) {
        userName = name;
    }

    public final int getRoundValue() {
        return roundValue;
    }

    public final void setRoundValue(int value) {
        roundValue = value;
    }

    public final void setSlotB(int value) {
        slotB = value;
    }

    /** Called by the game loop each frame outside play: delivers the last reply to its callback. */
    public final void pollDevice() {
        String[] reply;
        synchronized (queue) {
            reply = answer;
            answer = null;
        }
        if (reply == null) {
            return;
        }
        String op = reply[0];
        String name = null;
        int status;
        int id = -1;
        serverMessage = null;
        try {
            status = Integer.parseInt(reply[1].trim());
            if (reply.length > 2 && reply[2].length() > 0) {
                serverMessage = reply[2].toCharArray();
            }
            if (status == 1 && (op.equals("name") || op.equals("register"))) {
                name = reply[3];
                id = Integer.parseInt(reply[4].trim());
                subscribed = reply.length > 5 && reply[5].trim().equals("1");
                if (op.equals("name")) {
                    userName = name.toCharArray();
                }
            } else if (status == 1 && op.equals("leaderboard")) {
                Leaderboard board = new Leaderboard();
                board.count = Integer.parseInt(reply[3].trim());
                board.prize = Integer.parseInt(reply[4].trim());
                board.names = new String[board.count];
                board.scores = new int[board.count];
                for (int i = 0; i < board.count; i++) {
                    String row = reply[5 + i];
                    int tab = row.indexOf('\t');
                    board.scores[i] = Integer.parseInt(row.substring(0, tab).trim());
                    board.names[i] = row.substring(tab + 1);
                }
                leaderboard = board;
            } else if (status == 1 && op.equals("download")) {
                int count = Integer.parseInt(reply[3].trim());
                Vector items = new Vector();
                for (int i = 0; i < count; i++) {
                    items.addElement(reply[4 + i]);
                }
                contentItems = items;
            }
        } catch (RuntimeException e) {
            // A number that isn't one, or fewer lines than the op needs.
            status = -3;
        }
        if (failed(status)) {
            pendingEvent = -status;
        }
        if (op.equals("name")) {
            onNameResult(status, id);
        } else if (op.equals("register")) {
            onRegisterResult(status, name, id);
        } else if (op.equals("feature")) {
            onFeatureResult(status);
        } else if (op.equals("leaderboard")) {
            onLeaderboardResult(status);
        } else if (op.equals("download")) {
            onDownloadResult(status);
        } else if (op.equals("score")) {
            onUpdateResult(status);
        }
    }

    public final void resetDevice() {
        statusCode = 0;
        serverMessage = null;
    }

    public final HostCanvas getClient() {
        return this;
    }

    public final void requestUserName(String url) {
        send(url, "name", "");
    }

    public final void register(String name, String password, String url) {
        send(url, "register", "&name=" + encode(name) + (password == null ? "" : "&password=" + encode(password)));
    }

    /** A purchase: only the server's answer says whether the item is paid for. */
    public final void requestFeature(int item, Object data, String url) {
        send(url, "feature", "&item=" + item);
    }

    public final void requestLeaderboard(String board, int start, String url) {
        send(url, "leaderboard", "&board=" + encode(board) + "&start=" + start);
    }

    public final void requestDownload(String url) {
        send(url, "download", "");
    }

    /** Sent and forgotten: its reply reaches no callback. */
    public final void reportEvent(int id, String data, String url) {
        send(url, "event", "&id=" + id + "&data=" + encode(data));
        pendingEvent = -1;
    }

    /** Uploads a score (the value MenuCanvas.setMenuIndex stored). */
    public final void requestUpdate(int value) {
        send(getServerUrl(), "score", "&value=" + value);
    }

    public final void cancelRequest() {
        HttpConnection open;
        pendingEvent = 1;
        synchronized (queue) {
            generation++;
            queue.removeAllElements();
            answer = null;
            open = connection;
            connection = null;
        }
        if (open != null) {
            try {
                // Ends a read that waits on the server; the worker then drops the request.
                open.close();
            } catch (IOException e) {
                // Closed already.
            }
        }
    }

    private void send(String url, String op, String fields) {
        StringBuffer body = new StringBuffer("op=").append(op).append("&carrier=").append(encode(getCarrier()));
        if (userName != null && userName.length > 0) {
            body.append("&user=").append(encode(new String(userName)));
        }
        body.append(fields);
        synchronized (queue) {
            queue.addElement(new Object[] {new Integer(generation), url, op, body.toString()});
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    public void run() {
                        work();
                    }
                });
                worker.start();
            }
        }
    }

    /** The worker: sends the queued requests in order and ends when none is left. */
    private void work() {
        while (true) {
            Object[] request;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                request = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            int requestGeneration = ((Integer) request[0]).intValue();
            String op = (String) request[2];
            String[] reply = post(requestGeneration, (String) request[1], op, (String) request[3]);
            synchronized (queue) {
                if (requestGeneration == generation && !op.equals("event")) {
                    answer = reply;
                }
            }
        }
    }

    private String[] post(int requestGeneration, String url, String op, String body) {
        HttpConnection http = null;
        try {
            http = (HttpConnection) Connector.open(url);
            synchronized (queue) {
                if (requestGeneration != generation) {
                    return null;
                }
                connection = http;
            }
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                return new String[] {op, "-3"};
            }
            InputStream in = http.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return lines(op, new String(bytes.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            // No server, a closed connection, or a URL that isn't http.
            return new String[] {op, "-2"};
        } finally {
            synchronized (queue) {
                if (connection == http) {
                    connection = null;
                }
            }
            if (http != null) {
                try {
                    http.close();
                } catch (IOException e) {
                    // Closed already.
                }
            }
        }
    }

    /** The op, then the reply's lines ("\r" dropped; a last empty line is none). */
    private static String[] lines(String op, String text) {
        Vector found = new Vector();
        found.addElement(op);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            found.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            start = end + 1;
        }
        String[] result = new String[found.size()];
        found.copyInto(result);
        return result;
    }

    /** Form encoding (UTF-8) of a field's value. */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (IOException e) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.') {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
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

    /** A status in -39..0 is no answer from the server. */
    private static boolean failed(int status) {
        return status <= 0 && status > -40;
    }

    public void onDownloadResult(int status) {
        statusCode = status;
        enterState(status != 1 ? 48 : contentItems.isEmpty() ? 46 : 47);
    }

    /** 1: the server knows the user, 33 shows the name; 2: no name yet, 34 offers registration. */
    public void onNameResult(int status, int id) {
        statusCode = status;
        enterState(failed(status) ? 38 : status == 1 ? 33 : status == 2 ? 34 : 39);
    }

    /** Success shows the name (33); 37 shows a refusal (its row leads back to the name) or a failure. */
    public void onRegisterResult(int status, String name, int id) {
        statusCode = status;
        if (status == 1 && name != null) {
            userName = name.toCharArray();
            enterState(33);
            return;
        }
        enterState(37);
    }

    /** 41 names the item bought; 39 shows the server's refusal (such as unpaid); 42 a failure. */
    public void onFeatureResult(int status) {
        statusCode = status;
        enterState(status == 1 ? 41 : failed(status) ? 42 : 39);
    }

    public void onLeaderboardResult(int status) {
        statusCode = status;
        enterState(status == 1 ? 44 : 43);
    }

    /** 63 shows the server's message (or that the score was sent); 62 that it was not sent. */
    public void onUpdateResult(int status) {
        statusCode = status;
        enterState(status == 1 || status > 0 && serverMessage != null ? 63 : 62);
    }
}
