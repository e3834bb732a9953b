package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that keeps every unit in parallel arrays sharing one index. Index 0 is the
 * player, and all hit, range and grid checks are measured against unitX[0] and unitY[0]. Enemies
 * use indices 1 to enemyCount-1.
 */
public final class GameCanvas extends FullCanvas implements Runnable{

    public Scene scene;
    public GameListener gameListener;
    public boolean running = true;
    public String message;

    public OrganMech mech;

    private static final int[] costTable2;

    public Image backImage = null;
    public Image barImage = null;
    public Image iconImage = null;
    public Image backgroundImage = null;
    // 总数为15的 Image 数组
    private Image[] frames = new Image[15];
    private int state; // 状态
    private int previousState;
    private int gameMode;

    private int bonusCount;
    private int scrollX = 0;
    private int bottomBound = 0;

    private int baseY = 0;
    private int difficulty = 0;
    // 敌人个数default 0
    private int enemyCount = 0;
    private int activeUnit = 0;
    private int lastRow = 0;
    private int pendingMenu = 0;
    private int dragOffset = 0;
    private int crateIndex = -1;
    private int frameCounter = 0;
    private int maxCombo = 0;
    private int delay = 0;

    private int fontSize = 8;
    private int[] energy = new int[2];
    private int[] cooldowns = new int[3];
    private int[] bestScores = new int[4];
    private int[] baseStats = new int[5];
    private int[] formationX = new int[6];
    private int[] formationY = new int[6];
    private int[] bossState = new int[10];
    private int[] animFrames = new int[13];
    private int[] itemCounts = new int[10];
    // 默认为11个空的 默认值0
    private int[] damageTable = new int[11];
    private int[] backgroundPos = new int[14];
    private int[] scoreDigits = new int[9];
    private int[] clockParts = new int[12];
    private int[] powerTable = new int[6];
    private int[] actorDelay = new int[10];
    private int[] actorState = new int[10];
    private int[] unitX = new int[10];
    private int[] unitY = new int[10];
    private int[] actorWidth = new int[10];
    private int[] actorHeight = new int[10];
    private int[] unitAction = new int[10];
    private int[] actorTimer = new int[10];
    private int[] actorFlags = new int[10];
    private int[] actorDir = new int[10];
    private int[] actions = new int[10];
    private int[] actorHitFlag = new int[10];
    private int[] unitHealth = new int[10];

    private boolean inGame = false;
    // 二维字节数组 默认7个空
    public byte[][] frameData = new byte[7][];
    private int noValue = -1;
    /**
     * A soft-key label id equal to noValue (-1) means no label is drawn on that side.
     */
    private int leftMessageId = noValue;
    private int rightMessageId = noValue;
    private boolean captured = false;
    public static String[] messages;
    public static final String[] labels2;
    /**
     * Five key slots, with -1 marking an empty slot.
     */
    public int[] keyBuffer = {-1, -1, -1, -1, -1};


    /**
     * Draws the soft-key labels in the strip below y=112. Left labels use anchor 20 (TOP|LEFT) at
     * x=2, right labels use anchor 24 (TOP|RIGHT) at x=126. Some ids are drawn only in certain
     * states.
     */
    private void drawStatusText(Graphics graphics) {

        // Outside a game the strip is cleared and the font set here. In a game the caller's colour
        // and font are used.
        if (!this.inGame) {
            graphics.setColor(0x000000);
            graphics.setClip(0, 112, 128, this.fontSize * 2);
            graphics.fillRect(0, 112, 128, this.fontSize * 2);
            graphics.setColor(0xFFFF00);
            graphics.setFont(Font.getFont(0, 0, 8));
        }

        if (leftMessageId != noValue) {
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
        // Restores the clip to the 128x112 play area, so later drawing cannot overwrite the
        // labels.
        graphics.setClip(0, 0, 128, 112);
    }

    /**
     * Draws the (imgX, imgY, width, height) region of an image at (x, y) by clipping to the target
     * rectangle and shifting the whole image. A negative width or height means the full image
     * size. Example: x=40, imgX=12 places the image at 28, so its column 12 lands on 40.
     */
    private static void drawSprite(Graphics graphics, Image image, int x, int y, int imgX, int imgY, int width, int height) {
        if (width < 0)
            width = image.getWidth();

        if (height < 0) {
            height = image.getHeight();
        }

        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - imgX, y - imgY, 20);
        // The clip is reset to the full 128x136 screen, not the play area.
        graphics.setClip(0, 0, 128, 136);
    }

