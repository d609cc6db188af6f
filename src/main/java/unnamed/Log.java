/*
 * Writes a tag, or "tag: message", to standard output.
 */
package unnamed;

/**
 * Debug output on the console.
 */
public final class Log {
    private Log() {
    }

    public static void print(String tag) {
        System.out.println(tag);
    }

    public static void print(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
