package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images (as SpriteImage) and sprite sets by numeric id. Images added once keep their PNG bytes
 * for palette swaps.
 */
public final class SpriteSetManager {
    public final Hashtable entries = new Hashtable();
    private final Hashtable bytes = new Hashtable();

    public void addImage(int id, String path) {
        entries.put(new Integer(id), new SpriteImage(path));
    }

    public void addAnimImage(int id, String path) {
        addImage(id, path);
    }

    public void addImageOnce(int id, String path) {
        Integer key = new Integer(id);
        byte[] data = ResourceLoader.readResource(path);
        if (data == null) {
            return;
        }
        bytes.put(key, data);
        entries.put(key, new SpriteImage(Image.createImage(data, 0, data.length)));
    }

    public void putImage(int id, Image image) {
        entries.put(new Integer(id), new SpriteImage(image));
    }

    public Image getImage(int id) {
        Object entry = entries.get(new Integer(id));
        return entry instanceof SpriteImage ? ((SpriteImage) entry).image : null;
    }

    /** The PNG bytes of an image added once, while it is still registered. */
    public byte[] getBytes(int id) {
        Integer key = new Integer(id);
        return entries.containsKey(key) ? (byte[]) bytes.get(key) : null;
    }

    /** Sets 174-180, the player's avatar animations, are built when first asked for. */
    public SpriteSet getSpriteSet(int id) {
        Integer key = new Integer(id);
        if (id >= 174 && id <= 180 && !entries.containsKey(key)) {
            entries.put(key, avatarSet(id));
        }
        Object entry = entries.get(key);
        return entry instanceof SpriteSet ? (SpriteSet) entry : null;
    }

    /**
     * Per set, the (dx, dy) of each frame: 174 a head shake and 175 a slump (lost), 176 standing
     * (after a round win), 177 the same, 178 a jump and 179 a sway (round won), 180 the trophy
     * raised.
     */
    private static final int[][] MOVES = {
        {-3, 0, 3, 0, -3, 0, 3, 0, 0, 0},
        {0, 0, 0, 2, 0, 4, 0, 6},
        {0, 0},
        {0, 0},
        {0, 0, 0, -10, 0, -18, 0, -10, 0, 0, 0, -10, 0, -18, 0, -10, 0, 0},
        {-4, 0, 0, 0, 4, 0, 0, 0, -4, 0, 0, 0, 4, 0, 0, 0},
        {0, 0, 0, -6, 0, -12, 0, -6, 0, 0, 0, -6, 0, -12, 0, -6, 0, 0}};
    /** Where GameStats.draw puts the portrait's layers: body, face, eyes, mouth, hair, brows. */
    private static final int[] LAYER_X = {4, 20, 26, 46, 2, 35};
    private static final int[] LAYER_Y = {137, 79, 98, 126, 48, 89};

    /**
     * The player's portrait (the unhappy face for 174 and 175, the happy one for the others) as
     * frames anchored at the screen's bottom left, where the result screens paint them, with the
     * portrait where menu 55 draws it: 7 px right, a footer above the bottom. Set 180 has 11
     * images, image 10 being the trophy the win screen puts in, held up on the right.
     */
    private static SpriteSet avatarSet(int id) {
        GameScreen game = GameScreen.instance;
        byte[] data = game.getAvatarData();
        Image[] layers = AvatarEditor.renderAvatar(data);
        Image[] faces = AvatarEditor.renderFaces(data);
        int face = id < 176 ? 2 : 1;
        Image[] parts = {layers[0], layers[1], faces[face], faces[3 + face], layers[4], faces[6 + face]};
        SpriteImage[] images = new SpriteImage[11];
        for (int i = 0; i < images.length; i++) {
            images[i] = new SpriteImage(i < parts.length ? parts[i] : null);
        }
        int[] moves = MOVES[id - 174];
        int count = id == 180 ? 7 : 6;
        short[] delays = new short[moves.length / 2];
        int[] frames = new int[delays.length * (1 + 3 * count)];
        int bottom = -212 - game.getFont().getHeight2() - 7;
        for (int f = 0, at = 0; f < delays.length; f++) {
            delays[f] = (short) (id == 176 || id == 177 ? 1000 : 120);
            frames[at++] = count;
            for (int i = 0; i < count; i++) {
                frames[at++] = i < 6 ? i : 10;
                frames[at++] = moves[2 * f] + (i < 6 ? 7 + LAYER_X[i] : 84);
                frames[at++] = moves[2 * f + 1] + bottom + (i < 6 ? LAYER_Y[i] : 70);
            }
        }
        return new SpriteSet(delays, frames, images);
    }

    /** Drops what the result screens add: the firework set, images 133-163 and sets 174-180. */
    public void clear() {
        for (int id = 133; id <= 180; id++) {
            entries.remove(new Integer(id));
        }
    }
}
