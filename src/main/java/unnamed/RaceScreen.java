package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The lane and the match: its bowlers, their scoreboards and the notices of the match. Play
 * itself is the bowling-match issue's; here the match holds its bowlers and draws the lane.
 */
public final class RaceScreen {
    public static int DEFAULT_PLAYERS = 2;
    public static int roundWins;
    public static boolean debugMode;
    public static boolean versusMode;
    public static boolean locked;
    public static Vector dialogQueue = new Vector();
    public static Vector soundQueue = new Vector();
    public static Vector imageQueue = new Vector();
    public static Vector textQueue = new Vector();
    public static int queueIndex;

    private final GameScreen game;
    public GameStats[] players;
    public BowlingScore[] scoreboards;
    public int currentPlayer;
    public int mode;
    public int phase;
    public boolean hasFocus;
    public boolean inputLocked;
    public boolean loaded;
    public int tileType;
    public int scrollOffset;
    public boolean raceWon;

    public RaceScreen(GameScreen game) {
        this.game = game;
    }

    public void reset() {
        players = new GameStats[Math.max(2, DEFAULT_PLAYERS)];
        scoreboards = new BowlingScore[players.length];
        for (int i = 0; i < players.length; i++) {
            players[i] = new GameStats(i);
            scoreboards[i] = new BowlingScore();
        }
        players[0].name = game.getNameLabel();
        currentPlayer = 0;
        raceWon = false;
    }

    public void dispose() {
        players = null;
        scoreboards = null;
    }

    public void paint(Graphics g) {
        g.setColor(0x2E5A1C);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    public void tick(int key) {
    }

    public void drag(int y, long time) {
    }

    public void saveProgress() {
    }
}
