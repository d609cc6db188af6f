package unnamed;

import java.util.Vector;

/**
 * Receives UI commands: set or append a text, fill, clear or remove a slot, load a part or an
 * image into it, start or play an animation, set a list, a pair or a named value, run a command.
 */
public interface UiCallback {
    void queueSetText(int textId, int widgetId, String value);
    void queueAppendText(int textId, int widgetId, String value);
    void queueClearSlot(int slotId);
    void queueLoadPart(int slotId, Part part, String textureUrl, int animIndex);
    void queueRemoveSlot(int slotId);
    void queueLoadImage(int slotId, String imageId);
    void queueSetSlotValue(int slotId, int value);
    void queueSetSlotFlag(int slotId, int flag);
    void queueStartAnim(int animId);
    void queueSetList(int widgetId, Vector items);
    void queuePlayAnim(int animId);
    void queueSetPair(int slotId, String key, String value);
    void queueSetNamedValue(int slotId, String key, int value);
    void queueCommand(String path);
}
