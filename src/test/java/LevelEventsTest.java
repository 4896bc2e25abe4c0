import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.media.Player;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Interruptions, pause menu, screens overlay and losing tanks; the methods run in name order on one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEventsTest {

    @BeforeClass
    public static void startGame() {
        Game.toMainMenu(true);
        Progress.values[3] = 0;
    }

    // Hiding the app (the host's pauseApp, then startApp) freezes the game and shows the dialog; the right softkey closes it:
    // in a level the pause menu is open and resume goes on; on the map the music, silenced meanwhile, replays.
    @Test
    public void dialogAfterInterruptionReplaysMusic() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(Game.canvas.midlet);
        toLevel();
        host.pauseApp();
        host.startApp();
        Game.frames(5);
        int[] screen = Game.screen();
        int lineHeight = MenuScreen.plainFont.getHeight();
        int top = (360 - 110 - 3 * lineHeight) / 2;
        assertEquals(0xFF000000, screen[180 * 640 + 60]);
        assertTrue("title 11", whitePixels(screen, top + 37, 14) > 0);
        for (int line = 0; line < 3; line++) {
            assertTrue("line " + (244 + line), whitePixels(screen, top + 75 + line * lineHeight, lineHeight) > 0);
        }
        Game.key(Game.RIGHT_SOFT);
        assertTrue(LevelScene2.menuOpen);
        resumeThenQuit();

        toMap();
        host.pauseApp();
        Game.frames(1);
        int blink = MenuScreen.frameCounter;
        assertEquals(10, SoundPlayer.currentSound);
        assertEquals(Player.PREFETCHED, music().getState());
        host.startApp();
        Game.frames(5);
        assertEquals(blink, MenuScreen.frameCounter);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(Player.STARTED, music().getState());
        Game.waitFor("map running", () -> MenuScreen.frameCounter > blink, 2000);
    }

    // The right softkey on the map and the briefing opens the overlay; resume restarts music 10; main menu confirmed leads to 6.
    @Test
    public void overlayOnScreensResumesAndQuits() {
        toMap();
        key(Game.RIGHT_SOFT);
        assertTrue(MenuScreens.overlayOpen);
        assertEquals(0, Game.intField(MenuScreens.class, "phase"));
        assertEquals(-1, SoundPlayer.currentSound);
        key(Game.RIGHT_SOFT);
        assertFalse(MenuScreens.overlayOpen);
        Game.waitFor("music 10", () -> SoundPlayer.currentSound == 10, 2000);
        toBriefing();
        key(Game.RIGHT_SOFT);
        assertTrue(MenuScreens.overlayOpen);
        Game.tapButton(1, () -> Game.intField(MenuScreens.class, "phase") == 3);
        Game.tapButton(0, () -> Game.intField(MenuScreens.class, "phase") == 4);
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6);
    }

    // The right softkey pauses a running level, resume lets the track scroll again, main menu confirmed leads to 6.
    @Test
    public void pauseMenuResumesAndQuits() {
        toLevel();
        key(Game.RIGHT_SOFT);
        assertTrue(LevelScene2.menuOpen);
        assertEquals(0, Game.intField(LevelScene2.class, "subState"));
        int scroll = ArmoryState.scrollOffset;
        Game.frames(5);
        assertEquals(scroll, ArmoryState.scrollOffset);
        resumeThenQuit();
    }

    /** From the open pause menu: resume, the track scrolls on; pause again and quit, confirmed, to the main menu. */
    private static void resumeThenQuit() {
        int scroll = ArmoryState.scrollOffset;
        Game.tapButton(3, () -> !LevelScene2.menuOpen);
        Game.waitFor("scroll", () -> ArmoryState.scrollOffset > scroll, 2000);
        key(Game.RIGHT_SOFT);
        assertTrue(LevelScene2.menuOpen);
        Game.tapButton(1, () -> Game.intField(LevelScene2.class, "subState") == 3);
        Game.tapButton(0, () -> Game.intField(LevelScene2.class, "subState") == 5);
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6);
    }

    // A shot costs a shield point, a deadly hit uses a spare tank, the last one ends in results; try again replays level 0 or restores the checkpoint.
    @Test
    public void tankLossEndsInResultsAndRetry() {
        toLevel();
        int spares = Hud.spareTanks;
        shootTank(0);
        Game.waitFor("shield point lost", () -> LevelScene.shieldPoints == 0, 2000);
        assertEquals(spares, Hud.spareTanks);
        shootTank(3);
        Game.waitFor("re-entry run", () -> (LevelScene2.flags & 4) != 0, 2000);
        assertEquals(spares - 1, Hud.spareTanks);
        Game.waitFor("tank on screen", () -> LevelScene.cameraX > 0);
        Game.tap(320, 200);
        Hud.score = 123456;
        loseLastTank();
        assertEquals(13, SoundPlayer.currentSound);
        int recorded = Progress.values[55] + 100 * Progress.values[56] + 10000 * Progress.values[57] + 1000000 * Progress.values[58];
        assertTrue(Hud.score >= 123456);
        assertEquals(Hud.score, recorded);

        Game.tapButton(0, () -> SoundPlayer.currentSound != 13);
        Game.waitFor("level 0 again", () -> GameCanvas.currentState == 8);
        assertEquals(0, LevelScene2.levelIndex);
        assertEquals(0, Hud.score);

        awaitPlay();
        // As on a later campaign level, with the checkpoint stored at level index 2.
        LevelScene2.levelIndex = 3;
        Progress.values[399] = 1;
        Progress.values[400] = 2;
        loseLastTank();
        Game.tapButton(0, () -> SoundPlayer.currentSound != 13);
        Game.waitFor("armory", () -> GameCanvas.currentState == 16);
        assertEquals(2, LevelScene2.levelIndex);
        assertEquals(10, SoundPlayer.currentSound);
    }

    private static void loseLastTank() {
        awaitPlay();
        Game.waitFor("an enemy", () -> EnemyManager.activeCount > 0);
        Hud.spareTanks = 0;
        shootTank(3);
        Game.waitFor("exit run", () -> (LevelScene2.flags & 8) != 0, 2000);
        Game.waitFor("results", () -> GameCanvas.currentState == 13);
        Game.updates(2);
    }

    private static void shootTank(int kind) {
        Effects.spawnShot(LevelScene.cameraX + LevelScene.viewWidth / 2 - 10, LevelScene.cameraY + LevelScene.viewHeight / 2 - 10, kind, 0, 0);
    }

    private static void toMap() {
        if (GameCanvas.currentState == 6) {
            Game.updates(2);
            Game.tapButton(0, () -> Game.intField(MenuScreen.class, "state") == 9);
            Game.tapButton(0, () -> GameCanvas.currentState == 14);
        }
        Game.waitFor("map", () -> GameCanvas.currentState == 14);
    }

    private static void toBriefing() {
        Game.waitFor("briefing", () -> {
            key(Game.LEFT_SOFT);
            return GameCanvas.currentState == 15;
        });
    }

    private static void toLevel() {
        toMap();
        toBriefing();
        key(Game.LEFT_SOFT);
        awaitPlay();
    }

    private static void awaitPlay() {
        Game.waitFor("play", () -> GameCanvas.currentState == 8 && (LevelScene2.flags & 0xF) == 0 && LevelScene.pauseTimer == 0);
    }

    private static void key(int code) {
        Game.key(code);
        Game.updates(2);
    }

    private static Player music() throws ReflectiveOperationException {
        java.lang.reflect.Field players = ScreenState.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(GameCanvas.soundEngine))[10];
    }

    private static int whitePixels(int[] screen, int y, int rows) {
        int count = 0;
        for (int row = y; row < y + rows; row++) {
            for (int x = 125; x < 515; x++) {
                if (screen[row * 640 + x] == 0xFFFFFFFF) {
                    count++;
                }
            }
        }
        return count;
    }
}
