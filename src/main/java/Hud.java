/*
 * Keeps the game's status-bar state in static fields and redraws the bar in separate sections.
 * update() sets bits in dirtyFlags each frame, and paint() redraws only the flagged sections and
 * clears their bits: 1 is the whole bar, 2 the score or timer area, 4 the mega laser gauge, 8 the
 * whole map and 16 the map pointer. Each paint() also draws the nuke row, the flashing nuke text,
 * the side alert and the danger banner, and rebuilds HitRegions. The images must be loaded through
 * loadImageById, and mapImage set, before paint() or update() runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Displays the game's status bar and on-screen HUD and holds the state it shows:
 * score, survival timer, mega laser charge, nukes, map progress and danger alerts.
 */
public final class Hud {
    public static int score = 0;
    public static Image statusBar;
    private static Image tankIcon;
    private static Image statusCovers;
    public static int spareTanks;
    private static Image megaLaser;
    public static int megaCharge;
    public static int megaFrames;
    private static Image megaMeter;
    private static Image mapPointer;
    private static Image scoreFont;
    /**
     * Pairs of (x offset, width) into scoreFont for glyphs 0 to 9. Each glyph starts where the one
     * before it ends, so digit 3 uses indices 6 and 7 (x 22, width 8). Pair 10 (indices 20 and 21)
     * is the separator drawn between minutes and seconds.
     */
    private static byte[] digitRegions = {0, 9, 9, 5, 14, 8, 22, 8, 31, 9, 41, 8, 49, 9, 58, 8, 66, 9, 75, 9, 84, 6};
    public static Image nukeIcon;
    public static int elapsedMillis;
    public static int nukeCount;
    private static Image dangerBack;
    private static Image danger;
    private static int flashTimer;
    private static boolean dangerShown;
    public static int dirtyFlags;
    private static int pointerX;
    public static Image mapImage;
    private static boolean alertRight;
    private static int alertTimer;

    /**
     * Maps a resource id to one image field. Any id without a case leaves every field unchanged.
     */
    static void loadImageById(int id) {
        switch (id) {
            case 40:
                statusBar = GameCanvas.instance.loadImage("/statusbar.png");
                return;
            case 42:
                statusCovers = GameCanvas.instance.loadImage("/statuscovers.png");
                return;
            case 43:
                mapPointer = GameCanvas.instance.loadImage("/mappointer.png");
                return;
            case 44:
                tankIcon = GameCanvas.instance.loadImage("/tankicon.png");
                return;
            case 45:
                megaLaser = GameCanvas.instance.loadImage("/megalaser.png");
                return;
            case 46:
                megaMeter = GameCanvas.instance.loadImage("/megameter.png");
                return;
            case 47:
                nukeIcon = GameCanvas.instance.loadImage("/nukeicon.png");
                return;
            case 48:
                scoreFont = GameCanvas.instance.loadImage("/scorefont.png");
                return;
            case 49:
                dangerBack = GameCanvas.instance.loadImage("/dangerback.png");
                return;
            case 50:
                danger = GameCanvas.instance.loadImage("/danger.png");
                return;
            default:
        }
    }

    /**
     * Level indices 512 to 1023 start with three nukes and all others with one. It also clears the
     * score and any charge or discharge of the mega laser.
     */
    static void resetLevel() {
        if (LevelScene2.levelIndex >= 512 && LevelScene2.levelIndex < 1024) {
            nukeCount = 3;
        } else {
            nukeCount = 1;
        }
        score = 0;
        megaFrames = 0;
        megaCharge = 0;
    }

    /**
     * Setting dirtyFlags to 9 (bits 1 and 8) forces the whole bar and the whole map to be redrawn
     * on the next paint. Mega state is cleared only during a running discharge, so a partial
     * charge is kept.
     */
    static void resetState() {
        if (LevelScene2.levelIndex < 255) {
            spareTanks = 2;
        } else {
            spareTanks = 0;
            // Index 255 and above get no spare tanks, and the survival timer restarts from zero.
            elapsedMillis = 0;
        }
        flashTimer = 0;
        dangerShown = false;
        alertTimer = 0;
        if (megaFrames != 0) {
            megaFrames = 0;
            megaCharge = 0;
        }
        dirtyFlags = 9;
    }

    static void releaseMap() {
        mapImage = null;
    }

