/*
 * Walks the pause menu, which the left soft key opens from a fight (state 21). Entry 1 shows help
 * (22) and entry 2 shows about (9); each returns to the pause menu. Entry 0 resumes the same
 * fight, and entry 3 leaves for the main menu with health and rage reset to 1000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class PauseTest {

    private static void choose(int entry) throws Exception {
        // Relies on RIGHT wrapping through the pause entries; there is no time limit.
        while (getInt("pauseMenuIndex") != entry) {
            key(RIGHT);
        }
        key(FIRE);
    }

    @Test
    public void pauseMenuLeadsToHelpAboutBackToTheSameFightAndOut() throws Exception {
        start();
        startStory();
        key(SOFT_LEFT);
        waitState(21, 2000);
        int[] x = ints("unitX").clone();
        int[] hp = ints("unitHealth").clone();
        // Time passes while paused, so an unchanged unitX later shows that the fight stayed
        // frozen.
        Thread.sleep(500);

        choose(1);
        waitState(22, 2000);
        assertTrue("the help text", text(paint(), 0, 20, 127, 100));
        key(FIRE);
        waitState(21, 2000);
        choose(2);
        waitState(9, 2000);
        key(FIRE);
        waitState(21, 2000);
        // Comparing the printed arrays checks every unit's position at once.
        assertEquals(java.util.Arrays.toString(x), java.util.Arrays.toString(ints("unitX")));

        choose(0);
        waitState(18, 2000);
        // Enemy 1's health is unchanged through pause and resume, so the fight was not restarted.
        assertEquals(hp[1], ints("unitHealth")[1]);

        // Low values make the reset to 1000 visible.
        ints("unitHealth")[0] = 300;
        ints("baseStats")[1] = 0;
        key(SOFT_LEFT);
        waitState(21, 2000);
        choose(3);
        waitState(2, 2000);
        assertEquals(1000, ints("unitHealth")[0]);
        assertEquals(1000, ints("baseStats")[1]);
    }
}
