/*
 * Runs the avatar editor screen. It copies the engine's stored avatar bytes into a working
 * selection, builds palette-tinted images for each body part, and rebuilds only the affected
 * layers when a value changes. tick reads key state each frame: it moves between parts 0 to 11,
 * where part 0 is the name typed by multi-tap in fixedMode, and it cycles values modulo maxValues.
 * On confirm it writes the selection back, turning colour slots into palette indices, and calls
 * close. paint draws the header, the layered portrait, a clipped scrolling option panel laid out
 * by layoutRows, a scroll bar and soft keys, and only while ready is set. The static helpers
 * presetFor, renderAvatar and renderFaces need no instance and share the path tables, which are
 * filled lazily.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds one editing session. loadLayout sets up the per-session arrays and close
 * nulls them, so tick and paint are guarded by ready. The static path tables outlive any instance
 * and are shared with the static renderers.
 */
public final class AvatarEditor {
    private GameScreen engine;
    /**
     * Each inner array lists the part indices drawn in one panel row, from top to bottom. Rows 1,
     * 2, 5 and 6 pair a shape part with its colour part. paint gives those rows the taller two-box
     * height.
     */
    private static int[][] layoutRows;
    /**
     * Index of the highlighted part, from 0 to 11. 0 is the name field. tick uses it to route
     * keys, rebuildPartImages uses it to pick which layers to reload, and paint uses it to choose
     * the highlighted sprites.
     */
    private int selectedPart;
    /**
     * Working copy of the avatar data. Entries 10 and 11 hold slots into colorTables[3] and
     * colorTables[4], not palette indices, until the confirm branch of tick converts them back.
     */
    private byte[] selection;
    /**
     * Maps a part to the colorTables row its swatch is drawn from. paint reads it only for the
     * swatch parts 2, 4, 8 and 10, which map to rows 0, 1, 2 and 3.
     */
    private byte[] selectionKind;
    /**
     * Public and static. While ready, the end of every tick sets it to whether the name field is
     * selected.
     */
    public static boolean inTextMode = false;
    /**
     * Label text for the parts drawn as text boxes, indexed by part. Only entries 1, 3, 5, 6, 7, 9
     * and 11 are filled, and paint reads only those.
     */
    private char[][] labelTexts;
    /**
     * Swatch colours by group. Rows 0 to 2 are fixed lists for face, hair and lips. Rows 3 (body,
     * part 10) and 4 (ball, part 11) are built from achievements, so their length varies.
     */
    private int[][] colorTables;
    /**
     * Seven layers as paint reads them: 0 body, 1 face, 2 eyes, 3 lips, 4 hair, 5 brows, 6 ball.
     * Hair and brows are set to null when their 'none' value is chosen.
     */
    private Image[] partImages;
    /**
     * Number of values each part cycles through; tick wraps with % maxValues. Entry 0 is 0 but is
     * never used as a divisor, because part 0 goes through the name branch instead.
     */
    private byte[] maxValues;
    /**
     * Set true at the end of loadLayout and false first thing in close. tick and paint do nothing
     * while it is false.
     */
    private boolean ready;
    /**
     * Static flag read by the confirm branch of tick to pick the next engine state. Both cancel
     * paths set it to false.
     */
    public static boolean submitted;
    /**
     * Image resource paths by layer row: 0 body, 1 face, 2 eyes, 3 lips, 4 hair, 5 brows, 6 ball.
     * Filled once by loadFacePaths.
     */
    public static String[][] facePaths;
    /**
     * Expression variants used only by renderFaces, in groups of three (neutral, happy, unhappy):
     * eyes at 0 to 2, lips at 3 to 5 and brows at 6 to 8. The neutral entries share their arrays
     * with facePaths.
     */
    private static String[][] expressionPaths;
    /**
     * Palette resource paths by group: 0 face, 1 hair, 2 lips, 3 body, 4 ball. Groups 3 and 4 are
     * indexed by colorToIndex and hairColorToIndex results, not by selection slots.
     */
    public static String[][] palettePaths;
    /**
     * Y of the scroll-up arrow as last painted.
     */
    private int scrollUpY;
    /**
     * Y of the bottom edge of the scroll-down arrow as last painted. It is the anchor point given
     * to drawImage.
     */
    private int bottomY;
    /**
     * Largest allowed scrollOffset. It is the panel height minus the visible height, floored at 0,
     * and 0 hides the scroll bar.
     */
    private int scrollRange;
    /**
     * Full unscrolled height of the option panel in pixels, computed once in the constructor.
     */
    private int panelHeight;
    /**
     * Height of the soft-key bar, recomputed on every paint from the small font.
     */
    private int softKeyHeight;
    /**
     * Height of the small swatch box sprite plus 2. The constructor folds it into panelHeight.
     */
    private int swatchBoxHeight;
    /**
     * Height of the large option box sprite plus 2. Each scroll step moves by half of it.
     */
    private int optionBoxHeight;
    /**
     * Clip top and height captured on the first paint where either is still zero, and never
     * updated after that.
     */
    private int savedClipTop = 0;
    private int savedHeight = 0;
    private int panelLeft;
    private int panelTop;
    private int optionWidth;
    /**
     * Pixels the panel is scrolled up, kept within 0 to scrollRange.
     */
    private int scrollOffset;
    private static boolean loaded = false;
    /**
     * Milliseconds since the last character was typed. Below 1000, pressing the same key again
     * replaces that character instead of inserting a new one.
     */
    private int idleTicks;
    /**
     * Accumulates elapsed time for the cursor blink, which flips every 500 ms.
     */
    private int blinkTimer;
    /**
     * Insertion index into nameBuffer, from 0 to its length. Typing inserts here and erasing
     * deletes the character before it.
     */
    private int cursorPos;
    private StringBuffer nameBuffer;
    /**
     * Picks which character table a key maps to. The constructor sets 4, which maps keys 0 and 1
     * to digits and keys 2 to 9 to mixed letter tables.
     */
    private int inputMode;
    /**
     * Name length cap. Inserts that would pass it are dropped; a value of 0 or less would lift the
     * cap.
     */
    private int maxLength = 8;
    /**
     * Key index of the previous character press, used to tell a repeat press from a new key.
     */
    private int lastKey;
    private boolean cursorOn;
    /**
     * True when the host canvas reports no native input. In that case the name is edited here,
     * selection starts at part 0 and the right soft key starts as the menu token.
     */
    private boolean fixedMode;
    /**
     * Key 1 table for mode 1: the digit first, then punctuation.
     */
    private static final char[] punctuationKeys = new char[]{'1', '.', ',', '@', '?', '!', '*', '#', '/', '_'};
    private static final char[] key1Digit = new char[]{'1'};
    /**
     * Key 1 table for mode 5, punctuation only.
     */
    private static final char[] key1Symbols = new char[]{'.', ',', '@', '?', '!', '*', '#', '/', '_'};
    /**
     * Mixed table for modes 1 and 4: uppercase, then the digit, then lowercase. For example,
     * pressing 2 five times quickly gives A, B, C, 2, a, and a sixth press wraps back to A.
     */
    private static final char[] key2Letters = new char[]{'A', 'B', 'C', '2', 'a', 'b', 'c'};
    private static final char[] key2Upper = new char[]{'A', 'B', 'C'};
    /**
     * Lowercase-only tables such as this one are used in mode 2.
     */
    private static final char[] key2Lower = new char[]{'a', 'b', 'c'};
    /**
     * Single-digit tables are used in mode 3. There, each press always inserts, because mode 3
     * forces the multi-tap window closed.
     */
    private static final char[] key2Digit = new char[]{'2'};
    private static final char[] key3Letters = new char[]{'D', 'E', 'F', '3', 'd', 'e', 'f'};
    private static final char[] key3Upper = new char[]{'D', 'E', 'F'};
    private static final char[] key3Lower = new char[]{'d', 'e', 'f'};
    private static final char[] key3Digit = new char[]{'3'};
    private static final char[] key4Letters = new char[]{'G', 'H', 'I', '4', 'g', 'h', 'i'};
    private static final char[] key4Upper = new char[]{'G', 'H', 'I'};
    private static final char[] key4Lower = new char[]{'g', 'h', 'i'};
    private static final char[] key4Digit = new char[]{'4'};
    private static final char[] key5Letters = new char[]{'J', 'K', 'L', '5', 'j', 'k', 'l'};
    private static final char[] key5Upper = new char[]{'J', 'K', 'L'};
    private static final char[] key5Lower = new char[]{'j', 'k', 'l'};
    private static final char[] key5Digit = new char[]{'5'};
    private static final char[] key6Letters = new char[]{'M', 'N', 'O', '6', 'm', 'n', 'o'};
    private static final char[] key6Upper = new char[]{'M', 'N', 'O'};
    private static final char[] key6Lower = new char[]{'m', 'n', 'o'};
    private static final char[] key6Digit = new char[]{'6'};
    /**
     * Keys 7 and 9 carry four letters, so their mixed tables have nine entries instead of seven.
     */
    private static final char[] key7Letters = new char[]{'P', 'Q', 'R', 'S', '7', 'p', 'q', 'r', 's'};
    private static final char[] key7Upper = new char[]{'P', 'Q', 'R', 'S'};
    private static final char[] key7Lower = new char[]{'p', 'q', 'r', 's'};
    private static final char[] key7Digit = new char[]{'7'};
    private static final char[] key8Letters = new char[]{'T', 'U', 'V', '8', 't', 'u', 'v'};
    private static final char[] key8Upper = new char[]{'T', 'U', 'V'};
    private static final char[] key8Lower = new char[]{'t', 'u', 'v'};
    private static final char[] key8Digit = new char[]{'8'};
    private static final char[] key9Letters = new char[]{'W', 'X', 'Y', 'Z', '9', 'w', 'x', 'y', 'z'};
    private static final char[] key9Upper = new char[]{'W', 'X', 'Y', 'Z'};
    private static final char[] key9Lower = new char[]{'w', 'x', 'y', 'z'};
    private static final char[] key9Digit = new char[]{'9'};
    /**
     * Key 0 gives only a digit, in modes 1, 3 and 4.
     */
    private static final char[] key0Digit = new char[]{'0'};
    /**
     * Used by key 11, and only in modes 1 and 5, so key 11 does nothing in the default mode 4.
     */
    private static final char[] spaceKey = new char[]{' '};

