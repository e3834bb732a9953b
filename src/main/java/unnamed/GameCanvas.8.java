package unnamed;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

/**
 * Units live in parallel arrays indexed by slot 0-9. Slot 0 is the unit the others chase and react
 * to, and currentSlot selects the unit that the advance methods update.
 */
public final class GameCanvas extends FullCanvas implements Runnable 
{
	public GameListener gameListener;
	
    private int counter = 0;
    private int coins = 0;
    private int dialogResult = 0;
    private int selectedItem;
    private int energy2 = 0;
    private String hintText = "按*键恢复体力和怒气值。";
    private int menuIndex = 0;
    private int activeSlot = -1;
    private int groundY2 = 44; 
    public OrganMech mech;
    private static String[] labels;
    private static final String[] promoLines = new String[]{
                                           "更多精彩游戏请",
                                           "访问示例工作室：",
                                           "wap.studio.example",
                                           "WEB请访问：",
                                           "www.studio.example"
                                           };
    private static final String[] keyChars = new String[]{"g","a","m","e","p","o","i","n","t","s"};
    public Image backImage = null;
    public Image barImage = null;
    public Image iconImage = null;
    public Image backgroundImage = null;
    private int state;
    private int previousState;
    private int scrollX = 0;
    private int offsetY = 0;
    private int colorIndex = 0;  
    private int bottomBound = 0; 
    private int baseY = 0;
    private int bonusTimer2 = 0;
    private int enemyCount = 0;
    private int currentSlot = 0;
    /**
     * -1 means no unit is linked. Every user checks for a value above -1 before indexing.
     */
    private int crateIndex = -1;
    private int frameCounter = 0;
    private int[] energy = new int[2];
    private int[] itemCounts = new int[10];
    private int[] damageTable = new int[11];
    /**
     * Entry 0 counts the trail points, capped at 5. Entries 1 and up hold X offsets, newest first.
     */
    private int[] backgroundPos = new int[14];
    private int[] actorDelay = new int[10];
    private int[] actorState = new int[10];
    private int[] unitX = new int[10];
    private int[] unitY = new int[10];
    private int[] actorWidth = new int[10];
    private int[] actorHeight = new int[10];
    private int[] unitAction = new int[10];
    private int[] actorTimer = new int[10];
    /**
     * Movement flag values: 1 is +X, 2 is -X, 3 is -Y, 4 is +Y.
     */
    private int[] actorFlags = new int[10];
    /**
     * Facing is 1 or 2, and 3 - d flips it.
     */
    private int[] actorDir = new int[10];
    private int[] actions = new int[10];
    private int[] actorHitFlag = new int[10];
    private int[] unitHealth = new int[10];
    public boolean paused;
    public byte[][] frameData = new byte[7][];
    private int noValue = -1;
    private int ACTION_MENU = 3;
    private boolean captured = false;
	
    public int[] keyBuffer = {-1,-1,-1,-1,-1};
    public int frame = 0;

