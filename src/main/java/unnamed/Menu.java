package unnamed;

/**
 * One menu table: a kind, a title, entries (wrapped text, id, target state), the two soft-key
 * tokens with their targets, and the state array data[0], also get(0): 0 kind, 1 next, 2 selected index,
 * 3 previous, 5 one-shot timeout in ms, 6 tick period in ms (-1 off), 7 selected id.
 */
public final class Menu {
    public final Object[] data = {new int[] {0, -1, 0, -1, 0, -1, -1, 0}};
    private final int[] state = (int[]) data[0];
    private char[][] title;
    private char[][][] items = new char[0][][];
    private int[] ids = new int[0];
    private int[] targets = new int[0];
    private Object leftToken;
    private int leftTarget = -2;
    private Object rightToken;
    private int rightTarget = -2;
    private Object secondary;

    public int[] get(int index) {
        return (int[]) data[index];
    }

    public void setKind(int kind) {
        state[0] = kind;
    }

    public int getType() {
        return state[0];
    }

    public void setCurrent(char[][] text) {
        title = text;
    }

    public char[][] getText() {
        return title;
    }

    public void setTarget(Object token, int target) {
        leftToken = token;
        leftTarget = target;
    }

    public void setAltTarget(Object token, int target) {
        rightToken = token;
        rightTarget = target;
    }

    public Object getCurrent() {
        return leftToken;
    }

    public Object getSecondary() {
        return rightToken;
    }

    public void setSecondary(Object value) {
        secondary = value;
    }

    /** The target state of a token: -2 advances, -1 goes to bindNodeWithData. */
    public int indexOf(Object token) {
        if (token != null && token == leftToken) {
            return leftTarget;
        }
        if (token != null && token == rightToken) {
            return rightTarget;
        }
        return -1;
    }

    public void setNext(int value) {
        state[1] = value;
    }

    public void setPrev(int value) {
        state[3] = value;
    }

    /** Starts with the first entry selected and both timers off. */
    public void finishBuild() {
        state[2] = 0;
        state[5] = -1;
        state[6] = -1;
        state[7] = ids.length > 0 ? ids[0] : 0;
    }

    public void setEntries(char[][][] texts, int[] entryIds, int[] targets) {
        items = texts;
        ids = entryIds;
        this.targets = targets;
        state[2] = 0;
    }

    public void setTargets(int[] targets) {
        this.targets = targets;
    }

    public void setEntry(int index, char[][] text, int id) {
        items[index] = text;
        ids[index] = id;
        if (index == state[2]) {
            state[7] = id;
        }
    }

    public void setEntryTarget(int index, int target) {
        targets[index] = target;
    }

    public int[] getTargets() {
        return targets;
    }

    /** The id of entry index. */
    public int getId(int index) {
        return ids[index];
    }

    public char[][][] getItems() {
        return items;
    }

    /** The number of entries; on a text page (kinds -10 and -3), the number of its lines. */
    public int getCount() {
        return state[0] == -10 || state[0] == -3 ? items[0].length : items.length;
    }

    public int getEntryIndex(int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedIndex() {
        return state[2];
    }

    public int getSelectedId() {
        return state[7];
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < ids.length) {
            state[2] = index;
            state[7] = ids[index];
        }
    }

    public int mark() {
        return state[2];
    }

    public void restore(int mark) {
        setSelectedIndex(mark);
    }

    public void setTimeout(int millis) {
        state[5] = millis;
    }

    public void setTickPeriod(int period) {
        state[6] = period;
    }
}
