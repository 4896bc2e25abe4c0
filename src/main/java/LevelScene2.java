import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level results screen plus the in-level loop, pause menu, world drawing and level loading. All
 * state is static, so only one level runs at a time. levelIndex below 512 is the normal run and
 * 255 is a special level. From 512 up is a separate sequence whose position is levelIndex - 512.
 */
public final class LevelScene2 {
    private static int scrollStep;
    private static Image insigniaImage;
    private static Image transImage;
    private static boolean introPending;
    private static int nextState;
    public static boolean active;
    private static int subState;
    private static int menuChoice;
    private static int menuAction;
    private static int subChoice;
    public static int flags;
    public static int levelIndex;
    private static long lastFrameTime;
    public static short[] levelData;
    public static int cooldownTimer;
    private static int line1Reveal;
    private static int line1Hide;
    private static int line2Reveal;
    private static int line2Hide;
    private static int lingerTimer;
    private static String line1Text;
    private static String line2Text;

    
    /**
     * Runs when a level is cleared. The score bonus uses levelIndex before the increment, so
     * clearing index 0 adds 10000 and leaves levelIndex at 1. Everything drawn afterwards on this
     * screen uses levelIndex - 1.
     */
    public static boolean startLevel() {
        Main.setSoftkeys(true, true, 3);
        Transition.isTransition = false;
        Player.pauseTimer = 0;
        insigniaImage = Main.instance.loadImage("/smallinsignia.png");
        transImage = Main.instance.loadImage("/trans.png");
        introPending = true;
        scrollStep = 0;
        Hud.score += (levelIndex + 1) * 10000;
        Sound.play(4);
        nextState = -1;
        // Each unlock flag sends nextState to its own screen only the first time it is set. If
        // both fire on the same clear, 19 wins because it is assigned last.
        if (++levelIndex >= 3) {
            if (SaveData.values[4] == 0) {
                nextState = 18;
            }
            SaveData.values[4] = 1;
        }
        if (levelIndex >= 9) {
            if (SaveData.values[510] == 0) {
                nextState = 19;
            }
            SaveData.values[510] = 1;
        }
        // The unlock flags above are written into SaveData.values before this load/save pair runs.
        SaveData.load();
        SaveData.save();
        return true;
    }
    
    public static void dispose() {
        unloadLevel();
        insigniaImage = null;
        transImage = null;
        Main.clearArray(Ui.textLines);
        Ui.textLines = null;
    }
    
    /**
     * Returns -1 to stay on this screen, otherwise the next state. The right-hand panel slides
     * down 6 px per frame until scrollStep * 6 covers the area below the status bar.
     */
    public static int update() {
        Ui.frameCounter++;
        Hud.dirtyFlags = 9;
        if (Transition.isTransition) {
            return Transition.updateTransition(11);
        }
        if ((Main.keysPressed2 & 0x40000) != 0x0) {
            Transition.beginTransition(11);
            return -1;
        }
        // The first confirm press only jumps the slide to its end. Integer division can leave it
        // one step short, e.g. 320 px / 6 = 53 steps = 318 px. The next frame's increment then
        // finishes it, and a later press moves on.
        if ((Main.keysPressed2 & 0x30020) != 0x0) {
            if (scrollStep * 6 < Viewport.screenHeight - Hud.statusBar.getHeight()) {
                scrollStep = (Viewport.screenHeight - Hud.statusBar.getHeight()) / 6;
                return -1;
            }
            // levelIndex is already incremented here, so 9 means the ninth level was just cleared.
            if (levelIndex == 9) {
                return (nextState != -1) ? nextState : 17;
            }
            if (levelIndex < 19) {
                Sound.stopAll();
                Sound.playLooped(10);
                return (nextState != -1) ? nextState : 16;
            }
            // At or past 19 the index is clamped back to 18 before leaving with state 12.
            levelIndex = 18;
            return 12;
        }
        else {
            if (scrollStep * 6 < Viewport.screenHeight - Hud.statusBar.getHeight()) {
                ++scrollStep;
            }
            return -1;
        }
    }
    
