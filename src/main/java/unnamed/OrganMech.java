/*
 * Each startApp call publishes the Display and the MIDlet itself through static fields that
 * Launcher and the test driver read. It builds the GameCanvas only once and calls startGame on it
 * every time.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;
import javax.microedition.lcdui.Display;

/**
 * The MIDlet, the program's start. It creates the game canvas once and hands itself to it.
 */
public class OrganMech extends SmsFeeApi {

    /**
     * Null until the first startApp runs; GameDriver polls for that.
     */
    public static Display display;
    public static Session session;
    // What the points launcher is given: the MIDlet it shows its screen on and leaves through.
    public static OrganMech config;

    private GameCanvas canvas = null;

    protected void startApp() {
        display = Display.getDisplay(this);
        config = this;
        // MIDP may call startApp again after a pause, and this check keeps the same canvas and its
        // game state across those calls.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        canvas.startGame(this);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
