/*
 * Tracks roadside objects that scroll left 3 px per tick while distance remains: up to 24 slot
 * entries, one large hurdle at a time and a drifting nuke cloud. resetLayout must run first to
 * size the slot array and set the ground line. update then moves everything, ages and frees slots,
 * and spawns a variant hurdle on a random timer or a mile marker each time the remaining distance
 * crosses a multiple of 3335. spawnSlot adds entries from outside, and paintHurdles draws the
 * current hurdle with its bottom on hurdleBaseY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacles {
    public static Image mileMarkerImage;
    public static Image mileTextImage;
    public static Image gasStationImage;
    public static Image nukeTopImage;
    public static Image nukeBottomImage;
    public static Image craterImage;
    public static Image bulletGlowImage;
    public static int hurdleX;
    public static int hurdleBaseY;
    /**
     * Kind of the current hurdle: -1 for none, 1 for a mile marker and 2 for a variant image;
     * paintHurdles also draws kind 3 as the gas station.
     */
    public static int activeKind;
    public static int activeIndex;
    public static int activeWidth;
    public static Image[] variantImages;
    // Each slot holds three ints: kind, x and timer.
    public static int[] slots;
    /**
     * One past the highest slot in use; the loops scan only this far.
     */
    public static int slotCount;
    private static int lastRemaining;
    private static int spawnTimer;
    private static int spawnInterval;
    /**
     * nukeCloudY is -10000 while no cloud is shown.
     */
    public static int nukeCloudX;
    public static int nukeCloudY;
    public static int flashTimer;

    static void resetLayout(int n, int n2) {
        activeKind = -1;
        // Remaining distance, which update compares against to detect mile crossings.
        lastRemaining = ArmoryState.scrollTarget - ArmoryState.scrollOffset;
        // Ground line from the layer3 height plus n + n/3 - 15; e.g. n = 30 puts it 25 px below
        // the top of layer3.
        hurdleBaseY = GameView.screenHeight - ArmoryState.layer3.getHeight() + (n + n / 3) - 15;
        spawnInterval = n2;
        // n2 must be positive. The first spawn waits 330 plus up to n2 - 1 units, counted down 3
        // per tick.
        spawnTimer = 330 + Math.abs(EnemyManager.random.nextInt()) % n2;
        slots = new int[72];
        int n3 = 0;
        while (n3 < 24) {
            Obstacles.slots[n3 * 3] = -1;
            ++n3;
        }
        slotCount = 0;
        nukeCloudY = -10000;
    }

    /**
     * Takes the first free slot and does nothing when all 24 are used. A normal entry gets kind 0
     * or 1 plus five type-7 particles at the ground, while bl makes a kind-5 entry with its timer
     * at 0. x is n less a quarter of the crater width, e.g. n - 10 for a 40 px crater.
     */
    static void spawnSlot(int n, boolean bl) {
        int n2 = 0;
        int n3 = 0;
        while (n2 < 24 && Obstacles.slots[n3] != -1) {
            ++n2;
            n3 += 3;
        }
        if (n2 < 24) {
            if (slotCount < n2 + 1) {
                slotCount = n2 + 1;
            }
            if (!bl) {
                Obstacles.slots[n3] = Math.abs(EnemyManager.random.nextInt() % 2);
                int n4 = 0;
                while (n4 < 5) {
                    Particles.spawn(n, hurdleBaseY + 4, 7, Math.abs(EnemyManager.random.nextInt() % 5) - 3);
                    ++n4;
                }
            } else {
                Obstacles.slots[n3] = 5;
                Obstacles.slots[n3 + 2] = 0;
            }
            Obstacles.slots[n3 + 1] = n - craterImage.getWidth() / 2 / 2;
        }
    }

    /**
     * Shrinks slotCount past trailing free slots, stopping at the last occupied one.
     */
    private static void trimSlots() {
        while (slotCount > 0 && slots[(slotCount - 1) * 3] == -1) {
            --slotCount;
            if (slotCount != 0) continue;
            return;
        }
    }

    static void update() {
        int n = ArmoryState.scrollTarget - ArmoryState.scrollOffset;
        if (nukeCloudY != -10000) {
            // flashTimer starts at 64 and drops 4 per tick, so for 16 ticks one type-0 particle
            // appears at a random screen point.
            if (flashTimer > 0) {
                flashTimer -= 4;
                Particles.spawn(Math.abs(EnemyManager.random.nextInt() % GameView.screenWidth), Math.abs(EnemyManager.random.nextInt() % GameView.screenHeight), 0, 0);
            }
            // nukeCloudX is kept in quarter pixels (see startNukeCloud), so it moves 0.75 px per tick
            // while nukeCloudY moves 1 px.
            --nukeCloudY;
            nukeCloudX -= 3;
            // Ends the cloud when it is twice its top width past the left edge or fully above the
            // screen.
            if (nukeCloudX / 4 < -(nukeTopImage.getWidth() << 1) || nukeCloudY < -(nukeTopImage.getHeight() + nukeBottomImage.getHeight())) {
                nukeCloudY = -10000;
            }
        }
        // With no distance left nothing scrolls, and only kind-5 entries keep ageing and expire.
        if (n <= 0) {
            int n2 = 0;
            int n3 = 0;
            while (n2 < slotCount) {
                if (slots[n3] == 5 && ++slots[n3 + 2] > 35) {
                    slots[n3] = -1;
                    Obstacles.trimSlots();
                }
                ++n2;
                n3 += 3;
            }
            return;
        }
        int n4 = 0;
        int n5 = 0;
        while (n4 < slotCount) {
            if (slots[n5] != -1) {
                slots[n5 + 1] -= 3;
            }
            // A kind-5 entry lives 36 ticks; other kinds are freed once half the crater width has
            // passed the left edge.
            if (slots[n5] == 5 && ++slots[n5 + 2] > 35) {
                slots[n5] = -1;
                Obstacles.trimSlots();
            } else if (slots[n5 + 1] < -(craterImage.getWidth() / 2)) {
                slots[n5] = -1;
                Obstacles.trimSlots();
            }
            ++n4;
            n5 += 3;
        }
        // Only one hurdle is shown at a time, and while one is on screen the spawn timer is
        // paused.
        if (activeKind != -1) {
            hurdleX -= 3;
            if (hurdleX < -activeWidth) {
                activeKind = -1;
            }
            return;
        }
        spawnTimer -= 3;
        if (spawnTimer < 0) {
            spawnTimer = 330 + Math.abs(EnemyManager.random.nextInt()) % spawnInterval;
            // A variant spawns only if more than 400 units of distance remain beyond the new
            // timer.
            if (variantImages.length != 0 && n - spawnTimer > 400) {
                activeKind = 2;
                activeIndex = Math.abs(EnemyManager.random.nextInt()) % variantImages.length;
                hurdleX = GameView.screenWidth;
                activeWidth = variantImages[activeIndex].getWidth();
            }
        }
        // Crossing a 3335 boundary shows a mile marker indexed by the boundaries left; e.g. going
        // from 6700 to 6668 gives index 1. It replaces a variant spawned in the same tick.
        if (lastRemaining / 3335 > n / 3335 && n != 0 && LevelScene2.levelIndex != 255) {
            activeKind = 1;
            activeIndex = n / 3335;
            hurdleX = GameView.screenWidth;
            activeWidth = mileMarkerImage.getWidth();
        }
        lastRemaining = n;
    }

    static void startNukeCloud() {
        // Places the stacked cloud so its bottom sits 40 px above the bottom of layer2.
        nukeCloudY = ArmoryState.y2 + ArmoryState.layer2.getHeight() - 40 - nukeTopImage.getHeight() - nukeBottomImage.getHeight();
        // Centres the doubled cloud width and stores the result times 4.
        nukeCloudX = (GameView.screenWidth - (nukeTopImage.getWidth() << 1)) / 2 << 2;
        flashTimer = 64;
    }

    static void paintHurdles(Graphics g) {
        switch (activeKind) {
            case 1: {
                g.drawImage(mileMarkerImage, hurdleX, hurdleBaseY - mileMarkerImage.getHeight(), 20);
                // Draws one of five equal cells of mileTextImage, chosen by activeIndex, 9 px right
                // of and 14 px below the hurdle top.
                g.drawRegion(mileTextImage, activeIndex * (mileTextImage.getWidth() / 5), 0, mileTextImage.getWidth() / 5, mileTextImage.getHeight(), 0, hurdleX + 9, hurdleBaseY - mileMarkerImage.getHeight() + 14, 20);
                return;
            }
            case 2: {
                g.drawImage(variantImages[activeIndex], hurdleX, hurdleBaseY - variantImages[activeIndex].getHeight(), 20);
                return;
            }
            case 3: {
                // The gas station is drawn 13 px lower, so it sinks below the ground line.
                g.drawImage(gasStationImage, hurdleX, hurdleBaseY - (gasStationImage.getHeight() - 13), 20);
                return;
            }
        }
    }
}
