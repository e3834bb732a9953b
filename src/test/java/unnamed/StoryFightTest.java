/*
 * Runs in a story fight (state 18), reusing one left by an earlier test, with the player's health
 * set to 1000. The tests check the story mode value, the unit kinds and what is drawn. They check
 * that FIRE hurts an enemy 20 px ahead but not one 70 px away. They also check that key '1' spends
 * 400 rage on a hit to every enemy, that key '3' spends another 400, and that '1' does nothing
 * under 400.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Before;
import org.junit.Test;

public class StoryFightTest {

    @Before
    public void fight() throws Exception {
        start();
        if (state() != 18) {
            startStory();
        }
        ints("unitHealth")[0] = 1000;
    }

    @Test
    public void startReachesTheFightWithPlayerEnemiesAndHud() throws Exception {
        assertEquals(10, getInt("gameMode"));
        int[] kind = ints("unitKind");
        assertEquals(10, kind[0]);
        // Kind 10 is the player's and 31 the first enemy's, the same kind training gives its
        // dummy.
        assertEquals(31, kind[1]);
        int[] screen = paint();
        assertTrue("the player", has(screen, 0, 20, 127, 111, 0x2060E0));
        assertTrue("the HUD bar", has(screen, 0, 0, 127, 19, 0x404040));
    }

    @Test
    public void attackHurtsTheEnemyInReachAndNotOneOutOfReach() throws Exception {
        int[] x = ints("unitX");
        int[] y = ints("unitY");
        int[] hp = ints("unitHealth");
        synchronized (start()) {
            // Direction 1 faces the enemies placed at larger x below.
            ints("actorDir")[0] = 1;
            for (int j = 1; j < getInt("enemyCount"); j++) {
                // Every other enemy is placed 110 px or more away, 10 px apart, with 500 health,
                // so only enemies 1 and 2 are in question.
                x[j] = x[0] + 100 + 10 * j;
                hp[j] = 500;
            }
            x[1] = x[0] + 20;
            y[1] = y[0];
            x[2] = x[0] + 70;
            y[2] = y[0];
        }
        key(FIRE);
        Thread.sleep(400);
        assertTrue("in reach: " + hp[1], hp[1] < 500);
        assertEquals(500, hp[2]);
    }

    @Test
    public void fullScreenAttackCosts400RageAndHitsEveryEnemy() throws Exception {
        int[] rage = ints("baseStats");
        int[] hp = ints("unitHealth");
        int n = getInt("enemyCount");
        synchronized (start()) {
            rage[1] = 1000;
            for (int j = 1; j < n; j++) {
                hp[j] = 5000;
            }
        }
        // '1' is key code 49. The rage is taken at once, before the hit lands.
        key('1');
        assertEquals(600, rage[1]);
        // Gives the attack time to reach every enemy.
        Thread.sleep(2500);
        for (int j = 1; j < n; j++) {
            // Each enemy has lost at least 195 health.
            assertTrue("enemy " + j + ": " + hp[j], hp[j] <= 5000 - 195);
        }
        key('3');
        // 600 - 400 leaves 200, under the 400 that '1' needs.
        assertEquals(200, rage[1]);
        Thread.sleep(2500);
        key('1');
        assertEquals("under 400 there is no full-screen attack", 200, rage[1]);
    }
}
