import javax.microedition.lcdui.Graphics;

public class BobScene
{
    GameCanvas      canvas;
    private byte    phase;
    private int     hitFlags;
    private byte    correctCount;
    short           boardOffset = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    private byte    stage;
    private int     effectTimer;
    static int[]    offsetTable;
    static int[]    valueTable;
    int             counter;
    byte            direction;
    /**
     * NOTE_BASE_Y and BOTTOM_LINE_Y derive from screen constants at class load, so GameCanvas
     * sizes must be set before this class is first used.
     */
    private static final short NOTE_BASE_Y = (short) (GameCanvas.baseY3 + 20);
    private short   tempo;
    private static final short BOTTOM_LINE_Y = (short) (GameCanvas.screenHeight - 8);
    private byte    lane;
    private short[] timings;
    private short   combo;
    private short   bestCombo;
    private byte    judgement;
    private int     beatTimer;
    private int     happinessDelta;
    boolean         buttonFlipped;
    boolean[]       keyStates;
    byte            choice;
    static final int[]  colors =
    {
        16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0
    };
    int             gridX;
    int             gridY;
    int             gridWidth;
    int             gridHeight;
    int             cellHeight;
    int             cellWidth;
    int             keysX;
    int             keysY;
    int             keyWidth;
    int             keyHeight;
    int             leftButtonX;
    int             buttonY;
    int             rightButtonX;
    int             rightButtonY;
    int             keyLabelX;
    int             keyLabelY;
    int             keyStep;
    int             previewX;
    int             previewY;
    int             previewW;
    int             previewH;
    int             paletteX;
    int             paletteY;
    int             paletteW;
    int             paletteH;
    int             dotsX;
    int             dotsY;
    byte            moveDx;
    byte            moveDy;
    int             dialogChoice;
    boolean         cellDirty;
    boolean         cleared;
    boolean         gridDirty;
    int             cursorCol;
    int             cursorRow;
    byte            lastColor;
    byte            selectedColor;
    static byte[]   initialGrid;
    byte[]          pixels;
    static boolean  music;
    static int      totalNotes;
    public static final short  hitX      = (short) (GameCanvas.screenWidth - 20);
    public byte     spawnInterval;
    public byte     noteCount;
    public short[]  noteX;
    public short[]  noteLane;
    public short    playerLane;
    public int      spawnTimer;
    public byte     notesLeft;
    public byte[]   choices;
    long            finishTime;
    int[]           staffShapes =
                    {
        0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4,
        GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4,
        GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6,
        GameCanvas.screenWidth - 8, 21, 0
    };
    static final int           leftMarkX  = GameCanvas.centerX - 35;
    static final int           rightMarkX = GameCanvas.centerX + 20;
    static final int           markY      = GameCanvas.baseY3 + 15;
    byte[]                     songData   = null;
    byte                       songIndex;

    void restart()
    {
        // Layout must be computed before anything is drawn. The grid is copied so edits never
        // change initialGrid.
        GameCanvas.flipped = true;
        computeLayout();
        pixels = new byte[initialGrid.length];
        System.arraycopy(initialGrid, 0, pixels, 0, pixels.length);
        enterState((byte) 0);
    }

    static void closeScene()
    {
        GameCanvas.saveManager.loadLevelInfo();
    }

