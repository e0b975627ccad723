import javax.microedition.lcdui.Graphics;

public class BobScene {

    public byte direction;
    public byte lastKey;
    private byte lanes;
    public byte shotSpeed;

    GameCanvas game;

    /**
     * These are static final, so they are fixed when the class loads from GameCanvas.centerX and
     * centerY. They do not follow later changes to those values.
     */
    private static final short meterX = (short) (GameCanvas.centerX + 20);
    private static final short meterY = (short) (GameCanvas.centerY - 20);
    private short speed;
    private byte fireRate;
    private byte angle;
    private byte hits;
    private int iconStartX;
    private int iconSpacing;
    private int slotX;
    private int slotY;
    /**
     * This is computed once per instance from screenWidth. It shadows GameCanvas.centerX for every
     * unqualified use inside this class.
     */
    short centerX = (short) ((GameCanvas.screenWidth - 40 - 3 - 4) / 2);
    short rowY = (short) (GameCanvas.baseY3 - 40);
    static short[] anchors;
    private short posAux;
    private byte direction2;
    private byte direction4;
    private byte cycleLimit;
    private byte moveStep;
    private byte direction3;

    private int raceLength;
    byte cycleBase;
    byte totalCycles;

    private byte coinBase;
    private int coinDelay;

    int counter;
    int progress;
    static boolean flashing;

    short[] obsSpeed = {30, 20, 10};

    static int[] pattern;
    static int[] labelIds;
    String[] labels;
    byte[] cells;
    static int[] basePalette;
    static int[] normalPalette;
    static int[] selectedPalette;
    byte flag;
    byte mode;

    /**
     * The coordinates here are evaluated once at construction from the screen size.
     */
    int[] frameSprite = {
            0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0,
            4, GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344,
            0, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344,
            1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0
    };
    byte[] buffer = null;

    // Applies the difficulty-dependent settings of the current game state.
    private void configure(byte option) {
        // Only the listed states change anything. An option outside 0 to 2 leaves the fields as
        // they were from earlier calls, except in state 24, where it throws.
        switch (GameCanvas.gameState) {
            case 20:
                switch (option) {
                    case 0:
                        // A positive assistLevel always picks the smaller value, and each higher
                        // option raises both values.
                        if (GameCanvas.assistLevel > 0) flag = 4;
                        else flag = 6;
                        break;
                    case 1:
                        if (GameCanvas.assistLevel > 0) flag = 6;
                        else flag = 9;
                        break;
                    case 2:
                        if (GameCanvas.assistLevel > 0) flag = 8;
                        else flag = 10;
                        break;
                }
                break;
            case 23:
                switch (option) {
                    case 0:
                        if (GameCanvas.assistLevel > 0) direction2 = 3;
                        else direction2 = 5;
                        cycleLimit = 30;
                        moveStep = 1;
                        direction3 = 1;
                        direction4 = 50;
                        break;
                    case 1:
                        if (GameCanvas.assistLevel > 0) direction2 = 4;
                        else direction2 = 6;
                        cycleLimit = 20;
                        moveStep = 1;
                        direction3 = 2;
                        direction4 = 40;
                        break;
                    case 2:
                        if (GameCanvas.assistLevel > 0) direction2 = 5;
                        else direction2 = 7;
                        cycleLimit = 15;
                        moveStep = 1;
                        direction3 = 3;
                        direction4 = 25;
                        break;
                }
                break;
            case 24:
                switch (option) {
                    case 0:
                        lanes = 6;
                        raceLength = 13;
                        break;
                    case 1:
                        raceLength = 15;
                        lanes = 8;
                        break;
                    case 2:
                        raceLength = 17;
                        lanes = 10;
                        break;
                }
                // option indexes obsSpeed directly, so it must be 0 to 2 or this throws
                // ArrayIndexOutOfBoundsException. Option 0 gives 30 and option 2 gives 10, so the
                // value falls as the option rises.
                speed = obsSpeed[option];
                break;
            case 25:
                switch (option) {
                    case 0:
                        fireRate = 2;
                        break;
                    case 1:
                        fireRate = 3;
                        break;
                    case 2:
                        fireRate = 4;
                        break;
                }
                break;
            case 30:
                // This state ignores option and switches on GameCanvas.animCount. cycleBase is 7
                // in every branch, and totalCycles is 4, 5 or 6.
                switch (GameCanvas.animCount) {
                    case 0:
                        cycleBase = 7;
                        totalCycles = 4;
                        break;
                    case 1:
                        cycleBase = 7;
                        totalCycles = 5;
                        break;
                    case 2:
                        cycleBase = 7;
                        totalCycles = 6;
                        break;
                }
                break;
            case 31:
                switch (option) {
                    case 0:
                        shotSpeed = 8;
                        // lastKey halves as shotSpeed rises: 4, 2, then 1.
                        lastKey = 4;
                        break;
                    case 1:
                        shotSpeed = 10;
                        lastKey = 2;
                        break;
                    case 2:
                        shotSpeed = 13;
                        lastKey = 1;
                        break;
                }
                break;
            case 32:
                switch (option) {
                    case 0:
                        coinBase = 5;
                        // coinBase rises as coinDelay falls, so their sum is 12 for every option.
                        coinDelay = 7;
                        break;
                    case 1:
                        coinBase = 6;
                        coinDelay = 6;
                        break;
                    case 2:
                        coinBase = 7;
                        coinDelay = 5;
                        break;
                }
                break;
        }
    }

