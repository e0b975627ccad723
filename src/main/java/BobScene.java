/*
 * Runs a group of pet mini-games in one object. GameCanvas.gameState picks the game and
 * GameCanvas.subState picks its phase, and all the games share these fields and many GameCanvas
 * statics. Each game has a start method that builds its data, applies the animCount difficulty
 * through configure and calls enterState(0). enterState sets each phase's timer, position, sounds
 * and rewards. tick() counts GameCanvas.stateTimer down and moves between phases, update() and the
 * loops it calls run motion and judging, and handleInput() consumes GameCanvas.pendingKey. Most
 * paint methods draw the full screen once per phase, keep it with cacheBackground, and on later
 * frames restore only the tracked bounds before drawing the moving parts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BobScene {


    /**
     * Same point as meterX and meterY. In paintScold sub-state 1, a 20 by 20 square centred here
     * is restored from the cached background before drawMeterNeedle runs, which wipes the previous
     * needle stroke off the meter.
     */
    private static final short startXPos = (short) (GameCanvas.centerX + 20);
    private static final short startYPos = (short) (GameCanvas.centerY - 20);

    /**
     * Scold-game lines, picked by lineIndex, which enterState fills with randomInt(0, 4). Row 0 is
     * shown after a landed hit (sub-state 4) and row 1 after a dodge (sub-state 3), so each row
     * must keep at least five entries.
     */
    private String[][] shoutLines = {
            {"\u554a~ \u75bc", "\u9519\u4e86~", "\u545c\u545c..", "\u545c\u545c~", "\u545c\u545c~~~~"},
            {"\u563b\u563b~", "\u8eb2\u8fc7\u53bb\u4e86~", "\u554a\u54c8~", "\u54c8\u54c8", "\u8f7b\u8f7b\u5730~"}
    };
    /**
     * Flag with two meanings. In the bath game it is 1 while the pet is inside the chosen anchor's
     * window and 2 outside. In the scold game the select key sets it to 1, and updateMinigame
     * judges the needle once and drops it back to 2.
     */
    private byte contactState;
    /**
     * Feedback bits. In the song game onHit fills the low nibble and onMiss the high nibble, and
     * drawHitScore and drawSongState test them. enterState clears it for games 23, 25 and 31.
     */
    private int hitFlags;
    /**
     * Number of needle substeps per update() call in the scold game. configure sets it to 2, 3 or
     * 4 for options 0 to 2, and each substep moves angle by one through stepNeedle, so higher
     * options sweep the needle faster.
     */
    private byte needleStepsPerFrame;
    /**
     * Needle position used as an index into GameCanvas.sinTable and cosTable. stepNeedle counts it
     * down from 35 to 0 and wraps, so both tables need at least 36 entries. updateMinigame centres
     * the hit window on 17.
     */
    private byte angle;
    /**
     * Count of scored hits. In the scold game it reaches at most 5, because tick ends the game on
     * the fifth hit; this keeps the 6 - hits divisor used on exit at 1 or more. The song and dance
     * games count correct presses here.
     */
    private byte hits;
    /**
     * Left x of a row layout, reused by two games. startScold sets it to the first of five
     * hit-mark slots, and initMaze sets it to the left edge of the maze grid.
     */
    private int iconStartX;
    /**
     * Top y of the maze grid. initMaze centres the grid vertically within the screen height less
     * 10.
     */
    private int originY;
    /**
     * Horizontal distance between the five scold hit-mark slots, set to screenWidth / 6 in
     * startScold. drawScene and drawHitMarks both use it, so empty and filled marks line up.
     */
    private int iconSpacing;
    /**
     * Row index into the current game's text table. Several enterState branches fill it with
     * randomInt(0, 4) or with a random index across cleanedTexts or missTexts, and the feed game
     * derives it from mealScore.
     */
    private byte lineIndex;
    /**
     * Position of the scold hand image drawn by drawHand. enterState(3) and enterState(4) place it
     * beside the pet, and tick moves it again at timer values 16 and 18 as the animation plays.
     */
    private int handX;
    private int handY;

    /**
     * Gap between the three bath and clean anchors: (screenWidth - 47) / 2, with the division
     * truncating.
     */
    short anchorSpacing = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    short footerY = (short) (GameCanvas.baseY3 - 40);
    /**
     * Static, so it is shared by every instance. initScene and startClean each allocate three
     * entries, and anchorIndex selects one of them.
     */
    static short[] anchors;

    /**
     * Position of the bath face image drawn by paintFace. enterState(0) puts it at screenWidth -
     * 25, baseY3 - 12, and update() moves barX2 two pixels left for half of every ten stateTimer
     * values, which gives a small shake.
     */
    private short barX2;
    private short barY;
    /**
     * Anchor chosen in the bath game, kept within 0 to 2 by handleInput. The pet is washed while
     * it passes within 20 pixels of anchors[anchorIndex].
     */
    private byte anchorIndex;
    /**
     * Horizontal speed in pixels per update. The bath game sets it in configure and reverses it at
     * the screen sides. The dance game starts it at plus or minus 2 in enterState(0), and
     * bounceSlider reverses it at minX and at minX + rangeX.
     */
    private byte petVelX;
    /**
     * Bath movement timing set by configure. The pet may turn on every turnPeriod-th value of
     * animTick, and may change speed on every speedChangePeriod-th value, taking a new magnitude
     * from minSpeed to minSpeed + speedSpread.
     */
    private byte turnPeriod;
    private byte speedChangePeriod;
    private byte minSpeed;
    private byte speedSpread;
    /**
     * Frames left for a reaction. The bath game shows the wash or leave pose and its text while
     * this is positive. The song game shows the combo, score and hit burst while it is positive.
     * Both games count it down in tick.
     */
    private int reactionTimer;
    private byte eyeState;
    int cueId;
    static int[] pattern;
    static int[] bathShapes;
    /**
     * Bath speech lines. Row 0 is used while contactState is 1, under the water, and row 1
     * otherwise. lineIndex, from randomInt(0, 4), picks the column.
     */
    String[][] washTexts = {{"\u554a~", "\u5440\uff0c\u70eb\u6b7b\u4e86!", "\u597d\u51c9~", "\u4e0d\u597d!", "\u5514~"},
            {"\u554a\u54c8~", "\u54c8\u54c8", "\u563f\u563f", "\u5662\u547c\u547c~", "\u907f\u8fc7\u53bb\u4e86~"}};
    /**
     * Feed-game text tables filled from resource files by loadTexts: 24 entries here and 21 in
     * askTexts. paintFeed reads both through game.indexArray, passing animCount and a row.
     */
    String[] labels;
    String[] askTexts;
    /**
     * Room shape data for the feed game, drawn by drawShapesWithColors with one of the two colour
     * tables chosen by GameCanvas.nightMode. These statics are filled outside this class.
     */
    static int[] bobShapes;
    static int[] bobColors;
    static int[] bobNightColors;
    private static final int lastRowY = GameCanvas.screenHeight - 1;
    /**
     * Feed cursor x. It starts at boxLeft, runChoiceLoop moves it right by cursorSpeed pixels per
     * call, and once past boxRight it wraps to boxLeft - 3.
     */
    int cursorPos;
    int prevScrollPos;
    /**
     * Baseline of the feed holder, posY + 18. It is recomputed on every enterState call for game
     * 20, right after the pet is placed at baseY3 + 15.
     */
    int bottomY;
    /**
     * Feed cursor pixels per runChoiceLoop call. Options 0 to 2 give 4, 6 or 8 when
     * speedCalibrated is positive, and 6, 9 or 10 otherwise.
     */
    byte cursorSpeed;
    /**
     * Index into cells of the slot the pet asks for. paintFeed draws the red box there, and the
     * request text comes from the food id cells[answerIndex].
     */
    byte answerIndex;
    /**
     * Slot under the cursor when a press was judged, 0 to 6, or -1 while none has been recorded.
     * runChoiceLoop sets it as the cursor crosses the food row.
     */
    byte choiceIndex;
    /**
     * Feed result, 10 to 100 in steps of 10, set by runChoiceLoop on a correct choice. It is
     * zeroed on a wrong or missed choice and added to fullness when the round ends.
     */
    int mealScore;
    /**
     * Seven food ids in shuffled order, one per slot. startFeed allocates it and shuffleChoices
     * fills it. drawScene, drawCells and paintFeed all read it, so it must exist before the feed
     * screen is drawn.
     */
    byte[] cells = null;
    /**
     * Number of draws for which the pointer stays raised after a select press in feed sub-state 1.
     * drawPointer decrements it once per draw.
     */
    byte jumpTimer;
    /**
     * Lines for a cleaned dropping. enterState(3) in the clean game picks lineIndex across the
     * whole array, so its length sets the range.
     */
    String[] cleanedTexts = new String[]{"\u7adf\u7136\u6536\u62fe\u4fbf\u4fbf...", "\u5582!\u4e0d\u8bb8\u52a8\u4fbf\u4fbf",
            "\u4f60\u4eec\u597d \u4fbf\u4fbf\u4eec~", "\u8fd8\u5f97\u62c9~", "\u82b1\u82b1\u7684\u4fbf\u4fbf~"};
    String[] missTexts = new String[]{"\u5e72\u5417\uff1f\u8981\u78e8\u8e6d\u963f?", "\u4e0d\u60f3\u6536\u62fe\u5417?",
            "\u7ed9\u6211\u597d\u597d\u5e72?", "\u8fde\u4fbf\u4fbf\u90fd\u4e0d\u4f1a\u6536\u62fe~",
            "\u771f\u591f\u5dee\u7684"};
    /**
     * Screen positions of up to 50 droppings, filled by placeItem. Items 0 to currentItem are
     * still on the floor, and cleaning removes them from the highest index down.
     */
    int[] itemX = new int[50];
    int[] itemY = new int[50];
    /**
     * Clean-game needle x. update() keeps it inside a 16-pixel window around itemX[currentItem],
     * and checkAim compares it with jitterTarget.
     */
    int needleX;
    /**
     * Signed needle speed, with magnitude animCount + 2. Its sign is the current direction, and
     * update() flips the sign at each edge of the window.
     */
    int needleVelocity;
    /**
     * Aim mark x, itemX[currentItem] plus randomInt(-7, 7), so it always lies inside the needle
     * window. checkAim accepts a needle within 2 pixels of it.
     */
    int jitterTarget;
    /**
     * Index of the dropping being cleaned. It starts at droppingCount - 1, advanceItem decrements
     * it, and the game ends when it drops below 0.
     */
    int currentItem;
    static int[] gaugeShapes;
    static int[] panelShapes;
    private static final short homeX = (short) GameCanvas.centerX;
    private static final short homeY = (short) (GameCanvas.baseY3 + 20);
    /**
     * Left limit of a horizontal range, reused by two games. startInjection sets it to ANCHOR_X -
     * 20 for the drifting orbit centre. startDance sets it to a third of the screen width, and
     * rangeX to the same value, for the pet's bounce.
     */
    short minX;
    short rangeX;							//X幅度
    private static final short startYLimit = (short) (homeY - 20);
    /**
     * Injection speech lines. Row 0 is used when hitLanded is true and row 1 otherwise, indexed by
     * the lineIndex set in enterState(2).
     */
    String[][] messages = {{"\u54e6!", "\u54fc!", "\u5475...", "\u54ce\u5440~", "\u545c\u545c..."},
            {"\u563f\u563f", "\u54ce~", "\u8fd8\u597d...", "\u554a\u54df...", "???"}};
    private byte paddleWidth;
    /**
     * Current target spot of the injection. It moves on a circle of orbitRadius around driftX,
     * driftY, updateOrbit recomputes it, and the syringe is placed next to it when the shot is
     * taken.
     */
    private short aimX;
    private short aimY;
    /**
     * Centre of the injection orbit. enterState(0) starts it at random within 40 pixels of the
     * anchor, and updateDrift moves it by velX and velY.
     */
    private short driftX;
    private short driftY;
    /**
     * Drift velocity. Each component is -1, 0 or +1 times animCount + 2, drawn again whenever
     * driftTimer runs out and reversed at the edges of the range.
     */
    private short velX;
    private short velY;							//中心YSpeed
    private short posY;
    /**
     * Frames between drift direction changes, by difficulty: index 0 gives 30 and index 2 gives
     * 10.
     */
    short[] speedTable = {30, 20, 10};
    /**
     * Syringe drawing point, set 5 pixels right of and 4 pixels above aimX, aimY when the shot is
     * taken.
     */
    private short syringeX;
    private short syringeY;
    private short startX;
    private short startY;
    private static final int baseY = GameCanvas.screenHeight - 1;
    /**
     * Success flag shared by two games. The injection distance test sets it when the target is
     * close enough. The dance game sets it on a scored press and clears it when a grade timer
     * ends, and paintOverlay then switches the pet between dancing frames and the normal pose.
     */
    private boolean hitLanded;
    private static final short leftBoundX = (short) (GameCanvas.centerX - 15);
    private static final short rightBoundX = (short) (GameCanvas.centerX + 15);
    /**
     * Baseline of the dance notes and markers. A front note sinks below it after reaching its hit
     * marker, and a miss fires once it is more than 10 pixels below.
     */
    private static final short FLOOR_Y = (short) (GameCanvas.screenHeight - 8);
    static final String[] feedbackTexts = {"\u5f88\u597d!", "\u54c7~", "\u54ce~~", "\u4e22\u6b7b\u4eba\u4e86~"};
    private byte shownDelta;
    /**
     * Grade bits for each dance side: 16, 32 or 64 for scored presses and 128 for a miss. tick
     * clears the value when that side's grade timer runs out, and bounceSlider holds the pet still
     * while either side has bit 0x80 set.
     */
    private int rightGrade;
    private int leftGrade;
    /**
     * Dance note speed, 5 to 7. Trailing notes jump this many pixels per updateHits call, while
     * the front note moves up to this many single-pixel steps.
     */
    private byte laneNoteSpeed;
    /**
     * Dance note x positions per side, six slots each, allocated in startDance. Index 0 is the
     * front note nearest the hit marker, and removeFrontNote shifts the rest forward.
     */
    private short[] leftItemPos;
    private short[] rightItemPos;
    /**
     * Extra depth of each side's front note. It rests at FLOOR_Y until the note reaches its hit
     * marker, then grows by one per step. The grade windows in checkLeftHit and checkRightHit
     * compare against it.
     */
    private short leftFrontY;
    private short rightFrontY;
    /**
     * Current run of scored presses and the longest run so far. The song and dance games add the
     * best run to the score when the results open.
     */
    private short streak;
    private short bestStreak;
    /**
     * Notes waiting on each dance side, at most six. spawnItem increments these counts and
     * removeFrontNote decrements them.
     */
    private byte leftCount;
    private byte rightCount;
    /**
     * Frames left to show each side's grade. A press or a miss sets it to 8, and tick clears the
     * grade when it reaches 0.
     */
    private byte rightGradeTimer;
    private byte leftGradeTimer;
    /**
     * Set to 8 whenever a dance press is judged and counted down in tick.
     */
    private byte cooldown;
    private byte comboTimer;
    /**
     * Set by the dance keys and consumed by checkLeftHit or checkRightHit inside the same
     * updateHits loop. The flower game also raises leftPending once its first screen has been
     * painted.
     */
    private boolean leftPending;
    private boolean rightPending;
    /**
     * Per-side spawn countdowns. updateDanceSpawn reloads each one from laneSpawnInterval after
     * that side spawns.
     */
    private int leftSpawnTimer;
    private int rightSpawnTimer;
    private int laneSpawnInterval;
    /**
     * Notes still to spawn in the dance game, 50 at the start. Once it reaches 0 and both sides
     * are empty, updateDanceSpawn stops the beat and opens the results.
     */
    private byte beatsLeft;
    /**
     * Running score of the song and dance games. enterState(3) gives it to happiness and the
     * reward total, and it may be negative.
     */
    private int score;
    /**
     * Dance timer. tick counts it down only while it is positive and reloads it to 100 when it
     * reaches 0. On updates where it equals exactly 100, bounceSlider gives the pet a random speed
     * from -3 to 3.
     */
    private byte confuseTimer;
    int[] borderParams = {0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0, 4,
            GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344, 0, GameCanvas.screenWidth - 5,
            GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344, 1, 4, GameCanvas.screenHeight - 31 + 6,
            GameCanvas.screenWidth - 8, 21, 0};
    /**
     * Set by the constructor for the flower game, so the first full paint of sub-state 0 starts
     * the looping background tune once and then clears this flag.
     */
    boolean playBgm;
    /**
     * Two labels for the flower result, chosen by the parity of petalCount.
     */
    String[] choices = {"\u597d", "\u574f"};
    String message = "\u4e0d\u597d\u4e0d\u574f";
    /**
     * Petal image position. update() moves it by speed and petalVelY each frame and puts it back
     * above the centre after each fall.
     */
    int iconX;
    int iconY;
    /**
     * Petal horizontal speed. startFlower gives it a magnitude of 4 or 5 with a random sign,
     * update() reverses it at each bounce, and each new round sets it to 4.
     */
    int speed;
    int petalVelY;
    /**
     * Bounce strength. At each bounce it grows by one and petalVelY restarts from it, so later
     * bounces are stronger.
     */
    int startVelocity;
    /**
     * Number of finished petal rounds. Once it exceeds petalCount, the flower game moves to its
     * result.
     */
    int petalsFallen;
    /**
     * Number of rounds to run, randomInt(1, 4), set in enterState(0). Its parity also picks the
     * result text and sound.
     */
    int petalCount;
    /**
     * Drawn state of the OK button. Result phases set it true together with stateTimer 1. The
     * confirm key clears it and sets stateTimer 0, and tick takes that 0 as the signal to leave.
     */
    boolean okRaised;
    boolean choiceMode;      // feed: select was pressed, runChoiceLoop judges the cursor
    boolean pendingCheck;    // clean: select was pressed, the needle loop calls checkAim
    boolean skipRestore;     // anger: the next frame draws without restoring the buffer first

    // Cell bits: 0x8000 up, 0x4000 right, 0x2000 down, 0x1000 left walls;
    // 0xf00 passage entered from a side, 0xf0 passage carved to a side;
    // 0xf0000 solver trail; 1 marks the exit, 2 the start.
    int[][] layout;
    /**
     * Carving stack for generate, one int per cell, packed as carveDir << 16 | x << 8 | y.
     * enterState(0) drops it once solving is done.
     */
    int[] pathStack;
    /**
     * Player cell. During generate it serves as the carving cursor. Backtracking ends on
     * pathStack[0], so carving leaves it on the start cell, which is where the player begins.
     */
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
    /**
     * Rival pacing set by configure. stepRival runs on the first rivalMoveTicks values of every
     * rivalCycle animTick values, which is 4, 5 or 6 out of every 7.
     */
    byte rivalCycle;
    byte rivalMoveTicks;
    /**
     * Set by checkMazeEnd when the player reaches the exit. It chooses the result sound and the
     * result text.
     */
    boolean playerWon;
    int nextDir;
    /**
     * Picture palette of nine colours. Pixel values 0 to 8 and selectedColor index it, drawKeys
     * draws one key per entry, and clearGrid fills the grid with entry 7.
     */
    static final int[] colors = {16711680, 16749056, 16776960, 56149, 56319, 28159, 11937023, 16777215, 0};
    static final int[] altColors = {9568256, 9586944, 9605632, 37546, 18858, 7152810, 11937023, 9605802, 0};
    /**
     * Picture layout, computed by computeLayout from the screen size: grid origin and size, key
     * strip, buttons and labels.
     */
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
    int barY2;
    boolean needsRedraw;
    boolean gridDirty;
    /**
     * Picture cursor cell: column 0 to 13 and row 0 to 11. handleInput wraps it at both ends.
     */
    int cursorCol;
    int cursorRow;

    static byte[] cellFlags;
    static boolean introDone;
    /**
     * Set after the picture game saves a new mural.
     */
    static boolean loaded;
    static int tickCount;
    public static final short bottomMargin = (short) (GameCanvas.centerY - 20);
    public static final short rightMargin = (short) (GameCanvas.screenWidth - 20);
    public byte pendingAction;
    /**
     * Song note speed in pixels per update: 8, 10 or 13 by option. It is also the width of the hit
     * window in updateMinigame.
     */
    public byte noteSpeed;
    public int bonus2;
    public byte[] noteIcons;
    /**
     * Song pose. It holds the lane of the last hit and is used as a singImages index, or -1 after
     * a miss.
     */
    byte animFrame;
    long startTime;

    int[] bgParams = new int[]{0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4,
            GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4,
            GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6,
            GameCanvas.screenWidth - 8, 21, 0};

    static final int bonusLeftX = GameCanvas.centerX - 35;
    static final int bonusRightX = GameCanvas.centerX + 20;
    static final int bonusTopY = GameCanvas.baseY3 + 15;
    /**
     * Index of the chosen song, 0 to 9. It indexes songNames and names the song data resource.
     */
    byte songIndex;
    String[] songNames = {"\u5b66\u6821\u7684\u949f", "\u817e\u817e\u817e", "\u77f3\u6865", "\u4e00\u6a21\u4e00\u6837",
            "\u8774\u8776", "\u7d27\u63e1\u62f3\u5934", "\u82b1\u82b1\u978b", "\u83ab\u540d", "\u98de\u673a",
            "\u91ce\u5154"};


    /**
     * Loads the image set for the game in GameCanvas.gameState only while that set is still null,
     * so re-entering a game reuses the loaded images. The feed game also loads its text tables,
     * and the flower game arms its background tune. State 21 and states without a case load
     * nothing.
     */
    BobScene(GameCanvas canvas) {
        this.game = canvas;
        switch (GameCanvas.gameState) {
            case 20:
                if (GameCanvas.bobImages == null) {
                    canvas.imageLoader.loadImages((byte) 19);
                    canvas.imageLoader.loadImages((byte) 1);
                }
                loadTexts();
                break;
            case 22:
                if (GameCanvas.clearImages == null)
                    canvas.imageLoader.loadImages((byte) 9);
                break;
            case 23:
                if (GameCanvas.bathImages == null)
                    canvas.imageLoader.loadImages((byte) 7);
                break;
            case 24:
                if (GameCanvas.cureImages == null)
                    canvas.imageLoader.loadImages((byte) 20);
                break;
            case 30:
                if (GameCanvas.mazeImages == null)
                    canvas.imageLoader.loadImages((byte) 15);
                break;
            case 31:
                if (GameCanvas.songImages == null)
                    canvas.imageLoader.loadImages((byte) 18);
                break;
            case 32:
                if (GameCanvas.danceImages == null)
                    canvas.imageLoader.loadImages((byte) 11);
                break;
            case 33:
                if (GameCanvas.flowerImages == null)
                    canvas.imageLoader.loadImages((byte) 13);
                playBgm = true;
                break;
            case 21:
            default:
        }
    }

    /**
     * Starts the scold game. It loads the images if needed, places the pet, lays out five hit-mark
     * slots centred on the screen, applies the animCount difficulty and enters sub-state 0.
     */
    void startScold() {
        if (GameCanvas.angerImages == null)
            game.imageLoader.loadImages((byte) 6);
        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 30);
        iconSpacing = GameCanvas.screenWidth / 6;
        // Centres the five slots. With screenWidth 176 the spacing is 29, the slots span 145
        // pixels, and the first one starts at (176 - 145) / 2 = 15.
        iconStartX = (GameCanvas.screenWidth - iconSpacing * 5) / 2;
        configure(GameCanvas.animCount);
        enterState((byte) 0);
    }

    /**
     * Per-frame motion and judging for the games that move on their own; games 20, 21 and 34 do
     * nothing here. Several branches call handleInput between substeps, so a key press can land
     * partway through a frame's movement.
     */
    void update() {
        int l;
        switch (GameCanvas.gameState) {
            case 21:
                break;
            case 22:
                // the needle sweeps within 8 pixels of the current item, one pixel per step
                int x = itemX[currentItem], absVelocity = Math.abs(needleVelocity),
                        flow = needleVelocity > 0 ? 1 : -1;
                // Runs |needleVelocity| one-pixel steps per frame, so |needleVelocity| is the needle speed in pixels
                // per frame and the aim check can land on any pixel along the way. A needleVelocity of 0
                // leaves the needle still. Input is polled between steps, and a hit stops the
                // remaining steps.
                for (boolean hit = false; --absVelocity >= 0; ) {
                    needleX += flow;
                    // The window runs from x-8 to x+7, 16 pixels wide. Reaching either edge clamps
                    // the needle and flips the sign of needleVelocity, so the next frame starts in the new
                    // direction.
                    if (needleX > x + 8 - 1) {
                        needleX = x + 8 - 1;
                        needleVelocity = -Math.abs(needleVelocity);
                        flow = -1;
                    }
                    if (needleX < x - 8) {
                        needleX = x - 8;
                        needleVelocity = Math.abs(needleVelocity);
                        flow = 1;
                    }
                    // checkAim enters sub-state 3 or 4 and returns true either way, so one press
                    // ends the rest of this frame's sweep.
                    if (pendingCheck) {
                        hit = checkAim();
                        pendingCheck = false;
                    }

                    // The yield lets other threads post a key. The handleInput call right after it
                    // turns a select press into pendingCheck for the next step.
                    Thread.yield();
                    handleInput();
                    if (hit)
                        break;
                }
                break;
            case 23:
                // turnPeriod and speedChangePeriod are used as moduli and must not be zero. Every
                // turnPeriod ticks the direction reverses with even odds.
                if (GameCanvas.animTick % turnPeriod == 0) {
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        petVelX *= -1;
                }
                // Every speedChangePeriod ticks, with even odds, a new speed is drawn by
                // randomInt(minSpeed, minSpeed + speedSpread). petVelX / Math.abs(petVelX)
                // keeps the old sign as ±1, so petVelX must never be zero here or this divides
                // by zero.
                if (GameCanvas.animTick % speedChangePeriod == 0) {
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        petVelX = (byte) (NumberUtil.randomInt(minSpeed, minSpeed + speedSpread) * (petVelX / Math.abs(petVelX)));
                }
                // Keeps posX within 15..screenWidth-15 and bounces off either side by reversing
                // petVelX.
                if ((GameCanvas.posX += petVelX) < 15) {
                    GameCanvas.posX = 15;
                    petVelX *= -1;
                } else if (GameCanvas.posX > GameCanvas.screenWidth - 15) {
                    GameCanvas.posX = GameCanvas.screenWidth - 15;
                    petVelX *= -1;
                }
                // Shakes the face on a ten-value cycle of stateTimer: remainders 0 to 4 use
                // screenWidth - 25, and 5 to 9 use screenWidth - 27.
                if (GameCanvas.stateTimer % 10 < 5)
                    barX2 = (short) (GameCanvas.screenWidth - 25);
                else
                    barX2 = (short) (GameCanvas.screenWidth - 27);
                // Runs the under-the-water test after the pet has moved this frame.
                updateMinigame();
                break;
            case 24:
                // On every tenth stateTimer value, the orbit radius is nudged by up to 3 pixels.
                if (GameCanvas.stateTimer % 10 == 0)
                    jitterRadius();
                // The target moves one table step around the current centre before the centre
                // drifts, so aimX, aimY follow the drift one frame late.
                updateOrbit();
                updateDrift();
                break;
            case 25:
                // Runs needleStepsPerFrame substeps per frame; a value of 0 or less skips the update.
                // An updateMinigame result of 1 enters state 4 and 2 enters state 3. Either result
                // ends the substeps, so nothing runs after the transition.
                for (l = 0; l < needleStepsPerFrame; ++l) {
                    int hit;
                    if ((hit = updateMinigame()) == 1) {
                        enterState((byte) 4);
                        break;
                    }
                    if (hit == 2) {
                        enterState((byte) 3);
                        break;
                    }
                    Thread.yield();
                    handleInput();
                    stepNeedle();
                }
                break;
            case 30:
                if (GameCanvas.subState == 1) {
                    // The end check runs before the move, so an arrival is noticed on the update
                    // after the step.
                    checkMazeEnd();
                    // tryMove reads the walls of the player's current cell.
                    tryMove(playerX, playerY);
                    // rivalCycle must not be zero. The hint toggles on the first rivalMoveTicks ticks of
                    // every rivalCycle ticks.
                    if (GameCanvas.animTick % rivalCycle < rivalMoveTicks)
                        stepRival();
                }
                break;
            case 31:
                // The scene ends only when both notesLeft and noteCount are zero or below. noteX
                // must hold at least noteCount entries.
                if (notesLeft <= 0 && noteCount <= 0) {
                    enterState((byte) 2);
                    break;
                }
                // Notes travel from left to right toward hitX, the hit column near the right edge.
                for (l = 0; l < noteCount; ++l)
                    noteX[l] += noteSpeed;
                // Judging runs after every note has moved this frame.
                updateMinigame();
                break;
            case 32:
                // updateHits moves notes and judges presses first. bounceSlider then moves the
                // pet, unless a miss grade is showing.
                updateHits();
                bounceSlider();
                break;
            case 33:
                // petalVelY acts as the vertical velocity and drops by one per frame. With
                // startVelocity 6 the threshold is -2, so once petalVelY reaches -3 the
                // horizontal direction flips, startVelocity becomes 7 and petalVelY restarts from
                // 7.
                --petalVelY;
                if (petalVelY < -(startVelocity / 3)) {
                    speed *= -1;
                    ++startVelocity;
                    petalVelY = startVelocity;
                }
                iconX += speed;
                iconY += petalVelY;
                // On reset the vertical start speed comes from randomInt(5, 7) with a random sign,
                // and the icon returns to centerX+5, centerY-35. petalsFallen counts rounds. Once it
                // exceeds petalCount the scene moves to state 2 without playing the sound.
                if (GameCanvas.boxLeft < 0 || iconY > GameCanvas.boxRight) {
                    petalVelY = startVelocity = NumberUtil.randomInt(5, 7);
                    l = NumberUtil.randomInt(0, 1);
                    if (l == 0)
                        petalVelY *= -1;
                    speed = 4;
                    iconX = GameCanvas.centerX + 5;
                    iconY = GameCanvas.centerY - 35;
                    ++petalsFallen;
                    if (petalsFallen > petalCount) {
                        enterState((byte) 2);
                        break;
                    }
                    // Each new round after the first replays the falling sound and sets stateTimer
                    // to 40.
                    game.soundPlayer.play("/snd/leafdown.mid", false);
                    GameCanvas.stateTimer = 40;
                }
                break;
        }
    }

    /**
     * Raises hitArmed once every 36 calls, as angle runs from 35 down through 0. It never clears
     * the flag.
     */
    private void stepNeedle() {
        --angle;
        if (angle < 0) {
            angle = 35;
            hitArmed = true;
        }
    }

    /**
     * Draws nothing when GameCanvas.checkIntegrityA() returns true, and nothing for substates
     * outside 0..4. A full background draw happens only while GameCanvas.initialized is false.
     */
    void paintScold(Graphics g) {
        if (GameCanvas.checkIntegrityA())
            return;

        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    // first frame: draw the whole scene and keep it in the back buffer
                    GfxUtil.setFullClip(g);
                    drawScene(g);
                    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight - 35, 36);
                    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 35, 40);
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.resetBounds();
                    GameCanvas.drawTextBox(g, "\u4f60\u8981\u6253\u6211?", 0, 0, 80, 13649824, 16767231, 0);
                    GameCanvas.initialized = true;
                } else {
                    // On later frames only the area of the previous sprite is restored from the
                    // cache, and the pet and question are drawn over it.
                    GameCanvas.clipToPrevSprite(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.setFullClip(g);
                    GameCanvas.syncViewport();
                    GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawTextBox(g, "\u771f\u7684\u8981\u6253\u6211\u5417?", 0, 0, 80, 13649824, 16767231, 0);
                }
                drawMeterNeedle(g);
                break;
            case 1:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawBackground(g);
                    drawHitMarks(g);
                    GameCanvas.initialized = true;
                    GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 32);
                } else {
                    // Restores only the square around the meter, not the whole screen, before the
                    // needle is drawn again.
                    GfxUtil.setClipRect(g, startXPos - 10, startYPos - 10, 20, 20);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.setFullClip(g);
                    GfxUtil.expandBounds(GameCanvas.posX, GameCanvas.posY, 1, 1);
                    drawMeterNeedle(g);
                }
                GameCanvas.drawCharacter(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                break;
            case 2:
                GfxUtil.setFullClip(g);
                GfxUtil.drawCachedBackground(g, 0, 0, 20);
                GameCanvas.drawTextBox(g, "\u75bc~\u54ce\u5466\u5466..T-T", 0, 0, 80, 13649824, 16767231, 0);
                GameCanvas.drawCharacter(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                GameCanvas.initialized = true;
                drawHitMarks(g);
                GfxUtil.resetBounds();
                break;
            case 3:
                // enterState(3) starts this phase at 20, and at 20 only the hit marks are redrawn.
                // Above 16 the hand shows frame 0 with pet frame 2. From 11 to 16 the hand swings
                // and the line from shoutLines[1] shows. At 10 and below pet frame 0 shows with
                // the same line, and the sneer sound plays at exactly 10.
                if (GameCanvas.stateTimer == 20) {
                    drawHitMarks(g);
                    skipRestore = true;
                    break;
                }
                if (skipRestore) {
                    skipRestore = false;
                } else {
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                }
                GfxUtil.setFullClip(g);
                GameCanvas.syncViewport();
                if (GameCanvas.stateTimer > 16) {
                    drawHand(g, (byte) 0);
                    GameCanvas.drawCharacter(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                } else if (GameCanvas.stateTimer > 10) {
                    GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    drawHand(g, (byte) 1);
                    GameCanvas.drawTextBox(g, shoutLines[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                } else {
                    if (GameCanvas.stateTimer == 10)
                        game.soundPlayer.play("/snd/feelsneer.mid", false);
                    GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawTextBox(g, shoutLines[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                }
                drawMeterNeedle(g);
                break;
            case 4:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawBackground(g);
                    GfxUtil.expandBounds(GameCanvas.posX, GameCanvas.posY, 1, 1);
                    GameCanvas.drawCharacter(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                    drawHitMarks(g);
                    skipRestore = true;
                    GameCanvas.initialized = true;
                    break;
                }
                if (skipRestore) {
                    skipRestore = false;
                } else {
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.setFullClip(g);
                }
                GfxUtil.expandBounds(GameCanvas.posX, GameCanvas.posY, 1, 1);
                // By stateTimer value: above 18 the hand is in pose 0. At exactly 18 the hit sound
                // plays with pet frame 3. From 11 to 17 pet frame 9 shows with angerImages[4]
                // beside the slot. At 10 and below pet frame 9 shows alone. Every line comes from
                // shoutLines[0].
                if (GameCanvas.stateTimer > 18) {
                    drawHand(g, (byte) 0);
                    GameCanvas.drawCharacter(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                } else if (GameCanvas.stateTimer > 10) {
                    if (GameCanvas.stateTimer == 18)
                        game.soundPlayer.play("/snd/hit.mid", false);
                    if (GameCanvas.stateTimer < 18) {
                        GameCanvas.drawCharacter(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                        drawHand(g, (byte) 1);
                        GfxUtil.drawImageClipped(g, GameCanvas.angerImages[4], handX - 9, handY + 6, 36);
                        GameCanvas.drawTextBox(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                    } else {
                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        drawHand(g, (byte) 1);
                        GameCanvas.drawTextBox(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                    }
                } else {
                    GameCanvas.drawCharacter(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                    GameCanvas.drawTextBox(g, shoutLines[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
                }
                drawMeterNeedle(g);
                break;
            default:
                break;
        }
    }

    /**
     * Host canvas. Sounds, rewards, screen changes, status bars and back buffers all go through
     * it.
     */
    GameCanvas game;
    /**
     * Set when the injection shot is taken. While it is set, tick no longer runs update() in
     * sub-state 1, so the target stays where it was.
     */
    private boolean syringeUsed;
    public byte mode;

    // Handles the pending key for the current mini-game state and then clears it.
    // Keys 35 and -8 leave the state, key 42 opens the menu.
    void handleInput() {
        if (GameCanvas.pendingKey != 0) {
            switch (GameCanvas.gameState) {
                case 20:
                    // Select here is any of -5, -7 or 53. The pause menu is not opened on
                    // sub-state 5, the full-tummy screen that is already on its way out.
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            if (GameCanvas.subState != 5) {
                                this.game.openPauseMenu();
                            }
                        } else if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53) {
                            switch (GameCanvas.subState) {
                                case 0:
                                    GameCanvas.stateTimer = 0;
                                    enterState((byte) 1);
                                    break;
                                case 1:
                                    // A press raises the pointer for two draws and plays the poke
                                    // sound. choiceMode makes the next cursor step in
                                    // runChoiceLoop act on the press.
                                    jumpTimer = 2;
                                    this.game.soundPlayer.play("/snd/poke.mid", false);
                                    choiceMode = true;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    // Rounds 2 to 4 all end the same way. The round's mealScore is
                                    // added to fullness, and initialized is cleared before
                                    // restartRound.
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.initialized = false;
                                    this.game.addFullness(mealScore);
                                    restartRound();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 22:
                    if (GameCanvas.pendingKey != 35 && GameCanvas.pendingKey != -8) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openPauseMenu();
                        } else if (GameCanvas.subState == 1 && (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53)) {
                            pendingCheck = true;
                        }
                    } else {
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        // Dropping clearImages makes the constructor load them again the next time
                        // this game starts.
                        GameCanvas.clearImages = null;
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 23:
                    {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                this.game.openPauseMenu();
                            } else {
                                switch (GameCanvas.subState) {
                                    case 1:
                                        if (GameCanvas.pendingKey == -3) {
                                            // anchorIndex stays within 0 to 2. Stepping left from
                                            // 0 gives 2, and stepping right from 2 gives 0.
                                            if (--anchorIndex < 0) {
                                                anchorIndex = 2;
                                            }
                                            break;
                                        }
                                        if (GameCanvas.pendingKey == -4) {
                                            if (++anchorIndex == 3) {
                                                anchorIndex = 0;
                                            }
                                            break;
                                        }
                                        // Keys 1 to 3 pick an option directly
                                        switch (GameCanvas.pendingKey) {
                                            case 49:
                                            case 50:
                                            case 51:
                                                anchorIndex = (byte) (GameCanvas.pendingKey - 49);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        {
                                            GameCanvas.stateTimer = 0;
                                            okRaised = false;
                                            // Leaving from subState 2 skips the happiness change that
                                            // the exit keys apply.
                                            GameCanvas.menuCursor = GameCanvas.popInt();
                                            this.game.changeScreen((byte) 11);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        } else {
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            GameCanvas.bathImages = null;
                            // The exit keys change happiness by an amount built only from pnBathHappiness,
                            // not from the chosen option.
                            this.game.addHappiness(NumberUtil.safeDivide(PnConfig.pnBathHappiness, 10));
                            this.game.changeScreen((byte) 11);
                        }
                        GameCanvas.pendingKey = 0;
                        break;
                    }
                case 24:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openPauseMenu();
                        } else if (GameCanvas.pendingKey == 53 || GameCanvas.pendingKey == -5) {
                            // The syringe can be used only while aiming, in sub-state 1. In
                            // sub-state 3 select leaves the game instead.
                            if (GameCanvas.subState == 1) {
                                enterState((byte) 2);
                                // From now on tick stops calling update() in sub-state 1, so the
                                // aim is frozen where the shot was taken.
                                syringeUsed = true;
                                this.game.soundPlayer.play("/snd/syringe.mid", false);
                            } else if (GameCanvas.subState == 3) {
                                GameCanvas.menuCursor = GameCanvas.popInt();
                                this.game.changeScreen((byte) 11);
                            }
                        }
                    } else {
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        GameCanvas.cureImages = null;
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 25:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openPauseMenu();
                        } else if (GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == 53) {
                            switch (GameCanvas.subState) {
                                case 1:
                                    // The press is judged by updateMinigame during the next needle
                                    // substep.
                                    contactState = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        GameCanvas.angerImages = null;
                        // With hits from 0 to 5 the divisor runs from 6 down to 1, so more landed
                        // hits give a larger share of pnScoldHappiness; five hits give it whole.
                        this.game.addHappiness(NumberUtil.safeDivide(PnConfig.pnScoldHappiness, 6 - hits));
                        // The timers are reset only when happiness ends below pnHappinessSpoiled.
                        if (GameCanvas.happiness < PnConfig.pnHappinessSpoiled) {
                            GameCanvas.condition = 0;
                            GameCanvas.stateTimer = 0;
                        }
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 30:
                    if (GameCanvas.pendingKey != 35 && GameCanvas.pendingKey != -8) {
                        if (GameCanvas.pendingKey == 42) {
                            if (GameCanvas.subState != 2) {
                                this.game.openPauseMenu();
                            }
                        } else if (GameCanvas.subState == 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte) 1);
                        } else if (GameCanvas.subState == 1) {
                            switch (GameCanvas.pendingKey) {
                                case -7:
                                case -5:
                                case 53:
                                    // Select stops the player by clearing both the current and the
                                    // queued direction.
                                    moveDir = 0;
                                    queuedDir = 0;
                                    firstMove = true;
                                    break;
                                // The first direction press fills moveDir. While moveDir is
                                // nonzero, a further press sets queuedDir instead. Keys -1 and
                                // 50 give 1, -4 and 54 give 2, -2 and 56 give 3, and -3 and 52
                                // give 4. firstMove is set on every direction press.
                                case -4:
                                case 54:
                                    if (moveDir != 0) {
                                        queuedDir = 2;
                                    } else {
                                        moveDir = 2;
                                        firstMove = true;
                                    }
                                    firstMove = true;
                                    break;
                                case -3:
                                case 52:
                                    if (moveDir != 0) {
                                        queuedDir = 4;
                                    } else {
                                        moveDir = 4;
                                    }
                                    firstMove = true;
                                    break;
                                case -2:
                                case 56:
                                    if (moveDir != 0) {
                                        queuedDir = 3;
                                    } else {
                                        moveDir = 3;
                                        firstMove = true;
                                    }
                                    firstMove = true;
                                    break;
                                case -1:
                                case 50:
                                    if (moveDir != 0) {
                                        queuedDir = 1;
                                    } else {
                                        moveDir = 1;
                                        firstMove = true;
                                    }
                                    firstMove = true;
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameCanvas.subState == 2 && (GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == 53)) {
                            GameCanvas.stateTimer = 0;
                            okRaised = false;
                        }
                    } else {
                        // Integer division truncates, so a pnPlayFullness of 105 gives 10.
                        this.game.addFullness(PnConfig.pnPlayFullness / 10);
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        // Leaving early drops the maze arrays and images and asks for a garbage
                        // collection before the screen changes.
                        layout = null;
                        pathStack = null;
                        solveStack = null;
                        GameCanvas.mazeImages = null;
                        System.gc();
                        this.game.changeScreen((byte) 21);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 31:
                    {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                if (GameCanvas.subState != 2 && GameCanvas.subState != 3) {
                                    this.game.openPauseMenu();
                                }
                            } else {
                                switch (GameCanvas.subState) {
                                    case 1:
                                        // playerLane cycles through 0 to 3. Keys -3 and -1 step
                                        // back, -4 and -2 step forward, and it wraps at both ends.
                                        if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -1) {
                                            if (GameCanvas.pendingKey != -4 && GameCanvas.pendingKey != -2) {
                                                switch (GameCanvas.pendingKey) {
                                                    case 48:
                                                        playerLane = 3;
                                                        break;
                                                    case 50:
                                                        playerLane = 0;
                                                        break;
                                                    case 53:
                                                        playerLane = 1;
                                                        break;
                                                    case 56:
                                                        playerLane = 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            if (++playerLane > 3) {
                                                playerLane = 0;
                                            }
                                            break;
                                        }
                                        if (--playerLane < 0) {
                                            playerLane = 3;
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        GameCanvas.stateTimer = 0;
                                        okRaised = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // The argument is notesLeft plus one, so a notesLeft of 0 passes 1.
                            this.game.addFullness(NumberUtil.safeDivide(PnConfig.pnPlayFullness, notesLeft + 1));
                            // Five points per hit, minus two per miss, plus the best streak
                            int reward = hits * 5 + (songData.length - hits) * -2 + bestStreak;
                            // A negative reward counts as 0 for both happiness and score. For
                            // example, 1 hit out of 10 with no streak gives 5 - 18 = -13, which is
                            // recorded as 0.
                            this.game.addHappiness(reward < 0 ? 0 : reward);
                            this.game.addCoins(reward < 0 ? 0 : reward);
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            GameCanvas.songImages = null;
                            this.game.changeScreen((byte) 21);
                        }
                        GameCanvas.pendingKey = 0;
                        break;
                    }
                case 32:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            if (GameCanvas.subState != 2 && GameCanvas.subState != 3) {
                                this.game.openPauseMenu();
                            }
                        } else {
                            switch (GameCanvas.subState) {
                                case 1:
                                    if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != 52 && GameCanvas.pendingKey != 49) {
                                        if (GameCanvas.pendingKey != -4 && GameCanvas.pendingKey != 54 && GameCanvas.pendingKey != 51) {
                                            break;
                                        }
                                        // Keys -3, 52 and 49 press the left side, and -4, 54 and
                                        // 51 press the right. Each press starts an 8-frame grade
                                        // display, and updateHits judges it.
                                        rightPending = true;
                                        rightGradeTimer = 8;
                                        break;
                                    }
                                    leftPending = true;
                                    leftGradeTimer = 8;
                                    break;
                                case 2:
                                case 3:
                                    if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7 && GameCanvas.pendingKey != 53) {
                                        break;
                                    }
                                    GameCanvas.stateTimer = 0;
                                    okRaised = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Leaving early gives fullness divided by beatsLeft + 1, so quitting with
                        // more notes still to come gives less. The current score goes to both
                        // happiness and coins.
                        this.game.addFullness(NumberUtil.safeDivide(PnConfig.pnPlayFullness, beatsLeft + 1));
                        this.game.addHappiness(score);
                        this.game.addCoins(score);
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        GameCanvas.danceImages = null;
                        this.game.changeScreen((byte) 21);
                        GameCanvas.pendingKey = 0;
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 33:
                    // Sub-state 0 handles no keys at all and leaves the pending key set.
                    if (GameCanvas.subState != 0) {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                this.game.openPauseMenu();
                                GameCanvas.pendingKey = 0;
                                return;
                            }
                            // Select is taken only after sub-state 1 has painted its first full
                            // frame, which is when drawScreen sets initialized.
                            if (GameCanvas.subState == 1 && GameCanvas.initialized && (GameCanvas.pendingKey == 53 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5)) {
                                GameCanvas.pendingKey = 0;
                                enterState((byte) 2);
                                return;
                            }
                        } else {
                            this.game.addFullness(PnConfig.pnPlayFullness / 10);
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte) 21);
                        }
                        // Any other key falls through to here, including the exit keys after
                        // changeScreen has run. subState 2 goes to 3, 3 goes to 4, and 4 resets
                        // stateTimer and clears okRaised.
                        switch (GameCanvas.subState) {
                            case 2:
                                enterState((byte) 3);
                                break;
                            case 3:
                                enterState((byte) 4);
                                break;
                            case 4:
                                GameCanvas.stateTimer = 0;
                                okRaised = false;
                                break;
                            default:
                                break;
                        }
                        GameCanvas.pendingKey = 0;
                    }
                    break;
                case 34:
                    if (GameCanvas.pendingKey != 35 && GameCanvas.pendingKey != -8) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openPauseMenu();
                        } else if (GameCanvas.pendingKey == 48) {
                            // Key 0 in sub-state 8 only forces a full repaint. In any other
                            // sub-state it moves to the next one, wrapping anything past 4 back to
                            // 1, and enters it through enterState.
                            if (GameCanvas.subState == 8) {
                                GameCanvas.initialized = false;
                            } else {
                                if (++GameCanvas.subState > 4) {
                                    GameCanvas.subState = 1;
                                }
                                enterState(GameCanvas.subState);
                            }
                        } else if (GameCanvas.subState == 1) {
                            // In sub-state 1 the arrows move the cursor, keys 1 to 9 pick a
                            // colour, and -5 or -7 paint or clear the cell under the cursor.
                            if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7) {
                                if (GameCanvas.pendingKey == -3) {
                                    // moveDx and moveDy hold the cursor move just made,
                                    // including the wrap jump. Moving left from column 0 lands on
                                    // 13 with moveDx 13, and moving right from 13 lands on 0 with
                                    // moveDx -13. Rows wrap within 0 to 11 the same way, with a
                                    // step of 11 or -11.
                                    moveDx = -1;
                                    if (--cursorCol < 0) {
                                        moveDx = 13;
                                        cursorCol = 13;
                                    }
                                } else if (GameCanvas.pendingKey == -4) {
                                    moveDx = 1;
                                    if (++cursorCol > 13) {
                                        moveDx = -13;
                                        cursorCol = 0;
                                    }
                                } else if (GameCanvas.pendingKey == -1) {
                                    moveDy = -1;
                                    if (--cursorRow < 0) {
                                        moveDy = 11;
                                        cursorRow = 11;
                                    }
                                } else if (GameCanvas.pendingKey == -2) {
                                    moveDy = 1;
                                    if (++cursorRow > 11) {
                                        moveDy = -11;
                                        cursorRow = 0;
                                    }
                                } else if (GameCanvas.pendingKey >= 49 && GameCanvas.pendingKey <= 57) {
                                    // Keys 1 to 9 choose selectedColor 0 to 8.
                                    selectedColor = (byte) (GameCanvas.pendingKey - 49);
                                }
                            } else {
                                // The grid is 14 cells wide; 7 marks an empty cell
                                if (pixels[cursorCol + cursorRow * 14] == selectedColor) {
                                    pixels[cursorCol + cursorRow * 14] = 7;
                                } else {
                                    pixels[cursorCol + cursorRow * 14] = selectedColor;
                                }
                                // cellDirty makes drawCursorCell repaint this cell and its preview
                                // pixel on the next frame.
                                cellDirty = true;
                            }
                        } else if (GameCanvas.subState == 2) {
                            if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7) {
                                if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != 52 && GameCanvas.pendingKey != -1 && GameCanvas.pendingKey != 50) {
                                    // In subState 2, selectedColor cycles through 0 to 8 and wraps at
                                    // both ends. Confirm returns to the grid.
                                    if ((GameCanvas.pendingKey == -4 || GameCanvas.pendingKey == 54 || GameCanvas.pendingKey == -2 || GameCanvas.pendingKey == 56) && ++selectedColor == 9) {
                                        selectedColor = 0;
                                    }
                                } else if (--selectedColor < 0) {
                                    selectedColor = 8;
                                }
                            } else {
                                enterState((byte) 1);
                            }
                        } else if (GameCanvas.subState == 3) {
                            // Left and right switch between the two buttons, sub-states 3 and 4,
                            // by plain assignment, so initialized stays set and only the button
                            // row repaints. Confirm opens the save dialog (6) from 3 or the clear
                            // dialog (7) from 4.
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    enterState((byte) 6);
                                }
                            } else {
                                GameCanvas.subState = 4;
                            }
                        } else if (GameCanvas.subState == 4) {
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    enterState((byte) 7);
                                }
                            } else {
                                GameCanvas.subState = 3;
                            }
                        } else if (GameCanvas.subState == 6) {
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    // Confirm presses the dialog button. tick acts on dialogChoice
                                    // once stateTimer is 0.
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.buttonRaised = false;
                                }
                            } else {
                                // Subtracting from 1 toggles dialogChoice between 0 and 1. This holds
                                // only while dialogChoice is 0 or 1.
                                dialogChoice = 1 - dialogChoice;
                            }
                        } else if (GameCanvas.subState == 7) {
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.buttonRaised = false;
                                }
                            } else {
                                dialogChoice = 1 - dialogChoice;
                            }
                        } else if ((GameCanvas.subState == 9 || GameCanvas.subState == 8) && (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53)) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.buttonRaised = false;
                        }
                    } else {
                        // pixels is dropped on exit, so the grid must be allocated again before
                        // this state handles a confirm.
                        pixels = null;
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        this.game.changeScreen((byte) 21);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                default:
                    break;
            }
        }
    }

    private byte startPhase;
    /**
     * Body centre of the injection game. The pet stands 16 pixels below it.
     */
    private static final short ANCHOR_X = (short) GameCanvas.centerX;
    private static final short ANCHOR_Y = (short) (GameCanvas.baseY3 + 20);
    private short[] points;
    /**
     * Song spawn gap that updateSongSpawn reloads into spawnTimer: 4, 2 or 1 by option.
     */
    int spawnInterval;
    int frameIndex;
    int depthLevel;
    boolean finished;
    static byte[] initialGrid;
    byte currentNote;

    /**
     * Counts GameCanvas.stateTimer down for the current game and moves between sub-states when it
     * runs out. Play phases reload the timer, for example to 99 or 100, so it keeps cycling for
     * animation. Result phases wait for stateTimer 0, which the confirm key sets, before paying
     * rewards and calling changeScreen.
     */
    void tick() {
        switch (GameCanvas.gameState) {
            case 20:
                switch (GameCanvas.subState) {
                    case 0:
                        // enterState(0) sets 10, so the intro lasts eleven ticks before play
                        // begins.
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 99;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // Sub-states 2 to 4 share this ending. addFullness reads mealScore before
                        // restartRound runs. enterState(3) and enterState(4) zero mealScore, so
                        // those endings add nothing.
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.initialized = false;
                            game.addFullness(mealScore);
                            restartRound();
                        }
                        break;
                    case 5:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.subState = 0;
                            // Every exit from these scenes pops exactly one int before
                            // changeScreen. This one discards it, while the others store it in
                            // menuCursor.
                            GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                        }
                        break;
                }
                break;
            case 22:
                if (--GameCanvas.stateTimer < 0) {
                    GameCanvas.stateTimer = 0;
                    switch (GameCanvas.subState) {
                        case 0:
                            enterState((byte)1);
                            break;
                        case 2:
                            // Every dropping is gone: the digestion counters are cleared before
                            // the game leaves.
                            GameCanvas.digestedFood = 0;
                            GameCanvas.actionType = 0;
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                            break;
                        case 3:
                            // A cleaning animation lasts five ticks from the 4 set by
                            // enterState(3); then the next dropping comes up.
                            advanceItem();
                            break;
                        case 4:
                            // The needle steps left by needleVelocity, which is animCount + 2, so an
                            // animCount of 3 moves it 5.
                            needleX += needleVelocity * -1;
                            enterState((byte)1);
                            break;
                    }
                }
                break;
            case 23:
                switch (GameCanvas.subState) {
                    case 0:
                        if (--GameCanvas.stateTimer < 0) {
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 100;
                        }
                        // The bath's holdTimer is counted down here as well.
                        if (holdTimer > 0) {
                            holdTimer--;
                        }
                        // The blink counts down only while contactState is 2. hitFlags is cleared on
                        // every tick it runs, so no hit flags outlast a blink tick.
                        if (reactionTimer > 0 && contactState == 2) {
                            reactionTimer--;
                            hitFlags = 0;
                        }
                        break;
                    case 2:
                        // This phase compares with 0 after each decrement from the 20 that
                        // enterState(2) sets, so it leaves after 20 ticks.
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                        }
                        break;
                }
                break;
            case 24:
                switch (GameCanvas.subState) {
                    case 0:
                        if (--GameCanvas.stateTimer < 0) {
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 100;
                        }
                        // update() runs on every sub-state-1 tick for as long as syringeUsed
                        // stays false.
                        if (!syringeUsed) {
                            update();
                        }
                        break;
                    case 2:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        } else if (GameCanvas.stateTimer == 10) {
                            if (hitLanded) {
                                enterState((byte)3);
                            } else {
                                this.game.soundPlayer.play("/snd/feelsneer.mid", false);
                            }
                        }
                        break;
                    case 3:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                        }
                        break;
                }
                break;
            case 25:
                switch (GameCanvas.subState) {
                    case 0:
                        if (--GameCanvas.stateTimer < 0) {
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 100;
                        }
                        break;
                    case 2:
                        // Sub-state 2 follows the fifth hit. The cry plays at 10, and once the
                        // timer passes 0 the condition is reset and the game leaves.
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.condition = 0;
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                        } else if (GameCanvas.stateTimer == 10) {
                            this.game.soundPlayer.play("/snd/feelcry.mid", false);
                        }
                        break;
                    case 3:
                        if (--GameCanvas.stateTimer < 0) {
                            // The dodge phase starts at 20. At 16 the pet steps 10 pixels left and
                            // the hand is placed beside it. Once the timer passes 0 the pet steps
                            // back and play resumes.
                            GameCanvas.setPosition(GameCanvas.posX + 10, GameCanvas.posY);
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        } else if (GameCanvas.stateTimer == 16) {
                            GameCanvas.setPosition(GameCanvas.posX - 10, GameCanvas.posY);
                            handX = GameCanvas.posX - 6;
                            handY = GameCanvas.screenHeight - 33;
                        }
                        break;
                    case 4:
                        if (--GameCanvas.stateTimer == 0) {
                            // The hit phase starts at 20 and leaves at 0: the fifth hit ends the
                            // game, and fewer hits return to play. At 18 the hand moves to half
                            // the pet's sprite height.
                            if (hits == 5) {
                                this.game.soundPlayer.play("/snd/feelcry.mid", false);
                                enterState((byte)2);
                            } else {
                                enterState((byte)1);
                            }
                        } else if (GameCanvas.stateTimer == 18) {
                            handX = GameCanvas.posX + 8;
                            handY = GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] / 2;
                        }
                        break;
                }
                break;
            case 30:
                if (GameCanvas.subState == 0) {
                    if (--GameCanvas.stateTimer < 0) {
                        GameCanvas.stateTimer = 0;
                        enterState((byte)1);
                    }
                } else if (GameCanvas.subState == 2 && GameCanvas.stateTimer == 0) {
                    this.game.addFullness(PnConfig.pnPlayFullness);
                    GameCanvas.menuCursor = GameCanvas.popInt();
                    layout = null;
                    pathStack = null;
                    solveStack = null;
                    System.gc();
                    this.game.changeScreen((byte)21);
                }
                break;
            case 31:
                switch (GameCanvas.subState) {
                    case 0:
                        if (--GameCanvas.stateTimer < 0) {
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        // The choices (the note icons a hit shows over the pet) are randomised
                        // again on every sub-state-1 tick.
                        randomizeNoteIcons();
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 100;
                        }
                        if (reactionTimer > 0) {
                            reactionTimer--;
                        }
                        break;
                    case 2:
                        // Results open with stateTimer 1 from enterState(2). Confirm sets 0, and
                        // the game moves on to the happiness summary.
                        if (GameCanvas.stateTimer == 0) {
                            enterState((byte)3);
                        }
                        break;
                    case 3:
                        if (GameCanvas.stateTimer == 0) {
                            this.game.addFullness(PnConfig.pnPlayFullness);
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)21);
                        }
                        break;
                }
                break;
            case 32:
                switch (GameCanvas.subState) {
                    case 0:
                        if (--GameCanvas.stateTimer < 0) {
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 99;
                        }
                        // Each timer is decremented only while positive. On the tick it reaches 0,
                        // it clears its own cooldown and hitLanded.
                        if (leftGradeTimer > 0 && --leftGradeTimer == 0) {
                            leftGrade = 0;
                            hitLanded = false;
                        }
                        if (rightGradeTimer > 0 && --rightGradeTimer == 0) {
                            rightGrade = 0;
                            hitLanded = false;
                        }
                        if (cooldown > 0) {
                            cooldown--;
                        }
                        if (comboTimer > 0) {
                            comboTimer--;
                        }
                        if (confuseTimer > 0 && --confuseTimer == 0) {
                            confuseTimer = 100;
                        }
                        break;
                    case 2:
                        // The beat is stopped before the summary is shown.
                        if (GameCanvas.stateTimer == 0) {
                            this.game.soundPlayer.stop();
                            enterState((byte)3);
                        }
                        break;
                    case 3:
                        if (GameCanvas.stateTimer == 0) {
                            this.game.addFullness(PnConfig.pnPlayFullness);
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)21);
                        }
                        break;
                }
                break;
            case 33:
                // The reward phase stays up for 21 ticks from the 20 that enterState(3) sets, and
                // then the final OK screen opens.
                if (GameCanvas.subState == 3) {
                    if (--GameCanvas.stateTimer < 0) {
                        GameCanvas.stateTimer = 0;
                        enterState((byte)4);
                    }
                } else if (GameCanvas.subState == 4) {
                    if (GameCanvas.stateTimer == 0) {
                        // Integer division applies here, so a pnPlayFullness of 10 awards 3.
                        this.game.addFullness(PnConfig.pnPlayFullness / 3);
                        GameCanvas.menuCursor = GameCanvas.popInt();
                        this.game.changeScreen((byte)21);
                    }
                } else if (--GameCanvas.stateTimer < 0) {
                    GameCanvas.stateTimer = 0;
                }
                break;
            case 34:
                switch (GameCanvas.subState) {
                    case 0:
                        // With fewer than 1000 coins, openHelp() is called on every tick and the
                        // timer is never counted down.
                        if (GameCanvas.coins < 1000) {
                            GameCanvas.openHelp();
                        } else if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        }
                        break;
                    case 6:
                        // The save dialog acts once confirm sets stateTimer 0. Choice 0 copies the
                        // grid as the new starting picture, records a single new mural, saves it,
                        // charges 1000 coins and opens the reward dialog. Choice 1 returns to the
                        // save button.
                        if (GameCanvas.stateTimer == 0) {
                            if (this.dialogChoice == 0) {
                                // arraycopy needs initialGrid to be non-null and at least
                                // pixels.length long. The grid keeps its own copy, while
                                // newMuralPixels[0] below holds the pixels array itself.
                                System.arraycopy(this.pixels, 0, BobScene.initialGrid, 0, this.pixels.length);
                                // The new murals are a single entry. muralIds, newMuralNames,
                                // newMuralMarks, newMuralDates and newMuralPixels are all length 1,
                                // and newMuralCount is set to match.
                                GameCanvas.muralIds = new int[1];
                                GameCanvas.muralIds[0] = GameCanvas.muralCount;
                                GameCanvas.newMuralNames = new String[1];
                                GameCanvas.newMuralNames[0] = GameCanvas.ownerName;
                                GameCanvas.newMuralMarks = new char[1];
                                GameCanvas.newMuralMarks[0] = GameCanvas.keyLabelA;
                                GameCanvas.newMuralDates = new String[1];
                                GameCanvas.newMuralDates[0] = this.game.formatDate();
                                GameCanvas.newMuralPixels = new byte[1][];
                                GameCanvas.newMuralPixels[0] = this.pixels;
                                GameCanvas.newMuralCount = 1;
                                BobScene.loaded = true;
                                GameCanvas.saveManager.saveMurals();
                                // Sub-state 0 keeps play from starting until coins reach 1000.
                                GameCanvas.coins -= 1000;
                                GameCanvas.newMuralTimer = 600;
                                this.enterState((byte)9);
                            }
                            else if (this.dialogChoice == 1) {
                                this.enterState((byte)3);
                            }
                        }
                        break;
                    case 7:
                        if (GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 0;
                            if (this.dialogChoice == 0) {
                                // Only dialogChoice 0 clears the grid. Both choices continue to
                                // sub-state 4.
                                this.clearGrid();
                                GameCanvas.initialized = false;
                                this.enterState((byte)4);
                            }
                            else if (this.dialogChoice == 1) {
                                this.enterState((byte)4);
                            }
                        }
                        break;
                    case 8:
                    case 9:
                        if (GameCanvas.stateTimer == 0) {
                            // Dropping pixels here leaves newMuralPixels[0] still referring to the
                            // array stored on the purchase path.
                            this.pixels = null;
                            GameCanvas.menuCursor = GameCanvas.popInt();
                            this.game.changeScreen((byte)21);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Moves the current game to sub-state newState and sets that phase's timer, position, texts
     * and sounds. Most branches also clear GameCanvas.initialized so the next paint redraws in
     * full. Some phases pay rewards here, so entering the same phase twice pays twice.
     */
    void enterState(byte newState) {
        switch (GameCanvas.gameState) {
            case 20:
                // The feed pet is placed again on every call, and bottomY follows it.
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.baseY3 + 15);
                bottomY = GameCanvas.posY + 18;
                switch (newState) {
                    case 0:
                        GameCanvas.stateTimer = 10;
                        cursorPos = GameCanvas.boxLeft;
                        mealScore = 0;
                        // Each round gets a new permutation and a new answer slot.
                        shuffleChoices(GameCanvas.animCount);
                        choiceIndex = -1;
                        break;
                    case 1:
                        GameCanvas.initialized = false;
                        break;
                    case 2:
                        GameCanvas.initialized = false;
                        if (mealScore >= 90) {
                            lineIndex = 0;
                            this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        } else if (mealScore >= 70) {
                            lineIndex = 1;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (mealScore >= 50) {
                            lineIndex = 2;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (mealScore >= 30) {
                            lineIndex = 3;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (mealScore > 0) {
                            lineIndex = 4;
                            this.game.soundPlayer.stop();
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        }
                        GameCanvas.stateTimer = 30;
                        break;
                    case 3:
                        this.game.soundPlayer.stop();
                        this.game.soundPlayer.play("/snd/feelbad.mid", false);
                        mealScore = 0;
                        GameCanvas.stateTimer = 10;
                        break;
                    case 4:
                        this.game.soundPlayer.stop();
                        this.game.soundPlayer.play("/snd/feelbad.mid", false);
                        mealScore = 0;
                        GameCanvas.stateTimer = 10;
                        break;
                    case 5:
                        this.game.soundPlayer.stop();
                        this.game.soundPlayer.play("/snd/feelnag.mid", false);
                        GameCanvas.stateTimer = 10;
                        break;
                }
                GameCanvas.initialized = false;
                GameCanvas.subState = newState;
                break;
            case 22:
                // Entering any clean phase drops an unread key, so a press is not carried into the
                // new phase.
                GameCanvas.pendingKey = 0;
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.baseY3 + 5);
                switch (newState) {
                    case 2:
                        GameCanvas.stateTimer = 30;
                        break;
                    case 3:
                        // Each cleaned dropping pays pnCleanHappiness as soon as its phase starts.
                        this.game.addHappiness(PnConfig.pnCleanHappiness);
                        GameCanvas.stateTimer = 4;
                        lineIndex = (byte)NumberUtil.randomInt(0, cleanedTexts.length - 1);
                        break;
                    case 4:
                        GameCanvas.stateTimer = 10;
                        lineIndex = (byte)NumberUtil.randomInt(0, missTexts.length - 1);
                        break;
                    case 0:
                        GameCanvas.stateTimer = 20;
                        // currentItem is droppingCount - 1 and indexes itemX, which has 50 slots.
                        // droppingCount must be from 1 to 50.
                        for (int baseItem = 0; baseItem < GameCanvas.droppingCount; ++baseItem) {
                            placeItem(baseItem);
                        }
                        currentItem = GameCanvas.droppingCount - 1;
                        needleX = itemX[currentItem];
                        // The aim mark lies within 7 pixels of the item, inside the needle's
                        // 16-pixel window.
                        jitterTarget = needleX + NumberUtil.randomInt(-7, 7);
                        needleVelocity = GameCanvas.animCount + 2;
                        dirtyScreen = false;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                GameCanvas.buttonRaised = false;
                break;
            case 23:
                // Every bath phase change first clears hitFlags and the pending key.
                hitFlags = 0;
                GameCanvas.pendingKey = 0;
                switch (newState) {
                    case 0:
                        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);
                        GameCanvas.stateTimer = 0;
                        startPhase = 2;
                        contactState = 2;
                        barX2 = (short)(GameCanvas.screenWidth - 25);
                        barY = (short)(GameCanvas.baseY3 - 12);
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 100;
                        break;
                    case 2:
                        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);
                        // Finishing the bath pays a fixed 100 happiness.
                        this.game.addHappiness(100);
                        GameCanvas.stateTimer = 20;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 24:
                // On every phase change the injection pet is placed 16 pixels below the anchor.
                GameCanvas.setPosition(BobScene.ANCHOR_X, BobScene.ANCHOR_Y + 16);
                switch (newState) {
                    case 0:
                        aimX = BobScene.ANCHOR_X;
                        aimY = BobScene.ANCHOR_Y;
                        // The orbit centre starts anywhere in an 80-pixel square around the
                        // anchor, and updateOrbit places the target on its circle before the first
                        // draw.
                        driftX = (short)NumberUtil.randomInt(BobScene.ANCHOR_X - 40, BobScene.ANCHOR_X + 40);
                        driftY = (short)NumberUtil.randomInt(BobScene.ANCHOR_Y - 40, BobScene.ANCHOR_Y + 40);
                        updateOrbit();
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 2:
                        // Called only for the distance test that follows its switch, which sets
                        // hitLanded when the target is near TARGET_X, TARGET_Y + 6.
                        updateMinigame();
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        GameCanvas.stateTimer = 25;
                        syringeX = (short)(aimX + 5);
                        syringeY = (short)(aimY - 4);
                        break;
                    case 3:
                        this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        GameCanvas.condition = 0;
                        // A cured pet has both condition and happiness reset to 0.
                        GameCanvas.happiness = 0;
                        GameCanvas.stateTimer = 20;
                        break;
                }
                GameCanvas.initialized = false;
                GameCanvas.subState = newState;
                break;
            case 25:
                hitFlags = 0;
                GameCanvas.pendingKey = 0;
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 0:
                        // The scold game starts with the needle at 0 and armed, no hits, and
                        // contact idle.
                        GameCanvas.initialized = false;
                        GameCanvas.initialized = false;
                        GameCanvas.stateTimer = 0;
                        contactState = 2;
                        hitArmed = true;
                        angle = 0;
                        hits = 0;
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 2:
                        GameCanvas.initialized = false;
                        this.game.addHappiness(PnConfig.pnScoldHappiness);
                        GameCanvas.stateTimer = 20;
                        break;
                    case 3:
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        GameCanvas.stateTimer = 20;
                        handX = GameCanvas.posX + 15;
                        handY = GameCanvas.posY - 10;
                        break;
                    case 4:
                        GameCanvas.initialized = false;
                        ++hits;
                        GameCanvas.stateTimer = 20;
                        // After a hit the needle restarts at 18, inside the 14 to 20 window of the
                        // default tolerance. It stays disarmed until stepNeedle wraps past 0.
                        angle = 18;
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        handX = GameCanvas.posX + 13;
                        // handY sits the current body sprite's height above posY, lowered by 12.
                        handY = GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] + 12;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.buttonRaised = false;
                break;
            case 30:
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 20);
                switch (newState) {
                    case 0:
                        GfxUtil.resetBounds();
                        playerWon = false;
                        // The order matters: the maze is initialised, carved, then solved.
                        // pathStack is dropped only after solve has finished with it.
                        initMaze(20);
                        generate();
                        solve((byte)2);
                        pathStack = null;
                        System.gc();
                        GameCanvas.stateTimer = 20;
                        break;
                    case 2:
                        GfxUtil.resetBounds();
                        // The result waits for the confirm key to set stateTimer 0.
                        GameCanvas.stateTimer = 1;
                        okRaised = true;
                        if (playerWon) {
                            this.game.soundPlayer.play("/snd/feelgood.mid", false);
                            break;
                        }
                        this.game.soundPlayer.play("/snd/feelsneer.mid", false);
                        break;
                }
                GameCanvas.initialized = false;
                GameCanvas.subState = newState;
                break;
            case 31:
                hitFlags = 0;
                GameCanvas.pendingKey = 0;
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 0:
                        GameCanvas.stateTimer = 0;
                        // The song game starts with currentNote at -1, a freshly loaded song, all
                        // counters at zero and the player on lane 1.
                        currentNote = -1;
                        this.loadSong();
                        score = 0;
                        streak = 0;
                        hits = 0;
                        bestStreak = 0;
                        playerLane = 1;
                        GameCanvas.stateTimer = 10;
                        GameCanvas.initialized = false;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 100;
                        break;
                    case 2:
                        this.game.soundPlayer.stop();
                        // 5 points per hit, -2 per miss, plus the best streak
                        score = hits * 5 + (songData.length - hits) * -2 + bestStreak;
                        okRaised = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 3:
                        // The same score goes to both happiness and the reward total, and it may
                        // be negative.
                        this.game.addHappiness(score);
                        PnConfig.addRewardTotal(score);
                        this.game.soundPlayer.play((score < 0) ? "/snd/feelbad.mid" : "/snd/feelgood.mid", false);
                        okRaised = true;
                        GameCanvas.stateTimer = 1;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 32:
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 0:
                        this.game.soundPlayer.stop();
                        leftCount = 0;
                        rightCount = 0;
                        // Both front notes start on the floor line.
                        rightFrontY = leftFrontY = BobScene.FLOOR_Y;
                        leftGradeTimer = 0;
                        rightGradeTimer = 0;
                        cooldown = 0;
                        streak = 0;
                        bestStreak = 0;
                        score = 0;
                        bestStreak = 0;
                        hits = 0;
                        GameCanvas.stateTimer = 10;
                        // The pet starts moving two pixels per update in a random direction.
                        petVelX = (byte)((NumberUtil.randomInt(0, 1) == 0) ? 2 : -2);
                        beatsLeft = 50;
                        break;
                    case 2:
                        // The best streak is added once, when the results open.
                        score += bestStreak;
                        okRaised = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 3:
                        okRaised = true;
                        GameCanvas.stateTimer = 1;
                        this.game.addHappiness(score);
                        PnConfig.addRewardTotal(score);
                        this.game.soundPlayer.play((score < 0) ? "/snd/feelbad.mid" : "/snd/feelgood.mid", false);
                        break;
                }
                GameCanvas.initialized = false;
                GameCanvas.subState = newState;
                break;
            case 33:
                GameCanvas.pendingKey = 0;
                switch (newState) {
                    case 1:
                        this.game.soundPlayer.play("/snd/leafdown.mid", false);
                        // The pet waits at the lower left while the petal falls from above the
                        // centre.
                        GameCanvas.setPosition(30, GameCanvas.screenHeight - 1);
                        iconX = GameCanvas.centerX;
                        iconY = GameCanvas.centerY - 35;
                        GameCanvas.stateTimer = 30;
                        GameCanvas.pendingKey = 0;
                        break;
                    case 2:
                        // petalCount comes from enterState(0). An even roll plays voice 3, and an
                        // odd roll plays the ridicule tune.
                        if (petalCount % 2 == 0) {
                            this.game.soundPlayer.play(SoundPlayer.voiceSoundPaths[3], false);
                        }
                        else {
                            this.game.soundPlayer.play("/snd/ridicule.mid", false);
                        }
                        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 10);
                        // The position is recorded after the reposition, so prevPosX and prevPosY
                        // hold the centred spot.
                        GameCanvas.prevPosX = GameCanvas.posX;
                        GameCanvas.prevPosY = GameCanvas.posY;
                        break;
                    case 3:
                        this.game.addCoins(PnConfig.pnFlowerCoins);
                        GameCanvas.stateTimer = 20;
                        this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        break;
                    case 4:
                        okRaised = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 0:
                        okRaised = true;
                        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 10);
                        petalsFallen = 0;
                        // One to four rounds are run, and the parity of this roll decides the
                        // fortune.
                        petalCount = NumberUtil.randomInt(1, 4);
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 34:
                GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.baseY3 + 5);
                switch (newState) {
                    case 0:
                        // No selectedColor equals -1, so the first paint draws the selected-colour
                        // swatch.
                        this.lastColor = -1;
                        GameCanvas.initialized = false;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 1:
                        GameCanvas.initialized = false;
                        break;
                    case 2:
                        GameCanvas.initialized = false;
                        break;
                    case 3:
                        // The button phases draw with buttonRaised true. Confirm in the dialogs
                        // sets it false.
                        GameCanvas.buttonRaised = true;
                        GameCanvas.initialized = false;
                        break;
                    case 4:
                        GameCanvas.buttonRaised = true;
                        GameCanvas.initialized = false;
                        break;
                    case 6:
                        // dialogChoice is preset for each dialog. tick() acts on whatever value it holds
                        // when the timer reaches 0.
                        this.dialogChoice = 0;
                        GameCanvas.stateTimer = 1;
                        GameCanvas.buttonRaised = true;
                        break;
                    case 7:
                        this.dialogChoice = 1;
                        GameCanvas.stateTimer = 1;
                        GameCanvas.buttonRaised = true;
                        break;
                    case 8:
                        GameCanvas.stateTimer = 1;
                        this.dialogChoice = 0;
                        GameCanvas.buttonRaised = true;
                        break;
                    case 9:
                        // The purchase reward of pnMuralHappiness is applied to happiness and to the
                        // reward total.
                        this.game.addHappiness(PnConfig.pnMuralHappiness);
                        PnConfig.addRewardTotal(PnConfig.pnMuralHappiness);
                        GameCanvas.stateTimer = 1;
                        this.dialogChoice = 0;
                        GameCanvas.buttonRaised = true;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
        }
    }


    /**
     * Centre of the scold meter, 20 pixels right of and 20 above the screen centre.
     */
    private static final short meterX = (short) (GameCanvas.centerX + 20);
    private static final short meterY = (short) (GameCanvas.centerY - 20);
    /**
     * Top of the bath pipes and water streaks, 40 pixels above baseY3.
     */
    short rowY = (short) (GameCanvas.baseY3 - 40);
    private short posAux;

    int progress;
    static boolean flashing;

    /**
     * Frame shapes that drawScene draws on the dance screen.
     */
    int[] frameSprite = {
            0, 3, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 6, 22, 9408672, 0,
            4, GameCanvas.screenHeight - 31 + 28, GameCanvas.screenWidth - 7, 0, 11581344,
            0, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 31 + 6, 0, 21, 11581344,
            1, 4, GameCanvas.screenHeight - 31 + 6, GameCanvas.screenWidth - 8, 21, 0
    };

    // Applies the difficulty-dependent settings of the current game state.
    private void configure(byte option) {
        switch (GameCanvas.gameState) {
            case 20:
                switch (option) {
                    case 0:
                        // A positive speedCalibrated always picks the smaller value, and each higher
                        // option raises both values.
                        if (GameCanvas.speedCalibrated > 0) cursorSpeed = 4;
                        else cursorSpeed = 6;
                        break;
                    case 1:
                        if (GameCanvas.speedCalibrated > 0) cursorSpeed = 6;
                        else cursorSpeed = 9;
                        break;
                    case 2:
                        if (GameCanvas.speedCalibrated > 0) cursorSpeed = 8;
                        else cursorSpeed = 10;
                        break;
                }
                break;
            case 23:
                switch (option) {
                    case 0:
                        if (GameCanvas.speedCalibrated > 0) petVelX = 3;
                        else petVelX = 5;
                        speedChangePeriod = 30;
                        minSpeed = 1;
                        speedSpread = 1;
                        turnPeriod = 50;
                        break;
                    case 1:
                        if (GameCanvas.speedCalibrated > 0) petVelX = 4;
                        else petVelX = 6;
                        speedChangePeriod = 20;
                        minSpeed = 1;
                        speedSpread = 2;
                        turnPeriod = 40;
                        break;
                    case 2:
                        if (GameCanvas.speedCalibrated > 0) petVelX = 5;
                        else petVelX = 7;
                        speedChangePeriod = 15;
                        minSpeed = 1;
                        speedSpread = 3;
                        turnPeriod = 25;
                        break;
                }
                break;
            case 24:
                switch (option) {
                    case 0:
                        // angleIndex is where updateOrbit starts in the sine table. orbitRadius is
                        // the starting circle size before jitterRadius clamps it to 5..12.
                        angleIndex = 6;
                        orbitRadius = 13;
                        break;
                    case 1:
                        orbitRadius = 15;
                        angleIndex = 8;
                        break;
                    case 2:
                        orbitRadius = 17;
                        angleIndex = 10;
                        break;
                }
                // option indexes speedTable directly, so it must be 0 to 2 or this throws
                // ArrayIndexOutOfBoundsException. Option 0 gives 30 and option 2 gives 10, so the
                // value falls as the option rises.
                driftTimer = speedTable[option];
                break;
            case 25:
                switch (option) {
                    case 0:
                        needleStepsPerFrame = 2;
                        break;
                    case 1:
                        needleStepsPerFrame = 3;
                        break;
                    case 2:
                        needleStepsPerFrame = 4;
                        break;
                }
                break;
            case 30:
                // This state ignores option and switches on GameCanvas.animCount. rivalCycle is 7
                // in every branch, and rivalMoveTicks is 4, 5 or 6.
                switch (GameCanvas.animCount) {
                    case 0:
                        rivalCycle = 7;
                        rivalMoveTicks = 4;
                        break;
                    case 1:
                        rivalCycle = 7;
                        rivalMoveTicks = 5;
                        break;
                    case 2:
                        rivalCycle = 7;
                        rivalMoveTicks = 6;
                        break;
                }
                break;
            case 31:
                switch (option) {
                    case 0:
                        noteSpeed = 8;
                        // spawnInterval halves as noteSpeed rises: 4, 2, then 1.
                        spawnInterval = 4;
                        break;
                    case 1:
                        noteSpeed = 10;
                        spawnInterval = 2;
                        break;
                    case 2:
                        noteSpeed = 13;
                        spawnInterval = 1;
                        break;
                }
                break;
            case 32:
                switch (option) {
                    case 0:
                        laneNoteSpeed = 5;
                        // laneNoteSpeed rises as laneSpawnInterval falls, so their sum is 12 for every option.
                        laneSpawnInterval = 7;
                        break;
                    case 1:
                        laneNoteSpeed = 6;
                        laneSpawnInterval = 6;
                        break;
                    case 2:
                        laneNoteSpeed = 7;
                        laneSpawnInterval = 5;
                        break;
                }
                break;
        }
    }

    /**
     * Draws the static background of the current game, which the paint methods then cache. Games
     * without a case, such as 21, 30, 33 and 34, get nothing here.
     */
    private void drawScene(Graphics graphics) {
        switch (GameCanvas.gameState) {
            case 20: {
                int y = GameCanvas.baseY3 - 54;
                // Room shapes in the day or night colour table.
                GfxUtil.drawShapesWithColors(graphics, 0, 0, bobShapes, GameCanvas.nightMode ? bobNightColors : bobColors);

                // Two columns of four tiles, each 13 by 14 pixels with three nested borders. The
                // tiles step 12 across and 13 down, so neighbours share an edge line.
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

                // A single column at x -8 shows only its right part on screen.
                int edgeX = -8;
                int y2 = GameCanvas.baseY3 - 54;
                for (int row = 0; row < 4; ++row) {
                    GfxUtil.drawRectColored(graphics, edgeX, y2, 13, 14, GameCanvas.nightMode ? 9596160 : 13668352);
                    GfxUtil.drawRectColored(graphics, edgeX + 1, y2 + 1, 11, 12, GameCanvas.nightMode ? 9586944 : 13658112);
                    GfxUtil.drawRectColored(graphics, edgeX + 2, y2 + 2, 9, 10, GameCanvas.nightMode ? 11965098 : 16758527);
                    GfxUtil.fillRectColored(graphics, edgeX + 3, y2 + 3, 8, 9, GameCanvas.nightMode ? 11974314 : 16777215);
                    y2 += 13;
                }

                // Three rows of three squares at the right, 12 pixels apart. The bottom row also
                // hangs an image under each square.
                int windowY = GameCanvas.baseY3 - 60;
                for (int row = 0; row < 3; ++row) {
                    int x = GameCanvas.screenWidth - 40;
                    for (int col = 0; col < 3; ++col) {
                        GfxUtil.fillRectColored(graphics, x, windowY, 11, 11, GameCanvas.nightMode ? 11955456 : 16748544);
                        GfxUtil.fillRectColored(graphics, x + 2, windowY + 2, 9, 9, GameCanvas.nightMode ? 11964928 : 16758528);
                        if (row == 2) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[GameCanvas.nightMode ? 25 : 34], x + 5, windowY + 11, 33);
                        }
                        x += 12;
                    }
                    windowY += 12;
                }

                // Dots every 10 pixels from x 49 and one-pixel posts every 5 pixels from x 50 run
                // along the wall.
                for (int x = 49; x < GameCanvas.screenWidth; x += 10) {
                    drawDot(graphics, x, GameCanvas.baseY3 - 21, GameCanvas.nightMode ? 9605632 : 14417664);
                }

                for (int x = 50; x < GameCanvas.screenWidth; x += 5) {
                    GfxUtil.fillRectColored(graphics, x, GameCanvas.baseY3 - 17, 1, 16, 11974144);
                }

                GfxUtil.drawShapesWithColors(graphics, 0, 0, GameCanvas.comIfShapes, GameCanvas.comIfColors2);
                // One frame per food slot, 13 pixels apart from boxLeft + 2, plus a larger frame
                // after the slots that holds the status icon.
                for (int index = 0; index < cells.length; ++index) {
                    drawFrame(graphics, GameCanvas.boxLeft + 2 + index * 13, GameCanvas.screenHeight - 20 - 1 - 4, 14, 15);
                }
                drawFrame(graphics, GameCanvas.boxLeft + 5 + 2 + 88, GameCanvas.screenHeight - 20 - 1 - 5, 22, 22);
                break;
            }
            case 22:
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3, 7199743);

                for (int y = GameCanvas.baseY3 - 7; y >= 0; y -= 12) {
                    GfxUtil.drawLineColored(graphics, 0, y, GameCanvas.screenWidth, y, 9633791);
                }

                for (int x = 0; x < GameCanvas.screenWidth; x += 12) {
                    GfxUtil.drawLineColored(graphics, x, 0, x, GameCanvas.baseY3 - 7, 9633791);
                }

                for (int x = 10; x < GameCanvas.screenWidth; x += 60) {
                    // The pattern shape repeats every 60 pixels, starting at x 10.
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

                // Each anchor draws its image, a 14-pixel pipe going down from rowY, and a second
                // image under the pipe.
                for (int index = 0; index < anchors.length; ++index) {
                    GfxUtil.drawImageClipped(graphics, GameCanvas.bathImages[0], anchors[index], rowY, 36);
                    GfxUtil.drawRectColored(graphics, 8 + 3 + anchors[index], rowY, 3, 14, 26784);
                    GfxUtil.drawLineColored(graphics, 8 + 4 + anchors[index], rowY, 8 + 4 + anchors[index], rowY + 13, 11908863);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.bathImages[1], 6 + anchors[index], rowY + 13, 20);
                }

                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 16777215);
                GameCanvas.drawGrid(graphics, -1, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 22, 11, (byte) 1);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 6, GameCanvas.screenWidth, 7, 7321599);
                GfxUtil.drawShapes(graphics, GameCanvas.screenWidth - 51, GameCanvas.baseY3 - 17, bathShapes);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight, 40);
                break;
            case 24:
                // A pale upper area, a 30-pixel band, a bright line, and a floor below baseY3 with
                // grid lines every 12 pixels.
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3 - 5 - 30, 16777215);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 5 - 30, GameCanvas.screenWidth, 30, 13687039);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 - 5, GameCanvas.screenWidth, GameCanvas.baseY3 - 5, 16777215);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 - 5 + 1, GameCanvas.screenWidth, 4, 11581439);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 1 - 5 + 4, GameCanvas.screenWidth, GameCanvas.baseY3 + 1 - 5 + 4, 4221088);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 1 - 5 + 5, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.baseY3, 11589887);

                for (int x = 0; x < GameCanvas.screenWidth; x += 12) {
                    GfxUtil.drawLineColored(graphics, x, GameCanvas.baseY3 + 1, x, GameCanvas.screenHeight, 14417919);
                }

                for (int y = GameCanvas.baseY3 + 1; y < GameCanvas.screenHeight; y += 12) {
                    GfxUtil.drawLineColored(graphics, 0, y, GameCanvas.screenWidth, y, 14417919);
                }

                break;
            case 25:
                // Vertical bands narrowing toward centerX, 100, 60, 40 and 30 pixels wide.
                GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.baseY3, 4802901);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 50, 0, 100, GameCanvas.baseY3, 4812117);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 30, 0, 60, GameCanvas.baseY3, 4812202);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 20, 0, 40, GameCanvas.baseY3, 7171498);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 15, 0, 30, GameCanvas.baseY3, 7180970);

                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3, 0);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 1, GameCanvas.screenWidth, GameCanvas.baseY3 + 1, 11581344);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 2, GameCanvas.screenWidth, 28, 7311520);

                GfxUtil.fillRectColored(graphics, 0, GameCanvas.baseY3 + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.baseY3 + 30), 9605802);

                // Four-line posts every 10 pixels across the area above baseY3.
                for (int x = 0; x < GameCanvas.screenWidth; x += 10) {
                    drawEdge(graphics, x, 0, x, GameCanvas.baseY3 - 1);
                }

                drawBadge(graphics);
                GfxUtil.drawShapesWithColors(graphics, 0, 0, GameCanvas.comIfShapes, GameCanvas.comIfColors1);
                // The dial image sits at meterX, meterY, where drawMeterNeedle draws the needle.
                GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[5], meterX, meterY, 3);
                game.drawStatusBars(graphics);

                // Five empty slots share the spacing that drawHitMarks uses, so filled icons land
                // exactly on them.
                for (int index = 0; index < 5; ++index) {
                    GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[0], iconStartX + iconSpacing * index, GameCanvas.screenHeight - 5, 36);
                }
                break;
            case 31: {
                GfxUtil.setFullClip(graphics);
                int top = 0;
                // The sky takes the upper third of baseY3.
                int scrollY = GameCanvas.baseY3 / 3;

                GfxUtil.fillRectColored(graphics, 0, top, GameCanvas.screenWidth, scrollY, 7162367);
                GfxUtil.fillRectColored(graphics, top, top + scrollY, GameCanvas.screenWidth, 1, 37631);
                GfxUtil.fillRectColored(graphics, top, top + scrollY + 1, GameCanvas.screenWidth, 2, 9568426);
                GfxUtil.fillRectColored(graphics, top, top + scrollY + 3, GameCanvas.screenWidth, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 14352554);

                for (int x = -2; x < GameCanvas.screenWidth; x += 10) {
                    GfxUtil.fillRectColored(graphics, x, top + scrollY + 3, 2, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 16730016);
                    GfxUtil.fillRectColored(graphics, x + 3, top + scrollY + 3, 2, GameCanvas.baseY3 - 9 - (top + scrollY + 3), 16730016);
                }

                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9, GameCanvas.screenWidth, 1, 0);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 1, GameCanvas.screenWidth, 1, 55456);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 2, GameCanvas.screenWidth, 6, 18336);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 - 9 + 8, GameCanvas.screenWidth, 1, 0);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.baseY3) / 8, 11927807);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8, GameCanvas.screenWidth, (GameCanvas.screenHeight - GameCanvas.baseY3) / 7, 11937023);
                GfxUtil.fillRectColored(graphics, top, GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 7, GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.baseY3 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 8 + (GameCanvas.screenHeight - GameCanvas.baseY3) / 7), 11946495);
                // Two bordered posts with a filled floor between them span from centerX / 2 to
                // centerX / 2 + centerX.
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
                GfxUtil.fillRectColored(graphics, 0, 41, GameCanvas.screenWidth, GameCanvas.centerY - 10 - 41, 0);
                GfxUtil.fillRectColored(graphics, 0, GameCanvas.centerY - 10, GameCanvas.screenWidth, 10, 85);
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
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 5, 5, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, 0, GameCanvas.baseY3 + 25, 20, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, 10, GameCanvas.screenHeight, 35, GameCanvas.baseY3, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.centerX, GameCanvas.baseY3, GameCanvas.centerX, GameCanvas.screenHeight, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 35, GameCanvas.baseY3, GameCanvas.screenWidth - 10, GameCanvas.screenHeight, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 20, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3 + 25, 13649919);
                GfxUtil.drawLineColored(graphics, GameCanvas.screenWidth - 5, GameCanvas.baseY3, GameCanvas.screenWidth, GameCanvas.baseY3 + 5, 13649919);
                // Four small lights, 20 pixels apart, across the top.
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 30, 31, 3, 3, 65280);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 10, 31, 3, 3, 65535);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX + 10, 31, 3, 3, 16730623);
                GfxUtil.fillRectColored(graphics, GameCanvas.centerX + 30, 31, 3, 3, 16776960);
                GfxUtil.drawShapesWithColors(graphics, 0, 0, GameCanvas.comIfShapes, GameCanvas.comIfColors3);
                GfxUtil.drawShapes(graphics, 0, 0, frameSprite);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[4], 2, GameCanvas.screenHeight - 33, 36);
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[5], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 33, 40);
                break;
        }
    }

    /**
     * Draws one four-pixel-wide post as parallel lines from x - 1 to x + 2, each in its own
     * colour.
     */
    private void drawEdge(Graphics graphics, int x1, int y1, int x2, int y2) {
        GfxUtil.drawLineColored(graphics, x1 - 1, y1, x2 - 1, y2, 4802901);
        GfxUtil.drawLineColored(graphics, x1, y1, x2, y2, 11974314);
        GfxUtil.drawLineColored(graphics, x1 + 1, y1, x2 + 1, y2, 7171413);
        GfxUtil.drawLineColored(graphics, x1 + 2, y1, x2 + 2, y2, 0);
    }

    /**
     * Draws the framed sign above the pet: a bordered box with an image in each corner and another
     * centred below.
     */
    private void drawBadge(Graphics graphics) {
        GfxUtil.drawRectColored(graphics, GameCanvas.centerX - 14, GameCanvas.centerY - 30, 29, 17, 0);
        GfxUtil.drawRectColored(graphics, GameCanvas.centerX - 13, GameCanvas.centerY - 29, 27, 15, 11974314);
        GfxUtil.fillRectColored(graphics, GameCanvas.centerX - 12, GameCanvas.centerY - 28, 25, 13, 9605802);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX - 13, GameCanvas.centerY - 15, GameCanvas.centerX - 13 + 26, GameCanvas.centerY - 15, 7171413);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX + 13, GameCanvas.centerY - 29, GameCanvas.centerX + 13, GameCanvas.centerY - 15, 7171413);
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[8], GameCanvas.centerX - 10, GameCanvas.centerY - 27, 20);
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[8], GameCanvas.centerX + 10, GameCanvas.centerY - 27, 24);
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[8], GameCanvas.centerX - 10, GameCanvas.centerY - 17, 36);
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[8], GameCanvas.centerX + 10, GameCanvas.centerY - 17, 40);
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[7], GameCanvas.centerX, GameCanvas.centerY - 16, 33);
        GfxUtil.drawLineColored(graphics, GameCanvas.centerX - 1, GameCanvas.centerY - 16, GameCanvas.centerX - 1, GameCanvas.centerY - 16 + 2, 0);
    }

    /**
     * Draws the needle from the meter centre. Each component is scaled by 8 / 100, so the needle
     * is eight pixels long when a table value is 100. It then marks a 20 by 20 square around the
     * centre for the next restore.
     */
    private void drawMeterNeedle(Graphics graphics) {
        GfxUtil.drawLineColored(graphics, meterX, meterY, meterX + 8 * GameCanvas.sinTable[angle] / 100, meterY + 8 * GameCanvas.cosTable[angle] / 100, 16777215);
        GfxUtil.expandBounds(meterX - 10, meterY - 10, 20, 20);
    }

    /**
     * Draws one filled mark per landed hit over the empty slots, then sets the bounds to the
     * bottom 23 rows so the next restore covers them.
     */
    private void drawHitMarks(Graphics graphics) {
        for (int i = 0; i < hits; ++i) {
            GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[1], iconStartX + iconSpacing * i, GameCanvas.screenHeight - 5, 36);
        }
        GfxUtil.setBoundsAndClip(0, GameCanvas.screenHeight - 20 - 3, GameCanvas.screenWidth, 23);
    }

    /**
     * Draws hand frame 0 or 1 from angerImages[2 + slot].
     */
    private void drawHand(Graphics graphics, byte slot) {
        GfxUtil.drawImageClipped(graphics, GameCanvas.angerImages[slot + 2], handX, handY, 36);
        // 36 equals Graphics.BOTTOM | Graphics.LEFT, so the image hangs above handY. The bounds
        // therefore start 19 rows higher.
        GfxUtil.expandBounds(handX, handY - 19, 18, 19);
    }

    /**
     * Starts the bath game. It places the pet, lays out the three anchors, applies the difficulty
     * and sets the dirt change per wash before entering sub-state 0.
     */
    void initScene() {
        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.screenHeight - 40);
        anchors = new short[3];
        for (int i = 0; i < 3; ++i) {
            // anchorSpacing is (screenWidth - 47) / 2. With a 176-pixel screen that is 64, giving
            // anchors 20, 84 and 148.
            anchors[i] = (short) (20 + anchorSpacing * i);
        }
        this.configure(GameCanvas.animCount);
        // Unary minus binds before division, and Java division truncates toward zero. Dirt
        // of 100 gives -100 / 15 = -6, so washAmount starts at zero or below.
        this.washAmount = (-GameCanvas.dirt / 15);
        this.enterState((byte) 0);
    }

    /**
     * Whether a hit can count. A hit in updateMinigame clears it, and stepNeedle sets it again
     * each time the needle wraps, so at most one hit counts per sweep.
     */
    private boolean hitArmed;
    /**
     * Half-width of the hit window around angle 17. prevContactState holds the bath contact value
     * from the previous update.
     */
    private byte angleTolerance = 3, prevContactState;
    /**
     * A wash or song hit sets it to 15, and leaving the water or a song miss sets it to 240. Only
     * the bath tick counts it down.
     */
    private int holdTimer;
    /**
     * washAmount is the dirt change per wash and is zero or negative. washCooldown blocks further
     * washes while the pet stays in the window.
     */
    int washAmount, washCooldown;

    /**
     * Injection target point, the same as ANCHOR_X and ANCHOR_Y. The distance test in
     * updateMinigame measures from 6 pixels below it.
     */
    private static final short TARGET_X = (short) GameCanvas.centerX;
    private static final short TARGET_Y = (short) (GameCanvas.baseY3 + 20);
    int[][] grid;
    boolean[] visited;
    byte phase;
    int offsetX, offsetY;
    public int total;
    long finishTime;

    /**
     * Per-frame logic of the current minigame; only state 25 returns a result
     * (0 = nothing, 1 = hit, 2 = miss).
     */
    private byte updateMinigame() {
        switch (GameCanvas.gameState) {
            case 23:
                {
                    // The pet counts as under the water while it is within 20 pixels either side
                    // of the chosen anchor.
                    if (GameCanvas.posX >= anchors[anchorIndex] - 20 && GameCanvas.posX <= anchors[anchorIndex] + 20) {
                        // washCooldown is set to 10 below and cleared only when the pet leaves the
                        // window, so each pass under the water washes once.
                        if (washCooldown == 0) {
                            game.soundPlayer.play("/snd/feelcry.mid", false);
                            lineIndex = (byte) NumberUtil.randomInt(0, 4);
                            reactionTimer = 15;
                            holdTimer = 15;
                            // prevContactState keeps the previous flag (1 inside the window, 2 outside)
                            // so the leave transition below can be detected.
                            prevContactState = contactState;
                            contactState = 1;
                            game.addDirt(washAmount);
                            game.updateStatus();
                            // If dirt is below 250 after a wash, it is zeroed and the bath ends
                            // with sub-state 2.
                            if (GameCanvas.dirt < 250) {
                                GameCanvas.dirt = 0;
                                game.soundPlayer.stop();
                                game.soundPlayer.play("/snd/feelgood.mid", false);
                                enterState((byte) 2);
                            }
                            washCooldown = 10;
                        }
                        break;
                    }
                    washCooldown = 0;
                    prevContactState = contactState;
                    contactState = 2;
                    // True only on the first frame after leaving the window, since contactState was
                    // 1 then. The sneer line holds for 240 ticks, against 15 for a wash.
                    if (prevContactState == 1) {
                        game.soundPlayer.play("/snd/feelsneer.mid", false);
                        lineIndex = (byte) NumberUtil.randomInt(0, 4);
                        holdTimer = 240;
                        reactionTimer = 15;
                        prevContactState = 2;
                    }
                    break;
                }
            case 24:
                break;
            case 25:
                {
                    int result = 0;
                    if (contactState == 1) {
                        // The angle must lie within angleTolerance of 17; for example, tolerance 3
                        // accepts 14..20. An in-range angle without hitArmed gives 0. Either way
                        // contactState drops to 2, so the judgement runs once until contactState is
                        // set to 1 again.
                        if (angle >= 17 - angleTolerance && angle <= 17 + angleTolerance) {
                            if (hitArmed) {
                                hitArmed = false;
                                result = 1;
                            }
                        } else {
                            result = 2;
                        }
                        contactState = 2;
                    }
                    return (byte) result;
                }
            case 31:
                {
                    if (noteCount > 0) {
                        // the front item has run past the right edge
                        if (noteX[0] > GameCanvas.screenWidth - 5) {
                            notesJudged++;
                            onMiss();
                            removeNote(0);
                            streak = 0;
                            reactionTimer = 10;
                            animFrame = -1;
                            holdTimer = 240;
                        }
                        // Only the first four notes are tested on each update.
                        int count = Math.min(noteCount, 4);
                        for (int n = 0; n < count; n++) {
                            int tries = 0;
                            while (tries < noteSpeed) {
                                // A hit needs noteX[n] <= hitX <= noteX[n] + noteSpeed on the
                                // player's row. With screenWidth 176 (hitX 156) and noteSpeed 10,
                                // noteX 146..156 qualifies.
                                if (hitX < noteX[n] || noteX[n] + noteSpeed < hitX || playerLane != noteLane[n]) {
                                    tries++;
                                    continue;
                                }
                                noteX[n]++;
                                if (++streak > bestStreak) {
                                    bestStreak = streak;
                                }
                                hits++;
                                holdTimer = 15;
                                reactionTimer = 10;
                                onHit();
                                animFrame = (byte) playerLane;
                                removeNote(n);
                                // notesJudged is read before the increment, and hits and misses both
                                // advance it, so songData needs one entry per item.
                                game.soundPlayer.play(SoundPlayer.noteSoundPaths[songData[notesJudged]], false);
                                notesJudged++;
                                break;
                            }
                        }
                        if (noteCount == 0 && notesLeft == 0) {
                            finishTime = GameCanvas.nowMillis();
                            return 0;
                        }
                    }
                    return 0;
                }
            default:
                return 0;
        }
        // The bath and injection cases both break to here, so the distance test also runs during
        // the bath. A hit needs the target above TARGET_Y + 6 and within 16 pixels of that point;
        // offsets of 9 across and 12 up give a distance of 15 and count.
        if (aimY < TARGET_Y + 6
                && NumberUtil.sqrt(NumberUtil.power(aimX - TARGET_X, 2) + NumberUtil.power(TARGET_Y + 6 - aimY, 2)) <= 16L) {
            hitLanded = true;
        }
        return 0;
    }

    /** Song hit: the low nibble of hitFlags makes drawSongState show +5 and the burst. */
    private void onHit() {
        hitFlags = 0x0f;
    }

    /** Song miss: the high nibble of hitFlags makes drawHitScore show -2. */
    private void onMiss() {
        hitFlags = 0xf0;
    }

    /**
     * Paints the bath game. Sub-state 0 draws and caches the room. Sub-state 1 restores the
     * background, then draws the face, the pet and the water streaks. Sub-state 2 shows the finish
     * line.
     */
    void paintBath(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x000000);
                    drawScene(g);

                    game.drawStatusBars(g);

                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    GameCanvas.initialized = true;
                } else {
                    GameCanvas.clipToPrevSprite(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);

                    GameCanvas.drawTextBox(g, "一定要洗澡嗎? 阿?", 0, 0, 80, 0xD047A0, 0xFFD8FF, 0);
                    // A 1 by 1 box at the pet starts this frame's bounds, and paintOverlay and
                    // later draws grow it.
                    GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
                }
                paintOverlay(g);

                break;

            case 1:
                if (!GameCanvas.initialized) {
                    // The first play frame restores the whole screen from the cache.
                    GfxUtil.resetBounds();
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.setFullClip(g);
                    GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
                    GfxUtil.drawBackground(g);
                }
                paintFace(g);
                paintOverlay(g);
                paintWaves(g);
                break;

            case 2:
                if (!GameCanvas.initialized) {
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawBackground(g);
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawBackground(g);
                    GfxUtil.setFullClip(g);
                    GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
                }

                paintOverlay(g);

                GameCanvas.drawTextBox(g, "哇~ 好爽阿~    ^?^", 0, 0, 85, 0xD047A0, 0xFFD8FF, 0);

                break;
        }
    }

    /**
     * Character sprite overlay — the animated scene character (image arrays).
     */
    private void paintOverlay(Graphics g) {
        switch (GameCanvas.gameState) {
            case 20:
                // The mouth frame toggles every three stateTimer values.
                int idx = (GameCanvas.stateTimer % 6 < 3) ? 1 : 0;

                switch (GameCanvas.subState) {
                    case 5:
                        GameCanvas.drawCharacter(g, (byte) 2, GameCanvas.posX, GameCanvas.posY);
                        break;

                    default:

                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        break;
                    case 2:
                        if (GameCanvas.stateTimer > 16) {
                            GfxUtil.drawImageClipped(g, GameCanvas.bodyImages[0], GameCanvas.posX, GameCanvas.posY, 33);
                            GfxUtil.drawImageClipped(g, GameCanvas.bodyImages[1], GameCanvas.posX + 1, GameCanvas.posY, 33);

                            // Body indexes 4 and 10 draw the eating frame 7 pixels further left.
                            if (GameCanvas.bodyIndex == 4 || GameCanvas.bodyIndex == 10) {
                                GfxUtil.drawImageClipped(g, GameCanvas.eatImages[idx], GameCanvas.posX - 6, GameCanvas.posY - 2, 33);
                            } else {
                                GfxUtil.drawImageClipped(g, GameCanvas.eatImages[idx], GameCanvas.posX + 1, GameCanvas.posY - 2, 33);
                            }
                            GameCanvas.drawDirtBadge(g);
                            GameCanvas.drawSickIcon(g);
                        } else {
                            GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        }
                        break;

                    case 3:
                    case 4:

                        GfxUtil.drawImageClipped(g, GameCanvas.laughImages[idx], GameCanvas.posX, GameCanvas.posY, 33);
                        GameCanvas.drawDirtBadge(g);
                        GameCanvas.drawSickIcon(g);

                        break;

                }
                // Marks the whole pet sprite, plus one pixel on each side, for the next restore.
                GfxUtil.expandBounds(GameCanvas.posX - GameCanvas.spriteWidths[GameCanvas.bodyIndex] / 2 - 1, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex], GameCanvas.spriteWidths[GameCanvas.bodyIndex] + 2, GameCanvas.spriteHeights[GameCanvas.bodyIndex]);
                break;

            case 22:
                switch (GameCanvas.subState) {
                    case 0:
                    case 1:
                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 2:
                    case 3:
                        GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 4:
                        GameCanvas.drawCharacter(g, (byte) 1, GameCanvas.posX, GameCanvas.posY);
                        break;
                }
                break;

            case 23:
                switch (GameCanvas.subState) {
                    case 0:
                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 1:
                        // During a reaction the pet shows frame 9 while under the water or frame 0
                        // after leaving, each with its matching line.
                        if (reactionTimer > 0) {
                            if (contactState == 1) {
                                GameCanvas.drawCharacter(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                            } else {
                                GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                            }
                            GameCanvas.drawTextBox(g,
                                    washTexts[(contactState == 1 ? 0 : 1)][lineIndex],
                                    0, 0, 80,
                                    0xD047A0, 0xFFD8FF,
                                    0);
                        } else {
                            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        }
                        break;
                    case 2:
                        GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        break;
                }
                break;

            case 24:
                switch (GameCanvas.subState) {
                    case 0:
                        GameCanvas.drawCharacter(g, (byte) 4, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 3:
                        GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        GfxUtil.expandBounds(GameCanvas.posX - GameCanvas.spriteWidths[GameCanvas.bodyIndex] / 2, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] / 2, GameCanvas.spriteWidths[GameCanvas.bodyIndex], GameCanvas.spriteHeights[GameCanvas.bodyIndex]);
                        break;
                }
                break;

            case 31:
                int extraX = 0;

                // animFrame is -1 after a miss and the hit row otherwise; it indexes singImages.
                if (animFrame < 0) {
                    GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    break;
                }

                switch (GameCanvas.bodyIndex) {
                    case 10:
                        extraX = -5;
                        break;
                }


                GfxUtil.drawImageClipped(g, GameCanvas.bodyImages[1], GameCanvas.posX, GameCanvas.posY, 33);

                int x = (GameCanvas.animTick % 6 < 3) ? 1 : -1;

                GfxUtil.drawImageClipped(g, GameCanvas.bodyImages[0], GameCanvas.posX + x, GameCanvas.posY, 33);


                GfxUtil.drawImageClipped(g, GameCanvas.singImages[animFrame], GameCanvas.posX + x + extraX, GameCanvas.posY - 3, 33);

                GameCanvas.drawDirtBadge(g);
                GameCanvas.drawSickIcon(g);
                break;

            case 32:
                // The larger of the two grade timers drives the dance frame, which alternates
                // every four values.
                int idx2 = Math.max(leftGradeTimer, rightGradeTimer);

                switch (GameCanvas.subState) {
                    case 0:
                    case 1:
                        if (hitLanded == true) {
                            GfxUtil.drawImageClipped(g, GameCanvas.neutralImages[idx2 % 8 < 4 ? 1 : 0], GameCanvas.posX, GameCanvas.posY, 33);
                            GameCanvas.drawDirtBadge(g);
                            GameCanvas.drawSickIcon(g);
                            GfxUtil.expandBounds(GameCanvas.posX - GameCanvas.spriteWidths[GameCanvas.animCount] / 2 - 1, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.animCount] - 20, GameCanvas.spriteWidths[GameCanvas.animCount] + 2, GameCanvas.spriteHeights[GameCanvas.animCount] + 20);
                        } else {
                            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        }
                        break;
                }

                break;

            case 33:
                switch (GameCanvas.subState) {
                    case 0:
                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 2:

                        GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                        break;

                    case 3:
                        GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        break;
                }
                break;
        }
    }

    /** Flickering streaks drawn from rowY down to the character, around the current anchor. */
    private void paintWaves(Graphics g) {

        final int maxDepth = 3;
        int spread = 3;
        int y;

        // The two phases swap which streaks sit in the upper half of each 8-pixel row, every three
        // stateTimer values.
        if (GameCanvas.stateTimer % 6 < 3) {
            for (y = rowY; y < GameCanvas.posY; y += 8) {
                // The outer streaks move one pixel further apart on each row down, so they fan out
                // toward the pet.
                spread++;

                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth - spread, y, 1, 4, 0xFFFFFF);
                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth, y + 4, 1, 4, 0xFFFFFF);
                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth + spread, y, 1, 4, 0xFFFFFF);
            }
        } else {
            for (y = rowY; y < GameCanvas.posY; y += 8) {
                spread++;

                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth - spread, y + 4, 1, 4, 0xFFFFFF);
                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth, y, 1, 4, 0xFFFFFF);
                GfxUtil.fillRectColored(g, anchors[anchorIndex] + maxDepth + spread, y + 4, 1, 4, 0xFFFFFF);
            }
        }
        // The bounds cover the fan from rowY down to just past the last row drawn.
        GfxUtil.expandBounds(anchors[anchorIndex] + maxDepth - spread, rowY, spread * 3, y + 3);
    }

    /**
     * Draws the bath face centred on barX2, barY and marks an 18 by 12 box around it.
     */
    private void paintFace(Graphics g) {
        GfxUtil.drawImageClipped(g, GameCanvas.bathImages[2], barX2, barY, Graphics.VCENTER | Graphics.HCENTER);
        GfxUtil.expandBounds(barX2 - 9, barY - 6, 18, 12);
    }

    /**
     * Allocates the two feed text tables at fixed sizes and fills them from the resource text
     * files.
     */
    void loadTexts() {
        labels = new String[24];
        askTexts = new String[21];
        GameCanvas.textLoader.loadLines(labels, "/txt/bob_mouth");
        GameCanvas.textLoader.loadLines(askTexts, "/txt/bob_ask");
    }

    /**
     * Starts the feed game with seven slots and the animCount difficulty. A pet already at
     * pnFullnessFull skips play and goes to the refusal phase: one int is popped here, and tick
     * pops another when that phase ends.
     */
    void startFeed() {
        cells = new byte[7];
        configure(GameCanvas.animCount);

        if (GameCanvas.fullness >= PnConfig.pnFullnessFull) {
            GameCanvas.popInt();
            enterState((byte) 5);
        } else {
            enterState((byte) 0);
        }
    }

    /**
     * Starts the next feed round without the intro. The cursor returns to boxLeft, the score and
     * choice are cleared and the slots are reshuffled; play then resumes unless the pet is now
     * full.
     */
    void restartRound() {
        GameCanvas.pendingKey = 0;
        cursorPos = GameCanvas.boxLeft;
        mealScore = 0;
        choiceMode = false;
        shuffleChoices(GameCanvas.animCount);
        // -1 means no slot has been chosen yet. runChoiceLoop and paintFeed both test
        // choiceIndex >= 0 before using it as an index.
        choiceIndex = -1;

        if (GameCanvas.fullness >= PnConfig.pnFullnessFull) {
            enterState((byte) 5);
        } else {
            enterState((byte) 1);
        }
    }

    /**
     * Fills cells with a random permutation of 0 to cells.length - 1, drawing values until an
     * unused one comes up, then picks a random answer slot. The draws repeat more often for the
     * last slots, since most values are already taken.
     */
    void shuffleChoices(byte mode) {
        boolean[] seen = new boolean[cells.length];

        for (int i = 0; i < cells.length; i++) {
            byte next;

            do {
                next = (byte) NumberUtil.randomInt(0, cells.length - 1);
            }
            while (seen[next] == true);


            seen[next] = true;
            cells[i] = next;
        }


        answerIndex = (byte) NumberUtil.randomInt(0, cells.length - 1);
    }

    /**
     * Moves the feed cursor and, after a press, judges it. While the cursor crosses the food row
     * it records the slot under it; when it reaches the red zone after a press, it scores the
     * choice.
     */
    void runChoiceLoop() {
        prevScrollPos = cursorPos;

        // Moves the cursor cursorSpeed pixels per call, one per tick. It yields and polls input between
        // steps so a press is checked at every position.
        for (int tick = 0; tick < cursorSpeed; tick++) {
            if (++cursorPos > GameCanvas.boxRight) {
                cursorPos = GameCanvas.boxLeft - 3;
            } else if (choiceMode) {
                // The zone is 20 pixels wide and starts 36 pixels right of centre. The test uses a
                // point five pixels into the cursor image.
                final int redLeft = GameCanvas.centerX + 36;
                final int redRight = redLeft + 20;
                final int cursorX = cursorPos + 5;

                // Entering the zone with no slot recorded leads to sub-state 4, and a wrong slot
                // leads to sub-state 3.
                if (cursorX >= redLeft && cursorX < redRight) {
                    if (choiceIndex >= 0) {

                        if (choiceIndex == answerIndex) {


                            // The score rises by 10 for each pixel toward the middle of the zone.
                            // Zone offsets 9 to 11 give 100, 8 or 12 give 90, and so on down to 20
                            // at offsets 1 and 19 and 10 at offset 0.
                            if (cursorX >= redLeft + 9 && cursorX <= redRight - 9) {
                                mealScore = 100;
                            } else if (cursorX >= redLeft + 8 && cursorX <= redRight - 8) {
                                mealScore = 90;
                            } else if (cursorX >= redLeft + 7 && cursorX <= redRight - 7) {
                                mealScore = 80;
                            } else if (cursorX >= redLeft + 6 && cursorX <= redRight - 6) {
                                mealScore = 70;
                            } else if (cursorX >= redLeft + 5 && cursorX <= redRight - 5) {
                                mealScore = 60;
                            } else if (cursorX >= redLeft + 4 && cursorX <= redRight - 4) {
                                mealScore = 50;
                            } else if (cursorX >= redLeft + 3 && cursorX <= redRight - 3) {
                                mealScore = 40;
                            } else if (cursorX >= redLeft + 2 && cursorX <= redRight - 2) {
                                mealScore = 30;
                            } else if (cursorX >= redLeft + 1 && cursorX <= redRight - 1) {
                                mealScore = 20;
                            } else if (cursorX >= redLeft && cursorX <= redRight) {
                                mealScore = 10;
                            }

                            enterState((byte) 2);
                            return;
                        } else {
                            enterState((byte) 3);
                            return;


                        }
                    } else {
                        enterState((byte) 4);
                        choiceMode = false;
                    }
                } else if (cursorX >= GameCanvas.boxLeft + 4 && cursorX <= GameCanvas.boxLeft + 92) {
                    // Slots are 13 pixels apart from boxLeft + 4, so x offsets 0 to 88 map to
                    // slots 0 to 6.
                    choiceIndex = (byte) ((cursorX - GameCanvas.boxLeft - 4) / 13);
                }
            }
            // choiceMode is cleared at the end of every step, so a press affects only the step
            // right after it.
            choiceMode = false;


            Thread.yield();
            handleInput();
        }
    }

    /**
     * Paints the feed game by sub-state. 0 is the intro, 2 to 4 are the reactions to a good, wrong
     * or missed choice, 5 is the refusal, and the default case, sub-state 1, is the play screen
     * with the slots, the cursor and the red box.
     */
    void paintFeed(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                // Same scheme as paintBath: a full paint on the first frame, then partial
                // repaints with the bounds reset to a 1×1 box at (boxLeft, baseY).
                if (!GameCanvas.initialized) {
                    {
                        GfxUtil.setBoundsAndClip(GameCanvas.boxLeft, baseY, 1, 1);
                        GfxUtil.setFullClip(g);
                        drawScene(g);

                        drawStatusIcon(g, 0);

                        GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 2,
                                GameCanvas.screenHeight - 35, Graphics.BOTTOM | Graphics.LEFT);
                        GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5],
                                GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 35,
                                Graphics.BOTTOM | Graphics.RIGHT);

                        drawCells(g);

                        game.drawStatusBars(g);

                        GameCanvas.drawTextBox(g, "給我吃好吃的？", 0, 0, 80,
                                0xD047A0, 0xFFD8FF, 0);

                        GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                        GameCanvas.initialized = true;
                    }
                } else {
                    {
                        GfxUtil.applyBoundsClip(g);
                        GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                        GfxUtil.setFullClip(g);
                        GfxUtil.setBoundsAndClip(cursorPos, baseY, 1, 1);
                    }
                }
                paintOverlay(g);
                drawPointer(g);
                break;

            case 2:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.drawImageClipped(g, GameCanvas.frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    game.drawStatusBars(g);

                    paintOverlay(g);

                    GameCanvas.drawTextBox(g, game.indexArray(labels, GameCanvas.animCount, lineIndex, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    drawHolder(g);
                    drawChoice(g);
                    drawStatusIcon(g, 1);
                    drawPointer(g);

                    GameCanvas.initialized = true;

                    GfxUtil.resetBounds();
                } else {

                    // Restores only a column over the pet, 50 pixels wide and as tall as its
                    // sprite.
                    GfxUtil.setClipRect(g, GameCanvas.posX - 25, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex], 50, GameCanvas.spriteHeights[GameCanvas.bodyIndex]);

                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);

                    GfxUtil.setBoundsAndClip(GameCanvas.centerX, bottomY, 1, 1);

                    paintOverlay(g);

                    GameCanvas.drawTextBox(g, game.indexArray(labels, GameCanvas.animCount, lineIndex, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    drawChoice(g);
                    drawScorePopup(g);
                }

                break;

            case 3:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.resetBounds();

                    game.drawStatusBars(g);
                    paintOverlay(g);
                    drawHolder(g);
                    drawChoice(g);

                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 5, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);

                    drawStatusIcon(g, 1);
                    drawPointer(g);
                    GameCanvas.initialized = true;

                } else {

                    GameCanvas.clipToPrevSprite(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                    GfxUtil.setBoundsAndClip(GameCanvas.centerX, bottomY, 1, 1);

                    paintOverlay(g);

                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 5, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    drawChoice(g);
                }
                break;

            case 4:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.resetBounds();

                    paintOverlay(g);
                    drawHolder(g);

                    game.drawStatusBars(g);     //狀態列

                    GameCanvas.drawTextBox(g, game.indexArray(labels, GameCanvas.animCount, 6, 8),
                            0, 0, 90, 0xD047A0, 0xFFD8FF, 0);

                    drawPointer(g);

                    GameCanvas.initialized = true;

                } else {
                    GameCanvas.clipToPrevSprite(g);

                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                    paintOverlay(g);
                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 6, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);


                }

                break;

            case 5:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    game.drawStatusBars(g);

                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 7, 8),
                            0, -10, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    GameCanvas.initialized = true;

                    game.drawStatusBars(g);

                } else {

                    GameCanvas.clipToPrevSprite(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                }

                paintOverlay(g);
                break;

            default:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    drawScene(g);

                    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 2,
                            GameCanvas.screenHeight - 35, Graphics.BOTTOM | Graphics.LEFT);
                    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5],
                            GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 35,
                            Graphics.BOTTOM | Graphics.RIGHT);

                    drawStatusIcon(g, 0);
                    drawCells(g);

                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    game.drawStatusBars(g);
                    paintOverlay(g);

                    // The request text comes from askTexts, using the food id in the answer slot.
                    GameCanvas.drawTextBox(g, game.indexArray(askTexts, GameCanvas.animCount, cells[answerIndex], 7), 0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);

                    GameCanvas.initialized = true;
                    GfxUtil.resetBounds();
                } else {
                    {
                        // Play frames restore only the bottom 32 rows, where the cursor and the
                        // slots are.
                        GfxUtil.setClipRect(g, GameCanvas.boxLeft - 3, GameCanvas.screenHeight - 32, GameCanvas.screenWidth + 6, 32);
                        GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                        GfxUtil.setFullClip(g);

                        GfxUtil.setBoundsAndClip(0, GameCanvas.screenHeight - 30, GameCanvas.screenWidth, 30);
                    }
                }

                // Overlap: current item image and red box
                if (choiceIndex >= 0) {
                    if (GameCanvas.animCount == 2 && cells[choiceIndex] == 5) {
                        GfxUtil.drawImageClipped(g, GameCanvas.foodImages[cells[choiceIndex]], GameCanvas.boxLeft + 4 + (13 * choiceIndex) - 1, GameCanvas.screenHeight - 8, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        GfxUtil.drawImageClipped(g, GameCanvas.foodImages[cells[choiceIndex]], GameCanvas.boxLeft + 4 + (13 * choiceIndex) - 5, GameCanvas.screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    // the red box stays on the correct slot unless that slot was chosen
                    if (choiceIndex != answerIndex) {
                        // The box pulses with animTick % 3, growing one pixel on each side per
                        // step.
                        GfxUtil.drawRectColored(g, GameCanvas.boxLeft + 3 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                                12 + (GameCanvas.animTick % 3) * 2, 12 + (GameCanvas.animTick % 3) * 2,
                                0xff0000);
                    }
                } else {
                    GfxUtil.expandBounds(GameCanvas.boxLeft + 4 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                            10 + (GameCanvas.animTick % 3) * 2, 10 + (GameCanvas.animTick % 3) * 2);

                    GfxUtil.drawRectColored(g, GameCanvas.boxLeft + 3 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                            12 + (GameCanvas.animTick % 3) * 2, 12 + (GameCanvas.animTick % 3) * 2,
                            0xff0000);
                }

                drawPointer(g);

                break;
        }
    }

    /**
     * Dance hit markers, 15 pixels either side of the centre. Left notes travel right toward
     * leftHitX, and right notes travel left toward rightHitX.
     */
    private static final short leftHitX = (short) (GameCanvas.centerX - 15);
    private static final short rightHitX = (short) (GameCanvas.centerX + 15);

    /**
     * Judges a pending left press against the front note using nested windows. If the note is
     * within 2 pixels of leftHitX and no more than 2 below FLOOR_Y, the press scores 5; within 4
     * it scores 3; within 6 it scores 1. Anything else is a miss worth -2. It returns false only
     * when no press was pending.
     */
    private boolean checkLeftHit() {
        if (!leftPending) return false;
        boolean graded = false;


        cooldown = 8;

        // the closer the front note is to the hit marker, the better the grade
        if (leftItemPos[0] + 2 >= leftHitX && leftFrontY <= FLOOR_Y + 2) {
            playHitSound();
            hitLanded = true;
            hits++;
            streak++;
            score += 5;
            comboTimer = 8;
            graded = true;
            // The grade value is drawn by drawGradeScore, whose caller masks it with 0xf0. It maps
            // 16, 32, 64 and 128 to the shown deltas 5, 3, 1 and -2. The 0x80 bit alone picks
            // the miss sprite, so these four values must stay distinct powers of two in the high
            // nibble.
            leftGrade = 16;
            removeFrontNote((byte) 0);
        } else if (leftItemPos[0] + 4 >= leftHitX && leftFrontY <= FLOOR_Y + 4) {
            playHitSound();
            hitLanded = true;
            hits++;
            streak++;
            comboTimer = 8;
            score += 3;
            graded = true;
            leftGrade = 32;
            removeFrontNote((byte) 0);
        } else if (leftItemPos[0] + 6 >= leftHitX && leftFrontY <= FLOOR_Y + 6) {
            playHitSound();
            hitLanded = true;
            hits++;
            score++;
            graded = true;
            leftGrade = 64;
            removeFrontNote((byte) 0);
        } else {
            handleMiss();
            score -= 2;
            streak = 0;
            leftGrade = 128;
            // graded is true on a miss as well. The return value reports that a pending press was
            // consumed, not that the press scored.
            graded = true;
        }
        leftPending = false;
        return graded;
    }

    /**
     * Same windows as checkLeftHit, mirrored: right notes approach rightHitX from the right, so
     * the offsets are subtracted.
     */
    private boolean checkRightHit() {
        if (!rightPending) return false;
        boolean graded = false;


        cooldown = 8;

        // mirror of checkLeftHit for the right-hand notes
        if (rightItemPos[0] - 2 <= rightHitX && rightFrontY <= FLOOR_Y + 2) {
            playHitSound();
            hitLanded = true;
            hits++;
            streak++;
            comboTimer = 8;
            score += 5;
            graded = true;
            rightGrade = 16;
            removeFrontNote((byte) 1);
        } else if (rightItemPos[0] - 4 <= rightHitX && rightFrontY <= FLOOR_Y + 4) {
            playHitSound();
            hitLanded = true;
            hits++;
            streak++;
            comboTimer = 8;
            score += 3;
            graded = true;
            rightGrade = 32;
            removeFrontNote((byte) 1);
        } else if (rightItemPos[0] - 6 <= rightHitX && rightFrontY <= FLOOR_Y + 6) {
            playHitSound();
            hitLanded = true;
            hits++;
            streak++;
            comboTimer = 8;
            score++;
            graded = true;
            rightGrade = 64;
            removeFrontNote((byte) 1);
        } else {
            handleMiss();
            score -= 2;
            rightGrade = 128;
            streak = 0;
            graded = true;
        }
        rightPending = false;
        return graded;
    }

    /**
     * Drops one side's front note by shifting the others forward, then puts the new front note
     * back on the floor line. It is reached only from updateHits paths that run while that side's
     * count is positive.
     */
    private void removeFrontNote(byte side) {
        if (side == 1) {
            rightCount--;
            for (int idx = 0; idx < rightCount; idx++) {
                rightItemPos[idx] = rightItemPos[idx + 1];
            }
            rightFrontY = FLOOR_Y;
        } else {
            leftCount--;
            for (int idx = 0; idx < leftCount; idx++) {
                leftItemPos[idx] = leftItemPos[idx + 1];
            }
            leftFrontY = FLOOR_Y;
        }
    }

    /**
     * Paints the dance game. Sub-state 0 draws and caches the stage with both tracks and markers.
     * Sub-state 1 restores the cache and draws the beat line, grades, combo and notes. Sub-states
     * 2 and 3 show the counts and the happiness result.
     */
    void paintDance(Graphics graphics) {
        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    drawScene(graphics);
                    drawTrack(graphics, 3, 25);
                    drawTrack(graphics, GameCanvas.screenWidth - 3 - 17, 25);
                    game.drawStatusBars(graphics);
                    // The two hit markers are drawn into the cache, so only notes and grades need
                    // redrawing each frame.
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[1], leftHitX, FLOOR_Y, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[1], rightHitX, FLOOR_Y, 40);
                    GfxUtil.cacheBackground(game.bufferFor(graphics), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    paintOverlay(graphics);
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.setBoundsAndClip(5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 32);
                    GfxUtil.drawBackground(graphics);
                    drawBeatLine(graphics, GameCanvas.animTick % 8 < 4 ? 0 : 1);
                }
                paintOverlay(graphics);
                GameCanvas.drawTextBox(graphics, "准备好了？", 0, 0, 80, 13649824, 16767231, 0);


                break;

            case 1:
                if (!GameCanvas.initialized) {
                    GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                    GfxUtil.setFullClip(graphics);
                    paintOverlay(graphics);
                    GameCanvas.initialized = true;
                    break;
                } else {


                    GfxUtil.applyBoundsClip(graphics);
                    GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                    GfxUtil.setFullClip(graphics);
                    GfxUtil.setBoundsAndClip(5, GameCanvas.screenHeight - 6, GameCanvas.screenWidth - 10, 1);
                    drawBeatLine(graphics, GameCanvas.animTick % 8 < 4 ? 0 : 1);
                }
                paintOverlay(graphics);

                // The combo counter is shown only from a streak of 3, and only while comboTimer, set
                // to 8 on each hit, is still running.
                if (streak > 2 && comboTimer > 0) {
                    drawCombo(graphics, GameCanvas.screenWidth - 6, FLOOR_Y - 25);
                }
                if (rightGradeTimer > 0) {
                    // leftGradeTimer belongs to the left side and rightGradeTimer to the right. The marker flash
                    // shows only while the timer is above 4, the first half of its 8-tick life.
                    drawGradeScore(graphics, rightGrade & 0xf0, (byte) 1);
                    if (rightGradeTimer > 4) {
                        if ((rightGrade & 0x80) == 0) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[2], rightHitX + 1, FLOOR_Y + 1, 40);
                        } else {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[3], rightHitX, FLOOR_Y, 40);
                        }
                    }
                }
                if (leftGradeTimer > 0) {
                    drawGradeScore(graphics, leftGrade & 0xf0, (byte) 0);
                    if (leftGradeTimer > 4) {
                        if ((leftGrade & 0x80) == 0) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[2], leftHitX - 1, FLOOR_Y + 1, 36);
                        } else {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[3], leftHitX, FLOOR_Y, 36);
                        }
                    }
                }

                // Trailing notes start at index 1 and sit on the floor line. Each is clipped to
                // the track area, so notes coming in from off screen are cut at its edge.
                for (int idx = 1; idx < leftCount; idx++) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[0], leftItemPos[idx], FLOOR_Y, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[7], leftItemPos[idx] + 6, FLOOR_Y - 2, 36);
                    GfxUtil.setFullClip(graphics);
                }
                for (int idx = 1; idx < rightCount; idx++) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[0], rightItemPos[idx], FLOOR_Y, 40);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[8], rightItemPos[idx] - 5, FLOOR_Y - 2, 40);
                    GfxUtil.setFullClip(graphics);
                }

                // the front note of each side is drawn at its own height
                if (leftCount > 0) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[0], leftItemPos[0], leftFrontY, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[7], leftItemPos[0] + 6, FLOOR_Y - 2, 36);
                    GfxUtil.setFullClip(graphics);
                }
                if (rightCount > 0) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[0], rightItemPos[0], rightFrontY, 40);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.danceImages[8], rightItemPos[0] - 5, FLOOR_Y - 2, 40);
                    GfxUtil.setFullClip(graphics);
                }
                break;
            case 2:
                if (!GameCanvas.initialized) {
                    // 结果面板
                    GfxUtil.setClipRect(graphics, 0, GameCanvas.centerY - 50, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                    GfxUtil.setFullClip(graphics);
                    GfxUtil.setBoundsAndClip(GameCanvas.centerX - 40, GameCanvas.centerY - 50, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawCaptionBox(graphics, GameCanvas.centerX - 50, GameCanvas.centerY - 60, 100, 120, (byte) 1, "结果");
                    GfxUtil.drawButton(graphics, new StringBuffer().append("正确  ").append(Integer.toString(hits)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 25, 60, 18, 16777215);
                    // Misses are shown as 50 - hits, 50 being the number of notes the dance game
                    // spawns.
                    GfxUtil.drawButton(graphics, new StringBuffer().append("错误  ").append(Integer.toString(50 - hits)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 5, 60, 18, 16777215);
                    GfxUtil.drawButton(graphics, new StringBuffer().append("连击  ").append(Integer.toString(bestStreak)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY + 15, 60, 18, 16777215);
                    GameCanvas.initialized = true;
                }
                GameCanvas.drawLabelButton(graphics, GameCanvas.centerX - 13, GameCanvas.centerY + 40, 25, 13, (byte) 0, 2, okRaised, true);
                break;

            case 3:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                    GameCanvas.drawPanel(graphics, GameCanvas.centerX - 50, GameCanvas.centerY - 30, 100, 80, (byte) 0);
                    GfxUtil.drawOutlinedText(graphics, (score < 0 ? " 哎呀~" : " 哇!"), GameCanvas.centerX, GameCanvas.centerY - 15, 17, (byte) 1, 0, 16777215);
                    GfxUtil.drawOutlinedText(graphics, (new StringBuffer().append((score < 0 ? "降低" : "提高")).append(Integer.toString(score)).append("快乐").toString()), GameCanvas.centerX, GameCanvas.centerY + 4, 17, (byte) 1, 0, 16777215);
                }
                GameCanvas.drawLabelButton(graphics, GameCanvas.centerX - 13, GameCanvas.centerY + 25, 25, 13, (byte) 0, 2, okRaised, true);

                GameCanvas.initialized = true;


                break;
            default:
                break;
        }
    }


    /**
     * Draws the combo badge with the streak count to its left. The song and dance games use the
     * same layout.
     */
    private void drawCombo(Graphics graphics, int x, int y) {
        switch (GameCanvas.gameState) {
            case 31:
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[12], x - 1, y, 40);
                GfxUtil.drawNumber(graphics, streak, x - 35, y - 3, 40, 7, 1);
                break;
            case 32:
                GfxUtil.drawImageClipped(graphics, GameCanvas.uiImages[12], x - 1, y, 40);
                GfxUtil.drawNumber(graphics, streak, x - 35, y - 3, 40, 7, 1);
                break;
            default:
                break;
        }
    }

    private void drawGradeScore(Graphics graphics, int grade, byte side) {
        short edge;
        if (side == 0) {
            edge = leftHitX;
        } else {
            edge = rightHitX;
        }
        int digitSet = 1;
        // Any grade other than the four cases leaves shownDelta at its previous value.
        switch (grade) {
            case 16:
                shownDelta = 5;
                break;
            case 32:
                shownDelta = 3;
                break;
            case 64:
                shownDelta = 1;
                break;
            case 128:
                shownDelta = -2;
                digitSet = 2;
                break;
            default:
                break;
        }
        // The number floats up as the side's timer runs down: at timer 8 it is drawn 21 pixels
        // above FLOOR_Y, and at timer 1 it is 28 above.
        GfxUtil.drawSignedNumber(graphics, shownDelta, edge - 15, FLOOR_Y - 18 - (8 - (side == 0 ? leftGradeTimer : rightGradeTimer)) - 3, 36, 1, digitSet);
    }

    /**
     * Draws a vertical track from y to just above baseY3 - 8, with end caps made of stacked images
     * and a row of five dots near each end.
     */
    private void drawTrack(Graphics g, int x, int y) {
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, y, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, y + 2, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, y + 4, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, y + 6, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, y + 8, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, y + 10, 20);
        int ty;
        for (ty = y + 12; ty < GameCanvas.baseY3 - 8; ty += 2) {
            GfxUtil.drawImageClipped(g, GameCanvas.danceImages[6], x + 1, ty, 20);
        }

        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, ty, 20);
        ty += 2;
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[5], x, ty, 20);
        ty += 2;
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, ty, 20);
        ty += 2;
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, ty, 20);
        ty += 2;
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, ty, 20);
        ty += 2;
        GfxUtil.drawImageClipped(g, GameCanvas.danceImages[4], x, ty, 20);
        for (int offset = 0; offset < 5; offset++) {
            GfxUtil.fillRectColored(g, x + 3 + offset * 3, y + 10, 1, 1, 0xFF90FF);
            GfxUtil.fillRectColored(g, x + 3 + offset * 3, ty - 9, 1, 1, 0xFF90FF);
        }
    }


    /**
     * Draws a row of 4 by 4 squares every 8 pixels, alternating two colours starting from phase.
     * Callers flip phase every four animTick values, so the colours swap back and forth.
     */
    private void drawBeatLine(Graphics g, int phase) {
        if (GameCanvas.checkIntegrityA()) return;
        for (int px = 25; px < GameCanvas.screenWidth - 25; px += 8) {
            GfxUtil.fillRectColored(g, px, GameCanvas.baseY3 - 6, 4, 4, phase == 0 ? 55551 : 16720127);
            phase = 1 - phase;
        }
        GfxUtil.expandBounds(25, GameCanvas.baseY3 - 6, GameCanvas.screenWidth - 50, 4);
    }

    /**
     * Starts the looping dance beat only when SoundPlayer reports that nothing is playing.
     */
    private void playMusic() {
        if (!SoundPlayer.playing) {
            game.soundPlayer.play("/snd/dancebeat.mid", true);
        }
    }


    private void playHitSound() {
        NumberUtil.randomInt(0, 3);
    }

    private void handleMiss() {
        if (GameCanvas.checkIntegrityB()) return;
        switch (GameCanvas.gameState) {
            default:
                return;
        }
    }


    /**
     * Starts the flower game with a random launch. The vertical speed is 6 or 7 with a random
     * sign, and the horizontal speed has magnitude 4 or 5 in a random direction.
     */
    void startFlower() {
        leftPending = false;
        GameCanvas.initialized = false;
        GameCanvas.menuCursor = 0;
        // petalVelY and startVelocity share one random magnitude of 6 or 7. Only petalVelY may
        // have its sign flipped.
        petalVelY = startVelocity = NumberUtil.randomInt(6, 7);
        if (NumberUtil.randomInt(0, 1) == 0) {
            petalVelY *= -1;
        }


        while (true) {
            if (NumberUtil.randomInt(0, 1) == 0) {
                speed = NumberUtil.randomInt(-5, -4);
            } else {
                speed = NumberUtil.randomInt(4, 5);
            }
            if (speed == 0) continue;
            break;
        }
        enterState((byte) 0);
    }


    /**
     * Draws a fence of repeated 10-pixel sections across width from x, in night or day colours.
     */
    static void drawFence(Graphics g, int x, int y, int width) {

        for (int offset = 0; offset < width; offset += 10) {

            GfxUtil.fillRectColored(g, x + offset, y + 6, 4, 2, GameCanvas.nightMode ? 4802986 : 9605887);
            GfxUtil.fillRectColored(g, x + offset, y + 6 + 2, 4, 2, GameCanvas.nightMode ? 9615018 : 16777215);

            GfxUtil.fillRectColored(g, x + offset, y + 6 + 4, 4, 1, GameCanvas.nightMode ? 4802986 : 9605887);

            GfxUtil.drawRectColored(g, x + offset + 4, y, 6, 18, GameCanvas.nightMode ? 4802986 : 9605887);

            GfxUtil.fillRectColored(g, x + offset + 8, y, 1, 17, GameCanvas.nightMode ? 4802986 : 9605887);
            GfxUtil.fillRectColored(g, x + offset + 5, y + 1, 3, 16, GameCanvas.nightMode ? 9615018 : 16777215);

            GfxUtil.fillRectColored(g, x + offset + 6, y + 4, 1, 1, GameCanvas.nightMode ? 4802986 : 9605887);
        }
    }

    /**
     * Draws the flower-game backdrop in bands below horizonY, with a fence and two rows of
     * flowers. By day two copies of uiImages[39] are drawn at the top; by night the sky gets two
     * more bands and three star groups.
     */
    static void drawFlowerBackground(Graphics g) {
        int horizonY = GameCanvas.centerX + 30;
        GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, horizonY, GameCanvas.nightMode ? 4812287 : 55551);
        GfxUtil.fillRectColored(g, 0, horizonY, GameCanvas.screenWidth, 10, GameCanvas.nightMode ? 0 : 16776960);
        GfxUtil.fillRectColored(g, 0, horizonY + 10, GameCanvas.screenWidth, horizonY + 20, GameCanvas.nightMode ? 2368597 : 14417664);
        GfxUtil.fillRectColored(g, 0, horizonY + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (horizonY + 30), GameCanvas.nightMode ? 4802901 : 11983616);
        drawFence(g, -2, GameCanvas.screenHeight - 18, GameCanvas.screenWidth);
        drawFlowers(g, -5, horizonY - 3, GameCanvas.screenWidth / 4);
        drawFlowers(g, GameCanvas.centerX + 10, horizonY - 10, GameCanvas.screenWidth - (GameCanvas.centerX + 10));


        if (!GameCanvas.nightMode) {
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[39], GameCanvas.centerX, 12, 24);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[39], GameCanvas.centerX + 10, 40, 20);
        } else {
            GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, horizonY / 4, 4803071);
            GfxUtil.fillRectColored(g, 0, horizonY / 4, GameCanvas.screenWidth, horizonY / 3, 28159);
            drawStars(g, 85, 20);
            drawStars(g, 5, 10);
            drawStars(g, 30, GameCanvas.baseY3 - 30);
        }
    }

    /**
     * Paints the flower game. Sub-state 0 also draws the OK button on every frame; the other
     * sub-states are handled entirely by drawScreen.
     */
    void paintFlower(Graphics graphics) {
        if (GameCanvas.subState == 0) {
            if (!GameCanvas.initialized) {
                drawScreen(graphics);
                GameCanvas.initialized = true;
                // leftPending is raised only after this screen's first full paint.
                leftPending = true;
            }
            GameCanvas.drawLabelButton(graphics, GameCanvas.centerX - 13, GameCanvas.screenHeight - 18, 25, 14, (byte) 0, 2, okRaised, true);
        } else {

            drawScreen(graphics);
        }
    }

    /**
     * Draws each flower phase. 0 is the intro that caches the backdrop, 1 the play screen with
     * twelve flowers in a ring, 2 the fortune text, 3 the reward picture and 4 the coin message.
     */
    void drawScreen(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    GfxUtil.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.setFullClip(g);
                    drawFlowerBackground(g);
                    game.drawStatusBars(g);
                    GameCanvas.drawTextBox(g, "看看你今天运气怎么样？ -_-^", 0, 0, 80, 13715103, 16777215, 26785);

                    paintOverlay(g);
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    if (playBgm) {
                        game.soundPlayer.play("/snd/bgm_etc.mid", true);
                        playBgm = false;
                    }
                    GameCanvas.initialized = true;
                }
                break;
            case 1:
                if (!GameCanvas.initialized) {
                    GfxUtil.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.setFullClip(g);
                    drawFlowerBackground(g);
                    game.drawStatusBars(g);
                    // The backdrop is cached here and cached again after the icons and flowers are
                    // drawn, so the later cache, which includes the flowers, is the one restored
                    // on later frames.
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawCornerIcons(g);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX, GameCanvas.centerY - 38, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX - 18, GameCanvas.centerY - 30, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX + 18, GameCanvas.centerY - 30, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX - 29, GameCanvas.centerY - 19, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX + 29, GameCanvas.centerY - 19, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX - 35, GameCanvas.centerY - 2, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX + 35, GameCanvas.centerY - 2, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX - 31, GameCanvas.centerY + 16, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX + 31, GameCanvas.centerY + 16, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX - 15, GameCanvas.centerY + 28, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX + 15, GameCanvas.centerY + 28, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[0], GameCanvas.centerX, GameCanvas.centerY + 34, 3);
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.initialized = true;

                    game.resetChoices();

                } else {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                }

                drawIcon(g);

                drawPlayer(g);
                break;
            case 2:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.resetBounds();
                    // The choice label and the message both follow the parity of petalCount. An even
                    // petalCount gives the first choice and the lucky message.
                    GameCanvas.drawTextBox(g, choices[petalCount % 2], 0, 0, 80, 16738305, 16776961, 0);
                    message = petalCount % 2 == 0 ? "今天会走运哦!" : "最好不要出门!";
                    GameCanvas.drawCenteredTextBox(g, message, 0, 0, 100, 16738305, 16776961, 0);


                    GameCanvas.initialized = true;

                } else {
                    GameCanvas.clipToPrevSprite(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas
                            .posY, 1, 1);
                }
                paintOverlay(g);
                break;
            case 3:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.resetBounds();
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.applyBoundsClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);
                    GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[4], GameCanvas.centerX, GameCanvas.centerY + 10, 33);


                    message = petalCount % 2 == 0 ? "锦上添花" : "安慰一下";
                    GameCanvas.drawCenteredTextBox(g, message, 0, 0, 100, 102658, 13565774, 26783);
                }


                paintOverlay(g);
                break;
            case 4:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.drawBackground(g);
                    // The message depends on whether coins have reached 1000, the amount the
                    // picture game requires.
                    if (GameCanvas.coins < 1000) {
                        if (!GameCanvas.initialized) {
                            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "哇啊!", new StringBuffer().append("已经攒够").append(GameCanvas.coins).append("钱了.").toString(), 18858);
                            GameCanvas.initialized = true;
                        }
                    } else if (!GameCanvas.initialized) {
                        GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "啊哈~够了", new StringBuffer().append("已经有").append(GameCanvas.coins).append("钱了.可以买新画布了 ^^").toString(), 18858);
                        GameCanvas.initialized = true;
                    }
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.setFullClip(g);
                }
                GameCanvas.drawLabelButton(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, okRaised, true);

                break;
            default:
                break;
        }
    }



    /**
     * Draws the petal at iconX, iconY and marks a 20 by 20 box from that corner.
     */
    private void drawIcon(Graphics g) {
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[1], iconX, iconY, 20);
        GfxUtil.expandBounds(iconX, iconY, 20, 20);
    }

    private void drawPlayer(Graphics g) {
        // The held picture alternates with the parity of petalsFallen. Each variant marks its own rectangle,
        // because the two images use different anchors and offsets.
        if (petalsFallen % 2 == 0) {
            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
            GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[2], GameCanvas.posX + 4, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 2, 40);
            GfxUtil.expandBounds(GameCanvas.posX - 30, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 41, 41, 18);
        } else {
            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
            GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[3], GameCanvas.posX, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 2, 36);
            GfxUtil.expandBounds(GameCanvas.posX, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 32, 31, 35);
        }


    }

    String[] texts;
    private int timer;
    /**
     * Path found by solve, one entry per step packed as x << 16 | y << 8 | direction, with
     * solveTop as the top index. The rival pops it starting from the exit end and works back
     * toward the start.
     */
    int[] solveStack;
    /**
     * Walker cell used by solve. It starts on the start cell.
     */
    int solverX;
    int solverY;
    /**
     * Rival cell and step, packed the same way as solveStack. pushStep also writes it, so after
     * solving it holds the last step before the exit.
     */
    int rivalPos;
    int prevRivalPos;
    /**
     * Maze width and height in cells.
     */
    int size;
    int startSide;
    /**
     * Exit cell on the right column.
     */
    int endX;
    int endY;
    int endSide;
    /**
     * Top index of pathStack during generate. It is -1 after carving ends.
     */
    int pathTop;
    int solveTop;
    boolean[] dirFlags;
    /**
     * Half-step markers: 1 to 4 for up, right, down and left, drawn as a half-cell offset, or 0
     * for centred in the cell.
     */
    byte playerStep;
    byte rivalStep;
    /**
     * Player direction, 1 to 4, or 0 when stopped. queuedDir holds a turn that is taken at the
     * next cell where that side is open.
     */
    byte moveDir;
    byte queuedDir;
    /**
     * While true, canMove does not stop the player at side openings. tryMove clears it after each
     * completed step, and direction keys set it again.
     */
    boolean firstMove;
    int genStatus;
    int carveDir;
    byte stage;
    public byte result;
    byte[] data = null;

    /**
     * Draws small flowers every 12 pixels across count pixels from startX. Each flower is a few
     * coloured squares forming petals, centres and stems.
     */
    static void drawFlowers(Graphics g, int startX, int y, int count) {
        for (int ix = 0; ix < count; ix += 12) {
            GfxUtil.fillRectColored(g, startX + ix + 6, y, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 1, y + 1, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix, y + 2, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 2, y + 2, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 1, y + 3, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 1, y + 8, 2, 2, GameCanvas.nightMode ? 27904 : 37376);
            GfxUtil.fillRectColored(g, startX + ix + 3, y + 4, 3, 3, GameCanvas.nightMode ? 9568341 : 16711851);
            GfxUtil.fillRectColored(g, startX + ix + 4, y + 7, 1, 3, GameCanvas.nightMode ? 27904 : 37376);
            GfxUtil.fillRectColored(g, startX + ix + 4, y + 5, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 6, y + 8, 2, 2, GameCanvas.nightMode ? 27904 : 37376);
            GfxUtil.fillRectColored(g, startX + ix + 8, y + 3, 3, 3, GameCanvas.nightMode ? 7143424 : 11927552);
            GfxUtil.fillRectColored(g, startX + ix + 9, y + 4, 1, 1, GameCanvas.nightMode ? 9615018 : 16777215);
            GfxUtil.fillRectColored(g, startX + ix + 9, y + 6, 1, 4, GameCanvas.nightMode ? 27904 : 37376);
            GfxUtil.fillRectColored(g, startX + ix + 11, y + 8, 1, 2, GameCanvas.nightMode ? 27904 : 37376);
        }
    }

    /**
     * Draws one fixed group of star dots, a cross and a small diamond, offset by startX and y.
     */
    static void drawStars(Graphics g, int startX, int y) {
        GfxUtil.fillRectColored(g, startX, y + 20, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 13, y + 9, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 8, y + 15, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 13, y + 21, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 18, y + 15, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 13, y + 12, 1, 3, 16777215);
        GfxUtil.fillRectColored(g, startX + 10, y + 15, 3, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 14, y + 15, 3, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 13, y + 16, 1, 3, 16777215);
        GfxUtil.fillRectColored(g, startX + 28, y + 0, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 27, y + 1, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 29, y + 1, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 28, y + 2, 1, 1, 16777215);
        GfxUtil.fillRectColored(g, startX + 27, y + 25, 1, 1, 16777215);
    }

    /**
     * Resets the maze state and allocates a gridSize by gridSize layout plus two stacks of
     * gridSize squared entries. It sizes the cells to fit the screen, walls the border, and marks
     * a random start on the left column and a random exit on the right column. generate and solve
     * must run after it.
     */
    void initMaze(int gridSize) {
        GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.centerY + 20);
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
        startX2 = 0;
        startY2 = 0;
        startSide = 0;
        endX = 0;
        endY = 0;
        endSide = 0;
        pathTop = 0;
        solveTop = -1;
        playerStep = 0;
        rivalStep = 0;
        this.size = gridSize;
        firstMove = true;
        layout = null;
        pathStack = null;
        solveStack = null;
        layout = new int[this.size][this.size];
        for (int x = 0; x < layout.length; x++) {
            for (int y = 0; y < layout[0].length; y++) {
                layout[x][y] = 0;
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
        // With a 176 by 208 screen and 20 cells, each cell is 175 / 20 = 8 wide and 197 / 20 = 9
        // high.
        cellWidth = (GameCanvas.screenWidth - 1) / gridSize;
        cellHeight = (GameCanvas.screenHeight - 10 - 1) / gridSize;
        // Centres the grid horizontally; in that example 160 pixels of cells leave 16, so the grid
        // starts at x 8.
        iconStartX = (GameCanvas.screenWidth - cellWidth * this.size) / 2;
        originY = (GameCanvas.screenHeight - 10 - cellHeight * this.size) / 2;
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                layout[x][y] = 0;
            }
        }
        // outer border walls
        for (int k = 0; k < gridSize; k++) {
            layout[k][0] |= 0x8000;
            layout[k][gridSize - 1] |= 0x2000;
            layout[gridSize - 1][k] |= 0x4000;
            layout[0][k] |= 0x1000;
        }
        int sx = 0;
        int sy = NumberUtil.randomInt(0, gridSize - 1);
        layout[sx][sy] |= 2;
        // 0x400 gives the start a nonzero entered field, so neighbouring cells treat it as visited
        // and never carve into it.
        layout[sx][sy] |= 0x400;
        startX2 = sx;
        startY2 = sy;
        startSide = 1;
        playerX = sx;
        solverX = sx;
        playerY = sy;
        solverY = sy;
        pathTop = 0;
        int ex = gridSize - 1;
        int ey = NumberUtil.randomInt(0, gridSize - 1);
        layout[ex][ey] |= 1;
        // 0x10 on the exit stops carving leftward out of it, but its left neighbour can still
        // carve into it.
        layout[ex][ey] |= 0x10;
        endX = ex;
        endY = ey;
        endSide = 3;
    }

    /**
     * Starts the maze game. It allocates the direction flags, applies the rival pacing for
     * animCount and enters sub-state 0, which builds and solves the maze.
     */
    void startMaze() {
        dirFlags = new boolean[4];
        configure(GameCanvas.animCount);
        enterState((byte) 0);
    }

    // Picks a random side to carve from the current cell; walls off sides leading to visited cells.
    int nextCarveDir() {
        // Three slots are enough. Every cell the cursor stands on was entered from one side, and
        // that side's 0xf00 bit rules it out; for the start, 0x400 rules out its right side.
        int[] options = new int[3];
        int count = 0;
        // A side is a candidate only if it has no wall, no entry bit and no carve bit. The outer
        // border walls keep the neighbour index inside the grid.
        if ((layout[playerX][playerY] & 0x8880) == 0) {
            if ((layout[playerX][playerY - 1] & 0xf00) != 0) {
                layout[playerX][playerY] |= 0x8000;
                layout[playerX][playerY - 1] |= 0x2000;
            } else {
                options[count++] = 0;
            }
        }
        if ((layout[playerX][playerY] & 0x4440) == 0) {
            if ((layout[playerX + 1][playerY] & 0xf00) != 0) {
                layout[playerX][playerY] |= 0x4000;
                layout[playerX + 1][playerY] |= 0x1000;
            } else {
                options[count++] = 1;
            }
        }
        if ((layout[playerX][playerY] & 0x2220) == 0) {
            if ((layout[playerX][playerY + 1] & 0xf00) != 0) {
                layout[playerX][playerY] |= 0x2000;
                layout[playerX][playerY + 1] |= 0x8000;
            } else {
                options[count++] = 2;
            }
        }
        if ((layout[playerX][playerY] & 0x1110) == 0) {
            if ((layout[playerX - 1][playerY] & 0xf00) != 0) {
                layout[playerX][playerY] |= 0x1000;
                layout[playerX - 1][playerY] |= 0x4000;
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
        return options[NumberUtil.randomInt(0, count - 1)];
    }

    /**
     * Pops one cell from pathStack, moves the carving cursor back to it and returns the new top.
     * When the top reaches -1 the cursor stays where it was.
     */
    int backtrack() {
        if (GameCanvas.checkIntegrityB()) {
            return 0;
        }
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
            // Each visit records the cell packed as carveDir << 16 | x << 8 | y; for example, cell
            // (3, 5) reached by a down move is stored as 0x20305.
            pathStack[pathTop] = playerX << 8;
            pathStack[pathTop] |= playerY;
            pathStack[pathTop] |= carveDir << 16;
            // At a dead end, cells are popped until one has an open side or the stack is empty.
            while ((carveDir = nextCarveDir()) == -1) {
                if (backtrack() == -1) {
                    genStatus = -1;
                    return;
                }
            }
            // Marks the side carved from: 128 >> d gives 0x80 for up, 0x40 right, 0x20 down and
            // 0x10 left.
            layout[playerX][playerY] |= 128 >> carveDir;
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
            pathTop++;
            // Marks the opposite side of the new cell as its entry. Moving down (d = 2) sets 2048
            // >> 0 = 0x800, the up side.
            layout[playerX][playerY] |= 2048 >> (carveDir + 2) % 4;
        }
    }

    /**
     * Paints the maze game. Sub-state 0 draws and caches the maze and shows the player and exit
     * before play. Sub-state 1 restores the tracked bounds and redraws both walkers. Sub-state 2
     * shows the result panel.
     */
    void paintMaze(Graphics graphics) {
        switch (GameCanvas.subState) {
            case 0:
                // GameCanvas.initialized makes the full draw and background cache happen once per
                // sub-state; later frames restore the cache and draw only the moving parts.
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    drawMaze(graphics);
                    GameCanvas.drawCornerIcons(graphics);
                    GfxUtil.cacheBackground(game.bufferFor(graphics), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.resetBounds();
                    GameCanvas.initialized = true;
                    // The looping maze tune starts with the first full paint.
                    game.soundPlayer.play("/snd/bgm_maze.mid", true);
                    break;
                }
                GfxUtil.applyBoundsClip(graphics);
                GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                GfxUtil.setFullClip(graphics);
                GameCanvas.drawCharacter(graphics, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                GfxUtil.drawImageClipped(graphics, GameCanvas.mazeImages[3], playerX * cellWidth + iconStartX + cellWidth / 2 + 1,
                        playerY * cellHeight + originY + cellHeight / 2 + 1, 3);
                GfxUtil.drawImageClipped(graphics, GameCanvas.mazeImages[1],
                        iconStartX + endX * cellWidth + cellWidth / 2 + GameCanvas.animTick % 2,
                        originY + endY * cellHeight + cellHeight / 2, 3);
                GfxUtil.drawRectColored(graphics, playerX * cellWidth + iconStartX + cellWidth / 2 - 2 - GameCanvas.animTick % 3,
                        playerY * cellHeight + originY + cellHeight / 2 - 2 - GameCanvas.animTick % 3,
                        5 + GameCanvas.animTick % 3 * 2, 5 + GameCanvas.animTick % 3 * 2, 16776960);
                GameCanvas.drawTextBox(graphics, "\u5230\u8fbe\u7bad\u5934\u90a3\u8fb9!", 0, 0, 80, 0, 0, 0);
                break;
            case 1:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    GfxUtil.drawBackground(graphics);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.mazeImages[1],
                            iconStartX + endX * cellWidth + cellWidth / 2 + GameCanvas.animTick % 2,
                            originY + endY * cellHeight + cellHeight / 2, 3);
                    GfxUtil.cacheBackground(game.bufferFor(graphics), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    drawPlayers(graphics);
                    GameCanvas.initialized = true;
                    break;
                }
                GfxUtil.applyBoundsClip(graphics);
                GfxUtil.drawBackground(graphics);
                drawPlayers(graphics);
                break;
            case 2:
                GfxUtil.setFullClip(graphics);
                drawResultDialog(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the player and the rival at their cell centres, each shifted half a cell toward its
     * current step so a move shows over two frames. It sets the bounds to 24 by 24 boxes around
     * both.
     */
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
        GfxUtil.setBoundsAndClip(playerX * cellWidth + iconStartX + dx + cellWidth / 2 + 1 - 12,
                playerY * cellHeight + originY + dy + cellHeight / 2 + 1 - 12, 24, 24);
        GfxUtil.drawImageClipped(graphics, GameCanvas.mazeImages[3], playerX * cellWidth + iconStartX + dx + cellWidth / 2 + 1,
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
        // The rival's cell comes from rivalPos: bits 16 to 23 give x and bits 8 to 15 give y.
        GfxUtil.expandBounds((rivalPos >> 16 & 0xff) * cellWidth + iconStartX + rdx + cellWidth / 2 + 1 - 12,
                (rivalPos >> 8 & 0xff) * cellHeight + originY + rdy + cellHeight / 2 + 1 - 12, 24, 24);
        GfxUtil.drawImageClipped(graphics, GameCanvas.mazeImages[2],
                (rivalPos >> 16 & 0xff) * cellWidth + iconStartX + rdx + cellWidth / 2 + 1,
                (rivalPos >> 8 & 0xff) * cellHeight + originY + rdy + cellHeight / 2 + 1, 3);
    }

    /**
     * Shows the win or loss panel. A win states the pnMazeHappiness gained.
     */
    void drawResultDialog(Graphics graphics) {
        if (!GameCanvas.initialized) {
            GfxUtil.drawBackground(graphics);
            GameCanvas.drawPanel(graphics, GameCanvas.centerX - 50, GameCanvas.centerY - 35, 100, 80, (byte) 0);
            GfxUtil.drawOutlinedText(graphics, playerWon ? "\u54c7!" : "\u563f!", GameCanvas.centerX, GameCanvas.centerY - 18, 17,
                    (byte) 1, 0, 16777215);
            GfxUtil.drawOutlinedText(graphics,
                    playerWon ? ("\u63d0\u9ad8" + PnConfig.pnMazeHappiness + "\u5feb\u4e50") : "\u592a\u5f31~ \u592a\u5f31~",
                    GameCanvas.centerX, GameCanvas.centerY - 1, 17, (byte) 1, 0, 16777215);
            GameCanvas.initialized = true;
        }
        // Panel and texts are drawn once; the button frame is redrawn each frame so okRaised
        // shows.
        GameCanvas.drawLabelButton(graphics, GameCanvas.centerX - 13, GameCanvas.centerY + 20, 25, 13, (byte) 0, 2, okRaised, true);
    }

    /**
     * Draws the board as three nested rectangles in colours chosen by animCount, then the white
     * walls. Each cell draws only its top and left walls, and the last row and column add the
     * bottom and right border, so each shared wall is drawn once.
     */
    void drawMaze(Graphics graphics) {
        int fill = 0;
        GfxUtil.fillRectColored(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 7180971);
        switch (GameCanvas.animCount) {
            case 0:
                fill = 46847;
                GfxUtil.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 46847);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        7181055);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        37631);
                break;
            case 1:
                fill = 48043;
                GfxUtil.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 48043);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        4821675);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        37547);
                break;
            case 2:
                fill = 9605887;
                GfxUtil.fillRectColored(graphics, iconStartX, originY, cellWidth * size, cellHeight * size, 9605887);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 8, originY + cellHeight * size / 8,
                        cellWidth * size - cellWidth * size / 8 * 2, cellHeight * size - cellHeight * size / 8 * 2,
                        4821759);
                GfxUtil.fillRectColored(graphics, iconStartX + cellWidth * size / 4, originY + cellHeight * size / 4,
                        cellWidth * size - cellWidth * size / 4 * 2, cellHeight * size - cellHeight * size / 4 * 2,
                        7171583);
                break;
            default:
                break;
        }
        GfxUtil.setColor(graphics, 16777215);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if ((layout[x][y] & 0x8000) != 0) {
                    GfxUtil.drawLine(graphics, x * cellWidth + iconStartX, y * cellHeight + originY,
                            x * cellWidth + iconStartX + cellWidth, y * cellHeight + originY);
                }
                if ((layout[x][y] & 0x1000) != 0) {
                    GfxUtil.drawLine(graphics, x * cellWidth + iconStartX, y * cellHeight + originY,
                            x * cellWidth + iconStartX, y * cellHeight + originY + cellHeight);
                }
            }
            if ((layout[x][size - 1] & 0x2000) != 0) {
                GfxUtil.drawLine(graphics, x * cellWidth + iconStartX, size * cellHeight + originY,
                        x * cellWidth + iconStartX + cellWidth, size * cellHeight + originY);
            }
            if ((layout[size - 1][x] & 0x4000) != 0) {
                GfxUtil.drawLine(graphics, size * cellWidth + iconStartX, x * cellHeight + originY,
                        size * cellWidth + iconStartX, x * cellHeight + originY + cellHeight);
            }
        }
        // Filling the start and exit cells with the board colour paints over the border segment on
        // their outer side, leaving the entrance and the exit open.
        GfxUtil.fillRectColored(graphics, playerX * cellWidth + iconStartX, playerY * cellHeight + originY + 1, cellWidth,
                cellHeight - 2, fill);
        GfxUtil.fillRectColored(graphics, endX * cellWidth + iconStartX + 1, endY * cellHeight + originY + 1, cellWidth,
                cellHeight - 2, fill);
    }

    /**
     * Moves the player in two calls per cell. When the way is open, the first call sets playerStep
     * to moveDir so the player is drawn half a cell ahead. The second call moves the cell
     * coordinates and clears playerStep and firstMove.
     */
    void tryMove(int x, int y) {
        if (canMove(x, y)) {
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
                firstMove = false;
            } else {
                playerStep = moveDir;
            }
            lastX = playerX;
            lastY = playerY;
        }
    }

    /**
     * Moves the rival the same two-phase way. It takes the next entry from solveStack and draws
     * half a step along it, then clears the step on the next call.
     */
    void stepRival() {
        if (rivalStep == 0) {
            prevRivalPos = rivalPos;
            rivalPos = popStep();
            rivalStep = (byte) (rivalPos & 0xff);
        } else {
            rivalStep = 0;
        }
    }

    /**
     * Returns whether the player can leave cell x, y in moveDir after the stop and turn rules are
     * applied. Without firstMove or a queued turn, a vertical move stops wherever the left or
     * right side is open, and a horizontal move stops wherever the top or bottom is open. A queued
     * turn replaces moveDir once its side is open.
     */
    boolean canMove(int x, int y) {
        boolean open = false;
        // stop at junctions unless a turn is queued
        if (!firstMove && queuedDir == 0) {
            if (moveDir == 1 | moveDir == 3) {
                if ((layout[x][y] & 0x1000) == 0 || (layout[x][y] & 0x4000) == 0) {
                    moveDir = 0;
                }
            } else if ((moveDir == 4 | moveDir == 2)
                    && ((layout[x][y] & 0x8000) == 0 || (layout[x][y] & 0x2000) == 0)) {
                moveDir = 0;
            }
        }
        switch (queuedDir) {
            case 1:
                if ((layout[x][y] & 0x8000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 2:
                if ((layout[x][y] & 0x4000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 3:
                if ((layout[x][y] & 0x2000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            case 4:
                if ((layout[x][y] & 0x1000) == 0) {
                    moveDir = queuedDir;
                    queuedDir = 0;
                }
                break;
            default:
                break;
        }
        switch (moveDir) {
            case 1:
                if ((layout[x][y] & 0x8000) == 0) {
                    open = true;
                }
                break;
            case 2:
                if ((layout[x][y] & 0x4000) == 0) {
                    open = true;
                }
                break;
            case 3:
                if ((layout[x][y] & 0x2000) == 0) {
                    open = true;
                }
                break;
            case 4:
                if ((layout[x][y] & 0x1000) == 0) {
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
        while ((layout[solverX][solverY] & 1) == 0) {
            byte state = testDirection(dir);
            if (state == 0) {
                pushStep(dir);
                advanceSolver(dir);
                // After each step the walker turns left (direction minus one, with 1 wrapping to
                // 4); at a wall it turns right. This follows the left-hand wall until it reaches
                // the exit bit.
                byte next = (byte) (dir - 1);
                dir = next < 1 ? (byte) 4 : next;
                continue;
            }
            if (state == 1) {
                // Stepping back along the trail pops the dead-end step instead of pushing a new
                // one, so solveStack keeps only the path itself.
                popStep();
                advanceSolver(dir);
                byte next = (byte) (dir - 1);
                dir = next < 1 ? (byte) 4 : next;
                continue;
            }
            if (state == 2) {
                byte next = (byte) (dir + 1);
                dir = next > 4 ? (byte) 1 : next;
            }
        }
    }

    // 0: open, 1: open back along the trail, 2: wall
    byte testDirection(byte dir) {
        if (GameCanvas.checkIntegrityA()) {
            return 0;
        }
        int state = 2;
        switch (dir) {
            case 1:
                if ((layout[solverX][solverY] & 0x8000) == 0) {
                    // The neighbour's trail bit for the opposite direction shows the walker came
                    // from there; for up, that is the neighbour's 0x20000 (down) bit.
                    if ((layout[solverX][solverY - 1] & 0x20000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 2:
                if ((layout[solverX][solverY] & 0x4000) == 0) {
                    if ((layout[solverX + 1][solverY] & 0x10000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 3:
                if ((layout[solverX][solverY] & 0x2000) == 0) {
                    if ((layout[solverX][solverY + 1] & 0x80000) != 0) {
                        state = 1;
                        break;
                    }
                    state = 0;
                }
                break;
            case 4:
                if ((layout[solverX][solverY] & 0x1000) == 0) {
                    if ((layout[solverX - 1][solverY] & 0x40000) != 0) {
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

    /**
     * Pushes the walker cell and direction packed as x << 16 | y << 8 | dir and leaves the same
     * value in rivalPos. Cell (4, 7) moving right gives 0x040702. It returns 99 when the stack is
     * full.
     */
    int pushStep(byte dir) {
        if (++solveTop > solveStack.length - 1) {
            return 99;
        }
        rivalPos = 0;
        rivalPos |= solverX << 16;
        rivalPos |= solverY << 8;
        rivalPos |= dir;
        solveStack[solveTop] = rivalPos;
        return solveStack[solveTop];
    }

    /**
     * Returns the top step and lowers solveTop, or returns 99 once the stack is empty.
     */
    int popStep() {
        if (solveTop < 0) {
            return 99;
        }
        return solveStack[solveTop--];
    }

    /**
     * Sets the trail bit for dir on the cell being left (0x80000 up, 0x40000 right, 0x20000 down,
     * 0x10000 left), then moves the walker one cell.
     */
    void advanceSolver(byte dir) {
        switch (dir) {
            case 1:
                layout[solverX][solverY] |= 0x80000;
                solverY--;
                break;
            case 2:
                layout[solverX][solverY] |= 0x40000;
                solverX++;
                break;
            case 3:
                layout[solverX][solverY] |= 0x20000;
                solverY++;
                break;
            case 4:
                layout[solverX][solverY] |= 0x10000;
                solverX--;
                break;
            default:
                break;
        }
    }

    /**
     * Ends the maze. The player on the exit (bit 1) wins and pays pnMazeHappiness to both
     * happiness and the reward total; the rival reaching the start cell (bit 2) means a loss.
     */
    void checkMazeEnd() {
        if (GameCanvas.checkIntegrityB()) {
            return;
        }
        if ((layout[playerX][playerY] & 1) == 1) {
            playerWon = true;
            game.addHappiness(PnConfig.pnMazeHappiness);
            PnConfig.addRewardTotal(PnConfig.pnMazeHappiness);
            enterState((byte) 2);
        } else if ((layout[rivalPos >> 16 & 0xff][rivalPos >> 8 & 0xff] & 2) == 2) {
            enterState((byte) 2);
        }
    }

    short           boardOffset = (short) ((GameCanvas.screenWidth - 40 - 7) / 2);
    static int[]    offsetTable;
    static int[]    valueTable;
    private static final short NOTE_BASE_Y = (short) (GameCanvas.baseY3 + 20);
    private short   tempo;
    private static final short BOTTOM_LINE_Y = (short) (GameCanvas.screenHeight - 8);
    private byte    lane;
    private short[] timings;
    private byte    judgement;
    private int     beatTimer;
    boolean[]       keyStates;
    int             gridY;
    int             keysX;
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
    /**
     * Last cursor move in cells, wrap jumps included. repaintCursorArea uses it to find the old
     * cell and then zeroes it.
     */
    byte            moveDx;
    byte            moveDy;
    /**
     * Dialog button choice, 0 or 1. enterState presets it for each dialog.
     */
    int             dialogChoice;
    /**
     * cellDirty asks drawCursorCell to repaint the cursor cell. cleared asks the button phases to
     * redraw and re-cache the emptied grid.
     */
    boolean         cellDirty;
    boolean         cleared;
    /**
     * lastColor gates drawSelectedTone. selectedColor is the palette index, 0 to 8.
     */
    byte            lastColor;
    byte            selectedColor;
    /**
     * Picture cells, 14 per row and 12 rows, each holding a palette index. startPicture copies
     * them from initialGrid, and a save stores this array as the new mural.
     */
    byte[]          pixels;
    static boolean  music;
    /**
     * Count of notes judged so far, hits and misses alike. It is also the songData index for the
     * next note sound.
     */
    static int      notesJudged;
    /**
     * Song hit column, 20 pixels from the right edge.
     */
    public static final short  hitX      = (short) (GameCanvas.screenWidth - 20);
    /**
     * Live song notes, up to 20, in spawn order. Index 0 is the oldest and the furthest right.
     */
    public byte     noteCount;
    public short[]  noteX;
    public short[]  noteLane;
    /**
     * Player lane, 0 to 3. Each lane is drawn 4 pixels lower than the one before.
     */
    public short    playerLane;
    public int      spawnTimer;
    /**
     * Notes still to spawn, set from songData.length by loadSong.
     */
    public byte     notesLeft;
    /**
     * Staff frame shapes for the song screen. Their y values are placed relative to screenHeight -
     * 31.
     */
    int[]           staffShapes =
                    {
        0, 3, GameCanvas.screenHeight - 31 + 5, GameCanvas.screenWidth - 7, 22, 9408672, 0, 4,
        GameCanvas.screenHeight - 31 + 27, GameCanvas.screenWidth - 8, 0, 9408672, 0, GameCanvas.screenWidth - 4,
        GameCanvas.screenHeight - 31 + 5, 0, 21, 9408672, 1, 4, GameCanvas.screenHeight - 31 + 6,
        GameCanvas.screenWidth - 8, 21, 0
    };
    /**
     * Positions of the two images beside the song area. drawBlinkDots leaves gaps so its dots do
     * not cover them.
     */
    static final int           leftMarkX  = GameCanvas.centerX - 35;
    static final int           rightMarkX = GameCanvas.centerX + 20;
    static final int           markY      = GameCanvas.baseY3 + 15;
    /**
     * Note ids of the loaded song, used as indexes into SoundPlayer.noteSoundPaths.
     */
    byte[]                     songData   = null;

    /**
     * Starts the picture game. It computes the layout, copies initialGrid into a new pixels array
     * and enters sub-state 0, which checks the coins.
     */
    void startPicture()
    {
        GameCanvas.buttonRaised = true;
        computeLayout();
        pixels = new byte[initialGrid.length];
        System.arraycopy(initialGrid, 0, pixels, 0, pixels.length);
        enterState((byte) 0);
    }

    static void reloadMural()
    {
        GameCanvas.saveManager.loadMural();
    }

    /**
     * Draws the whole picture screen once per entry: border, palette panel, preview, grid, colour
     * keys, buttons and footer images. It caches the result and then draws the selected-colour
     * swatch.
     */
    void drawPictureScreen(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.drawRectColored(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 18336);
            GfxUtil.drawRectColored(g, 1, 1, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 65535);
            GfxUtil.drawRectColored(g, 2, 2, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, 18336);
            GfxUtil.fillRectColored(g, 3, 3, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 6, 4830975);
            GfxUtil.fillRectColored(g, paletteX + 1, paletteY, paletteW - 2, 1, 16777215);
            GfxUtil.fillRectColored(g, paletteX, paletteY + 1, paletteW, paletteH - 2, 16777215);
            GfxUtil.fillRectColored(g, paletteX + 1, paletteY + paletteH - 1, paletteW - 2, 1, 16777215);
            GfxUtil.drawRectColored(g, previewX, gridY + gridHeight - keyHeight - 1, keyWidth + 1, keyHeight + 1, 7171498);
            for (int dot = 0; dot * 6 < paletteW; dot++)
            {
                GfxUtil.fillRectColored(g, dotsX + dot * 6, dotsY, 3, 1, 4830975);
            }
            drawPreviewFrame(g);
            drawGrid(g);
            drawKeys(g);
            drawButtons(g);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[40], GameCanvas.centerX, GameCanvas.screenHeight - 4, 33);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 4, GameCanvas.screenHeight - 4, 36);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5], GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 4, 40);
            GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawSelectedTone(g);
            GfxUtil.resetBounds();
            GameCanvas.initialized = true;
        }
    }

    /**
     * Paints the picture game by sub-state: 1 is editing, 2 is colour picking, 3 and 4 are the two
     * buttons, and 6 to 9 are the dialogs.
     */
    void paintPicture(Graphics g)
    {

        switch (GameCanvas.subState)
        {

            case 0:
                drawPictureScreen(g);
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
                    drawPreviewFrame(g);
                    drawGrid(g);
                    gridDirty = false;
                }
                // Restores the area under the old cursor before drawing the new cell, the swatch
                // and the cursor mark.
                repaintCursorArea(g);
                drawCursorCell(g);
                drawSelectedTone(g);
                drawCursorMark(g);
                break;

            case 2:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.resetBounds();
                    GfxUtil.
                            setFullClip(g);
                    repaintCursorArea(g);
                    GfxUtil.cacheBackground(game.bufferFor(g),0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
                    GameCanvas.initialized = true;
                }
                else
                {
                    // Colour picking restores only the key strip, nine keys wide.
                    GfxUtil.setBoundsAndClip(keysX,keysY,keyWidth * 9,keyHeight);
                    GfxUtil.drawBackground(g);
                    drawCursorMark(g);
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
                    // After a clear, the emptied grid is redrawn and cached once.
                    if (cleared)
                    {
                        drawGrid(g);
                        drawPreviewFrame(g);
                        GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        cleared = false;
                    }
                    drawSelectedTone(g);
                    GameCanvas.initialized = true;
                }
                else
                {
                    // Later frames refresh only the button row.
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
     * Derives the picture layout from the screen size. Cells are square and take the smaller of
     * the width and height fits, and every other position follows from them. A 176 by 208 screen
     * gives 9-pixel cells, a 129 by 111 grid at x 33, and 18-pixel keys.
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
        gridWidth = cellWidth * 14 + 3;
        gridHeight = cellHeight * 12 + 3;
        gridX = (GameCanvas.screenWidth + 20 - gridWidth) / 2;
        gridY = marginY;

        keyWidth = (GameCanvas.screenWidth - 10) / 9;
        keyHeight = 11;

        // The key strip is centred and then shifted right by marginX.
        keysX = marginX + (GameCanvas.screenWidth - keyWidth * 9) / 2;
        keysY = marginY + gridHeight + 10;

        keyLabelX = keysX + 3;
        keyLabelY = keysY + keyHeight + 1;
        keyStep = keyWidth - 1;

        leftButtonX = GameCanvas.centerX - 40;
        buttonY = keyLabelY + 13;
        rightButtonX = GameCanvas.centerX;
        rightButtonY = buttonY;

        // The preview sits 20 pixels left of the grid. At 16 by 14 it holds one pixel per cell
        // inside its border.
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

    /**
     * Sets every cell to 7, the empty value, and flags the grid for a redraw.
     */
    void clearGrid()
    {
        for (int cell = 0; cell < pixels.length; cell++)
        {
            pixels[cell] = 7;
        }
        cleared = true;
    }

    /**
     * Draws the preview border and blanks its inside.
     */
    void drawPreviewFrame(Graphics g)
    {
        GfxUtil.drawRectColored(g, previewX, previewY, previewW, previewH, 7171498);
        GfxUtil.fillRectColored(g, previewX + 1, previewY + 1, previewW - 2, previewH - 2, 16777215);
    }

    /**
     * Fills the swatch under the preview with the selected colour. It skips the fill when
     * lastColor already equals selectedColor.
     */
    void drawSelectedTone(Graphics g)
    {
        if (lastColor == selectedColor)
        {
            return;
        }

        GfxUtil.resetBounds();
        GfxUtil.fillRectColored(g, previewX + 1, gridY + gridHeight - keyHeight, (keyWidth - 1), (keyHeight - 1), colors[selectedColor]);
    }

    /**
     * Draws the grid frame, every cell in both the grid and the preview, and then the cell lines.
     * The row of each cell comes from cell / 14 through safeDivide.
     */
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
            row = NumberUtil.safeDivide(cell, 14);
            GfxUtil.fillRectColored(g, gridX + 2 + col * cellWidth, gridY + 2 + row * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[cell]]);
            GfxUtil.fillRectColored(g, previewX + 1 + col, previewY + 1 + row, 1, 1, colors[pixels[cell]]);

        }

        for (int line = 0; line * cellHeight < gridHeight; line++)
        {
            GfxUtil.drawLineColored(g, gridX + 1, gridY + 1 + line * cellHeight, gridX + gridWidth - 2, gridY + 1 + line * cellHeight, 11983871);
        }

        for (int line = 0; line * cellWidth < gridWidth; line++)
        {
            GfxUtil.drawLineColored(g, gridX + 1 + line * cellWidth, gridY + 1, gridX + 1 + line * cellWidth, gridY + gridHeight - 2, 11983871);
        }
        // The bounds end up on the last cell's preview pixel.
        GfxUtil.setBounds(previewX + 1 + col, previewY + 1 + row, 1, 1);
    }

    /**
     * Repaints the cursor cell and its preview pixel once after a paint key, as flagged by
     * cellDirty.
     */
    void drawCursorCell(Graphics g)
    {
        if (GameCanvas.checkIntegrityC())
        {
            return;
        }
        if (cellDirty)
        {
            GfxUtil.fillRectColored(g, gridX + 2 + cursorCol * cellWidth, gridY + 2 + cursorRow * cellHeight, cellWidth - 1, cellHeight - 1,
                    colors[pixels[cursorCol + cursorRow * 14]]);
            GfxUtil.fillRectColored(g, previewX + 1 + cursorCol, previewY + 1 + cursorRow, 1, 1,
                    colors[pixels[cursorCol + cursorRow * 14]]);
            cellDirty = false;
        }
    }

    /**
     * Draws the two picture buttons and highlights the one whose sub-state, 3 or 4, is active.
     */
    void drawButtons(Graphics g)
    {
        GameCanvas.drawLabelButton(g, leftButtonX, buttonY, 0, 0, (byte) 20, 2, GameCanvas.buttonRaised,
                             GameCanvas.subState == 3);
        GameCanvas.drawLabelButton(g, rightButtonX, rightButtonY, 0, 0, (byte) 21, 2, GameCanvas.buttonRaised,
                             GameCanvas.subState == 4);
    }

    void drawKeys(Graphics g)
    {
        for (int key = 0; key < colors.length; key++)
        {
            // Neighbouring keys share their border pixel, so each key starts keyWidth - 1 pixels
            // after the previous one. keyStep and the highlight position in drawCursorMark use
            // the same step.
            GfxUtil.drawRectColored(g, keysX + key * keyWidth - key, keysY, keyWidth, keyHeight, 18336);
            GfxUtil.fillRectColored(g, keysX + key * (keyWidth - 1) + 1, keysY + 1, (keyWidth - 2), (keyHeight - 2), colors[key]);
            GfxUtil.drawImageClipped(g, GameCanvas.numberImages[key + 1], keyLabelX + key * keyStep, keyLabelY, 20);
        }
    }

    /**
     * Draws the cursor image over the current cell while editing, or over the selected key while
     * picking a colour. Keys are keyWidth - 1 apart.
     */
    void drawCursorMark(Graphics g)
    {
        switch (GameCanvas.subState)
        {
            case 1:
                GfxUtil.drawImageClipped(g, GameCanvas.uiImages[24], gridX + 1 + cellWidth / 2 + cursorCol * cellWidth, gridY + cellHeight + cursorRow * cellHeight, 36);
                break;

            case 2:
                GfxUtil.drawImageClipped(g, GameCanvas.uiImages[24], keysX + keyWidth / 2 + (keyWidth - 1) * selectedColor, keysY + 1 + keyHeight / 2, 36);
                break;
        }
    }

    /**
     * Draws the save question once, then redraws its two buttons each frame with the dialogChoice
     * button highlighted.
     */
    void drawSaveDialog(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u786e\u8ba4", "\u8981\u50a8\u5b58\u5417\uff1f\u4ee5\u524d\u7684\u753b\u4f1a\u88ab\u5220\u6389", 18858);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawLabelButton(g, GameCanvas.centerX - 23, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 1, 2,
                             true, dialogChoice == 0);
        GameCanvas.drawLabelButton(g, GameCanvas.centerX + 3, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 2, 2,true, dialogChoice == 1);
    }

    /**
     * Same layout as drawSaveDialog, used for the clear question.
     */
    void drawClearDialog(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u786e\u8ba4", "\u771f\u7684\u8981\u6253\u626b\u5e72\u51c0\u5417?", 0);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawLabelButton(g, GameCanvas.centerX - 23, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 1, 2,
                             true, dialogChoice == 0);
        GameCanvas.drawLabelButton(g, GameCanvas.centerX + 3, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 2, 2,
                             true, dialogChoice == 1);
    }

    /**
     * Shows how many coins are still needed, 1000 - coins, with a single OK button.
     */
    void drawNotEnoughMoney(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            GfxUtil.resetBounds();
            GfxUtil.setFullClip(g);
            GfxUtil.drawBackground(g);
            GameCanvas.drawMessageBox(g, (byte) 1, (byte) 1, "\u94b1\u4e0d\u591f",
                    ("\u73b0\u5728\u94b1\u8fd8\u4e0d\u591f --;\u8fd8\u5f97\u8981" + (1000 -
                    GameCanvas.coins) + "\u5143!"), 18858);
            GameCanvas.initialized = true;
        }
        GameCanvas.drawLabelButton(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, true,
                             dialogChoice == 0);
    }

    /**
     * Announces the new mural with a single OK button.
     */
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
        GameCanvas.drawLabelButton(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, true,
                             dialogChoice == 0);
    }

    /**
     * Repaints the area around the previous cursor position (current position minus the last
     * move). The region is the block of (spanX+1) by (spanY+1) cells running right and up from
     * that cell, which the highlight drawn in drawCursorMark can cover. With 9-pixel cells, 11 /
     * 9 + 1 = 2, so a 3x3 block is restored.
     */
    void repaintCursorArea(Graphics g)
    {
        // Moving right from column 4 to 5 gives moveDx 1, so the block starts at column 4. After a
        // wrap from 13 to 0, moveDx -13 points back to column 13.
        int col = cursorCol - moveDx;
        int row = cursorRow - moveDy;
        int spanX = 11 / cellWidth + 1;
        int spanY = 11 / cellHeight + 1;
        GfxUtil.setClipRect(g, gridX + 2 + col * cellWidth, gridY + 2 + (row - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        GfxUtil.drawBackground(g);
        GfxUtil.setFullClip(g);
        GfxUtil.fillRectColored(g, gridX + 2 + col * cellWidth, gridY + 2 + row * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[row * 14 + col]]);
        int baseX = gridX + 2 + col * cellWidth;
        int baseY = gridY + 2 + row * cellHeight;
        for (int dx = 0; dx < spanX + 1; dx++)
        {
            for (int dy = 0; dy < spanY + 1; dy++)
            {
                // Cells outside the 14 by 12 grid are skipped.
                if ((col + dx >= 0) && (col + dx < 14) && (row - dy >= 0) && (row - dy < 12))
                {
                    GfxUtil.fillRectColored(g, baseX + dx * cellWidth, baseY + -dy * cellHeight, cellWidth - 1, cellHeight - 1, colors[pixels[(row -
                            dy) * 14 + col + dx]]);
                }
            }
        }
        // The bounds cover both the old and the new cursor blocks.
        GfxUtil.setBoundsAndClip(gridX + 2 + col * cellWidth, gridY + 2 + (row - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        GfxUtil.expandBounds(gridX + 2 + cursorCol * cellWidth, gridY + 2 + (cursorRow - spanY) * cellHeight, (spanX + 1) * cellWidth, (spanY + 1) * cellHeight);
        moveDx = (moveDy = (0));
    }

    /**
     * Starts the song game. It clears the judged count, stops any sound, allocates 20 note slots
     * and three icon slots, applies the difficulty and enters sub-state 0, which loads a song.
     */
    void startSong()
    {
        if (GameCanvas.checkIntegrityC())
        {
            return;
        }
        notesJudged = (0);
        game.soundPlayer.stop();
        noteX = new short[20];
        noteLane = new short[20];
        noteIcons = new byte[3];
        configure(GameCanvas.animCount);
        enterState((byte) 0);
    }

    /**
     * Once spawnTimer drops below zero, each call has even odds of spawning a note and reloading
     * the timer from spawnInterval.
     */
    void updateSongSpawn()
    {
        if (--spawnTimer < 0)
        {
            if (NumberUtil.randomInt(1, 2) % 2 == 0)
            {
                spawnNote();
                spawnTimer = spawnInterval;
            }
        }
    }

    /**
     * Adds a note at x 8 on a random lane while a slot is free and notes remain to spawn.
     */
    public void spawnNote()
    {
        if ((noteCount >= 0 && noteCount < noteX.length) && notesLeft > 0)
        {
            noteX[noteCount] = 8;
            noteLane[noteCount] = (short) NumberUtil.randomInt(0, 3);
            noteCount++;
            notesLeft--;
        }
    }

    /**
     * Removes the note at index by shifting later notes down; a negative index only lowers the
     * count. When the song's last note is gone, the finish time is stamped.
     */
    public void removeNote(int index)
    {
        noteCount--;
        if (index < 0)
        {
            return;
        }
        for (; index < noteCount; index++)
        {
            noteX[index] = noteX[index + 1];
            noteLane[index] = noteLane[index + 1];
        }
        if (noteCount == 0 && notesLeft == 0)
        {
            finishTime = GameCanvas.nowMillis();
        }
    }

    /**
     * Paints the song game. Sub-state 0 draws and caches the stage and announces the song.
     * Sub-state 1 redraws the notes, the player marker and the hit effects over the cache.
     * Sub-state 2 shows hits, misses and best streak, and sub-state 3 shows the happiness result.
     */
    void drawSongState(Graphics g)
    {

        switch (GameCanvas.subState)
        {
            case 0:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.resetBounds();
                    GfxUtil.setFullClip(g);
                    drawScene(g);
                    drawBlinkDots(g);
                    game.drawStatusBars(g);
                    GfxUtil.drawShapesWithColors(g, 0, 0, GameCanvas.comIfShapes, GameCanvas.comIfColors3);
                    GfxUtil.drawShapes(g, 0, 0, staffShapes);
                    GfxUtil.drawImageClipped(g, GameCanvas.songImages[10], leftMarkX, GameCanvas.posY, 36);
                    GfxUtil.drawImageClipped(g, GameCanvas.songImages[11], rightMarkX, markY, 36);
                    drawStaff(g);
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawTextBox(g, "\u8fd9\u6b21\u8981\u6f14\u594f " + songNames[songIndex] + " !!", 0, 0, 80,
                                           13649824, 16767231, 0);
                    GameCanvas.initialized = true;
                }
                else
                {
                    GameCanvas.clipToPrevSprite(g);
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
                // Each note uses its lane's image, drawn 4 pixels lower per lane.
                for (int note = 0; note < noteCount; note++)
                {
                    GfxUtil.
                            drawImageClipped(g,
                                             GameCanvas.songImages[12 + noteLane[note]], noteX[note],
                                             (short) (GameCanvas.screenHeight - 7 - 16 +
                                                      noteLane[note] * 4), 24);

                }
                // The player marker alternates between two images every three stateTimer values.
                if (GameCanvas.stateTimer % 6 < 3)
                {
                    GfxUtil.drawImageClipped(g,
                                             GameCanvas.songImages[2],
                                             hitX, GameCanvas.screenHeight - 7 - 16 +
                            playerLane * 4, 20);
                }
                else
                {
                    GfxUtil.
                            drawImageClipped(g, GameCanvas.songImages[3], hitX,
                                             GameCanvas.screenHeight - 7 - 16 +
                            playerLane * 4, 20);
                }

                // The remaining effects are only drawn while reactionTimer is positive.
                if (reactionTimer <= 0)
                {
                    break;
                }

                if (streak > 2)
                {
                    drawCombo(g, GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 32);
                }
                drawHitScore(g, hitFlags);


                // The burst and the choice icons show only during the early part of a hit effect,
                // while reactionTimer is above 5.
                if ((((reactionTimer > 5) && ((hitFlags & 0xf) != 0))))
                {
                    GfxUtil.drawImageClipped(g,
                                             GameCanvas.songImages[4],
                                             hitX + 3,
                                             GameCanvas.screenHeight - 7 - 16 + playerLane * 4 +
                            2, 3);
                    drawNoteIcons(g);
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
                    GfxUtil.drawButton(g, "\u6b63\u786e  " + Integer.toString(hits),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY - 25, 60, 18, 16777215);
                    // Misses are the judged notes minus the hits.
                    GfxUtil.drawButton(g,
                                       "\u9519\u8bef  " +
                                       Integer.toString(notesJudged - hits),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY - 5, 60, 18, 16777215);
                    GfxUtil.drawButton(g, "\u8fde\u51fb  " + Integer.toString(bestStreak),
                                       GameCanvas.centerX - 30,
                                       GameCanvas.centerY + 15, 60, 18,
                                       16777215);
                    GameCanvas.initialized = true;
                }
                GameCanvas.drawLabelButton(g, GameCanvas.centerX - 11,
                                     GameCanvas.centerY + 40, 25, 13, (byte) 0,
                                     2, okRaised, true);
                break;

            case 3:
                if (!GameCanvas.initialized)
                {
                    GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(g, 0, 0, 20);

                    GameCanvas.drawPanel(g, GameCanvas.centerX - 50, GameCanvas.centerY - 30, 100, 80, (byte) 0);
                    GfxUtil.drawOutlinedText(g, (score < 0) ? " \u5929\u554a!" : "\u54c7!",
                                                GameCanvas.centerX, GameCanvas.centerY - 15, 17, (byte) 1, 0,
                                                16777215);
                    GfxUtil.drawOutlinedText(g,
                                                ((score < 0) ? "\u964d\u4f4e" :
                                                 "\u63d0\u9ad8") +
                                                 Integer.toString(score) +
                                                 "\u5feb\u4e50", GameCanvas.centerX,
                                                GameCanvas.centerY + 4, 17, (byte) 1,
                                                0, 16777215);
                }
                GameCanvas.drawLabelButton(g, GameCanvas.centerX - 13, GameCanvas.centerY + 25, 25, 13, (byte) 0, 2, okRaised, true);
                GameCanvas.initialized = true;
                break;
        }
    }

    /**
     * Draws +5 on the left after a hit or -2 on the right after a miss. The number rises as
     * reactionTimer falls, from 43 pixels above the bottom at 10 to 52 pixels at 1.
     */
    public void drawHitScore(Graphics g, int flags)
    {
        if ((flags & 0xf) != 0)
        {
            GfxUtil.
                    drawSignedNumber(g, 5, GameCanvas.centerX - 35,
                                     GameCanvas.screenHeight - 33 -
                                     (20 - reactionTimer), 36, 1, 0);
        }
        else if ((flags & 0xf0) != 0)
        {
            GfxUtil.
                    drawSignedNumber(g, -2, GameCanvas.screenWidth - 35,
                                     GameCanvas.screenHeight - 33 -
                                     (20 - reactionTimer), 36, 1, 0);
        }
    }

    public void drawStaff(Graphics g)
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
        GfxUtil.drawImageClipped(g, GameCanvas.songImages[0], 5, GameCanvas.screenHeight - 31 + 8, 20);
    }

    public void drawNoteIcons(Graphics g)
    {
        for (int slot = 0; slot < noteIcons.length; slot++)
        {
            GfxUtil.drawImageClipped(g,
                                     GameCanvas.songImages[noteIcons[slot]],
                                     GameCanvas.posX +
                                            10 * (slot + 1),
                                     GameCanvas.posY -
                    GameCanvas.spriteHeights[GameCanvas.animCount], 17);
        }
    }

    public void randomizeNoteIcons()
    {
        // Each slot gets a songImages index picked by randomInt(5, 9). drawNoteIcons draws them 10
        // pixels apart to the right of posX.
        for (int slot = 0; slot < noteIcons.length; slot++)
        {
            noteIcons[slot] = (byte) NumberUtil.randomInt(5, 9);
        }
    }

    /**
     * Draws two interleaved dot rows every 20 pixels, offset by 10, whose colours swap with
     * animTick. Dots that would overlap the two side images are skipped.
     */
    public void drawBlinkDots(Graphics g)
    {

        for (int x = -5; x < GameCanvas.screenWidth; x += 20)
        {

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

    /**
     * Blinks the image next to the right mark on two of every four animTick values.
     */
    public void drawBlinkIcon(Graphics g)
    {
        if (GameCanvas.animTick % 4 < 2)
        {
            GfxUtil.
                    drawImageClipped(g, GameCanvas.songImages[1], rightMarkX + 12, markY - 9, 36);
        }
    }

    /**
     * Picks one of ten songs at random and reads its note bytes. Songs 0, 2, 3, 7, 8 and 9 are
     * doubled by copying the data twice. notesLeft is stored as a byte, so a song's final length
     * must stay below 128.
     */
    public void loadSong()
    {
        songIndex = (byte) NumberUtil.randomInt(0, 9);
        songData = null;
        byte[] doubled = null;
        // these songs are short, so they are played twice
        if (songIndex == 0 || songIndex == 2 || songIndex == 3 || songIndex == 7 || songIndex == 8 || songIndex == 9)
        {
            songData = GameCanvas.textLoader.readBytes("/dat/song_" + songIndex);
            doubled = new byte[songData.length * 2];
            System.arraycopy(songData, 0, doubled, 0, songData.length);
            System.arraycopy(songData, 0, doubled, songData.length, songData.length);
            songData = doubled;
        }
        else
        {
            songData = GameCanvas.textLoader.readBytes("/dat/song_" + songIndex);
        }
        notesLeft = (byte) songData.length;
    }

  /**
   * Orbit position in the sine table. updateOrbit steps it down by one each update and wraps it to
   * the end of the table.
   */
  private byte angleIndex;
  private static final short minY = (short)(ANCHOR_Y - 20);
  /**
   * Frames until the next drift direction change.
   */
  private short driftTimer;
  /**
   * Orbit radius in pixels. jitterRadius keeps it within 5 to 12.
   */
  private int orbitRadius;
  int rowIndex;
  int columnIndex;
  int sum;
  public byte keyState;
  public short amount;
  boolean dirtyScreen;              // clean-poop result: next frame repaints the whole bubble

  /**
   * Draws a bevelled frame: a dark fill, edges in one colour on the top and left with cut corners,
   * and white edges on the bottom and right.
   */
  private void drawFrame(Graphics g, int x, int y, int w, int h) {
    GfxUtil.fillRectColored(g, x + 1, y + 1, w - 2, h - 2, 0);
    GfxUtil.drawLineColored(g, x + 2, y, x + w - 3, y, 16758528);
    GfxUtil.drawLineColored(g, x, y + 2, x, y + h - 3, 16758528);
    GfxUtil.fillRectColored(g, x + 1, y + 1, 1, 1, 16758528);
    GfxUtil.fillRectColored(g, x + w - 2, y + 1, 1, 1, 16758528);
    GfxUtil.fillRectColored(g, x + 1, y + h - 2, 1, 1, 16758528);
    GfxUtil.drawLineColored(g, x + 2, y + h - 1, x + w - 3, y + h - 1, 16777215);
    GfxUtil.drawLineColored(g, x + w - 1, y + 2, x + w - 1, y + h - 3, 16777215);
    GfxUtil.fillRectColored(g, x + w - 2, y + h - 2, 1, 1, 16777215);
  }
  
  /**
   * Draws each slot's food icon, 13 pixels apart. Food 5 on animCount 2 sits one pixel further
   * right.
   */
  private void drawCells(Graphics g) {	
		for(int i = 0; i < cells.length; i++) {
			if(GameCanvas.animCount == 2 && cells[i] == 5) {
				GfxUtil.drawImageClipped(g, GameCanvas.foodIcons[cells[i]], GameCanvas.boxLeft + 4 + i * 13 + 1, GameCanvas.screenHeight - 12, 36);
			} else {
				GfxUtil.drawImageClipped(g, GameCanvas.foodIcons[cells[i]], GameCanvas.boxLeft + 4 + i * 13, GameCanvas.screenHeight - 12, 36);
			}
		}
	}
  
  /**
   * Draws status frame 0 or 1 inside the large frame to the right of the slots.
   */
  private void drawStatusIcon(Graphics g, int frame) {
    GfxUtil.drawImageClipped(g, GameCanvas.bobImages[2 + frame], GameCanvas.boxLeft + 99, GameCanvas.screenHeight - 10, 36);
  }

  private void drawPointer(Graphics g) {
    
    if (GameCanvas.checkIntegrityB()) return;
    int offset = 0;
    if (GameCanvas.subState == 0) {
      // In state 0 the sprite bobs 2 pixels on two of every four ticks; in state 1 it is raised 3
      // pixels while jumpTimer counts down to zero.
      offset = (GameCanvas.stateTimer % 4 < 2) ? 0 : 2;
    } else if ((GameCanvas.subState == 1) && (jumpTimer > 0)) {
      jumpTimer--;
      offset = -3;
    }
    // The pointer's bottom-left corner sits at cursorPos, baseY + offset.
    GfxUtil.drawImageClipped(g, GameCanvas.bobImages[1], cursorPos, baseY + offset, 36);
    GfxUtil.expandBounds(cursorPos, baseY - 13 + offset, 11, 13);
  }
  
  /**
   * Draws the holder under the pet at bottomY and marks its box.
   */
  private void drawHolder(Graphics g) {
    GfxUtil.drawImageClipped(g, GameCanvas.bobImages[0], GameCanvas.posX, bottomY, 33);
    GfxUtil.expandBounds(GameCanvas.posX - 14, bottomY - 14, 28, 14);
  }

  /**
   * Draws the chosen food above the holder. choiceIndex must be 0 or more whenever this runs.
   */
  private void drawChoice(Graphics g) {
    GfxUtil.drawImageClipped(g, GameCanvas.foodImages[cells[choiceIndex]], GameCanvas.posX, bottomY - 6, 33);
    GfxUtil.expandBounds(GameCanvas.posX - 10, bottomY - 6 - 20, 20, 20);
  }

  /**
   * Shows mealScore rising from the pet. enterState(2) starts stateTimer at 30, so the number
   * climbs one pixel per tick and stays visible until 16.
   */
  private void drawScorePopup(Graphics g) {
    if(GameCanvas.stateTimer > 15) {
      //加好感度
      GfxUtil.drawNumber(g, mealScore, GameCanvas.posX - 7, GameCanvas.posY - (30 - GameCanvas.stateTimer), 33, 0, 1);
    }
    GfxUtil.expandBounds(GameCanvas.posX - 15, GameCanvas.posY - (30 - GameCanvas.stateTimer), 20, 7);
  }
  
  //x,y的点的位置
  static void drawDot(Graphics g, int x, int y, int color) {
    GfxUtil.fillRectColored(g, x, y + 1, 1, 1, color);
    GfxUtil.fillRectColored(g, x + 1, y, 1, 1, color);
    GfxUtil.fillRectColored(g, x + 2, y + 1, 1, 1, color);
    GfxUtil.fillRectColored(g, x + 1, y + 2, 1, 1, color);
  }

  /**
   * Starts the clean game. It lays out the anchors, places the pet, and enters sub-state 0, which
   * places the droppings and sets up the needle.
   */
  void startClean() {
    anchors = new short[3];
    for (int i = 0; i < 3; i++) {
      // Anchors sit at 20, 20 + anchorSpacing and 20 + 2 * anchorSpacing; e.g. width 176 gives
      // anchorSpacing 64 and anchors 20, 84, 148.
      anchors[i] = (short)(20 + anchorSpacing * i);
    }
    GameCanvas.setPosition(GameCanvas.centerX, GameCanvas.baseY3 + 5);

    enterState((byte)0);
  }


  /**
   * Takes one dropping off the game totals: one fewer dropping and pnFoodPerDropping less digested
   * food. The next dropping gets a fresh aim mark and speed, or the game finishes when none
   * remain.
   */
  private void advanceItem() {
    GameCanvas.droppingCount--;
    GameCanvas.digestedFood -= PnConfig.pnFoodPerDropping;
    currentItem--;
    if (currentItem < 0) {
      enterState((byte)2);
      game.soundPlayer.play("/snd/feelgood.mid", false);
    } else {
      needleX = itemX[currentItem];
      jitterTarget = needleX + NumberUtil.randomInt(-7, 7);
      needleVelocity = GameCanvas.animCount + 2;		//延时
      enterState((byte)1);
    }
  }
  
  
  /**
   * Judges the needle against the aim mark. Within 2 pixels either side, for example 88 to 92 for
   * a mark at 90, the needle snaps to the mark and the dropping is cleaned; otherwise it is a
   * miss. Both paths return true.
   */
  private boolean checkAim() {
    boolean judged = false;
    
    if ((needleX >= jitterTarget - 2) && (needleX <= jitterTarget + 2)) {
      needleX = jitterTarget;
      judged = true;
      enterState((byte)3);
    } else {
      enterState((byte)4);
      judged = true;
    }
    return judged;
  }
  
  
  /**
   * Paints the clean game. 0 draws and caches the room and then the droppings over it. 1 draws the
   * droppings with the aim bar once, then only the needle. 2 is the finish line, 3 the cleaning
   * animation and 4 the miss.
   */
  void paintClean(Graphics g) {
    switch (GameCanvas.subState) {
      case 0: {
        if (!GameCanvas.initialized) {
          GfxUtil.setFullClip(g);
          GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xb0fefe);
          drawScene(g);
          game.drawStatusBars(g);
          GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          GameCanvas.drawTextBox(g, "呵! 不愧是我的便便", 0, 0, 80, 13649824, 16767231, 0);
          GameCanvas.initialized = true;
          GfxUtil.setFullClip(g);
          // The droppings are drawn after the cache is taken, so later restores show the bare
          // floor.
          for (int i = currentItem; i >= 0; i--) {
            GfxUtil.drawImageClipped(g, GameCanvas.clearImages[0], itemX[i], itemY[i], 33);
          }
        } else {
          GameCanvas.clipToPrevSprite(g);
          GfxUtil.drawCachedBackground(g, 0, 0, 20);
          GfxUtil.setFullClip(g);
        }
        paintOverlay(g);
        break;
      }
      
      case 1: {
        if (!GameCanvas.initialized) {
          GfxUtil.setFullClip(g);
          GfxUtil.drawBackground(g);
          for (int i = currentItem; i >= 0; i--) {
            GfxUtil.drawImageClipped(g, GameCanvas.clearImages[0], itemX[i], itemY[i], 33);
          }
          paintOverlay(g);
          drawItemAim(g);
          GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          GameCanvas.initialized = true;
        } else {
          drawNeedle(g);
        }
        break;
      }
      
      case 2: {
        GfxUtil.drawBackground(g);
        GfxUtil.setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2);
        GameCanvas.initialized = true;
        paintOverlay(g);
        GameCanvas.drawTextBox(g, "哇~好干净啊! -0-/", 0, 0, 80, 13649824, 16767231, 0);
        break;
      }
      
      case 3: {
        if (!GameCanvas.initialized) {
          game.soundPlayer.play("/snd/clearexcretion.mid", false);
          GfxUtil.setFullClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          GameCanvas.drawTextBox(g, cleanedTexts[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          for (int i = currentItem; i >= 0; i--)
            GfxUtil.drawImageClipped(g, GameCanvas.clearImages[0], itemX[i], itemY[i], 33);
          paintOverlay(g);
          GameCanvas.initialized = true;
          dirtyScreen = true;
        } else {
          if (dirtyScreen) {
            GfxUtil.setFullClip(g);
            GfxUtil.drawBackground(g);
            GameCanvas.drawTextBox(g, cleanedTexts[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
            GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
            dirtyScreen = false;
          } else {
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
          }
          // Every dropping except the current one is redrawn; the current one is animated by
          // stateTimer, counting down from 4.
          for (int i = currentItem; i >= 0; i--) {
            if (i != currentItem)
              GfxUtil.drawImageClipped(g, GameCanvas.clearImages[0], itemX[i], itemY[i], 33);
          }
          GfxUtil.setFullClip(g);
          paintOverlay(g);
          // Above 3 the first cleaning frame shows, at 3 the second, and at 1 and 2 only the base
          // image.
          if (GameCanvas.stateTimer > 3) {
            GfxUtil.drawImageClipped(g, GameCanvas.clearImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
            GfxUtil.drawImageClipped(g, GameCanvas.clearImages[3], itemX[currentItem], itemY[currentItem], 33);
          } else {
            if (GameCanvas.stateTimer > 2) {
              GfxUtil.drawImageClipped(g, GameCanvas.clearImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
              GfxUtil.drawImageClipped(g, GameCanvas.clearImages[4], itemX[currentItem], itemY[currentItem], 33);
            } else {
              if (GameCanvas.stateTimer > 0) {
                GfxUtil.drawImageClipped(g, GameCanvas.clearImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
              }
            }
          }
          GfxUtil.expandBounds(itemX[currentItem] - 10, itemY[currentItem] + 4 - 35, 20, 35);
        }
        break;
      }
      
      case 4: {
        if (!GameCanvas.initialized) {
          game.soundPlayer.play("/snd/feelbad.mid", false);
          GfxUtil.setFullClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          GameCanvas.drawTextBox(g, missTexts[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          paintOverlay(g);
          GameCanvas.initialized = true;
          dirtyScreen = true;
        } else {
          if (dirtyScreen) {
            GfxUtil.setFullClip(g);
            GfxUtil.drawBackground(g);
            GameCanvas.drawTextBox(g, missTexts[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
            GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
            dirtyScreen = false;
          } else {
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawBackground(g);
            GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
          }
        }
        for (int i = currentItem; i >= 0; i--) {
          GfxUtil.drawImageClipped(g, GameCanvas.clearImages[0], itemX[i], itemY[i], 33);
        }
        paintOverlay(g);
        drawItemAim(g);
        GfxUtil.fillRectColored(g, needleX, itemY[currentItem] + 4, 1, 4, 16776960);
        GameCanvas.initialized = true;
        break;
      }
    }
  }

  /**
   * Picks a free spot for dropping i on one of two floor rows: row 3 has five spots 20 pixels
   * apart and row 2 has five spots 17 apart. Placement retries until the spot is unused by items 0
   * to i - 1; with ten spots in all, the loop ends only for the first ten indexes.
   */
  public void placeItem(int i) {
    boolean conflict = false;
    do {
      conflict = false;
      
      byte line = (byte)NumberUtil.randomInt(2, 3);
      if (line == 3) {
        itemX[i] = ((GameCanvas.screenWidth - 100) / 2 + 8) + NumberUtil.randomInt(0, 4) * 20;
        itemY[i] = GameCanvas.baseY3 + line * 16 - 10;
      } else {
        itemX[i] = ((GameCanvas.screenWidth - 85) / 2 + 8) + NumberUtil.randomInt(0, 4) * 17;
        itemY[i] = GameCanvas.baseY3 + line * 16 - 10;
      }
      //位置不可与已放置的重复
      for (int j = 0; j < i; j++) {
        if ((itemX[j] == itemX[i]) && (itemY[j] == itemY[i])) {
          conflict = true;
          break;
        }
      }
    } while (conflict);
  }
  
  /**
   * Draws the 16 by 4 needle bar centred under the current dropping, with a two-colour border, and
   * the aim image at jitterTarget.
   */
  private void drawItemAim(Graphics g) {
    int barLeft = itemX[currentItem] - 8;
    int barTop = itemY[currentItem] + 4;
    
    GfxUtil.fillRectColored(g, barLeft, barTop, 16, 4, 0);
    GfxUtil.drawRectColored(g, barLeft - 1, barTop - 1, 18, 6, 0xc0c0c0);
    GfxUtil.setClipRect(g, barLeft - 1, barTop + 2, 18, 3);
    GfxUtil.drawRectColored(g, barLeft - 1, barTop - 1, 18, 6, 0x8f90a0);
    GfxUtil.setFullClip(g);
    GfxUtil.drawImageClipped(g, GameCanvas.clearImages[1], jitterTarget, itemY[currentItem] + 4, 33);
    GfxUtil.expandBounds(jitterTarget - 10, itemY[currentItem] + 3 - 15, 20, 18);
  }
  
  /**
   * Clears the bar and draws the needle as a 1 by 4 line at needleX.
   */
  private void drawNeedle(Graphics g) {
    GfxUtil.setBoundsAndClip(itemX[currentItem] - 8, itemY[currentItem] + 4, 16, 4);
    GfxUtil.fillRectColored(g, itemX[currentItem] - 8, itemY[currentItem] + 4, 16, 4, 0);
    GfxUtil.fillRectColored(g, needleX, itemY[currentItem] + 4, 1, 4, 16776960);
  }

  /**
   * Starts the injection game. The drift range is 40 pixels wide from ANCHOR_X - 20, the
   * difficulty sets the radius and timing, and the pet is placed below the anchor.
   */
  void startInjection() {
    minX = (short)(ANCHOR_X - 20);
    rangeX = 40;
    configure(GameCanvas.animCount);
    GameCanvas.setPosition(ANCHOR_X, ANCHOR_Y + 16);
    enterState((byte)0);
  }

  //沿表格绕中心转动
  private void updateOrbit() {
    if (--angleIndex < 0) {
      angleIndex = (byte)(GameCanvas.sinTable.length - 1);
    }
    // Table values are divided by 100, as in drawMeterNeedle, so a radius of 12 at a table value
    // of 50 gives an offset of 6.
    aimX = (short)(driftX + orbitRadius * GameCanvas.cosTable[angleIndex] / 100);
    aimY = (short)(driftY + orbitRadius * GameCanvas.sinTable[angleIndex] / 100);
  }

  //中心随机漂移，碰边反弹
  private void updateDrift() {
    // driftTimer counts frames until the next direction change; speedTable is indexed by animCount,
    // so animCount must stay within 0..2.
    if (--driftTimer == 0) {
      driftTimer = speedTable[GameCanvas.animCount];
      velX = (short)(NumberUtil.randomInt(-1, 1) * (GameCanvas.animCount + 2));
      velY = (short)(NumberUtil.randomInt(-1, 1) * (GameCanvas.animCount + 2));
    }
    // The centre bounces within minX to minX + 40 and within minY to minY + 40.
    if ((driftX += velX) < minX) {
      velX *= -1;
      driftX = minX;
    } else if (driftX > minX + 40) {
      velX *= -1;
      driftX = (short)(minX + 40);
    }
    if ((driftY += velY) < minY) {
      velY *= -1;
      driftY = minY;
    } else if (driftY > minY + 40) {
      velY *= -1;
      driftY = (short)(minY + 40);
    }
  }

  /**
   * Moves the radius by -3 to 3 and clamps it to 5..12, so a configured 13 to 17 drops to 12 at
   * most on the first call.
   */
  private void jitterRadius() {
    orbitRadius += NumberUtil.randomInt(-3, 3);
    if (orbitRadius > 12) {
      orbitRadius = 12;
    } else if (orbitRadius < 5) {
      orbitRadius = 5;
    }
  }

  /**
   * Paints the injection game. 0 draws and caches the room with its meter, panel and gauges. 1
   * draws the body and the moving target. 2 shows the syringe and the reaction, and 3 the
   * thank-you line.
   */
  void paintInjection(Graphics g) {
    switch (GameCanvas.subState) {
      case 0: {
        if (!GameCanvas.initialized) {
          GfxUtil.setFullClip(g);
          drawScene(g);
          drawMeter(g);
          drawPanel(g);
          drawGauges(g);
          game.drawStatusBars(g);
          GameCanvas.drawCornerIcons(g);
          GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
          GameCanvas.initialized = true;
          GfxUtil.resetBounds();
        } else {
          GfxUtil.drawBackground(g);
          GfxUtil.setFullClip(g);
          GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
          GameCanvas.drawTextBox(g, "哎呦~ 打针肯定很疼 >.<", 0, 0, 80, 13649824, 16767231, 0);
        }
        paintOverlay(g);
        break;
      }

      case 1: {
        if (!GameCanvas.initialized) {
          GameCanvas.initialized = true;
          GfxUtil.drawBackground(g);
          GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
          GfxUtil.applyBoundsClip(g);
          GfxUtil.drawCachedBackground(g, 0, 0, 20);
          GfxUtil.setFullClip(g);
          GfxUtil.setBoundsAndClip(aimX, aimY, 1, 1);
        }
        drawBody(g, ANCHOR_X);
        drawAimSpot(g);
        break;
      }

      case 2: {
        if (!GameCanvas.initialized) {
          GfxUtil.applyBoundsClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setFullClip(g);
          GfxUtil.resetBounds();
          GameCanvas.initialized = true;
        } else {
          GfxUtil.applyBoundsClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setFullClip(g);
          GfxUtil.setBoundsAndClip(syringeX, syringeY, 1, 1);
        }
        // The shot phase starts at 25. Above 20 the syringe is still; from 11 to 20 it presses in
        // and the reaction line shows; at 10 and below the body shakes by up to two pixels.
        if (GameCanvas.stateTimer > 20) {
          drawBody(g, ANCHOR_X);
          drawSyringe(g, syringeX, syringeY, 0);
        } else if (GameCanvas.stateTimer > 10) {
          drawBody(g, ANCHOR_X);
          drawSyringe(g, syringeX - 5, syringeY, 0);
          drawSyringe(g, syringeX - 5, syringeY - 2, 1);
          // hitLanded picks row 0 or row 1 of messages for the same lineIndex.
          if (hitLanded) {
            GameCanvas.drawTextBox(g, messages[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          } else {
            GameCanvas.drawTextBox(g, messages[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          }
        } else {
          drawBody(g, ANCHOR_X + NumberUtil.randomInt(-1, 1) * 2);
        }
        break;
      }

      case 3: {
        if (!GameCanvas.initialized) {
          GfxUtil.applyBoundsClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setFullClip(g);
          GfxUtil.resetBounds();
          GameCanvas.initialized = true;
        } else {
          GfxUtil.applyBoundsClip(g);
          GfxUtil.drawBackground(g);
          GfxUtil.setFullClip(g);
          GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
        }
        paintOverlay(g);
        GameCanvas.drawTextBox(g, "谢谢，感觉好多了！^O^", 0, 0, 80, 13649824, 16767231, 0);
        break;
      }
    }
  }

  /**
   * Draws the three-band meter at 16, 22 with two marks below it.
   */
  private void drawMeter(Graphics g) {
    GfxUtil.drawShapes(g, 16, 22, new int[] { 1, 1, 1, 40, 8, 11993087, 1, 1, 9, 40, 4, 14417919, 1, 1, 13, 40, 7, 4765439 });
    GfxUtil.drawRectColored(g, 16, 22, 41, 20, 4221088);
    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[34], 35, 40, 36);
    GfxUtil.drawImageClipped(g, GameCanvas.uiImages[34], 45, 40, 36);
  }

  private void drawPanel(Graphics g) {
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[5], 8, GameCanvas.baseY3 - 40 + 19, 20);
    GfxUtil.drawShapes(g, 8, GameCanvas.baseY3 - 40, panelShapes);
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[4], 48, GameCanvas.baseY3 - 7, 36);
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[3], 10, GameCanvas.baseY3 - 39, 24);
  }

  private void drawGauges(Graphics g) {
    GfxUtil.fillRectColored(g, GameCanvas.screenWidth - 44, GameCanvas.baseY3 - 62, 44, 57, 13687039);
    GfxUtil.drawShapes(g, GameCanvas.screenWidth - 42, GameCanvas.baseY3 - 60, gaugeShapes);
    GfxUtil.drawShapes(g, GameCanvas.screenWidth - 15, GameCanvas.baseY3 - 60, gaugeShapes);
  }

  /**
   * Draws the body image centred at x, ANCHOR_Y. paintInjection passes a jittered x to make it
   * shake.
   */
  private void drawBody(Graphics g, int x) {
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[0], x, ANCHOR_Y, 3);
    GfxUtil.expandBounds(x - 17, ANCHOR_Y - 13, 34, 26);
  }

  private void drawAimSpot(Graphics g) {
    if (GameCanvas.checkIntegrityB()) return;
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[6], aimX, aimY, 3);
    GfxUtil.expandBounds(aimX - 9, aimY - 9, 18, 18);
  }

  private void drawSyringe(Graphics g, int x, int y, int frame) {
    if (GameCanvas.checkIntegrityA()) return;
    GfxUtil.drawImageClipped(g, GameCanvas.cureImages[1 + frame], x, y, 20);
    GfxUtil.expandBounds(x, y, 32, 13);
  }
  
  /**
   * Starts the dance game. The pet bounces across the middle third of the screen, each side gets
   * six note slots, the difficulty sets note speed and spawn gap, and the beat starts looping.
   */
  void startDance() {
    minX = (short)(GameCanvas.screenWidth / 3);
    rangeX = minX;
    leftItemPos = new short[6];
    rightItemPos = new short[6];
    configure(GameCanvas.animCount);
    enterState((byte)0);
    
    game.soundPlayer.play("/snd/dancebeat.mid", true);
  }

  void updateDanceSpawn() {
    if (beatsLeft > 0) {
      // A lane spawns only when its timer has dropped below zero and randomInt(1, 2) returns an
      // even value. After a spawn the timer is reloaded from laneSpawnInterval.
      if (--leftSpawnTimer < 0 && NumberUtil.randomInt(1, 2) % 2 == 0) {
        spawnItem((byte)0);
        leftSpawnTimer = laneSpawnInterval;
      }
      if (--rightSpawnTimer < 0 && NumberUtil.randomInt(1, 2) % 2 == 0) {
        spawnItem((byte)1);
        rightSpawnTimer = laneSpawnInterval;
      }
    } else {
      if (leftCount == 0 && rightCount == 0) {
        game.soundPlayer.stop();
        enterState((byte)2);
      }
    }
  }
  
  /**
   * Adds a note just off screen on that side, at -14 on the left or screenWidth + 14 on the right,
   * when a slot is free.
   */
  private void spawnItem(byte side) {
    if (side == 0) {
      if (leftCount < leftItemPos.length) {
        leftItemPos[leftCount] = -14;
        leftCount++;
      }
    } else {
      if (rightCount < rightItemPos.length) {
        rightItemPos[rightCount] = (short)(GameCanvas.screenWidth + 14);
        rightCount++;
      }
    }
    beatsLeft--;
  }
  
  
  /**
   * Moves the pet while neither side is showing a miss grade, bouncing it between minX and minX +
   * rangeX.
   */
  void bounceSlider() {
    if (((leftGrade & 0x80) == 0) && ((rightGrade & 0x80) == 0)) {
      GameCanvas.posX += petVelX;
      if (GameCanvas.posX > minX + rangeX) {
        petVelX = (byte)(petVelX * -1);
        GameCanvas.posX = minX + rangeX;
      }
      else if (GameCanvas.posX < minX) {
        petVelX = (byte)(petVelX * -1);
        GameCanvas.posX = minX;
      }
      if (confuseTimer == 100) {
    	  petVelX = (byte)NumberUtil.randomInt(-3, 3);
    	  }
    }
  }
  
  /**
   * Each call moves every note behind the front one by laneNoteSpeed pixels in one step, but the front
   * note only one pixel per pass. The pass count c stops it after laneNoteSpeed pixels or as soon as
   * checkLeftHit reports a hit, polling input between pixels so a key press can land mid-move.
   */
  void updateHits() {
    if (GameCanvas.checkIntegrityA()) return;
    for (int i = 1; i < leftCount; i++) {
      leftItemPos[i] = (short)(leftItemPos[i] + laneNoteSpeed);
    }
    if (leftCount > 0)
    {
      int c = 0;
      do { c++; if (c > laneNoteSpeed) break;
        if (leftItemPos[0] < leftHitX) {
          leftItemPos[0] = (short)(leftItemPos[0] + 1);
        }
        else {
          leftFrontY = (short)(leftFrontY + 1);
          // Once the front note has reached leftHitX it stops moving and leftFrontY counts up
          // instead; the miss fires only after that count exceeds FLOOR_Y + 10.
          if (leftFrontY > FLOOR_Y + 10) {
            handleMiss();
            leftGrade = 128;
            leftGradeTimer = 8;
            score -= 2;
            removeFrontNote((byte)0);
            streak = 0;
            break;
          }
        }
        Thread.yield();
        handleInput();
      } while (!checkLeftHit());
    }
    for (int i = 1; i < rightCount; i++) {
      rightItemPos[i] = (short)(rightItemPos[i] - laneNoteSpeed);
    }
    if (rightCount > 0) {
      int c = 0;
      do { c++; if (c > laneNoteSpeed) break;
        if (rightItemPos[0] > rightHitX) {
          rightItemPos[0] = (short)(rightItemPos[0] - 1);
        } else {
          rightFrontY = (short)(rightFrontY + 1);
          // Mirror of the left lane: the front note counts down toward rightHitX, and a miss sets
          // bit 0x80 of rightGrade.
          if (rightFrontY > FLOOR_Y + 10) {
            handleMiss();
            rightGrade = 128;
            rightGradeTimer = 8;
            score -= 2;
            removeFrontNote((byte)1);
            streak = 0;
            break;
          }
        }
        Thread.yield();
        handleInput();
      } while (!checkRightHit());
    }
    // The best streak is updated once per call, after both sides are judged.
    bestStreak = (streak > bestStreak) ? streak : bestStreak;
  }
}
