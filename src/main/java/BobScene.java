import javax.microedition.lcdui.Graphics;

public class BobScene {
    GameCanvas canvas;

    /**
     * Offsets from the screen centre. Substate 1 restores a 20x20 box centred here on each frame.
     */
    private static final short startXPos = (short) (GameCanvas.centerX + 20);
    private static final short startYPos = (short) (GameCanvas.centerY - 20);

    /**
     * Row 0 is spoken in substate 4 and row 1 in substate 3. Both rows are indexed by lineIndex,
     * so it must stay within 0..4.
     */
    private String[][] shoutLines = {
            {"\u554a~ \u75bc", "\u9519\u4e86~", "\u545c\u545c..", "\u545c\u545c~", "\u545c\u545c~~~~"},
            {"\u563b\u563b~", "\u8eb2\u8fc7\u53bb\u4e86~", "\u554a\u54c8~", "\u54c8\u54c8", "\u8f7b\u8f7b\u5730~"}
    };
    private byte introShown;
    private int hitFlags;
    private byte fireRate;
    private byte angle;
    private byte hits;
    private int iconStartX;
    private int originY;
    private int iconSpacing;
    private boolean blinkReady;
    private byte lineIndex;
    private int slotX;
    private int slotY;

    /**
     * Centres a 47-pixel-wide block; on a 176-pixel screen, (176-47)/2 = 64.
     */
    short centerX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    short footerY = (short) (GameCanvas.baseY3 - 40);
    static short[] anchors;

    private short barX2;
    private short barY;
    private byte anchorIndex;
    private byte direction2;
    private byte bonusPoints;
    private byte timeLimit;
    private byte startLives;
    private byte level;
    private int blinkTimer;
    private byte eyeState;
    int cueId;
    int hopTimer;
    static int[] pattern;
    static int[] labelIds;
    String[][] idleTexts = {{"\u554a~", "\u5440\uff0c\u70eb\u6b7b\u4e86!", "\u597d\u51c9~", "\u4e0d\u597d!", "\u5514~"},
            {"\u554a\u54c8~", "\u54c8\u54c8", "\u563f\u563f", "\u5662\u547c\u547c~", "\u907f\u8fc7\u53bb\u4e86~"}};
    String[] labels;
    String[] askTexts;
    static int[] basePalette;
    static int[] normalPalette;
    static int[] selectedPalette;
    private static final int lastRowY = GameCanvas.screenHeight - 1;
    int anchorX;
    int prevScrollPos;
    int bottomY;
    byte flag;
    byte answerIndex;
    byte choiceIndex;
    int happiness;
    byte[] cells;
    byte direction;
    String[] feedTexts = new String[]{"\u7adf\u7136\u6536\u62fe\u4fbf\u4fbf...", "\u5582!\u4e0d\u8bb8\u52a8\u4fbf\u4fbf",
            "\u4f60\u4eec\u597d \u4fbf\u4fbf\u4eec~", "\u8fd8\u5f97\u62c9~", "\u82b1\u82b1\u7684\u4fbf\u4fbf~"};
    String[] stopTexts = new String[]{"\u5e72\u5417\uff1f\u8981\u78e8\u8e6d\u963f?", "\u4e0d\u60f3\u6536\u62fe\u5417?",
            "\u7ed9\u6211\u597d\u597d\u5e72?", "\u8fde\u4fbf\u4fbf\u90fd\u4e0d\u4f1a\u6536\u62fe~",
            "\u771f\u591f\u5dee\u7684"};
    /**
     * currentItem indexes these in the needle loop and must stay below 50.
     */
    int[] itemX = new int[50];
    int[] itemY = new int[50];
    int needleX;
    int delay;
    int jitterTarget;
    int currentItem;
    static int[] gaugeSprites;
    static int[] panelSprites;
    private static final short homeX = (short) GameCanvas.centerX;
    private static final short homeY = (short) (GameCanvas.baseY3 + 20);
    short minX;
    short rangeX;
    private static final short startYLimit = (short) (homeY - 20);
    String[][] messages = {{"\u54e6!", "\u54fc!", "\u5475...", "\u54ce\u5440~", "\u545c\u545c..."},
            {"\u563f\u563f", "\u54ce~", "\u8fd8\u597d...", "\u554a\u54df...", "???"}};
    private boolean musicStarted;
    private byte paddleWidth;
    private short ballX;
    private short ballY;
    private short driftX;
    private short driftY;
    private short velX;
    private short posX;
    private short posY;
    short[] speedTable = {30, 20, 10};
    private short faceX;
    private short faceY;
    private short startX;
    private short startY;
    private int baseY;
    private boolean answerReady;
    private static final short leftBoundX = (short) (GameCanvas.centerX - 15);
    private static final short rightBoundX = (short) (GameCanvas.centerX + 15);
    private static final short FLOOR_Y = (short) (GameCanvas.screenHeight - 8);
    static final String[] feedbackTexts = {"\u5f88\u597d!", "\u54c7~", "\u54ce~~", "\u4e22\u6b7b\u4eba\u4e86~"};
    private byte step;
    private int cooldownA;
    private int cooldown2;
    private byte gapWidth;
    private short[] leftItemPos;
    private short[] rightItemPos;
    private short leftMisses;
    private short rightMisses;
    private short streak;
    private short bestStreak;
    private byte leftCount;
    private byte rightCount;
    private byte angryTimer;
    private byte hintB;
    private byte cooldown;
    private byte cryTimer;
    private boolean leftPending;
    private boolean rightPending;
    private int leftSpawnTimer;
    private int rightSpawnTimer;
    private int gapHeight;
    private byte beatsLeft;
    private int score;
    private byte confuseTimer;
    int[] borderParams = {0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0, 4,
            GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344, 0, GameCanvas.screenWidth - 5,
            GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344, 1, 4, GameCanvas.screenHeight - 31 + 6,
            GameCanvas.screenWidth - 8, 21, 0};
    boolean playBgm;
    String[] choices = {"\u597d", "\u574f"};
    String message = "\u4e0d\u597d\u4e0d\u574f";
    int iconX;
    int iconY;
    int speed;
    int frameCount;
    int startVelocity;
    int frame;
    int counter;
    boolean active2;