    private void clearStatusArea(Graphics graphics) {
        graphics.setColor(0x000000);
        if (this.state == 200 || this.state == 0) {
            graphics.fillRect(0, 112, 128, 20);
        }
        graphics.fillRect(0, 0, 128, 132);
        graphics.setFont(Font.getFont(0, 0, 8));
    }

    /**
     * Cells in frames[1] are 6x7 and start at y=20. Each two steps of frameY shave one pixel off
     * the height. Example: frameX=2, frameY=3 reads from (12, 41), 6 wide and 6 high.
     */
    private void drawUnit(Graphics graphics, int x, int y, int frameX, int frameY) {
        drawSprite(graphics, this.frames[1], x, y,
                frameX * 6, 20 + frameY * 7, 6, 7 - frameY / 2);
    }

    /**
     * Open interval: true only for center-range < value < center+range, so a range of 0 or less
     * never matches. Example: center 50, range 9 accepts 42..58.
     */
    private static boolean inRange(int center, int value, int range) {
        return (center - range < value && value < center + range);
    }

    /**
     * Runs only while bossState[2] is 1 and clears it at once, so each arming adds at most one
     * combo step.
     */
    private void updateCombo(int attackType, int targetIndex) {
        if (this.bossState[2] == 1) {
            this.bossState[2] = 0;
            if (attackType != 54) {
                this.bossState[0] = 10;
            } else {
                this.bossState[0] = 25;
            }
            if (this.bossState[0] > 0) {
                // The count stops at 99. Each step adds the new count to baseStats[1], capped at
                // baseStats[2].
                if (this.bossState[1] < 99) {
                    this.bossState[1]++;
                    this.baseStats[1] += this.bossState[1];
                    if (this.baseStats[1] > this.baseStats[2]) {
                        this.baseStats[1] = this.baseStats[2];
                    }
                }
                // Every tenth combo starts a 10-tick display with tier 0, 1 or 2 for counts up to
                // 10, up to 20, and above.
                if (this.bossState[1] % 10 == 0) {
                    this.bossState[8] = 10;
                    if (this.bossState[1] <= 10) {
                        this.bossState[9] = 0;
                    } else if (this.bossState[1] <= 20) {
                        this.bossState[9] = 1;
                    } else {
                        this.bossState[9] = 2;
                    }
                }
            } else {
                this.bossState[1] = 1;
            }
            // Split into tens and units for display, e.g. 37 gives 3 and 7. The x position is the
            // midpoint between the target and the player.
            this.bossState[3] = this.bossState[1] / 10;
            this.bossState[4] = this.bossState[1] % 10;
            this.bossState[5] = (this.unitX[targetIndex] + this.unitX[0]) / 2;
            this.bossState[6] = attackType;
            this.bossState[7] = this.unitY[0];
            if (this.maxCombo < this.bossState[1]) {
                this.maxCombo = this.bossState[1];
            }
        }
    }

    /**
     * Damage dealt to the player by attacker i. It applies only in state 18, while the player
     * stands on the ground (height <= 0) and is not in action 101 or 70.
     */
    private void applyDamageToFront(int i) {
        int damage = 0;
        int calcResult = 0;
        if (unitAction[0] != 101 && unitAction[0] != 70 && actorHeight[0] <= 0 && state == 18) {
            switch (actorState[i]) {
                case 5: {
                    // The bonus grows with energy[1] and is capped. Example: energy 3 gives
                    // 50+30=80, and any energy of 5 or more gives 100.
                    calcResult = 10 * energy[1];
                    if (calcResult > 50) calcResult = 50;
                    damage = 50 + calcResult;
                }
                    break;
                case 6: {
                    if (difficulty < 3) {
                        calcResult = 20 * energy[1];
                        if (calcResult > 100) calcResult = 100;
                        damage = 100 + calcResult;
                    } else {
                        calcResult = 40 * energy[1];
                        if (calcResult > 200) calcResult = 200;
                        damage = 200 + calcResult;
                    }
                }
                    break;
                case 10:
                    // The guard allows negative heights, and those take 0 here.
                    if (actorHeight[0] == 0) damage = 10;
                    else damage = 0;
                    break;
                case 20:
                case 23: {
                    calcResult = 4 * energy[1];
                    if (calcResult > 20) calcResult = 20;
                    damage = 20 + calcResult;
                }
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    // Attacker states 31..36 map to powerTable[0..5], matching its length of 6.
                    // Any other attacker state deals 0 but still sets actorDelay[0].
                    int n = actorState[i] - 31;
                    damage = powerTable[n];
                    break;
            }
            this.unitHealth[0] -= damage;

            // On death the health is clamped to 0 and action 101 is set. That action blocks
            // further damage here and stops updateTimers. The return skips the hit delay.
            if (this.unitHealth[0] <= 0) {
                unitHealth[0] = 0;
                unitAction[0] = 101;
                actorHeight[0] = 0;
                actorTimer[0] = 20;
                actions[0] = 20;
                frameCounter = 0;
                return;
            }
            actorDelay[0] = 1;
        }
    }

