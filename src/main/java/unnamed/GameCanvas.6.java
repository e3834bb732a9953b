package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for a 128x128 display. The top 112 rows form the play area, and most drawing
 * is clipped to them.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public Scene scene;
    public GameListener gameListener;
    private String hintText = "按*键恢复体力和怒气值。";
    private int menuIndex = 0;
    /**
     * Stays -1 until paintHud measures the hint width.
     */
    private int activeSlot = -1;
    private int groundY2 = 44;
    public boolean running = true;
    public OrganMech mech;
    private static final byte[] itemTypes;
    public Image backImage = null;
    public Image barImage = null;
    public Image iconImage = null;
    public Image backgroundImage = null;
    private int selectedSlot = 0;
    private int maxCursor = 1;
    private Image[] frames = new Image[15];
    private int state;
    private int gameMode;
    private int baseY2;
    private int lineHeight;
    private int dragOffset = 0;
    private int frameCounter = 0;
    private int hitCounter = 0;
    private int selectedSkill = 0;
    private int cursorX = 0;
    private int deathCounter = 0;
    private int confirmPending = 0;
    private int pageIndex = 0;
    private int pauseMenuIndex = 0;
    private int offsetY2 = 0;
    private int fontSize = 8;
    private int[] slotIndex = new int[2];
    private int[] bestScores = new int[4];
    private int[] timers = new int[10];
    private int[] baseStats = new int[5];
    private int[] itemCounts = new int[10];
    private int[] damageTable = new int[11];
    private int[] scoreDigits = new int[9];
    private int[] actorDelay = new int[10];
    private int[] unitX = new int[10];
    private int[] unitY = new int[10];
    private int[] actorDir = new int[10];
    private int[] actions = new int[10];
    private int[] unitHealth = new int[10];
    public boolean paused;
    public byte[][] frameData = new byte[7][];
    private int noValue = -1;
    /**
     * noValue (-1) means no message on that side.
     */
    private int leftMessageId = noValue;
    private int rightMessageId = noValue;
    public static String[] messages;
    public int[] keyBuffer = {-1, -1, -1, -1, -1};

    private void paintHud(Graphics g) {
        int barX = 0;
        int unusedA = 0;
        int unusedB = 0;
        g.setColor(0, 64, 0);
        g.fillRect(0, 0, 128, 128 - 16);
        this.drawScene(g);
        this.paintLevelObjects(g);


        if (gameMode == 20) {
            if (this.timers[0] <= 0) {
                this.applyDamageToFront(0);

                // Once time runs out, applyDamageToFront(0) runs every frame and 00:00:00 is
                // shown, blinking on alternate frames in state 18 and steady otherwise.
                if (this.frameCounter % 2 > 0 || state != 18) {
                    for (int i2 = 0; i2 < 6; ++i2) {
                        // i / 2 * 2 adds 2 pixels after each pair of digits, giving x = 29, 36,
                        // 45, 52, 61, 68 and leaving room for the colon sprites at x 43 and 59.
                        this.drawUnit(g, 29 + i2 * 7
                                + i2 / 2 * 2, 128 - 24, 0, 2);
                    }
                }
            } else {
                // The countdown only advances while state is 18; other states freeze it on screen.
                if (state == 18) {
                    --this.timers[0];
                }

                // split the remaining seconds into hh:mm:ss digits
                int hours = this.timers[0] / 3600;
                // Example: 3725 seconds gives 1 h, 2 min, 5 s, stored as the digits 0,1,0,2,0,5 in
                // timers[1..6].
                int minutes = (this.timers[0] - hours * 3600) / 60;
                int seconds = this.timers[0] % 60;
                this.timers[1] = hours / 10;
                this.timers[2] = hours % 10;
                this.timers[3] = minutes / 10;
                this.timers[4] = minutes % 10;
                this.timers[5] = seconds / 10;
                this.timers[6] = seconds % 10;

                for (int i2 = 0; i2 < 6; ++i2) {
                    this.drawUnit(g, 29 + i2 * 7
                            + i2 / 2 * 2, 128 - 24, this.timers[i2 + 1], 2);
                }
            }

            this.drawSprite(g, this.frames[1], 43, 128 - 24, 55, 46, 1, 5);
            this.drawSprite(g, this.frames[1], 59, 128 - 24, 55, 46, 1, 5);
        } else {
            // Outside mode 20, timers[0] counts frames up. Past 3600 it wraps to 1, and timers[8]
            // counts the wraps.
            ++this.timers[0];

            if (this.timers[0] > 3600) {
                this.timers[0] = 1;
                ++this.timers[8];
            }
        }

        int x2 = 0;
        if (this.actorDelay[0] > 0) {
            // While actorDelay[0] is positive, the bar alternates between x 0 and -1 each frame,
            // shaking it.
            x2 = 0 - this.frameCounter % 2;
        }

        // BAR 纹理
        g.drawImage(this.backgroundImage, x2, 0, 0);

        if (this.unitHealth[0] > 0) {
            // Width runs from 1 to 18 pixels as 1 + health * 17 / max; for example, 50 of 100
            // gives 9. baseStats[0] must not be 0, or the division throws.
            barX = 1 + this.unitHealth[0] * 17
                    / this.baseStats[0];
            g.setColor(4, 206, 156);
            g.fillRect(x2 + 16, 7, barX, 3);
        }

        if (this.baseStats[1] > 0) {
            // Same 1..18 pixel scale for baseStats[1] against baseStats[2], which must not be 0.
            barX = 1 + this.baseStats[1] * 17
                    / this.baseStats[2];
            g.setColor(252, 2, 4);
            g.fillRect(x2 + 16, 14, barX, 3);
        }

        // Cleared first so that a score of 0 or less shows 000.
        this.scoreDigits[3] = 0;
        this.scoreDigits[2] = 0;
        this.scoreDigits[1] = 0;

        int digitIdx;
        if (this.scoreDigits[0] > 0) {
            // Only three digits are kept: 257 gives 2, 5, 7. From 1000 up, the hundreds value
            // exceeds 9.
            this.scoreDigits[3] = this.scoreDigits[0] / 100;
            this.scoreDigits[2] = this.scoreDigits[0] / 10 % 10;
            this.scoreDigits[1] = this.scoreDigits[0] % 10;
        }

        // SCORE
        for (digitIdx = 0; digitIdx < 3; ++digitIdx) {
            // digitIdx 0 is the ones digit, drawn rightmost at x 110, followed by tens at 104 and
            // hundreds at 98.
            this.drawUnit(g, 128 - 18 - digitIdx * 6, 1,
                    this.scoreDigits[digitIdx + 1], 0);
        }

        if (this.slotIndex[0] > 0) {
            g.setColor(0);
            g.fillRect(9, 128 - 28, 128 - 26, 7);

            if (this.unitHealth[this.slotIndex[0]] > 0) {
                g.setColor(255, 0, 0);
                int percent;
                // slotIndex[1] is health per pixel and must not be 0. For example, 3000 / 30 =
                // 100; anything above that is capped to the 100-pixel bar.
                if ((percent = this.unitHealth[this.slotIndex[0]] / this.slotIndex[1]) > 100) {
                    percent = 100;
                }

                g.fillRect(10, 129 - 28, percent, 5);
            } else {
                // Health at or below 0 sets dragOffset to 1 instead of drawing the bar.
                this.dragOffset = 1;
            }
        }

        // Copied before the state 30 return, so the player position is stored even when the hint
        // is skipped.
        this.baseStats[3] = this.unitX[0];
        this.baseStats[4] = this.unitY[0];
        if (state == 30) {
            return;
        }

        Font font = Font.getFont(0, 0, 8);
        g.setFont(font);

        // activeSlot -1 means the hint width has not been measured yet. It is measured once with
        // the 8-point font, and the text starts at the window's left edge.
        if (this.activeSlot < 0) {
            this.activeSlot = font.stringWidth(this.hintText);
            // ">>" binds looser than "-", so this is (128 - 44) >> 1 = 42, the left edge of the
            // 44-pixel hint window.
            this.menuIndex = 128 - this.groundY2 >> 1;
        }

        // scrolling hint text inside a clipped window
        g.setColor(16767744);
        g.setClip((128 - this.groundY2) / 2, 1,
                this.groundY2, 30);
        g.drawString(this.hintText, this.menuIndex, 1, 0);
        // Move one pixel left per frame until the text's right end reaches the window's left edge
        // (42), then restart at the right edge, (128 + 44) / 2 = 86.
        if (this.menuIndex + this.activeSlot > (128 - this.groundY2) / 2) {
            --this.menuIndex;
        } else if (this.menuIndex + this.activeSlot <= (128 - this.groundY2) / 2) {
            this.menuIndex = (128 + this.groundY2) / 2;
        }

        // Restore the 128x112 play clip; without this, everything drawn afterwards would be cut to
        // the hint window.
        g.setClip(0, 0, 128, 128 - 16);
    }

    private void paintGameOver(Graphics g) {
        this.clearStatusArea(g);
        this.drawScene(g);
        g.setColor(16777215);
        // The text shows on 5 of every 10 frames. With fontSize 8, its top is (188 - 14) / 2 = 87
        // plus offsetY2.
        if (this.frameCounter % 10 > 4) {
            this.drawText(g, messages[56], 64, (188 - this.fontSize - 2 - 4)
                    / 2 + this.offsetY2, 17);
        }
    }

    private void drawCenteredLine(Graphics g, String msg, int y) {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16777215);
        // Anchor 17 is HCENTER | TOP, so msg is centered on x 64 with its top at y + 2 + offsetY2.
        g.drawString(msg, 128 / 2, y + 4 + this.offsetY2 - 2, 17);
    }

    /**
     * Builds the current state's menu as one '&'-terminated string and draws it centered,
     * scrolling when the list is taller than the 112-pixel play area.
     */
    private void paintSelection(Graphics g) {
        int lastIndex = 0;
        int offset = 0;
        int maxSelection = 0;
        int selectionIndex = 0;
        int realLeftSelection = 6;
        int topIndex = 0;
        String MessageText = "";
        String str_t = "";
        String str_f = "";
        switch (this.state) {
            case 2:
                selectionIndex = this.hitCounter;
                maxSelection = 1;
                if (this.selectedSlot > 0 && this.selectedSlot < 4) {
                    str_f = messages[3];
                } else {
                    str_f = messages[1];
                }
                break;
            case 6:
                selectionIndex = this.selectedSkill;
                maxSelection = 3;

                for (int i2 = 0; i2 < 3; ++i2) {
                    MessageText = new StringBuffer(String.valueOf(MessageText))
                            .append(messages[18 + i2]).append("&")
                            .toString();
                }

                str_f = messages[19];
                break;
            case 8:
                selectionIndex = this.cursorX;
                maxSelection = 6 + 1;

                int i3;
                for (i3 = 0; i3 < 6; ++i3) {
                    MessageText = new StringBuffer(String.valueOf(MessageText))
                            .append(messages[21 + i3]).append("&")
                            .toString();
                }

                MessageText = new StringBuffer(String.valueOf(MessageText))
                        .append(messages[29]).append("&")
                        .toString();
                str_t = "";
                if (this.selectedSlot == 0) {
                    str_f = messages[22];
                } else if (this.selectedSlot != 2 && this.selectedSlot != 4) {
                    str_f = messages[26];
                } else {
                    str_f = messages[24];
                }
                break;
            case 21:
                selectionIndex = this.pauseMenuIndex;
                maxSelection = 1;

                for (int i2 = 0; i2 < 1; ++i2) {
                    MessageText = new StringBuffer(String.valueOf(MessageText))
                            .append(messages[22 + this.pauseMenuIndex])
                            .append("&").toString();
                }

                if (this.selectedSlot > 0 && this.selectedSlot < 4) {
                    str_f = messages[3];
                } else {
                    str_f = messages[1];
                }
                break;
            case 32:
                selectionIndex = this.deathCounter;
                maxSelection = 8;

                for (int i2 = 0; i2 < 8; ++i2) {
                    MessageText = new StringBuffer(String.valueOf(MessageText))
                            .append(messages[22 + i2]).append("&")
                            .toString();
                }

                str_t = "";
                if (this.selectedSlot == 0) {
                    str_f = messages[22];
                } else if (this.selectedSlot != 2 && this.selectedSlot != 4) {
                    str_f = messages[26];
                } else {
                    str_f = messages[24];
                }
                break;
            default:
                break;
        }

        int charIndex = -1;
        this.clearStatusArea(g);
        this.drawScene(g);
        // State 2 draws only messages[hitCounter] over the back image and returns before the list
        // is parsed.
        if (this.state == 2) {
            g.drawImage(this.backImage, 64, 80, 17);
            g.setColor(0);
            g.drawString(messages[selectionIndex], 64, 80 + 1,
                    17);
            return;
        }

        // str_t is "" in every case above, so the else branch runs. With no title line, one more
        // row (7) fits before scrolling.
        if (!str_t.equals("")) {
            this.baseY2 = (112 - (21 + (this.fontSize + 7)
                    * maxSelection)) / 2
                    + 21;
            Font.getFont(0, 0, 8).stringWidth(str_t);
            if (this.baseY2 >= 0) {
                this.drawCenteredLine(g, str_t, this.baseY2
                        - 21);
            } else {
                this.drawCenteredLine(g, str_t, 0);
                lastIndex = 1;
                this.baseY2 = 2;
            }
        } else {
            ++realLeftSelection;
            // Row pitch is fontSize + 7 = 15. Seven rows give (112 - 105) / 2 = 3, while eight
            // give -4, which switches to overflow mode with a top of 2.
            this.baseY2 = (112 - (this.fontSize + 7)
                    * maxSelection) / 2;
            if (this.baseY2 < 0) {
                lastIndex = 1;
                this.baseY2 = 2;
            }
        }

        int row = 0;
        int itemHeight = this.fontSize + 6 - 1;
        Font.getFont(0, 0, 8).stringWidth(str_f);
        this.lineHeight = itemHeight + 2;
        // Keeps the selection within the first realLeftSelection rows. With 7 visible rows,
        // selection 7 shifts the list up by one lineHeight, 15 pixels.
        if (selectionIndex >= realLeftSelection) {
            topIndex = this.lineHeight * (selectionIndex - realLeftSelection + 1);
        }

        // MessageText must hold at least maxSelection entries: case 8 builds 6 plus one, case 32
        // builds 8 and case 21 builds 1. The default case leaves maxSelection at 0, so nothing is
        // drawn.
        for (int i = 0; i < maxSelection; ++i) {
            // In overflow mode, the loop stops at the first row starting below lineHeight *
            // realLeftSelection.
            if (lastIndex != 0
                    && this.baseY2 - topIndex + this.lineHeight * row > this.lineHeight
                    * realLeftSelection) {
                return;
            }

            // Each row sets the clip to 128x100 again; it is still set when the method returns.
            g.setClip(0, 0, 128, 128 - 28);
            g.drawImage(this.backImage,
                    128 / 2, 50, 17);
            g.setColor(255, 255, 0);
            // entries are separated by '&'
            charIndex = charIndex + 1;
            // Java evaluates the substring arguments left to right, so the start uses the old
            // charIndex and only then is charIndex moved to the next '&' (char 38). Every entry,
            // the last one included, must end with '&' and contain no '&' itself. If there are
            // fewer entries than maxSelection, indexOf returns -1 and substring throws.
            g.drawString(
                    MessageText.substring(charIndex, charIndex = MessageText.indexOf(38, charIndex)),
                    128 / 2,
                    this.baseY2 - topIndex + this.lineHeight * row + 3
                            + this.offsetY2 - 2, 17);
            ++row;
        }

    }

    private void paintAnimMenu(Graphics g) {
        int lastIndex = 0;
        new StringBuffer(String.valueOf(messages[32])).append("/").append(messages[33]).toString();
        int maxSelection = 3;
        this.clearStatusArea(g);
        // Centers three 19-pixel rows under a 25-pixel title: with fontSize 8, (112 - 82) / 2 + 25
        // = 40, so the title sits at 15.
        this.baseY2 = (112 - (25 + (this.fontSize + 11)
                * maxSelection))
                / 2
                + 25;
        Font.getFont(0, 0, 8).stringWidth(messages[3]);
        this.drawCenteredLine(g, messages[3], this.baseY2 - 25);
        int boxHeight = this.fontSize + 8;
        this.lineHeight = boxHeight + 3;

        // Only row 0 is drawn, even though the layout reserves three.
        for (int i = 0; i < 1; ++i) {
            this.drawFrame(g, 2,
                    this.baseY2 + this.lineHeight * i, 128 - 4,
                    boxHeight);
            Image dBox = this.frames[1];
            int srcX = 43;
            int emotion = 0;
            // When confirmPending is this row, both end sprites are passed source x 49 instead of
            // 43 on two of every three frames, making them blink.
            if (this.frameCounter % 3 > 0
                    && this.confirmPending == i) {
                emotion = 6;
            }

            this.drawSprite(g, dBox, 5,
                    this.baseY2 + boxHeight / 2 - 2 + this.lineHeight * i, srcX + emotion,
                    46, 5,
                    5);
            this.drawSprite(g, dBox, 128 - 10, this.baseY2
                    + boxHeight / 2 - 2 + this.lineHeight * i, srcX + emotion, 46, 5,
                    5);
        }

        g.setColor(16767744);
    }

    private void paintSkillPanel(Graphics g) {
        String achMsg = "";
        String infMsg = "";
        // A cursorX outside 0..5 leaves both strings empty.
        switch (this.cursorX) {
            case 0:
                achMsg = messages[21];
                infMsg = "1" + messages[48] + "3";
                break;
            case 1:
                achMsg = messages[22];
                infMsg = messages[45] + "+" + messages[45] + "+"
                        + messages[47];
                break;
            case 2:
                achMsg = messages[23];
                infMsg = messages[45] + "+<-(4)+" + messages[45];
                break;
            case 3:
                achMsg = messages[24];
                infMsg = messages[45] + "+<-(4)+" + messages[46] + "+"
                        + messages[46];
                break;
            case 4:
                achMsg = messages[25];
                // The arrows in the sequence follow the player's facing; actorDir[0] == 1 uses
                // right.
                if (this.actorDir[0] == 1) {
                    infMsg = "->(6)+->(6)+" + messages[45];
                } else {
                    infMsg = "<-(4)+<-(4)+" + messages[45];
                }
                break;
            case 5:
                achMsg = messages[26];
                infMsg = messages[45] + "+" + messages[45] + "+"
                        + messages[46];
        }

        this.clearStatusArea(g);
        Font ft = Font.getFont(0, 0, 8);
        int achW = ft.stringWidth(infMsg);
        // xLoop runs from 0 to achW + 9. With a second copy drawn achW + 10 further right, the
        // sequence scrolls without a gap.
        int xLoop = this.frameCounter % (achW + 10);
        this.baseY2 = 20;
        int y1 = this.fontSize + 6 - 1;
        // Everything up to the branch below is shifted 4 pixels right. Both branches undo the
        // shift, and the short text is drawn after undoing it so it centers on screen x 64.
        g.translate(4, 0);
        this.drawFrame(g, 4, this.baseY2 - 17, 112, y1);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(36, 73, 85);
        g.fillRect(8, this.baseY2 + 1, 104, 53);
        g.setColor(146, 146, 171);
        g.drawRect(7, this.baseY2, 105, 53 + 1);
        this.drawFrame(g, 4, this.baseY2 + 53 + 4, 112, 31 - 5);
        g.setColor(16767744);
        // too wide: scroll the key sequence as a marquee
        if (achW > 106) {
            g.setClip(6, this.baseY2 + 53 + 4
                    + 9 + this.offsetY2, 106, 10);
            g.drawString(infMsg, 6 - xLoop, this.baseY2 + 53 + 4
                            + 9 + this.offsetY2, 20);
            g.drawString(infMsg, 6 + achW + 10 - xLoop, this.baseY2
                    + 53 + 4 + 9 + this.offsetY2, 20);
            g.setClip(0, 0, 128, 128 - 16);
            g.translate(-4, 0);
        } else {
            g.translate(-4, 0);
            g.drawString(infMsg, 64, this.baseY2 + 53 + 4
                    + 9 + this.offsetY2, 17);
        }

        g.setColor(16777215);
        g.drawString(achMsg, 64, this.baseY2 - 17 + 3
                + this.offsetY2 - 2, 17);
        this.paintLevelObjects(g);
    }

    private void paintStatPanel(Graphics g) {
        int barWidth = 0;
        this.clearStatusArea(g);
        this.baseY2 = 20;
        // Always at least two digits: 7 is shown as "07".
        this.drawCenteredLine(g, new StringBuffer(String.valueOf(messages[52])).append(this.bestScores[3] / 10).append(this.bestScores[3] % 10).toString(), this.baseY2 - 17);
        g.translate(4, 0);
        g.setColor(36, 73, 85);
        g.fillRect(8, this.baseY2 + 1, 104, 53);
        g.setColor(146, 146, 171);
        g.drawRect(7, this.baseY2, 105, 53 + 1);
        this.drawFrame(g, 4, this.baseY2 + 53 + 4, 112, 31);
        g.setColor(36, 73, 0);

        // Ten empty slots are drawn first. The count below fills them from the left in green (255
        // * 256 = 0x00FF00); counts above 10 draw past the tenth slot.
        for (int id = 0; id < 10; ++id) {
            g.fillRect(22 + id * 5, this.baseY2 + 57
                    + 19, 3, 7);
        }

        g.setColor(255 * 256);

        // itemTypes maps the selected row, deathCounter, to an index into itemCounts.
        for (int id = 0; id < this.itemCounts[itemTypes[this.deathCounter]]; ++id) {
            g.fillRect(22 + id * 5, this.baseY2 + 57
                    + 19, 3, 7);
        }

        g.setColor(146, 0, 0);
        g.fillRect(74, this.baseY2 + 57 + 19,
                88 - 74, 7);
        g.drawLine(74, this.baseY2 + 57 + 18,
                87, this.baseY2 + 57 + 18);
        g.drawLine(74, this.baseY2 + 57 + 18
                + 8, 87, this.baseY2 + 57 + 18 + 8);
        g.drawLine(73, this.baseY2 + 57 + 19, 73,
                this.baseY2 + 57 + 19 + 6);
        g.drawLine(88, this.baseY2 + 57 + 19, 88,
                this.baseY2 + 57 + 19 + 6);
        g.setColor(16767744);
        // These two lines draw a 3x3 plus sign in the red box before the number.
        g.drawLine(74, this.baseY2 + 57 + 22, 76, this.baseY2 + 57
                + 22);
        g.drawLine(75, this.baseY2 + 57 + 21, 75, this.baseY2 + 57
                + 21 + 2);
        // Rows 0..4 show the hundreds and tens of damageTable[3 + row], so 250 shows 25. Rows 5
        // and 6 show itemCounts[row - 4] as two digits.
        if (this.deathCounter < 5) {
            this.drawUnit(g, 77,
                    this.baseY2 + 57 + 20,
                    this.damageTable[3 + this.deathCounter] / 100, 0);
            this.drawUnit(g, 82,
                    this.baseY2 + 57 + 20,
                    this.damageTable[3 + this.deathCounter] / 10 % 10, 0);
        } else {
            this.drawUnit(g, 77,
                    this.baseY2 + 57 + 20,
                    this.itemCounts[this.deathCounter - 4] / 10, 0);
            this.drawUnit(g, 82,
                    this.baseY2 + 57 + 20,
                    this.itemCounts[this.deathCounter - 4] % 10, 0);
        }

        g.translate(-4, 0);
        this.drawSprite(g, this.frames[1], 12, this.baseY2
                + 57 + 5 + 2, 43, 46, 5, 5);
        this.drawSprite(g, this.frames[1], 110, this.baseY2
                + 57 + 5 + 2, 43, 46, 5, 5);
        g.setColor(16767744);
        // Besides drawing the caption, this sets actions[0] for the selected row, so painting must
        // run for that action to take effect. Rows 5 and 6 set 0.
        switch (this.deathCounter) {
            case 0:
                g.drawString(messages[22], 64, this.baseY2 + 57
                        + 5 + this.offsetY2, 17);
                this.actions[0] = 13;
                break;
            case 1:
                g.drawString(messages[23], 64, this.baseY2 + 57
                        + 5 + this.offsetY2, 17);
                this.actions[0] = 11;
                break;
            case 2:
                g.drawString(messages[24], 64, this.baseY2 + 57
                        + 5 + this.offsetY2, 17);
                this.actions[0] = 15;
                break;
            case 3:
                g.drawString(messages[25], 64, this.baseY2 + 57
                        + 5 + this.offsetY2, 17);
                this.actions[0] = 12;
                break;
            case 4:
                g.drawString(messages[26], 64, this.baseY2 + 57
                        + 5 + this.offsetY2, 17);
                this.actions[0] = 5;
                break;
            case 5:
                // The caption changes once the count is above 9.
                if (this.itemCounts[itemTypes[this.deathCounter]] > 9) {
                    g.drawString(messages[30], 64, this.baseY2 + 57
                            + 5 + this.offsetY2, 17);
                } else {
                    g.drawString(messages[27], 64, this.baseY2 + 57
                            + 5 + this.offsetY2, 17);
                }

                this.actions[0] = 0;
                break;
            case 6:
                if (this.itemCounts[itemTypes[this.deathCounter]] > 9) {
                    g.drawString(messages[31], 64, this.baseY2 + 57
                            + 5 + this.offsetY2, 17);
                } else {
                    g.drawString(messages[28], 64, this.baseY2 + 57
                            + 5 + this.offsetY2, 17);
                }

                this.actions[0] = 0;
                break;
            default:
                break;
        }

        this.paintLevelObjects(g);
    }

    private void paintContactScreen(Graphics g) {
        this.clearStatusArea(g);
        String s1 = messages[3];
        Font.getFont(0, 0, 8).stringWidth(
                messages[3]);
        this.drawCenteredLine(g, s1, 2);
        g.setColor(16767744);
        // Three pages, 0..2. Each line sits fontSize + 8 below the previous one.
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

        // Arrows appear only toward pages that exist.
        if (this.pageIndex > 0) {
            this.drawSprite(g, this.frames[1], 10, 110 - 10, 43, 40, 10, 5);
        }

        if (this.pageIndex < 2) {
            this.drawSprite(g, this.frames[1], 112 - 4, 110 - 10, 54, 40, 10, 5);
        }

    }

    private void paintHelpScreen(Graphics g) {
        this.clearStatusArea(g);
        String s1 = messages[1];
        Font.getFont(0, 0, 8).stringWidth(
                messages[1]);
        this.drawCenteredLine(g, s1, 2);
        g.setColor(16767744);
        // Pages end at maxCursor (1). Page 1 starts 5 pixels higher than page 0 to fit six lines.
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

        if (this.pageIndex < this.maxCursor) {
            this.drawSprite(g, this.frames[1], 112 - 4, 110 - 10, 54, 40, 10, 5);
        }

    }

    /**
     * Black box with a border whose corners are cut back by 3 pixels and capped with 4x3 corner
     * sprites from frames[1]. The bottom border is at y + h, so the frame covers h + 1 rows.
     */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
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

    /**
     * Both ids are reset to noValue first, so passing noValue for a side clears it rather than
     * keeping its old value.
     */
    private void setTouchPoint(int leftId, int rightId) {
        this.leftMessageId = this.noValue;
        this.rightMessageId = this.noValue;
        if (leftId != this.noValue) {
            this.leftMessageId = leftId;
        }

        if (rightId != this.noValue) {
            this.rightMessageId = rightId;
        }

    }
}
