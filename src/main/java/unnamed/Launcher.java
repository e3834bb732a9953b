/*
 * Shows the player's points, capped by Session.readBalance, in an info alert that gives way to the
 * game canvas after three seconds, and ends the MIDlet through destroyApp and then
 * notifyDestroyed. Both static methods read static fields that only the constructor sets, so a
 * Launcher must be built before either is called.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * The points (积分换奖) screen: shows the player the points and where to exchange them, then
 * returns to the canvas; stop() leaves the game.
 */
public class Launcher {

    private static OrganMech midlet;
    private static GameCanvas canvas;

    public Launcher(OrganMech config, Session session, GameCanvas canvas) {
        Launcher.midlet = config;
        Launcher.canvas = canvas;
    }

    public static void start() {
        Alert alert = new Alert("积分换奖", "您的积分是" + Session.readBalance()
                + "\n积分换奖请访问：\nwap.starlight.example", null, AlertType.INFO);
        alert.setTimeout(3000);
        // Passing the canvas as the next displayable makes the display return to it when the
        // alert's timeout ends; MenuJobsTest waits 3.5 s for that.
        OrganMech.display.setCurrent(alert, canvas);
    }

    public static void stop() {
        // notifyDestroyed tells the emulator the MIDlet is gone, which GameDriver.left() detects
        // by the dropped context.
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }
}