    /**
     * Health may go below zero. Other loops skip units at -500 or less.
     */
    private void takeDamage(int index, int amount) {
        unitHealth[index] -= amount;
        if (unitHealth[index] <= 0) {
            // Units with state 23 or lower enter the 960 sequence. Their screen x (world x minus
            // scrollX) is saved in backgroundPos[10] and [11].
            if (actorState[index] <= 23) {
                actorHeight[index] = 0;
                unitAction[index] = 960;
                backgroundPos[10] = this.unitX[index] - this.scrollX;
                backgroundPos[11] = this.unitY[index];
                actorDelay[index] = 30;
                actorTimer[index] = 30;
                return;
            }
            if (index == 0) {
                this.unitHealth[0] = 0;
                unitAction[0] = 101;
                actorTimer[0] = 20;
                actions[0] = 20;
                this.frameCounter = 0;
            } else if (this.crateIndex == index) {
                this.crateIndex = -1;
            }
        }


    }

    /**
     * Attack by activeUnit from point (x, y). The hit box is centred half a range ahead in its
     * facing (direction 2 subtracts). Example: x=60, range 20, facing 2 gives centre 50, which
     * hits a player within 10 plus the player's width.
     */
    private void tryAttackCenter(int x, int y, int range) {
        if (inRange(this.unitY[0], y, range)) {
            int hitX;
            if (this.actorDir[this.activeUnit] == 2) {
                hitX = x - range / 2;
            } else {
                hitX = x + range / 2;
            }
            if (inRange(this.unitX[0], hitX, range / 2 + this.actorWidth[0])) {
                if (this.actorHeight[0] < 20) {
                    applyDamageToFront(activeUnit);
                    if (actorDir[activeUnit] == 2) {
                        // Knockback shrinks as the attacker's timer grows: 50 minus the timer.
                        backgroundPos[1] -= 50 - actorTimer[activeUnit];
                    } else {
                        backgroundPos[1] += 50 - actorTimer[activeUnit];
                    }
                    unitAction[activeUnit] = 82;
                    actorTimer[activeUnit] = 14;
                    actions[activeUnit] = 29;
                }
            }
        }
    }

    private void tryAttackUnit(int index, int width, int range) {
        // The player must be under height 5 here, so the later height check below 20 always
        // passes.
        if (inRange(this.unitY[0], this.unitY[index], range) && this.actorHeight[0] < 5) {
            int hitX;
            if (this.actorDir[index] == 2) {
                hitX = this.unitX[index] - width / 2;
            } else {
                hitX = this.unitX[index] + width / 2;
            }
            if (inRange(this.unitX[0], hitX, width / 2 + this.actorWidth[0])) {
                if (this.actorHeight[0] < 20) {
                    applyDamageToFront(index);
                }
            }
        }
    }

