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

    public SpriteSet getSpriteSet(int id) {
        Object entry = entries.get(new Integer(id));
        return entry instanceof SpriteSet ? (SpriteSet) entry : null;
    }

    /** Drops what the result screens add: the firework set and images 133-180. */
    public void clear() {
        for (int id = 133; id <= 180; id++) {
            entries.remove(new Integer(id));
        }
    }
}
