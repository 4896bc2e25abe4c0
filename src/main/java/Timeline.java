/*
 * Spawn timeline of a level. The event data is split into groups of waves; each wave holds its
 * duration, the number of spawn entries and, per entry, an enemy id and how many times that enemy
 * spawns during the wave. The class also spawns pick-ups at random intervals.
 */
public final class Timeline {
    public static short[] data;
    private static int count;
    public static short[] offsets;
    private static int spawnDelay;
    private static int tickDelay;
    private static int pickIndex;
    private static int waveTimer;
    private static int activeCount;
    public static short[] timers;
    public static int spawnLevel;
    static int lastSpawnX;

    /**
     * Segment layout is a wave count n, then n wave lengths, then the waves. A wave is its
     * duration, its entry count, then (enemy id, spawn count) pairs.
     */
    static void load(short[] events, int segmentStart) {
        data = events;
        if (LevelScene2.levelIndex == 255) {
            spawnDelay = 150;
            spawnLevel = 0;
        } else {
            // The pick-up delay shrinks with level: levelIndex 6 gives 300 frames.
            spawnDelay = (14 - LevelScene2.levelIndex / 3) * 25;
        }
        count = data[segmentStart];
        offsets = new short[count];
        int runningOffset = 0;
        for (int c = 0; c < count; c++) {
            // Offsets skip the header: with segmentStart 0, n = 2 and lengths 6 and 4, the waves
            // start at 3 and 9.
            offsets[c] = (short) (segmentStart + 1 + count + runningOffset);
            runningOffset += data[segmentStart + 1 + c];
        }
        tickDelay = 50;
    }

    /*
     * Ends the current wave. In endless mode a new group of waves is loaded once per elapsed minute.
     */
    public static void advance() {
        tickDelay = 50;
        timers = null;
        if (LevelScene2.levelIndex == 255 && Hud.elapsedMillis / 60000 > spawnLevel) {
            spawnLevel = Hud.elapsedMillis / 60000;
            PickupManager.enableLateSlots();
            int next;
            if (spawnLevel % 20 != 0) {
                // The next group follows the last wave of the current one (its 2 header shorts
                // plus 2 per entry). Every 20th minute restarts from 11 + data[10].
                next = offsets[count - 1] + 2 + (data[offsets[count - 1] + 1] << 1);
            } else {
                next = 11 + data[10];
            }
            count = data[next];
            offsets = new short[count];
            int runningOffset = 0;
            for (int i = 0; i < count; i++) {
                offsets[i] = (short) (next + 1 + count + runningOffset);
                runningOffset += data[next + 1 + i];
            }
        }
    }

    /*
     * Per-frame update: spawns pick-ups at random, picks a random wave after a short delay and
     * runs the spawn timers of the current wave until it ends.
     */
    static void tick() {
        if ((LevelScene2.flags & 12) != 0) {
            // Any running wave is dropped, and a new one is picked on the first tick after the
            // pause ends.
            tickDelay = 1;
            return;
        }
        // After the delay there is a 1-in-128 chance per frame, only while the mega laser is not
        // full, pick-up slot 0 is empty and there is no target.
        if (--spawnDelay <= 0 && (Math.abs(EnemyManager.random.nextInt()) & 127) == 0 && Hud.megaCharge != 100 && PickupManager.itemType[0] == -1 && PickupManager.targetIndex == -1) {
            PickupManager.refreshAvailability();
            if (PickupManager.enabledCount != 0) {
                EnemyManager.spawnAt(11, 255);
                if (LevelScene2.levelIndex == 255) {
                    // The delay restarts only after a pick-up actually spawned.
                    spawnDelay = 150;
                } else {
                    spawnDelay = (14 - LevelScene2.levelIndex / 3) * 25;
                }
            }
        }
        // tickDelay counts the 50-frame gap; at 0 a random wave is chosen, and below 0 that wave
        // runs.
        if (--tickDelay == 0) {
            pickIndex = Math.abs(EnemyManager.random.nextInt()) % count;
            waveTimer = data[offsets[pickIndex]];
            activeCount = data[offsets[pickIndex] + 1];
            timers = new short[activeCount];
            for (int i = 0; i < activeCount; i++) {
                // The interval is duration / spawn count, so 300 / 3 spawns every 100 frames; the
                // count must be nonzero.
                timers[i] = (short) (data[offsets[pickIndex]] / data[offsets[pickIndex] + 2 + i * 2 + 1]);
            }
        }
        if (tickDelay < 0) {
            if (--waveTimer >= 0) {
                for (int i = 0; i < activeCount; i++) {
                    timers[i]--;
                    if (timers[i] == 0) {
                        short enemyId;
                        if ((enemyId = data[offsets[pickIndex] + 2 + i * 2]) == 10) {
                            int spawnCount = 2;
                            int level;
                            if ((level = LevelScene2.levelIndex) == 255) {
                                // In endless mode, elapsed minutes stand in for the level.
                                level = spawnLevel;
                            }
                            if (level >= 5) {
                                spawnCount++;
                            }
                            if (level >= 7) {
                                spawnCount++;
                            }
                            for (int n = 0; n < spawnCount; n++) {
                                // Enemy 10 spawns 2 to 4 copies evenly spaced: three on a
                                // 240-pixel screen land at x 60, 120 and 180.
                                lastSpawnX = GameView.screenWidth / (spawnCount + 1) * (n + 1);
                                EnemyManager.spawnEnemy(enemyId);
                            }
                        } else {
                            EnemyManager.spawnEnemy(enemyId);
                        }
                        timers[i] = (short) (data[offsets[pickIndex]] / data[offsets[pickIndex] + 2 + i * 2 + 1]);
                    }
                }
                return;
            }
            advance();
        }
    }
}
