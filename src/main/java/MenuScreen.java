/*
 * Runs the game's front end as a static state machine: an animated intro, the main menu, three
 * table pages, options, credits texts, start prompts and a prompt that can return 255, plus
 * helpers that draw stretchable dialogs, buttons and two bitmap fonts. loadResources loads the
 * shared art first, then startMenu loads the menu scene and sets either the intro's starting
 * layout or the settled one. After that, update runs once per tick to animate and to act on
 * pointer and key input, and paint draws whatever the integer state selects and registers the
 * HitRegions that later update calls hit-test. update returns -1 to stay in the menu and another
 * code (8, 12, 14, 16 or 255) when the caller should leave it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is one menu for the whole program and its fields carry over
 * between startMenu calls; menuX, for example, is computed only on the first call.
 */
public final class MenuScreen {
    /**
     * Pairs of (source x, width) for each glyph slot of fontImage14, read as [slot*2] and
     * [slot*2+1]; textWidth and drawText compute the slot as c − 33 for characters below ']', so
     * '!' is slot 0 and 'A' is slot 32, and a few higher code points are mapped by hand.
     */
    private static short[] bigGlyphTable = {614, 8, 765, 11, 0, 0, 624, 14, 640, 16, 658, 18, 756, 8, 689, 10, 701, 10, 678, 10, 0, 0, 777, 8, 712, 11, 787, 8, 796, 12, 462, 14, 478, 11, 491, 13, 506, 13, 521, 14, 537, 13, 552, 14, 568, 13, 583, 14, 599, 14, 746, 8, 867, 15, 882, 12, 0, 0, 835, 16, 809, 14, 852, 16, 0, 17, 18, 17, 36, 16, 53, 16, 71, 15, 87, 14, 103, 16, 121, 17, 140, 10, 152, 14, 168, 18, 188, 14, 203, 20, 224, 17, 243, 16, 261, 16, 278, 18, 298, 17, 317, 14, 333, 16, 351, 16, 369, 16, 387, 20, 409, 16, 427, 16, 445, 15, 724, 10, 822, 12, 735, 10, 894, 6, 900, 8};
    /**
     * Pairs of (source x, width) for each glyph of fontImage11, used by drawButton and
     * buttonTextWidth, where an uppercase letter's slot is c − 65 ('A' → 0, 'C' → 2, read at
     * indices 4 and 5) and nine higher code points take slots 26 to 34.
     */
    private static short[] smallGlyphTable = {0, 8, 8, 9, 17, 8, 25, 8, 33, 7, 40, 6, 46, 9, 55, 8, 63, 3, 66, 5, 71, 8, 79, 6, 85, 10, 95, 9, 104, 9, 113, 8, 121, 9, 130, 9, 139, 7, 146, 9, 155, 8, 163, 9, 172, 13, 185, 8, 193, 8, 201, 7, 208, 7, 215, 4, 219, 5, 224, 10, 234, 9, 243, 9, 252, 9, 261, 9};
    /**
     * When set, the gated start-menu entries 1 and 2 in state 9 open even while their Progress
     * flags are zero; update sets it from either the key sequence or the corner taps and clears it
     * on key value 1.
     */
    public static boolean cheatActive = false;
    /**
     * keysPressed2 values that must arrive in this order; cheatProgress is the index of the next
     * expected value, and reaching the array length turns the cheat on.
     */
    private static int[] cheatSequence = {1, 4, 2, 4};
    /**
     * Shared by the key path and the corner-tap path in update, so progress made by one can be
     * reset or continued by the other.
     */
    private static int cheatProgress = 0;
    /**
     * Index of the held main-menu button (0 to 4), or -1 when nothing is held; paint passes
     * selectedItem == id as each button's focused flag.
     */
    private static int selectedItem;
    private static Image dialogFrame;
    public static Image buttonBracket;
    private static Image buttonRed;
    private static Image buttonGreen;
    private static Image buttonGray;
    public static Image checkedIcon;
    public static Image fontImage14;
    private static Image fontImage11;
    public static Image bannerImage;
    public static Image rockImage;
    public static Image menuTankImage;
    public static Image wheelImage;
    private static Image wheelHubImage;
    /**
     * Incremented at the start of every update; drawButton reads bit 8 of it for the focus blink.
     */
    public static int frameCounter;
    private static Image creditsImage;
    private static Image insigniaImage;
    private static Image heroTankImage;
    private static Image heroGroundImage;
    private static Image heroIslandImage;
    private static Image heroReflectionImage;
    private static Image sunImage;
    private static Image waterImage1;
    private static Image waterImage2;
    /**
     * Ticks spent on the table pages; drawHeroBackground scrolls the ground by animTick, the near
     * water by animTick/2 and the far water by animTick/4.
     */
    private static int animTick;
    /**
     * Sun height in eighths of a pixel, capped at eight times the sun image height, so the sun
     * climbs one pixel every 8 ticks and its reflection grows one pixel every 16.
     */
    private static int sunRise;
    private static Image arrowsImage;
    public static Font plainFont;
    public static Font boldFont;
    /**
     * Current screen: 0 main menu, 1–3 table pages, 4 options, 5 credits menu, 6–8 scrolling
     * texts, 9 start menu, 10 and 11 two-button prompts, 12 progress-reset prompt, 13 and 15
     * one-button notices, 14 text-file list, 255 the prompt that can return 255. The value 512 set
     * in states 10 and 11 matches no case in either switch.
     */
    private static int state;
    /**
     * Intro step: 0 pause, 1 banner drop, 2 rock and tank move in, 3 tank rolls on alone, 4 menu
     * buttons slide in; 5 is set by the skip and matches no case.
     */
    private static int introPhase;
    /**
     * A tick counter in phase 0, then the banner's signed fall speed in pixels per tick during
     * phase 1.
     */
    private static int introTimer;
    /**
     * False while the intro runs; update then handles only the scene and the skip, with no menu
     * input or cheat checks.
     */
    private static boolean introDone;
    /**
     * Top of the banner; it comes to rest at y 12, the same value the skip path and later
     * startMenu calls set directly.
     */
    private static int bannerY;
    private static int rockX;
    /**
     * Tank left edge in pixels; the wheels and hubs are drawn at fixed offsets from it.
     */
    private static int menuTankX;
    /**
     * Tank top in quarter pixels: it is stored shifted left by 2 and drawn at tankY / 4, so the
     * intro's step of 3 per tick lifts the tank by three quarters of a pixel.
     */
    private static int tankY;
    /**
     * 0–2 phase of the hub animation; each wheel adds its own offset so the three show different
     * frames.
     */
    private static int wheelFrame;
    /**
     * 1 while the tank is rolling, which both advances wheelFrame and makes drawMenuBackground
     * jitter the wheels; 0 once it stops.
     */
    private static int wheelSwing;
    /**
     * Left edge the main-menu buttons settle at, right-aligned with a margin of screenWidth/16.
     */
    private static int menuX;
    private static int menuWidth;
    /**
     * Extra x per button: button i is drawn at menuX + menuSlide*(i+1), so while this shrinks to 0
     * the buttons slide in from the right, the lower ones from farther away.
     */
    private static int menuSlide;
    /**
     * Held hit-region id for states 1–4 and 9, -1 when none; creditsChoice plays the same role for
     * state 5, confirmChoice for states 10 and 11, and subChoice for states 12 to 15 and 255.
     */
    private static int menuChoice;
    private static int creditsChoice;
    public static int subChoice;
    private static int confirmChoice;
    /**
     * Clip height for the table rows on pages 1–3; set to 30 when the pages are entered from the
     * main menu and grown 4 px per tick up to the screen height, uncovering rows from the top
     * down.
     */
    private static int revealHeight;
    /**
     * Wrapped message lines written by drawMessageText and read by drawMessageBox and the state
     * 6–8 painter; only the first lineCount entries are meaningful, and leaving a dialog sets the
     * array to null.
     */
    public static String[] textLines;
    public static int lineCount;
    /**
     * y of the first text line in states 6–8: positive when short text is centred, 0 or negative
     * when long text is paged.
     */
    private static int scrollOffset;
    /**
     * True only until the first startMenu. Later calls skip the intro and show the menu in place.
     */
    private static boolean firstRun = true;

    /**
     * Loads the art that dialogs, buttons and the bitmap fonts use for the whole run; startMenu
     * and paint dereference these images, so this must run first. Font.getFont(64, 0, 8) and (64,
     * 1, 8) give the proportional face, plain and bold, at SIZE_SMALL.
     */
    public static void loadResources() {
        dialogFrame = GameCanvas.instance.loadImage("/dialog.png");
        buttonBracket = GameCanvas.instance.loadImage("/buttonbracket.png");
        buttonRed = GameCanvas.instance.loadImage("/buttonred.png");
        buttonGreen = GameCanvas.instance.loadImage("/buttongreen.png");
        buttonGray = GameCanvas.instance.loadImage("/buttongray.png");
        checkedIcon = GameCanvas.instance.loadImage("/checked.png");
        fontImage14 = GameCanvas.instance.loadImage("/font14.png");
        fontImage11 = GameCanvas.instance.loadImage("/font11.png");
        plainFont = Font.getFont(64, 0, 8);
        boldFont = Font.getFont(64, 1, 8);
    }

    /**
     * Draws one horizontal band of the dialog frame: the left half of dialogFrame as a left cap,
     * the right half repeated as filler, one last filler cut to fit, then the left half mirrored
     * (transform 2, Sprite.TRANS_MIRROR) as the right cap; srcY picks the band. With halfW 10 and
     * width 55 the caps land at 0 and 45, full fillers at 10, 20 and 30, and a 5-px filler at 40.
     */
    private static void drawDialogRow(Graphics g, int left, int top, int width, int height, int srcY) {
        int halfW = dialogFrame.getWidth() / 2;
        int x = left;
        g.drawRegion(dialogFrame, 0, srcY, halfW, height, 0, x, top, 20);
        x += halfW;
        // The loop stops while two half-widths still remain, leaving room for the cut filler and
        // the right cap so the band ends exactly at left + width.
        while (x + (halfW << 1) < left + width) {
            g.drawRegion(dialogFrame, halfW, srcY, halfW, height, 0, x, top, 20);
            x += halfW;
        }
        int rightW = (left + width) - halfW - x;
        g.drawRegion(dialogFrame, halfW, srcY, rightW, height, 0, x, top, 20);
        g.drawRegion(dialogFrame, 0, srcY, halfW, height, 2, x + rightW, top, 20);
    }

    public static void drawDialogCentered(Graphics g, int top, int width, int height) {
        // Centres on the screen width only; top is used as given.
        drawDialog(g, (GameView.screenWidth - width) / 2, top, width, height);
    }

    /**
     * Stacks drawDialogRow bands as a nine-slice: the frame image is cut into three equal rows
     * (top edge, repeatable middle, bottom edge), and halfH is one third of its height. With halfH
     * 20 and height 75 the top band is at 0, one full middle at 20, a 15-px middle at 40 and the
     * bottom edge at 55, ending at 75.
     */
    public static void drawDialog(Graphics g, int left, int top, int width, int height) {
        int halfH = dialogFrame.getHeight() / 3;
        int y = top;
        drawDialogRow(g, left, y, width, halfH, 0);
        y += halfH;
        while (y + (halfH << 1) < top + height) {
            drawDialogRow(g, left, y, width, halfH, halfH);
            y += halfH;
        }
        int bottom = (top + height) - halfH - y;
        // The partial middle band is skipped when the full bands already fill the height exactly,
        // as a zero-height region would add nothing.
        if (bottom > 0) {
            drawDialogRow(g, left, y, width, bottom, halfH);
            y += bottom;
        }
        drawDialogRow(g, left, y, width, halfH, halfH << 1);
    }

    public static void drawButtonCentered(Graphics g, int top, int width, boolean focused, String text) {
        // Centres horizontally on the screen; callers register the matching tap area with
        // HitRegions.addCentered and the same width.
        drawButton(g, (GameView.screenWidth - width) / 2, top, width, focused, text);
    }

