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

    public abstract String getDefaultName();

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

    /** Menu 56, the tournament won: as menu 55, with the cup's name under the text. */
    public void paintTournamentWon(Graphics g) {
        GameScreen game = (GameScreen) this;
        game.paintTable(g, store, 56);
        if (game.getLabels() == null) {
            game.setLabels(game.loadTextLines(1));
        }
        char[] cup = StringTable.formatLines(game.getFont(), game.getText(345, game.getLabels(), 1), 240,
            new char[][] {game.getText(341 + game.getMode(), game.getLabels(), 1)})[0];
        game.getFont().drawText(g, cup, 0, cup.length, 170, 320 - 3 * game.getFont().getHeight2(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Menu 54, one notice a page: its title (soundQueue), the trophy's or colour's name (the
     * caption, the cup, or the second colour), the trophy image and the description (imageQueue).
     * Building the page has moved queueIndex past the notice shown.
     */
    public void paintNotice(Graphics g) {
        GameScreen game = (GameScreen) this;
        game.paintTable(g, store, 54);
        int index = RaceScreen.queueIndex - 1;
        int id = ((Integer) RaceScreen.dialogQueue.elementAt(index << 1)).intValue();
        char[] name = pendingSubtitle != null ? pendingSubtitle : pendingTitle;
        if (id < 3) {
            if (game.getLabels() == null) {
                game.setLabels(game.loadTextLines(1));
            }
            name = StringTable.formatLines(game.getFont(), game.getText(345, game.getLabels(), 1), 240,
                new char[][] {game.getText(341 + id, game.getLabels(), 1)})[0];
        }
        TextFont font = game.getFont();
        int y = game.getImage().getHeight() + 16;
        char[][] lines = {(char[]) RaceScreen.soundQueue.elementAt(index), name};
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                g.setColor(16777215);
                font.drawText(g, lines[i], 0, lines[i].length, 120, y, Graphics.TOP | Graphics.HCENTER);
                y += font.getHeight2() + 3;
            }
        }
        if (pageImage != null) {
            g.drawImage(pageImage, 120, y + 4, Graphics.TOP | Graphics.HCENTER);
            y += pageImage.getHeight() + 12;
        }
        lines = StringTable.formatLines(font, (char[]) RaceScreen.imageQueue.elementAt(index), 228, null);
        MenuScreen2.drawLines(g, font, lines, 6, y, 228, 0, lines.length, true);
    }
}
