import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Endless mode, the stage sequence, and the campaign's story and ending screens, in one running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {

    /** Brings the game to the main menu (through the pause menu or overlay), cheat on or off, hints off. */
    private static void mainMenu(boolean cheat) {
        if (Game.canvas == null) {
            Game.toMainMenu(true);
        }
        Progress.values[3] = 0;
        if (GameCanvas.currentState != 6) {
            Game.waitFor("play", () -> GameCanvas.currentState != 8 || (LevelScene2.flags & 15) == 0);
            Game.key(Game.RIGHT_SOFT);
            Game.tapButton(1);
            Game.tapButton(0);
        }
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6 && Game.region(0) != null && Game.region(0)[0] < 640);
        if (MenuScreen.cheatActive != cheat) {
            for (int key : cheat ? new int[] {'0', '2', '1', '2'} : new int[] {'0'}) {
                Game.key(key);
            }
        }
        assertEquals(cheat, MenuScreen.cheatActive);
    }

    private static void waitMenu(int state) {
        Game.waitFor("menu state " + state, () -> GameCanvas.currentState == 6 && Game.intField(MenuScreen.class, "state") == state);
    }

    /** Waits for a screen state and for its first paint. */
    private static void waitState(int state) {
        Game.waitFor("state " + state, () -> GameCanvas.currentState == state);
        Game.frames(3);
    }

    /** Map, then briefing (continue accepted after 40 frames), then the level. */
    private static void mapToLevel(int level) {
        waitState(14);
        Game.frames(42);
        Game.key(Game.FIRE);
        waitState(15);
        Game.key(Game.FIRE);
        Game.waitFor("level " + level, () -> GameCanvas.currentState == 8 && LevelScene2.levelIndex == level);
    }

    /** The level-cleared screen: the first continue completes the slide, the second leaves. */
    private static void clearLevel() {
        Game.key('*');
        waitState(11);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
    }

    // After the 19th level the ending roll records the score and saves; resuming a finished campaign shows it too
    @Test
    public void endingRoll() {
        mainMenu(true);
        Progress.values[399] = 0;
        Progress.values[4] = 1;
        Progress.values[510] = 1;
        Game.tapButton(0);
        waitMenu(9);
        Game.tapButton(0);
        mapToLevel(0);
        Game.key('0');
        waitState(11);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        waitState(16);
        Game.key(Game.LEFT_SOFT);
        mapToLevel(18);
        clearLevel();
        waitState(12);
        assertEquals(10, SoundPlayer.currentSound);
        int best = Progress.values[55] + 100 * Progress.values[56] + 10000 * Progress.values[57] + 1000000 * Progress.values[58];
        assertEquals(Hud.score, best);
        assertEquals(18, Progress.values[5]);
        byte[] saved = GameView.loadSaveData(1);
        assertEquals(Progress.values[57], saved[57]);
        assertEquals(Progress.values[58], saved[58]);
        Game.key(Game.FIRE);
        mainMenu(true);
        Game.tapButton(0);
        waitMenu(9);
        Game.tapButton(0);
        waitMenu(10);
        Game.tapButton(0);
        waitState(12);
        Game.key(Game.FIRE);
        waitMenu(0);
    }

    // Endless is locked until values[4]; then a timed run without scoring, results with times, try again
    @Test
    public void endlessMode() {
        mainMenu(false);
        Progress.values[4] = 0;
        Game.tapButton(0);
        waitMenu(9);
        Game.tapButton(1);
        waitMenu(13);
        Game.tapButton(0);
        waitMenu(9);
        Progress.values[4] = 1;
        Game.tapButton(1);
        Game.waitFor("endless run", () -> GameCanvas.currentState == 8 && LevelScene2.levelIndex == 255);
        assertTrue(ArmoryState.scrollTarget > 1 << 29);
        Game.waitFor("a kill", () -> EnemyManager.normalKills > 0, 60000);
        assertEquals(0, Hud.score);
        // a deadly shot (kind 17) lands on the tank, which has no spare in endless
        Effects.spawnShot(LevelScene.cameraX + LevelScene.viewWidth / 2, LevelScene.cameraY + LevelScene.viewHeight / 2, 17, 0, 0);
        waitState(13);
        int time = Hud.elapsedMillis;
        assertTrue(time >= 1000);
        assertEquals(time / 1000 * 1000, Progress.getBestTime());
        Game.tapButton(0);
        Game.waitFor("new run", () -> GameCanvas.currentState == 8 && Hud.elapsedMillis < time);
        assertEquals(255, LevelScene2.levelIndex);
    }

    // Stages are locked until values[510]; then 3 nukes, a 500 px track, the encounter (scored), stage 513 and its encounter, results and retry
    @Test
    public void stageSequence() {
        mainMenu(false);
        Progress.values[510] = 0;
        Game.tapButton(0);
        waitMenu(9);
        Game.tapButton(2);
        waitMenu(13);
        Game.tapButton(0);
        waitMenu(9);
        Progress.values[510] = 1;
        Game.tapButton(2);
        Game.waitFor("stage 1", () -> GameCanvas.currentState == 8 && LevelScene2.levelIndex == 512);
        assertEquals(3, Hud.nukeCount);
        assertEquals(500, ArmoryState.scrollTarget);
        ArmoryState.scrollOffset = 500;
        Game.waitFor("encounter", () -> (LevelScene2.flags & 64) != 0);
        // the encounter's parts down to 1 hit point; the guns aim at them
        for (int j = 0; j < Controls.slotCount; j++) {
            Controls.slotData[j * 11 + 4] = 1;
        }
        int aimY = Hud.statusBar.getHeight() + 44;
        Game.canvas.pointerPressed(576, aimY);
        Game.waitFor("stage 2", () -> LevelScene2.levelIndex == 513 && ArmoryState.scrollTarget == 1000, 60000);
        Game.canvas.pointerReleased(576, aimY);
        assertEquals(8, GameCanvas.currentState);
        assertTrue(Hud.score > 0);
        // stage 513's encounter throws arcs (kind 18) that strike the standing tank: game over (no spare
        // tank in stages); the stage-run table takes the score; try again starts from 512
        Game.waitFor("play", () -> (LevelScene2.flags & 15) == 0);
        ArmoryState.scrollOffset = 1000;
        Game.waitFor("game over", () -> GameCanvas.currentState == 13, 60000);
        Game.frames(3);
        assertTrue(Hud.score > 0);
        assertEquals(Hud.score, Progress.values[240] + 100 * Progress.values[241] + 10000 * Progress.values[242] + 1000000 * Progress.values[243]);
        Game.tapButton(0, () -> GameCanvas.currentState == 8);
        assertEquals(512, LevelScene2.levelIndex);
    }

    // Continuing from the 9th level cleared shows the story (after notice 19 the first time) with music 10, then the armory
    @Test
    public void storyScroll() {
        for (int unlocked = 1; unlocked >= 0; unlocked--) {
            mainMenu(true);
            Progress.values[399] = 1;
            Progress.values[400] = 8;
            Progress.values[510] = (byte) unlocked;
            Game.tapButton(0);
            waitMenu(9);
            Game.tapButton(0);
            waitMenu(10);
            Game.tapButton(0);
            waitState(16);
            for (int row : new int[] {0, 0, 0, 1, 1, 1, 2, 2}) {
                Game.tapButton(row);
            }
            Game.key(Game.LEFT_SOFT);
            mapToLevel(8);
            clearLevel();
            if (unlocked == 0) {
                waitState(19);
                Game.tapButton(0);
            }
            waitState(17);
            assertEquals(10, SoundPlayer.currentSound);
            Game.key(Game.FIRE);
            waitState(16);
        }
    }
}
