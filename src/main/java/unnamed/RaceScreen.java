package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The lane and the match. Each shot is a position across the approach, an angle, a power and a
 * spin (12-bit fixed point, lateral distances in lane units: the gutters lie at +-5); the ball's
 * path is position + angle drift + spin hook + after-touch, and where it reaches the pins decides
 * which fall. Bowlers take turns frame by frame; when every scoreboard has finished the tenth
 * frame the stats are updated and the result screens follow.
 */
public final class RaceScreen {
    public static int DEFAULT_PLAYERS = 2;
    public static int roundWins;
    /** A tournament match: the intro is shown and quitting saves the match. */
    public static boolean tournamentMatch;
    public static boolean versusMode;
    public static boolean locked;
    public static Vector dialogQueue = new Vector();
    public static Vector soundQueue = new Vector();
    public static Vector imageQueue = new Vector();
    public static Vector textQueue = new Vector();
    public static int queueIndex;

    /** Phases: aiming (position, angle, power, spin), the ball rolling, the pins falling. */
    static final int POSITION = 1, ANGLE = 2, POWER = 3, SPIN = 4, ROLLING = 5, FALLING = 14;
    private static final int GUTTER = 20480;
    private static final int[] PIN_X = {0, -5939, 5939, -11878, 0, 11878, -17777, -5939, 5939, 17777};
    private static final int[] PIN_ROW = {0, 1, 1, 2, 2, 2, 3, 3, 3, 3};

    private final GameScreen game;
    public GameStats[] players;
    public BowlingScore[] scoreboards;
    public int currentPlayer;
    public int mode;
    public int phase;
    public boolean playerTurn;
    public boolean inputLocked;
    public boolean skipRequested;
    public int tileType;
    public int scorecardShown;
    public boolean raceWon;

    public int position;
    public int angle;
    public int power;
    public int spin;
    private int touch;
    private int progress;
    private int rollTime;
    private int timer;
    private int meter;
    private int scoreTime;
    private boolean[] standing = new boolean[10];
    private boolean[] knocked = new boolean[10];
    private int lastPins;
    private int dragY = -1;
    private long dragTime;
    private Animation bowler;
    /** The player's strikes in a row, a split left by the first ball, a gutter ball this game. */
    private int streak;
    private boolean split;
    private boolean gutterBall;
    private int noticeTime;

    public RaceScreen(GameScreen game) {
        this.game = game;
    }

    /** Sets up a new match, or the tournament match saved in the game's slots. */
    public void reset() {
        tournamentMatch = DEFAULT_PLAYERS > 1;
        dialogQueue.removeAllElements();
        soundQueue.removeAllElements();
        imageQueue.removeAllElements();
        textQueue.removeAllElements();
        queueIndex = 0;
        // The avatar sets 174-180 are built again from the portrait of this match.
        game.spriteSets.clear();
        noticeTime = 0;
        streak = 0;
        split = false;
        gutterBall = false;
        players = new GameStats[DEFAULT_PLAYERS];
        scoreboards = new BowlingScore[DEFAULT_PLAYERS];
        players[0] = new GameStats(0);
        players[0].name = game.getNameLabel();
        players[0].setPortrait(game.getAvatarData());
        if (DEFAULT_PLAYERS > 1) {
            game.setLevelForMode(roundWins);
            players[1] = new AiPlayer(game.getLevel());
            players[1].setPortrait(AvatarEditor.presetFor(game.getLevel()));
        }
        Sprite[] slots = game.getSlots();
        for (int i = 0; i < DEFAULT_PLAYERS; i++) {
            scoreboards[i] = new BowlingScore();
            if (tournamentMatch && slots != null && i < slots.length) {
                BowlingScore score = scoreboards[i];
                score.frame = slots[i].primary;
                score.frameIndex = slots[i].secondary;
                score.rollCount = slots[i].secondaryValues[0];
                System.arraycopy(slots[i].primaryValues, 0, score.rolls, 0, score.rolls.length);
                score.update();
                gutterBall |= i == 0 && slots[i].secondaryValues[2] != 0;
            }
        }
        currentPlayer = 0;
        for (int i = 1; i < DEFAULT_PLAYERS; i++) {
            if (scoreboards[i].frame < scoreboards[currentPlayer].frame) {
                currentPlayer = i;
            }
        }
        raceWon = false;
        inputLocked = false;
        phase = 0;
        scorecardShown = 0;
        position = 0;
        angle = 0;
        // A frame left after its first ball goes on with the pins that stood.
        int mask = tournamentMatch && slots != null && scoreboards[currentPlayer].frameIndex > 0 ? slots[currentPlayer].secondaryValues[1] : 1023;
        for (int i = 0; i < 10; i++) {
            standing[i] = (mask >> i & 1) != 0;
        }
        startShot();
    }

