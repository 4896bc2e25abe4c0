/*
 * Runs the in-level scene and the level-cleared scene of a side-scrolling shooter. loadLevel
 * parses a /lvlN.pak into three scrolling layers, a map image, a 16-bit table and obstacle images,
 * then resets each subsystem from that table. Each frame updateLevel advances play, the pause menu
 * and its yes/no dialogs, and returns -1 to stay or another state number; drawLevel paints the
 * world and the active overlay and re-registers the HitRegions zones that the next updateLevel
 * tests. The cleared screen awards a bonus, saves progress, slides in a results panel and picks
 * the next state. The static fields flags, levelIndex and levelData carry state between all of
 * these calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so only one level or results screen can be active at a time, and
 * loadLevel, updateLevel and drawLevel share their state through these fields.
 */
public final class LevelScene2 {
    /**
     * Height of the results panel in 6-pixel steps. The panel counts as fully open once scrollStep
     * * 6 reaches the screen height minus the status bar.
     */
    private static int scrollStep;
    private static Image insigniaImage;
    private static Image transImage;
    /**
     * Set on entry so that paintClearedScreen starts sound 11 once, on the first frame the panel
     * is fully open.
     */
    private static boolean musicPending;
    /**
     * Either -1 or an unlock state (18 or 19) chosen in enterClearedScreen. updateClearedScreen
     * returns it in place of its usual next state.
     */
    private static int nextState;
    public static boolean menuOpen;
    /**
     * Page of the pause menu: 0 is the top list, 1 the options page, 3 and 4 the two yes/no
     * dialogs. It is set to 5 after a dialog is confirmed, and no page handles 5.
     */
    private static int subState;
    /**
     * Zone id under the finger on the top menu page, or -1. It tracks the pointer while the
     * pointer is down and is acted on when the pointer goes up.
     */
    private static int menuChoice;
    private static int menuAction;
    private static int subChoice;
    /**
     * Bit set: 0x2 means the level end has started (completeLevel), 0x20 means a message panel is
     * blocking play, and 0x10 makes updateLevel return 13. Any of the low four bits hides the soft
     * keys and blocks the menu and nuke input.
     */
    public static int flags;
    /**
     * 0..18 is the main sequence, 255 a single special level and 512 and above a second sequence.
     * loadLevel folds the index to a pak file number.
     */
    public static int levelIndex;
    /**
     * Zero means the next timed frame only records the clock. It is cleared on load and while the
     * menu is drawn, so pauses are not counted.
     */
    private static long lastFrameTime;
    /**
     * Big-endian shorts from the level pak. Entries 0 to 6, 8 and 10 configure subsystems in
     * loadLevel, and Timeline reads from 11 + levelData[10] onward.
     */
    public static short[] levelData;
    /**
     * Frames until the player may fire another nuke. It is set to 50 on each nuke and counted down
     * once per updateLevel.
     */
    public static int cooldownTimer;
    /**
     * Pixel width of the first title line that the reveal clip exposes. It grows 6 per update
     * until it reaches the text width.
     */
    private static int line1Reveal;
    /**
     * Pixels hidden from the left of the first title line during the slide-out.
     */
    private static int line1Hide;
    private static int line2Reveal;
    private static int line2Hide;
    /**
     * Updates to keep the title fully shown before it slides out. It counts down only after every
     * line is fully revealed.
     */
    private static int lingerTimer;
    private static String line1Text;
    private static String line2Text;

    
    /**
     * Called once when the level is won. It must run while levelIndex still holds the cleared
     * level, because both the bonus and the increment below depend on it. It always returns true.
     */
    public static boolean enterClearedScreen() {
        GameCanvas.setSoftkeys(true, true, 3);
        MenuScreens.overlayOpen = false;
        LevelScene.pauseTimer = 0;
        insigniaImage = GameCanvas.instance.loadImage("/smallinsignia.png");
        transImage = GameCanvas.instance.loadImage("/trans.png");
        musicPending = true;
        scrollStep = 0;
        // Bonus is computed before the increment. Clearing index 0 gives 10000 and clearing index
        // 4 gives 50000.
        Hud.score += (levelIndex + 1) * 10000;
        SoundPlayer.play(4);
        nextState = -1;
        // The increment makes levelIndex the next level. Reaching 3 the first time selects state
        // 18. Reaching 9 can also select 19, which overrides 18 when both flags are still zero.
        if (++levelIndex >= 3) {
            if (Progress.values[4] == 0) {
                nextState = 18;
            }
            Progress.values[4] = 1;
        }
        if (levelIndex >= 9) {
            if (Progress.values[510] == 0) {
                nextState = 19;
            }
            Progress.values[510] = 1;
        }
        // The unlock flags above are written into Progress.values before this storeCheckpoint/save pair runs.
        Progress.storeCheckpoint();
        Progress.save();
        return true;
    }
    
    /**
     * The level stays loaded during the results screen because paintClearedScreen draws it behind
     * the panel, so it is released only here.
     */
    public static void leaveClearedScreen() {
        unloadLevel();
        insigniaImage = null;
        transImage = null;
        GameCanvas.clearArray(MenuScreen.textLines);
        MenuScreen.textLines = null;
    }
    
    /**
     * Returns -1 to stay on the results screen. Otherwise it returns the next state: 17 after
     * index 9, 16 for indices up to 18 (or the pending unlock state), and 12 for 19 and above.
     */
    public static int updateClearedScreen() {
        MenuScreen.frameCounter++;
        Hud.dirtyFlags = 9;
        if (MenuScreens.overlayOpen) {
            return MenuScreens.updateOverlay(11);
        }
        // Key bit 0x40000 opens overlay 11, and later frames are routed to updateOverlay until it
        // closes.
        if ((GameCanvas.keysPressed2 & 0x40000) != 0x0) {
            MenuScreens.openOverlay(11);
            return -1;
        }
        // Confirm keys act twice. The first press while the panel is still sliding snaps it open,
        // and only a press on a fully open panel leaves. With 320 free pixels, the snap gives 53
        // (318 px), and the next keyless frame steps to 54 and covers it.
        if ((GameCanvas.keysPressed2 & 0x30020) != 0x0) {
            if (scrollStep * 6 < GameView.screenHeight - Hud.statusBar.getHeight()) {
                scrollStep = (GameView.screenHeight - Hud.statusBar.getHeight()) / 6;
                return -1;
            }
            // Index 9 follows clearing the ninth level and takes the separate state 17 unless an
            // unlock state is pending.
            if (levelIndex == 9) {
                return (nextState != -1) ? nextState : 17;
            }
            if (levelIndex < 19) {
                SoundPlayer.stopAll();
                SoundPlayer.play(10);
                return (nextState != -1) ? nextState : 16;
            }
            // Past the last main level the index is pinned at 18 before state 12 is returned.
            levelIndex = 18;
            return 12;
        }
        else {
            if (scrollStep * 6 < GameView.screenHeight - Hud.statusBar.getHeight()) {
                ++scrollStep;
            }
            return -1;
        }
    }
    
