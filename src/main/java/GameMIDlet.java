import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Start class. Reads the more-games settings from the descriptor and shows the one GameCanvas.
 */
public class GameMIDlet extends MIDlet {
    public static boolean moreGamesEnabled;
    public static String moreGamesUrl;
    private GameCanvas canvas;

    public void startApp() {
        moreGamesUrl = getAppProperty("More-Games-URL");
        moreGamesEnabled = "true".equals(getAppProperty("More-Games-Enabled")) && moreGamesUrl != null && moreGamesUrl.length() > 0;
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            // A resume after pauseApp: the host shows the canvas again without a showNotify of its own.
            canvas.showNotify();
        }
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }
}
