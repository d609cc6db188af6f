package unnamed;

/**
 * The leaderboard the server last sent: count rows of names and scores, and the prize.
 */
public final class Leaderboard {
    public int count;
    public int prize;
    public String[] names = new String[0];
    public int[] scores = new int[0];
}