    /**
     * Player attack. i is the reach tip, 10 px plus the player's width ahead. If the facing is
     * neither 1 nor 2, the tip stays at 0.
     */
    private void updateAttacks(int attackType) {
        int i = 0;
        int damage = 0;
        if (this.actorDir[0] == 2) {
            i = this.unitX[0] - 10 - this.actorWidth[0];
        } else if (this.actorDir[0] == 1) {
            i = this.unitX[0] + 10 + this.actorWidth[0];
        }
        this.animFrames[0] = i;
        // State 7 deals no melee hits.
        if (this.state == 7) {

        } else {
            for (int j = 1; j < this.enemyCount; j++) {
                // Targets must be alive (action not 99, health above -500), within 9 px in y,
                // lower than 30, and strictly between the player and the reach tip.
                if (this.unitAction[j] != 99 && this.unitHealth[j] > -500 && inRange(this.unitY[j], this.unitY[0], 9) && this.actorHeight[j] < 30)
                    if ((this.unitX[j] > this.unitX[0] && this.unitX[j] < i) || (this.unitX[j] < this.unitX[0] && this.unitX[j] > i)) {
                        if (actorState[j] > 25) {
                            updateCombo(attackType, j);
                            switch (attackType) {
                                case 51:
                                case 52:
                                    damage = this.damageTable[8];
                                    takeDamage(j, damage);
                                    if (actorHeight[j] > 0 || unitHealth[j] < 0) {
                                        // 3 - dir swaps 1 and 2, so the target turns to face the
                                        // player.
                                        actorDir[j] = 3 - actorDir[0];
                                        unitAction[j] = 40;
                                        actorTimer[j] = 13;
                                        actorHitFlag[j] = 1;
                                    } else {
                                        actorDir[j] = 3 - actorDir[0];
                                        // A second hit during stagger 60 pushes the target 20 px
                                        // away and clamps it back onto the field.
                                        if (unitAction[j] == 60) {
                                            unitAction[j] = 61;
                                            actorTimer[j] = 2;
                                            if (actorDir[j] == 2) {
                                                this.unitX[j] += 20;
                                            } else {
                                                this.unitX[j] -= 20;
                                            }
                                            clampActorY(j);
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
                                    // This attack launches the target 40 px upward.
                                    actorHeight[j] += 40;
                                    actorHitFlag[j] = 1;
                                    break;

                            }
                        } else if (actorState[j] > 10) {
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

    /**
     * Charge hit along the span between baseStats[3] and the player, widened by each enemy's
     * width, or between the leading edge i and baseStats[3].
     */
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
                        if (Math.min(this.baseStats[3], this.unitX[0]) - 0 < this.unitX[index] + this.actorWidth[index] && Math.max(this.unitX[0], this.baseStats[3]) + 0 > this.unitX[index] - this.actorWidth[index] || (this.unitX[index] >= i && this.unitX[index] <= this.baseStats[3]) || (this.unitX[index] <= i && this.unitX[index] >= this.baseStats[3])) {
                            if (actorState[index] > 25) {
                                updateCombo(this.unitAction[0], index);
                                actorDir[index] = 3 - actorDir[0];
                                actorTimer[index] = 13;
                                unitAction[index] = 40;
                                actorHitFlag[index] = 1;
                            } else if (actorState[index] > 10 && this.actorHeight[index] < 30) {
                                unitAction[index] = 62;
                                actorDelay[index] = 5;
                                if (this.actorState[index] == 25) {
                                    actorTimer[index] = 1;
                                    actorHitFlag[index] = 1;
                                } else {
                                    actorTimer[index] = 5;
                                    actorHitFlag[index] = 5;
                                }
                            }
                            // Every enemy in the span takes damageTable[6], including those in
                            // state 10 or lower that get no reaction.
                            takeDamage(index, damageTable[6]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unit index is thrown toward targetX. Units strictly between it and targetX, within 14 in
     * height and 7 in y, are hit.
     */
    private void pushNearbyUnits(int index, int targetX) {
        for (int j = 1; j < this.enemyCount; j++) {
            if (j != index && this.unitAction[j] != 99 && inRange(this.actorHeight[j], this.actorHeight[index], 14)) {
                if ((this.unitX[j] < targetX && this.unitX[j] > this.unitX[index])
                        || (this.unitX[j] > targetX && this.unitX[j] < this.unitX[index]))
                    if (inRange(this.unitY[j], this.unitY[index], 7)) {
                        updateCombo(this.unitAction[0], j);
                        this.actorDir[j] = this.actorDir[index];
                        if (this.captured) {
                            takeDamage(j, damageTable[4]);
                        } else {
                            takeDamage(j, damageTable[9]);
                        }
                        if (this.actorState[j] > 25) {
                            this.unitAction[j] = 72;
                            // Launch time and height grow with the distance travelled. Example: 45
                            // px gives 45/10+2 = 6.
                            this.actorTimer[j] = Math.abs(this.unitX[index] - this.unitX[j]) / 10 + 2;
                            this.actorHeight[j] += Math.abs(this.unitX[index] - this.unitX[j]) / 10 + 2;
                            this.actorHitFlag[j] = 1;
                        } else if (this.actorState[j] > 10) {
                            // Mid-weight units take damageTable[4] a second time on top of the hit
                            // above.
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

    /**
     * Score and clock update for defeated unit index. Nothing runs once the player is in action
     * 101.
     */
    private void updateTimers(int index) {
        int level = 0;
        int calcResult = 0;
        if (this.unitAction[0] != 101) {
            this.scoreDigits[0]--;
            // Counter in base 1000: clockParts[2] carries into [1], and [1] carries into [0].
            this.clockParts[2]++;
            if (this.clockParts[2] > 999) {
                this.clockParts[2] = 0;
                this.clockParts[1]++;
                if (this.clockParts[1] > 999) {
                    this.clockParts[1] = 0;
                    this.clockParts[0]++;
                }
            }
            // Fires only when the countdown reaches exactly 0. Later ticks keep it below zero.
            if (this.scoreDigits[0] == 0) {
                if (gameMode == 10) {
                    if (this.difficulty == 1 || this.difficulty == 5 || this.difficulty == 8) {
                        this.pendingMenu = 1;
                    } else {
                        this.dragOffset = 1;
                    }
                } else {
                    this.dragOffset = 1;
                }
            }
            if (gameMode == 10) {
                level = this.difficulty;
            } else {
                level = this.bonusCount;
            }
            // Points depend on the unit state and the level, capped at 100. States outside 31..36
            // give 0. Example: level 4 and state 36 give 30.
            switch (this.actorState[index]) {
                case 31:
                case 32:
                    // 实时积分=1+关卡数*2
                    calcResult = 1 + level * 2;
                    break;

                case 33:
                    calcResult = 2 + level * 2;
                    break;

                case 34:
                    calcResult = level * 5 + 5;
                    break;

                case 35:
                    calcResult = level * 5 + 8;
                    break;
                case 36:
                    calcResult = level * 5 + 10;
                    break;

            }
            if (calcResult > 100) {
                calcResult = 100;
            }
            bestScores[1] += calcResult;
            // Level up. The threshold is subtracted, so any excess carries over. Health and
            // baseStats[1] are refilled, and a 20-tick effect starts at the player's position.
            if (this.bestScores[2] <= this.bestScores[1]) {
                this.delay = 5;
                this.unitHealth[0] = this.baseStats[0];
                this.baseStats[1] = this.baseStats[2];
                this.bestScores[1] = this.bestScores[1] - this.bestScores[2];
                cooldowns[0] = 20;

                cooldowns[1] = this.unitX[0];
                cooldowns[2] = this.unitY[0];
                this.itemCounts[9] = 1;
                this.itemCounts[8] = 0;

                // itemCounts[8] becomes the sum of itemCounts[1..7]. itemCounts[9] is the loop
                // counter and ends at 8.
                for (this.itemCounts[9] = 1; this.itemCounts[9] < 8; this.itemCounts[9]++) {
                    this.itemCounts[8] += this.itemCounts[this.itemCounts[9]];
                }
                /**
                 * 当前卡的等级
                 */
                if (this.bestScores[0] < 50) {
                    // The level is raised before initStats runs. At the cap of 50, progress is
                    // dropped instead.
                    this.bestScores[0]++;
                    this.initStats();
                } else {
                    this.bestScores[1] = 0;
                }
                if (this.bestScores[3] < 99) {
                    this.bestScores[3]++;
                }
                if (this.bestScores[1] < 0) {
                    this.bestScores[1] = 0;
                }

                System.gc();
            }
        }
    }

    /**
     * Scans indices 0..enemyCount+2 inclusive, so enemyCount must stay at 7 or below for the
     * 10-slot arrays. If several units have action 31, the last one wins.
     */
    private void findPendingUnit() {
        this.crateIndex = -1;
        for (int i = 0; i <= this.enemyCount + 2; i++) {
            if (this.unitAction[i] == 31) {
                this.crateIndex = i;
            }
        }
        if (this.crateIndex > -1) {
            unitAction[0] = 13;
            actorTimer[0] = 4;
        } else {
            unitAction[0] = 12;
            actorTimer[0] = 4;
        }
    }

    /**
     * Ends a strike. Action 20 becomes finisher 21 and switches to state 19, keeping the old state
     * to return to. Otherwise, once the timer drops below 3, the attack advances from 51 to 52, or
     * any other action starts 51.
     */
    private void checkTurnEnd() {
        if (this.unitAction[0] == 20 && (state == 7 || this.itemCounts[6] > 0)) {
            this.unitAction[0] = 21;
            actorHitFlag[0] = 4;
            updateCharges();
            previousState = state;
            this.state = 19;
        } else if (this.unitAction[0] == 51 && this.actorTimer[0] < 3) {
            this.actorTimer[0] = 4;
            actions[0] = 17;
            this.unitAction[0] = 52;
        } else if (actorTimer[0] < 3) {
            actorTimer[0] = 4;
            actions[0] = 17;
            actorHitFlag[0] = 1;
            this.unitAction[0] = 51;
        }
    }

    /**
     * Runs only when lastRow is idle (state 0). Points 0 and 4 mirror each other about the player.
     * Points 1..3 are the quarter points between them, and point 5 extends past 4 at 5/4.
     */
    private void planFormation() {
        int spread;
        int offsetX;
        int offsetY;
        if (this.actorState[this.lastRow] == 0) {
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
            // Example: player (64,60), offset (30,4) gives [0]=(94,64), [4]=(34,56), [1]=(79,62),
            // [5]=(19,54).
            this.formationX[1] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) / 4;
            this.formationY[1] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) / 4;
            this.formationX[2] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) / 2;
            this.formationY[2] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) / 2;
            this.formationX[3] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) * 3 / 4;
            this.formationY[3] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) * 3 / 4;
            this.formationX[5] = this.formationX[0] + (this.formationX[4] - this.formationX[0]) * 5 / 4;
            this.formationY[5] = this.formationY[0] + (this.formationY[4] - this.formationY[0]) * 5 / 4;
            // Only y is clamped to baseY..bottomBound. x may leave the field.
            for (int i = 0; i < 6; i++) {
                if (this.formationY[i] < this.baseY) {
                    this.formationY[i] = this.baseY;
                } else if (this.formationY[i] > this.bottomBound) {
                    this.formationY[i] = this.bottomBound;
                }
            }
            actorTimer[lastRow] = 6;
            actions[lastRow] = 0;
            actorState[lastRow] = 5;
            unitAction[lastRow] = 80;
            unitHealth[lastRow] = 2;
        }
    }

    private void beginRetreat(int x, int y, int dir) {
        // Does nothing if the unit is already in state 6, so repeated calls do not restart the
        // 50-tick timer.
        if (this.actorState[this.activeUnit] != 6) {
            this.actorState[this.activeUnit] = 6;
            this.unitAction[this.activeUnit] = 81;
            this.actorTimer[this.activeUnit] = 50;
            this.unitX[this.activeUnit] = x;
            this.unitY[this.activeUnit] = y;
            this.actorFlags[this.activeUnit] = dir;
            this.actorHeight[this.activeUnit] = 0;
            this.actorDir[this.activeUnit] = dir;
            this.actorHitFlag[this.activeUnit] = 0;
            this.unitHealth[this.activeUnit] = 0;
            for (int i = 0; i < 6; i++) {
                this.backgroundPos[i] = 0;
            }
            if (this.actorDir[this.activeUnit] == 2) {
                // backgroundPos[0..5] is reset, then [1] starts 34 px back against the facing.
                this.backgroundPos[1] = -34;
            } else {
                this.backgroundPos[1] = 34;
            }
        }
    }

    private void turnUnit(int index) {
        this.unitAction[index] = 12;
        // The unit turns to face the player. At equal x it faces direction 1.
        if (this.unitX[index] - this.unitX[0] > 0) {
            this.actorDir[index] = 2;
            this.actorFlags[index] = 2;
        } else {
            this.actorDir[index] = 1;
            this.actorFlags[index] = 1;
        }
        this.actorTimer[index] = 5;
    }

    /**
     * 3x3 cell around the player, using ±30 px in x and ±10 px in y. The band edges count as
     * middle. Example: 40 px right and 5 px above gives column 2, row 1, cell 5.
     */
    private int gridCell(int unit) {
        int column;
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

}