    /**
     * Draws the frozen level, then a black panel on the right third that grows down by scrollStep
     * * 6. Once the panel is full, it adds the tiled shade, the insignia and the stats column on
     * the left.
     */
    public static void paintClearedScreen(final Graphics graphics) {
        drawLevel(graphics);
        // Clip excludes the status bar so neither the panel nor the tiles draw over it.
        graphics.setClip(0, Hud.statusBar.getHeight(), GameView.screenWidth, GameView.screenHeight - Hud.statusBar.getHeight());
        if (scrollStep * 6 >= GameView.screenHeight - Hud.statusBar.getHeight()) {
            int tileY = Hud.statusBar.getHeight();
            if (musicPending) {
                SoundPlayer.play(11);
                musicPending = false;
            }
            while (tileY < GameView.screenHeight) {
    
                // Tiles trans.png in columns up to the panel edge at 2w/3 - 10. For a width of 640
                // that is 416.
                for (int tileX = 0; tileX < (GameView.screenWidth << 1) / 3 - 10; tileX += transImage.getWidth()) {
                    graphics.drawImage(transImage, tileX, tileY, 20);
                }
                tileY += transImage.getHeight();
            }
        }
        graphics.setColor(0, 0, 0);
        // Width w/3 + 11 starts 10 px left of the two-thirds line and reaches past the right edge.
        // For 640 the panel runs from 416 and is 224 wide.
        graphics.fillRect((GameView.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight(), GameView.screenWidth / 3 + 11, scrollStep * 6);
        graphics.setColor(255, 255, 255);
        graphics.drawLine((GameView.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight(), (GameView.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight() + scrollStep * 6);
        if (scrollStep * 6 >= GameView.screenHeight - Hud.statusBar.getHeight()) {
            // smallinsignia.png holds 19 equal frames side by side. Frame levelIndex - 1 is the
            // level just cleared, because levelIndex was already incremented, and the frame is
            // centred in the panel column that starts at 2w/3 - 8.
            GameCanvas.drawImageRegion(insigniaImage, insigniaImage.getWidth() / 19 * (levelIndex - 1), 0, insigniaImage.getWidth() / 19, insigniaImage.getHeight(), graphics, (GameView.screenWidth << 1) / 3 - 8 + (GameView.screenWidth / 3 + 8 - insigniaImage.getWidth() / 19) / 2, GameView.screenHeight / 2 - insigniaImage.getHeight());
            final String text = GameCanvas.instance.getText(142);
            graphics.setFont(MenuScreen.plainFont);
            graphics.setColor(64, 64, 64);
            // Each string is drawn twice: first in dark grey offset by one pixel as a shadow, then
            // in white on top.
            graphics.drawString(text, (GameView.screenWidth << 1) / 3 - 8 + (GameView.screenWidth / 3 + 8 - MenuScreen.plainFont.stringWidth(text)) / 2 + 1, GameView.screenHeight / 2 - MenuScreen.plainFont.getHeight() - insigniaImage.getHeight() + 1, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(text, (GameView.screenWidth << 1) / 3 - 8 + (GameView.screenWidth / 3 + 8 - MenuScreen.plainFont.stringWidth(text)) / 2, GameView.screenHeight / 2 - MenuScreen.plainFont.getHeight() - insigniaImage.getHeight(), 20);
            // Wraps the cleared level's text (143 + the cleared index) to the panel width. The
            // loop then reads the wrapped rows from MenuScreen.textLines and MenuScreen.lineCount,
            // placing one row per font height below the centre line.
            MenuScreen.drawMessageText(GameCanvas.instance.getText(143 + (levelIndex - 1)), GameView.screenWidth / 3 + 8);
            for (int line = 0; line < MenuScreen.lineCount; ++line) {
                graphics.setColor(64, 64, 64);
                graphics.drawString(MenuScreen.textLines[line], (GameView.screenWidth << 1) / 3 - 8 + (GameView.screenWidth / 3 + 8 - MenuScreen.plainFont.stringWidth(MenuScreen.textLines[line])) / 2 + 1, GameView.screenHeight / 2 + MenuScreen.plainFont.getHeight() * (line + 1) + 1, 20);
                graphics.setColor(255, 255, 255);
                graphics.drawString(MenuScreen.textLines[line], (GameView.screenWidth << 1) / 3 - 8 + (GameView.screenWidth / 3 + 8 - MenuScreen.plainFont.stringWidth(MenuScreen.textLines[line])) / 2, GameView.screenHeight / 2 + MenuScreen.plainFont.getHeight() * (line + 1), 20);
            }
            // Stats column starts an eighth of the way down at x = w/40 (16 for 640). Each label
            // is followed by its value one font height plus 4 px below, and each group is followed
            // by a 16 px gap.
            int textY = GameView.screenHeight / 8;
            final String title = GameCanvas.instance.getText(173);
    
            MenuScreen.drawText(graphics, title, ((GameView.screenWidth << 1) / 3 - MenuScreen.textWidth(title)) / 2, textY);
            textY += GameView.screenHeight / 10;
            MenuScreen.drawText(graphics, GameCanvas.instance.getText(174), GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 4;
            MenuScreen.drawText(graphics, "" + Hud.score, GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 16;
            MenuScreen.drawText(graphics, GameCanvas.instance.getText(175), GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 4;
            MenuScreen.drawText(graphics, "" + EnemyManager.normalKills, GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 16;
            MenuScreen.drawText(graphics, GameCanvas.instance.getText(176), GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 4;
            // Integer percentage of kills over spawns. For example, 37 of 50 gives 3700 / 50 =
            // 74%.
            MenuScreen.drawText(graphics, "" + EnemyManager.normalKills * 100 / EnemyManager.spawnedCount + "%", GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 16;
            MenuScreen.drawText(graphics, GameCanvas.instance.getText(177), GameView.screenWidth / 40, textY);
            textY += MenuScreen.fontImage14.getHeight() + 4;
            // Shows the same bonus enterClearedScreen added. levelIndex has already moved on, so the
            // (levelIndex + 1) added there is the levelIndex here.
            MenuScreen.drawText(graphics, "" + levelIndex * 10000, GameView.screenWidth / 40, textY);
        }
        // Full-screen clip is restored so the overlay can draw over the status bar.
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        if (MenuScreens.overlayOpen) {
            MenuScreens.paintOverlay(graphics, 11);
        }
    }
    
    /**
     * Masks sign extension, so byte -1 becomes 255.
     */
    public static int toUnsigned(final byte value) {
        return value & 0xFF;
    }
    
    // little-endian 32-bit value
    public static int readInt(final byte[] data, final int offset) {
        // For example, bytes 0x10 0x27 0x00 0x00 give 0x2710 = 10000.
        return toUnsigned(data[offset]) + (toUnsigned(data[offset + 1]) << 8) + (toUnsigned(data[offset + 2]) << 16) + (toUnsigned(data[offset + 3]) << 24);
    }
    
    /**
     * Must follow unloadLevel of any previous level. Each layer, table and image is replaced, and
     * every subsystem is reset from the new levelData.
     */
    public static boolean loadLevel() {
        int fileIndex;
        // The second sequence folds to files 0..8 like the first, except index 530 (512 + 18),
        // which keeps file 18. For example, 521 maps to lvl0.
        if (levelIndex >= 512) {
            fileIndex = (levelIndex - 512);
            if (fileIndex != 18) {
                fileIndex %= 9;
            }
        }
        else {
            // Main indices share files modulo 9, so 13 loads lvl4.pak. Index 255 and index 18 then
            // override this with their own files.
            fileIndex = levelIndex % 9;
        }
        if (levelIndex == 255) {
            fileIndex = 255;
        }
        if (levelIndex == 18) {
            fileIndex = 18;
        }
        menuOpen = false;
        final String path = "/lvl" + fileIndex + ".pak";
        final byte[] bytes = GameCanvas.instance.loadBytes(path);
        // the pak is a sequence of chunks, each a 4-byte length followed by its data
        int offset = 0;
        // Chunk order is fixed: sky layer, mid layer, one unused chunk, ground layer, map,
        // optional extras, table, optional extra, obstacle images. Every read must advance offset
        // past its whole chunk.
        ArmoryState.layer1 = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        ArmoryState.layer2 = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        // this chunk is skipped
        offset += 4 + readInt(bytes, offset);
        ArmoryState.layer3 = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        // The map chunk is skipped even when the second sequence uses the shared /maplvl512.png.
        if (levelIndex < 512) {
            Hud.mapImage = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        }
        else {
            Hud.mapImage = GameCanvas.instance.loadImage("/maplvl512.png");
        }
        offset += 4 + readInt(bytes, offset);
        // An extra chunk is present and skipped for main indices 9..17 and for second-sequence
        // indices 521..529.
        if (levelIndex > 8 && levelIndex < 18) {
            offset += 4 + readInt(bytes, offset);
        }
        if (levelIndex >= 512 && levelIndex - 512 > 8 && levelIndex - 512 < 18) {
            offset += 4 + readInt(bytes, offset);
        }
        // The table chunk is copied out and paired into big-endian shorts, unlike the
        // little-endian lengths. For example, 0x01 0xF4 becomes 500, and an odd trailing byte is
        // dropped.
        final byte[] tableBytes = new byte[readInt(bytes, offset)];
        System.arraycopy(bytes, offset + 4, tableBytes, 0, readInt(bytes, offset));
        levelData = new short[tableBytes.length / 2];
        for (int index = 0; index < levelData.length; ++index) {
            levelData[index] = (short) ((toUnsigned(tableBytes[index << 1]) << 8) + toUnsigned(tableBytes[(index << 1) + 1]));
        }
        offset += 4 + readInt(bytes, offset);
        // Levels in the first half of either sequence carry one more chunk after the table.
        if (levelIndex < 9) {
            offset += 4 + readInt(bytes, offset);
        }
        if (levelIndex >= 512 && levelIndex - 512 < 9) {
            offset += 4 + readInt(bytes, offset);
        }
        // Index 255 has four extra bytes before the obstacle count.
        if (levelIndex == 255) {
            offset += 4;
        }
        // A single count byte precedes the length-prefixed obstacle images.
        Obstacles.variantImages = new Image[bytes[offset++]];
        for (int index = 0; index < Obstacles.variantImages.length; ++index) {
            Obstacles.variantImages[index] = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
            offset += 4 + readInt(bytes, offset);
        }
        Hud.resetState();
        // The upper sequence overrides table entry 6 before it is passed to ArmoryState.init. The
        // first stage gets 500 and later stages get 1000.
        if (levelIndex == 512) {
            levelData[6] = 500;
        }
        else if (levelIndex > 512) {
            levelData[6] = 1000;
        }
        // Passes the folded file index and table entries 6, 3, 4, 0, 1, 2 in that order.
        // ArmoryState.init must run before cameraY is computed, because cameraY reads layer3's
        // height.
        ArmoryState.init(fileIndex, levelData[6], levelData[3], levelData[4], levelData[0], levelData[1], levelData[2]);
        // Adds a third of table entry 5 to itself. For example, 30 gives 30 + 10 = 40, which
        // lowers the camera by that much.
        final int groundOffset = levelData[5] + levelData[5] / 3;
        LevelScene.cameraX = -LevelScene.viewWidth;
        LevelScene.cameraY = GameView.screenHeight - LevelScene.viewHeight - ArmoryState.layer3.getHeight() + groundOffset;
        LevelScene.maxScroll = 0;
        LevelScene.moveDivisor = 6;
        // A tank with no shield points left gets one back, except on index 255 and above.
        if (LevelScene.shieldPoints == 0 && levelIndex < 255) {
            LevelScene.shieldPoints = 1;
        }
        LevelScene.aimAngle = 64;
        LevelScene.targetAngle = 64;
        LevelScene.aimLimit = 64;
        LevelScene.targetX = GameView.screenWidth / 2;
        // Crosshair starts mid-screen horizontally and 212 px above cameraY (cameraY + 8 - 220).
        LevelScene.targetY = LevelScene.cameraY + 8 - 220;
        LevelScene.atTarget = false;
        // Room for 8 records of 5 ints. A first field of 1 marks a drawn casing in drawWorld, so
        // zeroing the first fields empties them all.
        LevelScene.entries = new int[40];
        for (int k = 0; k < 8; ++k) {
            LevelScene.entries[k * 5] = 0;
        }
        LevelScene.entryCount = 0;
        LevelScene.animTick = LevelScene.animRate;
        LevelScene.markerTimer = 16;
        // Upgrade levels shorten these timers. bonusLevel 1, 2, 3 gives 24, 19, 14, and spinLevel
        // 1, 2, 3 gives 20, 18, 16.
        LevelScene.bonusTimer = 24 - (LevelScene.bonusLevel - 1) * 5;
        LevelScene.spinTimer = 20 - ((LevelScene.spinLevel - 1) << 1);
        LevelScene.orbAngle = 0;
        LevelScene.blinkPhase = 0;
        LevelScene.blinkStep = 1;
        LevelScene.tickStep = 1;
        LevelScene.pauseTimer = 0;
        LevelScene.hitTimer = 0;
        EnemyManager.initFromTable(levelData);
        // Timeline data begins after the 11 fixed entries plus the number stored in entry 10.
        Timeline.load(levelData, 11 + levelData[10]);
        Obstacles.resetLayout(levelData[5], levelData[8]);
        Effects.init();
        Particles.reset();
        PickupManager.reset();
        // Only the low byte is passed, so 512 becomes 0 and 521 becomes 9.
        Controls.setLevelIndex(levelIndex & 0xFF);
        flags = 1;
        if (levelIndex != 255) {
            if (levelIndex < 512) {
                // (levelIndex + 1) & 0xFF is the number shown. Main index 4 shows 5 with subtitle
                // text 31, and second-sequence index 513 shows 2 with no subtitle.
                setTitle(GameCanvas.instance.getText(26) + " " + (levelIndex + 1 & 0xFF), GameCanvas.instance.getText(27 + (levelIndex & 0xFF)));
            }
            else {
                setTitle(GameCanvas.instance.getText(15) + " - " + (levelIndex + 1 & 0xFF), null);
            }
        }
        else {
            setTitle(GameCanvas.instance.getText(138), null);
        }
        // Clock restarts on the first drawn frame, and the cooldown is cleared so a nuke is
        // available at once.
        lastFrameTime = 0L;
        cooldownTimer = 0;
        GameCanvas.setSoftkeys(false, true, 3);
        SoundPlayer.play(2);
        return true;
    }
    
    /**
     * Drops every per-level buffer and image so the next loadLevel starts from nulls. After this,
     * drawWorld and updateLevel must not run until a new level is loaded.
     */
    public static void unloadLevel() {
        levelData = null;
        Controls.reset();
        PickupManager.releaseMessages();
        Effects.release();
        Particles.particleData = null;
        Obstacles.slots = null;
        // Images are cleared through GameCanvas.clearArray before the array reference is dropped.
        GameCanvas.clearArray(Obstacles.variantImages);
        Obstacles.variantImages = null;
        Timeline.data = null;
        Timeline.offsets = null;
        Timeline.timers = null;
        EnemyManager.releaseAll();
        LevelScene.entries = null;
        ArmoryState.release();
        Hud.releaseMap();
    }
    
    /**
     * A pair counts as separate only if one rectangle ends strictly before the other starts on
     * some axis, so touching edges overlap. x1 = 0, w1 = 10 against x2 = 10 gives 0 + 10 < 10,
     * which is false, so the result is true.
     */
    public static boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        if (y2 < y1 && y2 + h2 < y1) {
            return false;
        }
        if (y1 < y2 && y1 + h1 < y2) {
            return false;
        }
        if (x1 < x2 && x1 + w1 < x2) {
            return false;
        }
        if (x2 < x1 && x2 + w2 < x1) {
            return false;
        }
        return true;
    }
    
    /**
     * Shown only when option Progress.values[3] is 1. Bit 0x20 holds the game in the message panel
     * until it is tapped away in updateLevel.
     */
    public static void showMessage(final int textId) {
        if (Progress.values[3] == 1) {
            // Wraps the message to the screen width minus 340 and sets 0x20. While that bit is
            // set, updateLevel skips all play.
            MenuScreen.drawMessageText(GameCanvas.instance.getText(textId), GameView.screenWidth - 340);
            flags |= 0x20;
        }
    }
    
    /**
     * Does nothing if already open. Otherwise it stops all sound and shows the top page with no
     * choice held. It is called both on key 0x40000 and when drawWorld sees a frame gap of 2
     * seconds or more.
     */
    public static void openMenu() {
        if (menuOpen) {
            return;
        }
        menuOpen = true;
        subState = 0;
        SoundPlayer.stopAll();
        menuChoice = -1;
        GameCanvas.setSoftkeys(false, true, 2);
    }
    
    /**
     * Leaves subState as it is, and openMenu sets it back to 0 on the next open.
     */
    private static void closeMenu() {
        menuOpen = false;
        GameCanvas.setSoftkeys(false, true, 3);
    }
    
    /**
     * Starts the level ending once the scroll has passed its target and the ending has not begun.
     * Bit 0x2 makes it run only once per level.
     */
    public static void completeLevel() {
        if (ArmoryState.scrollOffset > ArmoryState.scrollTarget && (flags & 0x2) == 0x0) {
            LevelScene.animTick = LevelScene.animRate;
            // Pushes the target by half a screen plus half the gas station minus 8. For a width of
            // 640 and a 96 px station that is 320 + 48 - 8 = 360 px more scrolling.
            ArmoryState.scrollTarget += GameView.screenWidth / 2 + Obstacles.gasStationImage.getWidth() / 2 - 8;
            // Main levels put the gas station on screen at the right edge as the active obstacle,
            // and the second sequence only extends the scroll.
            if (levelIndex < 512) {
                Obstacles.activeKind = 3;
                Obstacles.activeIndex = 0;
                Obstacles.hurdleX = GameView.screenWidth;
                Obstacles.activeWidth = Obstacles.gasStationImage.getWidth();
            }
            flags |= 0x2;
            GameCanvas.setSoftkeys(false, false, -1);
        }
    }
    
    /**
     * One frame of play, in priority order: message panel, pause menu, touch-to-key mapping, world
     * update, results. It returns -1 to stay, 11 for the results screen, 8 for the next
     * second-sequence level, 13 when bit 0x10 is set, or the menu outcomes.
     */
    public static int updateLevel() {
        ++MenuScreen.frameCounter;
        GameCanvas.setSoftkeys(false, true, 3);
        if ((flags & 0xF) != 0x0) {
            Hud.dirtyFlags |= 9;
            GameCanvas.setSoftkeys(false, false, -1);
        }
        // While the message panel is up nothing else updates. Any touch on the OK zone registered
        // by drawLevel clears 0x20 and frees the wrapped text.
        if ((flags & 0x20) != 0x0) {
            Hud.dirtyFlags |= 8;
            GameCanvas.setSoftkeys(false, false, -1);
            if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1) {
                GameCanvas.setSoftkeys(false, true, 3);
                flags &= 0xFFFFFFDF;
                GameCanvas.clearArray(MenuScreen.textLines);
                MenuScreen.textLines = null;
                Hud.dirtyFlags = 9;
            }
            return -1;
        }
        // Each page uses the same pattern. With nothing held, each frame tests the pointer; while
        // the pointer is down, the held id follows it so the button highlights; the frame the
        // pointer is up with an id held, that id is acted on.
        if (menuOpen) {
            GameCanvas.setSoftkeys(false, true, 2);
            Hud.dirtyFlags |= 9;
            switch (subState) {
                case 0: {
                    if ((GameCanvas.keysPressed2 & 0x40000) != 0x0) {
                        closeMenu();
                        break;
                    }
                    if (menuChoice == -1) {
                        menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                        break;
                    }
                    if (GameView.pointerX != -1) {
                        menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                        break;
                    }
                    // Choices match the zones added in drawLevel for the top menu, in the same
                    // order.
                    switch (menuChoice) {
                        case 0: {
                            menuAction = -1;
                            subState = 1;
                            break;
                        }
                        // Both branches open dialog 3 and differ only in the question text: 100 on
                        // the special level 255, 99 elsewhere.
                        case 1: {
                            if (levelIndex == 255) {
                                MenuScreen.drawMessageText(GameCanvas.instance.getText(100), GameView.screenWidth - 340);
                                subChoice = -1;
                                subState = 3;
                                break;
                            }
                            MenuScreen.drawMessageText(GameCanvas.instance.getText(99), GameView.screenWidth - 340);
                            subChoice = -1;
                            subState = 3;
                            break;
                        }
                        case 2: {
                            MenuScreen.drawMessageText(GameCanvas.instance.getText(101), GameView.screenWidth - 340);
                            subChoice = -1;
                            subState = 4;
                            break;
                        }
                        case 3: {
                            closeMenu();
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    if (menuAction == -1) {
                        menuAction = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else if (GameView.pointerX != -1) {
                        menuAction = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else {
                        // Values match the touch zone ids in drawLevel's options page. 0..2 toggle
                        // a row; 3/4, 5/6 and 7/8 force that row on or off. Each change is saved
                        // at once.
                        switch (menuAction) {
                            case 0: {
                                if (GameCanvas.soundEngine.isEnabled()) {
                                    GameCanvas.soundEngine.setEnabled(false);
                                }
                                else {
                                    GameCanvas.soundEngine.setEnabled(true);
                                    SoundPlayer.play(6);
                                }
                                Progress.save();
                                break;
                            }
                            case 1: {
                                if (GameCanvas.instance.isVibrationEnabled()) {
                                    Progress.values[2] = 0;
                                    GameCanvas.instance.setVibrationEnabled(false);
                                }
                                else {
                                    Progress.values[2] = 1;
                                    GameCanvas.instance.setVibrationEnabled(true);
                                    GameCanvas.instance.vibrate(250);
                                }
                                Progress.save();
                                break;
                            }
                            case 2: {
                                if (Progress.values[3] == 1) {
                                    Progress.values[3] = 0;
                                }
                                else {
                                    Progress.values[3] = 1;
                                }
                                Progress.save();
                                break;
                            }
                            case 3: {
                                if (!GameCanvas.soundEngine.isEnabled()) {
                                    GameCanvas.soundEngine.setEnabled(true);
                                    SoundPlayer.play(6);
                                    Progress.save();
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (GameCanvas.soundEngine.isEnabled()) {
                                    GameCanvas.soundEngine.setEnabled(false);
                                    Progress.save();
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (!GameCanvas.instance.isVibrationEnabled()) {
                                    Progress.values[2] = 1;
                                    GameCanvas.instance.setVibrationEnabled(true);
                                    GameCanvas.instance.vibrate(250);
                                    Progress.save();
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (GameCanvas.instance.isVibrationEnabled()) {
                                    GameCanvas.instance.setVibrationEnabled(false);
                                    Progress.values[2] = 0;
                                    Progress.save();
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                Progress.values[3] = 1;
                                Progress.save();
                                break;
                            }
                            case 8: {
                                Progress.values[3] = 0;
                                Progress.save();
                                break;
                            }
                        }
                        // Clearing the action means one release triggers exactly one change.
                        menuAction = -1;
                        break;
                    }
                    // Back key returns from the options page to the top list.
                    if ((GameCanvas.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        subState = 0;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (subChoice == -1) {
                        subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else if (GameView.pointerX != -1) {
                        subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else if (subChoice == 0) {
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 5;
                        return 6;
                    }
                    else {
                        // Any other held id, meaning No, returns to the top list and frees the
                        // wrapped question.
                        menuChoice = -1;
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 0;
                    }
                    if ((GameCanvas.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 0;
                        break;
                    }
                    break;
                }
                case 4: {
                    if (subChoice == -1) {
                        subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else if (GameView.pointerX != -1) {
                        subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else if (subChoice == 0) {
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 5;
                        if (levelIndex == 0) {
                            Hud.resetLevel();
                            PickupManager.refreshSlots();
                            LevelScene.resetState();
                            EnemyManager.resetCounters();
                            return 14;
                        }
                        if (levelIndex == 255) {
                            return 9;
                        }
                        if (levelIndex < 512) {
                            Hud.resetLevel();
                            LevelScene.resetState();
                            levelIndex = 0;
                            Progress.restoreCheckpoint();
                            return 16;
                        }
                        return 10;
                    }
                    else {
                        menuChoice = -1;
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 0;
                    }
                    if ((GameCanvas.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                        subState = 0;
                        break;
                    }
                    break;
                }
            }
            return -1;
        }
        // Turns a touch on any registered zone into key 0x20. The first frame sets the press bit
        // and the next clears it and marks the key held, so a touch gives a single one-frame
        // press. Leaving every zone clears both bits.
        if (GameView.pointerX != -1) {
            if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1) {
                if ((GameCanvas.keysHeld & 0x20) == 0x0) {
                    if ((GameCanvas.keysPressed2 & 0x20) == 0x0) {
                        GameCanvas.keysPressed2 |= 0x20;
                    }
                    else {
                        GameCanvas.keysPressed2 &= 0xFFFFFFDF;
                        GameCanvas.keysHeld |= 0x20;
                    }
                }
            }
            else {
                GameCanvas.keysPressed2 &= 0xFFFFFFDF;
                GameCanvas.keysHeld &= 0xFFFFFFDF;
            }
        }
        // The pause menu cannot open once any of the low four flag bits is set, such as during the
        // level ending.
        if ((GameCanvas.keysPressed2 & 0x40000) != 0x0 && (flags & 0xF) == 0x0) {
            openMenu();
            return -1;
        }
        // Subsystems move first, and all collision checks run afterwards on the updated positions.
        LevelScene.updateScene();
        PickupManager.updateItems();
        EnemyManager.updateEnemies();
        Controls.update();
        Timeline.tick();
        Effects.update();
        Particles.update();
        // Scrolls 3 px per frame only while at or below the target, so it stops just past it. From
        // 298 with target 300 it reaches 301 and stops, which is what the end test below detects.
        if (ArmoryState.scrollOffset <= ArmoryState.scrollTarget) {
            ArmoryState.scrollOffset += 3;
        }
        Obstacles.update();
        Hud.update();
        // With MenuScreen.cheatActive, a tap on the status bar or key 0x800 ends the level with kills and
        // spawns set to 1, so results show 100%. One upgrade is granted based on levelIndex,
        // within the same caps as normal play.
        if (MenuScreen.cheatActive) {
            if (GameCanvas.pointerX != -1 && GameCanvas.pointerY < Hud.statusBar.getHeight()) {
                EnemyManager.normalKills = 1;
                EnemyManager.spawnedCount = 1;
                // Shot count rises only on even indices while shotCount - 1 is at most index / 2.
                // At index 2 that needs shotCount of 2 or less. Index 4 is even and 4 % 3 == 1, so
                // it raises both shot count and power.
                if ((levelIndex & 0x1) == 0x0 && LevelScene.shotCount < 5 && LevelScene.shotCount - 1 <= levelIndex / 2) {
                    ++LevelScene.shotCount;
                    ++LevelScene.animRate;
                }
                if (levelIndex % 3 == 1 && LevelScene.shotPower < 6) {
                    ++LevelScene.shotPower;
                }
                if (levelIndex % 3 == 2 && LevelScene.speedLimit < 12) {
                    ++LevelScene.speedLimit;
                }
                return 11;
            }
            if ((GameCanvas.keysPressed2 & 0x800) != 0x0) {
                EnemyManager.normalKills = 1;
                EnemyManager.spawnedCount = 1;
                if ((levelIndex & 0x1) == 0x0 && LevelScene.shotCount < 5 && LevelScene.shotCount - 1 <= levelIndex / 2) {
                    ++LevelScene.shotCount;
                    ++LevelScene.animRate;
                }
                if (levelIndex % 3 == 1 && LevelScene.shotPower < 6) {
                    ++LevelScene.shotPower;
                }
                if (levelIndex % 3 == 2 && LevelScene.speedLimit < 12) {
                    ++LevelScene.speedLimit;
                }
                return 11;
            }
            // Key bit 0x1 maxes every upgrade and sets index 17 before the results. The results
            // screen then advances it to 18.
            if ((GameCanvas.keysPressed2 & 0x1) != 0x0) {
                EnemyManager.normalKills = 1;
                EnemyManager.spawnedCount = 1;
                LevelScene.shotCount = 5;
                LevelScene.animRate = 24;
                LevelScene.shotPower = 6;
                LevelScene.speedLimit = 12;
                levelIndex = 17;
                LevelScene.orbCount = 3;
                LevelScene.bonusLevel = 3;
                LevelScene.spinLevel = 3;
                LevelScene.markerLevel = 3;
                LevelScene.flagLevel = 3;
                LevelScene.badgeLevel = 3;
                return 11;
            }
            if ((GameCanvas.keysPressed2 & 0x400) != 0x0) {
                ArmoryState.scrollOffset += 1000;
            }
            if ((GameCanvas.keysPressed2 & 0x2) != 0x0) {
                Hud.megaCharge = 100;
            }
            // In this mode the nuke fires without checking the nuke count or either cooldown.
            if ((GameCanvas.keysPressed2 & 0x10020) != 0x0 && (flags & 0xF) == 0x0 && (!Controls.fireHeld || Controls.fireReleased)) {
                if (!Controls.fireHeld) {
                    Timeline.advance();
                    Effects.spawn(0, 0, 3, 0, 0, 65535);
                }
                else {
                    Effects.spawn(0, 0, 3, 0, 0, 75 * ((levelIndex & 0xFF) / 2 + 1));
                }
                Particles.spawn(0, 0, 1, 0);
                Obstacles.startNukeCloud();
            }
        }
        else if ((GameCanvas.keysPressed2 & 0x10020) != 0x0 && (flags & 0xF) == 0x0 && (!Controls.fireHeld || Controls.fireReleased)) {
            if (Hud.nukeCount > 0 && cooldownTimer == 0 && Controls.cooldown == 0) {
                --Hud.nukeCount;
                if (!Controls.fireHeld) {
                    Timeline.advance();
                    Effects.spawn(0, 0, 3, 0, 0, 65535);
                }
                else {
                    Effects.spawn(0, 0, 3, 0, 0, 75 * ((levelIndex & 0xFF) / 2 + 1));
                }
                Particles.spawn(0, 0, 1, 0);
                Obstacles.startNukeCloud();
                cooldownTimer = 50;
            }
            else if (Hud.nukeCount == 0 && cooldownTimer == 0 && Controls.cooldown == 0) {
                Hud.startFlash();
            }
        }
        if (cooldownTimer > 0) {
            --cooldownTimer;
        }
        Effects.tickFx();
        EnemyManager.checkCollisions();
        Controls.checkCollisions();
        LevelScene.checkCollisions();
        // Bit 0x8 suspends pickup collisions. It also freezes the level clock and single-line
        // title lingering.
        if ((flags & 0x8) == 0x0) {
            PickupManager.checkCollisions();
        }
        Effects.updateFx();
        scrollTitle();
        // Second-sequence levels chain directly: each end increments the index and returns 8 to
        // load the next. After 512 + 18 the index is pinned to 530 and state 12 is returned.
        if (ArmoryState.scrollOffset > ArmoryState.scrollTarget && (flags & 0x2) != 0x0) {
            if (levelIndex >= 512) {
                if (++levelIndex - 512 < 19) {
                    return 8;
                }
                levelIndex = 530;
                return 12;
            }
            else {
                return 11;
            }
        }
        else {
            if ((flags & 0x10) != 0x0) {
                return 13;
            }
            return -1;
        }
    }
    
    /**
     * Draws back to front: sky, nuke cloud, mid layer, hurdles and ground, then the rest. Afterwards
     * it times the frame for the level clock.
     */
    private static void drawWorld(final Graphics graphics) {
        graphics.setClip(0, Hud.statusBar.getHeight(), GameView.screenWidth, GameView.screenHeight - Hud.statusBar.getHeight());
        // Parallax: sky moves at 1/16 of scrollOffset, mid at 1/2 and ground at full speed. The
        // negative modulo start keeps the first tile touching the left edge, and do-while draws at
        // least one tile.
        int skyX = -(ArmoryState.scrollOffset >> 4) % ArmoryState.layer1.getWidth();
        do {
            graphics.drawImage(ArmoryState.layer1, skyX, ArmoryState.y1, 20);
            skyX += ArmoryState.layer1.getWidth();
        } while (skyX < GameView.screenWidth);
        if (ArmoryState.overlayImage != null) {
            // >> binds looser than -, so x is a quarter of the free width, e.g. (640 - 240) >> 2 =
            // 100. y is likewise (y1 + height difference) >> 2.
            graphics.drawImage(ArmoryState.overlayImage, GameView.screenWidth - ArmoryState.overlayImage.getWidth() >> 2, ArmoryState.y1 + (ArmoryState.layer1.getHeight() - ArmoryState.overlayImage.getHeight()) >> 2, 20);
        }
        EnemyManager.drawSubmerged(graphics);
        // -10000 marks the nuke cloud as hidden.
        if (Obstacles.nukeCloudY != -10000) {
            graphics.drawImage(Obstacles.nukeBottomImage, Obstacles.nukeCloudX / 4 + Obstacles.nukeTopImage.getWidth() - Obstacles.nukeBottomImage.getWidth(), Obstacles.nukeCloudY + Obstacles.nukeTopImage.getHeight(), 20);
            graphics.drawRegion(Obstacles.nukeBottomImage, 0, 0, Obstacles.nukeBottomImage.getWidth(), Obstacles.nukeBottomImage.getHeight(), 2, Obstacles.nukeCloudX / 4 + Obstacles.nukeTopImage.getWidth(), Obstacles.nukeCloudY + Obstacles.nukeTopImage.getHeight(), 20);
            graphics.drawImage(Obstacles.nukeTopImage, Obstacles.nukeCloudX / 4, Obstacles.nukeCloudY + Obstacles.flashTimer, 20);
            graphics.drawRegion(Obstacles.nukeTopImage, 0, 0, Obstacles.nukeTopImage.getWidth(), Obstacles.nukeTopImage.getHeight(), 2, Obstacles.nukeCloudX / 4 + Obstacles.nukeTopImage.getWidth(), Obstacles.nukeCloudY + Obstacles.flashTimer, 20);
        }
        int midX = -(ArmoryState.scrollOffset >> 1) % ArmoryState.layer2.getWidth();
        do {
            graphics.drawImage(ArmoryState.layer2, midX, ArmoryState.y2, 20);
            midX += ArmoryState.layer2.getWidth();
        } while (midX < GameView.screenWidth);
        // On low bytes 8 and 17 and on index 255, hurdles sit behind the ground layer except while
        // the gas station (kind 3) is active. Every other level draws them after the ground.
        if (((levelIndex & 0xFF) == 0x8 || (levelIndex & 0xFF) == 0x11 || levelIndex == 255) && Obstacles.activeKind != 3) {
            Obstacles.paintHurdles(graphics);
        }
        int groundX = -ArmoryState.scrollOffset % ArmoryState.layer3.getWidth();
        do {
            graphics.drawImage(ArmoryState.layer3, groundX, ArmoryState.y3, 20);
            groundX += ArmoryState.layer3.getWidth();
        } while (groundX < GameView.screenWidth);
        if ((levelIndex & 0xFF) == 0x8 || (levelIndex & 0xFF) == 0x11 || levelIndex == 255) {
            if (Obstacles.activeKind == 3) {
                Obstacles.paintHurdles(graphics);
            }
        }
        else {
            Obstacles.paintHurdles(graphics);
        }
        // Slots hold 3 ints: kind (-1 empty), x and a counter. Kinds below 5 take a half-width
        // column of craterImage at kind × half width. Higher kinds show one of three glow frames,
        // counter / 12, so a counter of 25 shows frame 2.
        int slot = 0;
        int slotOffset = 0;
        while (slot < Obstacles.slotCount) {
            if (Obstacles.slots[slotOffset] != -1) {
                if (Obstacles.slots[slotOffset] < 5) {
                    graphics.drawRegion(Obstacles.craterImage, Obstacles.craterImage.getWidth() / 2 * Obstacles.slots[slotOffset], 0, Obstacles.craterImage.getWidth() / 2, Obstacles.craterImage.getHeight(), 0, Obstacles.slots[slotOffset + 1], Obstacles.hurdleBaseY + 4, 20);
                }
                else {
                    graphics.drawRegion(Obstacles.bulletGlowImage, Obstacles.bulletGlowImage.getWidth() / 3 * (Obstacles.slots[slotOffset + 2] / 12), 0, Obstacles.bulletGlowImage.getWidth() / 3, Obstacles.bulletGlowImage.getHeight(), 0, Obstacles.slots[slotOffset + 1], Obstacles.hurdleBaseY + 4, 20);
                }
            }
            ++slot;
            slotOffset += 3;
        }
        // On low bytes 4 and 13 Controls is drawn after LevelScene so it appears in front. Other
        // levels draw it behind.
        if ((levelIndex & 0xFF) != 0x4 && (levelIndex & 0xFF) != 0xD) {
            Controls.render(graphics);
        }
        LevelScene.paint(graphics);
        if ((levelIndex & 0xFF) == 0x4 || (levelIndex & 0xFF) == 0xD) {
            Controls.render(graphics);
        }
        EnemyManager.drawEnemies(graphics);
        // Particle records are 7 ints with type at 0, x and y at 1 and 2, and frame at 4. Type -1
        // is empty, and a negative frame is not drawn.
        int particle = 0;
        int particleOffset = 0;
        while (particle < Particles.particleCount) {
            if (Particles.particleData[particleOffset] != -1) {
                int frameSize = 96;
                if (Particles.particleData[particleOffset + 4] >= 0) {
                    switch (Particles.particleData[particleOffset]) {
                        case 0:
                        case 4: {
                            graphics.drawRegion(Particles.explosionImage, frameSize * Particles.particleData[particleOffset + 4], 0, frameSize, 84, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        // Type 1 is a full-screen colour flash whose colour is chosen by its frame
                        // number.
                        case 1: {
                            switch (Particles.particleData[particleOffset + 4]) {
                                case 0:
                                case 1: {
                                    graphics.setColor(0, 0, 0);
                                    break;
                                }
                                case 2: {
                                    graphics.setColor(255, 0, 0);
                                    break;
                                }
                                case 3: {
                                    graphics.setColor(255, 255, 255);
                                    break;
                                }
                                case 4: {
                                    graphics.setColor(128, 128, 128);
                                    break;
                                }
                                case 5: {
                                    graphics.setColor(128, 128, 128);
                                    break;
                                }
                                case 6: {
                                    graphics.setColor(64, 64, 64);
                                    break;
                                }
                                case 7: {
                                    graphics.setColor(64, 64, 64);
                                    break;
                                }
                            }
                            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                            break;
                        }
                        case 2:
                        case 10: {
                            frameSize = 12;
                            graphics.drawRegion(Particles.smokeImage, frameSize * Particles.particleData[particleOffset + 4], 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        // Types 5 and 6 hold each frame for three ticks, so frame value 7 shows
                        // image frame 2.
                        case 5: {
                            frameSize = 12;
                            graphics.drawRegion(Particles.smokeImage, frameSize * (Particles.particleData[particleOffset + 4] / 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 6: {
                            frameSize = 24;
                            graphics.drawRegion(Particles.sparkImage, frameSize * (Particles.particleData[particleOffset + 4] / 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 7: {
                            graphics.drawImage(Particles.smallRockImage, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 8: {
                            frameSize = 36;
                            // Glare picks a random one of three frames on every paint. Math.abs
                            // keeps the modulo from going negative for most values.
                            graphics.drawRegion(Particles.laserGlareImage, frameSize * (Math.abs(EnemyManager.random.nextInt()) % 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                    }
                }
            }
            ++particle;
            particleOffset += 7;
        }
        Effects.paint(graphics);
        PickupManager.drawItems(graphics);
        // Crosshair is hidden while any of bits 0x2, 0x4 or 0x8 is set. It has three frames chosen
        // by blinkPhase >> 1 and is centred on targetX and targetY.
        if ((flags & 0xE) == 0x0) {
            final int frameWidth = LevelScene.targetImage.getWidth() / 3;
            final int height = LevelScene.targetImage.getHeight();
            graphics.drawRegion(LevelScene.targetImage, (LevelScene.blinkPhase >> 1) * frameWidth, 0, frameWidth, height, 0, LevelScene.targetX - (frameWidth >> 1), LevelScene.targetY - (height >> 1), 20);
        }
        int entry = 0;
        int entryOffset = 0;
        while (entry < LevelScene.entryCount) {
            if (LevelScene.entries[entryOffset] == 1) {
                graphics.drawImage(LevelScene.casingImage, LevelScene.entries[entryOffset + 1], LevelScene.entries[entryOffset + 2], 20);
            }
            ++entry;
            entryOffset += 5;
        }
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        Hud.paint(graphics);
        // Titles are centred vertically over one row, or over three rows (line, gap, line) when
        // there are two lines.
        if (line1Text != null) {
            int rows = 1;
            if (line2Text != null) {
                rows = 3;
            }
            final int textY = (GameView.screenHeight - (MenuScreen.fontImage14.getHeight() + 4) * rows) / 2;
            final int textX = (GameView.screenWidth - MenuScreen.textWidth(line1Text)) / 2;
            // Clip starts hide pixels right of the text and is reveal pixels wide. With a 120 px
            // line, reveal 120 and hide 30, pixels 30..120 stay visible, so the text is wiped away
            // from the left.
            graphics.setClip(textX + line1Hide, textY, line1Reveal, MenuScreen.fontImage14.getHeight() + 4);
            MenuScreen.drawText(graphics, line1Text, textX, textY);
            if (line2Text != null) {
                final int text2X = (GameView.screenWidth - MenuScreen.textWidth(line2Text)) / 2;
                final int text2Y = textY + (MenuScreen.fontImage14.getHeight() + 4 << 1);
                graphics.setClip(text2X + line2Hide, text2Y, line2Reveal, MenuScreen.fontImage14.getHeight() + 4);
                MenuScreen.drawText(graphics, line2Text, text2X, text2Y);
            }
            graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
        // Times the level only while playing (GameCanvas.currentState == 8, menu closed). The first frame
        // after a reset only stores the time.
        if (!menuOpen && GameCanvas.currentState == 8) {
            if (lastFrameTime == 0L) {
                lastFrameTime = System.currentTimeMillis();
                return;
            }
            // Elapsed time between drawn frames, for example 1033 ms minus 1000 ms gives 33.
            final int elapsed = (int)(System.currentTimeMillis() - lastFrameTime);
            lastFrameTime = System.currentTimeMillis();
            // a long gap between frames means the game was suspended
            if (elapsed >= 2000) {
                openMenu();
                return;
            }
            if ((flags & 0x8) == 0x0) {
                Hud.elapsedMillis += elapsed;
            }
        }
    }
    
    /**
     * Any title still sliding is replaced, and both lines start fully hidden with 40 updates of
     * linger.
     */
    public static void setTitle(final String first, final String second) {
        line1Text = first;
        line2Text = second;
        line1Reveal = 0;
        line1Hide = 0;
        line2Reveal = 0;
        line2Hide = 0;
        lingerTimer = 40;
    }
    
    private static void scrollTitle() {
        if (line1Text == null) {
            return;
        }
        if (line1Reveal < MenuScreen.textWidth(line1Text)) {
            line1Reveal += 6;
        }
        else {
            line1Reveal = MenuScreen.textWidth(line1Text);
            if (line2Text != null) {
                if (line2Reveal < MenuScreen.textWidth(line2Text)) {
                    line2Reveal += 6;
                }
                else {
                    line2Reveal = MenuScreen.textWidth(line2Text);
                    --lingerTimer;
                }
            }
            else if ((flags & 0x8) == 0x0) {
                --lingerTimer;
            }
        }
        // Linger ends at -1, which is 41 decrements after the start value of 40.
        if (lingerTimer < 0) {
            if (line1Hide < line1Reveal) {
                line1Hide += 6;
                return;
            }
            if (line2Text != null) {
                if (line2Hide < line2Reveal) {
                    line2Hide += 6;
                    return;
                }
                line1Text = null;
                line2Text = null;
            }
            else {
                line1Text = null;
            }
        }
    }
    
    /**
     * Draws the world, then whichever overlay is active. Each overlay resets HitRegions, so the
     * zones always match what was drawn this frame.
     */
    public static void drawLevel(final Graphics graphics) {
        // Draw order matters: the overlay panels and their HitRegions zones are built after the
        // world, over it.
        drawWorld(graphics);
        if ((flags & 0x20) != 0x0) {
            // Message panel with a single OK button registered as zone 0, which updateLevel tests
            // to dismiss it.
            final int panelY = MenuScreen.drawMessageBox(graphics, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(185), 1);
    
            MenuScreen.drawButtonCentered(graphics, panelY, 120, true, GameCanvas.instance.getText(126));
            HitRegions.count = 0;
            HitRegions.addCentered(panelY, 120, MenuScreen.buttonBracket.getHeight(), 0);
        }
        else if (menuOpen) {
            // Clock is reset while any menu page is drawn, so the first frame after closing only
            // restarts the timer and the pause is never added to the elapsed time.
            lastFrameTime = 0L;
            switch (subState) {
                case 0: {
                    // Dialog is 262 px tall and centred. Four buttons 38 px apart start 75 px
                    // below its top, and their zones 0..3 are resume options, question, restart
                    // question and resume, in the order updateLevel handles them.
                    int top = (GameView.screenHeight - 262) / 2;
                    MenuScreen.drawDialogCentered(graphics, top, GameView.screenWidth - 260, 262);
                    final String title = GameCanvas.instance.getText(137);
                    MenuScreen.drawText(graphics, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, top + 37);
                    top += 75;
    
                    MenuScreen.drawButtonCentered(graphics, top, GameView.screenWidth / 2, menuChoice == 0, GameCanvas.instance.getText(8));
    
                    MenuScreen.drawButtonCentered(graphics, top + 38, GameView.screenWidth / 2, menuChoice == 1, GameCanvas.instance.getText(4));
    
                    MenuScreen.drawButtonCentered(graphics, top + 76, GameView.screenWidth / 2, menuChoice == 2, GameCanvas.instance.getText(5));
    
                    MenuScreen.drawButtonCentered(graphics, top + 114, GameView.screenWidth / 2, menuChoice == 3, GameCanvas.instance.getText(11));
    
                    HitRegions.count = 0;
                    HitRegions.addCentered(top, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 0);
                    HitRegions.addCentered(top + 38, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 1);
                    HitRegions.addCentered(top + 76, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 2);
                    HitRegions.addCentered(top + 114, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 3);
                    break;
                }
                case 1: {
                    final int left = (GameView.screenWidth - 400) / 2;
                    int top = (GameView.screenHeight - 261) / 2;
                    MenuScreen.drawDialog(graphics, left, top, 400, 261);
                    final String title = GameCanvas.instance.getText(8);
                    MenuScreen.drawText(graphics, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, top + 37);
                    // Rows start 112 px below the dialog top. The headings (texts 2 and 3) are
                    // centred over the icon columns at +285 and +325, one and a third font heights
                    // above the first row, with a one-pixel shadow.
                    top += 112;
                    graphics.setFont(MenuScreen.boldFont);
    
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(GameCanvas.instance.getText(2), left + 285 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(2)) / 2 + 1, top - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3) + 1, 20);
                    graphics.drawString(GameCanvas.instance.getText(3), left + 325 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(3)) / 2 + 1, top - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3) + 1, 20);
    
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(GameCanvas.instance.getText(2), left + 285 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(2)) / 2, top - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3), 20);
                    graphics.drawString(GameCanvas.instance.getText(3), left + 325 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(3)) / 2, top - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3), 20);
    
                    MenuScreen.drawButton(graphics, left + 30, top, 200, menuAction == 0, GameCanvas.instance.getText(18));
                    // checkedIcon holds two halves. For each row the left half goes under the
                    // column that matches the current setting and the right half under the other.
                    if (GameCanvas.soundEngine.isEnabled()) {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top);
                    }
                    else {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top);
                    }
                    MenuScreen.drawButton(graphics, left + 30, top + 38, 200, menuAction == 1, GameCanvas.instance.getText(19));
                    if (GameCanvas.instance.isVibrationEnabled()) {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top + 38);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top + 38);
                    }
                    else {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top + 38);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top + 38);
                    }
                    MenuScreen.drawButton(graphics, left + 30, top + 76, 200, menuAction == 2, GameCanvas.instance.getText(95));
                    if (Progress.values[3] == 1) {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top + 76);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top + 76);
                    }
                    else {
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 285, top + 76);
                        GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), graphics, left + 325, top + 76);
                    }
                    // Zone ids here are the menuAction values handled in updateLevel: the label
                    // button toggles, and the two icons at +285 and +325 set on and off.
                    HitRegions.count = 0;
                    HitRegions.add(left + 30, top, 200, MenuScreen.buttonBracket.getHeight(), 0);
                    HitRegions.add(left + 285, top, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 3);
                    HitRegions.add(left + 325, top, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 4);
                    HitRegions.add(left + 30, top + 38, 200, MenuScreen.buttonBracket.getHeight(), 1);
                    HitRegions.add(left + 285, top + 38, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 5);
                    HitRegions.add(left + 325, top + 38, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 6);
                    HitRegions.add(left + 30, top + 76, 200, MenuScreen.buttonBracket.getHeight(), 2);
                    HitRegions.add(left + 285, top + 76, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 7);
                    HitRegions.add(left + 325, top + 76, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 8);
                    break;
                }
                case 3: {
                    // Both dialogs use zone 0 for Yes (text 0) and 1 for No (text 1), with buttons
                    // a quarter of the screen wide. Page 3 asks question 131 and page 4 asks
                    // question 5.
                    final int panelY = MenuScreen.drawMessageBox(graphics, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(131), 2);
    
                    MenuScreen.drawButtonCentered(graphics, panelY, GameView.screenWidth / 4, subChoice == 0, GameCanvas.instance.getText(0));
    
                    MenuScreen.drawButtonCentered(graphics, panelY + 38, GameView.screenWidth / 4, subChoice == 1, GameCanvas.instance.getText(1));
    
                    HitRegions.count = 0;
                    HitRegions.addCentered(panelY, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 0);
                    HitRegions.addCentered(panelY + 38, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 1);
                    break;
                }
                case 4: {
                    final int panelY = MenuScreen.drawMessageBox(graphics, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(5), 2);
    
                    MenuScreen.drawButtonCentered(graphics, panelY, GameView.screenWidth / 4, subChoice == 0, GameCanvas.instance.getText(0));
    
                    MenuScreen.drawButtonCentered(graphics, panelY + 38, GameView.screenWidth / 4, subChoice == 1, GameCanvas.instance.getText(1));
    
                    HitRegions.count = 0;
                    HitRegions.addCentered(panelY, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 0);
                    HitRegions.addCentered(panelY + 38, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 1);
                    break;
                }
            }
        }
    }
}
