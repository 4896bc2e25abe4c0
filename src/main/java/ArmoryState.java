import javax.microedition.lcdui.Image;

/**
 * The three background layers of a level (or of the main menu), their rows on screen, the menu
 * drift offsets and the scroll position against the track end.
 */
public final class ArmoryState {
    public static Image layer1, layer2, layer3, overlayImage;
    public static int y1, y2, y3, offset1, offset2, scrollOffset, scrollTarget;

    /**
     * Called once the three layers are set. They are stacked up from the screen bottom; the
     * endless file (255) gets a track end out of reach. t0 to t4 are not used.
     */
    static void init(int fileNo, int length, int t3, int t4, int t0, int t1, int t2) {
        scrollOffset = 0;
        scrollTarget = fileNo == 255 ? 0x3FFFFFFF : length;
        y3 = GameView.screenHeight - layer3.getHeight();
        y2 = y3 - layer2.getHeight();
        y1 = y2 - layer1.getHeight();
        offset1 = 0;
        offset2 = 0;
        overlayImage = null;
    }

    static void release() {
        layer1 = layer2 = layer3 = overlayImage = null;
    }
}