    /**
     * Prepares an editor bound to the engine. The order matters: loadLayout must run first,
     * because panelHeight reads selection.length and buildPortraits reads selection and
     * colorTables. The path loaders must run before buildPortraits resolves resources. The engine
     * object is cast to HostCanvas, StringTable, MenuCanvas, KeyInput, EditCallback and Canvas
     * across this class, so it must be an instance of all of them or a ClassCastException follows.
     */
    public AvatarEditor(GameScreen engine) {
        // layoutRows is null only before the first instance exists, so this block runs once per
        // program run. The path arrays are created here only if a static renderer has not already
        // made them.
        if (layoutRows == null) {
            layoutRows = new int[][]{{0}, {1, 2}, {3, 4}, {5}, {6}, {7, 8}, {9, 10}, {11}};
            if (facePaths == null) {
                facePaths = new String[7][];
                expressionPaths = new String[9][];
                palettePaths = new String[5][];
            }
        }

        this.engine = engine;
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_".toCharArray();
        // Also sets ready, soft-key tokens and the name buffer, so the editor can paint as soon as
        // construction ends.
        this.loadLayout();
        // Sprite 34 is the selected large end cap drawn by drawOption, and drawOption likewise
        // adds 2 to its height.
        this.optionBoxHeight = engine.getSprite(34).getHeight() + 2;
        this.swatchBoxHeight = engine.getSprite(128).getHeight() + 2;
        // The height is one name row, eight option rows of option box height, four extra rows of the
        // small sprite, and 5 px of border, assuming 12 entries of avatar data. Example: font 10,
        // optionBoxHeight 22, swatchBoxHeight 12 gives 12 + 8*24 + 4*16 + 5 = 273. This must stay in step
        // with the row heights drawn in paint, or scrolling will stop short of the last row or
        // past it.
        this.panelHeight = engine.getSmallFont().getHeight2() + 2 + (this.optionBoxHeight + 2) * (this.selection.length - 4) + 4 * (this.swatchBoxHeight + 2 + 2) + 1 + 2 + 2;
        // The visible panel area runs from one pixel below the header image to the top of the
        // soft-key bar on a 320-pixel-tall screen. For example, a 40 px header and a 10 px small
        // font give top 41, bottom 308 and 267 px visible; a 273 px panel then gives scrollRange
        // 6.
        int top = this.engine.getImage().getHeight() + 1;
        int bottom = 320 - (this.engine.getSmallFont().getHeight2() + 1 + 1);
        int visibleHeight = bottom - top;
        this.scrollRange = this.panelHeight - visibleHeight;
        // A panel that fits needs no scrolling. scrollRange 0 also makes paint skip the scroll bar
        // and use the full row width.
        if (this.scrollRange < 0) {
            this.scrollRange = 0;
        }

        // Both loaders fill their tables only when the first slot is null, so calling them again
        // is harmless.
        loadFacePaths();
        loadPalettePaths();
        this.inputMode = 4;
        // Native input means the name is not typed here. Part 0 is then skipped and editing starts
        // on part 1.
        this.fixedMode = !((HostCanvas) engine).usesNativeInput();
        this.selectedPart = this.fixedMode ? 0 : 1;
        // Builds all seven layers now, so the first paint shows the saved avatar.
        buildPortraits();
    }

    /**
     * Fills facePaths and expressionPaths on the first call only. It can run before any
     * constructor because renderAvatar and renderFaces call it, so it creates the outer arrays
     * itself when they are missing.
     */
    private static void loadFacePaths() {
        if (facePaths == null) {
            facePaths = new String[7][];
            expressionPaths = new String[9][];
            palettePaths = new String[5][];
        }

        // The whole table is filled under this single check, so later calls do nothing.
        if (facePaths[1] == null) {
            facePaths[1] = new String[7];
            facePaths[1][0] = "/face_1_heart.png";
            facePaths[1][1] = "/face_2_round.png";
            facePaths[1][2] = "/face_3_sport.png";
            facePaths[1][3] = "/face_4_jaw.png";
            facePaths[1][4] = "/face_5_elf.png";
            facePaths[1][5] = "/face_6_long.png";
            facePaths[1][6] = "/face_7_square.png";
            // Seven slots but only six paths. Hair value 6 means no hair, and callers check for it
            // before loading, so slot 6 is never read.
            facePaths[4] = new String[7];
            facePaths[4][0] = "/hair_01_pigtails.png";
            facePaths[4][1] = "/hair_02_cool.png";
            facePaths[4][2] = "/hair_03_flip.png";
            facePaths[4][3] = "/hair_04_longbob.png";
            facePaths[4][4] = "/hair_05_bangs.png";
            facePaths[4][5] = "/hair_06_sidepart.png";
            // Thirteen eye shapes, matching maxValues[5], which is 13.
            facePaths[2] = new String[13];
            facePaths[2][0] = "/eyes_01_round.png";
            facePaths[2][1] = "/eyes_02_cool.png";
            facePaths[2][2] = "/eyes_03_bright.png";
            facePaths[2][3] = "/eyes_04_glasses.png";
            facePaths[2][4] = "/eyes_05_fatale.png";
            facePaths[2][5] = "/eyes_07_sly.png";
            facePaths[2][6] = "/eyes_08_eeevil.png";
            facePaths[2][7] = "/eyes_09_giggle.png";
            facePaths[2][8] = "/eyes_10_wink.png";
            facePaths[2][9] = "/eyes_11_askew.png";
            facePaths[2][10] = "/eyes_12_LOL.png";
            facePaths[2][11] = "/eyes_13_closed.png";
            facePaths[2][12] = "/eyes_13_dots.png";
            // The neutral eye variants are the same array object as facePaths[2].
            expressionPaths[0] = facePaths[2];
            // The happy and unhappy arrays follow the same order as the neutral one, so one
            // selection index picks the matching variant in each.
            expressionPaths[1] = new String[13];
            expressionPaths[1][0] = "/eyes_01_round-happy.png";
            expressionPaths[1][1] = "/eyes_02_cool-happy.png";
            expressionPaths[1][2] = "/eyes_03_bright-happy.png";
            expressionPaths[1][3] = "/eyes_04_glasses-happy.png";
            expressionPaths[1][4] = "/eyes_05_fatale-happy.png";
            expressionPaths[1][5] = "/eyes_07_sly-happy.png";
            expressionPaths[1][6] = "/eyes_08_eeevil-happy.png";
            expressionPaths[1][7] = "/eyes_09_giggle-happy.png";
            expressionPaths[1][8] = "/eyes_10_wink-happy.png";
            expressionPaths[1][9] = "/eyes_11_askew-happy.png";
            expressionPaths[1][10] = "/eyes_12_LOL-happy.png";
            expressionPaths[1][11] = "/eyes_13_closed-happy.png";
            expressionPaths[1][12] = "/eyes_14_dots-happy.png";
            expressionPaths[2] = new String[13];
            expressionPaths[2][0] = "/eyes_01_round-unhappy.png";
            expressionPaths[2][1] = "/eyes_02_cool-unhappy.png";
            expressionPaths[2][2] = "/eyes_03_bright-unhappy.png";
            expressionPaths[2][3] = "/eyes_04_glasses-unhappy.png";
            expressionPaths[2][4] = "/eyes_05_fatale-unhappy.png";
            expressionPaths[2][5] = "/eyes_07_sly-unhappy.png";
            expressionPaths[2][6] = "/eyes_08_eeevil-unhappy.png";
            expressionPaths[2][7] = "/eyes_09_giggle-unhappy.png";
            expressionPaths[2][8] = "/eyes_10_wink-unhappy.png";
            expressionPaths[2][9] = "/eyes_11_askew-unhappy.png";
            expressionPaths[2][10] = "/eyes_12_LOL-unhappy.png";
            expressionPaths[2][11] = "/eyes_13_closed-unhappy.png";
            expressionPaths[2][12] = "/eyes_14_dots-unhappy.png";
            // Eight slots but seven paths. Brow value 7 means no brows and is never loaded.
            facePaths[5] = new String[8];
            facePaths[5][0] = "/eyebrows_01_happy.png";
            facePaths[5][1] = "/eyebrows_02_wry.png";
            facePaths[5][2] = "/eyebrows_03_high.png";
            facePaths[5][3] = "/eyebrows_04_thick.png";
            facePaths[5][4] = "/eyebrows_05_thin.png";
            facePaths[5][5] = "/eyebrows_06_unibrow.png";
            facePaths[5][6] = "/eyebrows_07_arched.png";
            // Neutral brows share facePaths[5], like the eyes above.
            expressionPaths[6] = facePaths[5];
            expressionPaths[7] = new String[8];
            expressionPaths[7][0] = "/brows_01_Happy_happy.png";
            expressionPaths[7][1] = "/brows_02_wry_happy.png";
            expressionPaths[7][2] = "/brows_03_high_happy.png";
            expressionPaths[7][3] = "/brows_04_thick_happy.png";
            expressionPaths[7][4] = "/brows_05_Thin_happy.png";
            expressionPaths[7][5] = "/brows_06_Unibrow_happy.png";
            expressionPaths[7][6] = "/brows_07_arched_happy.png";
            expressionPaths[8] = new String[8];
            expressionPaths[8][0] = "/brows_01_Happy_unhappy.png";
            expressionPaths[8][1] = "/brows_02_wry_unhappy.png";
            expressionPaths[8][2] = "/brows_03_high_unhappy.png";
            expressionPaths[8][3] = "/brows_04_thick_unhappy.png";
            expressionPaths[8][4] = "/brows_05_Thin_unhappy.png";
            expressionPaths[8][5] = "/brows_06_Unibrow_unhappy.png";
            expressionPaths[8][6] = "/brows_07_arched_unhappy.png";
            // Seven lip shapes, matching maxValues[7], which is 7.
            facePaths[3] = new String[7];
            facePaths[3][0] = "/lips_01_yeah.png";
            facePaths[3][1] = "/lips_02_cool.png";
            facePaths[3][2] = "/lips_03_poison.png";
            facePaths[3][3] = "/lips_04_slide.png";
            facePaths[3][4] = "/lips_05_smirk.png";
            facePaths[3][5] = "/lips_06_sassy.png";
            facePaths[3][6] = "/lips_07_sad.png";
            expressionPaths[3] = facePaths[3];
            // The happy and unhappy mouth arrays line up by index with the neutral lips, and
            // renderFaces indexes all three with data[7].
            expressionPaths[4] = new String[7];
            expressionPaths[4][0] = "/mouth_01_happy_happy.png";
            expressionPaths[4][1] = "/mouth_02_cool_happy.png";
            expressionPaths[4][2] = "/mouth_05_poison_happy.png";
            expressionPaths[4][3] = "/mouth_04_slide_happy.png";
            expressionPaths[4][4] = "/mouth_07_Tude_happy.png";
            expressionPaths[4][5] = "/mouth_03_sassy_happy.png";
            expressionPaths[4][6] = "/mouth_11_sad_happy.png";
            expressionPaths[5] = new String[7];
            expressionPaths[5][0] = "/mouth_01_happy_unhappy.png";
            expressionPaths[5][1] = "/mouth_02-grin_unhappy.png";
            expressionPaths[5][2] = "/mouth_05_poison_unhappy.png";
            expressionPaths[5][3] = "/mouth_04_slide_unhappy.png";
            expressionPaths[5][4] = "/mouth_07_Tude_unhappy.png";
            expressionPaths[5][5] = "/mouth_03_Sassy_unhappy.png";
            expressionPaths[5][6] = "/mouth_11_sad_unhappy.png";
            // Two body images, matching maxValues[9], which is 2.
            facePaths[0] = new String[2];
            facePaths[0][0] = "/body_2.png";
            facePaths[0][1] = "/body_1.png";
            // A single ball image. Its look changes only through the palette chosen by part 11.
            facePaths[6] = new String[1];
            facePaths[6][0] = "/ball_F5.png";
        }
    }

