/*
 * The exit entry's promo screen (state 101) also ends the MIDlet on the left soft key, which
 * left() shows 300 ms after the press.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ExitSiteTest {

    @Test
    public void thePromoLeftSoftKeyOpensTheSiteAndLeaves() throws Exception {
        start();
        menuTo(4);
        key(FIRE);
        waitState(101, 2000);
        key(SOFT_LEFT);
        Thread.sleep(300);
        assertTrue(left());
    }
}
