/*
 * Checks the helpers the screens rest on: placeholder and wrapping rules in the text formatter, a
 * PNG palette swap, key handling across frames, and ten-pin arithmetic in BowlingScore. One game
 * is started to the main menu for the whole class; it supplies the text tables, the image resource
 * and the key handling, while the formatter and scoring tests build their own objects.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens rest on: texts with arguments and wrapping, the palette swap, key snapshots.
 */
public class RulesTest {
    private static GameScreen game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
    }

    @Test
    public void textsTakeArgumentsWrapAndBreak() {
        TextFont font = new TextFont(72);
        // %0, %1 and %2 take the arguments in order and the newline starts a second line; a width
        // of 1000 is wide enough that nothing wraps.
        char[][] lines = StringTable.formatLines(font, "Match %0 of %1\nvs %2".toCharArray(), 1000,
            new char[][] {"2".toCharArray(), "5".toCharArray(), "Ann".toCharArray()});
        assertEquals("Match 2 of 5", new String(lines[0]));
        assertEquals("vs Ann", new String(lines[1]));
        // A placeholder with no argument given is left out.
        assertEquals("Score ", new String(StringTable.formatLines(font, "Score %0".toCharArray(), 1000, null)[0]));
        char[] text = "one two three four five six seven eight nine ten".toCharArray();
        // Using the width of "one two three" as the limit forces the ten words onto more than
        // three lines, and none may be wider than the limit.
        int width = font.getCharsWidth("one two three".toCharArray(), 0, 13);
        lines = StringTable.formatLines(font, text, width, null);
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.getCharsWidth(lines[i], 0, lines[i].length) <= width);
        }
        // Text ids read from the table of the chosen language; an id past the table is null.
        assertEquals("Bowling", new String(game.getText(0, game.getOptionLabels(), 0)));
        assertEquals(null, game.getText(5000, game.getOptionLabels(), 0));
    }

    @Test
    public void paletteSwapReplacesPlteAndRewritesItsCrc() {
        byte[] png = game.getBytes(26);
        byte[] palette = ResourceLoader.readResource("/trophy_gold.plte");
        byte[] swapped = ByteUtil.applyPalette(png, palette);
        // Searches from byte 8, just past the PNG signature; the offset found points at the
        // chunk's 4-byte length, the type follows it, and the data starts at offset + 8.
        int offset = ByteUtil.findTag(swapped, 8, 0x504C5445);
        int length = ByteReader.readInt(swapped, offset);
        byte[] data = new byte[length];
        System.arraycopy(swapped, offset + 8, data, 0, length);
        assertArrayEquals(palette, data);
        CRC32 crc = new CRC32();
        // A PNG chunk's CRC covers its type and data, which is why it reads length + 4 bytes from
        // offset + 4 and is stored right after the data.
        crc.update(swapped, offset + 4, length + 4);
        assertEquals((int) crc.getValue(), ByteReader.readInt(swapped, offset + 8 + length));
        Image image = Image.createImage(swapped, 0, swapped.length);
        // Decoding the swapped bytes and matching the width shows the file still loads at the same
        // size.
        assertEquals(Image.createImage(png, 0, png.length).getWidth(), image.getWidth());
    }

    @Test
    public void aHeldKeyActsOnceAndAQuickTapStillCounts() throws Exception {
        assertEquals(5, game.getMenuId());
        int row = game.store.getSelectedIndex();
        // Held for eight frames, DOWN moves the selection by exactly one row, not one per frame.
        game.keyPressed(GameDriver.DOWN);
        GameDriver.frames(8);
        game.keyReleased(GameDriver.DOWN);
        GameDriver.frames(2);
        assertEquals(row + 1, game.store.getSelectedIndex());
        // Pressed and released before any frame runs, DOWN still moves one row, so the quick tap
        // is not lost.
        game.keyPressed(GameDriver.DOWN);
        game.keyReleased(GameDriver.DOWN);
        GameDriver.frames(3);
        assertEquals(row + 2, game.store.getSelectedIndex());
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        assertEquals(row, game.store.getSelectedIndex());
    }

    /**
     * Rolls each pin count in order onto a fresh score.
     */
    private static BowlingScore bowl(int[] pins) {
        BowlingScore score = new BowlingScore();
        for (int i = 0; i < pins.length; i++) {
            score.roll(pins[i]);
        }
        return score;
    }

    @Test
    public void tenPinScoringWithStrikesSparesAndTheTenthFrame() {
        BowlingScore score = bowl(new int[] {10, 7, 3, 4});
        // Worked: the strike scores 10 + 7 + 3 = 20, the spare adds 7 + 3 + 4 = 14 for 34, and
        // frame 3 stays -1 until its second ball is rolled.
        assertEquals(20, score.frameScores[0]);
        assertEquals(34, score.frameScores[1]);
        assertEquals(-1, score.frameScores[2]);
        // Each frame takes four characters of scoreLine, with the first ball at offset 2 and the
        // second or a strike's X at offset 3; the first ball of frame 3 is at index 10, so the
        // zero rolled next shows as '-' at 11.
        assertEquals("   X  7/  4", score.scoreLine.substring(0, 11));
        // frame is zero-based: 2 is the third frame, still open.
        assertEquals(2, score.frame);
        score.roll(0);
        assertEquals(38, score.frameScores[2]);
        assertEquals('-', score.scoreLine.charAt(11));

        // Twelve strikes, ten frames plus two bonus balls in the tenth, make 300.
        assertEquals(300, bowl(new int[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}).frameScores[9]);
        BowlingScore spareTenth = bowl(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 4, 10});
        assertEquals(20, spareTenth.frameScores[9]);
        // The tenth frame's balls sit at indices 37 to 39: 6, the spare, then the bonus strike,
        // for 6 + 4 + 10 = 20.
        assertEquals("6/X", spareTenth.scoreLine.substring(37, 40));
        assertTrue(spareTenth.isFinished());
        BowlingScore openTenth = bowl(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4});
        assertTrue(openTenth.isFinished());
        // An open tenth frame ends the game after two balls, and with every earlier frame at 0 the
        // total is 7.
        assertEquals(7, openTenth.getMaxFrameScore());
        BowlingScore strikeTenth = bowl(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 3});
        assertTrue(!strikeTenth.isFinished());
        // After a strike and a 3 in the tenth frame a third ball is due, and it is rolled at the
        // pins left standing; the 7 makes a spare, for 10 + 3 + 7 = 20.
        assertTrue(!strikeTenth.needsNewRack());
        strikeTenth.roll(7);
        assertEquals("X3/", strikeTenth.scoreLine.substring(37, 40));
        assertEquals(20, strikeTenth.frameScores[9]);
    }
}
