package unnamed;

/**
 * The options layer that the menu screens reach sound through.
 */
public abstract class OptionBase extends MenuScreen {
}
