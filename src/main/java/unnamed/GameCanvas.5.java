package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that draws the level, its units and the text screens. The per-unit
 * arrays have 10 entries, so the special slot at enemyCount + 2 needs enemyCount of 7 or less.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public GameLogic logic;
    public GameData data;
    public boolean active = true;
    public String currentText;
    public OrganMech midlet;
    public Image screenImage = null;
    private DirectGraphics directGraphics = null;
    private Image[] bossImages = new Image[5];
    private Image[] effectImages = new Image[6];
    private Image[] frames = new Image[15];
    private Image[] spriteImages = new Image[19];
    private Image[] robotImages = new Image[5];
    private Image[] barImages = new Image[5];
    private int state;
    private int groundY;
    private int scrollX = 0;
    private int offsetY = 0;
    private int difficulty = 0;
    private int enemyCount = 0;
    private int frameCounter = 0;
    private int cursorX = 0;
    private int creditLines = 0;
    private int levelWidth = 0;
    private int offsetY2 = 0;
    private int[] slotIndex = new int[2];
    private int[] cooldowns = new int[3];
    private int[] bossState = new int[10];
    private int[] animFrames = new int[13];
    private int[] segmentOffsets = new int[14];
    private int[] drawOrder = new int[10];
    private int[] actorDelay = new int[10];
    private int[] actorState = new int[10];
    private int[] unitX = new int[10];
    private int[] unitY = new int[10];
    private int[] actorWidth = new int[10];
    private int[] actorHeight = new int[10];
    private int[] unitAction = new int[10];
    private int[] actorTimer = new int[10];
    private int[] actorDir = new int[10];
    private int[] actions = new int[10];
    private int[] actorHitFlag = new int[10];
    private String creditText = "";
    private String displayText = "";
    public byte[][] frameData = new byte[7][];
    private static final byte[][] barOffsets;
    private static final byte[][] barSizes;
    private static final byte[][] barLimits;
    public static String[] messages;
    /**
     * Every slot starts at -1.
     */
    public int[] selectedSlots = {-1, -1, -1, -1, -1};

    /**
     * Draws barImages[index] with its anchor point at (x, y). The offsets table is rebuilt on
     * every call, so the flip adjustment below never carries over to the next call. Index 5 uses
     * row 4.
     */
    private void drawAltSprite(Graphics graphics, int x, int y, int index, int flip, boolean clip) {
        byte[][] offsets = new byte[][]{{7, 22}, {9, 23}, {8, 22}, {11, 8}, {7, 21}, {10, 26}};
        if (index > 4) {
            index--;
        }

        // A mirrored image has its anchor at the same distance from the opposite edge. For
        // example, a 30-pixel-wide image with offset 7 gets 30 - 7 = 23.
        if (flip == 1) {
            offsets[index][0] = (byte) (this.barImages[index].getWidth() - offsets[index][0]);
        }

        int drawX = x - offsets[index][0];
        int drawY = y - offsets[index][1];
        // With clip set, the sprite is skipped once its left edge is past x 128 or more than 31
        // pixels left of 0. That margin matches the widest of these images.
        if (!clip || drawX <= 128 && drawX >= -31) {
            if (flip == 0) {
                graphics.drawImage(this.barImages[index], drawX, drawY, 0x14);
            } else if (flip == 1) {
                this.drawImageDirect(this.barImages[index], drawX, drawY);
            }
        }
    }

    /**
     * Same anchoring and mirroring as drawAltSprite, using robotImages. Culling is always on, with
     * a 43-pixel left margin.
     */
    private void drawSmallSprite(Graphics graphics, int x, int y, int index, int flip) {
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
                this.drawImageDirect(this.robotImages[index], drawX, drawY);
            }
        }
    }

    /**
     * (x, y) is the unit's foot point, and the body is drawn 28 pixels above it. Frame 4 is used
     * when action is nonzero. Frame 3 wins whenever the unit in slotIndex[0] has action 950.
     */
    private void drawPlayerSprite(Graphics graphics, int x, int y, int action, int flip) {
        int frame = 0;
        if (action > 0) {
            frame = 4;
        }

        if (this.unitAction[this.slotIndex[0]] == 950) {
            frame = 3;
        }

        if (flip == 0) {
            // When mirrored, the body shifts 8 pixels further left so that it stays over the same
            // foot point.
            graphics.drawImage(this.bossImages[frame], x - 21 - 8 * flip, y - 28, 0x14);
        } else {
            this.drawImageDirect(this.bossImages[frame], x - 21 - 8 * flip, y - 28);
        }

        // In states 30 and 31 the alternating strip is not drawn. Elsewhere it toggles between two
        // source rows on odd and even frameCounter, which makes it flicker every frame.
        if (this.state != 30 && this.state != 31) {
            if (action == 0) {
                if (this.frameCounter % 2 > 0) {
                    this.drawImageRegion(
                            graphics, this.bossImages[1], x - 15 - 4 * flip, y - 3, 0, flip * 5, -1, 3
                    );
                } else {
                    this.drawImageRegion(
                            graphics, this.bossImages[1], x - 15 - 4 * flip, y - 3, 0, flip * 5 + 10, -1, 3
                    );
                }
            }
        }
    }

    /**
     * index 0..3 selects effectImages[2..5]. Slots 0 and 1 belong to the stage title background.
     * The offsets put (x, y) near the image centre.
     */
    private void drawEffectSprite(Graphics graphics, int x, int y, int index, int flip) {
        byte[][] offsets = new byte[][]{{5, 6}, {8, 8}, {11, 11}, {11, 11}};
        int drawX = x - offsets[index][0];
        int drawY = y - offsets[index][1];
        if (flip == 0) {
            graphics.drawImage(this.effectImages[2 + index], drawX, drawY, 0x14);
        } else {
            this.drawImageDirect(this.effectImages[2 + index], drawX, drawY);
        }
    }

    private void drawHealthBar(Graphics graphics, int x, int y, int index, int flip) {
        // Only rows 0 and 6 are drawn here. When flipped, the source row moves down 8 pixels.
        if (index == 0 || index == 6) {
            this.drawImageRegion(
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

    /**
     * type 0..2 selects a strip of frames[1] at source x 0, 19 or 30, row 14. The first offset is
     * about half the width, so the strip is centred on x. For example, type 0 is 19 wide and
     * starts at x - 10.
     */
    private void drawItemSprite(Graphics graphics, int x, int y, int type) {
        byte[] frameView = new byte[3];
        frameView[1] = 19;
        frameView[2] = 30;
        byte[] frameIds = frameView;
        byte[][] sizes = new byte[][]{{19, 6}, {12, 4}, {8, 3}};
        byte[][] offsets = new byte[][]{{10, 2}, {6, 2}, {4, 2}};
        int drawX = x - offsets[type][0];
        int drawY = y - offsets[type][1];
        this.drawImageRegion(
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

    /**
     * Horizontally mirrored draw through DirectGraphics (8192 is FLIP_HORIZONTAL), anchored
     * top-left. directGraphics must be set before any paint reaches this.
     */
    private void drawImageDirect(Image image, int x, int y) {
        this.directGraphics.drawImage(image, x, y, 0x14, 8192);
    }

    /**
     * Credits roll. Line n sits at y = animFrames[1] + 15 * n. animFrames[2] is the line counter
     * and is reset on each call.
     */
    private void paintScrollingText(Graphics graphics) {
        int i = -1;
        this.clearStatusArea(graphics);
        // The view and unit 0 both advance 2 pixels per frame while the credits roll.
        this.scrollX += 2;
        this.unitX[0] += 2;
        this.animFrames[2] = 0;

        while (this.animFrames[2] < this.creditLines) {
            this.animFrames[3] = this.animFrames[1] + this.animFrames[2] * 15;
            int color;
            // Brightness falls off towards the edges: full green between y 22 and 78, mid green
            // between 11 and 94, dim elsewhere.
            if (this.animFrames[3] >= 11 && this.animFrames[3] <= 94) {
                if (this.animFrames[3] >= 22 && this.animFrames[3] <= 78) {
                    color = 65280;
                } else {
                    color = 49152;
                }
            } else {
                color = 32768;
            }

            // Lines scrolled more than 15 pixels above the top are not drawn. The search still
            // steps past their '&' so the following lines stay aligned.
            if (this.animFrames[3] > -15) {
                graphics.setColor(color);
                i++;
                // lines are separated by '&'
                graphics.drawString(
                        this.creditText.substring(i, i = this.creditText.indexOf("&", i)),
                        10,
                        this.animFrames[3] + this.offsetY2,
                        20
                );
            } else {
                i++;
                i = this.creditText.indexOf("&", i);
            }

            this.animFrames[2]++;
        }

        // Net movement is 2 pixels up per frame.
        this.animFrames[1] -= 4;
        this.animFrames[1] += 2;
        // After the loop animFrames[3] is the last line's y, so the state changes once the last
        // line passes the top. With creditLines 0 the loop does not run and the previous value is
        // tested.
        if (this.animFrames[3] < 0) {
            this.animFrames[4] = 10;
            this.changeState(1, 0x10);
        }
    }

    /**
     * Draws the stage banner. It also draws the scrolling text screen when difficulty is 999.
     */
    private void paintStageTitle(Graphics graphics) {
        String stageTitle = null;
        int i = -1;
        this.clearStatusArea(graphics);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.drawImage(this.effectImages[0], 0, 0, 0x14);

        // Tiles the strip across the 128-pixel width, with one extra tile to cover any remainder.
        // A 40-pixel tile gives 128 / 40 + 1 = 4 tiles, covering 160 pixels.
        for (int i2 = 0; i2 < 128 / this.effectImages[1].getWidth() + 1; i2++) {
            graphics.drawImage(
                    this.effectImages[1], i2 * this.effectImages[1].getWidth(), 56, 0
            );
        }

        // Difficulties 0..5 get a numbered stage name. Any other value, 999 included, uses
        // messages[72].
        switch (this.difficulty) {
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
        if (this.difficulty == 999) {
            graphics.drawString(stageTitle, 64, 10, 17);
            this.animFrames[6] -= 4;
            this.animFrames[6] += 2;
            // The scroll stops at -194, and animFrames[4] is cleared at that point.
            if (this.animFrames[6] < -194) {
                this.animFrames[6] = -194;
                this.animFrames[4] = 0;
            }

            graphics.setColor(16777215);

            // levelWidth is the line count of displayText. Lines use the same '&' stepping as the
            // credits and must each end with '&'.
            for (int i2 = 0; i2 < this.levelWidth; i2++) {
                this.animFrames[3] = this.animFrames[6] - 10 + i2 * 15 + 0;
                // Only lines below y 26 are drawn, so the text never overlaps the title at the
                // top.
                if (this.animFrames[3] > 26) {
                    i++;
                    graphics.drawString(
                            this.displayText.substring(i, i = this.displayText.indexOf("&", i)),
                            64,
                            this.animFrames[3] + this.offsetY2,
                            17
                    );
                } else {
                    i++;
                    i = this.displayText.indexOf("&", i);
                }
            }

            graphics.setColor(16777215);
            // messages[90] follows 60 pixels below the last line. With levelWidth 0, animFrames[3]
            // keeps its earlier value.
            if (this.animFrames[3] + 60 > 26) {
                graphics.drawString(messages[90], 64, this.animFrames[3] + 60, 17);
            }
        } else {
            graphics.drawString(stageTitle, 64, 4, 17);
            graphics.setColor(16777215);
        }
    }

    /**
     * Draws every active unit and its hit effects. When the special slot (enemyCount + 2) is
     * active or state is 25, only unit 0 is drawn, at a fixed spot.
     */
    private void paintLevelObjects(Graphics graphics) {
        int commandAltA = 0;
        int y = 0;
        int hitEffectFrame = 0;
        int shakeState = 0;

        if (this.actorState[this.enemyCount + 2] <= 0 && this.state != 25) {
            // sort the draw order by y so that lower units are drawn last
            for (int depthIndex = 0; depthIndex < this.enemyCount + 1; depthIndex++) {
                // Swaps drawOrder[0 .. enemyCount + 1] in place. The order persists between
                // frames, so a nearly sorted list needs few swaps.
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
            // Fixed placement: x 64, with both the foot y and the top y at groundY + 47.
            commandAltA = 64;
            hitEffectFrame = y = this.groundY + 47;
        }

        for (int loopIndex = 0; loopIndex < this.enemyCount + 2; loopIndex++) {
            int unitIndex;
            if (this.state == 25 || this.actorState[this.enemyCount + 2] > 0) {
                unitIndex = 0;
            } else {
                unitIndex = this.drawOrder[loopIndex];
            }

            if (this.state == 25 || this.actorState[this.enemyCount + 2] > 0) {
                // Forces the loop to end after this single pass for unit 0.
                loopIndex = this.enemyCount + 2;
            }

            if (this.actorState[unitIndex] != 0) {
                if (this.actorState[this.enemyCount + 2] == 0 && this.state != 25) {
                    commandAltA = this.unitX[unitIndex] - this.scrollX;
                    // y is the foot line in screen space. hitEffectFrame is the unit's top, which
                    // is its height above the feet.
                    hitEffectFrame = (y = this.unitY[unitIndex] + this.offsetY) - this.actorHeight[unitIndex];
                }

                // Afterimage trail: two copies of the same frame 10 pixels apart, on the side
                // chosen by actorDir. This decrement plus the one at the end of the loop lowers
                // actorHitFlag by 2 per frame while it is still positive.
                if (unitIndex == 0 && this.actorHitFlag[unitIndex] > 0 && this.unitAction[unitIndex] == 21) {
                    if (this.actorDir[unitIndex] == 2) {
                        this.drawImageDirect(
                                this.spriteImages[11], commandAltA + 20 + 10 - 21, hitEffectFrame - 26
                        );
                    } else {
                        graphics.drawImage(
                                this.spriteImages[11], commandAltA - 20 - 10 - 10, hitEffectFrame - 26, 0x14
                        );
                    }

                    this.actorTimer[unitIndex] = 6;
                    if (this.actorDir[unitIndex] == 2) {
                        this.drawImageDirect(
                                this.spriteImages[11], commandAltA + 20 - 21, hitEffectFrame - 26
                        );
                    } else {
                        graphics.drawImage(
                                this.spriteImages[11], commandAltA - 20 - 10, hitEffectFrame - 26, 0x14
                        );
                    }

                    this.actorHitFlag[unitIndex]--;
                }

                int useCommandAlt = 0;
                // Units in states 6 and 0x17 are never culled, and nothing is culled in the
                // fixed-placement mode.
                if (this.actorState[unitIndex] != 6 && this.actorState[unitIndex] != 0x17) {
                    useCommandAlt = 1;
                    if (this.actorState[this.enemyCount + 2] != 0 || this.state == 25) {
                        useCommandAlt = 0;
                    }
                } else {
                    useCommandAlt = 0;
                }

                // Visible range is -width to 128 + width, so units partly off either edge still
                // draw.
                if (useCommandAlt <= 0 || commandAltA >= -this.actorWidth[unitIndex]) {
                    if (useCommandAlt <= 0 || commandAltA <= 128 + this.actorWidth[unitIndex]) {
                        switch (this.actorState[unitIndex]) {
                            case 5:
                            case 6:
                                // An exception here only skips the rest of this unit's parts. The
                                // frame continues with the next unit.
                                try {
                                    // The image is built from frameData[1] the first time it is
                                    // needed and kept afterwards.
                                    if (this.bossImages[2] == null) {
                                        this.bossImages[2] = this.createImage(
                                                this.frameData[1], this.frameData[1].length
                                        );
                                    }

                                    if (this.unitAction[unitIndex] == 82) {
                                        this.drawEffectSprite(
                                                graphics,
                                                commandAltA + this.segmentOffsets[1],
                                                hitEffectFrame
                                                        - 40
                                                        + this.actorTimer[unitIndex] * 2,
                                                this.actions[unitIndex] - 29,
                                                this.actorDir[unitIndex] - 1
                                        );
                                    } else if (this.difficulty > 3) {
                                        this.drawHealthBar(
                                                graphics, commandAltA + this.segmentOffsets[1], hitEffectFrame - 26, 6, this.actorDir[unitIndex] - 1
                                        );
                                    } else {
                                        this.drawHealthBar(
                                                graphics, commandAltA + this.segmentOffsets[1], hitEffectFrame - 26, 0, this.actorDir[unitIndex] - 1
                                        );
                                    }

                                    // segmentOffsets[0] is the segment count. Segment s is drawn
                                    // at segmentOffsets[s + 1], from the last segment back to the
                                    // first.
                                    for (int segment = this.segmentOffsets[0]; segment > 0; segment--) {
                                        this.drawHealthBar(
                                                graphics, commandAltA + this.segmentOffsets[segment + 1], hitEffectFrame - 26, segment, this.actorDir[unitIndex] - 1
                                        );
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case 10:
                                if (this.actions[unitIndex] < 20) {
                                    // The ground strip is drawn first, so the unit overlaps it.
                                    // Nonzero height selects the narrower strip.
                                    if (this.actorHeight[unitIndex] > 0) {
                                        this.drawItemSprite(graphics, commandAltA, y, 1);
                                    } else {
                                        this.drawItemSprite(graphics, commandAltA, y, 0);
                                    }
                                }

                                if (this.state == 18 && this.actorDelay[0] > 0) {
                                    this.drawSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
                                            this.actions[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                } else {
                                    this.drawSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
                                            this.actions[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                }

                                // In state 18, the two parts placed by bossState are drawn
                                // relative to the scroll: x from bossState[5], y from bossState[7]
                                // lifted by bossState[0].
                                if (this.state == 18) {
                                    if (this.bossState[0] > 0) {
                                        if (this.bossState[8] > 0) {
                                            this.randomRange(-10, 11);
                                            this.randomRange(-3, 4);
                                        } else {
                                            this.drawUnit(
                                                    graphics,
                                                    this.bossState[5] - scrollX - 4,
                                                    this.bossState[7] - 36 - this.bossState[0],
                                                    this.bossState[3],
                                                    0
                                            );
                                            this.drawUnit(
                                                    graphics,
                                                    this.bossState[5] - scrollX + 1,
                                                    this.bossState[7] - 36 - this.bossState[0],
                                                    this.bossState[4],
                                                    0
                                            );
                                        }
                                    }

                                    // cooldowns[0] counts down only while a state-10 unit is drawn
                                    // in state 18, once per such unit per frame.
                                    if (this.cooldowns[0] > 0) {
                                        this.cooldowns[0]--;
                                    }
                                }
                                break;
                            case 20:
                                if (this.state != 30 && this.state != 31) {
                                    // Height alternates 0/1 on every frame outside states 30 and
                                    // 31.
                                    this.actorHeight[unitIndex] = this.frameCounter % 2;
                                }

                                try {
                                    this.drawPlayerSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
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
                                    this.drawPlayerSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
                                            this.actorDelay[unitIndex] % 2,
                                            this.actorDir[unitIndex] - 1
                                    );
                                } catch (Exception e) {
                                }
                                break;
                            case 31:
                            case 32:
                            case 33:
                                // Units in these states are hidden on odd actorDelay values, so
                                // they blink while the delay runs.
                                if (this.actorDelay[unitIndex] % 2 == 0) {
                                    if (this.actorHeight[unitIndex] > 0) {
                                        this.drawItemSprite(graphics, commandAltA, y, 2);
                                        this.drawItemSprite(graphics, commandAltA, y, 2);
                                    } else {
                                        this.drawItemSprite(graphics, commandAltA, y, 1);
                                    }

                                    this.drawAltSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
                                            this.actions[unitIndex],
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
                                        this.drawItemSprite(graphics, commandAltA, y, 1);
                                    } else {
                                        this.drawItemSprite(graphics, commandAltA, y, 0);
                                    }

                                    this.drawSmallSprite(
                                            graphics,
                                            commandAltA,
                                            hitEffectFrame,
                                            this.actions[unitIndex],
                                            this.actorDir[unitIndex] - 1
                                    );
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Hit effects are drawn even for culled units. Each effect is keyed to the action
                // and to the current value of this per-frame countdown.
                if (this.actorHitFlag[unitIndex] > 0) {
                    switch (this.unitAction[unitIndex]) {
                        case 40:
                        case 45:
                            // Drawn only on the countdown's last frame.
                            if (this.actorHitFlag[unitIndex] == 1) {
                                this.drawImageRegion(
                                        graphics,
                                        this.frames[1],
                                        commandAltA
                                                - 41
                                                + 40 * (this.actorDir[0] - 1),
                                        hitEffectFrame - 20,
                                        0,
                                        40 + (this.actorDir[0] - 1) * 6,
                                        42,
                                        6
                                );
                                if (this.actorDir[0] == 1) {
                                    graphics.drawImage(
                                            this.frames[5],
                                            commandAltA + 1 + 10,
                                            hitEffectFrame - 30,
                                            0x14
                                    );
                                } else {
                                    this.drawImageDirect(
                                            this.frames[5], commandAltA + 1 - 8, hitEffectFrame - 30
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
                                this.drawImageDirect(
                                        this.frames[9], commandAltA - 29 + 3, hitEffectFrame - 28
                                );
                                this.drawImageDirect(
                                        this.frames[11], commandAltA - 17, hitEffectFrame - 30
                                );
                            } else {
                                graphics.drawImage(
                                        this.frames[9], commandAltA + 17 + 4, hitEffectFrame - 28, 0x14
                                );
                                graphics.drawImage(
                                        this.frames[11],
                                        commandAltA - 23 + 13 + 4,
                                        hitEffectFrame - 30,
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
                                        this.frames[6], commandAltA + 10, hitEffectFrame - 28, 0x14
                                );
                            } else {
                                this.drawImageDirect(
                                        this.frames[6], commandAltA + 15 - 32, hitEffectFrame - 28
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
                                            commandAltA - 30 + 16,
                                            hitEffectFrame - 32 + 6,
                                            0x14
                                    );
                                    graphics.drawImage(
                                            this.frames[4], commandAltA + 8 + 5, hitEffectFrame - 36 + 6, 0x14
                                    );
                                } else {
                                    this.drawImageDirect(
                                            this.frames[10],
                                            commandAltA - 36 + 16,
                                            hitEffectFrame - 32 + 6
                                    );
                                    this.drawImageDirect(
                                            this.frames[4], commandAltA + 2 - 36, hitEffectFrame - 36 + 6
                                    );
                                }
                            } else if (this.actorDir[unitIndex] == 1) {
                                graphics.drawImage(
                                        this.frames[3], commandAltA + 3 + 6, hitEffectFrame - 31 + 6, 0x14
                                );
                            } else {
                                this.drawImageDirect(
                                        this.frames[3], commandAltA + 3 - 37, hitEffectFrame - 31 + 6
                                );
                            }
                            break;
                        case 54:
                            if (this.actorHitFlag[unitIndex] == 2) {
                                if (this.actorDir[unitIndex] - 1 > 0) {
                                    graphics.drawImage(
                                            this.frames[2], commandAltA - 29 + 7, hitEffectFrame - 45, 0x14
                                    );
                                } else {
                                    this.drawImageDirect(
                                            this.frames[2], commandAltA + 7 - 7, hitEffectFrame - 45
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
                                    this.drawImageDirect(
                                            this.frames[7], commandAltA - 10, hitEffectFrame - 24
                                    );
                                } else {
                                    this.drawImageDirect(
                                            this.frames[8], commandAltA - 10, hitEffectFrame - 24
                                    );
                                }
                            } else {
                                this.randomRange(0, 2);
                                if (effectFrame == 0) {
                                    graphics.drawImage(
                                            this.frames[7], commandAltA - 15, hitEffectFrame - 24, 0x14
                                    );
                                } else {
                                    graphics.drawImage(
                                            this.frames[8], commandAltA - 15, hitEffectFrame - 24, 0x14
                                    );
                                }
                            }
                            break;
                        case 62:
                            this.drawEffectSprite(
                                    graphics,
                                    commandAltA + this.randomRange(-10, 11),
                                    hitEffectFrame - this.actorHitFlag[unitIndex] * 5,
                                    this.actorHitFlag[unitIndex] % 3,
                                    0
                            );
                            break;
                        case 70:
                            // Two mirrored copies fly apart 15 pixels per step and drop half as
                            // much. For example, a flag of 2 gives an offset of 30: one copy at x
                            // + 44, the other at x - 89, both at y - 64.
                            int bombOffset = (4 - this.actorHitFlag[0]) * 15;
                            graphics.drawImage(
                                    this.frames[13],
                                    commandAltA + bombOffset + 14,
                                    hitEffectFrame + bombOffset / 2 - 79,
                                    0x14
                            );
                            this.drawImageDirect(
                                    this.frames[13],
                                    commandAltA - bombOffset - 59,
                                    hitEffectFrame + bombOffset / 2 - 79
                            );
                            break;
                        case 960:
                            this.drawEffectSprite(
                                    graphics,
                                    commandAltA + this.randomRange(-10, 11),
                                    hitEffectFrame - this.randomRange(20, 40),
                                    this.actorHitFlag[unitIndex] % 3,
                                    0
                            );
                            break;
                        default:
                            break;
                    }

                    // The countdown is decremented once per frame after its effect is drawn.
                    this.actorHitFlag[unitIndex]--;
                }
            }
        }

        if (this.actorState[this.enemyCount + 2] > 0 || this.state == 25) {
            // In the fixed-placement mode, each cursorX value 0..5 is paired with one action of
            // unit 0.
            switch (this.cursorX) {
                case 0:
                    if (this.unitAction[0] == 70) {
                        shakeState = 1;
                    }
                    break;
                case 1:
                    if (this.unitAction[0] == 53) {
                        shakeState = 1;
                    }
                    break;
                case 2:
                    if (this.unitAction[0] == 43) {
                        shakeState = 1;
                    }
                    break;
                case 3:
                    if (this.unitAction[0] == 35) {
                        shakeState = 1;
                    }
                    break;
                case 4:
                    if (this.unitAction[0] == 21) {
                        shakeState = 1;
                    }
                    break;
                case 5:
                    if (this.unitAction[0] == 54) {
                        shakeState = 1;
                    }
                    break;
                default:
                    break;
            }

            // In state 7, with cursor 2 or 3, the special slot's unit is drawn 20 pixels left of
            // unit 0. This applies only while its action is not negative.
            if (this.state == 7
                    && (this.cursorX == 2 || this.cursorX == 3)
                    && this.actions[this.enemyCount + 2] >= 0) {
                // No ground strip while the slot's action is 31 or unit 0's action is 43.
                if (this.unitAction[this.enemyCount + 2] != 31
                        && this.unitAction[0] != 43) {
                    if (this.actorHeight[this.enemyCount + 2] > 0) {
                        this.drawItemSprite(graphics, commandAltA - 20, y, 2);
                    } else {
                        this.drawItemSprite(graphics, commandAltA - 20, y, 1);
                    }
                }

                switch (this.unitAction[this.enemyCount + 2]) {
                    case 31:
                        if (this.unitAction[0] == 35) {
                            if (this.actorTimer[0] >= 4) {
                                this.drawAltSprite(graphics, commandAltA, y - 38, 4, 0, true);
                            } else {
                                this.drawAltSprite(graphics, commandAltA - 20, y - 10, 3, 0, true);
                            }
                        } else if (this.actions[0] == 11
                                || this.actorTimer[this.enemyCount + 2] > 18) {
                            this.drawAltSprite(graphics, commandAltA - 20, y, 0, 0, true);
                        } else {
                            this.drawAltSprite(graphics, commandAltA, y - 30, 4, 0, true);
                        }
                        break;
                    case 41:
                    case 42:
                        if (this.actorTimer[this.enemyCount + 2] > 19) {
                            this.drawAltSprite(graphics, commandAltA - 20, y - 10, 3, 0, true);
                        } else {
                            this.drawAltSprite(graphics, commandAltA - 20, y, 4, 0, true);
                        }
                        break;
                    case 45:
                    case 46:
                        if (this.actorTimer[this.enemyCount + 2] > 14) {
                            this.drawAltSprite(graphics, commandAltA, y - 30, 4, 0, true);
                        } else if (this.actorTimer[this.enemyCount + 2] == 14) {
                            this.drawAltSprite(graphics, commandAltA + 15, y - 10, 4, 0, true);
                        } else {
                            this.drawAltSprite(graphics, commandAltA - 20, y - 10, 3, 0, true);
                        }
                        break;
                    case 97:
                        this.drawAltSprite(graphics, commandAltA - 20, y, 4, 0, true);
                        break;
                    default:
                        this.drawAltSprite(
                                graphics,
                                commandAltA - 20,
                                y,
                                this.actions[this.enemyCount + 2],
                                0,
                                true
                        );
                        break;
                }
            }
        }

        if (shakeState != 0) {
            this.randomRange(-10, 11);
            this.randomRange(-3, 4);
        }
    }
}
