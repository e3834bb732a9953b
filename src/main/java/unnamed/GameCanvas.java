package unnamed;

import com.cv.sms.SmsFeeApi;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that also serves as the Runnable for its own game thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public Scene scene;

    //Game监听器

    public GameListener game;
    private int labelScroll = 0;
    private int coins = 0;
    private int tickCount = 0;
    private int frameStep;
    private int energy2 = 0;
    private String restoreHint = "按*键恢复体力和怒气值。";
    private int hintTimer = 0;
    private int hintIndex = -1;
    private int panelHeight = 44;

    public boolean running = true;
    public String feeAmount;
    public String feeText;

    public OrganMech mech;
    private static String[] labels;
    private static final String[] moreGamesLines = {"更多精彩游戏请", "访问星光游戏：", "wap.starlight.example", "WEB请访问：", "www.starlight.example"};
    // 数字到字母的对照表
    private static final String[] keyChars = {"g", "a", "m", "e", "p", "o", "i", "n", "t", "s"};
    private String[] textLines = null;
    private String[] pageLines = null;

    /**
     * Seven rows of three values each; code that indexes it must keep the second index within
     * 0..2.
     */
    private static final int[][] stageTable = {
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
     * Fifty entries in strictly increasing order, from 10 up to 4000.
     */
    private static final int[] costTable = {10, 30, 50, 70, 90, 110, 135, 160, 200, 220, 250, 290, 350, 420, 470, 515, 555, 600, 645, 700, 750,
            830, 870, 910, 1070, 1150, 1230, 1310, 1490, 1550, 1800, 1930, 2080, 2190, 2270, 2380, 2430, 2510, 2690, 2800, 2950, 3130, 3210, 3390, 3470, 3550, 3630, 3710, 3890, 4000};
    private static final int[] statTable = {2600, 800, 1800, 1000, 1000, 1000};
    private static final int[] offsetTable = {100, -1, 2, -1, 1, -2, 4, -5, 7, -6, 1};
    private static final byte[] orderTable = {3, 4, 5, 6, 7, 1, 2};
    private static final byte[] frameTable = {4, 3, 6, 5, 7, 12};
    private static final byte[] delayTable = {20, 30, 10, 20, 25, 15};

    static final int[] paletteValA = {3896576, 7504432};
    static final int[] paletteValAlt = {3896576, 7504432};
    static final int[] paletteValB = {7667744, 8531806};
    static final int[] paletteKeyB = {13851904};
    static final int[] paletteValC = {13565988};
    static final int[] paletteKeyA = {29647};
    static final int[] paletteKeyC = {6161433, 13244928};
    static final int[] paletteKeyE = {9586, 16074};
    static final int[] paletteValF = {6895360, 13278464};
    static final int[] paletteKeyD = {7504432};
    static final int[] paletteValG = {16749056};

    static {
        // 未被读取的颜色表
        int[] glowColors = {0, 301724, 275044, 327372, 288412, 3460812, 13369860, 16527876, 16580148, 262708};
        int[] shadeColors = {6579812, 6606540, 6579868, 6618828, 6593228, 6606540, 13395556, 16541284, 16580196, 6579812};
    }

    public Image backgroundImage = null;
    public Image titleImage = null;
    public Image panelImage = null;
    public Image overlayImage = null;
    public Image cursorImage = null;
    private int splashIndex = 0;
    private int splashStep = 1;
    private OrganMech midlet;
    private Thread gameThread = null;
    private Random random = new Random(System.currentTimeMillis());
    private DirectGraphics directGraphics = null;
    private Image offscreenImage = null;
    private Image shadowImage = null;
    private Image menuImages[] = new Image[5];
    private Image iconImages[] = new Image[5];
    private Image barImages[] = new Image[6];
    private Image effectImages[] = new Image[15];
    private Image spriteImages[] = new Image[19];
    private Image digitImages[] = new Image[5];
    private Image letterImages[] = new Image[5];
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
    private int menuIndex = 0;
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
    private int selectedSkill = -1;
    private int scrollX = 0;
    private int scrollY = 0;
    private int shakeTimer = 0;
    private int flashTimer = 0;
    private int blinkTimer = 0;
    private int fadeLevel = 0;
    private int loadProgress = 0;
    private int loadStep = 0;
    private int waveIndex = 0;
    private int enemyCount = 0;
    private int spawnTimer = 0;
    private int bonusTimer = 0;
    private int itemIndex = 0;
    private int offsetX2 = 0;
    private int offsetY2 = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int speedLevel = 2;
    private int soundLevel = 0;
    private int pressedKey = 0;
    private int lastKey = 0;
    private int keyRepeat = 0;
    private int fontSize = 8;
    private int textOffset = 0;
    private int[] heroPos = new int[2];
    private int[] heroSpeed = new int[2];
    private int[] bossPos = new int[2];
    private int[] bossSpeed = new int[2];
    private int[] colorRgb = new int[3];
    private int[] clipRect = new int[4];
    private int[] scoreDigits = new int[10];
    private int[] itemCounts = new int[5];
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
    private boolean soundOn = true;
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
    private Image logoFirst;
    private Image logoSecond;
    private static int countdown = 10;
    public byte[][] barData = new byte[7][];
    /**
     * barOffsets, barSizes and barLimits each have seven rows, index-aligned with the seven slots
     * of barData, so a row added to one needs a matching row in the others.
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
     * state and subState start at -1, outside the 0..9 range of the state constants, so the first
     * assignment always counts as a change.
     */
    private int state = noValue;
    private int subState = noValue;
    private boolean stateChanged = false;
    public static String[] messages = new String[]{"开始", "积分换奖", "帮助", "关于", "退出", "", "开始", "菜单", "菜单", "选择", "返回", "返回", "确认", "是", "否", "开始", "继续", "载入中...", "情节模式", "时间模式", "训练模式", "特殊技", "继续游戏", "帮助", "关于", "退出", "", "生命+", "精神+", "退出", "生命恢复", "精神恢复", "开", "关", "速度", "声音", "重置数据", "状态", "关卡", "等级", "经验", "最大连击", "歼灭", "生命", "精神", "击打", "上", "下", "或", "继 续 ？", "时间", "等级", "技能点数", "游 戏 结 束", "恭 喜 过 关", "消 耗 时 间", "请点击任意键", "提示", "在游戏过程中进入 狼人状态菜单，请 点击*键 &在游戏过程中进入 狼人技能菜单，请 点击#键 &技能点数不够，请 继续努力升级，以 获得更多的技能点 数 &您完成训练模式了 么？如果您需要进 行更多的训练，请 按照顺序从主菜单 中选择“开始”－ “训练模式” &您只能在学会“狼 人掷”之后才能学 习“暴跳投” ", "移动:操作杆/2，4，6，8", "普通攻击：中间键/5", "特殊攻击1：", " 普通攻击+普通攻击+上", "特殊攻击2：", " 普通攻击+普通攻击+下", "快速移动:左/右快速连击两次", "全屏攻击:1，3", "暂停:左软键;切换菜单:上下键", "", "", "", "章节", "尾声", "主角：我是谁？这是什么地方？我为什么会在这里？你们是谁？ &", "士兵：快把他抓住，他已脱离了控制，他现在非常危险！ &",
            "主角：我一定要把这个邪恶的实验室 捣毁！ &", "博士：一定要把他抓住，因为他是我最 满意的设计 &", "博士：我一定要亲手将他销毁！ &", "主角：敌人越来越多，我要想办法快点逃脱这里！ &", "主角：这里应该是去往基地 的通路，我要快点从这里逃脱出去！ &", "主角：这里应该是去往基地的通路 &", "主角：我要快点从这里逃脱出去！ &", "士兵：快快捉住他！！！ &", "主角：我好像来过这里，啊！机器士兵！！！ &", "机器士兵：还想跑！！！ &",
            "主角：我想起来了，是你把我变成了这样，我不会让你得逞的，我要亲手摧毁这个地方！ &", "博士：你只是我设计的过时产品！ &", "博士：与我最新设计的变种机器人相比你不过是一堆废铁！ &", "请注意此操作将会清空您的游戏记录，是否要继续？ &", "中华赌王的关门弟子――阿俊，决心到赌城拉斯维加斯闯天下，终于他来到了拉斯维加斯，眼前的拉斯维加斯让阿俊失望不已，到处都是小偷，强盗和打手，整个城市被邪恶势力控制，阿俊决心凭借一己之力来整顿这个城市，让城市恢复原有的秩序，于是，阿俊出发了…… &",
            "-故事结束-", "                                         这个混乱的都市终于得到了安宁……   &"};
    public static final String[] extraMessages = new String[0];


    public int[] slotValues = {-1, -1, -1, -1, -1};
    public int slotCount = 0;

    /**
     * Order matters: resetState runs before energy2 is set to -1, so that value is not overwritten
     * by the reset. initMidlet runs last. Any exception is printed and swallowed, so a failing
     * step skips every later step and leaves their fields at their defaults.
     */
    public GameCanvas(OrganMech midlet) {
        try {
            this.scene = new Scene();
            this.coins = loadCoins();
            this.resetState();
            this.energy2 = -1;
            this.initMidlet(midlet);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    private void initMidlet(OrganMech midlet) {
        // running starts true, so mech and the session are normally set here. The fee lookup below
        // runs either way.
        if (this.running) {
            this.mech = midlet;
            OrganMech.session = new Session(this.mech);
            Session.configure(1, 1);
            new Launcher(OrganMech.config, OrganMech.session, this);
        }
        this.feeAmount = SmsFeeApi.a(1);
        // An empty fee string falls back to "1", so the label reads "积分上传每次1元" rather than an
        // amount-less sentence.
        if ("".equals(this.feeAmount)) {
            this.feeAmount = "1";
        }
        // labels is static and only built here, after the fee is known, so paintLabels depends on
        // this having run. A second canvas rebuilds it for every instance.
        labels = new String[]{"您的积分是", "积分上传每次" + this.feeAmount + "元", "不会产生其他费用", "积分最高可累积到",
                "5000分。积分换奖", "请访问：", "wap.starlight.example",
                "或访问：", "www.starlight.example"};
    }

    /**
     * The sum is written from the freshly read count rather than the cached field. The field then
     * holds whatever readBalance returns, not necessarily m plus the old count.
     */
    private void addCoins(int m) {
        this.coins = Session.readCoins();
        Session.writeCoins(m + this.coins);
        this.coins = Session.readBalance();

    }

    /**
     * The balance is refreshed before the launcher starts, so the printed value is the one current
     * at start.
     */
    private void logStatus() {
        this.coins = Session.readBalance();
        System.out.println("starlight = " + this.coins);

        Launcher.start();
    }

    private static void stopLauncher() {
        Launcher.stop();
    }


    // 把每一位数字换成 keyChars 中对应的字母
    private static String encodeDigits(int n) {
        String s = String.valueOf(n);

        String str = "";
        for (int i = 0; i < s.length(); i++) {
            str += keyChars[Integer.parseInt(s.substring(i, i + 1))];
        }
        return str;
    }

    private void paintLabels(Graphics graphics) {


        clearStatusArea(graphics);
        drawScene(graphics);

        int color = 16767744;

        graphics.setColor(color);
        // Centres a block of six rows. Each row is fontSize + 6 = 14 px tall at the default size,
        // so the block is 84 px. On a 208 px screen the top is (208 - 84) >> 1 = 62, since the
        // shift binds after the subtraction.
        int i = (getHeight() - (fontSize + 6) * 6 >> 1);

        // Shows at most six labels from labelScroll onward and stops early at the end of the
        // array, so scrolling past the end draws fewer rows instead of indexing out of range.
        for (int k = 0; (k < 6) && (k + labelScroll < labels.length); k++) {
            // Only the label at absolute index 0 gets the coin count appended. Anchor 1 | 0x10 is
            // HCENTER | TOP, so x is the screen centre and y is the row's top edge.
            graphics.drawString((k + labelScroll) == 0 ? labels[(k + labelScroll)] + coins : labels[(k + labelScroll)], (getWidth() >> 1), i + (fontSize + 6) * k, 1 | 0x10);
        }

    }

    private void paintLines(Graphics graphics, String[] local) {
        // A null array draws nothing, not even the background.
        if (local == null) {
            return;
        }
        clearStatusArea(graphics);
        drawScene(graphics);

        int color = 16767744;
        graphics.setColor(color);
        // Centring uses the line count, so a list taller than the screen gets a negative start and
        // its first lines fall above the top. offsetY2 is added per line afterwards, so it shifts
        // the whole block without changing that centring.
        int i = (getHeight() - (fontSize + 6) * local.length >> 1);

        for (int k = 0; (k < local.length); k++) {
            graphics.drawString(local[k], (getWidth() >> 1), i + (fontSize + 6) * k + offsetY2, 1 | 0x10);
        }
    }
}