    /**
     * Fills palettePaths on the first call only, keyed on its group 0. It also creates the outer
     * arrays when a static renderer runs before any constructor.
     */
    private static void loadPalettePaths() {
        if (facePaths == null) {
            facePaths = new String[7][];
            expressionPaths = new String[9][];
            palettePaths = new String[5][];
        }

        if (palettePaths[0] == null) {
            // Nine face palettes, matching maxValues[2], which is 9, so a cycled face colour
            // always has a path.
            palettePaths[0] = new String[9];
            palettePaths[0][0] = "/face_pal_01.plte";
            palettePaths[0][1] = "/face_pal_02.plte";
            palettePaths[0][2] = "/face_pal_03.plte";
            palettePaths[0][3] = "/face_pal_04.plte";
            palettePaths[0][4] = "/face_pal_05.plte";
            palettePaths[0][5] = "/face_pal_06.plte";
            palettePaths[0][6] = "/face_pal_07.plte";
            palettePaths[0][7] = "/face_pal_09.plte";
            palettePaths[0][8] = "/face_pal_10.plte";
            // Ten hair palettes, matching maxValues[4], which is 10. Hair and brows both recolour
            // with the group chosen by part 4.
            palettePaths[1] = new String[10];
            palettePaths[1][0] = "/hair_pal_01.plte";
            palettePaths[1][1] = "/hair_pal_02.plte";
            palettePaths[1][2] = "/hair_pal_03.plte";
            palettePaths[1][3] = "/hair_pal_04.plte";
            palettePaths[1][4] = "/hair_pal_05.plte";
            palettePaths[1][5] = "/hair_pal_06.plte";
            palettePaths[1][6] = "/hair_pal_07.plte";
            palettePaths[1][7] = "/hair_pal_08.plte";
            palettePaths[1][8] = "/hair_pal_09.plte";
            palettePaths[1][9] = "/hair_pal_10.plte";
            // Eight lip palettes, matching maxValues[8], which is 8.
            palettePaths[2] = new String[8];
            palettePaths[2][0] = "/lips_pal_01.plte";
            palettePaths[2][1] = "/lips_pal_02.plte";
            palettePaths[2][2] = "/lips_pal_03.plte";
            palettePaths[2][3] = "/lips_pal_04.plte";
            palettePaths[2][4] = "/lips_pal_05.plte";
            palettePaths[2][5] = "/lips_pal_06.plte";
            palettePaths[2][6] = "/lips_pal_07.plte";
            palettePaths[2][7] = "/lips_pal_08.plte";
            // Six ball palettes, indexed 0 to 5 by hairColorToIndex results.
            palettePaths[4] = new String[6];
            palettePaths[4][0] = "/ball_black.plte";
            palettePaths[4][1] = "/ball_pink.plte";
            palettePaths[4][2] = "/ball_yellow.plte";
            palettePaths[4][3] = "/ball_red.plte";
            palettePaths[4][4] = "/ball_drkblue.plte";
            palettePaths[4][5] = "/ball_drkgreen.plte";
            // Seven body palettes, indexed 0 to 6 by colorToIndex results.
            palettePaths[3] = new String[7];
            palettePaths[3][0] = "/bodyPal_01.plte";
            palettePaths[3][1] = "/bodyPal_02.plte";
            palettePaths[3][2] = "/bodyPal_03.plte";
            palettePaths[3][3] = "/bodyPal_05.plte";
            palettePaths[3][4] = "/bodyPal_06.plte";
            palettePaths[3][5] = "/bodyPal_09.plte";
            palettePaths[3][6] = "/bodyPal_10.plte";
        }
    }

