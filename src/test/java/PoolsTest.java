/*
 * Drives the game's static code directly to check its lookup tables and pools: trig values, the
 * 512-byte Progress save table, the effect and shot pools, ground-mark slots, wave timing and
 * level packs. The class setup boots the game once and waits until it reaches state 3, so loaded
 * assets and tables exist before any test runs. The tests share the game's static fields, so each
 * one first resets what it reads through Progress.reset, Effects.init or load. The row helper
 * turns the multi-digit numbers that Progress stores back into integers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pools, save tables and level data, called directly while the game waits at the sound prompt. */
public class PoolsTest {

    @BeforeClass
    public static void toSoundPrompt() {
        // The state waits run in order: the left softkey is only pressed once the language menu
        // (state 2) is up, and the setup then waits for state 3 before returning.
        Game.start();
        Game.waitFor("language menu", () -> GameCanvas.currentState == 2);
        Game.key(Game.LEFT_SOFT);
        Game.waitFor("sound prompt", () -> GameCanvas.currentState == 3);
    }

    private static void load(int level) {
        // loadLevel reads the static index, so the index must be set before the call.
        LevelScene2.levelIndex = level;
        LevelScene2.loadLevel();
    }

    /**
     * Decodes row r of a table that starts at byte at, where each row holds w digits in base b
     * with the least significant digit first. For example, bytes 7, 8, 9, 0 with b = 100 give
     * ((0*100+9)*100+8)*100+7 = 90807.
     */
    private static int row(int at, int w, int b, int r) {
        int v = 0;
        for (int j = w - 1; j >= 0; j--) {
            v = v * b + Progress.values[at + w * r + j];
        }
        return v;
    }

    // Trig tables as loaded: sine/cosine at quarter turns (wrapping), atan2 within a step of the true angle, 4096 per turn.
    @Test
    public void trigTables() {
        // Expected sine values at 0, 1, 2 and 3 quarter turns, scaled so 1024 stands for 1; cosine
        // reuses them shifted one quarter.
        int[] quarter = {0, 1024, 0, -1024};
        for (int q = 0; q < 4; q++) {
            // Subtracting 256 (four steps of 64) moves each angle back a whole turn, so negative
            // inputs must wrap. For q = 1 the call gets -192 and must still return 1024.
            assertEquals(quarter[q], GameCanvas.sinValue(64 * q - 256));
            assertEquals(quarter[(q + 1) % 4], GameCanvas.cosOf(64 * q));
        }
        // Walks the full 4096-step turn in steps of 64. Each angle becomes a point on a circle of
        // radius 3000, with y passed first.
        for (int a = 0; a < 4096; a += 64) {
            double r = a * Math.PI / 2048;
            int got = GameCanvas.atan2((int) Math.round(3000 * Math.sin(r)), (int) Math.round(3000 * Math.cos(r)));
            // The error is taken both ways round the circle, so a result of 4095 for angle 0
            // counts as one step off.
            int err = Math.abs(got - a);
            assertTrue("angle " + a + " gave " + got, got >= 0 && got < 4096 && Math.min(err, 4096 - err) <= 1);
        }
    }

    // Score table: higher above, equal below, columns move along, last row drops, <= 0 never enters, clamps 99999999/18.
    @Test
    public void scoreTableSortedInsert() {
        Progress.reset();
        // Pairs of score and level. The 0 and -5 scores must be rejected, 450 is inserted
        // mid-table and pushes 50 out, 123456789 clamps to 99999999 and pushes 100 out, and the
        // final 200 ties the last row, goes below it and is dropped.
        int[] add = {500, 3, 700, 5, 500, 7, 0, 1, -5, 1, 400, 10, 300, 11, 200, 12, 100, 13, 50, 14, 450, 20, 123456789, 2, 200, 1};
        for (int i = 0; i < add.length; i += 2) {
            Progress.recordScore(add[i], add[i + 1]);
            // Only checked after the 0 score at i = 6: three rows are filled by then, so row 3's
            // level byte must still be 0.
            assertTrue(i != 6 || Progress.values[5 + 3] == 0);
        }
        int[] scores = {99999999, 700, 500, 500, 450, 400, 300, 200};
        int[] levels = {2, 5, 3, 7, 20, 10, 11, 12};
        for (int r = 0; r < 8; r++) {
            // Scores take four base-100 bytes per row from byte 55. Levels sit at byte 5 + r, and
            // the copy at 15 + r is capped at 18, so level 20 shows as 18.
            assertEquals("score row " + r, scores[r], row(55, 4, 100, r));
            assertEquals("level row " + r, levels[r], Progress.values[5 + r]);
            assertEquals("insignia row " + r, Math.min(levels[r], 18), Progress.values[15 + r]);
        }
    }