    public static void drawButton(Graphics g, int left, int top, int width, boolean focused, String text) {
        // Unfocused buttons use the red fill; a focused one alternates between gray and green
        // every 8 ticks through bit 8 of frameCounter, and in the main menu it starts on gray
        // because update zeroes frameCounter on every tick while nothing is selected.
        Image img = buttonRed;
        if (focused) {
            // focused button blinks between green and gray
            if ((frameCounter & 8) != 0) {
                img = buttonGreen;
            } else {
                img = buttonGray;
            }
        }
        // Same three-slice scheme as drawDialogRow, but the bracket image is cut in thirds: the
        // left third is the cap (mirrored on the right) and the middle third the filler, and each
        // filler slice also gets a slice of the fill image centred vertically on the bracket.
        int divW = buttonBracket.getWidth() / 3;
        int x = left;
        g.drawRegion(buttonBracket, 0, 0, divW, buttonBracket.getHeight(), 0, x, top, 20);
        x += divW;
        while (x + (divW << 1) < left + width) {
            g.drawRegion(buttonBracket, divW, 0, divW, buttonBracket.getHeight(), 0, x, top, 20);
            g.drawRegion(img, 0, 0, divW, img.getHeight(), 0, x, top + ((buttonBracket.getHeight() - img.getHeight()) / 2), 20);
            x += divW;
        }
        int rightW = (left + width) - divW - x;
        g.drawRegion(buttonBracket, divW, 0, rightW, buttonBracket.getHeight(), 0, x, top, 20);
        g.drawRegion(img, 0, 0, rightW, img.getHeight(), 0, x, top + ((buttonBracket.getHeight() - img.getHeight()) / 2), 20);
        g.drawRegion(buttonBracket, 0, 0, divW, buttonBracket.getHeight(), 2, x + rightW, top, 20);
        // The label is centred with buttonTextWidth and assumes 14-px glyphs, so both must keep
        // the same per-character widths or the label drifts off centre.
        int textY = top + ((buttonBracket.getHeight() - 14) / 2);
        int cx = left + ((width - buttonTextWidth(text)) / 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A space advances 8 px and '.' is a 2×2 white square 4 px above the glyph bottom
            // advancing 4; neither uses the glyph sheet.
            if (c == ' ') {
                cx += 8;
            } else if (c == '.') {
                g.setColor(255, 255, 255);
                g.fillRect(cx + 1, (textY + 14) - 4, 2, 2);
                cx += 4;
            } else {
                // Uppercase letters index smallGlyphTable by c − 65 and nine code points above 'Z'
                // are mapped to slots 26–34 by hand; buttonTextWidth repeats this mapping and must
                // change with it.
                char glyph = c;
                if (glyph <= 'Z') {
                    glyph -= 65;
                } else if (glyph == 193) {
                    glyph = 34;
                } else if (glyph == 201) {
                    glyph = 26;
                } else if (glyph == 204) {
                    glyph = 27;
                } else if (glyph == 205) {
                    glyph = 28;
                } else if (glyph == 209) {
                    glyph = 33;
                } else if (glyph == 211) {
                    glyph = 29;
                } else if (glyph == 214) {
                    glyph = 30;
                } else if (glyph == 218) {
                    glyph = 31;
                } else if (glyph == 220) {
                    glyph = 32;
                }
                g.drawRegion(fontImage11, smallGlyphTable[glyph << 1], 0, smallGlyphTable[(glyph << 1) + 1], 14, 0, cx, textY, 20);
                cx += smallGlyphTable[(glyph << 1) + 1];
            }
        }
    }

