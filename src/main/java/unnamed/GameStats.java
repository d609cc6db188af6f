package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One bowler: name, kind (0 the player, 1 the computer), portrait. values holds the computer's
 * shot tuning: angle mean and deviation, position mean and deviation, power mean and deviation,
 * spin mean and deviation (all but the angle in 12-bit fixed point).
 *
 * The portrait is 100 x 212 px, its layers placed as the avatar editor places them. value picks
 * the face: 0 plain, 1 happy, 2 unhappy.
 */
public class GameStats {
    public static int[] values = {0, 24, 0, 1024, 311296, 16384, 0, 12288};
    public static boolean shotCopy;
    public String name = "";
    public int kind;
    public int width = 100;
    public boolean selected;
    public int value;
    private SpriteSet avatar;
    private Animation animation;
    /** renderAvatar's layers (0 body, 1 face, 4 hair) and renderFaces' eyes, mouths, brows. */
    private Image[] layers;
    private Image[] faces;
    private long timerEnd;

    public GameStats(int kind) {
        this.kind = kind;
    }

    /**
     * Builds the portrait from 12 bytes of avatar data in the saved form: the player's
     * GameScreen.getAvatarData() or a computer's AvatarEditor.presetFor(level). Without it, draw
     * builds the portrait from those by kind.
     */
    public void setPortrait(byte[] data) {
        layers = AvatarEditor.renderAvatar(data);
        faces = AvatarEditor.renderFaces(data);
    }

    public void setValue(int value) {
        this.value = value;
    }

    /** On: the happy face for the next millis ms (the opponent's greeting on the intro); off ends it. */
    public void setTimer(int millis, boolean on) {
        timerEnd = on ? System.currentTimeMillis() + millis : 0L;
    }

    /** An animation (anchored at the portrait's bottom left) drawn instead of the portrait; null clears it. */
    public void setAvatar(SpriteSet avatar) {
        this.avatar = avatar;
        animation = avatar == null ? null : new Animation(avatar, 0, false);
    }

    /** Draws the portrait with its top left at x, y. The flag, false only on the intro, changes nothing. */
    public void draw(Graphics g, int x, int y, boolean flag) {
        if (animation != null) {
            animation.paint(g, x, y + 212);
        } else {
            if (layers == null) {
                setPortrait(kind == 0 ? GameScreen.instance.getAvatarData() : AvatarEditor.presetFor(GameScreen.instance.getLevel()));
            }
            int face = timerEnd > System.currentTimeMillis() ? 1 : value == 1 || value == 2 ? value : 0;
            // The editor's order and offsets: body, face, eyes, mouth, hair, brows.
            drawLayer(g, layers[0], x + 4, y + 137);
            drawLayer(g, layers[1], x + 20, y + 79);
            drawLayer(g, faces[face], x + 26, y + 98);
            drawLayer(g, faces[3 + face], x + 46, y + 126);
            drawLayer(g, layers[4], x + 2, y + 48);
            drawLayer(g, faces[6 + face], x + 35, y + 89);
        }
        if (selected) {
            g.setColor(16777215);
            g.drawRect(x, y, width - 1, 211);
        }
    }

    private static void drawLayer(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Advances the animation set by setAvatar while on. */
    public void animate(int delta, boolean on) {
        if (on && animation != null) {
            animation.advanceBy(delta);
        }
    }
}
