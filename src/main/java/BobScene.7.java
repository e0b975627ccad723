import javax.microedition.lcdui.Graphics;

public class BobScene {
    Game game;
    private int iconStartX;
    private int originY;
    private byte phase;
    private byte step;
    String[] texts;
    int counter;
    byte mode;
    private int timer;
    boolean buttonPressed;
    // Cell bits: 0x8000 up, 0x4000 right, 0x2000 down, 0x1000 left walls;
    // 0xf00 passage entered from a side, 0xf0 passage carved to a side;
    // 0xf0000 solver trail; 1 marks the exit, 2 the start.
    int[][] cells;
    int[] pathStack;
    int[] solveStack;
    int playerX;
    int playerY;
    int lastX;
    int lastY;
    int solverX;
    int solverY;
    int rivalPos;
    int prevRivalPos;
    int cellWidth;
    int cellHeight;
    int size;
    int startX;
    int startY;
    int startSide;
    int endX;
    int endY;
    int endSide;
    int pathTop;
    int solveTop;
    boolean[] dirFlags;
    byte playerStep;
    byte rivalStep;
    byte moveDir;
    byte queuedDir;
    boolean firstMove;
    boolean won;
    int genStatus;
    int carveDir;
    int frame;
    int delay;
    boolean active;
    byte stage;
    public byte result;
    public int score;
    long startTime;
    byte[] data = null;

    static void drawTiles(Graphics g, int startX, int y, int count) {
        // ix steps 12 px while below count, so a final partial tile is drawn whole and can reach
        // 11 px past startX + count.
        for (int ix = 0; ix < count; ix += 12) {
            Gfx.fillRectColored(g, startX + ix + 6, y, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 1, y + 1, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix, y + 2, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 2, y + 2, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 1, y + 3, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 1, y + 8, 2, 2, Game.nightMode ? 27904 : 37376);
            Gfx.fillRectColored(g, startX + ix + 3, y + 4, 3, 3, Game.nightMode ? 9568341 : 16711851);
            Gfx.fillRectColored(g, startX + ix + 4, y + 7, 1, 3, Game.nightMode ? 27904 : 37376);
            Gfx.fillRectColored(g, startX + ix + 4, y + 5, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 6, y + 8, 2, 2, Game.nightMode ? 27904 : 37376);
            Gfx.fillRectColored(g, startX + ix + 8, y + 3, 3, 3, Game.nightMode ? 7143424 : 11927552);
            Gfx.fillRectColored(g, startX + ix + 9, y + 4, 1, 1, Game.nightMode ? 9615018 : 16777215);
            Gfx.fillRectColored(g, startX + ix + 9, y + 6, 1, 4, Game.nightMode ? 27904 : 37376);
            Gfx.fillRectColored(g, startX + ix + 11, y + 8, 1, 2, Game.nightMode ? 27904 : 37376);
        }
    }

    static void drawLogo(Graphics g, int startX, int y) {
        Gfx.fillRectColored(g, startX, y + 20, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 13, y + 9, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 8, y + 15, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 13, y + 21, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 18, y + 15, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 13, y + 12, 1, 3, 16777215);
        Gfx.fillRectColored(g, startX + 10, y + 15, 3, 1, 16777215);
        Gfx.fillRectColored(g, startX + 14, y + 15, 3, 1, 16777215);
        Gfx.fillRectColored(g, startX + 13, y + 16, 1, 3, 16777215);
        Gfx.fillRectColored(g, startX + 28, y + 0, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 27, y + 1, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 29, y + 1, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 28, y + 2, 1, 1, 16777215);
        Gfx.fillRectColored(g, startX + 27, y + 25, 1, 1, 16777215);
    }

