/*
 * From a fresh start, the title (state 1) paints its figure and the black soft-key strip. FIRE
 * opens the main menu (state 2), whose strip carries yellow text. RIGHT walks the five entries and
 * wraps from 4 to 0, and LEFT wraps from 0 back to 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleAndMenuPaintAndLeftRightWalkTheFiveEntries() throws Exception {
        start();
        // Holds only while the game is still on the title, that is, when no earlier test in this
        // JVM has left it.
        assertEquals(1, state());
        int[] title = paint();
        // The title figure, and the soft-key strip that paint draws last.
        assertEquals(0x2060C0, pixel(title, 30, 60));
        assertEquals(0x000000, pixel(title, 120, 125));

        key(FIRE);
        waitState(2, 3000);
        int[] menu = paint();
        assertEquals(0xA02020, pixel(menu, 20, 88));
        assertTrue("选择 is drawn on the strip", text(menu, 2, 115, 30, 127));

        int[] seen = new int[5];
        for (int i = 0; i < 5; i++) {
            key(RIGHT);
            seen[i] = getInt("mainMenuIndex");
        }
        // From entry 0, five RIGHT presses give 1, 2, 3, 4, and then wrap to 0.
        assertEquals("[1, 2, 3, 4, 0]", java.util.Arrays.toString(seen));
        key(LEFT);
        assertEquals(4, getInt("mainMenuIndex"));
    }
}
