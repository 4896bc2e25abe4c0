import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound engine: one slot per sound id (bytes, media type, loop count, Player) and a single
 * channel, so a new sound stops the previous one. Starts disabled; no media error escapes.
 */
public final class ScreenState {
    private final byte[][] data;
    private final String[] types;
    private final int[] loops;
    private final Player[] players;
    private boolean enabled;
    private int playing = -1;

    public ScreenState(int slots) {
        data = new byte[slots][];
        types = new String[slots];
        loops = new int[slots];
        players = new Player[slots];
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            stop();
        }
    }

    /* A missing file leaves the slot empty, so it stays silent. */
    void load(int id, String path, String type, int loopCount) {
        data[id] = GameCanvas.instance.loadBytes(path);
        types[id] = type;
        loops[id] = loopCount;
    }

    /* Returns whether the slot was started (enabled, valid id, loaded). */
    boolean play(int id) {
        if (!enabled || id < 0 || id >= data.length || data[id] == null) {
            return false;
        }
        stop();
        playing = id;
        try {
            if (players[id] == null) {
                players[id] = Manager.createPlayer(new ByteArrayInputStream(data[id]), types[id]);
                players[id].realize();
                players[id].prefetch();
            } else {
                players[id].setMediaTime(0);
            }
            // 1 is the default; the host maps setLoopCount(n) to Clip.loop(n), which starts the clip
            // and plays it n + 1 times.
            if (loops[id] != 1) {
                players[id].setLoopCount(loops[id]);
            }
            players[id].start();
        } catch (Throwable t) {
        }
        return true;
    }

    /* Stops the playing sound but keeps its Player for a replay. */
    public void stop() {
        if (playing >= 0) {
            try {
                players[playing].stop();
            } catch (Throwable t) {
            }
        }
    }

    /* Stops and closes the playing sound. */
    void release() {
        stop();
        if (playing >= 0) {
            try {
                players[playing].close();
            } catch (Throwable t) {
            }
            players[playing] = null;
            playing = -1;
        }
    }
}
