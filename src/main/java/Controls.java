import javax.microedition.lcdui.Graphics;

/**
 * The encounter at the end of each track: one to three parts enter from the right once the
 * scroll passes the track end, fire at the tank and must all be destroyed to clear the level.
 * Parts are 11 ints: x and y offsets, width, height, hit points, shot kind, fire timer, hit
 * flash. partsX and partsY place them on screen.
 */
public final class Controls {
    private static final int[] SHOT_KINDS = {14, 18, 17, 16};

    /** Row k: parts, hit points per part, fire interval, first warning text - 195, lines. */
    public static short[][] encounterTable = new short[19][];
    public static int encounterRow;
    public static int[] slotData = new int[33];
    public static int slotBase, slotCount, partsY, partsX, state, cooldown;
    public static boolean active, fireHeld, fireReleased;

    static {
        for (int k = 0; k < encounterTable.length; k++) {
            encounterTable[k] = new short[] {(short) (1 + k / 7), (short) (150 + 60 * k), (short) (60 - 2 * k), (short) (2 * k), 2};
        }
    }

    /** k is levelIndex & 0xFF; the endless level (255) has no encounter. */
    static void setLevelIndex(int k) {
        reset();
        state = 1;
        encounterRow = k == 255 ? 0 : k;
        partsY = Hud.statusBar.getHeight() + 24;
        partsX = GameView.screenWidth;
        if (k != 255) {
            slotCount = encounterTable[k][0];
            for (int j = 0; j < slotCount; j++) {
                int p = j * 11;
                slotData[p] = 72 * j;
                slotData[p + 1] = 24 * (j & 1);
                slotData[p + 2] = 64;
                slotData[p + 3] = 40;
                slotData[p + 4] = encounterTable[k][1];
                slotData[p + 5] = SHOT_KINDS[(k + j) % 4];
                slotData[p + 6] = encounterTable[k][2] + 10 * j;
                slotData[p + 7] = 0;
            }
        }
    }

    static void reset() {
        slotCount = 0;
        fireHeld = fireReleased = active = false;
        cooldown = 0;
    }

    /** Enters, fires and, once every part is destroyed, starts the level end run. */
    static void update() {
        if (slotCount == 0 || ArmoryState.scrollOffset <= ArmoryState.scrollTarget || (LevelScene2.flags & 2) != 0) {
            return;
        }
        if ((LevelScene2.flags & 64) == 0) {
            LevelScene2.flags |= 64;
            fireHeld = true;
            SoundPlayer.play(5);
        }
        // The player's guns hold until the parts are in place.
        if (partsX > 616 - 72 * slotCount) {
            partsX -= 2;
            return;
        }
        fireReleased = active = true;
        int live = 0;
        int tx = LevelScene.cameraX + LevelScene.viewWidth / 2;
        int ty = LevelScene.cameraY + LevelScene.viewHeight / 2;
        for (int j = 0; j < slotCount; j++) {
            int p = j * 11;
            if (slotData[p + 7] > 0) {
                slotData[p + 7]--;
            }
            if (slotData[p + 4] != 0) {
                live++;
                if ((LevelScene2.flags & 12) == 0 && --slotData[p + 6] <= 0) {
                    slotData[p + 6] = encounterTable[encounterRow][2];
                    int x = partsX + slotData[p] + 32;
                    int y = partsY + slotData[p + 1] + 40;
                    int kind = slotData[p + 5];
                    if (kind == 16) {
                        Effects.spawnShot(x, y, 16, j, 20);
                    } else if (kind == 18) {
                        // An arc thrown up at 8 px/frame; count the frames its box centre (x + 10,
                        // y + 10) needs to fall to the tank's centre and spread the x distance over
                        // them, rounded to the whole pixels a frame that Effects moves arcs by.
                        int t = 0;
                        for (int h = 0, vy = -8; h < ty - y - 10; t++) {
                            h += vy++;
                        }
                        int d = tx - x - 10;
                        Effects.spawnShot(x, y, 18, (2 * d + (d < 0 ? -t : t)) / (2 * t), -8);
                    } else {
                        Effects.spawnShot(x, y, kind, 6, GameCanvas.atan2(y - ty, tx - x) / 16);
                    }
                }
            }
        }
        if (live == 0) {
            LevelScene2.flags &= ~64;
            reset();
            LevelScene2.completeLevel();
        }
    }

    /** The player's shots against the parts; the nuke (3) and flak (4) pass through. */
    static void checkCollisions() {
        if (!fireReleased) {
            return;
        }
        for (int i = 0; i < Effects.effectCount * 9; i += 9) {
            int kind = Effects.effects[i];
            for (int j = 0; kind != -1 && j < slotCount; j++) {
                int p = j * 11;
                if (slotData[p + 4] != 0 && LevelScene2.rectsOverlap(partsX + slotData[p], partsY + slotData[p + 1], slotData[p + 2], slotData[p + 3],
                        Effects.effects[i + 1] / 1024, Effects.effects[i + 2] / 1024, Effects.effects[i + 3], Effects.effects[i + 4])) {
                    slotData[p + 4] = Math.max(0, slotData[p + 4] - Effects.effects[i + 7]);
                    slotData[p + 7] = 3;
                    Particles.spawn(Effects.effects[i + 1] / 1024, Effects.effects[i + 2] / 1024, kind == 5 ? 8 : 2, 0);
                    if (slotData[p + 4] == 0) {
                        // Scored as EnemyManager.killEnemy scores a kill: 10 points per starting hit point.
                        int points = 10 * encounterTable[encounterRow][1];
                        PickupManager.showMessage("" + points, partsX + slotData[p], partsY + slotData[p + 1], true);
                        Hud.score += points;
                        Hud.dirtyFlags |= 2;
                        Particles.spawn(partsX + slotData[p] - 16, partsY + slotData[p + 1] - 22, 0, 0);
                        SoundPlayer.play(1);
                    }
                    if (kind != 3 && kind != 4) {
                        Effects.effects[i] = kind = -1;
                        Effects.trimEffects();
                    }
                }
            }
        }
    }

    static void render(Graphics g) {
        for (int j = 0; j < slotCount; j++) {
            int p = j * 11;
            if (slotData[p + 4] != 0) {
                g.setColor(slotData[p + 7] > 0 ? 0xFFFFFF : 0x4A5248);
                g.fillRect(partsX + slotData[p], partsY + slotData[p + 1], slotData[p + 2], slotData[p + 3]);
                g.setColor(0);
                g.drawRect(partsX + slotData[p], partsY + slotData[p + 1], slotData[p + 2] - 1, slotData[p + 3] - 1);
            }
        }
    }
}