    /**
     * Draws the world behind, then the results overlay clipped to the area under the status bar.
     * The results text only appears once the slide has finished.
     */
    public static void render(final Graphics graphics) {
        drawMenu(graphics);
        graphics.setClip(0, Hud.statusBar.getHeight(), Viewport.screenWidth, Viewport.screenHeight - Hud.statusBar.getHeight());
        if (scrollStep * 6 >= Viewport.screenHeight - Hud.statusBar.getHeight()) {
            int tileY = Hud.statusBar.getHeight();
            // The looped track starts on the first frame the panel is complete, not when the level
            // ends.
            if (introPending) {
                Sound.playLooped(11);
                introPending = false;
            }
            // Tiles the left two thirds of the view. Its right edge, (2 * width) / 3 - 10, is
            // where the sliding panel starts.
            while (tileY < Viewport.screenHeight) {
    
                for (int tileX = 0; tileX < (Viewport.screenWidth << 1) / 3 - 10; tileX += transImage.getWidth()) {
                    graphics.drawImage(transImage, tileX, tileY, 20);
                }
                tileY += transImage.getHeight();
            }
        }
        graphics.setColor(0, 0, 0);
        // Black panel plus its white left border. Both grow with scrollStep * 6.
        graphics.fillRect((Viewport.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight(), Viewport.screenWidth / 3 + 11, scrollStep * 6);
        graphics.setColor(255, 255, 255);
        graphics.drawLine((Viewport.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight(), (Viewport.screenWidth << 1) / 3 - 10, Hud.statusBar.getHeight() + scrollStep * 6);
        if (scrollStep * 6 >= Viewport.screenHeight - Hud.statusBar.getHeight()) {
            // The insignia strip holds 19 equal frames, one per level. Frame levelIndex - 1
            // belongs to the level just cleared.
            Main.drawImageRegion(insigniaImage, insigniaImage.getWidth() / 19 * (levelIndex - 1), 0, insigniaImage.getWidth() / 19, insigniaImage.getHeight(), graphics, (Viewport.screenWidth << 1) / 3 - 8 + (Viewport.screenWidth / 3 + 8 - insigniaImage.getWidth() / 19) / 2, Viewport.screenHeight / 2 - insigniaImage.getHeight());
            final String text = Main.instance.getText(142);
            graphics.setFont(Ui.plainFont);
            // Each string is drawn twice: a dark gray copy offset by 1 px, then white on top,
            // giving a drop shadow. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.setColor(64, 64, 64);
            graphics.drawString(text, (Viewport.screenWidth << 1) / 3 - 8 + (Viewport.screenWidth / 3 + 8 - Ui.plainFont.stringWidth(text)) / 2 + 1, Viewport.screenHeight / 2 - Ui.plainFont.getHeight() - insigniaImage.getHeight() + 1, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(text, (Viewport.screenWidth << 1) / 3 - 8 + (Viewport.screenWidth / 3 + 8 - Ui.plainFont.stringWidth(text)) / 2, Viewport.screenHeight / 2 - Ui.plainFont.getHeight() - insigniaImage.getHeight(), 20);
            Ui.wrapText(Main.instance.getText(143 + (levelIndex - 1)), Viewport.screenWidth / 3 + 8);
            for (int line = 0; line < Ui.lineCount; ++line) {
                graphics.setColor(64, 64, 64);
                graphics.drawString(Ui.textLines[line], (Viewport.screenWidth << 1) / 3 - 8 + (Viewport.screenWidth / 3 + 8 - Ui.plainFont.stringWidth(Ui.textLines[line])) / 2 + 1, Viewport.screenHeight / 2 + Ui.plainFont.getHeight() * (line + 1) + 1, 20);
                graphics.setColor(255, 255, 255);
                graphics.drawString(Ui.textLines[line], (Viewport.screenWidth << 1) / 3 - 8 + (Viewport.screenWidth / 3 + 8 - Ui.plainFont.stringWidth(Ui.textLines[line])) / 2, Viewport.screenHeight / 2 + Ui.plainFont.getHeight() * (line + 1), 20);
            }
            int textY = Viewport.screenHeight / 8;
            final String title = Main.instance.getText(173);
    
            Ui.drawText(graphics, title, ((Viewport.screenWidth << 1) / 3 - Ui.measureText(title)) / 2, textY);
            textY += Viewport.screenHeight / 10;
            Ui.drawText(graphics, Main.instance.getText(174), Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 4;
            Ui.drawText(graphics, "" + Hud.score, Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 16;
            Ui.drawText(graphics, Main.instance.getText(175), Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 4;
            Ui.drawText(graphics, "" + Enemies.normalKills, Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 16;
            Ui.drawText(graphics, Main.instance.getText(176), Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 4;
            // Kill ratio as an integer percentage, e.g. 45 kills of 60 spawned gives 75%.
            Ui.drawText(graphics, "" + Enemies.normalKills * 100 / Enemies.spawnedCount + "%", Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 16;
            Ui.drawText(graphics, Main.instance.getText(177), Viewport.screenWidth / 40, textY);
            textY += Ui.fontImage14.getHeight() + 4;
            // Shows the same bonus startLevel added. levelIndex has already moved on, so this is
            // 10000 times the new index plus one, not the amount that was added.
            Ui.drawText(graphics, "" + (levelIndex + 1) * 10000, Viewport.screenWidth / 40, textY);
        }
        graphics.setClip(0, 0, Viewport.screenWidth, Viewport.screenHeight);
        if (Transition.isTransition) {
            Transition.paintTransition(graphics, 11);
        }
    }
    
    /**
     * Widens a byte to 0..255 so it can be shifted into a larger value without sign extension.
     */
    public static int toUnsigned(final byte value) {
        return value & 0xFF;
    }
    
    // little-endian 32-bit value
    public static int readInt(final byte[] data, final int offset) {
        // Used for the chunk length prefixes in level files. Bytes 10 00 00 00 read as 16.
        return toUnsigned(data[offset]) + (toUnsigned(data[offset + 1]) << 8) + (toUnsigned(data[offset + 2]) << 16) + (toUnsigned(data[offset + 3]) << 24);
    }
    
    /**
     * Loads the level file for levelIndex and resets every gameplay module for a fresh start.
     * Always returns true.
     */
    public static boolean loadLevel() {
        int fileIndex;
        // File number: indices repeat every 9 files, e.g. 10 and 522 both read lvl1. Index 18 (and
        // 530) and 255 keep their own file.
        if (levelIndex >= 512) {
            fileIndex = (levelIndex - 512);
            if (fileIndex != 18) {
                fileIndex %= 9;
            }
        }
        else {
            fileIndex = levelIndex % 9;
        }
        if (levelIndex == 255) {
            fileIndex = 255;
        }
        if (levelIndex == 18) {
            fileIndex = 18;
        }
        // Clears the pause-menu flag so a new level never starts inside the menu.
        active = false;
        final String path = "/lvl" + fileIndex + ".pak";
        final byte[] bytes = Main.instance.loadBytes(path);
        // the pak is a sequence of chunks, each a 4-byte length followed by its data
        int offset = 0;
        Background.skyImage = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        Background.midImage = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        // this chunk is skipped
        offset += 4 + readInt(bytes, offset);
        Background.groundImage = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        offset += 4 + readInt(bytes, offset);
        if (levelIndex < 512) {
            Hud.mapImage = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
        }
        else {
            Hud.mapImage = Main.instance.loadImage("/maplvl512.png");
        }
        offset += 4 + readInt(bytes, offset);
        // Indices 9..17, and 521..529 in the upper sequence, carry one extra chunk before the
        // level table.
        if (levelIndex > 8 && levelIndex < 18) {
            offset += 4 + readInt(bytes, offset);
        }
        if (levelIndex >= 512 && levelIndex - 512 > 8 && levelIndex - 512 < 18) {
            offset += 4 + readInt(bytes, offset);
        }
        // The level table is stored as big-endian 16-bit values, unlike the little-endian length
        // prefixes. Bytes 01 F4 give 500. An odd trailing byte is dropped.
        final byte[] tableBytes = new byte[readInt(bytes, offset)];
        System.arraycopy(bytes, offset + 4, tableBytes, 0, readInt(bytes, offset));
        levelData = new short[tableBytes.length / 2];
        for (int index = 0; index < levelData.length; ++index) {
            levelData[index] = (short) ((toUnsigned(tableBytes[index << 1]) << 8) + toUnsigned(tableBytes[(index << 1) + 1]));
        }
        offset += 4 + readInt(bytes, offset);
        // Indices 0..8, and 512..520, have one more chunk after the table.
        if (levelIndex < 9) {
            offset += 4 + readInt(bytes, offset);
        }
        if (levelIndex >= 512 && levelIndex - 512 < 9) {
            offset += 4 + readInt(bytes, offset);
        }
        if (levelIndex == 255) {
            // Index 255 has one extra 4-byte field here, skipped without reading it.
            offset += 4;
        }
        // A single byte holds the number of variant images, followed by that many length-prefixed
        // images. The count is read as a signed byte, so values above 127 would be negative.
        Obstacles.variantImages = new Image[bytes[offset++]];
        for (int index = 0; index < Obstacles.variantImages.length; ++index) {
            Obstacles.variantImages[index] = Image.createImage(bytes, offset + 4, readInt(bytes, offset));
            offset += 4 + readInt(bytes, offset);
        }
        Hud.resetState();
        // The upper sequence overrides table entry 6 before it is passed to Background.init. The
        // first stage gets 500 and later stages get 1000.
        if (levelIndex == 512) {
            levelData[6] = 500;
        }
        else if (levelIndex > 512) {
            levelData[6] = 1000;
        }
        Background.init(fileIndex, levelData[6], levelData[3], levelData[4], levelData[0], levelData[1], levelData[2]);
        // Adds a third to the table value, e.g. 30 becomes 40. The integer division rounds down.
        final int groundOffset = levelData[5] + levelData[5] / 3;
        // The camera starts one view width to the left of the origin.
        Player.cameraX = -Player.viewWidth;
        Player.cameraY = Viewport.screenHeight - Player.viewHeight - Background.groundImage.getHeight() + groundOffset;
        Player.maxScroll = 0;
        Player.moveDivisor = 6;
        // A player with no lives left gets one back, except on index 255 and above.
        if (Player.lives == 0 && levelIndex < 255) {
            Player.lives = 1;
        }
        Player.aimAngle = 64;
        Player.targetAngle = 64;
        Player.aimLimit = 64;
        Player.targetX = Viewport.screenWidth / 2;
        Player.targetY = Player.cameraY + 8 - 220;
        Player.atTarget = false;
        // 8 records of 5 ints. Field 0 marks the record in use; drawWorld draws a record only when
        // it is 1.
        Player.entries = new int[40];
        for (int k = 0; k < 8; ++k) {
            Player.entries[k * 5] = 0;
        }
        Player.entryCount = 0;
        Player.animTick = Player.animRate;
        Player.markerTimer = 16;
        // Upgrade levels shorten these timers, e.g. bonusLevel 1 gives 24 and 3 gives 14;
        // spinLevel 1 gives 20 and 3 gives 16.
        Player.bonusTimer = 24 - (Player.bonusLevel - 1) * 5;
        Player.spinTimer = 20 - ((Player.spinLevel - 1) << 1);
        Player.enemyOffset = 0;
        Player.blinkPhase = 0;
        Player.blinkStep = 1;
        Player.tickStep = 1;
        Player.pauseTimer = 0;
        Player.hitTimer = 0;
        Enemies.initFromTable(levelData);
        LevelScript.load(levelData, 11 + levelData[10]);
        Obstacles.resetLayout(levelData[5], levelData[8]);
        Shots.init();
        Particles.reset();
        Items.reset();
        // & 0xFF maps the upper sequence back onto 0..255, e.g. 514 gives 2.
        SpecialWeapon.setLevelIndex(levelIndex & 0xFF);
        flags = 1;
        if (levelIndex != 255) {
            if (levelIndex < 512) {
                // + binds tighter than &, so this shows (levelIndex + 1) & 0xFF: level 0 reads as
                // 1, and 512 also shows 1.
                setTitle(Main.instance.getText(26) + " " + (levelIndex + 1 & 0xFF), Main.instance.getText(27 + (levelIndex & 0xFF)));
            }
            else {
                setTitle(Main.instance.getText(15) + " - " + (levelIndex + 1 & 0xFF), null);
            }
        }
        else {
            setTitle(Main.instance.getText(138), null);
        }
        // Zero makes drawWorld restart its frame timing, so load time is not counted as play time.
        lastFrameTime = 0L;
        cooldownTimer = 0;
        Main.setSoftkeys(false, true, 3);
        Sound.play(2);
        return true;
    }
    
    /**
     * Drops every per-level buffer and image so the next loadLevel starts from nulls. After this,
     * drawWorld and updateMenu must not run until a new level is loaded.
     */
    public static void unloadLevel() {
        levelData = null;
        SpecialWeapon.reset();
        Items.releaseMessages();
        Shots.release();
        Particles.particleData = null;
        Obstacles.slots = null;
        Main.clearArray(Obstacles.variantImages);
        Obstacles.variantImages = null;
        LevelScript.data = null;
        LevelScript.offsets = null;
        LevelScript.timers = null;
        Enemies.releaseAll();
        Player.entries = null;
        Background.release();
        Hud.releaseMap();
    }
    
    /**
     * Returns true when the rectangles overlap or share an edge. x1=0, w1=10 and x2=10 touch and
     * count as a hit. Each test only rejects a box lying wholly before the other on one axis.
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
     * Shown only when option SaveData.values[3] is 1. Bit 0x20 holds the game in the message panel
     * until it is tapped away in updateMenu.
     */
    public static void showMessage(final int textId) {
        if (SaveData.values[3] == 1) {
            Ui.wrapText(Main.instance.getText(textId), Viewport.screenWidth - 340);
            flags |= 0x20;
        }
    }
    
    /**
     * Does nothing if the menu is already open, so repeated back presses or long frame gaps do not
     * reset its state or stop sound twice.
     */
    public static void openMenu() {
        if (active) {
            return;
        }
        active = true;
        subState = 0;
        Sound.stopAll();
        menuChoice = -1;
        Main.setSoftkeys(false, true, 2);
    }
    
    private static void closeMenu() {
        active = false;
        Main.setSoftkeys(false, true, 3);
    }
    
    /**
     * Starts the end-of-level run once the scroll passes its target. Bit 0x2 keeps it to one
     * trigger. The target moves on by half a screen plus half the pit width minus 8, e.g. 320 + 50
     * - 8 = 362 on a 640 px screen.
     */
    public static void completeLevel() {
        if (Background.scrollX > Background.scrollTarget && (flags & 0x2) == 0x0) {
            Player.animTick = Player.animRate;
            Background.scrollTarget += Viewport.screenWidth / 2 + Obstacles.pitImage.getWidth() / 2 - 8;
            // Only the normal run places the pit obstacle at the screen's right edge; the upper
            // sequence just keeps scrolling.
            if (levelIndex < 512) {
                Obstacles.activeKind = 3;
                Obstacles.activeIndex = 0;
                Obstacles.hurdleX = Viewport.screenWidth;
                Obstacles.activeWidth = Obstacles.pitImage.getWidth();
            }
            flags |= 0x2;
            Main.setSoftkeys(false, false, -1);
        }
    }
    
    /**
     * One gameplay frame. Returns -1 to stay in the level, otherwise the next state. Any of bits
     * 0x1..0x8 in flags block the pause menu and firing and hide the softkeys.
     */
    public static int updateMenu() {
        ++Ui.frameCounter;
        Main.setSoftkeys(false, true, 3);
        if ((flags & 0xF) != 0x0) {
            Hud.dirtyFlags |= 9;
            Main.setSoftkeys(false, false, -1);
        }
        if ((flags & 0x20) != 0x0) {
            Hud.dirtyFlags |= 8;
            Main.setSoftkeys(false, false, -1);
            // A tap on the message panel's button dismisses it. Gameplay stays frozen while bit
            // 0x20 is set.
            if (TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY) != -1) {
                Main.setSoftkeys(false, true, 3);
                flags &= 0xFFFFFFDF;
                Main.clearArray(Ui.textLines);
                Ui.textLines = null;
                Hud.dirtyFlags = 9;
            }
            return -1;
        }
        if (active) {
            Main.setSoftkeys(false, true, 2);
            Hud.dirtyFlags |= 9;
            // Menu touch handling: while the pointer is down, the zone under it becomes the
            // highlighted choice. Once the pointer lifts (pointerX is -1), the last highlighted
            // choice is acted on. Lifting outside every zone leaves -1, so nothing happens.
            switch (subState) {
                case 0: {
                    if ((Main.keysPressed2 & 0x40000) != 0x0) {
                        closeMenu();
                        break;
                    }
                    if (menuChoice == -1) {
                        menuChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                        break;
                    }
                    if (Viewport.pointerX != -1) {
                        menuChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                        break;
                    }
                    // Choices match the zones added in drawMenu for the top menu, in the same
                    // order.
                    switch (menuChoice) {
                        case 0: {
                            menuAction = -1;
                            subState = 1;
                            break;
                        }
                        case 1: {
                            if (levelIndex == 255) {
                                Ui.wrapText(Main.instance.getText(100), Viewport.screenWidth - 340);
                                subChoice = -1;
                                subState = 3;
                                break;
                            }
                            Ui.wrapText(Main.instance.getText(99), Viewport.screenWidth - 340);
                            subChoice = -1;
                            subState = 3;
                            break;
                        }
                        case 2: {
                            Ui.wrapText(Main.instance.getText(101), Viewport.screenWidth - 340);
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
                        menuAction = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else if (Viewport.pointerX != -1) {
                        menuAction = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else {
                        // Values match the touch zone ids in drawMenu's options page. 0..2 toggle
                        // a row; 3/4, 5/6 and 7/8 force that row on or off. Each change is saved
                        // at once.
                        switch (menuAction) {
                            case 0: {
                                if (Main.screen.isEnabled()) {
                                    Main.screen.setEnabled(false);
                                }
                                else {
                                    Main.screen.setEnabled(true);
                                    Sound.play(6);
                                }
                                SaveData.save();
                                break;
                            }
                            case 1: {
                                if (Main.instance.isVibrationEnabled()) {
                                    SaveData.values[2] = 0;
                                    Main.instance.setVibrationEnabled(false);
                                }
                                else {
                                    SaveData.values[2] = 1;
                                    Main.instance.setVibrationEnabled(true);
                                    Main.instance.vibrate2(250);
                                }
                                SaveData.save();
                                break;
                            }
                            case 2: {
                                if (SaveData.values[3] == 1) {
                                    SaveData.values[3] = 0;
                                }
                                else {
                                    SaveData.values[3] = 1;
                                }
                                SaveData.save();
                                break;
                            }
                            case 3: {
                                if (!Main.screen.isEnabled()) {
                                    Main.screen.setEnabled(true);
                                    Sound.play(6);
                                    SaveData.save();
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (Main.screen.isEnabled()) {
                                    Main.screen.setEnabled(false);
                                    SaveData.save();
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                if (!Main.instance.isVibrationEnabled()) {
                                    SaveData.values[2] = 1;
                                    Main.instance.setVibrationEnabled(true);
                                    Main.instance.vibrate2(250);
                                    SaveData.save();
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (Main.instance.isVibrationEnabled()) {
                                    Main.instance.setVibrationEnabled(false);
                                    SaveData.values[2] = 0;
                                    SaveData.save();
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                SaveData.values[3] = 1;
                                SaveData.save();
                                break;
                            }
                            case 8: {
                                SaveData.values[3] = 0;
                                SaveData.save();
                                break;
                            }
                        }
                        // Cleared after acting, so one release triggers one action.
                        menuAction = -1;
                        break;
                    }
                    // Back is checked on every frame of this page, even one that just applied an
                    // action.
                    if ((Main.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        subState = 0;
                        break;
                    }
                    break;
                }
                // Confirmation dialog for menu choice 1: choice 0 accepts, 1 returns to the top
                // menu.
                case 3: {
                    if (subChoice == -1) {
                        subChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else if (Viewport.pointerX != -1) {
                        subChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else if (subChoice == 0) {
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 5;
                        return 6;
                    }
                    else {
                        menuChoice = -1;
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 0;
                    }
                    if ((Main.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 0;
                        break;
                    }
                    break;
                }
                // Confirmation for menu choice 2. The state returned depends on where the player
                // is: the first level, index 255, the normal run (which also resets progress to 0
                // and clears saved data), or the upper sequence.
                case 4: {
                    if (subChoice == -1) {
                        subChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else if (Viewport.pointerX != -1) {
                        subChoice = TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY);
                    }
                    else if (subChoice == 0) {
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 5;
                        if (levelIndex == 0) {
                            Hud.resetLevel();
                            Items.refreshSlots();
                            Player.resetState();
                            Enemies.resetCounters();
                            return 14;
                        }
                        if (levelIndex == 255) {
                            return 9;
                        }
                        if (levelIndex < 512) {
                            Hud.resetLevel();
                            Player.resetState();
                            levelIndex = 0;
                            SaveData.reset();
                            return 16;
                        }
                        return 10;
                    }
                    else {
                        menuChoice = -1;
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 0;
                    }
                    if ((Main.keysPressed2 & 0x40000) != 0x0) {
                        menuChoice = -1;
                        Main.clearArray(Ui.textLines);
                        Ui.textLines = null;
                        subState = 0;
                        break;
                    }
                    break;
                }
            }
            return -1;
        }
        // Turns a touch on a zone into a one-shot 0x20 press. The first frame sets pressed, the
        // next clears pressed and sets held. Held then blocks new presses until the touch leaves
        // every zone.
        if (Viewport.pointerX != -1) {
            if (TouchZones.hitTest(Viewport.pointerX, Viewport.pointerY) != -1) {
                if ((Main.keysHeld & 0x20) == 0x0) {
                    if ((Main.keysPressed2 & 0x20) == 0x0) {
                        Main.keysPressed2 |= 0x20;
                    }
                    else {
                        Main.keysPressed2 &= 0xFFFFFFDF;
                        Main.keysHeld |= 0x20;
                    }
                }
            }
            else {
                Main.keysPressed2 &= 0xFFFFFFDF;
                Main.keysHeld &= 0xFFFFFFDF;
            }
        }
        // Back opens the pause menu only during normal play, not while any of flags 0x1..0x8 are
        // set.
        if ((Main.keysPressed2 & 0x40000) != 0x0 && (flags & 0xF) == 0x0) {
            openMenu();
            return -1;
        }
        // The module update order is fixed. Collisions further down read the positions these calls
        // just produced.
        Player.updateScene();
        Items.updateItems();
        Enemies.updateEnemies();
        SpecialWeapon.update();
        LevelScript.tick();
        Shots.update();
        Particles.update();
        // The scroll advances 3 px per frame until it passes scrollTarget, which also triggers
        // completeLevel's end run.
        if (Background.scrollX <= Background.scrollTarget) {
            Background.scrollX += 3;
        }
        Obstacles.update();
        Hud.update();
        // With Ui.cheatActive, a tap on the status bar or key 0x800 ends the level with kills and
        // spawns set to 1, so results show 100%. One upgrade is granted based on levelIndex,
        // within the same caps as normal play.
        if (Ui.cheatActive) {
            if (Main.pointerX != -1 && Main.pointerY < Hud.statusBar.getHeight()) {
                Enemies.normalKills = 1;
                Enemies.spawnedCount = 1;
                if ((levelIndex & 0x1) == 0x0 && Player.shotCount < 5 && Player.shotCount - 1 <= levelIndex / 2) {
                    ++Player.shotCount;
                    ++Player.animRate;
                }
                if (levelIndex % 3 == 1 && Player.shotPower < 6) {
                    ++Player.shotPower;
                }
                if (levelIndex % 3 == 2 && Player.shotRange < 12) {
                    ++Player.shotRange;
                }
                return 11;
            }
            if ((Main.keysPressed2 & 0x800) != 0x0) {
                Enemies.normalKills = 1;
                Enemies.spawnedCount = 1;
                if ((levelIndex & 0x1) == 0x0 && Player.shotCount < 5 && Player.shotCount - 1 <= levelIndex / 2) {
                    ++Player.shotCount;
                    ++Player.animRate;
                }
                if (levelIndex % 3 == 1 && Player.shotPower < 6) {
                    ++Player.shotPower;
                }
                if (levelIndex % 3 == 2 && Player.shotRange < 12) {
                    ++Player.shotRange;
                }
                return 11;
            }
            // Key 0x1 raises every upgrade to its maximum and sets levelIndex to 17.
            if ((Main.keysPressed2 & 0x1) != 0x0) {
                Enemies.normalKills = 1;
                Enemies.spawnedCount = 1;
                Player.shotCount = 5;
                Player.animRate = 24;
                Player.shotPower = 6;
                Player.shotRange = 12;
                levelIndex = 17;
                Player.enemyCount = 3;
                Player.bonusLevel = 3;
                Player.spinLevel = 3;
                Player.markerLevel = 3;
                Player.flagLevel = 3;
                Player.badgeLevel = 3;
                return 11;
            }
            if ((Main.keysPressed2 & 0x400) != 0x0) {
                Background.scrollX += 1000;
            }
            if ((Main.keysPressed2 & 0x2) != 0x0) {
                Hud.megaCharge = 100;
            }
            // Firing never spends coins or uses the cooldown here.
            if ((Main.keysPressed2 & 0x10020) != 0x0 && (flags & 0xF) == 0x0 && (!SpecialWeapon.enabledFlag || SpecialWeapon.repeatFlag)) {
                if (!SpecialWeapon.enabledFlag) {
                    LevelScript.advance();
                    Shots.startFx(0, 0, 3, 0, 0, 65535);
                }
                else {
                    // Strength grows with the level, e.g. level 4 gives 75 * 3 = 225. 65535 is
                    // used when the special weapon is off.
                    Shots.startFx(0, 0, 3, 0, 0, 75 * ((levelIndex & 0xFF) / 2 + 1));
                }
                Particles.spawn(0, 0, 1, 0);
                Obstacles.resetBanner();
            }
        }
        else if ((Main.keysPressed2 & 0x10020) != 0x0 && (flags & 0xF) == 0x0 && (!SpecialWeapon.enabledFlag || SpecialWeapon.repeatFlag)) {
            // Each shot costs one coin and starts a 50-frame cooldown. With no coins left, the HUD
            // flashes instead.
            if (Hud.coinCount > 0 && cooldownTimer == 0 && SpecialWeapon.cooldown == 0) {
                --Hud.coinCount;
                if (!SpecialWeapon.enabledFlag) {
                    LevelScript.advance();
                    Shots.startFx(0, 0, 3, 0, 0, 65535);
                }
                else {
                    Shots.startFx(0, 0, 3, 0, 0, 75 * ((levelIndex & 0xFF) / 2 + 1));
                }
                Particles.spawn(0, 0, 1, 0);
                Obstacles.resetBanner();
                cooldownTimer = 50;
            }
            else if (Hud.coinCount == 0 && cooldownTimer == 0 && SpecialWeapon.cooldown == 0) {
                Hud.startFlash();
            }
        }
        if (cooldownTimer > 0) {
            --cooldownTimer;
        }
        Shots.tickFx();
        Enemies.checkCollisions();
        SpecialWeapon.poll();
        Player.checkCollisions();
        // Bit 0x8 pauses item collisions, as it also pauses the level clock in drawWorld.
        if ((flags & 0x8) == 0x0) {
            Items.checkCollisions();
        }
        Shots.updateFx();
        scrollTitle();
        // Finished once the scroll passes the target with the end-run bit set. The upper sequence
        // moves to its next stage (state 8) until stage 19, then clamps to 530 and leaves with 12.
        // The normal run goes to the results screen (11).
        if (Background.scrollX > Background.scrollTarget && (flags & 0x2) != 0x0) {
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
            // Bit 0x10 ends the level with state 13 instead.
            if ((flags & 0x10) != 0x0) {
                return 13;
            }
            return -1;
        }
    }
    
    /**
     * Draws back to front: sky, banner, mid layer, hurdles and ground, then the rest. Afterwards
     * it times the frame for the level clock.
     */
    private static void drawWorld(final Graphics graphics) {
        graphics.setClip(0, Hud.statusBar.getHeight(), Viewport.screenWidth, Viewport.screenHeight - Hud.statusBar.getHeight());
        // Parallax: sky moves at 1/16 of scrollX, mid at 1/2 and ground at full speed. The
        // negative modulo start keeps the first tile touching the left edge, and do-while draws at
        // least one tile.
        int skyX = -(Background.scrollX >> 4) % Background.skyImage.getWidth();
        do {
            graphics.drawImage(Background.skyImage, skyX, Background.skyY, 20);
            skyX += Background.skyImage.getWidth();
        } while (skyX < Viewport.screenWidth);
        if (Background.overlayImage != null) {
            // >> binds looser than -, so x is a quarter of the free width, e.g. (640 - 240) >> 2 =
            // 100. y is likewise (skyY + height difference) >> 2.
            graphics.drawImage(Background.overlayImage, Viewport.screenWidth - Background.overlayImage.getWidth() >> 2, Background.skyY + (Background.skyImage.getHeight() - Background.overlayImage.getHeight()) >> 2, 20);
        }
        Enemies.drawSubmerged(graphics);
        // -10000 marks the banner as hidden.
        if (Obstacles.bannerY != -10000) {
            graphics.drawImage(Obstacles.shadowImage, Obstacles.bannerX / 4 + Obstacles.bannerImage.getWidth() - Obstacles.shadowImage.getWidth(), Obstacles.bannerY + Obstacles.bannerImage.getHeight(), 20);
            // Transform 2 is Sprite.TRANS_MIRROR. Each image is drawn once plain and once mirrored
            // beside it to make a symmetric pair.
            graphics.drawRegion(Obstacles.shadowImage, 0, 0, Obstacles.shadowImage.getWidth(), Obstacles.shadowImage.getHeight(), 2, Obstacles.bannerX / 4 + Obstacles.bannerImage.getWidth(), Obstacles.bannerY + Obstacles.bannerImage.getHeight(), 20);
            graphics.drawImage(Obstacles.bannerImage, Obstacles.bannerX / 4, Obstacles.bannerY + Obstacles.flashTimer, 20);
            graphics.drawRegion(Obstacles.bannerImage, 0, 0, Obstacles.bannerImage.getWidth(), Obstacles.bannerImage.getHeight(), 2, Obstacles.bannerX / 4 + Obstacles.bannerImage.getWidth(), Obstacles.bannerY + Obstacles.flashTimer, 20);
        }
        int midX = -(Background.scrollX >> 1) % Background.midImage.getWidth();
        do {
            graphics.drawImage(Background.midImage, midX, Background.midY, 20);
            midX += Background.midImage.getWidth();
        } while (midX < Viewport.screenWidth);
        // On levels 8 and 17 (modulo 256) and index 255, hurdles sit behind the ground layer,
        // except for activeKind 3, which is drawn in front. All other levels draw them in front.
        if (((levelIndex & 0xFF) == 0x8 || (levelIndex & 0xFF) == 0x11 || levelIndex == 255) && Obstacles.activeKind != 3) {
            Obstacles.paintHurdles(graphics);
        }
        int groundX = -Background.scrollX % Background.groundImage.getWidth();
        do {
            graphics.drawImage(Background.groundImage, groundX, Background.groundY, 20);
            groundX += Background.groundImage.getWidth();
        } while (groundX < Viewport.screenWidth);
        if ((levelIndex & 0xFF) == 0x8 || (levelIndex & 0xFF) == 0x11 || levelIndex == 255) {
            if (Obstacles.activeKind == 3) {
                Obstacles.paintHurdles(graphics);
            }
        }
        else {
            Obstacles.paintHurdles(graphics);
        }
        // Obstacle slots are 3 ints: kind (-1 means empty), x, and a counter. The counter divided
        // by 12 picks one of 3 cloud frames.
        int slot = 0;
        int slotOffset = 0;
        while (slot < Obstacles.slotCount) {
            if (Obstacles.slots[slotOffset] != -1) {
                if (Obstacles.slots[slotOffset] < 5) {
                    graphics.drawRegion(Obstacles.stoneImage, Obstacles.stoneImage.getWidth() / 2 * Obstacles.slots[slotOffset], 0, Obstacles.stoneImage.getWidth() / 2, Obstacles.stoneImage.getHeight(), 0, Obstacles.slots[slotOffset + 1], Obstacles.hurdleBaseY + 4, 20);
                }
                else {
                    graphics.drawRegion(Obstacles.cloudImage, Obstacles.cloudImage.getWidth() / 3 * (Obstacles.slots[slotOffset + 2] / 12), 0, Obstacles.cloudImage.getWidth() / 3, Obstacles.cloudImage.getHeight(), 0, Obstacles.slots[slotOffset + 1], Obstacles.hurdleBaseY + 4, 20);
                }
            }
            ++slot;
            slotOffset += 3;
        }
        // On levels 4 and 13 (modulo 256) the special weapon is drawn over the player instead of
        // under.
        if ((levelIndex & 0xFF) != 0x4 && (levelIndex & 0xFF) != 0xD) {
            SpecialWeapon.render(graphics);
        }
        Player.paint(graphics);
        if ((levelIndex & 0xFF) == 0x4 || (levelIndex & 0xFF) == 0xD) {
            SpecialWeapon.render(graphics);
        }
        Enemies.drawEnemies(graphics);
        int particle = 0;
        int particleOffset = 0;
        // Particle records are 7 ints. Field 0 is the type (-1 means free), fields 1 and 2 are the
        // position, and field 4 is the frame. A negative frame skips drawing.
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
                        // Type 1 is a full-screen flash. Its frame picks the color, and frames
                        // outside 0..7 keep whatever color was set last.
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
                            graphics.fillRect(0, 0, Viewport.screenWidth, Viewport.screenHeight);
                            break;
                        }
                        case 2:
                        case 10: {
                            frameSize = 12;
                            graphics.drawRegion(Particles.smallSparkImage, frameSize * Particles.particleData[particleOffset + 4], 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 5: {
                            frameSize = 12;
                            // The frame advances every 3 ticks, so tick 7 shows frame 2.
                            graphics.drawRegion(Particles.smallSparkImage, frameSize * (Particles.particleData[particleOffset + 4] / 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 6: {
                            frameSize = 24;
                            graphics.drawRegion(Particles.sparkImage, frameSize * (Particles.particleData[particleOffset + 4] / 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 7: {
                            graphics.drawImage(Particles.puffImage, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                        case 8: {
                            frameSize = 36;
                            // Picks a random frame on every draw, so this particle flickers.
                            graphics.drawRegion(Particles.blastImage, frameSize * (Math.abs(Enemies.random.nextInt()) % 3), 0, frameSize, frameSize, 0, Particles.particleData[particleOffset + 1], Particles.particleData[particleOffset + 2], 20);
                            break;
                        }
                    }
                }
            }
            ++particle;
            particleOffset += 7;
        }
        Shots.paint(graphics);
        Items.drawItems(graphics);
        // The aim marker is hidden while any of flags 0x2, 0x4 or 0x8 are set. blinkPhase >> 1
        // picks one of its 3 frames.
        if ((flags & 0xE) == 0x0) {
            final int frameWidth = Player.spareImage2.getWidth() / 3;
            final int height = Player.spareImage2.getHeight();
            graphics.drawRegion(Player.spareImage2, (Player.blinkPhase >> 1) * frameWidth, 0, frameWidth, height, 0, Player.targetX - (frameWidth >> 1), Player.targetY - (height >> 1), 20);
        }
        int entry = 0;
        int entryOffset = 0;
        while (entry < Player.entryCount) {
            if (Player.entries[entryOffset] == 1) {
                graphics.drawImage(Player.spareImage, Player.entries[entryOffset + 1], Player.entries[entryOffset + 2], 20);
            }
            ++entry;
            entryOffset += 5;
        }
        graphics.setClip(0, 0, Viewport.screenWidth, Viewport.screenHeight);
        Hud.paint(graphics);
        // The title wipes in by widening the clip (line1Reveal), then wipes out by moving its left
        // edge (line1Hide). With two lines, space for 3 rows is reserved and line 2 sits two rows
        // down.
        if (line1Text != null) {
            int rows = 1;
            if (line2Text != null) {
                rows = 3;
            }
            final int textY = (Viewport.screenHeight - (Ui.fontImage14.getHeight() + 4) * rows) / 2;
            final int textX = (Viewport.screenWidth - Ui.measureText(line1Text)) / 2;
            graphics.setClip(textX + line1Hide, textY, line1Reveal, Ui.fontImage14.getHeight() + 4);
            Ui.drawText(graphics, line1Text, textX, textY);
            if (line2Text != null) {
                final int text2X = (Viewport.screenWidth - Ui.measureText(line2Text)) / 2;
                final int text2Y = textY + (Ui.fontImage14.getHeight() + 4 << 1);
                graphics.setClip(text2X + line2Hide, text2Y, line2Reveal, Ui.fontImage14.getHeight() + 4);
                Ui.drawText(graphics, line2Text, text2X, text2Y);
            }
            graphics.setClip(0, 0, Viewport.screenWidth, Viewport.screenHeight);
        }
        // Times the level only while playing (Main.state2 == 8, menu closed). The first frame
        // after a reset only stores the time.
        if (!active && Main.state2 == 8) {
            if (lastFrameTime == 0L) {
                lastFrameTime = System.currentTimeMillis();
                return;
            }
            final int elapsed = (int)(System.currentTimeMillis() - lastFrameTime);
            lastFrameTime = System.currentTimeMillis();
            // a long gap between frames means the game was suspended
            if (elapsed >= 2000) {
                openMenu();
                return;
            }
            if ((flags & 0x8) == 0x0) {
                // Bit 0x8 stops the level clock.
                Hud.elapsedMillis += elapsed;
            }
        }
    }
    
    /**
     * Starts a new title wipe, replacing any title still showing. A null first line shows nothing.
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
    
    /**
     * Called once per frame. Each line is revealed 6 px at a time, and line 2 only after line 1 is
     * complete. After 40 frames fully shown, each is hidden 6 px at a time, and then both are
     * cleared.
     */
    private static void scrollTitle() {
        if (line1Text == null) {
            return;
        }
        if (line1Reveal < Ui.measureText(line1Text)) {
            line1Reveal += 6;
        }
        else {
            line1Reveal = Ui.measureText(line1Text);
            if (line2Text != null) {
                if (line2Reveal < Ui.measureText(line2Text)) {
                    line2Reveal += 6;
                }
                else {
                    line2Reveal = Ui.measureText(line2Text);
                    --lingerTimer;
                }
            }
            else if ((flags & 0x8) == 0x0) {
                --lingerTimer;
            }
        }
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
     * Draws the world, then whichever overlay is active. Each overlay resets TouchZones, so the
     * zones always match what was drawn this frame.
     */
    public static void drawMenu(final Graphics graphics) {
        drawWorld(graphics);
        if ((flags & 0x20) != 0x0) {
            final int panelY = Ui.drawMessagePanel(graphics, 125, Viewport.screenWidth - 250, Main.instance.getText(185), 1);
    
            Ui.drawCenteredButton(graphics, panelY, 120, true, Main.instance.getText(126));
            TouchZones.count = 0;
            TouchZones.addCentered(panelY, 120, Ui.buttonBracket.getHeight(), 0);
        }
        else if (active) {
            // Keeps the level clock reset while the menu is open, so time in the menu never
            // counts.
            lastFrameTime = 0L;
            switch (subState) {
                case 0: {
                    int top = (Viewport.screenHeight - 262) / 2;
                    Ui.drawCenteredDialogRow(graphics, top, Viewport.screenWidth - 260, 262);
                    final String title = Main.instance.getText(137);
                    Ui.drawText(graphics, title, (Viewport.screenWidth - Ui.measureText(title)) / 2, top + 37);
                    top += 75;
    
                    Ui.drawCenteredButton(graphics, top, Viewport.screenWidth / 2, menuChoice == 0, Main.instance.getText(8));
    
                    Ui.drawCenteredButton(graphics, top + 38, Viewport.screenWidth / 2, menuChoice == 1, Main.instance.getText(4));
    
                    Ui.drawCenteredButton(graphics, top + 76, Viewport.screenWidth / 2, menuChoice == 2, Main.instance.getText(5));
    
                    Ui.drawCenteredButton(graphics, top + 114, Viewport.screenWidth / 2, menuChoice == 3, Main.instance.getText(11));
    
                    TouchZones.count = 0;
                    TouchZones.addCentered(top, Viewport.screenWidth / 2, Ui.buttonBracket.getHeight(), 0);
                    TouchZones.addCentered(top + 38, Viewport.screenWidth / 2, Ui.buttonBracket.getHeight(), 1);
                    TouchZones.addCentered(top + 76, Viewport.screenWidth / 2, Ui.buttonBracket.getHeight(), 2);
                    TouchZones.addCentered(top + 114, Viewport.screenWidth / 2, Ui.buttonBracket.getHeight(), 3);
                    break;
                }
                case 1: {
                    final int left = (Viewport.screenWidth - 400) / 2;
                    int top = (Viewport.screenHeight - 261) / 2;
                    Ui.drawDialogPanel(graphics, left, top, 400, 261);
                    final String title = Main.instance.getText(8);
                    Ui.drawText(graphics, title, (Viewport.screenWidth - Ui.measureText(title)) / 2, top + 37);
                    top += 112;
                    graphics.setFont(Ui.boldFont);
    
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(Main.instance.getText(2), left + 285 + Ui.checkedIcon.getWidth() / 4 - Ui.boldFont.stringWidth(Main.instance.getText(0)) / 2 + 1, top - (Ui.boldFont.getHeight() + Ui.boldFont.getHeight() / 3) + 1, 20);
                    graphics.drawString(Main.instance.getText(3), left + 325 + Ui.checkedIcon.getWidth() / 4 - Ui.boldFont.stringWidth(Main.instance.getText(1)) / 2 + 1, top - (Ui.boldFont.getHeight() + Ui.boldFont.getHeight() / 3) + 1, 20);
    
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(Main.instance.getText(2), left + 285 + Ui.checkedIcon.getWidth() / 4 - Ui.boldFont.stringWidth(Main.instance.getText(0)) / 2, top - (Ui.boldFont.getHeight() + Ui.boldFont.getHeight() / 3), 20);
                    graphics.drawString(Main.instance.getText(3), left + 325 + Ui.checkedIcon.getWidth() / 4 - Ui.boldFont.stringWidth(Main.instance.getText(1)) / 2, top - (Ui.boldFont.getHeight() + Ui.boldFont.getHeight() / 3), 20);
    
                    Ui.drawButton(graphics, left + 30, top, 200, menuAction == 0, Main.instance.getText(18));
                    if (Main.screen.isEnabled()) {
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top);
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top);
                    }
                    else {
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top);
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top);
                    }
                    Ui.drawButton(graphics, left + 30, top + 38, 200, menuAction == 1, Main.instance.getText(19));
                    if (Main.instance.isVibrationEnabled()) {
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top + 38);
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top + 38);
                    }
                    else {
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top + 38);
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top + 38);
                    }
                    Ui.drawButton(graphics, left + 30, top + 76, 200, menuAction == 2, Main.instance.getText(95));
                    if (SaveData.values[3] == 1) {
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top + 76);
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top + 76);
                    }
                    else {
                        Main.drawImageRegion(Ui.checkedIcon, Ui.checkedIcon.getWidth() / 2, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 285, top + 76);
                        Main.drawImageRegion(Ui.checkedIcon, 0, 0, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), graphics, left + 325, top + 76);
                    }
                    // Zone ids here are the menuAction values handled in updateMenu: the label
                    // button toggles, and the two icons at +285 and +325 set on and off.
                    TouchZones.count = 0;
                    TouchZones.add(left + 30, top, 200, Ui.buttonBracket.getHeight(), 0);
                    TouchZones.add(left + 285, top, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 3);
                    TouchZones.add(left + 325, top, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 4);
                    TouchZones.add(left + 30, top + 38, 200, Ui.buttonBracket.getHeight(), 1);
                    TouchZones.add(left + 285, top + 38, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 5);
                    TouchZones.add(left + 325, top + 38, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 6);
                    TouchZones.add(left + 30, top + 76, 200, Ui.buttonBracket.getHeight(), 2);
                    TouchZones.add(left + 285, top + 76, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 7);
                    TouchZones.add(left + 325, top + 76, Ui.checkedIcon.getWidth() / 2, Ui.checkedIcon.getHeight(), 8);
                    break;
                }
                case 3: {
                    final int panelY = Ui.drawMessagePanel(graphics, 125, Viewport.screenWidth - 250, Main.instance.getText(131), 2);
    
                    Ui.drawCenteredButton(graphics, panelY, Viewport.screenWidth / 4, subChoice == 0, Main.instance.getText(0));
    
                    Ui.drawCenteredButton(graphics, panelY + 38, Viewport.screenWidth / 4, subChoice == 1, Main.instance.getText(1));
    
                    TouchZones.count = 0;
                    TouchZones.addCentered(panelY, Viewport.screenWidth / 4, Ui.buttonBracket.getHeight(), 0);
                    TouchZones.addCentered(panelY + 38, Viewport.screenWidth / 4, Ui.buttonBracket.getHeight(), 1);
                    break;
                }
                case 4: {
                    final int panelY = Ui.drawMessagePanel(graphics, 125, Viewport.screenWidth - 250, Main.instance.getText(5), 2);
    
                    Ui.drawCenteredButton(graphics, panelY, Viewport.screenWidth / 4, subChoice == 0, Main.instance.getText(0));
    
                    Ui.drawCenteredButton(graphics, panelY + 38, Viewport.screenWidth / 4, subChoice == 1, Main.instance.getText(1));
    
                    TouchZones.count = 0;
                    TouchZones.addCentered(panelY, Viewport.screenWidth / 4, Ui.buttonBracket.getHeight(), 0);
                    TouchZones.addCentered(panelY + 38, Viewport.screenWidth / 4, Ui.buttonBracket.getHeight(), 1);
                    break;
                }
            }
        }
    }
}