    /**
     * This draws the background for the current gameState. States not listed draw nothing.
     */
    private void drawScene(Graphics graphics) {
        switch (GameCanvas.gameState) {
            case 20: {
                int y = GameCanvas.baseY3 - 54;
                GfxUtil.drawShapesWithColors(graphics, 0, 0, basePalette, GameCanvas.nightMode ? selectedPalette : normalPalette);

                // Tiles step 12 across and 13 down but are 13 by 14, so neighbours overlap by one
                // pixel. Each nested rectangle shrinks by one pixel per side.
                for (int row = 0; row < 4; ++row) {
                    int x = 18;
                    for (int col = 0; col < 2; ++col) {
                        GfxUtil.drawRectColored(graphics, x, y, 13, 14, GameCanvas.nightMode ? 9596160 : 13668352);
                        GfxUtil.drawRectColored(graphics, x + 1, y + 1, 11, 12, GameCanvas.nightMode ? 9586944 : 13658112);
                        GfxUtil.drawRectColored(graphics, x + 2, y + 2, 9, 10, GameCanvas.nightMode ? 11965098 : 16758527);
                        GfxUtil.fillRectColored(graphics, x + 3, y + 3, 8, 9, GameCanvas.nightMode ? 11974314 : 16777215);
                        x += 12;
                    }
                    y += 13;
                }

                // Starting at -8 leaves only the right part of this column of tiles on screen.
                int edgeX = -8;
                int y2 = GameCanvas.baseY3 - 54;
                for (int row = 0; row < 4; ++row) {
                    GfxUtil.drawRectColored(graphics, edgeX, y2, 13, 14, GameCanvas.nightMode ? 9596160 : 13668352);
                    GfxUtil.drawRectColored(graphics, edgeX + 1, y2 + 1, 11, 12, GameCanvas.nightMode ? 9586944 : 13658112);
                    GfxUtil.drawRectColored(graphics, edgeX + 2, y2 + 2, 9, 10, GameCanvas.nightMode ? 11965098 : 16758527);
                    GfxUtil.fillRectColored(graphics, edgeX + 3, y2 + 3, 8, 9, GameCanvas.nightMode ? 11974314 : 16777215);
                    y2 += 13;
                }

                int windowY = GameCanvas.baseY3 - 60;
                for (int row = 0; row < 3; ++row) {
                    int x = GameCanvas.screenWidth - 40;
                    for (int col = 0; col < 3; ++col) {
                        GfxUtil.fillRectColored(graphics, x, windowY, 11, 11, GameCanvas.nightMode ? 11955456 : 16748544);
                        GfxUtil.fillRectColored(graphics, x + 2, windowY + 2, 9, 9, GameCanvas.nightMode ? 11964928 : 16758528);
                        // The image is drawn only under the bottom row of windows. 33 is BOTTOM |
                        // HCENTER, so it hangs centred below each window.
                        if (row == 2) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[GameCanvas.nightMode ? 25 : 34], x + 5, windowY + 11, 33);
                        }
                        x += 12;
                    }
                    windowY += 12;
                }

                for (int x = 49; x < GameCanvas.screenWidth; x += 10) {
                    drawSparkle(graphics, x, GameCanvas.baseY3 - 21, GameCanvas.nightMode ? 9605632 : 14417664);
                }

                for (int x = 50; x < GameCanvas.screenWidth; x += 5) {
                    GfxUtil.fillRectColored(graphics, x, GameCanvas.baseY3 - 17, 1, 16, 11974144);
                }

                GfxUtil.fillRect(graphics, 0, 0, GameCanvas.animFrames, GameCanvas.comIfAux2);
                // There is one bevel per cell, 13 pixels apart, so cells must be allocated before
                // this state is drawn.
                for (int index = 0; index < cells.length; ++index) {
                    drawBevel(graphics, GameCanvas.boxLeft + 2 + index * 13, GameCanvas.screenHeight - 20 - 1 - 4, 14, 15);
                }
                drawBevel(graphics, GameCanvas.boxLeft + 5 + 2 + 88, GameCanvas.screenHeight - 20 - 1 - 5, 22, 22);
                break;
            }
            case 22:
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3, 7199743);

                // Lines are laid from 7 above baseY3 upward every 12 pixels until y drops below 0.
                for (int y = GameCanvas.baseY3 - 7; y >= 0; y -= 12) {
                    GfxUtil.drawLineColored(graphics, 0, y, GameCanvas.screenWidth, y, 9633791);
                }

                for (int x = 0; x < GameCanvas.screenWidth; x += 12) {
                    GfxUtil.drawLineColored(graphics, x, 0, x, GameCanvas.baseY3 - 7, 9633791);
                }

                for (int x = 10; x < GameCanvas.screenWidth; x += 60) {
                    GfxUtil.drawShapes(graphics, x, GameCanvas.baseY3 - 50, pattern);
                }

                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 16777215);
                GameCanvas.drawGrid(graphics, -1, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 22, 11, (byte) 1);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 6, GameCanvas.screenWidth, 7, 7321599);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight, 40);
                break;
            case 23:
                GfxUtil.setFullClip(graphics);
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3, 7199743);

                for (int y = GameCanvas.baseY3 - 7; y >= 0; y -= 12) {
                    GfxUtil.drawLineColored(graphics, 0, y, GameCanvas.screenWidth, y, 9633791);
                }

                for (int x = 0; x < GameCanvas.screenWidth; x += 12) {
                    GfxUtil.drawLineColored(graphics, x, 0, x, GameCanvas.baseY3 - 7, 9633791);
                }

                for (int index = 0; index < anchors.length; ++index) {
                    // Each anchor gets an image, a 3-pixel-wide frame with a centre line, and a
                    // second image 13 rows lower.
                    GfxUtil.drawImageClipped(graphics, GameCanvas.bathImages[0], anchors[index], rowY, 36);
                    GfxUtil.drawRectColored(graphics, 8 + 3 + anchors[index], rowY, 3, 14, 26784);
                    GfxUtil.drawLineColored(graphics, 8 + 4 + anchors[index], rowY, 8 + 4 + anchors[index], rowY + 13, 11908863);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.bathImages[1], 6 + anchors[index], rowY + 13, 20);
                }

                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 16777215);
                GameCanvas.drawGrid(graphics, -1, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 22, 11, (byte) 1);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 6, GameCanvas.screenWidth, 7, 7321599);
                GfxUtil.drawShapes(graphics, GameCanvas.screenWidth - 51, GameCanvas.baseY3 - 17, labelIds);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight, 40);
                break;
            case 24:
                // The layers stack downward: a sky, a 30-row band, a one-pixel line, a 4-row
                // strip, another line, then the ground to the bottom.
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3 - 5 - 30, 16777215);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 5 - 30, GameCanvas.screenWidth, 30, 13687039);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 - 5, GameCanvas.screenWidth, GameCanvas.baseY3 - 5, 16777215);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 5 + 1, GameCanvas.screenWidth, 4, 11581439);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 1 - 5 + 4, GameCanvas.screenWidth, GameCanvas.baseY3 + 1 - 5 + 4, 4221088);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 1 - 5 + 5, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 11589887);

                // The grid covers only the area below baseY3 + 1, one line every 12 pixels in each
                // direction.
                for (int x = 0; x < GameCanvas.screenWidth; x += 12) {
                    GfxUtil.drawLineColored(graphics, x, GameCanvas.baseY3 + 1, x, GameCanvas.screenHeight, 14417919);
                }

                for (int y = GameCanvas.baseY3 + 1; y < GameCanvas.screenHeight; y += 12) {
                    GfxUtil.drawLineColored(graphics, 0, y, GameCanvas.screenWidth, y, 14417919);
                }

                break;
            case 25:
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3, 4802901);
                // Each narrower band is centred on centerX and overdraws the wider one before it.
                // The order must stay widest to narrowest.
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 50, 0, 100, GameCanvas.baseY3, 4812117);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 30, 0, 60, GameCanvas.baseY3, 4812202);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 20, 0, 40, GameCanvas.baseY3, 7171498);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 15, 0, 30, GameCanvas.baseY3, 7180970);

                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3, 0);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 1, GameCanvas.screenWidth, GameCanvas.baseY3 + 1, 11581344);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 2, GameCanvas.screenWidth, 28, 7311520);

                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.baseY3 + 30), 9605802);

                for (int x = 0; x < GameCanvas.screenWidth; x += 10) {
                    drawEdge(graphics, x, 0, x, GameCanvas.baseY3 - 1);
                }

                drawBadge(graphics);
                GfxUtil.fillRect(graphics, 0, 0, GameCanvas.animFrames, GameCanvas.comIfAux1);
                GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[5], meterX, meterY, 3);
                game.drawStatusBars(graphics);

                // Five empty slots share the spacing that drawLives uses, so filled icons land
                // exactly on them.
                for (int index = 0; index < 5; ++index) {
                    GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[0], iconStartX + iconSpacing * index, GameCanvas.screenHeight - 5, 36);
                }
                break;
            case 31: {
                GfxUtil.setFullClip(graphics);
                int top = 0;
                // With baseY3 = 150, the first band is 50 rows tall.
                int scrollY = GameCanvas.baseY3 / 3;

                GfxUtil.fillRectColored(graphics, 0, top, GameCanvas.screenWidth, scrollY, 7162367);
                GfxUtil.fillRectColored(graphics, top, top + scrollY, GameCanvas.screenWidth, 1, 37631);
                GfxUtil.fillRectColored(graphics, top, top + scrollY + 1, GameCanvas.screenWidth, 2, 9568426);
                // This band runs from 3 below scrollY to 9 above baseY3. With baseY3 = 150 that is
                // rows 53 to 140, 88 rows.
                GfxUtil.fillRectColored(graphics, top, top + scrollY + 3, GameCanvas.screenWidth, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 14352554);

                // Stripes come in pairs 3 pixels apart every 10 pixels. Starting at -2 leaves the
                // first stripe off screen.
                for (int x = -2; x < GameCanvas.screenWidth; x += 10) {
                    GfxUtil.fillRectColored(graphics, x, top + scrollY + 3, 2, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 16730016);
                    GfxUtil.fillRectColored(graphics, x + 3, top + scrollY + 3, 2, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 16730016);
                }

                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9, GameCanvas.screenWidth, 1, 0);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 1, GameCanvas.screenWidth, 1, 55456);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 2, GameCanvas.screenWidth, 6, 18336);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 8, GameCanvas.screenWidth, 1, 0);
                // The area below baseY3 is split into an eighth, a seventh and the rest. With 58
                // rows that is 7, 8 and 43, and the last band takes the remainder so truncation
                // leaves no gap.
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.baseY3) / 8, 11927807);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.baseY3) / 7, 11937023);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 7, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 7), 11946495);
                // The strip starts at centerX / 2 and spans centerX pixels: 1 + 3 + 1 border
                // columns on each side plus centerX - 10 in the middle.
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2, GameCanvas.baseY3, 1, GameCanvas.screenHeight - GameCanvas.baseY3, 37461);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + 1, GameCanvas.baseY3, 3, GameCanvas.screenHeight - GameCanvas.baseY3, 7199488);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + 4, GameCanvas.baseY3, 1, GameCanvas.screenHeight - GameCanvas.baseY3, 37461);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + 5, GameCanvas.baseY3, GameCanvas.centerX - 10, GameCanvas.screenHeight - GameCanvas.baseY3, 14352469);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 5, GameCanvas.baseY3, 1, GameCanvas.screenHeight - GameCanvas.baseY3, 37461);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 4, GameCanvas.baseY3, 3, GameCanvas.screenHeight - GameCanvas.baseY3, 7199488);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX / 2 + GameCanvas.centerX - 1, GameCanvas.baseY3, 1, GameCanvas.screenHeight - GameCanvas.baseY3, 37461);
                drawBlinkDots(graphics);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight - 33, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 33, 40);
                break;
            }
            case 32:
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, 30, 0);
                GfxUtil.fillRectColored(graphics, 0, 30, GameCanvas.screenWidth, 5, 9371729);
                GfxUtil.fillRectColored(graphics, 0, 35, GameCanvas.screenWidth, 3, 13631648);
                GfxUtil.fillRectColored(graphics, 0, 38, GameCanvas.screenWidth, 1, 0);
                GfxUtil.fillRectColored(graphics, 0, 39, GameCanvas.screenWidth, 1, 7152552);
                GfxUtil.fillRectColored(graphics, 0, 40, GameCanvas.screenWidth, 1, 11880959);
                // This fills from row 41 down to 10 above centerY, meeting the next band without
                // overlap.
                GfxUtil.fillRectColored(graphics, 0, 41, GameCanvas.screenWidth, GameCanvas.centerY - 10 - 41, 0);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.centerY - 10, GameCanvas.screenWidth, 10, 85);
                // This ends at baseY3 - 8, where the next band begins.
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.centerY, GameCanvas.screenWidth, GameCanvas.baseY3 - 8 - GameCanvas.centerY, 9301);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 9 + 1, GameCanvas.screenWidth, 1, 55456);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 9 + 2, GameCanvas.screenWidth, 6, 18336);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 9 + 8, GameCanvas.screenWidth, 1, 0);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, 4, 4793514);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 4, GameCanvas.screenWidth, 10, 7292927);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 14, GameCanvas.screenWidth, 15, 7292927);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 29, GameCanvas.screenWidth, 20, 9587199);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 49, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.baseY3 + 49), 9398527);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 4, GameCanvas.screenWidth, GameCanvas.baseY3 + 4, 13649919);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 14, GameCanvas.screenWidth, GameCanvas.baseY3 + 14, 13649919);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 29, GameCanvas.screenWidth, GameCanvas.baseY3 + 29, 13649919);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 49, GameCanvas.screenWidth, GameCanvas.baseY3 + 49, 13649919);
                // These lines run from the ground line outward. Each one on the left has a mirror
                // on the right, measured from screenWidth.
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 5, 5, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 25, 20, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, 10, GameCanvas.screenHeight, 35, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.centerX, GameCanvas.baseY3, GameCanvas.centerX, GameCanvas.screenHeight, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 35, GameCanvas.baseY3, GameCanvas.screenWidth - 10, GameCanvas.screenHeight, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 20, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3 + 25, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 5, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3 + 4, 13649919);
                // Four 3 by 3 markers sit 20 pixels apart around centerX.
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 30, 31, 3, 3, 65280);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 10, 31, 3, 3, 65535);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX + 10, 31, 3, 3, 16730623);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX + 30, 31, 3, 3, 16776960);
                GfxUtil.fillRect(graphics, 0, 0, GameCanvas.animFrames, GameCanvas.comIfAux3);
                GfxUtil.drawShapes(graphics, 0, 0, frameSprite);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight - 33, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 33, 40);
                break;
        }
    }

    /**
     * This draws four parallel one-pixel lines from x - 1 to x + 2, giving a 4-pixel-wide edge.
     * Callers step it every 10 pixels.
     */
    private void drawEdge(Graphics graphics, int x1, int y1, int x2, int y2) {
        GfxUtil.drawLineColored(graphics, x1 - 1, y1, x2 - 1, y2, 4802901);
        GfxUtil.drawLineColored(graphics, x1, y1, x2, y2, 11974314);
        GfxUtil.drawLineColored(graphics, x1 + 1, y1, x2 + 1, y2, 7171413);
        GfxUtil.drawLineColored(graphics, x1 + 2, y1, x2 + 2, y2, 0);
    }

    /**
     * This draws a 29 by 17 box above centre with an image in each corner. The anchors are 20
     * (TOP|LEFT), 24 (TOP|RIGHT), 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT), so every corner image
     * sits inside the box.
     */
    private void drawBadge(Graphics graphics) {
        GfxUtil.drawRectColored(graphics, GameCanvas.centerX - 14, GameCanvas.centerY - 30, 29, 17, 0);
        GfxUtil.drawRectColored(graphics, GameCanvas.centerX - 13, GameCanvas.centerY - 29, 27, 15, 11974314);
        GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 12, GameCanvas.centerY - 28, 25, 13, 9605802);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX - 13, GameCanvas.centerY - 15, GameCanvas.centerX - 13 + 26, GameCanvas.centerY - 15, 7171413);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX + 13, GameCanvas.centerY - 29, GameCanvas.centerX + 13, GameCanvas.centerY - 15, 7171413);
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[8], GameCanvas.centerX - 10, GameCanvas.centerY - 27, 20);
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[8], GameCanvas.centerX + 10, GameCanvas.centerY - 27, 24);
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[8], GameCanvas.centerX - 10, GameCanvas.centerY - 17, 36);
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[8], GameCanvas.centerX + 10, GameCanvas.centerY - 17, 40);
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[7], GameCanvas.centerX, GameCanvas.centerY - 16, 33);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX - 1, GameCanvas.centerY - 16, GameCanvas.centerX - 1, GameCanvas.centerY - 16 + 2, 0);
    }

    private void drawMeter(Graphics graphics) {
        // The tables are scaled by 100, so the needle is 8 pixels long. A table value of 100 gives
        // 8 * 100 / 100 = 8. angle must be a valid non-negative index into both tables.
        GfxUtil.drawLineColored(graphics, meterX, meterY, meterX + 8 * GameCanvas.sinTable[angle] / 100, meterY + 8 * GameCanvas.cosTable[angle] / 100, 16777215);
        // The 20 by 20 box centred on the meter covers the needle's full 8-pixel reach in any
        // direction.
        GfxUtil.expandBounds(meterX - 10, meterY - 10, 20, 20);
    }

    private void drawLives(Graphics graphics) {
        // The first hits slots get image 1, drawn over the image-0 slots that state 25 lays out at
        // the same positions.
        for (int i = 0; i < hits; ++i) {
            GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[1], iconStartX + iconSpacing * i, GameCanvas.screenHeight - 5, 36);
        }
        // This covers the bottom 23 rows, from screenHeight - 23 to the bottom edge, where the
        // life icons sit.
        GfxUtil.setBoundsAndClip(0, GameCanvas.screenHeight - 20 - 3, GameCanvas.screenWidth, 23);
    }

    private void drawSlot(Graphics graphics, byte slot) {
        // The slot is offset by 2 because indices 0 and 1 are the icons used by the life row.
        GfxUtil.drawImageClipped(graphics, GameCanvas.clearImages[slot + 2], slotX, slotY, 36);
        // 36 equals Graphics.BOTTOM | Graphics.LEFT, so the image hangs above slotY. The bounds
        // therefore start 19 rows higher.
        GfxUtil.expandBounds(slotX, slotY - 19, 18, 19);
    }

    /**
     * This must be called before drawScene is used for states that read anchors or the configured
     * values.
     */
    void initScene() {
        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.screenHeight - 40);
        // anchors is static, so every instance shares it and each initScene replaces it. State 23
        // in drawScene reads its length, so initScene must run before that state is drawn or the
        // read throws NullPointerException.
        anchors = new short[3];
        for (int i = 0; i < 3; ++i) {
            // anchors uses this class's own centerX, (screenWidth - 47) / 2, not
            // GameCanvas.centerX. With a 176-pixel screen that is 64, giving anchors 20, 84 and
            // 148.
            anchors[i] = (short) (20 + centerX * i);
        }
        // Settings are applied before enterState runs, so they already hold the chosen difficulty
        // when the scene starts.
        this.configure(GameCanvas.animCount);
        // Unary minus binds before division, and Java division truncates toward zero. A lifeValue
        // of 100 gives -100 / 15 = -6, so counter starts at zero or below.
        this.counter = (-GameCanvas.lifeValue / 15);
        this.enterState((byte) 0);
    }
}