    int[][] layout;
    int[] pathStack;
    int[] moveHistory;
    int playerX;
    int playerY;
    int lastX;
    int lastY;
    int carveX;
    int carveY;
    int encodedCell;
    int prevEncodedCell;
    int cellWidth2;
    int cellHeight;
    int gridSize;
    int startX2;
    int startY2;

    int visitCount;
    int exitX;
    int exitY;
    int elapsed2;
    int rowCounter;
    int historyTop;
    boolean[] flags;
    byte pendingDir;
    byte hintDir;
    byte inputHold;
    byte displayMode;
    byte tileSize;
    byte tileStep;
    boolean atStart;
    boolean goodTone;
    int bonus;
    int nextDir;
    static final int[] colors = {16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0};
    static final int[] altColors = {9568256, 9586944, 9605632, 37546, 18858, 7152810, 11937023, 9605802, 0};
    int gridX;
    int elapsed;
    int gridWidth;
    int gridHeight;
    int cellHeight2;
    int cellWidth;
    int baseY3;
    int keysY;
    int keyWidth;
    int keyHeight;
    int leftButtonX;
    int buttonY;
    int rightButtonX;
    int rightButtonY;
    int keyLabelX;
    int keyLabelY;
    int keyStep;
    int cursorX;
    int cursorY;
    int cursorW;
    int cursor;
    int marginX;
    int panelY;
    int panelW;
    int count;
    int barX;
    int barY2;
    byte colStep;
    byte lastRow;
    int choice;
    boolean active;
    boolean needsRedraw;
    boolean gridDirty;
    int cursorCol;
    int cursorRow;
    byte menuIndex;
    byte menuState;

