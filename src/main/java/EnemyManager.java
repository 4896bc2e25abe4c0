/*
 * Runs a fixed pool of twelve enemy slots for a level. spawnAt fills a slot from the enemy's
 * enemyTable row plus a setup for its type. updateEnemies moves each live slot by the behaviour
 * bits in its flags field and fires through Effects. checkCollisions applies Effects damage and
 * routes each hit to onHit or killEnemy, and drawEnemies and drawSubmerged render the sprite
 * sheets. Each slot is a 15-int record in the shared enemyData array, type -1 marks it empty, and
 * initFromTable must allocate that array and load the per-level images before any spawning,
 * updating or collision checks.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state and methods, so one enemy set exists at a time; initFromTable
 * reallocates enemyData and clears the level counters for each level.
 */
public final class EnemyManager {

    /**
     * Shared sprite for types 255 and 256, loaded by loadSprite(70); the width, height and image
     * lookups return it for both types without searching enemyIds.
     */
    private static Image copterImage;
    /**
     * Rotor sheet for types 255 and 256, split into field-8 frames (2 for both) when drawn.
     */
    private static Image rotorImage;
    /**
     * Marker drawn over slot 11's position while warnTimer is above zero.
     */
    private static Image dontShootImage;
    /**
     * Ticks left for that marker: onHit sets it to 15 when a type 255 or 256 is hit, and
     * checkCollisions counts it down once per pass and zeroes it as soon as slot 11 is empty.
     */
    private static int warnTimer;

    /**
     * Sprite sheets for the level's enemy types, parallel by index to rotorImages and enemyIds;
     * each sheet holds its animation frames side by side, so one frame's width is the sheet width
     * divided by the frame count.
     */
    public static Image[] enemyImages;
    private static Image[] rotorImages;
    /**
     * Type number for each sheet index; the lookups search it linearly to map a slot's type to its
     * images.
     */
    private static int[] enemyIds;

    /**
     * Incremented on every updateEnemies call, including calls that return early because
     * LevelScene2 flag bit 1 is set.
     */
    public static int frameCounter;

    /**
     * One generator serves spawn rows, speeds, sides, fire rolls, aim targets, debris and pickup
     * chances.
     */
    public static Random random = new Random();

    // 12 slots of 15 ints: type, x, y, startX, baseY, frameWidth, height, frameCount,
    // aux, velocity, frame, flags, health, fireCooldown, ticks
    public static int[] enemyData;

    /**
     * Counts spawns of table types only; a rejected duplicate of type 5, 18 or 20 takes its
     * increment back.
     */
    public static int spawnedCount;
    /**
     * Level totals of table-type kills and of type 255 and 256 kills; initFromTable clears them,
     * while the round versions below are cleared by resetCounters.
     */
    public static int normalKills;
    private static int specialKills;
    /**
     * Incremented for each type 255 spawn and cleared by initFromTable.
     */
    public static int specialCount;
    /**
     * Raised with spawnedCount in spawnAt; in this class it is lowered only when a duplicate is
     * rejected, and resetCounters zeroes it.
     */
    public static int activeCount;
    public static int roundNormalKills;
    public static int roundSpecialKills;

    /**
     * Alternates 0 and 1 across spawns of types 7 and 12 so consecutive ones enter from opposite
     * sides; initFromTable does not reset it.
     */
    private static int sideToggle = 0;

    // Six values per enemy type: health, score, fire chance, shot type, fire delay, initial delay
    private static short[] enemyTable = new short[] {

        1,     50,     0,    -1,  0,  2,
        1,    100,     4,     0, 50,  2,
       10,    250,    10,     0, 25,  2,
        6,    500,    10,     5, 38,  2,
       40,    750,    20,     0,  7,  2,
       40,    750,    20,    11, 37, 25,
       25,   1000,    20,     4, 38, 15,
       80,   1500,    12,     6, 50, 15,
       30,   1500,     8,     2, 25, 2,
       20,   1500,    10,     1, 20, 2,
       20,    500,     0,    -1,  0, 2,
       60,    500,     0,    -1,  0, 2,
      180,   2000,    12,     6, 40, 15,
       90,   2000,    20,     1, 15, 2,
      320,  25000,    15,     0, 10, 2,
      250,   3000,    20,     3, 60, 25,
       16,    150,    20,     9, 1024, 2,
      100,   2000,    10,     6, 40, 6,
      150,   7500,    20,     7, 50, 25,
      160,   5000,   100,    10, 100, 50,
      400,   8000,     0,    -1,  0, 2

         };

    /**
     * Loads one of the shared images for ids 70, 71 and 72 and ignores any other id. Types 255 and
     * 256 read their images only from here, so the lookups for them need these loaded first.
     */
    static void loadSprite(int type) {
        switch (type) {
            case 70:
                copterImage = GameCanvas.instance.loadImage2("/pupcopter.png");
                return;
            case 71:
                rotorImage = GameCanvas.instance.loadImage2("/puprotor.png");
                return;
            case 72:
                dontShootImage = GameCanvas.instance.loadImage2("/dontshoot.png");
                return;
            default:
                return;
        }
    }

    /**
     * Clears the per-round counters only; the level totals and the slots stay as they are.
     */
    static void resetCounters() {
        activeCount = 0;
        roundNormalKills = 0;
        roundSpecialKills = 0;
    }

    static void initFromTable(short[] levelData) {
        // Levels with index 512 or more do not reload the per-level arrays; in that range spawnAt
        // accepts only type 256, which draws from the shared copter image.
        if (LevelScene2.levelIndex < 512) {
            // levelData[10] holds the number of enemy types and levelData[11] onward their type
            // numbers; for example a count of 3 with ids 2, 7 and 9 loads /nmy2.png, /nmy7.png and
            // /nmy9.png plus the matching rotor images.
            enemyImages = new Image[levelData[10]];
            rotorImages = new Image[levelData[10]];
            enemyIds = new int[levelData[10]];
            for (int i = 0; i < levelData[10]; i++) {
                enemyImages[i] = GameCanvas.instance.loadImage2("/nmy" + levelData[i + 11] + ".png");
                // A type may have no rotor entry; drawEnemies checks each rotor for null before
                // drawing it.
                rotorImages[i] = GameView.loadImageSafe("/rotor" + levelData[i + 11] + ".png");
                enemyIds[i] = levelData[i + 11];
            }
        }
        // 12 slots of 15 ints; only the type word is set to -1, and spawnAt writes the other
        // fields it needs when a slot is filled.
        enemyData = new int[180];
        for (int slot = 0; slot < 12; slot++) {
            enemyData[slot * 15] = -1;
        }
        // Clears the level totals and the warning marker; activeCount and the round counters are
        // left to resetCounters.
        frameCounter = 0;
        warnTimer = 0;
        spawnedCount = 0;
        normalKills = 0;
        specialKills = 0;
        specialCount = 0;
    }

    /**
     * rotorImages is released under the same null check as enemyImages, which relies on
     * initFromTable setting both arrays together.
     */
    static void releaseImages() {
        if (enemyImages != null) {
            GameCanvas.clearArray(enemyImages);
            enemyImages = null;
            GameCanvas.clearArray(rotorImages);
            rotorImages = null;
        }
    }

    /**
     * After this, drawSubmerged returns early on its null check, while the update, spawn and
     * collision methods need initFromTable again before use.
     */
    static void releaseAll() {
        releaseImages();
        enemyIds = null;
        enemyData = null;
    }