    void initMaze(int gridSize) {
        Game.setScreenSize(Game.centerX, Game.centerY + 20);
        playerX = 0;
        lastX = 0;
        playerY = 0;
        lastY = 0;
        rivalPos = 0;
        prevRivalPos = 0;
        solverY = 0;
        solverX = 0;
        cellWidth = 0;
        cellHeight = 0;
        this.size = 0;
        startX = 0;
        startY = 0;
        startSide = 0;
        endX = 0;
        endY = 0;
        endSide = 0;
        pathTop = 0;
        // -1 marks the solver stack empty; pathTop starts at 0 because generate writes the start
        // cell first.
        solveTop = -1;
        playerStep = 0;
        rivalStep = 0;
        this.size = gridSize;
        firstMove = true;
        cells = (int[][]) null;
        pathStack = null;
        solveStack = null;
        cells = new int[this.size][this.size];
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells[0].length; y++) {
                cells[x][y] = 0;
            }
        }
        pathStack = new int[this.size * this.size];
        for (int k = 0; k < pathStack.length; k++) {
            pathStack[k] = 0;
        }
        solveStack = new int[this.size * this.size];
        for (int k = 0; k < solveStack.length; k++) {
            solveStack[k] = 0;
        }
        int col = 0;
        int row = 0;
        Math.min(Game.screenWidth, Game.screenHeight - 10);
        // Leaves 10 px below the grid and 1 px for the closing right and bottom wall lines; e.g.
        // screenWidth 176 and gridSize 8 give cellWidth 175 / 8 = 21, and iconStartX (176 - 168) /
        // 2 = 4 centres the grid.
        cellWidth = (Game.screenWidth - 1) / gridSize;
        cellHeight = (Game.screenHeight - 10 - 1) / gridSize;
        iconStartX = (Game.screenWidth - cellWidth * this.size) / 2;
        originY = (Game.screenHeight - 10 - cellHeight * this.size) / 2;
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                cells[x][y] = 0;
            }
        }
        // outer border walls
        for (int k = 0; k < gridSize; k++) {
            // Border walls keep the neighbour indexing in nextCarveDir and testDirection inside
            // the array, since both check the wall bit before looking past it.
            cells[k][0] |= 0x8000;
            cells[k][gridSize - 1] |= 0x2000;
            cells[gridSize - 1][k] |= 0x4000;
            cells[0][k] |= 0x1000;
        }
        int sx = 0;
        // The start sits in the left column and the exit in the right column, each on a random
        // row.
        int sy = RandomUtil.randomInt(0, gridSize - 1);
        cells[sx][sy] |= 2;
        // Seeds the start with an entered bit so it counts as visited and no neighbour carves back
        // into it.
        cells[sx][sy] |= 0x400;
        startX = sx;
        startY = sy;
        startSide = 1;
        playerX = sx;
        solverX = sx;
        playerY = sy;
        solverY = sy;
        pathTop = 0;
        int ex = gridSize - 1;
        int ey = RandomUtil.randomInt(0, gridSize - 1);
        cells[ex][ey] |= 1;
        // 0x10 is the left-carved bit, so nextCarveDir never offers the exit's left side; the exit
        // can still be entered from its left neighbour.
        cells[ex][ey] |= 0x10;
        endX = ex;
        endY = ey;
        endSide = 3;
    }

    void setup() {
        dirFlags = new boolean[4];
        loadLevel(Game.animCount);
        enterState((byte) 0);
    }

    // Picks a random side to carve from the current cell; walls off sides leading to visited cells.
    int nextCarveDir() {
        // Generation directions run 0..3 (up, right, down, left); movement, solver and rival use
        // 1..4 in the same order.
        int[] options = new int[3];
        int count = 0;
        // The mask tests the wall, entered and carved bits of one side together; border cells
        // always carry their outer wall, so the neighbour lookup below is only reached inside the
        // grid.
        if ((cells[playerX][playerY] & 0x8880) == 0) {
            // A neighbour with any entered bit is already in the maze; closing the wall on both
            // cells keeps the maze a tree and lets each cell's own bits describe the shared edge.
            if ((cells[playerX][playerY - 1] & 0xf00) != 0) {
                cells[playerX][playerY] |= 0x8000;
                cells[playerX][playerY - 1] |= 0x2000;
            } else {
                options[count++] = 0;
            }
        }
        if ((cells[playerX][playerY] & 0x4440) == 0) {
            if ((cells[playerX + 1][playerY] & 0xf00) != 0) {
                cells[playerX][playerY] |= 0x4000;
                cells[playerX + 1][playerY] |= 0x1000;
            } else {
                options[count++] = 1;
            }
        }
        if ((cells[playerX][playerY] & 0x2220) == 0) {
            if ((cells[playerX][playerY + 1] & 0xf00) != 0) {
                cells[playerX][playerY] |= 0x2000;
                cells[playerX][playerY + 1] |= 0x8000;
            } else {
                options[count++] = 2;
            }
        }
        if ((cells[playerX][playerY] & 0x1110) == 0) {
            if ((cells[playerX - 1][playerY] & 0xf00) != 0) {
                cells[playerX][playerY] |= 0x1000;
                cells[playerX - 1][playerY] |= 0x4000;
            } else {
                options[count++] = 3;
            }
        }
        if (count == 0) {
            return -1;
        }
        if (count == 1) {
            return options[0];
        }
        return options[RandomUtil.randomInt(0, count - 1)];
    }

    int backtrack() {
        Object o = null;
        if (Game.checkIntegrityB()) {
            return 0;
        }
        // Drops the current cell first, then restores the previous entry; returns -1 once the
        // stack is empty.
        pathTop--;
        if (pathTop != -1) {
            playerX = (pathStack[pathTop] & 0xff00) >> 8;
            playerY = pathStack[pathTop] & 0xff;
        }
        return pathTop;
    }

    // Depth-first maze carving; ends with genStatus = -1 once the stack is empty.
    void generate() {
        carveDir = 0;
        while (true) {
            // Packs the cell as x << 8 | y | carveDir << 16, so x and y must each fit in 8 bits
            // (size at most 256); e.g. x 3, y 5, dir 2 packs to 0x20305. backtrack reads x and y
            // back with 0xff00 and 0xff.
            pathStack[pathTop] = playerX << 8;
            pathStack[pathTop] |= playerY;
            pathStack[pathTop] |= carveDir << 16;
            // When the current cell has no unvisited neighbour, pops back along pathStack until
            // one does; pathTop reaching -1 means every reachable cell has been carved.
            while ((carveDir = nextCarveDir()) == -1) {
                if (backtrack() == -1) {
                    genStatus = -1;
                    return;
                }
            }
            // Records the carved side on the cell being left: 128 >> carveDir gives 0x80 for up
            // through 0x10 for left.
            cells[playerX][playerY] |= 128 >> carveDir;
            switch (carveDir) {
                case 0:
                    playerY--;
                    break;
                case 1:
                    playerX++;
                    break;
                case 2:
                    playerY++;
                    break;
                case 3:
                    playerX--;
                    break;
                default:
                    break;
            }
            // Each cell is entered once, so pathTop stays below size * size and pathStack cannot
            // overflow.
            pathTop++;
            // Marks the new cell as entered from the opposite side, which also makes it count as
            // visited in nextCarveDir; e.g. carving right (1) gives 2048 >> 3 = 0x100, entered
            // from the left.
            cells[playerX][playerY] |= 2048 >> (carveDir + 2) % 4;
        }
    }

    void paint(Graphics graphics) {
        switch (Game.subState) {
            case 0:
                // Game.initialized makes the full draw and background cache happen once per
                // sub-state; later frames restore the cache and draw only the moving parts.
                if (!Game.initialized) {
                    Gfx.setFullClip(graphics);
                    drawMaze(graphics);
                    Game.drawHeader(graphics);
                    Gfx.cacheBackground(game.bufferFor(graphics), 0, 0, Game.screenWidth, Game.screenHeight);
                    Gfx.resetBounds();
                    Game.initialized = true;
                    game.soundPlayer.play("/snd/bgm_maze.mid", true);
                    break;
                }
                Gfx.applyBoundsClip(graphics);
                Gfx.drawCachedBackground(graphics, 0, 0, 20);
                Gfx.setFullClip(graphics);
                Game.drawCharacter(graphics, (byte) 3, Game.posX, Game.posY);
                Gfx.drawImageClipped(graphics, Game.mazeImages[3], playerX * cellWidth + iconStartX + cellWidth / 2 + 1,
                        playerY * cellHeight + originY + cellHeight / 2 + 1, 3);
                Gfx.drawImageClipped(graphics, Game.mazeImages[1],
                        iconStartX + endX * cellWidth + cellWidth / 2 + Game.animTick % 2,
                        originY + endY * cellHeight + cellHeight / 2, 3);
                // The highlight grows 5, 7, 9 px with animTick % 3 while its corner moves back 2,
                // 3, 4 px, keeping it centred on the player.
                Gfx.drawRectColored(graphics, playerX * cellWidth + iconStartX + cellWidth / 2 - 2 - Game.animTick % 3,
                        playerY * cellHeight + originY + cellHeight / 2 - 2 - Game.animTick % 3,
                        5 + Game.animTick % 3 * 2, 5 + Game.animTick % 3 * 2, 16776960);
                Game.drawTextBox(graphics, "\u5230\u8fbe\u7bad\u5934\u90a3\u8fb9!", 0, 0, 80, 0, 0, 0);
                break;
            case 1:
                if (!Game.initialized) {
                    Gfx.setFullClip(graphics);
                    Gfx.drawBackground(graphics);
                    Gfx.drawImageClipped(graphics, Game.mazeImages[1],
                            iconStartX + endX * cellWidth + cellWidth / 2 + Game.animTick % 2,
                            originY + endY * cellHeight + cellHeight / 2, 3);
                    // The exit marker is baked into the cached background, so later frames only
                    // redraw the players.
                    Gfx.cacheBackground(game.bufferFor(graphics), 0, 0, Game.screenWidth, Game.screenHeight);
                    drawPlayers(graphics);
                    Game.initialized = true;
                    break;
                }
                Gfx.applyBoundsClip(graphics);
                Gfx.drawBackground(graphics);
                drawPlayers(graphics);
                break;
            case 2:
                Gfx.setFullClip(graphics);
                drawResultDialog(graphics);
                break;
            default:
                break;
        }
    }

    void drawPlayers(Graphics graphics) {
        int dx = 0;
        int dy = 0;
        switch (playerStep) {
            case 1:
                dx = 0;
                dy = -cellHeight / 2;
                break;
            case 2:
                dx = cellWidth / 2;
                dy = 0;
                break;
            case 3:
                dx = 0;
                dy = cellHeight / 2;
                break;
            case 4:
                dx = -cellWidth / 2;
                dy = 0;
                break;
            default:
                break;
        }
        // The dirty region is a 24 x 24 box centred on each sprite; the player's box sets it and
        // the rival's expands it, so one restore covers both.
        Gfx.setBoundsAndClip(playerX * cellWidth + iconStartX + dx + cellWidth / 2 + 1 - 12,
                playerY * cellHeight + originY + dy + cellHeight / 2 + 1 - 12, 24, 24);
        Gfx.drawImageClipped(graphics, Game.mazeImages[3], playerX * cellWidth + iconStartX + dx + cellWidth / 2 + 1,
                playerY * cellHeight + originY + dy + cellHeight / 2 + 1, 3);
        int rdx = 0;
        int rdy = 0;
        switch (rivalStep) {
            case 1:
                rdx = 0;
                rdy = -cellHeight / 2;
                break;
            case 2:
                rdx = cellWidth / 2;
                rdy = 0;
                break;
            case 3:
                rdx = 0;
                rdy = cellHeight / 2;
                break;
            case 4:
                rdx = -cellWidth / 2;
                rdy = 0;
                break;
            default:
                break;
        }
        // rivalPos holds x in bits 16..23 and y in bits 8..15.
        Gfx.expandBounds((rivalPos >> 16 & 0xff) * cellWidth + iconStartX + rdx + cellWidth / 2 + 1 - 12,
                (rivalPos >> 8 & 0xff) * cellHeight + originY + rdy + cellHeight / 2 + 1 - 12, 24, 24);
        Gfx.drawImageClipped(graphics, Game.mazeImages[2],
                (rivalPos >> 16 & 0xff) * cellWidth + iconStartX + rdx + cellWidth / 2 + 1,
                (rivalPos >> 8 & 0xff) * cellHeight + originY + rdy + cellHeight / 2 + 1, 3);
    }

    void drawResultDialog(Graphics graphics) {
        if (!Game.initialized) {
            Gfx.drawBackground(graphics);
            Game.drawPanel(graphics, Game.centerX - 50, Game.centerY - 35, 100, 80, (byte) 0);
            Gfx.drawOutlinedText(graphics, won ? "\u54c7!" : "\u563f!", Game.centerX, Game.centerY - 18, 17,
                    (byte) 1, 0, 16777215);
            Gfx.drawOutlinedText(graphics,
                    won ? ("\u63d0\u9ad8" + Stats.pnLimitF + "\u5feb\u4e50") : "\u592a\u5f31~ \u592a\u5f31~",
                    Game.centerX, Game.centerY - 1, 17, (byte) 1, 0, 16777215);
            Game.initialized = true;
        }
        // Panel and texts are drawn once; the button frame is redrawn each frame so buttonPressed
        // shows.
        Game.drawFrame(graphics, Game.centerX - 13, Game.centerY + 20, 25, 13, (byte) 0, 2, buttonPressed, true);
    }

    void drawMaze(Graphics graphics) {
        // Holds the outer band colour for the opening repaint; stays 0 when animCount is outside
        // 0..2.
        int fill = 0;
        Gfx.fillRectColored(graphics, 0, 0, Game.screenWidth, Game.screenHeight, 7180971);
        switch (Game.animCount) {
            case 0:
                fill = 46847;
                Gfx.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 46847);
                // Inner bands are inset by an eighth and then a quarter of the grid size on each
                // side.
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        7181055);
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        37631);
                break;
            case 1:
                fill = 48043;
                Gfx.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 48043);
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        4821675);
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        37547);
                break;
            case 2:
                fill = 9605887;
                Gfx.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 9605887);
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        4821759);
                Gfx.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        7171583);
                break;
            default:
                break;
        }
        Gfx.setColor(graphics, 16777215);
        // Each cell draws only its top and left walls; as walls sit on both cells of an edge,
        // every inner edge is drawn once. The bottom row and right column are closed below, both
        // indexed by x.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if ((cells[x][y] & 0x8000) != 0) {
                    Gfx.drawLine(graphics, x * cellWidth + iconStartX, y * cellHeight + originY,
                            x * cellWidth + iconStartX + cellWidth, y * cellHeight + originY);
                }
                if ((cells[x][y] & 0x1000) != 0) {
                    Gfx.drawLine(graphics, x * cellWidth + iconStartX, y * cellHeight + originY,
                            x * cellWidth + iconStartX, y * cellHeight + originY + cellHeight);
                }
            }
            if ((cells[x][size - 1] & 0x2000) != 0) {
                Gfx.drawLine(graphics, x * cellWidth + iconStartX, size * cellHeight + originY,
                        x * cellWidth + iconStartX + cellWidth, size * cellHeight + originY);
            }
            if ((cells[size - 1][x] & 0x4000) != 0) {
                Gfx.drawLine(graphics, size * cellWidth + iconStartX, x * cellHeight + originY,
                        size * cellWidth + iconStartX, x * cellHeight + originY + cellHeight);
            }
        }
        // Covers the player cell from its left edge and the exit cell through its right edge in
        // the outer colour, hiding the border line at each opening; the 1 px top and bottom
        // margins keep those walls.
        Gfx.fillRectColored(graphics, playerX * cellWidth + iconStartX, playerY * cellHeight + originY + 1, cellWidth,
                cellHeight - 2, fill);
        Gfx.fillRectColored(graphics, endX * cellWidth + iconStartX + 1, endY * cellHeight + originY + 1, cellWidth,
                cellHeight - 2, fill);
    }

    void tryMove(int x, int y) {
        if (canMove(x, y)) {
            // A cell move takes two accepted calls: the first sets playerStep so the sprite is
            // drawn half a cell along moveDir, the second commits the coordinate and clears the
            // step. canMove is checked at (x, y) both times.
            if (playerStep != 0) {
                switch (moveDir) {
                    case 1:
                        playerY--;
                        break;
                    case 2:
                        playerX++;
                        break;
                    case 3:
                        playerY++;
                        break;
                    case 4:
                        playerX--;
                        break;
                    default:
                        break;
                }
                playerStep = 0;
                // After the first full cell, canMove starts stopping the player at junctions.
                firstMove = false;
            } else {
                playerStep = moveDir;
            }
            lastX = playerX;
            lastY = playerY;
        }
    }

    void toggleHint() {
        // Alternate calls move the rival: one pops a step and shows it half a cell toward that
        // step's direction, the next returns it to the step's cell. Steps come off the top, so the
        // rival retraces the solver's route from the exit back toward the start.
        if (rivalStep == 0) {
            prevRivalPos = rivalPos;
            rivalPos = popStep();
            rivalStep = (byte) (rivalPos & 0xff);
        } else {
            rivalStep = 0;
        }
    }

    boolean canMove(int x, int y) {
        boolean open = false;
        // stop at junctions unless a turn is queued
        if (!firstMove && queuedDir == 0) {
            // Moving vertically, an open left or right side is a junction and stops the player;
            // moving horizontally, an open top or bottom does.
            if (moveDir == 1 | moveDir == 3) {
                if ((cells[x][y] & 0x1000) == 0 || (cells[x][y] & 0x4000) == 0) {
                    moveDir = 0;
                }
            } else if ((moveDir == 4 | moveDir == 2)
                    && ((cells[x][y] & 0x8000) == 0 || (cells[x][y] & 0x2000) == 0)) {
                moveDir = 0;
            }
        }
        // A queued turn replaces moveDir only when that side is open; otherwise it stays queued
        // for a later cell.
        switch (queuedDir) {
            case 1:
                if ((cells[x][y] & 0x8000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 2:
                if ((cells[x][y] & 0x4000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 3:
                if ((cells[x][y] & 0x2000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 4:
                if ((cells[x][y] & 0x1000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            default:
                break;
        }
        // Returns false when moveDir was cleared to 0 or its side is walled.
        switch (moveDir) {
            case 1:
                if ((cells[x][y] & 0x8000) == 0) {
                    open = true;
                }
                break;
            case 2:
                if ((cells[x][y] & 0x4000) == 0) {
                    open = true;
                }
                break;
            case 3:
                if ((cells[x][y] & 0x2000) == 0) {
                    open = true;
                }
                break;
            case 4:
                if ((cells[x][y] & 0x1000) == 0) {
                    open = true;
                }
                break;
            default:
                break;
        }
        return open;
    }

    // Wall-following walk from the start to the exit, recording the path on solveStack.
    void solve(byte dir) {
        // Runs until the solver stands on the exit cell (bit 1); the carved maze connects it to
        // the start.
        while ((cells[solverX][solverY] & 1) == 0) {
            byte state = testDirection(dir);
            if (state == 0) {
                // A step into new ground is pushed, then the direction turns counter-clockwise (up
                // becomes left, 1 wraps to 4), so the walk follows the left-hand wall.
                pushStep(dir);
                advanceSolver(dir);
                byte next = (byte) (dir - 1);
                dir = next < 1 ? (byte) 4 : next;
                continue;
            }
            if (state == 1) {
                // Retracing the trail pops the step that led here, so at the exit solveStack holds
                // the route with dead ends removed.
                popStep();
                advanceSolver(dir);
                byte next = (byte) (dir - 1);
                dir = next < 1 ? (byte) 4 : next;
                continue;
            }
            if (state == 2) {
                // A wall turns the direction clockwise, 4 wrapping to 1.
                byte next = (byte) (dir + 1);
                dir = next > 4 ? (byte) 1 : next;
            }
        }
    }

    // 0: open, 1: open back along the trail, 2: wall
    byte testDirection(byte dir) {
        Object o = null;
        if (Game.checkIntegrityA()) {
            return 0;
        }
        int state = 2;
        switch (dir) {
            case 1:
                if ((cells[solverX][solverY] & 0x8000) == 0) {
                    // A trail bit on the neighbour pointing back at this cell means the solver
                    // came from there, so this move retraces the trail.
                    if ((cells[solverX][solverY - 1] & 0x20000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 2:
                if ((cells[solverX][solverY] & 0x4000) == 0) {
                    if ((cells[solverX + 1][solverY] & 0x10000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 3:
                if ((cells[solverX][solverY] & 0x2000) == 0) {
                    if ((cells[solverX][solverY + 1] & 0x80000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 4:
                if ((cells[solverX][solverY] & 0x1000) == 0) {
                    if ((cells[solverX - 1][solverY] & 0x40000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            default:
                break;
        }
        return (byte) state;
    }

    int pushStep(byte dir) {
        if (++solveTop > solveStack.length - 1) {
            return 99;
        }
        // rivalPos doubles as scratch for the packed step x << 16 | y << 8 | dir, so x and y must
        // fit in 8 bits; e.g. cell (2, 7) heading down packs to 0x020703.
        rivalPos = 0;
        rivalPos |= solverX << 16;
        rivalPos |= solverY << 8;
        rivalPos |= dir;
        solveStack[solveTop] = rivalPos;
        return solveStack[solveTop];
    }

    int popStep() {
        // An empty stack gives 99, which unpacks as cell (0, 0) with a step value matching no
        // direction.
        if (solveTop < 0) {
            return 99;
        }
        return solveStack[solveTop--];
    }

    void advanceSolver(byte dir) {
        switch (dir) {
            case 1:
                // Marks the cell being left with the side it was left by; testDirection reads
                // these marks on neighbours, and this class never clears them.
                cells[solverX][solverY] |= 0x80000;
                solverY--;
                break;
            case 2:
                cells[solverX][solverY] |= 0x40000;
                solverX++;
                break;
            case 3:
                cells[solverX][solverY] |= 0x20000;
                solverY++;
                break;
            case 4:
                cells[solverX][solverY] |= 0x10000;
                solverX--;
                break;
            default:
                break;
        }
    }

    void updatePlayer() {
        Object o = null;
        if (Game.checkIntegrityB()) {
            return;
        }
        // The exit is tested first, so the player reaching it wins even in the same update the
        // rival reaches the start.
        if ((cells[playerX][playerY] & 1) == 1) {
            won = true;
            game.adjustHealth(Stats.pnLimitF);
            Stats.addScoreTenth(Stats.pnLimitF);
            enterState((byte) 2);
        } else if ((cells[rivalPos >> 16 & 0xff][rivalPos >> 8 & 0xff] & 2) == 2) {
            enterState((byte) 2);
        }
    }
}
