/**
 * Static sound front used by the game code; delegates to the attached ScreenState engine and
 * does nothing without one. currentSound is the last id started, -1 after stop.
 */
public final class SoundPlayer {
    public static int currentSound = -1;
    private static ScreenState engine;

    public static void attach(ScreenState state) {
        engine = state;
    }

    public static void loadSound(int id, int loops) {
        if (engine != null) {
            engine.load(id, "/s" + id + ".wav", "audio/x-wav", loops);
        }
    }

    public static void loadMusic(int id, int loops) {
        if (engine != null) {
            engine.load(id, "/s" + id + ".mid", "audio/midi", loops);
        }
    }

    public static void play(int id) {
        if (engine != null && engine.play(id)) {
            currentSound = id;
        }
    }

    public static void stop() {
        if (engine != null) {
            engine.release();
        }
        currentSound = -1;
    }

    public static void stopAll() {
        stop();
    }
}
