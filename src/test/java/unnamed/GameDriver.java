/*
 * Harness shared by every test through static imports. start boots the MIDlet once in a daemon
 * thread, finds the GameCanvas by polling the Display, adds a thread that repaints 25 times a
 * second and waits for the title state 1; later calls return the same canvas. The helpers press
 * keys and poll the canvas's state field, and they reach fields and methods by reflection on
 * GameCanvas's declared members, so a renamed field fails at run time with NoSuchFieldException.
 * Because the canvas and the in-memory record store last for the whole JVM, each test begins
 * wherever the previous one left the game.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts unnamed.OrganMech in MicroEmulator's headless mode (once per test JVM), presses keys
 * through the emulator's display and reads the canvas's fields.
 */
final class GameDriver {

    /**
     * STAR and POUND equal MIDP's Canvas.KEY_STAR and KEY_POUND. The negative values are
     * device-specific codes for the arrows, fire and the soft keys, not MIDP constants.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    private static GameCanvas canvas;

    /**
     * synchronized so that two callers cannot boot the emulator twice.
     */
    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // "--rms memory" keeps records only for this JVM. "--appclassloader system"
                    // loads the MIDlet through the system class loader, so OrganMech's static
                    // fields are the ones the tests read.
                    Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "unnamed.OrganMech"});
                }
            });
            // A daemon thread lets the JVM exit when the tests end, even though the emulator's
            // main loop never returns.
            host.setDaemon(true);
            host.start();
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 s. If no canvas appears, canvas stays null and later reflective
            // reads throw NullPointerException.
            while (canvas == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // display is null until startApp has run.
                Displayable current = OrganMech.display == null ? null : OrganMech.display.getCurrent();
                if (current instanceof GameCanvas) {
                    canvas = (GameCanvas) current;
                }
            }
            // The headless host has no screen: this one paints the canvas every 40 ms on the
            // emulator's event thread, as a device's display would.
            Thread screen = new Thread(new Runnable() {
                public void run() {
                    // One 128x128 image, the same size paint() uses, is reused for every frame.
                    final Image image = Image.createImage(128, 128);
                    while (true) {
                        // callSerially runs the paint on the event thread in order with key
                        // events, so a frame is never drawn in the middle of a key's handling.
                        OrganMech.display.callSerially(new Runnable() {
                            public void run() {
                                canvas.paint(image.getGraphics());
                            }
                        });
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            screen.setDaemon(true);
            screen.start();
            // Only the first start waits for the title; later calls return at once in whatever
            // state the game is in.
            waitState(1, 20000);
        }
        return canvas;
    }

    /** From the title or the main menu, to the main menu with the given entry highlighted. */
    static void menuTo(int entry) throws Exception {
        if (state() == 1) {
            // State 1 is the title, where FIRE opens the main menu (state 2).
            key(FIRE);
        }
        waitState(2, 3000);
        // There is no time limit here: the loop ends because RIGHT wraps through all five entries,
        // as StartTest checks.
        while (getInt("mainMenuIndex") != entry) {
            key(RIGHT);
        }
    }

    /** From the title or the main menu through 开始 to the mode menu, and picks a mode. */
    static void startMode(int mode) throws Exception {
        menuTo(0);
        key(FIRE);
        // State 6 is the mode menu; DOWN moves modeIndex through the modes.
        waitState(6, 2000);
        while (getInt("modeIndex") != mode) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** From the title or the main menu through 开始 to the fight of the stage reached. */
    static void startStory() throws Exception {
        startMode(0);
        long end = System.currentTimeMillis() + 20000;
        while (state() != 18) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", not the fight");
            }
            // State 16 is the stage text, which FIRE moves past. UP is pressed in every other
            // state until the fight (18), within 20 s.
            key(state() == 16 ? FIRE : UP);
        }
    }

    /**
     * Waits for the fight after a paid order. The send shows the canvas again, which may bring
     * the pause menu first, as on a phone: then 继续游戏 goes on.
     */
    static void backToFight() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s for either the fight (18) or the pause menu (21).
        while (state() != 18 && state() != 21 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (state() == 21) {
            while (getInt("pauseMenuIndex") != 0) {
                key(RIGHT);
            }
            key(FIRE);
        }
        waitState(18, 3000);
    }

    /** Whether the MIDlet has left (MicroEmulator dropped its context). */
    static boolean left() {
        // The context is dropped once notifyDestroyed has run, for example from Launcher.stop.
        return MIDletBridge.getMIDletContext(OrganMech.config) == null;
    }

    static void key(int code) throws Exception {
        // Holding the key 60 ms and then pausing 120 ms gives the canvas time to handle both
        // events. Each key therefore takes about 180 ms, and tests that assert right after a key
        // rely on that.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(120);
    }

    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    static int state() throws Exception {
        return getInt("state");
    }

    static void waitState(int wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms. On timeout the AssertionError names the state actually reached.
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", wanted " + wanted);
            }
            Thread.sleep(20);
        }
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static int getInt(String name) throws Exception {
        // Field.getInt throws IllegalArgumentException if the field is not an int.
        return field(name).getInt(canvas);
    }

    static int[] ints(String name) throws Exception {
        return (int[]) get(name);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds private methods of GameCanvas itself, not inherited ones. An
        // exception the method throws comes back wrapped in InvocationTargetException.
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // Holds the canvas monitor, the same one tests take with synchronized (start()) when they
        // change several fields together.
        synchronized (canvas) {
            return m.invoke(canvas, args);
        }
    }

    /** Paints the canvas once onto a fresh 128x128 image and returns its pixels. */
    static int[] paint() throws Exception {
        final Image image = Image.createImage(128, 128);
        final int[] rgb = new int[128 * 128];
        // The lock is held from posting the job until wait releases it. The job must take the same
        // lock to notify, so the notify cannot come before the wait. If the paint does not run
        // within 5 s, the array is returned as all zeros.
        synchronized (rgb) {
            OrganMech.display.callSerially(new Runnable() {
                public void run() {
                    canvas.paint(image.getGraphics());
                    image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
                    synchronized (rgb) {
                        rgb.notify();
                    }
                }
            });
            rgb.wait(5000);
        }
        return rgb;
    }

    static int pixel(int[] rgb, int x, int y) {
        // The index is row-major: (30, 60) is 60 * 128 + 30 = 7710. The mask drops the alpha byte
        // so colours compare as 0xRRGGBB.
        return rgb[y * 128 + x] & 0xFFFFFF;
    }

    /** Whether any pixel of the rectangle x0..x1, y0..y1 has the colour. */
    static boolean has(int[] rgb, int x0, int y0, int x1, int y1, int color) {
        // Both bounds are inclusive, and coordinates must lie in 0..127.
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (pixel(rgb, x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether yellow text (antialiased) is drawn somewhere in the rectangle. */
    static boolean text(int[] rgb, int x0, int y0, int x1, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int p = pixel(rgb, x, y);
                // The red and green channels must be above 0x80 and blue below 0x40. Pure 0xFFFF00
                // and its antialiased edges match, but white fails on blue.
                if ((p >> 16) > 0x80 && (p >> 8 & 0xFF) > 0x80 && (p & 0xFF) < 0x40) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField looks only at GameCanvas's own fields; setAccessible opens private
        // ones.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
