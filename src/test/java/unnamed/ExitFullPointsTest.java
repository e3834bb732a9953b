/*
 * With 5000 points, the most Session keeps, FIRE on the exit entry (index 4) ends the MIDlet at
 * once. The state stays 2 and left() turns true within 300 ms, with no promo screen on the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ExitFullPointsTest {

    @Test
    public void withFiveThousandPointsExitLeavesAtOnce() throws Exception {
        start();
        // Points stay in the in-memory record store for later tests in the same JVM.
        call("addCoins", new Class<?>[]{int.class}, 5000);
        menuTo(4);
        key(FIRE);
        Thread.sleep(300);
        assertEquals(2, state());
        assertTrue(left());
    }
}
