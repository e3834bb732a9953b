package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen draws the game through FullCanvas and runs its loop through Runnable. Images are
 * loaded from packed .dat resources, with PNG palettes recoloured per difficulty.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public Scene scene;
    public GameListener gameListener;
    private int counter = 0;
    private int dialogResult = 0;
    public boolean running = true;
    public OrganMech mech;
    private static final int[] costTable;
    private static final int[] mapTable;
    private static final int[] paletteValA;
    private static final int[] paletteValB;
    private static final int[] paletteKeyB;
    private static final int[] paletteValC;
    private static final int[] paletteValD;
    private static final int[] paletteKeyC;
    private static final int[] costTable2;
    private static final int[] paletteValF;
    private static final int[] paletteKeyD;
    private static final int[] paletteValG;
    public Image backImage = null;
    public Image barImage = null;
    private int selectedSlot = 0;
    private int maxCursor = 1;
    private Random random = new Random(System.currentTimeMillis());
    private Image[] bossImages = new Image[5];
    private Image[] fireImages = new Image[5];
    private Image[] effectImages = new Image[6];
    private Image[] frames = new Image[15];
    private Image[] iconImages = new Image[19];
    private Image[] robotImages = new Image[5];
    private Image[] barImages = new Image[5];
    private int state;
    private int gameMode;
    private int difficulty = 0;
    private int enemyCount = 0;
    private int loadProgress = 0;
    private int crcReady = 0;
    private int[] slotIndex = new int[2];
    private int[] bestScores = new int[4];
    private int[] baseStats = new int[5];
    private int[] itemCounts = new int[10];
    private int[] damageTable = new int[11];
    private int[] scoreDigits = new int[9];
    private int[] actorState = new int[10];
    private long[] crcTable = new long[256];
    private String emptyText = "";
    public boolean paused;
    public static final String[] labels2;
    public int[] keyBuffer = { -1, -1, -1, -1, -1 };
    public int frame = 0;

    private int resolveOutcome() {
        int count = 0;
        // Counting starts at index 1, so actorState[0] is never counted.
        for (int i = 1; i < this.enemyCount; i++) {
            if (this.actorState[i] != 0) {
                count += 1;
            }
        }
        // Returns 0 only in mode 10 with difficulty % 3 != 2, or in mode 20, when scoreDigits[0]
        // is below the count. Every other case returns 31 + difficulty, for example 33 at
        // difficulty 2.
        if (((this.gameMode == 10) && (this.difficulty % 3 != 2))
                || this.gameMode == 20) {
            if (this.scoreDigits[0] < count) {
                return 0;
            }
        }
        return 31 + this.difficulty;
    }

    private void computeLimits() {
        this.damageTable[10] = 0;
        this.damageTable[3] = 40 + this.itemCounts[3] * 10;
        this.damageTable[4] = 60 + this.itemCounts[4] * 12;
        this.damageTable[5] = 80 + this.itemCounts[5] * 25;
        // Integer division rounds down: one item gives (30 + 15) / 2 = 22.
        this.damageTable[6] = (30 + this.itemCounts[6] * 15) / 2;
        this.damageTable[7] = 35 + this.itemCounts[7] * 25;
        this.damageTable[8] = 10 + this.bestScores[0] * 2;
        this.damageTable[9] = this.damageTable[4] / 2;
        // damageTable[10] is the sum of entries 3..6. With all itemCounts at zero this is 40 + 60
        // + 80 + 15 = 195.
        for (int i = 3; i < 7; i++) {
            this.damageTable[10] = this.damageTable[10] + this.damageTable[i];
        }
        this.itemCounts[9] = 1;
        this.itemCounts[8] = 0;
        // itemCounts[9] serves as the loop counter, so itemCounts[8] becomes the sum of
        // itemCounts[1..7] and itemCounts[9] is left at 8.
        for (this.itemCounts[9] = 1; this.itemCounts[9] < 8; this.itemCounts[9] += 1) {
            this.itemCounts[8] = this.itemCounts[8] + this.itemCounts[this.itemCounts[9]];
        }
    }

    private void initStats() {
        // costTable is indexed by bestScores[0] - 1, so bestScores[0] must be 1..49 here; 50 or
        // more gives 9999.
        if (this.bestScores[0] < 50) {
            this.bestScores[2] = costTable[this.bestScores[0] - 1];
        } else {
            this.bestScores[2] = 9999;
        }
        this.baseStats[0] = (1000 + this.itemCounts[1] * 200);
        this.baseStats[2] = (1000 + this.itemCounts[2] * 200);
        computeLimits();
    }

    // Splits the text up to its '&' marker into lines no wider than maxWidth, each ended by '&',
    // and pads the last page with blank lines; returns the number of lines
    private int wrapText(String text, boolean indent, int maxWidth) {
        int lineCount = 0;
        int pos = 0;
        int linesPerPage = 7;
        int done = 0;
        // State 16 uses 5 lines per page; every other state uses 7.
        if (this.state == 16) {
            linesPerPage = 5;
        }
        String padded;
        if (indent) {
            padded = new StringBuffer().append("  ").append(text).append(" ").toString();
        } else {
            padded = new StringBuffer().append(text).append(" ").toString();
        }
        this.emptyText = "";
        do {
            int line = 0;
            while (line < linesPerPage) {
                String str = "";
                while (true) {
                    int lineEnd = pos;
                    // The text must contain '&', or charAt runs past the end and throws.
                    char c = padded.charAt(pos++);
                    if (c == '&') {
                        done = 1;
                        break;
                    }
                    if (Font.getFont(0, 0, 8).stringWidth(new StringBuffer().append(str).append(c).toString()) <= maxWidth) {
                        str = new StringBuffer().append(str).append(c).toString();
                        continue;
                    }
                    // full-width comma and full stop stay on the line they end
                    if (c == '\uff0c' || c == '\u3002') {
                        str = new StringBuffer().append(str).append(c).toString();
                        lineEnd++;
                    }
                    // The character that did not fit is not consumed; it starts the next line.
                    pos = lineEnd;
                    break;
                }
                // A line holding only a single space is stored but not counted.
                if (!str.equals(" ")) {
                    lineCount += 1;
                }
                this.emptyText = new StringBuffer().append(this.emptyText).append(str).append("&").toString();
                if (done == 0) {
                    line++;
                    continue;
                }
                // Pads the last page to a full page of lines. When lineCount is already a multiple
                // of linesPerPage, a whole blank page is added. With 9 lines and 7 per page, 5
                // blank lines are added.
                for (int i = 0; i < linesPerPage - lineCount % linesPerPage; i++) {
                    this.emptyText = new StringBuffer().append(this.emptyText).append(" &").toString();
                }
                break;
            }
        } while (done == 0);
        return lineCount;
    }

    private int randomRange(int low, int high) {
        // Returns a value from low to high - 1. high must be greater than low, since high == low
        // divides by zero.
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

    /**
     * Big-endian; masking with 0xFF undoes the sign extension of each byte.
     */
    private static int readInt(int offset, byte[] data) {
        return
                (data[(0 + offset)] & 0xFF) << 24 | (data[(1 + offset)] & 0xFF) << 16 | (data[(2 + offset)] & 0xFF) << 8 | data[(3 + offset)] & 0xFF;
    }

    private static void writeInt(int offset, byte[] data, int value) {
        data[(0 + offset)] = ((byte) (value >> 24 & 0xFF));
        data[(1 + offset)] = ((byte) (value >> 16 & 0xFF));
        data[(2 + offset)] = ((byte) (value >> 8 & 0xFF));
        data[(3 + offset)] = ((byte) (value >> 0 & 0xFF));
    }

    private static Image createImage(byte[] data, int length) {
        try {
            return Image.createImage(data, 0, length);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Channel 0 is red, 1 green and 2 blue of a 0xRRGGBB colour; any other channel gives 0.
     */
    private static byte channelByte(int color, int channel) {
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
        // Colour type sits at byte 25 of a PNG, after the signature and the IHDR fields; only type
        // 3 (indexed) has a PLTE palette to edit.
        if (data[25] != 3) {
            return null;
        }
        for (int i = 25; i < data.length; i++) {
            if ((data[i] == 80) && (data[(i + 1)] == 76) && (data[(i + 2)] == 84) && (data[(i + 3)] == 69)) {
                plteStart = i;
                break;
            }
        }
        // Only the lowest byte of the big-endian chunk length is read. The 4 added bytes are the
        // chunk type, which the CRC covers along with the data. A 16-colour palette has length 48,
        // giving chunkLength 52.
        int chunkLength = 4 + data[(plteStart - 1)];
        byte[] plteData = new byte[chunkLength];
        for (int i = 0; i < plteData.length; i++) {
            plteData[i] = data[(plteStart + i)];
        }
        for (int i = plteStart + 4; i < plteStart + chunkLength; i += 3) {
            for (int j = 0; j < fromColors.length; j++) {
                if ((data[i] == channelByte(fromColors[j], 0)) && (data[(i + 1)] == channelByte(fromColors[j], 1)) && (data[(i + 2)] == channelByte(fromColors[j], 2))) {
                    int ofs = i - plteStart;
                    byte b1 = channelByte(toColors[j], 0);
                    byte b2 = channelByte(toColors[j], 1);
                    byte b3 = channelByte(toColors[j], 2);
                    plteData[ofs] = b1;
                    // The palette is edited in data itself, so any later call on the same array
                    // starts from the colours written here.
                    data[(plteStart + ofs)] = b1;
                    plteData[(ofs + 1)] = b2;
                    data[(plteStart + ofs + 1)] = b2;
                    plteData[(ofs + 2)] = b3;
                    data[(plteStart + ofs + 2)] = b3;
                    // Ending the inner loop means the first matching fromColors entry wins.
                    // Otherwise the colour just written could match a later fromColors entry and
                    // be replaced again.
                    j = fromColors.length + 1;
                }
            }
        }
        // The CRC field follows the chunk data directly, so it starts chunkLength bytes after the
        // type.
        int crcPos = plteStart + chunkLength;
        long l1 = crc32(plteData, plteData.length);
        data[(crcPos + 0)] = ((byte) (int) ((l1 & ~0xFFFFFFL) >> 24));
        data[(crcPos + 1)] = ((byte) (int) ((l1 & 0xFF0000L) >> 16));
        data[(crcPos + 2)] = ((byte) (int) ((l1 & 0xFF00L) >> 8));
        data[(crcPos + 3)] = ((byte) (int) (l1 & 0xFFL));
        return Image.createImage(data, 0, length);
    }

    private long crc32(byte[] data, int length) {
        // The table is built once, on the first call, and kept for every later call.
        if (this.crcReady == 0) {
            for (int i = 0; i < 256; i++) {
                long l3 = i;
                for (int j = 0; j < 8; j++) {
                    if ((int) (l3 & 1L) != 0) {
                        l3 = 0xEDB88320L ^ l3 >> 1;
                    } else {
                        l3 >>= 1;
                    }
                }
                this.crcTable[i] = l3;
            }
            this.crcReady = 1;
        }
        long l2 = 4294967295L;
        for (int j = 0; j < length; j++) {
            // Masking with 0xFF keeps only the low byte, so sign extension of the byte in data[j]
            // has no effect.
            l2 = this.crcTable[((int) (l2 ^ data[j]) & 0xFF)] ^ l2 >> 8;
        }
        return l2 ^ 0xFFFFFFFFL;
    }

    private void loadImages(int stage) {
        freeImages();
        // Any exception ends loading silently and leaves the remaining slots null.
        try {
            InputStream stream = null;
            byte[] lenBuf = new byte[4];
            switch (stage) {
                case 1:
                    stream = getClass().getResourceAsStream("/res/Organ_Soldier.dat");
                    for (int i = 0; i < 5; i++) {
                        // Each .dat file is a run of records, each a 4-byte big-endian length
                        // followed by that many image bytes. Records must be read in file order
                        // and in the counts shown, or later reads land mid-record.
                        stream.read(lenBuf);
                        byte[] data = new byte[readInt(0, lenBuf)];
                        stream.read(data);
                        this.barImages[i] = recolorImage(data, data.length, paletteKeyB, paletteValC);
                    }
                    break;
                case 2:
                    stream = getClass().getResourceAsStream("/res/Organ_Super.dat");
                    for (int i = 0; i < 19; i++) {
                        stream.read(lenBuf);
                        byte[] data = new byte[readInt(0, lenBuf)];
                        stream.read(data);
                        this.iconImages[i] = createImage(data, data.length);
                        this.loadProgress += 1;
                        repaint();
                    }
                    stream.close();
                    System.gc();
                    if (this.difficulty < 3) {
                        stream = getClass().getResourceAsStream("/res/Organ_Soldier.dat");
                        for (int i = 0; i < 5; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.difficulty == 1) {
                                this.barImages[i] = createImage(data, data.length);
                            } else if (this.difficulty == 0) {
                                this.barImages[i] = recolorImage(data, data.length, paletteKeyB, paletteValC);
                            } else if (this.difficulty == 2) {
                                this.barImages[i] = recolorImage(data, data.length, paletteKeyB, paletteValD);
                            }
                        }
                    } else {
                        stream = getClass().getResourceAsStream("/res/Organ_Robot.dat");
                        for (int i = 0; i < 5; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.difficulty == 3) {
                                this.robotImages[i] = createImage(data, data.length);
                            } else if (this.difficulty == 4) {
                                this.robotImages[i] = recolorImage(data, data.length, paletteKeyC, paletteValF);
                            } else if (this.difficulty == 5) {
                                this.robotImages[i] = recolorImage(data, data.length, paletteKeyC, costTable2);
                            }
                        }
                    }
                    if (this.difficulty == 1) {
                        stream.close();
                        System.gc();
                        // Fire and Fire1 fill fireImages 2 and 3, Spark fills 0 and 1, and Vulcan
                        // fills 4.
                        stream = getClass().getResourceAsStream("/res/Organ_Fire.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.difficulty == 1) {
                                this.fireImages[(2 + i)] = createImage(data, data.length);
                            } else {
                                this.fireImages[(2 + i)] = recolorImage(data, data.length, paletteKeyD, paletteValG);
                            }
                        }
                    }
                    if (this.difficulty == 2) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Fire1.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.difficulty == 2) {
                                this.fireImages[(2 + i)] = createImage(data, data.length);
                            } else {
                                this.fireImages[(2 + i)] = recolorImage(data, data.length, paletteKeyD, paletteValG);
                            }
                        }
                    }
                    if ((this.difficulty == 3) || (this.difficulty == 4)) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Spark.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            if (this.difficulty == 4) {
                                this.fireImages[i] = createImage(data, data.length);
                            } else {
                                this.fireImages[i] = recolorImage(data, data.length, paletteKeyD, paletteValG);
                            }
                        }
                    }
                    if (this.difficulty == 1) {
                        stream.close();
                        System.gc();
                        stream = getClass().getResourceAsStream("/res/Organ_Boss.dat");
                        for (int i = 0; i < 2; i++) {
                            stream.read(lenBuf);
                            byte[] data = new byte[readInt(0, lenBuf)];
                            stream.read(data);
                            this.bossImages[i] = createImage(data, data.length);
                            if (i == 0) {
                                // Each of these calls starts from the palette the previous call
                                // left in data, because recolorImage edits data in place.
                                this.bossImages[3] = recolorImage(data, data.length, mapTable, paletteValA);
                                this.bossImages[4] = recolorImage(data, data.length, mapTable, paletteValA);
                                this.bossImages[1] = recolorImage(data, data.length, mapTable, paletteValA);
                                this.bossImages[0] = recolorImage(data, data.length, mapTable, paletteValA);
                            }
                        }
                    }
                    if (this.difficulty == 5) {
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
                                this.bossImages[3] = recolorImage(data, data.length, mapTable, paletteValB);
                                this.bossImages[4] = recolorImage(data, data.length, mapTable, paletteValB);
                                this.bossImages[1] = recolorImage(data, data.length, mapTable, paletteValB);
                                this.bossImages[0] = recolorImage(data, data.length, mapTable, paletteValB);
                            }
                        }
                    }
                    break;
            }
            // This closes whichever stream was opened last; each branch above closes the previous
            // stream before opening another.
            stream.close();

            System.gc();
        } catch (Exception e) {
        }
    }

    private void freeImages() {
        System.gc();
        for (int i = 0; i < 5; i++) {
            // bossImages[2] is never cleared here; every other slot of the five arrays is.
            if (i != 2) {
                this.bossImages[i] = null;
                System.gc();
            }
            if (i != 3) {
                System.gc();
            }
            this.robotImages[i] = null;
            System.gc();
            this.barImages[i] = null;
            System.gc();
            this.fireImages[i] = null;
            System.gc();
        }
    }

    private void loadTitleImages() {
        byte[] lenBuf = new byte[4];
        // Five early progress ticks with short sleeps let the progress display repaint before the
        // file is read.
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
            // The file holds 22 records. Records 0..12 go to frames[1..13], 13..17 to
            // effectImages[0..4], and 19 to barImage. Records 18, 20 and 21 are read only so the
            // stream moves past them.
            for (int j = 0; j < 22; j++) {
                stream.read(lenBuf);
                byte[] data = new byte[readInt(0, lenBuf)];
                stream.read(data);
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
        // A missing resource gives a null stream; the exception from closing it is swallowed.
        InputStream stream = getClass().getResourceAsStream(path);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            stream.close();
            System.gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    private void selectSlot(int key) {
        // Key codes 49..53 are the digits '1'..'5'. A slot is taken only when its keyBuffer entry
        // is 0 or more.
        if ((key >= 49) && (key <= 53) && (this.keyBuffer[(key - 49)] >= 0)) {
            this.selectedSlot = (key - 49);
            preloadResource(labels2[this.keyBuffer[(key - 49)]]);
            // Choosing slot 3 or 4 raises maxCursor by one.
            if (this.selectedSlot > 2) {
                this.maxCursor += 1;
            }
            initGame();
        }
    }

    private void initLanguages() {
        // keyBuffer holds 5 entries, so frame must be 0 on entry; it is 5 afterwards.
        for (int i = 0; i < 5; i++) {
            this.keyBuffer[this.frame] = i;
            this.frame += 1;
        }
        if (this.frame == 1) {
            preloadResource(labels2[this.keyBuffer[0]]);
        }
    }

    private void paintLanguageMenu(Graphics g) {
        String[] names = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};
        clearStatusArea(g);
        int j = 0;
        g.setColor(3947580);
        g.fillArc(22, 14, 84, 84, 180, 180);
        g.fillRect(12, 46, 20, 10);
        g.fillRect(96, 46, 20, 10);
        g.fillArc(47, 31, 12, 15, 360, 360);
        g.fillArc(71, 31, 12, 15, 360, 360);
        g.setColor(0);
        g.fillArc(32, 24, 64, 64, 180, 180);
        // The shift applies to the whole difference, which centres the list in 128 pixels. With a
        // 12-pixel font and 5 entries, j = (128 - 70) >> 1 = 29.
        j = 128 - (Font.getFont(0,0,0).getHeight() + 2) * this.frame >> 1;
        g.setColor(16777215);
        g.setFont(Font.getFont(0,1,0));
        for (int i = 0; i < this.frame; i++) {
            // Every entry is placed from the width of "2.Deutsch", so all entries share one left
            // edge. Anchor 20 is TOP | LEFT.
            g.drawString(new StringBuffer().append(i + 1).append(".").append(names[this.keyBuffer[i]]).toString(), 128 - Font.getFont(0, 1, 0).stringWidth("2.Deutsch") >> 1, j + i * (Font.getFont(0, 1, 0).getHeight() + 2), 20);
        }
    }

    public static void refreshView(GameCanvas gc) {
        gc.sendSms();
    }

    public static void setTick(GameCanvas gc, int value) {
        gc.dialogResult = value;
    }
}
