import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The main menu and its pages, in one game: the first-run intro first, quit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    private static final String URL = "http://example.com/more";

    // More games enabled as the descriptor would, before the menu is entered.
    private static void start() {
        Game.start();
        GameMIDlet.moreGamesUrl = URL;
        GameMIDlet.moreGamesEnabled = true;
    }

    private static void atMainMenu() {
        if (Game.canvas == null) {
            start();
            Game.toMainMenu(true);
        }
        Game.waitFor("main menu", menu(0));
    }

    private static BooleanSupplier menu(int state) {
        return () -> Game.intField(MenuScreen.class, "state") == state;
    }

    private static void back(int state) {
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("menu state " + state, menu(state));
    }

    private static byte[] saved() {
        byte[] record = GameView.loadSaveData(1);
        return record == null ? new byte[512] : record;
    }

    /** Fails unless the change alters row y between x0 and x1 on the screen. */
    private static void assertRowChanges(String what, int y, int x0, int x1, Runnable change, Runnable undo) {
        int[] before = Game.screen();
        change.run();
        int[] after = Game.screen();
        undo.run();
        boolean changed = false;
        for (int x = x0; x < x1; x++) {
            changed |= before[y * 640 + x] != after[y * 640 + x];
        }
        assertTrue(what, changed);
    }

    // The intro (sound 0, music 10 at landing; a tap skips it), buttons 0-3 (4 only when enabled) and quit on the right softkey.
    @Test
    public void test1MainMenu() {
        start();
        Game.waitFor("language menu", () -> GameCanvas.currentState == 2);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("sound prompt", () -> GameCanvas.currentState == 3);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("intro sound", () -> SoundPlayer.currentSound == 0);
        Game.waitFor("banner landing", () -> SoundPlayer.currentSound == 10);
        assertFalse((Boolean) Game.field(MenuScreen.class, "introDone"));
        Game.tap(320, 200);
        int[][] more = new int[1][];
        Game.waitFor("menu buttons", () -> (Boolean) Game.field(MenuScreen.class, "introDone") && (more[0] = Game.region(4)) != null);
        int[] r = more[0];
        assertRowChanges("button 4", r[1] + r[3] / 2, r[0], r[0] + r[2], () -> GameMIDlet.moreGamesEnabled = false,
            () -> GameMIDlet.moreGamesEnabled = true);
        int[] pages = {9, 1, 4, 5};
        for (int button = 0; button < 4; button++) {
            Game.tapButton(button, menu(pages[button]));
            back(0);
        }
        back(255);
        back(0);
    }

    // Sound, vibration and hints toggle and save; language stores and reloads texts; reset keeps only language and vibration.
    @Test
    public void test2Options() {
        atMainMenu();
        Game.tapButton(2, menu(4));
        Game.tapButton(0, () -> !GameCanvas.soundEngine.isEnabled() && SoundPlayer.currentSound == -1);
        Game.tapButton(0, () -> GameCanvas.soundEngine.isEnabled() && SoundPlayer.currentSound == 10);
        Game.tapButton(1, () -> GameCanvas.isVibrationOn() && saved()[2] == 1);
        Game.tapButton(2, () -> saved()[3] == 0);
        Game.tapButton(3, menu(14));
        Game.tapButton(2, menu(4));
        assertEquals(2, saved()[1]);
        assertEquals("SPRACHE", Game.canvas.getText(20));
        Progress.recordScore(5000, 3);
        Progress.values[4] = Progress.values[510] = Progress.values[399] = 1;
        Game.tapButton(4, menu(12));
        Game.tapButton(0, menu(4));
        byte[] s = saved();
        assertArrayEquals(new byte[] {0, 0, 0, 0, 2, 1, 1}, new byte[] {s[56], s[4], s[510], s[399], s[1], s[2], s[3]});
        back(0);
    }

    /** Fails unless the first table row shows Progress.values[from..to). */
    private static void assertFirstRowShows(int from, int to) {
        byte[] kept = Progress.values.clone();
        assertRowChanges("values " + from, 75, 30, 420,
            () -> Arrays.fill(Progress.values, from, to, (byte) 0), () -> System.arraycopy(kept, 0, Progress.values, 0, 512));
    }

    // Recorded campaign, endless and stage scores show on pages 1-3; arrows move between pages; back returns.
    @Test
    public void test3HighScorePages() {
        atMainMenu();
        Progress.recordScore(31245, 7);
        Progress.recordEndlessTime(185000, 3, 42);
        Progress.recordStageScore(777, 4);
        Game.tapButton(1, menu(1));
        Game.waitFor("rows revealed", () -> Game.intField(MenuScreen.class, "revealHeight") > 120);
        assertFirstRowShows(55, 59);
        Game.tapButton(0, menu(2));
        assertFirstRowShows(190, 192);
        Game.tapButton(1, menu(3));
        assertFirstRowShows(240, 244);
        Game.tapButton(0, menu(2));
        Game.tapButton(0, menu(1));
        back(0);
    }

    // Help pages 1 and 2 (texts 242, 139) and about (84, "V" + MIDlet-Version) over the gradient; back steps out.
    @Test
    public void test4HelpAndAbout() {
        atMainMenu();
        Game.tapButton(3, menu(5));
        int[] pages = {6, 8, 7};
        int[] texts = {242, 139, 84};
        for (int button = 0; button < 3; button++) {
            Game.tapButton(button, menu(pages[button]));
            assertTrue(Game.canvas.getText(texts[button]).startsWith(MenuScreen.textLines[0]));
            assertEquals(0xFF800000, Game.screen()[0]);
            assertEquals(button == 2, Arrays.asList(MenuScreen.textLines).contains("V1.0.0"));
            back(5);
        }
        back(0);
    }

    // More games asks the platform once; the host answers false, so the menu stays and nothing repeats.
    @Test
    public void test5MoreGames() {
        atMainMenu();
        AtomicInteger requests = new AtomicInteger();
        Message.addListener((level, title, text, error) -> requests.addAndGet(text.contains(URL) ? 1 : 0));
        Game.tapButton(4, () -> requests.get() > 0);
        Game.frames(10);
        assertEquals(1, requests.get());
        assertEquals(6, GameCanvas.currentState);
        assertTrue(menu(0).getAsBoolean());
    }

    // Keys 0, 2, 1, 2 switch the cheat on (sound 9, "Cheat" blinks red); key 0 switches it off (sound 3).
    @Test
    public void test6Cheat() {
        atMainMenu();
        for (int key : new int[] {'0', '2', '1', '2'}) {
            Game.key(key);
        }
        Game.waitFor("cheat on", () -> MenuScreen.cheatActive && SoundPlayer.currentSound == 9);
        Game.waitFor("red Cheat label", () -> Arrays.stream(Game.screen(), 300, 340 + 640 * 8).anyMatch(pixel -> pixel == 0xFFFF0000), 3000);
        Game.key('0');
        Game.waitFor("cheat off", () -> !MenuScreen.cheatActive && SoundPlayer.currentSound == 3);
    }

    private static boolean destroyed() {
        try {
            Field field = MIDlet.class.getDeclaredField("destroyed");
            field.setAccessible(true);
            return field.getBoolean(Game.canvas.midlet);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Quit asks first (NO returns); YES stops the sound and destroys the MIDlet. Last: the game ends here.
    @Test
    public void test7Quit() {
        atMainMenu();
        back(255);
        Game.tapButton(1, menu(0));
        back(255);
        Game.tapButton(0, MainMenuTest::destroyed);
        assertEquals(-1, SoundPlayer.currentSound);
    }
}
