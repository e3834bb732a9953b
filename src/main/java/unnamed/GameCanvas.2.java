package unnamed;

import com.cv.sms.SmsFeeApi;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas  implements Runnable
{
    public Scene scene;
    private OrganMech midlet;  
    private Thread gameThread = null;
    private int state;
    private int fromState;
    private int backScreen;
    private int layoutY = 0;
   
    private int bonusTimer = 0;
    private int scrollX = 0;
    private int offsetY = 0;
    private int colorIndex = 0;
    private int bottomBound = 0;
    private int scrollLimit = 0;
    private int bonusTimer2 = 0;
    private int menuOffsetY = 0;
      
    private int difficulty = 0;
    private int enemyCount = 0;
    private int activeUnit = 0;
    private int lastRow = 0;
    private int pendingMenu = 0;
    private int dragOffset = 0;
    private int crateIndex = -1;
    private int frameCounter = 0;
    private int menuRow = 0;
    private int confirmPending = 0;
    private int pageIndex = 0;
    private int pauseMenuIndex = 0;
    private int creditLines = 0;
    private int levelWidth = 0;
   
    private int scoreLength = 0;
    private int savedScrollY = 0;
    private int coins = 0;
   
    private int bonusCount;
   
    private int dialogResult = 0;

    public Image backImage = null;
    public Image barImage = null;
    public Image iconImage = null;

    private String[] loadedLines = null;
   
    private Image titleImage = null;
    private Image helpImage = null;

    private Image barImages[] = new Image[5];
    public boolean running = true;
    public String message;

    public OrganMech mech;
   
    public GameListener gameListener;
    private int blinkPhase[] = new int[2];
    private int energy[] = new int[2];
    private int slotIndex[] = new int[2];
    private int gameMode;
    private int bonusCounts[] = new int[2];
    
    private int bestScores[] = new int[4];
    private int timers[] = new int[10];
    private int baseStats[] = new int[5];
    private int itemCounts2[] = new int[5];
    private int animFrames[] = new int[13];
    private int itemCounts[] = new int[10];
    private int dropTable[] = new int[8];
    private int backgroundPos[] = new int[14];

    private int currentRound;
    private int layerX[] = new int[18];
    private int columnIndex[] = new int[18];
    private int powerTable[] = new int[6];
    private int columnWidths[] = new int[10];
    private int pairTable[] = new int[10];
   
    private int drawOrder[] = new int[10];
   
    private int actorState[] = new int[10];
   
    private int unitX[] = new int[10];
    private int unitAction[] = new int[10];
   
    private int actorTimer[] = new int[10];
   
    private int actions[] = new int[10];
   
    private int unitHealth[] = new int[10];
   
    private boolean bestReached = false;
    private String emptyText = "";
    private String creditText = "";
    private String displayText = "";
    private String infoText = "";
    private String messageLines[] = new String[7];
    private boolean busy = false;
   
    private boolean inGame = false;
    public boolean paused;
    private int noValue = -1;
    private int ACTION_IDLE = 0;
    private int ACTION_SHOW = 1;

    private int ACTION_MENU = 3;
    private int ACTION_PLAY = 4;
    private int ACTION_NEXT = 5;
    private int ACTION_PAUSE = 6;
    private int ACTION_EXIT = 7;
    private int ACTION_CONFIRM = 8;

    /**
     * Cleanup runs through destroyApp first; notifyDestroyed then tells the MIDP runtime the
     * MIDlet has ended, since the runtime does not call destroyApp on a self-initiated exit.
     */
    private void exitApp()
    {
        midlet.destroyApp(false);
        ((MIDlet) midlet).notifyDestroyed();
    }

    private void openSiteAndExit()
    {
        try
        {
            ((MIDlet) midlet).platformRequest("http://wap.publisher.example");
        }
        catch (Exception exception)
        {
        }
        // The app exits whether or not platformRequest succeeded, because its failure is swallowed
        // above.
        midlet.destroyApp(false);
        ((MIDlet) midlet).notifyDestroyed();
    }

    /**
     * Returns the stored coin count from record 1 of "GameBean", creating that record as "0" on
     * first use. Any store or parse failure yields 0.
     */
    private int loadCoins()
    {
        try
        {
         
            scene.openStore("GameBean");
            
            if (!scene.hasRecord(1))
            {
               
                scene.writeRecord(1, "0");
            }
            String s = scene.readRecord(1);
           
            scene.closeStore();
           
            return Integer.parseInt(s);
        }
        catch (Exception exception)
        {
        }
        return 0;
    }

    /**
     * When running, the amount goes to chargeCoins. Otherwise it is added to the stored total,
     * capped at 5000; for example, 4900 stored plus 300 saves 5000.
     */
    private void addCoins(int i)
    {
        if (running)
        {
            chargeCoins(i);
        } else
        {
            try
            {
                coins = i + loadCoins();
                if (coins > 5000)
                {
                    coins = 5000;
                }
                scene.openStore("GameBean");
                scene.writeRecord(1, String.valueOf(coins));
                scene.closeStore();
            }
            catch (Exception _ex)
            {
            }
        }
    }

    private void resetCoins()
    {
        try
        {
            scene.openStore("GameBean");
            scene.writeRecord(1, String.valueOf(0));
            scene.closeStore();
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Falls back to the default when the property is missing, empty or unreadable.
     */
    private String getAppPropertyOr(String s, String s1)
    {
        String s2 = "";
        try
        {
            s2 = ((MIDlet) midlet).getAppProperty(s);
        }
        catch (Exception _ex)
        {
        }
        if (s2 != null && s2.length() > 0)
        {
            return s2;
        } else
        {
            return s1;
        }
    }

    /**
     * The last field is encodeAmount of the current coin count. changeState(-1, 102) keeps
     * fromState but still moves to state 102.
     */
    private void sendDefaultOrder()
    {
        loadedLines = null;
        sendPayment((new StringBuffer("544,")).append(getAppPropertyOr("ApplicationID", "YOUR_APPLICATION_ID")).append(",1,0003,,")
                .append(encodeAmount(coins)).toString());
        changeState(-1, 102);
    }

    private void sendOrder(String order)
    {
        loadedLines = null;
        // sendSms sends this field, so it has to be set before sendPayment starts its thread.
        message = order;
        sendPayment((new StringBuffer("544,")).append(getAppPropertyOr("ApplicationID", "YOUR_APPLICATION_ID")).append(",1,")
                .append(order).append(",,").toString());
    }

    /**
     * Runs on a worker thread. dialogResult stays -1 until this finishes, then becomes 1 on
     * success or 13 on any exception.
     */
    private void sendSms()
    {
        
        try
        {
            SmsFeeApi api = mech;
			String msg = message;
			api.a(msg, 1);
            dialogResult = 1;
            return;
        }
        catch (Exception _ex)
        {
        } 
        dialogResult = 13;
    }

    /**
     * dialogResult is -1 while a send is in flight, and callers poll it. Both paths send on a new
     * thread so the UI thread does not block.
     */
    private void sendPayment(String s)
    {
        dialogResult = -1;
        if (running)
        {
            (new Thread()
            {

               
                public final void run()
                {
                    sendSms();
                }

            }

            ).start();
            System.out.println("send end");
            // The canvas is made current again right after the send thread starts.
            OrganMech.display.setCurrent(this);
            return;
        }
        if (gameListener == null)
        {        
            
            gameListener = new GameListener();
           
        
        }
      
        gameListener.request = s;        
        dialogResult = -1;
         (new Thread()
         {
             public final void run()
             {
                 dialogResult = gameListener.send();
             }
         }
        ).start();
        try
        {
            // The short sleep only gives the send thread a head start. The logged dialogResult may
            // still be -1.
            Thread.sleep(100L);
        }
        catch (Exception _ex) { }
 
        System.out.println((new StringBuffer("send: ")).append(s).append(",payresult = ").append(dialogResult).toString());
    }

    public final void startGame(OrganMech initmidlet)
    {
       midlet = initmidlet;
       initLanguages();
       state = 0;
       Display.getDisplay(initmidlet).setCurrent(this);
        
       try
        {
            // The game loop thread is created only once, so calling this again just resets state
            // and the display.
            if (gameThread == null)
            {
                bonusTimer = 70;
                gameThread = new Thread(this);                
                gameThread.start();
            }
        }
        catch (Exception _ex)
        {
        }        
    }

    /**
     * itemCounts[9] is used as the loop index below. After the loop, itemCounts[8] holds the total
     * and itemCounts[9] is 8.
     */
    private void initGame()
    {
       changeState(0, 0);
       this.repaint();
       messageLines[0] = "";
       itemCounts[9] = 1;
       itemCounts[8] = 0;
       itemCounts[9] = 1;
        // itemCounts[8] becomes the sum of itemCounts[1..7]
        while (itemCounts[9] < 8)
        {
            itemCounts[8] += itemCounts[itemCounts[9]];
            itemCounts[9]++;
        }
      
        prepareGame();
        resetLevel();
    }

     public final void showNotify()
    {
        paused = false;
        // On return to the foreground, state 1 moves on to 2, and states 18 to 20 move on to 21.
        if (state == 1)
        {
            changeState(-1, 2);
        } else if (state >= 18 && state < 21)
        {
            changeState(-1, 21);
        }
        this.repaint();
    }
 
    private void resetLevel()
    {
        itemCounts2[0] = 0;
        itemCounts2[1] = 0;
        itemCounts2[2] = 9;  
        itemCounts2[3] = 32;
        // 128 + 32 = 160.
        itemCounts2[4] = 128 + itemCounts2[3];
        
        // A depleted unit 0 is restored to 1000 health, and baseStats[1] is reset from
        // baseStats[2].
        if (unitHealth[0] <= 0)
        {
            unitHealth[0] = 1000;
            baseStats[1] = baseStats[2];
        }
    
        if (gameMode == 20)
        {
            enemyCount = 7;
        } else
        {
            enemyCount = 6;
        }
        activeUnit = enemyCount;
        // Six enemies give activeUnit 6 and lastRow 7. Mode 20 uses seven enemies.
        lastRow = enemyCount + 1;  
            
        for(int i = 0; i < 10; i++) {
            actorState[i] = 0;
            initActor(i);
         }
        
        slotIndex[0] = 0;
        dragOffset = 0;
            
        // Fewer bonuses mean a longer timer. For example, bonusCounts[0] = 2 gives (5 - 2) * 30 +
        // 20 = 110.
        bonusTimer = (5 - bonusCounts[0]) * 30 + 20;
        initStats();
        
        itemCounts[0] = 0;       
        pendingMenu = 0;
        crateIndex = -1;
        layoutY = 43;
        offsetY = 10;
        if (gameMode == 20)
        {
            difficulty = currentRound;
            // With bonusCount 0 and difficulty 0 this is 360 + 60 = 420, then 540 after the next
            // line adds 120.
            timers[0] = 90 * 4 + bonusCount * 25 + difficulty * 30 + 60;
            timers[0] += 90 * 4 / 3;
        } else
        {
            if (bestReached || difficulty != 999)
            {
                difficulty = energy[0];
            }
            timers[0] = 0;
        }
        // difficulty 999 maps to palette[3], since 999 % 6 = 3.
        colorIndex = palette[difficulty % 6];
        scrollLimit = colorIndex - 128;
        // 43 + 57 = 100.
        bottomBound = layoutY + 57;

        blinkPhase[0] = 1;
        blinkPhase[1] = 1;
        // Only the first 13 of the 14 entries are cleared.
        for (int i = 0; i < 13; i++)
        {
            backgroundPos[i] = 0;
        }        
        
        if (gameMode == 20)
        {
            // Nine fixed columns alternate widths of 90 and 10, spaced 16 apart from 0 to 128.
            for (int i = 0; i < 9; i++)
            {
                if (i % 2 == 1)
                {
                    columnWidths[i] = 10;
                } else
                {
                    columnWidths[i] = 90;
                }
                layerX[i] = i * 16;
               columnIndex[i] = i;
            }            
        }
        else
        {
            for (int i = 0; i < itemCounts2[2]; i++)
            {
                layerX[i] = i * 16;
                columnIndex[i] = i % 9;
            }

            for (int i = 0; i < 10; i++)
            {
                // Widths above 50 get pair value 2 and the rest get 3.
                columnWidths[i] = randomRange(5, 90);
                if (columnWidths[i] > 50)
                {
                    pairTable[i] = 2;
                } else
                {
                    pairTable[i] = 3;
                }
            }
        }
        // For difficulty 999 no actors are placed and the drop and power tables are left as they
        // were.
        if (difficulty == 999)
        {
            return;
        }
        for (int i = 0; i < enemyCount; i++)
        {
            if (i == 0)
            {
                actorState[0] = 10;
            } else
            {
               actorState[i] = randomActorState();
            }
            initActor(i);
        }
        // This depends on initActor(0) having just positioned unit 0.
        scrollX = unitX[0] - 30;
        // enemyCount + 2 entries are filled, which is at most 9 of the 10 slots.
        for (int i = 0; i < enemyCount + 2; i++)
        {
            drawOrder[i] = i;
        }
        dropTable[0] =4;
        dropTable[1] =10;
        dropTable[2] =10;
        dropTable[3] =10;
        dropTable[4] =10;
        dropTable[5] =10;
        dropTable[6] =10;
        dropTable[7] =10;
        computeLimits();
        for (int i = 0; i < 6; i++)
        {
            // A 10% markup, then in mode 10 a further 10% per energy[1] level below 6. For
            // example, price 50 gives 55, and with energy[1] = 3 it gives 55 * 130 / 100 = 71.
            powerTable[i] = prices[i] * 110 / 100;
            if (gameMode == 10 && energy[1] < 6)
            {
                powerTable[i] *= 100 + 10 * energy[1];
                powerTable[i] /= 100;
            }
        }

    }   

    /**
     * previousState -1 leaves fromState unchanged. nextState -1 skips the switch and leaves state
     * and frameCounter as they were. Text buffers and touch points are always cleared, so each
     * case must set its own.
     */
    private void changeState(int previousState, int nextState)
   { 
       creditText = "";
        displayText = "";
        infoText = "";     
        int i;
        for (i = 0; i < 7; i++)
        {
            messageLines[i] = "";
        }
        
        System.gc();
        // busy stays true until the new state is fully set up.
        busy = true;
        if (previousState != -1)
        {
            frameCounter = 0;
            fromState = previousState;
        }
        System.out.println((new StringBuffer("nextpstate = ")).append(nextState).toString());
        setTouchPoint(noValue, noValue);
       
        if (nextState != -1)
        {
            switch (nextState)
            {
            case 18: // '\022'
                // This restores the bonusTimer that state 7 saved before adding 30 to it.
                if (savedScrollY > 0)
                {
                    bonusTimer = savedScrollY;
                    savedScrollY = 0;
                }
                // Image set 2 is reloaded only when coming back from states 17, 32 or 7.
                if (state == 17 || state == 32 || state == 7)
                {
                    loadImages(2);
                }
                setTouchPoint(ACTION_IDLE, noValue);
                     
                break;

            case 1: // '\001'            
                if (titleImage != null)
                {
                    titleImage = null;
                }
                if(helpImage == null){    
                     loadImages(0);
                }              
                bonusTimer2 = 0;
                menuOffsetY = 0;
                gameMode = 10;
                // 999 marks the final stage and must survive a restart.
                if (difficulty != 999)
                {
                    difficulty = energy[0];
                }
                inGame = true;
                resetLevel();
                setTouchPoint(ACTION_IDLE, ACTION_IDLE);
                
                if (bonusCounts[1] == 0 || bonusCounts[1] != 1) {
                }
               
                    break;

            case 6: // '\006'
            case 2: // '\002'
            case 8: // '\b'               
                inGame = false;
                // Image set 1 is loaded for state 8 unless we came from state 7 or it is already
                // loaded.
                if (this.state != 7 && nextState == 8)
                {
                    if (barImages[0] == null)
                    {
                        loadImages(1);
                    }
                }               
 
                setTouchPoint(ACTION_SHOW, ACTION_PLAY);
                break;

            case 7: // '\007'
                // State 18 restores this value later, so the extra 30 only lasts while state 7 is
                // shown.
                savedScrollY = bonusTimer;
                bonusTimer += 30;
                if (fromState == 1)
                {
                    
                    loadImages(1);
                }
                setTouchPoint(noValue, ACTION_NEXT);
                break;

            case 26: // '\032'
                // backScreen records where to return to after this screen.
                backScreen = state;
                splitDigits();
                setTouchPoint(noValue, ACTION_NEXT);
                break;

            case 15: // '\017'
                creditLines = wrapText(messages[89], true, 108);
                creditText = emptyText;
                 break;
            case 3: // '\003'
            case 23: // '\027'
                confirmPending = 0;
                setTouchPoint(ACTION_SHOW, ACTION_NEXT);
                break;

            case 25: // '\031'
                pauseMenuIndex = 0;
                setTouchPoint(ACTION_SHOW, ACTION_NEXT);
                break;

            case 4: // '\004'
            case 24: // '\030'
                scoreLength = wrapText(messages[88], true, 124);
                infoText = emptyText;
                setTouchPoint(ACTION_PAUSE, ACTION_EXIT);
                break;

            case 101: // 'e'
            case 100: // 'd'
                backScreen = state;
                setTouchPoint(ACTION_SHOW, ACTION_NEXT);
                break;

            case 16: // '\020'
                animFrames[6] = 112;
                animFrames[5] = 0;
                if (gameMode == 10)
                {
                    if (difficulty != 999)
                    {
                        difficulty = energy[0];
                    }
                } else
                {
                    difficulty = (currentRound);
                }
                if (difficulty == 999)
                {
                    bestReached = true;
                    // These split values into decimal digits for display. For example, timers[7] =
                    // 754 is 12 minutes 34 seconds, which gives digits 1, 2, 3, 4.
                    animFrames[9] = bestScores[0] / 10;
                    animFrames[10] = bestScores[0] % 10;
                    timers[3] = timers[8] / 10;
                    timers[4] = timers[8] % 10;
                    timers[5] = timers[7] / 60 / 10;
                    timers[6] = timers[7] / 60 % 10;
                    timers[1] = timers[7] % 60 / 10;
                    timers[2] = timers[7] % 60 % 10;
                    splitDigits();
                    timers[9] = randomRange(0, 6);
                    int j; 
                    // Total time j ranks from 5 below 4000 down to 0 at 8000 or more. This
                    // replaces the random value set just above.
                    if ((j = timers[8] * 3600 + timers[7]) < 4000)
                    {
                        timers[9] = 5;
                    } else
                    if (j < 5000)
                    {
                        timers[9] = 4;
                    } else
                    if (j < 6000)
                    {
                        timers[9] = 3;
                    } else
                    if (j < 7000)
                    {
                        timers[9] = 2;
                    } else
                    if (j < 8000)
                    {
                        timers[9] = 1;
                    } else
                    {
                        timers[9] = 0;
                    }
                    bestScores[3] += timers[9];
                    // The accumulated rank is capped at 99.
                    if (bestScores[3] > 99)
                    {
                        bestScores[3] = 99;
                    }
                }
                break;
            
            case 17: // '\021'
               state = 17;                
                break;

            case 21: // '\025'
                pauseMenuIndex = 0;
                setTouchPoint(ACTION_SHOW, ACTION_PLAY);
                break;

            case 9: // '\t'
                pageIndex = 0;
                wrapText(new StringBuffer(String.valueOf(messages[65])).append(messages[66]).append(messages[67]).append(" &").toString(), false, 124);
                messageLines[0] = emptyText;
                backScreen = state;
                setTouchPoint(noValue, ACTION_NEXT);
                break;

            case 5: // '\005'
            case 22: // '\026'
                backScreen = state;
                pageIndex = 0;
                wrapText(new StringBuffer(String.valueOf(messages[65])).append(messages[66]).append(messages[67]).append(" &").toString(), false, 124);
                messageLines[0] = emptyText;
                setTouchPoint(noValue, ACTION_NEXT);
                break;
               case 29: // '\035'
                saveRecords();
                animFrames[0] = 0;
                setTouchPoint(ACTION_MENU, noValue);
                break;

            case 31: // '\037'
                // timers[7] holds the elapsed time within the hour and timers[8] counts the whole
                // hours.
                timers[7] += timers[0];
                if (timers[7] > 3600)
                {
                    timers[8]++;
                    timers[7] -= 3600;
                }
                timers[0] = 0;
                setTouchPoint(ACTION_PAUSE, ACTION_EXIT);
                break;

            case 32: // ' '
                actions[0] = 10;
                unitAction[0] = 0;
                actorTimer[0] = 0;
                // falls through

            case 102: // 'f'
                // State 32 falls through to here, so both states return to state 2.
                backScreen = 2;
                setTouchPoint(ACTION_SHOW, ACTION_NEXT);
                break;

            default:
                break;
        }

        frameCounter = 0;
        state = nextState;
        // In mode 10, the confirm touch point is set only when difficulty is not 999. The stage
        // text is chosen by difficulty, and an unlisted value gets no text.
        if (state == 16)
        {
            if (gameMode == 10)
            {
                if (difficulty != 999)
                {
                   
                    setTouchPoint(ACTION_CONFIRM, noValue);
                }
                menuRow = 0;
                switch (difficulty)
                {
                default:
                    break;

                case 0: // '\0'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[73]).toString(), false, 124);
                    break;

                case 1: // '\001'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[68]))).append(messages[75]).toString(), false, 124);
                    break;

                case 2: // '\002'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[78]).toString(), false, 124);
                    break;

                case 3: // '\003'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[80]).toString(), false, 124);
                    break;

                case 4: // '\004'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[83]).toString(), false, 124);
                    break;

                case 5: // '\005'
                    levelWidth = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[85]).toString(), false, 124);
                    break;

                case 999: 
                    levelWidth = wrapText(messages[91], false, 124);
                    break;
                }
                displayText = emptyText;
            } else
            {
               
                // In modes other than 10, the result screen always offers confirm.
                setTouchPoint(ACTION_CONFIRM, noValue);
               
            }
        }
    }

    // Cleared only after state and its text are in place.
    busy = false;
   }

    public static String messages[];
   
    private static final int palette[];
    private static final byte prices[];
    private static final int paletteValA[];
    private static final int paletteValB[];
    private static final int paletteValC[];
    private static final int paletteKeyB[];
    private static final int paletteKeyC[];
    private static final int costTable2[];
    private static final int paletteValG[];
    public static final String labels2[];

    public int frame = 0;
}
