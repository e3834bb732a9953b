/*
 * Plays story mode through its stage flow with shortcuts. killTheLastOne sets one kill to go and
 * puts a 1-health enemy in reach before FIRE. Clearing stage 1 passes through states 28 and 29,
 * and leaving the clear screen shows the next stage's text (16) and pays 50 points per stage of
 * the run. The next stage's start saves the stage reached, which loadData restores. Stage 2's kill
 * count brings a boss whose death ends the stage. With currentStage at 5, the clear leads to the
 * ending (999), a raised round count, and the main menu with progress reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class StoryStageTest {

    /** Kills the last enemy the stage asks for, with one hit. */
    private static void killTheLastOne() throws Exception {
        int[] x = ints("unitX");
        int[] y = ints("unitY");
        // Holds the canvas monitor so the game loop sees all these changes together.
        synchronized (start()) {
            ints("unitHealth")[0] = 1000;
            ints("killsLeft")[0] = 1;
            ints("actorDir")[0] = 1;
            ints("unitHealth")[1] = 1;
            x[1] = x[0] + 20;
            y[1] = y[0];
        }
        key(FIRE);
    }

    private static void leaveTheClearScreen() throws Exception {
        Thread.sleep(1000);
        key(SOFT_LEFT);
        waitState(16, 3000);
    }

    @Test
    public void stagesEndOnTheirKillCountPayTheRewardSaveAndTheLastLeadsToTheEnding() throws Exception {
        start();
        startMode(0);
        // Up to 20 UP presses to get from the mode menu to the stage text.
        for (int i = 0; i < 20 && state() != 16; i++) {
            key(UP);
        }
        // Stage 1 has two text pages: FIRE turns to the soldier's line, the next FIRE fights.
        assertEquals(0, getInt("currentStage"));
        key(FIRE);
        assertEquals(16, state());
        assertTrue((String) get("displayText"), ((String) get("displayText")).startsWith("士兵：快把"));
        key(FIRE);
        waitState(18, 10000);
        int points = Session.readBalance();
        killTheLastOne();
        waitState(28, 15000);
        waitState(29, 15000);
        leaveTheClearScreen();
        int stages = getInt("runLevel");
        // With runLevel 2, the reward is 50 * (2 - 1) = 50 points.
        assertEquals(points + 50 * (stages - 1), Session.readBalance());
        assertEquals(1, getInt("currentStage"));
        assertEquals(1, ints("storyProgress")[0]);

        // Stage 2 has three text pages. The next stage's start saves the stage reached, and a
        // load brings it back.
        keys(FIRE, FIRE);
        assertEquals(16, state());
        key(FIRE);
        waitState(18, 10000);
        // Zeroing progress makes the reload's restored 1 visible.
        ints("storyProgress")[0] = 0;
        call("loadData", new Class<?>[0]);
        assertEquals(1, ints("storyProgress")[0]);

        // Stage 2 is a boss stage: its kill count brings the boss, whose death ends the stage.
        killTheLastOne();
        long end = System.currentTimeMillis() + 15000;
        // Waits while bossPending is 1 or the unit at bossInfo[0] is not yet of kind 20, the boss,
        // for up to 15 s.
        while (getInt("bossPending") == 1 || ints("unitKind")[ints("bossInfo")[0]] != 20) {
            assertTrue("the boss comes", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        int boss = ints("bossInfo")[0];
        // Damage equal to the boss's remaining health kills it in one call.
        call("takeDamage", new Class<?>[]{int.class, int.class}, boss, ints("unitHealth")[boss]);
        waitState(29, 15000);

        // After the sixth stage come the ending text, then the main menu with the round raised.
        set("currentStage", 5);
        // Index 5 is the sixth and last stage, so the round count should go up by one.
        int rounds = ints("storyProgress")[1];
        leaveTheClearScreen();
        assertEquals(999, getInt("currentStage"));
        assertEquals(rounds + 1, ints("storyProgress")[1]);
        // The ending text runs for a while before the main menu, so the wait is up to 60 s.
        waitState(2, 60000);
        assertEquals(0, ints("storyProgress")[0]);
    }
}
