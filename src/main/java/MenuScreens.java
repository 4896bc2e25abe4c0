/*
 * Drives the out-of-game screens as static enter, update, paint and leave routines. They cover a
 * five-slot flag picker, a sound prompt, a stepped asset loader with its progress bar, result and
 * scrolling-banner screens, screens 14 to 19 (a map zoom, a sliding briefing, an upgrade armory,
 * an animated credits scene and two message screens) and a menu overlay. The picker stores its
 * slot in Progress.values[1], which loadLanguageTexts uses to pick a text file. Each enter loads
 * images, wraps text and sets softkeys, and each leave drops what enter loaded. Each update reads
 * GameCanvas.keysPressed2 and the pointer and returns -1 to stay or another screen id. Paint
 * routines register the HitRegions that the next update's hitTest reads, and touches are
 * hit-tested while the pointer is down and acted on when pointerX reads -1.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreens {

    /**
     * Loads the five-flag strip and the arrow pair, and resets the touch state and the picker to
     * slot 0. The bounce step scales with screen size: a width of at least 240 gives 4, otherwise
     * a height of at least 176 gives 2, else 1. Returns true.
     */
    public static boolean startFlagMenu()
    {
        flagsImage = GameCanvas.instance.loadImage("/Flags.png");
        arrowsImage = GameCanvas.instance.loadImage("/Arrows.png");
        // Offset 0 with a positive step starts the arrows moving outward on the first update,
        // since paintFlagMenu subtracts the offset on the left and adds it on the right.
        bounceOffset = 0;

        if (GameView.screenWidth >= 240)
        {
            bounceStep = 4;
        }
        else
        {
            if (GameView.screenHeight >= 176)
            {
                bounceStep = 2;
            }
            else
            {
                bounceStep = 1;
            }

        }

        slotIndex = 0;
        GameCanvas.setSoftkeys(true, false, -1);
        // -1 means no touched region is being tracked, so the first update runs a fresh hit test.
        pendingAction = -1;
        return true;
    }

    public static void unloadFlagImages()
    {
        flagsImage = null;
        arrowsImage = null;
    }

    /**
     * Steps the picker by touch and confirms by key. A touch is tracked from press to release:
     * each frame with the pointer down re-tests, and on release region 0 steps left and region 1
     * steps right. paintFlagMenu registers region 0 only when slotIndex > 0 and region 1 only when
     * slotIndex < 4, so no arrow is offered past slot 0 or slot 4. Returns 4 after saving the
     * choice, -1 otherwise.
     */
    public static int updateFlagMenu()
    {
        if (pendingAction == -1)
        {
            pendingAction = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
        }
        else
        {
            if (GameView.pointerX != -1)
            {
                pendingAction = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
            }
            else
            {
                // Reached on release: the last region under the pointer decides the step, and
                // pendingAction returns to -1 either way so the next touch starts fresh.
                if (pendingAction == 0)
                {
                    slotIndex--;
                }

                if (pendingAction == 1)
                {
                    slotIndex++;
                }

                pendingAction = -1;
            }

        }

        // The offset grows by bounceStep each frame, and the step flips once the offset passes
        // five steps. With step 4 the offset runs 4, 8, ..., 20, 24, flips to -4 and falls back to
        // 0, where the test below flips it again.
        if ((bounceOffset += bounceStep) > Math.abs(bounceStep * 5))
        {
            bounceStep = -bounceStep;
        }

        // The offset only ever changes by whole steps, so on the way down it lands exactly on 0
        // and turns around there instead of going negative.
        if (bounceOffset == 0)
        {
            bounceStep = -bounceStep;
        }

        // Any key in mask 0x30020 confirms the slot currently shown.
        if ((GameCanvas.keysPressed2 & 0x30020) != 0)
        {
            // The chosen slot becomes values[1], which loadLanguageTexts maps to one of five
            // text files in the same order.
            Progress.values[1] = (byte)slotIndex;
            Progress.save();
            Progress.save();
            // 4 is handed back to the caller as the next screen id; -1 keeps the picker running.
            return 4;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Draws the centered flag inside a dialog with a 25 px margin and the neighbouring flags
     * peeking in from the screen edges, then registers the arrow touch zones. flagsImage holds
     * five equal-width frames side by side, so frame n starts at n * flagWidth.
     */
    public static void paintFlagMenu(Graphics gx)
    {
        int flagWidth = flagsImage.getWidth() / 5;
        int flagHeight = flagsImage.getHeight();
        int arrowHalfW = arrowsImage.getWidth() / 2;
        int arrowH = arrowsImage.getHeight();
        int flagX = (GameView.screenWidth - flagWidth) / 2;
        int flagY = (GameView.screenHeight - flagHeight) / 2;

        gx.setColor(0, 0, 0);
        gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        MenuScreen.drawDialog(gx, flagX - 25, flagY - 25, flagWidth + 50, flagHeight + 50);
        GameCanvas.drawImageRegion(flagsImage, slotIndex * flagWidth, 0, flagWidth, flagHeight, gx, flagX, flagY);

        // The red double outline shows only while bounceStep is positive, so it blinks with the
        // arrow bounce. With step 4 it is on for the six frames the offset reads 0 to 20 on the
        // way up and off for the six frames it reads 24 down to 4.
        if (bounceStep > 0)
        {
            gx.setColor(255, 0, 0);
            gx.drawRect(flagX - 1, flagY - 1, flagWidth + 1, flagHeight + 1);
            gx.drawRect(flagX - 2, flagY - 2, flagWidth + 3, flagHeight + 3);
        }

        // Regions are rebuilt on every paint, so only arrows drawn this frame can be hit on the
        // next update.
        HitRegions.count = 0;

        if (slotIndex > 0)
        {
            // The left arrow is the left half of arrowsImage, pushed outward by bounceOffset. The
            // previous flag is drawn at x = -(2 * flagWidth / 3), leaving its right third on
            // screen: a 90 px flag sits at x -60 with 30 px visible. Its touch zone is the left
            // third of the screen across the middle half of its height.
            GameCanvas.drawImageRegion(arrowsImage, 0, 0, arrowHalfW, arrowH, gx, flagX - arrowHalfW - 4 - bounceOffset, (GameView.screenHeight - arrowH) / 2);
            GameCanvas.drawImageRegion(flagsImage, (slotIndex - 1) * flagWidth, 0, flagWidth, flagHeight, gx, -((flagWidth << 1) / 3), (GameView.screenHeight - flagHeight) / 2);
            HitRegions.add(0, GameView.screenHeight / 4, GameView.screenWidth / 3, GameView.screenHeight / 2, 0);
        }

        if (slotIndex < 4)
        {
            // Mirrors the left side: the right half of arrowsImage, the next flag at screenWidth -
            // flagWidth / 3 so its left third shows, and region 1 covering the right third from x
            // = 2 * screenWidth / 3.
            GameCanvas.drawImageRegion(arrowsImage, arrowHalfW, 0, arrowHalfW, arrowH, gx, flagX + flagWidth + 4 + bounceOffset, (GameView.screenHeight - arrowH) / 2);
            GameCanvas.drawImageRegion(flagsImage, (slotIndex + 1) * flagWidth, 0, flagWidth, flagHeight, gx, GameView.screenWidth - flagWidth / 3, (GameView.screenHeight - flagHeight) / 2);
            HitRegions.add((GameView.screenWidth << 1) / 3, GameView.screenHeight / 4, GameView.screenWidth / 3, GameView.screenHeight / 2, 1);
        }
    }

    /**
     * Wraps text 128 to a width of screenWidth - 340 into MenuScreen.textLines and shows both
     * softkeys; leaveSoundPrompt releases those lines.
     */
    public static boolean enterSoundPrompt()
    {
        GameCanvas.setSoftkeys(true, true, 1);
        MenuScreen.drawMessageText(GameCanvas.instance.getText(128), GameView.screenWidth - 340);
        return true;
    }

    public static void leaveSoundPrompt()
    {
        GameCanvas.clearArray(MenuScreen.textLines);
        MenuScreen.textLines = null;
    }

    /**
     * Bit 0x20000 turns sound on and bit 0x40000 turns it off. The 0x20000 test runs first, so a
     * frame with both bits set enables sound.
     */
    public static int updateSoundPrompt()
    {
        // Both keys change the GameCanvas.soundEngine flag and go to state 6. Other keys stay on this
        // screen.
        if ((GameCanvas.keysPressed2 & 0x20000) != 0)
        {
            GameCanvas.soundEngine.setEnabled(true);
            return 6;
        }
        else
        {
            if ((GameCanvas.keysPressed2 & 0x40000) != 0)
            {
                GameCanvas.soundEngine.setEnabled(false);
                return 6;
            }
            else
            {
                return -1;
            }
        }
    }

    /**
     * Clears to black and draws text 127 as a message box 125 px down and screenWidth - 250 wide.
     */
    public static void paintSoundPrompt(Graphics gx)
    {
        gx.setColor(0, 0, 0);
        gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        MenuScreen.drawMessageBox(gx, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(127), 0);
    }

    /**
     * Prepares the loader. It resets loadStep and loadProgress so loadNextAsset starts from step
     * 0, loads the text file picked by Progress.values[1] and loads the five images
     * paintLoadingBar reads. It has to run before either of those methods, which read this state.
     */
    public static boolean loadLanguageTexts()
    {
        loadStep = 0;
        loadProgress = 0;
        GameCanvas.setSoftkeys(false, false, -1);

        // values[1] 0–4 picks the text file. Any other value loads none.
        switch (Progress.values[1])
        {
            case 0:
                GameCanvas.instance.loadTexts("/Texts.en");
                break;

            case 1:
                GameCanvas.instance.loadTexts("/Texts.fr");
                break;

            case 2:
                GameCanvas.instance.loadTexts("/Texts.ge");
                break;

            case 3:
                GameCanvas.instance.loadTexts("/Texts.it");
                break;

            case 4:
                GameCanvas.instance.loadTexts("/Texts.sp");
        }

        wwwImage = GameCanvas.instance.loadImage("/www.png");
        logoImage = GameCanvas.instance.loadImage("/PopcapLogo.png");
        loadingFrameImage = GameCanvas.instance.loadImage("/loadingframe.png");
        loadingSliderImage = GameCanvas.instance.loadImage("/loadingslider.png");
        loadingBulletImage = GameCanvas.instance.loadImage("/loadingbullet.png");
        return true;
    }

    /**
     * Drops the logo and the three loading-bar images once loading is over.
     */
    public static void unloadLogoImages()
    {
        logoImage = null;
        loadingFrameImage = null;
        loadingSliderImage = null;
        loadingBulletImage = null;
    }

    // Loads the asset group for the current step; once all steps are done the bar fills up and 3 is returned
    public static int loadNextAsset()
    {
        // Each call performs one step and then advances loadStep by one, so one call does at most
        // one group of loading. Step numbers with no case (0 to 2, 18, 19, 51 to 59, 64 to 69, 73
        // to 79, 87 to 89) load nothing but still use up a call. Reaching step 100 takes 100
        // calls, and the progress phase below takes nine more.
        switch (loadStep)
        {
            case 3:
                LevelScene.aimSheet = GameCanvas.instance.loadImage("/gun.png");
                break;

            case 4:
                LevelScene.sceneStrip = GameCanvas.instance.loadImage("/tank.png");
                // tank.png is a strip of ten frames, so one frame's width is a tenth of the strip;
                // enterScreen(16) later centers the armory preview using viewWidth.
                LevelScene.viewWidth = LevelScene.sceneStrip.getWidth() / 10;
                LevelScene.viewHeight = LevelScene.sceneStrip.getHeight();
                break;

            case 5:
                LevelScene.powerIcon = GameCanvas.instance.loadImage("/homing.png");
                break;

            case 6:
                LevelScene.markerSheet = GameCanvas.instance.loadImage("/rocketpod.png");
                break;

            case 7:
                LevelScene.flagSheet = GameCanvas.instance.loadImage("/flakguns.png");
                break;

            case 8:
                LevelScene.spinIcon = GameCanvas.instance.loadImage("/lasers.png");
                break;

            case 9:
                LevelScene.platformImage = GameCanvas.instance.loadImage("/tankshadow.png");
                break;

            case 10:
                LevelScene.orbImage = GameCanvas.instance.loadImage("/orb.png");
                // A fresh six-entry array for orb positions is created together with the orb
                // image.
                LevelScene.orbPos = new int[6];
                break;

            case 11:
                LevelScene.badgeImage = GameCanvas.instance.loadImage("/staticstrike.png");
                break;

            case 12:
                LevelScene.groundTile = GameCanvas.instance.loadImage("/tracks.png");
                break;

            case 13:
                LevelScene.targetImage = GameCanvas.instance.loadImage("/target.png");
                break;

            case 14:
                LevelScene.casingImage = GameCanvas.instance.loadImage("/casing.png");
                break;

            case 15:
                LevelScene.lifeIcons = GameCanvas.instance.loadImage("/shield.png");
                LevelScene.countdownImage = GameCanvas.instance.loadImage("/shieldcolor.png");
                break;

            case 16:
                LevelScene.warningImage = GameCanvas.instance.loadImage("/muzzleflash.png");
                break;

            case 17:
                LevelScene.alertImage = GameCanvas.instance.loadImage("/megabase.png");
                break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // Steps 20 to 34 pass the step number itself, so Effects chooses the asset from
                // it. Hud (40 to 50), PickupManager (60 to 63) and EnemyManager (70 to 72) follow
                // the same pattern.
                Effects.loadAsset(loadStep);
                break;

            case 35:
                Particles.explosionImage = GameCanvas.instance.loadImage("/explosion.png");
                break;

            case 36:
                Particles.sparkImage = GameCanvas.instance.loadImage("/spark.png");
                break;

            case 37:
                Particles.smokeImage = GameCanvas.instance.loadImage("/smoke.png");
                break;

            case 38:
                Particles.smallRockImage = GameCanvas.instance.loadImage("/smallrock.png");
                break;

            case 39:
                Particles.laserGlareImage = GameCanvas.instance.loadImage("/laserglare.png");
                break;

            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                Hud.loadImageById(loadStep);
                break;

            case 60:
            case 61:
            case 62:
            case 63:
                PickupManager.loadAsset(loadStep);
                break;

            case 70:
            case 71:
            case 72:
                EnemyManager.loadSprite(loadStep);
                break;

            case 80:
                Obstacles.mileMarkerImage = GameCanvas.instance.loadImage("/milemarker.png");
                break;

            case 81:
                Obstacles.mileTextImage = GameCanvas.instance.loadImage("/miletext.png");
                break;

            case 82:
                Obstacles.gasStationImage = GameCanvas.instance.loadImage("/gasstation.png");
                break;

            case 83:
                Obstacles.craterImage = GameCanvas.instance.loadImage("/crater.png");
                break;

            case 84:
                Obstacles.bulletGlowImage = GameCanvas.instance.loadImage("/bulletglow.png");
                break;

            case 85:
                Obstacles.nukeTopImage = GameCanvas.instance.loadImage("/nuketop.png");
                break;

            case 86:
                Obstacles.nukeBottomImage = GameCanvas.instance.loadImage("/nukebot.png");
                break;

            case 90:
                // Sound ids 0 to 9 load two per step with a second argument of 1, and music ids 10
                // to 14 load one per step with -1. Ids 6, 10 and 13 are later played by id
                // elsewhere in this class.
                SoundPlayer.loadSound(0, 1);
                SoundPlayer.loadSound(1, 1);
                break;

            case 91:
                SoundPlayer.loadSound(2, 1);
                SoundPlayer.loadSound(3, 1);
                break;

            case 92:
                SoundPlayer.loadSound(4, 1);
                SoundPlayer.loadSound(5, 1);
                break;

            case 93:
                SoundPlayer.loadSound(6, 1);
                SoundPlayer.loadSound(7, 1);
                break;

            case 94:
                SoundPlayer.loadSound(8, 1);
                SoundPlayer.loadSound(9, 1);
                break;

            case 95:
                SoundPlayer.loadMusic(10, -1);
                break;

            case 96:
                SoundPlayer.loadMusic(11, -1);
                break;

            case 97:
                SoundPlayer.loadMusic(12, -1);
                break;

            case 98:
                SoundPlayer.loadMusic(13, -1);
                break;

            case 99:
                SoundPlayer.loadMusic(14, -1);
                break;

        }

        // Step 100 holds loadStep in place and animates loadProgress instead. It goes from 0 to 1,
        // then doubles to 2, 4, 8, 16, 32, 64 and 128, which is clamped to 100. The call after
        // that returns 3, so this phase spans nine calls.
        if(loadStep == 100)
        {

            if(loadProgress == 100)
            {
                return 3;
            }

            if(loadProgress == 0)
            {
                loadProgress = 1;
            }
            else
            {
                loadProgress += loadProgress;
            }

            if(loadProgress > 100)
            {
                loadProgress = 100;
            }

            return -1;
        }

        // Only steps below 100 advance, so loadStep never passes 100.
        loadStep++;
        return -1;
    }

    /**
     * Paints the loading screen: the logo near the top, a framed bar two bar heights above the
     * bottom, a caption above the bar, and wwwImage centered in the bottom 30 px. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    public static void paintLoadingBar(Graphics gx)
    {
        gx.setColor(0, 0, 0);
        gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        // Shift binds looser than minus, so x is (screenWidth - logoWidth) / 2 and y is
        // (screenHeight - logoHeight) / 32. A 160 px logo on a 320 px screen sits 5 px down.
        gx.drawImage(logoImage, GameView.screenWidth - logoImage.getWidth() >> 1, GameView.screenHeight - logoImage.getHeight() >> 5, 20);

        int barHeight = loadingFrameImage.getHeight();
        int barY = GameView.screenHeight - (barHeight << 1);
        int barWidth = loadingFrameImage.getWidth();
        int barX = (GameView.screenWidth - barWidth) / 2;
        // Both offsets scale the slider width by a percentage: progressOffset follows loadStep,
        // and fillWidth follows loadStep - loadProgress. With a 200 px slider at step 50, the
        // slider is shifted 100 px left and the bullet sits 100 px right of the inner left edge.
        // At step 100 the slider has left the clip, and as loadProgress climbs to 100, fillWidth
        // falls back to 0 and the slider slides back over the bar.
        int fillWidth = loadingSliderImage.getWidth() * (loadStep - loadProgress) / 100;
        int progressOffset = loadingSliderImage.getWidth() * loadStep / 100;

        gx.drawImage(loadingFrameImage, barX, barY, 20);
        // Clips to the frame's inner area, 8 px in on every side, so the shifted slider and bullet
        // show only inside the frame; the clip is reset to the full screen straight after.
        gx.setClip(barX + 8, barY + 8, barWidth - 16, barHeight - 16);
        gx.drawImage(loadingBulletImage, barX + 8 - progressOffset + loadingSliderImage.getWidth(), barY + 8, 20);
        gx.drawImage(loadingSliderImage, barX + 8 - fillWidth, barY + 8, 20);
        gx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        gx.setColor(255, 255, 255);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, which centers text 17 on the screen one
        // default-font height plus 4 px above the bar.
        gx.drawString(GameCanvas.instance.getText(17), GameView.screenWidth / 2, barY - 4 - Font.getDefaultFont().getHeight(), 17);
        // The y formula centers the image in the bottom 30 px: a 10 px tall image lands at
        // screenHeight - 20.
        gx.drawImage(wwwImage, GameView.screenWidth - wwwImage.getWidth() >> 1, GameView.screenHeight - 30 + (30 - wwwImage.getHeight()) / 2, 20);
    }

    /**
     * Records the finished run, saves progress and prepares the scrolling banner text. levelIndex
     * 255 records an endless time and may set isNewRecord, 0 to 254 and 256 to 511 record a score,
     * and 512 and above record a stage score under the low byte (515 records stage 3).
     */
    public static boolean enterBannerScreen()
    {
        if (LevelScene2.levelIndex == 255)
        {
            isNewRecord = Progress.recordEndlessTime(Hud.elapsedMillis, Timeline.spawnLevel + 1, EnemyManager.roundNormalKills);
        }
        else if (LevelScene2.levelIndex < 512)
        {
            isNewRecord = false;
            Progress.recordScore(Hud.score, LevelScene2.levelIndex);
        }
        else
        {
            isNewRecord = false;
            Progress.recordStageScore(Hud.score, LevelScene2.levelIndex & 0xff);
        }

        Progress.save();
        // The eight images are in the order paintBanners consumes them: the n-th line of text 243
        // starting with '#' draws enemyImages[n]. The array is borrowed from EnemyManager, and
        // leaveBannerScreen clears it.
        EnemyManager.enemyImages = new Image[8];
        EnemyManager.enemyImages[0] = GameCanvas.instance.loadImage("/PopcapLogo.png");
        EnemyManager.enemyImages[1] = GameCanvas.instance.loadImage("/banner.png");
        EnemyManager.enemyImages[2] = GameCanvas.instance.loadImage("/www.png");
        EnemyManager.enemyImages[3] = GameCanvas.instance.loadImage("/banner4.png");
        EnemyManager.enemyImages[4] = GameCanvas.instance.loadImage("/banner3.png");
        EnemyManager.enemyImages[5] = GameCanvas.instance.loadImage("/banner2.png");
        EnemyManager.enemyImages[6] = GameCanvas.instance.loadImage("/banner1.png");
        EnemyManager.enemyImages[7] = GameCanvas.instance.loadImage("/www.png");
        // armoryScrollX holds the banner text's top y on this screen; starting at screenHeight
        // puts the first line just below the visible area.
        armoryScrollX = GameView.screenHeight;
        GameCanvas.setSoftkeys(true, false, -1);
        MenuScreen.drawMessageText(GameCanvas.instance.getText(243), GameView.screenWidth - 340);
        SoundPlayer.play(10);
        return true;
    }

    public static void leaveBannerScreen()
    {
        GameCanvas.clearArray(EnemyManager.enemyImages);
        EnemyManager.enemyImages = null;
        GameCanvas.clearArray(MenuScreen.textLines);
        MenuScreen.textLines = null;
    }

    /**
     * Scrolls the banner text up 2 px per update; any key in mask 0x30020 ends the screen with id
     * 6.
     */
    public static int updateBannerScroll()
    {
        if ((GameCanvas.keysPressed2 & 0x30020) != 0)
        {
            return 6;
        }
        else
        {
            armoryScrollX -= 2;
            return -1;
        }
    }

    /**
     * Draws the wrapped text 243 starting at y armoryScrollX. Plain lines take one font height,
     * and a line starting with '#' is replaced by the next banner image with one font height of
     * padding above and below. imgIdx moves only past '#' lines, which keeps each image matched to
     * its marker.
     */
    public static void paintBanners(Graphics gx)
    {
        int scrollY = armoryScrollX;
        int lineIdx = 0;
        int imgIdx = 0;

        gx.setColor(0, 0, 0);
        gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        gx.setColor(255, 255, 255);

        // Skip the lines and banner images that have already scrolled above the screen
        if (scrollY < 0)
        {
            // An item is skipped only if its whole height lies above y 0. With a 16 px font and
            // scrollY -40, two plain lines are skipped (to -24, then -8), and the third line stops
            // the loop and is drawn partly visible at -8.
            while (lineIdx != MenuScreen.lineCount)
            {
                if (!MenuScreen.textLines[lineIdx].startsWith("#"))
                {
                    if (scrollY + MenuScreen.plainFont.getHeight() > 0)
                    {
                        break;
                    }

                    scrollY += MenuScreen.plainFont.getHeight();
                }
                else
                {
                    // The skip height of an image marker (image height plus two font heights)
                    // equals what the draw loop below adds for the same marker.
                    if (scrollY + EnemyManager.enemyImages[imgIdx].getHeight() + (MenuScreen.plainFont.getHeight() << 1) > 0)
                    {
                        break;
                    }

                    scrollY += EnemyManager.enemyImages[imgIdx++].getHeight() + (MenuScreen.plainFont.getHeight() << 1);
                }

                lineIdx++;
            }

            // Every line has scrolled off, so the scroll restarts from the bottom edge and nothing
            // is drawn this frame.
            if (lineIdx == MenuScreen.lineCount)
            {
                armoryScrollX = GameView.screenHeight;
                return;
            }

        }

        gx.setFont(MenuScreen.plainFont);

        // Stops at the screen's bottom edge or at the last line; each line is centered by its
        // measured width and drawn with a top-left anchor.
        while (scrollY < GameView.screenHeight && lineIdx != MenuScreen.lineCount)
        {
            if (!MenuScreen.textLines[lineIdx].startsWith("#"))
            {
                gx.drawString(MenuScreen.textLines[lineIdx], (GameView.screenWidth - MenuScreen.plainFont.stringWidth(MenuScreen.textLines[lineIdx])) / 2, scrollY, 20);
                scrollY += MenuScreen.plainFont.getHeight();
            }
            else
            {
                scrollY += MenuScreen.plainFont.getHeight();
                gx.drawImage(EnemyManager.enemyImages[imgIdx], (GameView.screenWidth - EnemyManager.enemyImages[imgIdx].getWidth()) / 2, scrollY, 20);
                scrollY += EnemyManager.enemyImages[imgIdx++].getHeight() + MenuScreen.plainFont.getHeight();
            }

            lineIdx++;
        }
    }

    /**
     * Records the run the same way as enterBannerScreen but does not save here. It clears the
     * button choice to -1 and plays sound 13.
     */
    public static boolean enterResultScreen()
    {
        if (LevelScene2.levelIndex == 255)
        {
            isNewRecord = Progress.recordEndlessTime(Hud.elapsedMillis, Timeline.spawnLevel + 1, EnemyManager.roundNormalKills);
        }
        else if (LevelScene2.levelIndex < 512)
        {
            isNewRecord = false;
            Progress.recordScore(Hud.score, LevelScene2.levelIndex);
        }
        else
        {
            isNewRecord = false;
            Progress.recordStageScore(Hud.score, LevelScene2.levelIndex & 0xff);
        }

        MenuScreen.subChoice = -1;
        SoundPlayer.play(13);
        GameCanvas.setSoftkeys(false, false, -1);
        return true;
    }

    /**
     * Unloads the level drawn behind the results and sets subChoice to 0.
     */
    public static void leaveResultScreen()
    {
        LevelScene2.unloadLevel();
        MenuScreen.subChoice = 0;
    }

    /**
     * On release, all sounds stop and any choice other than region 0 returns 6. Region 0 resets
     * the HUD, the scene and the enemy counters. Level 0, endless runs and stage runs then refresh
     * the pickup slots, other levels restore the stored checkpoint, and stage runs restart at 512.
     * Level 0 and indices of 255 and above return 8; other levels play sound 10 and return 16, the
     * id enterScreen uses for the armory.
     */
    public static int updateResultScreen()
    {
        MenuScreen.frameCounter++;

        if (MenuScreen.subChoice == -1)
        {
            MenuScreen.subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
        }
        else
        {
            if (GameView.pointerX == -1)
            {
                SoundPlayer.stopAll();

                if (MenuScreen.subChoice == 0)
                {
                    Hud.resetLevel();
                    LevelScene.resetState();
                    EnemyManager.resetCounters();

                    if (LevelScene2.levelIndex < 255)
                    {
                        if (LevelScene2.levelIndex == 0)
                        {
                            PickupManager.refreshSlots();
                        }
                        else
                        {
                            Progress.restoreCheckpoint();
                        }
                    }
                    else
                    {
                        PickupManager.refreshSlots();

                        // Any stage index above 512 is reset to 512, the first stage.
                        if (LevelScene2.levelIndex >= 512)
                        {
                            LevelScene2.levelIndex = 512;
                        }
                    }

                    if (LevelScene2.levelIndex == 0 || LevelScene2.levelIndex >= 255)
                    {
                        return 8;
                    }

                    SoundPlayer.play(10);
                    return 16;
                }

                return 6;
            }

            MenuScreen.subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
        }

        return -1;
    }

    /**
     * Draws the level behind a score table chosen by run type, then the two buttons and their
     * regions. Level runs (below 255) list score, normal kills, kill ratio and special kills. The
     * ratio is roundNormalKills * 100 / activeCount, so 30 kills with 40 active reads 75%.
     */
    public static void paintResultScreen(Graphics gx)
    {
        LevelScene2.drawLevel(gx);

        String[] scoreLines;

        if (LevelScene2.levelIndex < 255)
        {
            scoreLines = new String[]
            {
                GameCanvas.instance.getText(174), "" + Hud.score,
                GameCanvas.instance.getText(175), "" + EnemyManager.roundNormalKills,
                GameCanvas.instance.getText(176), "" + (EnemyManager.roundNormalKills * 100 / EnemyManager.activeCount) + "%",
                GameCanvas.instance.getText(180), "" + EnemyManager.roundSpecialKills
            };
        }
        else if (LevelScene2.levelIndex < 512)
        {
            String levelTimeStr;
            String totalTimeStr;

            // Endless runs list the run time and Progress.getBestTime. Text 184 labels the first
            // row when the run set a record and text 182 otherwise, and isNewRecord is also passed
            // on to drawScoreTable.
            if (isNewRecord)
            {
                // Times print as minutes, an apostrophe, seconds and a double quote, with seconds
                // zero-padded below 10: 125000 ms is 2 minutes 5 seconds, printed 2'05".
                if (Hud.elapsedMillis % 60000 / 1000 > 9)
                {
                    levelTimeStr = "" + Hud.elapsedMillis / 60000 + "'" + Hud.elapsedMillis % 60000 / 1000 + "\"";
                }
                else
                {
                    levelTimeStr = "" + Hud.elapsedMillis / 60000 + "'0" + Hud.elapsedMillis % 60000 / 1000 + "\"";
                }

                if (Progress.getBestTime() % 60000 / 1000 > 9)
                {
                    totalTimeStr = "" + Progress.getBestTime() / 60000 + "'" + Progress.getBestTime() % 60000 / 1000 + "\"";
                }
                else
                {
                    totalTimeStr = "" + Progress.getBestTime() / 60000 + "'0" + Progress.getBestTime() % 60000 / 1000 + "\"";
                }

                scoreLines = new String[]
                {
                    GameCanvas.instance.getText(184), levelTimeStr,
                    GameCanvas.instance.getText(183), totalTimeStr,
                    GameCanvas.instance.getText(175), "" + EnemyManager.roundNormalKills,
                    GameCanvas.instance.getText(176), "" + (EnemyManager.roundNormalKills * 100 / EnemyManager.activeCount) + "%",
                    GameCanvas.instance.getText(180), "" + EnemyManager.roundSpecialKills
                };
            }
            else
            {
                if (Hud.elapsedMillis % 60000 / 1000 > 9)
                {
                    levelTimeStr = "" + Hud.elapsedMillis / 60000 + "'" + Hud.elapsedMillis % 60000 / 1000 + "\"";
                }
                else
                {
                    levelTimeStr = "" + Hud.elapsedMillis / 60000 + "'0" + Hud.elapsedMillis % 60000 / 1000 + "\"";
                }

                if (Progress.getBestTime() % 60000 / 1000 > 9)
                {
                    totalTimeStr = "" + Progress.getBestTime() / 60000 + "'" + Progress.getBestTime() % 60000 / 1000 + "\"";
                }
                else
                {
                    totalTimeStr = "" + Progress.getBestTime() / 60000 + "'0" + Progress.getBestTime() % 60000 / 1000 + "\"";
                }

                scoreLines = new String[]
                {
                    GameCanvas.instance.getText(182), levelTimeStr,
                    GameCanvas.instance.getText(183), totalTimeStr,
                    GameCanvas.instance.getText(175), "" + EnemyManager.roundNormalKills,
                    GameCanvas.instance.getText(176), "" + (EnemyManager.roundNormalKills * 100 / EnemyManager.activeCount) + "%",
                    GameCanvas.instance.getText(180), "" + EnemyManager.roundSpecialKills
                };
            }
        }
        else
        {
            // Stage runs show the score, the stage number taken from levelIndex's low byte under
            // text 175, and special kills.
            scoreLines = new String[]
            {
                GameCanvas.instance.getText(174), "" + Hud.score,
                GameCanvas.instance.getText(175), "" + (LevelScene2.levelIndex & 0xff),
                GameCanvas.instance.getText(180), "" + EnemyManager.roundSpecialKills
            };
        }

        // The returned value is used as the first button's y, and the second button sits 38 px
        // lower. Region ids 0 and 1 match the choices updateResultScreen acts on, and subChoice
        // picks which button is drawn highlighted.
        int scoreY = MenuScreen.drawScoreTable(gx, 100, GameView.screenWidth - 200, GameCanvas.instance.getText(179), scoreLines, 2, isNewRecord);

        MenuScreen.drawButtonCentered(gx, scoreY, GameView.screenWidth / 2, MenuScreen.subChoice == 0, GameCanvas.instance.getText(181));
        MenuScreen.drawButtonCentered(gx, scoreY + 38, GameView.screenWidth / 2, MenuScreen.subChoice == 1, GameCanvas.instance.getText(16));
        HitRegions.count = 0;
        HitRegions.addCentered(scoreY, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 0);
        HitRegions.addCentered(scoreY + 38, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 1);
    }

    /**
     * Loads and lays out screens 14 to 19 and clears overlayOpen for every id. Cases 14 to 17
     * return from inside the switch, while 18, 19 and any other id reach the final return true.
     */
    public static boolean enterScreen(int screenId)
    {
        overlayOpen = false;

        switch (screenId)
        {
            case 14:
                int mapIndex;

                // levelIndex % 9 maps levels to countries 0 to 8, so levels 3 and 12 share one
                // country, and level 18 uses country 9. The index selects both the countryN.png
                // image and an x/y pair in mapCoords.
                if (LevelScene2.levelIndex != 18)
                {
                    mapIndex = LevelScene2.levelIndex % 9;
                }
                else
                {
                    mapIndex = 9;
                }

                mapImage = GameCanvas.instance.loadImage("/map.jpg");
                countryImage = GameCanvas.instance.loadImage("/country" + mapIndex + ".png");
                mapRectImage = GameCanvas.instance.loadImage("/maprect.png");
                mapX = (GameView.screenWidth - mapImage.getWidth()) / 2;
                showSecondLine = true;

                // The second label line is dropped when the title font height, the map, two text
                // lines and 2 px do not fit the screen height. mapY then centers the map in the
                // space left below the title, allowing for one or two lines.
                if (GameView.screenHeight - 2 - (MenuScreen.plainFont.getHeight() << 1) - MenuScreen.fontImage14.getHeight() - mapImage.getHeight() < 0)
                {
                    showSecondLine = false;
                }

                if (showSecondLine)
                {
                    mapY = MenuScreen.fontImage14.getHeight() + (GameView.screenHeight - 2 - (MenuScreen.plainFont.getHeight() << 1) - MenuScreen.fontImage14.getHeight() - mapImage.getHeight()) / 2;
                }
                else
                {
                    mapY = MenuScreen.fontImage14.getHeight() + (GameView.screenHeight - 2 - MenuScreen.plainFont.getHeight() - MenuScreen.fontImage14.getHeight() - mapImage.getHeight()) / 2;
                }

                animTick = 0;
                mapPointX = new int[5];
                mapPointY = new int[5];
                int coordIdx = mapIndex << 1;
                // Entry 4 keeps the country's offset inside the map; paintScreen adds mapX and
                // mapY to it when drawing.
                mapPointX[4] = mapCoords[coordIdx];
                mapPointY[4] = mapCoords[coordIdx + 1];
                // Corner markers move in 8.8 fixed point over 20 frames
                mapPointX[0] = (mapCoords[coordIdx] + mapX - 4 << 8) / 20;

                // Worked example for the top-left bracket: country x 15 with mapX 20 gives (31 <<
                // 8) / 20 = 396. At tick 20 the bracket sits at 396 * 20 / 256 = 30, one pixel
                // short of 31 because of truncation. A negative step is clamped to 0, so this
                // bracket never moves left or up from its corner.
                if (mapPointX[0] < 0)
                {
                    mapPointX[0] = 0;
                }

                mapPointY[0] = (mapCoords[coordIdx + 1] - 4 << 8) / 20;

                if (mapPointY[0] < 0)
                {
                    mapPointY[0] = 0;
                }

                // The top-right bracket starts at screenWidth minus a quarter of mapRectImage, one
                // quarter being one bracket. It ends with its right edge 4 px past the country's
                // right edge, and the bottom brackets set next end 4 px below the country.
                mapPointX[1] = (mapCoords[coordIdx] + mapX + countryImage.getWidth() - mapRectImage.getWidth() / 4 + 4 - (GameView.screenWidth - mapRectImage.getWidth() / 4) << 8) / 20;
                mapPointY[1] = mapPointY[0];
                mapPointX[2] = mapPointX[0];
                mapPointY[2] = (mapCoords[coordIdx + 1] + countryImage.getHeight() - mapRectImage.getHeight() + 4 - (mapImage.getHeight() - mapRectImage.getHeight()) << 8) / 20;
                mapPointX[3] = mapPointX[1];
                mapPointY[3] = mapPointY[2];
                // The title is text 26 followed by the one-based level number, so level index 4
                // shows 5.
                title = GameCanvas.instance.getText(26) + " " + (LevelScene2.levelIndex + 1);
                return true;

            // Replaces the map points with three slide targets: entry 0 is the country at its
            // place on the map, and entries 1 and 2 are the label lines starting 288 px below
            // mapY. It reads mapX and mapY as case 14 left them, so screen 14 has to be entered
            // first.
            case 15:
                int countryIdx;

                if (LevelScene2.levelIndex != 18)
                {
                    countryIdx = LevelScene2.levelIndex % 9;
                }
                else
                {
                    countryIdx = 9;
                }

                countryImage = GameCanvas.instance.loadImage("/country" + countryIdx + ".png");
                coordIdx = countryIdx << 1;
                mapPointX = new int[3];
                mapPointY = new int[3];
                mapPointX[0] = mapCoords[coordIdx] + mapX;
                mapPointY[0] = mapCoords[coordIdx + 1];
                String line1 = GameCanvas.instance.getText(27 + LevelScene2.levelIndex);
                String line2 = GameCanvas.instance.getText(46 + LevelScene2.levelIndex);
                mapPointX[1] = (GameView.screenWidth - MenuScreen.plainFont.stringWidth(line1)) / 2;
                mapPointY[1] = mapY + 288;
                mapPointX[2] = (GameView.screenWidth - MenuScreen.plainFont.stringWidth(line2)) / 2;
                mapPointY[2] = mapY + 288 + MenuScreen.plainFont.getHeight();
                // Wraps briefing text 65 + levelIndex into MenuScreen.textLines at screenWidth -
                // 32. With scrollTop 0 and scrollCount set to every line, the whole briefing shows
                // until updateScreen finds it too tall.
                MenuScreen.drawMessageText(GameCanvas.instance.getText(65 + LevelScene2.levelIndex), GameView.screenWidth - 32);
                title = GameCanvas.instance.getText(26) + " " + (LevelScene2.levelIndex + 1);
                scrollTop = 0;
                scrollCount = MenuScreen.lineCount;
                scrollDone = false;
                animTick = (GameView.screenWidth - MenuScreen.textWidth(title)) / 2;
                GameCanvas.setSoftkeys(true, true, 3);
                return true;

            // Loads the armory images, starts the description ticker a third of the way across,
            // and resets the LevelScene preview to centered horizontally, 104 px above the bottom,
            // with aim angle 64.
            case 16:
                armoryTitleImage = GameCanvas.instance.loadImage("/armorytitle.png");
                armorySideImage = GameCanvas.instance.loadImage("/armoryside.png");
                armoryBottomImage = GameCanvas.instance.loadImage("/armorybottom.png");
                upgradesImage = GameCanvas.instance.loadImage("/upgrades.png");
                upgradeLvlImage = GameCanvas.instance.loadImage("/upgradelvl.png");
                armoryBigBtnImage = GameCanvas.instance.loadImage("/armorybigbtn.png");
                armoryScrollX = GameView.screenWidth / 3;
                ArmoryState.scrollOffset = 0;
                LevelScene.cameraX = (GameView.screenWidth - LevelScene.viewWidth) / 2;
                LevelScene.cameraY = GameView.screenHeight - 104;
                LevelScene.maxScroll = 0;
                LevelScene.orbAngle = 0;
                LevelScene.aimAngle = 64;
                LevelScene.animTick = LevelScene.animRate;
                LevelScene.pauseTimer = 0;
                LevelScene.hitTimer = 0;
                LevelScene2.flags = 0;
                armorySel = -1;
                armoryChoice = -1;
                // Points left to spend are levelIndex minus the six upgrade levels already bought:
                // at level index 3 with one orb and one marker level, 1 point remains.
                // updateScreen keeps this total fixed by only moving points between armoryCash and
                // the levels.
                armoryCash = LevelScene2.levelIndex - LevelScene.orbCount - LevelScene.markerLevel - LevelScene.bonusLevel - LevelScene.badgeLevel - LevelScene.spinLevel - LevelScene.flagLevel;
                armoryBuying = false;
                GameCanvas.setSoftkeys(true, true, 3);
                return true;

            // Loads the credits art, wraps text 235 at screenWidth - 20, starts the text at the
            // softkeys' top edge and sets up ten sprite slots. mapPointX and mapPointY are reused
            // as slot positions, and a rockTypes value of -1 marks a slot as free.
            case 17:
                MenuScreen.bannerImage = GameCanvas.instance.loadImage("/banner.png");
                MenuScreen.rockImage = GameCanvas.instance.loadImage("/rock.png");
                MenuScreen.menuTankImage = GameCanvas.instance.loadImage("/menutank.png");
                MenuScreen.wheelImage = GameCanvas.instance.loadImage("/wheel.png");
                MenuScreen.drawMessageText(GameCanvas.instance.getText(235), GameView.screenWidth - 20);
                GameCanvas.setSoftkeys(true, true, 3);
                creditsTop = GameView.screenHeight - GameCanvas.softkeysImage.getHeight();
                mapPointX = new int[10];
                mapPointY = new int[10];
                rockSpeeds = new int[10];
                rockTypes = new int[10];

                for (int i = 0; i < 10; i++)
                {
                    rockTypes[i] = -1;
                }

                // Six sprite images; rockTypes values 0 to 5 index this array.
                rockImages = new Image[6];
                rockImages[0] = GameCanvas.instance.loadImage("/nmy2.png");
                rockImages[1] = GameCanvas.instance.loadImage("/nmy4.png");
                rockImages[2] = GameCanvas.instance.loadImage("/nmy8.png");
                rockImages[3] = GameCanvas.instance.loadImage("/nmy9.png");
                rockImages[4] = GameCanvas.instance.loadImage("/nmy13.png");
                rockImages[5] = GameCanvas.instance.loadImage("/nmy1.png");
                SoundPlayer.play(10);
                return true;

            // Screens 18 and 19 wrap texts 121 and 123 and then wait for their single button.
            case 18:
                MenuScreen.subChoice = -1;
                MenuScreen.drawMessageText(GameCanvas.instance.getText(121), GameView.screenWidth - 340);
                GameCanvas.setSoftkeys(true, true, 3);
                break;

            case 19:
                MenuScreen.subChoice = -1;
                MenuScreen.drawMessageText(GameCanvas.instance.getText(123), GameView.screenWidth - 340);
                GameCanvas.setSoftkeys(true, true, 3);
                break;

        }

        return true;
    }

    /**
     * Releases what enterScreen loaded for the same id. Cases 15 to 19 also clear
     * MenuScreen.textLines, which their enter cases or the armory's buy prompt filled.
     */
    public static void leaveScreen(int screenId)
    {
        switch (screenId)
        {
            case 14:
                title = null;
                mapImage = null;
                mapRectImage = null;
                countryImage = null;
                mapPointX = null;
                mapPointY = null;
                break;

            case 15:
                title = null;
                countryImage = null;
                GameCanvas.clearArray(MenuScreen.textLines);
                MenuScreen.textLines = null;
                break;

            case 16:
                armoryTitleImage = null;
                armorySideImage = null;
                upgradesImage = null;
                armoryBottomImage = null;
                upgradeLvlImage = null;
                armoryBigBtnImage = null;
                GameCanvas.clearArray(MenuScreen.textLines);
                MenuScreen.textLines = null;
                break;

            case 17:
                MenuScreen.menuTankImage = null;
                MenuScreen.rockImage = null;
                MenuScreen.wheelImage = null;
                MenuScreen.bannerImage = null;
                GameCanvas.clearArray(MenuScreen.textLines);
                MenuScreen.textLines = null;
                mapPointX = null;
                mapPointY = null;
                rockSpeeds = null;
                rockTypes = null;
                GameCanvas.clearArray(rockImages);
                rockImages = null;
                break;

            case 18:
            case 19:
                GameCanvas.clearArray(MenuScreen.textLines);
                MenuScreen.textLines = null;
                break;

        }
    }

    /**
     * Opens the menu overlay over the current screen; a call while it is already open does
     * nothing. It stops every sound, starts at phase 0 with no button chosen and changes the
     * softkeys.
     */
    public static void openOverlay(int screenId)
    {
        if (overlayOpen)
        {
            return;
        }

        overlayOpen = true;
        phase = 0;
        SoundPlayer.stopAll();
        selectedItem = -1;
        GameCanvas.setSoftkeys(false, true, 2);
    }

    /**
     * Closes the overlay, restores the screen's softkeys and plays musicId, since openOverlay
     * stopped all sound.
     */
    private static void closeOverlay(int musicId)
    {
        overlayOpen = false;
        GameCanvas.setSoftkeys(true, true, 3);
        SoundPlayer.play(musicId);
    }

    /**
     * Runs the overlay by phase: 0 is the main menu, 1 the options panel and 3 the quit
     * confirmation. Phase 4, set on quit, has no case here or in paintOverlay. Returns 6 only when
     * quitting is confirmed and -1 on every other path, and updateScreen skips the screen's own
     * update while the overlay is open.
     */
    public static int updateOverlay(int musicId)
    {
        switch (phase)
        {
            case 0:
                // Bit 0x40000, the same bit that opens the overlay in updateScreen, closes it from
                // the main menu.
                if ((GameCanvas.keysPressed2 & 0x40000) != 0)
                {
                    closeOverlay(musicId);
                    return -1;
                }

                if (selectedItem == -1)
                {
                    selectedItem = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
                else
                {
                    if (GameView.pointerX != -1)
                    {
                        selectedItem = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                    }
                    else
                    {
                        // The release picks the action: region 0 opens options with no row chosen,
                        // region 1 opens the quit confirmation, and region 2 closes the overlay
                        // and restarts the music.
                        switch (selectedItem)
                        {
                            case 0:
                                subSelected = -1;
                                phase = 1;
                                break;

                            case 1:
                                quitChoice = -1;
                                phase = 3;
                                break;

                            case 2:
                                closeOverlay(musicId);
                                break;

                        }

                        return -1;
                    }
                }

                return -1;

            // Options: ids 0 to 2 toggle a row, and ids 3 to 8 set a row on or off, doing nothing
            // if it is already in that state. Turning sound on plays sound 6, and turning
            // vibration on vibrates for 250 ms. After a release the method returns before the
            // back-key check, so that key is ignored on that frame.
            case 1:
                if (subSelected == -1)
                {
                    subSelected = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
                else
                {
                    if (GameView.pointerX == -1)
                    {
                        switch (subSelected)
                        {
                            case 0:
                                if (GameCanvas.soundEngine.isEnabled())
                                {
                                    GameCanvas.soundEngine.setEnabled(false);
                                }
                                else
                                {
                                    GameCanvas.soundEngine.setEnabled(true);
                                    SoundPlayer.play(6);
                                }

                                Progress.save();
                                break;

                            case 1:
                                if (GameCanvas.instance.isVibrationEnabled())
                                {
                                    // Vibration is mirrored in values[2], and the on/off row
                                    // shown under text 95 uses values[3]. Every change is saved
                                    // at once.
                                    Progress.values[2] = 0;
                                    GameCanvas.instance.setVibrationEnabled(false);
                                }
                                else
                                {
                                    Progress.values[2] = 1;
                                    GameCanvas.instance.setVibrationEnabled(true);
                                    GameCanvas.instance.vibrate(250);
                                }

                                Progress.save();
                                break;

                            case 2:
                                if (Progress.values[3] == 1)
                                {
                                    Progress.values[3] = 0;
                                }
                                else
                                {
                                    Progress.values[3] = 1;
                                }

                                Progress.save();
                                break;

                            case 3:
                                if (!GameCanvas.soundEngine.isEnabled())
                                {
                                    GameCanvas.soundEngine.setEnabled(true);
                                    SoundPlayer.play(6);
                                    Progress.save();
                                }

                                break;

                            case 4:
                                if (GameCanvas.soundEngine.isEnabled())
                                {
                                    GameCanvas.soundEngine.setEnabled(false);
                                    Progress.save();
                                }

                                break;

                            case 5:
                                if (!GameCanvas.instance.isVibrationEnabled())
                                {
                                    Progress.values[2] = 1;
                                    GameCanvas.instance.setVibrationEnabled(true);
                                    GameCanvas.instance.vibrate(250);
                                    Progress.save();
                                }

                                break;

                            case 6:
                                if (GameCanvas.instance.isVibrationEnabled())
                                {
                                    GameCanvas.instance.setVibrationEnabled(false);
                                    Progress.values[2] = 0;
                                    Progress.save();
                                }

                                break;

                            case 7:
                                Progress.values[3] = 1;
                                Progress.save();
                                break;

                            case 8:
                                Progress.values[3] = 0;
                                Progress.save();
                                break;

                        }

                        // Clearing subSelected lets the next touch start a fresh hit test.
                        subSelected = -1;
                        return -1;
                    }

                    subSelected = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }

                // Bit 0x40000 backs out to the main menu with no button chosen.
                if ((GameCanvas.keysPressed2 & 0x40000) != 0)
                {
                    selectedItem = -1;
                    phase = 0;
                    return -1;
                }
                else
                {
                    break;
                }

            // Quit confirmation: on release, region 0 drops the wrapped text, sets phase 4 and
            // returns 6, and any other region returns to the main menu. Bit 0x40000 also returns
            // to the main menu.
            case 3:
                if (quitChoice == -1)
                {
                    quitChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
                else if (GameView.pointerX != -1)
                {
                    quitChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
                else if (quitChoice == 0)
                {
                    GameCanvas.clearArray(MenuScreen.textLines);
                    MenuScreen.textLines = null;
                    phase = 4;
                    return 6;
                }
                else
                {
                    selectedItem = -1;
                    phase = 0;
                }

                if ((GameCanvas.keysPressed2 & 0x40000) != 0)
                {
                    selectedItem = -1;
                    phase = 0;
                }
                break;

        }

        return -1;
    }

    /**
     * Advances screens 14 to 19 by one frame. While the overlay is open only the overlay runs,
     * with music 10 restarted on close; otherwise bit 0x40000 opens the overlay and the screen
     * skips that frame.
     */
    public static int updateScreen(int screenId)
    {
        MenuScreen.frameCounter++;

        int i;

        if (overlayOpen)
        {
            return updateOverlay(10);
        }

        if ((GameCanvas.keysPressed2 & 0x40000) != 0)
        {
            openOverlay(10);
            return -1;
        }

        switch (screenId)
        {
            case 14:
                // animTick counts frames on the map screen. The softkeys switch at tick 41, and
                // keys in mask 0x30020 are accepted from then on, after the bracket animation has
                // finished at tick 40.
                animTick++;

                if (animTick >= 41)
                {
                    GameCanvas.setSoftkeys(true, true, 3);
                }
                else
                {
                    GameCanvas.setSoftkeys(false, true, 3);
                }

                if (animTick > 40 && (GameCanvas.keysPressed2 & 0x30020) != 0)
                {
                    return 15;
                }

                return -1;

            // Slides the country up to mapY at 8 px per frame, then sideways 8 px per frame to the
            // centered x, snapping when a step would pass the target. From y 123 to a mapY of 30
            // this takes 12 frames (115, 107, ..., 35, then 27 snaps to 30). The label lines move
            // up to 20 px, and 20 px plus one font height, below the country. scrollDone ends up
            // true only on a frame where every element was already at its target.
            case 15:
                scrollDone = true;

                if (mapPointY[0] != mapY)
                {
                    scrollDone = false;
                    mapPointY[0] -= 8;

                    if (mapPointY[0] <= mapY)
                    {
                        mapPointY[0] = mapY;
                    }
                }
                else if (mapPointX[0] != (GameView.screenWidth - countryImage.getWidth()) / 2)
                {
                    if (mapPointX[0] > (GameView.screenWidth - countryImage.getWidth()) / 2)
                    {
                        mapPointX[0] -= 8;

                        if (mapPointX[0] <= (GameView.screenWidth - countryImage.getWidth()) / 2)
                        {
                            mapPointX[0] = (GameView.screenWidth - countryImage.getWidth()) / 2;
                        }
                    }

                    if (mapPointX[0] < (GameView.screenWidth - countryImage.getWidth()) / 2)
                    {
                        mapPointX[0] += 8;

                        if (mapPointX[0] >= (GameView.screenWidth - countryImage.getWidth()) / 2)
                        {
                            mapPointX[0] = (GameView.screenWidth - countryImage.getWidth()) / 2;
                        }
                    }

                    scrollDone = false;
                }

                if (mapPointY[1] != mapY + countryImage.getHeight() + 20)
                {
                    if (mapPointY[1] > mapY + countryImage.getHeight() + 20)
                    {
                        mapPointY[1] -= 8;

                        if (mapPointY[1] <= mapY + countryImage.getHeight() + 20)
                        {
                            mapPointY[1] = mapY + countryImage.getHeight() + 20;
                        }
                    }

                    scrollDone = false;
                }

                if (mapPointY[2] != mapY + countryImage.getHeight() + 20 + MenuScreen.plainFont.getHeight())
                {
                    if (mapPointY[2] > mapY + countryImage.getHeight() + 20 + MenuScreen.plainFont.getHeight())
                    {
                        mapPointY[2] -= 8;

                        if (mapPointY[2] <= mapY + countryImage.getHeight() + 20 + MenuScreen.plainFont.getHeight())
                        {
                            mapPointY[2] = mapY + countryImage.getHeight() + 20 + MenuScreen.plainFont.getHeight();
                        }
                    }

                    scrollDone = false;
                }

                // Once everything is in place, switch to scrolling if the briefing does not fit
                if (scrollDone)
                {
                    // midY is half the space left below the labels once every briefing line is
                    // placed. A negative value switches to scrolling, and scrollCount becomes the
                    // number of lines that fit at one font height plus 1 px each. With
                    // screenHeight 320, softkeys 30 high, the second label at y 200 and a 15 px
                    // font, (320 - 30 - 200 - 15) / 16 gives 4.
                    int midY = (GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - (mapPointY[2] + MenuScreen.plainFont.getHeight() + MenuScreen.lineCount * (MenuScreen.plainFont.getHeight() + 1))) / 2;

                    if (midY < 0)
                    {
                        scrollActive = true;
                        scrollCount = (GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - mapPointY[2] - MenuScreen.plainFont.getHeight()) / (MenuScreen.plainFont.getHeight() + 1);
                    }
                }

                // Any key in mask 0x30020 stops the sounds and returns 8, even while elements are
                // still sliding.
                if ((GameCanvas.keysPressed2 & 0x30020) != 0)
                {
                    SoundPlayer.stopAll();
                    return 8;
                }

                // The extra frameCounter step doubles the counter's rate while scrolling, so the
                // arrows paintScreen blinks on bit 16 toggle every 8 frames instead of 16. Keys in
                // 0x8100 move the window to later lines and 0x4004 to earlier ones, bounded so the
                // window stays inside the line list.
                if (scrollActive)
                {
                    MenuScreen.frameCounter++;

                    if ((GameCanvas.keysPressed2 & 0x8100) != 0 && scrollTop + scrollCount < MenuScreen.lineCount)
                    {
                        scrollTop++;
                    }

                    if ((GameCanvas.keysPressed2 & 0x4004) != 0 && scrollTop > 0)
                    {
                        scrollTop--;
                    }
                }

                return -1;

            // Each armory frame advances the preview counters and turns the orbs by 16, 12 or 8
            // per frame for one, two or three orbs; zero orbs leave the angle unchanged. It then
            // handles touch and the 0x20000 key.
            case 16:
                ArmoryState.scrollOffset += 3;
                EnemyManager.frameCounter++;
                MenuScreen.frameCounter++;

                switch (LevelScene.orbCount)
                {
                    case 1:
                        LevelScene.orbAngle += 16;
                        break;

                    case 2:
                        LevelScene.orbAngle += 12;
                        break;

                    case 3:
                        LevelScene.orbAngle += 8;

                }

                // While the buy prompt shows, touching its only region (id 0, the button)
                // dismisses it.
                if (armoryBuying)
                {
                    if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) == 0)
                    {
                        armoryBuying = false;
                        GameCanvas.setSoftkeys(true, true, 3);
                    }
                }
                else if (armorySel == -1)
                {
                    // On the first touch of an upgrade, armoryChoice takes its id so the
                    // description and highlight follow it. The blink counter restarts at 0 so the
                    // highlight shows at once, and the ticker restarts a third of the way across.
                    armorySel = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);

                    if (armorySel != -1)
                    {
                        MenuScreen.frameCounter = 0;
                        armoryScrollX = GameView.screenWidth / 3;
                        armoryChoice = armorySel;
                    }
                }
                else if (GameView.pointerX != -1)
                {
                    // While dragging, both ids follow the region under the pointer.
                    armoryChoice = armorySel = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
                else
                {
                    // Raise the chosen upgrade by one level, or refund it entirely at the top level or when out of points
                    if (armoryCash > 0)
                    {
                        // With 2 points and three orbs, picking orbs refunds all three, leaving 5
                        // points and 0 orbs. With no points the else branch refunds whichever
                        // upgrade was picked, so any level can be reset to 0.
                        switch (armorySel)
                        {
                            case 0:
                                if (LevelScene.orbCount < 3)
                                {
                                    LevelScene.orbCount++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.orbCount;
                                    LevelScene.orbCount = 0;
                                }

                                break;

                            case 1:
                                if (LevelScene.bonusLevel < 3)
                                {
                                    LevelScene.bonusLevel++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.bonusLevel;
                                    LevelScene.bonusLevel = 0;
                                }

                                break;

                            case 2:
                                if (LevelScene.spinLevel < 3)
                                {
                                    LevelScene.spinLevel++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.spinLevel;
                                    LevelScene.spinLevel = 0;
                                }

                                break;

                            case 3:
                                if (LevelScene.markerLevel < 3)
                                {
                                    LevelScene.markerLevel++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.markerLevel;
                                    LevelScene.markerLevel = 0;
                                }

                                break;

                            case 4:
                                if (LevelScene.flagLevel < 3)
                                {
                                    LevelScene.flagLevel++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.flagLevel;
                                    LevelScene.flagLevel = 0;
                                }

                                break;

                            case 5:
                                if (LevelScene.badgeLevel < 3)
                                {
                                    LevelScene.badgeLevel++;
                                    armoryCash--;
                                }
                                else
                                {
                                    armoryCash += LevelScene.badgeLevel;
                                    LevelScene.badgeLevel = 0;
                                }

                        }
                    }
                    else
                    {
                        switch (armorySel)
                        {
                            case 0:
                                armoryCash += LevelScene.orbCount;
                                LevelScene.orbCount = 0;
                                break;

                            case 1:
                                armoryCash += LevelScene.bonusLevel;
                                LevelScene.bonusLevel = 0;
                                break;

                            case 2:
                                armoryCash += LevelScene.spinLevel;
                                LevelScene.spinLevel = 0;
                                break;

                            case 3:
                                armoryCash += LevelScene.markerLevel;
                                LevelScene.markerLevel = 0;
                                break;

                            case 4:
                                armoryCash += LevelScene.flagLevel;
                                LevelScene.flagLevel = 0;
                                break;

                            case 5:
                                armoryCash += LevelScene.badgeLevel;
                                LevelScene.badgeLevel = 0;

                        }
                    }

                    // armorySel returns to -1 for the next touch, while armoryChoice keeps the
                    // last pick for the description and highlight.
                    armorySel = -1;
                }

                LevelScene.updateOrbPositions();

                // The ticker moves 2 px left per frame and restarts at the right edge once the
                // description text 236 + armoryChoice, measured in plainFont, has fully left the
                // strip.
                if ((armoryScrollX -= 2) < -MenuScreen.plainFont.stringWidth(GameCanvas.instance.getText(236 + armoryChoice)))
                {
                    armoryScrollX = GameView.screenWidth;
                }

                // Bit 0x20000 dismisses an open buy prompt. Otherwise, with points unspent it
                // opens the prompt (text 141) and stays on this screen, and with none left it
                // stores the checkpoint, saves and returns 14, the map screen.
                if ((GameCanvas.keysPressed2 & 0x20000) != 0)
                {
                    if (armoryBuying)
                    {
                        armoryBuying = false;
                    }
                    else
                    {
                        if (armoryCash > 0)
                        {
                            armoryBuying = true;
                            MenuScreen.drawMessageText(GameCanvas.instance.getText(141), GameView.screenWidth - 340);
                            GameCanvas.setSoftkeys(true, false, -1);
                            return -1;
                        }

                        Progress.storeCheckpoint();
                        Progress.save();
                        return 14;
                    }
                }

                return -1;

            case 17:
                creditsTop--;

                // Spawn at most one new enemy sprite per frame into a free slot
                for (i = 0; i < 10; i++)
                {
                    // The first free slot gets a random type from 0 to 5, a y between the banner
                    // and the rock strip, a speed of 2 to 5 px per frame and a random direction.
                    // It starts just outside the edge it moves in from.
                    if (rockTypes[i] == -1)
                    {
                        rockTypes[i] = Math.abs(EnemyManager.random.nextInt()) % 6;
                        mapPointY[i] = Math.abs(EnemyManager.random.nextInt()) % (GameView.screenHeight - MenuScreen.bannerImage.getHeight() - MenuScreen.rockImage.getHeight());
                        rockSpeeds[i] = 2 + Math.abs(EnemyManager.random.nextInt()) % 4;

                        if ((Math.abs(EnemyManager.random.nextInt()) & 1) == 1)
                        {
                            rockSpeeds[i] = -rockSpeeds[i];
                        }

                        if (rockSpeeds[i] > 0)
                        {
                            mapPointX[i] = -rockImages[rockTypes[i]].getWidth();
                        }
                        else
                        {
                            mapPointX[i] = GameView.screenWidth;
                        }

                        break;
                    }
                }

                // Moves each live sprite and frees its slot once the sprite is fully past either
                // edge, so the slot can be filled by a later spawn.
                for (i = 0; i < 10; i++)
                {
                    if (rockTypes[i] != -1)
                    {
                        mapPointX[i] += rockSpeeds[i];

                        if (mapPointX[i] < -rockImages[rockTypes[i]].getWidth() || mapPointX[i] > GameView.screenWidth)
                        {
                            rockTypes[i] = -1;
                        }
                    }
                }

                // Keys in mask 0x30020 return 16.
                if ((GameCanvas.keysPressed2 & 0x30020) != 0)
                {
                    return 16;
                }

                break;

            // A release after a hit returns 16 from screen 18 and 17 from screen 19. The paint
            // registers only region 0, the button.
            case 18:
            case 19:
                if (MenuScreen.subChoice != -1 && GameView.pointerX == -1)
                {
                    return screenId == 18 ? 16 : 17;
                }

                MenuScreen.subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                break;

        }

        return -1;
    }

    /**
     * upgradeLvlImage holds four equal frames side by side, and the frame matching the level (0 to
     * 3) is drawn.
     */
    private static void drawArmoryCell(Graphics gx, int x, int y, int level)
    {
        GameCanvas.drawImageRegion(upgradeLvlImage, upgradeLvlImage.getWidth() / 4 * level, 0, upgradeLvlImage.getWidth() / 4, upgradeLvlImage.getHeight(), gx, x, y);
    }

    /**
     * Draws a gray gradient backdrop. The 121 rows from y screenHeight - 35 upward brighten from
     * shade 63 to 183, the band above them down to y 71 is filled with 183, and rows 70 to 0 dim
     * from 184 to 114. On a 320 px screen the first band covers rows 285 to 165 and the solid fill
     * covers rows 71 to 164.
     */
    private static void paintArmoryBackground(Graphics gx)
    {
        int lineY = GameView.screenHeight - 35;

        for (int shade = 63; shade < 184; shade++)
        {
            gx.setColor(shade, shade, shade);
            gx.fillRect(0, lineY, GameView.screenWidth, 1);
            lineY--;
        }

        // The fill uses the last shade set by the loop, 183.
        gx.fillRect(0, 71, GameView.screenWidth, lineY - 71 + 1);
        lineY = 70;

        for (int shade = 184; shade > 113; shade--)
        {
            gx.setColor(shade, shade, shade);
            gx.fillRect(0, lineY, GameView.screenWidth, 1);
            lineY--;
        }
    }

    /**
     * Paints screens 14 to 19, then the overlay on top when it is open.
     */
    public static void paintScreen(Graphics gx, int screenId)
    {
        int drawX;
        String labelLine1;
        String labelLine2;

        int iconY;
        switch (screenId)
        {
            case 14:
                gx.setColor(0, 0, 0);
                gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                // The title is centered horizontally in the strip above the map.
                MenuScreen.drawText(gx, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, (mapY - MenuScreen.fontImage14.getHeight()) / 2);

                // A map narrower than the screen gets side bands filled in a flat colour across
                // the map's height.
                if (mapImage.getWidth() < GameView.screenWidth)
                {
                    gx.setColor(1, 143, 191);
                    gx.fillRect(0, mapY, GameView.screenWidth, mapImage.getHeight());
                }

                gx.drawImage(mapImage, mapX, mapY, 20);

                // The country blinks 16 frames off and 16 frames on, starting off.
                if ((animTick / 16 & 1) != 0)
                {
                    gx.drawImage(countryImage, mapX + mapPointX[4], mapY + mapPointY[4], 20);
                }

                // iconY is the bracket tick: 0 until frame 20, animTick - 20 from frame 21, and
                // held at 20 from frame 40 on, so the brackets travel during frames 21 to 40.
                iconY = 0;

                if (animTick > 20)
                {
                    iconY = animTick - 20;
                }

                if (animTick > 40)
                {
                    iconY = 20;
                }

                // The brackets blink every 5 frames. Each bracket uses one quarter of
                // mapRectImage, in the order top-left, top-right, bottom-left, bottom-right.
                if ((animTick / 5 & 1) != 0)
                {
                    GameCanvas.drawImageRegion(mapRectImage, 0, 0, mapRectImage.getWidth() / 4, mapRectImage.getHeight(), gx, mapPointX[0] * iconY / 256, mapY + mapPointY[0] * iconY / 256);
                    GameCanvas.drawImageRegion(mapRectImage, mapRectImage.getWidth() / 4, 0, mapRectImage.getWidth() / 4, mapRectImage.getHeight(), gx, GameView.screenWidth - mapRectImage.getWidth() / 4 + mapPointX[1] * iconY / 256, mapY + mapPointY[1] * iconY / 256);
                    GameCanvas.drawImageRegion(mapRectImage, mapRectImage.getWidth() / 4 << 1, 0, mapRectImage.getWidth() / 4, mapRectImage.getHeight(), gx, mapPointX[2] * iconY / 256, mapY + mapImage.getHeight() - mapRectImage.getHeight() + mapPointY[2] * iconY / 256);
                    GameCanvas.drawImageRegion(mapRectImage, mapRectImage.getWidth() / 4 * 3, 0, mapRectImage.getWidth() / 4, mapRectImage.getHeight(), gx, GameView.screenWidth - mapRectImage.getWidth() / 4 + mapPointX[3] * iconY / 256, mapY + mapImage.getHeight() - mapRectImage.getHeight() + mapPointY[3] * iconY / 256);
                }

                gx.setColor(0, 255, 0);
                gx.setFont(MenuScreen.plainFont);
                // The green label lines sit 8 px below the map, and the second line is drawn only
                // when showSecondLine is set.
                drawX = mapY + mapImage.getHeight() + 8;
                labelLine1 = GameCanvas.instance.getText(27 + LevelScene2.levelIndex);
                labelLine2 = GameCanvas.instance.getText(46 + LevelScene2.levelIndex);
                gx.drawString(labelLine1, (GameView.screenWidth - MenuScreen.plainFont.stringWidth(labelLine1)) / 2, drawX, 20);

                if (showSecondLine)
                {
                    gx.drawString(labelLine2, (GameView.screenWidth - MenuScreen.plainFont.stringWidth(labelLine2)) / 2, drawX + MenuScreen.plainFont.getHeight(), 20);
                }

                break;

            case 15:
                gx.setColor(0, 0, 0);
                gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                // The country and label lines are drawn at the positions updateScreen slides them
                // to; the briefing text appears only once scrollDone is set.
                gx.drawImage(countryImage, mapPointX[0], mapPointY[0], 20);
                MenuScreen.drawText(gx, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, (mapY - MenuScreen.fontImage14.getHeight()) / 2);
                labelLine1 = GameCanvas.instance.getText(27 + LevelScene2.levelIndex);
                labelLine2 = GameCanvas.instance.getText(46 + LevelScene2.levelIndex);
                gx.setColor(0, 255, 0);
                gx.setFont(MenuScreen.plainFont);
                gx.drawString(labelLine1, (GameView.screenWidth - MenuScreen.plainFont.stringWidth(labelLine1)) / 2, mapPointY[1], 20);
                gx.drawString(labelLine2, (GameView.screenWidth - MenuScreen.plainFont.stringWidth(labelLine2)) / 2, mapPointY[2], 20);

                if (scrollDone)
                {
                    // The offset is half the space left below the labels after scrollCount lines.
                    // Lines are spaced one font height plus 1 px apart and sit 1 px right of
                    // center.
                    iconY = (GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - (mapPointY[2] + MenuScreen.plainFont.getHeight() + scrollCount * (MenuScreen.plainFont.getHeight() + 1))) / 2;

                    for (int i = scrollTop; i < scrollTop + scrollCount; i++)
                    {
                        gx.drawString(MenuScreen.textLines[i], (GameView.screenWidth - MenuScreen.plainFont.stringWidth(MenuScreen.textLines[i])) / 2 + 1, mapPointY[2] + MenuScreen.plainFont.getHeight() + iconY + (i - scrollTop) * (MenuScreen.plainFont.getHeight() + 1), 20);
                    }

                    // Blinking scroll arrows
                    if (scrollActive && (MenuScreen.frameCounter & 16) != 0)
                    {
                        // The left triangle spans center - 20 to center - 10, with its apex 5 px
                        // above its base, and shows when earlier lines exist. The right triangle
                        // spans center + 10 to center + 20, with its apex pointing down to the
                        // bottom row, and shows when more lines follow.
                        if (scrollTop > 0)
                        {
                            gx.drawLine(GameView.screenWidth / 2 - 20, GameView.screenHeight - 1, GameView.screenWidth / 2 - 10, GameView.screenHeight - 1);
                            gx.drawLine(GameView.screenWidth / 2 - 20, GameView.screenHeight - 1, GameView.screenWidth / 2 - 15, GameView.screenHeight - 6);
                            gx.drawLine(GameView.screenWidth / 2 - 10, GameView.screenHeight - 1, GameView.screenWidth / 2 - 15, GameView.screenHeight - 6);
                        }

                        if (scrollTop + scrollCount < MenuScreen.lineCount)
                        {
                            gx.drawLine(GameView.screenWidth / 2 + 20, GameView.screenHeight - 6, GameView.screenWidth / 2 + 10, GameView.screenHeight - 6);
                            gx.drawLine(GameView.screenWidth / 2 + 20, GameView.screenHeight - 6, GameView.screenWidth / 2 + 15, GameView.screenHeight - 1);
                            gx.drawLine(GameView.screenWidth / 2 + 10, GameView.screenHeight - 6, GameView.screenWidth / 2 + 15, GameView.screenHeight - 1);
                        }
                    }
                }

                break;

            case 16:
                int flagBaseY;

                // Regions are rebuilt on each paint. The buy prompt clears them again so its
                // button is the only region, id 0.
                HitRegions.clear();

                if (armoryBuying)
                {
                    flagBaseY = MenuScreen.drawMessageBox(gx, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(140), 1);
                    MenuScreen.drawButtonCentered(gx, flagBaseY, GameView.screenWidth / 4, true, GameCanvas.instance.getText(126));
                    HitRegions.clear();
                    HitRegions.addCentered(flagBaseY, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 0);
                }
                else
                {
                    // The three left upgrades are always shown at y 62, 133 and 205 with region
                    // ids 0 to 2. The right column adds ids 3, 4 and 5 only once levelIndex
                    // exceeds 1, 2 and 3, so locked upgrades cannot be picked. Each touch zone is
                    // 132 by 66 px, centered vertically on its icon.
                    paintArmoryBackground(gx);
                    gx.setColor(0, 0, 0);
                    gx.fillRect(0, GameView.screenHeight - 34, GameView.screenWidth, 34);
                    gx.drawImage(armoryTitleImage, (GameView.screenWidth - armoryTitleImage.getWidth()) / 2, 20, 20);
                    flagBaseY = 0;
                    gx.drawImage(armorySideImage, 0, 0, 20);
                    GameCanvas.drawImageRegionMirrored(armorySideImage, 0, 0, armorySideImage.getWidth(), armorySideImage.getHeight(), gx, GameView.screenWidth - armorySideImage.getWidth(), flagBaseY);
                    // upgradesImage holds six icon frames side by side, with frame n drawn for
                    // upgrade id n.
                    GameCanvas.drawImageRegion(upgradesImage, 0, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, 42, 62);
                    drawArmoryCell(gx, 109, 76, LevelScene.orbCount);
                    GameCanvas.drawImageRegion(upgradesImage, upgradesImage.getWidth() / 6, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, 42, 133);
                    drawArmoryCell(gx, 109, 148, LevelScene.bonusLevel);
                    GameCanvas.drawImageRegion(upgradesImage, upgradesImage.getWidth() / 6 << 1, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, 42, 205);
                    drawArmoryCell(gx, 109, 220, LevelScene.spinLevel);
                    HitRegions.add(0, 62 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 0);
                    HitRegions.add(0, 133 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 1);
                    HitRegions.add(0, 205 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 2);

                    if (LevelScene2.levelIndex > 1)
                    {
                        GameCanvas.drawImageRegion(upgradesImage, upgradesImage.getWidth() / 6 * 3, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, GameView.screenWidth - upgradesImage.getWidth() / 6 - 42, 62);
                        HitRegions.add(GameView.screenWidth - 132, 62 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 3);
                        drawArmoryCell(gx, GameView.screenWidth - 109 - upgradeLvlImage.getWidth() / 4, 76, LevelScene.markerLevel);
                    }

                    if (LevelScene2.levelIndex > 2)
                    {
                        GameCanvas.drawImageRegion(upgradesImage, upgradesImage.getWidth() / 6 << 2, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, GameView.screenWidth - upgradesImage.getWidth() / 6 - 42, 133);
                        HitRegions.add(GameView.screenWidth - 132, 133 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 4);
                        drawArmoryCell(gx, GameView.screenWidth - 109 - upgradeLvlImage.getWidth() / 4, 148, LevelScene.flagLevel);
                    }

                    if (LevelScene2.levelIndex > 3)
                    {
                        GameCanvas.drawImageRegion(upgradesImage, upgradesImage.getWidth() / 6 * 5, 0, upgradesImage.getWidth() / 6, upgradesImage.getHeight(), gx, GameView.screenWidth - upgradesImage.getWidth() / 6 - 42, 205);
                        HitRegions.add(GameView.screenWidth - 132, 205 - (66 - upgradesImage.getHeight()) / 2, 132, 66, 5);
                        drawArmoryCell(gx, GameView.screenWidth - 109 - upgradeLvlImage.getWidth() / 4, 220, LevelScene.badgeLevel);
                    }

                    // The highlight over armoryChoice blinks on bit 8 of MenuScreen.frameCounter,
                    // 8 frames on and 8 off.
                    if ((MenuScreen.frameCounter & 8) == 0)
                    {
                        switch (armoryChoice)
                        {
                            case 0:
                                gx.drawImage(armoryBigBtnImage, 41 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 61 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                                break;

                            case 1:
                                gx.drawImage(armoryBigBtnImage, 41 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 132 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                                break;

                            case 2:
                                gx.drawImage(armoryBigBtnImage, 41 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 204 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                                break;

                            case 3:
                                gx.drawImage(armoryBigBtnImage, GameView.screenWidth - 42 - upgradesImage.getWidth() / 6 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 61 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                                break;

                            case 4:
                                gx.drawImage(armoryBigBtnImage, GameView.screenWidth - 42 - upgradesImage.getWidth() / 6 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 132 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                                break;

                            case 5:
                                gx.drawImage(armoryBigBtnImage, GameView.screenWidth - 42 - upgradesImage.getWidth() / 6 + (upgradesImage.getWidth() / 6 - armoryBigBtnImage.getWidth()) / 2, 204 + (upgradesImage.getHeight() - armoryBigBtnImage.getHeight()) / 2, 20);
                        }
                    }

                    // The bottom panel is armoryBottomImage plus a mirrored copy meeting at the
                    // screen's center, just above the 34 px strip.
                    int bottomY = GameView.screenHeight - 34 - armoryBottomImage.getHeight();
                    gx.drawImage(armoryBottomImage, GameView.screenWidth / 2 - armoryBottomImage.getWidth(), bottomY, 20);
                    GameCanvas.drawImageRegionMirrored(armoryBottomImage, 0, 0, armoryBottomImage.getWidth(), armoryBottomImage.getHeight(), gx, GameView.screenWidth / 2, bottomY);
                    // The points left are drawn in bold green just above the strip.
                    String creditsLabel = GameCanvas.instance.getText(136) + " " + armoryCash;
                    gx.setColor(0, 255, 0);
                    gx.setFont(MenuScreen.boldFont);
                    gx.drawString(creditsLabel, (GameView.screenWidth - MenuScreen.boldFont.stringWidth(creditsLabel)) / 2, GameView.screenHeight - 34 - MenuScreen.boldFont.getHeight(), 20);
                    LevelScene.paint(gx);
                    // Clips the ticker to the strip between the softkey graphics, each taken as a
                    // fifth of softkeysImage's width plus 2 px.
                    gx.setClip(GameCanvas.softkeysImage.getWidth() / 5 + 2, GameView.screenHeight - 34, GameView.screenWidth - ((GameCanvas.softkeysImage.getWidth() / 5 << 1) + 4), 34);
                    gx.setColor(255, 192, 32);
                    gx.setFont(MenuScreen.plainFont);

                    if (armoryChoice != -1)
                    {
                        gx.drawString(GameCanvas.instance.getText(236 + armoryChoice), armoryScrollX, GameView.screenHeight - 34 + (34 - MenuScreen.plainFont.getHeight()) / 2, 20);
                    }

                    gx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                }

                break;

            // Draws the credits scene: three gradient bands, the moving sprites, the fixed banner,
            // tank and rock art, then the clipped credit text. Each band adds a per-row step in
            // 8.8 fixed point. On a 320 px screen the top half's red step is 10752 / 160 = 67, so
            // row 158 gets 41 + (67 * 158 >> 8) = 82.
            case 17:
                int creditsY = creditsTop;
                int rStep = 10752 / (GameView.screenHeight / 2);
                int gStep = 512 / (GameView.screenHeight / 2);
                int bStep = 0 / (GameView.screenHeight / 2);
                int i;

                // Bands are filled 2 rows at a time, so the colour is computed only for even rows.
                for (i = 0; i < GameView.screenHeight / 2; i += 2)
                {
                    gx.setColor(41 + (rStep * i >> 8), 50 + (gStep * i >> 8), 45 + (bStep * i >> 8));
                    gx.fillRect(0, i, GameView.screenWidth, 2);
                }

                rStep = 40448 / (GameView.screenHeight / 4);
                gStep = 21760 / (GameView.screenHeight / 4);
                bStep = 10752 / (GameView.screenHeight / 4);

                for (i = 0; i < GameView.screenHeight / 4; i += 2)
                {
                    gx.setColor(83 + (rStep * i >> 8), 52 + (gStep * i >> 8), 45 + (bStep * i >> 8));
                    gx.fillRect(0, GameView.screenHeight / 2 + i, GameView.screenWidth, 2);
                }

                rStep = 3584 / (GameView.screenHeight / 4);
                gStep = 19456 / (GameView.screenHeight / 4);
                bStep = 9472 / (GameView.screenHeight / 4);

                for (i = 0; i < GameView.screenHeight / 4; i += 2)
                {
                    gx.setColor(241 + (rStep * i >> 8), 137 + (gStep * i >> 8), 87 + (bStep * i >> 8));
                    gx.fillRect(0, GameView.screenHeight / 2 + GameView.screenHeight / 4 + i, GameView.screenWidth, 2);
                }

                // Sprites moving left are drawn with transform 2, Sprite.TRANS_MIRROR, which flips
                // them horizontally. Their y is measured from the banner's bottom edge.
                for (i = 0; i < 10; i++)
                {
                    if (rockTypes[i] != -1)
                    {
                        if (rockSpeeds[i] > 0)
                        {
                            gx.drawImage(rockImages[rockTypes[i]], mapPointX[i], MenuScreen.bannerImage.getHeight() + mapPointY[i], 20);
                        }
                        else
                        {
                            gx.drawRegion(rockImages[rockTypes[i]], 0, 0, rockImages[rockTypes[i]].getWidth(), rockImages[rockTypes[i]].getHeight(), 2, mapPointX[i], MenuScreen.bannerImage.getHeight() + mapPointY[i], 20);
                        }
                    }
                }

                gx.drawImage(MenuScreen.bannerImage, (GameView.screenWidth - MenuScreen.bannerImage.getWidth()) / 2, 0, 20);
                // The tank's bottom sits 32 px below the top of the rock strip, with three wheels
                // at fixed offsets inside it.
                gx.drawImage(MenuScreen.menuTankImage, 12, GameView.screenHeight - MenuScreen.rockImage.getHeight() - MenuScreen.menuTankImage.getHeight() + 32, 20);
                gx.drawImage(MenuScreen.wheelImage, 20, GameView.screenHeight - MenuScreen.rockImage.getHeight() - MenuScreen.menuTankImage.getHeight() + 32 + 113, 20);
                gx.drawImage(MenuScreen.wheelImage, 58, GameView.screenHeight - MenuScreen.rockImage.getHeight() - MenuScreen.menuTankImage.getHeight() + 32 + 105, 20);
                gx.drawImage(MenuScreen.wheelImage, 95, GameView.screenHeight - MenuScreen.rockImage.getHeight() - MenuScreen.menuTankImage.getHeight() + 32 + 95, 20);
                gx.drawImage(MenuScreen.rockImage, 0, GameView.screenHeight - MenuScreen.rockImage.getHeight(), 20);
                // Text is clipped to the band from 2 px below the banner to 2 px above the
                // softkeys.
                gx.setClip(0, MenuScreen.bannerImage.getHeight() + 2, GameView.screenWidth, GameView.screenHeight - MenuScreen.bannerImage.getHeight() - 4 - GameCanvas.softkeysImage.getHeight());
                int textIndex = 0;
                gx.setFont(MenuScreen.plainFont);

                // creditsTop is the credits' top line and falls 1 px per frame. Lines above the
                // banner's lower edge are skipped. When all of them have gone, the scroll restarts
                // from above the softkeys.
                while (creditsY < MenuScreen.bannerImage.getHeight() - MenuScreen.plainFont.getHeight())
                {
                    creditsY += MenuScreen.plainFont.getHeight();
                    textIndex++;

                    if (textIndex >= MenuScreen.lineCount)
                    {
                        creditsTop = GameView.screenHeight - GameCanvas.softkeysImage.getHeight();
                        gx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                        return;
                    }
                }

                // Each line gets a 1 px black shadow down and to the right before the white text
                // is drawn.
                while (creditsY < GameView.screenHeight - GameCanvas.softkeysImage.getHeight())
                {
                    gx.setColor(0, 0, 0);
                    gx.drawString(MenuScreen.textLines[textIndex], 11, creditsY + 1, 20);
                    gx.setColor(255, 255, 255);
                    gx.drawString(MenuScreen.textLines[textIndex], 10, creditsY, 20);
                    creditsY += MenuScreen.plainFont.getHeight();
                    textIndex++;

                    if (textIndex >= MenuScreen.lineCount)
                    {
                        break;
                    }
                }

                gx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                break;

            case 18:
            case 19:
                // Clears the screen, draws text 130 in a box, then a highlighted button with text
                // 126 a quarter of the way across as region 0, the region updateScreen waits on.
                gx.setColor(0, 0, 0);
                gx.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                int scoreY = MenuScreen.drawMessageBox(gx, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(130), 1);
                MenuScreen.drawButtonCentered(gx, scoreY, GameView.screenWidth / 4, true, GameCanvas.instance.getText(126));
                HitRegions.clear();
                HitRegions.addCentered(scoreY, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 0);

        }

        // The overlay is painted last so it covers the screen.
        if (overlayOpen)
        {
            paintOverlay(gx, screenId);
        }
    }

    /**
     * Draws the overlay for its phase and registers the regions updateOverlay tests; phase 4 draws
     * nothing.
     */
    public static void paintOverlay(Graphics gx, int screenId)
    {
        switch (phase)
        {
            case 0:
                // The main menu is a 224 px tall dialog centered vertically, with title text 137
                // 37 px in and three buttons starting 75 px down, 38 px apart, as regions 0 to 2.
                int posY = (GameView.screenHeight - 224) / 2;
                MenuScreen.drawDialogCentered(gx, posY, GameView.screenWidth - 260, 224);
                String title = GameCanvas.instance.getText(137);
                MenuScreen.drawText(gx, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, posY + 37);
                posY += 75;
                MenuScreen.drawButtonCentered(gx, posY, GameView.screenWidth / 2, selectedItem == 0, GameCanvas.instance.getText(8));
                MenuScreen.drawButtonCentered(gx, posY + 38, GameView.screenWidth / 2, selectedItem == 1, GameCanvas.instance.getText(4));
                MenuScreen.drawButtonCentered(gx, posY + 76, GameView.screenWidth / 2, selectedItem == 2, GameCanvas.instance.getText(11));
                HitRegions.count = 0;
                HitRegions.addCentered(posY, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 0);
                HitRegions.addCentered(posY + 38, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 1);
                HitRegions.addCentered(posY + 76, GameView.screenWidth / 2, MenuScreen.buttonBracket.getHeight(), 2);
                break;

            // The options panel is 400 by 261 and centered, with rows starting 112 px below its
            // top, 38 px apart, labelled with texts 18, 19 and 95. Column headers texts 2 and 3
            // sit over the icon columns at +285 and +325, each with a 1 px black shadow.
            case 1:
                int subPanelX = (GameView.screenWidth - 400) / 2;
                int subPanelY = (GameView.screenHeight - 261) / 2;
                MenuScreen.drawDialog(gx, subPanelX, subPanelY, 400, 261);
                title = GameCanvas.instance.getText(8);
                MenuScreen.drawText(gx, title, (GameView.screenWidth - MenuScreen.textWidth(title)) / 2, subPanelY + 37);
                subPanelY += 112;
                gx.setFont(MenuScreen.boldFont);
                gx.setColor(0, 0, 0);
                gx.drawString(GameCanvas.instance.getText(2), subPanelX + 285 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(2)) / 2 + 1, subPanelY - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3) + 1, 20);
                gx.drawString(GameCanvas.instance.getText(3), subPanelX + 325 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(3)) / 2 + 1, subPanelY - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3) + 1, 20);
                gx.setColor(255, 255, 255);
                gx.drawString(GameCanvas.instance.getText(2), subPanelX + 285 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(2)) / 2, subPanelY - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3), 20);
                gx.drawString(GameCanvas.instance.getText(3), subPanelX + 325 + MenuScreen.checkedIcon.getWidth() / 4 - MenuScreen.boldFont.stringWidth(GameCanvas.instance.getText(3)) / 2, subPanelY - (MenuScreen.boldFont.getHeight() + MenuScreen.boldFont.getHeight() / 3), 20);
                MenuScreen.drawButton(gx, subPanelX + 30, subPanelY, 200, subSelected == 0, GameCanvas.instance.getText(18));

                // checkedIcon has two halves. Column +285 gets the left half when the setting is
                // on and column +325 gets it when off, with the right half in the other column, so
                // the pair swaps when the setting changes.
                if (GameCanvas.soundEngine.isEnabled())
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY);
                }
                else
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY);
                }

                MenuScreen.drawButton(gx, subPanelX + 30, subPanelY + 38, 200, subSelected == 1, GameCanvas.instance.getText(19));

                if (GameCanvas.instance.isVibrationEnabled())
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY + 38);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY + 38);
                }
                else
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY + 38);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY + 38);
                }

                MenuScreen.drawButton(gx, subPanelX + 30, subPanelY + 76, 200, subSelected == 2, GameCanvas.instance.getText(95));

                if (Progress.values[3] == 1)
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY + 76);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY + 76);
                }
                else
                {
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, MenuScreen.checkedIcon.getWidth() / 2, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 285, subPanelY + 76);
                    GameCanvas.drawImageRegion(MenuScreen.checkedIcon, 0, 0, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), gx, subPanelX + 325, subPanelY + 76);
                }

                HitRegions.count = 0;
                // Ids 0–8 are the cases of phase 1 in updateOverlay. Row buttons are 0–2 and
                // icon pairs are 3/4, 5/6 and 7/8.
                HitRegions.add(subPanelX + 30, subPanelY, 200, MenuScreen.buttonBracket.getHeight(), 0);
                HitRegions.add(subPanelX + 285, subPanelY, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 3);
                HitRegions.add(subPanelX + 325, subPanelY, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 4);
                HitRegions.add(subPanelX + 30, subPanelY + 38, 200, MenuScreen.buttonBracket.getHeight(), 1);
                HitRegions.add(subPanelX + 285, subPanelY + 38, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 5);
                HitRegions.add(subPanelX + 325, subPanelY + 38, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 6);
                HitRegions.add(subPanelX + 30, subPanelY + 76, 200, MenuScreen.buttonBracket.getHeight(), 2);
                HitRegions.add(subPanelX + 285, subPanelY + 76, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 7);
                HitRegions.add(subPanelX + 325, subPanelY + 76, MenuScreen.checkedIcon.getWidth() / 2, MenuScreen.checkedIcon.getHeight(), 8);
                break;

            case 3:
                // Text 100 is wrapped before drawMessageBox. The screen's own text is wrapped
                // again right after, so MenuScreen.textLines holds the screen's lines when the
                // next frame's paintScreen runs. This runs on every paint.
                MenuScreen.drawMessageText(GameCanvas.instance.getText(100), GameView.screenWidth - 340);
                posY = MenuScreen.drawMessageBox(gx, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(131), 2);

                // Restore the text of the screen underneath
                switch (screenId)
                {
                    case 15:
                        MenuScreen.drawMessageText(GameCanvas.instance.getText(65 + LevelScene2.levelIndex), GameView.screenWidth - 32);
                        break;

                    case 16:
                        if (armoryBuying)
                        {
                            MenuScreen.drawMessageText(GameCanvas.instance.getText(141), GameView.screenWidth - 340);
                        }

                        break;

                    case 17:
                        MenuScreen.drawMessageText(GameCanvas.instance.getText(235), GameView.screenWidth - 20);
                        break;

                    case 18:
                        MenuScreen.drawMessageText(GameCanvas.instance.getText(121), GameView.screenWidth - 340);
                        break;

                    case 19:
                        MenuScreen.drawMessageText(GameCanvas.instance.getText(123), GameView.screenWidth - 340);
                        break;

                    default:
                        GameCanvas.clearArray(MenuScreen.textLines);
                        MenuScreen.textLines = null;
                }

                // The buttons sit a quarter of the way across. quitChoice highlights the matching
                // one, and ids 0 and 1 match the choices updateOverlay's phase 3 acts on.
                MenuScreen.drawButtonCentered(gx, posY, GameView.screenWidth / 4, quitChoice == 0, GameCanvas.instance.getText(0));
                MenuScreen.drawButtonCentered(gx, posY + 38, GameView.screenWidth / 4, quitChoice == 1, GameCanvas.instance.getText(1));
                HitRegions.count = 0;
                HitRegions.addCentered(posY, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 0);
                HitRegions.addCentered(posY + 38, GameView.screenWidth / 4, MenuScreen.buttonBracket.getHeight(), 1);

        }
    }

    /**
     * Region id of the flag picker's current touch, or -1 when none is tracked.
     */
    private static int pendingAction;

    private static Image logoImage;

    private static Image wwwImage;

    private static Image loadingFrameImage;

    private static Image loadingSliderImage;

    private static Image loadingBulletImage;

    /**
     * Flag slot shown in the picker, 0 to 4; it is saved to Progress.values[1] on confirm.
     */
    private static int slotIndex;

    private static Image flagsImage;

    private static Image arrowsImage;

    /**
     * How far the arrows are pushed outward, in pixels: from 0 up to six steps, which is 24 with
     * step 4.
     */
    private static int bounceOffset;

    /**
     * Signed per-frame change of bounceOffset; its sign also shows or hides the red outline.
     */
    private static int bounceStep;

    /**
     * Loader step, from 0 to 100; step 100 is the progress phase.
     */
    private static int loadStep;

    /**
     * Final-phase progress: 0, then 1 doubling up to a clamped 100.
     */
    private static int loadProgress;

    /**
     * Set only for endless runs that recordEndlessTime reports as a record; it picks the result
     * table's first label.
     */
    private static boolean isNewRecord;

    /**
     * Per-screen point lists shared by several screens: bracket steps and the country offset on
     * screen 14, slide positions on screen 15, sprite positions on screen 17.
     */
    private static int mapPointX[];

    private static int mapPointY[];

    private static Image mapImage;

    private static Image countryImage;

    private static Image mapRectImage;

    /**
     * Map position computed on screen 14 and also read by screen 15.
     */
    private static int mapX;

    private static int mapY;

    private static String title;

    /**
     * False when the map screen has room for only one label line.
     */
    private static boolean showSecondLine;

    /**
     * Map screen frame count that drives the blinking and the bracket motion.
     */
    private static int animTick;

    /**
     * True once every briefing element has reached its target; the briefing text is drawn only
     * then.
     */
    private static boolean scrollDone;

    /**
     * Set when the briefing is taller than its space; it enables the arrows and the scroll keys.
     */
    private static boolean scrollActive;

    /**
     * First briefing line shown; scrollTop + scrollCount is kept within MenuScreen.lineCount.
     */
    private static int scrollTop;

    /**
     * Number of briefing lines shown at once.
     */
    private static int scrollCount;

    // Position of each country image on the map, as x/y pairs
    private static int mapCoords[] =
    {
        15, 13, 13, 123, 78, 85, 75, 138, 160, 68,
        155, 20, 269, 43, 191, 112, 243, 147, 159, 207
    };

    private static Image armoryTitleImage;

    private static Image armorySideImage;

    private static Image armoryBottomImage;

    private static Image upgradesImage;

    private static Image upgradeLvlImage;

    private static Image armoryBigBtnImage;

    /**
     * Armory region under the current touch, -1 when idle; cleared once a release has applied it.
     */
    private static int armorySel;

    /**
     * Last upgrade picked, which selects the description and the highlight; -1 before any pick.
     */
    private static int armoryChoice;

    /**
     * x of the armory ticker; the banner screen reuses it as the text's top y.
     */
    private static int armoryScrollX;

    /**
     * Unspent upgrade points.
     */
    private static int armoryCash;

    /**
     * True while the unspent-points prompt shows in the armory.
     */
    private static boolean armoryBuying;

    /**
     * y of the credits' first line.
     */
    private static int creditsTop;

    /**
     * Signed pixels per frame for each sprite slot; positive values move right.
     */
    private static int rockSpeeds[];

    /**
     * Image index for each sprite slot, or -1 when the slot is free.
     */
    private static int rockTypes[];

    private static Image rockImages[];

    /**
     * True while the overlay is active; enterScreen and closeOverlay clear it, and updateScreen
     * and paintScreen route to the overlay while it is set.
     */
    public static boolean overlayOpen = false;

    /**
     * Overlay phase: 0 main menu, 1 options, 3 quit prompt, 4 after quitting.
     */
    private static int phase;

    /**
     * Main-menu region under the current touch, or -1.
     */
    private static int selectedItem;

    /**
     * Options-panel region under the current touch, or -1.
     */
    private static int subSelected;

    /**
     * Quit-prompt region under the current touch, or -1.
     */
    private static int quitChoice;

}
