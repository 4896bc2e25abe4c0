/**
 * The save data: one 512-byte record (record 1 of the record store) holding the options, unlock
 * flags, the campaign checkpoint and three high-score tables of 8 rows. Numbers wider than a byte
 * are kept as digits, lowest first: scores as 4 base-100 digits, kills as 2 base-100 digits,
 * endless times as seconds then minutes.
 */
public final class Progress {
    public static byte[] values = new byte[512];

    public static boolean load() {
        byte[] b = GameView.loadSaveData(1);
        if (b == null) {
            return false;
        }
        System.arraycopy(b, 0, values, 0, Math.min(b.length, values.length));
        return true;
    }

    public static void save() {
        GameView.saveSaveData(values);
    }

    /* Clears everything but the language [1] and vibration [2]; hints [3] go back on. */
    public static void reset() {
        values[0] = 0;
        for (int i = 3; i < values.length; i++) {
            values[i] = 0;
        }
        values[3] = 1;
    }

    /* Stores the campaign checkpoint. */
    public static void storeCheckpoint() {
        values[399] = 1;
        values[400] = (byte)LevelScene2.levelIndex;
    }

    /* Restores the campaign checkpoint (level 0 when there is none). */
    public static void restoreCheckpoint() {
        LevelScene2.levelIndex = values[399] == 0 ? 0 : values[400];
        PickupManager.refreshSlots();
        EnemyManager.resetCounters();
    }

    public static void recordScore(int score, int level) {
        insert(Math.min(score, 99999999), 100, 55, 4, level, 5, 1, Math.min(level, 18), 15);
    }

    public static void recordStageScore(int score, int stage) {
        insert(Math.min(score, 99999999), 100, 240, 4, stage, 220, 1, Math.min(stage, 18), 230);
    }

    /* True when the run is longer than the best time so far. */
    public static boolean recordEndlessTime(int ms, int rank, int kills) {
        return insert(ms / 1000, 60, 190, 2, kills, 25, 2, Math.min(rank, 18), 45) == 0;
    }

    /* Best endless time in ms. */
    public static int getBestTime() {
        return get(190, 2, 60) * 1000;
    }

    /*
     * Puts a row into a table sorted by key, highest first: the key is w base-b digits at keyAt,
     * the second column w2 base-100 digits at at2, the insignia one byte at at3. The row goes
     * above the first row with a lower key, the rows below move down one and the last is dropped.
     * Returns the row, 8 when the key is not entered (so a key of 0 or less never is).
     */
    private static int insert(int key, int b, int keyAt, int w, int v2, int at2, int w2, int v3, int at3) {
        int r = 0;
        while (r < 8 && get(keyAt + w * r, w, b) >= key) {
            r++;
        }
        if (r < 8) {
            System.arraycopy(values, keyAt + w * r, values, keyAt + w * (r + 1), w * (7 - r));
            System.arraycopy(values, at2 + w2 * r, values, at2 + w2 * (r + 1), w2 * (7 - r));
            System.arraycopy(values, at3 + r, values, at3 + r + 1, 7 - r);
            put(keyAt + w * r, w, b, key);
            put(at2 + w2 * r, w2, 100, v2);
            values[at3 + r] = (byte)v3;
        }
        return r;
    }

    /* The highest digit takes what is left. */
    private static void put(int at, int w, int b, int v) {
        for (int j = 0; j < w - 1; j++) {
            values[at + j] = (byte)(v % b);
            v /= b;
        }
        values[at + w - 1] = (byte)v;
    }

    private static int get(int at, int w, int b) {
        int v = 0;
        for (int j = w - 1; j >= 0; j--) {
            v = v * b + values[at + j];
        }
        return v;
    }
}
