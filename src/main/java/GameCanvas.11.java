import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static int boxX;
    static int baseY;
    static int boxWidth;
    static int boxHeight;
    static int centerX;
    static int centerY;
    static int screenWidth;
    static int screenHeight;
    static int[] animFrames;
    static int[] valueTable;
    static int[] indexTable;
    static int[] sizeTable;
    static int[] backgroundImageIds;
    static int stateTimer;
    static int animTick;
    static int cursor2;
    /**
     * Scratch value overwritten by drawFrame, the sliders and drawDialog; it carries nothing
     * between calls.
     */
    static int coord;
    static boolean initialized;
    static boolean nightMode;
    static byte phase;
    static byte gameState;
    static byte baseSpeedCap;
    static byte subState;
    /**
     * Current page, kept within 0..cursorMode by nextPage and previousPage.
     */
    static byte helpPage;
    /**
     * Page last drawn; -1 forces the next draw.
     */
    static byte lastIndex;
    static byte listPage;
    static byte cursorMode;
    static byte maxScroll;
    static boolean flipped;
    static int[] stageCounts;
    static byte blinkPhase;
    static int holdTime;
    static int[] codeDigits;
    byte loginStage;
    static byte difficulty;
    static int pendingFood;
    static int lifeValue;
    static int coinValue;
    static int energyValue;
    static int bonusValue;
    static int levelValue;
    static String messageText;
    String[] descLines;
    static byte messageType;
    static String nameText2;
    static String titleText;
    static String bodyText;
    static String footerText;
    static char inputMode;
    static int inputCount;
    static int inputIndex;
    static byte inputType;
    static String[] labelArray;
    static String[] labelsA;
    static String[] choiceArray;
    static int[] choiceValues;
    static char[] charBuffer2;
    static int[] itemCounts;
    static String[] itemNames;
    static String[] itemLabels;
    static String[] itemDescriptions;
    static int[] itemValues;
    static char[] itemChars;
    static int[] itemStates;
    static String[] helpTexts;
    static int[] itemCosts;
    static int[] itemLevels;
    static String[] itemIcons;
    static String[] itemKeys;
    static char[] itemGlyphs;
    static String[] buttonTexts;
    static int[] itemOrder;
    static int[] itemFlags;
    static String[] itemLabels2;
    static String[] itemTexts;
    static char[] itemBuffer;
    static char confirmMode;
    static String statusText2;
    static int frameTick;
    static char[] keyChars;
    static int[] statBuffer;
    static int sampleCount;
    static int periodScore;
    static String tipText;
    static String helpText;
    static int helpIndex;
    static int helpCount;
    static int helpValue;
    static int eventValue;
    static int eventCount;
    static int eventIndex;
    static int eventFlag;
    static int eventTimer;
    static int eventLevel;
    static short eventShort;
    static byte actionType;
    static byte actionState;
    static byte feelType;
    static byte effectId;
    static byte effectValue;
    static byte effectFlag;
    static byte dayPhase;
    static byte animFrame;
    static byte animCount;
    static byte animSpeed;
    static byte bodyIndex;
    static short[] shortValues;
    static int recordValue;
    static String entryName;
    static int[] frameIndices;
    static String[] recordNames;
    static char[] recordChars;
    static byte recordFlag;
    static byte faceByte;
    static int[] recordScores;
    static String[] recordLabels;
    static char[] recordBuffer;
    static short recordShort;
    static byte[] saveData;
    static byte moodLevel;
    static int counter2;
    static String saveText;
    static Image[] backgroundImages;
    static Image[] bobImages;
    static Image[] backgroundImages2;
    static Image[] uiImages;
    static Image[] iconImages;
    static Image[] spriteImages;
    static Image[] borderImages;
    static Image helpImage;
    ItemList feelHandler;
    static Vector wrappedLines;
    static SaveStore saveManager;
    static TextLoader textLoader;
    static boolean paused;
    private int lastTick;
    static int helpMode;

    static void drawFrame(Graphics g, int x, int y, int width, int height,
                          byte type, int scheme, boolean selected, boolean blink) {
        int color1 = 0;
        int color2 = 0;
        int color3 = 0;
        int color4 = 0;
        switch (type) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 5: // '\005'
            case 6: // '\006'
            case 13: // '\r'
            case 14: // '\016'
            case 22: // '\026'
                // Listed types force their own size and ignore the width and height arguments; any
                // other type keeps the arguments. type also indexes borderImages, so it must lie
                // within that array.
                width = 23;
                height = 14;
                break;

            case 4: // '\004'
            case 10: // '\n'
                width = 36;
                height = 14;
                break;

            case 8: // '\b'
            case 19: // '\023'
                width = 44;
                height = 14;
                break;

            case 11: // '\013'
                width = 25;
                height = 14;
                // falls through to the 30x14 size

            case 15: // '\017'
            case 17: // '\021'
                width = 30;
                height = 14;
                break;

            case 12: // '\f'
                width = 28;
                height = 14;
                break;

            case 16: // '\020'
                width = 22;
                height = 14;
                break;

            case 18: // '\022'
                width = 33;
                height = 14;
                break;

            case 20: // '\024'
            case 21: // '\025'
                width = 35;
                height = 15;
                break;
        }
        Image border = null;
        int interval = 10;
        // While blinking, the first 5 ticks of every 10 use the highlight colors and the other 5
        // fall back to the scheme colors.
        if (blink && animTick % interval < interval / 2) {
            color1 = 27904;
            color2 = 14417664;
            color3 = 16777215;
            color4 = 9624320;
        } else {
            switch (scheme) {
                default:
                    break;

                case 0: // '\0'
                    color1 = 2387200;
                    color2 = 14417664;
                    color3 = 16777215;
                    color4 = 7190101;
                    break;

                case 1: // '\001'
                    color1 = 9380000;
                    color2 = 16749311;
                    color3 = 16777215; // 0xffffff
                    color4 = 16730623;
                    break;

                case 2: // '\002'
                    color1 = 18336; // 0x47a0
                    color2 = 9615103;
                    color3 = 16777215; // 0xffffff
                    color4 = 7181055;
                    break;
            }
        }
        border = borderImages[type];
        int top = y;
        int left = x + 1;
        int right = x + width - 2;
        // Edge lines stop one pixel short of each end, leaving the four corner pixels undrawn.
        GfxUtil.drawLineColored(g, left, top, right, y, color1);
        top = y + 1;
        left = x;
        int bottom = y + height - 2;
        GfxUtil.drawLineColored(g, x, top, x, bottom, color1);
        left = x + width - 1;
        top = y + 1;
        GfxUtil.drawLineColored(g, left, top, x + width - 1, y + height - 2, color1);
        top = y + height - 1;
        left = x + 1;
        right = x + width - 2;
        GfxUtil.drawLineColored(g, left, top, right, y + height - 1, color1);
        // Raised look: color3 on the top and left edges, color4 on the bottom and right.
        if (selected) {
            int l = x + 1;
            int r = x + width - 2;
            GfxUtil.drawLineColored(g, l, y + 1, r, y + 1, color3);
            top = y + 1;
            left = x + 1;
            bottom = y + height - 2;
            GfxUtil.drawLineColored(g, left, top, x + 1, bottom, color3);
            left = x + width - 2;
            top = y + 1;
            GfxUtil.drawLineColored(g, left, top, x + width - 2, y + height - 2, color4);
            top = y + height - 2;
            left = x + 1;
            GfxUtil.drawLineColored(g, x + 1, y + height - 2, x + width - 2, y + height - 2, color4);
            coord = 0;
        } else {
            // The pressed look uses fixed colors, overriding both the scheme and the blink colors,
            // and swaps the edge colors.
            color1 = 27904;
            color2 = 14417664;
            color3 = 16777215;
            color4 = 9624320;
            int l = x + 1;
            int r = x + width - 2;
            GfxUtil.drawLineColored(g, l, y + 1, r, y + 1, color4);
            top = y + 1;
            left = x + 1;
            bottom = y + height - 2;
            GfxUtil.drawLineColored(g, left, top, x + 1, bottom, color4);
            left = x + width - 2;
            top = y + 1;
            GfxUtil.drawLineColored(g, left, top, x + width - 2, y + height - 2, color3);
            top = y + height - 2;
            left = x + 1;
            GfxUtil.drawLineColored(g, x + 1, y + height - 2, x + width - 2, y + height - 2, color3);
            // pressed look: the icon is shifted by one pixel
            coord = 1;
        }
        // The fill starts inside the two-pixel border; the image is centred on the box plus the
        // pressed offset held in coord.
        GfxUtil.fillRectColored(g, x + 2, y + 2, width - 4, height - 4, color2);
        GfxUtil.drawImageClipped(g, border, x + width / 2 + coord, y + height / 2 + coord, 3);
        GfxUtil.expandBounds(x, y, width + 1, height + 1);
    }

    public static void drawSlider(Graphics g, int x, int y, int height) {
        GfxUtil.fillRectColored(g, x + 1, y, 7, height, 4830975);
        GfxUtil.fillRectColored(g, x, y, 1, 1, 28159);
        GfxUtil.fillRectColored(g, x, y + 1, 1, height - 1, 7274495);
        GfxUtil.fillRectColored(g, x + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, x + 5, y + 1, 1, height - 2, 7208959);
        // thumb position in proportion to the current page
        if (helpPage > 0) {
            // The thumb travels from y on page 0 to y + height - 11 on the last page. With height
            // 100, helpPage 2 and cursorMode 4 it gives 89 * 100 * 2 / 4 / 100 = 44, so the thumb
            // sits at y + 44. cursorMode must be above zero whenever helpPage is, or this divides
            // by zero; nextPage keeps helpPage within 0..cursorMode.
            coord = y + (height - 11) * 100 * helpPage / cursorMode / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], x + 2, coord, 20);
    }

    public static void drawSliderAlt(Graphics g, int x, int y, int height) {
        int base = x - 3;
        GfxUtil.fillRectColored(g, base + 1, y, 7, height, 11955711);
        GfxUtil.fillRectColored(g, base, y, 1, 1, 11955711);
        GfxUtil.fillRectColored(g, base, y + 1, 1, height - 1, 219002879);
        GfxUtil.fillRectColored(g, base + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, base + 5, y + 1, 1, height - 2, 13678591);
        if (helpPage > 0) {
            coord = y + (height - 11) * 100 * helpPage / cursorMode / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], base + 2, coord, 20);
    }

    public static void drawBar(Graphics g, int x, int y, int height) {
        GfxUtil.fillRectColored(g, x + 1, y, 7, height, 11955711);
        GfxUtil.fillRectColored(g, x, y, 1, 1, 11955711);
        GfxUtil.fillRectColored(g, x, y + 1, 1, height - 1, 13678591);
        GfxUtil.fillRectColored(g, x + 4, y, 2, height, 0);
        GfxUtil.fillRectColored(g, x + 5, y + 1, 1, height - 2, 13678591);
        if (listPage > 0) {
            // Same thumb formula driven by listPage over maxScroll, so maxScroll must be positive
            // whenever listPage is.
            coord = y + (height - 11) * 100 * listPage / maxScroll / 100;
        } else {
            coord = y;
        }
        GfxUtil.drawImageClipped(g, uiImages[29], x + 2, coord, 20);
    }

    synchronized void drawDialog(Graphics g, String title) {
        boxX = 6;
        baseY = 25;
        // Other drawing reads these box statics, so drawDialog must run before it. boxHeight is
        // screenHeight - 45, while the filled panel below is one pixel taller.
        boxWidth = screenWidth - 12;
        boxHeight = screenHeight - 22 - 15 - 8;
        GfxUtil.setFullClip(g);
        GfxUtil.resetBounds();
        GfxUtil.drawShapes(g, 0, 0, backgroundImageIds);
        GfxUtil.drawOutlinedText(g, title, centerX, 5, 17, (byte) 1, 11927637, 16776960);
        // Title ornaments appear only when the title plus 20 pixels fits the screen width; coord
        // holds the title width here.
        if ((coord = Font.getDefaultFont().stringWidth(title)) + 20 < screenWidth) {
            GfxUtil.drawImageClipped(g, uiImages[28], centerX - coord / 2 - 2, 8, 24);
            GfxUtil.drawImageClipped(g, uiImages[28], centerX + coord / 2 + 2, 8, 20);
        }
        GfxUtil.setClipRect(g, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7);
        GfxUtil.fillRectColored(g, 6, 25, screenWidth - 12, screenHeight - 22 - 15 - 7, 7208959);
        GfxUtil.drawImageClipped(g, uiImages[39], boxX + screenWidth / 10, baseY + screenHeight / 10, 20);
        GfxUtil.drawImageClipped(g, uiImages[39], boxX + boxWidth - screenWidth / 10,
                baseY + boxHeight - screenHeight / 10, 40);
        GfxUtil.setFullClip(g);
    }

    // Korean final-consonant check on the last character of the text
    public static boolean hasFinalConsonant(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return false;
        }
        char last = trimmed.charAt(trimmed.length() - 1);
        // Hangul syllables start at 44032 and come in runs of 28, so the remainder is the
        // final-consonant index and 0 means none. For example, 44033 gives 1 and returns true.
        // Java's % keeps the sign of the dividend, so digits and the Latin letters below give a
        // negative remainder and reach the checks further down.
        int finalIndex = (last - 44032) % 28;
        if (finalIndex > 0) {
            return true;
        }
        if (finalIndex == 0) {
            return false;
        }
        // Digits 0, 1, 3, 6, 7 and 8 count as ending in a final consonant; the other digits do
        // not.
        if (last >= '0' && last <= '9') {
            switch (last - '0') {
                case 0:
                case 1:
                case 3:
                case 6:
                case 7:
                case 8:
                    return true;
                default:
                    return false;
            }
        }
        // Of Latin letters only lowercase l, m, n and r count; any other character returns false.
        switch (last) {
            case 'l':
            case 'm':
            case 'n':
            case 'r':
                return true;
            default:
                return false;
        }
    }

    // picks the suffix for the given form by whether the word ends in a final consonant
    public static String appendParticle(String text, int form) {
        // Null or empty text gives an empty result. Text of only spaces passes these checks and is
        // trimmed to empty below.
        if (text == null) {
            return "";
        }
        if (text.length() == 0) {
            return "";
        }
        String trimmed = text.trim();
        boolean hasFinal = hasFinalConsonant(trimmed);
        switch (form) {
            case 0:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            case 1:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            case 2:
                if (hasFinal) {
                    return new StringBuffer().append(trimmed).append("").toString();
                }
                return new StringBuffer().append(trimmed).append("").toString();
            default:
                // Unknown forms return the trimmed text with nothing added.
                return trimmed;
        }
    }

    /**
     * Returns the session fields to their starting values; the image arrays set to null here are
     * dropped before System.gc is requested.
     */
    void reset() {
        initialized = false;
        phase = 1;
        stageCounts = (int[]) null;
        blinkPhase = -1;
        difficulty = 1;
        pendingFood = 0;
        lifeValue = 0;
        coinValue = 0;
        energyValue = 0;
        bonusValue = 0;
        levelValue = 0;
        messageText = null;
        descLines = (String[]) null;
        messageType = 0;
        nameText2 = null;
        titleText = null;
        bodyText = null;
        footerText = null;
        inputMode = 'N';
        inputCount = 0;
        inputIndex = 0;
        inputType = 0;
        labelArray = (String[]) null;
        labelsA = (String[]) null;
        choiceArray = (String[]) null;
        choiceValues = null;
        charBuffer2 = null;
        itemCounts = null;
        itemNames = (String[]) null;
        itemLabels = (String[]) null;
        itemDescriptions = (String[]) null;
        itemValues = null;
        itemChars = null;
        itemStates = null;
        helpTexts = (String[]) null;
        itemCosts = null;
        itemLevels = null;
        itemIcons = (String[]) null;
        itemKeys = (String[]) null;
        itemGlyphs = null;
        buttonTexts = (String[]) null;
        itemOrder = null;
        itemFlags = null;
        itemLabels2 = (String[]) null;
        itemTexts = (String[]) null;
        itemBuffer = null;
        confirmMode = 'N';
        statusText2 = null;
        frameTick = 0;
        statBuffer = null;
        sampleCount = 0;
        periodScore = 0;
        tipText = null;
        helpText = null;
        helpIndex = 0;
        helpCount = 0;
        helpValue = 0;
        eventValue = 0;
        eventCount = 0;
        eventIndex = 0;
        eventFlag = 0;
        eventTimer = 0;
        eventLevel = 0;
        eventShort = 0;
        actionType = 0;
        actionState = 0;
        feelType = 0;
        effectId = 0;
        effectValue = 0;
        effectFlag = 0;
        dayPhase = 0;
        animFrame = 0;
        animCount = 0;
        animSpeed = 0;
        bodyIndex = 0;
        recordValue = 0;
        frameIndices = (int[]) null;
        recordNames = (String[]) null;
        recordChars = null;
        recordFlag = 0;
        faceByte = 0;
        recordScores = (int[]) null;
        recordLabels = (String[]) null;
        recordBuffer = null;
        recordShort = 0;
        saveData = (byte[]) null;
        moodLevel = 0;
        counter2 = 0;
        saveText = null;
        loginStage = 0;
        backgroundImages2 = (Image[]) null;
        bobImages = (Image[]) null;

        // codeDigits is zeroed in place rather than released, so it must already exist when reset
        // runs.
        for (int i = 0; i < codeDigits.length; i++)
            codeDigits[i] = 0;

        saveManager.saveSecondRecord();
        System.gc();
    }

    void saveState() {
        saveManager.saveSomeRecords();
    }

    void drawWrappedPage(Graphics g, int x, int y, int width, int height, int color) {
        int size = wrappedLines.size();
        // height must be at least one line high, otherwise linesPerPage is 0 and the divisions
        // below fail.
        int linesPerPage = height / GfxUtil.lineHeight;
        // maxScroll ends up as the last page index. 10 lines at 5 per page give 2, then 1 after
        // the exact-fit correction below, and 11 lines give 2. With no lines it becomes -1.
        maxScroll = (byte) (size / linesPerPage);
        int first = listPage * linesPerPage;
        int end = first + linesPerPage > size ? size : first + linesPerPage;
        if (size % linesPerPage == 0) {
            maxScroll--;
        }
        for (int line = first; line < end; line++) {
            // Rows are spaced lineHeight + 1 apart, while the page count uses lineHeight alone.
            GfxUtil.drawTextColored(g, (String) wrappedLines.elementAt(line), x,
                    y + (GfxUtil.lineHeight + 1) * (line % linesPerPage), 20, color);
        }
    }

    // splits text into lines no wider than maxWidth; '|' forces a line break
    static int wrapText(String text, int maxWidth) {
        wrappedLines.removeAllElements();
        int start = 0;
        // Starts at end = 2, so text shorter than two characters adds no lines and the method
        // returns 0. Breaking is per character, so a long word is split wherever it stops fitting.
        for (int end = 2; end <= text.length(); end++) {
            String part = text.substring(start, end);
            if (Font.getDefaultFont().stringWidth(part) > maxWidth) {
                wrappedLines.addElement(text.substring(start, end - 1));
                // Steps back so the character that overflowed begins the next line; a space at the
                // break is dropped instead of starting that line.
                end--;
                start = end;
                if (text.charAt(end) == ' ') {
                    start++;
                }
            } else if (end == text.length()) {
                wrappedLines.addElement(text.substring(start));
            }
            if (end != text.length() && text.charAt(end) == '|') {
                // Two '|' in a row give an empty line. The '|' itself is never output because
                // start moves past it.
                if (start == end) {
                    wrappedLines.addElement("");
                } else {
                    wrappedLines.addElement(text.substring(start, end));
                }
                start = end + 1;
            }
        }
        return wrappedLines.size();
    }

    void saveNameEntry() {
        moodLevel = bodyIndex;
        saveData = saveManager.readSaveData();
        // Each slot takes 12 bytes starting at (moodLevel - 5) * 12: byte 0 holds the slot number
        // and the next 8 the name. With bodyIndex 7 the slot starts at 24 and the name fills 25 to
        // 32. bodyIndex must be at least 5, and the last 3 bytes of the slot keep what was read.
        saveData[(moodLevel - 5) * 12] = moodLevel;
        System.arraycopy(ByteUtil.toBytes(entryName, 8), 0, saveData, (moodLevel - 5) * 12 + 1, 8);
        saveManager.writeSaveData();
    }

    static void drawHeader(Graphics g) {
        drawTitleBar(g);
        drawFooter(g);
    }

    static void drawTitleBar(Graphics g) {
        GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight - 4, 40);
    }

    void drawHelpScreen(Graphics g) {
        if (!initialized) {
            drawDialog(g, "\u901a\u77e5");
            GfxUtil.wrapLines(textLoader.loadText("/txt/help_first"), boxWidth - 5);
            initialized = true;
            lastIndex = -1;
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
        }
        // The -1 set on the first pass makes the first page draw; after that the page is redrawn
        // only when helpPage changes, over the cached background.
        if (lastIndex != helpPage) {
            int x = boxX;
            int y = baseY;
            int width = boxWidth;
            int height = boxHeight;
            GfxUtil.setClipRect(g, x, y, width, height);
            GfxUtil.drawBackground(g);
            GfxUtil.setFullClip(g);
            GfxUtil.drawListPage(g, boxX + 2, baseY + 5,
                    boxWidth, boxHeight - 15, 28074);
            lastIndex = helpPage;
        }
        if (cursorMode > 0) {
            drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
        }
        // The button blinks only while cursor2 is 0.
        boolean blink = cursor2 == 0;
        drawFrame(g, centerX - 13, screenHeight - 18, 0, 0, (byte) 0, 2, flipped, blink);
    }

    void drawCurrentScreen(Graphics g) {
        byte animPeriod = 6;
        byte animThreshold = 3;
        switch (subState) {
            case 0:
                feelHandler.paint(g);
                break;

            case 1:
                GfxUtil.setFullClip(g);
                GfxUtil.resetBounds();
                if (!initialized) {
                    drawDialog(g, "\u6e38\u620f\u8bf4\u660e");
                    GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
                    initialized = true;
                    lastIndex = -1;
                }
                if (lastIndex != helpPage) {
                    GfxUtil.drawBackground(g);
                    int disp_w = screenWidth - 20;
                    int disp_h = screenHeight - 20 - 27;
                    GfxUtil.drawListPage(g, 8, 30, disp_w, disp_h, 28074);
                    lastIndex = helpPage;
                }
                GfxUtil.setFullClip(g);
                if (cursorMode > 0) {
                    drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
                }
                drawTitleBar(g);
                break;

            case 2:
                if (!initialized) {
                    GfxUtil.fillRectColored(g, 0, 0, screenWidth, screenHeight, 16777215);
                    GfxUtil.drawImageClipped(g, helpImage, centerX, centerY, 3);
                    GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight - 4, 40);
                    initialized = true;
                }
                int arrowY2 = centerY + helpImage.getHeight() / 2 + 5;
                // Page 0 hides the left arrow and page 2 the right arrow, so this screen has pages
                // 0 to 2. Each arrow is nudged 2 pixels outward during the first 3 of every 6
                // ticks, and the white rectangle clears its previous position first.
                if (helpPage != 0) {
                    int bx = screenWidth - 30 - 10;
                    GfxUtil.fillRectColored(g, bx, arrowY2, 10, 11, 16777215);
                    int ax = screenWidth - 30 - (animTick % animPeriod < animThreshold ? 2 : 0);
                    GfxUtil.drawImageClipped(g, uiImages[10], ax, arrowY2, 24);
                }
                if (helpPage != 2) {
                    int bx = screenWidth - 15;
                    GfxUtil.fillRectColored(g, bx, arrowY2, 10, 11, 16777215);
                    int ax = screenWidth - 15 + (animTick % animPeriod < animThreshold ? 2 : 0);
                    GfxUtil.drawImageClipped(g, uiImages[11], ax, arrowY2, 20);
                }
                break;
        }
    }

    static void drawDiaryScreen(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawHeaderBox(g, (byte) 0, (byte) 1, "\u80b2\u513f\u65e5\u8bb0");
            GfxUtil.wrapLines(textLoader.readLine("/txt/stringdata", 21), boxWidth - 10);
            // Set to the current page so the first frame does not draw the page a second time.
            lastIndex = helpPage;
            initialized = true;
        } else if (lastIndex != helpPage) {
            int x = boxX + 5;
            int y = baseY + 5;
            GfxUtil.setClipRect(g, x, y, boxWidth, boxHeight);
            drawHeaderBox(g, (byte) 0, (byte) 1, "\u80b2\u513f\u65e5\u8bb0");
            GfxUtil.setFullClip(g);
            lastIndex = helpPage;
        }
        GfxUtil.drawListPage(g, boxX + 8, baseY + 5,
                boxWidth - 10, boxHeight - 20, 16777215);
        drawFrame(g, centerX - 13, baseY + boxHeight + 3, 0, 0, (byte) 0, 2, true, true);
        if (cursorMode > 0) {
            drawSliderAlt(g, boxX + boxWidth, baseY, boxHeight);
        }
    }

    static void drawFooter(Graphics g) {
        GfxUtil.drawImageClipped(g, uiImages[4], 6, screenHeight - 4, 36);
    }

    static void nextPage() {
        // Recording the old page before moving makes the next draw repaint. When the clamp leaves
        // helpPage unchanged, lastIndex equals it and nothing is repainted.
        lastIndex = helpPage;
        if (++helpPage > cursorMode)
            helpPage = cursorMode;
    }

    static void previousPage() {
        lastIndex = helpPage;
        if (--helpPage < 0)
            helpPage = 0;
    }

    static void drawArrow(Graphics g, int x, int y) {
        int c = nightMode ? 9596330 : 16758527;
        GfxUtil.fillRectColored(g, x, y, 1, 2, c);
        // The middle column sits one pixel lower, giving a three-pixel-wide V.
        GfxUtil.fillRectColored(g, x + 1, y + 1, 1, 2, c);
        GfxUtil.fillRectColored(g, x + 2, y, 1, 2, c);
    }

    // fills the area with a pattern; every other row is offset by half a cell
    static void drawGrid(Graphics g, int x, int y, int w, int h,
                         int cellW, int cellH, byte mode) {
        int rowIdx = 0;
        int sx = x;
        // cellW and cellH must be positive or the loops never end. A mode other than 0 or 1 walks
        // the grid without drawing.
        for (int sy = y; sy < y + h; sy += cellH) {
            for (; sx < x + w; sx += cellW) {
                int px = sx;
                int py = sy;
                byte cellMode = mode;
                switch (cellMode) {
                    default:
                        break;

                    case 0:
                        drawArrow(g, px, py);
                        break;

                    case 1:
                        GfxUtil.drawRectColored(g, px, py, 12, 12, 9615103);
                        GfxUtil.fillRectColored(g, px + 1, py + 1, 10, 10, 11983871);
                        break;
                }
            }

            rowIdx++;
            // Row 0 starts at x, row 1 at x + cellW / 2, row 2 at x again, and so on.
            if (rowIdx % 2 == 0)
                sx = x;
            else
                sx = x + cellW / 2;
        }
    }

    static void resetStage() {
        maxScroll = 0;
        listPage = 0;
        // Keeps the current state in baseSpeedCap and its timer in holdTime before switching to
        // state 55.
        baseSpeedCap = gameState;
        initialized = false;
        flipped = true;
        holdTime = stateTimer;
        stateTimer = 1;
        gameState = 55;
        helpMode = 0;
    }

    static void startNewGame() {
        maxScroll = 0;
        listPage = 0;
        // The popped value is pushed straight back, so once loadState has run the stack holds what
        // it held before this call.
        baseSpeedCap = (byte) popInt();
        pushInt((int) baseSpeedCap);
        // cursor2 goes in before gameState because loadState takes gameState out first.
        pushInt(cursor2);
        pushInt((int) gameState);
        pushInt((int) baseSpeedCap);
        initialized = false;
        flipped = true;
        stateTimer = 1;
        gameState = 55;
        helpMode = 1;
    }

    /**
     * Reads back what startNewGame pushed: baseSpeedCap first, then gameState, then cursor2, the
     * reverse of the push order. Changing the order in either method without the other restores
     * the wrong fields.
     */
    static void loadState() {
        baseSpeedCap = (byte) popInt();
        initialized = false;
        stateTimer = 1;
        gameState = (byte) popInt();
        cursor2 = popInt();
    }

    void advanceStage() {
        // The current state is pushed for a later return. The running timer moves to holdTime, and
        // the state becomes 56 with timer 100.
        pushInt((int) gameState);
        baseSpeedCap = gameState;
        initialized = false;
        holdTime = stateTimer;
        stateTimer = 100;
        gameState = 56;
        cursor2 = 0;
    }

    String indexArray(String arr[], int rowIdx, int colIdx,
                      int rowLen) {
        // Row-major lookup: row 2, column 1 with rowLen 3 reads index 7.
        return arr[rowIdx * rowLen + colIdx];
    }
}
