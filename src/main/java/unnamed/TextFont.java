package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text face over the device font. The style argument holds lcdui Font bits: face 64
 * proportional, size 8 small / 0 medium / 16 large, style 1 bold (72 small plain, 73 small bold,
 * 64 medium plain, 81 large bold).
 */
public final class TextFont {
    private final Font font;

    public TextFont(int bits) {
        font = Font.getFont(bits & 96, bits & 7, bits & 24);
    }

    public int getHeight2() {
        return font.getHeight();
    }

    public int getCharsWidth(char[] text, int offset, int length) {
        return font.charsWidth(text, offset, length);
    }

    public void drawText(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        g.setFont(font);
        g.drawChars(text, offset, length, x, y, anchor);
    }
}
