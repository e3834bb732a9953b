/*
 * Below 5000 points, FIRE on the exit entry shows the promo screen (state 101) with yellow text
 * and keeps the MIDlet running until the right soft key ends it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void underFiveThousandPointsExitShowsThePromoAndTheRightSoftKeyLeaves() throws Exception {
        start();
        menuTo(4);
        key(FIRE);
        waitState(101, 2000);
        assertTrue("the promo lines are drawn", text(paint(), 0, 30, 127, 100));
        // Shows that the promo screen does not end the MIDlet before a key is pressed.
        assertFalse(left());
        key(SOFT_RIGHT);
        Thread.sleep(300);
        assertTrue(left());
    }
}
