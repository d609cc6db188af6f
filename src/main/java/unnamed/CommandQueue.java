/*
 * Records UI update requests in a shared Vector for later processing, as tagged Object arrays.
 * Each public method builds an array that starts with a fixed Integer opcode from 0 to 13,
 * followed by its arguments in parameter order, and hands it to queueAdd. queueAdd appends it
 * while holding the Vector's own lock, so code that reads or drains queue has to lock the same
 * Vector to see whole entries.
 */
package unnamed;

import java.util.Vector;

public final class CommandQueue implements UiCallback {
    /**
     * Public and shared; entries keep their insertion order, and the first element of each entry
     * tells how many fields follow and of which types.
     */
    public Vector queue = new Vector();

    public final void queueSetText(int textId, int widgetId, String value) {
        // Opcode 0; for example queueSetText(5, 2, "Hi") appends {0, 5, 2, "Hi"}.
        queueAdd(new Object[]{new Integer(0), new Integer(textId), new Integer(widgetId), value});
    }

    public final void queueAppendText(int textId, int widgetId, String value) {
        queueAdd(new Object[]{new Integer(1), new Integer(textId), new Integer(widgetId), value});
    }

    public final void queueClearSlot(int slotId) {
        queueAdd(new Object[]{new Integer(2), new Integer(slotId)});
    }

    public final void queueLoadPart(int slotId, Part part, String textureUrl, int animIndex) {
        queueAdd(new Object[]{new Integer(3), new Integer(slotId), part, textureUrl, new Integer(animIndex)});
    }

    public final void queueRemoveSlot(int slotId) {
        queueAdd(new Object[]{new Integer(4), new Integer(slotId)});
    }

    public final void queueLoadImage(int slotId, String imageId) {
        queueAdd(new Object[]{new Integer(5), new Integer(slotId), imageId});
    }

    public final void queueSetSlotValue(int slotId, int value) {
        queueAdd(new Object[]{new Integer(6), new Integer(slotId), new Integer(value)});
    }

    public final void queueSetSlotFlag(int slotId, int flag) {
        queueAdd(new Object[]{new Integer(7), new Integer(slotId), new Integer(flag)});
    }

    public final void queueStartAnim(int animId) {
        queueAdd(new Object[]{new Integer(8), new Integer(animId)});
    }

    public final void queueSetList(int widgetId, Vector items) {
        queueAdd(new Object[]{new Integer(9), new Integer(widgetId), items});
    }

    public final void queuePlayAnim(int animId) {
        queueAdd(new Object[]{new Integer(10), new Integer(animId)});
    }

    public final void queueSetPair(int slotId, String key, String value) {
        queueAdd(new Object[]{new Integer(11), new Integer(slotId), key, value});
    }

    public final void queueSetNamedValue(int slotId, String key, int value) {
        queueAdd(new Object[]{new Integer(12), new Integer(slotId), key, new Integer(value)});
    }

    public final void queueCommand(String path) {
        queueAdd(new Object[]{new Integer(13), path});
    }

    /**
     * Locks the Vector object itself rather than this, so any reader that holds the same lock
     * across several steps never sees an entry appended between them.
     */
    private void queueAdd(Object task) {
        synchronized (this.queue) {
            this.queue.addElement(task);
        }
    }
}
