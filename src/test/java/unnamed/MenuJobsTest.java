/*
 * Starts from the main menu reached by start(). Help (state 5) has two pages and about (state 9)
 * three. RIGHT or POUND turns forward, LEFT or STAR turns back, and FIRE returns to the menu
 * (state 2). A third test checks the points alert and the 5000 cap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Alert;
import org.junit.Before;
import org.junit.Test;

public class MenuJobsTest {

    /**
     * The light grey of the page arrows; the lower-right box holds the next-page arrow and the
     * lower-left box the previous one.
     */
    private static final int ARROW = 0xE0E0E0;

    @Before
    public void toMenu() throws Exception {
        start();
    }

    @Test
    public void helpHasTwoPagesWithArrowsOnlyTowardPagesThatExist() throws Exception {
        menuTo(2);
        key(FIRE);
        waitState(5, 2000);
        int[] first = paint();
        assertTrue(has(first, 104, 100, 117, 105, ARROW));
        assertFalse(has(first, 6, 106, 19, 111, ARROW));
        keys(RIGHT, POUND);
        // After RIGHT and then POUND the index is 1, so turning stops at the last page.
        assertEquals(1, getInt("pageIndex"));
        int[] second = paint();
        assertTrue(has(second, 6, 106, 19, 111, ARROW));
        assertFalse(has(second, 104, 100, 117, 105, ARROW));
        key(STAR);
        assertEquals(0, getInt("pageIndex"));
        key(FIRE);
        waitState(2, 2000);
    }

    @Test
    public void aboutHasThreePagesAndFireReturns() throws Exception {
        menuTo(3);
        key(FIRE);
        waitState(9, 2000);
        keys(RIGHT, POUND, RIGHT);
        assertEquals(2, getInt("pageIndex"));
        // From page 2, three backward turns end at 0, so turning stops at the first page too.
        keys(LEFT, STAR, STAR);
        assertEquals(0, getInt("pageIndex"));
        key(FIRE);
        waitState(2, 2000);
    }

    @Test
    public void pointsShowTheStageRewardsCappedAt5000AndComeBack() throws Exception {
        int before = Session.readBalance();
        call("addCoins", new Class<?>[]{int.class}, 120);
        assertEquals(before + 120, Session.readBalance());
        menuTo(1);
        key(FIRE);
        // Gives the menu time to show the Launcher alert.
        Thread.sleep(200);
        Alert alert = (Alert) OrganMech.display.getCurrent();
        // The message includes the alert's full text, so a failure shows what was drawn.
        assertTrue(alert.getString(), alert.getString().indexOf("您的积分是" + (before + 120)) >= 0);
        // Longer than the alert's 3000 ms timeout, after which the canvas is current again.
        Thread.sleep(3500);
        assertTrue(OrganMech.display.getCurrent() instanceof GameCanvas);
        assertEquals(2, state());

        call("addCoins", new Class<?>[]{int.class}, 6000);
        // 120 more points plus 6000 go past the cap, so 5000 is stored.
        assertEquals(5000, Session.readBalance());
        // Leaves 5000 - 4000 = 1000 points, below the 5000 at which ExitTest's promo screen would
        // be skipped.
        call("addCoins", new Class<?>[]{int.class}, -4000);
    }
}