    /**
     * Starts or restarts a session from the engine's saved avatar: working copy, labels, swatch
     * tables, limits, soft-key tokens and name. close clears what this sets, and ready stays false
     * until it runs again. It does not rebuild partImages; buildPortraits has to follow before
     * paint has layers to draw.
     */
    public final void loadLayout() {
        byte[] saved = this.engine.getAvatarData();
        // Edits go to this copy. The engine's data is only written by the confirm branch of tick,
        // so cancelling leaves the saved avatar as it was.
        this.selection = new byte[saved.length];
        System.arraycopy(saved, 0, this.selection, 0, saved.length);
        // Label strings come from the engine's string table by id. Indices 0, 2, 4, 8 and 10 stay
        // null because paint draws those parts as swatches or as the name.
        this.labelTexts = new char[12][];
        this.labelTexts[1] = ((StringTable) this.engine).getText(331, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[3] = ((StringTable) this.engine).getText(334, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[5] = ((StringTable) this.engine).getText(335, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[6] = ((StringTable) this.engine).getText(336, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[7] = ((StringTable) this.engine).getText(337, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[9] = ((StringTable) this.engine).getText(332, ((MenuCanvas) this.engine).getLabels(), 1);
        this.labelTexts[11] = ((StringTable) this.engine).getText(338, ((MenuCanvas) this.engine).getLabels(), 1);
        // Entries not set below stay 0, which points them at the face colour row. Only the swatch
        // parts read this array.
        this.selectionKind = new byte[12];
        this.selectionKind[1] = 0;
        this.selectionKind[3] = 1;
        this.selectionKind[5] = 2;
        this.selectionKind[6] = 3;
        this.selectionKind[7] = 4;
        this.selectionKind[9] = 5;
        this.selectionKind[2] = 0;
        this.selectionKind[4] = 1;
        this.selectionKind[8] = 2;
        this.selectionKind[10] = 3;
        this.selectionKind[11] = 4;
        // Layers start empty. buildPortraits and rebuildPartImages fill them.
        this.partImages = new Image[7];
        this.colorTables = new int[5][];
        this.colorTables[0] = new int[9];
        this.colorTables[0][0] = -534853;
        this.colorTables[0][1] = -1190259;
        this.colorTables[0][2] = -343935;
        this.colorTables[0][3] = -6198206;
        this.colorTables[0][4] = -10142694;
        this.colorTables[0][5] = -942921;
        this.colorTables[0][6] = -9785874;
        this.colorTables[0][7] = -6768299;
        this.colorTables[0][8] = -12895943;
        this.colorTables[1] = new int[10];
        this.colorTables[1][0] = -5039328;
        this.colorTables[1][1] = -10077145;
        this.colorTables[1][2] = -6856165;
        this.colorTables[1][3] = -1129894;
        this.colorTables[1][4] = -5723992;
        this.colorTables[1][5] = -3267431;
        this.colorTables[1][6] = -16558656;
        this.colorTables[1][7] = -14536126;
        this.colorTables[1][8] = -12288494;
        this.colorTables[1][9] = -8123956;
        this.colorTables[2] = new int[8];
        this.colorTables[2][0] = -588796;
        this.colorTables[2][1] = -508871;
        this.colorTables[2][2] = -889570;
        this.colorTables[2][3] = -41362;
        this.colorTables[2][4] = -823866;
        this.colorTables[2][5] = -8511087;
        this.colorTables[2][6] = -11688514;
        this.colorTables[2][7] = -15184486;
        // Entries 10 and 11 depend on the achievement-built tables, so they are set after those
        // tables exist.
        this.maxValues = new byte[12];
        this.maxValues[0] = 0;
        this.maxValues[1] = 7;
        this.maxValues[2] = 9;
        this.maxValues[3] = 7;
        this.maxValues[4] = 10;
        this.maxValues[5] = 13;
        this.maxValues[6] = 8;
        this.maxValues[7] = 7;
        this.maxValues[8] = 8;
        this.maxValues[9] = 2;
        // Colour tables 3 and 4 grow by one entry for each colour the engine reports as available.
        int count = 2;
        // Counts the extra body colours before allocating, so the table has no empty slots.
        if (this.engine.isAchievement(25)) {
            ++count;
        }

        if (this.engine.isAchievement(21)) {
            ++count;
        }

        if (this.engine.isAchievement(19)) {
            ++count;
        }

        if (this.engine.isAchievement(24)) {
            ++count;
        }

        if (this.engine.isAchievement(23)) {
            ++count;
        }

        // The stored value of part 10 is a palette index, as written by colorToIndex, but while
        // editing it must be a slot in this table. Each block below appends its colour in a fixed
        // order and moves a matching saved index to the slot that colour lands in. For example,
        // with only achievements 23 and 19, the table has 4 entries; saved index 3 becomes slot 2
        // and saved index 6 becomes slot 3.
        this.colorTables[3] = new int[count];
        this.colorTables[3][0] = -253720;
        this.colorTables[3][1] = -13618895;
        // The first two slots hold the base colours, whose palette index equals their slot.
        int slot = 2;
        if (this.engine.isAchievement(24)) {
            if (this.selection[10] == 2) {
                this.selection[10] = 2;
            }

            this.colorTables[3][slot++] = -13796878;
        }

        if (this.engine.isAchievement(23)) {
            if (this.selection[10] == 3) {
                this.selection[10] = (byte)slot;
            }

            this.colorTables[3][slot++] = -1;
        }

        if (this.engine.isAchievement(25)) {
            if (this.selection[10] == 4) {
                this.selection[10] = (byte)slot;
            }

            this.colorTables[3][slot++] = -9718;
        }

        if (this.engine.isAchievement(21)) {
            if (this.selection[10] == 5) {
                this.selection[10] = (byte)slot;
            }

            this.colorTables[3][slot++] = -13553359;
        }

        if (this.engine.isAchievement(19)) {
            if (this.selection[10] == 6) {
                this.selection[10] = (byte)slot;
            }

            // The last block needs no post-increment because no colour follows it.
            this.colorTables[3][slot] = -16075743;
        }

        // Ball colours follow the same scheme with their own achievements and order, and
        // hairColorToIndex is the matching inverse.
        count = 2;
        if (this.engine.isAchievement(19)) {
            ++count;
        }

        if (this.engine.isAchievement(20)) {
            ++count;
        }

        if (this.engine.isAchievement(22)) {
            ++count;
        }

        if (this.engine.isAchievement(23)) {
            ++count;
        }

        // For example, with only achievements 22 and 20, the table has 4 entries; saved ball index
        // 3 becomes slot 2 and saved index 5 becomes slot 3.
        this.colorTables[4] = new int[count];
        this.colorTables[4][0] = -14803426;
        this.colorTables[4][1] = -1299012;
        slot = 2;
        if (this.engine.isAchievement(23)) {
            if (this.selection[11] == 2) {
                this.selection[11] = 2;
            }

            this.colorTables[4][slot++] = -270289;
        }

        if (this.engine.isAchievement(22)) {
            if (this.selection[11] == 3) {
                this.selection[11] = (byte)slot;
            }

            this.colorTables[4][slot++] = -5105904;
        }

        if (this.engine.isAchievement(19)) {
            if (this.selection[11] == 4) {
                this.selection[11] = (byte)slot;
            }

            this.colorTables[4][slot++] = -13618002;
        }

        if (this.engine.isAchievement(20)) {
            if (this.selection[11] == 5) {
                this.selection[11] = (byte)slot;
            }

            this.colorTables[4][slot] = -15107029;
        }

        // Cycling limits equal the table lengths, so wrapping with % keeps every slot inside its
        // table.
        this.maxValues[10] = (byte)this.colorTables[3].length;
        this.maxValues[11] = (byte)this.colorTables[4].length;
        // Same starting part as the constructor: the name field in fixedMode, otherwise the first
        // option.
        this.selectedPart = this.fixedMode ? 0 : 1;
        ((EditCallback) this.engine).setCurrent(this.engine.getDoneToken());
        ((EditCallback) this.engine).spare = this.fixedMode ? this.engine.getMenuToken() : this.engine.getBackToken();
        // The name starts from the engine's current label, with the cursor placed after its last
        // character.
        this.nameBuffer = new StringBuffer(this.engine.getNameLabel());
        this.cursorPos = this.nameBuffer.length();
        this.ready = true;
        // A reopened session starts scrolled to the top.
        this.scrollOffset = 0;
    }

    /**
     * Handles one frame of input while ready. Keys are checked in a fixed priority and at most one
     * action runs per tick. Keys 16 and 14 (handled by the outer else) and key 8 move down. Keys
     * 15 and 2 move up. Key 21 confirms, key 22 cancels, keys 18 and 6 step to the next value and
     * keys 17 and 4 to the previous one. On part 0 in fixedMode, digit keys type instead. elapsed
     * is in milliseconds and drives the blink and multi-tap timers.
     */
    public final void tick(int elapsed) {
        if (this.ready) {
            if (!((KeyInput) this.engine).isPressed(16) && !((KeyInput) this.engine).isPressed(14)) {
                if (((KeyInput) this.engine).isPressed(15)) {
                    if (this.scrollOffset > 0) {
                        // Each step scrolls by half a header height and is clamped to [0,
                        // scrollRange]. Example: optionBoxHeight 22 moves 11 px.
                        this.scrollOffset -= this.optionBoxHeight >> 1;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }

                    // Moving up can reach part 0 even outside fixedMode. The part-0 branch then
                    // bumps the selection back to 1 on the next tick.
                    this.selectedPart = Math.max(this.selectedPart - 1, 0);
                } else if (((KeyInput) this.engine).isPressed(21) || ((KeyInput) this.engine).isPressed(14)) {
                    // Confirm is ignored while the name is empty.
                    if (this.nameBuffer.length() >= 1) {
                        // Writes straight into the array the engine returns.
                        byte[] data = this.engine.getAvatarData();

                        // Entry 0 of the engine data is not touched.
                        for (int part = 1; part < 12; ++part) {
                            if (part == 10) {
                                // Turns the body and ball slots back into palette indices, which
                                // reverses the remapping in loadLayout. For example, slot 2 of a
                                // table built from achievements 23 and 19 maps back to index 3.
                                data[part] = colorToIndex(this.colorTables[3][this.selection[part]]);
                            } else if (part == 11) {
                                data[part] = hairColorToIndex(this.colorTables[4][this.selection[11]]);
                            } else {
                                data[part] = this.selection[part];
                            }
                        }

                        // useAltPlayState is cleared right after the choice, so the state-9 path is
                        // taken only while it is still set and nothing has been submitted.
                        this.engine.goToState(!GameScreen.useAltPlayState || submitted ? 3 : 9);
                        GameScreen.useAltPlayState = false;
                        if (this.nameBuffer.length() != 0) {
                            this.engine.setPlayerName(this.nameBuffer.toString());
                        }

                        // Saves the options record, so the avatar and name outlast a restart.
                        this.engine.resetGame(-1);

                        // Nulls the working arrays and tells the engine, so this session's state
                        // cannot be used after the editor exits.
                        this.close();
                    }
                } else if (this.selectedPart == 0) {
                    // Name typing happens only in fixedMode. Otherwise part 0 is skipped.
                    if (this.fixedMode) {
                        // Subtracting 500 keeps any overshoot, so the blink rate holds even when
                        // frames arrive unevenly.
                        this.blinkTimer += elapsed;
                        if (this.blinkTimer >= 500) {
                            this.cursorOn = !this.cursorOn;
                            this.blinkTimer -= 500;
                        }

                        // Grows every frame spent on the name field. A character press resets it
                        // to 0, which opens the 1000 ms multi-tap window.
                        this.idleTicks += elapsed;
                        // key stays -1 unless a character key (0 to 9, or 11) is pressed. Cursor
                        // and erase keys are handled in the chain below.
                        int key = -1;
                        if (((KeyInput) this.engine).isPressed(0)) {
                            key = 0;
                        } else if (((KeyInput) this.engine).isPressed(1)) {
                            key = 1;
                        } else if (((KeyInput) this.engine).isPressed(2)) {
                            key = 2;
                        } else if (((KeyInput) this.engine).isPressed(3)) {
                            key = 3;
                        } else if (((KeyInput) this.engine).isPressed(4)) {
                            key = 4;
                        } else if (((KeyInput) this.engine).isPressed(5)) {
                            key = 5;
                        } else if (((KeyInput) this.engine).isPressed(6)) {
                            key = 6;
                        } else if (((KeyInput) this.engine).isPressed(7)) {
                            key = 7;
                        } else if (((KeyInput) this.engine).isPressed(8)) {
                            key = 8;
                        } else if (((KeyInput) this.engine).isPressed(9)) {
                            key = 9;
                        } else if (((KeyInput) this.engine).isPressed(11)) {
                            key = 11;
                        } else if (((KeyInput) this.engine).isPressed(17)) {
                            // Key 17 moves the cursor left and key 18 moves it right, each
                            // stopping at the ends of the name.
                            if (0 < this.cursorPos) {
                                --this.cursorPos;
                            }
                        } else if (((KeyInput) this.engine).isPressed(18)) {
                            if (this.cursorPos < this.nameBuffer.length()) {
                                ++this.cursorPos;
                            }
                        } else {
                            // Keys 19 and 10 erase. Key 22 leaves the editor without saving when
                            // neither erase key is down.
                            boolean erase = ((KeyInput) this.engine).isPressed(19);
                            if (!erase) {
                                ((KeyInput) this.engine).isPressed(22);
                                erase = ((KeyInput) this.engine).isPressed(10);
                                if (!erase && ((KeyInput) this.engine).isPressed(22)) {
                                    // Cancel goes to state 3 and clears submitted, the same as
                                    // cancelling from the option rows.
                                    this.engine.goToState(3);
                                    submitted = false;
                                    this.close();
                                    return;
                                }
                            }

                            if (erase) {
                                // Deletes the character before the cursor and moves the cursor
                                // back onto its index.
                                if (0 < this.cursorPos) {
                                    this.nameBuffer.deleteCharAt(--this.cursorPos);
                                } else if (this.cursorPos <= 0 && this.nameBuffer.length() == 0 && !((KeyInput) this.engine).isPressed(19) && !((KeyInput) this.engine).isPressed(10)) {
                                    this.engine.goToState(3);
                                    submitted = false;
                                    this.close();
                                    return;
                                }
                            }
                        }

                        if (key != -1) {
                            // A different key, or mode 3 with its one-character tables, closes the
                            // multi-tap window, so the press inserts a new character instead of
                            // replacing one.
                            if (key != this.lastKey || this.inputMode == 3) {
                                this.idleTicks = 1000;
                            }

                            // Multi-tap: pressing the same key again soon replaces the last character with the next one on that key.
                            char previous = 0;
                            // previous is non-zero only inside the window and when a character
                            // sits before the cursor. That character becomes the one to cycle.
                            if (this.idleTicks < 1000 && 0 < this.cursorPos) {
                                previous = this.nameBuffer.charAt(this.cursorPos - 1);
                            }

                            char next = 0;
                            char[] choices = null;
                            // Picks the character table from the key and inputMode. A null table
                            // means the key types nothing in that mode; for example, in mode 4 key
                            // 11 and key 0 in mode 2 give nothing.
                            switch(key) {
                            case 0:
                                switch(this.inputMode) {
                                case 1:
                                case 3:
                                case 4:
                                    choices = key0Digit;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                switch(this.inputMode) {
                                case 1:
                                    choices = punctuationKeys;
                                    break;
                                case 2:
                                default:
                                    break;
                                case 3:
                                case 4:
                                    choices = key1Digit;
                                    break;
                                case 5:
                                    choices = key1Symbols;
                                }
                                break;
                            case 2:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key2Letters;
                                    break;
                                case 2:
                                    choices = key2Lower;
                                    break;
                                case 3:
                                    choices = key2Digit;
                                }
                                break;
                            case 3:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key3Letters;
                                    break;
                                case 2:
                                    choices = key3Lower;
                                    break;
                                case 3:
                                    choices = key3Digit;
                                }
                                break;
                            case 4:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key4Letters;
                                    break;
                                case 2:
                                    choices = key4Lower;
                                    break;
                                case 3:
                                    choices = key4Digit;
                                }
                                break;
                            case 5:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key5Letters;
                                    break;
                                case 2:
                                    choices = key5Lower;
                                    break;
                                case 3:
                                    choices = key5Digit;
                                }
                                break;
                            case 6:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key6Letters;
                                    break;
                                case 2:
                                    choices = key6Lower;
                                    break;
                                case 3:
                                    choices = key6Digit;
                                }
                                break;
                            case 7:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key7Letters;
                                    break;
                                case 2:
                                    choices = key7Lower;
                                    break;
                                case 3:
                                    choices = key7Digit;
                                }
                                break;
                            case 8:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key8Letters;
                                    break;
                                case 2:
                                    choices = key8Lower;
                                    break;
                                case 3:
                                    choices = key8Digit;
                                }
                                break;
                            case 9:
                                switch(this.inputMode) {
                                case 1:
                                case 4:
                                    choices = key9Letters;
                                    break;
                                case 2:
                                    choices = key9Lower;
                                    break;
                                case 3:
                                    choices = key9Digit;
                                }
                                break;
                            case 10:
                            default:
                                break;
                            case 11:
                                switch(this.inputMode) {
                                case 1:
                                case 5:
                                    choices = spaceKey;
                                }
                                break;
                            }

                            // Picks the entry after previous in the table and wraps at the end.
                            // For example, in key2Letters previous 'C' at index 2 gives '2', and
                            // previous 'c' at index 6 wraps to 'A'. If there is no previous
                            // character, or it is not in the table, the first entry is used.
                            if (choices != null) {
                                int index = 0;
                                if (0 < previous) {
                                    int found = -1;
                                    int count = choices.length;

                                    for (int c = 0; c < count; ++c) {
                                        if (previous == choices[c]) {
                                            found = c;
                                            break;
                                        }
                                    }

                                    if (found >= 0) {
                                        index = found + 1;
                                        if (count <= index) {
                                            index = 0;
                                        }
                                    }
                                }

                                next = choices[index];
                            }

                            // Replaces the character before the cursor when cycling, otherwise
                            // inserts at the cursor. For example, "AB" with the cursor at 2 and a
                            // quick second press of key 2 after typing 'B'... gives "AC" only when
                            // 'B' came from key 2; after a different key the press inserts 'A'.
                            if (0 < next) {
                                if (0 < previous) {
                                    if (0 < this.cursorPos) {
                                        this.nameBuffer.setCharAt(this.cursorPos - 1, next);
                                    }
                                } else if (this.maxLength > 0) {
                                    // An insert that would push the name past maxLength is
                                    // dropped. idleTicks is still reset below, so a quick repeat
                                    // press cycles the last character.
                                    if (this.nameBuffer.length() + 1 <= this.maxLength) {
                                        this.nameBuffer.insert(this.cursorPos, next);
                                        if (this.cursorPos < this.nameBuffer.length()) {
                                            ++this.cursorPos;
                                        }
                                    }
                                } else {
                                    this.nameBuffer.insert(this.cursorPos, next);
                                    if (this.cursorPos < this.nameBuffer.length()) {
                                        ++this.cursorPos;
                                    }
                                }

                                // Opens the multi-tap window for the next press of the same key.
                                this.idleTicks = 0;
                            } else {
                                // A key that typed nothing closes the window, so the next press
                                // inserts.
                                this.idleTicks = 1000;
                            }

                            // Remembered even when nothing was typed, so the next press of the
                            // same key still counts as a repeat.
                            this.lastKey = key;
                        }
                    } else {
                        // Outside fixedMode part 0 cannot be edited, so the selection steps on to
                        // part 1.
                        ++this.selectedPart;
                    }
                } else if (((KeyInput) this.engine).isPressed(22)) {
                    this.engine.goToState(3);
                    submitted = false;
                    this.close();
                } else if (((KeyInput) this.engine).isPressed(8)) {
                    // Each step scrolls down by half the option box height, capped at scrollRange.
                    // The part index is capped at 11 whether or not the panel moved.
                    if (this.scrollOffset <= this.scrollRange) {
                        this.scrollOffset += this.optionBoxHeight >> 1;
                        if (this.scrollOffset > this.scrollRange) {
                            this.scrollOffset = this.scrollRange;
                        }
                    }

                    this.selectedPart = Math.min(this.selectedPart + 1, 11);
                } else if (((KeyInput) this.engine).isPressed(2)) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset -= this.optionBoxHeight >> 1;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    }

                    this.selectedPart = Math.max(this.selectedPart - 1, 0);
                } else if (!((KeyInput) this.engine).isPressed(18) && !((KeyInput) this.engine).isPressed(6)) {
                    if (((KeyInput) this.engine).isPressed(17) || ((KeyInput) this.engine).isPressed(4)) {
                        // Adding maxValues before subtracting 1 keeps the left operand
                        // non-negative, so % wraps correctly. For example, value 0 with maximum 7
                        // gives (7 + 0 - 1) % 7 = 6.
                        this.selection[this.selectedPart] = (byte)((this.maxValues[this.selectedPart] + this.selection[this.selectedPart] - 1) % this.maxValues[this.selectedPart]);
                        // Reloads only the layers the changed part affects.
                        this.rebuildPartImages();
                    }
                } else {
                    // Wraps forward. For example, value 6 with maximum 7 gives 0.
                    this.selection[this.selectedPart] = (byte)((this.selection[this.selectedPart] + 1) % this.maxValues[this.selectedPart]);
                    this.rebuildPartImages();
                }
            } else {
                // Keys 16 and 14 move down the same way key 8 does.
                if (this.scrollOffset <= this.scrollRange) {
                    this.scrollOffset += this.optionBoxHeight >> 1;
                    if (this.scrollOffset > this.scrollRange) {
                        this.scrollOffset = this.scrollRange;
                    }
                }

                this.selectedPart = Math.min(this.selectedPart + 1, 11);
            }

            // Runs even after close in this tick, because selectedPart is not cleared there.
            if (this.selectedPart == 0) {
                inTextMode = true;
            } else {
                inTextMode = false;
            }
        }
    }

    /**
     * Reloads the layers that depend on the selected part: face from 1 and 2, eyes from 5, body
     * from 9 and 10, lips from 7 and 8, hair from 3 and 4, brows from 4 and 6, ball from 11. Body
     * and ball colours are stored as slots, so they go through colorToIndex or hairColorToIndex
     * before the palette lookup.
     */
    private void rebuildPartImages() {
        if (this.selectedPart == 2 || this.selectedPart == 1 || this.selectedPart == 5) {
            byte[] facePalette = ResourceLoader.readResource(palettePaths[0][this.selection[2]]);
            // The face layer combines shape part 1 with the face palette chosen by part 2.
            if (this.selectedPart == 2 || this.selectedPart == 1) {
                this.partImages[1] = composeLayer(1, 1, facePalette, this.selection);
            }
        }

        if (this.selectedPart == 5) {
            // Eyes are loaded as they are, with no palette.
            byte[] eyes = ResourceLoader.readResource(facePaths[2][this.selection[5]]);
            this.partImages[2] = Image.createImage(eyes, 0, eyes.length);
        }

        if (this.selectedPart == 10 || this.selectedPart == 9) {
            // Part 10 holds a slot into colorTables[3]; the colour found there is mapped to a body
            // palette index.
            byte colorSlot = this.selection[10];
            byte paletteIndex = colorToIndex(this.colorTables[3][colorSlot]);
            byte[] palette = ResourceLoader.readResource(palettePaths[3][paletteIndex]);
            byte[] body = ByteUtil.applyPalette(ResourceLoader.readResource(facePaths[0][this.selection[9]]), palette);
            this.partImages[0] = Image.createImage(body, 0, body.length);
        }

        if (this.selectedPart == 7 || this.selectedPart == 8) {
            // Lips use shape part 7 and lips palette group 2 indexed by part 8.
            this.partImages[3] = composeLayerFromPreset(7, 3, 2, 8, this.selection);
        }

        // Part 4 picks the hair palette, which both the hair and the brows use, so changing it
        // rebuilds both.
        if (this.selectedPart == 4 || this.selectedPart == 3 || this.selectedPart == 6) {
            byte[] hairPalette = ResourceLoader.readResource(palettePaths[1][this.selection[4]]);
            if (this.selectedPart == 4 || this.selectedPart == 3) {
                // Hair value 6 means no hair, so the layer is nulled and paint skips it.
                this.partImages[4] = this.selection[3] != 6 ? composeLayer(3, 4, hairPalette, this.selection) : null;
            }

            if (this.selectedPart == 4 || this.selectedPart == 6) {
                // Brow value 7 means no brows, so the layer is nulled and paint skips it.
                this.partImages[5] = this.selection[6] != 7 ? composeLayer(6, 5, hairPalette, this.selection) : null;
            }
        }

        if (this.selectedPart == 11) {
            // Part 11 holds a slot into colorTables[4]; the colour found there is mapped to a ball
            // palette index.
            byte ballIndex = hairColorToIndex(this.colorTables[4][this.selection[11]]);
            byte[] palette = ResourceLoader.readResource(palettePaths[4][ballIndex]);
            byte[] ball = ByteUtil.applyPalette(ResourceLoader.readResource(facePaths[6][0]), palette);
            this.partImages[6] = Image.createImage(ball, 0, ball.length);
        }

    }

    /**
     * Ends the session. ready is cleared first so tick and paint stop using the arrays nulled
     * after it. The static path tables are kept for later sessions and the static renderers. The
     * engine is told last.
     */
    private void close() {
        this.ready = false;
        this.maxValues = null;
        this.selection = null;
        this.selectionKind = null;
        this.labelTexts = null;
        this.colorTables = null;
        this.partImages = null;
        this.nameBuffer = null;
        this.scrollOffset = 0;
        this.engine.onEditorClosed();
    }

    /**
     * Maps a body swatch colour back to its body palette index from 0 to 6, the inverse of the
     * slot order built in loadLayout. Any colour not listed gives 0.
     */
    private static byte colorToIndex(int color) {
        byte index = 0;
        switch(color) {
        case -16075743:
            index = 6;
            break;
        case -13796878:
            index = 2;
            break;
        case -13618895:
            index = 1;
            break;
        case -13553359:
            index = 5;
            break;
        case -253720:
            index = 0;
            break;
        case -9718:
            index = 4;
            break;
        case -1:
            index = 3;
        }

        return index;
    }

    /**
     * Maps a ball swatch colour back to its ball palette index from 0 to 5. Any colour not listed
     * gives 0.
     */
    private static byte hairColorToIndex(int color) {
        byte index = 0;
        switch(color) {
        case -15107029:
            index = 5;
            break;
        case -14803426:
            index = 0;
            break;
        case -13618002:
            index = 4;
            break;
        case -5105904:
            index = 3;
            break;
        case -1299012:
            index = 1;
            break;
        case -270289:
            index = 2;
        }

        return index;
    }

    /**
     * Builds all seven layers from the current selection. It reads entries 10 and 11 as slots, so
     * it must run after loadLayout has remapped them. When hair or brows are set to 'none', their
     * layer is left as it was.
     */
    public final void buildPortraits() {
        // Face shape part 1, recoloured with face palette group 0 indexed by part 2.
        this.partImages[1] = composeLayerFromPreset(1, 1, 0, 2, this.selection);
        // Lips shape part 7, recoloured with lips palette group 2 indexed by part 8.
        this.partImages[3] = composeLayerFromPreset(7, 3, 2, 8, this.selection);
        byte colorSlot = this.selection[10];
        byte paletteIndex = colorToIndex(this.colorTables[3][colorSlot]);
        byte[] bodyPalette = ResourceLoader.readResource(palettePaths[3][paletteIndex]);
        byte[] body = ByteUtil.applyPalette(ResourceLoader.readResource(facePaths[0][this.selection[9]]), bodyPalette);
        this.partImages[0] = Image.createImage(body, 0, body.length);
        // One hair palette, chosen by part 4, is read once and shared by the hair and brow layers.
        byte[] hairPalette = ResourceLoader.readResource(palettePaths[1][this.selection[4]]);
        if (this.selection[3] != 6) {
            this.partImages[4] = composeLayer(3, 4, hairPalette, this.selection);
        }

        if (this.selection[6] != 7) {
            this.partImages[5] = composeLayer(6, 5, hairPalette, this.selection);
        }

        // Eyes are not recoloured.
        byte[] eyes = ResourceLoader.readResource(facePaths[2][this.selection[5]]);
        this.partImages[2] = Image.createImage(eyes, 0, eyes.length);
        byte ballSlot = this.selection[11];
        byte ballIndex = hairColorToIndex(this.colorTables[4][ballSlot]);
        byte[] ballPalette = ResourceLoader.readResource(palettePaths[4][ballIndex]);
        byte[] ball = ByteUtil.applyPalette(ResourceLoader.readResource(facePaths[6][0]), ballPalette);
        this.partImages[6] = Image.createImage(ball, 0, ball.length);
    }

    /**
     * Reads the palette at palettePaths[paletteGroup][data[paletteIndex]] and passes it to
     * composeLayer. For example, (7, 3, 2, 8) applies lips palette data[8] to lips image data[7].
     */
    private static Image composeLayerFromPreset(int selectionIndex, int layer, int paletteGroup, int paletteIndex, byte[] data) {
        byte[] palette = ResourceLoader.readResource(palettePaths[paletteGroup][data[paletteIndex]]);
        return composeLayer(selectionIndex, layer, palette, data);
    }

    // Loads the chosen image of the layer and recolours it with the given palette.
    private static Image composeLayer(int selectionIndex, int layer, byte[] palette, byte[] data) {
        byte[] source = ResourceLoader.readResource(facePaths[layer][data[selectionIndex]]);
        byte[] tinted = ByteUtil.applyPalette(source, palette);
        return Image.createImage(tinted, 0, tinted.length);
    }

    /**
     * Draws the whole editor when ready, in this order: tiled header and title, background,
     * portrait frame and layers, option rows under a clip, panel border, scroll bar, then the
     * soft-key bar. It also records panelLeft, panelTop, optionWidth, softKeyHeight and the
     * scroll-arrow positions as side effects.
     */
    public final void paint(Graphics g) {
        if (this.ready) {
            Image header = this.engine.getImage();
            int headerBottom = 0;
            if (header != null) {
                int tileWidth = header.getWidth();
                int screenWidth = ((Canvas) this.engine).getWidth();
                // Centres the tiling by shifting it left by half the leftover width. For example,
                // a 240 px screen with 100 px tiles gives offset 20 and tiles at -80, 20, 120 and
                // 220.
                int offset = screenWidth % tileWidth >> 1;

                for (int x = -(tileWidth - offset); x < screenWidth; x += tileWidth) {
                    g.drawImage(header, x, 0, 20);
                }

                headerBottom = header.getHeight();
            }

            TextFont titleFont = this.engine.getTitleFont();
            char[] title = ((StringTable) this.engine).getText(330, ((MenuCanvas) this.engine).getLabels(), 1);
            int oldColor = g.getColor();
            // The title is drawn first in the current colour one pixel right and down, then in
            // white on top of it.
            titleFont.drawText(g, title, 0, title.length, (((Canvas) this.engine).getWidth() >> 1) + 1, 20, 17);
            g.setColor(16777215);
            titleFont.drawText(g, title, 0, title.length, ((Canvas) this.engine).getWidth() >> 1, 19, 17);
            g.setColor(oldColor);
            // This is the height of the soft-key bar, the same value the
            // constructor subtracts from 320.
            this.softKeyHeight = this.engine.getSmallFont().getHeight2() + 1 + 1;
            // The content area runs from the header bottom down to the soft-key bar on the
            // 320-pixel-tall screen.
            int areaHeight = 320 - headerBottom - this.softKeyHeight;
            g.setColor(5880818);
            g.fillRect(0, headerBottom, ((Canvas) this.engine).getWidth(), areaHeight);
            Image frame = this.engine.getSprite(31);
            int frameWidth = 0;
            int portraitY = headerBottom + 1;
            if (frame != null) {
                frameWidth = frame.getWidth();
                // The frame is aligned to the bottom of the area. portraitY is its top, and every
                // layer offset below is measured from it.
                portraitY = headerBottom + (areaHeight - frame.getHeight());
                g.drawImage(frame, 1, portraitY, 20);
            }

            // The option panel starts one pixel to the right of the frame.
            int panelX = 1 + frameWidth + 1;
            g.setColor(5544899);
            // When the panel fits, its background sits at the bottom of the area; otherwise it
            // starts just below the header. Its height is capped at the area height.
            g.fillRect(panelX, Math.max(320 - this.softKeyHeight - this.panelHeight, headerBottom + 1), ((Canvas) this.engine).getWidth() - panelX - 1, Math.min(this.panelHeight, areaHeight));
            Image body = this.partImages[0];
            Image face = this.partImages[1];
            Image eyes = this.partImages[2];
            Image brows = this.partImages[5];
            Image lips = this.partImages[3];
            Image hair = this.partImages[4];
            Image ball = this.partImages[6];
            if (body != null) {
                // Layers are drawn in this order (body, ball, face, eyes, lips, hair, brows), so
                // later layers cover earlier ones at their fixed offsets. The anchor 20 is
                // TOP|LEFT.
                g.drawImage(body, 4, portraitY + 137, 20);
            }

            if (ball != null) {
                // Anchor 3 (HCENTER|VCENTER) centres the ball on this point. The bonus text below
                // uses the same point.
                g.drawImage(ball, 47, portraitY + 35, 3);
                // Shows a bonus for the chosen ball colour. The value from AvatarScore is shifted
                // right by 12 bits, so for example 8192 is shown as 2.
                byte ballIndex = hairColorToIndex(this.colorTables[4][this.selection[11]]);
                int bonus = AvatarScore.getBonus(ballIndex);
                int shownBonus = bonus >> 12;
                char[][] args = new char[1][];
                args[0] = Integer.toString(shownBonus).toCharArray();
                char[] template = ((StringTable) this.engine).getText(66, this.engine.getOptionLabels(), 0);
                // Text 66 is filled in with the bonus number and wrapped at 230 px. Only the first
                // line is drawn.
                char[][] lines = StringTable.formatLines(this.engine.getSmallFont(), template, 230, args);
                int ballColor = g.getColor();
                g.setColor(16777215);
                this.engine.getSmallFont().drawText(g, lines[0], 0, lines[0].length, 47, portraitY + 35, 17);
                g.setColor(ballColor);
            }

            if (face != null) {
                g.drawImage(face, 20, portraitY + 79, 20);
            }

            if (eyes != null) {
                this.engine.getRandom().nextInt();
            }

            g.drawImage(eyes, 26, portraitY + 98, 20);
            if (lips != null) {
                g.drawImage(lips, 46, portraitY + 126, 20);
            }

            if (hair != null) {
                g.drawImage(hair, 2, portraitY + 48, 20);
            }

            if (brows != null) {
                g.drawImage(brows, 35, portraitY + 89, 20);
            }

            // Clips the option rows so scrolled rows do not draw over the header.
            int clipTop = headerBottom + 1;
            g.setClip(0, clipTop, ((Canvas) this.engine).getWidth(), areaHeight);
            this.panelLeft = panelX + 1;
            // Same top rule as the panel background: bottom-aligned when it fits, otherwise just
            // under the header.
            this.panelTop = Math.max(320 - this.softKeyHeight - this.panelHeight, clipTop);
            Image scrollUp = this.engine.getSprite(36);
            int innerHeight = areaHeight - 1 - 1;
            // Rows start shifted up by scrollOffset, and the clip hides whatever moves above the
            // area.
            int rowTop = this.panelTop + (1 - this.scrollOffset);
            // When the scroll bar is shown, rows give up its width plus three pixels on the right.
            int rowWidth = ((Canvas) this.engine).getWidth() - 1 - (scrollUp != null && this.scrollRange > 0 ? scrollUp.getWidth() + 1 + 1 + 1 : 0) - this.panelLeft;

            for (int row = 0; row < layoutRows.length; ++row) {
                int[] parts = layoutRows[row];
                int boxX = this.panelLeft;
                int contentX = this.panelLeft + 2;
                int optionX = this.panelLeft + 2;
                TextFont smallFont = this.engine.getSmallFont();
                int y = rowTop + 2;
                Image optionImage = this.engine.getSprite(27);
                // optionX equals contentX, so the option width is the row width minus 4.
                this.optionWidth = rowWidth - (optionX - contentX) - 2 - 2;
                int boxHeight;
                // Row height depends on the row type: the name row is the font height plus 2;
                // single rows are the large sprite plus 6; paired rows also add the small swatch
                // sprite plus 4.
                if (parts == layoutRows[0]) {
                    boxHeight = 0 + (smallFont.getHeight2() + 2);
                } else if (parts != layoutRows[1] && parts != layoutRows[2] && parts != layoutRows[5] && parts != layoutRows[6]) {
                    boxHeight = 0 + (2 + optionImage.getHeight() + 2 + 2);
                } else {
                    boxHeight = 0 + (2 + optionImage.getHeight() + 2 + this.engine.getSprite(128).getHeight() + 4 + 2);
                }

                g.setColor(0);
                g.fillRect(boxX, rowTop, rowWidth, boxHeight);

                for (int slot = 0; slot < parts.length; ++slot) {
                    if (parts[slot] == 0) {
                        char[] name = this.nameBuffer.toString().toCharArray();
                        TextFont inputFont = this.engine.getInputFont();
                        g.setColor(16777215);
                        inputFont.drawText(g, name, 0, name.length, contentX, y, 20);
                        y += inputFont.getHeight2();
                        // The cursor is shown only in fixedMode on the name field, steadily while
                        // typing (inside the multi-tap window) and otherwise as the blink allows.
                        if (this.selectedPart == 0 && (this.idleTicks < 1000 || this.cursorOn) && this.fixedMode) {
                            // The cursor x is the drawn width of the characters before cursorPos.
                            int cursorX = contentX + inputFont.getCharsWidth(name, 0, this.cursorPos);
                            g.setColor(16777215);
                            g.drawLine(cursorX, y, cursorX, y - inputFont.getHeight2());
                        }

                        // Painting the name row sets the right soft key to the back token each
                        // frame, which replaces the menu token that loadLayout set in fixedMode.
                        if (this.selectedPart != 0) {
                            ((EditCallback) this.engine).spare = this.engine.getBackToken();
                        }

                        y += 2;
                        ((EditCallback) this.engine).spare = this.engine.getBackToken();
                        if (this.nameBuffer.length() != 0) {
                            // Set whenever a non-empty name is painted; nothing here clears it.
                            this.engine.pendingHint = true;
                        }
                    } else {
                        int partHeight;
                        // An entry of -1 would take no height.
                        if (parts[slot] == -1) {
                            partHeight = 0;
                        } else if (parts[slot] == 2 || parts[slot] == 4 || parts[slot] == 8 || parts[slot] == 10) {
                            partHeight = this.drawOption(g, optionX, y, this.optionWidth, this.colorTables[this.selectionKind[parts[slot]]][this.selection[parts[slot]]], this.selectedPart == parts[slot], true);
                        } else {
                            char[] label = this.labelTexts[parts[slot]];
                            boolean selected = this.selectedPart == parts[slot];
                            // Other parts are drawn as a large box in a fixed fill, with their
                            // label centred across the box width.
                            int optionHeight = this.drawOption(g, optionX, y, this.optionWidth, -16777216, selected, false);
                            TextFont labelFont = this.engine.getSmallFont();
                            int labelX = optionX + (this.optionWidth >> 1);
                            // (optionHeight + font height) / 2 places the label so the text is
                            // vertically centred. For example, a 22 px box and a 10 px font give y
                            // + 16.
                            int labelY = y + (optionHeight + labelFont.getHeight2() >> 1);
                            int labelColor = g.getColor();
                            g.setColor(16777215);
                            labelFont.drawText(g, label, 0, label.length, labelX, labelY + 1, 33);
                            g.setColor(labelColor);
                            partHeight = optionHeight;
                        }

                        y += partHeight;
                        // A 2 px gap separates the two boxes of a paired row, but not after the
                        // last box.
                        if (slot < parts.length - 1) {
                            y += 2;
                        }
                    }
                }

                // Rows are separated by 2 px. This spacing is part of what panelHeight assumes.
                rowTop += boxHeight + 2;
            }

            g.setColor(5544899);
            g.drawRect(panelX, this.panelTop, ((Canvas) this.engine).getWidth() - panelX - 1 - 1, Math.min(this.panelHeight, areaHeight) - 1);
            if (this.savedClipTop == 0 || this.savedHeight == 0) {
                this.savedClipTop = clipTop;
                this.savedHeight = areaHeight;
            }

            // The scroll bar is drawn only when the panel overflows.
            if (this.scrollRange > 0) {
                int barX = 0;
                int trackTop = 0;
                int trackHeight = innerHeight;
                if (scrollUp != null) {
                    barX = ((Canvas) this.engine).getWidth() - scrollUp.getWidth() - 1 - 1;
                    int barTop = clipTop + 1;
                    int barWidth = scrollUp.getWidth() + 1 + 1;
                    g.setColor(0);
                    this.scrollUpY = barTop + 1;
                    g.fillRect(barX - 1, barTop, barWidth, innerHeight);
                    g.drawImage(scrollUp, barX, this.scrollUpY, 20);
                    // The thumb track starts below the up arrow and, further down, loses the
                    // height of the down arrow.
                    trackTop = barTop + (scrollUp.getHeight() + 1);
                    trackHeight -= scrollUp.getHeight() + 1;
                }

                Image scrollDown = this.engine.getSprite(37);
                if (scrollDown != null) {
                    this.bottomY = clipTop + innerHeight - 1;
                    // Anchor 36 (BOTTOM|LEFT) places the down arrow's bottom edge at bottomY.
                    g.drawImage(scrollDown, barX, this.bottomY, 36);
                    trackHeight -= scrollDown.getHeight() + 1;
                }

                Image thumb = this.engine.getSprite(38);
                if (thumb != null) {
                    int travel = trackHeight - thumb.getHeight();
                    // Thumb position is proportional to scrollOffset. For example, 200 px of
                    // travel with offset 3 of range 6 puts it 100 px down. scrollRange is above 0
                    // here, so the division is defined.
                    g.drawImage(thumb, barX, trackTop + this.scrollOffset * travel / this.scrollRange, 20);
                }
            }

            Object leftLabel = null;
            Object rightLabel = null;
            // The left soft key shows the confirm token only when there is a name to confirm and
            // sfxOn is set.
            if (this.nameBuffer.length() != 0 && GameScreen.sfxOn) {
                leftLabel = ((EditCallback) this.engine).current;
            }

            rightLabel = ((EditCallback) this.engine).spare;
            // Restores a full-screen clip so the soft-key bar is drawn outside the panel clip.
            g.setClip(0, 0, ((Canvas) this.engine).getWidth(), 320);
            g.setColor(4158610);
            g.fillRect(1, 320 - this.softKeyHeight, ((Canvas) this.engine).getWidth() - 1 - 1, this.softKeyHeight);
            g.setColor(5544899);
            g.drawRect(0, 320 - this.softKeyHeight - 1, ((Canvas) this.engine).getWidth() - 1, this.softKeyHeight + 1);
            // current and spare are cast to char[], so the tokens stored in them must be char
            // arrays.
            this.engine.drawLabels(g, (char[]) leftLabel, (char[]) rightLabel);
        }
    }

    /**
     * Draws a framed box filled with fillColor, with left and right end-cap sprites. Selected
     * boxes use different sprites and border colour, and small boxes use the swatch sprite pair.
     * It returns the left sprite's height plus 2 so callers can step y; for example, a 20 px
     * sprite gives 22.
     */
    private int drawOption(Graphics g, int x, int y, int width, int fillColor, boolean selected, boolean small) {
        Image left = selected ? this.engine.getSprite(34) : this.engine.getSprite(27);
        Image right = selected ? this.engine.getSprite(35) : this.engine.getSprite(28);
        Image smallLeft = selected ? this.engine.getSprite(183) : this.engine.getSprite(128);
        Image smallRight = selected ? this.engine.getSprite(182) : this.engine.getSprite(129);
        if (small) {
            left = smallLeft;
            right = smallRight;
        }

        int height = left.getHeight() + 2;
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, width - 1, height - 1);
        g.setColor(selected ? -651 : 5880818);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawImage(left, x + 1, y + 1, 20);
        // Anchor 24 (TOP|RIGHT) puts the right cap's right edge at the box's inner right edge.
        g.drawImage(right, x + width - 1, y + 1, 24);
        return height;
    }

    /**
     * Returns 12-byte avatar data for preset 0 to 12. Any other index gives all zeros. Byte 0 is
     * always 0. Bytes 10 and 11 are stored palette indices (0 to 6 for body, 0 to 5 for ball), not
     * editor slots, so the data can go straight to renderAvatar or to loadLayout's remapping.
     */
    public static final byte[] presetFor(int index) {
        byte[] preset = new byte[12];
        switch(index) {
        case 0:
            preset[1] = 3;
            preset[2] = 1;
            // Hair value 6 here means no hair, so renderers leave that layer null.
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 3;
            preset[6] = 3;
            preset[7] = 3;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 6;
            preset[11] = 4;
            break;
        case 1:
            preset[1] = 4;
            preset[2] = 5;
            preset[3] = 3;
            preset[4] = 6;
            preset[5] = 4;
            preset[6] = 4;
            preset[7] = 2;
            preset[8] = 0;
            preset[9] = 1;
            preset[10] = 5;
            preset[11] = 4;
            break;
        case 2:
            preset[1] = 2;
            preset[2] = 0;
            preset[3] = 4;
            preset[4] = 5;
            preset[5] = 0;
            preset[6] = 2;
            preset[7] = 3;
            preset[8] = 4;
            preset[9] = 1;
            preset[10] = 2;
            preset[11] = 5;
            break;
        case 3:
            preset[1] = 1;
            preset[2] = 3;
            preset[3] = 2;
            preset[4] = 7;
            preset[5] = 2;
            preset[6] = 7;
            preset[7] = 5;
            preset[8] = 1;
            preset[9] = 1;
            preset[10] = 1;
            preset[11] = 5;
            break;
        case 4:
            preset[1] = 6;
            preset[2] = 1;
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 1;
            preset[6] = 5;
            preset[7] = 6;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 5;
            preset[11] = 5;
            break;
        case 5:
            preset[1] = 6;
            preset[2] = 2;
            preset[3] = 3;
            preset[4] = 2;
            preset[5] = 3;
            preset[6] = 2;
            preset[7] = 6;
            preset[8] = 0;
            preset[9] = 1;
            preset[10] = 3;
            preset[11] = 2;
            break;
        case 6:
            preset[1] = 5;
            preset[2] = 4;
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 6;
            preset[6] = 1;
            preset[7] = 1;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 1;
            preset[11] = 3;
            break;
        case 7:
            preset[1] = 0;
            preset[2] = 0;
            preset[3] = 0;
            preset[4] = 3;
            preset[5] = 0;
            preset[6] = 0;
            preset[7] = 0;
            preset[8] = 0;
            preset[9] = 1;
            preset[10] = 0;
            preset[11] = 5;
            break;
        case 8:
            preset[1] = 2;
            preset[2] = 2;
            preset[3] = 1;
            preset[4] = 7;
            preset[5] = 1;
            preset[6] = 1;
            preset[7] = 1;
            preset[8] = 1;
            preset[9] = 0;
            preset[10] = 4;
            preset[11] = 0;
            break;
        case 9:
            preset[1] = 0;
            preset[2] = 2;
            preset[3] = 2;
            preset[4] = 1;
            preset[5] = 4;
            preset[6] = 4;
            preset[7] = 1;
            preset[8] = 1;
            preset[9] = 1;
            preset[10] = 2;
            preset[11] = 4;
            break;
        case 10:
            preset[1] = 3;
            preset[2] = 1;
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 3;
            preset[6] = 3;
            preset[7] = 3;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 4;
            preset[11] = 2;
            break;
        case 11:
            preset[1] = 5;
            preset[2] = 4;
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 6;
            preset[6] = 1;
            preset[7] = 1;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 1;
            preset[11] = 2;
            break;
        case 12:
            preset[1] = 6;
            preset[2] = 1;
            preset[3] = 6;
            preset[4] = 7;
            preset[5] = 1;
            preset[6] = 5;
            preset[7] = 6;
            preset[8] = 0;
            preset[9] = 0;
            preset[10] = 5;
            preset[11] = 3;
        }

        return preset;
    }

    /**
     * Builds six layers (body, face, eyes, lips, hair, brows) from stored avatar data without an
     * editor instance; there is no ball layer. It loads the path tables first, so it works before
     * any editor exists. data[10] is used directly as a body palette index, which matches the
     * stored form.
     */
    public static Image[] renderAvatar(byte[] data) {
        Image[] images = new Image[6];
        loadFacePaths();
        loadPalettePaths();
        images[1] = composeLayerFromPreset(1, 1, 0, 2, data);
        // Hair value 6 leaves images[4] null.
        if (data[3] != 6) {
            images[4] = composeLayerFromPreset(3, 4, 1, 4, data);
        }

        byte[] eyes = ResourceLoader.readResource(facePaths[2][data[5]]);
        images[2] = Image.createImage(eyes, 0, eyes.length);
        // Brow value 7 leaves images[5] null. Brows use the same hair palette, data[4].
        if (data[6] != 7) {
            images[5] = composeLayerFromPreset(6, 5, 1, 4, data);
        }

        images[3] = composeLayerFromPreset(7, 3, 2, 8, data);
        // Body image data[9], recoloured with body palette group 3 indexed by data[10].
        images[0] = composeLayerFromPreset(9, 0, 3, 10, data);
        return images;
    }

    /**
     * Builds nine expression images from stored avatar data: eyes in slots 0 to 2, lips in 3 to 5
     * and brows in 6 to 8. Each slot k comes from expressionPaths[k], so the order within a group
     * is neutral, happy, unhappy. Eyes are not recoloured, lips use palette data[8] and brows use
     * hair palette data[4].
     */
    public static Image[] renderFaces(byte[] data) {
        Image[] images = new Image[9];
        loadFacePaths();
        loadPalettePaths();
        // All three eye variants share index data[5], because the variant arrays line up with the
        // neutral list.
        byte[] eyes = ResourceLoader.readResource(expressionPaths[1][data[5]]);
        images[1] = Image.createImage(eyes, 0, eyes.length);
        eyes = ResourceLoader.readResource(expressionPaths[0][data[5]]);
        images[0] = Image.createImage(eyes, 0, eyes.length);
        eyes = ResourceLoader.readResource(expressionPaths[2][data[5]]);
        images[2] = Image.createImage(eyes, 0, eyes.length);
        // The same lips palette is read again for each mouth variant. All three variants are
        // indexed by data[7].
        byte[] palette = ResourceLoader.readResource(palettePaths[2][data[8]]);
        byte[] layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[4][data[7]]), palette);
        images[4] = Image.createImage(layer, 0, layer.length);
        palette = ResourceLoader.readResource(palettePaths[2][data[8]]);
        layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[3][data[7]]), palette);
        images[3] = Image.createImage(layer, 0, layer.length);
        palette = ResourceLoader.readResource(palettePaths[2][data[8]]);
        layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[5][data[7]]), palette);
        images[5] = Image.createImage(layer, 0, layer.length);
        // Brow value 7 means no brows, so slots 6 to 8 stay null.
        if (data[6] != 7) {
            palette = ResourceLoader.readResource(palettePaths[1][data[4]]);
            layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[7][data[6]]), palette);
            images[7] = Image.createImage(layer, 0, layer.length);
            palette = ResourceLoader.readResource(palettePaths[1][data[4]]);
            layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[6][data[6]]), palette);
            images[6] = Image.createImage(layer, 0, layer.length);
            palette = ResourceLoader.readResource(palettePaths[1][data[4]]);
            layer = ByteUtil.applyPalette(ResourceLoader.readResource(expressionPaths[8][data[6]]), palette);
            images[8] = Image.createImage(layer, 0, layer.length);
        }

        return images;
    }
}
