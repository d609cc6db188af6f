package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound option and the six MMAPI players: 0 menu music, 1 applause, 2 hit and roll, 3 some
 * pins, 4 one pin, 5 miss.
 */
public abstract class Settings extends GameLoopCanvas {
    public boolean soundEnabled;
    public Player[] sounds;
    public int soundIndex = -1;
    public int soundCounter;
    public Object soundLock = new Object();
    private int[] loopCounts = new int[6];

    public final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopSounds();
        }
    }

    public final void loadSound(String path, String mime, int index) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            Player player = Manager.createPlayer(in, mime);
            player.realize();
            player.prefetch();
            sounds[index] = player;
        } catch (Throwable e) {
            // A device that cannot play this sound stays silent for it.
        }
    }

    /** A loop count of -1 plays the sound until it is stopped. */
    public final void prepareSound(int index, int loops) {
        loopCounts[index] = loops;
    }

    /** Loops above 0 play the sound that many times; 0 keeps the count set by prepareSound. */
    public final void playSound(int index, int loops) {
        if (!soundEnabled || sounds == null || soundLock == null) {
            return;
        }
        synchronized (soundLock) {
            Player player = sounds[index];
            if (player == null) {
                return;
            }
            try {
                if (soundIndex != -1 && soundIndex != index && sounds[soundIndex] != null) {
                    sounds[soundIndex].stop();
                }
                player.stop();
                int count = loops > 0 ? loops : loopCounts[index];
                player.setLoopCount(count == 0 ? 1 : count);
                player.start();
                soundIndex = index;
                soundCounter++;
            } catch (Throwable e) {
                soundIndex = -1;
            }
        }
    }

    public final void stopSounds() {
        if (sounds == null) {
            return;
        }
        for (int i = 0; i < sounds.length; i++) {
            stopSound(i);
        }
    }

    public final void stopSound(int index) {
        if (sounds == null || sounds[index] == null) {
            return;
        }
        synchronized (soundLock) {
            try {
                sounds[index].stop();
            } catch (Throwable e) {
            }
            if (soundIndex == index) {
                soundIndex = -1;
            }
        }
    }
}