    // Endless table in seconds+minutes, new best only when strictly longer, getBestTime in ms; stage scores in their own table.
    @Test
    public void endlessAndStageTables() {
        Progress.reset();
        // 999 ms is under one whole second, and no row for it appears in the table checked below.
        assertFalse(Progress.recordEndlessTime(999, 1, 5));
        assertTrue(Progress.recordEndlessTime(125500, 3, 1234));
        // 125500 ms is stored as 125 whole seconds, so the best time reads back as 125000.
        assertEquals(125000, Progress.getBestTime());
        // 125 seconds ties the best, so this returns false but still enters the table below the
        // earlier 125.
        assertFalse(Progress.recordEndlessTime(125900, 4, 7));
        assertTrue(Progress.recordEndlessTime(126000, 25, 9));
        assertEquals(126000, Progress.getBestTime());
        // 126 seconds is stored as 6 seconds then 2 minutes: 2 * 60 + 6 = 126.
        assertEquals(6, Progress.values[190]);
        assertEquals(2, Progress.values[191]);
        // Ranks 25 comes back as 18, and kills 1234 fits two base-100 digits as 34 then 12.
        int[] secs = {126, 125, 125, 0}, kills = {9, 1234, 7, 0}, ranks = {18, 3, 4, 0};
        for (int r = 0; r < 4; r++) {
            assertEquals(secs[r], row(190, 2, 60, r));
            assertEquals(kills[r], row(25, 2, 100, r));
            assertEquals(ranks[r], Progress.values[45 + r]);
        }
        // Stage scores use their own four-byte row at 240, and the level is written to both byte
        // 220 and byte 230.
        Progress.recordStageScore(90807, 4);
        assertEquals(90807, row(240, 4, 100, 0));
        assertEquals(4, Progress.values[220]);
        assertEquals(4, Progress.values[230]);
    }

    // Checkpoint stored and restored (0 when none); reset keeps language and vibration; save/load round trip.
    @Test
    public void checkpointResetAndSave() {
        // Every byte starts at 9 so the check below can see which bytes reset leaves alone: only
        // bytes 1 and 2 keep 9, byte 3 becomes 1 and all others become 0.
        Arrays.fill(Progress.values, (byte) 9);
        Progress.reset();
        for (int i = 0; i < 512; i++) {
            assertEquals("byte " + i, i == 1 || i == 2 ? 9 : i == 3 ? 1 : 0, Progress.values[i]);
        }
        LevelScene2.levelIndex = 19;
        Progress.storeCheckpoint();
        LevelScene2.levelIndex = 2;
        Progress.restoreCheckpoint();
        assertEquals(19, LevelScene2.levelIndex);
        // Clearing byte 399 leaves no checkpoint, so the next restore sets the level index to 0.
        Progress.values[399] = 0;
        Progress.restoreCheckpoint();
        assertEquals(0, LevelScene2.levelIndex);
        byte[] want = new byte[512];
        for (int i = 0; i < 512; i++) {
            // i * 7 wraps in a byte, which gives a varied pattern so a shifted or partial load
            // would not match.
            want[i] = (byte) (i * 7);
        }
        System.arraycopy(want, 0, Progress.values, 0, 512);
        Progress.save();
        Arrays.fill(Progress.values, (byte) 0);
        assertTrue(Progress.load());
        assertArrayEquals(want, Progress.values);
    }

