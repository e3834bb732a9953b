/*
 * In a fight, POUND opens the skill menu (state 32) and records the fight, 18, as returnScreen.
 * FIRE on a row opens the stat panel (25), where FIRE spends one point of levelStats[3] and raises
 * the row's itemCounts entry. Row 0 teaches a skill and shows it (state 7) with a one-time hint;
 * row 5 adds 100 health; row 2 is locked behind another skill and shows its own hint; row 7
 * returns to the fight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class SkillMenuTest {

    private static void row(int row) throws Exception {
        // At most 8 DOWN presses, so a row that is never reached fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 8 && getInt("skillIndex") != row; i++) {
            key(DOWN);
        }
        assertEquals(row, getInt("skillIndex"));
    }

    @Test
    public void poundOpensTheSkillMenuWhereSkillPointsBuyASkillAndHealthThenTheFightGoesOn() throws Exception {
        start();
        startStory();
        key(POUND);
        waitState(32, 2000);
        assertEquals(18, getInt("returnScreen"));

        // A new skill is shown (7); leaving it, after its one-time hint, goes back to the stat
        // panel while points are left.
        row(0);
        key(FIRE);
        waitState(25, 2000);
        // Two points, so one is left after this purchase and the skill screen returns to the stat
        // panel.
        ints("levelStats")[3] = 2;
        key(FIRE);
        assertEquals(1, ints("levelStats")[3]);
        assertEquals(1, ints("itemCounts")[3]);
        waitState(7, 2000);
        // The first right soft key closes the one-time hint, and the second leaves the skill
        // screen.
        keys(SOFT_RIGHT, SOFT_RIGHT);
        waitState(25, 3000);
        key(SOFT_RIGHT);
        waitState(32, 2000);

        // 生命+ adds 100 health; the leave entry goes back to the fight.
        ints("unitHealth")[0] = 500;
        row(5);
        key(FIRE);
        waitState(25, 2000);
        key(FIRE);
        // The health purchase spends the last point.
        assertEquals(0, ints("levelStats")[3]);
        assertEquals(1, ints("itemCounts")[1]);
        assertEquals(600, ints("unitHealth")[0]);
        key(SOFT_RIGHT);
        waitState(32, 2000);

        // 暴跳投 needs 狼人掷 first: FIRE on it shows its own hint (not the last one shown), the
        // right soft key closes it and the list moves again.
        assertEquals(0, ints("itemCounts")[4]);
        row(2);
        key(FIRE);
        int[] rgb = paint();
        // The hint box is drawn in white and black somewhere in rows 30 to 100.
        assertTrue("the hint is drawn", has(rgb, 0, 30, 127, 100, 0xFFFFFF) && has(rgb, 0, 30, 127, 100, 0));
        assertTrue(((String) get("dialogText")).trim().startsWith("您只能在学会"));
        key(SOFT_RIGHT);
        assertEquals(32, state());
        // Moving to rows 3 and 7 shows the list responds again once the hint is closed.
        row(3);
        row(7);
        key(FIRE);
        waitState(18, 3000);
    }
}