    static byte[] cellFlags;
    byte[] cells2;
    static boolean introDone;
    static boolean loaded;
    static int tickCount;
    public static final short bottomMargin = (short) (GameCanvas.centerY - 20);
    public static final short rightMargin = (short) (GameCanvas.screenWidth - 20);
    public byte pendingAction;
    public byte lanes;
    public short[] positionsX;
    public short[] noteTypes;
    public short currentRow;
    public byte shotSpeed;
    public int bonus2;
    public byte difficulty;
    public byte[] tileData;
    byte animFrame;
    long startTime;

    int[] bgParams = new int[]{0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4,
            GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4,
            GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6,
            GameCanvas.screenWidth - 8, 21, 0};

    static final int bonusLeftX = GameCanvas.centerX - 35;
    static final int bonusRightX = GameCanvas.centerX + 20;
    static final int bonusTopY = GameCanvas.baseY3 + 15;
    byte[] buffer = null;
    byte songIndex;
    String[] songNames = {"\u5b66\u6821\u7684\u949f", "\u817e\u817e\u817e", "\u77f3\u6865", "\u4e00\u6a21\u4e00\u6837",
            "\u8774\u8776", "\u7d27\u63e1\u62f3\u5934", "\u82b1\u82b1\u978b", "\u83ab\u540d", "\u98de\u673a",
            "\u91ce\u5154"};


    /**
     * Each scene state loads its image group only while that group is still null, so images
     * already held are not loaded again. State 20 also loads group 1 and sets up tiles, and state
     * 33 sets playBgm. State 21 and unlisted states load nothing.
     */
    BobScene(GameCanvas canvas) {
        this.canvas = canvas;
        switch (GameCanvas.gameState) {
            case 20:
                if (GameCanvas.tileImages == null) {
                    canvas.loader.load((byte) 19);
                    canvas.loader.load((byte) 1);
                }
                initTiles();
                break;
            case 22:
                if (GameCanvas.spriteImages == null)
                    canvas.loader.load((byte) 9);
                break;
            case 23:
                if (GameCanvas.bathImages == null)
                    canvas.loader.load((byte) 7);
                break;
            case 24:
                if (GameCanvas.pathImages == null)
                    canvas.loader.load((byte) 20);
                break;
            case 30:
                if (GameCanvas.mazeImages == null)
                    canvas.loader.load((byte) 15);
                break;
            case 31:
                if (GameCanvas.frameImages == null)
                    canvas.loader.load((byte) 18);
                break;
            case 32:
                if (GameCanvas.flowerImages == null)
                    canvas.loader.load((byte) 11);
                break;
            case 33:
                if (GameCanvas.pictureImages == null)
                    canvas.loader.load((byte) 13);
                playBgm = true;
                break;
            case 21:
            default:
        }
    }