    /**
     * Returns the whole sheet width, not one frame; spawnAt divides it by the frame count. Types
     * 255 and 256 use the shared copter image, and a type absent from enemyIds gives 0.
     */
    private static int getEnemyWidth(int type) {
        if (type != 255 && type != 256) {
            for (int i = 0; i < enemyImages.length; i++) {
                if (enemyIds[i] == type) {
                    return enemyImages[i].getWidth();
                }
            }
            return 0;
        }
        return copterImage.getWidth();
    }

    /**
     * Full sheet height; spawnAt stores it in field 6 and halves it for type 10, whose sheet is
     * drawn as separate top and bottom halves.
     */
    private static int getEnemyHeight(int type) {
        if (type != 255 && type != 256) {
            for (int i = 0; i < enemyImages.length; i++) {
                if (enemyIds[i] == type) {
                    return enemyImages[i].getHeight();
                }
            }
            return 0;
        }
        return copterImage.getHeight();
    }

    /**
     * Returns null for a type missing from enemyIds; drawSubmerged and drawEnemies call getHeight
     * on the result, so each drawn type has to be listed or be 255 or 256.
     */
    private static Image getEnemyImage(int type) {
        if (type != 255 && type != 256) {
            for (int i = 0; i < enemyImages.length; i++) {
                if (enemyIds[i] == type) {
                    return enemyImages[i];
                }
            }
            return null;
        }
        return copterImage;
    }

