/*
 * Each test starts from a story fight in which the player, left with 1 health, takes a 1-point
 * hit, and then waits up to 10 s for state 30, the game-over screen. From there the tests check
 * three things: FIRE returns to the main menu with story progress reset; an unpaid revive under
 * STAR fails and leaves the right soft key to end the run; a paid revive refills health and rage.
 * SmsFeeApi's paid flag is static and shared by every test in the JVM, so @After turns it off
 * again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import com.cv.sms.SmsFeeApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeathTest {

    @Before
    public void dieInAFight() throws Exception {
        start();
        startStory();
        // An enemy's hit on a player with 1 health left.
        ints("unitHealth")[0] = 1;
        ints("actorHeight")[0] = 0;
        call("damagePlayer", new Class<?>[]{int.class}, 1);
        assertEquals(101, ints("unitAction")[0]);
        waitState(30, 10000);
    }

    @After
    public void unpaid() {
        SmsFeeApi.setPaid(false);
    }

    @Test
    public void gameOverThenFireResetsToTheMainMenu() throws Exception {
        // text looks for yellow pixels in rows 20 to 100, where the game-over text is drawn.
        assertTrue("游 戏 结 束 is drawn", text(paint(), 0, 20, 127, 100));
        key(FIRE);
        waitState(2, 2000);
        assertEquals(0, ints("storyProgress")[0]);
    }

    @Test
    public void unpaidReviveFailsStaysAndTheRightSoftKeyEndsTheRun() throws Exception {
        key(STAR);
        waitState(31, 2000);
        assertTrue("the fee text", text(paint(), 0, 20, 127, 100));
        key(FIRE);
        // The pause gives the failed order time to come back. Result 2 then goes with staying in
        // state 31, where the failure text is shown and health is still 0.
        Thread.sleep(500);
        assertEquals(2, getInt("dialogResult"));
        assertEquals(31, state());
        assertEquals("购买失败，", ((String[]) get("dialogLines"))[0]);
        assertEquals(0, ints("unitHealth")[0]);
        // A second FIRE fails in the same way, so the dialog can be retried while SmsFeeApi stays
        // unpaid.
        key(FIRE);
        Thread.sleep(500);
        assertEquals(2, getInt("dialogResult"));
        key(SOFT_RIGHT);
        waitState(2, 2000);
        // Ending the run this way sets runLevel to -1.
        assertEquals(-1, getInt("runLevel"));
    }

    @Test
    public void paidReviveRefillsAndReturnsToTheFight() throws Exception {
        // Emptying rage makes the refill visible, because it must come back to match baseStats[2].
        ints("baseStats")[1] = 0;
        key(STAR);
        waitState(31, 2000);
        // Set before FIRE, because SmsFeeApi reads the flag when the order is sent.
        SmsFeeApi.setPaid(true);
        key(FIRE);
        backToFight();
        // The test sets the refill to 1000 (PauseTest shows that value), and the 900 bound allows
        // for hits taken after the return.
        assertTrue("refilled, less any hit since", ints("unitHealth")[0] > 900);
        assertEquals(ints("baseStats")[2], ints("baseStats")[1]);
    }
}
