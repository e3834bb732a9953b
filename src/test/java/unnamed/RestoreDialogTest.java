/*
 * Covers the restore dialog that STAR opens in a fight (state 103), with the player at 300 health
 * and 0 rage. An unpaid FIRE returns to the fight with nothing restored, and the right soft key
 * closes the dialog at once. A paid order on the left soft key refills health and rage. The static
 * hooks setTick and refreshView set the result and send a pending order. @Before reuses a fight
 * left running by an earlier test, and @After turns SmsFeeApi's paid flag off again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import com.cv.sms.SmsFeeApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestoreDialogTest {

    @Before
    public void hurtInAFight() throws Exception {
        start();
        if (state() != 18) {
            startStory();
        }
        ints("unitHealth")[0] = 300;
        ints("baseStats")[1] = 0;
        key(STAR);
        // Checked without waiting, so the dialog must open within the key's 180 ms.
        assertEquals(103, state());
    }

    @After
    public void unpaid() {
        SmsFeeApi.setPaid(false);
    }

    @Test
    public void unpaidRestoreReturnsToTheFightWithNothingRestored() throws Exception {
        key(FIRE);
        waitState(18, 3000);
        assertEquals(0, ints("baseStats")[1]);
        // After the failed order the result is back at 0.
        assertEquals(0, getInt("dialogResult"));
    }

    @Test
    public void theRightSoftKeyClosesIt() throws Exception {
        key(SOFT_RIGHT);
        // Closing takes effect within the key's own pause, with no wait.
        assertEquals(18, state());
        assertEquals(0, ints("baseStats")[1]);
    }

    @Test
    public void paidRestoreRefillsHealthAndRage() throws Exception {
        SmsFeeApi.setPaid(true);
        key(SOFT_LEFT);
        backToFight();
        // The refill is 1000, and the 900 bound allows for hits taken after the return.
        assertTrue("refilled, less any hit since", ints("unitHealth")[0] > 900);
        assertEquals(ints("baseStats")[2], ints("baseStats")[1]);
    }

    @Test
    public void refreshViewSendsThePendingOrderAndSetTickSetsTheResult() throws Exception {
        GameCanvas.setTick(start(), 0);
        assertEquals(0, getInt("dialogResult"));
        set("message", "0001");
        // refreshView sends the order held in message. With SmsFeeApi unpaid the send fails, the
        // result becomes 13, and the fight resumes with rage still 0.
        GameCanvas.refreshView(start());
        assertEquals(13, getInt("dialogResult"));
        waitState(18, 3000);
        assertEquals(0, ints("baseStats")[1]);
    }
}
