package unnamed;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

/**
 * This is a full-screen canvas driven by the integer state. keyPressed turns keys into actions,
 * dispatchEvent handles menu events, and each screen handles both in its own branch.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public Scene scene;
    public GameListener gameListener;
    private int counter = 0;
    private int dialogResult = 0;
    private int energy2 = 0;
    private int menuIndex = 0;
    private int activeSlot = -1;
    public boolean running = true;
    public String feeAmount;
    public String message;
    public OrganMech mech;
    private static String[] labels;
    private String[] loadedLines = null;
    private String[] dialogLines = null;

    private static final byte[] itemTypes;

    private static final byte[] levelBytes;

    private static final int[] paletteKeyB;

    private static final int[] paletteValC;

    private static final int[] paletteKeyC;

    private static final int[] costTable2;

    public Image backImage = null;

    public Image iconImage = null;

    public Image backgroundImage = null;

    private int maxCursor = 1;

    private int state;

    private int fromState;

    private int returnScreen;

    private int savedScreen;

    private int backScreen;

    private int resumeScreen;

    private int gameMode;

    private int currentRound;

    private int bonusCount;

    private int bonusTimer = 0;

    private int bonusTimer2 = 0;

    private int menuOffsetY = 0;

    private int difficulty = 0;

    private int enemyCount = 0;

    private int crateIndex = -1;

    private int lastReward = 0;

    private int frameCounter = 0;

    private int menuRow = 0;

    private int hitCounter = 0;

    private int selectedSkill = 0;

    private int cursorX = 0;

    private int deathCounter = 0;

    private int confirmPending = 0;

    private int pageIndex = 0;

    private int pauseMenuIndex = 0;

    private int levelWidth = 0;

    private int defaultCount = 2;

    private int lastX = 0;

    private int lastY = 0;

    private int[] energy = new int[2];

    private int[] bonusCounts = new int[2];

    private int[] cooldowns = new int[3];

    private int[] bestScores = new int[4];

    private int[] timers = new int[10];

    private int[] baseStats = new int[5];

    private int[] animFrames = new int[13];

    private int[] itemCounts = new int[10];

    private int[] scoreDigits = new int[9];

    private int[] actorState = new int[10];

    private int[] unitX = new int[10];

    private int[] unitY = new int[10];

    private int[] actorHeight = new int[10];

    private int[] unitAction = new int[10];

    private int[] actorTimer = new int[10];

    private int[] actorFlags = new int[10];

    private int[] actorDir = new int[10];

    private int[] actions = new int[10];

    private int[] actorHitFlag = new int[10];

    private int[] unitHealth = new int[10];

    private boolean bestReached = false;

    private boolean dialogOpen = false;

    private boolean soundOn = true;

    private boolean exitConfirm = true;

    private boolean hasBonus = false;

    private boolean musicOn = true;

    private String emptyText = "";

    private String currentText = "";

    private String displayText = "";

    public boolean paused;

    public byte[][] frameData = new byte[7][];

    private int noValue = -1;

    /**
     * These are mutable instance fields, not compile-time constants, so they cannot be switch case
     * labels, and dispatchEvent tests them with if. noValue (-1) equals none of them, so
     * dispatching it has no effect.
     */
    private int ACTION_IDLE = 0;

    private int ACTION_SHOW = 1;

    private int EVENT_RETURN = 2;

    private int ACTION_MENU = 3;

    private int ACTION_PLAY = 4;

    private int ACTION_NEXT = 5;

    private int ACTION_PAUSE = 6;

    private int ACTION_EXIT = 7;

    private int ACTION_CONFIRM = 8;

    private int EVENT_TIMER = 9;

    /**
     * These are the soft key targets. Both start as noValue, so the soft keys do nothing until a
     * screen assigns them.
     */
    private int leftMessageId = noValue;

    private int rightMessageId = noValue;

    public static String[] messages;

    public static final String[] labels2;

    /**
     * Handles one menu event for the current state. The event blocks are tested in turn rather
     * than as a chain, but each kind matches only one block.
     */
    private void dispatchEvent(int kind) {
        // States -1 and 0 accept no events.
        if (state < 1) {
            return;
        }
        if (kind == ACTION_IDLE) {
            if (state == 1) {
                changeState(-1, 2);
            } else if (unitAction[0] != 101) {
                changeState(-1, 21);

            }
        }
        if (kind == ACTION_SHOW) {

            switch (state) {
                case 2:
                    switch (hitCounter) {
                        case 0:
                            savedScreen = state;
                            changeState(-1, 6);
                            gameMode = 10;
                            // energy[0] holds the last difficulty reached, as set in ACTION_MENU.
                            // A value of 0 starts a fresh run through screen 15; any other value
                            // resumes at screen 16.
                            if (energy[0] == 0) {
                                timers[7] = 0;
                                timers[8] = 0;
                                animFrames[1] = 0x70;
                                changeState(-1, 15);
                            } else {
                                animFrames[4] = 10;
                                changeState(1, 16);
                            }
                            break;
                        case 1:
                            if (running) {
                                beginPlay();
                            } else {
                                changeState(-1, 100);
                            }
                            break;
                        case 2:
                            changeState(-1, 5);
                            break;
                        case 3:
                            changeState(-1, 9);
                            break;
                        case 4:
                            // Screen 101 is shown instead when Score.total() is below 5000.
                            if (Score.total() >= 5000) {
                                openShop();
                            } else {
                                changeState(-1, 101);
                            }
                            break;
                    }

                    break;
                case 3:
                case 23:
                    if (confirmPending == 0) {
                        resumeScreen = state;
                        if (state == 3) {
                            changeState(-1, 4);
                        }
                    }
                    break;

                case 8:
                    // cursorX 6 is the leave entry. The other entries start the state 7 sequence
                    // and remember this screen in returnScreen.
                    if (cursorX == 6) {
                        if (musicOn) {
                            dialogOpen = true;
                            setTouchPoint(noValue, ACTION_NEXT);
                        } else {
                            changeState(-1, 6);
                        }
                    } else {

                        actorDir[0] = 2;
                        // enemyCount + 2 indexes the 10-element actor arrays, so enemyCount must
                        // stay at 7 or below. This slot is reset and re-initialised when state 7
                        // ends.
                        actorState[enemyCount + 2] = 31;
                        actions[enemyCount + 2] = 1;
                        unitAction[enemyCount + 2] = 12;
                        returnScreen = state;
                        changeState(-1, 7);
                    }

                    break;

                case 21:
                    System.out.println("nPauseMenuFlag = " + pauseMenuIndex);
                    switch (pauseMenuIndex) {
                        case 0:
                            changeState(-1, 18);
                            break;

                        case 1:
                            changeState(-1, 22);
                            break;

                        case 2:
                            changeState(-1, 9);
                            break;

                        case 3:
                            unitHealth[0] = 1000;
                            baseStats[1] = 1000;
                            changeState(0, 2);

                            break;
                    }
                    break;

                case 25:
                    useItem(8);
                    break;

                case 32:
                    // deathCounter 7 is the leave entry, and exitConfirm decides whether a dialog
                    // comes first.
                    if (deathCounter == 7) {
                        if (exitConfirm) {
                            dialogOpen = true;
                            setTouchPoint(noValue, ACTION_NEXT);
                        } else {

                            clearSelection();
                            changeState(-1, returnScreen);
                        }

                    } else if (deathCounter == 2 && itemCounts[4] == 0) {
                        // Choosing entry 2 without any itemCounts[4] opens a dialog. hasBonus
                        // stays set until the next ACTION_NEXT in state 32.
                        hasBonus = true;
                        dialogOpen = true;
                        setTouchPoint(noValue, ACTION_NEXT);

                    } else {
                        changeState(-1, 25);
                    }
                    break;
                case 101:
                    openSiteAndExit();
                    break;
                case 100:
                case 102:
                    // && binds tighter than ||, so state 100 always sends the default order, while
                    // state 102 sends it only when dialogResult is negative and loadedLines is
                    // loaded.
                    if (state == 100 || state == 102 && dialogResult < 0 && loadedLines != null) {
                        sendDefaultOrder();
                    }
                    break;
                default:
            }
        }

        if (kind == EVENT_RETURN) {

            savedScreen = state;
            changeState(-1, 6);

        }
        if (kind == ACTION_PLAY) {
            switch (state) {
                case 8:
                    if (musicOn) {
                        dialogOpen = true;
                        setTouchPoint(noValue, ACTION_NEXT);
                    } else {
                        changeState(-1, 6);
                    }
                    break;

                case 32:
                    if (exitConfirm) {
                        dialogOpen = true;
                        setTouchPoint(noValue, ACTION_NEXT);
                    } else {

                        clearSelection();
                        changeState(-1, returnScreen);
                    }

                    break;

                case 6:
                    changeState(-1, savedScreen);
                    break;
            }


        }

        if (kind == ACTION_NEXT) {
            // The dialog flag is cleared for every state except 7. The state 7 branch below reads
            // it to tell the first ACTION_NEXT from the second.
            if (dialogOpen) {
                displayText = "";
                if (state != 7) {
                    dialogOpen = false;
                }
            }

            switch (state) {

                case 7:

                    // Unless returning to screen 8, leaving state 7 takes two presses when musicOn
                    // or exitConfirm is set. The first press opens a dialog and stops. The second
                    // finds dialogOpen still true, clears it and carries on.
                    if (returnScreen != 8) {
                        if (dialogOpen) {
                            dialogOpen = false;
                        } else if (musicOn || exitConfirm) {
                            dialogOpen = true;
                            setTouchPoint(noValue, ACTION_NEXT);
                            break;
                        }
                    }

                    if (fromState != 1) {
                        bonusTimer2 = 0;
                        menuOffsetY = 0;
                    }
                    clearSelection();
                    unitX[0] = lastX;
                    unitY[0] = lastY;
                    actorDir[0] = defaultCount;

                    unitAction[0] = 10;
                    actions[0] = 0;

                    actorTimer[0] = 0;

                    actorState[enemyCount + 2] = 0;
                    initActor(enemyCount + 2);
                    // When bestScores[3] is above 0 and the return is not to 8, play goes to
                    // screen 25 instead of returnScreen, and records are not saved on this path.
                    if (bestScores[3] > 0 && returnScreen != 8) {
                        changeState(-1, 25);
                        break;
                    } else {

                        saveRecords();
                        changeState(-1, returnScreen);
                    }
                    break;
                case 32:
                    if (hasBonus) {
                        hasBonus = false;
                    }
                    setTouchPoint(ACTION_SHOW, ACTION_PLAY);
                    break;
                case 25:
                    lastReward = 0;
                    saveRecords();
                    changeState(-1, 32);
                    break;
                case 8:

                    // The screen 8 dialog is one-shot. musicOn is cleared and saved, so later
                    // leave choices on screen 8 go straight to screen 6.
                    musicOn = false;

                    saveRecords();
                    changeState(-1, 6);

                    break;

                // Cases 5, 22, 3 and 23 fall through into the 9/26 branch and end in
                // changeState(-1, backScreen). Only state 3 first sets bonusTimer and saves.
                case 5:
                case 22:

                case 3:
                case 23:
                    if (state == 3) {
                        // bonusTimer shrinks as bonusCounts[0] grows: 0 gives 170, 2 gives
                        // (5-2)*30+20 = 110, and 5 gives 20.
                        bonusTimer = (5 - bonusCounts[0]) * 30 + 20;
                        saveRecords();
                    }

                case 9:
                case 26:
                    // The state 26 dialog is shown once. soundOn is cleared on the first press, so
                    // the next press returns to backScreen.
                    if (state == 26 && soundOn) {
                        dialogOpen = true;
                        soundOn = false;
                        setTouchPoint(noValue, ACTION_NEXT);
                        break;
                    } else
                        changeState(-1, backScreen);
                    break;
                case 100:
                    changeState(-1, backScreen);
                    break;
                case 101:
                    exitApp();
                    break;
                case 102:
                    if (loadedLines != null) {
                        changeState(-1, backScreen);
                    }
                    break;
            }
        }

        if (kind == ACTION_PAUSE) {

            switch (state) {
                case 31:
                    if (dialogResult != 1 && dialogResult >= 0) {
                        sendOrder("0002");
                    }
                    break;

                case 4:
                case 24:
                    cooldowns[0] = 0;
                    resetState();
                    resetLevel();
                    changeState(0, 2);
                    break;

            }
        }

        if (kind == ACTION_EXIT) {
            switch (state) {
                case 31:
                    resetState();
                    // Setting energy2 to -1 makes the next startLevel restart from difficulty 0.
                    energy2 = -1;
                    changeState(0, 2);
                    break;
                case 4:
                case 24:
                    changeState(-1, resumeScreen);
                    break;
            }

        }

        if (kind == EVENT_TIMER) {
            // menuRow counts timer ticks on this screen. Even difficulties show one text page and
            // arm ACTION_CONFIRM on the first tick; odd ones show two pages and arm it on the
            // second. levelWidth takes the result of wrapText at width 124.
            menuRow++;
            if (difficulty == 0) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[70] + messages[74], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            } else if (difficulty == 1) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[69] + messages[76], false, 124);
                } else {
                    levelWidth = wrapText(messages[69] + messages[77], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            } else if (difficulty == 2) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[69] + messages[79], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            } else if (difficulty == 3) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[69] + messages[81], false, 124);
                } else {
                    levelWidth = wrapText(messages[69] + messages[82], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            } else if (difficulty == 4) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[69] + messages[84], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            } else if (difficulty == 5) {
                if (menuRow == 1) {
                    levelWidth = wrapText(messages[69] + messages[86], false, 124);
                } else {
                    levelWidth = wrapText(messages[69] + messages[87], false, 124);
                    setTouchPoint(noValue, ACTION_CONFIRM);
                }

            }
            currentText = emptyText;
        }
        if (kind == ACTION_CONFIRM) {
            if (difficulty % 2 == 0 && menuRow == 1) {
                menuRow = 1;

            } else if (difficulty % 2 == 1 && menuRow == 2) {
                menuRow = 2;

            }
            // This is reached for every ACTION_CONFIRM, whatever menuRow and difficulty are.
            startLevel();
        }
        if (kind == ACTION_MENU) {


            if (state == 30) {
                resetState();
                changeState(0, 2);
                return;
            }
            // Input on screen 29 is ignored until animFrames[0] passes 5.
            if (state == 29 && animFrames[0] > 5) {
                if (gameMode == 20) {
                    // In mode 20, difficulty runs 0..5 and wraps to 0, adding one to bonusCount
                    // each lap. currentRound follows difficulty and restarts at 0.
                    if (bonusCount == 0 && difficulty == 5 || bonusCount > 0 && difficulty >= 5) {
                        difficulty = 0;
                        bonusCount++;
                        currentRound = 0;
                    } else {
                        difficulty++;
                        currentRound = difficulty;
                    }
                    animFrames[4] = 5;
                } else {
                    // In other modes, difficulty stops at 5. Finishing level 5 clears energy[0],
                    // adds one to energy[1] (capped at 9999) and sets difficulty to 999.
                    // startLevel treats 999 as past the last level in mode 10, and screen 16 turns
                    // FIRE into a scroll.
                    if (difficulty < 5) {
                        difficulty++;
                        energy[0] = difficulty;
                    } else {
                        energy[0] = 0;
                        saveRecords();
                        if (++energy[1] > 9999) {
                            energy[1] = 9999;
                        }
                        difficulty = 999;
                        bestReached = false;
                    }
                    animFrames[4] = 10;
                }
                // Each cleared level adds 400 to baseStats[1], never above baseStats[2].
                baseStats[1] += 400;
                if (baseStats[1] > baseStats[2]) {
                    baseStats[1] = baseStats[2];

                }
                if (difficulty == 999) {
                    animFrames[6] -= 10;
                }
                changeState(-1, 16);
            }

        }
    }

    /**
     * crateIndex -1 means nothing is selected. Otherwise the selected actor is put back to action
     * 10, with its timer and height cleared.
     */
    private void clearSelection() {
        if (crateIndex > -1) {
            unitAction[crateIndex] = 10;
            actorTimer[crateIndex] = 0;
            actorHeight[crateIndex] = 0;
            crateIndex = -1;
        }
    }


    public final void keyReleased(int keyCode) {

        if (unitAction[0] == 12) {
            paused = false;
        }

    }


    public final void keyPressed(int keyCode) {
        // State -1 waits for any key. States below 1, other than 200, ignore input.
        if (state == -1) {
            state = 0;
            repaint();
            return;
        }

        if (state == 200) {

            selectSlot(keyCode);

            return;
        }
        if (state < 1) {
            return;
        }

        // This is set on every handled press. keyReleased clears it only while unitAction[0] is
        // 12.
        paused = true;

        // Map number keys and game actions onto the same direction/fire codes
        int action = keyCode;

        // Key codes 50, 56, 52, 54 and 53 are keypad '2', '8', '4', '6' and '5'. The results 1, 6,
        // 2, 5 and 8 are the Canvas UP, DOWN, LEFT, RIGHT and FIRE values. Other keys keep their
        // raw code, so '*' (42), '#' (35), '1' (49) and '3' (51) reach the handlers below
        // unchanged.
        if (keyCode == 50 || getGameAction(keyCode) == 1) {
            action = 1;
        }

        if (keyCode == 56 || getGameAction(keyCode) == 6) {
            action = 6;
        }

        if (keyCode == 52 || getGameAction(keyCode) == 2) {
            action = 2;
        }

        if (keyCode == 54 || getGameAction(keyCode) == 5) {
            action = 5;
        }

        if (keyCode == 53 || getGameAction(keyCode) == 8) {
            action = 8;
        }
        // The state 103 dialog is handled before the soft key dispatch, so -6 and -7 never reach
        // dispatchEvent here. FIRE or the left soft key sends order "0001" only while dialogResult
        // is 0.
        if (state == 103) {
            System.out.println("keyCode = " + keyCode);
            if (keyCode == -7) {
                changeState(-1, 18);
                return;
            } else if (action == 8 || keyCode == -6) {

                if (dialogResult == 0) {
                    sendOrder("0001");
                }

            }
            return;
        }

        // -6 and -7 are the FullCanvas left and right soft keys.
        if (keyCode == -6) {

            dispatchEvent(leftMessageId);
            return;
        }
        // -5 is the centre soft key. It acts as the right soft key only when the device does not
        // also report it as FIRE; otherwise it goes on to the FIRE handling below.
        if (keyCode == -5 && getGameAction(keyCode) != 8 || keyCode == -7) {

            dispatchEvent(rightMessageId);
            return;
        }

        // While a dialog is open, only the soft keys handled above have any effect.
        if (dialogOpen) {
            return;
        }


        if (state == 18) {
            moveCursor(action);
            // On screen 18, '*' opens the 103 dialog with the feeAmount text unless unitAction[0]
            // is 101. state is assigned directly rather than through changeState.
            if (action == 42) {
                if (unitAction[0] != 101) {
                    dialogLines = new String[]{"\u6309\u786e\u8ba4\u952e\u6062\u590d\u4f53\u529b\u548c",
                            "\u6012\u6c14\u672c\u6b21\u6536\u8d39" + feeAmount + "\u5143",
                            "\u4e0d\u4f1a\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002"};
                    state = 103;


                    setTouchPoint(ACTION_PAUSE, ACTION_EXIT);
                    // Resetting to 0 lets the next FIRE or left soft key in state 103 send the
                    // order.
                    dialogResult = 0;
                }
            }
            return;
        }


        switch (state) {
            case 0:
                changeState(-1, 1);
                break;
            case 1:
                dispatchEvent(ACTION_IDLE);
                break;
            case 2:
                if (action == 2) {
                    // Adding 5 before subtracting keeps the left step non-negative, since Java's %
                    // keeps the sign of the dividend. For example, 0 becomes (0+4)%5 = 4 rather
                    // than -1.
                    hitCounter = (hitCounter + 5 - 1) % 5;
                    frameCounter = 0;
                } else if (action == 5) {
                    hitCounter = (hitCounter + 1) % 5;
                    frameCounter = 0;
                } else if (action == 8) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;
            case 9:
                switch (action) {
                    case 8:

                        changeState(-1, backScreen);
                        break;
                    case 2:
                    case 42:

                        if (pageIndex > 0) {
                            pageIndex--;
                        }

                        break;
                    case 5:
                    case 35:

                        // Screen 9 has pages 0..2. Screens 5 and 22 stop at maxCursor instead.
                        if (pageIndex < 2) {
                            pageIndex++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                if (action == 2) {
                    pauseMenuIndex = (pauseMenuIndex + 4 - 1) % 4;
                    System.out.println("left nPauseMenuFlag = " + pauseMenuIndex);
                    frameCounter = 0;
                } else if (action == 5) {
                    pauseMenuIndex = (pauseMenuIndex + 1) % 4;
                    System.out.println("right nPauseMenuFlag = " + pauseMenuIndex);
                    frameCounter = 0;
                } else if (action == 8) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;

            case 29:
                if (action == 8) {

                    dispatchEvent(ACTION_MENU);
                }
                break;
            case 15:
                // Each press takes 20 off animFrames[1]. Entering from the main menu sets it to
                // 0x70 (112), so six presses bring it to -8.
                animFrames[1] -= 20;

                break;
            case 16:

                if (action == 8) {
                    if (gameMode == 20) {
                        dispatchEvent(ACTION_CONFIRM);
                        return;
                    }
                    // Under 999, FIRE scrolls animFrames[6] by 30 per press and stops at -194.
                    // Every other FIRE on this screen ends in ACTION_CONFIRM.
                    if (difficulty == 999) {
                        animFrames[6] -= 30;
                        if (animFrames[6] < -194) {
                            animFrames[6] = -194;
                        }
                        break;
                    } else if (difficulty % 2 == 0 && menuRow < 1) {
                        dispatchEvent(ACTION_CONFIRM);
                        return;
                    } else if (difficulty % 2 == 1 && menuRow < 2) {
                        dispatchEvent(ACTION_CONFIRM);
                        return;
                    }
                    dispatchEvent(ACTION_CONFIRM);
                    return;


                }
                break;
            case 5:
            case 22:

                if (action == 2 || action == 42) {

                    if (pageIndex > 0) {
                        pageIndex--;
                    }

                } else if (action == 5 || action == 35) {

                    if (pageIndex < maxCursor) {
                        pageIndex++;
                    }

                } else if (action == 8) {

                    changeState(-1, backScreen);
                }
                break;
            case 6:
                if (action == 1) {
                    selectedSkill = (selectedSkill + 3 - 1) % 3;
                    frameCounter = 0;
                } else if (action == 6) {
                    selectedSkill = (selectedSkill + 1) % 3;
                    frameCounter = 0;
                } else if (action == 8) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;
            case 7:
                moveCursor(action);


                break;
            case 3:
            case 23:
                switch (action) {
                    case 2:
                    case 5:
                    case 8:
                        if (confirmPending == 0 && action == 8) {
                            resumeScreen = state;
                            if (state == 3) {
                                changeState(-1, 4);
                            }
                        }
                        break;
                    case 6:
                        confirmPending = 0;
                        break;
                    case 1:

                        confirmPending = 0;
                        repaint();
                        break;
                    default:

                }
                break;
            case 31:
                if (action == 8) {

                    dispatchEvent(ACTION_PAUSE);
                }
                break;
            case 8:
                switch (action) {
                    case 1:
                        cursorX--;
                        if (cursorX < 0) {
                            cursorX = 6;
                        }

                        break;

                    case 6:
                        cursorX++;
                        if (cursorX > 6) {
                            cursorX = 0;
                        }


                        break;
                    case 8:

                        dispatchEvent(ACTION_SHOW);
                        break;
                }
                break;
            case 25:
                useItem(action);
                break;
            case 32:
                switch (action) {
                    case 1:

                        deathCounter--;
                        if (deathCounter < 0) {
                            deathCounter = 7;
                        }
                        break;

                    case 6:
                        deathCounter++;
                        if (deathCounter > 7) {
                            deathCounter = 0;
                        }

                        break;
                    case 8:

                        dispatchEvent(ACTION_SHOW);
                        break;
                }


                break;

            case 30:
                if (action == 8) {

                    dispatchEvent(ACTION_MENU);
                } else if (action == 42) {
                    dialogLines = new String[]{"\u6309\u786e\u8ba4\u952e\u62165\u952e\u590d\u6d3b\u7ee7",
                            "\u7eed\u6e38\u620f\uff0c\u672c\u6b21\u6536\u8d39" + feeAmount + "\u5143",
                            "\u4e0d\u4f1a\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002"};


                    changeState(-1, 31);
                    dialogResult = 0;
                }
                break;


            case 26:
                if (action == 8) {
                    dispatchEvent(ACTION_NEXT);
                }
                break;

            case 100:
                if (action == 1) {

                    if (counter > 0) {
                        counter--;
                    }

                } else if (action == 6) {

                    // Six labels show at once, so counter stops at labels.length - 6; with ten
                    // labels that is 4.
                    if (counter + 6 < labels.length) {
                        counter++;
                    }

                }
                break;

        }

    }


    private void moveCursor(int keyCode) {
        // No steering happens while unitAction[0] is 101 or 70. Action 70 is the move started by
        // '1' or '3' below.
        if (unitAction[0] == 101 || unitAction[0] == 70) {
            return;
        }

        switch (keyCode) {
            case 2:


                // The first press against the facing direction only turns the actor. A second
                // press while already in action 12 that way switches to action 20 for 10 ticks.
                if (actorDir[0] == 1) {
                    actorDir[0] = 2;
                    actorTimer[0] = 0;
                    return;
                }

                if (unitAction[0] == 12 && actorFlags[0] == 2) {
                    unitAction[0] = 20;
                    actorTimer[0] = 10;
                    return;
                }

                findPendingUnit();

                actorDir[0] = 2;
                actorFlags[0] = 2;
                break;


            case 8:
                if (actions[0] == 11) {
                    break;
                }

                // FIRE tries tryBlock only on screen 18 with at least one itemCounts[4], or when
                // the slot at enemyCount + 2 is in action 31. A false result, or no try at all,
                // goes to checkTurnEnd.
                if (state == 18) {

                    if (itemCounts[4] > 0) {
                        if (!tryBlock(0)) {
                            checkTurnEnd();
                            return;
                        }
                    } else {
                        checkTurnEnd();
                        return;
                    }
                } else if (unitAction[enemyCount + 2] == 31) {

                    if (!tryBlock(0)) {
                        checkTurnEnd();
                        return;
                    }
                } else {
                    checkTurnEnd();
                    return;
                }
                break;
            case 6:

                if (unitAction[0] == 52 || unitAction[0] == 54) {

                    unitAction[0] = 53;
                    actorTimer[0] = 5;
                    actions[0] = 17;
                } else if (unitAction[0] == 21) {

                    unitAction[0] = 53;
                    actorTimer[0] = 5;
                    actions[0] = 17;
                } else {
                    // crateIndex below 0 means nothing is held. Holding a crate picks action 13
                    // instead of 12.
                    if (crateIndex < 0) {
                        unitAction[0] = 12;
                    } else {
                        unitAction[0] = 13;
                    }

                    actorTimer[0] = 4;
                    actorFlags[0] = 4;

                }
                break;
            case 1:
                // Up while in action 13 after a previous up (actorFlags[0] 3) becomes action 35.
                if (unitAction[0] == 13 && actorFlags[0] == 3) {
                    unitAction[0] = 35;
                    actorTimer[0] = 7;
                    actorFlags[0] = 0;
                    return;
                }

                if (unitAction[0] == 52 || unitAction[0] == 53) {

                    unitAction[0] = 54;
                    actorTimer[0] = 5;
                    actions[0] = 1;
                    actorHitFlag[0] = 4;
                } else if (unitAction[0] == 21) {

                    unitAction[0] = 54;
                    actorTimer[0] = 5;
                    actions[0] = 1;
                    actorHitFlag[0] = 4;
                } else {
                    if (crateIndex < 0) {
                        unitAction[0] = 12;
                    } else {
                        unitAction[0] = 13;
                    }

                    actorTimer[0] = 4;
                    actorFlags[0] = 3;

                }
                break;

            case 5:
                if (actorDir[0] == 2) {
                    actorDir[0] = 1;
                    actorTimer[0] = 0;
                    return;
                }

                if (unitAction[0] == 12 && actorFlags[0] == 1) {
                    unitAction[0] = 20;
                    actorTimer[0] = 10;
                    return;
                }
                findPendingUnit();
                actorDir[0] = 1;
                actorFlags[0] = 1;
                break;
            case 51:
            case 49:
                if (actions[0] == 11) {
                    break;
                }

                // '1' and '3' cost 400 of baseStats[1], work only on screen 18, and are refused
                // while actorHeight[0] is above 0.
                if (state == 18 && baseStats[1] >= 400) {

                    if (actorHeight[0] > 0) {
                        break;
                    }

                    if (state == 18) {
                        baseStats[1] -= 400;
                    }

                    unitAction[0] = 70;
                    actorTimer[0] = 20;
                    actorHitFlag[0] = 0;
                }
                break;
        }


    }


    /**
     * Only FIRE does anything here. deathCounter (0..7) selects the entry through itemTypes, so
     * itemTypes needs at least 8 entries, each a valid itemCounts index (0..9). Each purchase
     * spends one bestScores[3].
     */
    private void useItem(int keyCode) {
        switch (keyCode) {
            case 8:
                if (bestScores[3] > 0) {

                    // At 10 or more of an item, only entries 5 and 6 still act. They refill health
                    // or baseStats[1] to the cap, and charge nothing when already full.
                    if (itemCounts[itemTypes[deathCounter]] >= 10) {

                        if (deathCounter == 5) {
                            if (unitHealth[0] < baseStats[0]) {
                                bestScores[3]--;
                                unitHealth[0] = baseStats[0];
                                lastReward = 37;
                            }

                        } else if (deathCounter == 6) {

                            if (baseStats[1] < baseStats[2]) {
                                bestScores[3]--;
                                baseStats[1] = baseStats[2];
                                lastReward = 38;
                            }

                        }

                    } else {

                        bestScores[3]--;


                        lastReward = itemTypes[deathCounter];

                        // lastReward keeps the item type only for the first copy of types 3 to 7;
                        // in every other case it is 0.
                        if (lastReward < 3 || lastReward > 7 || itemCounts[itemTypes[deathCounter]] > 0) {
                            lastReward = 0;
                        }

                        itemCounts[itemTypes[deathCounter]]++;
                        if (itemTypes[deathCounter] == 1) {
                            unitHealth[0] += 100;
                            if (unitHealth[0] > baseStats[0]) {
                                unitHealth[0] = baseStats[0];
                            }

                        } else if (itemTypes[deathCounter] == 2) {
                            baseStats[1] += 100;
                            if (baseStats[1] > baseStats[2]) {
                                baseStats[1] = baseStats[2];
                            }

                        }
                        computeLimits();

                    }

                } else {

                    // With nothing left to spend, a dialog opens once, and repeated FIRE does not
                    // reopen it.
                    if (!dialogOpen) {
                        dialogOpen = true;
                        setTouchPoint(noValue, ACTION_NEXT);
                    }
                }
                // initStats runs after every FIRE, whether or not anything was bought.
                initStats();
                break;
            default:
                break;
        }
    }


    /**
     * Prepares the level for the current difficulty and enters screen 17, clearing menuIndex and
     * activeSlot first.
     */
    private void startLevel() {
        menuIndex = -1;
        activeSlot = -1;
        // energy2 is -1 only after screen 31 is left with ACTION_EXIT, and it forces difficulty
        // back to 0.
        if (energy2 == -1) {
            difficulty = 0;
        }
        if (difficulty == 0) {
            energy2 = difficulty + 1;
        }


        System.out.println("level = " + energy2);

        // In mode 10, a difficulty above 5 (the 999 value) ends the run. Progress is cleared,
        // stats are refilled, and play returns to screen 2 without starting a level. So in this
        // mode difficulty is 0..5 when it indexes levelBytes below.
        if (gameMode == 10 && difficulty > 5) {
            difficulty = 0;
            energy[0] = 0;
            unitHealth[0] = baseStats[0];
            baseStats[1] = baseStats[2];
            saveRecords();
            changeState(0, 2);
            return;
        }

        if (gameMode == 20) {
            // In mode 20, the value grows with each lap: bonusCount 0 gives 20, 1 gives 25, and 16
            // would give 100, which is capped at 99.
            scoreDigits[0] = 5 * (bonusCount + 1) + 15;
            if (scoreDigits[0] > 99) {
                scoreDigits[0] = 99;

            }
        } else {
            scoreDigits[0] = levelBytes[difficulty];
        }

        resetLevel();

        saveRecords();

        changeState(-1, 17);


    }


}
