/*
 * Drives the game's menu screens, each identified by a numeric screen id. buildMenu turns a screen
 * id into a Menu by calling the inherited setup, then addEntry once per row, then build.
 * createStep and buildPage do the same for the list screen 10 and its pages. The two
 * handleMenuEvent overloads react to a chosen row or a soft-key token by changing settings and
 * calling enterState or goToState, while onTick and onTimeout drive the timed screens such as the
 * countdown on screen 1 and the pair 3 and 4. Online requests go through setPending, which records
 * the screen that started the request and the screen to show next before entering wait screen 32;
 * a timeout there cancels the request and reports -1 to the matching result callback. Most text is
 * read from labels, which prepareTitle fills, so prepareTitle must have run with an id other than
 * 2 first.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Subclasses supply the three extra text lines for page 17, the message hook used before play, and
 * a one-slot store for the title image.
 */
public abstract class MenuCanvas extends WinGameScreen {

    public boolean menuFlag = false;

    /**
     * Static, so every instance shares one value. Row 0 of screens 5 and 6 sets it, row 2 clears
     * it, a mode pick on screen 28 clears it, and building screen 29 from row 0 sets it.
     */
    public static boolean transitionFlag = false;

    /**
     * Text lines read through getText(id, labels, 1) by almost every screen. prepareTitle fills
     * them, clearLabels drops them and setLabels replaces them from outside.
     */
    private char[][] labels;

    /**
     * Index passed to requestUpdate when screen 61 is confirmed. Only setMenuIndex writes it, and
     * only while online play is enabled.
     */
    private int selectedIndex;

    /**
     * Starts true and is never reassigned in this class, so screens 3 and 4 show text 184 instead
     * of their empty row.
     */
    private boolean showHint = true;

    /**
     * Screen id that started the pending network request. onTimeout(32) uses it to pick which
     * result callback gets the -1 failure.
     */
    private int pendingState;

    /**
     * Screen to show when the wait screen is left with its exit token. A value of -1 makes screen
     * 32 build without an exit token.
     */
    private int pendingNext;

    /**
     * Row id last chosen on screen 40. Screen 41 turns it back into the text id of that row.
     */
    private int lastIndex;

    /**
     * Countdown for screen 1. prepareTitle(2) sets it to 10, each onTick(1) lowers it by one, and
     * its current value is shown as the row hint.
     */
    private int counter;

    /**
     * Lines formatted at width 240 for the leaderboard footer on screen 44, read through
     * getExtraLabels.
     */
    private char[][] extraLabels;

    /**
     * The three label strings become, in this order, the extra lines of page 17 built by
     * createStep.
     */
    protected abstract String getLabelOne();

    protected abstract String getLabelTwo();

    protected abstract String getLabelThree();

    /**
     * Receives the typed name before play starts from screens 23 and 24. It also receives the user
     * name when play starts while online but unsubscribed.
     */
    protected abstract void showMessage(char[] message);

    /**
     * getImage and setImage act as a cache: prepareTitle loads /title.png only while getImage
     * returns null.
     */
    protected abstract Image getImage();

    protected abstract void setImage(Image image);

    /**
     * Id 2 only rewinds the screen-1 countdown to 10. Any other id reloads labels from text block
     * 1 and loads the title image if none is stored yet. The result is always true.
     */
    protected final boolean prepareTitle(int titleId) {
        if (titleId == 2) {
            counter = 10;
        } else {
            labels = null;
            labels = loadTextLines(1);
            Image image;
            // The loaded image is handed to setImage, so later calls find it through getImage and
            // skip the resource load.
            if ((image = getImage()) == null) {
                image = ResourceLoader.loadImage("/title.png");
                setImage(image);
            }

        }
        return true;
    }

    /**
     * The menu variable starts as the stored menu, so an id that adds no rows returns the current
     * menu unchanged. This covers 8, an unknown id, an online id while online play is off, and a
     * carrier not matched by some online cases. The second addEntry argument is the row id that
     * handleMenuEvent later reads back through getSelectedId.
     */
    protected final Menu buildMenu(int menuId) {
        Menu menu = store;
        switch (menuId) {
        case 0:
            // Start-up language list, built only when several languages exist. Row id i is the
            // language index that handleMenuEvent passes to setLangIndex.
            if (LocaleText.isMultiLang()) {
                setup(0, -2, getText(199, labels, 1), -2, -3, getSkipToken(), getBackToken());
                for (int i = 0; i < LocaleText.getLangCount(); i++) {
                    char[] langName = getLangName(i);
                    addEntry(0, i, langName, null, -1);
                }
                menu = build();
            }
            break;

        case 1: {
            // Sound question. The remaining countdown is its one-line hint, and onTick rebuilds
            // the screen on every tick so the number goes down.
            setup(1, -3, null, -2, -1, getSelectToken(), getBackToken());
            char[][] hint;
            (hint = new char[1][])[0] = Integer.toString(counter).toCharArray();
            // The row shows text 190 or 189 depending on whether sound is on at the moment of
            // building.
            if (soundEnabled) {
                addEntry(1, 0, getText(190, labels, 1), hint, -1);
            } else {
                addEntry(1, 0, getText(189, labels, 1), hint, -1);
            }
            menu = build();
            // With counter at 10, the hint shows 10 and then 9 down to 0 on the next ten ticks.
            // The eleventh tick takes counter to -1, and onTick then moves on.
            menu.setTickPeriod(1000);
            break;
        }

        case 3:
            // Screens 3 and 4 are rebuilt on every tick and leave by timeout. Screen 4 goes to 3,
            // and screen 3 goes to the main menu or back into play.
            setup(3, -6, null, -2, -3, getDoneToken(), getBackToken());
            if (isShowHint()) {
                addEntry(3, 0, getText(184, labels, 1), null, -1);
            } else {
                addEntry(3, 0, "".toCharArray(), null, -1);
            }
            menu = build();
            menu.setTickPeriod(600);
            menu.setTimeout(10000);
            break;

        case 4:
            setup(4, -7, null, -3, -3, null, getBackToken());
            if (isShowHint()) {
                addEntry(4, 0, getText(184, labels, 1), null, 3);
            } else {
                addEntry(4, 0, "".toCharArray(), null, 3);
            }
            menu = build();
            menu.setTimeout(2000);
            break;

        case 5: {
            // Main menu with title 201. Its home token saves and closes the application in the
            // token handler.
            setup(5, -2, getText(201, labels, 1), -2, -1, getSkipToken(), getHomeToken());
            char[][] tutHint = null;
            int ci = -1;
            // A tutorial row comes first only while the tutorial flag is on and no game is
            // running. It is registered under menu id 28, row 0, with target 29, 30 or 31 for
            // modes 0, 1 and 2.
            if (getShowTutorial() && !GameScreen.instance.isGameActive()) {
                switch (GameScreen.instance.getMode()) {
                case 0: {
                    // The mode name (341, 342 or 343) is first formatted into text 345, and that
                    // line into text 347. Only the first line of each formatted result is used.
                    char[] modeName = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                            new char[][] { getText(341, labels, 1) })[0];
                    tutHint = StringTable.formatLines(getFont(), getText(347, labels, 1), getWidth(),
                            new char[][] { modeName });
                    ci = 29;
                    break;
                }
                case 1: {
                    char[] modeName = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                            new char[][] { getText(342, labels, 1) })[0];
                    tutHint = StringTable.formatLines(getFont(), getText(347, labels, 1), getWidth(),
                            new char[][] { modeName });
                    ci = 30;
                    break;
                }
                case 2: {
                    char[] modeName = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                            new char[][] { getText(343, labels, 1) })[0];
                    tutHint = StringTable.formatLines(getFont(), getText(347, labels, 1), getWidth(),
                            new char[][] { modeName });
                    ci = 31;
                    break;
                }
                default:
                    break;
                }
                addEntry(28, 0, tutHint[0], null, ci);
            }
            // Row 1 carries target 6, the id of the play sub-menu built further down.
            addEntry(5, 1, getText(203, labels, 1), null, 6);