    /*
     * Draws the score with the bitmap digit font
     */
    private static void drawScore(Graphics g) {
        // The first loop finds the highest nonzero decimal place, starting at ten million, so up
        // to eight digits are drawn with no leading zeros. A score of 0 stops at divisor 1 and
        // draws a single 0. Each quotient indexes digitRegions, so it has to stay between 0 and 9.
        int remaining = score;
        int divisor = 10000000;
        int dx = 54;
        for (; remaining / divisor == 0 && divisor != 1; divisor /= 10) {
        }
        // Digits go left to right, and dx grows by each glyph's width. For 305, dx runs 54, then
        // 62 after the 3, then 71 after the 0, then 79 after the 5.
        for (; divisor != 0; divisor /= 10) {
            int digit = remaining / divisor;
            g.drawRegion(scoreFont, digitRegions[digit << 1], 0, digitRegions[(digit << 1) + 1], 17, 0, dx, 7, 20);
            dx += digitRegions[(digit << 1) + 1];
            remaining -= digit * divisor;
        }
    }

    /*
     * Draws the level number with the bitmap digit font
     */
    private static void drawLevelNumber(Graphics g) {
        // Levels display counting from 1, so levelIndex 4 shows "5". In GameCanvas.currentState 11 the
        // number shown is one less.
        int count = LevelScene2.levelIndex + 1 & 0xff;
        int divisor = 10;
        int dx = 446;
        if (GameCanvas.currentState == 11) {
            count--;
        }
        // A single-digit number moves 4 px right.
        if (count < 10) {
            dx += 4;
        }
        for (; count / divisor == 0 && divisor != 1; divisor /= 10) {
        }
        for (; divisor != 0; divisor /= 10) {
            int digit = count / divisor;
            g.drawRegion(scoreFont, digitRegions[digit << 1], 0, digitRegions[(digit << 1) + 1], 17, 0, dx, 7, 20);
            dx += digitRegions[(digit << 1) + 1];
            count -= digit * divisor;
        }
    }

    /*
     * Draws the elapsed time as minutes:seconds with the bitmap digit font
     */
    private static void drawTimer(Graphics g) {
        // For example, 125000 ms gives 125 s, so min is 2 and sec is 5, drawn as 2, the separator,
        // then 0 and 5.
        int totalSeconds = elapsedMillis / 1000;
        int min = totalSeconds / 60;
        int sec = totalSeconds - min * 60;
        int divisor = 10;
        int dx = 54;
        // Setting the divisor straight to 1 means minutes under ten draw as one digit and all
        // others as two.
        for (; min / divisor == 0 && divisor != 1; divisor = 1) {
        }
        for (; divisor != 0; divisor /= 10) {
            int digit = min / divisor;
            g.drawRegion(scoreFont, digitRegions[digit << 1], 0, digitRegions[(digit << 1) + 1], 17, 0, dx, 7, 20);
            dx += digitRegions[(digit << 1) + 1];
            min -= digit * divisor;
        }
        g.drawRegion(scoreFont, digitRegions[20], 0, digitRegions[21], 17, 0, dx, 7, 20);
        dx += digitRegions[21];
        // Seconds always take two digits, zero-padded.
        for (int divisor2 = 10; divisor2 != 0; divisor2 /= 10) {
            int digit = sec / divisor2;
            g.drawRegion(scoreFont, digitRegions[digit << 1], 0, digitRegions[(digit << 1) + 1], 17, 0, dx, 7, 20);
            dx += digitRegions[(digit << 1) + 1];
            sec -= digit * divisor2;
        }
    }

    static void startFlash() {
        // The timer counts down 140 frames in update(). paint() shows the nuke text only while
        // (flashTimer / 10) is odd, so the text blinks in 10-frame steps.
        flashTimer = 140;
    }

