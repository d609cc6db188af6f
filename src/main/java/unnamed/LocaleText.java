/*
 * Loads a language table and picks localized text resources by index. loadLangTable reads a count
 * and then alternating strings: names are joined with commas into langNames, and the strings
 * between them become fixed-width "/text_XX.utf8" paths in langFiles. loadTextLines cuts the path
 * at langIndex out of langFiles (or uses "/text_.utf8" when fewer than two languages were read)
 * and passes it to lookupLines. setLangIndex stores the index and, when a GameScreen instance
 * exists, reloads its labels and text table, so loadLangTable has to run first for more than one
 * language to exist.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class LocaleText extends PlatformBase {
    private String langFiles = "";
    private static int langCount = 0;
    /**
     * Width of one path in langFiles: 6 + 2 + 5 = 13, which assumes every language code is exactly
     * two characters; index 2 covers characters 26 to 39.
     */
    private static int textEntryLength = "/text_".length() + 2 + ".utf8".length();
    private String langNames = "";
    private int langIndex;

    public final char[][] loadTextLines(int type) {
        char[][] result;
        if (isMultiLang()) {
            // -1 means no language was chosen, and the first path is used.
            int index = this.langIndex == -1 ? 0 : this.langIndex;
            result = lookupLines(this.langFiles.substring(index * textEntryLength, index * textEntryLength + textEntryLength), type);
        } else {
            result = lookupLines("/text_.utf8", type);
        }
        return result;
    }

    public final int getLangIndex() {
        return this.langIndex;
    }

    public final void setLangIndex(int newIndex) {
        this.langIndex = newIndex;
        if (newIndex != -1) {
            // The new index is kept even when the table is empty; only the reload is skipped.
            if (this.langFiles == null || this.langFiles.length() <= 0) {
                Log.print(App.tag);
                return;
            }
            // The offset 6 skips "/text_", so for index 1 this reads characters 19 and 20, the
            // two-letter code.
            String lang = this.langFiles.substring((textEntryLength * newIndex) + 6, (textEntryLength * newIndex) + 6 + 2);
            Log.print(App.tag, lang);
            if (GameScreen.instance != null) {
                if (GameScreen.instance.getLabels() != null) {
                    GameScreen.instance.setLabels(loadTextLines(1));
                }
                if (GameScreen.instance.getOptionLabels() != null) {
                    ((GameScreen) this).setTextTable(loadTextLines(0));
                }
            }
        }
    }

    public final void loadLangTable() {
        try {
            DataInputStream in = ResourceLoader.openStream("/langs.utf8");
            try {
                // count is the number of strings, not languages: a count of 6 gives 3 names and 3
                // paths.
                short count = in.readShort();
                int parity = 0;
                for (int i = 0; i < count; i++) {
                    String name = in.readUTF();
                    if (parity == 0) {
                        // Every name ends with a comma, including the last, which getLangName
                        // relies on; langCount counts names only.
                        this.langNames = new StringBuffer().append(this.langNames).append(name).append(',').toString();
                        parity = 1;
                        langCount++;
                    } else {
                        this.langFiles = new StringBuffer().append(this.langFiles).append("/text_").append(name).append(".utf8").toString();
                        parity = 0;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any read failure forces single-language mode, but names and paths already appended
            // stay in place.
            langCount = 1;
        }
    }

    public static boolean isMultiLang() {
        if (langCount > 1) {
            return true;
        }
        return false;
    }

    public final boolean canChangeLanguage() {
        String carrier = getCarrier();
        // Switching is offered only when there is no carrier or the carrier is "IPC", and then
        // only if more than one language was loaded.
        if (carrier == null || carrier.equals("IPC")) {
            return isMultiLang();
        }
        return false;
    }

    public final char[] getLangName(int index) {
        int match = 0;
        int start = 0;
        for (int i = 0; i < this.langNames.length(); i++) {
            // Returns the text between separators. For "English,French," and index 1, the first
            // comma at 7 sets start to 8, and the comma at 14 returns "French"; an index out of
            // range returns null.
            if (this.langNames.charAt(i) == ',' || i == this.langNames.length() - 1) {
                if (match == index) {
                    return this.langNames.substring(start, i).toCharArray();
                }
                match++;
                start = i + 1;
            }
        }
        return null;
    }

    public static int getLangCount() {
        return langCount;
    }
}
