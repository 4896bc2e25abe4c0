import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shots in flight: the player's shots (effects) and the enemies' shots (entries), two pools of
 * 9-int records with kind -1 marking a free record and x, y stored times 1024. Also runs the
 * static strike, the armory weapon that has no shot record.
 */
public final class Effects {
    // Player shots: kind, x, y, w, h, speed, angle, damage, age.
    public static int[] effects;
    public static int effectCount;
    // Enemy shots: kind, x, y, w, h, a, b, vy, age (a and b as spawnShot documents them).
    public static int[] entries;
    public static int entryCount;
    // Length of the laser bolt (kind 5) in px.
    public static final int LASER_LENGTH = 16;
    public static Image homingImage;
    public static Image megaLaserImage;
    // /fx0.png .. /fx11.png; player kind k uses file k (k < 3) or k - 1, kind 3 is never drawn.
    private static Image[] images = new Image[12];
    private static final int[] PLAYER_SIZE = {6, 8, 12, 0, 24, LASER_LENGTH};
    private static final int[] ENEMY_IMAGE = {6, 6, 6, 7, 6, 6, 8, 9, 10, 10, 0, 9, 6, 6, 10, 6, 0, 11, 9};
    // The static strike bolt: up to 5 points (tank, then the enemies hit), shown for 3 frames.
    private static int[] strike = new int[10];
    private static int strikeLength, strikeFrames, strikeTimer;

    static void loadAsset(int step) {
        int n = step - 20;
        if (n < images.length) {
            images[n] = GameView.loadImageSafe("/fx" + n + ".png");
            // The homing missile and the mega laser are sized from their images.
            if (images[n] == null && (n == 2 || n == 5)) {
                images[n] = n == 2 ? Image.createImage(12, 12) : Image.createImage(250, 50);
            }
            homingImage = images[2];
            megaLaserImage = images[5];
        }
    }

    static void init() {
        effects = new int[96 * 9];
        entries = new int[48 * 9];
        reset();
    }

    static void release() {
        effects = null;
        entries = null;
    }

    static void reset() {
        for (int i = 0; i < effects.length; i += 9) {
            effects[i] = -1;
        }
        for (int i = 0; i < entries.length; i += 9) {
            entries[i] = -1;
        }
        effectCount = 0;
        entryCount = 0;
        strikeFrames = 0;
    }

    /** Angles are 0..255 with 64 up; the nuke (kind 3) covers the screen. */
    static void spawn(int x, int y, int kind, int speed, int angle, int damage) {
        int i = findFree(effects);
        if (i < 0) {
            return;
        }
        int w = GameView.screenWidth;
        int h = GameView.screenHeight;
        if (kind == 6) {
            w = megaLaserImage.getWidth() / 5;
            h = megaLaserImage.getHeight();
        } else if (kind != 3) {
            w = h = PLAYER_SIZE[kind];
        }
        // Lasers are spawned with speed 0 and fly 24 px per frame.
        put(effects, i, kind, x, y, w, h, kind == 5 ? 24 : speed, angle, damage);
        if (effectCount <= i / 9) {
            effectCount = i / 9 + 1;
        }
    }

    /**
     * Bombs (0-6): a = speed, b = direction (256 right, 128 left), falling. Arcs (7, 11, 18):
     * a = vx, b = vy, falling. Straight (8, 9, 14, 17): speed a along angle b. Beams: kind 10
     * a = owner slot, b = 80 frames; kind 16 a = Controls part, b = frames.
     */
    static void spawnShot(int x, int y, int kind, int a, int b) {
        int i = findFree(entries);
        if (i < 0) {
            return;
        }
        boolean beam = kind == 10 || kind == 16;
        put(entries, i, kind, x, y, beam ? 4 : 20, beam ? 280 : 20, a, b, kind == 7 || kind == 11 || kind == 18 ? b << 10 : 0);
        if (entryCount <= i / 9) {
            entryCount = i / 9 + 1;
        }
    }

