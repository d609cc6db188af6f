package unnamed;

/**
 * A piece of content loaded into a slot through UiCallback.queueLoadPart.
 */
public final class Part {
}