    /**
     * Loads the cell images if absent before sizing the layout and entering state 0.
     */
    void layout() {
        if (GameCanvas.cellImages == null)
            canvas.loader.load((byte) 6);
        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 30);
        // Centres five icons. A 176-pixel screen gives spacing 29, a span of 145, and a start of
        // (176-145)/2 = 15.
        iconSpacing = GameCanvas.screenWidth / 6;
        iconStartX = (GameCanvas.screenWidth - iconSpacing * 5) / 2;
        configure(GameCanvas.animCount);
        enterState((byte) 0);
    }

    void update() {
        int l;
        switch (GameCanvas.gameState) {
            case 21:
                break;
            case 22:
                // the needle sweeps within 8 pixels of the current item, one pixel per step
                int x = itemX[currentItem], absVelocity = Math.abs(delay),
                        flow = delay > 0 ? 1 : -1;
                // Runs |delay| one-pixel steps per frame, so |delay| is the needle speed in pixels
                // per frame and the aim check can land on any pixel along the way. A delay of 0
                // leaves the needle still. Input is polled between steps, and a hit stops the
                // remaining steps.
                for (boolean hit = false; --absVelocity >= 0; ) {
                    needleX += flow;
                    // The window runs from x-8 to x+7, 16 pixels wide. Reaching either edge clamps
                    // the needle and flips the sign of delay, so the next frame starts in the new
                    // direction.
                    if (needleX > x + 8 - 1) {
                        needleX = x + 8 - 1;
                        delay = -Math.abs(delay);
                        flow = -1;
                    }
                    if (needleX < x - 8) {
                        needleX = x - 8;
                        delay = Math.abs(delay);
                        flow = 1;
                    }
                    // The pending check is cleared as soon as it is seen, so one request gives at
                    // most one checkAim call.
                    if (GameCanvas.pendingCheck) {
                        hit = checkAim();
                        GameCanvas.pendingCheck = false;
                    }

                    Thread.yield();
                    handleInput();
                    if (hit)
                        break;
                }
                break;
            case 23:
                // bonusPoints and timeLimit are used as moduli and must not be zero. Every
                // bonusPoints ticks the direction reverses with even odds.
                if (GameCanvas.animTick % bonusPoints == 0) {
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        direction2 *= -1;
                }
                // Every timeLimit ticks, with even odds, a new speed is drawn by
                // randomInt(startLives, startLives + level). direction2 / Math.abs(direction2)
                // keeps the old sign as ±1, so direction2 must never be zero here or this divides
                // by zero.
                if (GameCanvas.animTick % timeLimit == 0) {
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        direction2 = (byte) (NumberUtil.randomInt(startLives, startLives + level) * (direction2 / Math.abs(direction2)));
                }
                // Keeps posX within 15..screenWidth-15 and bounces off either side by reversing
                // direction2.
                if ((GameCanvas.posX += direction2) < 15) {
                    GameCanvas.posX = 15;
                    direction2 *= -1;
                } else if (GameCanvas.posX > GameCanvas.screenWidth - 15) {
                    GameCanvas.posX = GameCanvas.screenWidth - 15;
                    direction2 *= -1;
                }
                // barX2 alternates between screenWidth-25 and screenWidth-27 for five ticks each,
                // a two-pixel shake with a ten-tick period.
                if (GameCanvas.stateTimer % 10 < 5)
                    barX2 = (short) (GameCanvas.screenWidth - 25);
                else
                    barX2 = (short) (GameCanvas.screenWidth - 27);
                updateMood();
                break;
            case 24:
                // The swing changes once every 10 ticks, while the ball moves every frame.
                if (GameCanvas.stateTimer % 10 == 0)
                    updateSwing();
                updateBall();
                moveBall();
                break;
            case 25:
                // Runs fireRate substeps per frame; a fireRate of 0 or less skips the update. An
                // updateMood result of 1 enters state 4 and 2 enters state 3. Either result ends
                // the substeps, so nothing runs after the transition.
                for (l = 0; l < fireRate; ++l) {
                    int hit;
                    if ((hit = updateMood()) == 1) {
                        enterState((byte) 4);
                        break;
                    }
                    if (hit == 2) {
                        enterState((byte) 3);
                        break;
                    }
                    Thread.yield();
                    handleInput();
                    tickBlink();
                }
                break;
            case 30:
                if (GameCanvas.subState == 1) {
                    updatePlayer();
                    tryMove(playerX, playerY);
                    // tileSize must not be zero. The hint toggles on the first tileStep ticks of
                    // every tileSize ticks.
                    if (GameCanvas.animTick % tileSize < tileStep)
                        toggleHint();
                }
                break;
            case 31:
                // The scene ends only when both difficulty and lanes are zero or below. positionsX
                // must hold at least lanes entries.
                if (difficulty <= 0 && lanes <= 0) {
                    enterState((byte) 2);
                    break;
                }
                for (l = 0; l < lanes; ++l)
                    positionsX[l] += shotSpeed;
                updateMood();
                break;
            case 32:
                updateHits();
                bounceSlider();
                break;
            case 33:
                // frameCount acts as the vertical velocity and drops by one per frame. With
                // startVelocity 6 the threshold is -2, so once frameCount reaches -3 the
                // horizontal direction flips, startVelocity becomes 7 and frameCount restarts from
                // 7.
                --frameCount;
                if (frameCount < -(startVelocity / 3)) {
                    speed *= -1;
                    ++startVelocity;
                    frameCount = startVelocity;
                }
                iconX += speed;
                iconY += frameCount;
                // On reset the vertical start speed comes from randomInt(5, 7) with a random sign,
                // and the icon returns to centerX+5, centerY-35. frame counts rounds. Once it
                // exceeds counter the scene moves to state 2 without playing the sound.
                if (GameCanvas.boxLeft < 0 || iconY > GameCanvas.boxRight) {
                    frameCount = startVelocity = NumberUtil.randomInt(5, 7);
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        frameCount *= -1;
                    speed = 4;
                    iconX = GameCanvas.centerX + 5;
                    iconY = GameCanvas.centerY - 35;
                    ++frame;
                    if (frame > counter) {
                        enterState((byte) 2);
                        break;
                    }
                    canvas.soundPlayer.play("/snd/leafdown.mid", false);
                    GameCanvas.stateTimer = 40;
                }
                break;
        }
    }

    /**
     * Raises blinkReady once every 36 calls, as angle runs from 35 down through 0. It never clears
     * the flag.
     */
    private void tickBlink() {
        --angle;
        if (angle < 0) {
            angle = 35;
            blinkReady = true;
        }
    }

    /**
     * Draws nothing when GameCanvas.checkIntegrityA() returns true, and nothing for substates
     * outside 0..4. A full background draw happens only while GameCanvas.bgDrawn is false.
     */
    void paint2(Graphics g) {
        Object fe = null;
        if (GameCanvas.checkIntegrityA())
            return;

        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.bgDrawn) {
                    // first frame: draw the whole scene and keep it in the back buffer
                    GUtil.resetClip(g);
                    drawRoom(g);
                    GUtil.drawImageClipped(g, GameCanvas.commonImages[4], 2, GameCanvas.screenHeight - 35, 36);
                    GUtil.drawImageClipped(g, GameCanvas.commonImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 35, 40);
                    // The buffer is copied before the speech bubble is drawn. Later frames can
                    // then redraw the room from the buffer and show different text.
                    GUtil.copyToBuffer(canvas.offscreen(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GUtil.flushBuffer();
                    GameCanvas.drawSpeech(g, "\u4f60\u8981\u6253\u6211?", 0, 0, 80, 13649824, 16767231, 0);
                    GameCanvas.bgDrawn = true;
                } else {
                    GameCanvas.drawBackground(g);
                    GUtil.drawBuffer(g, 0, 0, 20);
                    GUtil.resetClip(g);
                    GameCanvas.prepareCharacter();
                    GameCanvas.drawPet(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawSpeech(g, "\u771f\u7684\u8981\u6253\u6211\u5417?", 0, 0, 80, 13649824, 16767231, 0);
                }
                drawControls(g);
                break;
            case 1:
                if (!GameCanvas.bgDrawn) {
                    GUtil.resetClip(g);
                    GUtil.fillBackground(g);
                    drawStage(g);
                    GameCanvas.bgDrawn = true;
                    // Marks the whole screen except the bottom 32 rows as dirty. Later frames
                    // restore only the 20x20 box centred on startXPos, startYPos.
                    GUtil.setDirtyArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 32);
                } else {
                    GUtil.restoreRegion(g, startXPos - 10, startYPos - 10, 20, 20);
                    GUtil.drawBuffer(g, 0, 0, 20);
                    GUtil.resetClip(g);
                    GUtil.addDirtyArea(GameCanvas.posX, GameCanvas.posY, 1, 1);
                    drawControls(g);
                }
                // Drawn after either branch, so the pet appears on every frame of this substate.
                GameCanvas.drawPet(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                break;
            case 2:
                GUtil.resetClip(g);
                GUtil.drawBuffer(g, 0, 0, 20);
                GameCanvas.drawSpeech(g, "\u75bc~\u54ce\u5466\u5466..T-T", 0, 0, 80, 13649824, 16767231, 0);
                GameCanvas.drawPet(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                GameCanvas.bgDrawn = true;
                drawStage(g);
                GUtil.flushBuffer();
                break;
            case 3:
                // At stateTimer 20 only the stage is drawn. skipRestore makes the next frame draw
                // over it without restoring the buffer first.
                if (GameCanvas.stateTimer == 20) {
                    drawStage(g);
                    GameCanvas.skipRestore = true;
                    break;
                }
                if (GameCanvas.skipRestore) {
                    GameCanvas.skipRestore = false;
                } else {
                    GUtil.restoreBuffer(g);
                    GUtil.drawBuffer(g, 0, 0, 20);
                }
                GUtil.resetClip(g);
                GameCanvas.prepareCharacter();
                // By stateTimer value: above 16 the hand is in pose 0; from 11 to 16 it switches
                // to pose 1 with a line from shoutLines[1]; at 10 and below the pet is drawn alone
                // with the line. The sound plays only at exactly 10.
                if (GameCanvas.stateTimer > 16) {
                    drawHand(g, (byte) 0);
                    GameCanvas.drawPet(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                } else if (GameCanvas.stateTimer > 10) {
                    GameCanvas.drawPet(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    drawHand(g, (byte) 1);
                    GameCanvas.drawSpeech(g, shoutLines[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                } else {
                    if (GameCanvas.stateTimer == 10)
                        canvas.soundPlayer.play("/snd/feelsneer.mid", false);
                    GameCanvas.drawPet(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawSpeech(g, shoutLines[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                }
                drawControls(g);
                break;
            case 4:
                if (!GameCanvas.bgDrawn) {
                    GUtil.resetClip(g);
                    GUtil.fillBackground(g);
                    GUtil.addDirtyArea(GameCanvas.posX, GameCanvas.posY, 1, 1);
                    GameCanvas.drawPet(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                    drawStage(g);
                    GameCanvas.skipRestore = true;
                    GameCanvas.bgDrawn = true;
                    break;
                }
                if (GameCanvas.skipRestore) {
                    GameCanvas.skipRestore = false;
                } else {
                    GUtil.restoreBuffer(g);
                    GUtil.drawBuffer(g, 0, 0, 20);
                    GUtil.resetClip(g);
                }
                GUtil.addDirtyArea(GameCanvas.posX, GameCanvas.posY, 1, 1);
                // By stateTimer value: above 18 the hand is in pose 0. At exactly 18 the hit sound
                // plays with pet frame 3. From 11 to 17 pet frame 9 shows with cellImages[4]
                // beside the slot. At 10 and below pet frame 9 shows alone. Every line comes from
                // shoutLines[0].
                if (GameCanvas.stateTimer > 18) {
                    drawHand(g, (byte) 0);
                    GameCanvas.drawPet(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                } else if (GameCanvas.stateTimer > 10) {
                    if (GameCanvas.stateTimer == 18)
                        canvas.soundPlayer.play("/snd/hit.mid", false);
                    if (GameCanvas.stateTimer < 18) {
                        GameCanvas.drawPet(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                        drawHand(g, (byte) 1);
                        GUtil.drawImageClipped(g, GameCanvas.cellImages[4], slotX - 9, slotY + 6, 36);
                        GameCanvas.drawSpeech(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                    } else {
                        GameCanvas.drawPet(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        drawHand(g, (byte) 1);
                        GameCanvas.drawSpeech(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                    }
                } else {
                    GameCanvas.drawPet(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawSpeech(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                }
                drawControls(g);
                break;
            default:
                break;
        }
    }

}
