/*
 * Covers the two modes besides story. Time mode (mode 1) has gameMode 20 and starts at stage 0
 * with 7 enemies and 20 kills to go, while timers[0] counts down; when the clock runs out, the
 * game reaches game over (state 30) with the player's health at 0. Training (mode 2) goes from its
 * skill list (state 8) to a practice screen (state 7) with a dummy unit of kind 31, which leaving
 * removes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ModesTest {

    @Test
    public void timeModeFightsAgainstTheClockUntilItRunsOut() throws Exception {
        start();
        startMode(1);
        waitState(16, 2000);
        assertEquals(20, getInt("gameMode"));
        assertEquals(0, getInt("currentStage"));
        key(FIRE);
        waitState(18, 10000);
        assertEquals(7, getInt("enemyCount"));
        assertEquals(20, ints("killsLeft")[0]);
        int clock = ints("timers")[0];
        Thread.sleep(500);
        assertTrue(ints("timers")[0] < clock);
        // A clock of 3 runs out well within the 20 s wait.
        ints("timers")[0] = 3;
        waitState(30, 20000);
        assertEquals(0, ints("unitHealth")[0]);
        key(FIRE);
        waitState(2, 2000);
    }

    @Test
    public void trainingPractisesASkillOnTheDummyAndLeavesThroughItsHintToTheModeMenu() throws Exception {
        start();
        startMode(2);
        waitState(8, 3000);
        key(FIRE);
        waitState(7, 3000);
        // The test finds the dummy at index enemyCount + 2 in the unit arrays.
        int dummy = getInt("enemyCount") + 2;
        assertEquals(31, ints("unitKind")[dummy]);
        assertTrue("the practice screen", text(paint(), 0, 0, 127, 127));
        key(FIRE);
        // Read right after FIRE: the practised move has started with action 51.
        assertEquals(51, ints("unitAction")[0]);
        Thread.sleep(500);
        key(SOFT_RIGHT);
        waitState(8, 3000);
        // Kind 0 shows the dummy's slot was cleared when the practice screen closed.
        assertEquals(0, ints("unitKind")[dummy]);

        // Entry 6 of the skill list shows a one-time hint dialog, which the right soft key closes,
        // returning to the mode menu.
        while (getInt("moveIndex") != 6) {
            key(DOWN);
        }
        key(FIRE);
        assertTrue("the one-time hint", (Boolean) get("dialogOpen"));
        key(SOFT_RIGHT);
        waitState(6, 2000);

        // The mode menu's cursor wraps, and its right soft key goes back.
        keys(DOWN, DOWN, DOWN, UP);
        assertEquals(1, getInt("modeIndex"));
        key(SOFT_RIGHT);
        waitState(2, 2000);
    }
}
