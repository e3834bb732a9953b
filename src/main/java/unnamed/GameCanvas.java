/*
 * Runs a side-scrolling brawler on a full-screen canvas. startGame starts a worker thread that
 * loads packed resources and then loops forever: each tick it sleeps 10 ms plus tickDelay,
 * advances the logic of the screen number held in state, and calls repaint. keyPressed maps keys
 * to directions and FIRE, then either drives the player through controlPlayer or hands soft-key
 * and menu choices to dispatchEvent. Every screen switch goes through changeState, which clears
 * text buffers and soft keys and raises busy so the loop and paint skip work until it finishes.
 * Units live in parallel arrays indexed by slot, are advanced by updateEntities according to their
 * unitAction code, and get a new action from decideAction when their timer runs out. Progress is
 * packed into 31 ints by saveData and loadData, a separate store keeps a coin balance, and paid
 * actions run sendPayment on a background thread whose outcome paint reads back from dialogResult.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements Runnable so this same object is the body of the game thread that startGame creates.
 * Game logic runs on that thread, while keyPressed, keyReleased, showNotify and paint are called
 * by the platform, and all of them share the fields below without locks.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Used only for the coin balance, held as record 1 of the "GameBean" store. The constructor
     * creates it before calling loadCoins, which needs it.
     */
    public Scene scene;

    //Game监听器

    public GameListener game;
    /**
     * Index of the first label drawn on screen 100. keyPressed keeps it between 0 and
     * labels.length - 6 so that the six visible rows never run past the array.
     */
    private int labelScroll = 0;
    /**
     * Coin balance appended to labels[0] on screen 100 and encoded into the default upload order.
     * It is read from the local store or through Session, depending on running.
     */
    private int coins = 0;
    private int tickCount = 0;
    private int frameStep;
    /**
     * Level-start counter behind the clear reward. -1 makes startLevel restart at stage 0,
     * starting stage 0 sets it to 1, and each finished level adds one before paying 50 * (runLevel
     * - 1). So the first clear after a fresh start raises it to 2 and pays 50.
     */
    private int runLevel = 0;
    private String restoreHint = "按*键恢复体力和怒气值。";
    private int hintTimer = 0;
    private int hintIndex = -1;
    private int panelHeight = 44;

    /**
     * Chooses between two coin and payment paths. When true, initMidlet sets up Session and mech,
     * coins go through Session, and sends run sendSms. When false, coins are kept in the local
     * store and sends go through a GameListener.
     */
    public boolean running = true;
    /**
     * Charge amount inserted into the fee notices and into labels. It is fetched once in
     * initMidlet.
     */
    public String feeAmount;
    public String feeText;

    /**
     * Set in initMidlet only when running. sendSms calls it, and any exception there, including
     * one caused by a null value, turns into result 13.
     */
    public OrganMech mech;
    /**
     * Rebuilt in initMidlet so that its second line can contain feeAmount. paintLabels appends the
     * coin count to entry 0 only.
     */
    private static String[] labels;
    private static final String[] moreGamesLines = {"更多精彩游戏请", "访问星光游戏：", "wap.starlight.example", "WEB请访问：", "www.starlight.example"};
    // 数字到字母的对照表
    private static final String[] keyChars = {"g", "a", "m", "e", "p", "o", "i", "n", "t", "s"};
    private String[] textLines = null;
    private String[] pageLines = null;

    /**
     * Base health per regular enemy kind, with rows indexed by unitKind - 31. Column 0 is the base
     * for kinds 31..33, column 1 the base for kinds 34..36, and column 2 is added once per
     * storyProgress[1] level. Row 6, column 0 is the boss base used by kinds 20 and 23. Example:
     * kind 34 at storyProgress[1] 0 gets (350 + 0) * 110 / 100 = 385.
     */
    private static final int[][] enemyHealth = {
            {
                    60, 0, 60
            },
            {
                    100, 0, 100
            },
            {
                    150, 0, 150
            },
            {
                    0, 350, 250
            },
            {
                    0, 475, 300
            },
            {
                    0, 300, 200
            },

            { 1600, 500, 1000 }
    };
    /**
     * Experience needed to leave each level, read by initStats at index levelStats[0] - 1. There
     * are 50 entries, and because initStats only reads it while the level is below 50, index 48
     * (3890) is the last one used.
     */
    private static final int[] levelExp = {10, 30, 50, 70, 90, 110, 135, 160, 200, 220, 250, 290, 350, 420, 470, 515, 555, 600, 645, 700, 750,
            830, 870, 910, 1070, 1150, 1230, 1310, 1490, 1550, 1800, 1930, 2080, 2190, 2270, 2380, 2430, 2510, 2690, 2800, 2950, 3130, 3210, 3390, 3470, 3550, 3630, 3710, 3890, 4000};
    /**
     * World width in pixels per stage, read at currentStage % 6. fieldWidth, scrollLimit (width -
     * 128) and the player's start x (half the width) all come from it. For example, stage 0 gives
     * a 2600-pixel field, a scroll limit of 2472 and a start at 1300.
     */
    private static final int[] stageWidths = {2600, 800, 1800, 1000, 1000, 1000};
    /**
     * Shake offsets read by drawScene at index quakeTimer or verticalQuakeTimer while each counts
     * down toward 1, so index 0 is not read. Entries 1..10 add up to 0, so a full 10-tick shake
     * leaves the camera where it began unless clampCamera cut a step. A 5-tick shake (entries 5
     * down to 1) nets -1 pixel.
     */
    private static final int[] offsetTable = {100, -1, 2, -1, 1, -2, 4, -5, 7, -6, 1};
    /**
     * Maps skill menu rows 0..6 to itemCounts indices. Rows 0..4 are the five techniques (items
     * 3..7). Rows 5 and 6 map to items 1 and 2, the health and spirit levels, which buySkill turns
     * into full refills once they reach 10.
     */
    private static final byte[] skillOrder = {3, 4, 5, 6, 7, 1, 2};
    /**
     * Base damage the regular enemies deal, at index unitKind - 31. resetLevel scales it by 110%
     * (and by difficulty in story mode) into powerTable, which damagePlayer reads.
     */
    private static final byte[] enemyPower = {4, 3, 6, 5, 7, 12};
    /**
     * Kills needed to finish each story stage, indexed by currentStage 0..5. Mode 20 computes its
     * own count from lapCount in startLevel.
     */
    private static final byte[] stageKills = {20, 30, 10, 20, 25, 15};

    /**
     * The colour arrays below are passed to recolorImage in from/to pairs. Entry j of the first
     * array is replaced by entry j of the second, so each pair must have matching lengths.
     */
    static final int[] bossColorsStage1 = {3896576, 7504432};
    static final int[] bossColors = {3896576, 7504432};
    static final int[] bossColorsStage5 = {7667744, 8531806};
    static final int[] soldierColors = {13851904};
    static final int[] soldierColorsStage0 = {13565988};
    static final int[] soldierColorsStage2 = {29647};
    static final int[] robotColors = {6161433, 13244928};
    static final int[] robotColorsStage5 = {9586, 16074};
    static final int[] robotColorsStage4 = {6895360, 13278464};
    static final int[] fireColors = {7504432};
    static final int[] fireRecolor = {16749056};

    /**
     * hudImage, iconImage, titleFigure and highlightImage are taken from rawImages 0..3 at the
     * start of run. Each rawImages slot is cleared after the hand-off, so these fields are the
     * only references kept.
     */
    public Image hudImage = null;
    public Image titleImage = null;
    public Image panelImage = null;
    public Image overlayImage = null;
    public Image cursorImage = null;
    private int splashIndex = 0;
    private int splashStep = 1;
    /**
     * Set in startGame and used by exitApp, openSiteAndExit and getAppPropertyOr. This is a
     * different field from mech, which initMidlet sets only when running.
     */
    private OrganMech midlet;
    /**
     * Created once in startGame. A later call to startGame finds it set and does not start a
     * second loop.
     */
    private Thread gameThread = null;
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Taken from the first Graphics that paint receives and reused by every drawMirrored call
     * afterwards. Mirrored drawing therefore relies on paint having run at least once before.
     */
    private DirectGraphics directGraphics = null;
    private Image offscreenImage = null;
    private Image shadowImage = null;
    private Image menuImages[] = new Image[5];
    /**
     * Filled by loadImages(2) from 19 entries of the player resource. drawPlayer maps unit frames
     * 0..21 onto these indices, and index 18 is the repeated piece used by frames 20 and 21.
     */
    private Image[] playerImages = new Image[19];
    /**
     * loadImages fills indices 0..4. drawSoldier folds index 5 onto 4, so six unit frames share
     * five images.
     */
    private Image soldierImages[] = new Image[6];
    /**
     * Indices 0..4 come from title resource entries 13..17. drawScene and paintStageTitle draw 0
     * from the top of the screen and 1 along groundY, while drawEffectSprite reads 2 + its index
     * for hit sparks.
     */
    private Image[] effectImages = new Image[6];
    private Image spriteImages[] = new Image[19];
    private Image digitImages[] = new Image[5];
    private Image letterImages[] = new Image[5];
    /**
     * frames[1..13] come from title resource entries 0..12. frames[1] is the shared sprite sheet
     * for digits, shadows, arrows and frame corners, and drawSprite cuts cells out of it.
     */
    private Image frameImages[] = new Image[6];
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int targetX;
    private int targetY;
    private int originX;
    private int originY;
    private int limitLeft;
    private int limitRight;
    private int limitTop;
    private int limitBottom;
    private int hintX = 0;
    private int menuTop = 0;
    private int menuCount = 0;
    private int helpPage = 0;
    private int helpPageCount = 0;
    private int aboutPage = 0;
    private int storyIndex = 0;
    private int storyLine = 0;
    private int storyTimer = 0;
    private int stageIndex = 0;
    private int stageTimer = 0;
    private int comboCount = 0;
    private int maxCombo = 0;
    private int killCount = 0;
    private int level = 0;
    private int experience = 0;
    private int skillPoints = 0;
    private int timeLeft = 0;

    /**
     * Row selected on screen 6: 0 for story (gameMode 10), 1 for time mode (gameMode 20), 2 for
     * training. UP and DOWN wrap it with % 3.
     */
    private int modeIndex = 0;
    /**
     * World x of the view's left edge. drawScene keeps the player between 30 and 98 pixels from it
     * while following, and clampCamera limits it to -10..scrollLimit. The title and menus also
     * advance it so that the background scrolls.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    private int shakeTimer = 0;
    private int flashTimer = 0;
    private int blinkTimer = 0;
    private int fadeLevel = 0;
    /**
     * Counts resources loaded so far. paint draws nothing in state 0 until it reaches 6, and
     * loadTitleImages alone adds 5 + 22.
     */
    private int loadProgress = 0;
    private int loadStep = 0;
    private int waveIndex = 0;
    /**
     * Number of slots used for actors and enemies: 6, or 7 in mode 20. Slots up to enemyCount + 2
     * are touched, so with 7 the last one is 9, the final entry of the 10-element arrays.
     */
    private int enemyCount = 0;
    private int spawnTimer = 0;
    /**
     * Extra milliseconds slept per loop tick on top of 10. startGame starts it at 70, resetLevel
     * derives it from bonusCounts[0], and entering state 7 adds 30 until screen 18 restores the
     * saved value.
     */
    private int tickDelay = 0;
    private int itemIndex = 0;
    private int offsetX2 = 0;
    private int textOffsetY = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int speedLevel = 2;
    private int soundLevel = 0;
    private int pressedKey = 0;
    private int lastKey = 0;
    private int keyRepeat = 0;
    /**
     * Used as a pixel height in layouts, with fontSize + 6 as the text line pitch: 14 pixels at
     * the value 8. It is not passed to Font.getFont, whose size constants are separate.
     */
    private int fontSize = 8;
    private int textOffset = 0;
    private int[] heroPos = new int[2];
    private int[] heroSpeed = new int[2];
    private int[] bossPos = new int[2];
    private int[] bossSpeed = new int[2];
    private int[] colorRgb = new int[3];
    private int[] clipRect = new int[4];

    /**
     * [0] is the number of kills left in the stage. Every paint of the HUD splits it into
     * hundreds, tens and ones in [3], [2] and [1]. saveData stores [0] after clamping it to 0 or
     * more.
     */
    private int[] killsLeft = new int[9];
    /**
     * Indices 1..7 hold upgrade and technique levels (0..10). [8] holds their sum, and [9] is
     * reused as the loop index that rebuilds it, so [9] ends at 8 after every rebuild. Save slots
     * 11..19 store [0..8].
     */
    private int itemCounts[] = new int[10];
    private int[] itemPrices = new int[5];
    private int[] skillLevels = new int[6];
    private int[] skillCosts = new int[6];
    private int[] comboTable = new int[10];
    private int[] frameIndices = new int[13];
    private int[] frameDelays = new int[10];
    private int[] bulletData = new int[8];
    private int[] heroData = new int[11];
    private int[] bossData = new int[14];
    private int[] tileX = new int[18];
    private int[] tileY = new int[18];
    private int[] tileType = new int[18];
    private int[] effectData = new int[9];
    private int[] itemData = new int[12];
    /**
     * Staging copy of the 31 saved ints, in the slot order laid out in saveData. Slot 0 is always
     * written as 1000, and loadData reads back only slots 1..30.
     */
    private int[] saveData = new int[31];
    private int[] keyStates = new int[6];
    private int[] enemyX = new int[10];
    private int[] enemyY = new int[10];
    private int[] enemyType = new int[10];
    private int[] enemyState = new int[10];
    private int[] enemyFrame = new int[10];
    private int[] enemyHp = new int[10];
    private int[] enemyDir = new int[10];
    private int[] enemyTimer = new int[10];
    private int[] enemySpeedX = new int[10];
    private int[] enemySpeedY = new int[10];
    private int[] enemyTargetX = new int[10];
    private int[] enemyTargetY = new int[10];
    private int[] enemyAttack = new int[10];
    private int[] enemyFlash = new int[10];
    private int[] enemyDelay = new int[10];
    private int[] enemyActive = new int[10];
    private long[] keyTimes = new long[256];
    private boolean keyLocked = false;
    private boolean storyShown = false;
    /**
     * True until screen 26 has shown its one-time dialog. It is saved as slot 27 and reset to true
     * by resetData.
     */
    private boolean statusMenuHint = true;
    /**
     * Stored as slot 28 and reset to true by resetData. The only code here that touches it is save
     * and load.
     */
    private boolean vibrateOn = true;
    private boolean gameOver = false;
    private boolean firstRun = true;
    private String titleText = "";
    private String infoText = "";
    private String tipText = "";
    private String statusText = "";
    private String[] menuTexts = new String[7];
    private String inputText = "";
    private boolean loading = false;
    private boolean loaded = false;
    public boolean paintReady;
    /**
     * Splash drawn while state is -1. run drops it right after initGame.
     */
    private Image logoFirst;
    /**
     * Drawn by paint in state 0, which then sleeps 1600 ms inside that paint call. The loop clears
     * it on its first tick in state 1, so the delay recurs only while the logo screen lasts.
     */
    private Image logoSecond;
    /**
     * Caps the splash wait in run at 11 repaint cycles of 150 ms (countdown 10 down to 0), unless
     * something moves state off -1 first.
     */
    private static int countdown = 10;
    public byte[][] barData = new byte[7][];
    /**
     * Source cells in bossImages[2] for drawEffectSegment. barOffsets gives each cell's x and y in
     * the sheet (y shifts by 8 when mirrored), and barSizes gives the cell's width and height.
     */
    private static final byte[][] barOffsets = {
            {
                    0, 0
            },
            {
                    6, 0
            },
            {
                    14, 0
            },
            {
                    22, 0
            },
            {
                    22, 4
            },
            {
                    0, 4
            },
            {
                    0, 34
            }
    };

    private static final byte[][] barSizes = {
            {
                    6, 4
            },
            {
                    8, 8
            },
            {
                    8, 8
            },
            {
                    4, 4
            },
            {
                    4, 4
            },
            {
                    4, 4
            },
            {
                    11, 4
            }
    };
    /**
     * drawEffectSegment rewrites column 0 in place on every mirrored call, replacing it with
     * barSizes[i][0] minus the current value. Row 0 therefore alternates 2, 4, 2 across mirrored
     * calls, and only that method touches this table.
     */
    private static final byte[][] barLimits = {
            {
                    2, 1
            },
            {
                    4, 4
            },
            {
                    4, 4
            },
            {
                    2, 2
            },
            {
                    2, 2
            },
            {
                    2, 2
            },
            {
                    4, 1
            }
    };
    /**
     * -1 here means "no soft key" in setSoftKeys and "no screen yet" for state.
     */
    private int noValue = -1;
    private int stateZero = 0;
    private int stateOne = 1;
    private int stateTwo = 2;
    private int stateThree = 3;
    private int stateFour = 4;
    private int stateFive = 5;
    private int stateSix = 6;
    private int stateSeven = 7;
    private int stateEight = 8;
    private int stateNine = 9;
    /**
     * Current screen number. -1 is the splash, 0..32 are game screens, 100..103 the coin and
     * payment screens, and 200 the language menu. Screen 19 returns to previousState on the next
     * tick, and 20 passes through 19 first, so they freeze the fight for one or two ticks.
     */
    private int state = noValue;
    private int subState = noValue;
    private boolean stateChanged = false;
    /**
     * Text table addressed by index throughout the class: 0..4 main menu entries, 6..16 soft-key
     * labels, 17 loading text, 18..20 modes, 21..31 skill rows, 57 and 58 the dialog title and its
     * '&'-separated segments, 65..67 help text, 68..91 story, ending and confirmation texts. Texts
     * given to wrapText must contain an '&', which ends the scan.
     */
    public static String[] messages = new String[]{"开始", "积分换奖", "帮助", "关于", "退出", "", "开始", "菜单", "菜单", "选择", "返回", "返回", "确认", "是", "否", "开始", "继续", "载入中...", "情节模式", "时间模式", "训练模式", "特殊技", "继续游戏", "帮助", "关于", "退出", "", "生命+", "精神+", "退出", "生命恢复", "精神恢复", "开", "关", "速度", "声音", "重置数据", "状态", "关卡", "等级", "经验", "最大连击", "歼灭", "生命", "精神", "击打", "上", "下", "或", "继 续 ？", "时间", "等级", "技能点数", "游 戏 结 束", "恭 喜 过 关", "消 耗 时 间", "请点击任意键", "提示", "在游戏过程中进入 狼人状态菜单，请 点击*键 &在游戏过程中进入 狼人技能菜单，请 点击#键 &技能点数不够，请 继续努力升级，以 获得更多的技能点 数 &您完成训练模式了 么？如果您需要进 行更多的训练，请 按照顺序从主菜单 中选择“开始”－ “训练模式” &您只能在学会“狼 人掷”之后才能学 习“暴跳投” &", "移动:操作杆/2，4，6，8", "普通攻击：中间键/5", "特殊攻击1：", " 普通攻击+普通攻击+上", "特殊攻击2：", " 普通攻击+普通攻击+下", "快速移动:左/右快速连击两次", "全屏攻击:1，3", "暂停:左软键;切换菜单:上下键", "", "", "", "章节", "尾声", "主角：我是谁？这是什么地方？我为什么会在这里？你们是谁？ &", "士兵：快把他抓住，他已脱离了控制，他现在非常危险！ &",
            "主角：我一定要把这个邪恶的实验室 捣毁！ &", "博士：一定要把他抓住，因为他是我最 满意的设计 &", "博士：我一定要亲手将他销毁！ &", "主角：敌人越来越多，我要想办法快点逃脱这里！ &", "主角：这里应该是去往基地 的通路，我要快点从这里逃脱出去！ &", "主角：这里应该是去往基地的通路 &", "主角：我要快点从这里逃脱出去！ &", "士兵：快快捉住他！！！ &", "主角：我好像来过这里，啊！机器士兵！！！ &", "机器士兵：还想跑！！！ &",
            "主角：我想起来了，是你把我变成了这样，我不会让你得逞的，我要亲手摧毁这个地方！ &", "博士：你只是我设计的过时产品！ &", "博士：与我最新设计的变种机器人相比你不过是一堆废铁！ &", "请注意此操作将会清空您的游戏记录，是否要继续？ &", "中华赌王的关门弟子――阿俊，决心到赌城拉斯维加斯闯天下，终于他来到了拉斯维加斯，眼前的拉斯维加斯让阿俊失望不已，到处都是小偷，强盗和打手，整个城市被邪恶势力控制，阿俊决心凭借一己之力来整顿这个城市，让城市恢复原有的秩序，于是，阿俊出发了…… &",
            "-故事结束-", "                                         这个混乱的都市终于得到了安宁……   &"};
    public static final String[] extraMessages = new String[0];


    public int[] slotValues = {-1, -1, -1, -1, -1};
    public int slotCount = 0;
    /**
     * Screen passed as previousState to the last changeState call that named one. drawScene
     * follows the player only when this is not 0, and state 7 loads soldier art when it is 1.
     */
    private int fromState;
    /**
     * Screen that help, about, status, coin and payment screens return to. Each sets it from the
     * current state on entry, except 32 and 102, which fix it at 2.
     */
    private int backScreen;
    /**
     * With resetLevel's values, layoutY 43 and offsetY 10, drawScene computes baseY 53 and groundY
     * 40, and bottomBound is 100. That gives 53..100 as the band of unit y values while walking.
     */
    private int layoutY = 0;
    private int offsetY = 0;
    /**
     * World width of the current stage. Walking and knockback keep units between 10 and fieldWidth
     * - 10.
     */
    private int fieldWidth = 0;
    private int bottomBound = 0;
    /**
     * Largest scrollX allowed, fieldWidth - 128, so the 128-pixel view never shows past the right
     * end of the field.
     */
    private int scrollLimit = 0;
    /**
     * Horizontal shake ticks. The full-screen attack sets 10 and a thrown slam sets 5, and
     * drawScene counts it down once per paint. When it passes 9 it also starts the vertical shake
     * and flings the enemies.
     */
    private int quakeTimer = 0;
    private int verticalQuakeTimer = 0;
      
    /**
     * Stage 0..5, or 999 once the story's last stage is cleared. In mode 20 it follows
     * currentRound, and lapCount counts how often it wrapped.
     */
    private int currentStage = 0;
    private int effectSlot = 0;
    private int formationSlot = 0;
    /**
     * Set when the stage's last kill happens on a boss stage. The next respawnEnemy then turns the
     * freed slot into the boss and clears it.
     */
    private int bossPending = 0;
    /**
     * Becomes 1 when a stage is won: the last kill, a boss bar reaching 0 or a finished 960 death.
     * The state 18 tick then moves to screen 28 for stages 0..5.
     */
    private int finishFlag = 0;
    /**
     * Slot currently held by the player (action 31), or -1. updateEntities recomputes it at the
     * start of every update, so the value set elsewhere lasts only until then.
     */
    private int heldIndex = -1;
    /**
     * Loop ticks since the last screen change, wrapping above 1000. Blinking, bobbing and the
     * player sprite's part animation read it.
     */
    private int frameCounter = 0;
    /**
     * Number of story text pages already turned on screen 16. EVENT_TIMER raises it, and FIRE
     * compares it with 1 or 2 depending on whether the stage is even or odd.
     */
    private int storyPage = 0;
    private int confirmPending = 0;
    /**
     * Page shown on screens 5, 22 and 9. LEFT and RIGHT move it within 0..lastHelpPage or 0..2.
     */
    private int pageIndex = 0;
    /**
     * Entry 0..3 of the pause menu: resume, help, about, quit. LEFT and RIGHT wrap it with % 4.
     */
    private int pauseMenuIndex = 0;
    private int creditLines = 0;
    private int storyLineCount = 0;
   
    private int infoLineCount = 0;
    private int savedTickDelay = 0;
   
    /**
     * Laps completed in mode 20. It raises the kill target by 5 per lap and, after 5 laps, fixes
     * the health stage at 5 in initEntity.
     */
    private int lapCount;
   
    /**
     * Payment result shared with the sender thread: -1 while sending, 0 idle, 1 success, any other
     * value a failure (13 from sendSms, 2 once paint has shown a failure). paint polls it on
     * screens 31, 102 and 103.
     */
    private int dialogResult = 0;

    public Image highlightImage = null;
    public Image barImage = null;
    public Image iconImage = null;

    /**
     * Result text for the coin upload screen 102. It is null while the upload is pending, and
     * paint sets it once dialogResult is no longer negative.
     */
    private String[] loadedLines = null;
    private Image helpImage = null;
    public String message;
   
    /**
     * Created on demand by sendPayment when running is false. paint drops it after handling a
     * result, so the next send builds a new one.
     */
    public GameListener gameListener;
    /**
     * [0] lets only the first knockback in an update push the camera. The knockback methods clear
     * it after one push, and each state 18 tick sets it back to 1.
     */
    private int cameraPush[] = new int[2];
    /**
     * [0] is the story stage to resume at (0 means a fresh run) and [1] is the number of completed
     * story runs, capped at 9999. [1] raises enemy health, boss damage and AI aggression.
     */
    private int storyProgress[] = new int[2];
    /**
     * [0] is the boss slot, or 0 when there is no boss. [1] is the boss's health per bar pixel,
     * set to its health / 100 when it spawns.
     */
    private int bossInfo[] = new int[2];
    /**
     * 10 for story mode and 20 for time mode. Training keeps whatever value was last set.
     */
    private int gameMode;
    /**
     * [0] sets the game speed through tickDelay = (5 - [0]) * 30 + 20, and resetData sets it to 5.
     * [0] and [1] are saved in slots 9 and 10.
     */
    private int bonusCounts[] = new int[2];
    
    /**
     * [0] player level 1..50, [1] experience toward the next level, [2] experience that level
     * needs, [3] skill points, capped at 99.
     */
    private int levelStats[] = new int[4];
    /**
     * [0] is the level clock, counting up once per HUD paint in story mode and down in mode 20.
     * [7] collects finished clocks, with every 3600 carried into [8]. [1]..[6] hold the digits
     * that are drawn.
     */
    private int timers[] = new int[10];
    /**
     * [0] max health, [1] current spirit, [2] max spirit, [3] and [4] the player's position at the
     * last HUD paint. updateCharges treats [3] as where a dash started. Current health is
     * unitHealth[0].
     */
    private int baseStats[] = new int[5];
    /**
     * [2] is the number of background tiles, 9, which sets the 90-pixel wrap span in drawScene.
     */
    private int itemCounts2[] = new int[5];
    /**
     * Scratch values for several screens: [0] counts paints of the clear screen and also holds the
     * last attack reach, [1] is the credits scroll y, [4] the screen 16 countdown, [6] the ending
     * scroll y, and [9] and [10] the level digits.
     */
    private int animFrames[] = new int[13];
    private int dropTable[] = new int[8];
    /**
     * [0] is the slash trail length up to 5 and [1]..[6] the trail's x offsets. [10] and [11] hold
     * the last 960 death position, and [13] the boss sweep x.
     */
    private int effectState[] = new int[14];

    private int currentRound;
    /**
     * Background tile x positions, recomputed by drawScene on every paint from scrollX.
     */
    private int layerX[] = new int[18];
    private int columnIndex[] = new int[18];
    private int powerTable[] = new int[6];
    private int columnWidths[] = new int[10];
    private int pairTable[] = new int[10];
   
    /**
     * Slot indices sorted by unitY before drawing, so that units lower on screen are drawn later
     * and cover those above them.
     */
    private int drawOrder[] = new int[10];
   
    /**
     * Kind per slot: 0 empty, 5 formation strike, 6 boss slash, 10 player, 20 and 23 bosses,
     * 31..33 drawn with soldierImages, 34..36 drawn with robotImages.
     */
    private int unitKind[] = new int[10];
   
    /**
     * World x of each slot. The screen x is unitX - scrollX.
     */
    private int unitX[] = new int[10];
    /**
     * Action code per slot. updateEntities dispatches on it while actorTimer is above 0, and
     * decideAction picks a new one when the timer has run out.
     */
    private int unitAction[] = new int[10];
   
    /**
     * Ticks left in the current action. Most advance methods lower it by 1 per update, and the
     * attack actions 300, 400, 410 and 500 by 4.
     */
    private int actorTimer[] = new int[10];
   
    /**
     * Sprite index passed to the draw method for the unit's kind, for example drawPlayer's type or
     * drawSoldier's index.
     */
    private int unitFrame[] = new int[10];
   
    /**
     * Health per slot. Slot 0 is the player's current health, and enemies below 1 go into the
     * respawn or death sequences.
     */
    private int unitHealth[] = new int[10];
   
    /**
     * Set when screen 16 opens at stage 999 and cleared when a story run ends. resetLevel keeps
     * currentStage at 999 only while it is false, so the ending is shown once.
     */
    private boolean bestReached = false;
    private String wrappedText = "";
    private String creditText = "";
    private String displayText = "";
    private String messageLines[] = new String[7];
    // volatile: the game loop spins on it while another thread runs changeState.
    private volatile boolean busy = false;
   
    /**
     * Set on the title screen (state 1) and cleared on screens 2, 6 and 8. While it is set,
     * drawSoftKeys skips its black strip at the bottom.
     */
    private boolean inGame = false;
    /**
     * True after any key press from state 1 on. keyReleased clears it only while the player walks,
     * so holding a direction keeps lengthening the walk in advanceWalk.
     */
    public boolean keyHeld;
    /**
     * Event codes that double as soft-key ids. dispatchEvent tests each code in its own if, and
     * drawSoftKeys picks a label for each. EVENT_RETURN (2) and EVENT_TIMER (9) share the same
     * numbering.
     */
    private int ACTION_IDLE = 0;
    private int ACTION_SHOW = 1;

    private int ACTION_MENU = 3;
    private int ACTION_PLAY = 4;
    private int ACTION_NEXT = 5;
    private int ACTION_PAUSE = 6;
    private int ACTION_EXIT = 7;
    private int ACTION_CONFIRM = 8;

    public int languageCount = 0;
    private int hintWidth = -1;
    private String[] dialogLines = null;

    /**
     * Last page of the help screens 5 and 22. It starts at 1, and choosing language slot 3 or 4
     * raises it by one.
     */
    private int lastHelpPage = 1;

    /**
     * Screen to return to after the skill menu 32 or a demo in state 7: 18 when opened from the
     * fight, 8 when a demo comes from training.
     */
    private int returnScreen;

    /**
     * Screen the mode menu returns to on its right soft key (ACTION_PLAY).
     */
    private int savedScreen;

    /**
     * Screen that the "no" answer on confirmation screens 4 and 24 returns to.
     */
    private int resumeScreen;

    /**
     * Set by buySkill: an item type 3..7 when the first level of that technique is bought, or 37
     * and 38 for the health and spirit refills. paint on screen 25 starts a demo only for rows
     * 0..4 and then zeroes it.
     */
    private int learnedSkill = 0;

    /**
     * Main menu entry 0..4, wrapped with % 5 by LEFT and RIGHT.
     */
    private int mainMenuIndex = 0;

    /**
     * Row on training screen 8 (0..6, with 6 meaning leave). Before a demo it is also set to
     * skillIndex + 1, so paintSkillPanel and paintLevelObjects show the matching move.
     */
    private int moveIndex = 0;

    /**
     * Row on skill menu 32, from 0 to 7, where 7 means leave. UP and DOWN wrap it.
     */
    private int skillIndex = 0;

    /**
     * savedDir, lastX and lastY hold the player's facing and position from before a demo. The
     * ACTION_NEXT branch for state 7 puts them back.
     */
    private int savedDir = 2;

    private int lastX = 0;

    private int lastY = 0;

    /**
     * [0] counts down the level-up effect from 20, and [1] and [2] hold where the player stood
     * when it happened.
     */
    private int[] levelUpEffect = new int[3];

    /**
     * World y of each slot's feet. Walking keeps it between baseY and bottomBound.
     */
    private int[] unitY = new int[10];

    /**
     * Height above the ground. Positive values lift the sprite, and many hit tests skip units
     * above a limit, for example tryAttackUnit requires the player below 5.
     */
    private int[] actorHeight = new int[10];

    /**
     * Walking direction: 1 right, 2 left, 3 up (y decreases), 4 down (y increases).
     */
    private int[] moveDir = new int[10];

    /**
     * Facing: 1 right, 2 left, with 2 drawn mirrored (drawing passes actorDir - 1 as the flip). 3
     * - actorDir gives the opposite facing.
     */
    private int[] actorDir = new int[10];

    /**
     * Paints left for a hit overlay. paintLevelObjects picks the overlay by unitAction and lowers
     * the value once per paint, so an overlay lasts as many paints as the value.
     */
    private int[] actorHitFlag = new int[10];

    /**
     * While true, paint shows the hint dialog instead of the screen and keyPressed ignores
     * everything except the soft keys.
     */
    private boolean dialogOpen = false;

    /**
     * One-shot hint flags. Each is cleared once its dialog has been shown, and only the state 7
     * path reads them together.
     */
    private boolean skillMenuHint = true;

    private boolean throwHint = false;

    private boolean trainingHint = true;

    /**
     * Wrapped text of the open dialog. The closing ACTION_NEXT empties it so that the next dialog
     * wraps its own segment.
     */
    private String dialogText = "";

    /**
     * Seven blobs read from the first resource file in run. [1] becomes bossImages[2] the first
     * time an effect unit is drawn.
     */
    public byte[][] frameData = new byte[7][];

    private int EVENT_RETURN = 2;

    private int EVENT_TIMER = 9;

    /**
     * Event code dispatched by the left soft key (-6); rightMessageId is dispatched by -7. Both
     * start as noValue and are set through setSoftKeys.
     */
    private int leftMessageId = noValue;

    private int rightMessageId = noValue;
    /**
     * Player timer captured when screen 17 hands over to the fight. A paid revival on screen 31
     * restores it.
     */
    private int savedTimer;
    /**
     * Lines shown on screen 101, the exit screen, before openSiteAndExit.
     */
    private static final String[] promoLines = {"更多精彩游戏请","访问星果工作室：","wap.starfruit.example","WEB请访问：","www.starfruit.example"};
    public Image titleFigure = null;
    private Image[] rawImages = new Image[6];
    /**
     * Screen to resume after the freeze screens 19 and 20. Any method that sets state 19 or 20
     * stores the current state here first.
     */
    private int previousState;
    /**
     * baseY is the top of the walkable band and groundY is drawn 13 pixels above it. drawScene
     * recomputes both on every paint from offsetY, so the vertical shake moves them.
     */
    private int baseY = 0;
    private int groundY = 0;
    private int dialogLineCount = 0;
    /**
     * Set to 5 on a level-up and counted down once per loop tick.
     */
    private int delay = 0;
    /**
     * [0] combo window ticks, [1] combo count up to 99, [2] per-tick arm flag, [3] and [4] the
     * count's digits, [5] and [7] where the count is drawn, [8] milestone flash ticks, [9]
     * milestone tier 0..2.
     */
    private int[] comboState = new int[10];
    /**
     * Damage values rebuilt by computeDamage from item levels: [3]..[7] technique damage, [8] the
     * light attack, [9] a push, [10] the sum of [3]..[6] used by the quake.
     */
    private int[] damageTable = new int[11];
    private int[] layerStartX = new int[18];
    /**
     * Per-slot blink or stun counter. updateEntities lowers it for slots below enemyCount. Enemies
     * with an odd value are not drawn, and the HUD shakes while [0] is above 0.
     */
    private int[] actorDelay = new int[10];
    public int[] selectedSlots = {-1, -1, -1, -1, -1};
    public int selectionIndex = 0;
    public boolean active = true;
    public Image screenImage = null;
    private Image[] bossImages = new Image[5];
    private Image[] frames = new Image[15];
    private Image[] robotImages = new Image[5];
    /**
     * Half width used in hit tests: 21 for the player and bosses, 9 for kinds 31..33, 11 for kinds
     * 34..36, and -1 for empty slots.
     */
    private int[] actorWidth = new int[10];
    /**
     * Hint scrolled through a 44-pixel window at the top of the HUD. paintHud measures its width
     * once and then moves it 1 pixel per paint.
     */
    private String hintText = "按*键恢复体力和怒气值。";
    private int hintWindowWidth = 44;
    private int languageIndex = 0;
    /**
     * contentTop and lineHeight are layout values written by the paint methods just before they
     * are used.
     */
    private int contentTop;
    private int lineHeight;
    public int[] languageIds = {-1, -1, -1, -1, -1};
    /**
     * Six points for the formation strike, taken in reverse order as actorTimer counts 6 down to
     * 1.
     */
    private int[] formationX = new int[6];
    private int[] formationY = new int[6];
    /**
     * [0..2] hold the kill total in base 1000 (saved in slots 4..6). [3..11] hold its digits,
     * filled by splitRecordDigits.
     */
    private int[] killCounter = new int[12];
    /**
     * Set by a heavy throw. It makes pushNearbyUnits use damageTable[4] instead of half, and
     * updateFall clears it once the faller drops.
     */
    private boolean heavyThrow = false;
    /**
     * Slot being advanced. The advance methods read it instead of taking a parameter, so
     * updateEntities sets it before each call.
     */
    private int currentSlot = 0;
    private int stageScore = 0;
    private int stageTime = 0;
    private int stageUnlocks = 0;
    /**
     * Stored as slot 29 and reset to true by resetData.
     */
    private boolean hintsOn = true;
    private Image[] fireImages = new Image[5];
    /**
     * crcTable is built on the first crc32 call and marked ready here, so later calls skip the
     * 256-entry build.
     */
    private int crcReady = 0;
    private long[] crcTable = new long[256];

    static {
        // 未被读取的颜色表
        int[] glowColors = {0, 301724, 275044, 327372, 288412, 3460812, 13369860, 16527876, 16580148, 262708};
        int[] shadeColors = {6579812, 6606540, 6579868, 6618828, 6593228, 6606540, 13395556, 16541284, 16580196, 6579812};
    }

    /**
     * Order matters: resetData runs before runLevel is set to -1, so that value is not overwritten
     * by the reset. initMidlet runs last. Any exception is printed and swallowed, so a failing
     * step skips every later step and leaves their fields at their defaults.
     */
    public GameCanvas(OrganMech midlet) {
        // A failure in any step below is printed and the remaining steps are skipped.
        try {
            this.scene = new Scene();
            // loadCoins needs scene, so it must come after the line above.
            this.coins = loadCoins();
            this.resetData();
            this.runLevel = -1;
            this.initMidlet(midlet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the session objects only when running, then builds labels, which must come after
     * feeAmount is known.
     */
    private void initMidlet(OrganMech midlet) {
        if (this.running) {
            this.mech = midlet;
            OrganMech.session = new Session(this.mech);
            Session.configure(1, 1);
            // The Launcher object is not kept here; later code reaches it only through the static
            // start and stop calls.
            new Launcher(OrganMech.config, OrganMech.session, this);
        }
        this.feeAmount = SmsFeeApi.a(1);
        // An empty result from the fee call falls back to "1", so the notices always show an
        // amount.
        if ("".equals(this.feeAmount)) {
            this.feeAmount = "1";
        }
        labels = new String[]{"您的积分是", "积分上传每次" + this.feeAmount + "元", "不会产生其他费用", "积分最高可累积到",
                "5000分。积分换奖", "请访问：", "wap.starlight.example",
                "或访问：", "www.starlight.example"};
    }

    private void chargeCoins(int m) {
        // Reads the balance, adds m through writeCoins, and then takes coins from readBalance
        // rather than from the sum computed here.
        this.coins = Session.readCoins();
        Session.writeCoins(m + this.coins);
        this.coins = Session.readBalance();

    }

    /**
     * Refreshes coins from Session and then hands over to Launcher.start. The main menu's second
     * entry calls this when running.
     */
    private void showPoints() {
        this.coins = Session.readBalance();
        System.out.println("starlight = " + this.coins);

        Launcher.start();
    }

    private static void stopLauncher() {
        Launcher.stop();
    }


    // 把每一位数字换成 keyChars 中对应的字母
    private static String encodeDigits(int n) {
        // Each decimal digit selects one entry of keyChars, so 305 gives "e" + "g" + "p" = "egp".
        // A negative n puts '-' into s, and Integer.parseInt then throws.
        String s = String.valueOf(n);

        String str = "";
        for (int i = 0; i < s.length(); i++) {
            str += keyChars[Integer.parseInt(s.substring(i, i + 1))];
        }
        return str;
    }

    /**
     * Draws the scene behind six lines of labels starting at labelScroll, centred as a block. Only
     * the label at index 0 gets the coin count appended.
     */
    private void paintLabels(Graphics graphics) {


        clearScreen(graphics);
        drawScene(graphics);

        graphics.setColor(16767744);
        // The block's top is half of the height left after six lines of fontSize + 6. On a
        // 160-pixel-high canvas with fontSize 8 that is (160 - 84) >> 1 = 38.
        int i = (getHeight() - (fontSize + 6) * 6 >> 1);

        for (int k = 0; (k < 6) && (k + labelScroll < labels.length); k++) {
            // Anchor 1 | 0x10 is HCENTER | TOP, so each line is centred on the middle of the
            // canvas.
            graphics.drawString((k + labelScroll) == 0 ? labels[(k + labelScroll)] + coins : labels[(k + labelScroll)], (getWidth() >> 1), i + (fontSize + 6) * k, 1 | 0x10);
        }

    }

    private void paintLines(Graphics graphics, String[] local) {
        // A null list draws nothing and leaves the previous content on screen. Screen 31 relies on
        // this between notices.
        if (local == null) {
            return;
        }
        clearScreen(graphics);
        drawScene(graphics);

        graphics.setColor(16767744);
        // Centring uses the line count, so a list taller than the screen gets a negative start and
        // its first lines fall above the top. textOffsetY is added per line afterwards, so it shifts
        // the whole block without changing that centring.
        int i = (getHeight() - (fontSize + 6) * local.length >> 1);

        for (int k = 0; (k < local.length); k++) {
            graphics.drawString(local[k], (getWidth() >> 1), i + (fontSize + 6) * k + textOffsetY, 1 | 0x10);
        }
    }

    private void exitApp()
    {
        // The app is asked to destroy itself and then reports that it has been destroyed, in that
        // order.
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    private void openSiteAndExit()
    {
        // A failing platform request is ignored, and the app still exits below.
        try
        {
            midlet.platformRequest("http://wap.publisher.example");
        }
        catch (Exception exception)
        {
        }
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }

    /**
     * Returns record 1 of the "GameBean" store as an int, writing "0" first if the record does not
     * exist. Any failure, including a record that does not parse, returns 0.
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

    private void addCoins(int i)
    {
        // The Session path applies when running. Otherwise the stored balance is increased, capped
        // at Session.MAX_POINTS and written back, and coins holds the new total.
        if (running)
        {
            chargeCoins(i);
        } else
        {
            try
            {
                coins = i + loadCoins();
                if (coins > Session.MAX_POINTS)
                {
                    coins = Session.MAX_POINTS;
                }
                scene.openStore("GameBean");
                scene.writeRecord(1, String.valueOf(coins));
                scene.closeStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    private void resetCoins()
    {
        // Writes 0 to record 1. A failure leaves the stored value as it was, and the caller sets
        // coins to 0 either way.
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
     * Returns the app property, or fallback when it is null, empty or the lookup throws.
     */
    private String getAppPropertyOr(String key, String fallback)
    {
        String value = "";
        try
        {
            value = midlet.getAppProperty(key);
        }
        catch (Exception e)
        {
        }
        if (value != null && value.length() > 0)
        {
            return value;
        } else
        {
            return fallback;
        }
    }

    /**
     * The last field is encodeDigits of the current coin count. changeState(-1, 102) keeps
     * fromState but still moves to state 102.
     */
    private void sendDefaultOrder()
    {
        loadedLines = null;
        // The order is "544," + ApplicationID + ",1,0003,," + encodeDigits(coins). With coins 305
        // it ends in ",1,0003,,egp".
        sendPayment((new StringBuffer("544,")).append(getAppPropertyOr("ApplicationID", "YOUR_APPLICATION_ID")).append(",1,0003,,")
                .append(encodeDigits(coins)).toString());
        changeState(-1, 102);
    }

    private void sendOrder(String order)
    {
        // Clearing loadedLines puts screen 102 back into its waiting state until paint sees a
        // result.
        loadedLines = null;
        message = order;
        // message keeps only the order code, which is what sendSms passes on when running. The
        // longer string goes to the GameListener path.
        sendPayment((new StringBuffer("544,")).append(getAppPropertyOr("ApplicationID", "YOUR_APPLICATION_ID")).append(",1,")
                .append(order).append(",,").toString());
    }

    private void sendSms()
    {
        
        try
        {
            // mech is set only in initMidlet while running, and sendPayment calls this only while
            // running. If the call throws, dialogResult becomes 13 instead of 1.
            mech.a(message, 1);
            dialogResult = 1;
            return;
        }
        catch (Exception e)
        {
        } 
        dialogResult = 13;
    }

    private void sendPayment(String s)
    {
        // Both paths run the send on a new thread and return with dialogResult at -1. paint later
        // reads the value that the thread writes.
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
            // The running path makes this canvas the current display again right away.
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
            // The 100 ms pause only gives the thread a head start. The value printed below may
            // still be -1.
            Thread.sleep(100L);
        }
        catch (Exception e) { }
 
        System.out.println((new StringBuffer("send: ")).append(s).append(",payresult = ").append(dialogResult).toString());
    }

    public final void startGame(OrganMech initmidlet)
    {
       midlet = initmidlet;
       initLanguages();
       // state is 0 before the thread starts, so run's splash loop, which waits while state is -1,
       // ends immediately.
       state = 0;
       Display.getDisplay(initmidlet).setCurrent(this);
        
       try
        {
            if (gameThread == null)
            {
                // Initial per-tick delay. resetLevel replaces it when the first level is built.
                tickDelay = 70;
                gameThread = new Thread(this);                
                gameThread.start();
            }
        }
        catch (Exception e)
        {
        }        
    }

    private void initGame()
    {
       // changeState(0, 0) records fromState 0, so drawScene does not follow the player until a
       // fight screen is reached.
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
      
        // loadData must run before resetLevel, because the level is built from saved progress such
        // as storyProgress[0] and bonusCounts[0].
        loadData();
        resetLevel();
    }

     public final void showNotify()
    {
        // When the canvas is shown again, the title moves on to the main menu and a running fight
        // (screens 18..20) drops into the pause menu 21.
        keyHeld = false;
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
        itemCounts2[4] = 128 + itemCounts2[3];
        
        // A dead player (health 0 or less) comes back with 1000 health and full spirit. A living
        // player keeps their current health.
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
        // The boss slash and the formation strike use the two slots right after the enemy slots.
        effectSlot = enemyCount;
        // Six enemies give effectSlot 6 and formationSlot 7. Mode 20 uses seven enemies.
        formationSlot = enemyCount + 1;  
            
        // Clearing all 10 slots gives each the default -1 fields from initEntity, so actions left
        // over from the last level cannot run.
        for(int i = 0; i < 10; i++) {
            unitKind[i] = 0;
            initEntity(i);
         }
        
        bossInfo[0] = 0;
        finishFlag = 0;
            
        // Same speed formula as leaving screen 3. For example, bonusCounts[0] 5 gives 20 ms.
        tickDelay = (5 - bonusCounts[0]) * 30 + 20;
        initStats();
        
        itemCounts[0] = 0;       
        bossPending = 0;
        heldIndex = -1;
        layoutY = 43;
        offsetY = 10;
        if (gameMode == 20)
        {
            currentStage = currentRound;
            // With lapCount 0 and currentStage 0 this is 360 + 60 = 420, then 540 after the next
            // line adds 120.
            timers[0] = 90 * 4 + lapCount * 25 + currentStage * 30 + 60;
            timers[0] += 90 * 4 / 3;
        } else
        {
            // In story mode the stage comes from storyProgress[0], unless stage 999 is pending and
            // the ending has not been shown yet (bestReached false).
            if (bestReached || currentStage != 999)
            {
                currentStage = storyProgress[0];
            }
            timers[0] = 0;
        }
        // currentStage 999 maps to stageWidths[3], since 999 % 6 = 3.
        fieldWidth = stageWidths[currentStage % 6];
        scrollLimit = fieldWidth - 128;
        // bottomBound is 100 with layoutY 43, the lowest foot y for walking.
        bottomBound = layoutY + 57;

        cameraPush[0] = 1;
        cameraPush[1] = 1;
        for (int i = 0; i < 13; i++)
        {
            effectState[i] = 0;
        }        
        
        // Mode 20 gives the nine background columns alternating widths of 90 and 10. Other modes
        // fill itemCounts2[2] tiles and draw random widths of 5..89, with pairTable 2 for widths
        // over 50.
        if (gameMode == 20)
        {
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
        // For currentStage 999 no actors are placed and the drop and power tables are left as they
        // were.
        if (currentStage == 999)
        {
            return;
        }
        // Slot 0 becomes the player, and every other enemy slot gets a kind from nextEnemyKind.
        // That kind can be 0, in which case the slot stays empty.
        for (int i = 0; i < enemyCount; i++)
        {
            if (i == 0)
            {
                unitKind[0] = 10;
            } else
            {
               unitKind[i] = nextEnemyKind();
            }
            initEntity(i);
        }
        // This depends on initEntity(0) having just positioned unit 0.
        scrollX = unitX[0] - 30;
        // drawOrder covers the enemy slots plus the effect and formation slots, enemyCount + 2
        // entries in all.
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
        // Rebuilds the damage table from the current item levels before any hit can land.
        computeDamage();
        for (int i = 0; i < 6; i++)
        {
            // A 10% markup, then in mode 10 a further 10% per storyProgress[1] level below 6. For
            // example, price 50 gives 55, and with storyProgress[1] = 3 it gives 55 * 130 / 100 = 71.
            powerTable[i] = enemyPower[i] * 110 / 100;
            if (gameMode == 10 && storyProgress[1] < 6)
            {
                powerTable[i] *= 100 + 10 * storyProgress[1];
                powerTable[i] /= 100;
            }
        }

    }   

    /**
     * previousState -1 leaves fromState unchanged. nextState -1 skips the switch and leaves state
     * and frameCounter as they were. Text buffers and soft keys are always cleared, so each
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
        
        // busy is raised before anything else changes, so the loop and paint skip the half-built
        // screen.
        System.gc();
        busy = true;
        if (previousState != -1)
        {
            frameCounter = 0;
            fromState = previousState;
        }
        System.out.println((new StringBuffer("nextpstate = ")).append(nextState).toString());
        setSoftKeys(noValue, noValue);
       
        if (nextState != -1)
        {
            switch (nextState)
            {
            case 18:
                // This restores the tickDelay that state 7 saved before adding 30 to it.
                if (savedTickDelay > 0)
                {
                    tickDelay = savedTickDelay;
                    savedTickDelay = 0;
                }
                // Entering the fight from screens 17, 32 or 7 reloads image set 2, the player and
                // stage sprites. Those paths may have freed or replaced them, since loadImages
                // always frees enemy art first.
                if (state == 17 || state == 32 || state == 7)
                {
                    loadImages(2);
                }
                setSoftKeys(ACTION_IDLE, noValue);
                     
                break;

            case 1:
                if (titleImage != null)
                {
                    titleImage = null;
                }
                // helpImage is not assigned in this class, so this runs on every visit.
                // loadImages(0) matches no set, so its effect is the freeImages call it starts
                // with.
                if(helpImage == null){    
                     loadImages(0);
                }              
                quakeTimer = 0;
                verticalQuakeTimer = 0;
                // The title screen builds a story-mode level at once, which sets the stage fields
                // that drawScene reads for the scrolling background.
                gameMode = 10;
                if (currentStage != 999)
                {
                    currentStage = storyProgress[0];
                }
                inGame = true;
                resetLevel();
                setSoftKeys(ACTION_IDLE, ACTION_IDLE);
                
               
                    break;

            case 6:
            case 2:
            case 8:
                inGame = false;
                if (this.state != 7 && nextState == 8)
                {
                    // The player's art comes with set 2; training may start before any fight.
                    if (playerImages[0] == null)
                    {
                        loadImages(2);
                    }
                    if (soldierImages[0] == null)
                    {
                        loadImages(1);
                    }
                }               
 
                // Screens 2, 6 and 8 show the select label on the left and the back label on the
                // right.
                setSoftKeys(ACTION_SHOW, ACTION_PLAY);
                break;

            case 7:
                savedTickDelay = tickDelay;
                tickDelay += 30;
                // fromState stays 1 from the mode menu through a whole story run, so a demo
                // started during the run loads soldier set 1. Returning to screen 18 reloads set
                // 2.
                if (fromState == 1)
                {
                    
                    loadImages(1);
                }
                setSoftKeys(noValue, ACTION_NEXT);
                break;

            case 26:
                backScreen = state;
                // Splits the saved kill totals into digits for the status screen before it is
                // drawn.
                splitRecordDigits();
                setSoftKeys(noValue, ACTION_NEXT);
                break;

            case 15:
                // The credits text is wrapped at 108 pixels with an indent, and creditLines counts
                // its lines for paintScrollingText.
                creditLines = wrapText(messages[89], true, 108);
                creditText = wrappedText;
                 break;
            case 3:
            case 23:
                confirmPending = 0;
                setSoftKeys(ACTION_SHOW, ACTION_NEXT);
                break;

            case 25:
                pauseMenuIndex = 0;
                setSoftKeys(ACTION_SHOW, ACTION_NEXT);
                break;

            case 4:
            case 24:
                // Confirmation screens: the left soft key answers yes (ACTION_PAUSE resets all
                // data) and the right answers no (ACTION_EXIT returns to resumeScreen).
                infoLineCount = wrapText(messages[88], true, 124);
                infoText = wrappedText;
                setSoftKeys(ACTION_PAUSE, ACTION_EXIT);
                break;

            case 101:
            case 100:
                // Coin and exit screens remember where they came from so that ACTION_NEXT can go
                // back.
                backScreen = state;
                setSoftKeys(ACTION_SHOW, ACTION_NEXT);
                break;

            case 16:
                // animFrames[6] 112 is the ending scroll's starting y, moved up by
                // paintStageTitle, FIRE and the loop until it reaches -194.
                animFrames[6] = 112;
                animFrames[5] = 0;
                if (gameMode == 10)
                {
                    if (currentStage != 999)
                    {
                        currentStage = storyProgress[0];
                    }
                } else
                {
                    currentStage = (currentRound);
                }
                // At 999 the ending records are split into digits and up to 5 skill points are
                // awarded, more for a shorter total time. timers[8] * 3600 + timers[7] below 4000
                // gives 5, 4000..4999 gives 4, and 8000 or more gives 0.
                if (currentStage == 999)
                {
                    bestReached = true;
                    animFrames[9] = levelStats[0] / 10;
                    animFrames[10] = levelStats[0] % 10;
                    timers[3] = timers[8] / 10;
                    timers[4] = timers[8] % 10;
                    timers[5] = timers[7] / 60 / 10;
                    timers[6] = timers[7] / 60 % 10;
                    timers[1] = timers[7] % 60 / 10;
                    timers[2] = timers[7] % 60 % 10;
                    splitRecordDigits();
                    timers[9] = randomRange(0, 6);
                    int j; 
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
                    levelStats[3] += timers[9];
                    if (levelStats[3] > 99)
                    {
                        levelStats[3] = 99;
                    }
                }
                break;
            
            case 17:
               state = 17;                
                break;

            case 21:
                pauseMenuIndex = 0;
                setSoftKeys(ACTION_SHOW, ACTION_PLAY);
                break;

            case 9:
                pageIndex = 0;
                wrapText(new StringBuffer(String.valueOf(messages[65])).append(messages[66]).append(messages[67]).append(" &").toString(), false, 124);
                messageLines[0] = wrappedText;
                backScreen = state;
                setSoftKeys(noValue, ACTION_NEXT);
                break;

            case 5:
            case 22:
                backScreen = state;
                pageIndex = 0;
                wrapText(new StringBuffer(String.valueOf(messages[65])).append(messages[66]).append(messages[67]).append(" &").toString(), false, 124);
                messageLines[0] = wrappedText;
                setSoftKeys(noValue, ACTION_NEXT);
                break;
               case 29:
                // The clear screen saves progress as soon as it opens, and animFrames[0] then
                // counts its paints.
                saveData();
                animFrames[0] = 0;
                setSoftKeys(ACTION_MENU, noValue);
                break;

            case 31:
                // Adds the level clock to the running total, carrying whole blocks of 3600 into
                // timers[8], the same way the loop does on screen 28.
                timers[7] += timers[0];
                if (timers[7] > 3600)
                {
                    timers[8]++;
                    timers[7] -= 3600;
                }
                timers[0] = 0;
                setSoftKeys(ACTION_PAUSE, ACTION_EXIT);
                break;

            case 32:
                unitFrame[0] = 10;
                unitAction[0] = 0;
                actorTimer[0] = 0;
                // falls through

            case 102:
                backScreen = 2;
                setSoftKeys(ACTION_SHOW, ACTION_NEXT);
                break;

            default:
                break;
        }

        frameCounter = 0;
        state = nextState;
        // In mode 10, the confirm soft key is set only when currentStage is not 999. The stage
        // text is chosen by currentStage, and an unlisted value gets no text.
        if (state == 16)
        {
            if (gameMode == 10)
            {
                if (currentStage != 999)
                {
                   
                    setSoftKeys(ACTION_CONFIRM, noValue);
                }
                storyPage = 0;
                switch (currentStage)
                {
                default:
                    break;

                case 0:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[73]).toString(), false, 124);
                    break;

                case 1:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[68]))).append(messages[75]).toString(), false, 124);
                    break;

                case 2:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[78]).toString(), false, 124);
                    break;

                case 3:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[80]).toString(), false, 124);
                    break;

                case 4:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[83]).toString(), false, 124);
                    break;

                case 5:
                    storyLineCount = wrapText((new StringBuffer(String.valueOf(messages[69]))).append(messages[85]).toString(), false, 124);
                    break;

                case 999: 
                    storyLineCount = wrapText(messages[91], false, 124);
                    break;
                }
                displayText = wrappedText;
            } else
            {
               
                setSoftKeys(ACTION_CONFIRM, noValue);
               
            }
        }
    }

    // Lowered only after state holds the new screen, so the loop's next tick sees a finished
    // switch.
    busy = false;
   }

    private void dispatchEvent(int kind) {
        // The splash and logo screens (states below 1) ignore every event.
        if (state < 1) {
            return;
        }
        // The left soft key in the fight and on the title: the title moves to the main menu, and a
        // living player pauses into screen 21. A dead player (action 101) gets nothing.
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
                    // Main menu entries: 0 mode menu, 1 points, 2 help, 3 about, 4 exit. Exit goes
                    // straight to stopLauncher when Score.total() has reached Session.MAX_POINTS,
                    // and to screen 101 otherwise.
                    switch (mainMenuIndex) {
                        case 0:
                            savedScreen = state;
                            changeState(-1, 6);
                            break;
                        case 1:
                            if (running) {
                                showPoints();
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
                            if (Score.total() >= Session.MAX_POINTS) {
                                stopLauncher();
                            } else {
                                changeState(-1, 101);
                            }
                            break;
                    }

                    break;
                case 6:
                    // The mode menu: 0 the story, 1 time mode from round 0, 2 training.
                    if (modeIndex == 0) {
                        gameMode = 10;
                        // storyProgress[0] holds the last stage reached, as set in ACTION_MENU.
                        // A value of 0 starts a fresh run through screen 15; any other value
                        // resumes at screen 16.
                        if (storyProgress[0] == 0) {
                            timers[7] = 0;
                            timers[8] = 0;
                            animFrames[1] = 0x70;
                            changeState(-1, 15);
                        } else {
                            animFrames[4] = 10;
                            changeState(1, 16);
                        }
                    } else if (modeIndex == 1) {
                        gameMode = 20;
                        currentRound = 0;
                        lapCount = 0;
                        animFrames[4] = 5;
                        changeState(1, 16);
                    } else {
                        // Training starts from a fresh world, as the title sets it up.
                        resetLevel();
                        changeState(-1, 8);
                    }
                    break;
                case 3:
                case 23:
                    // confirmPending is set to 0 on every path into these screens, so this branch
                    // always runs. Only screen 3 moves on to confirmation screen 4.
                    if (confirmPending == 0) {
                        resumeScreen = state;
                        if (state == 3) {
                            changeState(-1, 4);
                        }
                    }
                    break;

                case 8:
                    // moveIndex 6 is the leave entry. The other entries start the state 7 sequence
                    // and remember this screen in returnScreen.
                    if (moveIndex == 6) {
                        if (trainingHint) {
                            dialogOpen = true;
                            setSoftKeys(noValue, ACTION_NEXT);
                        } else {
                            changeState(-1, 6);
                        }
                    } else {

                        // Sets up the training partner in the spare slot: kind 31, walking (action
                        // 12), frame 1, with the player facing left.
                        actorDir[0] = 2;
                        unitKind[enemyCount + 2] = 31;
                        unitFrame[enemyCount + 2] = 1;
                        unitAction[enemyCount + 2] = 12;
                        returnScreen = state;
                        changeState(-1, 7);
                    }

                    break;

                case 21:
                    System.out.println("nPauseMenuFlag = " + pauseMenuIndex);
                    // Pause menu entries: 0 resume the fight, 1 help, 2 about, 3 quit to the main
                    // menu with full health and spirit and fromState 0.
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
                    // On screen 25 the select soft key acts like FIRE in buySkill.
                    buySkill(FIRE);
                    break;

                case 32:
                    // skillIndex 7 is the leave entry, and skillMenuHint decides whether a dialog
                    // comes first.
                    if (skillIndex == 7) {
                        if (skillMenuHint) {
                            dialogOpen = true;
                            setSoftKeys(noValue, ACTION_NEXT);
                        } else {

                            releaseHeld();
                            changeState(-1, returnScreen);
                        }

                    } else if (skillIndex == 2 && itemCounts[4] == 0) {
                        // Choosing entry 2 without any itemCounts[4] opens a dialog. throwHint
                        // stays set until the next ACTION_NEXT in state 32.
                        throwHint = true;
                        dialogOpen = true;
                        setSoftKeys(noValue, ACTION_NEXT);

                    } else {
                        changeState(-1, 25);
                    }
                    break;
                case 101:
                    openSiteAndExit();
                    break;
                case 100:
                case 102:
                    // && binds tighter than ||, so screen 100 always sends. Screen 102 sends only
                    // while dialogResult is negative and loadedLines is set.
                    if (state == 100 || state == 102 && dialogResult < 0 && loadedLines != null) {
                        sendDefaultOrder();
                    }
                    break;
                default:
            }
        }

        if (kind == EVENT_RETURN) {

            // Remembers the screen before opening the mode menu, so that ACTION_PLAY there can
            // return to it.
            savedScreen = state;
            changeState(-1, 6);

        }
        // The right soft key leaves training and the skill menu, possibly through their one-time
        // dialogs, and takes the mode menu back to savedScreen.
        if (kind == ACTION_PLAY) {
            switch (state) {
                case 8:
                    if (trainingHint) {
                        dialogOpen = true;
                        setSoftKeys(noValue, ACTION_NEXT);
                    } else {
                        changeState(-1, 6);
                    }
                    break;

                case 32:
                    if (skillMenuHint) {
                        dialogOpen = true;
                        setSoftKeys(noValue, ACTION_NEXT);
                    } else {

                        releaseHeld();
                        changeState(-1, returnScreen);
                    }

                    break;

                case 6:
                    changeState(-1, savedScreen);
                    break;
            }


        }

        if (kind == ACTION_NEXT) {
            // Closing a dialog clears its text, so the next dialog wraps its own segment.
            // The dialog flag is cleared for every state except 7. The state 7 branch below reads
            // it to tell the first ACTION_NEXT from the second.
            if (dialogOpen) {
                dialogText = "";
                if (state != 7) {
                    dialogOpen = false;
                }
            }

            switch (state) {

                case 7:

                    // Unless returning to screen 8, leaving state 7 takes two presses when trainingHint
                    // or skillMenuHint is set. The first press opens a dialog and stops. The second
                    // finds dialogOpen still true, clears it and carries on.
                    if (returnScreen != 8) {
                        if (dialogOpen) {
                            dialogOpen = false;
                        } else if (trainingHint || skillMenuHint) {
                            dialogOpen = true;
                            setSoftKeys(noValue, ACTION_NEXT);
                            break;
                        }
                    }

                    if (fromState != 1) {
                        quakeTimer = 0;
                        verticalQuakeTimer = 0;
                    }
                    releaseHeld();
                    // The player is put back where the demo began, and initEntity on kind 0 clears
                    // the partner slot so later updates skip it.
                    unitX[0] = lastX;
                    unitY[0] = lastY;
                    actorDir[0] = savedDir;

                    unitAction[0] = 10;
                    unitFrame[0] = 0;

                    actorTimer[0] = 0;

                    unitKind[enemyCount + 2] = 0;
                    initEntity(enemyCount + 2);
                    // When levelStats[3] is above 0 and the return is not to 8, play goes to
                    // screen 25 instead of returnScreen, and records are not saved on this path.
                    if (levelStats[3] > 0 && returnScreen != 8) {
                        changeState(-1, 25);
                        break;
                    } else {

                        saveData();
                        changeState(-1, returnScreen);
                    }
                    break;
                case 32:
                    // Clears the throw hint and restores the skill menu's soft keys after its
                    // dialog.
                    if (throwHint) {
                        throwHint = false;
                    }
                    setSoftKeys(ACTION_SHOW, ACTION_PLAY);
                    break;
                case 25:
                    // After the out-of-points dialog on screen 25, learnedSkill is cleared and
                    // progress saved before returning to the skill menu.
                    learnedSkill = 0;
                    saveData();
                    changeState(-1, 32);
                    break;
                case 8:

                    // The screen 8 dialog is one-shot. trainingHint is cleared and saved, so later
                    // leave choices on screen 8 go straight to screen 6.
                    trainingHint = false;

                    saveData();
                    changeState(-1, 6);

                    break;

                // Cases 5, 22, 3 and 23 fall through into the 9/26 branch and end in
                // changeState(-1, backScreen). Only state 3 first sets tickDelay and saves.
                case 5:
                case 22:

                case 3:
                case 23:
                    if (state == 3) {
                        // tickDelay shrinks as bonusCounts[0] grows: 0 gives 170, 2 gives
                        // (5-2)*30+20 = 110, and 5 gives 20.
                        tickDelay = (5 - bonusCounts[0]) * 30 + 20;
                        saveData();
                    }

                case 9:
                case 26:
                    // The state 26 dialog is shown once. statusMenuHint is cleared on the first press, so
                    // the next press returns to backScreen.
                    if (state == 26 && statusMenuHint) {
                        dialogOpen = true;
                        statusMenuHint = false;
                        setSoftKeys(noValue, ACTION_NEXT);
                        break;
                    } else
                        changeState(-1, backScreen);
                    break;
                // Screen 100 returns to the screen that opened it, and 101 exits the app outright.
                case 100:
                    changeState(-1, backScreen);
                    break;
                case 101:
                    exitApp();
                    break;
                case 102:
                    // The upload screen stays until paint has written a result into loadedLines.
                    if (loadedLines != null) {
                        changeState(-1, backScreen);
                    }
                    break;
            }
        }

        if (kind == ACTION_PAUSE) {

            switch (state) {
                case 31:
                    // The revive purchase sends order "0002" unless a success (1) is already in or
                    // a send is in progress (negative).
                    if (dialogResult != 1 && dialogResult >= 0) {
                        sendOrder("0002");
                    }
                    break;

                case 4:
                case 24:
                    // Confirming the reset clears the level-up effect, resets and saves all data,
                    // rebuilds the level and returns to the main menu.
                    levelUpEffect[0] = 0;
                    resetData();
                    resetLevel();
                    changeState(0, 2);
                    break;

            }
        }

        if (kind == ACTION_EXIT) {
            switch (state) {
                // Giving up at the revive offer wipes all progress and returns to the main menu.
                case 31:
                    resetData();
                    // Setting runLevel to -1 makes the next startLevel restart from currentStage 0.
                    runLevel = -1;
                    changeState(0, 2);
                    break;
                case 4:
                case 24:
                    changeState(-1, resumeScreen);
                    break;
            }

        }

        if (kind == EVENT_TIMER) {
            // storyPage counts timer ticks on this screen. Even difficulties show one text page and
            // arm ACTION_CONFIRM on the first tick; odd ones show two pages and arm it on the
            // second. storyLineCount takes the result of wrapText at width 124.
            storyPage++;
            if (currentStage == 0) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[70] + messages[74], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            } else if (currentStage == 1) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[69] + messages[76], false, 124);
                } else {
                    storyLineCount = wrapText(messages[69] + messages[77], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            } else if (currentStage == 2) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[69] + messages[79], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            } else if (currentStage == 3) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[69] + messages[81], false, 124);
                } else {
                    storyLineCount = wrapText(messages[69] + messages[82], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            } else if (currentStage == 4) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[69] + messages[84], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            } else if (currentStage == 5) {
                if (storyPage == 1) {
                    storyLineCount = wrapText(messages[69] + messages[86], false, 124);
                } else {
                    storyLineCount = wrapText(messages[69] + messages[87], false, 124);
                    setSoftKeys(noValue, ACTION_CONFIRM);
                }

            }
            displayText = wrappedText;
        }
        if (kind == ACTION_CONFIRM) {
            if (currentStage % 2 == 0 && storyPage == 1) {
                storyPage = 1;

            } else if (currentStage % 2 == 1 && storyPage == 2) {
                storyPage = 2;

            }
            // This is reached for every ACTION_CONFIRM, whatever storyPage and currentStage are.
            startLevel();
        }
        if (kind == ACTION_MENU) {


            // The game-over screen 30 resets all saved progress before going back to the menu.
            if (state == 30) {
                resetData();
                changeState(0, 2);
                return;
            }
            // animFrames[0] counts paints of the clear screen, so at least six paints must pass
            // before FIRE can leave it.
            if (state == 29 && animFrames[0] > 5) {
                if (gameMode == 20) {
                    // In mode 20, currentStage runs 0..5 and wraps to 0, adding one to lapCount
                    // each lap. currentRound follows currentStage and restarts at 0.
                    if (lapCount == 0 && currentStage == 5 || lapCount > 0 && currentStage >= 5) {
                        currentStage = 0;
                        lapCount++;
                        currentRound = 0;
                    } else {
                        currentStage++;
                        currentRound = currentStage;
                    }
                    animFrames[4] = 5;
                } else {
                    // In other modes, currentStage stops at 5. Finishing level 5 clears storyProgress[0],
                    // adds one to storyProgress[1] (capped at 9999) and sets currentStage to 999.
                    // startLevel treats 999 as past the last level in mode 10, and screen 16 turns
                    // FIRE into a scroll.
                    if (currentStage < 5) {
                        currentStage++;
                        storyProgress[0] = currentStage;
                    } else {
                        storyProgress[0] = 0;
                        saveData();
                        if (++storyProgress[1] > 9999) {
                            storyProgress[1] = 9999;
                        }
                        currentStage = 999;
                        bestReached = false;
                    }
                    animFrames[4] = 10;
                }
                // Clearing a stage restores 400 spirit, capped at the maximum.
                baseStats[1] += 400;
                if (baseStats[1] > baseStats[2]) {
                    baseStats[1] = baseStats[2];

                }
                if (currentStage == 999) {
                    animFrames[6] -= 10;
                }
                changeState(-1, 16);
            }

        }
    }

    /**
     * heldIndex -1 means nothing is selected. Otherwise the selected actor is put back to action
     * 10, with its timer and height cleared.
     */
    private void releaseHeld() {
        if (heldIndex > -1) {
            unitAction[heldIndex] = 10;
            actorTimer[heldIndex] = 0;
            actorHeight[heldIndex] = 0;
            heldIndex = -1;
        }
    }


    public final void keyReleased(int keyCode) {

        // Releasing a key clears keyHeld only while walking (action 12), which stops advanceWalk
        // from lengthening the walk.
        if (unitAction[0] == 12) {
            keyHeld = false;
        }

    }


    public final void keyPressed(int keyCode) {
        // Any key during the splash ends it at once by moving to state 0.
        if (state == -1) {
            state = 0;
            repaint();
            return;
        }

        if (state == 200) {

            selectLanguage(keyCode);

            return;
        }
        // The logo screen 0 and anything below ignore keys.
        if (state < 1) {
            return;
        }

        keyHeld = true;

        // Map number keys and game actions onto the same direction/fire codes
        int action = keyCode;

        // Each test can overwrite the one before, so a key that matches several is taken as the
        // last match. FIRE is tested last.
        if (keyCode == KEY_NUM2 || getGameAction(keyCode) == UP) {
            action = UP;
        }

        if (keyCode == KEY_NUM8 || getGameAction(keyCode) == DOWN) {
            action = DOWN;
        }

        if (keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT) {
            action = LEFT;
        }

        if (keyCode == KEY_NUM6 || getGameAction(keyCode) == RIGHT) {
            action = RIGHT;
        }

        if (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE) {
            action = FIRE;
        }
        // Screen 103 is the refill offer opened from the fight. -7 cancels back to the fight, and
        // FIRE or -6 sends order "0001" only while dialogResult is 0, so repeated presses do not
        // send twice.
        if (state == 103) {
            System.out.println("keyCode = " + keyCode);
            if (keyCode == -7) {
                changeState(-1, 18);
                return;
            } else if (action == FIRE || keyCode == -6) {

                if (dialogResult == 0) {
                    sendOrder("0001");
                }

            }
            return;
        }

        // -6 and -7 are treated as the left and right soft keys. -5 counts as the right soft key
        // only when the device does not map it to FIRE.
        if (keyCode == -6) {

            dispatchEvent(leftMessageId);
            return;
        }
        if (keyCode == -5 && getGameAction(keyCode) != FIRE || keyCode == -7) {

            dispatchEvent(rightMessageId);
            return;
        }

        // With a dialog open, only the soft keys above get through.
        if (dialogOpen) {
            return;
        }


        if (state == 18) {
            controlPlayer(action);
            // '*' while alive opens the paid refill offer 103 directly, without changeState, so
            // its soft keys and dialogResult are set by hand.
            if (action == KEY_STAR) {
                if (unitAction[0] != 101) {
                    dialogLines = new String[]{"\u6309\u786e\u8ba4\u952e\u6062\u590d\u4f53\u529b\u548c",
                            "\u6012\u6c14\u672c\u6b21\u6536\u8d39" + feeAmount + "\u5143",
                            "\u4e0d\u4f1a\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002"};
                    state = 103;


                    setSoftKeys(ACTION_PAUSE, ACTION_EXIT);
                    dialogResult = 0;
                }
            }
            // '#' opens the skill menu, which returns to the fight.
            if (action == KEY_POUND) {
                returnScreen = state;
                changeState(-1, 32);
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
                if (action == LEFT) {
                    // Adding 5 before the modulo keeps LEFT from going negative: from entry 0 it
                    // lands on 4.
                    mainMenuIndex = (mainMenuIndex + 5 - 1) % 5;
                    frameCounter = 0;
                } else if (action == RIGHT) {
                    mainMenuIndex = (mainMenuIndex + 1) % 5;
                    frameCounter = 0;
                } else if (action == FIRE) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;
            case 9:
                switch (action) {
                    case FIRE:

                        changeState(-1, backScreen);
                        break;
                    case LEFT:
                    case KEY_STAR:

                        if (pageIndex > 0) {
                            pageIndex--;
                        }

                        break;
                    case RIGHT:
                    case KEY_POUND:

                        // Screen 9 has pages 0..2. Screens 5 and 22 stop at lastHelpPage instead.
                        if (pageIndex < 2) {
                            pageIndex++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                if (action == LEFT) {
                    pauseMenuIndex = (pauseMenuIndex + 4 - 1) % 4;
                    System.out.println("left nPauseMenuFlag = " + pauseMenuIndex);
                    frameCounter = 0;
                } else if (action == RIGHT) {
                    pauseMenuIndex = (pauseMenuIndex + 1) % 4;
                    System.out.println("right nPauseMenuFlag = " + pauseMenuIndex);
                    frameCounter = 0;
                } else if (action == FIRE) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;

            case 29:
                if (action == FIRE) {

                    dispatchEvent(ACTION_MENU);
                }
                break;
            case 15:
                // Any key on the credits screen moves the text up 20 pixels.
                animFrames[1] -= 20;

                break;
            case 16:

                if (action == FIRE) {
                    if (gameMode == 20) {
                        dispatchEvent(ACTION_CONFIRM);
                        return;
                    }
                    // Under 999, FIRE scrolls animFrames[6] by 30 per press and stops at -194.
                    // Otherwise FIRE turns to the stage's next text page (EVENT_TIMER) until the
                    // last one, and FIRE on the last page ends in ACTION_CONFIRM.
                    if (currentStage == 999) {
                        animFrames[6] -= 30;
                        if (animFrames[6] < -194) {
                            animFrames[6] = -194;
                        }
                        break;
                    } else if (currentStage % 2 == 0 && storyPage < 1) {
                        dispatchEvent(EVENT_TIMER);
                        return;
                    } else if (currentStage % 2 == 1 && storyPage < 2) {
                        dispatchEvent(EVENT_TIMER);
                        return;
                    }
                    dispatchEvent(ACTION_CONFIRM);
                    return;


                }
                break;
            case 5:
            case 22:

                if (action == LEFT || action == KEY_STAR) {

                    if (pageIndex > 0) {
                        pageIndex--;
                    }

                } else if (action == RIGHT || action == KEY_POUND) {

                    if (pageIndex < lastHelpPage) {
                        pageIndex++;
                    }

                } else if (action == FIRE) {

                    changeState(-1, backScreen);
                }
                break;
            case 6:
                if (action == UP) {
                    modeIndex = (modeIndex + 3 - 1) % 3;
                    frameCounter = 0;
                } else if (action == DOWN) {
                    modeIndex = (modeIndex + 1) % 3;
                    frameCounter = 0;
                } else if (action == FIRE) {
                    dispatchEvent(ACTION_SHOW);
                }

                break;
            case 7:
                // During a demo the keys still drive the player, so the shown move can be tried
                // out.
                controlPlayer(action);


                break;
            case 3:
            case 23:
                switch (action) {
                    case LEFT:
                    case RIGHT:
                    case FIRE:
                        // Only FIRE does anything here. confirmPending stays 0, and only screen 3
                        // moves on to confirmation screen 4.
                        if (confirmPending == 0 && action == FIRE) {
                            resumeScreen = state;
                            if (state == 3) {
                                changeState(-1, 4);
                            }
                        }
                        break;
                    case DOWN:
                        confirmPending = 0;
                        break;
                    case UP:

                        confirmPending = 0;
                        repaint();
                        break;
                    default:

                }
                break;
            case 31:
                if (action == FIRE) {

                    dispatchEvent(ACTION_PAUSE);
                }
                break;
            case 8:
                switch (action) {
                    case UP:
                        // Training rows 0..6 wrap at both ends. Row 6 is the leave entry.
                        moveIndex--;
                        if (moveIndex < 0) {
                            moveIndex = 6;
                        }

                        break;

                    case DOWN:
                        moveIndex++;
                        if (moveIndex > 6) {
                            moveIndex = 0;
                        }


                        break;
                    case FIRE:

                        dispatchEvent(ACTION_SHOW);
                        break;
                }
                break;
            case 25:
                buySkill(action);
                break;
            case 32:
                switch (action) {
                    case UP:

                        skillIndex--;
                        if (skillIndex < 0) {
                            skillIndex = 7;
                        }
                        break;

                    case DOWN:
                        skillIndex++;
                        if (skillIndex > 7) {
                            skillIndex = 0;
                        }

                        break;
                    case FIRE:

                        dispatchEvent(ACTION_SHOW);
                        break;
                }


                break;

            case 30:
                if (action == FIRE) {

                    dispatchEvent(ACTION_MENU);
                } else if (action == KEY_STAR) {
                    // The revive offer text includes feeAmount. dialogResult starts at 0 so that
                    // the first press on screen 31 can send.
                    dialogLines = new String[]{"\u6309\u786e\u8ba4\u952e\u62165\u952e\u590d\u6d3b\u7ee7",
                            "\u7eed\u6e38\u620f\uff0c\u672c\u6b21\u6536\u8d39" + feeAmount + "\u5143",
                            "\u4e0d\u4f1a\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002"};


                    changeState(-1, 31);
                    dialogResult = 0;
                }
                break;


            case 26:
                if (action == FIRE) {
                    dispatchEvent(ACTION_NEXT);
                }
                break;

            case 100:
                if (action == UP) {

                    if (labelScroll > 0) {
                        labelScroll--;
                    }

                } else if (action == DOWN) {

                    // Six labels show at once, so labelScroll stops at labels.length - 6; with ten
                    // labels that is 4.
                    if (labelScroll + 6 < labels.length) {
                        labelScroll++;
                    }

                }
                break;

        }

    }


    private void controlPlayer(int keyCode) {
        // A dead player (101) and one doing the full-screen attack (70) cannot be steered.
        if (unitAction[0] == 101 || unitAction[0] == 70) {
            return;
        }

        switch (keyCode) {
            case LEFT:


                // The first press toward the other side only turns the player and resets the
                // timer. Pressing the direction the player is already walking in (action 12,
                // moveDir 2) starts a dash, action 20 for 10 ticks.
                if (actorDir[0] == 1) {
                    actorDir[0] = 2;
                    actorTimer[0] = 0;
                    return;
                }

                if (unitAction[0] == 12 && moveDir[0] == 2) {
                    unitAction[0] = 20;
                    actorTimer[0] = 10;
                    return;
                }

                // Starts a walk or, when a unit is held, a carrying walk, each for 4 ticks.
                findHeldUnit();

                actorDir[0] = 2;
                moveDir[0] = 2;
                break;


            case FIRE:
                // Frame 11 is the lift pose, during which FIRE is ignored.
                if (unitFrame[0] == 11) {
                    break;
                }

                // FIRE tries tryThrow only on screen 18 with at least one itemCounts[4], or when
                // the slot at enemyCount + 2 is in action 31. A false result, or no try at all,
                // goes to startAttack.
                if (state == 18) {

                    if (itemCounts[4] > 0) {
                        if (!tryThrow(0)) {
                            startAttack();
                            return;
                        }
                    } else {
                        startAttack();
                        return;
                    }
                } else if (unitAction[enemyCount + 2] == 31) {

                    if (!tryThrow(0)) {
                        startAttack();
                        return;
                    }
                } else {
                    startAttack();
                    return;
                }
                break;
            case DOWN:

                // From the chained light attack 52, the rising attack 54 or the dash attack 21,
                // DOWN becomes attack 53 with timer 5 and frame 17.
                if (unitAction[0] == 52 || unitAction[0] == 54) {

                    unitAction[0] = 53;
                    actorTimer[0] = 5;
                    unitFrame[0] = 17;
                } else if (unitAction[0] == 21) {

                    unitAction[0] = 53;
                    actorTimer[0] = 5;
                    unitFrame[0] = 17;
                } else {
                    // heldIndex below 0 means nothing is held. Holding a crate picks action 13
                    // instead of 12.
                    if (heldIndex < 0) {
                        unitAction[0] = 12;
                    } else {
                        unitAction[0] = 13;
                    }

                    actorTimer[0] = 4;
                    moveDir[0] = 4;

                }
                break;
            case UP:
                // Up while in action 13 after a previous up (moveDir[0] 3) becomes action 35.
                if (unitAction[0] == 13 && moveDir[0] == 3) {
                    unitAction[0] = 35;
                    actorTimer[0] = 7;
                    moveDir[0] = 0;
                    return;
                }

                // From 52, 53 or the dash attack 21, UP becomes attack 54 with timer 5. Its hit
                // flag 4 drives the overlay drawn on screen.
                if (unitAction[0] == 52 || unitAction[0] == 53) {

                    unitAction[0] = 54;
                    actorTimer[0] = 5;
                    unitFrame[0] = 1;
                    actorHitFlag[0] = 4;
                } else if (unitAction[0] == 21) {

                    unitAction[0] = 54;
                    actorTimer[0] = 5;
                    unitFrame[0] = 1;
                    actorHitFlag[0] = 4;
                } else {
                    if (heldIndex < 0) {
                        unitAction[0] = 12;
                    } else {
                        unitAction[0] = 13;
                    }

                    actorTimer[0] = 4;
                    moveDir[0] = 3;

                }
                break;

            case RIGHT:
                if (actorDir[0] == 2) {
                    actorDir[0] = 1;
                    actorTimer[0] = 0;
                    return;
                }

                if (unitAction[0] == 12 && moveDir[0] == 1) {
                    unitAction[0] = 20;
                    actorTimer[0] = 10;
                    return;
                }
                findHeldUnit();
                actorDir[0] = 1;
                moveDir[0] = 1;
                break;
            case KEY_NUM3:
            case KEY_NUM1:
                if (unitFrame[0] == 11) {
                    break;
                }

                // The 1/3 attack works only in the fight and costs 400 spirit. Pressing it while
                // in the air (height above 0) spends nothing.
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
     * Only FIRE does anything here. skillIndex (0..7) selects the entry through skillOrder, so
     * skillOrder needs at least 8 entries, each a valid itemCounts index (0..9). Each purchase
     * spends one levelStats[3].
     */
    private void buySkill(int keyCode) {
        switch (keyCode) {
            case FIRE:
                if (levelStats[3] > 0) {

                    // 10 is the level cap. At the cap only rows 5 and 6 still do something: they
                    // spend a point to refill health or spirit, and only when it is not already
                    // full.
                    if (itemCounts[skillOrder[skillIndex]] >= 10) {

                        if (skillIndex == 5) {
                            if (unitHealth[0] < baseStats[0]) {
                                levelStats[3]--;
                                unitHealth[0] = baseStats[0];
                                learnedSkill = 37;
                            }

                        } else if (skillIndex == 6) {

                            if (baseStats[1] < baseStats[2]) {
                                levelStats[3]--;
                                baseStats[1] = baseStats[2];
                                learnedSkill = 38;
                            }

                        }

                    } else {

                        // Below the cap each purchase spends one point and raises the item level
                        // by one.
                        levelStats[3]--;


                        learnedSkill = skillOrder[skillIndex];

                        // learnedSkill keeps the item type only for the first copy of types 3 to 7;
                        // in every other case it is 0.
                        if (learnedSkill < 3 || learnedSkill > 7 || itemCounts[skillOrder[skillIndex]] > 0) {
                            learnedSkill = 0;
                        }

                        itemCounts[skillOrder[skillIndex]]++;
                        // Buying a health or spirit level also gives 100 of it at once, capped by
                        // the current maximum before initStats raises that maximum by 200. For
                        // example, health 950 of 1000 goes to 1000, and the max then becomes 1200.
                        if (skillOrder[skillIndex] == 1) {
                            unitHealth[0] += 100;
                            if (unitHealth[0] > baseStats[0]) {
                                unitHealth[0] = baseStats[0];
                            }

                        } else if (skillOrder[skillIndex] == 2) {
                            baseStats[1] += 100;
                            if (baseStats[1] > baseStats[2]) {
                                baseStats[1] = baseStats[2];
                            }

                        }
                        computeDamage();

                    }

                } else {

                    // With no points left, FIRE opens a dialog once, and presses while it is open
                    // do nothing more.
                    if (!dialogOpen) {
                        dialogOpen = true;
                        setSoftKeys(noValue, ACTION_NEXT);
                    }
                }
                // Runs for every FIRE, so the maximums and damages always match the item levels.
                initStats();
                break;
            default:
                break;
        }
    }


    /**
     * Prepares the level for currentStage and enters screen 17, clearing hintX and
     * hintWidth first.
     */
    private void startLevel() {
        hintX = -1;
        hintWidth = -1;
        // runLevel is -1 only after screen 31 is left with ACTION_EXIT, and it forces currentStage
        // back to 0.
        if (runLevel == -1) {
            currentStage = 0;
        }
        if (currentStage == 0) {
            runLevel = currentStage + 1;
        }


        System.out.println("level = " + runLevel);

        // In mode 10, a currentStage above 5 (the 999 value) ends the run. Progress is cleared,
        // stats are refilled, and play returns to screen 2 without starting a level. So in this
        // mode currentStage is 0..5 when it indexes stageKills below.
        if (gameMode == 10 && currentStage > 5) {
            currentStage = 0;
            storyProgress[0] = 0;
            unitHealth[0] = baseStats[0];
            baseStats[1] = baseStats[2];
            saveData();
            changeState(0, 2);
            return;
        }

        if (gameMode == 20) {
            // In mode 20, the value grows with each lap: lapCount 0 gives 20, 1 gives 25, and 16
            // would give 100, which is capped at 99.
            killsLeft[0] = 5 * (lapCount + 1) + 15;
            if (killsLeft[0] > 99) {
                killsLeft[0] = 99;

            }
        } else {
            killsLeft[0] = stageKills[currentStage];
        }

        // The level is rebuilt and saved, then screen 17 shows the loading text for one tick
        // before the loop moves to the fight.
        resetLevel();

        saveData();

        changeState(-1, 17);


    }

    public final void run() {
        byte[] lengthText = new byte[5];
        byte[] lengthBytes = new byte[4];
        byte[] imageBytes = null;
        int length = 0;
        try {
            InputStream inputStream;
            // This resource holds seven blobs, each preceded by its length written as five ASCII
            // decimal digits.
            inputStream = this.getClass().getResourceAsStream("/res/Organ_first.dat");
            for (int part = 0; part < 7; ++part) {
                inputStream.read(lengthText);
                length = Integer.parseInt(new String(lengthText));
                this.frameData[part] = new byte[length];
                inputStream.read(this.frameData[part]);
            }
            inputStream.close();
            // This resource uses four-byte big-endian lengths instead, decoded with readInt.
            inputStream = this.getClass().getResourceAsStream("/res/Image1.dat");
            for (int index = 0; index < 4; ++index) {
                inputStream.read(lengthBytes);
                imageBytes = new byte[this.readInt(0, lengthBytes)];
                inputStream.read(imageBytes);
                this.rawImages[index] = createImage(imageBytes, imageBytes.length);
            }
            inputStream.close();
            System.gc();
        } catch (Exception e) {
        }
        try {
            this.logoFirst = Image.createImage("/res/logo1.png");
            this.logoSecond = Image.createImage("/res/logo2.png");
            this.hudImage = this.rawImages[0];
            this.rawImages[0] = null;
            this.iconImage = this.rawImages[1];
            this.rawImages[1] = null;
            this.titleFigure = this.rawImages[2];
            this.rawImages[2] = null;
            this.highlightImage = this.rawImages[3];
            this.rawImages[3] = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        try {
            Thread.sleep(150L);
            while (this.state == -1 && countdown > -1) {
                this.repaint();
                Thread.sleep(150L);
                --countdown;
            }
            // After the splash, initGame builds the world, the title art is loaded with progress
            // updates, and the title screen opens.
            this.initGame();
            if (this.logoFirst != null) {
                this.logoFirst = null;
                System.gc();
            }
            this.loadTitleImages();
            this.changeState(-1, 1);
            do {
                // busy is raised by changeState, which may run on the key thread. While it is up,
                // the loop neither sleeps nor advances.
                if (!this.busy) {
                    if (++this.frameCounter > 1000) {
                        this.frameCounter = 0;
                    }
                    Thread.sleep(10L);
                    // tickDelay adds a per-tick delay in milliseconds on top of the fixed 10 ms.
                    Thread.sleep(this.tickDelay);
                    if (this.delay > 0) {
                        --this.delay;
                    }
                    switch (this.state) {
                        // The logo screen holds for 10 ticks and then opens the title.
                        case 0: {
                            if (this.frameCounter <= 10) break;
                            this.changeState(-1, 1);
                            break;
                        }
                        case 1: {
                            if (this.logoSecond != null) {
                                this.logoSecond = null;
                            }
                            // The title scrolls the background 2 pixels per tick, and the menus
                            // below scroll it 4.
                            this.scrollX += 2;
                            break;
                        }
                        case 2: {
                            this.scrollX += 4;
                            break;
                        }
                        case 6: {
                            this.scrollX += 4;
                            break;
                        }
                        case 7: {
                            // Demos get an extra 10 ms per tick on top of the 30 ms that entering
                            // state 7 added.
                            Thread.sleep(10L);
                            this.updateEntities();
                            break;
                        }
                        case 16: {
                            // For normal stages this only counts down animFrames[4]. The level
                            // then waits for FIRE on screen 16.
                            if (this.animFrames[4] > 0 && this.currentStage != 999) {
                                --this.animFrames[4];
                                break;
                            }
                            if (this.currentStage == 999) {
                                // For currentStage 999, the level starts only after animFrames[6]
                                // reaches -194 and animFrames[4] runs out. Once animFrames[3] is
                                // -250 or lower, both are forced so the next tick starts it.
                                if (this.animFrames[6] <= -194 && this.animFrames[4] <= 0) {
                                    this.startLevel();
                                    break;
                                }
                                if (this.animFrames[3] + 300 <= 50) {
                                    this.animFrames[6] = -194;
                                    this.animFrames[4] = 0;
                                    break;
                                }
                                Thread.sleep(100L);
                                break;
                            }
                            break;
                        }
                        case 17: {
                            // Keeps the player's timer as it was when the fight began, so that a
                            // paid revival can restore it.
                            this.savedTimer = this.actorTimer[0];
                            this.changeState(-1, 18);
                            break;
                        }
                        case 18: {
                            this.cameraPush[0] = 1;
                            this.cameraPush[1] = 1;
                            this.updateEntities();
                            // Moves to state 28 only when finishFlag is 1 and currentStage is at
                            // most 5.
                            if (this.finishFlag != 1 || this.currentStage > 5) break;
                            this.changeState(-1, 28);
                            break;
                        }
                        case 19: {
                            // Screens 19 and 20 freeze updates after a hit and then resume
                            // previousState without changeState, keeping soft keys and
                            // frameCounter.
                            this.state = this.previousState;
                            break;
                        }
                        case 20: {
                            this.state = 19;
                            break;
                        }
                        case 28: {
                            // The clear animation keeps updating until the player's timer drops to
                            // 1, then the clock is banked and the reward paid.
                            if (this.actorTimer[0] > 1) {
                                this.updateEntities();
                                break;
                            }
                            this.timers[7] = this.timers[7] + this.timers[0];
                            if (this.timers[7] > 3600) {
                                ++this.timers[8];
                                this.timers[7] = this.timers[7] - 3600;
                            }
                            this.timers[0] = 0;
                            this.actorDelay[0] = 0;
                            // The reward is 50 * (runLevel - 1): 0 for the first completion, 50 for
                            // the second and 100 for the third. Paint state 29 shows the same
                            // formula, so the two must change together.
                            ++this.runLevel;
                            this.addCoins(50 * (this.runLevel - 1));
                            this.changeState(-1, 29);
                        }
                    }
                    if (this.comboState[8] > 0) {
                        --this.comboState[8];
                    }
                    // comboState[0] drops every tick and keeps going below zero. Once it is under
                    // 1, comboState[1] and comboState[8] stay cleared.
                    if (--this.comboState[0] < 1) {
                        this.comboState[1] = 0;
                        this.comboState[8] = 0;
                    }
                    // Re-arms updateCombo once per tick, so hitting several enemies in one tick
                    // counts as a single combo step.
                    this.comboState[2] = 1;
                    this.repaint();
                }
            } while (true);
        } catch (Exception e) {
            return;
        }
    }

    // Draws the '&'-terminated segments of text, one per line.
    private static void drawTextLines(Graphics graphics, String text, int lines, int x, int y, int spacing, int anchor) {
        int start = -1;
        int line;
        for (line = 0; line < lines; ++line) {
            // Each line runs from just after the previous '&' to the next one. If the text has
            // fewer '&' than lines, indexOf returns -1 and substring throws.
            String string = text.substring(++start, start = text.indexOf(38, start));
            graphics.drawString(string, x, y + line * spacing, anchor);
        }
    }

    private void drawBorder(Graphics graphics, int color) {
    	// Resets the clip to the whole canvas before outlining it in the given colour.
    	graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(color);
        graphics.drawRect(0, 0, getWidth(), getHeight());
    }

    private void drawSplash(Graphics graphics) {
        drawBorder(graphics, 0xFFFFFF);
        if (logoFirst == null) {
            return;
        }
        graphics.drawImage(logoFirst, 0, 0, 0);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public final void paint(Graphics g) {
        if (this.state == -1) {
            this.drawSplash(g);
            return;
        }
        if (busy) {
            return;
        }
        int dialogIndex = 0;
        // The first Graphics seen is wrapped once. drawMirrored reuses the wrapper on later
        // paints.
        if (this.directGraphics == null) {
            this.directGraphics = DirectUtils.getDirectGraphics(g);
        }
        try {
            if (this.state == 200) {
                this.paintLanguageMenu(g);
                return;
            }
            
            // The second logo is painted on white, and the paint call then blocks for 1.6 s.
            if (this.state == 0 && this.logoSecond != null) {
            	this.clearScreen(g);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, 128, 160);
                g.fillRect(0, 0, 128, 160);
                g.drawImage(this.logoSecond, 0, 0, 20);
                Thread.sleep(1600);
            }
            
            if (this.dialogOpen) {
                // The segment is chosen and wrapped only while dialogText is empty. After that,
                // the wrapped text is reused on every paint.
                if (this.dialogText.equals("")) {
                    switch (this.state) {
                        case 7: {
                            // In state 7, the first dialog shows segment 1 and clears skillMenuHint.
                            // Later dialogs show segment 3 and turn music off. States not listed
                            // use segment 0.
                            if (this.skillMenuHint) {
                                this.skillMenuHint = false;
                                dialogIndex = 1;
                                break;
                            }
                            this.trainingHint = false;
                            dialogIndex = 3;
                            break;
                        }
                        case 8: {
                            dialogIndex = 3;
                            break;
                        }
                        case 25: {
                            dialogIndex = 2;
                            break;
                        }
                        case 32: {
                            if (this.throwHint) {
                                dialogIndex = 4;
                                break;
                            }
                            this.skillMenuHint = false;
                            dialogIndex = 1;
                            break;
                        }
                    }
                    // Skips dialogIndex '&' separators in messages[58]. Index 0 takes the first
                    // segment, index 2 the third.
                    int pos = -1;
                    for (int k = 0; k < dialogIndex; ++k) {
                        ++pos;
                        pos = messages[58].indexOf(38, pos);
                    }
                    ++pos;
                    // The chosen segment gets a closing '&' and is wrapped at 124 pixels with an
                    // indent.
                    this.dialogLineCount = this.wrapText(String.valueOf(messages[58].substring(pos, messages[58].indexOf(38, pos))) + "&", true, 124);
                    this.dialogText = this.wrappedText;
                }
                this.clearScreen(g);
                this.drawCenteredLine(g, messages[57], 2);
                drawTextLines(g, this.dialogText, this.dialogLineCount, 4, 30, this.fontSize + 6, 20);
                this.drawSoftKeys(g);
                return;
            }
            switch (this.state) {
                case 0: {
                    // Nothing is drawn on the logo screen until six resources have loaded.
                    if (this.loadProgress < 6) return;
                    break;
                }
                case 3:
                case 23: {
                    this.paintAnimMenu(g);
                    break;
                }
                case 1: {
                    this.paintTitle(g);
                    break;
                }
                case 2:
                case 6:
                case 8:
                case 21:
                case 32: {
                    this.paintSelection(g);
                    break;
                }
                case 4:
                case 24: {
                    this.clearScreen(g);
                    this.drawCenteredLine(g, messages[57], 2);
                    drawTextLines(g, this.infoText, this.infoLineCount, 4, 30, this.fontSize + 6, 20);
                    break;
                }
                case 5:
                case 22: {
                    this.paintHelpScreen(g);
                    break;
                }
                case 7: {
                    this.paintSkillPanel(g);
                    break;
                }
                case 9: {
                    this.clearScreen(g);
                    this.paintContactScreen(g);
                    break;
                }
                case 15: {
                    this.paintScrollingText(g);
                    break;
                }
                case 16: {
                    this.paintStageTitle(g);
                    break;
                }
                case 17: {
                    g.setFont(Font.getFont(0, 0, 8));
                    g.setColor(0xFFFFFF);
                    g.drawString(messages[17], 64, 87 + this.textOffsetY, 17);
                    break;
                }
                case 18:
                case 28: {
                    this.paintHud(g);
                    break;
                }
                case 25: {
                    this.paintStatPanel(g);
                    // Runs once per reward, because learnedSkill is zeroed at the end. The actor
                    // slot enemyCount + 2 must stay below 10, the length of the actor arrays.
                    if (this.learnedSkill <= 0 || this.skillIndex >= 5) break;
                    this.moveIndex = this.skillIndex + 1;
                    // A pending crate gets action 42 with a 15-tick timer, and heldIndex returns
                    // to -1.
                    if (this.heldIndex > -1) {
                        this.unitAction[this.heldIndex] = 42;
                        this.actorTimer[this.heldIndex] = 15;
                        this.heldIndex = -1;
                    }
                    // Unit 0's position and direction are saved in lastX, lastY and savedDir
                    // before it is switched to action 10.
                    this.lastX = this.unitX[0];
                    this.lastY = this.unitY[0];
                    this.savedDir = this.actorDir[0];
                    this.unitAction[0] = 10;
                    this.unitFrame[0] = 0;
                    this.actorTimer[0] = 0;
                    this.actorDir[0] = 2;
                    this.unitKind[this.enemyCount + 2] = 31;
                    this.unitFrame[this.enemyCount + 2] = 1;
                    this.unitAction[this.enemyCount + 2] = 12;
                    this.changeState(-1, 7);
                    this.learnedSkill = 0;
                    break;
                }
                case 29: {
                    this.paintHud(g);
                    // Counts paints of the clear screen for ACTION_MENU's six-paint minimum.
                    this.animFrames[0]++;
                    // The text jitters: animFrames[8] lands in 53..59, so the heading's y varies
                    // between 36 and 42 from one paint to the next.
                    this.animFrames[7] = 64 + this.randomRange(-10, 11);
                    this.animFrames[8] = 56 + this.randomRange(-3, 4);
                    drawOutlinedText(g, messages[54], 64, this.animFrames[8] - 7 - 10 + this.textOffsetY, 17);
                    // The shown reward uses the same formula as the loop's payment: with runLevel
                    // 3 it reads 100.
                    g.drawString(new StringBuffer("获得").append(50 * (this.runLevel - 1)).append("星果积分!").toString(), 64, this.animFrames[8] - 7 + 10 + this.textOffsetY, 17);
                    break;
                }
                case 30: {
                    this.animFrames[7] = 64 + this.randomRange(-10, 11);
                    this.animFrames[8] = 56 + this.randomRange(-3, 4);
                    this.paintHud(g);
                    drawOutlinedText(g, messages[53], 64, this.animFrames[8] - 7 - 10 + this.textOffsetY, 17);
                    drawOutlinedText(g, "按*键复活", 64, this.animFrames[8] - 7 + 10 + this.textOffsetY, 17);
                    break;
                }
                case 31: {
                    this.paintHud(g);
                    this.paintLines(g, this.dialogLines);
                    // On success the player is refilled and sent back to the fight at the saved
                    // timer. Any other non-negative result swaps in a failure notice and sets 2,
                    // which keeps the notice on later paints.
                    if (this.dialogResult > 0) {
                        if (this.dialogResult == 1) {
                            this.animFrames[4] = 10;
                            this.unitHealth[0] = this.baseStats[0];
                            this.baseStats[1] = this.baseStats[2];
                            this.actorTimer[0] = this.savedTimer;
                            this.changeState(-1, 18);
                            this.dialogResult = 0;
                        } else if (this.dialogResult >= 0) {
                            this.dialogLines = new String[]{"购买失败，", "按取消返回主菜单。"};
                            this.dialogResult = 2;
                        }
                        this.gameListener = null;
                    }
                    break;
                }
                case 100: {
                    this.paintLabels(g);
                    break;
                }
                case 101: {
                    this.paintLines(g, promoLines);
                    break;
                }
                case 102: {
                    // Once a result text exists it is shown alone. Until then the labels are shown
                    // while the upload runs.
                    if (this.loadedLines != null) {
                        this.paintLines(g, this.loadedLines);
                        break;
                    }
                    this.paintLabels(g);
                    // A successful upload clears the local coin record and coins, and offers only
                    // the continue soft key.
                    if (this.dialogResult == 1) {
                        this.loadedLines = new String[]{"积分上传成功，", "您的积分已清零。"};
                        resetCoins();
                        this.coins = 0;
                        this.dialogResult = 1;
                        this.setSoftKeys(this.noValue, this.ACTION_NEXT);
                    } else if (this.dialogResult >= 0) {
                        this.loadedLines = new String[]{"积分上传失败，", "请重新上传。"};
                        this.dialogResult = 2;
                    }
                    this.gameListener = null;
                    break;
                }
                case 103: {
                    this.paintHud(g);
                    this.paintLines(g, this.dialogLines);
                    // Success refills health and spirit. Either way the dialog ends in the fight
                    // with dialogResult back at 0.
                    if (this.dialogResult > 0) {
                        if (this.dialogResult == 1) {
                            this.dialogLines = null;
                            this.dialogResult = 1;
                            this.unitHealth[0] = this.baseStats[0];
                            this.baseStats[1] = this.baseStats[2];
                        } else if (this.dialogResult >= 0) {
                            this.loadedLines = null;
                            this.dialogResult = 2;
                        }
                        this.dialogResult = 0;
                        this.changeState(-1, 18);
                        this.gameListener = null;
                    }
                    break;
                }
            }
            // State 0 never draws the soft keys.
            if (this.state != 0) {
                this.drawSoftKeys(g);
                return;
            }
        } catch (Exception e) {
        }
    }

    private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        // Font size 8 is SIZE_SMALL on the title and 0 is SIZE_MEDIUM elsewhere. Nine black copies
        // offset by -1..1 form the outline, and the fill colour is drawn on top.
        if (this.state == 1) {
            g.setFont(Font.getFont(0, 0, 8));
        } else {
            g.setFont(Font.getFont(0, 0, 0));
        }
        g.setColor(0);
        for (int dx = 0; dx < 3; ++dx) {
            for (int dy = 0; dy < 3; ++dy) {
                g.drawString(text, x - 1 + dx, y - 1 + dy, anchor);
            }
        }
        g.setColor(0xFFDB00);
        g.drawString(text, x, y, anchor);
    }

    private void drawScene(Graphics g) {
        boolean dragging = false;
        // The camera follows the player except after a return to the menus (fromState 0) and on
        // the skill and pause menus.
        if (this.fromState != 0 && this.state != 32 && this.state != 21) {
            dragging = true;
        }
        if (this.quakeTimer > 0) {
            // quakeTimer counts down and shakes scrollX by offsetTable. offsetTable needs an
            // entry for each value it passes through, and for 10.
            this.scrollX += offsetTable[this.quakeTimer];
            this.clampCamera();
            if (this.quakeTimer == 9) {
                this.verticalQuakeTimer = 10;
                // The quake's ninth tick flings every enemy slot except kind 23: action 71 for
                // 7..10 ticks, 15 pixels up, and damageTable[10] damage.
                for (int j = 1; j < this.enemyCount; ++j) {
                    if (this.unitKind[j] == 23) continue;
                    this.unitAction[j] = 71;
                    this.actorTimer[j] = 7 + this.randomRange(0, 4);
                    this.actorHeight[j] = this.actorHeight[j] + 15;
                    this.takeDamage(j, this.damageTable[10]);
                }
            }
            --this.quakeTimer;
        }
        if (this.verticalQuakeTimer > 0) {
            this.offsetY += offsetTable[this.verticalQuakeTimer];
            --this.verticalQuakeTimer;
        }
        this.baseY = this.offsetY + this.layoutY;
        this.groundY = this.baseY - 13;
        // Keeps the player 30..98 pixels from the view's left edge. For example, a player at 500
        // with scrollX 380 is 120 pixels in, so scrollX becomes 402.
        if (dragging) {
            if (this.unitX[0] - this.scrollX > 98) {
                this.scrollX = this.unitX[0] - 128 + 30;
            } else if (this.unitX[0] - this.scrollX < 30) {
                this.scrollX = this.unitX[0] - 30;
            }
            this.clampCamera();
        }
        // The background moves at a quarter of the camera speed and wraps every 10 *
        // itemCounts2[2] pixels. With 9 tiles the span is 90, so scrollX 400 gives 100 % 90 = 10.
        int scrollPixels = (this.scrollX >> 2) % (10 * this.itemCounts2[2]);
        int i;
        // Five strips 30 pixels apart follow the same wrap. Positions past 80 lose 90 and those
        // below -10 gain 90.
        for (i = 0; i < 5; ++i) {
            this.layerX[i] = -scrollPixels + i * 30;
            if (this.layerX[i] > 10 * (this.itemCounts2[2] - 1)) {
                this.layerX[i] -= this.itemCounts2[2] * 10;
            } else if (this.layerX[i] < -10) {
                this.layerX[i] += this.itemCounts2[2] * 10;
            }
            // Story and training draw the ground strips. Mode 20 and the credits draw three
            // connected lines per strip instead.
            if (this.gameMode != 20 && this.state != 15) {
                if (dragging || this.state == 1 || this.state == 2 || this.state == 21) {
                    if (this.pairTable[i] == 2) {
                        g.setClip( 0, 0, 128, 160);
                        g.drawImage(this.effectImages[1], this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                        g.drawImage(this.effectImages[1], this.effectImages[1].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                    } else {
                        g.setClip(0, 0, 128, 160);
                        g.drawImage(this.effectImages[1], this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                        g.drawImage(this.effectImages[1], this.effectImages[1].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                    }
                    if (this.pairTable[i + 5] == 2) {
                        g.setClip(0, 0, 128, 160);
                        g.drawImage(this.effectImages[1], this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                        g.drawImage(this.effectImages[1], this.effectImages[1].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                    } else {
                        g.setClip(0, 0, 128, 160);
                        g.drawImage(this.effectImages[1], this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                        g.drawImage(this.effectImages[1], this.effectImages[1].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, this.groundY - 12 + 1 + 12, 20);
                    }
                }
            } else {
                g.setColor(32, 96, 32);
                g.drawLine(this.layerStartX[i], 0, this.layerX[i], 20);
                g.drawLine(this.layerX[i], 20, this.layerX[i], this.groundY + 13);
                g.drawLine(this.layerX[i], this.groundY + 13, this.layerStartX[i], 112);
            }
        }
        // The upper strip is tiled once per background tile, 10 pixels apart, clipped to the top
        // 112 pixels.
        if ((this.gameMode == 10 && dragging || this.state == 1 || this.state == 2 || this.state == 21) ) {
            int scrollPixels2 = (this.scrollX >> 2) % (10 * this.itemCounts2[2]);
            for (i = 0; i < this.itemCounts2[2]; ++i) {
                this.layerX[i] = -scrollPixels2 + i * 10;
                if (this.layerX[i] > 10 * (this.itemCounts2[2] - 1)) {
                    this.layerX[i] -= this.itemCounts2[2] * 10;
                } else if (this.layerX[i] < -10) {
                    this.layerX[i] += this.itemCounts2[2] * 10;
                }
                g.setClip(0, 0, 128, 112);
                g.drawImage(this.effectImages[0], this.layerX[i] - this.columnIndex[i] * 10, 0, 20);
                g.drawImage(this.effectImages[0], this.effectImages[0].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 0, 20);
                g.setClip(0, 0, 128, 112);
            }
        }
        // barImage is drawn twice from the wrapped position at y 99 and once anchored to the right
        // edge (anchor 24 is TOP | RIGHT), except on the fight and clear screens.
        if ((dragging || this.state == 1 || this.state == 2 || this.state == 21) && this.state != 18 && this.state != 29 && this.state != 28) {
            if (this.pairTable[i] == 2) {
                g.setClip(0, 0,  128, 128);
                g.drawImage(this.barImage, this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, this.barImage.getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, 128, 99, 24);
            } else {
                g.setClip(0, 0, 128, 128);
                g.drawImage(this.barImage, this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, this.barImage.getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, 128, 99, 24);
            }
        }
        // The title and main menu also show the title figure and icon over the background.
        if (this.state == 1 || this.state == 2) {
            g.setClip(0, 0, 128, 160);
            g.drawImage(this.titleFigure, 15, 40, 20);
            g.drawImage(this.iconImage, 15, 102, 20);
        }
    }

    private void drawPlayer(Graphics g, int x, int y, int type, int flags) {
        if (type == 19) return;
        // Maps type to a playerImages index, skipping the gaps at 5 and 18. Types 0-5 keep their
        // number, 6-18 drop by one, and 20 and up drop by two. Type 19 has no image and draws
        // nothing.
        int base = type;
        if (type > 5) base--;
        if (type > 18) base--;
        int frame;
        // frameCounter keeps counting, so the frame is held at 9, the last row of each half of
        // partOffsets. Rows 10-19 are read with frame + 10.
        if ((frame = this.frameCounter) > 9) {
            frame = 9;
        }
        // Built anew on every call because the flipped branch below overwrites anchorOffsets[type][0] in
        // place; a shared table would be mirrored again on every call. Each row holds the x,y
        // distance from the sprite's anchor point back to its top-left corner, indexed by type.
        byte[][] anchorOffsets = {
                {11, 27},   /* 0 */
                {10, 25},   /* 1 */
                {8,  27},   /* 2 */
                {9,  26},   /* 3 */
                {8,  27},   /* 4 */
                {19, 47},   /* 5 */
                {12, 32},   /* 6 */
                {11, 32},   /* 7 */
                {10, 31},   /* 8 */
                {11, 30},   /* 9 */
                {12, 30},   /* 10 */
                {10, 24},   /* 11 */
                {13, 26},   /* 12 */
                {10, 27},   /* 13 */
                {13, 36},   /* 14 */
                {15, 35},   /* 15 */
                {15, 26},   /* 16 */
                {16, 23},   /* 17 */
                {11, 42},   /* 18 */
                {16, 27},   /* 19 */
                {17, 45},   /* 20 */
                {17, 45}    /* 21 */
        };
        byte[][] partOffsets = {
                {8, 1},     /* 0 */
                {14, -3},   /* 1 */
                {21, 3},    /* 2 */
                {25, 9},    /* 3 */
                {29, 15},   /* 4 */
                {31, 20},   /* 5 */
                {34, 17},   /* 6 */
                {37, 20},   /* 7 */
                {37, 20},   /* 8 */
                {37, 20},   /* 9 */
                {2, 6},     /* 10 */
                {8, -1},    /* 11 */
                {8, -3},    /* 12 */
                {14, -3},   /* 13 */
                {21, 3},    /* 14 */
                {25, 9},    /* 15 */
                {29, 15},   /* 16 */
                {31, 17},   /* 17 */
                {34, 17},   /* 18 */
                {37, 20}    /* 19 */
        };
        // Mirroring moves the anchor across the image. For a 30-pixel-wide image with anchor x 11,
        // the mirrored anchor is 19.
        if (flags == 1 && type < 20) {
        	anchorOffsets[type][0] = (byte) (this.playerImages[base].getWidth() - anchorOffsets[type][0]);
        }
        int left = x - anchorOffsets[type][0];
        int top = y - anchorOffsets[type][1];
        // Type 20 draws two copies of playerImages[18] placed by partOffsets at rows frame and
        // frame + 10 with a shadow. Type 21 draws one copy at the final offset.
        if (type < 21) {
            if (flags == 0) {
                if (type >= 20) {
                    this.drawShadow(g, left + 15 - partOffsets[frame][0], top + 45, 0);
                    g.drawImage(this.playerImages[18], left - partOffsets[frame + 10][0], top + partOffsets[frame + 10][1] + 7 + 10, 20);
                    g.drawImage(this.playerImages[18], left - partOffsets[frame][0], top + partOffsets[frame][1] + 7 + 10, 20);
                } else {
                    g.drawImage(this.playerImages[base], left, top, 20);
                }
            } else if (flags == 1) {
                if (type >= 20) {
                    this.drawShadow(g, left + 30 + partOffsets[frame][0], top + 45, 0);
                    this.drawMirrored(this.playerImages[18], left + partOffsets[frame + 10][0] + 10, top + partOffsets[frame + 10][1] + 7 + 10);
                    this.drawMirrored(this.playerImages[18], left + partOffsets[frame][0] + 10, top + partOffsets[frame][1] + 7 + 10);
                } else {
                    this.drawMirrored(this.playerImages[base], left, top);
                }
            }
        } else if (flags == 0) {
            this.drawShadow(g, left + 15 - 37, top + 45, 0);
            g.drawImage(this.playerImages[18], left - 37, top + 20 + 7 + 10, 20);
        } else if (flags == 1) {
            this.drawShadow(g, left + 30 + 37, top + 45, 0);
            this.drawMirrored(this.playerImages[18], left + 37 + 10, top + 20 + 7 + 10);
        }
    }

    /**
     * Draws soldierImages[index] with its anchor point at (x, y). The offsets table is rebuilt on
     * every call, so the flip adjustment below never carries over to the next call. Index 5 uses
     * row 4.
     */
    private void drawSoldier(Graphics graphics, int x, int y, int index, int flip, boolean clip) {
        byte[][] offsets = new byte[][]{{7, 22}, {9, 23}, {8, 22}, {11, 8}, {7, 21}, {10, 26}};
        if (index > 4) {
            index--;
        }

        if (flip == 1) {
            offsets[index][0] = (byte) (this.soldierImages[index].getWidth() - offsets[index][0]);
        }

        int drawX = x - offsets[index][0];
        int drawY = y - offsets[index][1];
        if (!clip || drawX <= 128 && drawX >= -31) {
            if (flip == 0) {
                graphics.drawImage(this.soldierImages[index], drawX, drawY, 0x14);
            } else if (flip == 1) {
                this.drawMirrored(this.soldierImages[index], drawX, drawY);
            }
        }
    }

    /**
     * Same anchoring and mirroring as drawSoldier, using robotImages. Culling is always on, with
     * a 43-pixel left margin.
     */
    private void drawRobot(Graphics graphics, int x, int y, int index, int flip) {
        byte[][] offsets = new byte[][]{{14, 36}, {16, 34}, {16, 34}, {17, 21}, {20, 31}};
        if (index > 4) {
            index--;
        }

        if (flip == 1) {
            offsets[index][0] = (byte) (this.robotImages[index].getWidth() - offsets[index][0]);
        }

        int drawX = x - offsets[index][0];
        int drawY = y - offsets[index][1];
        if (drawX <= 128 && drawX >= -43) {
            if (flip == 0) {
                graphics.drawImage(this.robotImages[index], drawX, drawY, 0x14);
            } else if (flip == 1) {
                this.drawMirrored(this.robotImages[index], drawX, drawY);
            }
        }
    }

    /**
     * (x, y) is the unit's foot point, and the body is drawn 28 pixels above it. Frame 4 is used
     * when action is nonzero. Frame 3 wins whenever the unit in bossInfo[0] has action 950.
     */
    private void drawBoss(Graphics graphics, int x, int y, int action, int flip) {
        int frame = 0;
        if (action > 0) {
            frame = 4;
        }

        if (this.unitAction[this.bossInfo[0]] == 950) {
            frame = 3;
        }

        if (flip == 0) {
            graphics.drawImage(this.bossImages[frame], x - 21 - 8 * flip, y - 28, 0x14);
        } else {
            this.drawMirrored(this.bossImages[frame], x - 21 - 8 * flip, y - 28);
        }

        if (this.state != 30 && this.state != 31) {
            if (action == 0) {
                if (this.frameCounter % 2 > 0) {
                    this.drawSprite(
                            graphics, this.bossImages[1], x - 15 - 4 * flip, y - 3, 0, flip * 5, -1, 3
                    );
                } else {
                    this.drawSprite(
                            graphics, this.bossImages[1], x - 15 - 4 * flip, y - 3, 0, flip * 5 + 10, -1, 3
                    );
                }
            }
        }
    }

    private void drawEffectSprite(Graphics graphics, int x, int y, int index, int flip) {
        // Index 0..3 selects effectImages[2 + index], and the anchor offsets grow with the sprite,
        // from 5,6 up to 11,11.
        byte[][] offsets = new byte[][]{{5, 6}, {8, 8}, {11, 11}, {11, 11}};
        int drawX = x - offsets[index][0];
        int drawY = y - offsets[index][1];
        if (flip == 0) {
            graphics.drawImage(this.effectImages[2 + index], drawX, drawY, 0x14);
        } else {
            this.drawMirrored(this.effectImages[2 + index], drawX, drawY);
        }
    }

    private void drawEffectSegment(Graphics graphics, int x, int y, int index, int flip) {
        // Only segments 0 and 6 are drawn, cut from bossImages[2]. Other indices only touch
        // barLimits.
        if (index == 0 || index == 6) {
            this.drawSprite(
                    graphics,
                    this.bossImages[2],
                    x,
                    y + 5,
                    barOffsets[index][0],
                    barOffsets[index][1] + flip * 8,
                    barSizes[index][0],
                    barSizes[index][1]
            );
        }

        if (flip == 1) {
            barLimits[index][0] = (byte) (barSizes[index][0] - barLimits[index][0]);
        }
    }

    private void drawShadow(Graphics graphics, int x, int y, int type) {
        // Three shadow sizes cut from frames[1] at row 14: 0 is 19x6, 1 is 12x4, 2 is 8x3. The
        // offsets centre each one under (x, y).
        byte[] frameIds = {0, 19, 30};
        byte[][] sizes = new byte[][]{{19, 6}, {12, 4}, {8, 3}};
        byte[][] offsets = new byte[][]{{10, 2}, {6, 2}, {4, 2}};
        int drawX = x - offsets[type][0];
        int drawY = y - offsets[type][1];
        this.drawSprite(
                graphics,
                this.frames[1],
                drawX,
                drawY,
                frameIds[type],
                14,
                sizes[type][0],
                sizes[type][1]
        );
    }

    private void drawMirrored(Image image, int x, int y) {
        // Anchor 0x14 is TOP | LEFT, with a horizontal flip through the device graphics.
        this.directGraphics.drawImage(image, x, y, 0x14, DirectGraphics.FLIP_HORIZONTAL);
    }

    private void paintScrollingText(Graphics graphics) {
        int i = -1;
        this.clearScreen(graphics);
        this.scrollX += 2;
        this.unitX[0] += 2;
        this.animFrames[2] = 0;

        while (this.animFrames[2] < this.creditLines) {
            this.animFrames[3] = this.animFrames[1] + this.animFrames[2] * 15;
            int color;
            if (this.animFrames[3] >= 11 && this.animFrames[3] <= 94) {
                if (this.animFrames[3] >= 22 && this.animFrames[3] <= 78) {
                    color = 65280;
                } else {
                    color = 49152;
                }
            } else {
                color = 32768;
            }

            // Lines above -15 are not drawn but are still stepped over, so the '&' position stays
            // in step with the line number.
            if (this.animFrames[3] > -15) {
                graphics.setColor(color);
                i++;
                // lines are separated by '&'
                graphics.drawString(
                        this.creditText.substring(i, i = this.creditText.indexOf("&", i)),
                        10,
                        this.animFrames[3] + this.textOffsetY,
                        20
                );
            } else {
                i++;
                i = this.creditText.indexOf("&", i);
            }

            this.animFrames[2]++;
        }

        // Net movement is 2 pixels up per paint. Each key press on this screen adds a 20-pixel
        // jump.
        this.animFrames[1] -= 4;
        this.animFrames[1] += 2;
        // animFrames[3] ends as the last line's y. Once that is below 0 the story starts at screen
        // 16 with fromState 1 and a 10-tick countdown.
        if (this.animFrames[3] < 0) {
            this.animFrames[4] = 10;
            this.changeState(1, 0x10);
        }
    }

    /**
     * Draws the stage banner. It also draws the scrolling text screen when currentStage is 999.
     */
    private void paintStageTitle(Graphics graphics) {
        String stageTitle = null;
        int i = -1;
        this.clearScreen(graphics);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.effectImages[0], 0, 0, 0x14);

        // Tiles effectImages[1] across the 128-pixel width at y 56, with one extra tile to cover
        // the remainder.
        for (int i2 = 0; i2 < 128 / this.effectImages[1].getWidth() + 1; i2++) {
            graphics.drawImage(
                    this.effectImages[1], i2 * this.effectImages[1].getWidth(), 56, 0
            );
        }

        switch (this.currentStage) {
            case 0:
                stageTitle = "第一关";
                break;
            case 1:
                stageTitle = "第二关";
                break;
            case 2:
                stageTitle = "第三关";
                break;
            case 3:
                stageTitle = "第四关";
                break;
            case 4:
                stageTitle = "第五关";
                break;
            case 5:
                stageTitle = "第六关";
                break;
            default:
                stageTitle = messages[72];
        }

        graphics.setColor(16767744);
        if (this.currentStage == 999) {
            graphics.drawString(stageTitle, 64, 10, 17);
            // The ending text moves up 2 pixels per paint. On reaching -194 it stops there and
            // clears the countdown, which lets the loop start the level.
            this.animFrames[6] -= 4;
            this.animFrames[6] += 2;
            if (this.animFrames[6] < -194) {
                this.animFrames[6] = -194;
                this.animFrames[4] = 0;
            }

            graphics.setColor(16777215);

            // storyLineCount is the line count of displayText. Lines use the same '&' stepping as the
            // credits and must each end with '&'.
            for (int i2 = 0; i2 < this.storyLineCount; i2++) {
                this.animFrames[3] = this.animFrames[6] - 10 + i2 * 15 + 0;
                // Only lines below y 26 are drawn, so the text stays clear of the title at the
                // top.
                if (this.animFrames[3] > 26) {
                    i++;
                    graphics.drawString(
                            this.displayText.substring(i, i = this.displayText.indexOf("&", i)),
                            64,
                            this.animFrames[3] + this.textOffsetY,
                            17
                    );
                } else {
                    i++;
                    i = this.displayText.indexOf("&", i);
                }
            }

            graphics.setColor(16777215);
            // messages[90] follows 60 pixels below the last line. With storyLineCount 0, animFrames[3]
            // keeps its earlier value.
            if (this.animFrames[3] + 60 > 26) {
                graphics.drawString(messages[90], 64, this.animFrames[3] + 60, 17);
            }
        } else {
            graphics.drawString(stageTitle, 64, 4, 17);
            graphics.setColor(16777215);
            drawTextLines(graphics, this.displayText, this.storyLineCount, 64, 24, 15, 17);
        }
    }

    private void paintLevelObjects(Graphics graphics) {
        int screenX = 0;
        int y = 0;
        int topY = 0;
        int moveShown = 0;

        // In normal play the units are sorted by y. During a demo (partner slot in use) or on
        // screen 25 only the player is drawn, fixed at screen x 64 and groundY + 47.
        if (this.unitKind[this.enemyCount + 2] <= 0 && this.state != 25) {
            // sort the draw order by y so that lower units are drawn last
            for (int depthIndex = 0; depthIndex < this.enemyCount + 1; depthIndex++) {
                for (int j = depthIndex + 1; j < this.enemyCount + 2; j++) {
                    if (this.unitY[this.drawOrder[depthIndex]]
                            > this.unitY[this.drawOrder[j]]) {
                        int tmp = this.drawOrder[depthIndex];
                        this.drawOrder[depthIndex] = this.drawOrder[j];
                        this.drawOrder[j] = tmp;
                    }
                }
            }
        } else {
            screenX = 64;
            topY = y = this.groundY + 47;
        }

        for (int loopIndex = 0; loopIndex < this.enemyCount + 2; loopIndex++) {
            int unitIndex;
            if (this.state == 25 || this.unitKind[this.enemyCount + 2] > 0) {
                unitIndex = 0;
            } else {
                unitIndex = this.drawOrder[loopIndex];
            }

            // Pushing loopIndex to the end makes the loop body run once, for the player only.
            if (this.state == 25 || this.unitKind[this.enemyCount + 2] > 0) {
                loopIndex = this.enemyCount + 2;
            }

            if (this.unitKind[unitIndex] != 0) {
                if (this.unitKind[this.enemyCount + 2] == 0 && this.state != 25) {
                    screenX = this.unitX[unitIndex] - this.scrollX;
                    // y is the foot line in screen space. topY is the unit's top, which
                    // is its height above the feet.
                    topY = (y = this.unitY[unitIndex] + this.offsetY) - this.actorHeight[unitIndex];
                }

                // During a dash attack, two after-images of playerImages[11] trail the player, and
                // the timer is held at 6 while actorHitFlag counts down. The dash therefore lasts
                // as long as the flag.
                if (unitIndex == 0 && this.actorHitFlag[unitIndex] > 0 && this.unitAction[unitIndex] == 21) {
                    if (this.actorDir[unitIndex] == 2) {
                        this.drawMirrored(
                                this.playerImages[11], screenX + 20 + 10 - 21, topY - 26
                        );
                    } else {
                        graphics.drawImage(
                                this.playerImages[11], screenX - 20 - 10 - 10, topY - 26, 0x14
                        );
                    }

                    this.actorTimer[unitIndex] = 6;
                    if (this.actorDir[unitIndex] == 2) {
                        this.drawMirrored(
                                this.playerImages[11], screenX + 20 - 21, topY - 26
                        );
                    } else {
                        graphics.drawImage(
                                this.playerImages[11], screenX - 20 - 10, topY - 26, 0x14
                        );
                    }

                    this.actorHitFlag[unitIndex]--;
                }

                // The boss slash (kind 6) and kind 23 are always drawn. Other units are skipped
                // when more than their width off screen, except in the fixed layouts.
                int cull = 0;
                if (this.unitKind[unitIndex] != 6 && this.unitKind[unitIndex] != 0x17) {
                    cull = 1;
                    if (this.unitKind[this.enemyCount + 2] != 0 || this.state == 25) {
                        cull = 0;
                    }
                } else {
                    cull = 0;
                }

                if (cull <= 0 || screenX >= -this.actorWidth[unitIndex]) {
                    if (cull <= 0 || screenX <= 128 + this.actorWidth[unitIndex]) {
                        switch (this.unitKind[unitIndex]) {
                            case 5:
                            case 6:
                                try {
                                    // The sheet for effect units is created from frameData[1] the
                                    // first time it is needed, and freeImages leaves this slot
                                    // alone.
                                    if (this.bossImages[2] == null) {
                                        this.bossImages[2] = this.createImage(
                                                this.frameData[1], this.frameData[1].length
                                        );
                                    }

                                    // While hitting (action 82), the slash sprite falls 2 pixels
                                    // per tick of its timer. Otherwise stages above 3 use segment
                                    // 6 and earlier ones segment 0.
                                    if (this.unitAction[unitIndex] == 82) {
                                        this.drawEffectSprite(
                                                graphics,
                                                screenX + this.effectState[1],
                                                topY
                                                        - 40
                                                        + this.actorTimer[unitIndex] * 2,
                                                this.unitFrame[unitIndex] - 29,
                                                this.actorDir[unitIndex] - 1
                                        );
                                    } else if (this.currentStage > 3) {
                                        this.drawEffectSegment(
                                                graphics, screenX + this.effectState[1], topY - 26, 6, this.actorDir[unitIndex] - 1
                                        );
                                    } else {
                                        this.drawEffectSegment(
                                                graphics, screenX + this.effectState[1], topY - 26, 0, this.actorDir[unitIndex] - 1
                                        );
                                    }

                                    // effectState[0] is the segment count. Segment s is drawn
                                    // at effectState[s + 1], from the last segment back to the
                                    // first.
                                    for (int segment = this.effectState[0]; segment > 0; segment--) {
                                        this.drawEffectSegment(
                                                graphics, screenX + this.effectState[segment + 1], topY - 26, segment, this.actorDir[unitIndex] - 1
                                        );
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case 10:
                                // Player frames 20 and up are the death poses, which are drawn
                                // without a shadow.
                                if (this.unitFrame[unitIndex] < 20) {
                                    if (this.actorHeight[unitIndex] > 0) {
                                        this.drawShadow(graphics, screenX, y, 1);
                                    } else {
                                        this.drawShadow(graphics, screenX, y, 0);
                                    }
                                }

                                if (this.state == 18 && this.actorDelay[0] > 0) {
                                    this.drawPlayer(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.unitFrame[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                } else {
                                    this.drawPlayer(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.unitFrame[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                }

                                // In state 18, the two parts placed by comboState are drawn
                                // relative to the scroll: x from comboState[5], y from comboState[7]
                                // lifted by comboState[0].
                                if (this.state == 18) {
                                    if (this.comboState[0] > 0) {
                                        if (this.comboState[8] > 0) {
                                            this.randomRange(-10, 11);
                                            this.randomRange(-3, 4);
                                        } else {
                                            this.drawDigit(
                                                    graphics,
                                                    this.comboState[5] - scrollX - 4,
                                                    this.comboState[7] - 36 - this.comboState[0],
                                                    this.comboState[3],
                                                    0
                                            );
                                            this.drawDigit(
                                                    graphics,
                                                    this.comboState[5] - scrollX + 1,
                                                    this.comboState[7] - 36 - this.comboState[0],
                                                    this.comboState[4],
                                                    0
                                            );
                                        }
                                    }

                                    // levelUpEffect[0] counts down only while a state-10 unit is drawn
                                    // in state 18, once per such unit per frame.
                                    if (this.levelUpEffect[0] > 0) {
                                        this.levelUpEffect[0]--;
                                    }
                                }
                                break;
                            case 20:
                                if (this.state != 30 && this.state != 31) {
                                    // Bosses bob 1 pixel every other tick, except on the game-over
                                    // screens 30 and 31.
                                    this.actorHeight[unitIndex] = this.frameCounter % 2;
                                }

                                try {
                                    this.drawBoss(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.actorDelay[unitIndex] % 2,
                                            this.actorDir[unitIndex] - 1
                                    );
                                } catch (Exception e) {
                                }
                                break;
                            case 23:
                                if (this.state != 30 && this.state != 31) {
                                    this.actorHeight[unitIndex] = this.frameCounter % 2;
                                }

                                try {
                                    this.drawBoss(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.actorDelay[unitIndex] % 2,
                                            this.actorDir[unitIndex] - 1
                                    );
                                } catch (Exception e) {
                                }
                                break;
                            case 31:
                            case 32:
                            case 33:
                                // Units with an odd actorDelay are skipped, so a stunned unit
                                // blinks.
                                if (this.actorDelay[unitIndex] % 2 == 0) {
                                    if (this.actorHeight[unitIndex] > 0) {
                                        this.drawShadow(graphics, screenX, y, 2);
                                        this.drawShadow(graphics, screenX, y, 2);
                                    } else {
                                        this.drawShadow(graphics, screenX, y, 1);
                                    }

                                    this.drawSoldier(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.unitFrame[unitIndex],
                                            this.actorDir[unitIndex] - 1,
                                            true
                                    );
                                }
                                break;
                            case 34:
                            case 35:
                            case 36:
                                if (this.actorDelay[unitIndex] % 2 == 0) {
                                    if (this.actorHeight[unitIndex] > 0) {
                                        this.drawShadow(graphics, screenX, y, 1);
                                    } else {
                                        this.drawShadow(graphics, screenX, y, 0);
                                    }

                                    this.drawRobot(
                                            graphics,
                                            screenX,
                                            topY,
                                            this.unitFrame[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // The overlay depends on the unit's action, and the flag drops by one per paint.
                // An overlay set to 4 therefore lasts four paints.
                if (this.actorHitFlag[unitIndex] > 0) {
                    switch (this.unitAction[unitIndex]) {
                        case 40:
                        case 45:
                            if (this.actorHitFlag[unitIndex] == 1) {
                                this.drawSprite(
                                        graphics,
                                        this.frames[1],
                                        screenX
                                                - 41
                                                + 40 * (this.actorDir[0] - 1),
                                        topY - 20,
                                        0,
                                        40 + (this.actorDir[0] - 1) * 6,
                                        42,
                                        6
                                );
                                if (this.actorDir[0] == 1) {
                                    graphics.drawImage(
                                            this.frames[5],
                                            screenX + 1 + 10,
                                            topY - 30,
                                            0x14
                                    );
                                } else {
                                    this.drawMirrored(
                                            this.frames[5], screenX + 1 - 8, topY - 30
                                    );
                                }
                            }
                            break;
                        case 44:
                        case 51:
                            if (this.actorDir[unitIndex] <= 0) {
                                break;
                            }

                            if (this.actorDir[unitIndex] == 2) {
                                this.drawMirrored(
                                        this.frames[9], screenX - 29 + 3, topY - 28
                                );
                                this.drawMirrored(
                                        this.frames[11], screenX - 17, topY - 30
                                );
                            } else {
                                graphics.drawImage(
                                        this.frames[9], screenX + 17 + 4, topY - 28, 0x14
                                );
                                graphics.drawImage(
                                        this.frames[11],
                                        screenX - 23 + 13 + 4,
                                        topY - 30,
                                        0x14
                                );
                            }
                            break;
                        case 52:
                            if (this.actorDir[unitIndex] <= 0) {
                                break;
                            }

                            if (this.actorDir[unitIndex] == 1) {
                                graphics.drawImage(
                                        this.frames[6], screenX + 10, topY - 28, 0x14
                                );
                            } else {
                                this.drawMirrored(
                                        this.frames[6], screenX + 15 - 32, topY - 28
                                );
                            }
                            break;
                        case 53:
                            if (this.actorDir[unitIndex] <= 0) {
                                break;
                            }

                            if (this.actorHitFlag[0] == 2) {
                                if (this.actorDir[unitIndex] == 1) {
                                    graphics.drawImage(
                                            this.frames[10],
                                            screenX - 30 + 16,
                                            topY - 32 + 6,
                                            0x14
                                    );
                                    graphics.drawImage(
                                            this.frames[4], screenX + 8 + 5, topY - 36 + 6, 0x14
                                    );
                                } else {
                                    this.drawMirrored(
                                            this.frames[10],
                                            screenX - 36 + 16,
                                            topY - 32 + 6
                                    );
                                    this.drawMirrored(
                                            this.frames[4], screenX + 2 - 36, topY - 36 + 6
                                    );
                                }
                            } else if (this.actorDir[unitIndex] == 1) {
                                graphics.drawImage(
                                        this.frames[3], screenX + 3 + 6, topY - 31 + 6, 0x14
                                );
                            } else {
                                this.drawMirrored(
                                        this.frames[3], screenX + 3 - 37, topY - 31 + 6
                                );
                            }
                            break;
                        case 54:
                            if (this.actorHitFlag[unitIndex] == 2) {
                                if (this.actorDir[unitIndex] - 1 > 0) {
                                    graphics.drawImage(
                                            this.frames[2], screenX - 29 + 7, topY - 45, 0x14
                                    );
                                } else {
                                    this.drawMirrored(
                                            this.frames[2], screenX + 7 - 7, topY - 45
                                    );
                                }
                            }
                            break;
                        case 60:
                        case 61:
                        case 72:
                            int effectFrame = this.randomRange(0, 2);
                            if (this.actorDir[0] == 2) {
                                this.randomRange(0, 2);
                                if (effectFrame == 0) {
                                    this.drawMirrored(
                                            this.frames[7], screenX - 10, topY - 24
                                    );
                                } else {
                                    this.drawMirrored(
                                            this.frames[8], screenX - 10, topY - 24
                                    );
                                }
                            } else {
                                this.randomRange(0, 2);
                                if (effectFrame == 0) {
                                    graphics.drawImage(
                                            this.frames[7], screenX - 15, topY - 24, 0x14
                                    );
                                } else {
                                    graphics.drawImage(
                                            this.frames[8], screenX - 15, topY - 24, 0x14
                                    );
                                }
                            }
                            break;
                        case 62:
                            this.drawEffectSprite(
                                    graphics,
                                    screenX + this.randomRange(-10, 11),
                                    topY - this.actorHitFlag[unitIndex] * 5,
                                    this.actorHitFlag[unitIndex] % 3,
                                    0
                            );
                            break;
                        case 70:
                            // bombOffset grows by 15 per paint as actorHitFlag[0] counts 4 down to
                            // 1 (0, 15, 30, 45), so the two sprites move apart and down.
                            int bombOffset = (4 - this.actorHitFlag[0]) * 15;
                            graphics.drawImage(
                                    this.frames[13],
                                    screenX + bombOffset + 14,
                                    topY + bombOffset / 2 - 79,
                                    0x14
                            );
                            this.drawMirrored(
                                    this.frames[13],
                                    screenX - bombOffset - 59,
                                    topY + bombOffset / 2 - 79
                            );
                            break;
                        case 960:
                            this.drawEffectSprite(
                                    graphics,
                                    screenX + this.randomRange(-10, 11),
                                    topY - this.randomRange(20, 40),
                                    this.actorHitFlag[unitIndex] % 3,
                                    0
                            );
                            break;
                        default:
                            break;
                    }

                    this.actorHitFlag[unitIndex]--;
                }
            }
        }

        if (this.unitKind[this.enemyCount + 2] > 0 || this.state == 25) {
            // In the fixed-placement mode, each moveIndex value 0..5 is paired with one action of
            // unit 0.
            switch (this.moveIndex) {
                case 0:
                    if (this.unitAction[0] == 70) {
                        moveShown = 1;
                    }
                    break;
                case 1:
                    if (this.unitAction[0] == 53) {
                        moveShown = 1;
                    }
                    break;
                case 2:
                    if (this.unitAction[0] == 43) {
                        moveShown = 1;
                    }
                    break;
                case 3:
                    if (this.unitAction[0] == 35) {
                        moveShown = 1;
                    }
                    break;
                case 4:
                    if (this.unitAction[0] == 21) {
                        moveShown = 1;
                    }
                    break;
                case 5:
                    if (this.unitAction[0] == 54) {
                        moveShown = 1;
                    }
                    break;
                default:
                    break;
            }

            // In demos of moves 2 and 3 the partner is drawn beside the player, its pose chosen by
            // its action and timer.
            if (this.state == 7
                    && (this.moveIndex == 2 || this.moveIndex == 3)
                    && this.unitFrame[this.enemyCount + 2] >= 0) {
                if (this.unitAction[this.enemyCount + 2] != 31
                        && this.unitAction[0] != 43) {
                    if (this.actorHeight[this.enemyCount + 2] > 0) {
                        this.drawShadow(graphics, screenX - 20, y, 2);
                    } else {
                        this.drawShadow(graphics, screenX - 20, y, 1);
                    }
                }

                switch (this.unitAction[this.enemyCount + 2]) {
                    case 31:
                        if (this.unitAction[0] == 35) {
                            if (this.actorTimer[0] >= 4) {
                                this.drawSoldier(graphics, screenX, y - 38, 4, 0, true);
                            } else {
                                this.drawSoldier(graphics, screenX - 20, y - 10, 3, 0, true);
                            }
                        } else if (this.unitFrame[0] == 11
                                || this.actorTimer[this.enemyCount + 2] > 18) {
                            this.drawSoldier(graphics, screenX - 20, y, 0, 0, true);
                        } else {
                            this.drawSoldier(graphics, screenX, y - 30, 4, 0, true);
                        }
                        break;
                    case 41:
                    case 42:
                        if (this.actorTimer[this.enemyCount + 2] > 19) {
                            this.drawSoldier(graphics, screenX - 20, y - 10, 3, 0, true);
                        } else {
                            this.drawSoldier(graphics, screenX - 20, y, 4, 0, true);
                        }
                        break;
                    case 45:
                    case 46:
                        if (this.actorTimer[this.enemyCount + 2] > 14) {
                            this.drawSoldier(graphics, screenX, y - 30, 4, 0, true);
                        } else if (this.actorTimer[this.enemyCount + 2] == 14) {
                            this.drawSoldier(graphics, screenX + 15, y - 10, 4, 0, true);
                        } else {
                            this.drawSoldier(graphics, screenX - 20, y - 10, 3, 0, true);
                        }
                        break;
                    case 97:
                        this.drawSoldier(graphics, screenX - 20, y, 4, 0, true);
                        break;
                    default:
                        this.drawSoldier(
                                graphics,
                                screenX - 20,
                                y,
                                this.unitFrame[this.enemyCount + 2],
                                0,
                                true
                        );
                        break;
                }
            }
        }

        if (moveShown != 0) {
            this.randomRange(-10, 11);
            this.randomRange(-3, 4);
        }
    }

    private void paintHud(Graphics g) {
        int barWidth = 0;
        g.setColor(0, 64, 0);
        // Fills the 112-pixel play area before the scene is drawn on top.
        g.fillRect(0, 0, 128, 128 - 16);
        this.drawScene(g);
        this.paintLevelObjects(g);


        if (gameMode == 20) {
            if (this.timers[0] <= 0) {
                this.damagePlayer(0);

                // Once time runs out, damagePlayer(0) runs every frame and 00:00:00 is
                // shown, blinking on alternate frames in state 18 and steady otherwise.
                if (this.frameCounter % 2 > 0 || state != 18) {
                    for (int i2 = 0; i2 < 6; ++i2) {
                        this.drawDigit(g, 29 + i2 * 7
                                + i2 / 2 * 2, 128 - 24, 0, 2);
                    }
                }
            } else {
                if (state == 18) {
                    // The mode 20 clock runs only in the fight, one unit per paint.
                    --this.timers[0];
                }

                // split the remaining seconds into hh:mm:ss digits
                int hours = this.timers[0] / 3600;
                int minutes = (this.timers[0] - hours * 3600) / 60;
                int seconds = this.timers[0] % 60;
                this.timers[1] = hours / 10;
                this.timers[2] = hours % 10;
                this.timers[3] = minutes / 10;
                this.timers[4] = minutes % 10;
                this.timers[5] = seconds / 10;
                this.timers[6] = seconds % 10;

                for (int i2 = 0; i2 < 6; ++i2) {
                    this.drawDigit(g, 29 + i2 * 7
                            + i2 / 2 * 2, 128 - 24, this.timers[i2 + 1], 2);
                }
            }

            // The two separators sit between the digit pairs drawn at x 29, 36, 45, 52, 61 and 68.
            this.drawSprite(g, this.frames[1], 43, 128 - 24, 55, 46, 1, 5);
            this.drawSprite(g, this.frames[1], 59, 128 - 24, 55, 46, 1, 5);
        } else {
            // The story clock counts up one per paint. Past 3600 it restarts at 1 and adds to
            // timers[8].
            ++this.timers[0];

            if (this.timers[0] > 3600) {
                this.timers[0] = 1;
                ++this.timers[8];
            }
        }

        int shakeX = 0;
        if (this.actorDelay[0] > 0) {
            shakeX = 0 - this.frameCounter % 2;
        }

        // BAR 纹理
        g.drawImage(this.hudImage, shakeX, 0, 0);

        // Bar width is 1 + health * 17 / max. Full health gives 18 pixels and half gives 9. The
        // spirit bar below uses the same formula.
        if (this.unitHealth[0] > 0) {
            barWidth = 1 + this.unitHealth[0] * 17
                    / this.baseStats[0];
            g.setColor(4, 206, 156);
            g.fillRect(shakeX + 16, 7, barWidth, 3);
        }

        if (this.baseStats[1] > 0) {
            barWidth = 1 + this.baseStats[1] * 17
                    / this.baseStats[2];
            g.setColor(252, 2, 4);
            g.fillRect(shakeX + 16, 14, barWidth, 3);
        }

        this.killsLeft[3] = 0;
        this.killsLeft[2] = 0;
        this.killsLeft[1] = 0;

        int digitIdx;
        if (this.killsLeft[0] > 0) {
            this.killsLeft[3] = this.killsLeft[0] / 100;
            this.killsLeft[2] = this.killsLeft[0] / 10 % 10;
            this.killsLeft[1] = this.killsLeft[0] % 10;
        }

        // SCORE
        for (digitIdx = 0; digitIdx < 3; ++digitIdx) {
            // Kill digits are drawn right to left: ones at x 110, tens at 104, hundreds at 98.
            this.drawDigit(g, 128 - 18 - digitIdx * 6, 1,
                    this.killsLeft[digitIdx + 1], 0);
        }

        if (this.bossInfo[0] > 0) {
            g.setColor(0);
            g.fillRect(9, 128 - 28, 128 - 26, 7);

            if (this.unitHealth[this.bossInfo[0]] > 0) {
                g.setColor(255, 0, 0);
                int percent;
                // bossInfo[1] is health per pixel and must not be 0. For example, 3000 / 30 =
                // 100; anything above that is capped to the 100-pixel bar.
                if ((percent = this.unitHealth[this.bossInfo[0]] / this.bossInfo[1]) > 100) {
                    percent = 100;
                }

                g.fillRect(10, 129 - 28, percent, 5);
            } else {
                // Health at or below 0 sets finishFlag to 1 instead of drawing the bar.
                this.finishFlag = 1;
            }
        }

        // The player's position at this paint, which updateCharges treats as the start of a dash
        // on the next update.
        this.baseStats[3] = this.unitX[0];
        this.baseStats[4] = this.unitY[0];
        // The game-over screen skips the hint text.
        if (state == 30) {
            return;
        }

        Font font = Font.getFont(0, 0, 8);
        g.setFont(font);

        // hintWidth -1 means the hint width has not been measured yet. It is measured once with
        // the 8-point font, and the text starts at the window's left edge.
        if (this.hintWidth < 0) {
            this.hintWidth = font.stringWidth(this.hintText);
            this.hintX = 128 - this.hintWindowWidth >> 1;
        }

        // scrolling hint text inside a clipped window
        g.setColor(16767744);
        g.setClip((128 - this.hintWindowWidth) / 2, 1,
                this.hintWindowWidth, 30);
        g.drawString(this.hintText, this.hintX, 1, 0);
        // The hint moves left 1 pixel per paint. Once its right end passes the window's left edge
        // (42), it restarts at the right edge (86).
        if (this.hintX + this.hintWidth > (128 - this.hintWindowWidth) / 2) {
            --this.hintX;
        } else if (this.hintX + this.hintWidth <= (128 - this.hintWindowWidth) / 2) {
            this.hintX = (128 + this.hintWindowWidth) / 2;
        }

        g.setClip(0, 0, 128, 128 - 16);
    }

    private void paintTitle(Graphics g) {
        this.clearScreen(g);
        this.drawScene(g);
        g.setColor(16777215);
        // The text shows on 5 of every 10 frames. With fontSize 8, its top is (188 - 14) / 2 = 87
        // plus textOffsetY.
        if (this.frameCounter % 10 > 4) {
            this.drawOutlinedText(g, messages[56], 64, (188 - this.fontSize - 2 - 4)
                    / 2 + this.textOffsetY, 17);
        }
    }

    private void drawCenteredLine(Graphics g, String msg, int y) {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16777215);
        // Anchor 17 is HCENTER | TOP, so msg is centered on x 64 with its top at y + 2 + textOffsetY.
        g.drawString(msg, 128 / 2, y + 4 + this.textOffsetY - 2, 17);
    }

    /**
     * Entries are joined with '&' into menuText and split back while drawing. The main menu shows
     * only its current entry.
     */
    private void paintSelection(Graphics g) {
        int overflowMode = 0;
        int maxSelection = 0;
        int selectionIndex = 0;
        int visibleRows = 6;
        int scrollOffset = 0;
        String menuText = "";
        String titleLine = "";
        switch (this.state) {
            case 2:
                selectionIndex = this.mainMenuIndex;
                maxSelection = 1;
                break;
            case 6:
                selectionIndex = this.modeIndex;
                maxSelection = 3;

                for (int i2 = 0; i2 < 3; ++i2) {
                    menuText = new StringBuffer(String.valueOf(menuText))
                            .append(messages[18 + i2]).append("&")
                            .toString();
                }
                break;
            case 8:
                selectionIndex = this.moveIndex;
                maxSelection = 6 + 1;

                int i3;
                for (i3 = 0; i3 < 6; ++i3) {
                    menuText = new StringBuffer(String.valueOf(menuText))
                            .append(messages[21 + i3]).append("&")
                            .toString();
                }

                menuText = new StringBuffer(String.valueOf(menuText))
                        .append(messages[29]).append("&")
                        .toString();
                titleLine = "";
                break;
            case 21:
                selectionIndex = this.pauseMenuIndex;
                // The pause menu lists one row, the current entry messages[22 + pauseMenuIndex],
                // so LEFT and RIGHT change its text.
                maxSelection = 1;

                for (int i2 = 0; i2 < 1; ++i2) {
                    menuText = new StringBuffer(String.valueOf(menuText))
                            .append(messages[22 + this.pauseMenuIndex])
                            .append("&").toString();
                }

                break;
            case 32:
                selectionIndex = this.skillIndex;
                maxSelection = 8;

                for (int i2 = 0; i2 < 8; ++i2) {
                    menuText = new StringBuffer(String.valueOf(menuText))
                            .append(messages[22 + i2]).append("&")
                            .toString();
                }

                titleLine = "";
                break;
            default:
                break;
        }

        int charIndex = -1;
        this.clearScreen(g);
        this.drawScene(g);
        // State 2 draws only messages[mainMenuIndex] over the back image and returns before the list
        // is parsed.
        if (this.state == 2) {
            g.drawImage(this.highlightImage, 64, 80, 17);
            g.setColor(0);
            g.drawString(messages[selectionIndex], 64, 80 + 1,
                    17);
            return;
        }

        // titleLine is "" in every case above, so the else branch runs. With no title line, one more
        // row (7) fits before scrolling.
        if (!titleLine.equals("")) {
            this.contentTop = (112 - (21 + (this.fontSize + 7)
                    * maxSelection)) / 2
                    + 21;
            if (this.contentTop >= 0) {
                this.drawCenteredLine(g, titleLine, this.contentTop
                        - 21);
            } else {
                this.drawCenteredLine(g, titleLine, 0);
                overflowMode = 1;
                this.contentTop = 2;
            }
        } else {
            ++visibleRows;
            // At fontSize 8, seven rows give (112 - 15 * 7) / 2 = 3. Eight rows give -4, which
            // switches to overflow mode with the top at 2.
            this.contentTop = (112 - (this.fontSize + 7)
                    * maxSelection) / 2;
            if (this.contentTop < 0) {
                overflowMode = 1;
                this.contentTop = 2;
            }
        }

        int row = 0;
        // Rows are fontSize + 5 = 13 pixels tall with a 15-pixel pitch.
        int itemHeight = this.fontSize + 6 - 1;
        this.lineHeight = itemHeight + 2;
        // Keeps the selection within the first visibleRows rows. With 7 visible rows,
        // selection 7 shifts the list up by one lineHeight, 15 pixels.
        if (selectionIndex >= visibleRows) {
            scrollOffset = this.lineHeight * (selectionIndex - visibleRows + 1);
        }

        // menuText must hold at least maxSelection entries: case 8 builds 6 plus one, case 32
        // builds 8 and case 21 builds 1. The default case leaves maxSelection at 0, so nothing is
        // drawn.
        for (int i = 0; i < maxSelection; ++i) {
            // In overflow mode, the loop stops at the first row starting below lineHeight *
            // visibleRows.
            if (overflowMode != 0
                    && this.contentTop - scrollOffset + this.lineHeight * row > this.lineHeight
                    * visibleRows) {
                return;
            }

            // Rows are clipped to the top 100 pixels, above the soft-key strip.
            g.setClip(0, 0, 128, 128 - 28);
            // The highlight sits behind the selected row (the pause menu shows only that row).
            if (row == selectionIndex || maxSelection == 1) {
                g.drawImage(this.highlightImage,
                        128 / 2, this.contentTop - scrollOffset + this.lineHeight * row + this.textOffsetY, 17);
            }
            g.setColor(255, 255, 0);
            // entries are separated by '&'
            charIndex = charIndex + 1;
            g.drawString(
                    menuText.substring(charIndex, charIndex = menuText.indexOf(38, charIndex)),
                    128 / 2,
                    this.contentTop - scrollOffset + this.lineHeight * row + 3
                            + this.textOffsetY - 2, 17);
            ++row;
        }

    }

    private void paintAnimMenu(Graphics g) {
        int maxSelection = 3;
        this.clearScreen(g);
        // With fontSize 8 the box top is (112 - 82) / 2 + 25 = 40, and the title sits 25 pixels
        // above it.
        this.contentTop = (112 - (25 + (this.fontSize + 11)
                * maxSelection))
                / 2
                + 25;
        this.drawCenteredLine(g, messages[3], this.contentTop - 25);
        int boxHeight = this.fontSize + 8;
        this.lineHeight = boxHeight + 3;

        for (int i = 0; i < 1; ++i) {
            this.drawFrame(g, 2,
                    this.contentTop + this.lineHeight * i, 128 - 4,
                    boxHeight);
            int srcX = 43;
            int blink = 0;
            // On two of every three ticks the arrows use the sheet cell 6 pixels to the right, so
            // they blink.
            if (this.frameCounter % 3 > 0
                    && this.confirmPending == i) {
                blink = 6;
            }

            this.drawSprite(g, this.frames[1], 5,
                    this.contentTop + boxHeight / 2 - 2 + this.lineHeight * i, srcX + blink,
                    46, 5,
                    5);
            this.drawSprite(g, this.frames[1], 128 - 10, this.contentTop
                    + boxHeight / 2 - 2 + this.lineHeight * i, srcX + blink, 46, 5,
                    5);
        }

        g.setColor(16767744);
    }

    private void paintSkillPanel(Graphics g) {
        String moveName = "";
        String keySequence = "";
        // A moveIndex outside 0..5 leaves both strings empty.
        switch (this.moveIndex) {
            case 0:
                moveName = messages[21];
                keySequence = "1" + messages[48] + "3";
                break;
            case 1:
                moveName = messages[22];
                keySequence = messages[45] + "+" + messages[45] + "+"
                        + messages[47];
                break;
            case 2:
                moveName = messages[23];
                keySequence = messages[45] + "+<-(4)+" + messages[45];
                break;
            case 3:
                moveName = messages[24];
                keySequence = messages[45] + "+<-(4)+" + messages[46] + "+"
                        + messages[46];
                break;
            case 4:
                moveName = messages[25];
                if (this.actorDir[0] == 1) {
                    keySequence = "->(6)+->(6)+" + messages[45];
                } else {
                    keySequence = "<-(4)+<-(4)+" + messages[45];
                }
                break;
            case 5:
                moveName = messages[26];
                keySequence = messages[45] + "+" + messages[45] + "+"
                        + messages[46];
        }

        this.clearScreen(g);
        Font font = Font.getFont(0, 0, 8);
        // sequenceWidth decides whether the key sequence fits the 106-pixel box or scrolls.
        int sequenceWidth = font.stringWidth(keySequence);
        // marqueeX runs from 0 to sequenceWidth + 9. With a second copy drawn sequenceWidth + 10 further right, the
        // sequence scrolls without a gap.
        int marqueeX = this.frameCounter % (sequenceWidth + 10);
        this.contentTop = 20;
        int titleHeight = this.fontSize + 6 - 1;
        // The panel is drawn shifted 4 pixels right. Each branch below undoes the shift before the
        // centred text.
        g.translate(4, 0);
        this.drawFrame(g, 4, this.contentTop - 17, 112, titleHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(36, 73, 85);
        g.fillRect(8, this.contentTop + 1, 104, 53);
        g.setColor(146, 146, 171);
        g.drawRect(7, this.contentTop, 105, 53 + 1);
        this.drawFrame(g, 4, this.contentTop + 53 + 4, 112, 31 - 5);
        g.setColor(16767744);
        // too wide: scroll the key sequence as a marquee
        if (sequenceWidth > 106) {
            g.setClip(6, this.contentTop + 53 + 4
                    + 9 + this.textOffsetY, 106, 10);
            g.drawString(keySequence, 6 - marqueeX, this.contentTop + 53 + 4
                            + 9 + this.textOffsetY, 20);
            g.drawString(keySequence, 6 + sequenceWidth + 10 - marqueeX, this.contentTop
                    + 53 + 4 + 9 + this.textOffsetY, 20);
            g.translate(-4, 0);
            g.setClip(0, 0, 128, 128 - 16);
        } else {
            g.translate(-4, 0);
            g.drawString(keySequence, 64, this.contentTop + 53 + 4
                    + 9 + this.textOffsetY, 17);
        }

        g.setColor(16777215);
        g.drawString(moveName, 64, this.contentTop - 17 + 3
                + this.textOffsetY - 2, 17);
        // The demo units are drawn on top of the panel.
        this.paintLevelObjects(g);
    }

    private void paintStatPanel(Graphics g) {
        int barWidth = 0;
        this.clearScreen(g);
        this.contentTop = 20;
        this.drawCenteredLine(g, new StringBuffer(String.valueOf(messages[52])).append(this.levelStats[3] / 10).append(this.levelStats[3] % 10).toString(), this.contentTop - 17);
        g.translate(4, 0);
        g.setColor(36, 73, 85);
        g.fillRect(8, this.contentTop + 1, 104, 53);
        g.setColor(146, 146, 171);
        g.drawRect(7, this.contentTop, 105, 53 + 1);
        this.drawFrame(g, 4, this.contentTop + 53 + 4, 112, 31);
        g.setColor(36, 73, 0);

        // Ten dim slots 5 pixels apart from x 22. The lit ones drawn next show the selected row's
        // level.
        for (int id = 0; id < 10; ++id) {
            g.fillRect(22 + id * 5, this.contentTop + 57
                    + 19, 3, 7);
        }

        g.setColor(255 * 256);

        // skillOrder maps the selected row, skillIndex, to an index into itemCounts.
        for (int id = 0; id < this.itemCounts[skillOrder[this.skillIndex]]; ++id) {
            g.fillRect(22 + id * 5, this.contentTop + 57
                    + 19, 3, 7);
        }

        g.setColor(146, 0, 0);
        g.fillRect(74, this.contentTop + 57 + 19,
                88 - 74, 7);
        g.drawLine(74, this.contentTop + 57 + 18,
                87, this.contentTop + 57 + 18);
        g.drawLine(74, this.contentTop + 57 + 18
                + 8, 87, this.contentTop + 57 + 18 + 8);
        g.drawLine(73, this.contentTop + 57 + 19, 73,
                this.contentTop + 57 + 19 + 6);
        g.drawLine(88, this.contentTop + 57 + 19, 88,
                this.contentTop + 57 + 19 + 6);
        g.setColor(16767744);
        g.drawLine(74, this.contentTop + 57 + 22, 76, this.contentTop + 57
                + 22);
        g.drawLine(75, this.contentTop + 57 + 21, 75, this.contentTop + 57
                + 21 + 2);
        // Rows 0..4 show the damage's hundreds and tens: damageTable[3 + skillIndex] 135 shows 1
        // and 3. Rows 5 and 6 show itemCounts[1] or [2] as two digits.
        if (this.skillIndex < 5) {
            this.drawDigit(g, 77,
                    this.contentTop + 57 + 20,
                    this.damageTable[3 + this.skillIndex] / 100, 0);
            this.drawDigit(g, 82,
                    this.contentTop + 57 + 20,
                    this.damageTable[3 + this.skillIndex] / 10 % 10, 0);
        } else {
            this.drawDigit(g, 77,
                    this.contentTop + 57 + 20,
                    this.itemCounts[this.skillIndex - 4] / 10, 0);
            this.drawDigit(g, 82,
                    this.contentTop + 57 + 20,
                    this.itemCounts[this.skillIndex - 4] % 10, 0);
        }

        g.translate(-4, 0);
        this.drawSprite(g, this.frames[1], 12, this.contentTop
                + 57 + 5 + 2, 43, 46, 5, 5);
        this.drawSprite(g, this.frames[1], 110, this.contentTop
                + 57 + 5 + 2, 43, 46, 5, 5);
        g.setColor(16767744);
        // Besides drawing the caption, this sets unitFrame[0] for the selected row, so painting must
        // run for that action to take effect. Rows 5 and 6 set 0.
        switch (this.skillIndex) {
            case 0:
                g.drawString(messages[22], 64, this.contentTop + 57
                        + 5 + this.textOffsetY, 17);
                this.unitFrame[0] = 13;
                break;
            case 1:
                g.drawString(messages[23], 64, this.contentTop + 57
                        + 5 + this.textOffsetY, 17);
                this.unitFrame[0] = 11;
                break;
            case 2:
                g.drawString(messages[24], 64, this.contentTop + 57
                        + 5 + this.textOffsetY, 17);
                this.unitFrame[0] = 15;
                break;
            case 3:
                g.drawString(messages[25], 64, this.contentTop + 57
                        + 5 + this.textOffsetY, 17);
                this.unitFrame[0] = 12;
                break;
            case 4:
                g.drawString(messages[26], 64, this.contentTop + 57
                        + 5 + this.textOffsetY, 17);
                this.unitFrame[0] = 5;
                break;
            case 5:
                if (this.itemCounts[skillOrder[this.skillIndex]] > 9) {
                    g.drawString(messages[30], 64, this.contentTop + 57
                            + 5 + this.textOffsetY, 17);
                } else {
                    g.drawString(messages[27], 64, this.contentTop + 57
                            + 5 + this.textOffsetY, 17);
                }

                this.unitFrame[0] = 0;
                break;
            case 6:
                if (this.itemCounts[skillOrder[this.skillIndex]] > 9) {
                    g.drawString(messages[31], 64, this.contentTop + 57
                            + 5 + this.textOffsetY, 17);
                } else {
                    g.drawString(messages[28], 64, this.contentTop + 57
                            + 5 + this.textOffsetY, 17);
                }

                this.unitFrame[0] = 0;
                break;
            default:
                break;
        }

        this.paintLevelObjects(g);
    }

    private void paintContactScreen(Graphics g) {
        this.clearScreen(g);
        this.drawCenteredLine(g, messages[3], 2);
        g.setColor(16767744);
        switch (this.pageIndex) {
            case 0:
                g.drawString("示例游戏", 3, 25 + (this.fontSize + 6)
                        - 17, 20);
                g.drawString("工作室", 3, 25 + (this.fontSize + 6)
                        * 2 - 17 + 2, 20);
                g.drawString("如果有什么建议", 3, 25 + (this.fontSize + 6)
                        * 3 - 17 + 4, 20);
                g.drawString("请致电:", 3, 25 + (this.fontSize + 6)
                        * 4 - 17 + 6, 20);
                break;
            case 1:
                g.drawString("000－00000000", 3, 25 + (this.fontSize + 6)
                        - 17, 20);
                g.drawString("邮箱:", 3, 25 + (this.fontSize + 6)
                        * 2 - 17 + 2, 20);
                g.drawString("service@mail", 3, 25 + (this.fontSize + 6)
                        * 3 - 17 + 4, 20);
                g.drawString(".example", 3, 25 + (this.fontSize + 6)
                        * 4 - 17 + 6, 20);
                break;
            case 2:
                g.drawString("", 3, 25 + (this.fontSize + 6)
                        - 17, 20);
                g.drawString("非常感谢您使用", 3, 25 + (this.fontSize + 6)
                        * 2 - 17 + 2, 20);
                g.drawString("", 3, 25 + (this.fontSize + 6)
                        * 3 - 17 + 4, 20);
                g.drawString("", 3, 25 + (this.fontSize + 6)
                        * 4 - 17 + 6, 20);
        }

        // Left and right arrows appear only when there is a page in that direction, pages 0..2
        // here.
        if (this.pageIndex > 0) {
            this.drawSprite(g, this.frames[1], 10, 110 - 10, 43, 40, 10, 5);
        }

        if (this.pageIndex < 2) {
            this.drawSprite(g, this.frames[1], 112 - 4, 110 - 10, 54, 40, 10, 5);
        }

    }

    private void paintHelpScreen(Graphics g) {
        this.clearScreen(g);
        this.drawCenteredLine(g, messages[2], 2);
        g.setColor(16767744);
        // Pages end at lastHelpPage (1). Page 1 starts 5 pixels higher than page 0 to fit six lines.
        switch (this.pageIndex) {
            case 0:
                g.drawString("移动：操作杆/2,4,6,8", 2, 25 + (this.fontSize + 6)
                        - 14, 20);
                g.drawString("普通攻击：中间键/5", 2, 25 + (this.fontSize + 6)
                        * 2 - 14, 20);
                g.drawString("重钩拳：", 2, 25 + (this.fontSize + 6)
                        * 3 - 14, 20);
                g.drawString("普通攻击+普通攻击+上", 2, 25 + (this.fontSize + 6)
                        * 4 - 14, 20);
                g.drawString("冲刺拳：", 2, 25 + (this.fontSize + 6)
                        * 5 - 14, 20);
                break;
            case 1:
                g.drawString("普通攻击+普通攻击+下", 2, 20 + (this.fontSize + 6)
                        - 14, 20);
                g.drawString("快速移动：左/右快速", 2, 20 + (this.fontSize + 6)
                        * 2 - 14, 20);
                g.drawString("连击两次", 2, 20 + (this.fontSize + 6)
                        * 3 - 14, 20);
                g.drawString("太极玄震：1,3", 2, 20 + (this.fontSize + 6)
                        * 4 - 14, 20);
                g.drawString("暂停：左软键", 2, 20 + (this.fontSize + 6)
                        * 5 - 14, 20);
                g.drawString("菜单选择：左右键", 2, 20 + (this.fontSize + 6)
                        * 6 - 14, 20);
                break;
        }

        if (this.pageIndex > 0) {
            this.drawSprite(g, this.frames[1], 10, 110 - 4, 43, 40, 10, 5);
        }

        if (this.pageIndex < this.lastHelpPage) {
            this.drawSprite(g, this.frames[1], 112 - 4, 110 - 10, 54, 40, 10, 5);
        }

    }

    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        // A black box with a border that stops 3 pixels from each corner, finished by four 4x3
        // corner cells from frames[1].
        g.setColor(0);
        g.fillRect(x + 1, y + 1, w - 2, h - 1);
        g.setColor(146, 146, 171);
        g.drawLine(x + 3, y, x + w - 4, y);
        g.drawLine(x + 3, y + h, x + w - 4, y + h);
        g.drawLine(x, y + 3, x, y + h - 3);
        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);
        this.drawSprite(g, this.frames[1], x, y, 34, 69, 4, 3);
        this.drawSprite(g, this.frames[1], x, y + h - 2, 34, 72, 4, 3);
        this.drawSprite(g, this.frames[1], x + w - 4, y, 38, 69, 4, 3);
        this.drawSprite(g, this.frames[1], x + w - 4, y + h - 2, 38, 72, 4, 3);
    }

    private void setSoftKeys(int leftId, int rightId) {
        // Both sides are cleared first, so passing noValue leaves that side without a soft key.
        this.leftMessageId = this.noValue;
        this.rightMessageId = this.noValue;
        if (leftId != this.noValue) {
            this.leftMessageId = leftId;
        }

        if (rightId != this.noValue) {
            this.rightMessageId = rightId;
        }

    }


    private void drawSoftKeys(Graphics graphics) {

        // Outside the title flow a black strip is painted under the labels.
        if (!this.inGame) {
            graphics.setColor(0x000000);
            graphics.setClip(0, 112, 128, this.fontSize * 2);
            graphics.fillRect(0, 112, 128, this.fontSize * 2);
            graphics.setColor(0xFFFF00);
            graphics.setFont(Font.getFont(0, 0, 8));
        }

        if (leftMessageId != noValue) {
            // Left ids map to message indices: 1 gives 9, 0 gives 8 (not on the title), 6 gives
            // 13, and 3 gives 12 only on screens 29 and 30. Right labels are anchored at x 126
            // with anchor 24, TOP | RIGHT.
            switch (leftMessageId) {
                case 1:
                    graphics.drawString(GameCanvas.messages[9], 2, 115, 20);
                    break;
                case 0:
                    if (state != 1) {
                        graphics.drawString(GameCanvas.messages[8], 2, 115, 20);
                    }
                    break;
                case 6:
                    graphics.drawString(GameCanvas.messages[13], 2, 115, 20);
                    break;
                case 3:
                    if (state == 29 || state == 30) {
                        graphics.drawString(GameCanvas.messages[12], 2, 115, 20);
                    }
                    break;
            }
        }

        if (this.rightMessageId != noValue) {
            switch (rightMessageId) {

                case 2:
                    graphics.drawString(GameCanvas.messages[6], 126, 115, 24);
                    break;
                case 5:
                    graphics.drawString(GameCanvas.messages[11], 126, 115, 24);
                    break;
                case 3:
                    graphics.drawString(GameCanvas.messages[12], 126, 115, 24);
                    break;
                case 7:
                    graphics.drawString(GameCanvas.messages[14], 126, 115, 24);
                    break;


                case 8:
                    graphics.drawString(GameCanvas.messages[15], 126, 115, 24);
                    break;
                case 9:
                    graphics.drawString(GameCanvas.messages[16], 126, 115, 24);
                    break;

                // Id 4 on the right has no label on the main menu and the pause menu.
                case 4:
                    if (this.state != 2 && this.state != 21) {
                        graphics.drawString(GameCanvas.messages[10], 126, 115, 24);
                    }
                    break;
                case 0:
                    if (this.state != 1) {
                        graphics.drawString(GameCanvas.messages[8], 126, 115, 24);
                    }
                    break;
            }

        }
        // The clip is left at the top 112 pixels for whatever is drawn next.
        graphics.setClip(0, 0, 128, 112);
    }

    private static void drawSprite(Graphics graphics, Image image, int x, int y, int imgX, int imgY, int width, int height) {
        // A negative width or height means the full image size.
        if (width < 0)
            width = image.getWidth();

        if (height < 0) {
            height = image.getHeight();
        }

        // Clips to the destination cell and draws the whole sheet shifted so that (imgX, imgY)
        // lands at (x, y). The clip is reset to 128x136 afterwards.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - imgX, y - imgY, 20);
        graphics.setClip(0, 0, 128, 136);
    }

    private void clearScreen(Graphics graphics) {
        graphics.setColor(0x000000);
        if (this.state == 200 || this.state == 0) {
            graphics.fillRect(0, 112, 128, 20);
        }
        graphics.fillRect(0, 0, 128, 132);
        graphics.setFont(Font.getFont(0, 0, 8));
    }

    private void drawDigit(Graphics graphics, int x, int y, int frameX, int frameY) {
        // Digits are 6-pixel cells in frames[1], with digit d at x 6d. frameY picks a row 7 pixels
        // apart from y 20, and the height shrinks by frameY / 2, so row 2 is 6 pixels tall.
        drawSprite(graphics, this.frames[1], x, y,
                frameX * 6, 20 + frameY * 7, 6, 7 - frameY / 2);
    }

    private static boolean inRange(int center, int value, int range) {
        // Both bounds are strict: inRange(50, 60, 10) is false and inRange(50, 59, 10) is true.
        return (center - range < value && value < center + range);
    }

    /**
     * Runs only while comboState[2] is 1 and clears it at once, so each arming adds at most one
     * combo step.
     */
    private void updateCombo(int attackType, int targetIndex) {
        if (this.comboState[2] == 1) {
            this.comboState[2] = 0;
            // The rising attack 54 keeps the combo open 25 ticks, and other hits 10.
            if (attackType != 54) {
                this.comboState[0] = 10;
            } else {
                this.comboState[0] = 25;
            }
            if (this.comboState[0] > 0) {
                if (this.comboState[1] < 99) {
                    this.comboState[1]++;
                    // Each step adds the new count to spirit, so the fifth hit in a row adds 5.
                    this.baseStats[1] += this.comboState[1];
                    if (this.baseStats[1] > this.baseStats[2]) {
                        this.baseStats[1] = this.baseStats[2];
                    }
                }
                // Every tenth step flashes for 10 ticks. The tier is 0 up to 10 hits, 1 up to 20,
                // and 2 beyond.
                if (this.comboState[1] % 10 == 0) {
                    this.comboState[8] = 10;
                    if (this.comboState[1] <= 10) {
                        this.comboState[9] = 0;
                    } else if (this.comboState[1] <= 20) {
                        this.comboState[9] = 1;
                    } else {
                        this.comboState[9] = 2;
                    }
                }
            } else {
                this.comboState[1] = 1;
            }
            this.comboState[3] = this.comboState[1] / 10;
            this.comboState[4] = this.comboState[1] % 10;
            // The count is drawn at the midpoint between the player and the target.
            this.comboState[5] = (this.unitX[targetIndex] + this.unitX[0]) / 2;
            this.comboState[6] = attackType;
            this.comboState[7] = this.unitY[0];
            if (this.maxCombo < this.comboState[1]) {
                this.maxCombo = this.comboState[1];
            }
        }
    }

    private void damagePlayer(int i) {
        int damage = 0;
        int bonus = 0;
        // No damage while dead, during the full-screen attack, in the air, or outside the fight.
        if (unitAction[0] != 101 && unitAction[0] != 70 && actorHeight[0] <= 0 && state == 18) {
            switch (unitKind[i]) {
                case 5: {
                    // The bonus grows with storyProgress[1] and is capped. Example: storyProgress[1] = 3 gives
                    // 50+30=80, and 5 or more gives 100.
                    bonus = 10 * storyProgress[1];
                    if (bonus > 50) bonus = 50;
                    damage = 50 + bonus;
                }
                    break;
                case 6: {
                    if (currentStage < 3) {
                        bonus = 20 * storyProgress[1];
                        if (bonus > 100) bonus = 100;
                        damage = 100 + bonus;
                    } else {
                        bonus = 40 * storyProgress[1];
                        if (bonus > 200) bonus = 200;
                        damage = 200 + bonus;
                    }
                }
                    break;
                case 10:
                    // When the mode 20 clock has run out, paintHud calls this with slot 0, kind
                    // 10, so each paint costs 10 health.
                    if (actorHeight[0] == 0) damage = 10;
                    else damage = 0;
                    break;
                case 20:
                case 23: {
                    bonus = 4 * storyProgress[1];
                    if (bonus > 20) bonus = 20;
                    damage = 20 + bonus;
                }
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    // Regular enemies deal their powerTable entry, index unitKind - 31.
                    int n = unitKind[i] - 31;
                    damage = powerTable[n];
                    break;
            }
            this.unitHealth[0] -= damage;

            // On death the health is clamped to 0 and action 101 is set. That action blocks
            // further damage here and stops onEnemyDefeated. The return skips the hit delay.
            if (this.unitHealth[0] <= 0) {
                unitHealth[0] = 0;
                unitAction[0] = 101;
                actorHeight[0] = 0;
                actorTimer[0] = 20;
                unitFrame[0] = 20;
                frameCounter = 0;
                return;
            }
            actorDelay[0] = 1;
        }
    }

    private void takeDamage(int index, int amount) {
        unitHealth[index] -= amount;
        if (unitHealth[index] <= 0) {
            // Units with state 23 or lower enter the 960 sequence. Their screen x (world x minus
            // scrollX) is saved in effectState[10] and [11].
            if (unitKind[index] <= 23) {
                actorHeight[index] = 0;
                unitAction[index] = 960;
                effectState[10] = this.unitX[index] - this.scrollX;
                effectState[11] = this.unitY[index];
                actorDelay[index] = 30;
                actorTimer[index] = 30;
                return;
            }
            // A unit of kind above 23 at 0 health only releases the grab if it was held. Its death
            // sequence starts from updateLanding instead.
            if (index == 0) {
                this.unitHealth[0] = 0;
                unitAction[0] = 101;
                actorTimer[0] = 20;
                unitFrame[0] = 20;
                this.frameCounter = 0;
            } else if (this.heldIndex == index) {
                this.heldIndex = -1;
            }
        }


    }

    /**
     * Attack by effectSlot from point (x, y). The hit box is centred half a range ahead in its
     * facing (direction 2 subtracts). Example: x=60, range 20, facing 2 gives centre 50, which
     * hits a player within 10 plus the player's width.
     */
    private void tryAttackCenter(int x, int y, int range) {
        if (inRange(this.unitY[0], y, range)) {
            int hitX;
            if (this.actorDir[this.effectSlot] == 2) {
                hitX = x - range / 2;
            } else {
                hitX = x + range / 2;
            }
            if (inRange(this.unitX[0], hitX, range / 2 + this.actorWidth[0])) {
                if (this.actorHeight[0] < 20) {
                    damagePlayer(effectSlot);
                    if (actorDir[effectSlot] == 2) {
                        effectState[1] -= 50 - actorTimer[effectSlot];
                    } else {
                        effectState[1] += 50 - actorTimer[effectSlot];
                    }
                    unitAction[effectSlot] = 82;
                    actorTimer[effectSlot] = 14;
                    unitFrame[effectSlot] = 29;
                }
            }
        }
    }

    private void tryAttackUnit(int index, int width, int range) {
        // Enemy hit test: rows within range, player below height 5, and a box half the width ahead
        // of the attacker that overlaps the player's half width.
        if (inRange(this.unitY[0], this.unitY[index], range) && this.actorHeight[0] < 5) {
            int hitX;
            if (this.actorDir[index] == 2) {
                hitX = this.unitX[index] - width / 2;
            } else {
                hitX = this.unitX[index] + width / 2;
            }
            if (inRange(this.unitX[0], hitX, width / 2 + this.actorWidth[0])) {
                if (this.actorHeight[0] < 20) {
                    damagePlayer(index);
                }
            }
        }
    }

    private void updateAttacks(int attackType) {
        int i = 0;
        int damage = 0;
        // The reach is 10 pixels plus the player's half width ahead: 31 pixels for width 21.
        if (this.actorDir[0] == 2) {
            i = this.unitX[0] - 10 - this.actorWidth[0];
        } else if (this.actorDir[0] == 1) {
            i = this.unitX[0] + 10 + this.actorWidth[0];
        }
        this.animFrames[0] = i;
        if (this.state == 7) {

        } else {
            for (int j = 1; j < this.enemyCount; j++) {
                if (this.unitAction[j] != 99 && this.unitHealth[j] > -500 && inRange(this.unitY[j], this.unitY[0], 9) && this.actorHeight[j] < 30)
                    if ((this.unitX[j] > this.unitX[0] && this.unitX[j] < i) || (this.unitX[j] < this.unitX[0] && this.unitX[j] > i)) {
                        // Kinds above 25 are the regular enemies. Bosses (11..25) take the damage
                        // but are only stunned (action 62).
                        if (unitKind[j] > 25) {
                            updateCombo(attackType, j);
                            switch (attackType) {
                                case 51:
                                case 52:
                                    damage = this.damageTable[8];
                                    takeDamage(j, damage);
                                    if (actorHeight[j] > 0 || unitHealth[j] < 0) {
                                        // 3 - actorDir[0] turns the enemy to face the player.
                                        actorDir[j] = 3 - actorDir[0];
                                        unitAction[j] = 40;
                                        actorTimer[j] = 13;
                                        actorHitFlag[j] = 1;
                                    } else {
                                        actorDir[j] = 3 - actorDir[0];
                                        // A second light hit on an enemy already stunned (60)
                                        // becomes 61 and knocks it 20 pixels back.
                                        if (unitAction[j] == 60) {
                                            unitAction[j] = 61;
                                            actorTimer[j] = 2;
                                            if (actorDir[j] == 2) {
                                                this.unitX[j] += 20;
                                            } else {
                                                this.unitX[j] -= 20;
                                            }
                                            clampX(j);
                                        } else {
                                            unitAction[j] = 60;
                                            actorTimer[j] = randomRange(7, 12);
                                        }
                                        actorHitFlag[j] = 1;
                                    }
                                    break;

                                case 53:
                                    damage = this.damageTable[3];
                                    takeDamage(j, damage);
                                    actorDir[j] = 3 - actorDir[0];
                                    if (this.actorHeight[j] > 0) {
                                        actorDir[j] = 3 - actorDir[0];
                                        unitAction[j] = 40;
                                        actorTimer[j] = 13;
                                        actorHitFlag[j] = 2;
                                    } else {
                                        unitAction[j] = 40;
                                        actorHitFlag[j] = 1;
                                        actorTimer[j] = 13;
                                    }
                                    break;

                                case 54:
                                    damage = this.damageTable[7];
                                    takeDamage(j, damage);
                                    unitAction[j] = 72;
                                    actorTimer[j] = 3 + randomRange(0, 4);
                                    actorHeight[j] += 40;
                                    actorHitFlag[j] = 1;
                                    break;

                            }
                        } else if (unitKind[j] > 10) {
                            unitAction[j] = 62;
                            actorDelay[j] = 5;
                            actorTimer[j] = randomRange(2, 6);
                            switch (attackType) {
                                case 51:
                                case 52:
                                    damage = this.damageTable[8];
                                    break;

                                case 53:
                                    actorDelay[j] = 6;
                                    damage = this.damageTable[3];
                                    break;

                                case 54:
                                    actorDelay[j] = 10;
                                    damage = this.damageTable[7];
                                    break;

                            }
                            actorHitFlag[j] = actorTimer[j];
                            takeDamage(j, damage);
                        }
                    }
            }
            randomRange(0, 3);


        }
    }

    private void updateCharges() {
        int i;
        if (this.actorDir[0] == 2) {
            i = this.unitX[0] - this.actorWidth[0];
        } else {
            i = this.unitX[0] + this.actorWidth[0];
        }
        if (this.state == 7) {
        } else {
            /**
             * 剩余的enemyCount-1次遍历，也就是敌我接触
             */
            for (int index = 1; index < this.enemyCount; index++) {
                if (inRange(this.unitY[index], this.unitY[0], 9) && this.unitAction[index] != 99) {
                    if (this.actorHeight[index] < 25 && this.unitHealth[index] > -500) {
                        // Hits anything whose body overlaps the span from the last painted
                        // position to the current one, or that lies between the reach point and
                        // that position, so a fast dash cannot skip over an enemy.
                        if (Math.min(this.baseStats[3], this.unitX[0]) - 0 < this.unitX[index] + this.actorWidth[index] && Math.max(this.unitX[0], this.baseStats[3]) + 0 > this.unitX[index] - this.actorWidth[index] || (this.unitX[index] >= i && this.unitX[index] <= this.baseStats[3]) || (this.unitX[index] <= i && this.unitX[index] >= this.baseStats[3])) {
                            if (unitKind[index] > 25) {
                                updateCombo(this.unitAction[0], index);
                                actorDir[index] = 3 - actorDir[0];
                                actorTimer[index] = 13;
                                unitAction[index] = 40;
                                actorHitFlag[index] = 1;
                            } else if (unitKind[index] > 10 && this.actorHeight[index] < 30) {
                                unitAction[index] = 62;
                                actorDelay[index] = 5;
                                if (this.unitKind[index] == 25) {
                                    actorTimer[index] = 1;
                                    actorHitFlag[index] = 1;
                                } else {
                                    actorTimer[index] = 5;
                                    actorHitFlag[index] = 5;
                                }
                            }
                            takeDamage(index, damageTable[6]);
                        }
                    }
                }
            }
        }
    }

    private void pushNearbyUnits(int index, int targetX) {
        for (int j = 1; j < this.enemyCount; j++) {
            if (j != index && this.unitAction[j] != 99 && inRange(this.actorHeight[j], this.actorHeight[index], 14)) {
                // A knocked unit hits others lying between its old x and new x, at a similar
                // height (within 14) and row (within 7), and passes on its direction.
                if ((this.unitX[j] < targetX && this.unitX[j] > this.unitX[index])
                        || (this.unitX[j] > targetX && this.unitX[j] < this.unitX[index]))
                    if (inRange(this.unitY[j], this.unitY[index], 7)) {
                        updateCombo(this.unitAction[0], j);
                        this.actorDir[j] = this.actorDir[index];
                        if (this.heavyThrow) {
                            takeDamage(j, damageTable[4]);
                        } else {
                            takeDamage(j, damageTable[9]);
                        }
                        if (this.unitKind[j] > 25) {
                            this.unitAction[j] = 72;
                            // Flight time and lift grow with distance. An enemy 40 pixels from the
                            // pusher gets timer 6 and 6 more height.
                            this.actorTimer[j] = Math.abs(this.unitX[index] - this.unitX[j]) / 10 + 2;
                            this.actorHeight[j] += Math.abs(this.unitX[index] - this.unitX[j]) / 10 + 2;
                            this.actorHitFlag[j] = 1;
                        } else if (this.unitKind[j] > 10) {
                            // Bosses take damageTable[4] here in addition to the hit above.
                            takeDamage(j, damageTable[4]);
                            this.unitAction[j] = 62;
                            this.actorTimer[j] = 12;
                            this.actorDelay[j] = 12;
                            this.actorHitFlag[j] = 5;
                        }
                    }
            }
        }
    }

    private void onEnemyDefeated(int index) {
        int level = 0;
        int points = 0;
        if (this.unitAction[0] != 101) {
            // Kills are counted only while the player is alive.
            this.killsLeft[0]--;
            // Counter in base 1000: killCounter[2] carries into [1], and [1] carries into [0].
            this.killCounter[2]++;
            if (this.killCounter[2] > 999) {
                this.killCounter[2] = 0;
                this.killCounter[1]++;
                if (this.killCounter[1] > 999) {
                    this.killCounter[1] = 0;
                    this.killCounter[0]++;
                }
            }
            if (this.killsLeft[0] == 0) {
                if (gameMode == 10) {
                    // In story mode the last kill on stage 1 or 5 calls the boss instead of ending
                    // the stage.
                    if (this.currentStage == 1 || this.currentStage == 5 || this.currentStage == 8) {
                        this.bossPending = 1;
                    } else {
                        this.finishFlag = 1;
                    }
                } else {
                    this.finishFlag = 1;
                }
            }
            if (gameMode == 10) {
                level = this.currentStage;
            } else {
                level = this.lapCount;
            }
            switch (this.unitKind[index]) {
                case 31:
                case 32:
                    // 实时积分=1+关卡数*2
                    points = 1 + level * 2;
                    break;

                case 33:
                    points = 2 + level * 2;
                    break;

                case 34:
                    // For example, kind 34 at level 3 gives 3 * 5 + 5 = 20 points, capped at 100.
                    points = level * 5 + 5;
                    break;

                case 35:
                    points = level * 5 + 8;
                    break;
                case 36:
                    points = level * 5 + 10;
                    break;

            }
            if (points > 100) {
                points = 100;
            }
            levelStats[1] += points;
            // A level-up refills health and spirit and carries the excess over. Level 1 needs 10,
            // so 12 experience leaves 2.
            if (this.levelStats[2] <= this.levelStats[1]) {
                this.delay = 5;
                this.unitHealth[0] = this.baseStats[0];
                this.baseStats[1] = this.baseStats[2];
                this.levelStats[1] = this.levelStats[1] - this.levelStats[2];
                levelUpEffect[0] = 20;

                levelUpEffect[1] = this.unitX[0];
                levelUpEffect[2] = this.unitY[0];
                this.itemCounts[9] = 1;
                this.itemCounts[8] = 0;

                for (this.itemCounts[9] = 1; this.itemCounts[9] < 8; this.itemCounts[9]++) {
                    this.itemCounts[8] += this.itemCounts[this.itemCounts[9]];
                }
                /**
                 * 当前卡的等级
                 */
                if (this.levelStats[0] < 50) {
                    this.levelStats[0]++;
                    this.initStats();
                } else {
                    // At level 50 experience is dropped instead of carried.
                    this.levelStats[1] = 0;
                }
                if (this.levelStats[3] < 99) {
                    this.levelStats[3]++;
                }
                if (this.levelStats[1] < 0) {
                    this.levelStats[1] = 0;
                }

                System.gc();
            }
        }
    }

    private void findHeldUnit() {
        this.heldIndex = -1;
        // Includes the partner slot, so a held partner also makes the player carry.
        for (int i = 0; i <= this.enemyCount + 2; i++) {
            if (this.unitAction[i] == 31) {
                this.heldIndex = i;
            }
        }
        if (this.heldIndex > -1) {
            unitAction[0] = 13;
            actorTimer[0] = 4;
        } else {
            unitAction[0] = 12;
            actorTimer[0] = 4;
        }
    }

    private void startAttack() {
        // A dash plus FIRE becomes the dash attack 21 once item 6 is learned (or in a demo) and
        // freezes the fight for one tick. A light attack (51) in its last ticks chains to 52.
        // Otherwise a new light attack starts once the timer is under 3.
        if (this.unitAction[0] == 20 && (state == 7 || this.itemCounts[6] > 0)) {
            this.unitAction[0] = 21;
            actorHitFlag[0] = 4;
            updateCharges();
            previousState = state;
            this.state = 19;
        } else if (this.unitAction[0] == 51 && this.actorTimer[0] < 3) {
            this.actorTimer[0] = 4;
            unitFrame[0] = 17;
            this.unitAction[0] = 52;
        } else if (actorTimer[0] < 3) {
            actorTimer[0] = 4;
            unitFrame[0] = 17;
            actorHitFlag[0] = 1;
            this.unitAction[0] = 51;
        }
    }

    /**
     * Runs only when formationSlot is idle (state 0). Points 0 and 4 mirror each other about the player.
     * Points 1..3 are the quarter points between them, and point 5 extends past 4 at 5/4.
     */
    private void planFormation() {
        int spread;
        int offsetX;
        int offsetY;
        if (this.unitKind[this.formationSlot] == 0) {
            spread = randomRange(0, 10);
            if (randomRange(0, 2) == 0) {
                offsetX = 30;
            } else {
                offsetX = -30;
            }
            this.formationX[0] = this.unitX[0] + offsetX;
            this.formationX[4] = this.unitX[0] - offsetX;
            if (randomRange(0, 2) == 0) {
                offsetY = 10 - spread;
            } else {
                offsetY = -10 + spread;
            }
            this.formationY[0] = this.unitY[0] + offsetY;
            this.formationY[4] = this.unitY[0] - offsetY;
            this.formationX[1] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) / 4;
            this.formationY[1] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) / 4;
            this.formationX[2] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) / 2;
            this.formationY[2] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) / 2;
            this.formationX[3] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) * 3 / 4;
            this.formationY[3] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) * 3 / 4;
            this.formationX[5] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) * 5 / 4;
            this.formationY[5] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) * 5 / 4;
            for (int i = 0; i < 6; i++) {
                if (this.formationY[i] < this.baseY) {
                    this.formationY[i] = this.baseY;
                } else if (this.formationY[i] > this.bottomBound) {
                    this.formationY[i] = this.bottomBound;
                }
            }
            actorTimer[formationSlot] = 6;
            unitFrame[formationSlot] = 0;
            unitKind[formationSlot] = 5;
            unitAction[formationSlot] = 80;
            unitHealth[formationSlot] = 2;
        }
    }

    private void spawnEffect(int x, int y, int dir) {
        // Only one slash runs at a time, so a second request while kind 6 is active is ignored.
        if (this.unitKind[this.effectSlot] != 6) {
            this.unitKind[this.effectSlot] = 6;
            this.unitAction[this.effectSlot] = 81;
            this.actorTimer[this.effectSlot] = 50;
            this.unitX[this.effectSlot] = x;
            this.unitY[this.effectSlot] = y;
            this.moveDir[this.effectSlot] = dir;
            this.actorHeight[this.effectSlot] = 0;
            this.actorDir[this.effectSlot] = dir;
            this.actorHitFlag[this.effectSlot] = 0;
            this.unitHealth[this.effectSlot] = 0;
            for (int i = 0; i < 6; i++) {
                this.effectState[i] = 0;
            }
            if (this.actorDir[this.effectSlot] == 2) {
                // effectState[0..5] is reset, then [1] starts 34 px back against the facing.
                this.effectState[1] = -34;
            } else {
                this.effectState[1] = 34;
            }
        }
    }

    private void turnUnit(int index) {
        // Walks toward the player for 5 ticks, facing the direction of travel.
        this.unitAction[index] = 12;
        if (this.unitX[index] - this.unitX[0] > 0) {
            this.actorDir[index] = 2;
            this.moveDir[index] = 2;
        } else {
            this.actorDir[index] = 1;
            this.moveDir[index] = 1;
        }
        this.actorTimer[index] = 5;
    }

    private int gridCell(int unit) {
        int column;
        // Columns split at 30 pixels and rows at 10 pixels around the player. A unit 40 pixels
        // right on the same row lands in column 2, row 1, cell 5.
        if (this.unitX[unit] < this.unitX[0] - 30) {
            column = 0;
        } else if (this.unitX[unit] > this.unitX[0] + 30) {
            column = 2;
        } else {
            column = 1;
        }
        int row;
        if (this.unitY[unit] < this.unitY[0] - 10) {
            row = 0;
        } else if (this.unitY[unit] > this.unitY[0] + 10) {
            row = 2;
        } else {
            row = 1;
        }
        /**
         * 图像网格定位
         * | 0 | 1 | 2 |
         * | 3 | 4 | 5 |
         * | 6 | 7 | 8 |
         */
        return column + row * 3;
    }

    private void decideAction(int slot)
    {
        int threshold;
        int classified;
        // The formation strike (kind 5) just ends when its timer runs out.
        if (unitKind[slot] == 5)
        {
            unitKind[slot] = 0;
            return;
        }
        switch (unitKind[slot])
        {
        case 31:
        case 32:
        case 33:
            // Kinds 31, 32 and 33 draw from 0..69, 0..79 and 0..89. Everything else draws from
            // 0..99.
            threshold = 70 + 10 * (unitKind[slot] - 31);
            break;
        default:
            threshold = 100;
        }
        // The draw uses the full threshold, but every later comparison uses the threshold lowered
        // below. With storyProgress[1] = 2 a threshold of 100 becomes 85, so the first cutoff (threshold
        // - 25) drops from 75 to 60. Fewer draws land in the grid-based branch and more fall
        // through to the move branches.
        int roll = randomRange(0, threshold);
        if (storyProgress[1] < 5)
        {
            threshold -= (5 - storyProgress[1]) * 5;
        }
        switch (unitKind[slot])
        {
        case 0:
            return;
        case 20:
        case 23:
            int dx = unitX[0] - unitX[slot];
            // Bosses close to the player's row (within 20) charge when under 60 pixels away and
            // slash otherwise. A boss farther off vertically walks toward the row for 1 or 2
            // ticks.
            if (roll < threshold - 40)
            {
                if (dx > 0)
                {
                    actorDir[slot] = 1;
                }
                else
                {
                    actorDir[slot] = 2;
                }
                moveDir[slot] = actorDir[slot];
                if (Math.abs(unitY[0] - unitY[slot]) < 20)
                {
                    if (Math.abs(dx) < 60)
                    {
                        unitAction[slot] = 950;
                        actorTimer[slot] = 10;
                    }
                    else
                    {
                        spawnEffect(unitX[slot], unitY[slot], actorDir[slot]);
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
                        moveDir[slot] = 3;
                    }
                    else
                    {
                        moveDir[slot] = 4;
                    }
                }
            }
            else if (Math.abs(unitX[0] - unitX[slot]) < 60)
            {
                if (actorDir[0] == actorDir[slot])
                {
                    spawnEffect(unitX[slot], unitY[slot], actorDir[slot]);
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
                        moveDir[slot] = 2;
                        unitAction[slot] = 12;
                        actorTimer[slot] = randomRange(5, 8);
                        break;
                    case 2:
                    case 5:
                    case 8:
                        actorDir[slot] = 2;
                        moveDir[slot] = 1;
                        unitAction[slot] = 12;
                        actorTimer[slot] = randomRange(5, 8);
                        break;
                    default:
                        actorDir[slot] = 2;
                        moveDir[slot] = 1;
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
                moveDir[slot] = actorDir[slot];
                unitAction[slot] = 950;
                actorTimer[slot] = Math.min(Math.abs(unitX[slot] - unitX[0]) / 10, 30);
            }
            // 玩家在近身范围内时立即攻击
            if (unitAction[slot] == 950)
            {
                // A charge that starts within reach hurts the player at once.
                if (unitY[slot] - 20 - 30 < unitY[0] && unitY[slot] - 20 + 30 > unitY[0] && unitX[slot] - 10 - 30 < unitX[0] && unitX[slot] + 10 + 40 >= unitX[0])
                {
                    damagePlayer(slot);
                    return;
                }
            }
            return;
        default:
            break;
        }
        if (roll < threshold - 25)
        {
            classified = gridCell(slot);
            switch (classified)
            {
            // Units in the upper corners walk down toward the player's row, and those in the lower
            // corners walk up, both facing the player.
            case 0:
            case 2:
                unitAction[slot] = 12;
                actorTimer[slot] = randomRange(2, 4);
                moveDir[slot] = 4;
                actorDir[slot] = 3 - actorDir[0];
                break;
            case 6:
            case 8:
                unitAction[slot] = 12;
                actorTimer[slot] = randomRange(2, 4);
                moveDir[slot] = 3;
                actorDir[slot] = 3 - actorDir[0];
                break;
            case 3:
            case 4:
            case 5:
                switch (unitKind[slot])
                {
                // Kind 31 attacks (300) for 15 ticks only while on screen, and otherwise turns
                // toward the player.
                case 31:
                    if (state == 18 && (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX))
                    {
                        unitAction[slot] = 300;
                        actorTimer[slot] = 15;
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            moveDir[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            moveDir[slot] = 1;
                        }
                    }
                    else
                    {
                        turnUnit(slot);
                    }
                    break;
                case 34:
                case 35:
                    classified = 2;
                    if (unitKind[slot] == 35)
                    {
                        classified = 4;
                    }
                    // Robots 34 and 35 attack (400) only on screen and within 60 pixels. Their
                    // timers are 10 * 2 / 3 = 6 and 10 * 4 / 3 = 13.
                    if (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX && Math.abs(unitX[slot] - unitX[0]) < 60)
                    {
                        unitAction[slot] = 400;
                        actorHitFlag[slot] = 10 * classified / 3;
                        actorTimer[slot] = 10 * classified / 3;
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            moveDir[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            moveDir[slot] = 1;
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
                    if (unitKind[slot] == 33)
                    {
                        classified = 4;
                    }
                    else if (unitKind[slot] == 36)
                    {
                        classified = 8;
                    }
                    // On screen, kinds 32 and 33 attack with 500 for 10 or 20 ticks, and kind 36
                    // with 410 for 8.
                    if (unitX[slot] > scrollX && unitX[slot] < 128 + scrollX)
                    {
                        if (unitKind[slot] == 36)
                        {
                            unitAction[slot] = 410;
                            actorHitFlag[slot] = classified;
                            actorTimer[slot] = classified;
                        }
                        else
                        {
                            unitAction[slot] = 500;
                            actorHitFlag[slot] = 15 * classified / 3;
                            actorTimer[slot] = 15 * classified / 3;
                        }
                        if (unitX[slot] > unitX[0])
                        {
                            actorDir[slot] = 2;
                            moveDir[slot] = 2;
                        }
                        else
                        {
                            actorDir[slot] = 1;
                            moveDir[slot] = 1;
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
                // Low storyProgress[1] shortens the attack wind-up. For example, storyProgress[1] = 3 removes 2
                // ticks.
                if (storyProgress[1] < 5)
                {
                    actorTimer[slot] -= 5 - storyProgress[1];
                }
                break;
            case 1:
            case 7:
                // Units straight above or below the player walk horizontally, opposite their
                // facing, for 4..7 ticks.
                unitAction[slot] = 12;
                moveDir[slot] = 3 - actorDir[slot];
                actorTimer[slot] = randomRange(4, 8);
                break;
            }
        }
        else
        {
            if (roll < threshold - 15)
            {
                // The next draws idle for 3..9 ticks, line up vertically with the player for 6..9
                // ticks, or wander.
                unitAction[slot] = 10;
                actorTimer[slot] = randomRange(3, 10);
            }
            else
            {
                if (roll < threshold - 5)
                {
                    unitAction[slot] = 12;
                    actorTimer[slot] = randomRange(6, 10);
                    if (unitY[0] > unitY[slot])
                    {
                        moveDir[slot] = 3;
                    }
                    else
                    {
                        moveDir[slot] = 4;
                    }
                }
                else
                {
                    unitAction[slot] = 12;
                    actorTimer[slot] = randomRange(2, 4);
                    // A wanderer off the right edge walks left, one near the left edge walks
                    // right, and one off the top or bottom walks back. Otherwise it picks any of
                    // the four directions.
                    if (unitX[slot] - scrollX > 128)
                    {
                        moveDir[slot] = 2;
                    }
                    else
                    {
                        if (unitX[slot] - scrollX < 10)
                        {
                            moveDir[slot] = 1;
                        }
                        else
                        {
                            if (unitY[slot] + offsetY < 0)
                            {
                                moveDir[slot] = 4;
                            }
                            else
                            {
                                if (unitY[slot] + offsetY > 112)
                                {
                                    moveDir[slot] = 3;
                                }
                                else
                                {
                                    moveDir[slot] = 1 + randomRange(0, 4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Facing follows horizontal movement only. Vertical moves keep the old facing.
        if (moveDir[slot] == 2 || moveDir[slot] == 1)
        {
            actorDir[slot] = moveDir[slot];
        }
    }

    private void strikeUnit()
    {
        // Height follows the sine of timer * 17 degrees, halved. At timer 7 that is sin(119) = 87,
        // halved to 43.
        actorHeight[currentSlot] = lookupSin(actorTimer[currentSlot] * 17) / 2;
        // At timer 4 the held unit is released as a thrown slam (41) 10 pixels ahead, with timer
        // 20.
        if (actorTimer[currentSlot] == 4)
        {
            unitFrame[currentSlot] = 15;
            // In state 7 the linked unit is found at enemyCount + 2 instead of heldIndex. That
            // index must stay below 10.
            int held = heldIndex;
            if (state == 7)
            {
                held = enemyCount+2;
            }
            if (held > -1)
            {
                if (unitAction[held] == 31)
                {
                    heldIndex = -1;
                    unitAction[held] = 41;
                    actorTimer[held] = 20;
                    if (actorDir[held] == 1)
                    {
                        unitX[held] += 10;
                    }
                    else
                    {
                        unitX[held] -= 10;
                    }
                    clampX(held);
                }
            }
        }
        else
        {
            // Timers above 4 are the rise, and timer 5 freezes the fight. Below 4 the player
            // slides, with dir 2 adding timer + 4 to x and dir 1 subtracting it.
            if (actorTimer[currentSlot] > 4)
            {
                if (actorTimer[currentSlot] == 5)
                {
                    previousState = state;
                    state = 20;
                }
                unitFrame[currentSlot] = 14;
            }
            else
            {
                unitFrame[currentSlot] = 15;
                if (actorDir[currentSlot] == 2)
                {
                    unitX[currentSlot] += actorTimer[currentSlot] + 4;
                }
                else
                {
                    unitX[currentSlot] -= actorTimer[currentSlot] + 4;
                }
                clampX(currentSlot);
            }
        }
        actorTimer[currentSlot]--;
    }

    private void advanceDeath()
    {
        // The first death tick drops any held unit. The sprite then blinks until timer 12 and
        // holds frame 21 after that.
        if (actorTimer[0] == 20)
        {
            if (heldIndex > -1)
            {
                unitAction[heldIndex] = 42;
                actorTimer[heldIndex] = 15;
                heldIndex = -1;
            }
        }
        else
        {
            if (actorTimer[0] > 12)
            {
                actorDelay[0] = frameCounter % 3;
            }
            else
            {
                unitFrame[0] = 21;
            }
        }
        // When the timer reaches 1, the game-over screen 30 opens directly, without changeState.
        if (actorTimer[0] <= 1)
        {
            state = 30;
            setSoftKeys(ACTION_MENU,noValue);
        }
        else
        {
            actorTimer[0]--;
        }
        // The first ticks after death run at 100 ms more each, since frameCounter was reset when
        // the player died.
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
        switch (unitKind[currentSlot])
        {
        // The player's walk frames cycle 1..4, and everyone else's 0..1.
        case 10:
            unitFrame[currentSlot]++;
            if (keyHeld)
            {
                actorTimer[currentSlot]++;
            }
            if (unitFrame[currentSlot] > 4)
            {
                unitFrame[currentSlot] = 1;
            }
            break;
        default:
            unitFrame[currentSlot]++;
            if (unitFrame[currentSlot] > 1)
            {
                unitFrame[currentSlot] = 0;
            }
            break;
        }
        actorHeight[currentSlot] = 0;
        switch (moveDir[currentSlot])
        {
        case 1:
            // Step size is timer / 2 + 2, so timer 4 moves 4 pixels and timer 10 moves 7.
            unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] > fieldWidth - 10)
            {
                unitX[currentSlot] = fieldWidth - 10;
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
                // the range 10 to fieldWidth - 10.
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
        unitFrame[currentSlot]++;
        // Carrying walk frames cycle 7..10, with the same step sizes as walking.
        if (unitFrame[currentSlot] > 10)
        {
            unitFrame[currentSlot] = 7;
        }
        switch (moveDir[currentSlot])
        {
        case 1:
            unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2 + 2);
            if (unitX[currentSlot] > fieldWidth - 10)
            {
                unitX[currentSlot] = fieldWidth - 10;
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
        int speed = 0;
        unitFrame[currentSlot] = 12;
        switch (moveDir[currentSlot])
        {
        case 1:
            // Speed is timer + (hit flag / 2) * 20, and x moves half of it. A dash at timer 10
            // moves 5 pixels, and the dash attack with flag 4 moves (10 + 40) / 2 = 25.
            speed = actorTimer[currentSlot] + actorHitFlag[currentSlot] / 2 * 20;
            unitX[currentSlot] = unitX[currentSlot] + (speed / 2);
            if (unitX[currentSlot] > fieldWidth - 10)
            {
                unitX[currentSlot] = fieldWidth - 10;
            }
            if (unitAction[currentSlot] == 21)
            {
                // During a dash attack with item 6 learned, ticks 3..5 sweep the path for hits.
                if (itemCounts[6] > 0 && actorTimer[0] > 2 && actorTimer[0] < 6)
                {
                    updateCharges();
                }
            }
            break;
        case 2:
            speed = actorTimer[currentSlot] + actorHitFlag[currentSlot] / 2 * 20;
            unitX[currentSlot] = unitX[currentSlot] - (speed / 2);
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
        // Charging against the facing burns the timer 3 per tick instead of 1.
        if (actorDir[currentSlot] != moveDir[currentSlot])
        {
            actorTimer[currentSlot] -= 2;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceStunned()
    {
        unitFrame[currentSlot] = 2;
        int offset;
        // A stunned unit jitters: fixed offsets for timers 0..4, then alternating 4 and -4.
        switch (actorTimer[currentSlot])
        {
        case 0:
            offset = 0;
            break;
        case 1:
            offset = 1;
            break;
        case 2:
            offset = -2;
            break;
        case 3:
            offset = 4;
            break;
        case 4:
            offset = -3;
            break;
        default:
            if (actorTimer[currentSlot] % 2 > 0)
            {
                offset = 4;
            }
            else
            {
                offset = -4;
            }
            break;
        }
        if (actorDir[currentSlot] == 1)
        {
            unitX[currentSlot] = unitX[currentSlot] + offset;
            if (unitX[currentSlot] > fieldWidth - 10)
            {
                unitX[currentSlot] = fieldWidth - 10;
            }
        }
        else
        {
            unitX[currentSlot] = unitX[currentSlot] - offset;
            if (unitX[currentSlot] < 10)
            {
                unitX[currentSlot] = 10;
            }
        }
        actorTimer[currentSlot]--;
    }

    private void advanceFullScreenAttack()
    {
        // Ticks arrive in the order 20, 17-15, 11, 10, 9 as the timer counts down. Tick 20
        // switches state, 17-15 raise the unit 6 per tick, 10 sets quakeTimer, and 9 sets slot
        // 0's hit flag.
        switch (actorTimer[currentSlot])
        {
        case 9:
            actorHeight[currentSlot] = -10;
            actorHitFlag[0] = 4;
            break;
        case 10:
            actorHeight[currentSlot] = -10;
            unitFrame[currentSlot] = 16;
            quakeTimer = 10;
            break;
        case 11:
            actorHeight[currentSlot] = -10;
            unitFrame[currentSlot] = 16;
            break;
        case 15:
        case 16:
        case 17:
            actorHeight[currentSlot] = actorHeight[currentSlot] - 6;
            unitFrame[currentSlot] = 14;
            break;
        case 20:
            unitFrame[currentSlot] = 12;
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

    private void advancePlayerAttack()
    {
        outer:
        switch (unitAction[currentSlot])
        {
        // The rising attack 53 slides forward 4 pixels per timer unit for timers under 5. At timer
        // 3 it sweeps for hits and freezes the fight, then falls through to the 51 frame table.
        case 53:
            if (actorTimer[currentSlot] < 5)
            {
                switch (actorDir[currentSlot])
                {
                case 1:
                    unitX[currentSlot] += actorTimer[currentSlot] * 4;
                    if (unitX[currentSlot] > fieldWidth - 10)
                    {
                        unitX[currentSlot] = fieldWidth - 10;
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
        case 51:
            // The light attack shows wind-up frame 12, lands its hit at timer 4 with frame 13, and
            // holds frame 17 for the last two ticks.
            switch (actorTimer[currentSlot])
            {
            case 1:
            case 2:
                unitFrame[currentSlot] = 17;
                break;
            case 3:
                unitFrame[currentSlot] = 12;
                break;
            case 4:
                unitFrame[currentSlot] = 13;
                updateAttacks(unitAction[0]);
                break;
            case 5:
                unitFrame[currentSlot] = 12;
                break;
            }
            break;
        case 52:
            // For the chained attack, timer 4 shows frame 17 and sets the hit flag, timer 3 hits,
            // and timers 1..3 end on frame 6. Other timers leave the frame unchanged.
            switch (actorTimer[currentSlot])
            {
            case 1:
            case 2:
                break;
            case 3:
                updateAttacks(unitAction[0]);
                break;
            case 4:
                unitFrame[currentSlot] = 17;
                actorHitFlag[0] = 1;
                break outer;
            default:
                break outer;
            }
            unitFrame[currentSlot] = 6;
            break;
        case 54:
            switch (actorDir[currentSlot])
            {
            case 1:
                // The uppercut carries the player forward timer + 1 pixels per tick. It freezes
                // the fight at 5 and hits at 4.
                unitX[currentSlot] += actorTimer[currentSlot]+1;
                if (unitX[currentSlot] > fieldWidth - 10)
                {
                    unitX[currentSlot] = fieldWidth - 10;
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
                unitFrame[currentSlot] = 5;
                break;
            case 4:
                unitFrame[currentSlot] = 5;
                updateAttacks(unitAction[0]);
                break;
            case 5:
                unitFrame[currentSlot] = 1;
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

    private void advanceHeld()
    {
        // For the first two ticks after a grab (timer 20 and 19) the unit is lifted beside the
        // player. After that it rides overhead at height 30 without counting down until thrown.
        if (actorTimer[currentSlot] > 18)
        {
            if (actorDir[0] == 2)
            {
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
            unitFrame[0] = 11;
            actorTimer[currentSlot]--;
            unitFrame[currentSlot] = 0;
        }
        else
        {
            unitX[currentSlot] = unitX[0];
            unitY[currentSlot] = unitY[0] + 1;
            actorDir[currentSlot] = 3 - actorDir[0];
            actorHeight[currentSlot] = 30 + actorHeight[0];
            unitFrame[currentSlot] = 4;
        }
    }

    private boolean tryThrow(int flag)
    {
        int held = heldIndex;
        if (state == 7)
        {
            held = enemyCount+2;
        }
        if (held > -1 && unitAction[held] == 31)
        {
            // A unit still being lifted consumes FIRE without being thrown.
            if (actorTimer[held] > 18)
            {
                return true;
            }
            heldIndex = -1;
            // Flag 1 also sets heavyThrow and gives the released unit action 46 instead of 45.
            if (flag == 1)
            {
                heavyThrow = true;
                unitAction[held] = 46;
            }
            else
            {
                unitAction[held] = 45;
            }
            actorHitFlag[held] = 4;
            actorTimer[held] = 15;
            if (actorDir[held] == 1)
            {
                unitX[held] = unitX[held] + 20;
                if (unitX[held] > fieldWidth - 10)
                {
                    unitX[held] = fieldWidth - 10;
                }
            }
            else
            {
                unitX[held] -= 20;
                if (unitX[held] < 10)
                {
                    unitX[held] = 10;
                }
            }
            actorHeight[held] -= 20;
            // The player follows through with action 43 for 2 ticks, which then becomes the 44
            // recoil.
            unitAction[0] = 43;
            actorTimer[0] = 2;
            return true;
        }
        return false;
    }

    private void advanceThrown()
    {
        switch (actorTimer[currentSlot])
        {
        case 16:
            actorHeight[currentSlot] = 2;
            break;
        case 17:
            actorHeight[currentSlot] = 3;
            break;
        case 18:
            // The landing tick (18) shakes the screen for 5 ticks and damages the thrown unit.
            // From a regular enemy slot it also stuns every other regular enemy, and any at 0
            // health drop (42).
            actorHeight[currentSlot] = -5;
            quakeTimer = 5;
            takeDamage(currentSlot,damageTable[5]);
            if (currentSlot < enemyCount)
            {
                for (int i = 1; i < enemyCount; i++)
                {
                    if (unitKind[i] > 25)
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
            unitFrame[currentSlot] = 4;
            break;
        case 20:
            actorHeight[currentSlot] = actorHeight[currentSlot] / 2;
            unitFrame[currentSlot] = 3;
            break;
        default:
            actorHeight[currentSlot] = 0;
            break;
        }
        // While the timer is above 15 the unit travels timer / 2 pixels per tick. At timer 20 that
        // is 10.
        if (actorTimer[currentSlot] > (13 + 2))
        {
            if (actorDir[currentSlot] == 2)
            {
                unitX[currentSlot] = unitX[currentSlot] + (actorTimer[currentSlot] / 2);
                if (unitX[currentSlot] > fieldWidth - 10)
                {
                    unitX[currentSlot] = fieldWidth - 10;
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
        // Only runs while height is above 4. At 4 or lower it switches to the landing (97) for 10
        // ticks.
        if (actorHeight[currentSlot] > 4)
        {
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
                                actorHeight[currentSlot] -= 23 - actorTimer[currentSlot];
                            }
                        }
                    }
                }
            }
            unitFrame[currentSlot] = 2;
        }
        else
        {
            unitAction[currentSlot] = 97;
            actorTimer[currentSlot] = 10;
        }
        actorTimer[currentSlot]--;
    }

    private void advanceSlash()
    {
        if (effectState[0] < 5)
        {
            effectState[0]++;
        }
        // The trail shifts one place, [i] to [i + 1] from the end, before [1] advances.
        for (int i = effectState[0]; i >= 1; i--)
        {
            effectState[i+1] = effectState[i];
        }
        if (actorDir[currentSlot] == 2)
        {
            // Each step is 50 minus the timer, so a slash started at 50 moves 0, then 1, 2, and so
            // on, speeding up.
            effectState[1] -= 50 - actorTimer[currentSlot];
        }
        else
        {
            effectState[1] += 50 - actorTimer[currentSlot];
        }
        tryAttackCenter(unitX[currentSlot] + effectState[1], unitY[currentSlot],10);
        // The slash ends once its timer reaches 2.
        if (actorTimer[currentSlot] > 2)
        {
            actorTimer[currentSlot]--;
        }
        else
        {
            unitKind[currentSlot] = 0;
        }
    }

    private void advanceWait()
    {
        // While hitting, the slash cycles frames 29..32 and keeps shifting its trail until the
        // timer runs down.
        unitFrame[currentSlot]++;
        if (unitFrame[currentSlot] > 32)
        {
            unitFrame[currentSlot] = 29;
        }
        if (effectState[0] < 5)
        {
            effectState[0]++;
        }
        for (int i = effectState[0]; i >= 1; i--)
        {
            effectState[i+1] = effectState[i];
        }
        if (actorTimer[currentSlot] > 2)
        {
            actorTimer[currentSlot]--;
        }
        else
        {
            unitKind[currentSlot] = 0;
        }
    }

    // Counts down a defeated entity and respawns it at the screen edge farther from the camera centre.
    private void respawnEnemy() {
        actorTimer[currentSlot]--;
        if (actorTimer[currentSlot] <= 0) {
            onEnemyDefeated(currentSlot);
            if (bossPending == 1) {
                switch (currentStage) {
                    case 1:
                    case 5:
                        unitKind[currentSlot] = 20;
                        break;
                    default:
                        unitKind[currentSlot] = 20;
                        break;
                }
                bossPending = 0;
                bossInfo[0] = currentSlot;
                initEntity(currentSlot);
                // The boss bar shows health per pixel. 2666 health gives 26 per pixel, and
                // paintHud caps the bar at 100.
                bossInfo[1] = unitHealth[currentSlot] / 100;
            } else {
                unitKind[currentSlot] = nextEnemyKind();
                initEntity(currentSlot);
            }
            // scrollX + 64 is the centre of the 128 px view. While it lies in the left half of the
            // scroll range, the entity re-enters 20 px past the right edge, otherwise 20 px before
            // the left edge. E.g. scrollLimit 200 and scrollX 30 give 94 < 100, so unitX = 178.
            if (scrollX + 64 < scrollLimit / 2) {
                unitX[currentSlot] = scrollX + 128 + 20;
                return;
            }
            unitX[currentSlot] = scrollX - 20;
        }
    }

    private void clampX(int index) {
        // Positions past the field are pushed 6 pixels beyond the edge: above fieldWidth becomes
        // fieldWidth + 6 and below 0 becomes -6. Anything in 0..fieldWidth is left alone.
        if (unitX[index] > fieldWidth - 0) {
            unitX[index] = fieldWidth + 6;
            return;
        }
        if (unitX[index] < 0) {
            unitX[index] = -6;
        }
    }

    private void clampCamera() {
        // The camera may start 10 pixels before the field and stops at scrollLimit.
        if (scrollX < -10) {
            scrollX = -10;
            return;
        }
        if (scrollX > scrollLimit) {
            scrollX = scrollLimit;
        }
    }

    // Knocked-back entity slides away; hitting the screen edge drops it and deals damage.
    private void updateKnockback() {
        // Timers 14 and up only count down. Tick 13 starts the overlay.
        if (actorTimer[currentSlot] < 14) {
            if (actorTimer[currentSlot] == 13) {
                actorHitFlag[currentSlot] = 1;
            }
            if (actorDir[currentSlot] == 1) {
                // Coming within 5 px of either view edge (123 = 128 - 5) counts as hitting the
                // wall. The entity is pinned there, starts falling (state 42, timer 30) and takes
                // damageTable[4].
                if (unitX[currentSlot] - scrollX < 5) {
                    unitX[currentSlot] = scrollX + 5;
                    unitAction[currentSlot] = 42;
                    actorTimer[currentSlot] = 30;
                    takeDamage(currentSlot, damageTable[4]);
                } else {
                    // The slide covers timer * 4 pixels per tick: 52, then 48, and so on. The
                    // first knockback in an update also drags the camera by the timer.
                    unitX[currentSlot] -= actorTimer[currentSlot] * 4;
                    clampX(currentSlot);
                    if (cameraPush[0] == 1) {
                        scrollX -= actorTimer[currentSlot];
                        clampCamera();
                        cameraPush[0] = 0;
                    }
                }
            } else if (unitX[currentSlot] - scrollX > 123) {
                unitX[currentSlot] = 128 + scrollX - 5;
                unitAction[currentSlot] = 42;
                actorTimer[currentSlot] = 30;
                takeDamage(currentSlot, damageTable[4]);
            } else {
                unitX[currentSlot] += actorTimer[currentSlot] * 4;
                clampX(currentSlot);
                if (cameraPush[0] == 1) {
                    scrollX += actorTimer[currentSlot];
                    clampCamera();
                    cameraPush[0] = 0;
                }
            }
            switch (unitKind[currentSlot]) {
                case 10:
                    unitFrame[currentSlot]++;
                    if (unitFrame[currentSlot] > 4) {
                        unitFrame[currentSlot] = 1;
                    }
                    break;
                default:
                    unitFrame[currentSlot] = 3;
                    break;
            }
        }
        actorTimer[currentSlot]--;
    }

    // Like updateKnockback, but a heavy hit (state 46) also lifts the entity and doubles wall damage.
    private void updateHeavyKnockback() {
        // Position before this tick's move, passed to pushNearbyUnits.
        int startX = unitX[currentSlot];
        if (actorTimer[currentSlot] < 14) {
            if (actorTimer[currentSlot] == 13) {
                actorHitFlag[currentSlot] = 1;
            }
            if (actorDir[currentSlot] == 1) {
                if (unitX[currentSlot] - scrollX < 5) {
                    unitX[currentSlot] = scrollX + 5;
                    boolean heavy = unitAction[currentSlot] == 46;
                    unitAction[currentSlot] = 42;
                    actorTimer[currentSlot] = 30;
                    if (heavy) {
                        takeDamage(currentSlot, damageTable[4] * 2);
                    } else {
                        takeDamage(currentSlot, damageTable[4]);
                    }
                } else {
                    unitX[currentSlot] -= actorTimer[currentSlot] * 4;
                    clampX(currentSlot);
                    if (cameraPush[0] == 1) {
                        scrollX -= actorTimer[currentSlot];
                        clampCamera();
                        cameraPush[0] = 0;
                    }
                    // A heavy knock (46) also lifts the unit 7 pixels per tick.
                    if (unitAction[currentSlot] == 46) {
                        actorHeight[currentSlot] += 7;
                    }
                }
            } else if (unitX[currentSlot] - scrollX > 123) {
                unitX[currentSlot] = 128 + scrollX - 5;
                boolean heavy = unitAction[currentSlot] == 46;
                unitAction[currentSlot] = 42;
                actorTimer[currentSlot] = 30;
                if (heavy) {
                    takeDamage(currentSlot, damageTable[4] * 2);
                } else {
                    takeDamage(currentSlot, damageTable[4]);
                }
            } else {
                unitX[currentSlot] += actorTimer[currentSlot] * 4;
                clampX(currentSlot);
                if (cameraPush[0] == 1) {
                    scrollX += actorTimer[currentSlot];
                    clampCamera();
                    cameraPush[0] = 0;
                }
                if (unitAction[currentSlot] == 46) {
                    actorHeight[currentSlot] += 7;
                }
            }
            unitFrame[currentSlot] = 3;
            if (state != 7) {
                // Outside demos the flying unit hits others along the path it just covered.
                pushNearbyUnits(currentSlot, startX);
            }
        }
        actorTimer[currentSlot]--;
    }

    private void updateBossCharge() {
        if (actorDir[currentSlot] == 1) {
            // The sweep x moves by the timer each tick in the facing direction.
            effectState[13] += actorTimer[currentSlot];
        } else {
            effectState[13] -= actorTimer[currentSlot];
        }
        // Hover height is 30 plus a sine of the level clock over 10 steps of 36 degrees, divided
        // by 20, so it stays within 25..35.
        actorHeight[currentSlot] = 30 + lookupSin(timers[0] % 10 * 36) / 20;
        actorTimer[currentSlot]--;
        // When the charge ends, the boss hovers (920) for 10..39 ticks and sets up a formation
        // strike.
        if (actorTimer[currentSlot] == 0) {
            actorTimer[currentSlot] = randomRange(10, 40);
            unitAction[currentSlot] = 920;
            planFormation();
        }
    }

    private void updateBossTurn() {
        if (actorDir[currentSlot] == 1) {
            // Backs off by (15 - timer) / 2 per tick, then fires a slash, flips its facing and
            // restarts the sweep at -55 or 183.
            effectState[13] -= (15 - actorTimer[currentSlot]) / 2;
        } else {
            effectState[13] += (15 - actorTimer[currentSlot]) / 2;
        }
        actorHeight[currentSlot] = 30 + lookupSin(timers[0] % 10 * 36) / 20;
        actorTimer[currentSlot]--;
        if (actorTimer[currentSlot] == 0) {
            actorTimer[currentSlot] = 10;
            spawnEffect(unitX[currentSlot], unitY[currentSlot], actorDir[currentSlot]);
            if (actorDir[currentSlot] == 2) {
                actorDir[currentSlot] = 1;
                effectState[13] = -55;
            } else {
                actorDir[currentSlot] = 2;
                effectState[13] = 183;
            }
            unitAction[currentSlot] = 900;
        }
    }

    // Short bounce back and forth, then the entity falls until it hits the ground.
    private void updateFall() {
        switch (unitKind[currentSlot]) {
            case 10:
                unitFrame[currentSlot]++;
                if (unitFrame[currentSlot] > 4) {
                    unitFrame[currentSlot] = 1;
                }
                break;
            default:
                unitFrame[currentSlot] = 3;
                break;
        }
        if (actorTimer[currentSlot] == 30) {
            if (actorDir[currentSlot] == 1) {
                unitX[currentSlot] -= 2;
            } else {
                unitX[currentSlot] += 2;
            }
        } else if (actorTimer[currentSlot] == 29) {
            if (actorDir[currentSlot] == 1) {
                unitX[currentSlot] += 3;
            } else {
                unitX[currentSlot] -= 3;
            }
        } else if (actorTimer[currentSlot] == 28) {
            if (actorDir[currentSlot] == 1) {
                unitX[currentSlot]--;
            } else {
                unitX[currentSlot]++;
            }
        } else if (actorTimer[currentSlot] < 20) {
            actorHeight[currentSlot] -= 23 - actorTimer[currentSlot];
            if (actorHeight[currentSlot] < 0) {
                actorHeight[currentSlot] = -2;
                unitFrame[currentSlot] = 3;
                unitAction[currentSlot] = 97;
                actorTimer[currentSlot] = 10;
            }
            heavyThrow = false;
        }
        clampX(currentSlot);
        actorTimer[currentSlot]--;
    }

    // Landing after a fall costs one health point; at zero the entity starts dying.
    private void updateLanding() {
        // Tick 8 is the impact, and ticks 9 and 10 hold the unit 3 pixels up just before it.
        switch (actorTimer[currentSlot]) {
            case 8:
                actorHeight[currentSlot] = 0;
                // In state 7 a landing costs no health. Instead slot enemyCount + 2 becomes a kind
                // 31 entity in state 12.
                if (state == 7) {
                    unitKind[enemyCount + 2] = 31;
                    unitFrame[enemyCount + 2] = 1;
                    unitAction[enemyCount + 2] = 12;
                    break;
                }
                unitHealth[currentSlot]--;
                if (unitAction[currentSlot] != 99 && unitHealth[currentSlot] <= 0) {
                    actorHeight[currentSlot] = 0;
                    unitAction[currentSlot] = 99;
                    actorTimer[currentSlot] = 20;
                    actorDelay[currentSlot] = 20;
                    unitFrame[currentSlot] = 3;
                }
                break;
            case 9:
            case 10:
                actorHeight[currentSlot] = 3;
                break;
            default:
                break;
        }
        actorTimer[currentSlot]--;
    }

    // The player grabs a nearby stunned enemy standing on the ground.
    private void tryGrab() {
        // Only one entity can be held at a time, and none in state 7.
        if (state != 7 && heldIndex <= -1) {
            if (itemCounts[4] > 0) {
                // Grabs only stunned (60), grounded enemies within 5 rows and touching in x.
                // Setting i to enemyCount ends the loop after the first grab.
                for (int i = 1; i < enemyCount; i++) {
                    if (unitHealth[i] > 0 && unitAction[i] == 60 && actorHeight[i] == 0 && inRange(unitY[0], unitY[i], 5)
                            && inRange(unitX[0], unitX[i], actorWidth[0] + actorWidth[i])) {
                        unitAction[0] = 13;
                        unitAction[i] = 31;
                        actorTimer[i] = 20;
                        i = enemyCount;
                    }
                }
                return;
            }
            return;
        }
    }

    private void updateEntities() {
        // heldIndex is rebuilt from scratch: the last slot found in action 31 wins.
        heldIndex = -1;
        for (int i = 0; i <= enemyCount + 2; i++) {
            if (unitAction[i] == 10) {
                unitFrame[i] = 0;
            }
            if (unitAction[i] == 31) {
                heldIndex = i;
            }
            // Only slots below enemyCount count their delay down here.
            if (i < enemyCount && actorDelay[i] > 0) {
                actorDelay[i]--;
            }
        }
        currentSlot = 0;
        if (actorTimer[0] > 0) {
            switch (unitAction[0]) {
                case 11:
                    unitFrame[currentSlot] = 10;
                    actorTimer[currentSlot]--;
                    break;
                case 12:
                    advanceWalk();
                    tryGrab();
                    break;
                case 13:
                    advanceRun();
                    break;
                case 20:
                case 21:
                    advanceCharge();
                    break;
                case 35:
                    strikeUnit();
                    break;
                // After a throw, the player's ticks 3 and 2 show frame 6, and tick 1 turns into
                // the 44 recoil for 4 ticks.
                case 43:
                    switch (actorTimer[currentSlot]) {
                        case 1:
                            unitAction[currentSlot] = 44;
                            actorTimer[currentSlot] = 4;
                            actorHitFlag[currentSlot] = 1;
                            break;
                        case 2:
                        case 3:
                            unitFrame[currentSlot] = 6;
                            break;
                        default:
                            break;
                    }
                    actorTimer[currentSlot]--;
                    break;
                case 44:
                    // The recoil pulls x back by the timer each tick, whichever way the player
                    // faces.
                    if (actorTimer[currentSlot] < 5) {
                        unitFrame[currentSlot] = 12;
                        unitX[currentSlot] -= actorTimer[currentSlot];
                        clampX(currentSlot);
                        actorTimer[currentSlot]--;
                        break;
                    }
                    actorTimer[currentSlot]--;
                    break;
                case 51:
                case 52:
                case 53:
                case 54:
                    advancePlayerAttack();
                    break;
                case 70:
                    advanceFullScreenAttack();
                    break;
                case 101:
                    advanceDeath();
                    break;
                default:
                    break;
            }
        } else {
            if (heldIndex > -1) {
                unitAction[0] = 11;
                actorTimer[0] = 15;
            } else {
                unitAction[0] = 10;
            }
            actorHeight[0] = 0;
        }
        for (int i = 1; i < enemyCount + 4; i++) {
            // The held slot (always in action 31) is skipped only once its timer has run out, so
            // it stays held instead of deciding a new action.
            if (heldIndex != i || unitAction[i] == 31 && actorTimer[i] > 0) {
                // Slots from enemyCount + 2 upward end the pass. In state 7 the next step jumps
                // straight to slot enemyCount + 2, so that is the only enemy slot updated there.
                if (i >= enemyCount + 2) {
                    return;
                }
                if (state == 7) {
                    i = enemyCount + 2;
                }
                currentSlot = i;
                if (actorTimer[i] > 0) {
                    switch (unitAction[i]) {
                        case 10:
                            actorTimer[i]--;
                            continue;
                        case 12:
                            advanceWalk();
                            continue;
                        case 20:
                            advanceCharge();
                            continue;
                        case 31:
                            advanceHeld();
                            continue;
                        case 40:
                            updateKnockback();
                            continue;
                        case 41:
                            advanceThrown();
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
                            // advanceStunned. Every other handled state goes straight on to the
                            // next slot.
                            break;
                        case 62:
                            if (unitKind[i] == 23) {
                                unitAction[i] = 910;
                                actorTimer[i] = 15;
                            }
                            break;
                        // A flung unit rises timer / 3 per tick and drifts sideways, then drops
                        // through the fall (42) from timer 27.
                        case 71:
                            if (actorTimer[currentSlot] == 1) {
                                unitAction[currentSlot] = 42;
                                actorTimer[currentSlot] = 27;
                            } else {
                                unitFrame[currentSlot] = 3;
                                actorHeight[currentSlot] += actorTimer[currentSlot] / 3;
                                if (actorDir[currentSlot] == 2) {
                                    unitX[currentSlot] += actorTimer[currentSlot] / 4;
                                } else {
                                    unitX[currentSlot] -= actorTimer[currentSlot];
                                }
                                clampX(currentSlot);
                            }
                            actorTimer[currentSlot]--;
                            continue;
                        // An uppercut victim rises by its timer each tick, then falls from timer
                        // 24.
                        case 72:
                            if (actorTimer[currentSlot] == 1) {
                                unitAction[currentSlot] = 42;
                                actorTimer[currentSlot] = 24;
                            } else {
                                unitFrame[currentSlot] = 3;
                                actorHeight[currentSlot] += actorTimer[currentSlot];
                            }
                            actorTimer[currentSlot]--;
                            continue;
                        case 80:
                            // unitHealth here is a toggle rather than health: 2 becomes -1 and
                            // then 2 again. The strike therefore moves to the next formation point
                            // and tests for a hit every other tick.
                            if (unitHealth[currentSlot] > 0) {
                                unitX[currentSlot] = formationX[actorTimer[currentSlot] - 1];
                                unitY[currentSlot] = formationY[actorTimer[currentSlot] - 1];
                                actorTimer[currentSlot]--;
                                if (actorTimer[currentSlot] <= 0) {
                                    unitKind[currentSlot] = 0;
                                } else {
                                    tryAttackUnit(currentSlot, 5, 5);
                                }
                            }
                            unitHealth[currentSlot] = 1 - unitHealth[currentSlot];
                            continue;
                        case 81:
                            advanceSlash();
                            continue;
                        case 82:
                            advanceWait();
                            continue;
                        case 97:
                            updateLanding();
                            continue;
                        case 98:
                            advanceRecover();
                            continue;
                        case 99:
                            respawnEnemy();
                            continue;
                        case 300:
                            // The 300 attack jitters a pixel up and down, hits on 2 of 3 ticks,
                            // and burns its timer 4 per tick: 15 lasts four ticks.
                            unitFrame[currentSlot] = 5;
                            if (frameCounter % 2 > 0) {
                                unitY[currentSlot]++;
                            } else {
                                unitY[currentSlot]--;
                            }
                            if (actorTimer[currentSlot] % 2 > 0) {
                                actorHitFlag[currentSlot] = 1;
                            }
                            if (randomRange(0, 3) > 0) {
                                damagePlayer(currentSlot);
                            }
                            actorTimer[currentSlot] -= 4;
                            continue;
                        case 400:
                            unitFrame[currentSlot] = 5;
                            tryAttackUnit(currentSlot, 8, 10);
                            actorTimer[currentSlot] -= 4;
                            continue;
                        case 410:
                            unitFrame[currentSlot] = 5;
                            if (frameCounter % 2 > 0) {
                                unitY[currentSlot]++;
                            } else {
                                unitY[currentSlot]--;
                            }
                            if (actorTimer[currentSlot] % 2 > 0) {
                                actorHitFlag[currentSlot] = 1;
                                if (randomRange(0, 3) == 0) {
                                    damagePlayer(currentSlot);
                                }
                            }
                            actorTimer[currentSlot] -= 4;
                            continue;
                        case 500:
                            if (frameCounter % 2 > 0) {
                                unitY[currentSlot]++;
                                tryAttackUnit(currentSlot, 10, 10);
                            } else {
                                unitY[currentSlot]--;
                            }
                            unitFrame[currentSlot] = 5;
                            actorTimer[currentSlot] -= 4;
                            continue;
                        case 900:
                            updateBossCharge();
                            continue;
                        case 910:
                            updateBossTurn();
                            continue;
                        case 920:
                            actorHeight[currentSlot] = 30 + lookupSin(timers[0] % 20 * 18) / 8;
                            actorTimer[currentSlot]--;
                            if (actorTimer[currentSlot] == 0) {
                                actorTimer[currentSlot] = 10;
                                unitAction[currentSlot] = 910;
                            }
                            continue;
                        case 950:
                            advanceCharge();
                            continue;
                        case 951:
                            actorTimer[currentSlot]--;
                            continue;
                        case 960:
                            // In story mode a finished 960 death ends the stage.
                            if (actorTimer[currentSlot] <= 1 && gameMode == 10) {
                                finishFlag = 1;
                                unitFrame[currentSlot] = 4;
                            }
                            actorTimer[currentSlot]--;
                            continue;
                        default:
                            continue;
                    }
                    advanceStunned();
                } else {
                    decideAction(i);
                }
            }
        }
    }

    // Splits the three record values into hundreds, tens and ones digits.
    private void splitRecordDigits() {
        for (int i = 0; i < 3; i++) {
            // Values are expected in 0..999. E.g. 472 gives killCounter[3..5] = 4, 7, 2. A value of
            // 1000 or more puts more than one digit in the hundreds slot.
            killCounter[i * 3 + 5] = killCounter[i] % 10;
            killCounter[i * 3 + 4] = killCounter[i] / 10 % 10;
            killCounter[i * 3 + 3] = killCounter[i] / 100;
        }
    }

    // Loads the saved values; creates and resets the store when it does not exist yet.
    private void loadData() {
        RecordStore store = null;
        int opened = 0;
        // 31 ints of 4 bytes each, 124 bytes, matching saveData.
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
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } catch (RecordStoreException e1) {}
            resetData();
        } catch (RecordStoreException e) {}
        if (opened != 0) {
            try {
                // If reading the record fails, the zeroed buffer is decoded instead.
                data = store.getRecord(1);
            } catch (Exception e) {}
            for (int i = 0; i < 31; i++) {
                saveData[i] = readInt(i * 4, data);
            }
            baseStats[1] = saveData[1];
            levelStats[0] = saveData[2];
            levelStats[3] = saveData[7];
            storyProgress[0] = saveData[3];
            killCounter[0] = saveData[4];
            killCounter[1] = saveData[5];
            killCounter[2] = saveData[6];
            for (int i = 11; i < 20; i++) {
                itemCounts[i - 11] = saveData[i];
            }
            timers[0] = saveData[20];
            levelStats[1] = saveData[21];
            killsLeft[0] = saveData[22];
            bonusCounts[0] = saveData[9];
            bonusCounts[1] = saveData[10];
            // Health is not saved: every load starts the player at 1000.
            unitHealth[0] = 1000;
            currentRound = saveData[23];
            lapCount = saveData[8];
            timers[7] = saveData[24];
            timers[8] = saveData[25];
            storyProgress[1] = saveData[26];
            statusMenuHint = false;
            if (saveData[27] == 1) {
                statusMenuHint = true;
            }
            vibrateOn = false;
            if (saveData[28] == 1) {
                vibrateOn = true;
            }
            hintsOn = false;
            if (saveData[29] == 1) {
                hintsOn = true;
            }
            stageUnlocks = saveData[30];
            try {
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void resetData() {
        // Defaults for a new game, saved at the end so the store matches.
        unitHealth[0] = 1000;
        baseStats[0] = 1000;
        baseStats[1] = 1000;
        baseStats[2] = 1000;
        levelStats[0] = 1;
        storyProgress[0] = 0;
        storyProgress[1] = 0;
        currentStage = 0;
        killCounter[0] = 0;
        killCounter[1] = 0;
        killCounter[2] = 0;
        for (int i = 11; i < 20; i++) {
            itemCounts[i - 11] = 0;
        }
        timers[0] = 0;
        levelStats[1] = 0;
        levelStats[3] = 0;
        // currentStage and storyProgress[1] were reset above, so this bonus is 0 here. The bonus is 2 per round,
        // capped at 10 from round 5 on.
        killsLeft[0] = stageKills[currentStage] + (storyProgress[1] * 2 > 10 ? 10 : storyProgress[1] * 2);
        bonusCounts[0] = 5;
        bonusCounts[1] = 1;
        currentRound = 0;
        lapCount = 0;
        timers[7] = 0;
        timers[8] = 0;
        stageTime = 0;
        stageScore = 0;
        stageUnlocks = 0;
        statusMenuHint = true;
        vibrateOn = true;
        hintsOn = true;
        saveData();
    }

    // Packs the current values into 31 ints and writes them to record 1.
    private void saveData() {
        // Each value is written as four big-endian bytes at offset 4 * index. If the store does
        // not exist, opening it fails and the save is dropped.
        byte[] data = new byte[124];
        saveData[0] = 1000;
        saveData[1] = baseStats[1];
        saveData[2] = levelStats[0];
        saveData[3] = storyProgress[0];
        saveData[4] = killCounter[0];
        saveData[5] = killCounter[1];
        saveData[6] = killCounter[2];
        saveData[7] = levelStats[3];
        saveData[8] = lapCount;
        saveData[9] = bonusCounts[0];
        saveData[10] = bonusCounts[1];
        for (int i = 11; i < 20; i++) {
            saveData[i] = itemCounts[i - 11];
        }
        saveData[20] = timers[0];
        saveData[21] = levelStats[1];
        if (killsLeft[0] < 0) {
            killsLeft[0] = 0;
        }
        saveData[22] = killsLeft[0];
        saveData[23] = currentRound;
        saveData[24] = timers[7];
        saveData[25] = timers[8];
        saveData[26] = storyProgress[1];
        saveData[27] = 0;
        if (statusMenuHint) {
            saveData[27] = 1;
        }
        saveData[28] = 0;
        if (vibrateOn) {
            saveData[28] = 1;
        }
        saveData[29] = 0;
        if (hintsOn) {
            saveData[29] = 1;
        }
        saveData[30] = stageUnlocks;
        for (int i = 0; i < 31; i++) {
            writeInt(4 * i, data, saveData[i]);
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
        // Index into enemyHealth for kinds 31..36. Other kinds do not use it.
        int statIndex = unitKind[index] - 31;
        int[] scale = new int[2];
        // Health grows with storyProgress[1] only in gameMode 10. Otherwise scale[1] stays 0.
        if (gameMode == 10) {
            scale[0] = currentStage;
            scale[1] = storyProgress[1];
        } else {
            if (lapCount > 5) {
                scale[0] = 5;
            } else {
                scale[0] = currentStage;
            }
            scale[1] = 0;
        }
        actorDelay[index] = 0;
        switch (unitKind[index]) {
            // Kind 10 leaves health unchanged and starts at half the stage width for currentStage % 6.
            case 10:
                unitX[index] = stageWidths[currentStage % 6] / 2;
                unitY[index] = 76;
                unitAction[index] = 10;
                actorTimer[index] = 0;
                moveDir[index] = 1;
                actorHeight[index] = 0;
                actorWidth[index] = 21;
                unitFrame[index] = 0;
                actorDir[index] = 1;
                actorHitFlag[index] = 0;
                break;
            case 20:
            case 23:
                unitX[index] = 60;
                unitY[index] = 76;
                unitAction[index] = 951;
                actorTimer[index] = 10;
                moveDir[index] = 1;
                actorHeight[index] = 0;
                actorWidth[index] = 21;
                unitFrame[index] = 0;
                actorDir[index] = 1;
                actorHitFlag[index] = 0;
                // Boss health grows by a third per completed story run. At storyProgress[1] 2 it
                // is 1600 + 3200 / 3 = 2666.
                unitHealth[index] = enemyHealth[6][0] + scale[1] * enemyHealth[6][0] / 3;
                break;
            case 31:
            case 32:
            case 33:
                unitX[index] = unitX[0] + 70 - randomRange(0, 30);
                unitY[index] = 86 - randomRange(0, 40);
                unitAction[index] = 12;
                actorTimer[index] = randomRange(0, 10);
                moveDir[index] = 1;
                actorHeight[index] = 0;
                actorWidth[index] = 9;
                unitFrame[index] = 0;
                actorDir[index] = 1;
                actorHitFlag[index] = 0;
                // For example, kind 32 at storyProgress[1] 2 gets (100 + 2 * 100) * 110 / 100 =
                // 330.
                unitHealth[index] = (enemyHealth[statIndex][0] + scale[1] * enemyHealth[statIndex][2]) * 110 / 100;
                break;
            case 34:
            case 35:
            case 36:
                unitX[index] = unitX[0] + 70 - randomRange(0, 30);
                unitY[index] = 86 - randomRange(0, 40);
                unitAction[index] = 12;
                actorTimer[index] = randomRange(0, 10);
                moveDir[index] = 1;
                actorHeight[index] = 0;
                actorWidth[index] = 11;
                unitFrame[index] = 0;
                actorDir[index] = 1;
                actorHitFlag[index] = 0;
                unitHealth[index] = (enemyHealth[statIndex][1] + scale[1] * enemyHealth[statIndex][2]) * 110 / 100;
                break;
            default:
                unitX[index] = -1;
                unitY[index] = -1;
                unitAction[index] = -1;
                actorTimer[index] = -1;
                moveDir[index] = -1;
                actorHeight[index] = -1;
                actorWidth[index] = -1;
                unitFrame[index] = -1;
                actorDir[index] = -1;
                actorHitFlag[index] = -1;
                break;
        }
        // Any negative health left in the slot, as in empty slots, is replaced by 30000.
        if (unitHealth[index] < 0) {
            unitHealth[index] = 30000;
        }
    }

    private int nextEnemyKind() {
        int count = 0;
        // Counting starts at index 1, so unitKind[0] is never counted.
        for (int i = 1; i < this.enemyCount; i++) {
            if (this.unitKind[i] != 0) {
                count += 1;
            }
        }
        // Returns 0 only in mode 10 with currentStage % 3 != 2, or in mode 20, when killsLeft[0]
        // is below the count. Every other case returns 31 + currentStage, for example 33 at
        // currentStage 2.
        if (((this.gameMode == 10) && (this.currentStage % 3 != 2))
                || this.gameMode == 20) {
            if (this.killsLeft[0] < count) {
                return 0;
            }
        }
        return 31 + this.currentStage;
    }

    private void computeDamage() {
        this.damageTable[10] = 0;
        // Every technique starts from a base and grows per level. With all levels 0 the values are
        // 40, 60, 80, 15 and 35, and damageTable[10] sums the first four to 195.
        this.damageTable[3] = 40 + this.itemCounts[3] * 10;
        this.damageTable[4] = 60 + this.itemCounts[4] * 12;
        this.damageTable[5] = 80 + this.itemCounts[5] * 25;
        this.damageTable[6] = (30 + this.itemCounts[6] * 15) / 2;
        this.damageTable[7] = 35 + this.itemCounts[7] * 25;
        this.damageTable[8] = 10 + this.levelStats[0] * 2;
        this.damageTable[9] = this.damageTable[4] / 2;
        for (int i = 3; i < 7; i++) {
            this.damageTable[10] = this.damageTable[10] + this.damageTable[i];
        }
        this.itemCounts[9] = 1;
        this.itemCounts[8] = 0;
        for (this.itemCounts[9] = 1; this.itemCounts[9] < 8; this.itemCounts[9] += 1) {
            this.itemCounts[8] = this.itemCounts[8] + this.itemCounts[this.itemCounts[9]];
        }
    }

    private void initStats() {
        // levelExp is indexed by levelStats[0] - 1, so levelStats[0] must be 1..49 here; 50 or
        // more gives 9999.
        if (this.levelStats[0] < 50) {
            this.levelStats[2] = levelExp[this.levelStats[0] - 1];
        } else {
            this.levelStats[2] = 9999;
        }
        // Each health or spirit level adds 200 to the maximum, so level 3 gives 1600.
        this.baseStats[0] = (1000 + this.itemCounts[1] * 200);
        this.baseStats[2] = (1000 + this.itemCounts[2] * 200);
        computeDamage();
    }

    // Splits the text up to its '&' marker into lines no wider than maxWidth, each ended by '&',
    // and pads the last page with blank lines; returns the number of lines
    private int wrapText(String text, boolean indent, int maxWidth) {
        int lineCount = 0;
        int pos = 0;
        int linesPerPage = 7;
        int done = 0;
        // Screen 16 pages hold 5 lines, and everything else 7.
        if (this.state == 16) {
            linesPerPage = 5;
        }
        String padded;
        if (indent) {
            // The optional two-space indent and the trailing space are part of the text that gets
            // measured.
            padded = new StringBuffer().append("  ").append(text).append(" ").toString();
        } else {
            padded = new StringBuffer().append(text).append(" ").toString();
        }
        this.wrappedText = "";
        do {
            int line = 0;
            while (line < linesPerPage) {
                String str = "";
                while (true) {
                    int lineEnd = pos;
                    char c = padded.charAt(pos++);
                    if (c == '&') {
                        done = 1;
                        break;
                    }
                    // Characters are added one at a time while the line still fits in maxWidth
                    // pixels with the small font.
                    if (Font.getFont(0, 0, 8).stringWidth(new StringBuffer().append(str).append(c).toString()) <= maxWidth) {
                        str = new StringBuffer().append(str).append(c).toString();
                        continue;
                    }
                    // full-width comma and full stop stay on the line they end
                    if (c == '\uff0c' || c == '\u3002') {
                        str = new StringBuffer().append(str).append(c).toString();
                        lineEnd++;
                    }
                    pos = lineEnd;
                    break;
                }
                // A lone space, the trailing pad, is written but not counted as a line.
                if (!str.equals(" ")) {
                    lineCount += 1;
                }
                this.wrappedText = new StringBuffer().append(this.wrappedText).append(str).append("&").toString();
                if (done == 0) {
                    line++;
                    continue;
                }
                // Pads the last page with " &" lines. Nine lines at 7 per page add 7 - 2 = 5, and
                // an exact multiple of 7 adds a full blank page. A text without '&' runs past its
                // end, and charAt throws.
                for (int i = 0; i < linesPerPage - lineCount % linesPerPage; i++) {
                    this.wrappedText = new StringBuffer().append(this.wrappedText).append(" &").toString();
                }
                break;
            }
        } while (done == 0);
        return lineCount;
    }

    private int randomRange(int low, int high) {
        // Gives low..high - 1: randomRange(5, 8) returns 5, 6 or 7. Equal bounds divide by zero.
        return Math.abs(this.random.nextInt()) % (high - low) + low;
    }

    // Sine of an angle in degrees, scaled to -100..100
    private static int lookupSin(int angle) {
        int[] table = new int[91];
        table[1] = 17;
        table[2] = 35;
        table[3] = 52;
        table[4] = 70;
        table[5] = 87;
        table[6] = 105;
        table[7] = 122;
        table[8] = 139;
        table[9] = 156;
        table[10] = 174;
        table[11] = 191;
        table[12] = 208;
        table[13] = 225;
        table[14] = 242;
        table[15] = 259;
        table[16] = 276;
        table[17] = 292;
        table[18] = 309;
        table[19] = 326;
        table[20] = 342;
        table[21] = 358;
        table[22] = 375;
        table[23] = 391;
        table[24] = 407;
        table[25] = 423;
        table[26] = 438;
        table[27] = 454;
        table[28] = 469;
        table[29] = 485;
        table[30] = 500;
        table[31] = 515;
        table[32] = 530;
        table[33] = 545;
        table[34] = 559;
        table[35] = 574;
        table[36] = 588;
        table[37] = 602;
        table[38] = 616;
        table[39] = 629;
        table[40] = 643;
        table[41] = 656;
        table[42] = 669;
        table[43] = 682;
        table[44] = 695;
        table[45] = 707;
        table[46] = 719;
        table[47] = 731;
        table[48] = 743;
        table[49] = 755;
        table[50] = 766;
        table[51] = 777;
        table[52] = 788;
        table[53] = 799;
        table[54] = 809;
        table[55] = 819;
        table[56] = 829;
        table[57] = 839;
        table[58] = 848;
        table[59] = 857;
        table[60] = 866;
        table[61] = 875;
        table[62] = 883;
        table[63] = 891;
        table[64] = 899;
        table[65] = 906;
        table[66] = 914;
        table[67] = 921;
        table[68] = 927;
        table[69] = 934;
        table[70] = 940;
        table[71] = 946;
        table[72] = 951;
        table[73] = 956;
        table[74] = 961;
        table[75] = 966;
        table[76] = 970;
        table[77] = 974;
        table[78] = 978;
        table[79] = 982;
        table[80] = 985;
        table[81] = 988;
        table[82] = 990;
        table[83] = 993;
        table[84] = 995;
        table[85] = 996;
        table[86] = 998;
        table[87] = 999;
        table[88] = 999;
        table[89] = 1000;
        table[90] = 1000;
        int quadrant;
        // Folds the angle into 0..90. 119 becomes 61, giving 87, and 250 becomes 70 in the
        // negative half, giving -94. Angles above 360 fold to a negative value and return 0.
        if (angle < 91) {
            quadrant = 0;
        } else if (angle < 181) {
            quadrant = 1;
            angle = 180 - angle;
        } else if (angle < 271) {
            quadrant = 2;
            angle -= 180;
        } else {
            quadrant = 3;
            angle = 360 - angle;
        }
        if ((angle >= 0) && (angle <= 90)) {
            if (quadrant < 2) {
                return table[angle] / 10;
            }
            return -(table[angle] / 10);
        }
        return 0;
    }

    private static int readInt(int offset, byte[] data) {
        // Big-endian: bytes 0, 0, 1, 44 give 300.
        return
                (data[(0 + offset)] & 0xFF) << 24 | (data[(1 + offset)] & 0xFF) << 16 | (data[(2 + offset)] & 0xFF) << 8 | data[(3 + offset)] & 0xFF;
    }

    private static void writeInt(int offset, byte[] data, int value) {
        // Big-endian, matching readInt.
        data[(0 + offset)] = ((byte) (value >> 24 & 0xFF));
        data[(1 + offset)] = ((byte) (value >> 16 & 0xFF));
        data[(2 + offset)] = ((byte) (value >> 8 & 0xFF));
        data[(3 + offset)] = ((byte) (value >> 0 & 0xFF));
    }

    private static Image createImage(byte[] data, int length) {
        // A blob that does not decode returns null instead of throwing.
        try {
            return Image.createImage(data, 0, length);
        } catch (Exception e) {
        }
        return null;
    }

    private static byte channelByte(int color, int channel) {
        // Channel 0 is bits 16..23, 1 is bits 8..15 and 2 is bits 0..7 of an RGB int. Other
        // channel numbers give 0.
        switch (channel) {
            case 0:
                return (byte) ((color & 0xFF0000) >> 16);
            case 1:
                return (byte) ((color & 0xFF00) >> 8);
            case 2:
                return (byte) (color & 0xFF);
        }
        return 0;
    }

    // Replaces matching colours in the PNG's PLTE chunk and rewrites the chunk's CRC
    private Image recolorImage(byte[] data, int length, int[] fromColors, int[] toColors)
            throws Exception {
        int plteStart = 0;
        // Byte 25 is the PNG header's colour type, and only palette images (type 3) are
        // recoloured. Any other type returns null.
        if (data[25] != 3) {
            return null;
        }
        for (int i = 25; i < data.length; i++) {
            if ((data[i] == 80) && (data[(i + 1)] == 76) && (data[(i + 2)] == 84) && (data[(i + 3)] == 69)) {
                plteStart = i;
                break;
            }
        }
        // The chunk covers the 4 type bytes plus the palette. The palette length is read from the
        // single length byte just before the type.
        int chunkLength = 4 + data[(plteStart - 1)];
        byte[] plteData = new byte[chunkLength];
        for (int i = 0; i < plteData.length; i++) {
            plteData[i] = data[(plteStart + i)];
        }
        for (int i = plteStart + 4; i < plteStart + chunkLength; i += 3) {
            for (int j = 0; j < fromColors.length; j++) {
                // Palette entries are 3 bytes. A match is replaced in both the copy and the image
                // data, and j is pushed past the end so each entry is replaced at most once.
                if ((data[i] == channelByte(fromColors[j], 0)) && (data[(i + 1)] == channelByte(fromColors[j], 1)) && (data[(i + 2)] == channelByte(fromColors[j], 2))) {
                    int ofs = i - plteStart;
                    byte b1 = channelByte(toColors[j], 0);
                    byte b2 = channelByte(toColors[j], 1);
                    byte b3 = channelByte(toColors[j], 2);
                    plteData[ofs] = b1;
                    data[(plteStart + ofs)] = b1;
                    plteData[(ofs + 1)] = b2;
                    data[(plteStart + ofs + 1)] = b2;
                    plteData[(ofs + 2)] = b3;
                    data[(plteStart + ofs + 2)] = b3;
                    j = fromColors.length + 1;
                }
            }
        }
        // The PNG CRC covers the type and data and sits right after the chunk, so it is recomputed
        // over plteData and written big-endian.
        int crcPos = plteStart + chunkLength;
        long crc = crc32(plteData, plteData.length);
        data[(crcPos + 0)] = ((byte) ((crc & ~0xFFFFFFL) >> 24));
        data[(crcPos + 1)] = ((byte) ((crc & 0xFF0000L) >> 16));
        data[(crcPos + 2)] = ((byte) ((crc & 0xFF00L) >> 8));
        data[(crcPos + 3)] = ((byte) (crc & 0xFFL));
        return Image.createImage(data, 0, length);
    }

    private long crc32(byte[] data, int length) {
        // Standard CRC-32 with the reflected polynomial, table built once.
        if (this.crcReady == 0) {
            for (int i = 0; i < 256; i++) {
                long c = i;
                for (int j = 0; j < 8; j++) {
                    if ((c & 1L) != 0) {
                        c = 0xEDB88320L ^ c >> 1;
                    } else {
                        c >>= 1;
                    }
                }
                this.crcTable[i] = c;
            }
            this.crcReady = 1;
        }
        long crc = 4294967295L;
        for (int j = 0; j < length; j++) {
            crc = this.crcTable[((int) (crc ^ data[j]) & 0xFF)] ^ crc >> 8;
        }
        return crc ^ 0xFFFFFFFFL;
    }

    private void loadImages(int imageSet) {
        // Every set starts by freeing the enemy, boss and fire images.
        freeImages();
        try {
            InputStream stream = null;
            byte[] lenBuf = new byte[4];
            switch (imageSet) {
                case 1:
                    stream = getClass().getResourceAsStream("/res/Organ_Soldier.dat");
                    for (int i = 0; i < 5; i++) {
                        stream.read(lenBuf);
                        byte[] data = new byte[readInt(0, lenBuf)];
                        stream.read(data);
                        // Set 1 loads only the soldiers, in the stage 0 colours.
                        this.soldierImages[i] = recolorImage(data, data.length, soldierColors, soldierColorsStage0);
                    }
                    break;
                case 2:
                    stream = getClass().getResourceAsStream("/res/Organ_Super.dat");
                    for (int i = 0; i < 19; i++) {
                        stream.read(lenBuf);
                        byte[] data = new byte[readInt(0, lenBuf)];
                        stream.read(data);
                        this.playerImages[i] = createImage(data, data.length);
                        this.loadProgress += 1;
                        repaint();
                    }
                    stream.close();
                    System.gc();
                    // Stages 0..2 load soldiers (stage 1 unchanged, 0 and 2 recoloured) and stages
                    // 3..5 load robots (stage 3 unchanged). Extra effect and boss sheets follow
                    // for some stages.
                    if (this.currentStage < 3) {
                        stream = getClass().getResourceAsStream("/res/Organ_Soldier.dat");
                        for (int i = 0; i < 5; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.currentStage == 1) {
                                this.soldierImages[i] = createImage(data, data.length);
                            } else if (this.currentStage == 0) {
                                this.soldierImages[i] = recolorImage(data, data.length, soldierColors, soldierColorsStage0);
                            } else if (this.currentStage == 2) {
                                this.soldierImages[i] = recolorImage(data, data.length, soldierColors, soldierColorsStage2);
                            }
                        }
                    } else {
                        stream = getClass().getResourceAsStream("/res/Organ_Robot.dat");
                        for (int i = 0; i < 5; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.currentStage == 3) {
                                this.robotImages[i] = createImage(data, data.length);
                            } else if (this.currentStage == 4) {
                                this.robotImages[i] = recolorImage(data, data.length, robotColors, robotColorsStage4);
                            } else if (this.currentStage == 5) {
                                this.robotImages[i] = recolorImage(data, data.length, robotColors, robotColorsStage5);
                            }
                        }
                    }
                    if (this.currentStage == 1) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Fire.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.currentStage == 1) {
                                this.fireImages[(2 + i)] = createImage(data, data.length);
                            } else {
                                this.fireImages[(2 + i)] = recolorImage(data, data.length, fireColors, fireRecolor);
                            }
                        }
                    }
                    if (this.currentStage == 2) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Fire1.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.currentStage == 2) {
                                this.fireImages[(2 + i)] = createImage(data, data.length);
                            } else {
                                this.fireImages[(2 + i)] = recolorImage(data, data.length, fireColors, fireRecolor);
                            }
                        }
                    }
                    if ((this.currentStage == 3) || (this.currentStage == 4)) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Spark.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.currentStage == 4) {
                                this.fireImages[i] = createImage(data, data.length);
                            } else {
                                this.fireImages[i] = recolorImage(data, data.length, fireColors, fireRecolor);
                            }
                        }
                    }
                    if (this.currentStage == 1) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Boss.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            this.bossImages[i] = createImage(data, data.length);
                            if (i == 0) {
                                this.bossImages[3] = recolorImage(data, data.length, bossColors, bossColorsStage1);
                                this.bossImages[4] = recolorImage(data, data.length, bossColors, bossColorsStage1);
                                this.bossImages[1] = recolorImage(data, data.length, bossColors, bossColorsStage1);
                                this.bossImages[0] = recolorImage(data, data.length, bossColors, bossColorsStage1);
                            }
                        }
                    }
                    if (this.currentStage == 5) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Vulcan.dat");
                        stream.read(lenBuf);
                        byte[] vulcanData = new byte[readInt(0, lenBuf)];
                        stream.read(vulcanData);
                        this.fireImages[4] = createImage(vulcanData, vulcanData.length);
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Boss.dat");
                        for (int i2 = 0; i2 < 2; i2++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            this.bossImages[i2] = createImage(data, data.length);
                            if (i2 == 0) {
                                this.bossImages[3] = recolorImage(data, data.length, bossColors, bossColorsStage5);
                                this.bossImages[4] = recolorImage(data, data.length, bossColors, bossColorsStage5);
                                this.bossImages[1] = recolorImage(data, data.length, bossColors, bossColorsStage5);
                                this.bossImages[0] = recolorImage(data, data.length, bossColors, bossColorsStage5);
                            }
                        }
                    }
                    break;
            }
            // Any failure while loading leaves the remaining images null and is ignored.
            stream.close();

            System.gc();
        } catch (Exception e) {
        }
    }

    private void freeImages() {
        System.gc();
        for (int i = 0; i < 5; i++) {
            // bossImages[2] is kept, since it comes from frameData rather than from these sets.
            if (i != 2) {
                this.bossImages[i] = null;
                System.gc();
            }
            if (i != 3) {
                System.gc();
            }
            this.robotImages[i] = null;
            System.gc();
            this.soldierImages[i] = null;
            System.gc();
            this.fireImages[i] = null;
            System.gc();
        }
    }

    private void loadTitleImages() {
        byte[] lenBuf = new byte[4];
        // Five early steps let the logo screen's loadProgress gate of 6 pass before the real
        // loading.
        for (int i = 0; i < 5; i++) {
            this.loadProgress += 1;
            repaint();
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }
        }
        try {
            InputStream stream = getClass().getResourceAsStream("/res/Organ_Image.dat");
            for (int j = 0; j < 22; j++) {
                stream.read(lenBuf);
                byte[] data = new byte[readInt(0, lenBuf)];
                stream.read(data);
                // Entries 0..12 go to frames[1..13], 13..17 to effectImages[0..4], and 19 to
                // barImage. The others are read and skipped.
                if (j < 13) {
                    this.frames[(j + 1)] = createImage(data, data.length);
                } else if (j < 18) {
                    this.effectImages[(j - 13)] = createImage(data, data.length);
                }
                if (j == 19) {
                    this.barImage = createImage(data, data.length);
                }
                this.loadProgress += 1;
                repaint();
            }
            stream.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    private void preloadResource(String path) {
        InputStream stream = getClass().getResourceAsStream(path);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            stream.close();
            System.gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    private void selectLanguage(int key) {
        // Key codes 49..53 are the digits '1'..'5'. A slot is taken only when its languageIds entry
        // is 0 or more.
        if ((key >= KEY_NUM1) && (key <= KEY_NUM5) && (this.languageIds[(key - KEY_NUM1)] >= 0)) {
            this.languageIndex = (key - KEY_NUM1);
            preloadResource(extraMessages[this.languageIds[(key - KEY_NUM1)]]);
            // Choosing slot 3 or 4 raises lastHelpPage by one.
            if (this.languageIndex > 2) {
                this.lastHelpPage += 1;
            }
            initGame();
        }
    }

    private void initLanguages() {
        // languageIds holds 5 entries, so languageCount must be 0 on entry; it is 5 afterwards.
        for (int i = 0; i < 5; i++) {
            this.languageIds[this.languageCount] = i;
            this.languageCount += 1;
        }
        if (this.languageCount == 1) {
            preloadResource(extraMessages[this.languageIds[0]]);
        }
    }

    private void paintLanguageMenu(Graphics g) {
        String[] names = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};
        clearScreen(g);
        int top = 0;
        g.setColor(3947580);
        g.fillArc(22, 14, 84, 84, 180, 180);
        g.fillRect(12, 46, 20, 10);
        g.fillRect(96, 46, 20, 10);
        g.fillArc(47, 31, 12, 15, 360, 360);
        g.fillArc(71, 31, 12, 15, 360, 360);
        g.setColor(0);
        g.fillArc(32, 24, 64, 64, 180, 180);
        // The shift applies to the whole difference, which centres the list in 128 pixels. With a
        // 12-pixel font and 5 entries, top = (128 - 70) >> 1 = 29.
        top = 128 - (Font.getFont(0,0,0).getHeight() + 2) * this.languageCount >> 1;
        g.setColor(16777215);
        g.setFont(Font.getFont(0,1,0));
        for (int i = 0; i < this.languageCount; i++) {
            g.drawString(new StringBuffer().append(i + 1).append(".").append(names[this.languageIds[i]]).toString(), 128 - Font.getFont(0, 1, 0).stringWidth("2.Deutsch") >> 1, top + i * (Font.getFont(0, 1, 0).getHeight() + 2), 20);
        }
    }

    public static void refreshView(GameCanvas gc) {
        // Lets other classes run the send directly, bypassing sendPayment's threads.
        gc.sendSms();
    }

    public static void setTick(GameCanvas gc, int value) {
        // Lets other classes write the payment result that paint polls.
        gc.dialogResult = value;
    }
}