    // Shot pools: first free record, drop when full, counts trimmed only past trailing free records (safe at 0).
    @Test
    public void poolsFillReuseAndTrim() {
        Effects.init();
        // 97 calls each, one more than the 96 effect records, so the last spawn must be dropped.
        // The 48-record shot pool fills after 48 calls and drops the rest.
        for (int i = 0; i < 97; i++) {
            Effects.spawn(i, 100, 0, 5, 64, 1);
            Effects.spawnShot(i, 100, 8, 4, 64);
        }
        assertEquals(96, Effects.effectCount);
        // Records are 9 ints wide: field 0 is the type (-1 when free), and field 1 is x shifted
        // left by 10, so x = 95 reads back from record 95.
        assertEquals(95, Effects.effects[95 * 9 + 1] >> 10);
        assertEquals(48, Effects.entryCount);
        assertEquals(47, Effects.entries[47 * 9 + 1] >> 10);
        // Records 94 and 95 are the trailing ones, so trimming drops the count to 94. Record 40 is
        // in the middle and stays counted.
        Effects.effects[40 * 9] = Effects.effects[94 * 9] = Effects.effects[95 * 9] = -1;
        Effects.trimEffects();
        assertEquals(94, Effects.effectCount);
        // The first free record is 40, so this spawn reuses it and the count stays 94. The spawn
        // after it appends at 94.
        Effects.spawn(500, 100, 0, 5, 64, 1);
        assertEquals(500, Effects.effects[40 * 9 + 1] >> 10);
        assertEquals(94, Effects.effectCount);
        Effects.spawn(501, 100, 0, 5, 64, 1);
        assertEquals(95, Effects.effectCount);
        for (int i = 0; i < 48; i++) {
            Effects.entries[i * 9] = i == 3 ? 8 : -1;
        }
        Effects.trimEntries();
        assertEquals(4, Effects.entryCount);
        // 27 is field 0 of record 3, the last live entry. Trimming twice checks that a second trim
        // at count 0 leaves it at 0.
        Effects.entries[27] = -1;
        Effects.trimEntries();
        Effects.trimEntries();
        assertEquals(0, Effects.entryCount);
    }

    // Nuke (3) and laser segment (6) get one collision pass, flak (4) six; freeBeams frees only the dead owner's beam.
    @Test
    public void fxLifetimesAndBeams() {
        Effects.init();
        // The third argument is the type. Records 0, 1 and 2 start at int 0, 9 and 18.
        Effects.spawn(0, 0, 3, 0, 0, 65535);
        Effects.spawn(100, 100, 6, 0, 0, 5);
        Effects.spawn(200, 100, 4, 0, 0, 5);
        for (int pass = 1; pass <= 7; pass++) {
            // Each tickFx is one collision pass: types 3 and 6 must be alive on pass 1 only, type
            // 4 through pass 6, and updateFx then frees record 0 on every pass.
            Effects.tickFx();
            assertEquals("pass " + pass, pass == 1 ? 3 : -1, Effects.effects[0]);
            assertEquals("pass " + pass, pass == 1 ? 6 : -1, Effects.effects[9]);
            assertEquals("pass " + pass, pass <= 6 ? 4 : -1, Effects.effects[18]);
            Effects.updateFx();
            assertEquals(-1, Effects.effects[0]);
        }
        assertEquals(0, Effects.effectCount);
        // Pairs of shot type and owner. Only type 10 with owner 2, the fourth record, is a beam of
        // owner 2; type 16 with owner 2 and type 10 with owner 3 must survive.
        int[] shots = {16, 2, 10, 3, 8, 2, 10, 2};
        for (int i = 0; i < 8; i += 2) {
            Effects.spawnShot(0, 0, shots[i], shots[i + 1], 80);
        }
        Effects.freeBeams(2);
        assertArrayEquals(new int[] {16, 10, 8, -1}, new int[] {Effects.entries[0], Effects.entries[9], Effects.entries[18], Effects.entries[27]});
        assertEquals(3, Effects.entryCount);
    }

    // A shot that an orb stops is gone: the tank behind the orb keeps its shield point.
    @Test
    public void orbStopsShotBeforeTheTank() {
        load(0);
        Effects.init();
        LevelScene.cameraX = 200;
        LevelScene.cameraY = 280;
        // One shield point, so a shot that reached the tank would change it. Orb positions are
        // computed from the camera and angle before the shot is placed next to orb 0.
        LevelScene.shieldPoints = 1;
        LevelScene.orbCount = 1;
        LevelScene.orbAngle = 0;
        LevelScene.updateOrbPositions();
        Effects.spawnShot(LevelScene.orbPos[0] - 10, LevelScene.orbPos[1] - 2, 0, 0, 0);
        LevelScene.checkCollisions();
        // Reset before the asserts, so a failure does not leave an orb for later tests.
        LevelScene.orbCount = 0;
        assertEquals(-1, Effects.entries[0]);
        assertEquals(1, LevelScene.shieldPoints);
    }

