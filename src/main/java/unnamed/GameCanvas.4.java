package unnamed;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    public Scene scene;
    public GameListener gameListener;
    private int coins = 0;
    private int dialogResult = 0;
    private int selectedItem;
    private int energy2 = 0;
    public boolean running = true;
    public String message;
    public OrganMech mech;
    private static final String[] promoLines = {"更多精彩游戏请","访问星果工作室：","wap.starfruit.example","WEB请访问：","www.starfruit.example"};
    private String[] loadedLines = null;
    private String[] dialogLines = null;
    private static final int[] offsetTable;
    private static final int[] mapTable;
    private static final int[] paletteKeyD;
    public Image backImage = null;
    public Image barImage = null;
    public Image characterTop = null;
    public Image iconImage = null;
    public Image backgroundImage = null;
    private DirectGraphics directGraphics = null;
    private Image[] effectImages = new Image[6];
    private Image[] iconImages = new Image[19];
    private Image[] rawImages = new Image[6];
    private int state;
    private int fromState;
    private int previousState;
    private int gameMode;
    private int layoutY = 0;
    private int bonusTimer = 0;
    private int scrollX = 0;
    private int offsetY = 0;
    private int baseY = 0;
    private int groundY = 0;
    private int bonusTimer2 = 0;
    private int menuOffsetY = 0;
    private int difficulty = 0;
    private int enemyCount = 0;
    private int dragOffset = 0;
    private int crateIndex = -1;
    private int lastReward = 0;
    private int frameCounter = 0;
    private int cursorX = 0;
    private int deathCounter = 0;
    private int scoreLength = 0;
    private int loadProgress = 0;
    private int offsetY2 = 0;
    private int textWidth = 0;
    private int defaultCount = 2;
    private int lastX = 0;
    private int lastY = 0;
    private int delay = 0;
    private int fontSize = 8;
    private int[] blinkPhase = new int[2];
    private int[] slotIndex = new int[2];
    private int[] timers = new int[10];
    private int[] baseStats = new int[5];
    private int[] itemCounts2 = new int[5];
    private int[] bossState = new int[10];
    private int[] animFrames = new int[13];
    private int[] damageTable = new int[11];
    private int[] layerX = new int[18];
    private int[] layerStartX = new int[18];
    private int[] columnIndex = new int[18];
    private int[] pairTable = new int[10];
    private int[] actorDelay = new int[10];
    private int[] actorState = new int[10];
    private int[] unitX = new int[10];
    private int[] unitY = new int[10];
    private int[] actorHeight = new int[10];
    private int[] unitAction = new int[10];
    private int[] actorTimer = new int[10];
    private int[] actorDir = new int[10];
    private int[] actions = new int[10];
    private int[] unitHealth = new int[10];
    private boolean dialogOpen = false;
    private boolean exitConfirm = true;
    private boolean hasBonus = false;
    private boolean musicOn = true;
    private String emptyText = "";
    private String infoText = "";
    private String currentText = "";
    private boolean busy = false;
    public boolean paused;
    private Image logoFirst;
    private Image logoSecond;
    private static int countdown;
    public byte[][] frameData = new byte[7][];
    private int noValue = -1;
    private int ACTION_NEXT = 5;
    public static String[] messages;
    public static final String[] textTable;
    public int[] selectedSlots = {-1, -1, -1, -1, -1};
    public int selectionIndex = 0;

    public final void run() {
        byte[] buf0 = new byte[5];
        byte[] buf1 = new byte[4];
        byte[] buf2 = null;
        int length = 0;
        try {
            InputStream inputStream;
            // Each of the 7 records is a 5-byte ASCII decimal length followed by that many bytes;
            // a header of "01234" gives a 1234-byte part. A non-numeric header throws, and the
            // outer catch leaves the remaining parts null.
            inputStream = this.getClass().getResourceAsStream("/res/Organ_first.dat");
            for (int part = 0; part < 7; ++part) {
                inputStream.read(buf0);
                length = Integer.parseInt(new String(buf0));
                this.frameData[part] = new byte[length];
                inputStream.read(this.frameData[part]);
            }
            inputStream.close();
            // Four records, each made of a 4-byte length decoded by readInt and then that many
            // image bytes. Only slots 0-3 of rawImages are filled here.
            inputStream = this.getClass().getResourceAsStream("/res/Image1.dat");
            for (int index = 0; index < 4; ++index) {
                inputStream.read(buf1);
                buf2 = new byte[this.readInt(0, buf1)];
                inputStream.read(buf2);
                this.rawImages[index] = createImage(buf2, buf2.length);
            }
            inputStream.close();
            System.gc();
        } catch (Exception e) {
        }
        try {
            // The logos load before the images are moved out of rawImages. A missing logo file
            // therefore skips the moves and leaves the four named image fields null.
            this.logoFirst = Image.createImage("/res/logo1.png");
            this.logoSecond = Image.createImage("/res/logo2.png");
            // Each image moves to its own field and its slot is cleared, so rawImages keeps no
            // second reference.
            this.backgroundImage = this.rawImages[0];
            this.rawImages[0] = null;
            this.iconImage = this.rawImages[1];
            this.rawImages[1] = null;
            this.characterTop = this.rawImages[2];
            this.rawImages[2] = null;
            this.backImage = this.rawImages[3];
            this.rawImages[3] = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();
        try {
            Thread.sleep(150L);
            // countdown is static and runs down to -1, so the splash is repainted countdown + 1
            // times at 150 ms intervals; 10 gives 11 repaints. A state other than -1 ends it
            // early.
            while (this.state == -1 && countdown > -1) {
                this.repaint();
                Thread.sleep(150L);
                --countdown;
            }
            this.initGame();
            if (this.logoFirst != null) {
                this.logoFirst = null;
                System.gc();
            }
            this.loadTitleImages();
            this.changeState(-1, 1);
            // While busy is set, the loop does nothing at all: no counters, no sleep and no
            // repaint.
            do {
                if (!this.busy) {
                    // Keeps frameCounter within 0..1000. State 0 and drawSprite read it directly.
                    if (++this.frameCounter > 1000) {
                        this.frameCounter = 0;
                    }
                    Thread.sleep(10L);
                    // bonusTimer adds a per-tick delay in milliseconds on top of the fixed 10 ms.
                    Thread.sleep(this.bonusTimer);
                    if (this.delay > 0) {
                        --this.delay;
                    }
                    switch (this.state) {
                        case 0: {
                            if (this.frameCounter <= 10) break;
                            this.changeState(-1, 1);
                            break;
                        }
                        case 1: {
                            if (this.logoSecond != null) {
                                this.logoSecond = null;
                            }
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
                            Thread.sleep(10L);
                            this.updateFrame();
                            break;
                        }
                        case 16: {
                            if (this.animFrames[4] > 0 && this.difficulty != 999) {
                                --this.animFrames[4];
                                break;
                            }
                            if (this.difficulty == 999) {
                                // For difficulty 999, the level starts only after animFrames[6]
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
                            // Saved here and written back to actorTimer[0] in paint state 31 after
                            // a successful purchase.
                            this.selectedItem = this.actorTimer[0];
                            this.changeState(-1, 18);
                            break;
                        }
                        case 18: {
                            this.blinkPhase[0] = 1;
                            this.blinkPhase[1] = 1;
                            this.updateFrame();
                            // Moves to state 28 only when dragOffset is 1 and difficulty is at
                            // most 5.
                            if (this.dragOffset != 1 || this.difficulty > 5) break;
                            this.changeState(-1, 28);
                            break;
                        }
                        case 19: {
                            this.state = this.previousState;
                            break;
                        }
                        case 20: {
                            // Passes through state 19 for one tick, which then returns to
                            // previousState.
                            this.state = 19;
                            break;
                        }
                        case 28: {
                            if (this.actorTimer[0] > 1) {
                                this.updateFrame();
                                break;
                            }
                            // Accumulates timers[0] into timers[7] and carries a full 3600 into
                            // timers[8]: 3500 + 200 leaves 100 with one carry. Only one 3600 is
                            // carried per pass, and exactly 3600 does not carry.
                            this.timers[7] = this.timers[7] + this.timers[0];
                            if (this.timers[7] > 3600) {
                                ++this.timers[8];
                                this.timers[7] = this.timers[7] - 3600;
                            }
                            this.timers[0] = 0;
                            this.actorDelay[0] = 0;
                            // The reward is 50 * (energy2 - 1): 0 for the first completion, 50 for
                            // the second and 100 for the third. Paint state 29 shows the same
                            // formula, so the two must change together.
                            ++this.energy2;
                            this.addCoins(50 * (this.energy2 - 1));
                            this.changeState(-1, 29);
                        }
                    }
                    if (this.bossState[8] > 0) {
                        --this.bossState[8];
                    }
                    // bossState[0] drops every tick and keeps going below zero. Once it is under
                    // 1, bossState[1] and bossState[8] stay cleared.
                    if (--this.bossState[0] < 1) {
                        this.bossState[1] = 0;
                        this.bossState[8] = 0;
                    }
                    this.bossState[2] = 1;
                    this.repaint();
                }
            } while (true);
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, ends the game thread.
            return;
        }
    }

    // Draws the '&'-terminated segments of text, one per line.
    private static void drawTextLines(Graphics graphics, String text, int lines, int x, int y, int spacing, int anchor3) {
        int start = -1;
        int line;
        for (line = 0; line < lines; ++line) {
            String string = text.substring(++start, start = text.indexOf(38, start));
            graphics.drawString(string, x, y + line * spacing, anchor3);
        }
    }

    private void drawBorder(Graphics graphics, int color) {
    	// Earlier drawing narrows the clip, so the clip is reset to the whole canvas before the
    	// frame is drawn.
    	graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(color);
        graphics.drawRect(0, 0, getWidth(), getHeight());
    }

    private void drawSplash(Graphics graphics) {
        drawBorder(graphics, 0xFFFFFF);
        // Once logoFirst has been released, only the border is drawn. Anchor 0 acts as TOP|LEFT.
        if (logoFirst == null) {
            return;
        }
        graphics.drawImage(logoFirst, 0, 0, 0);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    public final void paint(Graphics g) {
        // The splash is drawn before the busy check, so it appears even while busy is set.
        if (this.state == -1) {
            this.drawSplash(g);
            return;
        }
        if (busy) {
            return;
        }
        int dialogIndex = 0;
        // DirectGraphics is taken once, from the first Graphics passed to paint.
        if (this.directGraphics == null) {
            this.directGraphics = DirectUtils.getDirectGraphics(g);
        }
        try {
            if (this.state == 200) {
                this.paintLanguageMenu(g);
                return;
            }
            
            // The second logo is held on screen for 1600 ms inside paint. The run loop drops it
            // once state 1 begins.
            if (this.state == 0 && this.logoSecond != null) {
            	this.clearStatusArea(g);
                g.setColor(255, 255, 255);
                g.setClip(0, 0, 128, 160);
                g.fillRect(0, 0, 128, 160);
                g.drawImage(this.logoSecond, 0, 0, 20);
                Thread.sleep(1600);
            }
            
            if (this.dialogOpen) {
                // The segment is chosen and wrapped only while currentText is empty. After that,
                // the wrapped text is reused on every paint.
                if (this.currentText.equals("")) {
                    switch (this.state) {
                        case 7: {
                            // In state 7, the first dialog shows segment 1 and clears exitConfirm.
                            // Later dialogs show segment 3 and turn music off. States not listed
                            // use segment 0.
                            if (this.exitConfirm) {
                                this.exitConfirm = false;
                                dialogIndex = 1;
                                break;
                            }
                            this.musicOn = false;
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
                            if (this.hasBonus) {
                                dialogIndex = 4;
                                break;
                            }
                            this.exitConfirm = false;
                            dialogIndex = 1;
                            break;
                        }
                    }
                    // Skips dialogIndex '&'-terminated segments of messages[58]; an index of 2
                    // starts after the second '&'.
                    int pos = -1;
                    for (int k = 0; k < dialogIndex; ++k) {
                        ++pos;
                        pos = messages[58].indexOf(38, pos);
                    }
                    ++pos;
                    // The value returned by wrapText serves as the line count for drawTextLines
                    // below.
                    this.textWidth = this.wrapText(String.valueOf(messages[58].substring(pos, messages[58].indexOf(38, pos))) + "&", true, 124);
                    this.currentText = this.emptyText;
                }
                this.clearStatusArea(g);
                String string = messages[57];
                Font.getFont(0, 0, 8).stringWidth(messages[57]);
                this.drawCenteredLine(g, string, 2);
                drawTextLines(g, this.currentText, this.textWidth, 4, 30, this.fontSize + 6, 20);
                this.drawStatusText(g);
                return;
            }
            switch (this.state) {
                case 0: {
                    // Until loadProgress reaches 6, state 0 draws nothing further.
                    if (this.loadProgress < 6) return;
                    break;
                }
                case 3:
                case 23: {
                    this.paintAnimMenu(g);
                    break;
                }
                case 1: {
                    this.paintGameOver(g);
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
                    this.clearStatusArea(g);
                    String string = messages[57];
                    Font.getFont(0, 0, 8).stringWidth(messages[57]);
                    this.drawCenteredLine(g, string, 2);
                    drawTextLines(g, this.infoText, this.scoreLength, 4, 30, this.fontSize + 6, 20);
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
                    this.clearStatusArea(g);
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
                    g.drawString(messages[17], 64, 87 + this.offsetY2, 17);
                    break;
                }
                case 18:
                case 28: {
                    this.paintHud(g);
                    break;
                }
                case 25: {
                    this.paintStatPanel(g);
                    // Runs once per reward, because lastReward is zeroed at the end. The actor
                    // slot enemyCount + 2 must stay below 10, the length of the actor arrays.
                    if (this.lastReward <= 0 || this.deathCounter >= 5) break;
                    this.cursorX = this.deathCounter + 1;
                    // A pending crate gets action 42 with a 15-tick timer, and crateIndex returns
                    // to -1.
                    if (this.crateIndex > -1) {
                        this.unitAction[this.crateIndex] = 42;
                        this.actorTimer[this.crateIndex] = 15;
                        this.crateIndex = -1;
                    }
                    // Unit 0's position and direction are saved in lastX, lastY and defaultCount
                    // before it is switched to action 10.
                    this.lastX = this.unitX[0];
                    this.lastY = this.unitY[0];
                    this.defaultCount = this.actorDir[0];
                    this.unitAction[0] = 10;
                    this.actions[0] = 0;
                    this.actorTimer[0] = 0;
                    this.actorDir[0] = 2;
                    this.actorState[this.enemyCount + 2] = 31;
                    this.actions[this.enemyCount + 2] = 1;
                    this.unitAction[this.enemyCount + 2] = 12;
                    this.changeState(-1, 7);
                    this.lastReward = 0;
                    break;
                }
                case 29: {
                    this.paintHud(g);
                    this.animFrames[0]++;
                    this.animFrames[7] = 64 + this.randomRange(-10, 11);
                    this.animFrames[8] = 56 + this.randomRange(-3, 4);
                    drawOutlinedText(g, messages[54], 64, this.animFrames[8] - 7 - 10 + this.offsetY2, 17);
                    g.drawString(new StringBuffer("获得").append(50 * (this.energy2 - 1)).append("星果积分!").toString(), 64, this.animFrames[8] - 7 + 10 + this.offsetY2, 17);
                    break;
                }
                case 30: {
                    this.animFrames[7] = 64 + this.randomRange(-10, 11);
                    this.animFrames[8] = 56 + this.randomRange(-3, 4);
                    this.paintHud(g);
                    drawOutlinedText(g, messages[53], 64, this.animFrames[8] - 7 - 10 + this.offsetY2, 17);
                    drawOutlinedText(g, "按*键复活", 64, this.animFrames[8] - 7 + 10 + this.offsetY2, 17);
                    break;
                }
                case 31: {
                    this.paintHud(g);
                    this.drawMessageBox(g, this.dialogLines);
                    if (this.dialogResult > 0) {
                        if (this.dialogResult == 1) {
                            this.animFrames[4] = 10;
                            this.unitHealth[0] = this.baseStats[0];
                            this.baseStats[1] = this.baseStats[2];
                            this.actorTimer[0] = this.selectedItem;
                            this.changeState(-1, 18);
                            this.dialogResult = 0;
                        } else if (this.dialogResult >= 0) {
                            this.loadedLines = new String[]{"购买失败，", "按取消返回主菜单。"};
                            this.dialogResult = 2;
                        }
                        this.gameListener = null;
                    }
                    break;
                }
                case 100: {
                    this.drawPanel(g);
                    break;
                }
                case 101: {
                    this.drawMessageBox(g, promoLines);
                    break;
                }
                case 102: {
                    // Once a result message is set, it is shown on every later paint in place of
                    // the panel.
                    if (this.loadedLines != null) {
                        this.drawMessageBox(g, this.loadedLines);
                        break;
                    }
                    this.drawPanel(g);
                    if (this.dialogResult == 1) {
                        this.loadedLines = new String[]{"积分上传成功，", "您的积分已清零。"};
                        resetCoins();
                        this.coins = 0;
                        this.dialogResult = 1;
                        this.setTouchPoint(this.noValue, this.ACTION_NEXT);
                    } else if (this.dialogResult >= 0) {
                        this.loadedLines = new String[]{"积分上传失败，", "请重新上传。"};
                        this.dialogResult = 2;
                    }
                    this.gameListener = null;
                    break;
                }
                case 103: {
                    this.paintHud(g);
                    this.drawMessageBox(g, this.dialogLines);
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
                        // Every result returns to state 18 with dialogResult cleared.
                        this.dialogResult = 0;
                        this.changeState(-1, 18);
                        this.gameListener = null;
                    }
                    break;
                }
            }
            // State 0 never draws the status text.
            if (this.state != 0) {
                this.drawStatusText(g);
                return;
            }
        } catch (Exception e) {
        }
    }

    private void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        // Font size 8 is SIZE_SMALL, used only in state 1; every other state uses SIZE_MEDIUM.
        if (this.state == 1) {
            g.setFont(Font.getFont(0, 0, 8));
        } else {
            g.setFont(Font.getFont(0, 0, 0));
        }
        g.setColor(0);
        // Nine black copies, offset by up to one pixel in each direction, form a one-pixel outline
        // under the yellow text.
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
        // The camera follows unit 0 only when fromState is non-zero and the state is neither 32
        // nor 21.
        if (this.fromState != 0 && this.state != 32 && this.state != 21) {
            dragging = true;
        }
        if (this.bonusTimer2 > 0) {
            // bonusTimer2 counts down and shakes scrollX by offsetTable. offsetTable needs an
            // entry for each value it passes through, and for 10.
            this.scrollX += offsetTable[this.bonusTimer2];
            this.clampScroll();
            // At tick 9, the shake also starts the vertical shake and damages every enemy from 1
            // to enemyCount - 1 that is not in state 23.
            if (this.bonusTimer2 == 9) {
                this.menuOffsetY = 10;
                for (int j = 1; j < this.enemyCount; ++j) {
                    if (this.actorState[j] == 23) continue;
                    this.unitAction[j] = 71;
                    this.actorTimer[j] = 7 + this.randomRange(0, 4);
                    this.actorHeight[j] = this.actorHeight[j] + 15;
                    this.takeDamage(j, this.damageTable[10]);
                }
            }
            --this.bonusTimer2;
        }
        if (this.menuOffsetY > 0) {
            this.offsetY += offsetTable[this.menuOffsetY];
            --this.menuOffsetY;
        }
        this.baseY = this.offsetY + this.layoutY;
        // groundY sits 13 pixels above baseY.
        this.groundY = this.baseY - 13;
        if (dragging) {
            // Keeps unit 0 between 30 and 98 pixels from the left edge of the 128-pixel screen.
            // With unitX at 250 and scrollX at 140, the unit sits at 110, so scrollX becomes 152.
            if (this.unitX[0] - this.scrollX > 98) {
                this.scrollX = this.unitX[0] - 128 + 30;
            } else if (this.unitX[0] - this.scrollX < 30) {
                this.scrollX = this.unitX[0] - 30;
            }
            this.clampScroll();
        }
        // The background scrolls at a quarter of scrollX and repeats every 10 * itemCounts2[2]
        // pixels; scrollX 400 with itemCounts2[2] 6 gives 100 % 60 = 40. itemCounts2[2] must not
        // be zero.
        int scrollPixels = (this.scrollX >> 2) % (10 * this.itemCounts2[2]);
        int i;
        for (i = 0; i < 5; ++i) {
            this.layerX[i] = -scrollPixels + i * 30;
            if (this.layerX[i] > 10 * (this.itemCounts2[2] - 1)) {
                this.layerX[i] -= this.itemCounts2[2] * 10;
            } else if (this.layerX[i] < -10) {
                this.layerX[i] += this.itemCounts2[2] * 10;
            }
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
        if ((this.gameMode == 10 && dragging || this.state == 1 || this.state == 2 || this.state == 21) ) {
            int scrollPixels2 = (this.scrollX >> 2) % (10 * this.itemCounts2[2]);
            // Writes layerX[0] through layerX[itemCounts2[2] - 1], so itemCounts2[2] must not
            // exceed 18.
            for (i = 0; i < this.itemCounts2[2]; ++i) {
                this.layerX[i] = -scrollPixels2 + i * 10;
                if (this.layerX[i] > 10 * (this.itemCounts2[2] - 1)) {
                    this.layerX[i] -= this.itemCounts2[2] * 5;
                } else if (this.layerX[i] < -10) {
                    this.layerX[i] += this.itemCounts2[2] * 5;
                }
                g.setClip(0, 0, 128, 112);
                g.drawImage(this.effectImages[0], this.layerX[i] - this.columnIndex[i] * 10, 0, 20);
                g.drawImage(this.effectImages[0], this.effectImages[0].getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 0, 20);
                g.setClip(0, 0, 128, 112);
            }
        }
        // i is whatever the loops above left it at: 5, or itemCounts2[2] when the second loop ran.
        // pairTable has 10 entries.
        if ((dragging || this.state == 1 || this.state == 2 || this.state == 21) && this.state != 18 && this.state != 29 && this.state != 28) {
            if (this.pairTable[i] == 2) {
                g.setClip(0, 0,  128, 128);
                g.drawImage(this.barImage, this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, this.barImage.getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                // Anchor 24 is TOP|RIGHT, so this copy ends at the right edge of the screen.
                g.drawImage(this.barImage, 128, 99, 24);
            } else {
                g.setClip(0, 0, 128, 128);
                g.drawImage(this.barImage, this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, this.barImage.getWidth() + this.layerX[i] - this.columnIndex[i] * 10, 99, 20);
                g.drawImage(this.barImage, 128, 99, 24);
            }
        }
        if (this.state == 1 || this.state == 2) {
            g.setClip(0, 0, 128, 160);
            g.drawImage(this.characterTop, 15, 40, 20);
            g.drawImage(this.iconImage, 15, 102, 20);
        }
    }

    private void drawSprite(Graphics g, int x, int y, int type, int flags) {
        if (type == 19) return;
        // Maps type to an iconImages index, skipping the gaps at 5 and 18. Types 0-5 keep their
        // number, 6-18 drop by one, and 20 and up drop by two. Type 19 has no image and draws
        // nothing.
        int base = type;
        if (type > 5) base--;
        if (type > 18) base--;
        int frame;
        // frameCounter keeps counting, so the frame is held at 9, the last row of each half of
        // data1. Rows 10-19 are read with frame + 10.
        if ((frame = this.frameCounter) > 9) {
            frame = 9;
        }
        // Built anew on every call because the flipped branch below overwrites data0[type][0] in
        // place; a shared table would be mirrored again on every call. Each row holds the x,y
        // distance from the sprite's anchor point back to its top-left corner, indexed by type.
        byte[][] data0 = {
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
        byte[][] data1 = {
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
        // Mirrors the x offset against the image width for flipped sprites: a width of 30 and an
        // offset of 11 give 19. The result is cast to byte, so it must stay within -128..127.
        if (flags == 1 && type < 20) {
        	data0[type][0] = (byte) (this.iconImages[base].getWidth() - data0[type][0]);
        }
        int offset0 = x - data0[type][0];
        int offset1 = y - data0[type][1];
        if (type < 21) {
            if (flags == 0) {
                if (type >= 20) {
                    this.drawItemSprite(g, offset0 + 15 - data1[frame][0], offset1 + 45, 0);
                    g.drawImage(this.iconImages[18], offset0 - data1[frame + 10][0], offset1 + data1[frame + 10][1] + 7 + 10, 20);
                    g.drawImage(this.iconImages[18], offset0 - data1[frame][0], offset1 + data1[frame][1] + 7 + 10, 20);
                } else {
                    g.drawImage(this.iconImages[base], offset0, offset1, 20);
                }
            } else if (flags == 1) {
                if (type >= 20) {
                    this.drawItemSprite(g, offset0 + 30 + data1[frame][0], offset1 + 45, 0);
                    this.drawImageDirect(this.iconImages[18], offset0 + data1[frame + 10][0] + 10, offset1 + data1[frame + 10][1] + 7 + 10);
                    this.drawImageDirect(this.iconImages[18], offset0 + data1[frame][0] + 10, offset1 + data1[frame][1] + 7 + 10);
                } else {
                    this.drawImageDirect(this.iconImages[base], offset0, offset1);
                }
            }
        } else if (flags == 0) {
            this.drawItemSprite(g, offset0 + 15 - 37, offset1 + 45, 0);
            g.drawImage(this.iconImages[18], offset0 - 37, offset1 + 20 + 7 + 10, 20);
        } else if (flags == 1) {
            this.drawItemSprite(g, offset0 + 30 + 37, offset1 + 45, 0);
            this.drawImageDirect(this.iconImages[18], offset0 + 37 + 10, offset1 + 20 + 7 + 10);
        }
    }
}
