/*
 * Runs a fixed game loop on its own thread for a full-screen MIDP canvas and supplies the input,
 * resource and save helpers a subclass uses. The constructor starts the thread. Each pass applies
 * any pending lifecycle state, calls the subclass's updateFrame unless the pause dialog is open,
 * paints synchronously through renderFrame or the dialog, then sleeps out the rest of frameDelay.
 * Key and pointer callbacks only OR bits into keysPressed and keysReleased, which the subclass
 * reads and must clear with clearKeys. showNotify and hideNotify request state changes, and
 * dialogOpen, set on hide, freezes updates until key code -7 dismisses it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameView extends Canvas implements Runnable {
    /**
     * Lifecycle state: 0 before the first loop pass, 1 once running, 3 after hideNotify and 2
     * after showNotify.
     */
    private static int state;
    /**
     * Static, so it is shared by every instance. It is set by hideNotify only when
     * GameCanvas.currentState is 6 or more, and while it is true updateFrame is skipped and paint
     * shows the pause dialog.
     */
    private static boolean dialogOpen = false;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * True while the canvas size differs from screenWidth and screenHeight; paint skips the pause
     * dialog in that case.
     */
    public static boolean resized;
    /**
     * Request for setState, applied by the loop before and after each frame; -1 means none.
     */
    private int pendingState;
    /**
     * Bit set of keys pressed since the last clearKeys: bits 0 to 9 for digits, 0x400 for '#',
     * 0x800 for '*', 0x1000 to 0x10000 for the LEFT, RIGHT, UP, DOWN and FIRE game actions, and
     * 0x20000 and 0x40000 for key codes -6 and -7.
     */
    private int keysPressed;
    private int keysReleased;
    /**
     * Last pressed or dragged pointer position, or -1 when no pointer is down.
     */
    public static int pointerX;
    public static int pointerY;
    private Thread thread;
    private boolean finished;
    /**
     * Target frame length in ms. It is 0 until setFrameDelay is called, so until then each frame
     * only sleeps 1 ms.
     */
    private int frameDelay;
    private long frameStart;
    private long lastFrameStart;
    private boolean vibrationEnabled;
    public MIDlet midlet;

    GameView(MIDlet midlet) {
        this.midlet = midlet;
        state = 0;
        resized = false;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The fixed 640 by 360 size replaces the measured one, so the first loop pass flags
        // resized whenever the real canvas differs.
        screenWidth = 640;
        screenHeight = 360;
        this.pendingState = 0;
        keysPressed = 0;
        keysReleased = 0;
        pointerX = -1;
        pointerY = -1;
        vibrationEnabled = true;
        // The thread's first pass applies this request and moves state from 0 to 1.
        setPendingState(1);
        finished = false;
        thread = new Thread(this);
        thread.start();
    }

    abstract void updateFrame();

    abstract void renderFrame(Graphics graphics);

    /**
     * Does nothing before the first pass or while running normally. Otherwise it queues request 3,
     * which setState maps to state 2 and follows with a queued 4 that only clears the request on
     * the next apply.
     */
    public void showNotify() {
        if (state == 1 || state == 0) return;
        setPendingState(3);
    }

    /**
     * Records the dialog when GameCanvas.currentState is 6 or later. Then, unless state is already
     * 3 or still 0, it sets state 3 directly rather than through pendingState.
     */
    public void hideNotify() {
        if (GameCanvas.currentState >= 6) {
            dialogOpen = true;
        }
        if (state == 3 || state == 0) return;
        setState(2);
    }

    public final void setPendingState(int n) {
        pendingState = n;
    }

    /**
     * Maps request 1 to state 1, 2 to state 3 and 3 to state 2, and request 0 ends the loop. Every
     * call clears pendingState except request 3, which queues 4.
     */
    public void setState(int n) {
        switch (n) {
            case 1: {
                state = 1;
                break;
            }
            case 2: {
                state = 3;
                break;
            }
            case 3: {
                state = 2;
            }
        }
        if (n == 0) {
            finished = true;
        }
        if (n == 3) {
            setPendingState(4);
        } else {
            setPendingState(-1);
        }
    }

    /**
     * Each pass takes about the larger of frameDelay and the work time plus 1 ms; with frameDelay
     * 40 and 15 ms of work it sleeps 25 ms.
     */
    public void run() {
        while (!finished) {
            long l;
            // Flags a size change and, on the first pass after the size matches again, sets
            // Hud.dirtyFlags to 9.
            if (getWidth() != screenWidth || getHeight() != screenHeight) {
                resized = true;
            } else {
                if (resized) {
                    Hud.dirtyFlags = 9;
                }
                resized = false;
            }
            try {
                frameStart = System.currentTimeMillis();
                if (pendingState != -1) {
                    setState(pendingState);
                }
                if (!dialogOpen) {
                    updateFrame();
                }
                repaint();
                // serviceRepaints blocks until paint has run, so the measured time includes
                // drawing.
                serviceRepaints();
                if ((l = System.currentTimeMillis() - frameStart) < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - l);
                    }
                    catch (Exception exception) {
                        // no-op
                    }
                } else {
                    try {
                        Thread.sleep(1L);
                    }
                    catch (Exception exception) {
                        // no-op
                    }
                }
                // Applying the request again after the sleep lets a change queued during the frame
                // take effect before the next pass.
                if (pendingState != -1) {
                    setState(pendingState);
                }
                lastFrameStart = frameStart;
            }
            catch (Exception exception) {
                // no-op
            }
        }
        // Reached only after setState(0) sets finished.
        midlet.notifyDestroyed();
    }

    public void paint(Graphics g) {
        try {
            if (dialogOpen && !resized) {
                // Box height is a 110 px frame plus three text lines, e.g. 152 px for a 14 px
                // font; it is centred vertically and is 250 px narrower than the canvas.
                int n = 110 + 3 * MenuScreen.plainFont.getHeight();
                int n2 = (getHeight() - n) / 2;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                MenuScreen.drawDialog(g, 125, n2, getWidth() - 250, n);
                MenuScreen.drawText(g, this.getText(11), (getWidth() - MenuScreen.textWidth(this.getText(11))) / 2, n2 + 37);
                g.setFont(MenuScreen.plainFont);
                n2 += 75;
                int n3 = 0;
                while (n3 < 3) {
                    String string = this.getText(244 + n3);
                    g.setColor(0, 0, 0);
                    g.drawString(string, (getWidth() - MenuScreen.plainFont.stringWidth(string)) / 2 + 1, n2 + 1, 20);
                    g.setColor(255, 255, 255);
                    g.drawString(string, (getWidth() - MenuScreen.plainFont.stringWidth(string)) / 2, n2, 20);
                    n2 += MenuScreen.plainFont.getHeight();
                    ++n3;
                }
                // Copies the third of five equal cells of softkeysImage to the bottom-right
                // corner; anchor 20 is TOP|LEFT.
                g.drawRegion(GameCanvas.softkeysImage, 2 * (GameCanvas.softkeysImage.getWidth() / 5), 0, GameCanvas.softkeysImage.getWidth() / 5, GameCanvas.softkeysImage.getHeight(), 0, getWidth() - GameCanvas.softkeysImage.getWidth() / 5, getHeight() - GameCanvas.softkeysImage.getHeight(), 20);
                return;
            }
            this.renderFrame(g);
            return;
        }
        catch (Exception exception) {
            // no-op
        }
    }

    public synchronized void keyPressed(int n) {
        // While the dialog is open, key -7 closes it and replays SoundPlayer.currentSound instead
        // of being recorded; other keys are recorded as usual.
        if (dialogOpen && n == -7) {
            if (SoundPlayer.currentSound != -1) {
                SoundPlayer.play(SoundPlayer.currentSound);
            }
            dialogOpen = false;
            return;
        }
        if (n == -6) {
            keysPressed |= 0x20000;
            return;
        }
        if (n == -7) {
            keysPressed |= 0x40000;
            return;
        }
        if (n >= 48 && n <= 57) {
            // Each digit maps to its own bit, e.g. '5' (code 53) sets 1 << 5, which is 0x20.
            keysPressed |= 1 << n - 48;
            return;
        }
        if (n == 35) {
            keysPressed |= 0x400;
            return;
        }
        if (n == 42) {
            keysPressed |= 0x800;
            return;
        }
        try {
            // getGameAction can throw for a code that is not a valid key; that case is ignored.
            switch (getGameAction(n)) {
                case 2: {
                    keysPressed |= 0x1000;
                    return;
                }
                case 5: {
                    keysPressed |= 0x2000;
                    return;
                }
                case 1: {
                    keysPressed |= 0x4000;
                    return;
                }
                case 6: {
                    keysPressed |= 0x8000;
                    return;
                }
                case 8: {
                    keysPressed |= 0x10000;
                    return;
                }
            }
            return;
        }
        catch (Exception exception) {
            // no-op
        }
    }

    /**
     * Uses the same bit layout as keyPressed but a separate set, so a press and its release within
     * one frame both show up.
     */
    public synchronized void keyReleased(int n) {
        if (n == -6) {
            keysReleased |= 0x20000;
            return;
        }
        if (n == -7) {
            keysReleased |= 0x40000;
            return;
        }
        if (n >= 48 && n <= 57) {
            keysReleased |= 1 << n - 48;
            return;
        }
        if (n == 35) {
            keysReleased |= 0x400;
            return;
        }
        if (n == 42) {
            keysReleased |= 0x800;
            return;
        }
        try {
            switch (getGameAction(n)) {
                case 2: {
                    keysReleased |= 0x1000;
                    return;
                }
                case 5: {
                    keysReleased |= 0x2000;
                    return;
                }
                case 1: {
                    keysReleased |= 0x4000;
                    return;
                }
                case 6: {
                    keysReleased |= 0x8000;
                    return;
                }
                case 8: {
                    keysReleased |= 0x10000;
                    return;
                }
            }
            return;
        }
        catch (Exception exception) {
            // no-op
        }
    }

    public void pointerPressed(int n, int n2) {
        pointerX = n;
        pointerY = n2;
    }

    public void pointerDragged(int n, int n2) {
        pointerX = n;
        pointerY = n2;
    }

    public void pointerReleased(int n, int n2) {
        // A release in the bottom-left corner, one softkeys cell wide and as tall as the image,
        // acts as a tap of key -6.
        if (n2 >= screenHeight - GameCanvas.softkeysImage.getHeight() && n <= GameCanvas.softkeysImage.getWidth() / 5) {
            this.keyPressed(-6);
            this.keyReleased(-6);
        }
        // Key -7's hit area is the top-right corner when GameCanvas.currentState is 8 and
        // LevelScene2.menuOpen is false, and the bottom-right corner otherwise.
        if (GameCanvas.currentState == 8 && !LevelScene2.menuOpen) {
            if (n2 <= GameCanvas.softkeysImage.getHeight() && n >= screenWidth - GameCanvas.softkeysImage.getWidth() / 5) {
                this.keyPressed(-7);
                this.keyReleased(-7);
            }
        } else if (n2 >= screenHeight - GameCanvas.softkeysImage.getHeight() && n >= screenWidth - GameCanvas.softkeysImage.getWidth() / 5) {
            this.keyPressed(-7);
            this.keyReleased(-7);
        }
        pointerX = -1;
        pointerY = -1;
    }

    // The requested value is ignored; the delay is always 40 ms.
    public final void setFrameDelay(int n) {
        frameDelay = 40;
    }

    /**
     * Milliseconds between the starts of the current and previous frames. It returns 0 during the
     * first frame because lastFrameStart is still 0.
     */
    public final int getFrameTime() {
        if (lastFrameStart != 0L) {
            return (int)(frameStart - lastFrameStart);
        }
        return 0;
    }

    public final int getKeysPressed() {
        return keysPressed;
    }

    public final int getKeysReleased() {
        return keysReleased;
    }

    /**
     * The loop never clears the bit sets itself, so bits stay set until this is called.
     */
    public final void clearKeys() {
        keysReleased = 0;
        keysPressed = 0;
    }

    public final boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public final void setVibrationEnabled(boolean vibrating) {
        vibrationEnabled = vibrating;
    }

    /**
     * n is passed as the vibration length in ms; nothing happens when vibration is off.
     */
    public final void vibrate(int n) {
        if (vibrationEnabled) {
            Display.getDisplay(midlet).vibrate(n);
        }
    }

    /**
     * Tries up to 10 times, running the garbage collector and waiting 250 ms after each failure,
     * so a missing image costs about 2.5 s and then returns null.
     */
    public final Image loadImage(String string) {
        Image image = null;
        int n = 0;
        while (true) {
            if (n >= 10) {
                return image;
            }
            try {
                image = Image.createImage(string);
                return image;
            }
            catch (Exception exception) {
                System.gc();
                try {
                    Thread.sleep(250L);
                }
                catch (Exception exception2) {
                    // no-op
                }
                ++n;
            }
        }
    }

    public static Image loadImageSafe(String string) {
        try {
            return Image.createImage(string);
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Sizes the buffer from available() and reads once. A missing resource gives a null stream,
     * and the resulting exception makes this return null.
     */
    public final byte[] loadBytes(String string) {
        InputStream inputStream = this.getClass().getResourceAsStream(string);
        try {
            byte[] byArray = new byte[inputStream.available()];
            inputStream.read(byArray);
            inputStream.close();
            return byArray;
        }
        catch (Exception exception) {
            // empty catch block
        }
        return null;
    }

    public final short[] loadShorts(String string) {
        InputStream inputStream = this.getClass().getResourceAsStream(string);
        try {
            short[] sArray = new short[inputStream.available() / 2];
            for (int i = 0; i < sArray.length; ++i) {
                // Reads big-endian pairs, so bytes 0x01 and 0x2C give 300; a trailing odd byte is
                // dropped by the halved length.
                sArray[i] = (short)((inputStream.read() << 8) + inputStream.read());
            }
            inputStream.close();
            return sArray;
        }
        catch (Exception exception) {
            // empty catch block
        }
        return null;
    }

    /**
     * Copies an n3 by n4 region starting at source x n and y 0 to (n5, n6), anchored top-left,
     * with no transform.
     */
    public static void drawImageRegion(Image image, int n, int n2, int n3, int n4, Graphics graphics, int n5, int n6) {
        graphics.drawRegion(image, n, 0, n3, n4, 0, n5, n6, 20);
    }

    /**
     * Transform 2 is Sprite.TRANS_MIRROR, so the same region is flipped horizontally.
     */
    public static void drawImageRegionMirrored(Image image, int n, int n2, int n3, int n4, Graphics graphics, int n5, int n6) {
        graphics.drawRegion(image, n, 0, n3, n4, 2, n5, n6, 20);
    }

    private String[] texts;

    public final String getText(int n) {
        return texts[n];
    }

    /**
     * Converts a signed byte to the range 0 to 255, e.g. -1 to 255.
     */
    private static int unsignedByte(byte by) {
        int n = by;
        if (by < 0) {
            n += 256;
        }
        return n;
    }

    public final void loadTexts(String string) {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(string));
        try {
            // Big-endian 16-bit count followed by that many UTF strings.
            int n = GameView.unsignedByte(dataInputStream.readByte()) << 8;
            n += GameView.unsignedByte(dataInputStream.readByte());
            // Drops references to the old strings before the new array is allocated.
            if (texts != null) {
                for (int i = 0; i < texts.length; ++i) {
                    texts[i] = null;
                }
                texts = null;
            }
            // If reading fails partway, texts keeps this array with the unread entries null.
            texts = new String[n];
            for (int j = 0; j < texts.length; ++j) {
                texts[j] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception exception) {
            // no-op
        }
    }

    /**
     * Reads record 1, creating the store if absent. It returns null if the store cannot be opened
     * or the record is missing, and closes the store on both paths.
     */
    public static byte[] loadSaveData(int n) {
        RecordStore recordStore;
        try {
            recordStore = RecordStore.openRecordStore("HeavyWeap", true);
        }
        catch (Exception exception) {
            return null;
        }
        try {
            byte[] byArray = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return byArray;
        }
        catch (Exception exception) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception exception2) {
                // no-op
            }
            return null;
        }
    }

    public static boolean saveSaveData(byte[] byArray) {
        RecordStore recordStore;
        try {
            // Deleting first gives a fresh store, so the single addRecord gets record ID 1, which
            // loadSaveData reads.
            RecordStore.deleteRecordStore("HeavyWeap");
        }
        catch (Exception exception) {
            // no-op
        }
        try {
            recordStore = RecordStore.openRecordStore("HeavyWeap", true);
        }
        catch (Exception exception) {
            return false;
        }
        try {
            // A null array throws here and is reported as false.
            recordStore.addRecord(byArray, 0, byArray.length);
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception exception2) {
                // no-op
            }
            return false;
        }
    }
}
