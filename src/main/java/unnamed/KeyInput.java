/*
 * Device key events become flags per key index. keyPressed and keyReleased go through toIndex and
 * also set whatever index mapKey returns. setKey writes pressedKeys under lock, while isPressed
 * and isTapped read heldKeys. initKeyArrays must run before any key event or query, because both
 * arrays are null until then. hideNotify and showNotify move state under the canvas's own monitor
 * and wake a thread waiting on it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the game's 23 key indexes: 0-9 digits, 10 '*', 11 '#', 14 fire,
 * 15 up, 16 down, 17 left, 18 right, 19 clear, 20 back, 21 left soft key, 22 right soft key.
 * Each index keeps bit 1 pressed, bit 2 released and bit 4 seen; the loop copies them to
 * heldKeys once per frame under lock.
 */
public abstract class KeyInput extends Canvas implements Runnable {
    /**
     * These are ordered to match indexes 0-11 from toIndex.
     */
    public static final char[] keyCodes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
    /**
     * Guards the key arrays, separate from the monitor on this that guards state.
     */
    protected final Object lock = new Object();
    protected byte[] pressedKeys;
    protected byte[] heldKeys;
    /** 0 running, 1 pause asked, 2 paused, 3 resume asked. */
    protected int state;
    public volatile boolean active;

    abstract void collectKey(int keyCode);

    public abstract int mapKey(int key);

    public abstract void onDestroy();

    /**
     * New arrays drop every flag at once.
     */
    protected final void initKeyArrays() {
        synchronized (lock) {
            pressedKeys = new byte[23];
            heldKeys = new byte[23];
        }
    }

    /** Drops every key held when the game was hidden or shown again. */
    protected final void onInit() {
        initKeyArrays();
    }

    public final boolean isPressed(int key) {
        // Bit 4 (seen) hides a press: 1 and 3 read as pressed, 5 does not.
        return (heldKeys[key] & 5) == 1;
    }

    public final boolean isTapped(int key) {
        return (heldKeys[key] & 2) != 0;
    }

    private int toIndex(int keyCode) {
        // '7' gives 7.
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode - '0';
        }
        switch (keyCode) {
            case '*':
                return 10;
            case '#':
                return 11;
            // These fixed negative codes are checked before game actions.
            case -6:
                return 21;
            case -7:
                return 22;
            case -8:
                return 19;
            case -11:
                return 20;
            default:
                break;
        }
        int action;
        // getGameAction may throw on a code it doesn't know; such a key is unmapped.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return -1;
        }
        switch (action) {
            case FIRE:
                return 14;
            case UP:
                return 15;
            case DOWN:
                return 16;
            case LEFT:
                return 17;
            case RIGHT:
                return 18;
            default:
                return -1;
        }
    }

    private void setKey(int index, boolean down) {
        // Rejects the -1 from toIndex and any out-of-range mapKey result.
        if (index < 0 || index >= 23) {
            return;
        }
        synchronized (lock) {
            if (down) {
                // Writing 1 clears the release and seen bits of any earlier press.
                pressedKeys[index] = 1;
            } else if (pressedKeys[index] != 0) {
                pressedKeys[index] |= 2;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        // Receives the raw code even for unmapped keys.
        collectKey(keyCode);
        int index = toIndex(keyCode);
        setKey(index, true);
        if (index >= 0) {
            // One key can also set a second index.
            setKey(mapKey(index), true);
        }
    }

    protected void keyReleased(int keyCode) {
        int index = toIndex(keyCode);
        setKey(index, false);
        if (index >= 0) {
            setKey(mapKey(index), false);
        }
    }

    protected void hideNotify() {
        synchronized (this) {
            // A pause is asked only from running, so repeated hides do nothing.
            if (state == 0) {
                state = 1;
            }
        }
    }

    protected void showNotify() {
        synchronized (this) {
            if (state == 1 || state == 2) {
                state = 3;
                // Wakes one thread waiting on this canvas's monitor.
                notify();
            }
        }
    }
}
