import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** First start, first-run language, loading, sound prompt and rotation screen, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {

    /** Re-runs the startup (GameCanvas.setState(1)); returns the state it leads to. */
    private static int restart() {
        int before = GameCanvas.currentState;
        Game.canvas.setPendingState(1);
        Game.waitFor("restart", () -> GameCanvas.currentState != before);
        return GameCanvas.currentState;
    }

    /** Taps at x (again if a busy game thread missed it) until this flag shows. */
    private static void tapFlag(int x, int flag) {
        for (int tries = 0; Game.intField(MenuScreens.class, "slotIndex") != flag; tries++) {
            assertTrue("flag " + flag, tries < 3);
            Game.tap(x, 180);
            Game.frames(10);
        }
    }

    // The first start attaches the sound engine, loads the trig tables and, with no save, opens the language menu.
    @Test
    public void test1FirstStartOpensLanguageMenu() {
        Game.start();
        Game.waitFor("language menu", () -> GameCanvas.currentState == 2);
        assertSame(GameCanvas.soundEngine, Game.field(SoundPlayer.class, "engine"));
        assertEquals(1024, GameCanvas.sinOf(64));
        assertEquals(512, GameCanvas.atan2(100, 100));
        assertEquals(1, Progress.values[3]);
        assertFalse(GameCanvas.isVibrationOn());
    }

    // Taps on the outer thirds move the flag; confirm stores, saves and loads the language; a restart skips the flags.
    @Test
    public void test2LanguageIsStoredAndSkippedAtRestart() {
        Game.waitFor("language menu", () -> GameCanvas.currentState == 2);
        tapFlag(600, 1);
        tapFlag(600, 2);
        tapFlag(40, 1);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("loading", () -> GameCanvas.currentState == 4);
        assertEquals(1, Progress.values[1]);
        assertEquals(1, GameView.loadSaveData(1)[1]);
        assertEquals("JOUER", Game.canvas.getText(6));
        Game.waitFor("sound prompt", () -> GameCanvas.currentState == 3);
        assertEquals(4, restart());
        assertEquals(1, Progress.values[1]);
    }

    // Loading fills in the assets, then the sound prompt: left softkey = sound on, right = off; both open the main menu.
    @Test
    public void test3LoadingAndSoundPrompt() {
        Game.waitFor("sound prompt", () -> GameCanvas.currentState == 3);
        assertTrue(LevelScene.sceneStrip != null && Hud.statusBar != null);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6);
        assertTrue(GameCanvas.soundEngine.isEnabled());
        assertEquals(4, restart());
        Game.waitFor("sound prompt", () -> GameCanvas.currentState == 3);
        GameCanvas.soundEngine.setEnabled(true);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6);
        assertFalse(GameCanvas.soundEngine.isEnabled());
    }

    // While the canvas is not 640x360, input is discarded, nothing updates and the gray gradient shows; then play resumes.
    @Test
    public void test4RotationScreen() {
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6 && (Boolean) Game.field(MenuScreen.class, "introDone"));
        Hud.dirtyFlags = 0;
        GameView.screenWidth = 641;
        try {
            Game.waitFor("rotation screen", () -> GameView.resized);
            int drift = ArmoryState.offset1;
            Game.key(Game.RIGHT_SOFT);
            Game.waitFor("key discarded", () -> Game.canvas.getKeysReleased() == 0);
            assertEquals(drift, ArmoryState.offset1);
            int[] screen = Game.screen();
            assertEquals(0xFF727272, screen[0]);
            assertEquals(0xFFB7B7B7, screen[100 * 640]);
            assertEquals(0xFF404040, screen[359 * 640]);
        } finally {
            GameView.screenWidth = 640;
        }
        Game.waitFor("play resumes", () -> !GameView.resized);
        int drift = ArmoryState.offset1;
        Game.waitFor("menu update", () -> ArmoryState.offset1 < drift);
        assertEquals(9, Hud.dirtyFlags);
        assertEquals(0, Game.intField(MenuScreen.class, "state"));
    }
}