    private void decideAction(int slot)
    {
        int threshold;
        // Holds the grid cell first, and is later reused as a strength multiplier.
        int classified;
        // State 5 lasts one decision and then resets to idle.
        if (actorState[slot] == 5)
        {
            actorState[slot] = 0;
            return;
        }
        switch (actorState[slot])
        {
        case 31:
        case 32:
        case 33:
            // States 31, 32 and 33 get thresholds of 70, 80 and 90. Every other state gets 100.
            threshold = 70 + 10 * (actorState[slot] - 31);
            break;
        default:
            threshold = 100;
        }
        // The draw uses the full threshold, but every later comparison uses the threshold lowered
        // below. With energy[1] = 2 a threshold of 100 becomes 85, so the first cutoff (threshold
        // - 25) drops from 75 to 60. Fewer draws land in the grid-based branch and more fall
        // through to the move branches.
        int localRand = randomRange(0, threshold);
        if (energy[1] < 5)
        {
            threshold -= (5 - energy[1]) * 5;
        }
        switch (actorState[slot])
        {
        case 0:
            // Idle units make no decision.
            return;
        case 20:
        case 23:
            int _dx = unitX[0] - unitX[slot];
            if (localRand < threshold - 40)
            {
                if (_dx > 0)
                {
                    actorDir[slot] = 1;
                }
                else
                {
                    actorDir[slot] = 2;
                }
                actorFlags[slot] = actorDir[slot];
                if (Math.abs(unitY[0] - unitY[slot]) < 20)
                {
                    if (Math.abs(_dx) < 60)
                    {
                        unitAction[slot] = 950;
                        actorTimer[slot] = 10;
                    }
                    else
                    {
                        beginRetreat(unitX[slot], unitY[slot], actorDir[slot]);
                        unitAction[slot] = 951;
                        actorTimer[slot] = 10;
                    }
                }
                else
                {
                    unitAction[slot] = 12;
                    actorTimer[slot] = randomRange(1, 3);
                    if (unitY[slot] > unitY[0])
                    {
                        actorFlags[slot] = 3;
                    }
                    else
                    {
                        actorFlags[slot] = 4;
                    }
                }
            }
            else if (Math.abs(unitX[0] - unitX[slot]) < 60)
            {
                if (actorDir[0] == actorDir[slot])
                {
                    beginRetreat(unitX[slot], unitY[slot], actorDir[slot]);
                    unitAction[slot] = 951;
                    actorTimer[slot] = 10;
                }
                else
                {
                    switch (gridCell(slot))
                    {
                    case 0:
                    case 3:
                    case 6:
                        actorDir[slot] = 1;
                        actorFlags[slot] = 2;
                        unitAction[slot] = 12;
                        actorTimer[slot] = randomRange(5, 8);
                        break;
                    case 2:
                    case 5:
                    case 8:
                        actorDir[slot] = 2;
                        actorFlags[slot] = 1;
                        unitAction[slot] = 12;
                        actorTimer[slot] = randomRange(5, 8);
                        break;
                    default:
                        actorDir[slot] = 2;
                        actorFlags[slot] = 1;
                        unitAction[slot] = 950;
                        actorTimer[slot] = 10;
                    }
                }
            }
            else
            {
                if (unitX[slot] > unitX[0])
                {
                    actorDir[slot] = 2;
                }
                else
                {
                    actorDir[slot] = 1;
                }
                actorFlags[slot] = actorDir[slot];
                unitAction[slot] = 950;
                // One tick per 10 pixels of gap, capped at 30. A gap of 250 gives 25 and a gap of
                // 400 gives 30.
                actorTimer[slot] = Math.min(Math.abs(unitX[slot] - unitX[0]) / 10, 30);
            }
            // 玩家在近身范围内时立即攻击
            if (unitAction[slot] == 950)
            {
                // The box is unitY[slot] - 50 < player Y < unitY[slot] + 10 and unitX[slot] - 40 <
                // player X <= unitX[slot] + 50.
                if (unitY[slot] - 20 - 30 < unitY[0] && unitY[slot] - 20 + 30 > unitY[0] && unitX[slot] - 10 - 30 < unitX[0] && unitX[slot] + 10 + 40 >= unitX[0])
                {
                    applyDamageToFront(slot);
                    return;
                }
            }
            return;
        default:
            break;
        }
        if (localRand < threshold - 25)
        {
            classified = gridCell(slot);
            switch (classified)
            {
            case 0:
            case 2:
                unitAction[slot] = 12;
                actorTimer[slot] = randomRange(2, 4);
                actorFlags[slot] = 4;
                // Directions are 1 and 2, so 3 - d faces opposite to slot 0.
                actorDir[slot] = 3 - actorDir[0];
                break;
            case 6:
            case 8:
                unitAction[slot] = 12;
                actorTimer[slot] = randomRange(2, 4);
                actorFlags[slot] = 3;
                actorDir[slot] = 3 - actorDir[0];
                break;
            case 3:
            case 4:
            case 5:
                switch (actorState[slot])
                {
                case 31:
                    if (state == 18 && (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX))
                    {
                        unitAction[slot] = 300;
                        actorTimer[slot] = 15;
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            actorFlags[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            actorFlags[slot] = 1;
                        }
                    }
                    else
                    {
                        turnUnit(slot);
                    }
                    break;
                case 34:
                case 35:
                    // The grid cell has already chosen this branch, so the variable is reused as a
                    // strength multiplier.
                    classified = 2;
                    if (actorState[slot] == 35)
                    {
                        classified = 4;
                    }
                    if (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX && Math.abs(unitX[slot] - unitX[0]) < 60)
                    {
                        unitAction[slot] = 400;
                        // With integer division, a multiplier of 2 gives 6 and a multiplier of 4
                        // gives 13.
                        actorHitFlag[slot] = 10 * classified / 3;
                        actorTimer[slot] = 10 * classified / 3;
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            actorFlags[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            actorFlags[slot] = 1;
                        }
                    }
                    else
                    {
                        turnUnit(slot);
                    }
                    break;
                case 32:
                case 33:
                case 36:
                    classified = 2;
                    if (actorState[slot] == 33)
                    {
                        classified = 4;
                    }
                    else if (actorState[slot] == 36)
                    {
                        classified = 8;
                    }
                    if (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX)
                    {
                        if (actorState[slot] == 36)
                        {
                            unitAction[slot] = 410;
                            actorHitFlag[slot] = classified;
                            actorTimer[slot] = classified;
                        }
                        else
                        {
                            unitAction[slot] = 500;
                            // A multiplier of 2 gives 10 and a multiplier of 4 gives 20. State 36
                            // uses the multiplier of 8 directly.
                            actorHitFlag[slot] = 15 * classified / 3;
                            actorTimer[slot] = 15 * classified / 3;
                        }
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            actorFlags[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            actorFlags[slot] = 1;
                        }
                    }
                    else
                    {
                        turnUnit(slot);
                    }
                    break;
                default:
                    break;
                }
                // Low energy[1] shortens the attack wind-up. For example, energy[1] = 3 removes 2
                // ticks.
                if (energy[1] < 5)
                {
                    actorTimer[slot] -= 5 - energy[1];
                }
                break;
            case 1:
            case 7:
                unitAction[slot] = 12;
                // Moves against the current facing: facing 1 gives flag 2, which walks toward
                // smaller X.
                actorFlags[slot] = 3 - actorDir[slot];
                actorTimer[slot] = randomRange(4, 8);
                break;
            }
        }
        else
        {
            if (localRand < threshold - 15)
            {
                unitAction[slot] = 10;
                actorTimer[slot] = randomRange(3, 10);
            }
            else
            {
                if (localRand < threshold - 5)
                {
                    unitAction[slot] = 12;
                    actorTimer[slot] = randomRange(6, 10);
                    if (unitY[0] > unitY[slot])
                    {
                        actorFlags[slot] = 3;
                    }
                    else
                    {
                        actorFlags[slot] = 4;
                    }
                }
                else
                {
                    unitAction[slot] = 12;
                    actorTimer[slot] = randomRange(2, 4);
                    // Pulls a stray unit back into view: too far right walks left, too far left
                    // walks right, above the top moves down, past 112 below moves up.
                    if (unitX[slot] - scrollX > 128)
                    {
                        actorFlags[slot] = 2;
                    }
                    else
                    {
                        if (unitX[slot] - scrollX < 10)
                        {
                            actorFlags[slot] = 1;
                        }
                        else
                        {
                            if (unitY[slot] + offsetY < 0)
                            {
                                actorFlags[slot] = 4;
                            }
                            else
                            {
                                if (unitY[slot] + offsetY > 112)
                                {
                                    actorFlags[slot] = 3;
                                }
                                else
                                {
                                    actorFlags[slot] = 1 + randomRange(0, 4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only horizontal moves change facing. Vertical moves keep the old direction.
        if (actorFlags[slot] == 2 || actorFlags[slot] == 1)
        {
            actorDir[slot] = actorFlags[slot];
        }
    }

    private void strikeUnit()
    {
        actorHeight[currentSlot] = lookupSin(actorTimer[currentSlot] * 17) / 2;
        // The timer counts down, so tick 5 (state change) comes before tick 4 (release). Both
        // tests see the value before the decrement at the end.
        if (actorTimer[currentSlot] == 4)
        {
            actions[currentSlot] = 15;
            // In state 7 the linked unit is found at enemyCount + 2 instead of crateIndex. That
            // index must stay below 10.
            int _attacker = crateIndex;
            if (state == 7)
            {
                _attacker = enemyCount+2;
            }
            if (_attacker > -1)
            {
                if (unitAction[_attacker] == 31)
                {
                    crateIndex = -1;
                    unitAction[_attacker] = 41;
                    actorTimer[_attacker] = 20;
                    if (actorDir[_attacker] == 1)
                    {
                        unitX[_attacker] += 10;
                    }
                    else
                    {
                        unitX[_attacker] -= 10;
                    }
                    clampActorY(_attacker);
                }
            }
        }
        else
        {
            if (actorTimer[currentSlot] > 4)
            {
                if (actorTimer[currentSlot] == 5)
                {
                    previousState = state;
                    state = 20;
                }
                actions[currentSlot] = 14;
            }
            else
            {
                actions[currentSlot] = 15;
                if (actorDir[currentSlot] == 2)
                {
                    // Here direction 2 adds to X, the opposite of the movement flags, where flag 2
                    // subtracts.
                    unitX[currentSlot] += actorTimer[currentSlot] + 4;
                }
                else
                {
                    unitX[currentSlot] -= actorTimer[currentSlot] + 4;
                }
                clampActorY(currentSlot);
            }
        }
        actorTimer[currentSlot]--;
    }

    private void updateTurnTimer()
    {
        if (actorTimer[0] == 20)
        {
            if (crateIndex > -1)
            {
                // At tick 20 any linked unit is released with action 42 and the link is cleared.
                unitAction[crateIndex] = 42;
                actorTimer[crateIndex] = 15;
                crateIndex = -1;
            }
        }
        else
        {
            if (actorTimer[0] > 12)
            {
                // frameCounter % 3 cycles 0, 1, 2 for non-negative counts.
                actorDelay[0] = frameCounter % 3;
            }
            else
            {
                actions[0] = 21;
            }
        }
        // The timer stops at 1. State 30 is entered on every call from then on, not just once.
        if (actorTimer[0] <= 1)
        {
            state = 30;
            setTouchPoint(ACTION_MENU,noValue);
        }
        else
        {
            actorTimer[0]--;
        }
        // While frameCounter is below 9, each call blocks the calling thread for 100 ms. An
        // interrupt is ignored and the call simply goes on.
        if (frameCounter < 9)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
        }
    }

    private void advanceWalk()
    {
        switch (actorState[currentSlot])
        {
        case 10:
            actions[currentSlot]++;
            // Paused walkers get +1 here and -1 at the end, so their timer holds steady while the
            // walk frame keeps cycling.
            if (paused)
            {
                actorTimer[currentSlot]++;
            }
            if (actions[currentSlot] > 4)
            {
                actions[currentSlot] = 1;
            }
            break;
        default:
            actions[currentSlot]++;
            if (actions[currentSlot] > 1)
            {
                actions[currentSlot] = 0;
            }
            break;
        }
        actorHeight[currentSlot] = 0;
        switch (actorFlags[currentSlot])
        {
        case 1:
            // The step shrinks as the timer runs out: timer 10 gives 7 pixels per tick, timer 0
            // gives 2.
            unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] > colorIndex - 10)
            {
                unitX[currentSlot] = colorIndex - 10;
            }
            break;
        case 2:
            unitX[currentSlot] = unitX[currentSlot] - (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] < 10)
            {
                unitX[currentSlot] = 10;
            }
            break;
        case 3:
            unitY[currentSlot] = unitY[currentSlot] - (actorTimer[currentSlot] / 2 + 2);
            if (unitY[currentSlot] < baseY)
            {
                // Same as setting Y to baseY. Y stays in the range baseY to bottomBound, and X in
                // the range 10 to colorIndex - 10.
                unitY[currentSlot] += baseY - unitY[currentSlot];
            }
            break;
        case 4:
            unitY[currentSlot] = unitY[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitY[currentSlot] > bottomBound)
            {
                unitY[currentSlot] -= unitY[currentSlot] - bottomBound;
            }
            break;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceRun()
    {
        // Run frames cycle 7 to 10.
        actions[currentSlot]++;
        if (actions[currentSlot] > 10)
        {
            actions[currentSlot] = 7;
        }
        switch (actorFlags[currentSlot])
        {
        case 1:
            unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] > colorIndex - 10)
            {
                unitX[currentSlot] = colorIndex - 10;
            }
            break;
        case 2:
            unitX[currentSlot] = unitX[currentSlot] - (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] < 10)
            {
                unitX[currentSlot] = 10;
            }
            break;
        case 3:
            unitY[currentSlot] = unitY[currentSlot] - (actorTimer[currentSlot] / 2 + 2);
            if (unitY[currentSlot] < baseY)
            {
                unitY[currentSlot] += baseY - unitY[currentSlot];
            }
            break;
        case 4:
            unitY[currentSlot] = unitY[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitY[currentSlot] > bottomBound)
            {
                unitY[currentSlot] -= unitY[currentSlot] - bottomBound;
            }
            break;
        default:
            break;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceCharge()
    {
        int _speed = 0;
        actions[currentSlot] = 12;
        switch (actorFlags[currentSlot])
        {
        case 1:
            // Integer division runs before the multiply. A hit flag of 4 adds 40 and a hit flag of
            // 1 adds 0. For example, timer 6 with hit flag 4 gives a speed of 46 and a step of 23
            // pixels.
            _speed = actorTimer[currentSlot] + actorHitFlag[currentSlot] / 2 * 20;
            unitX[currentSlot] = unitX[currentSlot] + (_speed / 2);
            if (unitX[currentSlot] > colorIndex - 10)
            {
                unitX[currentSlot] = colorIndex - 10;
            }
            if (unitAction[currentSlot] == 21)
            {
                // Charges update only while item 6 is in stock and slot 0's timer is between 3 and
                // 5.
                if (itemCounts[6] > 0 && actorTimer[0] > 2 && actorTimer[0] < 6)
                {
                    updateCharges();
                }
            }
            break;
        case 2:
            _speed = actorTimer[currentSlot] + actorHitFlag[currentSlot] / 2 * 20;
            unitX[currentSlot] = unitX[currentSlot] - (_speed / 2);
            if (unitX[currentSlot] < 10)
            {
                unitX[currentSlot] = 10;
            }
            if (unitAction[currentSlot] == 21)
            {
                if (itemCounts[6] > 0 && actorTimer[0] > 2 && actorTimer[0] < 6)
                {
                    updateCharges();
                }
            }
            break;
        default:
            break;
        }
        // Charging against the facing costs 3 timer ticks per frame instead of 1, so it ends about
        // three times sooner.
        if (actorDir[currentSlot] != actorFlags[currentSlot])
        {
            actorTimer[currentSlot] -= 2;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceBounce()
    {
        actions[currentSlot] = 2;
        int _offset;
        switch (actorTimer[currentSlot])
        {
        case 0:
            _offset = 0;
            break;
        case 1:
            _offset = 1;
            break;
        case 2:
            _offset = -2;
            break;
        case 3:
            _offset = 4;
            break;
        case 4:
            _offset = -3;
            break;
        default:
            if (actorTimer[currentSlot] % 2 > 0)
            {
                _offset = 4;
            }
            else
            {
                _offset = -4;
            }
            break;
        }
        // For timers 4 down to 0 the offsets are -3, +4, -2, +1, 0, which sum to zero. The
        // alternating ±4 above that also cancel in pairs, so an unclamped bounce ends where it
        // started.
        if (actorDir[currentSlot] == 1)
        {
            unitX[currentSlot] = unitX[currentSlot] + _offset;
            if (unitX[currentSlot] > colorIndex - 10)
            {
                unitX[currentSlot] = colorIndex - 10;
            }
        }
        else
        {
            unitX[currentSlot] = unitX[currentSlot] - _offset;
            if (unitX[currentSlot] < 10)
            {
                unitX[currentSlot] = 10;
            }
        }
        actorTimer[currentSlot]--;
    }

    private void advanceAttackStart()
    {
        // Ticks arrive in the order 20, 17-15, 11, 10, 9 as the timer counts down. Tick 20
        // switches state, 17-15 raise the unit 6 per tick, 10 sets bonusTimer2, and 9 sets slot
        // 0's hit flag.
        switch (actorTimer[currentSlot])
        {
        case 9:
            actorHeight[currentSlot] = -10;
            actorHitFlag[0] = 4;
            break;
        case 10:
            actorHeight[currentSlot] = -10;
            actions[currentSlot] = 16;
            bonusTimer2 = 10;
            break;
        case 11:
            actorHeight[currentSlot] = -10;
            actions[currentSlot] = 16;
            break;
        case 15:
        case 16:
        case 17:
            actorHeight[currentSlot] = actorHeight[currentSlot] - 6;
            actions[currentSlot] = 14;
            break;
        case 20:
            actions[currentSlot] = 12;
            actorHeight[currentSlot] = -1;
            repaint();
            previousState = state;
            state = 20;
            break;
        default:
            break;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceHitReaction()
    {
        outer:
        switch (unitAction[currentSlot])
        {
        case 53:
            if (actorTimer[currentSlot] < 5)
            {
                switch (actorDir[currentSlot])
                {
                case 1:
                    unitX[currentSlot] += actorTimer[currentSlot] * 4;
                    if (unitX[currentSlot] > colorIndex - 10)
                    {
                        unitX[currentSlot] = colorIndex - 10;
                    }
                    break;
                case 2:
                    unitX[currentSlot] -= actorTimer[currentSlot] * 4;
                    if (unitX[currentSlot] < 10)
                    {
                        unitX[currentSlot] = 10;
                    }
                    break;
                default:
                    break;
                }
            }
            if (actorTimer[currentSlot] == 3)
            {
                updateCharges();
                previousState = state;
                state = 19;
                actorHitFlag[0] = 2;
            }
        // Case 53 has no break, so after its knockback and timer-3 trigger it falls into case 51
        // and also picks its animation frame from the same timer.
        case 51:
            switch (actorTimer[currentSlot])
            {
            case 1:
            case 2:
                actions[currentSlot] = 17;
                break;
            case 3:
                actions[currentSlot] = 12;
                break;
            case 4:
                actions[currentSlot] = 13;
                updateAttacks(unitAction[0]);
                break;
            case 5:
                actions[currentSlot] = 12;
                break;
            }
            break;
        case 52:
            switch (actorTimer[currentSlot])
            {
            case 1:
            case 2:
                break;
            case 3:
                updateAttacks(unitAction[0]);
                break;
            case 4:
                actions[currentSlot] = 17;
                actorHitFlag[0] = 1;
                // Timer 4 skips the frame-6 assignment after the inner switch, and so does any
                // timer above 4. Only timers 1-3 end on frame 6.
                break outer;
            default:
                break outer;
            }
            actions[currentSlot] = 6;
            break;
        case 54:
            switch (actorDir[currentSlot])
            {
            case 1:
                unitX[currentSlot] += actorTimer[currentSlot]+1;
                if (unitX[currentSlot] > colorIndex - 10)
                {
                    unitX[currentSlot] = colorIndex - 10;
                }
                break;
            case 2:
                unitX[currentSlot] -= actorTimer[currentSlot]+1;
                if (unitX[currentSlot] < 10)
                {
                    unitX[currentSlot] = 10;
                }
                break;
            default:
                break;
            }
            switch (actorTimer[currentSlot])
            {
            case 1:
            case 2:
            case 3:
                actions[currentSlot] = 5;
                break;
            case 4:
                actions[currentSlot] = 5;
                updateAttacks(unitAction[0]);
                break;
            case 5:
                actions[currentSlot] = 1;
                repaint();
                previousState = state;
                state = 20;
                break;
            default:
                break;
            }
            break;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceRetreat()
    {
        // The timer is decremented only in this branch. Once it reaches 18 the else branch runs
        // every tick, keeping this unit fixed on slot 0 until another routine changes its action.
        if (actorTimer[currentSlot] > 18)
        {
            if (actorDir[0] == 2)
            {
                // The unit is placed one actor width in front of slot 0 and turned to face it.
                unitX[currentSlot] = unitX[0] - actorWidth[0];
                actorDir[currentSlot] = 1;
            }
            else
            {
                unitX[currentSlot] = unitX[0] + actorWidth[0];
                actorDir[currentSlot] = 2;
            }
            unitY[currentSlot] = unitY[0] - 1;
            actorHeight[currentSlot] = 10 + actorHeight[0];
            actions[0] = 11;
            actorTimer[currentSlot]--;
            actions[currentSlot] = 0;
        }
        else
        {
            unitX[currentSlot] = unitX[0];
            unitY[currentSlot] = unitY[0] + 1;
            actorDir[currentSlot] = 3 - actorDir[0];
            actorHeight[currentSlot] = 30 + actorHeight[0];
            actions[currentSlot] = 4;
        }
    }

    private boolean tryBlock(int flag)
    {
        // Returns true when a linked unit in action 31 exists, whether or not it is released.
        // Returns false when there is none.
        int _attacker = crateIndex;
        if (state == 7)
        {
            _attacker = enemyCount+2;
        }
        if (_attacker > -1 && unitAction[_attacker] == 31)
        {
            // While the linked unit is still above 18 the block reports success without releasing
            // it.
            if (actorTimer[_attacker] > 18)
            {
                return true;
            }
            crateIndex = -1;
            // Flag 1 also sets captured and gives the released unit action 46 instead of 45.
            if (flag == 1)
            {
                captured = true;
                unitAction[_attacker] = 46;
            }
            else
            {
                unitAction[_attacker] = 45;
            }
            actorHitFlag[_attacker] = 4;
            actorTimer[_attacker] = 15;
            if (actorDir[_attacker] == 1)
            {
                unitX[_attacker] = unitX[_attacker] + 20;
                if (unitX[_attacker] > colorIndex - 10)
                {
                    unitX[_attacker] = colorIndex - 10;
                }
            }
            else
            {
                unitX[_attacker] -= 20;
                if (unitX[_attacker] < 10)
                {
                    unitX[_attacker] = 10;
                }
            }
            actorHeight[_attacker] -= 20;
            unitAction[0] = 43;
            actorTimer[0] = 2;
            return true;
        }
        return false;
    }

    private void advanceJump()
    {
        switch (actorTimer[currentSlot])
        {
        case 16:
            actorHeight[currentSlot] = 2;
            break;
        case 17:
            actorHeight[currentSlot] = 3;
            break;
        // Timer 18 is the impact tick. The jumping unit first takes damageTable[5] itself, and the
        // others in range take damageTable[8].
        case 18:
            actorHeight[currentSlot] = -5;
            bonusTimer2 = 5;
            takeDamage(currentSlot,damageTable[5]);
            // Only slots 1 to enemyCount - 1 are swept, so slot 0 is never knocked back here. The
            // current slot is skipped for knockback but still gets the health check below.
            if (currentSlot < enemyCount)
            {
                for (int i = 1; i < enemyCount; i++)
                {
                    if (actorState[i] > 25)
                    {
                        if (i != currentSlot)
                        {
                            unitAction[i] = 60;
                            actorTimer[i] = randomRange(6, 18);
                            actorHitFlag[i] = 1;
                            takeDamage(i,damageTable[8]);
                        }
                        if (unitHealth[i] <= 0)
                        {
                            unitAction[i] = 42;
                            actorTimer[i] = 19;
                        }
                    }
                }
            }
            break;
        case 19:
            actorHeight[currentSlot] = 0;
            actions[currentSlot] = 4;
            break;
        case 20:
            actorHeight[currentSlot] = actorHeight[currentSlot] / 2;
            actions[currentSlot] = 3;
            break;
        default:
            actorHeight[currentSlot] = 0;
            break;
        }
        // Horizontal travel happens only on ticks above 15. At timer 20 that is 10 pixels, toward
        // larger X when facing 2.
        if (actorTimer[currentSlot] > (13 + 2))
        {
            if (actorDir[currentSlot] == 2)
            {
                unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2);
                if (unitX[currentSlot] > colorIndex - 10)
                {
                    unitX[currentSlot] = colorIndex - 10;
                }
            }
            else
            {
                unitX[currentSlot] = unitX[currentSlot] - (actorTimer[currentSlot] / 2);
                if (unitX[currentSlot] < 10)
                {
                    unitX[currentSlot] = 10;
                }
            }
        }
        actorTimer[currentSlot]--;
    }

    private void advanceRecover()
    {
        if (actorHeight[currentSlot] > 4)
        {
            // Ticks 30, 29 and 28 nudge -2, +3 and -1 toward the facing side, a net move of zero.
            if (actorTimer[currentSlot] == 30)
            {
                if (actorDir[currentSlot] == 1)
                {
                    unitX[currentSlot] = unitX[currentSlot] - 2;
                }
                else
                {
                    unitX[currentSlot] = unitX[currentSlot] + 2;
                }
            }
            else
            {
                if (actorTimer[currentSlot] == 29)
                {
                    if (actorDir[currentSlot] == 1)
                    {
                        unitX[currentSlot] = unitX[currentSlot] + 3;
                    }
                    else
                    {
                        unitX[currentSlot] = unitX[currentSlot] - 3;
                    }
                }
                else
                {
                    if (actorTimer[currentSlot] == 28)
                    {
                        if (actorDir[currentSlot] == 1)
                        {
                            unitX[currentSlot]--;
                        }
                        else
                        {
                            unitX[currentSlot]++;
                        }
                    }
                    else
                    {
                        if (actorTimer[currentSlot] < 20)
                        {
                            if (actorHeight[currentSlot] > 0)
                            {
                                // The drop grows as the timer falls: at 19 the height drops by 4,
                                // at 10 by 13.
                                actorHeight[currentSlot] -= 23 - actorTimer[currentSlot];
                            }
                        }
                    }
                }
            }
            actions[currentSlot] = 2;
        }
        else
        {
            // Once the height is 4 or less the recovery ends and the unit hands over to action 97.
            unitAction[currentSlot] = 97;
            actorTimer[currentSlot] = 10;
        }
        // This also runs right after the switch to action 97, so that action begins with a timer
        // of 9, not 10.
        actorTimer[currentSlot]--;
    }

    private void advanceSlash()
    {
        if (backgroundPos[0] < 5)
        {
            backgroundPos[0]++;
        }
        // Shifts from the highest index down so each entry is copied before it is overwritten.
        // With the count capped at 5, the highest write is index 6, inside the 14-entry array.
        for (int i = backgroundPos[0]; i >= 1; i--)
        {
            // Entry 1 is copied to entry 2 but keeps its own value, so the offset below adds to
            // last tick's tip position.
            backgroundPos[i+1] = backgroundPos[i];
        }
        if (actorDir[currentSlot] == 2)
        {
            // The tip moves by 50 - timer per tick. For example, timer 40 adds 10 pixels, toward
            // smaller X when facing 2.
            backgroundPos[1] -= 50 - actorTimer[currentSlot];
        }
        else
        {
            backgroundPos[1] += 50 - actorTimer[currentSlot];
        }
        tryAttackCenter(unitX[currentSlot] + backgroundPos[1], unitY[currentSlot],10);
        if (actorTimer[currentSlot] > 2)
        {
            actorTimer[currentSlot]--;
        }
        else
        {
            // A timer of 2 or less ends the effect by clearing the state instead of counting
            // further.
            actorState[currentSlot] = 0;
        }
    }

    private void advanceWait()
    {
        // Wait frames cycle 29 to 32.
        actions[currentSlot]++;
        if (actions[currentSlot] > 32)
        {
            actions[currentSlot] = 29;
        }
        if (backgroundPos[0] < 5)
        {
            backgroundPos[0]++;
        }
        for (int i = backgroundPos[0]; i >= 1; i--)
        {
            backgroundPos[i+1] = backgroundPos[i];
        }
        // The trail keeps shifting toward the fixed tip, so it collapses without the tip moving.
        if (actorTimer[currentSlot] > 2)
        {
            actorTimer[currentSlot]--;
        }
        else
        {
            actorState[currentSlot] = 0;
        }
    }

}