    /**
     * Measures a string in the fontImage14 font the way drawText lays it out: each glyph advances
     * its width minus 2 (neighbours overlap by 2 px), a space adds 8, and 2 is added at the end
     * because the last glyph shows at full width. Two glyphs 16 and 18 wide give 14 + 16 + 2 = 32.
     */
    public static int textWidth(String text) {
        int totalW = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                totalW += 8;
            } else {
                // Characters below ']' map to c − 33, seven higher code points are mapped by hand,
                // and any other character keeps slot 0; drawText holds the same mapping, so both
                // must change together.
                char slot = 0;
                if (c < ']') {
                    slot = (char) (c - 33);
                } else if (c == 161) {
                    slot = 61;
                } else if (c == 191) {
                    slot = 59;
                } else if (c == 193) {
                    slot = 26;
                } else if (c == 201) {
                    slot = 27;
                } else if (c == 205) {
                    slot = 62;
                } else if (c == 211) {
                    slot = 31;
                } else if (c == 214) {
                    slot = 29;
                }
                // Only the width entry of the pair matters here; the source-x entry is used when
                // drawing.
                totalW += bigGlyphTable[(slot << 1) + 1] - 2;
            }
        }
        return totalW + 2;
    }

    /**
     * Draws with the same slot mapping and 2-px overlap that textWidth measures, each glyph a
     * 20-px-tall region of fontImage14 anchored by its top-left corner (anchor 20 is TOP | LEFT);
     * x is the left edge of the first glyph.
     */
    public static void drawText(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                x += 8;
            } else {
                char slot = 0;
                if (c < ']') {
                    slot = (char) (c - 33);
                } else if (c == 161) {
                    slot = 61;
                } else if (c == 191) {
                    slot = 59;
                } else if (c == 193) {
                    slot = 26;
                } else if (c == 201) {
                    slot = 27;
                } else if (c == 205) {
                    slot = 62;
                } else if (c == 211) {
                    slot = 31;
                } else if (c == 214) {
                    slot = 29;
                }
                g.drawRegion(fontImage14, bigGlyphTable[slot << 1], 0, bigGlyphTable[(slot << 1) + 1], 20, 0, x, y, 20);
                x += bigGlyphTable[(slot << 1) + 1] - 2;
            }
        }
    }

    /**
     * Measures button labels for drawButton: full glyph width per letter with no overlap, 8 per
     * space and 4 per '.', using drawButton's letter mapping; startMenu also uses it to size the
     * menu buttons.
     */
    private static int buttonTextWidth(String text) {
        int totalW = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                totalW += 8;
            } else if (c == '.') {
                totalW += 4;
            } else {
                char slot = c;
                if (slot <= 'Z') {
                    slot -= 65;
                } else if (slot == 193) {
                    slot = 34;
                } else if (slot == 201) {
                    slot = 26;
                } else if (slot == 204) {
                    slot = 27;
                } else if (slot == 205) {
                    slot = 28;
                } else if (slot == 209) {
                    slot = 33;
                } else if (slot == 211) {
                    slot = 29;
                } else if (slot == 214) {
                    slot = 30;
                } else if (slot == 218) {
                    slot = 31;
                } else if (slot == 220) {
                    slot = 32;
                }
                totalW += smallGlyphTable[(slot << 1) + 1];
            }
        }
        return totalW;
    }

    // Splits text into textLines at '|' and at spaces so that each line fits maxWidth.
    public static void drawMessageText(String text, int maxWidth) {
        // Each call replaces textLines with a new 192-entry array and restarts lineCount at 0, so
        // earlier lines are discarded; empty text yields zero lines.
        textLines = new String[192];
        int start = 0;
        int lineEnd = 0;
        int end = 0;
        lineCount = 0;
        // One pass per output line: start is the first character of the line, end scans ahead, and
        // lineEnd is the last break point that still fits.
        while (start < text.length()) {
            while (true) {
                // Advances end to the next '|', space or final character.
                if (text.charAt(end) != '|' && text.charAt(end) != ' ' && end != text.length() - 1) {
                    end++;
                    continue;
                }
                // A '|' or the end of the text forces the line to close. At the last character end
                // moves one past it so the substring includes it; the whole span is kept only if
                // it fits, otherwise lineEnd stays at the last space that fitted and the rest
                // wraps to the next line.
                if (text.charAt(end) == '|' || end == text.length() - 1) {
                    if (end == text.length() - 1) {
                        end++;
                    }
                    if (plainFont.stringWidth(text.substring(start, end)) < maxWidth) {
                        lineEnd = end;
                    }
                    break;
                }
                // At a space, if the text so far is already too wide, the line breaks at the
                // previous fitting space.
                if (plainFont.stringWidth(text.substring(start, end)) >= maxWidth) {
                    break;
                }
                // The text up to this space fits, so the space becomes the new break candidate and
                // scanning goes on.
                lineEnd = end;
                end++;
            }
            // start equals lineEnd for an empty segment, as between the two bars of "||", which
            // produces a blank line.
            if (start != lineEnd) {
                textLines[lineCount] = text.substring(start, lineEnd);
            } else {
                textLines[lineCount] = "";
            }
            lineCount++;
            // Steps over the separator that ended the line. Tracing "AB CD|E" with room for "AB
            // CD": the space at 2 becomes a candidate, the '|' at 5 closes "AB CD", start moves to
            // 6, and the final 'E' closes "E", giving lineCount 2.
            lineEnd++;
            end = lineEnd;
            start = lineEnd;
        }
    }

    /**
     * Prepares the menu scene and returns true: it loads the banner, rock, tank and wheel art,
     * reads one of three background packs into ArmoryState, and sets either the intro's starting
     * positions (first call) or the settled layout (later calls); mode becomes the starting state.
     * loadResources must have run, since the button bracket width is read here.
     */
    public static boolean startMenu(int mode) {
        // difficulty ends up 2, 3 or 4 at random; it picks the file "/lvl2.pak" to "/lvl4.pak" and
        // is passed on to ArmoryState.init.
        int difficulty = 2;
        int isDemo = 0;
        // When GameMIDlet.moreGamesEnabled is false the menu has four buttons instead of five;
        // isDemo shortens the label loop below, and paint does the same with its own flag.
        if (!GameMIDlet.moreGamesEnabled) {
            isDemo = 1;
        }
        switch (Math.abs(EnemyManager.random.nextInt()) % 3) {
            case 0 -> difficulty = 2;
            case 1 -> difficulty = 3;
            case 2 -> difficulty = 4;
        }
        bannerImage = GameCanvas.instance.loadImage("/banner.png");
        rockImage = GameCanvas.instance.loadImage("/rock.png");
        menuTankImage = GameCanvas.instance.loadImage("/menutank.png");
        wheelImage = GameCanvas.instance.loadImage("/wheel.png");
        wheelHubImage = GameCanvas.instance.loadImage("/wheel_hub.png");
        String pakFile = "/lvl" + difficulty + ".pak";
        byte[] pakData = GameCanvas.instance.loadBytes(pakFile);
        // the pack holds length-prefixed blocks; some of them are skipped here
        ArmoryState.layer1 = Image.createImage(pakData, 4, LevelScene2.readInt(pakData, 0));
        // Block order, each block being a 4-byte length read by LevelScene2.readInt and then that
        // many bytes: 0 → layer1, 1 → layer2, 2 skipped, 3 → layer3, 4 skipped, 5 → raw data. If
        // block 0 is 1000 bytes, layer1 comes from bytes 4–1003, block 1's length is read at 1004
        // and its data starts at 1008.
        int offset = 4 + LevelScene2.readInt(pakData, 0);
        ArmoryState.layer2 = Image.createImage(pakData, offset + 4, LevelScene2.readInt(pakData, offset));
        offset += 4 + LevelScene2.readInt(pakData, offset);
        offset += 4 + LevelScene2.readInt(pakData, offset);
        ArmoryState.layer3 = Image.createImage(pakData, offset + 4, LevelScene2.readInt(pakData, offset));
        offset += 4 + LevelScene2.readInt(pakData, offset);
        offset += 4 + LevelScene2.readInt(pakData, offset);
        // Block 5 is copied out and read as 16-bit values, high byte first; entries 6, 3, 4, 0, 1
        // and 2 go to ArmoryState.init in that order.
        byte[] levelData = new byte[LevelScene2.readInt(pakData, offset)];
        System.arraycopy(pakData, offset + 4, levelData, 0, LevelScene2.readInt(pakData, offset));
        short[] levelShorts = new short[levelData.length / 2];
        for (int i = 0; i < levelShorts.length; i++) {
            levelShorts[i] = (short) ((LevelScene2.toUnsigned(levelData[i << 1]) << 8) + LevelScene2.toUnsigned(levelData[(i << 1) + 1]));
        }
        ArmoryState.init(difficulty, levelShorts[6], levelShorts[3], levelShorts[4], levelShorts[0], levelShorts[1], levelShorts[2]);
        // Soft keys stay hidden during the intro; each path that makes the main menu usable calls
        // setSoftkeys(false, true, 4).
        GameCanvas.setSoftkeys(false, false, -1);
        // Nothing is held, so the first menu tap starts a fresh selection and zeroes frameCounter.
        selectedItem = -1;
        frameCounter = 0;
        state = mode;
        // Intro start: the banner sits just above the screen, the rock just off the left edge and
        // the tank 220 px beyond that, and tankY starts 96 px lower than in the settled layout
        // (+128 rather than +32 below the rock top minus the tank height) before the quarter-pixel
        // shift.
        if (firstRun) {
            introPhase = 0;
            introTimer = 0;
            bannerY = -bannerImage.getHeight();
            rockX = -rockImage.getWidth();
            menuTankX = (-menuTankImage.getWidth()) - 220;
            tankY = (((ArmoryState.y3 + ArmoryState.layer3.getHeight()) - rockImage.getHeight()) - menuTankImage.getHeight()) + 128;
            tankY <<= 2;
            wheelFrame = 0;
            wheelSwing = 1;
            introDone = false;
        } else {
            introPhase = 2;
            bannerY = 12;
            rockX = 0;
            menuTankX = 12;
            tankY = (((ArmoryState.y3 + ArmoryState.layer3.getHeight()) - rockImage.getHeight()) - menuTankImage.getHeight()) + 32;
            tankY <<= 2;
            wheelFrame = 0;
            wheelSwing = 0;
            introDone = true;
        }
        menuWidth = 0;
        // Sizes every menu button to the widest label among text ids 6–10 (6–9 without the fifth
        // button), plus both bracket caps (two thirds of the bracket width) and 80 px of padding.
        int mi = 6;
        while (mi < 11 - isDemo) {
            mi++;
            String menuText = GameCanvas.instance.getText(mi - 1);
            if (menuWidth < buttonTextWidth(menuText)) {
                menuWidth = buttonTextWidth(menuText);
            }
        }
        menuWidth += (buttonBracket.getWidth() / 3) << 1;
        menuWidth += 80;
        // Starting slide: button i begins (i+1)*(menuWidth + screenWidth/16) right of menuX, which
        // puts button 0 exactly at the screen's right edge and the rest beyond it; phase 4 shrinks
        // this by menuWidth/16 per tick. With screenWidth 640 and menuWidth 240, menuX is 360 and
        // menuSlide starts at 280, falling by 15 and reaching 0 after 19 ticks.
        menuSlide = menuWidth + (GameView.screenWidth / 16);
        // menuX is computed once; later calls keep it and show the buttons in place (menuSlide 0)
        // with sound 10.
        if (firstRun) {
            menuX = (GameView.screenWidth - menuWidth) - (GameView.screenWidth / 16);
            firstRun = false;
        } else {
            menuSlide = 0;
            GameCanvas.setSoftkeys(false, true, 4);
            SoundPlayer.play(10);
        }
        return true;
    }

    /**
     * Frees only what startMenu loaded. The images and fonts from loadResources stay.
     */
    public static void unload() {
        ArmoryState.release();
        // drawMenuBackground and the state 0 painter read these images, so after this call
        // startMenu has to run again before the menu is painted.
        wheelImage = null;
        wheelHubImage = null;
        menuTankImage = null;
        rockImage = null;
        bannerImage = null;
    }

    public static int update() {
        // Counts ticks for the button blink.
        frameCounter++;
        // The far layer, drawn at offset1 >> 4, moves 4 units here every tick and 4 more below
        // once the intro is done: a quarter pixel per tick during the intro, half a pixel after
        // it.
        ArmoryState.offset1 = ArmoryState.offset1 - 4;
        if (!introDone) {
            // The two nearer layers move only while the intro runs, layer3 by 4 px and layer2
            // (drawn at offset2 >> 1) by 2 px per tick; after the intro they stand still.
            ArmoryState.offset2 = ArmoryState.offset2 - 4;
            switch (introPhase) {
                // A 20-tick pause, then sound 0, and the banner starts falling at 12 px per tick.
                case 0 -> {
                    introTimer++;
                    if (introTimer == 20) {
                        SoundPlayer.play(0);
                        introTimer = 12;
                        introPhase++;
                    }
                }
                case 1 -> {
                    // banner drops in and bounces until it settles
                    bannerY += introTimer;
                    introTimer++;
                    // On passing y 12 the banner is clamped and sent back up at half its speed
                    // (introTimer 30 becomes −15), so each bounce is lower; the phase ends with
                    // sound 10 once the rebound speed is 0, −1 or −2.
                    if (bannerY > 12) {
                        bannerY = 12;
                        introTimer = -(introTimer / 2);
                        if (introTimer == 0 || introTimer == -1 || introTimer == -2) {
                            SoundPlayer.play(10);
                            bannerY = 12;
                            introPhase++;
                        }
                    }
                }
                case 2 -> {
                    // wheelFrame cycles 0, 1, 2 while wheelSwing is 1; each tick the tank moves
                    // right 3 px and up three quarters of a pixel while the rock slides in 2 px
                    // until x 0.
                    wheelFrame = (wheelFrame + wheelSwing) % 3;
                    menuTankX += 3;
                    tankY -= 3;
                    rockX += 2;
                    if (rockX >= 0) {
                        rockX = 0;
                        introPhase++;
                    }
                }
                case 3 -> {
                    // The tank rolls on until its x reaches rockX + 8, which is 8 since phase 2
                    // left rockX at 0; wheelSwing 0 then freezes the hubs and stops the jitter.
                    wheelFrame = (wheelFrame + wheelSwing) % 3;
                    menuTankX += 3;
                    tankY -= 3;
                    if (menuTankX >= rockX + 8) {
                        wheelSwing = 0;
                        introPhase++;
                    }
                }
                case 4 -> {
                    // The buttons slide in by menuWidth/16 per tick; at 0 the intro is over and
                    // the menu takes input from the next tick.
                    menuSlide -= menuWidth / 16;
                    if (menuSlide <= 0) {
                        menuSlide = 0;
                        introDone = true;
                        GameCanvas.setSoftkeys(false, true, 4);
                    }
                }
            }
            // a touch skips the intro
            if (GameView.pointerX != -1) {
                // Phase 1 plays sound 10 itself when the banner lands, so the skip plays it only
                // if the banner has not landed yet.
                if (introPhase < 2) {
                    SoundPlayer.play(10);
                }
                // A pointer during the intro jumps to the same final layout startMenu uses on later
                // runs. Phase 5 matches no case.
                introPhase = 5;
                bannerY = 12;
                rockX = 0;
                menuTankX = 12;
                tankY = (((ArmoryState.y3 + ArmoryState.layer3.getHeight()) - rockImage.getHeight()) - menuTankImage.getHeight()) + 32;
                tankY <<= 2;
                wheelFrame = 0;
                wheelSwing = 0;
                introDone = true;
                menuSlide = 0;
                GameCanvas.setSoftkeys(false, true, 4);
            }
            // During the intro update returns here, so neither the cheat checks nor the state
            // switch see any input.
            return -1;
        }
        ArmoryState.offset1 = ArmoryState.offset1 - 4;
        // cheat: touch top-left, top-right, bottom-left corners in turn, or enter the key sequence
        if (!cheatActive) {
            // Tap path: a tap in the 20-px top-left corner sets progress 1, top-right with
            // progress 1 sets 2, and bottom-left with progress 2 turns the cheat on; any
            // bottom-left tap resets progress to 0.
            if (GameCanvas.pointerX != -1) {
                if (GameCanvas.pointerX < 20 && GameCanvas.pointerY < 20) {
                    cheatProgress = 1;
                }
                if (GameCanvas.pointerX > GameView.screenWidth - 20 && GameCanvas.pointerY < 20 && cheatProgress == 1) {
                    cheatProgress = 2;
                }
                if (GameCanvas.pointerX < 20 && GameCanvas.pointerY > GameView.screenHeight - 20) {
                    if (cheatProgress == 2) {
                        cheatActive = true;
                        SoundPlayer.play(9);
                    }
                    cheatProgress = 0;
                }
            }
            // Key path: a value matching cheatSequence[cheatProgress] advances, any other nonzero
            // value restarts from 0, and 0 leaves progress alone. After the fourth match
            // cheatProgress equals the length, and the cheatActive test above keeps it from being
            // used as an index until the cheat is cleared, which resets it to 0.
            if (GameCanvas.keysPressed2 == cheatSequence[cheatProgress]) {
                cheatProgress++;
                if (cheatProgress == cheatSequence.length) {
                    cheatActive = true;
                    SoundPlayer.play(9);
                }
            } else if (GameCanvas.keysPressed2 != 0) {
                cheatProgress = 0;
            }
        } else if (GameCanvas.keysPressed2 == 1) {
            cheatProgress = 0;
            cheatActive = false;
            SoundPlayer.play(3);
        }
        switch (state) {
            case 0 -> {
                // Release-to-activate, used by most states: with nothing held each tick hit-tests
                // the pointer, while the pointer stays down the selection follows it, and on the
                // first tick with no pointer (pointerX −1) and a selection held the action runs;
                // dragging to where hitTest gives −1 cancels. Zeroing frameCounter makes each new
                // selection start its blink from the same point.
                if (selectedItem == -1) {
                    frameCounter = 0;
                    selectedItem = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    selectedItem = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    // Actions by region id, in the order paint registers the buttons: 0 start menu
                    // (state 9), 1 table pages (state 1), 2 options (state 4), 3 credits menu
                    // (state 5), 4 platform request.
                    switch (selectedItem) {
                        case 0 -> {
                            menuChoice = -1;
                            state = 9;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        case 1 -> {
                            // States 1–3 paint with these images and this branch is the only place
                            // that loads them; the key bit on those pages sets them back to null.
                            heroTankImage = GameCanvas.loadImage2("/herotank.png");
                            heroGroundImage = GameCanvas.loadImage2("/heroground.png");
                            heroIslandImage = GameCanvas.loadImage2("/heroisland.png");
                            heroReflectionImage = GameCanvas.loadImage2("/heroreflection.png");
                            sunImage = GameCanvas.loadImage2("/herosun.png");
                            waterImage1 = GameCanvas.loadImage2("/herowater1.png");
                            waterImage2 = GameCanvas.loadImage2("/herowater2.png");
                            animTick = 0;
                            sunRise = 0;
                            insigniaImage = GameCanvas.loadImage2("/smallinsignia.png");
                            arrowsImage = GameCanvas.loadImage2("/Arrows.png");
                            state = 1;
                            revealHeight = 30;
                            menuChoice = -1;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        case 2 -> {
                            menuChoice = -1;
                            state = 4;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        case 3 -> {
                            creditsChoice = -1;
                            state = 5;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        case 4 -> {
                            try {
                                // selectedItem is cleared first, so when platformRequest returns
                                // false the menu stays with nothing selected.
                                // MIDlet.platformRequest returns true when the MIDlet must exit
                                // before the request can be served, and update then returns 255;
                                // an exception shows text 124 as a one-button notice in state 15.
                                selectedItem = -1;
                                if (GameCanvas.instance.midlet.platformRequest(GameMIDlet.moreGamesUrl)) {
                                    return 255;
                                }
                            } catch (Exception e) {
                                drawMessageText(GameCanvas.instance.getText(124), GameView.screenWidth - 340);
                                GameCanvas.setSoftkeys(false, false, -1);
                                subChoice = -1;
                                state = 15;
                            }
                        }
                    }
                }
                // Key bit 262144 on the main menu opens the state 255 prompt with one of texts 86
                // to 92, chosen at random, as its message.
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    subChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    drawMessageText(GameCanvas.instance.getText(86 + Math.abs(EnemyManager.random.nextInt()) % 7), GameView.screenWidth - 340);
                    state = 255;
                }
            }
            case 1 -> {
                // This page registers a single region; holding it and releasing moves to state 2.
                if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (menuChoice != -1) {
                    menuChoice = -1;
                    state = 2;
                }
                animTick++;
                // Capped at eight times the sun height, so the sun stops once its full height has
                // risen.
                if (sunRise < sunImage.getHeight() << 3) {
                    sunRise++;
                }
                // Key bit 262144 returns to the main menu and sets the table-page images to null;
                // states 2 and 3 repeat this block.
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    state = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    sunImage = null;
                    waterImage1 = null;
                    waterImage2 = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }
                // revealHeight keeps growing across states 1–3, so paging between tables does not
                // replay the reveal; only entry from the main menu resets it to 30.
                if (revealHeight < GameView.screenHeight) {
                    revealHeight += 4;
                }
            }
            case 2 -> {
                if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    // Acts on the held region once no region is hit: 0 back to state 1, 1 on to
                    // state 3; −1 matches no case.
                    switch (menuChoice) {
                        case 0 -> {
                            menuChoice = -1;
                            state = 1;
                        }
                        case 1 -> {
                            menuChoice = -1;
                            state = 3;
                        }
                    }
                }
                animTick++;
                if (sunRise < sunImage.getHeight() << 3) {
                    sunRise++;
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    state = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    sunImage = null;
                    waterImage1 = null;
                    waterImage2 = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }
                if (revealHeight < GameView.screenHeight) {
                    revealHeight += 4;
                }
            }
            case 3 -> {
                // One region only; releasing it returns to state 2.
                if (HitRegions.hitTest(GameView.pointerX, GameView.pointerY) != -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (menuChoice != -1) {
                    menuChoice = -1;
                    state = 2;
                }
                animTick++;
                if (sunRise < sunImage.getHeight() << 3) {
                    sunRise++;
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    state = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    sunImage = null;
                    waterImage1 = null;
                    waterImage2 = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }
                if (revealHeight < GameView.screenHeight) {
                    revealHeight += 4;
                }
            }
            case 4 -> {
                // Options use the release pattern, and menuChoice is reset to −1 after every
                // release whatever it held.
                if (menuChoice == -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    switch (menuChoice) {
                        case 0 -> {
                            // Region 0 toggles sound: off also stops playback, on plays sound 10
                            // as a sample; each change in this switch is written with
                            // Progress.save.
                            if (GameCanvas.isSoundOn()) {
                                SoundPlayer.stop();
                                GameCanvas.setSoundOn(false);
                            } else {
                                GameCanvas.setSoundOn(true);
                                SoundPlayer.play(10);
                            }
                            Progress.save();
                        }
                        case 1 -> {
                            if (GameCanvas.isVibrationOn()) {
                                GameCanvas.setVibration(false);
                                // values[2] is kept equal to the flag set with setVibration, in
                                // both directions.
                                Progress.values[2] = 0;
                            } else {
                                // Turning vibration on also calls vibrateFor(250) as feedback.
                                Progress.values[2] = 1;
                                GameCanvas.setVibration(true);
                                GameCanvas.vibrateFor(250);
                            }
                            Progress.save();
                        }
                        case 2 -> {
                            // Region 2 flips Progress.values[3]; any value other than 1 counts as
                            // off and becomes 1.
                            if (Progress.values[3] == 1) {
                                Progress.values[3] = 0;
                            } else {
                                Progress.values[3] = 1;
                            }
                            Progress.save();
                        }
                        case 3 -> {
                            // lineCount 0 makes drawMessageBox in state 14 draw only the title and
                            // buttons, without reading textLines.
                            lineCount = 0;
                            subChoice = -1;
                            state = 14;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        case 4 -> {
                            // Region 4 opens the progress-reset prompt (state 12) with text 103
                            // wrapped to screenWidth − 340.
                            drawMessageText(GameCanvas.instance.getText(103), GameView.screenWidth - 340);
                            subChoice = -1;
                            state = 12;
                            GameCanvas.setSoftkeys(false, true, 2);
                        }
                        // Regions 5–10 are the checkbox columns beside the first three buttons: 5,
                        // 7 and 9 switch a setting on, 6, 8 and 10 off, and the sound and
                        // vibration ones save only when the value actually changes.
                        case 5 -> {
                            if (!GameCanvas.isSoundOn()) {
                                GameCanvas.setSoundOn(true);
                                SoundPlayer.play(10);
                                Progress.save();
                            }
                        }
                        case 6 -> {
                            if (GameCanvas.isSoundOn()) {
                                SoundPlayer.stop();
                                GameCanvas.setSoundOn(false);
                                Progress.save();
                            }
                        }
                        case 7 -> {
                            if (!GameCanvas.isVibrationOn()) {
                                Progress.values[2] = 1;
                                GameCanvas.setVibration(true);
                                GameCanvas.vibrateFor(250);
                                Progress.save();
                            }
                        }
                        case 8 -> {
                            if (GameCanvas.isVibrationOn()) {
                                GameCanvas.setVibration(false);
                                Progress.values[2] = 0;
                                Progress.save();
                            }
                        }
                        case 9 -> {
                            Progress.values[3] = 1;
                            Progress.save();
                        }
                        case 10 -> {
                            Progress.values[3] = 0;
                            Progress.save();
                        }
                    }
                    menuChoice = -1;
                }
                // Leaving options with the key bit saves Progress again and returns to the main
                // menu.
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    Progress.save();
                    state = 0;
                }
            }
            case 5 -> {
                // Credits menu, release pattern: each of the three buttons wraps a text to
                // screenWidth − 32, loads credits.png and moves to state 6, 8 or 7.
                if (creditsChoice == -1) {
                    creditsChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    creditsChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    switch (creditsChoice) {
                        case 0 -> {
                            drawMessageText(GameCanvas.instance.getText(242), GameView.screenWidth - 32);
                            creditsImage = GameCanvas.loadImage2("/credits.png");
                            // Short text is centred vertically and longer text starts at the top:
                            // ten 20-px lines on a 480-px screen give scrollOffset (480 − 200) / 2
                            // = 140.
                            int textH = lineCount * plainFont.getHeight();
                            if (textH < GameView.screenHeight) {
                                scrollOffset = (GameView.screenHeight - textH) / 2;
                            } else {
                                scrollOffset = 0;
                            }
                            GameCanvas.setSoftkeys(false, true, 2);
                            state = 6;
                        }
                        case 1 -> {
                            drawMessageText(GameCanvas.instance.getText(139), GameView.screenWidth - 32);
                            creditsImage = GameCanvas.loadImage2("/credits.png");
                            GameCanvas.setSoftkeys(false, true, 2);
                            int textH = lineCount * plainFont.getHeight();
                            if (textH < GameView.screenHeight) {
                                scrollOffset = (GameView.screenHeight - textH) / 2;
                            } else {
                                scrollOffset = 0;
                            }
                            state = 8;
                        }
                        case 2 -> {
                            // Each '|' becomes a line break in drawMessageText, so "||" leaves an
                            // empty line between the version line and text 85; the version comes
                            // from the MIDlet-Version application property.
                            String version = GameCanvas.instance.getText(84) + "|V"
                                    + GameCanvas.instance.midlet.getAppProperty("MIDlet-Version")
                                    + "||" + GameCanvas.instance.getText(85);
                            drawMessageText(version, GameView.screenWidth - 32);
                            creditsImage = GameCanvas.loadImage2("/credits.png");
                            GameCanvas.setSoftkeys(false, true, 2);
                            int textH = lineCount * plainFont.getHeight();
                            if (textH < GameView.screenHeight) {
                                scrollOffset = (GameView.screenHeight - textH) / 2;
                            } else {
                                scrollOffset = 0;
                            }
                            state = 7;
                        }
                    }
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    state = 0;
                }
            }
            case 6, 7, 8 -> {
                // Paging applies only when the text is taller than the screen. A page is the
                // screen height rounded down to whole lines, 462 px for 480 px and 22-px lines;
                // region 0 (above the thumb) moves back a page while scrollOffset is negative,
                // region 1 (below it) moves forward while the new offset stays above minus the
                // full text height.
                if (lineCount * plainFont.getHeight() > GameView.screenHeight) {
                    // No release pattern here: the page moves on every tick the pointer is over a
                    // region, so holding it keeps paging.
                    switch (HitRegions.hitTest(GameView.pointerX, GameView.pointerY)) {
                        case 0 -> {
                            if (scrollOffset < 0) {
                                scrollOffset += (GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight();
                            }
                        }
                        case 1 -> {
                            if (scrollOffset - (GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight() > -(plainFont.getHeight() * lineCount)) {
                                scrollOffset -= (GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight();
                            }
                        }
                    }
                }
                // Leaving a text sets its lines and the credits image to null and returns to the
                // credits menu.
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    creditsChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    state = 5;
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    creditsImage = null;
                }
            }
            case 9 -> {
                // Start menu, release pattern. Region 0 with Progress.values[399] zero starts from
                // levelIndex 0 after resetting Hud, PickupManager, LevelScene and EnemyManager,
                // and update returns 14.
                if (menuChoice == -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    menuChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    switch (menuChoice) {
                        case 0 -> {
                            if (Progress.values[399] == 0) {
                                LevelScene2.levelIndex = 0;
                                Hud.resetLevel();
                                PickupManager.refreshSlots();
                                LevelScene.resetState();
                                EnemyManager.resetCounters();
                                return 14;
                            }
                            // Otherwise a prompt is built from Progress.values[400]: with 2 it
                            // reads text 93, " 3 - ", text 29 and text 94, and state 10 shows it
                            // with two buttons.
                            String resumeText = GameCanvas.instance.getText(93) + " " + (Progress.values[400] + 1) + " - "
                                    + GameCanvas.instance.getText(27 + Progress.values[400]) + GameCanvas.instance.getText(94);
                            drawMessageText(resumeText, GameView.screenWidth - 340);
                            confirmChoice = -1;
                            state = 10;
                        }
                        case 1 -> {
                            // Regions 1 and 2 are gated by Progress.values[4] and values[510]:
                            // while the flag is 0 and the cheat is off, a one-button notice (state
                            // 13) shows text 120 or 122; otherwise sound stops and update returns
                            // 8 with levelIndex 255 or 512.
                            if (Progress.values[4] == 0 && !cheatActive) {
                                drawMessageText(GameCanvas.instance.getText(120), GameView.screenWidth - 340);
                                state = 13;
                                GameCanvas.setSoftkeys(false, false, -1);
                                subChoice = -1;
                            } else {
                                SoundPlayer.stop();
                                LevelScene2.levelIndex = 255;
                                Hud.resetLevel();
                                PickupManager.refreshSlots();
                                LevelScene.resetState();
                                EnemyManager.resetCounters();
                                return 8;
                            }
                        }
                        case 2 -> {
                            if (Progress.values[510] == 0 && !cheatActive) {
                                drawMessageText(GameCanvas.instance.getText(122), GameView.screenWidth - 340);
                                state = 13;
                                GameCanvas.setSoftkeys(false, false, -1);
                                subChoice = -1;
                            } else {
                                SoundPlayer.stop();
                                LevelScene2.levelIndex = 512;
                                Hud.resetLevel();
                                PickupManager.refreshSlots();
                                LevelScene.resetState();
                                EnemyManager.resetCounters();
                                return 8;
                            }
                        }
                    }
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 0;
                }
            }
            case 10 -> {
                if (confirmChoice == -1) {
                    confirmChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    confirmChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    // Region 0 sets levelIndex 0 and state 512, then picks the return code from
                    // levelIndex as it stands after Progress.restoreCheckpoint: 16 below 19,
                    // otherwise it is clamped to 18 and 12 is returned. Any other held region
                    // leads to a second prompt, text 247, in state 11.
                    if (confirmChoice == 0) {
                        LevelScene2.levelIndex = 0;
                        Hud.resetLevel();
                        LevelScene.resetState();
                        state = 512;
                        Progress.restoreCheckpoint();
                        if (LevelScene2.levelIndex < 19) {
                            return 16;
                        }
                        LevelScene2.levelIndex = 18;
                        return 12;
                    }
                    drawMessageText(GameCanvas.instance.getText(247), GameView.screenWidth - 340);
                    confirmChoice = -1;
                    state = 11;
                }
                // Key bit returns to the start menu with its own buttons.
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    menuChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 9;
                }
            }
            case 11 -> {
                if (confirmChoice == -1) {
                    confirmChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    confirmChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    // Any region except 1 starts fresh from levelIndex 0 and returns 14, leaving
                    // state at 512; region 1, and the key bit below, rebuild the state 10 prompt
                    // from values[400].
                    if (confirmChoice != 1) {
                        state = 512;
                        LevelScene2.levelIndex = 0;
                        Hud.resetLevel();
                        LevelScene.resetState();
                        return 14;
                    }
                    String resumeText = GameCanvas.instance.getText(93) + " " + (Progress.values[400] + 1) + " - "
                            + GameCanvas.instance.getText(27 + Progress.values[400]) + GameCanvas.instance.getText(94);
                    drawMessageText(resumeText, GameView.screenWidth - 340);
                    confirmChoice = -1;
                    state = 10;
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    menuChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    String resumeText = GameCanvas.instance.getText(93) + " " + (Progress.values[400] + 1) + " - "
                            + GameCanvas.instance.getText(27 + Progress.values[400]) + GameCanvas.instance.getText(94);
                    drawMessageText(resumeText, GameView.screenWidth - 340);
                    confirmChoice = -1;
                    state = 10;
                }
            }
            case 12 -> {
                if (subChoice == -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    // Region 0 wipes and saves progress; either choice returns to options.
                    if (subChoice == 0) {
                        Progress.reset();
                        Progress.save();
                    }
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 4;
                    menuChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    menuChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 4;
                }
            }
            case 13 -> {
                if (subChoice == -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX == -1) {
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 9;
                    GameCanvas.setSoftkeys(false, true, 2);
                    menuChoice = -1;
                } else {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
            }
            case 14 -> {
                if (subChoice == -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    // The region index is stored as the text choice in Progress.values[1] and
                    // saved, then the matching Texts file is loaded: 0 en, 1 fr, 2 ge, 3 it, 4 sp.
                    Progress.values[1] = (byte) subChoice;
                    Progress.save();
                    switch (Progress.values[1]) {
                        case 0 -> GameCanvas.instance.loadTexts("/Texts.en");
                        case 1 -> GameCanvas.instance.loadTexts("/Texts.fr");
                        case 2 -> GameCanvas.instance.loadTexts("/Texts.ge");
                        case 3 -> GameCanvas.instance.loadTexts("/Texts.it");
                        case 4 -> GameCanvas.instance.loadTexts("/Texts.sp");
                    }
                    menuChoice = -1;
                    state = 4;
                    GameCanvas.setSoftkeys(false, true, 2);
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    menuChoice = -1;
                    GameCanvas.setSoftkeys(false, true, 2);
                    state = 4;
                }
            }
            case 15 -> {
                if (subChoice == -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX == -1) {
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 0;
                    GameCanvas.setSoftkeys(false, true, 4);
                    selectedItem = -1;
                } else {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                }
            }
            case 255 -> {
                if (subChoice == -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else if (GameView.pointerX != -1) {
                    subChoice = HitRegions.hitTest(GameView.pointerX, GameView.pointerY);
                } else {
                    // Any region except 1 stops sound and returns 255 to the caller; region 1 and
                    // the key bit go back to the main menu.
                    if (subChoice != 1) {
                        SoundPlayer.stop();
                        return 255;
                    }
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 0;
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                }
                if ((GameCanvas.keysPressed2 & 262144) != 0) {
                    selectedItem = -1;
                    GameCanvas.setSoftkeys(false, true, 4);
                    GameCanvas.clearArray(textLines);
                    textLines = null;
                    state = 0;
                }
            }
        }
        // −1 keeps the caller in the menu.
        return -1;
    }

    /**
     * Draws a dialog with a title in the 14-px bitmap font and the wrapped textLines below it, and
     * returns the y where the caller's first button goes; buttonCount reserves 38 px per button,
     * the spacing callers use. Title and lines are centred on the screen rather than on left, so
     * callers pass a left and width that centre the box (125 and screenWidth − 250).
     */
    public static int drawMessageBox(Graphics g, int left, int width, String title, int buttonCount) {
        // Height pieces: 75 px above the text, one font line per text line plus one spare, 38 per
        // button and 35 below. With 3 lines of 20 px, 2 buttons and a 480-px screen the box is 266
        // tall at y 107, the lines sit at 182, 202 and 222, and the return value is 262.
        int panelW = 75 + ((lineCount + 1) * plainFont.getHeight());
        int panelH = buttonCount * 38;
        int panelTotalH = panelW + panelH + 35;
        int panelY = (GameView.screenHeight - panelTotalH) / 2;
        drawDialog(g, left, panelY, width, panelTotalH);
        drawText(g, title, (GameView.screenWidth - textWidth(title)) / 2, panelY + 37);
        g.setFont(plainFont);
        panelY += 75;
        for (int i = 0; i < lineCount; i++) {
            // Each line is drawn twice, black one pixel down-right and then white, for a drop
            // shadow.
            g.setColor(0, 0, 0);
            g.drawString(textLines[i], ((GameView.screenWidth - plainFont.stringWidth(textLines[i])) / 2) + 1, panelY + 1, 20);
            g.setColor(255, 255, 255);
            g.drawString(textLines[i], (GameView.screenWidth - plainFont.stringWidth(textLines[i])) / 2, panelY, 20);
            panelY += plainFont.getHeight();
        }
        return panelY + plainFont.getHeight();
    }

    /**
     * Draws a titled dialog holding a black, grey-bordered box of two-column rows: rows holds
     * label/value pairs, so rows.length / 2 rows appear, labels left-aligned and values
     * right-aligned 4 px inside the box. With highlight the first row is red; others use green
     * labels and amber values. Returns the y one bold line below the box.
     */
    public static int drawScoreTable(Graphics g, int left, int width, String title, String[] rows, int rowHeight, boolean highlight) {
        // Six entries (three rows) with a 16-px bold font give 75 + (4*16 + 4) = 143, and the
        // dialog is 143 + 111 = 254 tall.
        int panelW = 75 + ((((rows.length / 2) + 1) * boldFont.getHeight()) + 4);
        int panelH = panelW + 76 + 35;
        int panelY = (GameView.screenHeight - panelH) / 2;
        drawDialog(g, 100, panelY, width, panelH);
        drawText(g, title, (GameView.screenWidth - textWidth(title)) / 2, panelY + 37);
        panelY += 75;
        g.setColor(0, 0, 0);
        // Inset by a third of the dialog frame width on each side and as tall as the rows plus 4
        // px of padding.
        g.fillRect(100 + (dialogFrame.getWidth() / 3), panelY, width - ((dialogFrame.getWidth() / 3) << 1), ((rows.length / 2) * boldFont.getHeight()) + 4);
        g.setColor(160, 160, 160);
        g.drawRect(100 + (dialogFrame.getWidth() / 3), panelY, width - ((dialogFrame.getWidth() / 3) << 1), ((rows.length / 2) * boldFont.getHeight()) + 4);
        panelY += 2;
        g.setFont(boldFont);
        for (int i = 0; i < rows.length / 2; i++) {
            if (highlight && i == 0) {
                g.setColor(255, 0, 0);
                g.drawString(rows[i << 1], (100 + (dialogFrame.getWidth() / 3)) + 4, panelY, 20);
                g.setColor(255, 0, 0);
                g.drawString(rows[(i << 1) + 1], ((width + 100) - (dialogFrame.getWidth() / 3)) - boldFont.stringWidth(rows[(i << 1) + 1]) - 4, panelY, 20);
            } else {
                g.setColor(0, 255, 0);
                g.drawString(rows[i << 1], (100 + (dialogFrame.getWidth() / 3)) + 4, panelY, 20);
                g.setColor(255, 204, 0);
                g.drawString(rows[(i << 1) + 1], ((width + 100) - (dialogFrame.getWidth() / 3)) - boldFont.stringWidth(rows[(i << 1) + 1]) - 4, panelY, 20);
            }
            panelY += boldFont.getHeight();
        }
        return panelY + 2 + boldFont.getHeight();
    }

    /**
     * Paints the menu scene: a black fill, three horizontally tiled parallax layers clipped below
     * Hud.statusBar, then the banner, the tank with three wheels, and the rock on top.
     */
    private static void drawMenuBackground(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setClip(0, Hud.statusBar.getHeight(), GameView.screenWidth, GameView.screenHeight - Hud.statusBar.getHeight());
        // Java's % keeps the sign of the offset, so a negative offset starts the first tile
        // between −width and 0; offset −700 with a 300-px layer starts at −100 and repeats at 200,
        // 500 and on until the screen is covered. The do-while draws at least one tile.
        int offset = ArmoryState.offset1 >> 4;
        int x = offset % ArmoryState.layer1.getWidth();
        do {
            g.drawImage(ArmoryState.layer1, x, ArmoryState.y1, 20);
            x += ArmoryState.layer1.getWidth();
        } while (x < GameView.screenWidth);
        offset = ArmoryState.offset2 >> 1;
        x = offset % ArmoryState.layer2.getWidth();
        do {
            g.drawImage(ArmoryState.layer2, x, ArmoryState.y2, 20);
            x += ArmoryState.layer2.getWidth();
        } while (x < GameView.screenWidth);
        offset = ArmoryState.offset2;
        x = offset % ArmoryState.layer3.getWidth();
        do {
            g.drawImage(ArmoryState.layer3, x, ArmoryState.y3, 20);
            x += ArmoryState.layer3.getWidth();
        } while (x < GameView.screenWidth);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.drawImage(bannerImage, (GameView.screenWidth - bannerImage.getWidth()) / 2, bannerY, 20);
        g.drawImage(menuTankImage, menuTankX, tankY / 4, 20);
        // While the tank rolls each wheel and its hub get their own random vertical jitter of −1,
        // 0 or 1 px (nextInt() % 2 can be negative); once stopped the wheels sit still.
        int vibrate = 0;
        if (wheelSwing != 0) {
            vibrate = EnemyManager.random.nextInt() % 2;
        }
        g.drawImage(wheelImage, menuTankX + 8, tankY / 4 + 113 + vibrate, 20);
        // wheelHubImage holds two frames side by side: a frame value of 0 draws no hub, 1 and 2
        // the left or right half. Each wheel adds 0, 1 or 2 to wheelFrame, so with wheelFrame 1
        // the wheels show the left half, the right half and nothing.
        if (wheelFrame != 0) {
            g.drawRegion(wheelHubImage, (wheelFrame - 1) * (wheelHubImage.getWidth() / 2), 0, wheelHubImage.getWidth() / 2, wheelHubImage.getHeight(), 0, menuTankX + 15, (tankY / 4) + 122 + vibrate, 20);
        }
        if (wheelSwing != 0) {
            vibrate = EnemyManager.random.nextInt() % 2;
        }
        g.drawImage(wheelImage, menuTankX + 46, tankY / 4 + 105 + vibrate, 20);
        if ((wheelFrame + 1) % 3 != 0) {
            g.drawRegion(wheelHubImage, ((wheelFrame + 1) % 3 - 1) * (wheelHubImage.getWidth() / 2), 0, wheelHubImage.getWidth() / 2, wheelHubImage.getHeight(), 0, menuTankX + 53, (tankY / 4) + 114 + vibrate, 20);
        }
        if (wheelSwing != 0) {
            vibrate = EnemyManager.random.nextInt() % 2;
        }
        g.drawImage(wheelImage, menuTankX + 83, tankY / 4 + 95 + vibrate, 20);
        if ((wheelFrame + 2) % 3 != 0) {
            g.drawRegion(wheelHubImage, ((wheelFrame + 2) % 3 - 1) * (wheelHubImage.getWidth() / 2), 0, wheelHubImage.getWidth() / 2, wheelHubImage.getHeight(), 0, menuTankX + 90, (tankY / 4) + 104 + vibrate, 20);
        }
        // The rock is drawn last, standing on the bottom of layer3, so it covers anything drawn
        // behind it there.
        g.drawImage(rockImage, rockX, (ArmoryState.y3 + ArmoryState.layer3.getHeight()) - rockImage.getHeight(), 20);
    }

    /**
     * A 1-px black outline made from four offset copies, then white text on top, in the current
     * font.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y) {
        g.setColor(0, 0, 0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, 20);
    }

    /**
     * 128 horizontal bands from dark red to orange: red runs 128–255, green 1.5 times the band
     * index (0–190), blue 0. Each band is screenHeight/128 + 1 tall so the bands reach the bottom;
     * on a 480-px screen they are 4 px and cover 512.
     */
    private static void drawCreditsBackground(Graphics g) {
        for (int i = 0; i < 128; i++) {
            g.setColor(i + 128, i + (i / 2), 0);
            g.fillRect(0, (GameView.screenHeight / 128 + 1) * i, GameView.screenWidth, GameView.screenHeight / 128 + 1);
        }
    }

    /**
     * Draws the table pages' backdrop back to front: sky gradient, sun, ground, two water strips,
     * the sun's reflection clipped to a growing height, the island and the tank. The sun is drawn
     * before the ground and water, so whatever part of it lies below the far water's top is hidden
     * while sunRise lifts it.
     */
    private static void drawHeroBackground(Graphics g) {
        int horizon = GameView.screenHeight - heroGroundImage.getHeight();
        // skyRange spreads a fixed 35328 over the sky height, so at the sky's bottom skyRange * y
        // is about 35328: red climbs from 66 to about 204, green by about 8 and blue by about 4.
        // Rows are 2 px tall, and the 8-px strip after the loop repeats the last colour just below
        // the gradient.
        int skyRange = 35328 / (((GameView.screenHeight - heroGroundImage.getHeight()) - waterImage1.getHeight()) - waterImage2.getHeight());
        int y = 0;
        while (y < GameView.screenHeight - heroGroundImage.getHeight() - waterImage1.getHeight() - waterImage2.getHeight()) {
            g.setColor(66 + ((skyRange * y) >> 8), ((skyRange * y) >> 12) + 35, ((skyRange * y) >> 13) + 33);
            g.fillRect(0, y, GameView.screenWidth, 2);
            y += 2;
        }
        g.fillRect(0, y, GameView.screenWidth, 8);
        g.drawImage(sunImage, (GameView.screenWidth - sunImage.getWidth()) - (sunImage.getWidth() >> 2) + 10, (horizon - waterImage1.getHeight()) - waterImage2.getHeight() - (sunRise >> 3), 20);
        // The ground scrolls one pixel per tick, the near water every second tick and the far
        // water every fourth, each tiled from a start between −width and 0.
        int x = -(animTick % heroGroundImage.getWidth());
        while (x < GameView.screenWidth) {
            g.drawImage(heroGroundImage, x, horizon, 20);
            x += heroGroundImage.getWidth();
        }
        int waterRow = horizon - waterImage1.getHeight();
        int wx = -((animTick >> 1) % waterImage1.getWidth());
        while (wx < GameView.screenWidth) {
            g.drawImage(waterImage1, wx, waterRow, 20);
            wx += waterImage1.getWidth();
        }
        int deepRow = waterRow - waterImage2.getHeight();
        int dx = -((animTick >> 2) % waterImage2.getWidth());
        while (dx < GameView.screenWidth) {
            g.drawImage(waterImage2, dx, deepRow, 20);
            dx += waterImage2.getWidth();
        }
        // The reflection grows one pixel every 16 ticks from 6 px up to the image height; drawn
        // bottom-aligned to the clip band just below deepRow, it shows the bottom reflectH rows of
        // the image.
        int reflectH = 6 + (sunRise >> 4);
        if (reflectH > heroReflectionImage.getHeight()) {
            reflectH = heroReflectionImage.getHeight();
        }
        g.setClip(0, deepRow, GameView.screenWidth, reflectH);
        g.drawImage(heroReflectionImage, ((GameView.screenWidth - heroReflectionImage.getWidth()) - (sunImage.getWidth() >> 3)) + 6, (deepRow + reflectH) - heroReflectionImage.getHeight(), 20);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        // The island overlaps the far water by one pixel.
        int islandY = deepRow - (heroIslandImage.getHeight() - 1);
        g.drawImage(heroIslandImage, 0, islandY, 20);
        g.drawImage(heroTankImage, GameView.screenWidth / 16, GameView.screenHeight - heroTankImage.getHeight(), 20);
    }

    /**
     * Draws the current state; most states clear HitRegions and register tap areas with the same
     * rectangles they draw, and update reads those ids, so a layout change must keep both in step.
     */
    public static void paint(Graphics g) {
        switch (state) {
            case 0 -> {
                int demoOff = 0;
                if (!GameMIDlet.moreGamesEnabled) {
                    demoOff = 1;
                }
                drawMenuBackground(g);
                // Centres the height of five buttons (bracket height + 4 each) in the space below
                // the banner; the count stays 5 even when only four buttons are shown.
                int menuStartY = (12 + bannerImage.getHeight()) + (((GameView.screenHeight - (12 + bannerImage.getHeight())) - (5 * (buttonBracket.getHeight() + 4))) / 2);
                HitRegions.clear();
                int mi = 6;
                while (mi < 11 - demoOff) {
                    mi++;
                    String label = GameCanvas.instance.getText(mi - 1);
                    // mi − 6 is the 1-based button index used for the slide offset, and mi − 7 the
                    // 0-based region id and focus test.
                    drawButton(g, menuX + (menuSlide * (mi - 6)), menuStartY, menuWidth, selectedItem == mi - 1 - 6, label);
                    HitRegions.add(menuX + (menuSlide * (mi - 6)), menuStartY, menuWidth, buttonBracket.getHeight(), mi - 1 - 6);
                    menuStartY += 38;
                }
            }
            case 1 -> {
                drawHeroBackground(g);
                String bestcityTitle = GameCanvas.instance.getText(133);
                // Frame layout: step is screenWidth/32, the column dividers sit at steps 13 and 22
                // here (12 and 22 on the other pages), and the header rule lies one bold line plus
                // screenHeight/80 below the top. Each 2-px line is drawn white shifted by (1, 1)
                // and then black over it, leaving a light edge.
                int bestcityLeft = GameView.screenWidth / 32;
                int bestcityRight = GameView.screenWidth - (bestcityLeft << 1);
                int bestcityTop = GameView.screenHeight / 10;
                int bestcityHeight = GameView.screenHeight - (GameCanvas.softkeysImage.getHeight() + 4 + bestcityTop);
                int bestcityStep = GameView.screenWidth / 32;
                drawText(g, bestcityTitle, (GameView.screenWidth - textWidth(bestcityTitle)) / 2, GameView.screenHeight / 160);
                g.setColor(255, 255, 255);
                g.fillRect(bestcityLeft + 1, bestcityTop + 1, bestcityRight, 2);
                g.fillRect(bestcityLeft + 1, bestcityTop + 1 + boldFont.getHeight() + (GameView.screenHeight / 80), bestcityRight, 2);
                g.fillRect(bestcityLeft + 1, bestcityTop + 1, 2, bestcityHeight);
                g.fillRect(bestcityLeft + bestcityRight + 1, bestcityTop + 1, 2, bestcityHeight);
                g.fillRect(bestcityLeft + (bestcityStep * 13) + 1, bestcityTop + 1, 2, bestcityHeight);
                g.fillRect(bestcityLeft + (bestcityStep * 22) + 1, bestcityTop + 1, 2, bestcityHeight);
                g.fillRect(bestcityLeft + 1, bestcityTop + 1 + bestcityHeight, bestcityRight + 2, 2);
                g.setColor(0, 0, 0);
                g.fillRect(bestcityLeft, bestcityTop, bestcityRight, 2);
                g.fillRect(bestcityLeft, bestcityTop + boldFont.getHeight() + (GameView.screenHeight / 80), bestcityRight, 2);
                g.fillRect(bestcityLeft, bestcityTop, 2, bestcityHeight);
                g.fillRect(bestcityLeft + bestcityRight, bestcityTop, 2, bestcityHeight);
                g.fillRect(bestcityLeft + (bestcityStep * 13), bestcityTop, 2, bestcityHeight);
                g.fillRect(bestcityLeft + (bestcityStep * 22), bestcityTop, 2, bestcityHeight);
                g.fillRect(bestcityLeft, bestcityTop + bestcityHeight, bestcityRight + 2, 2);
                g.setFont(boldFont);
                String bcTitle1 = GameCanvas.instance.getText(167);
                drawOutlinedText(g, bcTitle1, bestcityLeft + ((bestcityStep * 13 - boldFont.stringWidth(bcTitle1)) / 2), bestcityTop + (GameView.screenHeight / 64));
                String bcTitle2 = GameCanvas.instance.getText(168);
                drawOutlinedText(g, bcTitle2, bestcityLeft + (bestcityStep * 13) + ((bestcityStep * 9 - boldFont.stringWidth(bcTitle2)) / 2), bestcityTop + (GameView.screenHeight / 64));
                String bcTitle3 = GameCanvas.instance.getText(169);
                drawOutlinedText(g, bcTitle3, bestcityLeft + (bestcityStep * 22) + ((bestcityStep * 9 - boldFont.stringWidth(bcTitle3)) / 2), bestcityTop + (GameView.screenHeight / 64));
                // Rows are clipped to revealHeight so they appear top down as update grows it.
                g.setClip(0, 0, GameView.screenWidth, revealHeight);
                int bcRowY = bestcityTop + boldFont.getHeight() + (GameView.screenHeight / 32);
                int bci = 0;
                while (bci < 8) {
                    // Each entry is four Progress bytes read as base-100 digits, lowest first:
                    // bytes 45, 23, 1, 0 give 45 + 2300 + 10000 = 12345. The middle column is
                    // values[5 + row], and the insignia frame is values[15 + row] out of 19 equal
                    // frames in insigniaImage.
                    String bcVal1 = "" + (Progress.values[55 + (bci << 2)] + (Progress.values[55 + (bci << 2) + 1] * 100) + (Progress.values[55 + (bci << 2) + 2] * 10000) + (Progress.values[55 + (bci << 2) + 3] * 1000000));
                    drawText(g, bcVal1, bestcityLeft + ((bestcityStep * 13 - textWidth(bcVal1)) / 2), bcRowY + ((insigniaImage.getHeight() - 20) / 2));
                    String bcVal2 = "" + Progress.values[bci + 5];
                    drawText(g, bcVal2, bestcityLeft + (bestcityStep * 13) + ((bestcityStep * 9 - textWidth(bcVal2)) / 2), bcRowY + ((insigniaImage.getHeight() - 20) / 2));
                    GameCanvas.drawImageRegion(insigniaImage, (insigniaImage.getWidth() / 19) * Progress.values[bci + 15], 0, insigniaImage.getWidth() / 19, insigniaImage.getHeight(), g, bestcityLeft + (bestcityStep * 22) + ((bestcityStep * 9 - insigniaImage.getWidth() / 19) / 2), bcRowY);
                    bcRowY += insigniaImage.getHeight() + (GameView.screenHeight / 80);
                    // Up to 8 rows, stopping early when the next row would cross the frame bottom.
                    if (bcRowY + insigniaImage.getHeight() > bestcityTop + bestcityHeight) {
                        break;
                    }
                    bci++;
                }
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                // Only the right half of Arrows.png is shown, as region 0, which update turns into
                // state 2.
                GameCanvas.drawImageRegion(arrowsImage, arrowsImage.getWidth() / 2, 0, arrowsImage.getWidth() / 2, arrowsImage.getHeight(), g, (GameView.screenWidth - (arrowsImage.getWidth() / 2)) / 2, GameView.screenHeight - arrowsImage.getHeight());
                HitRegions.clear();
                HitRegions.add((GameView.screenWidth - (arrowsImage.getWidth() / 2)) / 2, GameView.screenHeight - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0);
            }
            case 2 -> {
                drawHeroBackground(g);
                String bestworldTitle = GameCanvas.instance.getText(134);
                int bestworldLeft = GameView.screenWidth / 32;
                int bestworldRight = GameView.screenWidth - (bestworldLeft << 1);
                int bestworldTop = GameView.screenHeight / 10;
                int bestworldHeight = GameView.screenHeight - (GameCanvas.softkeysImage.getHeight() + 4 + bestworldTop);
                int bestworldStep = GameView.screenWidth / 32;
                drawText(g, bestworldTitle, (GameView.screenWidth - textWidth(bestworldTitle)) / 2, GameView.screenHeight / 160);
                g.setColor(255, 255, 255);
                g.fillRect(bestworldLeft + 1, bestworldTop + 1, bestworldRight, 2);
                g.fillRect(bestworldLeft + 1, bestworldTop + 1 + boldFont.getHeight() + (GameView.screenHeight / 80), bestworldRight, 2);
                g.fillRect(bestworldLeft + 1, bestworldTop + 1, 2, bestworldHeight);
                g.fillRect(bestworldLeft + bestworldRight + 1, bestworldTop + 1, 2, bestworldHeight);
                g.fillRect(bestworldLeft + (bestworldStep * 12) + 1, bestworldTop + 1, 2, bestworldHeight);
                g.fillRect(bestworldLeft + (bestworldStep * 22) + 1, bestworldTop + 1, 2, bestworldHeight);
                g.fillRect(bestworldLeft + 1, bestworldTop + 1 + bestworldHeight, bestworldRight + 2, 2);
                g.setColor(0, 0, 0);
                g.fillRect(bestworldLeft, bestworldTop, bestworldRight, 2);
                g.fillRect(bestworldLeft, bestworldTop + boldFont.getHeight() + (GameView.screenHeight / 80), bestworldRight, 2);
                g.fillRect(bestworldLeft, bestworldTop, 2, bestworldHeight);
                g.fillRect(bestworldLeft + bestworldRight, bestworldTop, 2, bestworldHeight);
                g.fillRect(bestworldLeft + (bestworldStep * 12), bestworldTop, 2, bestworldHeight);
                g.fillRect(bestworldLeft + (bestworldStep * 22), bestworldTop, 2, bestworldHeight);
                g.fillRect(bestworldLeft, bestworldTop + bestworldHeight, bestworldRight + 2, 2);
                g.setFont(boldFont);
                String bwTitle1 = GameCanvas.instance.getText(170);
                drawOutlinedText(g, bwTitle1, bestworldLeft + ((bestworldStep * 12 - boldFont.stringWidth(bwTitle1)) / 2), bestworldTop + (GameView.screenHeight / 64));
                String bwTitle2 = GameCanvas.instance.getText(171);
                drawOutlinedText(g, bwTitle2, bestworldLeft + (bestworldStep * 12) + ((bestworldStep * 10 - boldFont.stringWidth(bwTitle2)) / 2), bestworldTop + (GameView.screenHeight / 64));
                String bwTitle3 = GameCanvas.instance.getText(169);
                drawOutlinedText(g, bwTitle3, bestworldLeft + (bestworldStep * 22) + ((bestworldStep * 9 - boldFont.stringWidth(bwTitle3)) / 2), bestworldTop + (GameView.screenHeight / 64));
                g.setClip(0, 0, GameView.screenWidth, revealHeight);
                int bwRowY = bestworldTop + boldFont.getHeight() + (GameView.screenHeight / 32);
                int bwi = 0;
                while (bwi < 8) {
                    // Left column: values[190 + 2·row + 1], a quote, values[190 + 2·row] padded to
                    // two digits, then a double quote, so 7 and 3 give 7'03". The middle column is
                    // two base-100 bytes from values[25 + 2·row], and the insignia frames come
                    // from values[45 + row].
                    String bwTime = "" + Progress.values[190 + (bwi << 1) + 1] + "'";
                    if (Progress.values[190 + (bwi << 1)] < 10) {
                        bwTime = bwTime + "0";
                    }
                    String bwTimeFull = bwTime + "" + Progress.values[190 + (bwi << 1)] + "\"";
                    drawText(g, bwTimeFull, bestworldLeft + ((bestworldStep * 12 - textWidth(bwTimeFull)) / 2), bwRowY + ((insigniaImage.getHeight() - 20) / 2));
                    String bwKills = "" + (Progress.values[25 + (bwi << 1)] + (Progress.values[25 + (bwi << 1) + 1] * 100));
                    drawText(g, bwKills, bestworldLeft + (bestworldStep * 12) + ((bestworldStep * 10 - textWidth(bwKills)) / 2), bwRowY + ((insigniaImage.getHeight() - 20) / 2));
                    g.drawRegion(insigniaImage, (insigniaImage.getWidth() / 19) * Progress.values[bwi + 45], 0, insigniaImage.getWidth() / 19, insigniaImage.getHeight(), 0, bestworldLeft + (bestworldStep * 22) + ((bestworldStep * 9 - insigniaImage.getWidth() / 19) / 2), bwRowY, 20);
                    bwRowY += insigniaImage.getHeight() + (GameView.screenHeight / 80);
                    if (bwRowY + insigniaImage.getHeight() > bestworldTop + bestworldHeight) {
                        break;
                    }
                    bwi++;
                }
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                // Both halves of Arrows.png are shown, 2 px either side of centre, as regions 0
                // and 1 (back to state 1, on to state 3).
                GameCanvas.drawImageRegion(arrowsImage, 0, 0, arrowsImage.getWidth() / 2, arrowsImage.getHeight(), g, (GameView.screenWidth / 2) - (arrowsImage.getWidth() / 2) - 2, GameView.screenHeight - arrowsImage.getHeight());
                GameCanvas.drawImageRegion(arrowsImage, arrowsImage.getWidth() / 2, 0, arrowsImage.getWidth() / 2, arrowsImage.getHeight(), g, (GameView.screenWidth / 2) + 2, GameView.screenHeight - arrowsImage.getHeight());
                HitRegions.clear();
                HitRegions.add((GameView.screenWidth / 2) - (arrowsImage.getWidth() / 2) - 2, GameView.screenHeight - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0);
                HitRegions.add((GameView.screenWidth / 2) + 2, GameView.screenHeight - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 1);
            }
            case 3 -> {
                drawHeroBackground(g);
                String arcadeTitle = GameCanvas.instance.getText(135);
                int arcadeLeft = GameView.screenWidth / 32;
                int arcadeRight = GameView.screenWidth - (arcadeLeft << 1);
                int arcadeTop = GameView.screenHeight / 10;
                int arcadeHeight = GameView.screenHeight - (GameCanvas.softkeysImage.getHeight() + 4 + arcadeTop);
                int arcadeStep = GameView.screenWidth / 32;
                drawText(g, arcadeTitle, (GameView.screenWidth - textWidth(arcadeTitle)) / 2, GameView.screenHeight / 160);
                g.setColor(255, 255, 255);
                g.fillRect(arcadeLeft + 1, arcadeTop + 1, arcadeRight, 2);
                g.fillRect(arcadeLeft + 1, arcadeTop + 1 + boldFont.getHeight() + (GameView.screenHeight / 80), arcadeRight, 2);
                g.fillRect(arcadeLeft + 1, arcadeTop + 1, 2, arcadeHeight);
                g.fillRect(arcadeLeft + arcadeRight + 1, arcadeTop + 1, 2, arcadeHeight);
                g.fillRect(arcadeLeft + (arcadeStep * 12) + 1, arcadeTop + 1, 2, arcadeHeight);
                g.fillRect(arcadeLeft + (arcadeStep * 22) + 1, arcadeTop + 1, 2, arcadeHeight);
                g.fillRect(arcadeLeft + 1, arcadeTop + 1 + arcadeHeight, arcadeRight + 2, 2);
                g.setColor(0, 0, 0);
                g.fillRect(arcadeLeft, arcadeTop, arcadeRight, 2);
                g.fillRect(arcadeLeft, arcadeTop + boldFont.getHeight() + (GameView.screenHeight / 80), arcadeRight, 2);
                g.fillRect(arcadeLeft, arcadeTop, 2, arcadeHeight);
                g.fillRect(arcadeLeft + arcadeRight, arcadeTop, 2, arcadeHeight);
                g.fillRect(arcadeLeft + (arcadeStep * 12), arcadeTop, 2, arcadeHeight);
                g.fillRect(arcadeLeft + (arcadeStep * 22), arcadeTop, 2, arcadeHeight);
                g.fillRect(arcadeLeft, arcadeTop + arcadeHeight, arcadeRight + 2, 2);
                g.setFont(boldFont);
                String acTitle1 = GameCanvas.instance.getText(167);
                drawOutlinedText(g, acTitle1, arcadeLeft + ((arcadeStep * 12 - boldFont.stringWidth(acTitle1)) / 2), arcadeTop + (GameView.screenHeight / 64));
                String acTitle2 = GameCanvas.instance.getText(171);
                drawOutlinedText(g, acTitle2, arcadeLeft + (arcadeStep * 12) + ((arcadeStep * 10 - boldFont.stringWidth(acTitle2)) / 2), arcadeTop + (GameView.screenHeight / 64));
                String acTitle3 = GameCanvas.instance.getText(169);
                drawOutlinedText(g, acTitle3, arcadeLeft + (arcadeStep * 22) + ((arcadeStep * 9 - boldFont.stringWidth(acTitle3)) / 2), arcadeTop + (GameView.screenHeight / 64));
                g.setClip(0, 0, GameView.screenWidth, revealHeight);
                int acRowY = arcadeTop + boldFont.getHeight() + (GameView.screenHeight / 32);
                int aci = 0;
                while (aci < 8) {
                    // Same four-byte base-100 entries as page 1, here from values[240 + 4·row],
                    // with the middle column from values[220 + row] and insignia frames from
                    // values[230 + row].
                    String acVal1 = "" + (Progress.values[240 + (aci << 2)] + (Progress.values[240 + (aci << 2) + 1] * 100) + (Progress.values[240 + (aci << 2) + 2] * 10000) + (Progress.values[240 + (aci << 2) + 3] * 1000000));
                    drawText(g, acVal1, arcadeLeft + ((arcadeStep * 12 - textWidth(acVal1)) / 2), acRowY + ((insigniaImage.getHeight() - 20) / 2));
                    String acVal2 = "" + Progress.values[aci + 220];
                    drawText(g, acVal2, arcadeLeft + (arcadeStep * 12) + ((arcadeStep * 10 - textWidth(acVal2)) / 2), acRowY + ((insigniaImage.getHeight() - 20) / 2));
                    GameCanvas.drawImageRegion(insigniaImage, (insigniaImage.getWidth() / 19) * Progress.values[aci + 230], 0, insigniaImage.getWidth() / 19, insigniaImage.getHeight(), g, arcadeLeft + (arcadeStep * 22) + ((arcadeStep * 9 - insigniaImage.getWidth() / 19) / 2), acRowY);
                    acRowY += insigniaImage.getHeight() + (GameView.screenHeight / 80);
                    if (acRowY + insigniaImage.getHeight() > arcadeTop + arcadeHeight) {
                        break;
                    }
                    aci++;
                }
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                // Only the left half of Arrows.png is shown, as region 0 back to state 2.
                GameCanvas.drawImageRegion(arrowsImage, 0, 0, arrowsImage.getWidth() / 2, arrowsImage.getHeight(), g, (GameView.screenWidth - (arrowsImage.getWidth() / 2)) / 2, GameView.screenHeight - arrowsImage.getHeight());
                HitRegions.clear();
                HitRegions.add((GameView.screenWidth - (arrowsImage.getWidth() / 2)) / 2, GameView.screenHeight - arrowsImage.getHeight(), arrowsImage.getWidth() / 2, arrowsImage.getHeight(), 0);
            }
            case 4 -> {
                // Options use a fixed 400 × 337 dialog centred on screen; the buttons start 112 px
                // below its top, 38 px apart, with the checkbox columns at x + 285 and x + 325.
                int optionsX = (GameView.screenWidth - 400) / 2;
                int optionsY = (GameView.screenHeight - 337) / 2;
                drawMenuBackground(g);
                drawDialog(g, optionsX, optionsY, 400, 337);
                String optionsTitle = GameCanvas.instance.getText(8);
                drawText(g, optionsTitle, (GameView.screenWidth - textWidth(optionsTitle)) / 2, optionsY + 37);
                optionsY += 112;
                g.setFont(plainFont);
                g.setColor(0, 0, 0);
                // Column headers (texts 2 and 3) sit above the first row, each centred on its
                // checkbox column (a quarter of checkedIcon's width is the middle of one half)
                // with a 1-px black shadow.
                g.drawString(GameCanvas.instance.getText(2), optionsX + 285 + (checkedIcon.getWidth() / 4) - (plainFont.stringWidth(GameCanvas.instance.getText(2)) / 2) + 1, (optionsY - (plainFont.getHeight() + (plainFont.getHeight() / 3))) + 1, 20);
                g.setColor(255, 255, 255);
                g.drawString(GameCanvas.instance.getText(2), optionsX + 285 + (checkedIcon.getWidth() / 4) - (plainFont.stringWidth(GameCanvas.instance.getText(2)) / 2), optionsY - (plainFont.getHeight() + (plainFont.getHeight() / 3)), 20);
                g.setColor(0, 0, 0);
                g.drawString(GameCanvas.instance.getText(3), optionsX + 325 + (checkedIcon.getWidth() / 4) - (plainFont.stringWidth(GameCanvas.instance.getText(3)) / 2) + 1, (optionsY - (boldFont.getHeight() + (plainFont.getHeight() / 3))) + 1, 20);
                g.setColor(255, 255, 255);
                g.drawString(GameCanvas.instance.getText(3), optionsX + 325 + (checkedIcon.getWidth() / 4) - (plainFont.stringWidth(GameCanvas.instance.getText(3)) / 2), optionsY - (boldFont.getHeight() + (plainFont.getHeight() / 3)), 20);
                drawButton(g, optionsX + 30, optionsY, 200, menuChoice == 0, GameCanvas.instance.getText(18));
                // checkedIcon holds two halves; the left half goes in the column matching the
                // current setting (x + 285 when on, x + 325 when off) and the right half in the
                // other.
                if (GameCanvas.isSoundOn()) {
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY, 20);
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY, 20);
                } else {
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY, 20);
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY, 20);
                }
                drawButton(g, optionsX + 30, optionsY + 38, 200, menuChoice == 1, GameCanvas.instance.getText(19));
                if (GameCanvas.isVibrationOn()) {
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY + 38, 20);
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY + 38, 20);
                } else {
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY + 38, 20);
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY + 38, 20);
                }
                drawButton(g, optionsX + 30, optionsY + 76, 200, menuChoice == 2, GameCanvas.instance.getText(95));
                if (Progress.values[3] == 1) {
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY + 76, 20);
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY + 76, 20);
                } else {
                    g.drawRegion(checkedIcon, checkedIcon.getWidth() >> 1, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 285, optionsY + 76, 20);
                    g.drawRegion(checkedIcon, 0, 0, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 0, optionsX + 325, optionsY + 76, 20);
                }
                drawButton(g, optionsX + 30, optionsY + 114, 200, menuChoice == 3, GameCanvas.instance.getText(20));
                drawButton(g, optionsX + 30, optionsY + 152, 200, menuChoice == 4, GameCanvas.instance.getText(96));
                HitRegions.clear();
                // Region ids match update's options switch: 0–4 for the buttons, and 5/6, 7/8 and
                // 9/10 for the on and off columns of the first three rows; registration order is
                // not id order.
                HitRegions.add(optionsX + 30, optionsY, 200, buttonBracket.getHeight(), 0);
                HitRegions.add(optionsX + 285, optionsY, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 5);
                HitRegions.add(optionsX + 325, optionsY, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 6);
                HitRegions.add(optionsX + 30, optionsY + 38, 200, buttonBracket.getHeight(), 1);
                HitRegions.add(optionsX + 285, optionsY + 38, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 7);
                HitRegions.add(optionsX + 325, optionsY + 38, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 8);
                HitRegions.add(optionsX + 30, optionsY + 76, 200, buttonBracket.getHeight(), 2);
                HitRegions.add(optionsX + 30, optionsY + 114, 200, buttonBracket.getHeight(), 3);
                HitRegions.add(optionsX + 285, optionsY + 76, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 9);
                HitRegions.add(optionsX + 325, optionsY + 76, checkedIcon.getWidth() >> 1, checkedIcon.getHeight(), 10);
                HitRegions.add(optionsX + 30, optionsY + 152, 200, buttonBracket.getHeight(), 4);
            }
            case 5 -> {
                // Three half-screen-wide buttons, 38 px apart, under the title of a centred 224-px
                // dialog; ids 0–2 pick the three texts in update.
                int creditsY = (GameView.screenHeight - 224) / 2;
                drawMenuBackground(g);
                drawDialogCentered(g, creditsY, GameView.screenWidth - 260, 224);
                String creditsTitle = GameCanvas.instance.getText(9);
                drawText(g, creditsTitle, (GameView.screenWidth - textWidth(creditsTitle)) / 2, creditsY + 37);
                creditsY += 75;
                drawButtonCentered(g, creditsY, GameView.screenWidth / 2, creditsChoice == 0, GameCanvas.instance.getText(21));
                drawButtonCentered(g, creditsY + 38, GameView.screenWidth / 2, creditsChoice == 1, GameCanvas.instance.getText(22));
                drawButtonCentered(g, creditsY + 76, GameView.screenWidth / 2, creditsChoice == 2, GameCanvas.instance.getText(23));
                HitRegions.clear();
                HitRegions.addCentered(creditsY, GameView.screenWidth / 2, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(creditsY + 38, GameView.screenWidth / 2, buttonBracket.getHeight(), 1);
                HitRegions.addCentered(creditsY + 76, GameView.screenWidth / 2, buttonBracket.getHeight(), 2);
            }
            case 6, 7, 8 -> {
                drawCreditsBackground(g);
                g.drawImage(creditsImage, 0, GameView.screenHeight - creditsImage.getHeight(), 20);
                if (lineCount * plainFont.getHeight() > GameView.screenHeight) {
                    // Scrollbar only for text taller than the screen. The thumb is the inner track
                    // divided by the page count, rounded up, and moves one thumb height per page:
                    // 40 lines of 22 px over 462-px pages make 2 pages, and at scrollOffset −462
                    // the thumb starts one thumb height plus 3 px down.
                    int scrollBarTrack = GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - 3;
                    g.setColor(255, 255, 255);
                    g.drawRect(GameView.screenWidth - 16 - 2, 1, 16, scrollBarTrack);
                    int scrollBarInner = scrollBarTrack - 4;
                    int scrollPages = (lineCount * plainFont.getHeight()) / ((GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight());
                    if ((lineCount * plainFont.getHeight()) % ((GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight()) != 0) {
                        scrollPages++;
                    }
                    int scrollBarH = scrollBarInner / scrollPages;
                    int scrollBarY = (-scrollOffset * scrollBarH) / ((GameView.screenHeight / plainFont.getHeight()) * plainFont.getHeight());
                    scrollBarY += 3;
                    g.fillRect(GameView.screenWidth - 16, scrollBarY, 13, scrollBarH);
                    HitRegions.clear();
                    // The areas above and below the thumb become regions 0 and 1, which update
                    // reads as back a page and forward a page.
                    HitRegions.add(GameView.screenWidth - 16, 0, 13, scrollBarY, 0);
                    HitRegions.add(GameView.screenWidth - 16, scrollBarY + scrollBarH, 13, GameView.screenHeight - GameCanvas.softkeysImage.getHeight() - (scrollBarY + scrollBarH), 1);
                }
                g.setFont(plainFont);
                for (int li = 0; li < lineCount; li++) {
                    int scrollShift = 0;
                    // Lines more than one line above the top are skipped, drawing stops at the
                    // first line whose bottom would pass the screen bottom, and with a scrollbar
                    // the text shifts 16 px left to clear it.
                    if (scrollOffset + (plainFont.getHeight() * li) >= -plainFont.getHeight()) {
                        if (scrollOffset + (plainFont.getHeight() * li) + plainFont.getHeight() > GameView.screenHeight) {
                            break;
                        }
                        if (lineCount * plainFont.getHeight() > GameView.screenHeight) {
                            scrollShift = -16;
                        }
                        g.setColor(0, 0, 0);
                        g.drawString(textLines[li], ((GameView.screenWidth - plainFont.stringWidth(textLines[li])) / 2) + 1 + scrollShift, scrollOffset + (plainFont.getHeight() * li) + 1, 20);
                        g.setColor(255, 255, 255);
                        g.drawString(textLines[li], (GameView.screenWidth - plainFont.stringWidth(textLines[li])) / 2 + scrollShift, scrollOffset + (plainFont.getHeight() * li), 20);
                    }
                }
            }
            case 9 -> {
                // Same layout as the credits menu, with texts 13–15 as region ids 0–2 for update's
                // state 9.
                int resumeY = (GameView.screenHeight - 224) / 2;
                drawMenuBackground(g);
                drawDialogCentered(g, resumeY, GameView.screenWidth - 260, 224);
                String resumeTitle = GameCanvas.instance.getText(12);
                drawText(g, resumeTitle, (GameView.screenWidth - textWidth(resumeTitle)) / 2, resumeY + 37);
                resumeY += 75;
                drawButtonCentered(g, resumeY, GameView.screenWidth / 2, menuChoice == 0, GameCanvas.instance.getText(13));
                drawButtonCentered(g, resumeY + 38, GameView.screenWidth / 2, menuChoice == 1, GameCanvas.instance.getText(14));
                drawButtonCentered(g, resumeY + 76, GameView.screenWidth / 2, menuChoice == 2, GameCanvas.instance.getText(15));
                HitRegions.clear();
                HitRegions.addCentered(resumeY, GameView.screenWidth / 2, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(resumeY + 38, GameView.screenWidth / 2, buttonBracket.getHeight(), 1);
                HitRegions.addCentered(resumeY + 76, GameView.screenWidth / 2, buttonBracket.getHeight(), 2);
            }
            case 10 -> {
                drawMenuBackground(g);
                // Two half-width buttons under the state 10 message, regions 0 and 1.
                int dialogY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(132), 2);
                drawButtonCentered(g, dialogY, GameView.screenWidth / 2, confirmChoice == 0, GameCanvas.instance.getText(24));
                drawButtonCentered(g, dialogY + 38, GameView.screenWidth / 2, confirmChoice == 1, GameCanvas.instance.getText(25));
                HitRegions.clear();
                HitRegions.addCentered(dialogY, GameView.screenWidth / 2, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(dialogY + 38, GameView.screenWidth / 2, buttonBracket.getHeight(), 1);
            }
            case 11 -> {
                drawMenuBackground(g);
                int confirmY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(25), 2);
                // Two quarter-width buttons with texts 0 and 1 as regions 0 and 1; states 12 and
                // 255 use the same pair.
                drawButtonCentered(g, confirmY, GameView.screenWidth / 4, confirmChoice == 0, GameCanvas.instance.getText(0));
                drawButtonCentered(g, confirmY + 38, GameView.screenWidth / 4, confirmChoice == 1, GameCanvas.instance.getText(1));
                HitRegions.clear();
                HitRegions.addCentered(confirmY, GameView.screenWidth / 4, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(confirmY + 38, GameView.screenWidth / 4, buttonBracket.getHeight(), 1);
            }
            case 12 -> {
                drawMenuBackground(g);
                int topDialogY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(102), 2);
                drawButtonCentered(g, topDialogY, GameView.screenWidth / 4, subChoice == 0, GameCanvas.instance.getText(0));
                drawButtonCentered(g, topDialogY + 38, GameView.screenWidth / 4, subChoice == 1, GameCanvas.instance.getText(1));
                HitRegions.clear();
                HitRegions.addCentered(topDialogY, GameView.screenWidth / 4, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(topDialogY + 38, GameView.screenWidth / 4, buttonBracket.getHeight(), 1);
            }
            case 13 -> {
                drawMenuBackground(g);
                int zoneY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(129), 1);
                // The only button is always focused, so it blinks while the notice is shown;
                // releasing it ends state 13.
                drawButtonCentered(g, zoneY, GameView.screenWidth / 4, true, GameCanvas.instance.getText(126));
                HitRegions.clear();
                HitRegions.addCentered(zoneY, GameView.screenWidth / 4, buttonBracket.getHeight(), 0);
            }
            case 14 -> {
                drawMenuBackground(g);
                // Reached from options with lineCount 0, so only the title and five buttons
                // appear; left 130 and width screenWidth − 260 still centre the box.
                int langY = drawMessageBox(g, 130, GameView.screenWidth - 260, GameCanvas.instance.getText(20), 5);
                drawButtonCentered(g, langY, GameView.screenWidth / 2, subChoice == 0, GameCanvas.instance.getText(162));
                drawButtonCentered(g, langY + 38, GameView.screenWidth / 2, subChoice == 1, GameCanvas.instance.getText(163));
                drawButtonCentered(g, langY + 76, GameView.screenWidth / 2, subChoice == 2, GameCanvas.instance.getText(164));
                drawButtonCentered(g, langY + 114, GameView.screenWidth / 2, subChoice == 3, GameCanvas.instance.getText(165));
                drawButtonCentered(g, langY + 152, GameView.screenWidth / 2, subChoice == 4, GameCanvas.instance.getText(166));
                HitRegions.clear();
                HitRegions.addCentered(langY, GameView.screenWidth / 2, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(langY + 38, GameView.screenWidth / 2, buttonBracket.getHeight(), 1);
                HitRegions.addCentered(langY + 76, GameView.screenWidth / 2, buttonBracket.getHeight(), 2);
                HitRegions.addCentered(langY + 114, GameView.screenWidth / 2, buttonBracket.getHeight(), 3);
                HitRegions.addCentered(langY + 152, GameView.screenWidth / 2, buttonBracket.getHeight(), 4);
            }
            case 15 -> {
                drawMenuBackground(g);
                int warningY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(125), 1);
                // Same one-button notice as state 13, here showing text 125 after the platform
                // request threw.
                drawButtonCentered(g, warningY, GameView.screenWidth / 4, true, GameCanvas.instance.getText(126));
                HitRegions.clear();
                HitRegions.addCentered(warningY, GameView.screenWidth / 4, buttonBracket.getHeight(), 0);
            }
            case 255 -> {
                drawMenuBackground(g);
                // Region 0 leads update to stop sound and return 255; region 1 goes back to the
                // main menu.
                int quitY = drawMessageBox(g, 125, GameView.screenWidth - 250, GameCanvas.instance.getText(131), 2);
                drawButtonCentered(g, quitY, GameView.screenWidth / 4, subChoice == 0, GameCanvas.instance.getText(0));
                drawButtonCentered(g, quitY + 38, GameView.screenWidth / 4, subChoice == 1, GameCanvas.instance.getText(1));
                HitRegions.clear();
                HitRegions.addCentered(quitY, GameView.screenWidth / 4, buttonBracket.getHeight(), 0);
                HitRegions.addCentered(quitY + 38, GameView.screenWidth / 4, buttonBracket.getHeight(), 1);
            }
        }
    }
}