    void drawBackground3(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.drawRectColored(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 18336);
            GfxUtil.drawRectColored(g, 1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 65535);
            GfxUtil.drawRectColored(g, 2, 2, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, 18336);
            GfxUtil.fillRectColored(g, 3, 3, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 6, 4830975);
            // The top and bottom rows are 2 pixels narrower than the middle fill, leaving the four
            // corner pixels unpainted for a rounded look.
            GfxUtil.fillRectColored(g, paletteX + 1, paletteY, paletteW - 2, 1, 16777215);
            GfxUtil.fillRectColored(g, paletteX, paletteY + 1, paletteW, paletteH - 2, 16777215);
            GfxUtil.fillRectColored(g, paletteX + 1, paletteY + paletteH - 1, paletteW - 2, 1, 16777215);
            // This frame encloses the swatch that drawSelectedTone fills one pixel inside it.
            GfxUtil.drawRectColored(g, previewX, gridY + gridHeight - keyHeight - 1, keyWidth + 1, keyHeight + 1, 7171498);
            // Draws 3-pixel dashes every 6 pixels across the palette width.
            for (int dot = 0; dot * 6 < paletteW; dot++)
            {
                GfxUtil.fillRectColored(g, dotsX + dot * 6, dotsY, 3, 1, 4830975);
            }
            drawCursorFrame(g);
            drawGrid(g);
            drawKeys(g);
            drawButtons(g);
            // Anchors 33, 36 and 40 are bottom-center, bottom-left and bottom-right. They pin the
            // three images to the bottom edge.
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[40], GameCanvas.centerX, GameCanvas.screenHeight - 4, 33);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 4, GameCanvas.screenHeight - 4, 36);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5], GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, 40);
            GfxUtil.cacheBackground(canvas.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The swatch is drawn after caching, so the cached background keeps the empty swatch
            // frame.
            drawSelectedTone(g);
            GfxUtil.resetBounds();
            GameCanvas.initialized = true;
        }
    }

    void drawState(Graphics g)
    {

        switch (GameCanvas.subState)
        {

            case 0:
                drawBackground3(g);
                break;

            case 1:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.drawBackground(g);
                    GameCanvas.initialized = true;
                }
                if (gridDirty)
                {
                    drawCursorFrame(g);
                    drawGrid(g);
                    gridDirty = false;
                }
                repaintCursorArea(g);
                drawCursor(g);
                drawSelectedTone(g);
                drawKeyHighlight(g);
                break;

            case 2:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.resetBounds();
                    GfxUtil.
                            setFullClip(g);
                    // The cursor highlight is erased before the screen is cached. Otherwise
                    // key-selection frames would restore it from the cache.
                    repaintCursorArea(g);
                    GfxUtil.cacheBackground(canvas.bufferFor(g),0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
                    GameCanvas.initialized = true;
                }
                else
                {
                    GfxUtil.setBoundsAndClip(keysX,keysY,keyWidth * 9,keyHeight);
                    GfxUtil.drawBackground(g);
                    drawKeyHighlight(g);
                    drawSelectedTone(g);
                }
                break;

            case 3:
            case 4:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.drawBackground(g);
                    // After a clear, the grid is redrawn and cached again so later background
                    // restores show the cleared picture and not the old one.
                    if (cleared)
                    {
                        drawGrid(g);
                        drawCursorFrame(g);
                        GfxUtil.cacheBackground(canvas.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        cleared = false;
                    }
                    drawSelectedTone(g);
                    GameCanvas.initialized = true;
                }
                else
                {
                    // Later frames only refresh a 100x20 strip starting at the left button, which
                    // covers both buttons.
                    GfxUtil.setBoundsAndClip(leftButtonX, buttonY, 100,
                                             20);
                }
                drawButtons(g);
                break;

            case 6:
                GfxUtil.resetBounds();
                drawSaveDialog(g);
                break;

            case 7:
                drawClearDialog(g);
                break;

            case 8:
                drawNotEnoughMoney(g);
                break;

            case 9:
                drawNewWallDialog(g);
                break;
        }
    }

    /**
     * Fits a 14x12 grid of square cells plus a 9-key palette to the screen. For a 176x208 screen,
     * cells are min(136/14, 128/12) = min(9, 10) = 9 pixels, the grid is 129x111 at x = 33, and
     * keys are 166/9 = 18 pixels wide starting at x = 12.
     */
    void computeLayout()
    {
        int marginX = 5;
        int marginY = 7;

        cellWidth = (GameCanvas.screenWidth - 40) / 14;
        cellHeight = (GameCanvas.screenHeight - 80) / 12;

        // square cells, sized by the smaller of the two
        cellHeight = (cellHeight > cellWidth) ? cellWidth : cellHeight;
        cellWidth = cellHeight;
        // The extra 3 pixels leave room for the outer border and the last grid line.
        gridWidth = cellWidth * 14 + 3;
        gridHeight = cellHeight * 12 + 3;
        gridX = (GameCanvas.screenWidth + 20 - gridWidth) / 2;
        gridY = marginY;

        keyWidth = (GameCanvas.screenWidth - 10) / 9;
        keyHeight = 11;

        keysX = marginX + (GameCanvas.screenWidth - keyWidth * 9) / 2;
        keysY = marginY + gridHeight + 10;

        keyLabelX = keysX + 3;
        keyLabelY = keysY + keyHeight + 1;
        keyStep = keyWidth - 1;

        leftButtonX = GameCanvas.centerX - 40;
        buttonY = keyLabelY + 13;
        rightButtonX = GameCanvas.centerX;
        rightButtonY = buttonY;

        // The preview sits 20 pixels left of the grid and is 16x14: one pixel per cell (14x12)
        // plus a one-pixel frame on each side.
        previewX = gridX - 20;
        previewY = gridY;
        previewW = 16;
        previewH = 14;

        paletteX = marginX;
        paletteY = keysY - 2;
        paletteW = GameCanvas.screenWidth - 10;
        paletteH = keyHeight + 33;
        dotsX = paletteX + 2;
        dotsY = keyLabelY + 9;
    }

    void clearGrid()
    {
        for (int cell = 0; cell < pixels.length; cell++)
        {
            // Index 7 of colors is white (16777215), so a cleared grid is all white. Setting
            // cleared makes the next button sub-state redraw and re-cache the grid.
            pixels[cell] = 7;
        }
        cleared = true;
    }

    void drawCursorFrame(Graphics g)
    {
        GfxUtil.drawRectColored(g, previewX, previewY, previewW, previewH, 7171498);
        GfxUtil.fillRectColored(g, previewX + 1, previewY + 1, previewW - 2, previewH - 2, 16777215);
    }

    void drawSelectedTone(Graphics g)
    {
        // Nothing is drawn when lastColor equals selectedColor.
        if (lastColor == selectedColor)
        {
            return;
        }

        GfxUtil.resetBounds();
        GfxUtil.fillRectColored(g, previewX + 1, gridY + gridHeight - keyHeight, (keyWidth - 1), (keyHeight - 1), colors[selectedColor]);
    }

    void drawGrid(Graphics g)
    {
        GfxUtil.drawRectColored(g, gridX, gridY, gridWidth, gridHeight, 28159);
        GfxUtil.setClipRect(g, gridX + 1, gridY + 1, gridWidth - 1, gridHeight - 1);
        GfxUtil.drawRectColored(g, gridX, gridY, gridWidth, gridHeight, 7274495);
        GfxUtil.setFullClip(g);
        int col = 0;
        int row = 0;
        for (int cell = 0; cell < pixels.length; cell++)
        {
            col = cell % 14;
            row = NumberUtil.divide(cell, 14);
            // Each cell is drawn twice: as a block in the grid and as a single pixel in the
            // preview. Both use index col + row * 14.
            GfxUtil.fillRectColored(g, gridX + 2 + col * cellWidth, gridY + 2 + row * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[cell]]);
            GfxUtil.fillRectColored(g, previewX + 1 + col, previewY + 1 + row, 1, 1, colors[pixels[cell]]);

        }

        // The loop condition draws 13 horizontal and 15 vertical lines, because gridHeight and
        // gridWidth exceed the last line offset by 3.
        for (int line = 0; line * cellHeight < gridHeight; line++)
        {
            GfxUtil.drawLineColored(g, gridX + 1, gridY + 1 + line * cellHeight, gridX + gridWidth - 2, gridY + 1 + line * cellHeight, 11983871);
        }

        for (int line = 0; line * cellWidth < gridWidth; line++)
        {
            GfxUtil.drawLineColored(g, gridX + 1 + line * cellWidth, gridY + 1, gridX + 1 + line * cellWidth, gridY + gridHeight - 2, 11983871);
        }
        GfxUtil.setBounds(previewX + 1 + col, previewY + 1 + row, 1, 1);
    }

    void drawCursor(Graphics g)
    {
        Object o = null;
        if (GameCanvas.isPaused())
        {
            return;
        }
        if (cellDirty)
        {
            // Only the cell under the cursor is redrawn, in the grid and in the preview, and only
            // once per change of cellDirty.
            GfxUtil.fillRectColored(g, gridX + 2 + cursorCol * cellWidth, gridY + 2 + cursorRow * cellHeight, cellWidth - 1, cellHeight - 1,
                    colors[pixels[cursorCol + cursorRow * 14]]);
            GfxUtil.fillRectColored(g, previewX + 1 + cursorCol, previewY + 1 + cursorRow, 1, 1,
                    colors[pixels[cursorCol + cursorRow * 14]]);
            cellDirty = false;
        }
    }

    void drawButtons(Graphics g)
    {
        // The left button is shown selected in sub-state 3 and the right one in sub-state 4.
        GameCanvas.drawFrame(g, leftButtonX, buttonY, 0, 0, (byte) 20, 2, GameCanvas.flipped,
                             GameCanvas.subState == 3);
        GameCanvas.drawFrame(g, rightButtonX, rightButtonY, 0, 0, (byte) 21, 2, GameCanvas.flipped,
                             GameCanvas.subState == 4);
    }

    void drawKeys(Graphics g)
    {
        for (int key = 0; key < 9; key++)
        {
            // Neighbouring keys share their border pixel, so each key starts keyWidth - 1 pixels
            // after the previous one. keyStep and the highlight position in drawKeyHighlight use
            // the same step.
            GfxUtil.drawRectColored(g, keysX + key * keyWidth - key, keysY, keyWidth, keyHeight, 18336);
            // Key i is filled with colors[i] and labelled with numberImages[i + 1]. All 9 entries
            // of colors are therefore reachable from the palette.
            GfxUtil.fillRectColored(g, keysX + key * (keyWidth - 1) + 1, keysY + 1, (keyWidth - 2), (keyHeight - 2), colors[key]);
            GfxUtil.drawImageClipped(g, GameCanvas.numberImages[key + 1], keyLabelX + key * keyStep, keyLabelY, 20);
        }
    }

    void drawKeyHighlight(Graphics g)
    {
        switch (GameCanvas.subState)
        {
            case 1:
                GfxUtil.drawImageClipped(g, GameCanvas.uiImages[24], gridX + 1 + cellWidth / 2 + cursorCol * cellWidth, gridY + cellHeight + cursorRow * cellHeight, 36);
                break;

            case 2:
                // Anchor 36 is bottom-left in MIDP Graphics terms. The marker is placed from the
                // middle of the selected key using the same keyWidth - 1 step as drawKeys.
                GfxUtil.drawImageClipped(g, GameCanvas.uiImages[24], keysX + keyWidth / 2 + (keyWidth - 1) * selectedColor, keysY + 1 + keyHeight / 2, 36);
                break;
        }
    }

    void drawSaveDialog(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u786e\u8ba4", "\u8981\u50a8\u5b58\u5417\uff1f\u4ee5\u524d\u7684\u753b\u4f1a\u88ab\u5220\u6389", 18858);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawFrame(g, GameCanvas.centerX - 23, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 1, 2,
                             true, dialogChoice == 0);
        GameCanvas.drawFrame(g, GameCanvas.centerX + 3, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 2, 2,true, dialogChoice == 1);
    }

    void drawClearDialog(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u786e\u8ba4", "\u771f\u7684\u8981\u6253\u626b\u5e72\u51c0\u5417?", 0);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawFrame(g, GameCanvas.centerX - 23, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 1, 2,
                             true, dialogChoice == 0);
        GameCanvas.drawFrame(g, GameCanvas.centerX + 3, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 2, 2,
                             true, dialogChoice == 1);
    }

    void drawNotEnoughMoney(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.resetBounds();
            GfxUtil.setFullClip(g);
            GfxUtil.drawBackground(g);
            // The amount shown is 1000 minus the current coins. For example, 650 coins shows 350.
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u94b1\u4e0d\u591f",
                    ("\u73b0\u5728\u94b1\u8fd8\u4e0d\u591f --;\u8fd8\u5f97\u8981" + (1000 -
                    GameCanvas.coins) + "\u5143!"), 18858);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawFrame(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, true,
                             dialogChoice == 0);
    }

    void drawNewWallDialog(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u786e\u8ba4",
                    "\u54c7!\u63d0\u9ad8500\u5feb\u4e50. \u5ba0\u7269\u623f\u91cc\u6709\u4e86\u4e00\u4e2a\u65b0\u58c1\u753b ^^", 18858);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawFrame(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, true,
                             dialogChoice == 0);
    }

    /**
     * Repaints the area around the previous cursor position (current position minus the last
     * move). The region is the block of (spanX+1) by (spanY+1) cells running right and up from
     * that cell, which the highlight drawn in drawKeyHighlight can cover. With 9-pixel cells, 11 /
     * 9 + 1 = 2, so a 3x3 block is restored.
     */
    void repaintCursorArea(Graphics g)
    {
        int col = cursorCol - moveDx;
        int row = cursorRow - moveDy;
        int spanX = 11 / cellWidth + 1;
        int spanY = 11 / cellHeight + 1;
        GfxUtil.setClipRect(g, gridX + 2 + col * cellWidth, gridY + 2 + (row - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        GfxUtil.drawBackground(g);
        GfxUtil.setFullClip(g);
        // No bounds check here, so the previous cursor cell must lie on the 14x12 grid.
        GfxUtil.fillRectColored(g, gridX + 2 + col * cellWidth, gridY + 2 + row * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[row * 14 + col]]);
        int baseX = gridX + 2 + col * cellWidth;
        int baseY = gridY + 2 + row * cellHeight;
        for (int dx = 0; dx < spanX + 1; dx++)
        {
            for (int dy = 0; dy < spanY + 1; dy++)
            {
                // Cells of the block that fall off the 14x12 grid are skipped, so the pixels index
                // stays inside the array.
                if ((col + dx >= 0) && (col + dx < 14) && (row - dy >= 0) && (row - dy < 12))
                {
                    GfxUtil.fillRectColored(g, baseX + dx * cellWidth, baseY + -dy * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[(row -
                            dy) * 14 + col + dx]]);
                }
            }
        }
        // The dirty bounds cover both the old block and the block at the current cursor, so both
        // get flushed.
        GfxUtil.setBoundsAndClip(gridX + 2 + col * cellWidth, gridY + 2 + (row - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        GfxUtil.expandBounds(gridX + 2 + cursorCol * cellWidth, gridY + 2 + (cursorRow - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        // Clearing the move deltas makes the next repaint target the current cell unless the
        // cursor moves again.
        moveDx = (moveDy = (0));
    }

    void initNotes()
    {
        Object o = null;
        if (GameCanvas.isPaused())
        {
            return;
        }
        // Nothing is reset while the game is paused. Otherwise, the 20 note slots and 3 choice
        // slots are allocated fresh for each song.
        totalNotes = (0);
        canvas.soundPlayer.stop();
        noteX = new short[20];
        noteLane = new short[20];
        choices = new byte[3];
        prepareSong(GameCanvas.animCount);
        enterState((byte) 0);
    }

    void updateSpawn()
    {
        // Once the timer goes negative it stays negative until a note spawns, so the random test
        // is retried on every call until it passes.
        if (--spawnTimer < 0)
        {
            if (NumberUtil.randomInt(1, 2) % 2 == 0)
            {
                spawnNote();
                spawnTimer = spawnInterval;
            }
        }
    }

    public void spawnNote()
    {
        // A note is only added while one of the 20 slots is free and the song still has notes
        // left. Otherwise the call does nothing.
        if ((noteCount >= 0 && noteCount < noteX.length) && notesLeft > 0)
        {
            // New notes always enter at x = 8, at the left end of the staff.
            noteX[noteCount] = 8;
            noteLane[noteCount] = (short) NumberUtil.randomInt(0, 3);
            noteCount++;
            notesLeft--;
        }
    }

    public void removeNote(int index)
    {
        noteCount--;
        if (index < 0)
        {
            return;
        }
        // Later notes shift down one slot, so active notes stay packed in 0..noteCount-1 in spawn
        // order.
        for (; index < noteCount; index++)
        {
            noteX[index] = noteX[index + 1];
            noteLane[index] = noteLane[index + 1];
        }
        // finishTime is stamped when the last remaining note is removed and none are left to
        // spawn.
        if (noteCount == 0 && notesLeft == 0)
        {
            Object o = null;
            long time = 0L;
            Object ref = null;
            finishTime = GameCanvas.nowMillis();
        }
    }

    void drawSongState(Graphics g)
    {

        switch (GameCanvas.subState)
        {
            case 0:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.resetBounds();
                    GfxUtil.setFullClip(g);
                    drawBackdrop2(g);
                    drawBlinkDots(g);
                    canvas.drawStatusBars(g);
                    GfxUtil.drawAnimation(g, 0, 0, GameCanvas.animFrames, GameCanvas.animFrameCount);
                    GfxUtil.drawShapes(g, 0, 0, staffShapes);
                    GfxUtil.drawImageClipped(g, GameCanvas.frameImages[10], leftMarkX, GameCanvas.posY, 36);
                    GfxUtil.drawImageClipped(g, GameCanvas.frameImages[11], rightMarkX, markY, 36);
                    drawFrame(g);
                    GfxUtil.cacheBackground(canvas.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawTextBox(g, "\u8fd9\u6b21\u8981\u6f14\u594f " + songNames[songIndex] + " !!", 0, 0, 80,
                                           13649824, 16767231, 0);
                    GameCanvas.initialized = true;
                }
                else
                {
                    GameCanvas.drawPanel2(g);
                    GfxUtil.drawBackground(g);
                    GfxUtil.setFullClip(g);
                }
                paintOverlay(g);
                break;

            case 1:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g,0,0,20);
                    GfxUtil.
                            setBoundsAndClip(5, GameCanvas.screenHeight -
                                             5, GameCanvas.screenWidth -10, 1);
                    GameCanvas.initialized = true;
                }
                else
                {
                    GfxUtil.drawCachedBackground(g,0,0,20);
                    drawBlinkDots(g);
                    drawBlinkIcon(g);
                }
                paintOverlay(g);
                for (int note = 0; note < noteCount; note++)
                {
                    GfxUtil.
                            drawImageClipped(g,
                                             GameCanvas.frameImages[12 + noteLane[note]], noteX[note],
                                             (short) (GameCanvas.screenHeight - 7 - 16 +
                                                      noteLane[note] * 4), 24);

                }
                // The hit marker alternates between two frames, 3 ticks each.
                if (GameCanvas.stateTimer % 6 < 3)
                {
                    GfxUtil.drawImageClipped(g,
                                             GameCanvas.frameImages[2],
                                             hitX, GameCanvas.screenHeight - 7 - 16 +
                            playerLane * 4, 20);
                }
                else
                {
                    GfxUtil.
                            drawImageClipped(g, GameCanvas.frameImages[3], hitX,
                                             GameCanvas.screenHeight - 7 - 16 +
                            playerLane * 4, 20);
                }

                // The remaining effects are only drawn while effectTimer is positive.
                if (effectTimer <= 0)
                {
                    break;
                }

                if (combo > 2)
                {
                    drawCombo(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 32);
                }
                drawLaneMarker(g, hitFlags);


                // The burst and the choice icons show only during the early part of a hit effect,
                // while effectTimer is above 5.
                if ((((effectTimer > 5) && ((hitFlags & 0xf) != 0))))
                {
                    GfxUtil.drawImageClipped(g,
                                             GameCanvas.frameImages[4],
                                             hitX + 3,
                                             GameCanvas.screenHeight - 7 - 16 + playerLane * 4 +
                            2, 3);
                    drawChoices(g);
                }
                break;

            case 2:
                if (!GameCanvas.initialized)
                {

                    GfxUtil.setClipRect(g,0,GameCanvas.centerY - 50,GameCanvas.screenWidth,GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(g,0,0,20);
                    GfxUtil.setFullClip(g);
                    GfxUtil.setBoundsAndClip(GameCanvas.centerX - 40, GameCanvas.centerY - 50,
                                             GameCanvas.screenWidth,
                                             GameCanvas.screenHeight);

                    GameCanvas.drawCaptionBox(g, GameCanvas.centerX - 50,
                                              GameCanvas.centerY - 60, 100, 120,
                                              (byte) 1, "\u7ed3\u679c");
                    GfxUtil.drawButton(g, "\u6b63\u786e  " + Integer.toString(correctCount),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY - 25, 60, 18, 16777215);
                    GfxUtil.drawButton(g,
                                       "\u9519\u8bef  " +
                                       Integer.toString(totalNotes - correctCount),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY - 5, 60, 18, 16777215);
                    GfxUtil.drawButton(g, "\u8fde\u51fb  " + Integer.toString(bestCombo),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY + 15, 60, 18,
                                       16777215);
                    GameCanvas.initialized = true;
                }
                GameCanvas.drawFrame(g, GameCanvas.centerX - 11,
                                     GameCanvas.centerY + 40, 25, 13, (byte) 0,
                                     2, buttonFlipped, true);
                break;

            case 3:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);

                    GameCanvas.drawPanel(g, GameCanvas.centerX - 50, GameCanvas.centerY - 30, 100, 80, (byte) 0);
                    GfxUtil.drawOutlinedText(g, (happinessDelta < 0) ? " \u5929\u554a!" : "\u54c7!",
                                                GameCanvas.centerX, GameCanvas.centerY - 15, 17, (byte) 1, 0,
                                                16777215);
                    GfxUtil.drawOutlinedText(g,
                                                ((happinessDelta < 0) ? "\u964d\u4f4e" :
                                                 "\u63d0\u9ad8") +
                                                 Integer.toString(happinessDelta) +
                                                 "\u5feb\u4e50", GameCanvas.centerX,
                                                GameCanvas.centerY + 4, 17, (byte) 1,
                                                0, 16777215);
                }
                GameCanvas.drawFrame(g, GameCanvas.centerX - 13, GameCanvas.centerY + 25, 25, 13, (byte) 0, 2, buttonFlipped, true);
                // This is set after the frame is drawn, so the result text is drawn only once
                // while the button redraws every frame.
                GameCanvas.initialized = true;
                break;
        }
    }

    public void drawLaneMarker(Graphics g, int flags)
    {
        // A low-nibble flag shows +5 at the left and a high-nibble flag shows -2 at the right. If
        // both are set, only +5 is drawn.
        if ((flags & 0xf) != 0)
        {
            GfxUtil.
                    drawSignedNumber(g, 5, GameCanvas.centerX - 35,
                                     GameCanvas.screenHeight - 33 -
                                     (20 - effectTimer), 36, 1, 0);
        }
        else if ((flags & 0xf0) != 0)
        {
            GfxUtil.
                    drawSignedNumber(g, -2, GameCanvas.screenWidth - 35,
                                     GameCanvas.screenHeight - 33 -
                                     (20 - effectTimer), 36, 1, 0);
        }
    }

    public void drawFrame(Graphics g)
    {
        for (int line = 0; line < 5; line++)
        {
            GfxUtil.drawLineColored(g, 5, GameCanvas.screenHeight - 31 + 8 +
                                          line * 4, GameCanvas.screenWidth - 6,
                                          GameCanvas.screenHeight - 31 + 8 +
                                          line * 4, 9408672
            );
        }
        GfxUtil.fillRectColored(g, GameCanvas.screenWidth - 7, GameCanvas.screenHeight - 31 + 8, 2, 16, 9408672);
        GfxUtil.fillRectColored(g, GameCanvas.screenWidth - 9, GameCanvas.screenHeight - 31 + 8, 1, 16, 9408672);
        GfxUtil.drawImageClipped(g, GameCanvas.frameImages[0], 5, GameCanvas.screenHeight - 31 + 8, 20);
    }

    public void drawChoices(Graphics g)
    {
        for (int slot = 0; slot < choices.length; slot++)
        {
            GfxUtil.drawImageClipped(g,
                                     GameCanvas.frameImages[choices[slot]],
                                     GameCanvas.posX +
                                            10 * (slot + 1),
                                     GameCanvas.posY -
                    GameCanvas.spriteHeights[GameCanvas.animCount], 17);
        }
    }

    public void randomizeChoices()
    {
        // Each slot gets a frameImages index picked by randomInt(5, 9). drawChoices draws them 10
        // pixels apart to the right of posX.
        for (int slot = 0; slot < choices.length; slot++)
        {
            choices[slot] = (byte) NumberUtil.randomInt(5, 9);
        }
    }

    public void drawBlinkDots(Graphics g)
    {

        for (int x = -5; x < GameCanvas.screenWidth; x += 20)
        {

            // Dots fall every 10 pixels in two interleaved sets that swap colours with animTick.
            // Positions close to the two marks are skipped so the dots do not overlap them.
            if (!(x >= leftMarkX + 3 && x <= leftMarkX + 5) &&
                !(x >= rightMarkX - 2 && x <= rightMarkX + 40))
            {
                GfxUtil.fillRectColored(g, x, GameCanvas.baseY3 - 5, 3, 3,
                        GameCanvas.animTick % 6 > 3 ? 55551 : 16720127);
            }
            if (!(x + 10 >= leftMarkX + 3 && x + 10 <= leftMarkX + 5) &&
                !(x + 10 >= rightMarkX - 2 && x + 10 <= rightMarkX + 40))
            {
                GfxUtil.fillRectColored(g, x + 10, GameCanvas.baseY3 - 5, 3, 3,
                        GameCanvas.animTick % 6 > 3 ? 16720127 : 55551);
            }

        }
    }

    public void drawBlinkIcon(Graphics g)
    {
        // The icon blinks, visible for 2 of every 4 ticks.
        if (GameCanvas.animTick % 4 < 2)
        {
            GfxUtil.
                    drawImageClipped(g, GameCanvas.frameImages[1], rightMarkX + 12, markY - 9, 36);
        }
    }

    public void loadSong()
    {
        songIndex = (byte) NumberUtil.randomInt(0, 9);
        songData = null;
        byte[] doubled = null;
        // these songs are short, so they are played twice
        if (songIndex == 0 || songIndex == 2 || songIndex == 3 || songIndex == 7 || songIndex == 8 || songIndex == 9)
        {
            songData = GameCanvas.textLoader.readBytes("/dat/song_" + songIndex);
            // The doubled data is two back-to-back copies of the file. For example, a 40-byte song
            // becomes 80 bytes.
            doubled = new byte[songData.length * 2];
            System.arraycopy(songData, 0, doubled, 0, songData.length);
            System.arraycopy(songData, 0, doubled, songData.length, songData.length);
            songData = doubled;
        }
        else
        {
            songData = GameCanvas.textLoader.readBytes("/dat/song_" + songIndex);
        }
        // Every byte of the song counts as one note. The byte cast keeps only the low 8 bits, so
        // the count matches the length only up to 127.
        notesLeft = (byte) songData.length;
    }
}
