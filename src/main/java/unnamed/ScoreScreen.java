package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hooks the menu and result screens call and GameScreen answers.
 */
public abstract class ScoreScreen extends OptionBase {
    public boolean dirtyFlag;

    public abstract boolean getShowTutorial();

    public abstract void setShowTutorial(boolean show);

    public abstract void setPlayerName(String name);

    public abstract void setCoins(int coins);

    public abstract void setLevel(int level);

    public abstract void setSlots(Sprite[] slots);

    public abstract String getLabel();

    public abstract String getNameLabel();

    protected abstract void loadDefaultName();

    public abstract void setMode(int mode);

    public abstract int getBonus(int index);

    public abstract void setBonus(int index, int value);

    public abstract void setCompleted(boolean completed);

    public abstract void prepareGame();

    public abstract char[][] getLabels();

    /** Reset stats also locks again what was unlocked. */
    public final void resetProgress() {
        for (int i = 0; i < 10; i++) {
            ((GameScreen) this).setUnlocked(i, false);
        }
    }

    public final void clearLines() {
    }

    public void getBonus(Graphics g) {
    }

    public void handleAction(Graphics g) {
    }
}
