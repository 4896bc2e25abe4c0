import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The campaign played through in order: level 0, its fight, the cleared screen, the armory, resuming. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

    @BeforeClass
    public static void startGame() {
        Game.toMainMenu(true);
        Progress.values[3] = 0;
    }

    static int menuState() {
        return Game.intField(MenuScreen.class, "state");
    }

    /** Taps a button once the screen reached by the last step has painted its own regions. */
    static void press(int id) {
        Game.frames(3);
        Game.tapButton(id);
    }

    static void openPlayMenuCampaign() {
        press(0);
        Game.waitFor("play menu", () -> menuState() == 9);
        press(0);
    }

    // Play menu campaign without a checkpoint resets the run and goes map -> briefing -> level.
    @Test
    public void test1PlayCampaignFromLevelZero() {
        LevelScene2.levelIndex = 3;
        Hud.score = 999;
        openPlayMenuCampaign();
        Game.waitFor("map", () -> GameCanvas.currentState == 14);
        int mapFrame = MenuScreen.frameCounter;
        assertEquals(0, LevelScene2.levelIndex);
        assertEquals(0, Hud.score);
        Game.key(Game.FIRE);
        assertEquals("continue is not taken before 40 frames", 14, GameCanvas.currentState);
        Game.waitFor("40 frames on the map", () -> MenuScreen.frameCounter - mapFrame > 40);
        Game.key(Game.FIRE);
        Game.waitFor("briefing", () -> GameCanvas.currentState == 15);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("level", () -> GameCanvas.currentState == 8);
    }

    // The level scrolls, spawns waves, the guns fire, and the end encounter enters and takes hits.
    @Test
    public void test2FightLevel() {
        Game.waitFor("entry run", () -> (LevelScene2.flags & 1) == 0);
        int scroll = ArmoryState.scrollOffset, frame = MenuScreen.frameCounter, spawned = EnemyManager.spawnedCount;
        Game.canvas.pointerPressed(320, 120);
        Game.waitFor("shots", () -> Effects.effectCount > 0);
        Game.waitFor("a wave", () -> EnemyManager.spawnedCount > spawned);
        int scrolled = ArmoryState.scrollOffset - scroll, frames = MenuScreen.frameCounter - frame;
        assertTrue(scrolled + " px in " + frames + " frames", frames > 0 && Math.abs(scrolled - 3 * frames) <= 3);

        ArmoryState.scrollOffset = ArmoryState.scrollTarget - 30;
        Game.waitFor("encounter", () -> (LevelScene2.flags & 64) != 0 && Controls.slotCount > 0);
        int full = Controls.slotData[4];
        Game.waitFor("encounter in place", () -> Controls.active);
        Game.canvas.pointerPressed(Controls.partsX + Controls.slotData[0] + 32, Controls.partsY + Controls.slotData[1] + 20);
        Game.waitFor("hits on the encounter", () -> Controls.slotData[4] < full);
    }

    // Destroying the encounter runs the end run into the cleared screen: bonus, next level, checkpoint saved.
    @Test
    public void test3LevelCleared() {
        Controls.slotData[4] = Math.min(Controls.slotData[4], 1);
        Game.waitFor("end run", () -> (LevelScene2.flags & 2) != 0, 60000);
        Game.canvas.pointerReleased(-1, -1);
        Game.waitFor("end of the end run", () -> ArmoryState.scrollOffset >= ArmoryState.scrollTarget - 90);
        int score = Hud.score;
        Game.waitFor("level cleared", () -> GameCanvas.currentState == 11);
        assertEquals(score + 10000, Hud.score);
        assertEquals(1, LevelScene2.levelIndex);
        assertEquals(1, Progress.values[399]);
        assertEquals(1, Progress.values[400]);
        byte[] stored = GameView.loadSaveData(1);
        assertEquals(1, stored[399]);
        assertEquals(1, stored[400]);

        Game.key(Game.LEFT_SOFT);
        Game.waitFor("the full panel's music", () -> SoundPlayer.currentSound == 11, 5000);
        // The bonus line (left column, eighth line) shows the 10000 just added: drawing it again changes nothing.
        int[] shown = Game.screen();
        Image image = Image.createImage(640, 360);
        image.getGraphics().drawRGB(shown, 0, 640, 0, 0, 640, 360, false);
        MenuScreen.drawText(image.getGraphics(), "10000", 16, 285);
        int[] redrawn = new int[640 * 360];
        image.getRGB(redrawn, 0, 640, 0, 0, 640, 360);
        assertArrayEquals(shown, redrawn);

        Game.key(Game.LEFT_SOFT);
        Game.waitFor("armory", () -> GameCanvas.currentState == 16);
        assertEquals(10, SoundPlayer.currentSound);
    }

    // The armory sells a level for the point, asks before leaving with points, then saves and goes to the map.
    @Test
    public void test4ArmoryUpgrades() {
        int preview = ArmoryState.scrollOffset;
        Game.waitFor("the preview rolling", () -> ArmoryState.scrollOffset > preview, 2000);
        Game.key(Game.LEFT_SOFT);
        assertEquals(16, GameCanvas.currentState);
        assertTrue("the points-left notice", MenuScreen.textLines != null && GameCanvas.instance.getText(141).startsWith(MenuScreen.textLines[0]));
        press(0);
        assertEquals(16, GameCanvas.currentState);

        press(0);
        assertEquals(1, LevelScene.orbCount);
        Progress.values[399] = 0;
        Progress.values[400] = 0;
        Progress.save();
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("map", () -> GameCanvas.currentState == 14);
        byte[] stored = GameView.loadSaveData(1);
        assertEquals(1, stored[399]);
        assertEquals(1, stored[400]);
    }

    // With a checkpoint the campaign asks to resume: continue restores level 1 in the armory, new game restarts at 0;
    // back or NO on the new-game confirm returns to the question.
    @Test
    public void test5ResumeSavedCampaign() {
        toMainMenuFromScreen();
        openPlayMenuCampaign();
        Game.waitFor("resume question", () -> menuState() == 10);
        press(1);
        Game.waitFor("new-game confirm", () -> menuState() == 11);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("question after back", () -> menuState() == 10);
        Game.frames(10);
        assertEquals("the question waits for an answer", 10, menuState());
        press(1);
        Game.waitFor("new-game confirm", () -> menuState() == 11);
        press(1);
        Game.waitFor("question again", () -> menuState() == 10);
        press(0);
        Game.waitFor("armory", () -> GameCanvas.currentState == 16);
        assertEquals(1, LevelScene2.levelIndex);

        toMainMenuFromScreen();
        openPlayMenuCampaign();
        Game.waitFor("resume question", () -> menuState() == 10);
        press(1);
        Game.waitFor("new-game confirm", () -> menuState() == 11);
        press(0);
        Game.waitFor("map", () -> GameCanvas.currentState == 14);
        assertEquals(0, LevelScene2.levelIndex);
    }

    /** Overlay on a screen -> main menu -> yes. */
    static void toMainMenuFromScreen() {
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("overlay", () -> MenuScreens.overlayOpen);
        Game.tapButton(1, () -> Game.intField(MenuScreens.class, "phase") == 3);
        Game.tapButton(0, () -> Game.intField(MenuScreens.class, "phase") == 4);
        Game.waitFor("main menu", () -> GameCanvas.currentState == 6 && menuState() == 0);
    }
}
