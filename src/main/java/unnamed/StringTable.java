/*
 * Holds text tables indexed by id and turns a text into display lines. getText looks up a text in
 * a table already loaded, such as one from lookupLines, with bounds checks. formatLines makes two
 * passes: it first substitutes single-digit %n placeholders into one buffer, then breaks that
 * buffer at spaces and '\n'. It measures each candidate line with the TextFont before adding a
 * word.
 */
package unnamed;

import java.util.Vector;

/**
 * Texts by id, with positional arguments written %0, %1, ... and '\n' as a hard break, wrapped
 * to a pixel width.
 */
public abstract class StringTable extends TextLookup {
    public final char[] getText(int id, char[][] table, int type) {
        // A null table or an out-of-range id gives null; an entry that is itself null also comes
        // back as null.
        if (table == null || id < 0 || id >= table.length) {
            return null;
        }
        return table[id];
    }

    /**
     * A placeholder whose argument is not given is left out. Words wider than width stand alone on
     * their line.
     */
    public static char[][] formatLines(TextFont font, char[] text, int width, char[][] args) {
        if (text == null) {
            return new char[0][];
        }
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            // Only one digit is read, so "%12" inserts argument 1 followed by a literal '2'. A '%'
            // not followed by a digit is kept as is.
            if (c == '%' && i + 1 < text.length && text[i + 1] >= '0' && text[i + 1] <= '9') {
                int n = text[++i] - '0';
                if (args != null && n < args.length && args[n] != null) {
                    all.append(args[n]);
                }
            } else {
                all.append(c);
            }
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        int length = all.length();
        // Running one step past the end, with a virtual '\n', flushes the last word. With "ab cd"
        // and room only for "ab", the result is {"ab", "cd"}. An empty text or a trailing '\n'
        // yields a final empty line.
        for (int i = 0; i <= length; i++) {
            char c = i < length ? all.charAt(i) : '\n';
            if (c != ' ' && c != '\n') {
                continue;
            }
            String word = all.toString().substring(start, i);
            start = i + 1;
            // The first word on a line is never measured, which is why an overlong word stands
            // alone.
            if (line.length() > 0) {
                String joined = line.toString() + ' ' + word;
                char[] chars = joined.toCharArray();
                if (font.getCharsWidth(chars, 0, chars.length) > width) {
                    lines.addElement(line.toString().toCharArray());
                    line.setLength(0);
                } else {
                    line.append(' ');
                }
            }
            line.append(word);
            if (c == '\n') {
                lines.addElement(line.toString().toCharArray());
                line.setLength(0);
            }
        }
        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }
}