            // The online row keeps id 45 whatever its carrier-specific text. Its last argument is
            // -1 while GameScreen.promptName is set and 45 otherwise, and handleMenuEvent treats
            // row 45 as a user-name request.
            if (isOnlineEnabled() && !isSubscribed()) {
                if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                    addEntry(5, 45, getText(226, labels, 1), null, GameScreen.promptName ? -1 : 45);
                } else if (getCarrier().equals("CNG")) {
                    addEntry(5, 45, getText(225, labels, 1), null, GameScreen.promptName ? -1 : 45);
                } else {
                    addEntry(5, 45, getText(258, labels, 1), null, GameScreen.promptName ? -1 : 45);
                }
            }
            if (canChangeLanguage()) {
                isOnlineEnabled();
            }
            addEntry(5, 5, getText(188, labels, 1), null, 7);
            // The catalog row appears only when the application descriptor defines the property
            // that screen 9 later opens in a browser.
            if (((MIDlet) App.midlet).getAppProperty("UNITYGAMECATALOGURL") != null) {
                addEntry(5, 6, getText(192, labels, 1), null, 9);
            }
            // Row 8 carries target 10, the list screen that createStep builds with back target 5.
            addEntry(5, 8, getText(51, getOptionLabels(), 0), null, 10);
            // Row 10 saves and then destroys the application when chosen.
            addEntry(5, 10, getText(42, getOptionLabels(), 0), null, -1);
            menu = build();
            break;
        }

        case 6:
            // Play sub-menu with 5 as its fifth setup argument. Row 2 reads text 185 with no game
            // running, and text 183 when a game runs and RaceScreen.locked is false; otherwise it
            // is left out.
            setup(6, -2, getText(202, labels, 1), -2, 5, getSkipToken(), getBackToken());
            if (!GameScreen.instance.isGameActive()) {
                addEntry(6, 2, getText(185, labels, 1), null, -1);
            } else if (GameScreen.instance.isGameActive() && !RaceScreen.locked) {
                addEntry(6, 2, getText(183, labels, 1), null, -1);
            }
            // Row 3 exists only without a running game and carries target 28, the mode list.
            if (!GameScreen.instance.isGameActive()) {
                addEntry(6, 3, getText(183, labels, 1), null, 28);
            }
            addEntry(7, 4, getText(329, labels, 1), null, -1);
            // Row 11 carries target 26, the screen that lists the bonus values.
            addEntry(6, 11, getText(204, labels, 1), null, 26);
            addEntry(6, 12, getText(289, labels, 1), null, -1);
            menu = build();
            break;

        case 7:
            canChangeLanguage();
            // Options screen. Each toggle row shows the text for its current state, so
            // handleMenuEvent rebuilds the screen after every change.
            setup(7, -2, getText(187, labels, 1), -2, 5, getSkipToken(), getBackToken());
            if (canChangeLanguage()) {
                addEntry(7, 0, getText(200, labels, 1), null, -1);
            }
            // Sensor rows 6 to 8 exist only when GameScreen.hasSensor is set. Each shows the on or
            // off text of its flag.
            if (GameScreen.hasSensor) {
                addEntry(7, 6,
                        GameScreen.sensorTilt ? getText(168, getOptionLabels(), 0)
                                : getText(169, getOptionLabels(), 0), null, -1);
                addEntry(7, 7,
                        GameScreen.sensorShake ? getText(170, getOptionLabels(), 0)
                                : getText(171, getOptionLabels(), 0), null, -1);
                addEntry(7, 8,
                        GameScreen.sensorTouch ? getText(172, getOptionLabels(), 0)
                                : getText(173, getOptionLabels(), 0), null, -1);
            }
            addEntry(7, 1,
                    soundEnabled ? getText(52, getOptionLabels(), 0)
                            : getText(53, getOptionLabels(), 0), null, -1);
            addEntry(7, 2,
                    GameScreen.sfxOn ? getText(54, getOptionLabels(), 0)
                            : getText(55, getOptionLabels(), 0), null, -1);
            // Row 5 carries target 21, the reset confirmation.
            addEntry(7, 5, getText(206, labels, 1), null, 21);
            menu = build();
            break;

        case 8:
            break;

        case 9:
            // Catalog prompt. Its select token saves, opens the catalog URL and returns to the
            // main menu.
            setup(9, -3, null, -1, 5, getSelectToken(), getBackToken());
            addEntry(9, 0, getText(191, labels, 1), null, -1);
            menu = build();
            break;

        case 10:
            // Screen 10 is built by createStep with back value 5. Pages 11 to 18 get back value
            // 10, so they return to that list.
            menu = createStep(menuId, 5);
            break;

        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
            menu = createStep(menuId, 10);
            break;

        case 19:
            setup(19, -3, null, -1, 5, getSelectToken(), getBackToken());
            addEntry(19, 0, getText(214, labels, 1), null, -1);
            menu = build();
            break;

        case 20:
            if (LocaleText.isMultiLang()) {
                setup(20, -2, getText(199, labels, 1), -2, 7, getSkipToken(), getBackToken());
                for (int i = 0; i < LocaleText.getLangCount(); i++) {
                    addEntry(20, i, getLangName(i), null, -1);
                }
                menu = build();
            }
            break;

        case 21:
            // Reset confirmation. Select clears bonuses, progress, round wins and slots and then
            // shows 22; back returns to the options.
            setup(21, -3, null, -1, -1, getSelectToken(), getBackToken());
            addEntry(21, 0, getText(205, labels, 1), null, -1);
            menu = build();
            break;

        case 22:
            // Done is the only token, and it leads back to the options screen 7.
            setup(22, -3, null, -1, -1, getDoneToken(), null);
            addEntry(22, 0, getText(354, labels, 1), null, -1);
            menu = build();
            break;

        case 23:
        case 24: {
            // Name entry shared by screens 23 and 24, with the typed inputText as row 1.
            char[] shownName = inputText;
            // an unfinished entry is shown with a trailing cursor
            if (!isCursorHidden()) {
                char[] withCursor = new char[shownName.length + 1];
                System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
                withCursor[withCursor.length - 1] = '_';
                shownName = withCursor;
            }
            // With no text yet, the left token is dropped so an empty name cannot be confirmed.
            // The right token is then back on 23 and absent on 24. Once text exists, the right
            // token becomes the menu token, which deletes one character. Example: inputText "AB"
            // with the cursor shown appears as "AB_".
            int textId = inputText.length != 0 ? -1 : -3;
            Object token = inputText.length != 0 ? getSkipToken() : null;
            Object token2 = inputText.length != 0 ? getMenuToken() : menuId == 24 ? null : getBackToken();
            setup(menuId, -4, null, textId, -1, token, token2);
            addEntry(menuId, 0, getText(193, labels, 1), null, -1);
            addEntry(menuId, 1, shownName, null, -1);
            menu = build();
            break;
        }

        case 25:
            // Shown when save(-1) fails. Confirming it continues to the name flow when online and
            // to screen 4 otherwise.
            setup(25, -3, null, -2, -3, getDoneToken(), getBackToken());
            addEntry(25, 0, getText(213, labels, 1), null, -1);
            menu = build();
            break;

        case 26: {
            setup(26, -8, getText(207, labels, 1), -2, 6, null, getBackToken());
            // Integer percentage of bonus 4 over bonus 3. Math.max keeps the divisor at least 1,
            // so a zero bonus 3 yields bonus 4 times 100. Example: bonus 4 = 3 and bonus 3 = 4
            // give 300 / 4 = 75.
            int score = getBonus(4) * 100 / Math.max(1, getBonus(3));
            addEntry(26, 0, formatLabel(208, getBonus(0)), null, -1);
            // Both bonus values are shifted left 12 bits, bonus 2 is divided by the square root of
            // bonus 1, and the final right shift drops the fraction. With FixedMath in that 12-bit
            // format, bonus 2 = 10 and bonus 1 = 4 give 10 / 2 = 5.
            addEntry(26, 1, formatLabel(209,
                    FixedMath.div(getBonus(2) << 12, FixedMath.sqrt(getBonus(1) << 12)) >> 12),
                    null, -1);
            addEntry(26, 2, formatLabel(210, score), null, -1);
            addEntry(26, 3, formatLabel(211, getBonus(6)), null, -1);
            menu = build();
            break;
        }

        case 27: {
            // Tutorial prompt reached from the mode list. Its row takes the selected row id of the
            // current menu (29, 30 or 31), which handleMenuEvent maps to a mode.
            setup(27, -3, getText(196, labels, 1), -2, 28, getSelectToken(), getBackToken());
            int sel = menu.getSelectedId();
            addEntry(27, sel, getText(197, labels, 1), null, -1);
            menu = build();
            break;
        }

        case 28: {
            // Mode list. Rows 29 to 31 reuse the ids of the mode screens, so handleMenuEvent can
            // enter the chosen row id directly.
            setup(28, -2, getText(344, labels, 1), -2, 6, getSkipToken(), getBackToken());
            char[] fr = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                    new char[][] { getText(341, labels, 1) })[0];
            char[] sr = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                    new char[][] { getText(342, labels, 1) })[0];
            char[] trr = StringTable.formatLines(getFont(), getText(345, labels, 1), getWidth(),
                    new char[][] { getText(343, labels, 1) })[0];

            addEntry(28, 29, fr, null, -1);
            addEntry(28, 30, sr, null, -1);
            addEntry(28, 31, trr, null, -1);
            menu = build();
            break;
        }

        case 29: {
            char[] frr = getText(341, labels, 1);

            int backState;
            // The back target depends on the selected row of the current menu. Row 0, the
            // main-menu tutorial row, goes back to 5; any other row goes back to the mode list 28.
            // Building this screen also sets the game mode.
            if (menu.getSelectedId() == 0) {
                backState = 5;
                transitionFlag = true;
            } else {
                backState = 28;
            }

            setup(29, -3, null, -2, backState, getSkipToken(), getBackToken());
            addEntry(29, 29, frr, null, -1);
            GameScreen.instance.setMode(0);
            menu = build();
            break;
        }

        case 30: {
            char[] srr = getText(342, labels, 1);

            int backState;
            if (menu.getSelectedId() == 0) {
                backState = 5;
            } else {
                backState = 28;
            }

            setup(30, -3, null, -2, backState, getSkipToken(), getBackToken());
            addEntry(30, 30, srr, null, -1);
            GameScreen.instance.setMode(1);
            menu = build();
            break;
        }

        case 31: {
            char[] hyb = getText(343, labels, 1);

            int backState;
            if (menu.getSelectedId() == 0) {
                backState = 5;
            } else {
                backState = 28;
            }

            setup(31, -3, null, -2, backState, getSkipToken(), getBackToken());
            addEntry(31, 31, hyb, null, -1);
            GameScreen.instance.setMode(2);
            menu = build();
            break;
        }

        default:
            if (isOnlineEnabled()) {
                switch (menuId) {
                case 32: {
                    // Wait screen. With no follow-up screen it gets neither an exit token nor the
                    // -1 style, and after 60000 it ends in onTimeout(32).
                    int textStyle = pendingNext == -1 ? -3 : -1;
                    setup(32, -3, null, -3, textStyle, null,
                            pendingNext == -1 ? null : getExitToken());
                    addEntry(32, 0, getText(217, labels, 1), null, -1);
                    (menu = build()).setTimeout(60000);
                    break;
                }

                case 33:
                    setup(33, -2, getText(243, labels, 1), -1, -3, getSkipToken(), getBackToken());
                    // Shows the stored user name as the only row; row 0 accepts it as player name.
                    addEntry(33, 0, new String(getUserName()).toCharArray(), null, -1);
                    menu = build();
                    break;

                case 34:
                    // Row 0 offers registration with carrier-specific text, and row 1 declines it.
                    setup(34, -2, getText(242, labels, 1), -1, -3, getSkipToken(), getBackToken());
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                        addEntry(34, 0, getText(219, labels, 1), null, -1);
                    } else if (getCarrier().equals("CNG")) {
                        addEntry(34, 0, getText(218, labels, 1), null, -1);
                    } else {
                        addEntry(34, 0, getText(259, labels, 1), null, -1);
                    }
                    addEntry(34, 1, getText(244, labels, 1), null, -1);
                    menu = build();
                    break;

                case 35:
                    // Registration form. These three carrier codes get a name row (id 2) and a
                    // password row (id 4) under headers 221 and 222. Other carriers get only the
                    // name row, with the selection placed on index 0.
                    if (getCarrier().equals("CNG") || getCarrier().equals("SPR")
                            || getCarrier().equals("NXT")) {
                        char[] shownName = inputText;
                        if (!isCursorHidden()) {
                            char[] withCursor = new char[shownName.length + 1];
                            System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
                            withCursor[withCursor.length - 1] = '_';
                            shownName = withCursor;
                        }
                        Object token = inputText.length != 0 ? getSkipToken() : null;
                        Object token2 = inputText.length != 0 ? getMenuToken() : getBackToken();
                        setup(35, -4, getText(220, labels, 1), -1, -1, token, token2);
                        addEntry(35, 1, getText(221, labels, 1), null, -1);
                        if (shownName.length != 0) {
                            addEntry(35, 2, shownName, null, -1);
                        } else {
                            addEntry(35, 2, new char[0], null, -1);
                        }
                        addEntry(35, 3, getText(222, labels, 1), null, -1);
                        if (passwordText.length != 0) {
                            addEntry(35, 4, passwordText, null, -1);
                        } else {
                            addEntry(35, 4, new char[0], null, -1);
                        }
                        menu = build();
                    } else {
                        char[] shownName = inputText;
                        if (!isCursorHidden()) {
                            char[] withCursor = new char[shownName.length + 1];
                            System.arraycopy(shownName, 0, withCursor, 0, shownName.length);
                            withCursor[withCursor.length - 1] = '_';
                            shownName = withCursor;
                        }
                        Object token = inputText.length != 0 ? getSkipToken() : null;
                        Object token2 = inputText.length != 0 ? getMenuToken() : getBackToken();
                        setup(35, -4, getText(220, labels, 1), -1, -1, token, token2);
                        addEntry(35, 1, getText(221, labels, 1), null, -1);
                        addEntry(35, 2, shownName, null, -1);
                        menu = build();
                        menu.setSelectedIndex(0);
                    }
                    break;

                case 36:
                    if (getCarrier().equals("CNG") || getCarrier().equals("SPR")
                            || getCarrier().equals("NXT")) {
                        // The password row always shows a trailing cursor, unlike the name row.
                        // The selection is placed on index 3, the password row.
                        char[] as = new char[passwordText.length + 1];
                        System.arraycopy(passwordText, 0, as, 0, passwordText.length);
                        as[as.length - 1] = '_';
                        Object token = passwordText.length != 0 ? getSkipToken() : null;
                        Object token2 = passwordText.length != 0 ? getMenuToken() : getBackToken();
                        setup(36, -5, getText(220, labels, 1), -1, -1, token, token2);
                        addEntry(36, 1, getText(221, labels, 1), null, -1);
                        if (inputText.length != 0) {
                            addEntry(36, 2, inputText, null, -1);
                        } else {
                            addEntry(36, 2, new char[0], null, -1);
                        }
                        addEntry(36, 3, getText(222, labels, 1), null, -1);
                        if (as.length != 0) {
                            addEntry(36, 4, as, null, -1);
                        } else {
                            addEntry(36, 4, new char[0], null, -1);
                        }
                        (menu = build()).setSelectedIndex(3);
                    }
                    break;

                case 37:
                    if (isOnlineEnabled()) {
                        int textId = 35;
                        char[] text = getServerMessage();
                        // A status code from -39 to 0, or a request the player cancelled, replaces
                        // the server message with carrier text and drops the row target. Example:
                        // -5 shows the carrier text, while -40 or 1 shows the server message with
                        // target 35.
                        if (getStatusCode() <= 0 && getStatusCode() > -40 || GameScreen.requestCancelled) {
                            textId = -1;
                            if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                                text = getText(224, labels, 1);
                            } else if (getCarrier().equals("CNG")) {
                                text = getText(223, labels, 1);
                            } else {
                                text = getText(260, labels, 1);
                            }
                        }
                        setup(37, -3, null, -2, -3, getDoneToken(), null);
                        addEntry(37, 0, text, null, textId);
                        menu = build();
                        // Building this result screen sets the name prompt again.
                        setNamePrompt(true);
                        // Cleared so the cancel does not carry over to the next result screen.
                        GameScreen.requestCancelled = false;
                    }
                    break;

                case 38:
                    setup(38, -3, null, -2, -3, getDoneToken(), null);
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                        addEntry(38, 0, getText(246, labels, 1), null, -1);
                    } else if (getCarrier().equals("CNG")) {
                        addEntry(38, 0, getText(245, labels, 1), null, -1);
                    } else if (getCarrier().equals("IPC")) {
                        addEntry(38, 0, getText(261, labels, 1), null, -1);
                    }
                    menu = build();
                    // Building this screen also turns the tutorial off, zeroes the coins and sets
                    // the name prompt.
                    setShowTutorial(false);
                    setCoins(0);
                    setNamePrompt(true);
                    break;

                case 39:
                    setup(39, -3, null, -2, -3, getDoneToken(), getBackToken());
                    addEntry(39, 0, getServerMessage(), null, -1);
                    menu = build();
                    break;

                case 40:
                    // Ten choices. IPC uses row ids 5 to 9 with texts 262 to 266, and the other
                    // carriers use ids 0 to 9 with one of two text ranges. handleMenuEvent sends
                    // 10 minus the row id with the request.
                    if (getCarrier().equals("IPC")) {
                        setup(40, -2, getText(237, labels, 1), -2, 45, getSkipToken(), getBackToken());
                        addEntry(40, 5, getText(262, labels, 1), null, -1);
                        addEntry(40, 6, getText(263, labels, 1), null, -1);
                        addEntry(40, 7, getText(264, labels, 1), null, -1);
                        addEntry(40, 8, getText(265, labels, 1), null, -1);
                        addEntry(40, 9, getText(266, labels, 1), null, -1);
                    } else if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
                        setup(40, -2, getText(237, labels, 1), -2, 45, getSkipToken(), getBackToken());
                        addEntry(40, 0, getText(247, labels, 1), null, -1);
                        addEntry(40, 1, getText(248, labels, 1), null, -1);
                        addEntry(40, 2, getText(249, labels, 1), null, -1);
                        addEntry(40, 3, getText(250, labels, 1), null, -1);
                        addEntry(40, 4, getText(251, labels, 1), null, -1);
                        addEntry(40, 5, getText(252, labels, 1), null, -1);
                        addEntry(40, 6, getText(253, labels, 1), null, -1);
                        addEntry(40, 7, getText(254, labels, 1), null, -1);
                        addEntry(40, 8, getText(255, labels, 1), null, -1);
                        addEntry(40, 9, getText(256, labels, 1), null, -1);
                    } else {
                        setup(40, -2, getText(231, labels, 1), -2, 45, getSkipToken(), getBackToken());
                        addEntry(40, 0, getText(267, labels, 1), null, -1);
                        addEntry(40, 1, getText(268, labels, 1), null, -1);
                        addEntry(40, 2, getText(269, labels, 1), null, -1);
                        addEntry(40, 3, getText(270, labels, 1), null, -1);
                        addEntry(40, 4, getText(271, labels, 1), null, -1);
                        addEntry(40, 5, getText(272, labels, 1), null, -1);
                        addEntry(40, 6, getText(273, labels, 1), null, -1);
                        addEntry(40, 7, getText(274, labels, 1), null, -1);
                        addEntry(40, 8, getText(275, labels, 1), null, -1);
                        addEntry(40, 9, getText(276, labels, 1), null, -1);
                    }
                    menu = build();
                    // For CNG the selection starts on index 5 rather than the first row.
                    if (getCarrier().equals("CNG")) {
                        menu.setSelectedIndex(5);
                    }
                    break;

                case 41: {
                    // Turns the remembered row id back into the text id used on screen 40: SPR and
                    // NXT use 267 + id, IPC uses 262 + (id - 5), and the rest use 247 + id.
                    // Example: IPC row 7 gives 264, the text that row showed.
                    int index = lastIndex;
                    char[][] as = new char[1][];
                    int textId;
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                        textId = index + 267;
                    } else if (getCarrier().equals("IPC")) {
                        textId = 262 + (index - 5);
                    } else {
                        textId = index + 247;
                    }
                    as[0] = getText(textId, labels, 1);
                    setup(41, -3, null, -2, 40, getSelectToken(), getBackToken());
                    addEntry(41, 0, getText(239, labels, 1), as, -1);
                    menu = build();
                    break;
                }

                case 42:
                    setup(42, -3, null, -2, -3, getSelectToken(), getBackToken());
                    addEntry(42, 0, getText(240, labels, 1), null, -1);
                    menu = build();
                    break;

                case 43:
                    setup(43, -3, null, -2, -3, getDoneToken(), getBackToken());
                    addEntry(43, 0, getText(234, labels, 1), null, -1);
                    menu = build();
                    break;

                case 44:
                    setup(44, -9, getText(233, labels, 1), -2, 45, null, getBackToken());
                    // With no leaderboard entries, a single row with text 241 stands in for the
                    // list.
                    if (getLeaderboard().count == 0) {
                        addEntry(44, 0, getText(241, labels, 1), null, -1);
                    } else {
                        int count = getLeaderboard().count;
                        for (int i = 0; i < count; i++) {
                            int rank = i + 1;
                            char[] name = getLeaderboard().names[i].toCharArray();
                            int score = getLeaderboard().scores[i];
                            StringBuffer buffer;
                            (buffer = new StringBuffer()).append(i + 1);
                            buffer.append(getText(216, labels, 1));
                            buffer.append(" ");
                            // long names are cut to six characters plus an ellipsis text
                            StringBuffer trimmedName = new StringBuffer();
                            // Example: an eight-letter name keeps its first six letters followed
                            // by options text 37, a four-letter name is kept whole, and an empty
                            // name adds nothing.
                            if (name.length > 6) {
                                trimmedName.append(name, 0, 6);
                                trimmedName.append(getText(37, getOptionLabels(), 0));
                            } else if (name.length > 0) {
                                trimmedName.append(name, 0, name.length);
                            }
                            char[] trimmedNameArr = trimmedName.toString().toCharArray();
                            buffer.append(trimmedNameArr);
                            buffer.append(" ");
                            buffer.append(getText(215, labels, 1));
                            buffer.append(" ");
                            buffer.append(score);
                            addEntry(44, rank, buffer.toString().toCharArray(), null, -1);
                        }
                    }
                    // A footer row with id count + 1 always follows. A non-zero prize becomes its
                    // hint and is also filled into text 277 for extraLabels; with no prize, text
                    // 278 is formatted without values.
                    if (getLeaderboard().prize != 0) {
                        char[][] prizeHint;
                        (prizeHint = new char[1][])[0] = new StringBuffer().append("")
                                .append(getLeaderboard().prize).toString().toCharArray();
                        addEntry(44, getLeaderboard().count + 1, getText(283, labels, 1), prizeHint, -1);
                        extraLabels = StringTable.formatLines(getFont(), getText(277, labels, 1), 240, prizeHint);
                    } else {
                        addEntry(44, getLeaderboard().count + 1, getText(284, labels, 1), null, -1);
                        extraLabels = StringTable.formatLines(getFont(), getText(278, labels, 1), 240, null);
                    }
                    menu = build();
                    break;

                case 45:
                    // Online hub with 5 as its fifth setup argument. Row 0 asks for the
                    // leaderboard and row 1 opens screen 40 for every carrier; row 3 exists for
                    // SPR, NXT and CNG, row 2 only for SPR, and row 4 carries target 5.
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                        setup(45, -2, getText(226, labels, 1), -2, 5, getSkipToken(), getBackToken());
                    } else if (getCarrier().equals("CNG")) {
                        setup(45, -2, getText(225, labels, 1), -2, 5, getSkipToken(), getBackToken());
                    } else {
                        setup(45, -2, getText(257, labels, 1), -2, 5, getSkipToken(), getBackToken());
                    }
                    addEntry(45, 0, getText(227, labels, 1), null, -1);
                    addEntry(45, 1, getText(231, labels, 1), null, -1);
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT")) {
                        addEntry(45, 3, getText(229, labels, 1), null, -1);
                        if (getCarrier().equals("SPR")) {
                            addEntry(45, 2, getText(232, labels, 1), null, -1);
                        }
                    } else if (getCarrier().equals("CNG")) {
                        addEntry(45, 3, getText(228, labels, 1), null, -1);
                    }
                    addEntry(45, 4, getText(41, getOptionLabels(), 0), null, 5);
                    menu = build();
                    break;

                case 46:
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT") || getCarrier().equals("CNG")) {
                        setup(46, -3, null, -3, 45, null, getBackToken());
                        addEntry(47, 0, getText(230, labels, 1), null, -1);
                        menu = build();
                    }
                    break;

                case 47:
                    // Lists contentItems after text 235 and a blank line. The first item is
                    // preceded by a space and later ones by a comma, so items A and B give " A,B".
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT") || getCarrier().equals("CNG")) {
                        setup(47, -3, getText(229, labels, 1), -3, 45, null, getBackToken());
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).insert(0, getText(235, labels, 1));
                        buffer.append("\n\n");
                        for (int i = 0; i < contentItems.size(); i++) {
                            String tip = (String) contentItems.elementAt(i);
                            if (i == 0) {
                                buffer.append(' ');
                            } else {
                                buffer.append(',');
                            }
                            buffer.append(tip);
                        }

                        // getChars copies the whole buffer into an array of exactly its length,
                        // because addEntry takes a char array.
                        char[] as = new char[buffer.length()];
                        buffer.getChars(0, buffer.length(), as, 0);
                        addEntry(47, 0, as, null, -1);
                        menu = build();
                    }
                    break;

                case 48:
                    if (getCarrier().equals("SPR") || getCarrier().equals("NXT") || getCarrier().equals("CNG")) {
                        setup(48, -3, null, -3, 45, null, getBackToken());
                        addEntry(48, 0, getText(236, labels, 1), null, -1);
                        menu = build();
                    }
                    break;

                case 61:
                    setup(61, -3, null, -1, -1, getSelectToken(), getBackToken());
                    // Update prompt. Its select token starts requestUpdate with the index stored
                    // by setMenuIndex.
                    if (getCarrier().equals("CNG")) {
                        addEntry(61, 0, getText(280, labels, 1), null, -1);
                    } else {
                        addEntry(61, 0, getText(282, labels, 1), null, -1);
                    }
                    menu = build();
                    break;

                case 62:
                    setup(62, -3, null, -2, -3, getDoneToken(), null);
                    addEntry(62, 0, getText(279, labels, 1), null, -1);
                    menu = build();
                    break;

                case 63:
                    setup(63, -3, null, -2, -3, getDoneToken(), null);
                    // Falls back to text 281 when there is no server message.
                    if (getServerMessage() == null) {
                        addEntry(63, 0, getText(281, labels, 1), null, -1);
                    } else {
                        addEntry(63, 0, getServerMessage(), null, -1);
                    }
                    menu = build();
                    break;

                default:
                    break;
                }
            }
            break;
        }

        return menu;
    }

    /**
     * Builds list screen 10 or 51 and the pages behind it. backState is the fifth setup argument
     * everywhere except page 17, which always uses 7. Returns null for an unknown id, and for 16
     * when there is no sensor.
     */
    protected final Menu createStep(int stateId, int backState) {
        Menu menu = null;
        switch (stateId) {
        case 10:
        case 51:
            setup(stateId, -2, getText(50, getOptionLabels(), 0), -2, backState,
                    getSkipToken(), getBackToken());
            // Rows 0 to 4 carry targets 11 to 15. Row 5 and its page 16 exist only when
            // GameScreen.hasSensor is set.
            addEntry(stateId, 0, getText(24, getOptionLabels(), 0), null, 11);
            addEntry(stateId, 1, getText(25, getOptionLabels(), 0), null, 12);
            addEntry(stateId, 2, getText(26, getOptionLabels(), 0), null, 13);
            addEntry(stateId, 3, getText(27, getOptionLabels(), 0), null, 14);
            addEntry(stateId, 4, getText(28, getOptionLabels(), 0), null, 15);
            if (GameScreen.hasSensor) {
                addEntry(stateId, 5, getText(177, getOptionLabels(), 0), null, 16);
            }
            menu = build();
            break;

        case 11:
            // Pages 11 to 16 each show one options text (31 to 35, then 179) under titles 17 to 21
            // and 178.
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(17, getOptionLabels(), 0), 0, 31, null, backState);
            break;

        case 12:
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(18, getOptionLabels(), 0), 0, 32, null, backState);
            break;

        case 13:
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(19, getOptionLabels(), 0), 0, 33, null, backState);
            break;

        case 14:
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(20, getOptionLabels(), 0), 0, 34, null, backState);
            break;

        case 15:
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(21, getOptionLabels(), 0), 0, 35, null, backState);
            break;

        case 16:
            if (GameScreen.hasSensor) {
                menu = buildPage(stateId, -10, getOptionLabels(),
                        getText(178, getOptionLabels(), 0), 0, 179, null, backState);
            }
            break;

        case 17: {
            char[][] extraLabels;
            (extraLabels = new char[3][])[0] = getLabelOne().toCharArray();
            extraLabels[1] = getLabelTwo().toCharArray();
            extraLabels[2] = getLabelThree().toCharArray();
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(22, getOptionLabels(), 0), 0, 36, extraLabels, 7);
            break;
        }

        case 18: {
            char[][] infoLabels;
            (infoLabels = new char[2][])[0] = (char[]) getInfoText();
            menu = buildPage(stateId, -10, getOptionLabels(),
                    getText(50, getOptionLabels(), 0), 0, 65, infoLabels, backState);
            break;
        }

        case 52:
            setup(stateId, -3, getText(6, getOptionLabels(), 0), -1, backState,
                    null, getBackToken());
            // Single empty entry under options title 6.
            addEntry(stateId, 0, new char[0], null, -1);
            menu = build();
            break;

        case 59:
            // Shows the GameStats values. Entries 0 and 1 and the shot copy are printed as they
            // are, and the rest pass through Format.format.
            setup(stateId, -2, "ADJUST AI".toCharArray(), -1, backState, null, getBackToken());
            addEntry(stateId, 0,
                    new StringBuffer().append("Angle mean: ").append(GameStats.values[0])
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 1,
                    new StringBuffer().append("Angle deviation: ").append(GameStats.values[1])
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 2,
                    new StringBuffer().append("Position mean: ").append(Format.format(GameStats.values[2]))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 3,
                    new StringBuffer().append("Position deviation: ").append(Format.format(GameStats.values[3]))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 4,
                    new StringBuffer().append("Power mean: ")
                            .append(Format.format(GameStats.values[4] < 219730 ? FixedMath.round(384526)
                                    : FixedMath.round(GameStats.values[4])))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 5,
                    new StringBuffer().append("Power deviation: ").append(Format.format(GameStats.values[5]))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 6,
                    new StringBuffer().append("Spin mean: ").append(Format.format(GameStats.values[6]))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 7,
                    new StringBuffer().append("Spin deviation: ").append(Format.format(GameStats.values[7]))
                            .toString().toCharArray(), null, -1);
            addEntry(stateId, 8,
                    new StringBuffer().append("Shot copy: ").append(GameStats.shotCopy)
                            .toString().toCharArray(), null, -1);
            menu = build();
            break;

        default:
            break;
        }
        return menu;
    }

    /**
     * Builds a one-entry page with title pars, entry text options[resource], optional extra lines,
     * and backState as the fifth setup argument.
     */
    private Menu buildPage(int stateId, int flag, char[][] options,
            char[] pars, int defaultResourceId, int resource,
            char[][] extraLabels2, int backState) {
        setup(stateId, -10, pars, -1, backState, null, getBackToken());
        addEntry(stateId, 0, getText(resource, options, 0), extraLabels2, -1);
        return build();
    }

    protected final void clearLabels() {
        labels = null;
    }

    /**
     * Forwards the pending event id to the client with an empty text, unless the id is -1. It runs
     * before each online request started from screens 40 and 45.
     */
    private void reportError() {
        if (getPendingEvent() != -1) {
            getClient().reportEvent(getPendingEvent(), "", getServerUrl());
        }
    }

    /**
     * Starts play from a mode screen. A running game is restarted by resetGame. Otherwise, flag
     * true sets two players and turns versusMode on, and flag false calls prepareGame and, while
     * online but unsubscribed, first passes the user name to showMessage. Each path goes to state
     * 11 or 9, chosen by GameScreen.useAltPlayState.
     */
    protected final void handleBack(boolean flag) {
        if (flag) {
            if (GameScreen.instance.isGameActive()) {
                resetGame(2);
                RaceScreen.versusMode = true;
                return;
            }
            RaceScreen.DEFAULT_PLAYERS = 2;
            goToState(GameScreen.useAltPlayState ? 11 : 9);
            RaceScreen.versusMode = true;
            return;
        }
        if (GameScreen.instance.isGameActive()) {
            resetGame(2);
            RaceScreen.versusMode = true;
            return;
        }
        prepareGame();
        if (isOnlineEnabled() && !isSubscribed()) {
            showMessage(getUserName());
            goToState(GameScreen.useAltPlayState ? 11 : 9);
            return;
        }
        goToState(GameScreen.useAltPlayState ? 11 : 9);
    }

    /**
     * Handles a selected row. sel is the row id given to addEntry, not the row's position.
     */
    public final void handleMenuEvent(Menu menu, int stateId) {
        int sel = menu.getSelectedId();
        switch (stateId) {
        case 0:
            if (LocaleText.isMultiLang()) {
                // Saved right after the change so the chosen language persists; state 15 follows.
                setLangIndex(sel);
                save(-1);
                goToState(15);
                return;
            }
            break;

        case 1:
            // Selecting the row on the sound question counts as pressing the select token.
            handleMenuEvent(menu, stateId, getSelectToken());
            return;

        case 3:
            // Same path as onTimeout(3): back into play when a game runs, otherwise the start
            // sound and the main menu.
            if (GameScreen.instance.isGameActive()) {
                handleBack(false);
                return;
            }
            prepareSound(0, -1);
            playSound(0, 0);
            enterState(5);
            return;

        case 5:
        case 6:
            // Row 0 sets two players with versusMode on, or restarts a running game through
            // resetGame.
            if (sel == 0) {
                transitionFlag = true;
                menuFlag = false;
                if (GameScreen.instance.isGameActive()) {
                    resetGame(2);
                    RaceScreen.versusMode = true;
                    return;
                }
                RaceScreen.DEFAULT_PLAYERS = 2;
                goToState(GameScreen.useAltPlayState ? 11 : 9);
                RaceScreen.versusMode = true;
                return;
            }
            // Row 3 takes the same path as handleBack(false).
            if (sel == 3) {
                if (GameScreen.instance.isGameActive()) {
                    resetGame(2);
                    RaceScreen.versusMode = true;
                    return;
                }
                prepareGame();
                if (isOnlineEnabled() && !isSubscribed()) {
                    showMessage(getUserName());
                    goToState(GameScreen.useAltPlayState ? 11 : 9);
                    return;
                }
                goToState(GameScreen.useAltPlayState ? 11 : 9);
                return;
            }
            // Row 2 sets one player with versusMode off. A running game is still restarted by
            // resetGame, which sets two players and turns versusMode on.
            if (sel == 2) {
                transitionFlag = false;
                menuFlag = true;
                if (GameScreen.instance.isGameActive()) {
                    resetGame(2);
                    RaceScreen.versusMode = true;
                    return;
                }
                RaceScreen.DEFAULT_PLAYERS = 1;
                goToState(GameScreen.useAltPlayState ? 11 : 9);
                RaceScreen.versusMode = false;
                return;
            }
            // Requests the user name with 33 as origin; the wait screen's exit leads to 38.
            if (sel == 45) {
                // The online row while a name is still to be asked ("Not now", or no answer at the
                // start): it is asked as at the start (screens 33-38).
                setPending(33, 38);
                getClient().requestUserName(getServerUrl());
                return;
            }
            if (sel == 12) {
                goToState(13);
                return;
            }
            // Row 4 marks the avatar editor as submitted and goes to state 11.
            if (sel == 4) {
                AvatarEditor.submitted = true;
                goToState(11);
                return;
            }
            // Saving before destroyApp keeps the settings across the exit.
            if (sel == 10) {
                save(-1);
                App.midlet.destroyApp(true);
                return;
            }
            break;

        case 7:
            if (LocaleText.isMultiLang() && sel == 0) {
                enterState(20);
                return;
            }
            if (sel == 1) {
                setSoundEnabled(!soundEnabled);
                save(-1);
                if (soundEnabled) {
                    playSound(0, 0);
                }
                // rebuild the menu but keep the highlighted row
                int optionIndex = store.getSelectedIndex();
                enterState(7);
                store.setSelectedIndex(optionIndex);
                return;
            }
            if (sel == 2) {
                // The effects flag is saved at once, like sound. The three sensor toggles below
                // are flipped without a save here.
                GameScreen.sfxOn = !GameScreen.sfxOn;
                save(-1);
                int optionIndex = store.getSelectedIndex();
                enterState(7);
                store.setSelectedIndex(optionIndex);
                return;
            }
            if (sel == 6 && GameScreen.hasSensor) {
                try {
                    if (GameScreen.sensorTilt) {
                        GameScreen.sensorTilt = false;
                    } else {
                        GameScreen.sensorTilt = true;
                    }
                    int optionIndex = store.getSelectedIndex();
                    enterState(7);
                    store.setSelectedIndex(optionIndex);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (sel == 7) {
                if (GameScreen.sensorShake) {
                    GameScreen.sensorShake = false;
                } else {
                    GameScreen.sensorShake = true;
                }
                int optionIndex = store.getSelectedIndex();
                enterState(7);
                store.setSelectedIndex(optionIndex);
                return;
            }
            if (sel == 8) {
                if (GameScreen.sensorTouch) {
                    GameScreen.sensorTouch = false;
                } else {
                    GameScreen.sensorTouch = true;
                }
                int optionIndex = store.getSelectedIndex();
                enterState(7);
                store.setSelectedIndex(optionIndex);
                return;
            }
            break;

        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 26:
            // Pages and the bonus screen call advance on each selection until isFrameDone reports
            // the end; after that, a selection does nothing.
            if (!isFrameDone()) {
                advance();
                return;
            }
            break;

        case 20:
            if (LocaleText.isMultiLang()) {
                // Compared before setLangIndex changes the language. Only a name that matched the
                // default is replaced by loadDefaultName, so a name the player typed is kept.
                boolean hasDefaultName = getNameLabel().trim().equals(getDefaultName().trim());
                setLangIndex(sel);
                if (hasDefaultName) {
                    loadDefaultName();
                }
                goToState(14);
                save(-1);
                return;
            }
            break;

        case 25:
            if (isOnlineEnabled()) {
                // Without a stored user name, one is requested and the wait screen can be left for
                // 38. Otherwise the name confirmation 33 is shown. Offline, the flow goes to
                // screen 4.
                if (getUserName() == null || getUserName().length == 0) {
                    setPending(33, 38);
                    getClient().requestUserName(getServerUrl());
                } else {
                    enterState(33);
                }
                return;
            }
            enterState(4);
            return;

        case 27:
            // prepareGame runs first. Rows 29 to 31 then set modes 0 to 2 and open the matching
            // mode screen.
            prepareGame();
            switch (menu.getSelectedId()) {
            case 29:
                setMode(0);
                enterState(29);
                break;
            case 30:
                setMode(1);
                enterState(30);
                break;
            case 31:
                setMode(2);
                enterState(31);
                break;
            default:
                break;
            }
            return;

        case 28:
            transitionFlag = false;
            menuFlag = false;
            // Mode 29 is always open, 30 needs achievement 0 and 31 needs achievement 1, and a
            // locked row does nothing. With the tutorial flag on, tutorial prompt 27 comes first.
            if (sel == 30 && GameScreen.instance.isAchievement(0) || sel == 31
                    && GameScreen.instance.isAchievement(1)
                    || sel == 29) {
                if (getShowTutorial()) {
                    enterState(27);
                    return;
                }
                switch (sel) {
                case 29:
                    GameScreen.instance.setMode(0);
                    break;
                case 30:
                    GameScreen.instance.setMode(1);
                    break;
                case 31:
                    GameScreen.instance.setMode(2);
                    break;
                default:
                    break;
                }
                enterState(sel);
                return;
            }
            break;

        case 29:
            // Confirming a mode screen sets its mode again and starts play, passing the tutorial
            // flag to handleBack.
            GameScreen.instance.setMode(0);
            handleBack(GameScreen.instance.getShowTutorial());
            return;

        case 30:
            GameScreen.instance.setMode(1);
            handleBack(GameScreen.instance.getShowTutorial());
            return;

        case 31:
            GameScreen.instance.setMode(2);
            handleBack(GameScreen.instance.getShowTutorial());
            return;

        default:
            // Online-only screens. Any id that leaves the inner switch by break, rather than
            // return, reaches advance() below.
            if (isOnlineEnabled()) {
                switch (stateId) {
                case 33:
                    if (sel == 0) {
                        setNamePrompt(false);
                        setPlayerName(new String(getUserName()));
                        enterState(4);
                    }
                    return;

                case 34:
                    if (sel == 0) {
                        enterState(35);
                        return;
                    }
                    enterState(4);
                    setNamePrompt(true);
                    // An empty user name is replaced by the default name.
                    if (getUserName().length == 0) {
                        loadDefaultName();
                    }
                    return;

                case 35:
                    // An empty name is ignored. The three carrier codes continue to the password
                    // screen; other carriers register with the name only and wait with 37 as
                    // follow-up.
                    if (inputText.length > 0) {
                        if (getCarrier().equals("CNG")
                                || getCarrier().equals("SPR")
                                || getCarrier().equals("NXT")) {
                            enterState(36);
                        } else {
                            getClient().register(new String(inputText), null, getServerUrl());
                            setPending(35, 37);
                        }
                    }
                    return;

                case 36:
                    // An empty password is ignored. Otherwise name and password are registered
                    // together, and 37 follows the wait.
                    if (passwordText.length > 0) {
                        getClient().register(new String(inputText), new String(passwordText), getServerUrl());
                        setPending(36, 37);
                    }
                    return;

                case 37:
                case 38:
                case 39:
                    enterState(4);
                    return;

                case 40:
                    reportError();
                    lastIndex = sel;
                    // The request value is 10 minus the row id, so row 0 sends 10 and row 9 sends
                    // 1. The row is kept in lastIndex for screen 41.
                    getClient().requestFeature(10 - sel, null, getServerUrl());
                    setPending(40, 42);
                    return;

                case 41:
                case 42:
                case 43:
                case 46:
                case 47:
                case 48:
                    enterState(45);
                    return;

                case 44:
                    if (isFrameDone()) {
                        // Once the leaderboard frames are done, the screen index found for the
                        // back token in this menu is entered.
                        enterState(menu.indexOf(getBackToken()));
                        return;
                    }
                    break;

                case 45:
                    if (sel == 1) {
                        enterState(40);
                    } else if (sel == 0) {
                        reportError();
                        getClient().requestLeaderboard("", 0, getServerUrl());
                        // Leaderboard request with 44 as origin, so a timeout reports through
                        // onLeaderboardResult, and 43 as follow-up.
                        setPending(44, 43);
                    } else if ((getCarrier().equals("SPR")
                            || getCarrier().equals("CNG")
                            || getCarrier().equals("NXT")) && sel == 3) {
                        reportError();
                        getClient().requestDownload(getServerUrl());
                        // Download request with 3 as origin, so a timeout reports through
                        // onDownloadResult, and 48 as follow-up.
                        setPending(3, 48);
                    } else if ((getCarrier().equals("SPR")
                            || getCarrier().equals("NXT")) && sel == 2) {
                        // Opens the lobby URI followed by the game name, both read from
                        // application properties. A missing property is appended as the text
                        // "null".
                        StringBuffer buff = new StringBuffer();
                        String lobbyUri = ((MIDlet) App.midlet).getAppProperty("PCS-Game-Lobby-URI");
                        String gameMain = ((MIDlet) App.midlet).getAppProperty("PCS-Game-Main");
                        buff.append(lobbyUri);
                        buff.append(gameMain);
                        Browser.open(buff.toString());
                    }
                    return;

                case 62:
                case 63:
                    if (isFrameDone()) {
                        // dirtyFlag picks state 9 instead of 5, and it is cleared once used.
                        goToState(dirtyFlag ? 9 : 5);
                        dirtyFlag = false;
                        return;
                    }
                    break;

                default:
                    return;
                }
                // Reached only from screens 44, 62 and 63 while their frames are not done.
                advance();
            }
            break;
        }
    }

    /**
     * Restarts play with two players. Round wins are kept only while the tutorial flag is on;
     * coins, slots, level and mode are reset, and state 11 or 9 follows. Callers set versusMode
     * afterwards.
     */
    private void resetGame(int s) {
        if (!getShowTutorial()) {
            RaceScreen.roundWins = 0;
        }
        RaceScreen.DEFAULT_PLAYERS = 2;
        setCoins(0);
        setSlots(null);
        setLevel(-1);
        setMode(0);
        goToState(GameScreen.useAltPlayState ? 11 : 9);
    }

    /**
     * Called when a screen's timeout runs out. Screen 4 returns to 3, screen 3 continues as its
     * done token would, and wait screen 32 fails the pending request.
     */
    public final void onTimeout(int stateId) {
        switch (stateId) {
        case 3:
            if (GameScreen.instance.isGameActive()) {
                handleBack(false);
                return;
            }
            prepareSound(0, -1);
            playSound(0, 0);
            enterState(5);
            return;
        case 4:
            enterState(3);
            return;
        default:
            if (isOnlineEnabled()) {
                switch (stateId) {
                case 32:
                    // The request is cancelled first; then the callback for the origin screen is
                    // called with -1 values, as for a failed reply.
                    cancelRequest();
                    switch (pendingState) {
                    case 3:
                        onDownloadResult(-1);
                        return;
                    case 33:
                        onNameResult(-1, -1);
                        break;
                    case 35:
                    case 36:
                        onRegisterResult(-1, (String) null, -1);
                        return;
                    case 40:
                        onFeatureResult(-1);
                        return;
                    case 44:
                        onLeaderboardResult(-1);
                        return;
                    case 61:
                        onUpdateResult(-1);
                        return;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            return;
        }
    }

    /**
     * Screens 3 and 4 are rebuilt on every tick. Screen 1 counts down and is rebuilt while counter
     * is 0 or more.
     */
    public final void onTick(int stateId) {
        if (stateId == 4 || stateId == 3) {
            buildMenu(stateId);

        } else if (stateId == 1) {
            counter--;
            if (counter > -1) {
                buildMenu(stateId);
            } else {
                // When the countdown runs out, the current sound choice is saved. A failed save
                // shows notice 25; otherwise the online name flow or screen 4 follows.
                if (!save(-1)) {
                    enterState(25);
                } else if (isOnlineEnabled()) {
                    if (getUserName() == null || getUserName().length == 0) {
                        setPending(33, 38);
                        getClient().requestUserName(getServerUrl());
                    } else {
                        enterState(33);
                    }
                } else {
                    enterState(4);
                }
            }
        }
    }

    /**
     * Handles soft-key tokens, compared by identity against the token getters. Plain row
     * selections go through the two-argument overload.
     */
    public final void handleMenuEvent(Menu menu, int stateId, Object event) {
        switch (stateId) {
        case 1:
            // Select turns sound on, back turns it off, and any other token leaves it unchanged.
            // In each case the choice is saved, and the flow continues to the name request, the
            // name confirmation 33, or screen 3 offline.
            if (event == getSelectToken()) {
                setSoundEnabled(true);
            } else if (event == getBackToken()) {
                setSoundEnabled(false);
            }
            if (save(-1)) {
                if (isOnlineEnabled()) {
                    if (getUserName() == null || getUserName().length == 0) {
                        setPending(33, 38);
                        getClient().requestUserName(getServerUrl());
                    } else {
                        enterState(33);
                    }
                } else {
                    enterState(3);
                }
            } else {
                enterState(25);
            }
            return;

        case 3:
            if (event == getDoneToken()) {
                // Done ends screen 3 early by running its timeout path.
                onTimeout(3);
                return;
            }
            break;

        case 5:
            // The home token of the main menu saves and closes the application.
            if (event == getHomeToken()) {
                save(-1);
                App.midlet.destroyApp(true);
                return;
            }
            break;

        case 8:
            // Any token on screen 8 returns to the options.
            enterState(7);
            return;

        case 9:
            // Select saves, opens the catalog URL from the application properties and returns to
            // the main menu; other tokens are ignored.
            if (event == getSelectToken()) {
                save(-1);
                Browser.open(((MIDlet) App.midlet).getAppProperty("UNITYGAMECATALOGURL"));
                enterState(5);
                return;
            }
            break;

        case 21:
            if (event == getSelectToken()) {
                // Bonus slots 0 to 6 are cleared, which covers every slot that screen 26 reads.
                for (int i = 0; i < 7; i++) {
                    setBonus(i, 0);
                }
                setCompleted(false);
                resetProgress();
                RaceScreen.roundWins = 0;
                setSlots(null);
                setShowTutorial(false);
                save(-1);
                enterState(22);
                return;
            }
            if (event == getBackToken()) {
                enterState(7);
                return;
            }
            break;

        case 22:
            if (event == getDoneToken()) {
                enterState(7);
                return;
            }
            break;

        case 23:
            if (event == getSkipToken()) {
                if (inputText.length > 0) {
                    // Screen 23 hands the typed name to showMessage and goes to state 9. An empty
                    // name leaves the screen as it is.
                    showMessage(inputText);
                    goToState(9);
                    return;
                }
                break;
            }
            if (event == getMenuToken()) {
                deleteInputChar();
                return;
            }
            if (event == getBackToken()) {
                enterState(5);
                return;
            }
            break;

        case 24:
            if (event == getSkipToken()) {
                if (inputText.length > 0) {
                    showMessage(inputText);
                    // Screen 24 also stores the name as player name and clears promptName, which
                    // changes the target of the main menu's online row.
                    setPlayerName(new String(inputText));
                    GameScreen.promptName = false;
                    enterState(4);
                    return;
                }
                break;
            }
            if (event == getMenuToken()) {
                deleteInputChar();
                return;
            }
            break;

        default:
            if (isOnlineEnabled()) {
                switch (stateId) {
                case 32:
                    // Exit cancels the request, marks it cancelled for result screen 37, and jumps
                    // to the follow-up screen stored by setPending.
                    if (event == getExitToken()) {
                        cancelRequest();
                        GameScreen.requestCancelled = true;
                        enterState(pendingNext);
                        return;
                    }
                    break;

                case 33:
                    if (menu.getSelectedId() == 0) {
                        setNamePrompt(false);
                        setPlayerName(new String(getUserName()));
                        enterState(4);
                    }
                    return;

                case 34:
                    if (event == getSkipToken()) {
                        if (menu.getSelectedId() == 0) {
                            enterState(35);
                            break;
                        }
                        setNamePrompt(true);
                        if (getUserName().length == 0) {
                            loadDefaultName();
                        }
                        enterState(4);
                        return;
                    }
                    break;

                case 35:
                    if (event == getSkipToken()) {
                        if (getCarrier().equals("CNG")
                                || getCarrier().equals("SPR")
                                || getCarrier().equals("NXT")) {
                            enterState(36);
                        } else {
                            getClient().register(new String(inputText), null, getServerUrl());
                            setPending(35, 37);
                        }
                        return;
                    }
                    if (event == getMenuToken()) {
                        deleteInputChar();
                        return;
                    }
                    if (event == getBackToken()) {
                        enterState(34);
                        return;
                    }
                    break;

                case 36:
                    if (event == getSkipToken()) {
                        getClient().register(new String(inputText), new String(passwordText), getServerUrl());
                        setPending(36, 37);
                        return;
                    }
                    if (event == getMenuToken()) {
                        deletePasswordChar();
                        return;
                    }
                    if (event == getBackToken()) {
                        enterState(35);
                        return;
                    }
                    break;

                case 40:
                    // Skip sends the request for the selected row in the same way as a row
                    // selection; any other token returns to the hub.
                    if (event == getSkipToken()) {
                        int sel = menu.getSelectedId();
                        reportError();
                        getClient().requestFeature(10 - sel, null, getServerUrl());
                        setPending(40, 42);
                        return;
                    }
                    enterState(45);
                    return;

                case 61:
                    if (event == getSelectToken()) {
                        setPending(61, 62);
                        // The follow-up 62 is stored before requestUpdate, which uses the index
                        // last given to setMenuIndex.
                        requestUpdate(selectedIndex);
                        return;
                    }
                    // Any other token leaves to state 9 or 5 according to dirtyFlag, the same as
                    // screens 62 and 63.
                    goToState(dirtyFlag ? 9 : 5);
                    dirtyFlag = false;
                    break;

                default:
                    break;
                }
            }
            break;
        }
    }

    // Remembers the request origin and its follow-up state, then shows the wait screen.
    protected final void setPending(int slot, int stateToEnter) {
        pendingState = slot;
        pendingNext = stateToEnter;
        enterState(32);
    }

    public final void onAfterSelect() {
        // Rebuilds the current screen by entering its own id again.
        int current = getMenuId();
        enterState(current);
    }

    public final void onPauseInput() {
        // Pausing and resuming input both swap between the name screen 35 and the password screen
        // 36.
        toggleInputField();
    }

    public final void onResumeInput() {
        toggleInputField();
    }

    // Switches between the name and password screens of the registration form.
    private void toggleInputField() {
        if (getCarrier().equals("CNG")
                || getCarrier().equals("SPR")
                || getCarrier().equals("NXT")) {
            // Only the carriers that have a password field swap screens; on any other screen or
            // carrier nothing changes.
            if (getMenuId() == 35) {
                enterState(36);
            } else if (getMenuId() == 36) {
                enterState(35);
            }
        }
    }

    protected final void setMenuIndex(int index) {
        // Ignored while online play is off, so screen 61 keeps the index it already had.
        if (isOnlineEnabled()) {
            selectedIndex = index;
        }
    }

    /**
     * Builds "<text prefixToken> <text 215> <score>" for the rows of screen 26. Example: prefix
     * 208 and score 75 give that prefix text, a space, text 215, a space and "75".
     */
    private char[] formatLabel(int prefixToken, int score) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getText(prefixToken, labels, 1));
        buffer.append(" ");
        buffer.append(getText(215, labels, 1));
        buffer.append(" ");
        buffer.append(score);
        return buffer.toString().toCharArray();
    }

    public final char[][] getLabels() {
        return labels;
    }

    public final void setLabels(char[][] ls) {
        labels = ls;
    }

    protected final int getPending() {
        return pendingState;
    }

    protected final int getSelectedIndex() {
        return selectedIndex;
    }

    protected final int getDefaultIndex() {
        return 0;
    }

    protected final char[][] getExtraLabels() {
        return extraLabels;
    }

    protected final boolean isShowHint() {
        return showHint;
    }
}
