package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One bowler: name, kind (0 the player, 1 the computer), portrait. values holds the computer's
 * shot tuning: angle mean and deviation, position mean and deviation, power mean and deviation,
 * spin mean and deviation (all but the angle in 12-bit fixed point).
 */
public class GameStats {
    public static int[] values = {0, 24, 0, 1024, 311296, 16384, 0, 12288};
    public static boolean shotCopy;
    public String name = "";
    public int kind;
    public int width = 60;
    public boolean selected;
    public int value;
    private SpriteSet avatar;

    public GameStats(int kind) {
        this.kind = kind;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTimer(int millis, boolean on) {
    }

    public void setAvatar(SpriteSet avatar) {
        this.avatar = avatar;
    }

    public void draw(Graphics g, int x, int y, boolean flag) {
    }

    public void enable(int delta, boolean on) {
    }
}
