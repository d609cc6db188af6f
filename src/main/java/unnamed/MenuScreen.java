/*
 * Builds and handles the in-game options, round-intro and end-of-race screens, which are keyed by
 * integer state ids. buildScreen assembles a Menu for a state through setup, addEntry and build,
 * or through createStep for the step states. applyAction reacts to an activated entry, and
 * onSelect reacts to soft-key tokens, which it compares by identity with the get*Token objects.
 * The class casts itself to GameScreen, OptionBase, MenuCanvas and ScoreScreen, so the concrete
 * subclass has to be all of these. Static fields on GameScreen, RaceScreen and MenuScreen2 carry
 * progress between screens: state 54 pages through trophy pairs, then 57 and 58 go through the
 * players, then 60.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class MenuScreen extends LocaleText {
    /**
     * Player values stashed on entering state 52 and written back on the next build of state 49.
     */
    private int savedValue0;
    private int savedValue1;
    /**
     * Trophy image for the current page of state 54, decoded before that state is rebuilt and
     * cleared when the pages run out.
     */
    public Image pageImage;
    private boolean valuesSaved;
    public Image overlayImage;
    public Image frameImage;
    public char[] pendingTitle;
    public char[] pendingSubtitle;
    public char[] pendingText;
    /**
     * Avatar sprite data; cleared when leaving through states 55 or 56, and set to a random set
     * when state 60 is entered from 58.
     */
    public SpriteSet avatarSet;
    public Animation avatarView;
    public Animation[] avatarViews;

    protected final Menu buildScreen(int state) {
        Menu menu = null;
        char[] emptyText = new char[0];
        // returnToMenu is a one-shot flag: it is cleared here, and while it was set, state 49 uses
        // the saved selection and focus instead of the skip and back tokens.
        boolean skipMenu = true;
        if (GameScreen.returnToMenu) {
            GameScreen.returnToMenu = false;
            skipMenu = false;
        }
        switch (state) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                menu = createStep(state, 51);
                break;
            case 49:
                GameScreen.dirty = true;
                // Entry ids are 0 and 2 to 9; ids 2 to 4 exist only on devices with sensors.
                // Entries 7, 8 and 9 name states 52, 51 and 50, which this method also builds.
                setup(49, -2, getText(4, getOptionLabels(), 0), -2, -1, skipMenu ? getSkipToken() : GameScreen.savedSelection, skipMenu ? getBackToken() : GameScreen.savedFocus);
                addEntry(49, 0, getText(1, getOptionLabels(), 0), null, -1);
                if (GameScreen.hasSensor) {
                    // Each toggle label shows the current setting, for example text 168 while tilt
                    // is on and 169 while it is off; the same holds for the sound and effects
                    // entries below.
                    addEntry(49, 2, GameScreen.sensorTilt ? getText(168, getOptionLabels(), 0) : getText(169, getOptionLabels(), 0), null, -1);
                    addEntry(49, 3, GameScreen.sensorShake ? getText(170, getOptionLabels(), 0) : getText(171, getOptionLabels(), 0), null, -1);
                    addEntry(49, 4, GameScreen.sensorTouch ? getText(172, getOptionLabels(), 0) : getText(173, getOptionLabels(), 0), null, -1);
                }
                addEntry(49, 5, ((OptionBase) this).soundEnabled ? getText(52, getOptionLabels(), 0) : getText(53, getOptionLabels(), 0), null, -1);
                addEntry(49, 6, GameScreen.sfxOn ? getText(54, getOptionLabels(), 0) : getText(55, getOptionLabels(), 0), null, -1);
                addEntry(49, 7, getText(5, getOptionLabels(), 0), null, 52);
                addEntry(49, 8, getText(51, getOptionLabels(), 0), null, 51);
                addEntry(49, 9, getText(3, getOptionLabels(), 0), null, 50);
                menu = build();
                // Returning to 49 after state 52 writes back the values that 52 zeroed; the second
                // player is written only when there is more than one.
                if (valuesSaved) {
                    GameScreen gameScreen = (GameScreen) this;
                    gameScreen.board.players[0].setValue(savedValue0);
                    if (RaceScreen.DEFAULT_PLAYERS > 1) {
                        gameScreen.board.players[1].setValue(savedValue1);
                    }
                    valuesSaved = false;
                }
                break;
            case 50:
                setup(50, -3, null, -1, 49, getDoneToken(), getExitToken());
                addEntry(50, 0, getText(2, getOptionLabels(), 0), null, -4);
                menu = build();
                break;
            case 51:
            case 59:
                menu = createStep(state, 49);
                break;
            case 52:
                // The values are saved only once, so entering 52 again does not overwrite them
                // with the zeros set here.
                if (!valuesSaved) {
                    GameScreen gameScreen = (GameScreen) this;
                    savedValue0 = gameScreen.board.players[0].value;
                    gameScreen.board.players[0].setValue(0);
                    if (RaceScreen.DEFAULT_PLAYERS > 1) {
                        savedValue1 = gameScreen.board.players[1].value;
                        gameScreen.board.players[1].setValue(0);
                    }
                    valuesSaved = true;
                }
                menu = createStep(state, 49);
                break;
            case 53: {
                GameStats gameStats = ((GameScreen) this).board.players[1];
                char[][] args = new char[3][];
                // Message arguments are the round number, a count chosen from the mode, and player
                // 1's name: with roundWins 2 and mode 1 they are "3" and "4", and any mode other
                // than 0 or 1 gives 5.
                args[0] = Integer.toString(RaceScreen.roundWins + 1).toCharArray();
                int mode = GameScreen.instance.getMode();
                args[1] = Integer.toString(mode == 0 ? 3 : mode == 1 ? 4 : 5).toCharArray();
                args[2] = gameStats.name.toCharArray();
                // Starts player 1's 5000 timer with true; both ways out of state 53 call it again
                // with false.
                gameStats.setTimer(5000, true);
                setup(53, -3, getText(126, getOptionLabels(), 0), -1, -1, getSelectToken(), getBackToken());
                addEntry(53, 0, getText(127, getOptionLabels(), 0), args, -1);
                menu = build();
                break;
            }
            case 54:
                this.pendingSubtitle = null;
                this.pendingTitle = null;
                // dialogQueue holds pairs: an Integer code at 2 × queueIndex and a char[] at the
                // next index. Codes below 19 use text 68 and take that char[] as the subtitle;
                // other codes use text 107 and no subtitle.
                if (((Integer) RaceScreen.dialogQueue.elementAt(RaceScreen.queueIndex << 1)).intValue() < 19) {
                    setup(54, -3, getText(68, getOptionLabels(), 0), -1, -1, getSelectToken(), null);
                    this.pendingSubtitle = (char[]) RaceScreen.dialogQueue.elementAt((RaceScreen.queueIndex << 1) + 1);
                    this.pendingText = getText(68, getOptionLabels(), 0);
                } else {
                    setup(54, -3, getText(107, getOptionLabels(), 0), -1, -1, getSelectToken(), null);
                    this.pendingText = getText(107, getOptionLabels(), 0);
                }
                // For codes 19 and 23, the title is taken from soundQueue at queueIndex + 1 and
                // removed from it. With queueIndex 0 and code 23, element 1 of soundQueue becomes
                // the title, and queueIndex ends at 1 after the increment below.
                if (((Integer) RaceScreen.dialogQueue.elementAt(RaceScreen.queueIndex << 1)).intValue() == 19
                        || ((Integer) RaceScreen.dialogQueue.elementAt(RaceScreen.queueIndex << 1)).intValue() == 23) {
                    RaceScreen.queueIndex++;
                    this.pendingTitle = (char[]) RaceScreen.soundQueue.elementAt(RaceScreen.queueIndex);
                    RaceScreen.soundQueue.removeElementAt(RaceScreen.queueIndex);
                    RaceScreen.queueIndex--;
                }
                // Moves to the next pair, so the size check in applyAction and onSelect looks at
                // the following page.
                RaceScreen.queueIndex++;
                addEntry(54, 0, emptyText, null, -1);
                menu = build();
                break;
            case 55:
                GameScreen.instance.formatLabel(1, 2);
                setup(55, -3, getText(132, getOptionLabels(), 0), -1, -1, getSelectToken(), null);
                addEntry(55, 0, emptyText, null, -1);
                menu = build();
                break;
            case 56:
                GameScreen.instance.formatLabel(1, 2);
                setup(56, -3, getText(131, getOptionLabels(), 0), -1, -1, getSelectToken(), null);
                addEntry(56, 0, emptyText, null, -1);
                menu = build();
                break;
            case 57:
                // State 57 always starts from the first player.
                MenuScreen2.selectedSlot = 0;
                setup(57, -10, getText(129, getOptionLabels(), 0), -1, -1, getSelectToken(), null);
                addEntry(57, 0, emptyText, null, -4);
                menu = build();
                break;
            case 58:
                setup(58, -3, getText(129, getOptionLabels(), 0), -1, -1, getSelectToken(), getBackToken());
                addEntry(58, 0, emptyText, null, -4);
                menu = build();
                break;
            case 60:
                setup(60, -3, getText(4, getOptionLabels(), 0), -2, -1, getDoneToken(), getExitToken());
                addEntry(60, 0, "".toCharArray(), null, -1);
                menu = build();
                break;
            default:
                break;
        }
        // Cleared after every build, so the saved selection and focus reach only the first build
        // of 49 after returnToMenu.
        GameScreen.savedSelection = null;
        GameScreen.savedFocus = null;
        return menu;
    }

    public final void applyAction(Menu menu, int action) {
        int id = menu.getSelectedId();
        switch (action) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // In the step states, activation first advances the current frame; nothing else
                // happens until isFrameDone reports true.
                if (!isFrameDone()) {
                    advance();
                    return;
                }
                break;
            case 49:
                // Entry 0 asks to quit and leaves the menu.
                if (id == 0) {
                    GameScreen.quitRequested = true;
                    nextStep();
                    return;
                }
                if (id == 2) {
                    GameScreen.sensorTilt = !GameScreen.sensorTilt;
                    // Rebuilding 49 in place refreshes the toggle label; the store mark is taken
                    // before the rebuild and restored after it.
                    int mark = store.mark();
                    enterState(49);
                    store.restore(mark);
                    return;
                }
                if (id == 3) {
                    GameScreen.sensorShake = !GameScreen.sensorShake;
                    int mark = store.mark();
                    enterState(49);
                    store.restore(mark);
                    return;
                }
                if (id == 4) {
                    GameScreen.sensorTouch = !GameScreen.sensorTouch;
                    int mark = store.mark();
                    enterState(49);
                    store.restore(mark);
                    return;
                }
                // This toggle resets the game before the rebuild. playSound(4, 0) runs after the
                // rebuild, and only when sound is now on.
                if (id == 5) {
                    ((OptionBase) this).setSoundEnabled(!((OptionBase) this).soundEnabled);
                    ((GameScreen) this).resetGame(-1);
                    int mark = store.mark();
                    enterState(49);
                    store.restore(mark);
                    if (((OptionBase) this).soundEnabled) {
                        ((OptionBase) this).playSound(4, 0);
                    }
                    return;
                }
                // The effects toggle also resets the game before the rebuild, but it plays no
                // confirmation sound.
                if (id == 6) {
                    GameScreen.sfxOn = !GameScreen.sfxOn;
                    ((GameScreen) this).resetGame(-1);
                    int mark = store.mark();
                    enterState(49);
                    store.restore(mark);
                    return;
                }
                break;
            // Does the same as the select key on state 53 in onSelect.
            case 53: {
                GameScreen gameScreen = (GameScreen) this;
                nextStep();
                gameScreen.setShowTutorial(true);
                gameScreen.board.players[1].setTimer(5000, false);
                return;
            }
            case 54:
                // Another page exists while both elements of the pair at queueIndex are present.
                // Its trophy image is getBytes(26) with the palette of that trophy, decoded before
                // 54 is rebuilt. Image.createImage throws if the result is not valid image data. When
                // the pairs run out, queueIndex restarts at 0 and the flow goes to 57.
                if (RaceScreen.dialogQueue.size() > (RaceScreen.queueIndex << 1) + 1) {
                    byte[] imageData = ByteUtil.applyPalette(((GameScreen) this).getBytes(26), ResourceLoader.readResource(TrophyPanel.getTrophyImagePath(((Integer) RaceScreen.dialogQueue.elementAt(RaceScreen.queueIndex << 1)).intValue())));
                    pageImage = Image.createImage(imageData, 0, imageData.length);
                    enterState(54);
                    return;
                }
                RaceScreen.queueIndex = 0;
                pageImage = null;
                enterState(57);
                return;
            // The avatar data is always released. Only a won race with roundWins other than 5
            // locks input, sets phase 13 and leaves; otherwise the menu stays.
            case 55: {
                GameScreen gameScreen = (GameScreen) this;
                avatarSet = null;
                avatarView = null;
                avatarViews = null;
                GameScreen.instance.spriteSets.clear();
                gameScreen.board.players[0].setAvatar(null);
                if (gameScreen.board.raceWon && RaceScreen.roundWins != 5) {
                    gameScreen.board.inputLocked = true;
                    gameScreen.board.phase = 13;
                    gameScreen.dirtyFlag = true;
                    if (isOnlineEnabled() && !isSubscribed()) {
                        // fixed-point (12 fractional bits) ratio of bonus 2 to the square root of bonus 1
                        int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                        gameScreen.board.players[0].name.toCharArray();
                        ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                    }
                    reset();
                    prevFrame();
                    nextStep();
                    // Destination 4 when online features are on without a subscription, otherwise
                    // 9.
                    goToState(!isSubscribed() && isOnlineEnabled() ? 4 : 9);
                }
                return;
            }
            // Always leaves: it prepares a new game and goes to 4 or, with warningShown set, to 3.
            case 56: {
                GameScreen gameScreen = (GameScreen) this;
                avatarSet = null;
                avatarView = null;
                avatarViews = null;
                GameScreen.instance.spriteSets.clear();
                gameScreen.board.players[0].setAvatar(null);
                reset();
                prevFrame();
                nextStep();
                gameScreen.prepareGame();
                if (isOnlineEnabled() && !isSubscribed()) {
                    int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                    gameScreen.board.players[0].name.toCharArray();
                    ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                }
                if (!isSubscribed() && isOnlineEnabled()) {
                    goToState(4);
                } else {
                    GameScreen.warningShown = true;
                    goToState(3);
                }
                gameScreen.setShowTutorial(false);
                break;
            }
            // Disposes the board before leaving to state 9, as the done key on state 60 does.
            case 60:
                GameScreen.instance.board.dispose();
                reset();
                prevFrame();
                nextStep();
                goToState(9);
                return;
            default:
                break;
        }
    }

    /**
     * key is compared with ==, so only the exact objects returned by the get*Token methods match.
     */
    public final void onSelect(int id, Object key) {
        switch (id) {
            case 49:
                // On the options menu only back reacts; every other key is ignored here.
                if (key == getBackToken()) {
                    nextStep();
                    return;
                }
                break;
            case 50:
                // Done leaves to state 3, saving progress first in a tournament match; any other
                // key rebuilds state 49.
                if (key == getDoneToken()) {
                    GameScreen gameScreen = (GameScreen) this;
                    if (RaceScreen.tournamentMatch) {
                        // In a tournament match, done on state 50 does two things before saving progress.
                        // On the computer's turn in mode FALLING, ROLLING or 15, the current player's
                        // scoreboard moves to its next frame at index 0.
                        if (!gameScreen.board.playerTurn && (gameScreen.board.mode == RaceScreen.FALLING || gameScreen.board.mode == RaceScreen.ROLLING || gameScreen.board.mode == 15)) {
                            // Moves to the following frame and restarts its index at 0.
                            gameScreen.board.scoreboards[gameScreen.board.currentPlayer].setFrame(gameScreen.board.scoreboards[gameScreen.board.currentPlayer].frame + 1);
                            gameScreen.board.scoreboards[gameScreen.board.currentPlayer].frameIndex = 0;
                        }
                        gameScreen.board.saveProgress();
                    }
                    reset();
                    prevFrame();
                    nextStep();
                    goToState(3);
                    return;
                }
                enterState(49);
                return;
            case 53: {
                GameScreen gameScreen = (GameScreen) this;
                // Select continues the round. Back also stops the timer but returns to state 3 and
                // loads the title image when none is set.
                if (key == getSelectToken()) {
                    nextStep();
                    gameScreen.setShowTutorial(true);
                    gameScreen.board.players[1].setTimer(5000, false);
                    break;
                }
                if (key == getBackToken()) {
                    prevFrame();
                    nextStep();
                    gameScreen.setShowTutorial(true);
                    gameScreen.board.players[1].setTimer(5000, false);
                    goToState(3);
                    if (gameScreen.getImage() == null) {
                        gameScreen.setImage(ResourceLoader.loadImage("/title.png"));
                    }
                }
                return;
            }
            case 54:
                if (key == getSelectToken()) {
                    // Same paging as in applyAction: another trophy page while a full pair
                    // remains, else queueIndex returns to 0 and the flow moves on to 57.
                    if (RaceScreen.dialogQueue.size() > (RaceScreen.queueIndex << 1) + 1) {
                        byte[] imageData = ByteUtil.applyPalette(((GameScreen) this).getBytes(26), ResourceLoader.readResource(TrophyPanel.getTrophyImagePath(((Integer) RaceScreen.dialogQueue.elementAt(RaceScreen.queueIndex << 1)).intValue())));
                        pageImage = Image.createImage(imageData, 0, imageData.length);
                        enterState(54);
                        return;
                    }
                    RaceScreen.queueIndex = 0;
                    pageImage = null;
                    enterState(57);
                    return;
                }
                break;
            case 55: {
                GameScreen gameScreen = (GameScreen) this;
                // The avatar data is released for every key, including back.
                avatarSet = null;
                avatarView = null;
                avatarViews = null;
                GameScreen.instance.spriteSets.clear();
                gameScreen.board.players[0].setAvatar(null);
                // Select after a won race, when roundWins is not 5, locks input and leaves to 4 or
                // 9.
                if (key == getSelectToken() && gameScreen.board.raceWon && RaceScreen.roundWins != 5) {
                    gameScreen.board.inputLocked = true;
                    gameScreen.board.phase = 13;
                    gameScreen.dirtyFlag = true;
                    if (isOnlineEnabled() && !isSubscribed()) {
                        int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                        gameScreen.board.players[0].name.toCharArray();
                        ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                    }
                    reset();
                    prevFrame();
                    nextStep();
                    goToState(!isSubscribed() && isOnlineEnabled() ? 4 : 9);
                    return;
                }
                // Any key other than back after a lost race reaches the same destination and also
                // turns the tutorial off; back, or select after a race won when roundWins is 5,
                // leaves the menu in place.
                if (key != getBackToken() && !gameScreen.board.raceWon) {
                    if (isOnlineEnabled() && !isSubscribed()) {
                        int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                        gameScreen.board.players[0].name.toCharArray();
                        ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                    }
                    reset();
                    prevFrame();
                    nextStep();
                    goToState(!isSubscribed() && isOnlineEnabled() ? 4 : 9);
                    gameScreen.setShowTutorial(false);
                }
                break;
            }
            case 56:
                // Like activation of state 56, but it also clears the score lines before leaving.
                if (key == getSelectToken()) {
                    GameScreen gameScreen = (GameScreen) this;
                    avatarSet = null;
                    avatarView = null;
                    avatarViews = null;
                    GameScreen.instance.spriteSets.clear();
                    ((ScoreScreen) GameScreen.instance).clearLines();
                    gameScreen.board.players[0].setAvatar(null);
                    reset();
                    prevFrame();
                    nextStep();
                    gameScreen.prepareGame();
                    if (isOnlineEnabled() && !isSubscribed()) {
                        int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                        gameScreen.board.players[0].name.toCharArray();
                        ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                    }
                    if (!isSubscribed() && isOnlineEnabled()) {
                        goToState(4);
                    } else {
                        GameScreen.warningShown = true;
                        goToState(3);
                    }
                    gameScreen.setShowTutorial(false);
                    return;
                }
                break;
            case 57:
                if (key == getSelectToken()) {
                    reset();
                    prevFrame();
                    // With several players the slot advances modulo the player count and 58 opens,
                    // so with 2 players slot 0 becomes 1; a single player goes straight to 3.
                    if (RaceScreen.DEFAULT_PLAYERS > 1) {
                        MenuScreen2.selectedSlot = (MenuScreen2.selectedSlot + 1) % RaceScreen.DEFAULT_PLAYERS;
                        enterState(58);
                        return;
                    }
                    goToState(3);
                    return;
                }
                break;
            case 58: {
                GameScreen gameScreen = (GameScreen) this;
                // Back advances the slot the same way and returns to 57; with 2 players slot 1
                // wraps to 0.
                if (key == getBackToken()) {
                    reset();
                    prevFrame();
                    MenuScreen2.selectedSlot = (MenuScreen2.selectedSlot + 1) % RaceScreen.DEFAULT_PLAYERS;
                    enterState(57);
                    break;
                }
                // After a lost race, select opens state 60 with sprite set 174 or 175, since
                // Math.abs of nextInt() % 2 is 0 or 1.
                if (key == getSelectToken() && !gameScreen.board.raceWon) {
                    reset();
                    MenuScreen2.selectedSlot = 0;
                    if (isOnlineEnabled() && !isSubscribed()) {
                        int menuIndex = FixedMath.div(gameScreen.getBonus(2) << 12, FixedMath.sqrt(gameScreen.getBonus(1) << 12)) >> 12;
                        gameScreen.board.players[0].name.toCharArray();
                        ((MenuCanvas) gameScreen).setMenuIndex(menuIndex);
                    }
                    enterState(60);
                    avatarSet = GameScreen.instance.getSpriteSet(Math.abs(gameScreen.getRandom().nextInt() % 2) + 174);
                    avatarView = new Animation(avatarSet, 0, true);
                    break;
                }
                // After a won race, select zeroes player 0's value, gives it the happy avatar and
                // shows screen 17.
                if (key == getSelectToken() && gameScreen.board.raceWon) {
                    reset();
                    MenuScreen2.selectedSlot = 0;
                    gameScreen.board.players[0].setValue(0);
                    gameScreen.board.players[0].setAvatar(SpriteSet.load("/avatarHappy.uspac", "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png", null));
                    showScreen(17);
                }
                return;
            }
            case 60:
                // Both keys dispose the board: done then goes to 9 and exit to 3.
                if (key == getDoneToken()) {
                    GameScreen.instance.board.dispose();
                    reset();
                    prevFrame();
                    nextStep();
                    goToState(9);
                    return;
                }
                if (key == getExitToken()) {
                    GameScreen.instance.board.dispose();
                    reset();
                    prevFrame();
                    nextStep();
                    goToState(3);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key tokens that buildScreen passes to setup and onSelect matches by identity, so each has to
     * return the same object on every call.
     */
    protected abstract Object getBackToken();

    protected abstract Object getHomeToken();

    protected abstract Object getExitToken();

    protected abstract Object getSelectToken();

    protected abstract Object getSkipToken();

    protected abstract Object getDoneToken();

    protected abstract Object getDownToken();

    protected abstract Object getMenuLabel();

    protected abstract Object getHelpLabel();

    protected abstract Object getMenuToken();

    protected abstract char[] getTitleText();

    protected abstract char[] getSubtitle();

    /**
     * Text table that getText reads for every menu label built here.
     */
    public abstract char[][] getOptionLabels();

    public abstract void showScreen(int state);

    public abstract int nextStep();

    public abstract void goToState(int state);

    /**
     * buildScreen passes 51 as backState for states 11 to 18, and 49 for states 51, 52 and 59.
     */
    protected abstract Menu createStep(int stateId, int backState);
}