    static void update() {
        // A full charge starts the discharge. The first frame stops current audio and plays sound
        // 9. After that, megaFrames advances every frame while EnemyManager reports an active
        // slot, and only on odd frameCounter values otherwise.
        if (megaCharge == 100) {
            if (megaFrames == 0) {
                SoundPlayer.stop();
                SoundPlayer.play(9);
                megaFrames++;
            } else if (EnemyManager.findActiveSlot() != -1) {
                megaFrames++;
            } else if ((MenuScreen.frameCounter & 1) != 0) {
                megaFrames++;
            }
            dirtyFlags |= 4;
            // paint() shrinks the gauge by megaFrames / 4 pixels. The discharge ends once that
            // reaches the laser image width, so an 80 px image takes 320 steps.
            if (megaFrames / 4 == megaLaser.getWidth()) {
                megaFrames = 0;
                megaCharge = 0;
            }
        }
        if (LevelScene2.levelIndex == 255) {
            // In index 255 the timer changes every frame, so its area is always flagged.
            dirtyFlags |= 2;
        }
        // Flags a map redraw only while the drawn pointer lags the current progress. mapImage must
        // be loaded and ArmoryState.scrollTarget nonzero.
        if (pointerX < 257 + ArmoryState.scrollOffset * (mapImage.getWidth() - 20) / ArmoryState.scrollTarget) {
            dirtyFlags |= 16;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
    }

    static void showAlert(boolean right) {
        // paint() counts this down over 20 frames, drawing the danger image on the chosen side.
        alertTimer = 20;
        alertRight = right;
    }

    /*
     * Paints all its components to current graphics according to its state.
     */
    static void paint(Graphics g) {
        if ((dirtyFlags & 1) != 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameView.screenWidth, statusBar.getHeight());
            if (LevelScene2.levelIndex < 255) {
                g.drawImage(tankIcon, 177, 8, 20);
                // A negative spare-tank count is shown as 0.
                if (spareTanks >= 0) {
                    g.drawRegion(scoreFont, digitRegions[spareTanks << 1], 0, digitRegions[(spareTanks << 1) + 1], 17, 0, 177 + (tankIcon.getWidth() + 6), 8 + (tankIcon.getHeight() - scoreFont.getHeight()) / 2, 20);
                } else {
                    g.drawRegion(scoreFont, digitRegions[0], 0, digitRegions[1], 17, 0, 177 + (tankIcon.getWidth() + 6), 8 + (tankIcon.getHeight() - scoreFont.getHeight()) / 2, 20);
                }
                drawScore(g);
                drawLevelNumber(g);
            } else if (LevelScene2.levelIndex == 255) {
                drawTimer(g);
            } else {
                drawScore(g);
            }
            // The visible gauge width is the image width scaled by megaCharge percent, minus the
            // discharge progress. For an 80 px image at charge 50 and no discharge, that is 40 px.
            g.drawRegion(megaLaser, 0, 0, megaLaser.getWidth() * megaCharge / 100 - megaFrames / 4, 16, 0, GameView.screenWidth - megaLaser.getWidth() - 52, 7, 20);
            // While a discharge runs, the meter overlay blinks in 4-frame steps.
            if (megaFrames != 0 && (MenuScreen.frameCounter / 4 & 1) != 0) {
                g.drawRegion(megaMeter, 0, 0, megaMeter.getWidth() - megaFrames / 4, 18, 0, GameView.screenWidth - megaLaser.getWidth() - 52, 6, 20);
            }
            // The bar image is drawn after the gauges and digits so it lies on top of them.
            g.drawImage(statusBar, 0, 0, 20);
            if (LevelScene2.levelIndex >= 255) {
                // From index 255 upward, covers are drawn over the tank and level area.
                g.drawImage(statusCovers, 165, 2, 20);
            }
            dirtyFlags &= -8;
        }
        if ((dirtyFlags & 2) != 0) {
            g.setColor(0, 0, 0);
            // Only the left 124 px hold the score or timer. They are refilled, and then the same
            // strip of the bar image is drawn over them.
            g.fillRect(0, 0, 124, statusBar.getHeight());
            if (LevelScene2.levelIndex == 255) {
                drawTimer(g);
            } else {
                drawScore(g);
            }
            g.drawRegion(statusBar, 0, 0, 124, statusBar.getHeight(), 0, 0, 0, 20);
            dirtyFlags &= -3;
        }
        if ((dirtyFlags & 4) != 0) {
            g.setColor(0, 0, 0);
            // Clears and redraws only the gauge column, then restores the matching strip of the
            // bar image on top.
            g.fillRect(GameView.screenWidth - megaLaser.getWidth() - 52, 0, megaLaser.getWidth(), statusBar.getHeight());
            g.drawRegion(megaLaser, 0, 0, megaLaser.getWidth() * megaCharge / 100 - megaFrames / 4, 16, 0, GameView.screenWidth - megaLaser.getWidth() - 52, 7, 20);
            if (megaFrames != 0 && (MenuScreen.frameCounter / 4 & 1) != 0) {
                g.drawRegion(megaMeter, 0, 0, megaMeter.getWidth() - megaFrames / 4, 18, 0, GameView.screenWidth - megaLaser.getWidth() - 52, 6, 20);
            }
            g.drawRegion(statusBar, GameView.screenWidth - megaLaser.getWidth() - 52, 0, megaLaser.getWidth(), statusBar.getHeight(), 0, GameView.screenWidth - megaLaser.getWidth() - 52, 0, 20);
            dirtyFlags &= -5;
        }
        if ((dirtyFlags & 8) != 0) {
            g.setColor(0, 0, 0);
            g.fillRect(252, 6, mapImage.getWidth(), mapImage.getHeight());
            g.drawImage(mapImage, 252, 6, 20);
            if (LevelScene2.levelIndex < 255) {
                if ((LevelScene2.flags & 2) == 0) {
                    // Maps scroll progress into a pointer x between 257 and 257 + mapWidth - 20.
                    // With a 100 px map, offset 300 and target 600, that gives 257 + 300 * 80 /
                    // 600 = 297. When LevelScene2.flags bit 2 is set, the pointer sits at the far
                    // end.
                    pointerX = 257 + ArmoryState.scrollOffset * (mapImage.getWidth() - 20) / ArmoryState.scrollTarget;
                } else {
                    pointerX = 257 + mapImage.getWidth() - 20;
                }
                g.drawImage(mapPointer, pointerX, 7, 20);
            }
            g.drawRegion(statusBar, 252, 0, mapImage.getWidth(), statusBar.getHeight(), 0, 252, 0, 20);
            // The full map redraw includes the pointer, so bits 8 and 16 are both cleared.
            dirtyFlags &= -25;
        }
        if ((dirtyFlags & 16) != 0) {
            g.setColor(0, 0, 0);
            g.fillRect(252, 6, mapImage.getWidth(), mapImage.getHeight());
            g.drawImage(mapImage, 252, 6, 20);
            if (LevelScene2.levelIndex < 255) {
                if ((LevelScene2.flags & 2) == 0) {
                    // Storing pointerX here is what update() compares against, so the pointer area
                    // is flagged again only after progress moves past it.
                    pointerX = 257 + ArmoryState.scrollOffset * (mapImage.getWidth() - 20) / ArmoryState.scrollTarget;
                } else {
                    pointerX = 257 + mapImage.getWidth() - 20;
                }
                g.drawImage(mapPointer, pointerX, 7, 20);
            }
            g.drawRegion(statusBar, 252, 0, mapImage.getWidth(), statusBar.getHeight(), 0, 252, 0, 20);
            dirtyFlags &= -17;
        }
        HitRegions.clear();
        // Rebuilt on every paint, so the touch area with id 0 follows nukeCount. Its width is each
        // icon plus 1 px, times the count, plus 32. With no nukes it is 32 px wide.
        HitRegions.add(0, statusBar.getHeight(), (nukeIcon.getWidth() + 1) * nukeCount + 32, nukeIcon.getHeight() + 8, 0);
        for (int i = 0; i < nukeCount; i++) {
            g.drawImage(nukeIcon, 16 + i * (nukeIcon.getWidth() + 1), statusBar.getHeight() + 4, 20);
        }
        // The two text lines are drawn in black offset by 1 px, then in red, giving a shadow. The
        // nuke icon sits right of the wider line, with its bottom aligned to the second line.
        if (flashTimer > 0 && (flashTimer / 10 & 1) != 0) {
            g.setFont(MenuScreen.boldFont);
            g.setColor(0, 0, 0);
            g.drawString(GameCanvas.instance.getText(97), 17, statusBar.getHeight() + 5, 20);
            g.drawString(GameCanvas.instance.getText(98), 17, statusBar.getHeight() + 5 + MenuScreen.boldFont.getHeight(), 20);
            g.setColor(255, 0, 0);
            g.drawString(GameCanvas.instance.getText(97), 16, statusBar.getHeight() + 4, 20);
            g.drawString(GameCanvas.instance.getText(98), 16, statusBar.getHeight() + 4 + MenuScreen.boldFont.getHeight(), 20);
            int tw = MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(97));
            int tw2 = MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(98));
            if (tw2 > tw) {
                tw = tw2;
            }
            g.drawImage(nukeIcon, tw + 16 + 8, statusBar.getHeight() + 4 + (MenuScreen.boldFont.getHeight() << 1) - nukeIcon.getHeight(), 20);
        }
        if (alertTimer > 0) {
            // The image shows only while bit 4 of the countdown is clear, so it alternates in
            // groups of four frames.
            if ((alertTimer & 4) == 0) {
                if (!alertRight) {
                    g.drawImage(danger, 0, GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - danger.getHeight(), 20);
                } else {
                    g.drawImage(danger, GameView.screenWidth - danger.getWidth(), GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - danger.getHeight(), 20);
                }
            }
            alertTimer--;
        }
        if ((LevelScene2.flags & 2) == 0) {
            // The banner appears while the remaining scroll distance is between 51 and 349. Bit
            // 128 of LevelScene2.flags is set on each frame it shows.
            if (ArmoryState.scrollTarget - ArmoryState.scrollOffset < 350 && ArmoryState.scrollTarget - ArmoryState.scrollOffset > 50) {
                int tw = 0;
                LevelScene2.flags |= 128;
                // dangerBack holds two halves side by side, so one half's width is centred here.
                int x = (GameView.screenWidth - dangerBack.getWidth() / 2) / 2;
                int y = statusBar.getHeight() + 16;
                // levelData[9] picks the side. Values 1 and 2 use the left half at top and at
                // bottom (2 with transform 1). Values 3 and 4 use the right half at the left edge
                // (transform 2) and at the right edge. Any other value draws nothing and leaves x
                // centred.
                switch (LevelScene2.levelData[9]) {
                    case 1:
                        g.drawRegion(dangerBack, 0, 0, dangerBack.getWidth() / 2, dangerBack.getHeight(), 0, x, y, 20);
                        break;
                    case 2:
                        y = GameView.screenHeight - 16 - dangerBack.getHeight();
                        g.drawRegion(dangerBack, 0, 0, dangerBack.getWidth() >> 1, dangerBack.getHeight(), 1, x, y, 20);
                        break;
                    case 3:
                        x = 24;
                        y = (GameView.screenHeight - dangerBack.getHeight()) / 2;
                        g.drawRegion(dangerBack, dangerBack.getWidth() / 2, 0, dangerBack.getWidth() >> 1, dangerBack.getHeight(), 2, 24, y, 20);
                        break;
                    case 4:
                        x = GameView.screenWidth - 24 - dangerBack.getWidth() / 2;
                        y = (GameView.screenHeight - dangerBack.getHeight()) / 2;
                        g.drawRegion(dangerBack, dangerBack.getWidth() / 2, 0, dangerBack.getWidth() / 2, dangerBack.getHeight(), 0, x, y, 20);
                        break;
                }
                // Sound 3 plays once per approach, because dangerShown is cleared only by
                // resetState.
                if (!dangerShown) {
                    SoundPlayer.play(3);
                    dangerShown = true;
                }
                // The icon blinks every 20 units of scroll offset and is centred in the banner
                // half.
                if ((ArmoryState.scrollOffset / 20 & 1) != 0) {
                    g.drawImage(danger, x + (dangerBack.getWidth() / 2 - danger.getWidth()) / 2, y + (dangerBack.getHeight() - danger.getHeight()) / 2, 20);
                }
                g.setFont(MenuScreen.boldFont);
                // Column 4 of the encounter row gives the line count and column 3 gives the first
                // text id after 195. The block is centred vertically with 4 px line spacing.
                int lines2 = Controls.encounterTable[Controls.encounterRow][4];
                int y2 = (GameView.screenHeight - lines2 * (MenuScreen.boldFont.getHeight() + 4)) / 2;
                switch (LevelScene2.levelData[9]) {
                    case 1:
                    case 2:
                        // x starts at half the screen width and drops to the leftmost centred
                        // start among the lines, so every line shares one left edge.
                        x = GameView.screenWidth / 2;
                        for (int i2 = 0; i2 < lines2; i2++) {
                            if (((GameView.screenWidth - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i2))) / 2) < x) {
                                x = (GameView.screenWidth - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i2))) / 2;
                            }
                        }
                        break;
                    case 3:
                        for (int i3 = 0; i3 < lines2; i3++) {
                            if (MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i3)) > tw) {
                                tw = MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i3));
                            }
                        }
                        // Centres the widest line in the space right of the banner.
                        x = x + dangerBack.getWidth() / 2 + (GameView.screenWidth - (x + dangerBack.getWidth() / 2) - tw) / 2;
                        break;
                    case 4:
                        for (int i4 = 0; i4 < lines2; i4++) {
                            if (MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i4)) > tw) {
                                tw = MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i4));
                            }
                        }
                        // Centres the widest line in the space left of the banner.
                        x = (x - tw) / 2;
                        break;
                }
                for (int i5 = 0; i5 < lines2; i5++) {
                    String line = GameCanvas.instance.getText(195 + Controls.encounterTable[Controls.encounterRow][3] + i5);
                    g.setColor(0, 0, 0);
                    // Each line is drawn black at +1 px and then white, giving a shadow.
                    g.drawString(line, x + 1, y2 + 1, 20);
                    g.setColor(255, 255, 255);
                    g.drawString(line, x, y2, 20);
                    y2 += MenuScreen.boldFont.getHeight() + 4;
                }
            }
        }
    }
}