    private static int findFree(int[] pool) {
        for (int i = 0; i < pool.length; i += 9) {
            if (pool[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    private static void put(int[] pool, int i, int kind, int x, int y, int w, int h, int f5, int f6, int f7) {
        pool[i + 1] = x << 10;
        pool[i + 2] = y << 10;
        pool[i + 3] = w;
        pool[i + 4] = h;
        pool[i + 5] = f5;
        pool[i + 6] = f6;
        pool[i + 7] = f7;
        pool[i + 8] = 0;
        pool[i] = kind;
    }

    /** Only drops trailing free records, so a caller's running loop stays valid. */
    static void trimEffects() {
        while (effectCount > 0 && effects[effectCount * 9 - 9] == -1) {
            effectCount--;
        }
    }

    static void trimEntries() {
        while (entryCount > 0 && entries[entryCount * 9 - 9] == -1) {
            entryCount--;
        }
    }

    /** Frees the beams (kind 10) of the enemy in this slot. */
    static void freeBeams(int slot) {
        for (int i = 0; i < entryCount * 9; i += 9) {
            if (entries[i] == 10 && entries[i + 5] == slot) {
                entries[i] = -1;
            }
        }
        trimEntries();
    }

    /** Moves the enemy shots; a shot reaching the ground leaves a scorch mark. */
    static void update() {
        for (int i = 0; i < entryCount * 9; i += 9) {
            int kind = entries[i];
            int a = entries[i + 5];
            int b = entries[i + 6];
            int vx = a * GameCanvas.cosOf(b);
            switch (kind) {
                case -1:
                    continue;
                case 10:
                case 16: {
                    int p = Controls.slotBase + a * 11;
                    if (--entries[i + 6] <= 0 || (kind == 10 ? EnemyManager.enemyData[a * 15] == -1
                            : a >= Controls.slotCount || Controls.slotData[p + 4] == 0)) {
                        entries[i] = -1;
                    } else if (kind == 10) {
                        entries[i + 1] = EnemyManager.getEnemyCenterX(a) - 2 << 10;
                        entries[i + 2] = EnemyManager.enemyData[a * 15 + 2] + EnemyManager.enemyData[a * 15 + 6] << 10;
                    } else {
                        entries[i + 1] = Controls.partsX + Controls.slotData[p] + Controls.slotData[p + 2] / 2 - 2 << 10;
                        entries[i + 2] = Controls.partsY + Controls.slotData[p + 1] + Controls.slotData[p + 3] << 10;
                    }
                    continue;
                }
                case 8:
                case 9:
                case 14:
                case 17:
                    entries[i + 2] -= a * GameCanvas.sinOf(b);
                    break;
                case 7:
                case 11:
                case 18:
                    vx = a << 10;
                    // falls through: arcs fall like bombs
                default:
                    entries[i + 2] += entries[i + 7];
                    entries[i + 7] += 1024;
            }
            entries[i + 1] += vx;
            int x = entries[i + 1] >> 10;
            if (entries[i + 2] >> 10 > Obstacles.hurdleBaseY) {
                Obstacles.spawnSlot(x + 10, true);
                entries[i] = -1;
            } else if (x < -20 || x > GameView.screenWidth) {
                entries[i] = -1;
            }
        }
        trimEntries();
    }

    /**
     * Runs before the collision passes: frees last frame's mega-laser segments (kind 6) and
     * spent flak (kind 4), moves the flying kinds and frees them off screen.
     */
    static void tickFx() {
        for (int i = 0; i < effectCount * 9; i += 9) {
            int kind = effects[i];
            if (kind == 4 || kind == 6) {
                if (++effects[i + 8] > (kind == 4 ? 6 : 1)) {
                    effects[i] = -1;
                }
            } else if (kind != -1 && kind != 3) {
                int x = effects[i + 1] >> 10;
                int y = effects[i + 2] >> 10;
                if (kind == 2) {
                    // Homing: turn at most 4 steps a frame toward the first enemy above.
                    int target = EnemyManager.findEnemyBelow(y);
                    if (target != -1) {
                        int turn = (EnemyManager.aimAngleTo(x, y, target) - effects[i + 6]) & 255;
                        if (turn > 128) {
                            turn -= 256;
                        }
                        effects[i + 6] = effects[i + 6] + Math.max(-4, Math.min(4, turn)) & 255;
                    }
                }
                effects[i + 1] += effects[i + 5] * GameCanvas.cosOf(effects[i + 6]);
                effects[i + 2] -= effects[i + 5] * GameCanvas.sinOf(effects[i + 6]);
                x = effects[i + 1] >> 10;
                y = effects[i + 2] >> 10;
                if (x < -effects[i + 3] || x > GameView.screenWidth || y < -effects[i + 4] || y > GameView.screenHeight) {
                    effects[i] = -1;
                }
            }
        }
        trimEffects();
    }

    /**
     * Runs after the collision passes: the nuke (kind 3) has had its one pass. Then the static
     * strike: every 40 - 8 * level frames it hits the enemy nearest the tank and chains on to
     * level more, 20 damage each.
     */
    static void updateFx() {
        for (int i = 0; i < effectCount * 9; i += 9) {
            if (effects[i] == 3) {
                effects[i] = -1;
            }
        }
        trimEffects();
        if (strikeFrames > 0) {
            strikeFrames--;
        }
        int level = LevelScene.badgeLevel;
        if (level > 0 && (LevelScene2.flags & 15) == 0 && Hud.megaFrames == 0 && Controls.state != 0
                && (!Controls.fireHeld || Controls.fireReleased) && ++strikeTimer >= 40 - 8 * level) {
            strikeTimer = 0;
            strikeFrames = 3;
            strike[0] = LevelScene.cameraX + LevelScene.viewWidth / 2;
            strike[1] = LevelScene.cameraY + 8;
            strikeLength = 2;
            int slot = EnemyManager.findNearestEnemy(strike[0], strike[1], -1);
            while (slot != -1 && strikeLength < 4 + 2 * level) {
                int base = slot * 15;
                strike[strikeLength++] = EnemyManager.getEnemyCenterX(slot);
                strike[strikeLength++] = EnemyManager.getEnemyCenterY(slot);
                if ((EnemyManager.enemyData[base + 12] -= 20) <= 0) {
                    EnemyManager.killEnemy(base, -1);
                }
                slot = EnemyManager.findNearestEnemy(EnemyManager.enemyData[base + 1], EnemyManager.enemyData[base + 2], slot);
            }
        }
    }

    static void paint(Graphics g) {
        for (int i = 0; i < effectCount * 9; i += 9) {
            int kind = effects[i];
            int x = effects[i + 1] >> 10;
            int y = effects[i + 2] >> 10;
            Image im = kind == -1 || kind == 3 ? null : images[kind < 3 ? kind : kind - 1];
            if (kind == 6) {
                g.drawRegion(im, effects[i + 3] * (MenuScreen.frameCounter % 5), 0, effects[i + 3], effects[i + 4], 0, x, y, 20);
            } else if (im != null) {
                g.drawImage(im, x, y, 20);
            }
        }
        for (int i = 0; i < entryCount * 9; i += 9) {
            int kind = entries[i];
            int x = entries[i + 1] >> 10;
            int y = entries[i + 2] >> 10;
            if (kind == 10 || kind == 16) {
                // A beam warns as a thin line, then burns for its last 30 frames.
                g.setColor(0xFF3020);
                if (kind == 10 && entries[i + 6] > 30) {
                    g.drawLine(x + 2, y, x + 2, y + 280);
                } else {
                    g.fillRect(x, y, 4, 280);
                }
            } else if (kind != -1 && images[ENEMY_IMAGE[kind]] != null) {
                g.drawImage(images[ENEMY_IMAGE[kind]], x, y, 20);
            }
        }
        if (strikeFrames > 0) {
            g.setColor(0xA0E0FF);
            for (int k = 2; k < strikeLength; k += 2) {
                g.drawLine(strike[k - 2], strike[k - 1], strike[k], strike[k + 1]);
            }
        }
    }
}