    /**
     * Returns the first target above maxY, for aimAngleTo, which uses the same mode test so the
     * index means the same thing there. With LevelScene2 flag bit 64 clear it scans enemy slots 0
     * to 10 and skips empty slots, rising type 10 and enemies with flag bit 4 or 128 (types 5, 18
     * and 20 as spawned). With the bit set it scans Controls slots of stride 11 whose field 4 is
     * non-zero, and only while Controls.active.
     */
    static int findEnemyBelow(int maxY) {
        if ((LevelScene2.flags & 64) == 0) {
            int base = 0;
            for (int slot = 0; slot < 11; slot++) {
                if ((enemyData[base] != 10 || enemyData[base + 9] >= 0) && enemyData[base] != -1) {
                    // Compares the top edge with maxY, so a target counts when its top is above
                    // that line.
                    if ((enemyData[base + 11] & 132) == 0 && enemyData[base + 2] < maxY) {
                        return slot;
                    }
                }
                base += 15;
            }
            return -1;
        }
        if (!Controls.active) {
            return -1;
        }
        for (int slot = 0; slot < Controls.slotCount; slot++) {
            if (Controls.slotData[Controls.slotBase + slot * 11 + 4] != 0 && Controls.partsY + Controls.slotData[Controls.slotBase + slot * 11 + 1] < maxY) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The angle from (x, y) to the target's top centre, divided by 16. In flag-64 mode the target
     * is a Controls slot of stride 11, placed at Controls.partsX and partsY.
     */
    static int aimAngleTo(int x, int y, int target) {
        if ((LevelScene2.flags & 64) == 0) {
            return GameCanvas.atan2(y - enemyData[target * 15 + 2], enemyData[target * 15 + 1] + enemyData[target * 15 + 5] / 2 - x) / 16;
        }
        // Here the aim point is the part's centre, field 0 plus half field 2 across and field 1
        // plus half field 3 down, while the enemy branch above aims at the middle of the top edge.
        // Passing y minus the target's y as the first argument makes a target higher on screen
        // give a positive value.
        int targetX = Controls.partsX + Controls.slotData[Controls.slotBase + target * 11] + Controls.slotData[Controls.slotBase + target * 11 + 2] / 2;
        return GameCanvas.atan2(y - (Controls.partsY + Controls.slotData[Controls.slotBase + target * 11 + 1] + Controls.slotData[Controls.slotBase + target * 11 + 3] / 2), targetX - x) / 16;
    }

    /**
     * Returns the lowest live slot among 0 to 10, or -1; slot 11 is not examined.
     */
    static int findActiveSlot() {
        for (int slot = 0; slot < 11; slot++) {
            if (enemyData[slot * 15] != -1) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Compares squared distances from (x, y) to each enemy's top-left corner, so no square root is
     * needed. Slots 0 to 10 are scanned, empty slots, rising type 10 and excludeSlot are skipped,
     * and on a tie the lower slot wins. The starting bound 16777215 drops anything at squared
     * distance 16777216 or more, that is 4096 pixels or further; with no candidate the result is
     * -1.
     */
    static int findNearestEnemy(int x, int y, int excludeSlot) {
        int nearest = -1;
        int bestDist = 16777215;
        int slot = 0;
        int base = 0;
        while (slot < 11) {
            if ((enemyData[base] != 10 || enemyData[base + 9] >= 0) && enemyData[base] != -1) {
                int dist;
                if (slot != excludeSlot && (dist = (enemyData[base + 1] - x) * (enemyData[base + 1] - x) + (enemyData[base + 2] - y) * (enemyData[base + 2] - y)) < bestDist) {
                    bestDist = dist;
                    nearest = slot;
                }
            }
            slot++;
            base += 15;
        }
        return nearest;
    }

    /**
     * Centre of the current frame: x plus half the frame width kept in field 5.
     */
    public static int getEnemyCenterX(int slot) {
        return enemyData[slot * 15 + 1] + enemyData[slot * 15 + 5] / 2;
    }

    /**
     * Uses the stored height, which for type 10 is half its sheet.
     */
    public static int getEnemyCenterY(int slot) {
        return enemyData[slot * 15 + 2] + enemyData[slot * 15 + 6] / 2;
    }

    /**
     * Scans all 12 slots, slot 11 included; pass -1 to check every slot.
     */
    private static boolean hasOtherOfType(int type, int excludeSlot) {
        for (int slot = 0; slot < 12; slot++) {
            if (enemyData[slot * 15] == type && slot != excludeSlot) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first empty slot among 0 to 10 and does nothing when all are full; slot 11 is
     * never chosen here. spawnAt may still leave the slot empty, for example when the scroll check
     * fails or a duplicate 5, 18 or 20 is rejected.
     */
    static void spawnEnemy(int type) {
        int slot = 0;
        int base = 0;
        for (; slot < 11; slot++) {
            if (enemyData[base] == -1) {
                break;
            }
            base += 15;
        }
        if (slot != 11) {
            spawnAt(slot, type);
        }
    }

    /**
     * Fills a slot; none while scrollTarget - scrollOffset < 400. Levels with index >= 512 accept
     * only type 256, and they also skip loading the per-level enemy images in initFromTable.
     */
    static void spawnAt(int slot, int type) {
        // base is the slot's offset into enemyData; each field below is base plus its index.
        int base = slot * 15;

        if (ArmoryState.scrollTarget - ArmoryState.scrollOffset < 400) {
            return;
        }

        if (LevelScene2.levelIndex >= 512 && type != 256) {
            return;
        }

        enemyData[base] = type;
        // Field 6 holds the full sheet height; type 10 later overwrites it with half.
        enemyData[base + 6] = getEnemyHeight(type);

        // Table types take health and the first fire delay from their row and raise activeCount
        // and spawnedCount; types 255 and 256 have no row and get a fixed 250 health.
        if (type != 255 && type != 256) {
            enemyData[base + 12] = enemyTable[type * 6];
            enemyData[base + 13] = enemyTable[type * 6 + 5];
            activeCount++;
            spawnedCount++;
        } else {
            enemyData[base + 12] = 250;
        }

        // Levels above 8 add half the health, or a quarter for type 17, by integer division: type
        // 2 goes from 10 to 15, type 17 from 100 to 125, and types 255 and 256 from 250 to 375.
        if (LevelScene2.levelIndex > 8) {
            if (type != 17) {
                enemyData[base + 12] += enemyData[base + 12] / 2;
            } else {
                enemyData[base + 12] += enemyData[base + 12] / 4;
            }
        }

        // Default behaviour: flag bit 1 moves the enemy sideways each update and bit 256 lets
        // killEnemy roll a pickup drop. Field 7 is the frame count and starts at one frame; the
        // cases below override what they need.
        enemyData[base + 11] = 257;
        enemyData[base + 8] = 0;
        enemyData[base + 7] = 1;
        enemyData[base + 10] = 0;
        enemyData[base + 14] = 0;

        switch (type) {

            case 0:
                enemyData[base + 7] = 2;
                // Math.abs(nextInt() % 5) yields 0 to 4, so the speed is 3 to 7 before the shared
                // tail adds a third; speeds set in these cases are positive, and the side choice
                // further down flips the sign for enemies entering from the right.
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 3;
                break;

            case 1:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 3;
                break;

            case 2:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 3;
                break;

            case 3:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 6;
                break;

            case 4:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 3;
                break;

            case 5:
            case 18:
                // Only one of type 5 or 18 may be alive at a time: when hasOtherOfType finds
                // another slot of the same type, the spawn is undone by taking back the two
                // counters raised above and marking the slot empty.
                if (hasOtherOfType(type, slot)) {
                    spawnedCount--;
                    activeCount--;
                    enemyData[base] = -1;
                    return;
                }
                // Three animation frames; these ground units return before the shared tail, so
                // they get no random row, no startX or baseY and no speed bonus.
                enemyData[base + 7] = 3;
                // Enters from the side away from the view centre: with screenWidth 240 and a view
                // centre of 100, below 120, it starts at x 240 moving left at 4.
                if (LevelScene.cameraX + LevelScene.viewWidth / 2 < GameView.screenWidth / 2) {
                    enemyData[base + 1] = GameView.screenWidth;
                    enemyData[base + 9] = -4;
                } else {
                    enemyData[base + 1] = -(getEnemyWidth(type) / enemyData[base + 7]);
                    enemyData[base + 9] = 4;
                }
                enemyData[base + 2] = LevelScene.cameraY + LevelScene.sceneStrip.getHeight() - getEnemyHeight(type);
                enemyData[base + 5] = getEnemyWidth(type) / enemyData[base + 7];
                // Flag 4 replaces the default bits: updateEnemies walks the enemy in until it is
                // fully on screen and then holds it, and without bit 256 its kill never drops a
                // pickup.
                enemyData[base + 11] = 4;
                return;

            case 6:
                enemyData[base + 7] = 2;
                enemyData[base + 9] = Math.abs(random.nextInt() % 4) + 4;
                break;

            case 7:
                enemyData[base + 7] = 3;
                // Types 7 and 12: field 8 is the rotor frame count that drawEnemies uses, and flag
                // bit 2 (with 256) replaces straight flight with drifting toward a quarter of the
                // screen while bobbing.
                enemyData[base + 8] = 2;
                enemyData[base + 11] = 258;
                enemyData[base + 9] = 3;
                break;

            case 8:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 6;
                break;

            case 9:
                enemyData[base + 9] = Math.abs(random.nextInt() % 5) + 6;
                break;

            // Type 10 starts one sheet height above cameraY, centred on Timeline.lastSpawnX and
            // moving up at 6, with flag bit 8 for vertical motion and 256 for drops. Field 6 is
            // halved because each half of its sheet is drawn on its own, and it returns before the
            // shared tail, so its speed gets no bonus.
            case 10:
                enemyData[base + 7] = 3;
                enemyData[base + 11] = 264;
                enemyData[base + 9] = -6;
                enemyData[base + 5] = getEnemyWidth(type) / enemyData[base + 7];
                enemyData[base + 6] = getEnemyHeight(type) / 2;
                enemyData[base + 2] = LevelScene.cameraY - getEnemyHeight(type);
                enemyData[base + 1] = Timeline.lastSpawnX - enemyData[base + 5] / 2;
                return;

            case 11:
                // Type 11 uses flag bit 16: field 8 stays 0 until the enemy passes the view
                // centre, which then turns its flight into a dive.
                enemyData[base + 7] = 4;
                enemyData[base + 11] = 272;
                enemyData[base + 9] = 8;
                enemyData[base + 8] = 0;
                break;

            case 12:
                enemyData[base + 7] = 3;
                enemyData[base + 8] = 2;
                enemyData[base + 11] = 258;
                enemyData[base + 9] = 3;
                break;

            case 13:
                enemyData[base + 9] = Math.abs(random.nextInt() % 3) + 4;
                break;

            case 14:
                enemyData[base + 9] = Math.abs(random.nextInt() % 2) + 4;
                break;

            case 15:
                enemyData[base + 9] = Math.abs(random.nextInt() % 2) + 4;
                // Progress.values[504] records that message 190 has been shown, so it shows only
                // while that value is 0.
                if (Progress.values[504] == 0) {
                    LevelScene2.showMessage(190);
                    Progress.values[504] = 1;
                }
                break;

            case 16:
                // Type 16 uses flag bit 32; field 8 counts down 6 updates before its first frame
                // step, then 5 per step.
                enemyData[base + 7] = 5;
                enemyData[base + 11] = 288;
                enemyData[base + 9] = 5;
                enemyData[base + 8] = 6;
                break;

            case 17:
                enemyData[base + 9] = Math.abs(random.nextInt() % 4) + 4;
                break;

            case 19:
                enemyData[base + 7] = 3;
                // OR keeps the default bits 1 and 256 and adds 512, which makes updateEnemies
                // bounce it between the screen edges.
                enemyData[base + 11] = enemyData[base + 11] | 512;
                enemyData[base + 9] = 5;
                break;

            case 20:
                // Type 20 is limited to one at a time in the same way as 5 and 18, and shows
                // message 191 while Progress.values[505] is 0.
                if (hasOtherOfType(type, slot)) {
                    spawnedCount--;
                    activeCount--;
                    enemyData[base] = -1;
                    return;
                }
                if (Progress.values[505] == 0) {
                    LevelScene2.showMessage(191);
                    Progress.values[505] = 1;
                }
                enemyData[base + 7] = 2;
                // Enters 20 pixels past the edge away from the view centre; field 8 is the current
                // speed and field 9 the goal speed, both ±4 here, and Hud.showAlert gets true for
                // an entry from the right.
                if (LevelScene.cameraX + LevelScene.viewWidth / 2 < GameView.screenWidth / 2) {
                    enemyData[base + 1] = GameView.screenWidth + 20;
                    enemyData[base + 9] = -4;
                    enemyData[base + 8] = -4;
                    Hud.showAlert(true);
                } else {
                    enemyData[base + 1] = -(getEnemyWidth(type) / enemyData[slot * 15 + 7]) - 20;
                    enemyData[base + 9] = 4;
                    enemyData[base + 8] = 4;
                    Hud.showAlert(false);
                }
                enemyData[base + 2] = LevelScene.cameraY + LevelScene.sceneStrip.getHeight() - getEnemyHeight(type);
                enemyData[base + 5] = getEnemyWidth(type) / enemyData[base + 7];
                // Flag 128 alone: no default sideways motion, no pickup drop, and updateEnemies
                // never removes it for leaving the screen.
                enemyData[base + 11] = 128;
                return;

            case 255:
                // Type 255: two rotor frames, flag bits 1 and 64 so it drops one pickup as it
                // crosses the screen's middle, and a speed of 5 to 7.
                enemyData[base + 8] = 2;
                enemyData[base + 11] = 65;
                enemyData[base + 9] = Math.abs(random.nextInt() % 3) + 5;
                specialCount++;
                break;

            case 256:
                // Type 256 turns on PickupManager's late slots, moves with bit 1 and scatters
                // pickups through bit 2048; its ticks start at -28, so the first drop comes on the
                // 38th update after spawning.
                PickupManager.enableLateSlots();
                enemyData[base + 8] = 2;
                enemyData[base + 11] = 2049;
                enemyData[base + 9] = 5;
                enemyData[base + 14] = -28;
                break;

            default:
                break;
        }

        // Shared tail: y is a random row starting 4 pixels below the status bar and spanning 120
        // pixels, narrowed to 80 or 60 for some types and moved 30 lower for type 16.
        enemyData[base + 2] = Hud.statusBar.getHeight() + 4 + Math.abs(random.nextInt()) % 120;

        if (type == 16) {
            enemyData[base + 2] = 30 + Hud.statusBar.getHeight() + 4 + Math.abs(random.nextInt()) % 60;
        }

        if (type == 15 || type == 14 || type == 19 || type == 11) {
            enemyData[base + 2] = Hud.statusBar.getHeight() + 4 + Math.abs(random.nextInt()) % 80;
        }

        if (type == 6 || type == 7 || type == 12) {
            enemyData[base + 2] = Hud.statusBar.getHeight() + 4 + Math.abs(random.nextInt()) % 60;
        }

        // Frame width is the sheet width over the frame count: a 120-pixel sheet with 3 frames
        // gives 40.
        enemyData[base + 5] = getEnemyWidth(type) / enemyData[base + 7];

        // An even random value gives side 0, entering at the right edge with the speed negated; an
        // odd one enters just past the left edge. Type 256 always takes the left side.
        int side = random.nextInt() & 1;

        // Types 7 and 12 use sideToggle instead of the random bit, alternating sides.
        if (type == 7 || type == 12) {
            side = sideToggle;
            if (sideToggle == 0) {
                sideToggle = 1;
            } else {
                sideToggle = 0;
            }
        }

        if (side == 0 && type != 256) {
            enemyData[base + 1] = GameView.screenWidth;
            enemyData[base + 9] = -enemyData[base + 9];
        } else {
            enemyData[base + 1] = -(getEnemyWidth(type) / enemyData[base + 7]);
        }

        // startX and baseY keep the entry point; the bobbing under flags 2 and 512 recomputes y
        // around baseY.
        enemyData[base + 3] = enemyData[base + 1];
        enemyData[base + 4] = enemyData[base + 2];
        // Adds a third of the speed, truncated toward zero: 3 becomes 4, 7 becomes 9 and -7
        // becomes -9.
        enemyData[base + 9] = enemyData[base + 9] + enemyData[base + 9] / 3;
    }

    /**
     * Picks an x near the view centre as the landing point for an arc shot fired from fromX. When
     * the centre is within a quarter screen of an edge the range is pushed toward the middle;
     * otherwise it spreads up to a quarter screen either way. With screenWidth 240, a shot from x
     * 200 and a view centre of 30, the result lies between 22 and 101.
     */
    private static int pickTargetX(int fromX) {
        int playerX = LevelScene.cameraX + LevelScene.viewWidth / 2;
        int targetX;
        if (fromX > GameView.screenWidth / 2) {
            if (playerX < GameView.screenWidth / 4) {
                targetX = playerX - 8 + Math.abs(random.nextInt()) % (GameView.screenWidth / 3);
            } else if (playerX >= GameView.screenWidth - GameView.screenWidth / 4) {
                targetX = playerX - Math.abs(random.nextInt()) % (GameView.screenWidth / 3);
            } else {
                // random.nextInt() % n keeps the sign of nextInt, so this branch spreads to both
                // sides of the centre.
                targetX = playerX + random.nextInt() % (GameView.screenWidth / 4);
            }
        } else if (playerX < GameView.screenWidth / 4) {
            targetX = playerX + Math.abs(random.nextInt()) % (GameView.screenWidth / 3);
        } else if (playerX >= GameView.screenWidth - GameView.screenWidth / 4) {
            targetX = playerX + 8 - Math.abs(random.nextInt()) % (GameView.screenWidth / 3);
        } else {
            targetX = playerX + random.nextInt() % (GameView.screenWidth / 4);
        }
        return targetX;
    }


    /**
     * One simulation step for all 12 slots. For each live slot the ticks count up, then the mode
     * block may rewrite its behaviour bits, then each behaviour bit set in field 11 moves it in
     * turn, and finally it may fire and may be freed for leaving the screen.
     */
    static void updateEnemies() {
        int slot = 0;
        int base = 0;
        frameCounter++;
        if ((LevelScene2.flags & 1) != 0) {
            return;
        }
        while (slot < 12) {
            if (enemyData[base] != -1) {
                enemyData[base + 14]++;
                // While LevelScene2 flag bits 4, 8 or 128 are set, each enemy is switched to
                // leaving: without bit 128 its speed grows by one per update up to magnitude 16,
                // and the special behaviours below are converted into plain sideways motion.
                if ((LevelScene2.flags & 12) != 0 || (LevelScene2.flags & 128) != 0) {
                    if ((LevelScene2.flags & 128) == 0) {
                        if (enemyData[base + 9] > 0 && enemyData[base + 9] < 16) {
                            enemyData[base + 9]++;
                        }
                        if (enemyData[base + 9] < 0 && enemyData[base + 9] > -16) {
                            enemyData[base + 9]--;
                        }
                    }
                    if ((enemyData[base + 11] & 32) != 0) {
                        // Flag 32 becomes bits 1 and 1024, holding the last frame while it flies
                        // off.
                        enemyData[base + 10] = enemyData[slot * 15 + 7] - 1;
                        enemyData[base + 11] = enemyData[base + 11] & ~32;
                        enemyData[base + 11] = enemyData[base + 11] | 1025;
                    }
                    if ((enemyData[base + 11] & 514) != 0) {
                        // Flag 2 holds its last frame and heads for the nearer edge at speed 1,
                        // which the growth above then speeds up; flag 512 only loses its bounce
                        // and bob.
                        if ((enemyData[base + 11] & 2) != 0) {
                            enemyData[base + 10] = enemyData[base + 7] - 1;
                            if (enemyData[base + 1] < GameView.screenWidth / 2) {
                                enemyData[base + 9] = -1;
                            } else {
                                enemyData[base + 9] = 1;
                            }
                            enemyData[base + 11] = enemyData[base + 11] | 1024;
                        }
                        enemyData[base + 11] = enemyData[base + 11] & ~514;
                        enemyData[base + 11] = enemyData[base + 11] | 1;
                    }
                    if ((enemyData[base + 11] & 128) != 0) {
                        // Flag 128 is reversed and handed to bit 1, which also ends its protection
                        // from off-screen removal.
                        enemyData[base + 9] = -enemyData[base + 9];
                        enemyData[base + 11] = enemyData[base + 11] & ~128;
                        enemyData[base + 11] = enemyData[base + 11] | 1;
                    }
                }
                // Bit 1 moves by field 9 and, unless bit 1024 is set, advances the frame, wrapping
                // at field 7.
                if ((enemyData[base + 11] & 1) != 0) {
                    int previousX = enemyData[base + 1];
                    enemyData[base + 1] += enemyData[base + 9];
                    if ((enemyData[base + 11] & 1024) == 0) {
                        enemyData[base + 10]++;
                    }
                    if (enemyData[base + 10] == enemyData[base + 7]) {
                        enemyData[base + 10] = 0;
                    }
                    // Bit 64 fires once: when x crosses the screen's midline in either direction,
                    // the bit is cleared and a pickup is spawned at the enemy with its speed.
                    if ((enemyData[base + 11] & 64) != 0 && ((previousX > GameView.screenWidth / 2 && enemyData[base + 1] <= GameView.screenWidth / 2) || (previousX < GameView.screenWidth / 2 && enemyData[base + 1] >= GameView.screenWidth / 2))) {
                        enemyData[base + 11] = enemyData[base + 11] & ~64;
                        PickupManager.spawnItem(enemyData[base + 1], enemyData[base + 2], enemyData[base + 9], false);
                    }
                    // Bit 2048 drops a pickup every tenth tick once ticks pass zero. On even
                    // levels, or levels whose low byte is 1, the bit is cleared after tick 60,
                    // giving drops at 10 through 60; otherwise after tick 50.
                    if ((enemyData[base + 11] & 2048) != 0 && enemyData[base + 14] > 0) {
                        if (enemyData[base + 14] % 10 == 0) {
                            PickupManager.refreshAvailability();
                            PickupManager.spawnItem(enemyData[base + 1], enemyData[base + 2], enemyData[base + 9], false);
                        }
                        if ((LevelScene2.levelIndex & 1) == 0 || (LevelScene2.levelIndex & 255) == 1) {
                            if (enemyData[base + 14] > 60) {
                                enemyData[base + 11] = enemyData[base + 11] & ~2048;
                            }
                        } else if (enemyData[base + 14] > 50) {
                            enemyData[base + 11] = enemyData[base + 11] & ~2048;
                        }
                    }
                    // Bit 512 reverses at either edge using the frame width, and sets y from baseY
                    // by the ticks, so earlier changes to y do not build up.
                    if ((enemyData[base + 11] & 512) != 0) {
                        if (enemyData[base + 1] < 0) {
                            enemyData[base + 9] = Math.abs(enemyData[base + 9]);
                        }
                        if (enemyData[base + 1] + enemyData[base + 5] > GameView.screenWidth) {
                            enemyData[base + 9] = -Math.abs(enemyData[base + 9]);
                        }
                        enemyData[base + 2] = enemyData[base + 4] + 20 * GameCanvas.sinOf(enemyData[base + 14] * 3) / 1024;
                    }
                }
                // Bit 8 moves y by the speed: type 10 rises, turns back once above -80, and once y
                // passes cameraY it explodes and places an Obstacles slot at its centre x.
                if ((enemyData[base + 11] & 8) != 0) {
                    enemyData[base + 10]++;
                    if (enemyData[base + 10] == enemyData[base + 7]) {
                        enemyData[base + 10] = 0;
                    }
                    enemyData[base + 2] += enemyData[base + 9];
                    if (enemyData[base + 2] < -80) {
                        enemyData[base + 9] = -enemyData[base + 9];
                    }
                    if (enemyData[base + 2] > LevelScene.cameraY) {
                        Particles.spawn(enemyData[base + 1] + (enemyData[base + 5] - 96) / 2, enemyData[base + 2] + (enemyData[base + 6] - 84) / 2, 0, 0);
                        Obstacles.spawnSlot(enemyData[base + 1] + enemyData[base + 5] / 2, false);
                        // Clearing the type skips the firing and removal steps below for this
                        // slot, since they test for -1.
                        enemyData[base] = -1;
                    }
                }
                // Bit 32 moves sideways and sinks by the gap between speed and frame index until
                // the last frame: at speed 6 it sinks 6, 5, 4 and then 3 pixels per update for
                // frames 0 to 3 and stops sinking at frame 4. Field 8 counts down so the frame
                // steps after 6 updates, then every 5.
                if ((enemyData[base + 11] & 32) != 0) {
                    enemyData[base + 1] += enemyData[base + 9];
                    if (enemyData[base + 10] < enemyData[base + 7] - 1) {
                        enemyData[base + 2] += Math.abs(Math.abs(enemyData[base + 9]) - enemyData[base + 10]);
                    }
                    enemyData[base + 8]--;
                    if (enemyData[base + 8] == 0) {
                        if (enemyData[base + 10] < enemyData[base + 7] - 1) {
                            enemyData[base + 10]++;
                        }
                        enemyData[base + 8] = 5;
                    }
                }
                // Bit 16 flies sideways while field 8 is 0; once its centre reaches the view
                // centre in its direction of travel, field 8 becomes 1 and the frame steps each
                // update up to the last. From the first non-zero frame it falls by the speed's
                // magnitude instead, and it explodes as type 10 does once below cameraY.
                if ((enemyData[base + 11] & 16) != 0) {
                    int playerCenterX = LevelScene.cameraX + (LevelScene.viewWidth >> 1);
                    if (enemyData[base + 10] != 0) {
                        enemyData[base + 2] += Math.abs(enemyData[base + 9]);
                    } else {
                        enemyData[base + 1] += enemyData[base + 9];
                    }
                    if (enemyData[base + 8] == 0) {
                        int centerX = enemyData[base + 1] + (enemyData[base + 5] >> 1);
                        if ((enemyData[base + 9] > 0 && centerX >= playerCenterX) || (enemyData[base + 9] < 0 && centerX <= playerCenterX)) {
                            enemyData[base + 8] = 1;
                        }
                    }
                    if (enemyData[base + 10] < enemyData[base + 7] - 1) {
                        enemyData[base + 10] += enemyData[base + 8];
                    }
                    if (enemyData[base + 2] > LevelScene.cameraY) {
                        Particles.spawn(enemyData[base + 1] + (enemyData[base + 5] - 96) / 2, enemyData[base + 2] + (enemyData[base + 6] - 84) / 2, 0, 0);
                        Obstacles.spawnSlot(enemyData[base + 1] + enemyData[base + 5] / 2, false);
                        enemyData[base] = -1;
                    }
                }
                if ((enemyData[base + 11] & 2) != 0) {
                    // Aims at the screen quarter away from the view centre; every 8th tick the
                    // speed is nudged one step toward it within ±3, the frame follows the speed's
                    // magnitude capped at the last frame, and y is recomputed from baseY each
                    // update.
                    int targetX = (LevelScene.cameraX + LevelScene.viewWidth / 2 > GameView.screenWidth / 2) ? GameView.screenWidth / 4 : GameView.screenWidth * 3 / 4;
                    if ((enemyData[base + 14] & 7) == 7) {
                        if (enemyData[base + 1] < targetX) {
                            if (enemyData[base + 9] < 3) {
                                enemyData[base + 9]++;
                            }
                        } else if (enemyData[base + 9] > -3) {
                            enemyData[base + 9]--;
                        }
                    }
                    enemyData[base + 10] = Math.abs(enemyData[base + 9]);
                    if (enemyData[base + 10] >= enemyData[base + 7]) {
                        enemyData[base + 10] = enemyData[base + 7] - 1;
                    }
                    enemyData[base + 1] += enemyData[base + 9];
                    enemyData[base + 2] = enemyData[base + 4] + 16 * GameCanvas.sinOf(enemyData[base + 14] * 3) / 1024;
                }
                // Bit 4: while LevelScene2 flag bits 4, 8 or 64 are set it moves against its
                // speed, back out the way it came. Otherwise it walks only while partly off screen
                // and stops once inside, showing message 189 while Progress.values[503] is 0. The
                // frame keeps cycling in both cases.
                if ((enemyData[base + 11] & 4) != 0) {
                    if ((LevelScene2.flags & 76) != 0) {
                        enemyData[base + 1] -= enemyData[base + 9];
                    } else if (enemyData[base + 1] < 0 || enemyData[base + 1] + getEnemyWidth(enemyData[base]) / enemyData[base + 7] > GameView.screenWidth) {
                        enemyData[base + 1] += enemyData[base + 9];
                    } else if (Progress.values[503] == 0) {
                        LevelScene2.showMessage(189);
                        Progress.values[503] = 1;
                    }
                    enemyData[base + 10]++;
                    if (enemyData[base + 10] == enemyData[base + 7]) {
                        enemyData[base + 10] = 0;
                    }
                }
                // Bit 128: when fully on screen, field 8 eases one step per update toward the goal
                // in field 9 and moves the enemy by that amount (reversed under LevelScene2 bits
                // 4, 8 or 64); when partly off screen it creeps one pixel inward per update. onHit
                // pushes field 8 back, and this easing recovers it.
                if ((enemyData[base + 11] & 128) != 0) {
                    if (enemyData[base + 1] >= 0 && enemyData[base + 1] + enemyData[base + 5] <= GameView.screenWidth) {
                        if (enemyData[base + 8] < enemyData[base + 9]) {
                            enemyData[base + 8]++;
                        }
                        if (enemyData[base + 8] > enemyData[base + 9]) {
                            enemyData[base + 8]--;
                        }
                        if ((LevelScene2.flags & 76) != 0) {
                            enemyData[base + 1] -= enemyData[base + 8];
                        } else {
                            enemyData[base + 1] += enemyData[base + 8];
                        }
                    } else {
                        if (enemyData[base + 1] < 0) {
                            enemyData[base + 1]++;
                        }
                        if (enemyData[base + 1] + enemyData[base + 5] > GameView.screenWidth) {
                            enemyData[base + 1]--;
                        }
                    }
                    enemyData[base + 10]++;
                    if (enemyData[base + 10] == enemyData[base + 7]) {
                        enemyData[base + 10] = 0;
                    }
                }
                // Firing applies only to table types, since types 255 and 256 have no enemyTable
                // row. Field 13 counts down; at zero, each update rolls the row's fire chance out
                // of 100, and a shot resets the cooldown to the row's fire delay.
                if (enemyData[base] != -1) {
                    if (enemyData[base] != 255 && enemyData[base] != 256) {
                        if (enemyData[base + 13] > 0) {
                            enemyData[base + 13]--;
                        } else {
                            if (Math.abs(random.nextInt() % 100) < enemyTable[enemyData[base] * 6 + 2]) {
                                // Direction 256 when moving right or standing, 128 when moving
                                // left; these shots also take the enemy's speed magnitude.
                                int direction = 256;
                                if (enemyData[base + 9] < 0) {
                                    direction -= 128;
                                }
                                // Type 14's front gun fires from a quarter of its width, at its
                                // bottom edge.
                                if (enemyData[base] == 14) {
                                    Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] / 4, enemyData[base + 2] + enemyData[base + 6], enemyTable[enemyData[base] * 6 + 3], Math.abs(enemyData[base + 9]), direction);
                                } else if (enemyData[base] == 18) {
                                    int fromX = enemyData[base + 1] + enemyData[base + 5] / 2;
                                    int deltaX = pickTargetX(fromX) - fromX;
                                    // Type 18 uses larger divisors than type 5 below (24 or 36
                                    // against 20 or 30), which make the step smaller, so its arcs
                                    // rise faster for the same distance.
                                    int divisor = 24;
                                    if (Math.abs(deltaX) < GameView.screenWidth / 2) {
                                        divisor = 36;
                                    }
                                    // Arc shot for types 5 and 18. The rise speed is |deltaX|
                                    // divided by a step of screenWidth / divisor, at least 1, and
                                    // the x speed spreads deltaX over twice that. For example, screenWidth
                                    // 240, divisor 30 and deltaX 100 give a step of 8, a rise of
                                    // 12 and an x speed of 100 / 24 = 4.
                                    int riseSpeed = Math.max(1, Math.abs(deltaX / (GameView.screenWidth / divisor)));
                                    int speedX = deltaX / (riseSpeed << 1);
                                    Effects.spawnShot(fromX, enemyData[base + 2] + 4, enemyTable[enemyData[base] * 6 + 3], speedX, -riseSpeed);
                                } else if (enemyData[base] == 5) {
                                    int fromX = enemyData[base + 1] + enemyData[base + 5] / 2;
                                    int deltaX = pickTargetX(fromX) - fromX;
                                    int divisor = 20;
                                    if (Math.abs(deltaX) < GameView.screenWidth / 2) {
                                        divisor = 30;
                                    }
                                    int riseSpeed = Math.max(1, Math.abs(deltaX / (GameView.screenWidth / divisor)));
                                    int speedX = deltaX / (riseSpeed << 1);
                                    Effects.spawnShot(fromX, enemyData[base + 2] + 4, enemyTable[enemyData[base] * 6 + 3], speedX, -riseSpeed);
                                } else if (enemyData[base] == 19) {
                                    // Type 19 passes its slot index where other types pass a
                                    // speed. killEnemy hands the same index to Effects.freeBeams.
                                    Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] / 2, enemyData[base + 2] + enemyData[base + 6], enemyTable[enemyData[base] * 6 + 3], slot, 80);
                                } else {
                                    if (enemyData[base] == 16) {
                                        if (enemyData[base + 9] < 0) {
                                            // Type 16 shifts the direction by 24, to 152 when
                                            // moving left and 232 when moving right.
                                            direction += 24;
                                        } else {
                                            direction -= 24;
                                        }
                                    }
                                    Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] / 2, enemyData[base + 2] + enemyData[base + 6], enemyTable[enemyData[base] * 6 + 3], Math.abs(enemyData[base + 9]), direction);
                                }
                                // One shot in four makes type 4 wait eight times its fire delay: 7
                                // << 3 = 56 updates instead of 7.
                                if (enemyData[base] == 4) {
                                    if ((Math.abs(random.nextInt()) & 3) == 0) {
                                        enemyData[base + 13] = enemyTable[enemyData[base] * 6 + 4] << 3;
                                    } else {
                                        enemyData[base + 13] = enemyTable[enemyData[base] * 6 + 4];
                                    }
                                } else {
                                    enemyData[base + 13] = enemyTable[enemyData[base] * 6 + 4];
                                }
                            }
                            // Type 14 gets a second shot from its rear gun
                            if (enemyData[base] == 14 && Math.abs(random.nextInt() % 100) < enemyTable[enemyData[base] * 6 + 2]) {
                                int direction = 256;
                                if (enemyData[base + 9] < 0) {
                                    direction -= 128;
                                }
                                Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] / 4 * 3, enemyData[base + 2] + enemyData[base + 6], enemyTable[enemyData[base] * 6 + 3], Math.abs(enemyData[base + 9]), direction);
                                enemyData[base + 13] = enemyTable[enemyData[base] * 6 + 4];
                            }
                        }
                    }
                    // Leaving either edge frees the slot unless bit 128 protects it; the left
                    // limit is one frame width past 0, the spawn x, so a new left-side enemy is
                    // not removed before it appears.
                    if (enemyData[base + 1] > GameView.screenWidth) {
                        if ((enemyData[base + 11] & 128) == 0) {
                            enemyData[base] = -1;
                        }
                    } else if (enemyData[base + 1] < -(getEnemyWidth(enemyData[base]) / enemyData[base + 7]) && (enemyData[base + 11] & 128) == 0) {
                        enemyData[base] = -1;
                    }
                }
            }
            slot++;
            base += 15;
        }
    }

    /**
     * base is the slot's offset (slot * 15), not its index. shot is the Effects offset of the
     * hitting effect or a negative value: -2 skips the score popup and award, and for type 14, -1
     * always gives the debris burst. An already empty slot is ignored.
     */
    static void killEnemy(int base, int shot) {
        if (enemyData[base] == -1) {
            return;
        }

        // Level index 255 counts kills but changes no score. Elsewhere table types add their row's
        // score with a popup, and types 255 and 256 cost 1000 points.
        if (LevelScene2.levelIndex != 255) {
            if (enemyData[base] != 255 && enemyData[base] != 256) {
                normalKills++;
                roundNormalKills++;
                if (shot != -2) {
                    PickupManager.showMessage("" + enemyTable[enemyData[base] * 6 + 1], enemyData[base + 1], enemyData[base + 2], true);
                    Hud.score += enemyTable[enemyData[base] * 6 + 1];
                    Hud.dirtyFlags |= 2;
                }
            } else {
                specialKills++;
                roundSpecialKills++;
                Hud.score -= 1000;
                PickupManager.showMessage("-1000", enemyData[base + 1], enemyData[base + 2], false);
                Hud.dirtyFlags |= 2;
            }
        } else if (enemyData[base] != 255 && enemyData[base] != 256) {
            normalKills++;
            roundNormalKills++;
        } else {
            specialKills++;
            roundSpecialKills++;
        }

        // A dying type 14 throws seven type-7 shots spread across its width, each with a sideways
        // speed from -4 to +5 and -10 as the vertical value; a killing effect of type 3 suppresses
        // them.
        if (enemyData[base] == 14) {
            int piece = 0;
            if (shot == -1) {
                while (piece < 7) {
                    Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] * piece / 6 + Math.abs(random.nextInt()) % 8, enemyData[base + 2], 7, piece - 4 + Math.abs(random.nextInt()) % 4, -10);
                    piece++;
                }
            } else if (Effects.effects[shot] != 3) {
                while (piece < 7) {
                    Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] * piece / 6 + Math.abs(random.nextInt()) % 8, enemyData[base + 2], 7, piece - 4 + Math.abs(random.nextInt()) % 4, -10);
                    piece++;
                }
            }
        }

        if (enemyData[base] == 19) {
            // base / 15 turns the offset back into the slot index that type 19 passed to
            // spawnShot.
            Effects.freeBeams(base / 15);
        }

        // Only the type word is cleared, so the particle burst and the drop test below can still
        // read this slot's position, speed and flags.
        enemyData[base] = -1;
        Particles.spawn(enemyData[base + 1] + (enemyData[base + 5] - 96) / 2, enemyData[base + 2] + (enemyData[base + 6] - 84) / 2, 0, enemyData[base + 9] / 2);

        // Pickup drop: the enemy needs flag 256, which most spawns set. The chance is 1 in 20, and
        // only when no pickup is pending, no type 255 is alive, and scrollTarget - scrollOffset is over
        // 1250.
        if ((enemyData[base + 11] & 256) != 0
                && Hud.megaCharge != 100
                && PickupManager.itemType[0] == -1
                && PickupManager.targetIndex == -1
                && Math.abs(random.nextInt()) % 20 == 0
                && !hasOtherOfType(255, -1)
                && ArmoryState.scrollTarget - ArmoryState.scrollOffset > 1250) {

            // Sends the pickup toward the screen's midline: the enemy's speed is kept when it
            // already points there and negated otherwise.
            if ((enemyData[base + 1] + enemyData[base + 5] / 2 < GameView.screenWidth / 2 && enemyData[base + 9] > 0)
                    || (enemyData[base + 1] + enemyData[base + 5] / 2 > GameView.screenWidth / 2 && enemyData[base + 9] < 0)) {
                PickupManager.spawnItem(enemyData[base + 1], enemyData[base + 2], enemyData[base + 9], true);
            } else {
                PickupManager.spawnItem(enemyData[base + 1], enemyData[base + 2], -enemyData[base + 9], true);
            }
        }
    }

    /**
     * Feedback for a hit that did not kill: a burst at the effect, a message and the warning
     * marker for types 255 and 256, a spare shot from type 17 while above 33 health, and knockback
     * for bit-128 enemies. base and shot are offsets into enemyData and Effects.effects.
     */
    static void onHit(int base, int shot) {
        // For effect type 5 the burst is placed away from the effect's origin along its angle,
        // scaled by LASER_LENGTH. Positions are divided by 1024 back to pixels.
        if (Effects.effects[shot] == 5) {
            int shotAngle = Effects.effects[shot + 6];
            Particles.spawn(
                    (Effects.effects[shot + 1] + Effects.LASER_LENGTH * GameCanvas.sinValue(shotAngle + 64)) / 1024,
                    (Effects.effects[shot + 2] - Effects.LASER_LENGTH * GameCanvas.sinValue(shotAngle)) / 1024,
                    8, 0);
        } else {
            Particles.spawn(Effects.effects[shot + 1] / 1024, Effects.effects[shot + 2] / 1024, 2, enemyData[base + 9]);
        }

        // warnTimer 15 keeps the marker up for 15 collision passes, drawn at slot 11's position.
        if (enemyData[base] == 255 || enemyData[base] == 256) {
            if (Progress.values[500] == 0) {
                LevelScene2.showMessage(186);
                Progress.values[500] = 1;
            }
            warnTimer = 15;
        }

        // Type 17 sheds a type-8 shot in a random direction from 92 to 283 when hit by a type-0
        // effect, but only while its health is above 33, the same limit that draws its icon
        // overlay.
        if (enemyData[base] == 17
                && enemyData[base + 12] > 33
                && Effects.effects[shot] == 0) {
            Effects.spawnShot(enemyData[base + 1] + enemyData[base + 5] / 2,
                    enemyData[base + 2] + enemyData[base + 6],
                    8, Math.abs(enemyData[base + 9]), 92 + (Math.abs(random.nextInt()) % 192));
        }

        // Knockback for bit 128: field 8, the current speed, drops by 4 against the goal direction
        // and is held within ±4; with goal 4 and current 4, one hit gives 0 and a second gives -4,
        // after which updateEnemies recovers one step per update.
        if ((enemyData[base + 11] & 128) != 0) {
            if (enemyData[base + 9] > 0) {
                enemyData[base + 8] -= 4;
                if (enemyData[base + 8] < -4) {
                    enemyData[base + 8] = -4;
                }
            } else if (enemyData[base + 9] < 0) {
                enemyData[base + 8] += 4;
                if (enemyData[base + 8] > 4) {
                    enemyData[base + 8] = 4;
                }
            }
        }
    }

    /**
     * Tests each live slot against each active effect (stride 9). Type 10 is skipped while rising
     * or more than an eighth of its sheet height above 0; because of the short-circuit,
     * getEnemyImage is called only for type 10.
     */
    static void checkCollisions() {
        int slot = 0;
        int base = 0;
        while (slot < 12) {
            if ((enemyData[base] != 10
                    || enemyData[base + 9] >= 0
                    && enemyData[base + 2] >= -(getEnemyImage(enemyData[base]).getHeight() / 8))
                    && enemyData[base] != -1) {
                int shotIndex = 0;
                int shotBase = 0;
                while (shotIndex < Effects.effectCount) {
                    if (Effects.effects[shotBase] != -1) {
                        boolean killed = false;
                        // The enemy box is inset 8 pixels at left and right and 6 at top and
                        // bottom; effect positions are divided by 1024 into pixels, while the
                        // effect's width and height are used as they are.
                        if (LevelScene2.rectsOverlap(
                                enemyData[base + 1] + 8,
                                enemyData[base + 2] + 6,
                                enemyData[base + 5] - 16,
                                enemyData[base + 6] - 12,
                                Effects.effects[shotBase + 1] / 1024,
                                Effects.effects[shotBase + 2] / 1024,
                                Effects.effects[shotBase + 3],
                                Effects.effects[shotBase + 4])) {
                            // Effects of type 3 do no damage to types 255 and 256 but still
                            // trigger onHit for them.
                            if (Effects.effects[shotBase] != 3
                                    || enemyData[base] != 255 && enemyData[base] != 256) {
                                enemyData[base + 12] = enemyData[base + 12] - Effects.effects[shotBase + 7];
                            }
                            // Zero or less kills; damage beyond the remaining health is not
                            // carried anywhere.
                            if (enemyData[base + 12] <= 0) {
                                killEnemy(base, shotBase);
                                killed = true;
                            } else {
                                onHit(base, shotBase);
                            }
                            // Effects of types 3 and 4 survive the hit and can go on to hit other
                            // enemies; other effects are removed and Effects.trimEffects runs.
                            if (Effects.effects[shotBase] != 3 && Effects.effects[shotBase] != 4) {
                                Effects.effects[shotBase] = -1;
                                Effects.trimEffects();
                            }
                            // Stops testing effects against a slot that has just been freed.
                            if (killed) {
                                break;
                            }
                        }
                    }
                    shotIndex++;
                    shotBase += 9;
                }
            }
            slot++;
            base += 15;
        }
        // The marker follows slot 11, so it is cancelled as soon as that slot is empty.
        if (warnTimer > 0) {
            warnTimer--;
            if (enemyData[165] == -1) {
                warnTimer = 0;
            }
        }
    }

    /**
     * Draws the bottom half of type 10 sheets while they rise with negative speed; drawEnemies
     * draws the top half once they fall, so each state is drawn in one pass only. The frame is
     * field 5 wide at column field 10, and anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    static void drawSubmerged(Graphics graphics) {
        if (enemyData == null) {
            return;
        }
        int base = 0;
        for (int slot = 0; slot < 12; slot++) {
            if (enemyData[base] == 10 && enemyData[base + 9] < 0) {
                Image image = getEnemyImage(enemyData[base]);
                graphics.drawRegion(image, enemyData[base + 5] * enemyData[base + 10], image.getHeight() >> 1, enemyData[base + 5], image.getHeight() >> 1, 0, enemyData[base + 1], enemyData[base + 2], 20);
            }
            base += 15;
        }
    }

    /**
     * Frames are cut at width field 5 times frame index. Enemies moving right use drawRegion, the
     * others GameView.drawImageRegionMirrored, each with its own rotor offsets.
     */
    static void drawEnemies(Graphics graphics) {
        int base = 0;
        for (int slot = 0; slot < 12; slot++) {
            if (enemyData[base] != -1) {
                Image image = getEnemyImage(enemyData[base]);
                Image rotor = null;
                int type = enemyData[base];
                // Types 255 and 256 share rotorImage; other types take the rotor at their enemyIds
                // index, which can be null.
                if (type == 255 || type == 256) {
                    rotor = rotorImage;
                } else {
                    for (int i = 0; i < enemyImages.length; i++) {
                        if (enemyIds[i] == type) {
                            rotor = rotorImages[i];
                            break;
                        }
                    }
                }

                switch (enemyData[base]) {

                    // Types 5 and 18 stand on LevelScene.platformImage, centred under them and 22
                    // pixels below their top.
                    case 5:
                    case 18:
                        graphics.drawImage(LevelScene.platformImage,
                                enemyData[base + 1] - (LevelScene.platformImage.getWidth() - enemyData[base + 5]) / 2,
                                enemyData[base + 2] + 22,
                                20);
                        break;

                    default:
                        break;
                }

                // Type 10 draws only its top half here, while falling; the rising state is left to
                // drawSubmerged.
                if (enemyData[base] == 10) {
                    if (enemyData[base + 9] > 0) {
                        graphics.drawRegion(image, enemyData[base + 5] * enemyData[base + 10], 0,
                                enemyData[base + 5], image.getHeight() >> 1, 0,
                                enemyData[base + 1], enemyData[base + 2], 20);
                    }
                } else if (enemyData[base + 9] > 0) {
                    graphics.drawRegion(image, enemyData[base + 5] * enemyData[base + 10], 0,
                            enemyData[base + 5], image.getHeight(), 0,
                            enemyData[base + 1], enemyData[base + 2], 20);

                    if (rotor != null) {
                        // Field 8 is the rotor frame count and the ticks pick the frame; Math.abs
                        // keeps the frame valid during type 256's negative starting ticks.
                        int rotorFrameWidth = rotor.getWidth() / enemyData[base + 8];
                        switch (enemyData[base]) {
                            case 7:
                                graphics.drawRegion(rotor, rotorFrameWidth * (enemyData[base + 14] % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1],
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 7, 20);
                                break;
                            case 12:
                                graphics.drawRegion(rotor, rotorFrameWidth * (enemyData[base + 14] % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1],
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 8, 20);
                                break;
                            case 255:
                            case 256:
                                graphics.drawRegion(rotor, rotorFrameWidth * (Math.abs(enemyData[base + 14]) % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1] - 45,
                                        enemyData[base + 2] - rotor.getHeight() / 2, 20);
                                graphics.drawRegion(rotor, rotorFrameWidth * (Math.abs(enemyData[base + 14]) % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1],
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 4, 20);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    GameView.drawImageRegionMirrored(image, enemyData[base + 5] * enemyData[base + 10], 0,
                            enemyData[base + 5], image.getHeight(), graphics,
                            enemyData[base + 1], enemyData[base + 2]);

                    if (rotor != null) {
                        int rotorFrameWidth = rotor.getWidth() / enemyData[base + 8];
                        switch (enemyData[base]) {
                            case 7:
                                graphics.drawRegion(rotor, rotorFrameWidth * (enemyData[base + 14] % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1],
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 7, 20);
                                break;
                            case 12:
                                graphics.drawRegion(rotor, rotorFrameWidth * (enemyData[base + 14] % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1],
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 8, 20);
                                break;
                            case 255:
                            case 256:
                                // Mirrored copters place their two rotors at x - 35 and x + 9
                                // instead of x - 45 and x.
                                graphics.drawRegion(rotor, rotorFrameWidth * (Math.abs(enemyData[base + 14]) % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1] - 35,
                                        enemyData[base + 2] - rotor.getHeight() / 2 + 4, 20);
                                graphics.drawRegion(rotor, rotorFrameWidth * (Math.abs(enemyData[base + 14]) % enemyData[base + 8]),
                                        0, rotorFrameWidth, rotor.getHeight(), 0,
                                        enemyData[base + 1] + 9,
                                        enemyData[base + 2] - rotor.getHeight() / 2, 20);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Type 17 shows a five-frame overlay from lifeIcons while its health is above 33,
                // moving on one frame every 2 ticks and centred in its frame.
                if (enemyData[base] == 17 && enemyData[base + 12] > 33) {
                    int frame = enemyData[base + 14] / 2 % 5;
                    int iconWidth = LevelScene.lifeIcons.getWidth() / 5;
                    graphics.drawRegion(LevelScene.lifeIcons, iconWidth * frame, 0, iconWidth, LevelScene.lifeIcons.getHeight(), 0,
                            enemyData[base + 1] + (enemyData[base + 5] - iconWidth) / 2,
                            enemyData[base + 2] + (image.getHeight() - LevelScene.lifeIcons.getHeight()) / 2,
                            20);
                }
            }
            base += 15;
        }
        // The marker is centred on slot 11's position using the copter image's size, the image
        // that types 255 and 256 draw with.
        if (warnTimer > 0) {
            graphics.drawImage(dontShootImage, enemyData[166] + (copterImage.getWidth() - dontShootImage.getWidth()) / 2, enemyData[167] + (copterImage.getHeight() - dontShootImage.getHeight()) / 2, 20);
        }
    }
}
