package unnamed;

/**
 * The soft-key tokens: current for the left key, spare for the right key, previous as the left
 * token to fall back on while current is null.
 */
public abstract class EditCallback extends SaveableRecord {
    public Object current;
    public Object spare;
    public Object previous;

    public final void setCurrent(Object token) {
        current = token;
    }
}