    // Arc shots (types 5 and 18) aim at the tank's centre; one fired from right above it rises 1 and falls straight.
    @Test
    public void arcShotFromAboveTheTank() {
        load(0);
        LevelScene2.flags = 0;
        Random random = EnemyManager.random;
        // Every nextInt() returns 0, so the enemy's random draws give the same result on each run.
        EnemyManager.random = new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        };
        try {
            for (int type : new int[] {5, 18}) {
                Effects.init();
                // Puts a 15-int enemy record of the given type in slot 0, horizontally just left
                // of the view's centre.
                int[] enemy = {type, LevelScene.cameraX + LevelScene.viewWidth / 2 - 20, 100, 0, 0, 40, 20, 1, 0, 0, 0, 0, 0, 0, 0};
                System.arraycopy(enemy, 0, EnemyManager.enemyData, 0, enemy.length);
                EnemyManager.updateEnemies();
                // The type is 11 for enemy type 5 and 7 for type 18. Fields 5 and 6 of the shot
                // must be 0 and -1, which the test reads as no sideways motion and a rise of 1.
                assertArrayEquals("type " + type, new int[] {type == 5 ? 11 : 7, 0, -1}, new int[] {Effects.entries[0], Effects.entries[5], Effects.entries[6]});
            }
        } finally {
            // The original generator is restored and slot 0 is freed even when an assert fails.
            EnemyManager.random = random;
            EnemyManager.enemyData[0] = -1;
        }
    }

    // Ground marks: first free of 24 slots, drop when full, high-water count; glows expire in 36 updates, craters scroll off.
    @Test
    public void obstacleSlots() {
        load(0);
        // A quarter of the crater width is subtracted from x when a true spawn is stored.
        int q = Obstacles.craterImage.getWidth() / 4;
        // 25 spawns for 24 slots: the last one finds no free slot. Slot 23 holds the 24th call's
        // x, 323, minus q.
        for (int i = 0; i < 25; i++) {
            Obstacles.spawnSlot(300 + i, true);
        }
        assertEquals(323 - q, Obstacles.slots[23 * 3 + 1]);
        Obstacles.slots[5 * 3] = -1;
        // Slot 5 was just freed and is the first free slot, so this false spawn lands there.
        Obstacles.spawnSlot(276 + q, false);
        assertTrue(Obstacles.slots[5 * 3] < 2);
        for (int t = 1; t <= 36; t++) {
            assertEquals(24, Obstacles.slotCount);
            Obstacles.update();
        }
        // After 36 updates, every true spawn has expired. Slot 5 is still live and is the highest
        // one in use, so the count drops to 6.
        assertEquals(6, Obstacles.slotCount);
        // The scroll offset is pinned at its target; the spawn below lands in slot 0, the first
        // free slot.
        ArmoryState.scrollOffset = ArmoryState.scrollTarget;
        Obstacles.spawnSlot(100, true);
        for (int t = 1; t <= 36; t++) {
            assertEquals(5, Obstacles.slots[0]);
            Obstacles.update();
        }
        assertEquals(-1, Obstacles.slots[0]);
        assertEquals(168, Obstacles.slots[5 * 3 + 1]);
        ArmoryState.scrollOffset = 0;
        // With the offset back at 0, slot 5 stays for 73 updates and is then gone, so the count
        // falls to 0.
        for (int t = 1; t <= 73; t++) {
            assertEquals(6, Obstacles.slotCount);
            Obstacles.update();
        }
        assertEquals(0, Obstacles.slotCount);
        Obstacles.spawnSlot(100, true);
        assertEquals(1, Obstacles.slotCount);
    }

    // A wave starts 50 frames after load or after the last one, spawning each entry every D/c frames for D frames.
    @Test
    public void timelineWaveTiming() {
        load(0);
        // The second argument is 0.
        Timeline.load(new short[] {1, 6, 12, 2, 0, 3, 1, 2}, 0);
        String got = "";
        String last = "0,0";
        for (int tick = 1; tick <= 125; tick++) {
            Timeline.tick();
            int[] n = new int[3];
            for (int s = 0; s < 11; s++) {
                // Field 0 of each 15-int record is -1 when free, so n[0] counts free slots, n[1]
                // type 0 and n[2] type 1.
                n[EnemyManager.enemyData[s * 15] + 1]++;
            }
            String now = n[1] + "," + n[2];
            // Only changes are recorded, as " tick:type0,type1", so the expected string shows the
            // first wave spawning from tick 54 and the next from tick 117.
            got += now.equals(last) ? "" : " " + tick + ":" + now;
            last = now;
        }
        assertEquals(" 54:1,0 56:1,1 58:2,1 62:3,2 117:4,2 119:4,3 121:5,3 125:6,4", got);
    }

    // Endless: group k of waves loads at minute k, once per minute; minute 20 returns to the first of 20 groups.
    @Test
    public void endlessAdvanceWalksTwentyGroups() {
        load(255);
        short[] d = LevelScene2.levelData;
        int[] start = new int[21];
        // Skips an 11-short header plus the d[10] shorts that follow it. Each group is a count n,
        // then n lengths, then n bodies of those lengths.
        start[0] = 11 + d[10];
        for (int g = 1; g <= 20; g++) {
            int s = start[g - 1];
            start[g] = s + 1 + d[s];
            for (int i = 1; i <= d[s]; i++) {
                start[g] += d[s + i];
            }
        }
        // The groups must end exactly at the end of the data, so level 255 holds exactly 20
        // groups.
        assertEquals(d.length, start[20]);
        for (int m = 0; m <= 21; m++) {
            // Minute 0 is set to 59999 ms, the last millisecond before minute 1; the other minutes
            // are 500 ms in.
            Hud.elapsedMillis = m * 60000 + (m == 0 ? 59999 : 500);
            Timeline.advance();
            // A second advance in the same minute must not move to a new group.
            Timeline.advance();
            int s = start[m % 20];
            // Minutes 20 and 21 wrap to groups 0 and 1. The offsets array must hold one entry per
            // wave of the group, starting at the group's first body.
            assertEquals("minute " + m, d[s], Timeline.offsets.length);
            assertEquals("minute " + m, s + 1 + d[s], Timeline.offsets[0]);
        }
    }

    // Level packs: N reads c5, N+9 c6, 18/255 their own; stages 512 -> track 500, 513+ 1000; layers on the bottom edge.
    @Test
    public void levelPacksPickTheirTable() throws Exception {
        // Visits levels 0 to 18, then 255, then 512 to 530.
        for (int level = 0; level <= 530; level = level == 18 ? 255 : level == 255 ? 512 : level + 1) {
            int k = level & 0xFF;
            // 512 and 513 take their low byte, 0 and 1. Levels 9 to 17 share files 0 to 8, while
            // 18 and 255 have their own files.
            int file = k == 18 || k == 255 ? k : k % 9;
            byte[] pak = PoolsTest.class.getResourceAsStream("/lvl" + file + ".pak").readAllBytes();
            int off = 0;
            short[] want = null;
            // Each chunk is a 4-byte length read by readInt and then that many bytes. Files 0 to 8
            // hold 7 chunks; files 18 and 255 hold 6.
            for (int c = 0; c < (file < 9 ? 7 : 6); c++) {
                int len = LevelScene2.readInt(pak, off);
                // Levels below 9 and the files 18 and 255 read chunk 5, while levels 9 to 17 read
                // chunk 6; for 521, k is 9, so it reads chunk 6.
                if (c == (k < 9 || file > 9 ? 5 : 6)) {
                    want = new short[len / 2];
                    for (int i = 0; i < want.length; i++) {
                        // Shorts are read high byte first.
                        want[i] = (short) (pak[off + 4 + 2 * i] << 8 | pak[off + 5 + 2 * i] & 0xFF);
                    }
                }
                off += 4 + len;
            }
            if (level >= 512) {
                // Field 6 is replaced for stages, and the asserted scroll target below equals it
                // except on level 255.
                want[6] = (short) (level == 512 ? 500 : 1000);
            }
            load(level);
            assertArrayEquals("level " + level, want, LevelScene2.levelData);
            assertEquals(level == 255 ? 0x3FFFFFFF : want[6], ArmoryState.scrollTarget);
            // off now points just past the last chunk. The byte there, or 4 bytes further for file
            // 255, must equal the number of variant images.
            assertEquals(pak[file == 255 ? off + 4 : off], Obstacles.variantImages.length);
            // Layer rows are fixed, and layer 3's bottom must land on 360.
            assertArrayEquals(new int[] {-20, 180, 280, 360}, new int[] {ArmoryState.y1, ArmoryState.y2, ArmoryState.y3, ArmoryState.y3 + ArmoryState.layer3.getHeight()});
        }
    }
}
