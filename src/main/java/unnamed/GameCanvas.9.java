package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Full-screen canvas holding the fight state. Each entity is one slot index across the parallel
 * arrays, and slot 0 is updated as the player.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public GameEngine engine;
    private int menuIndex = 0;
    private int menuOffset = 0;
    private int scrollY = 0;
    private int loadStep;
    private int messageX = 0;
    private String messageText = "按*键恢复体力和怒气值。";
    private int messageTimer = 0;
    private int screenShake = -1;
    private int levelUpDuration = 44;
    public boolean bThreadRun = true;
    public String statusText;
    public OrganMech mech;
    private static String[] propertyStr;
    private static final String[] promoText = {"更多精彩游戏请",
            "访问示例游戏：", "wap.mobilegames.example", "WEB请访问：",
            "www.mobilegames.example"};
    private static final String[] specialAtkStr = {"g", "a", "m", "e", "p", "o", "i", "n", "t", "s"};
    private String[] displayLines = null;
    private String[] wrappedLines = null;
    private static final int[][] enemyHealth;
    private static final int[] frameData;
    private static final int[] stageWidths;
    private static final int[] offsetData;
    private static final byte[] motionBytes;
    private static final byte[] frameBytes;
    private static final byte[] levelBaseValues;
    private static final int[] comboData;
    private static final int[] costData;
    private static final int[] priceData;
    private static final int[] sequenceData;
    private static final int[] hitData;
    private static final int[] sizeData;
    public Image backimg = null;
    private int stageType;
    private int gameType;
    private int savedRecord;
    private int clearedStages;
    private int cameraX = 0;
    private int fieldWidth = 0;
    private int scrollLimit = 0;
    private int level = 0;
    private int enemyCount = 0;
    private int bossPending = 0;
    private int finishFlag = 0;
    private int current = 0;
    private int grabbedIndex = -1;
    private int tick = 0;
    private int stageScore = 0;
    private int stageTime = 0;
    private int stageUnlocks = 0;
    private int[] cameraPush = new int[2];
    private int[] rounds = new int[2];
    private int[] bossInfo = new int[2];
    private int[] continues = new int[2];
    private int[] progressFlags = new int[4];
    private int[] timers = new int[10];
    private int[] gauges = new int[5];
    private int[] pathX = new int[6];
    private int[] pathY = new int[6];
    private int[] skillLevels = new int[10];
    private int[] damageValues = new int[11];
    private int[] effectState = new int[14];
    private int[] powerValues = new int[9];
    private int[] records = new int[12];
    /**
     * Save layout: one int per slot, 31 slots written as 124 bytes to record 1 of "dataHulk".
     */
    private int[] saveValues = new int[31];
    private int[] hitCooldown = new int[10];
    private int[] kind = new int[10];
    private int[] posX = new int[10];
    private int[] posY = new int[10];
    private int[] radius = new int[10];
    private int[] height = new int[10];
    private int[] state = new int[10];
    private int[] timer = new int[10];
    private int[] enabled = new int[10];
    private int[] facing = new int[10];
    private int[] animFrame = new int[10];
    private int[] hitFlash = new int[10];
    private int[] health = new int[10];
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    private boolean hintsOn = true;
    public boolean isActive;
    private boolean throwActive = false;
    public static final String[] okcancel_menu;
    public int[] keyhold_num = {-1, -1, -1, -1, -1};
    public int frame = 0;

    // Counts down a defeated entity and respawns it at the screen edge farther from the camera centre.
    private void respawnEnemy() {
        timer[current]--;
        if (timer[current] <= 0) {
            // Called before kind is reassigned, so it still sees the defeated entity's kind.
            onEnemyDefeated(current);
            if (bossPending == 1) {
                switch (level) {
                    case 1:
                    case 5:
                        kind[current] = 20;
                        break;
                    default:
                        kind[current] = 20;
                        break;
                }
                bossPending = 0;
                bossInfo[0] = current;
                initEntity(current);
                // initEntity must run first because it sets the health read here. bossInfo[1] is
                // that health in hundreds, e.g. 2500 gives 25.
                bossInfo[1] = health[current] / 100;
            } else {
                kind[current] = sizeData();
                initEntity(current);
            }
            // cameraX + 64 is the centre of the 128 px view. While it lies in the left half of the
            // scroll range, the entity re-enters 20 px past the right edge, otherwise 20 px before
            // the left edge. E.g. scrollLimit 200 and cameraX 30 give 94 < 100, so posX = 178.
            if (cameraX + 64 < scrollLimit / 2) {
                posX[current] = cameraX + 128 + 20;
                return;
            }
            posX[current] = cameraX - 20;
        }
    }

    private void clampX(int index) {
        // A position outside the field is set 6 px beyond it, not moved back inside.
        if (posX[index] > fieldWidth - 0) {
            posX[index] = fieldWidth + 6;
            return;
        }
        if (posX[index] < 0) {
            posX[index] = -6;
        }
    }

    private void clampCamera() {
        // The camera may go up to 10 px left of the field start, but never past scrollLimit.
        if (cameraX < -10) {
            cameraX = -10;
            return;
        }
        if (cameraX > scrollLimit) {
            cameraX = scrollLimit;
        }
    }

    // Knocked-back entity slides away; hitting the screen edge drops it and deals damage.
    private void updateKnockback() {
        // Movement starts only once timer is below 14. The timer still counts down on every call.
        if (timer[current] < 14) {
            if (timer[current] == 13) {
                hitFlash[current] = 1;
            }
            if (facing[current] == 1) {
                // Coming within 5 px of either view edge (123 = 128 - 5) counts as hitting the
                // wall. The entity is pinned there, starts falling (state 42, timer 30) and takes
                // damageValues[4].
                if (posX[current] - cameraX < 5) {
                    posX[current] = cameraX + 5;
                    state[current] = 42;
                    timer[current] = 30;
                    damageEntity(current, damageValues[4]);
                } else {
                    // The slide distance is timer * 4, so it slows down: 52, 48, ... 4 px from
                    // timer 13 to 1.
                    posX[current] -= timer[current] * 4;
                    clampX(current);
                    // cameraPush[0] is a one-shot request. The camera follows by timer px once and
                    // the flag is cleared.
                    if (cameraPush[0] == 1) {
                        cameraX -= timer[current];
                        clampCamera();
                        cameraPush[0] = 0;
                    }
                }
            } else if (posX[current] - cameraX > 123) {
                posX[current] = 128 + cameraX - 5;
                state[current] = 42;
                timer[current] = 30;
                damageEntity(current, damageValues[4]);
            } else {
                posX[current] += timer[current] * 4;
                clampX(current);
                if (cameraPush[0] == 1) {
                    cameraX += timer[current];
                    clampCamera();
                    cameraPush[0] = 0;
                }
            }
            switch (kind[current]) {
                case 10:
                    animFrame[current]++;
                    if (animFrame[current] > 4) {
                        animFrame[current] = 1;
                    }
                    break;
                default:
                    animFrame[current] = 3;
                    break;
            }
        }
        timer[current]--;
    }

    // Like updateKnockback, but a heavy hit (state 46) also lifts the entity and doubles wall damage.
    private void updateHeavyKnockback() {
        // Position before this tick's move, passed to addTrail.
        int startX = posX[current];
        if (timer[current] < 14) {
            if (timer[current] == 13) {
                hitFlash[current] = 1;
            }
            if (facing[current] == 1) {
                if (posX[current] - cameraX < 5) {
                    posX[current] = cameraX + 5;
                    // heavy must be read before state is overwritten with 42, or the doubled wall
                    // damage would never apply.
                    boolean heavy = state[current] == 46;
                    state[current] = 42;
                    timer[current] = 30;
                    if (heavy) {
                        damageEntity(current, damageValues[4] * 2);
                    } else {
                        damageEntity(current, damageValues[4]);
                    }
                } else {
                    posX[current] -= timer[current] * 4;
                    clampX(current);
                    if (cameraPush[0] == 1) {
                        cameraX -= timer[current];
                        clampCamera();
                        cameraPush[0] = 0;
                    }
                    if (state[current] == 46) {
                        // A heavy hit lifts the entity 7 px per tick while it slides.
                        height[current] += 7;
                    }
                }
            } else if (posX[current] - cameraX > 123) {
                posX[current] = 128 + cameraX - 5;
                boolean heavy = state[current] == 46;
                state[current] = 42;
                timer[current] = 30;
                if (heavy) {
                    damageEntity(current, damageValues[4] * 2);
                } else {
                    damageEntity(current, damageValues[4]);
                }
            } else {
                posX[current] += timer[current] * 4;
                clampX(current);
                if (cameraPush[0] == 1) {
                    cameraX += timer[current];
                    clampCamera();
                    cameraPush[0] = 0;
                }
                if (state[current] == 46) {
                    height[current] += 7;
                }
            }
            animFrame[current] = 3;
            if (stageType != 7) {
                addTrail(current, startX);
            }
        }
        timer[current]--;
    }

    private void updateBossCharge() {
        if (facing[current] == 1) {
            effectState[13] += timer[current];
        } else {
            effectState[13] -= timer[current];
        }
        // The angle argument cycles 0, 36, ... 324 as timers[0] advances, so the height bobs
        // around 30.
        height[current] = 30 + sin(timers[0] % 10 * 36) / 20;
        timer[current]--;
        if (timer[current] == 0) {
            // After the charge the boss hovers in state 920 for a random time, then turns in 910
            // and charges again in 900.
            timer[current] = randomRange(10, 40);
            state[current] = 920;
            startBossAttack();
        }
    }

    private void updateBossTurn() {
        if (facing[current] == 1) {
            // The drift grows as the timer counts down, at (15 - timer) / 2 per tick.
            effectState[13] -= (15 - timer[current]) / 2;
        } else {
            effectState[13] += (15 - timer[current]) / 2;
        }
        height[current] = 30 + sin(timers[0] % 10 * 36) / 20;
        timer[current]--;
        if (timer[current] == 0) {
            timer[current] = 10;
            spawnEffect(posX[current], posY[current], facing[current]);
            if (facing[current] == 2) {
                facing[current] = 1;
                // After turning, the boss is placed at -55 or 183, outside the 128 px view on the
                // side it then charges in from.
                effectState[13] = -55;
            } else {
                facing[current] = 2;
                effectState[13] = 183;
            }
            state[current] = 900;
        }
    }

    // Short bounce back and forth, then the entity falls until it hits the ground.
    private void updateFall() {
        switch (kind[current]) {
            case 10:
                animFrame[current]++;
                if (animFrame[current] > 4) {
                    animFrame[current] = 1;
                }
                break;
            default:
                animFrame[current] = 3;
                break;
        }
        // Ticks 30, 29 and 28 shift by 2, 3 and 1 px in turn, a shake that ends where it began.
        if (timer[current] == 30) {
            if (facing[current] == 1) {
                posX[current] -= 2;
            } else {
                posX[current] += 2;
            }
        } else if (timer[current] == 29) {
            if (facing[current] == 1) {
                posX[current] += 3;
            } else {
                posX[current] -= 3;
            }
        } else if (timer[current] == 28) {
            if (facing[current] == 1) {
                posX[current]--;
            } else {
                posX[current]++;
            }
        } else if (timer[current] < 20) {
            // The drop grows each tick: 4 px at timer 19, 5 at 18, and so on.
            height[current] -= 23 - timer[current];
            if (height[current] < 0) {
                // On reaching the ground the entity is set to -2 and passed to updateLanding with
                // timer 10.
                height[current] = -2;
                animFrame[current] = 3;
                state[current] = 97;
                timer[current] = 10;
            }
            throwActive = false;
        }
        clampX(current);
        timer[current]--;
    }

    // Landing after a fall costs one health point; at zero the entity starts dying.
    private void updateLanding() {
        // Timers 10 and 9 hold a 3 px bounce. At 8 the entity lands.
        switch (timer[current]) {
            case 8:
                height[current] = 0;
                // On stage 7 a landing costs no health. Instead slot enemyCount + 2 becomes a kind
                // 31 entity in state 12.
                if (stageType == 7) {
                    kind[enemyCount + 2] = 31;
                    animFrame[enemyCount + 2] = 1;
                    state[enemyCount + 2] = 12;
                    break;
                }
                health[current]--;
                // The state check keeps an entity that is already dying from being restarted.
                if (state[current] != 99 && health[current] <= 0) {
                    height[current] = 0;
                    state[current] = 99;
                    timer[current] = 20;
                    hitCooldown[current] = 20;
                    animFrame[current] = 3;
                }
                break;
            case 9:
            case 10:
                height[current] = 3;
                break;
            default:
                break;
        }
        timer[current]--;
    }

    // The player grabs a nearby stunned enemy standing on the ground.
    private void tryGrab() {
        // Only one entity can be held at a time, and none on stage 7.
        if (stageType != 7 && grabbedIndex <= -1) {
            if (skillLevels[4] > 0) {
                for (int i = 1; i < enemyCount; i++) {
                    // The target must be in state 60, on the ground, within 5 px in Y, and within
                    // the sum of both radii in X.
                    if (health[i] > 0 && state[i] == 60 && height[i] == 0 && isWithin(posY[0], posY[i], 5)
                            && isWithin(posX[0], posX[i], radius[0] + radius[i])) {
                        state[0] = 13;
                        state[i] = 31;
                        timer[i] = 20;
                        // Setting i to enemyCount ends the loop after the first grab.
                        i = enemyCount;
                    }
                }
                return;
            }
            return;
        }
    }

    private void updateEntities() {
        // The held slot is found again each tick from state 31, so the index is cleared first.
        grabbedIndex = -1;
        for (int i = 0; i <= enemyCount + 2; i++) {
            if (state[i] == 10) {
                animFrame[i] = 0;
            }
            if (state[i] == 31) {
                grabbedIndex = i;
            }
            // Only slots below enemyCount have their hit cooldown counted down.
            if (i < enemyCount && hitCooldown[i] > 0) {
                hitCooldown[i]--;
            }
        }
        current = 0;
        if (timer[0] > 0) {
            switch (state[0]) {
                case 11:
                    animFrame[current] = 10;
                    timer[current]--;
                    break;
                case 12:
                    updateMove();
                    tryGrab();
                    break;
                case 13:
                    updateGrab();
                    break;
                case 20:
                case 21:
                    updateAttack();
                    break;
                case 35:
                    updateSpecial();
                    break;
                case 43:
                    switch (timer[current]) {
                        case 1:
                            state[current] = 44;
                            timer[current] = 4;
                            hitFlash[current] = 1;
                            break;
                        case 2:
                        case 3:
                            animFrame[current] = 6;
                            break;
                        default:
                            break;
                    }
                    timer[current]--;
                    break;
                case 44:
                    if (timer[current] < 5) {
                        animFrame[current] = 12;
                        posX[current] -= timer[current];
                        clampX(current);
                        timer[current]--;
                        break;
                    }
                    timer[current]--;
                    break;
                case 51:
                case 52:
                case 53:
                case 54:
                    updateCombo();
                    break;
                case 70:
                    updateSkill();
                    break;
                case 101:
                    updateRevive();
                    break;
                default:
                    break;
            }
        } else {
            // If the player's timer runs out while holding an enemy, the hold pose lasts 15 more
            // ticks. Otherwise the player goes idle.
            if (grabbedIndex > -1) {
                state[0] = 11;
                timer[0] = 15;
            } else {
                state[0] = 10;
            }
            height[0] = 0;
        }
        for (int i = 1; i < enemyCount + 4; i++) {
            // A held slot is updated only while its hold timer (state 31) is still running.
            if (grabbedIndex != i || state[i] == 31 && timer[i] > 0) {
                // Slots from enemyCount + 2 upward end the pass. On stage 7 the next step jumps
                // straight to slot enemyCount + 2, so that is the only enemy slot updated there.
                if (i >= enemyCount + 2) {
                    return;
                }
                if (stageType == 7) {
                    i = enemyCount + 2;
                }
                current = i;
                if (timer[i] > 0) {
                    switch (state[i]) {
                        case 10:
                            timer[i]--;
                            continue;
                        case 12:
                            updateMove();
                            continue;
                        case 20:
                            updateAttack();
                            continue;
                        case 31:
                            updateHeld();
                            continue;
                        case 40:
                            updateKnockback();
                            continue;
                        case 41:
                            updateThrown();
                            continue;
                        case 42:
                            updateFall();
                            continue;
                        case 45:
                        case 46:
                            updateHeavyKnockback();
                            continue;
                        case 60:
                        case 61:
                            // States 60 and 61, and 62 after its check, break out to
                            // updateStunned. Every other handled state goes straight on to the
                            // next slot.
                            break;
                        case 62:
                            if (kind[i] == 23) {
                                state[i] = 910;
                                timer[i] = 15;
                            }
                            break;
                        case 71:
                            if (timer[current] == 1) {
                                state[current] = 42;
                                timer[current] = 27;
                            } else {
                                animFrame[current] = 3;
                                height[current] += timer[current] / 3;
                                if (facing[current] == 2) {
                                    posX[current] += timer[current] / 4;
                                } else {
                                    posX[current] -= timer[current];
                                }
                                clampX(current);
                            }
                            timer[current]--;
                            continue;
                        case 72:
                            if (timer[current] == 1) {
                                state[current] = 42;
                                timer[current] = 24;
                            } else {
                                animFrame[current] = 3;
                                height[current] += timer[current];
                            }
                            timer[current]--;
                            continue;
                        case 80:
                            if (health[current] > 0) {
                                // The path is read from index timer - 1, so timer must be 1 to 6
                                // here. At 0 the slot's kind is cleared.
                                posX[current] = pathX[timer[current] - 1];
                                posY[current] = pathY[timer[current] - 1];
                                timer[current]--;
                                if (timer[current] <= 0) {
                                    kind[current] = 0;
                                } else {
                                    emitParticles(current, 5, 5);
                                }
                            }
                            // Health works as a toggle here. 1 - health flips 1 and 0, so a slot
                            // holding 1 takes a path step and emits particles only on every other
                            // tick.
                            health[current] = 1 - health[current];
                            continue;
                        case 81:
                            updateSummon();
                            continue;
                        case 82:
                            updateSummonReturn();
                            continue;
                        case 97:
                            updateLanding();
                            continue;
                        case 98:
                            updateDying();
                            continue;
                        case 99:
                            respawnEnemy();
                            continue;
                        case 300:
                            animFrame[current] = 5;
                            if (tick % 2 > 0) {
                                posY[current]++;
                            } else {
                                posY[current]--;
                            }
                            if (timer[current] % 2 > 0) {
                                hitFlash[current] = 1;
                            }
                            if (randomRange(0, 3) > 0) {
                                dropItem(current);
                            }
                            // These states count down by four per tick, so a timer of 40 lasts 10
                            // ticks.
                            timer[current] -= 4;
                            continue;
                        case 400:
                            animFrame[current] = 5;
                            emitParticles(current, 8, 10);
                            timer[current] -= 4;
                            continue;
                        case 410:
                            animFrame[current] = 5;
                            if (tick % 2 > 0) {
                                posY[current]++;
                            } else {
                                posY[current]--;
                            }
                            if (timer[current] % 2 > 0) {
                                hitFlash[current] = 1;
                                if (randomRange(0, 3) == 0) {
                                    dropItem(current);
                                }
                            }
                            timer[current] -= 4;
                            continue;
                        case 500:
                            if (tick % 2 > 0) {
                                posY[current]++;
                                emitParticles(current, 10, 10);
                            } else {
                                posY[current]--;
                            }
                            animFrame[current] = 5;
                            timer[current] -= 4;
                            continue;
                        case 900:
                            updateBossCharge();
                            continue;
                        case 910:
                            updateBossTurn();
                            continue;
                        case 920:
                            height[current] = 30 + sin(timers[0] % 20 * 18) / 8;
                            timer[current]--;
                            if (timer[current] == 0) {
                                timer[current] = 10;
                                state[current] = 910;
                            }
                            continue;
                        case 950:
                            updateAttack();
                            continue;
                        case 951:
                            timer[current]--;
                            continue;
                        case 960:
                            if (timer[current] <= 1 && gameType == 10) {
                                finishFlag = 1;
                                animFrame[current] = 4;
                            }
                            timer[current]--;
                            continue;
                        default:
                            continue;
                    }
                    updateStunned();
                } else {
                    // A slot whose timer has run out picks its next action.
                    nextAction(i);
                }
            }
        }
    }

    // Splits the three record values into hundreds, tens and ones digits.
    private void splitRecordDigits() {
        for (int i = 0; i < 3; i++) {
            // Values are expected in 0..999. E.g. 472 gives records[3..5] = 4, 7, 2. A value of
            // 1000 or more puts more than one digit in the hundreds slot.
            records[i * 3 + 5] = records[i] % 10;
            records[i * 3 + 4] = records[i] / 10 % 10;
            records[i * 3 + 3] = records[i] / 100;
        }
    }

    // Loads the saved values; creates and resets the store when it does not exist yet.
    private void loadData() {
        RecordStore store = null;
        int opened = 0;
        // 31 ints of 4 bytes each, 124 bytes, matching saveValues.
        byte[] data = new byte[124];
        try {
            store = RecordStore.openRecordStore("dataHulk", false);
            opened = 1;
        } catch (RecordStoreNotFoundException e) {
            try {
                store = RecordStore.openRecordStore("dataHulk", true);
                for (int i = 0; i < 31; i++) {
                    writeInt(4 * i, data, 0);
                }
                // The record is added here so that record 1 exists before resetData calls
                // saveData, which opens the store without creating it and uses setRecord(1).
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (RecordStoreException e1) {}
            // On this path opened stays 0, so the values in memory come from resetData, not from
            // the zero-filled record.
            resetData();
        } catch (RecordStoreException e) {}
        if (opened != 0) {
            try {
                // If reading fails, data is still the zero-filled buffer, so every saved value
                // loads as 0.
                data = store.getRecord(1);
            } catch (Exception e) {}
            for (int i = 0; i < 31; i++) {
                saveValues[i] = readInt(i * 4, data);
            }
            gauges[1] = saveValues[1];
            progressFlags[0] = saveValues[2];
            progressFlags[3] = saveValues[7];
            rounds[0] = saveValues[3];
            records[0] = saveValues[4];
            records[1] = saveValues[5];
            records[2] = saveValues[6];
            for (int i = 11; i < 20; i++) {
                skillLevels[i - 11] = saveValues[i];
            }
            timers[0] = saveValues[20];
            progressFlags[1] = saveValues[21];
            powerValues[0] = saveValues[22];
            continues[0] = saveValues[9];
            continues[1] = saveValues[10];
            // Save slot 0 is never read back. Health always starts at 1000 after a load.
            health[0] = 1000;
            savedRecord = saveValues[23];
            clearedStages = saveValues[8];
            timers[7] = saveValues[24];
            timers[8] = saveValues[25];
            rounds[1] = saveValues[26];
            soundOn = false;
            // Only a stored 1 turns a switch on. Any other value reads as off.
            if (saveValues[27] == 1) {
                soundOn = true;
            }
            vibrateOn = false;
            if (saveValues[28] == 1) {
                vibrateOn = true;
            }
            hintsOn = false;
            if (saveValues[29] == 1) {
                hintsOn = true;
            }
            stageUnlocks = saveValues[30];
            try {
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void resetData() {
        health[0] = 1000;
        gauges[0] = 1000;
        gauges[1] = 1000;
        gauges[2] = 1000;
        progressFlags[0] = 1;
        rounds[0] = 0;
        rounds[1] = 0;
        level = 0;
        records[0] = 0;
        records[1] = 0;
        records[2] = 0;
        for (int i = 11; i < 20; i++) {
            skillLevels[i - 11] = 0;
        }
        timers[0] = 0;
        progressFlags[1] = 0;
        progressFlags[3] = 0;
        // level and rounds[1] were reset above, so this bonus is 0 here. The bonus is 2 per round,
        // capped at 10 from round 5 on.
        powerValues[0] = levelBaseValues[level] + (rounds[1] * 2 > 10 ? 10 : rounds[1] * 2);
        continues[0] = 5;
        continues[1] = 1;
        savedRecord = 0;
        clearedStages = 0;
        timers[7] = 0;
        timers[8] = 0;
        stageTime = 0;
        stageScore = 0;
        stageUnlocks = 0;
        soundOn = true;
        vibrateOn = true;
        hintsOn = true;
        // Saving at the end makes the reset values persist.
        saveData();
    }

    // Packs the current values into 31 ints and writes them to record 1.
    private void saveData() {
        byte[] data = new byte[124];
        saveValues[0] = 1000;
        saveValues[1] = gauges[1];
        saveValues[2] = progressFlags[0];
        saveValues[3] = rounds[0];
        saveValues[4] = records[0];
        saveValues[5] = records[1];
        saveValues[6] = records[2];
        saveValues[7] = progressFlags[3];
        saveValues[8] = clearedStages;
        saveValues[9] = continues[0];
        saveValues[10] = continues[1];
        for (int i = 11; i < 20; i++) {
            saveValues[i] = skillLevels[i - 11];
        }
        saveValues[20] = timers[0];
        saveValues[21] = progressFlags[1];
        // A negative power is stored as 0.
        if (powerValues[0] < 0) {
            powerValues[0] = 0;
        }
        saveValues[22] = powerValues[0];
        saveValues[23] = savedRecord;
        saveValues[24] = timers[7];
        saveValues[25] = timers[8];
        saveValues[26] = rounds[1];
        saveValues[27] = 0;
        if (soundOn) {
            saveValues[27] = 1;
        }
        saveValues[28] = 0;
        if (vibrateOn) {
            saveValues[28] = 1;
        }
        saveValues[29] = 0;
        if (hintsOn) {
            saveValues[29] = 1;
        }
        saveValues[30] = stageUnlocks;
        for (int i = 0; i < 31; i++) {
            writeInt(4 * i, data, saveValues[i]);
        }
        try {
            RecordStore store;
            (store = RecordStore.openRecordStore("dataHulk", false)).setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Sets up an entity slot according to its kind; enemy health scales with the round.
    private void initEntity(int index) {
        // Kinds 31 to 36 map to enemyHealth rows 0 to 5. Kinds 20 and 23 use row 6.
        int statIndex = kind[index] - 31;
        int[] scale = new int[2];
        // Health grows with rounds only in gameType 10. Otherwise scale[1] stays 0.
        if (gameType == 10) {
            scale[0] = level;
            scale[1] = rounds[1];
        } else {
            if (clearedStages > 5) {
                scale[0] = 5;
            } else {
                scale[0] = level;
            }
            scale[1] = 0;
        }
        hitCooldown[index] = 0;
        switch (kind[index]) {
            // Kind 10 leaves health unchanged and starts at half the stage width for level % 6.
            case 10:
                posX[index] = stageWidths[level % 6] / 2;
                posY[index] = 76;
                state[index] = 10;
                timer[index] = 0;
                enabled[index] = 1;
                height[index] = 0;
                radius[index] = 21;
                animFrame[index] = 0;
                facing[index] = 1;
                hitFlash[index] = 0;
                break;
            case 20:
            case 23:
                posX[index] = 60;
                posY[index] = 76;
                state[index] = 951;
                timer[index] = 10;
                enabled[index] = 1;
                height[index] = 0;
                radius[index] = 21;
                animFrame[index] = 0;
                facing[index] = 1;
                hitFlash[index] = 0;
                // Health grows by a third of its base per round. E.g. base 300 at round 3 gives
                // 300 + 300 = 600.
                health[index] = enemyHealth[6][0] + scale[1] * enemyHealth[6][0] / 3;
                break;
            case 31:
            case 32:
            case 33:
                posX[index] = posX[0] + 70 - randomRange(0, 30);
                posY[index] = 86 - randomRange(0, 40);
                state[index] = 12;
                timer[index] = randomRange(0, 10);
                enabled[index] = 1;
                height[index] = 0;
                radius[index] = 9;
                animFrame[index] = 0;
                facing[index] = 1;
                hitFlash[index] = 0;
                // Kinds 31 to 33 take column 0 as base and 34 to 36 take column 1. Both add column
                // 2 per round, then 10% more. E.g. base 200, step 50, round 2 gives (200 + 100) *
                // 110 / 100 = 330.
                health[index] = (enemyHealth[statIndex][0] + scale[1] * enemyHealth[statIndex][2]) * 110 / 100;
                break;
            case 34:
            case 35:
            case 36:
                posX[index] = posX[0] + 70 - randomRange(0, 30);
                posY[index] = 86 - randomRange(0, 40);
                state[index] = 12;
                timer[index] = randomRange(0, 10);
                enabled[index] = 1;
                height[index] = 0;
                radius[index] = 11;
                animFrame[index] = 0;
                facing[index] = 1;
                hitFlash[index] = 0;
                health[index] = (enemyHealth[statIndex][1] + scale[1] * enemyHealth[statIndex][2]) * 110 / 100;
                break;
            default:
                // Unknown kinds get -1 in every field except health.
                posX[index] = -1;
                posY[index] = -1;
                state[index] = -1;
                timer[index] = -1;
                enabled[index] = -1;
                height[index] = -1;
                radius[index] = -1;
                animFrame[index] = -1;
                facing[index] = -1;
                hitFlash[index] = -1;
                break;
        }
        // Any negative health is replaced by 30000.
        if (health[index] < 0) {
            health[index] = 30000;
        }
    }
}