    public void dispose() {
        players = null;
        scoreboards = null;
        bowler = null;
    }

    /**
     * Writes each bowler's frame, ball and rolls into the game's slots, saved with the options;
     * secondaryValues[1] holds the pins standing before the ball in play (bit i pin i) and
     * secondaryValues[2] is 1 when the player has bowled into the gutter. The ball in play is
     * thrown again after the match is continued. The frames are counted again from the rolls, and
     * a frame that menu 50 moved on is closed with gutter balls, but not the last frame, which
     * would end the match.
     */
    public void saveProgress() {
        Sprite[] slots = new Sprite[2];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Sprite();
            if (i < scoreboards.length) {
                BowlingScore played = scoreboards[i];
                BowlingScore score = new BowlingScore();
                for (int r = 0; r < played.rollCount; r++) {
                    score.roll(played.rolls[r]);
                }
                while (score.frame < Math.min(9, played.frame)) {
                    score.roll(0);
                }
                slots[i].primary = score.frame;
                slots[i].secondary = score.frameIndex;
                System.arraycopy(score.rolls, 0, slots[i].primaryValues, 0, score.rolls.length);
                slots[i].secondaryValues[0] = score.rollCount;
                for (int j = 0; j < 10; j++) {
                    slots[i].secondaryValues[1] |= standing[j] || mode == FALLING && knocked[j] ? 1 << j : 0;
                }
                slots[i].secondaryValues[2] = i == 0 && gutterBall ? 1 : 0;
            }
        }
        game.setSlots(slots);
        game.resetGame(-1);
    }

    private void startShot() {
        mode = POSITION;
        playerTurn = players[currentPlayer].kind == 0;
        tileType = playerTurn ? 0 : 8;
        timer = 0;
        meter = 0;
        touch = 0;
        progress = 0;
        skipRequested = false;
        bowler = animation(184, false);
    }

    private Animation animation(int id, boolean once) {
        SpriteSet set = game.getSpriteSet(id);
        return set == null ? null : new Animation(set, 0, once);
    }

    private boolean pressed(int arrow, int digit) {
        return game.isPressed(arrow) || game.isPressed(digit);
    }

    /** One frame of play: delta is the frame time in ms. */
    public void tick(int delta) {
        GameScreen.quitRequested = false;
        if (inputLocked || players == null) {
            return;
        }
        timer += delta;
        // An in-play notice stays for two seconds.
        if (textQueue.size() > 1 && (noticeTime += delta) > 2000) {
            textQueue.removeElementAt(0);
            textQueue.removeElementAt(0);
            noticeTime = 0;
        }
        if (bowler != null) {
            bowler.advanceBy(delta);
        }
        // The left soft key shows the scorecard for two seconds.
        scoreTime = scorecardShown == 1 ? scoreTime + delta : 0;
        if (scoreTime > 2000) {
            scorecardShown = 0;
        }
        switch (mode) {
            case POSITION:
                if (!playerTurn) {
                    if (timer >= 800 || skipRequested) {
                        int[] shot = ((AiPlayer) players[currentPlayer]).shoot(game.getRandom());
                        position = shot[0];
                        angle = shot[1];
                        power = shot[2];
                        spin = shot[3];
                        release();
                    }
                } else if (pressed(17, 4)) {
                    position = Math.max(-17377, position - 1024);
                } else if (pressed(18, 6)) {
                    position = Math.min(17377, position + 1024);
                } else if (pressed(14, 5)) {
                    mode = ANGLE;
                }
                break;
            case ANGLE:
                if (pressed(17, 4)) {
                    angle = Math.max(-256, angle - 16);
                } else if (pressed(18, 6)) {
                    angle = Math.min(256, angle + 16);
                } else if (pressed(14, 5)) {
                    mode = POWER;
                    timer = 0;
                }
                break;
            case POWER:
                // The fill climbs through levels 1-10 and back, once a second each way.
                meter = 1 + Math.abs((timer / 100 + 9) % 18 - 9);
                if (pressed(14, 5)) {
                    power = 219730 + (meter - 1) * 18310;
                    mode = SPIN;
                    timer = 0;
                }
                break;
            case SPIN:
                meter = Math.abs((timer / 80 + 6) % 24 - 12) - 6;
                if (pressed(14, 5)) {
                    spin = meter * 16384;
                    release();
                }
                break;
            case ROLLING:
                if (playerTurn && pressed(17, 4)) {
                    touch = Math.max(-4096, touch - 819);
                    bowler = animation(186, true);
                } else if (playerTurn && pressed(18, 6)) {
                    touch = Math.min(4096, touch + 819);
                    bowler = animation(186, true);
                }
                progress = Math.min(4096, progress + delta * 4096 / rollTime);
                if (progress >= 4096) {
                    knockPins();
                }
                break;
            case FALLING:
                if (timer >= 1200 || skipRequested && timer >= 200) {
                    nextBall();
                }
                break;
            default:
                break;
        }
    }

    /** A vertical flick up the screen throws straight, its speed setting the power. */
    public void drag(int y, long time) {
        if (players == null || !playerTurn || mode > SPIN) {
            return;
        }
        if (dragY < 0 || time - dragTime > 300) {
            dragY = y;
            dragTime = time;
            return;
        }
        int distance = dragY - y;
        if (distance > 60) {
            int speed = distance * 1000 / (int) Math.max(1, time - dragTime);
            power = Math.max(219730, Math.min(384526, 219730 + speed * 164));
            spin = 0;
            dragY = -1;
            release();
        }
    }

    private void release() {
        if (playerTurn) {
            byte[] avatar = game.getAvatarData();
            int ball = avatar == null ? 0 : avatar[11];
            power = Math.min(384526, power + AvatarScore.getBonus(Math.max(0, Math.min(5, ball))));
        }
        rollTime = 2600 - (power - 219730) * 1200 / 164796;
        mode = ROLLING;
        tileType = 0;
        timer = 0;
        progress = 0;
        bowler = animation(185, true);
        game.formatLabel(2, 1);
    }

    /** The ball's distance from the lane's centre line at progress t (0-4096). */
    int ballX(int t) {
        int hook = spin / 6 * (4096 - (power - 219730) * 2048 / 164796) >> 12;
        return position + angle * 96 * t / 4096 + (int) ((long) hook * t / 4096 * t / 4096) + touch * t / 4096;
    }

    private boolean inGutter() {
        for (int t = 0; t <= 4096; t += 256) {
            if (Math.abs(ballX(t)) > GUTTER) {
                return true;
            }
        }
        return false;
    }

    private void knockPins() {
        Random random = game.getRandom();
        for (int i = 0; i < 10; i++) {
            knocked[i] = false;
        }
        boolean gutter = inGutter();
        if (!gutter) {
            int x = ballX(4096);
            for (int i = 0; i < 10; i++) {
                knocked[i] = standing[i] && Math.abs(PIN_X[i] - x) < 6636;
            }
            // A falling pin takes down standing pins of the next row near it; the chance grows
            // with power and is highest from the pocket beside the head pin.
            int carry = 2200 + (power - 219730) * 1200 / 164796 + (Math.abs(Math.abs(x) - 3700) < 1600 ? 800 : 0);
            for (int row = 0; row < 3; row++) {
                for (int i = 0; i < 10; i++) {
                    if (!knocked[i] || PIN_ROW[i] != row) {
                        continue;
                    }
                    for (int j = 0; j < 10; j++) {
                        if (standing[j] && !knocked[j] && PIN_ROW[j] == row + 1 && Math.abs(PIN_X[j] - PIN_X[i]) < 12288
                            && (random.nextInt() & 4095) < carry) {
                            knocked[j] = true;
                        }
                    }
                }
            }
        }
        lastPins = 0;
        int left = 0;
        int mask = 0;
        for (int i = 0; i < 10; i++) {
            if (knocked[i]) {
                lastPins++;
                standing[i] = false;
            } else if (standing[i]) {
                left++;
                mask |= 1 << i;
            }
        }
        if (left == 0 && lastPins > 0) {
            game.formatLabel(1, 1);
            if (GameScreen.sfxOn) {
                Display.getDisplay(App.midlet).vibrate(300);
            }
        } else {
            game.formatLabel(lastPins == 0 ? 5 : lastPins == 1 ? 4 : 3, 1);
        }
        if (players[currentPlayer].kind == 0) {
            earnForBall(lastPins, mask, gutter);
        }
        mode = FALLING;
        tileType = 7;
        timer = 0;
        skipRequested = false;
    }

    private void earn(int id) {
        if (!game.isAchievement(id)) {
            game.setAchievement(id, true);
        }
    }

    /**
     * The trophies a ball of the player's earns, from its pins and the pins it left standing (bit
     * i pin i): 3 a strike (ten pins with the first ball at a full rack), 5, 11, 17 and 18 two,
     * three, four and six strikes in a row, 13 a strike with spin, 4 a spare, 10 a spare after a
     * split.
     */
    void earnForBall(int pins, int mask, boolean gutter) {
        int left = 0;
        for (int i = 0; i < 10; i++) {
            left += mask >> i & 1;
        }
        boolean strike = pins == 10 && scoreboards[currentPlayer].needsNewRack();
        boolean spare = left == 0 && !strike;
        gutterBall |= gutter;
        streak = strike ? streak + 1 : 0;
        if (strike) {
            earn(3);
            if (spin != 0) {
                earn(13);
            }
        }
        int[] row = {2, 5, 3, 11, 4, 17, 6, 18};
        for (int i = 0; i < row.length; i += 2) {
            if (streak >= row[i]) {
                earn(row[i + 1]);
            }
        }
        if (spare) {
            earn(4);
            if (split) {
                earn(10);
            }
        }
        split = (mask & 1) == 0 && left > 0 && left + pins == 10 && isSplit(mask);
    }

    /** After a first ball with the head pin down: the standing pins are not one group of neighbours. */
    private static boolean isSplit(int all) {
        int group = all & -all;
        for (int grown = 0; grown != group;) {
            grown = group;
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    if ((grown >> i & 1) != 0 && (all >> j & 1) != 0 && Math.abs(PIN_ROW[i] - PIN_ROW[j]) <= 1
                        && Math.abs(PIN_X[i] - PIN_X[j]) <= 11878) {
                        group |= 1 << j;
                    }
                }
            }
        }
        return group != all;
    }

    private void nextBall() {
        BowlingScore score = scoreboards[currentPlayer];
        boolean frameOver = score.roll(lastPins);
        if (!frameOver) {
            if (score.needsNewRack()) {
                rack();
            }
            startShot();
            return;
        }
        rack();
        boolean done = true;
        for (int i = 0; i < scoreboards.length; i++) {
            done &= scoreboards[i].isFinished();
        }
        if (done) {
            finishMatch();
            return;
        }
        currentPlayer = (currentPlayer + 1) % scoreboards.length;
        position = 0;
        angle = 0;
        startShot();
    }

    private void rack() {
        for (int i = 0; i < 10; i++) {
            standing[i] = true;
        }
    }

    /**
     * Stats: 0 games, 1 games squared (the average divides the pins by its root), 2 pins, 3
     * frames, 4 strikes, 5 matches won, 6 best game. Trophies: 0-2 the tournament of the mode, 6
     * a strike or spare in every frame, 7 a win by 50 or more, 8, 16, 14 and 15 a game of 100,
     * 150, 200 and 300, 9 no gutter ball, 12 a win against the computer. Colours: 19 three games,
     * 20 three wins, 21 five trophies, 22 ten games, 23 ten wins, 24 ten trophies, 25 fifteen
     * trophies (of 0-18).
     */
    private void finishMatch() {
        BowlingScore own = scoreboards[0];
        int total = own.getMaxFrameScore();
        int margin = total;
        raceWon = true;
        for (int i = 1; i < scoreboards.length; i++) {
            raceWon &= total > scoreboards[i].getMaxFrameScore();
            margin = Math.min(margin, total - scoreboards[i].getMaxFrameScore());
        }
        int strikes = 0;
        boolean clean = true;
        for (int f = 0, r = 0; f < 10 && r < own.rollCount; f++) {
            if (own.rolls[r] == 10) {
                strikes++;
                r += f < 9 ? 1 : 3;
            } else {
                clean &= own.rolls[r] + own.rolls[r + 1] == 10;
                r += 2;
            }
        }
        int games = game.getBonus(0) + 1;
        game.setBonus(0, games);
        game.setBonus(1, games * games);
        game.setBonus(2, game.getBonus(2) + total);
        game.setBonus(3, game.getBonus(3) + 10);
        game.setBonus(4, game.getBonus(4) + strikes);
        if (raceWon && scoreboards.length > 1) {
            game.setBonus(5, game.getBonus(5) + 1);
        }
        game.setBonus(6, Math.max(game.getBonus(6), total));
        if (tournamentMatch && raceWon) {
            roundWins++;
            if (roundWins == GameScreen.getDifficultyCode()) {
                earn(game.getMode());
                // The tournament is over: the record saved below offers no continue row.
                game.setShowTutorial(false);
            }
        }
        earnForGame(total, margin, clean, scoreboards.length > 1 && raceWon);
        game.setSlots(null);
        game.resetGame(-1);
        mode = 0;
        playerTurn = false;
        game.showScreen(7);
        if (!dialogQueue.isEmpty()) {
            byte[] image = ByteUtil.applyPalette(game.getBytes(26),
                ResourceLoader.readResource(TrophyPanel.getTrophyImagePath(((Integer) dialogQueue.elementAt(0)).intValue())));
            game.pageImage = Image.createImage(image, 0, image.length);
        }
        game.enterState(dialogQueue.isEmpty() ? 57 : 54);
    }

    /**
     * The trophies and colours a finished game of the player's earns, once the stats count it:
     * clean is a strike or spare in every frame, won a win against the computer, by margin pins.
     */
    void earnForGame(int total, int margin, boolean clean, boolean won) {
        if (clean) {
            earn(6);
        }
        if (won) {
            earn(12);
            if (margin >= 50) {
                earn(7);
            }
        }
        if (!gutterBall) {
            earn(9);
        }
        int[] scores = {100, 8, 150, 16, 200, 14, 300, 15};
        for (int i = 0; i < scores.length; i += 2) {
            if (total >= scores[i]) {
                earn(scores[i + 1]);
            }
        }
        int trophies = 0;
        for (int i = 0; i < 19; i++) {
            trophies += game.isAchievement(i) ? 1 : 0;
        }
        int games = game.getBonus(0);
        int wins = game.getBonus(5);
        int[] unlock = {games, 3, wins, 3, trophies, 5, games, 10, wins, 10, trophies, 10, trophies, 15};
        for (int i = 0; i < unlock.length; i += 2) {
            if (unlock[i] >= unlock[i + 1]) {
                earn(19 + i / 2);
            }
        }
    }

    private static void drawText(Graphics g, TextFont font, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        font.drawText(g, chars, 0, chars.length, x, y, anchor);
    }

    private void drawImage(Graphics g, int id, int x, int y, int anchor) {
        Image image = game.getSprite(id);
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    private static int screenX(int x) {
        return 120 + (int) ((long) x * 56 / GUTTER);
    }

    private void drawMeter(Graphics g, int id, int frame, int x, int y) {
        SpriteSet set = game.getSpriteSet(id);
        if (set == null) {
            return;
        }
        SpriteImage[] images = (SpriteImage[]) set.parts[2];
        for (int i = 0; i < images.length; i++) {
            if ((i == 0 || i == frame) && images[i].image != null) {
                g.drawImage(images[i].image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202830);
        g.fillRect(0, 0, 240, 320);
        if (players == null) {
            return;
        }
        drawImage(g, 12, 48, 24, Graphics.TOP | Graphics.LEFT);
        drawImage(g, 12, 176, 24, Graphics.TOP | Graphics.LEFT);
        drawImage(g, 121, 64, 24, Graphics.TOP | Graphics.LEFT);
        drawImage(g, 13, 64, 40, Graphics.TOP | Graphics.LEFT);
        for (int i = 9; i >= 0; i--) {
            int px = screenX(PIN_X[i]);
            int py = 66 - PIN_ROW[i] * 9;
            if (standing[i]) {
                drawImage(g, 2, px, py, Graphics.HCENTER | Graphics.VCENTER);
            } else if (mode == FALLING && knocked[i]) {
                drawImage(g, 3 + Math.min(5, timer / 120), px, py, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        int t = mode == ROLLING ? progress : mode == FALLING ? 4096 : 0;
        int x = mode >= ROLLING && inGutter() ? Math.max(-GUTTER - 1024, Math.min(GUTTER + 1024, ballX(t))) : ballX(t);
        int y = 272 - t * 200 / 4096;
        if (mode == ANGLE) {
            g.setColor(0xFFFF00);
            g.drawLine(screenX(position), 272, screenX(position + angle * 96), 72);
        }
        if (mode != FALLING) {
            drawImage(g, 100 + (t >> 9) % 8, screenX(x), y, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (mode == POSITION && playerTurn) {
            drawImage(g, game.isPressed(17) ? 118 : 117, screenX(position) - 14, 272, Graphics.RIGHT | Graphics.VCENTER);
            drawImage(g, game.isPressed(18) ? 120 : 119, screenX(position) + 14, 272, Graphics.LEFT | Graphics.VCENTER);
        }
        if (mode == POWER) {
            drawMeter(g, 116, meter, 220, 130);
        }
        if (mode == SPIN) {
            drawMeter(g, 17, meter < 0 ? -meter : meter > 0 ? 6 + meter : 0, 89, 290);
        }
        if (bowler != null) {
            bowler.paint(g, 4, 300);
        }
        TextFont font = game.getFont();
        g.setColor(0xFFFFFF);
        BowlingScore score = scoreboards[currentPlayer];
        drawText(g, font, players[currentPlayer].name + "  " + Math.min(10, score.frame + 1) + "/10", 2, 2,
            Graphics.TOP | Graphics.LEFT);
        StringBuffer totals = new StringBuffer();
        for (int i = 0; i < scoreboards.length; i++) {
            totals.append(i == 0 ? "" : " - ").append(scoreboards[i].getMaxFrameScore());
        }
        drawText(g, font, totals.toString(), 238, 2, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < 10; i++) {
            drawImage(g, standing[i] ? 24 : 25, 214 + (PIN_X[i] * 3 >> 12), 60 - PIN_ROW[i] * 8, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (scorecardShown == 1 && score.scoreLine != null) {
            g.setColor(0);
            g.fillRect(0, 120, 240, 2 * font.getHeight2() + 8);
            g.setColor(0xFFFFFF);
            drawText(g, font, score.scoreLine, 120, 124, Graphics.TOP | Graphics.HCENTER);
            StringBuffer line = new StringBuffer();
            for (int f = 0; f < 10 && score.frameScores[f] != -1; f++) {
                line.append(score.frameScores[f]).append(' ');
            }
            drawText(g, font, line.toString(), 120, 124 + font.getHeight2() + 4, Graphics.TOP | Graphics.HCENTER);
        }
        if (textQueue.size() > 1) {
            char[] notice = (char[]) textQueue.elementAt(1);
            g.setColor(0);
            g.fillRect(10, 90, 220, font.getHeight2() + 8);
            g.setColor(0xFFD700);
            g.drawRect(10, 90, 219, font.getHeight2() + 7);
            font.drawText(g, notice, 0, notice.length, 120, 94, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
