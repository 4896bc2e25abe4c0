import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test driver: starts GameMIDlet in MicroEmulator run headless in this JVM (one game per JVM; the
 * build forks a JVM per test class) and plays it through GameCanvas' key and pointer events.
 */
final class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static GameCanvas canvas;

    /** Starts the game and waits for the first-run language menu or the loading that skips it. */
    static void start() {
        if (canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "640", "360", "--appclassloader", "system",
                "--rms", "memory", "GameMIDlet", "--propertiesjad", "Program.jad"});
            waitFor("game canvas", () -> GameCanvas.instance != null && GameCanvas.currentState != 0);
            canvas = GameCanvas.instance;
        }
    }

    /** From a fresh start: language (English), loading, sound prompt (on or off), main menu. */
    static void toMainMenu(boolean sound) {
        start();
        waitFor("language menu", () -> GameCanvas.currentState == 2);
        key(LEFT_SOFT);
        waitFor("sound prompt", () -> GameCanvas.currentState == 3);
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("main menu", () -> GameCanvas.currentState == 6 && HitRegions.count > 0);
        tap(320, 200);
        waitFor("main menu buttons", () -> (Boolean) field(MenuScreen.class, "introDone") && region(0) != null && region(0)[0] < 640);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 30000);
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.currentState + ")");
            }
            frames(1);
        }
    }

    static void frames(int n) {
        try {
            Thread.sleep(40L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void key(int code) {
        canvas.keyPressed(code);
        frames(3);
        canvas.keyReleased(code);
        frames(3);
    }

    /** Holds the pointer down for two game updates, so a stalled frame cannot lose the tap. */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        updates(2);
        canvas.pointerReleased(x, y);
        updates(2);
    }

    /** Waits until the game thread has run n more updates (at most 3 s, e.g. while paused). */
    static void updates(int n) {
        long end = System.currentTimeMillis() + 3000;
        int tick = intField(GameCanvas.class, "tickCount");
        while (n > 0 && System.currentTimeMillis() < end) {
            frames(1);
            int now = intField(GameCanvas.class, "tickCount");
            if (now != tick) {
                tick = now;
                n--;
            }
        }
    }

    /** The region with this id that the last paint registered, as {x, y, w, h}, or null. */
    static int[] region(int id) {
        for (int i = 0; i < HitRegions.count; i++) {
            if (HitRegions.hits[i * 5 + 4] == id) {
                return new int[] {HitRegions.hits[i * 5], HitRegions.hits[i * 5 + 1], HitRegions.hits[i * 5 + 2], HitRegions.hits[i * 5 + 3]};
            }
        }
        return null;
    }

    /**
     * Waits for the button with this id in a paint of the current screen, then taps its centre. A
     * region must read the same twice, 15 ms apart, since a paint may rebuild the table meanwhile.
     */
    static void tapButton(int id) {
        updates(2);
        int[][] found = new int[1][];
        waitFor("button " + id, () -> {
            found[0] = region(id);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return found[0] != null && java.util.Arrays.equals(found[0], region(id));
        });
        tap(found[0][0] + found[0][2] / 2, found[0][1] + found[0][3] / 2);
    }

    /** Taps the button until the game shows the change, at most 3 times, as a busy frame may miss a tap. */
    static void tapButton(int id, BooleanSupplier done) {
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            if (tries == 3) {
                throw new AssertionError("button " + id + " had no effect");
            }
            tapButton(id);
            long end = System.currentTimeMillis() + 1500;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                frames(1);
            }
        }
    }

    /** A private static field of a game class, read as the game left it. */
    static Object field(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Class<?> owner, String name) {
        return (Integer) field(owner, name);
    }

    /** What the game shows now, painted into an image. */
    static int[] screen() {
        Image image = Image.createImage(640, 360);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[640 * 360];
        image.getRGB(rgb, 0, 640, 0, 0, 640, 360);
        return rgb;
    }
}
