import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Clock and score bookkeeping, game-state and menu handling, and the splash, loading and
// title screens. The members below are used here and declared elsewhere in this class.
//   void clearInput()
//   void checkSleep()
//   void tickGame()
//   void tickPlay()
//   private void integratePosition()
//   private void checkArrived()
//   void drawTopBar(Graphics graphics)
//   void drawStatusBars(Graphics graphics)
//   void drawPlayerSprite(Graphics graphics)
//   void persistData()
//   void setGameState(byte state)
//   static void sleepMillis(long millis)
//   static void pushInt(int value)
//   static int popInt()
//   public Image bufferFor(Graphics graphics)
//   public static long nowMillis()
//   drawTextBox(Graphics, String, int, int, int, int, int, int)
//   drawFrame(Graphics, int, int, int, int, byte, int, boolean, boolean)
public class GameCanvas extends FullCanvas implements Runnable {
    static int boxWidth;

    static int centerX;

    static int centerY;

    static int boxRight;

    static int baseY2, screenWidth;

    static int screenHeight;

    static int[] animFrames;
    static int[] angryHeadFrames;
    static int[] animSpeeds;

    boolean musicToggle;

    static int stateTimer;

    static int cycleTimer;

    static int animTick;

    static int cursor2;

    static int loadProgress;

    static int arrowOffset;

    static boolean initialized;

    static boolean needRedraw;

    static byte hungerLevel;

    static boolean inGameFlag;

    static byte gameState;

    static byte subState;

    static boolean flipped;

    Graphics backBuffer;

    static int cameraOffset;

    static int holdTime;
    static byte difficulty;
    static int coins;
    static int pendingFood;
    static int lifeValue;
    static int coinValue;
    static int energyValue;
    static int bonusValue;
    static int levelValue;
    static int posX;
    static int posY;
    static long lastClockTick;
    static String[] labelsA;
    static String[] itemDescriptions;
    static String[] helpTexts;
    static String[] buttonTexts;
    static char[] charBuffer;
    static String[] messageTexts;
    static int[] statBuffer;
    static int sampleCount;
    static int periodScore;
    static int totalScore;
    static short eventShort;
    static byte actionType;
    static byte menuSub;
    static byte animCount;
    static byte animSpeed;
    static boolean needsRefresh;
    // Time registers: [0]=hour, [1]=minute, [2]=second.
    static int[] clock;
    static int[] clockSaved;
    static short[] itemX;
    static short[] curveTable;
    static int[] frameIndices;
    static int levelCount;
    static int counter2;
    static Image menuImages2[];

    static Image bgImages[];

    static Image uiImages[];

    static Image buttonImages[];

    static Image backgroundImages[];

    static Image progressImage;

    static Image altHeaderImage;

    GameTimer renderer;

    ImageLoader imageLoader;

    SoundPlayer soundPlayer;

    ItemList controller;

    Feel feelHandler;

    Date date;

    Calendar calendar;

    static SaveStore saveManager;

    static StringBuffer textBuffer;

    static boolean paused;

    private int lastTick;

    int splashStep;

    Image logoA;

    Image companyImage;

    Image cursorImage;

    Image boxImage;

    private int digestE;

    /**
     * Saves the previous hour, minute and second into clockSaved, then loads the current time of
     * day into values. lastClockTick ends as the second within the day, 0 to 86399, which is the
     * base advanceClock measures from.
     */
    void readClock(int[] values) {
        long spareTime = 0L;
        clockSaved[0] = values[0];
        clockSaved[1] = values[1];
        clockSaved[2] = values[2];
        Object spareRef = null;

        long spareTime2 = 0L;
        Object spareRef2 = null;

        lastClockTick = nowMillis();
        date.setTime(lastClockTick);
        calendar.setTime(date);
        values[0] = calendar.get(Calendar.HOUR_OF_DAY);
        values[1] = calendar.get(Calendar.MINUTE);
        values[2] = calendar.get(Calendar.SECOND);
        Object spareRef3 = null;

        long spareTime3 = 0L;
        Object spareRef4 = null;

        lastClockTick = (nowMillis() / 1000L) % 86400L;
    }

    /**
     * Runs only in game states 10 and above. clock is copied to clockSaved first; updateGame
     * relies on clock[1] differing from clockSaved[1] to detect a new minute.
     */
    void advanceClock() {
        if (gameState < 10)
            return;
        clockSaved[2] = clock[2];
        clockSaved[1] = clock[1];
        clockSaved[0] = clock[0];
        long spareTime = 0L;
        Object spareRef = null;
        long spareTime2 = 0L;
        Object spareRef2 = null;
        long currentSecond = (nowMillis() / 1000L) % 86400L;
        // abs keeps elapsed non-negative.
        long elapsed = Math.abs(currentSecond - lastClockTick);
        if (elapsed > 0L) {
            clock[2] += (int) elapsed;

            // At most one minute is carried per call. Example: 09:59:58 plus 5 seconds gives 63
            // seconds, so minute 60 rolls to hour 10, minute 0, second 3.
            if (clock[2] >= 60) {
                clock[1]++; // accumulate minutes

                if (clock[1] >= 60) {
                    clock[0]++;
                    // The hour wraps from 23 to 0; the minute resets only when the hour advances.
                    if (clock[0] == 24)
                        clock[0] = 0;
                    clock[1] = 0;
                }
                clock[2] -= 60;
            }
        }
        lastClockTick = currentSecond;
    }

    /**
     * Builds two-digit year, month and day in the shared textBuffer, which is cleared each call.
     * Calendar.MONTH is zero-based, hence +1.
     */
    String formatDate() {
        Date date = this.date;
        Object spareRef = null;

        long spareTime = 0L;
        Object spareRef2 = null;

        date.setTime(nowMillis());
        calendar.setTime(this.date);
        textBuffer.setLength(0);
        return textBuffer.append(ImageLoader.padNumber(calendar.get(Calendar.YEAR) % 100))
                .append(ImageLoader.padNumber(calendar.get(Calendar.MONTH) + 1))
                .append(ImageLoader.padNumber(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * A gain on negative energy replaces it rather than adding, so the value jumps straight to
     * delta. A loss is added to pendingFood only while energy was still non-negative. Energy is
     * floored at pnOffsetH.
     */
    void addEnergy(int delta) {
        if (delta > 0) {
            if (energyValue >= 0) {
                energyValue += delta;
            } else {
                energyValue = delta;
            }
        } else {
            if (energyValue >= 0) {
                pendingFood -= delta;
            }
            energyValue += delta;
        }

        // Only whole tens count: delta 25 gives tens 2 and +158 bonus, and delta 9 gives none.
        int tens = delta / 10;
        if (delta > 0) {
            bonusValue += 79 * tens;
            if (bonusValue > PnConfig.pnLimit) {
                bonusValue = PnConfig.pnLimit;
            }
        }

        if (energyValue < PnConfig.pnOffsetH) {
            energyValue = PnConfig.pnOffsetH;
        }
    }

    /**
     * Same gain rule as addEnergy, applied to coinValue, which is then clamped to pnOffsetN..1.5 *
     * pnStep. Example: pnStep 100 caps it at 150.
     */
    void adjustHealth(int delta) {
        if (delta > 0) {
            if (coinValue >= 0) {
                coinValue += delta;
            } else {
                coinValue = delta;
            }
        } else {
            coinValue += delta;
        }
        if (coinValue > PnConfig.pnStep + PnConfig.pnStep / 2) {
            coinValue = PnConfig.pnStep + PnConfig.pnStep / 2;
        }
        if (coinValue < PnConfig.pnOffsetN) {
            coinValue = PnConfig.pnOffsetN;
        }
    }

    void addScore(int amount) {
        coins += amount;
    }

    /**
     * lifeValue never goes below 0.
     */
    void addStress(int amount) {
        if ((lifeValue += amount) < 0) {
            lifeValue = 0;
        }
    }

    void updateLevel() {
        // The meter is only recomputed when lifeValue is above 280.
        if (lifeValue > 280) {
            // With pnLifeRange 1200 each quarter is 300. A lifeValue of 290 gives 1, and 650 gives
            // 3, which is capped to 2. Each rise in animSpeed applies pnOffsetO to health once.
            // arrowOffset keeps its last value while lifeValue is 280 or less.
            byte previousSpeed = animSpeed;
            // Capped to 2.
            arrowOffset = lifeValue / (PnConfig.pnLifeRange / 4) + 1;
            if (arrowOffset > 2) {
                arrowOffset = 2;
            }
            animSpeed = (byte) arrowOffset;
            if (animSpeed > previousSpeed) {
                adjustHealth(PnConfig.pnOffsetO);
            }
        } else {
            animSpeed = 0;
        }
    }

    /**
     * Only ever sets menuSub to 5; nothing here clears it.
     */
    private void checkCritical() {
        if (coinValue > PnConfig.pnValueY) {
            menuSub = 5;
        }
    }

    /**
     * difficulty = levelValue / pnTotal + 1, never below 1. Example: pnTotal 1440 and levelValue
     * 3000 give 3. A redraw is requested only when the value changes.
     */
    private void updateStage() {
        byte previousDifficulty = difficulty;
        if (levelValue > 0) {
            difficulty = (byte) (levelValue / PnConfig.pnTotal + 1);
        } else {
            difficulty = 1;
        }
        if (previousDifficulty != difficulty) {
            needRedraw = true;
        }
    }

    /**
     * Goes through addEnergy and adjustHealth so that their replace, clamp and bonus rules apply.
     */
    private void resetStats() {
        addEnergy(PnConfig.pnBaseA);
        adjustHealth(PnConfig.pnBaseB);
        needRedraw = true;

    }

    /**
     * Takes one sample per call. It counts samples with no items, with animSpeed 0 and with
     * menuSub not 1, and adds whole hundreds of positive energy and coin values. endPeriod
     * averages these over sampleCount.
     */
    private void recordStats() {
        int ratio = 0;

        if (eventShort == 0) {
            statBuffer[0]++;
        }
        if (animSpeed == 0) {
            statBuffer[1]++;
        }
        if (menuSub != 1) {
            statBuffer[2]++;
        }
        ratio = NumberUtil.safeDivide(energyValue, 100);
        if (ratio > 0) {
            statBuffer[3] = statBuffer[3] + ratio;
        }
        ratio = NumberUtil.safeDivide(coinValue, 100);
        if (ratio > 0) {
            statBuffer[4] = statBuffer[4] + ratio;
        }

        sampleCount++;
        cameraOffset++;
    }

    /**
     * Averages each counter over the samples taken since the last period, so a counter hit on
     * every sample adds its full weight: 1000 for slots 0 and 1, 2000 for slots 2 to 4. Slots 5
     * and 6 add a flat 500 per count. Example: 10 samples with statBuffer[0] = 5 gives 500 from
     * slot 0.
     */
    void endPeriod() {
        int scratch = 0;
        int scratch2 = 0;
        int total;
        if (sampleCount == 0) {
            total = 0;
        } else {
            total = (NumberUtil.safeDivide(statBuffer[0] * 1000, sampleCount))
                    + (NumberUtil.safeDivide(statBuffer[1] * 1000, sampleCount))
                    + (NumberUtil.safeDivide(statBuffer[2] * 2000, sampleCount))
                    + (NumberUtil.safeDivide(statBuffer[3] * 2000, sampleCount))
                    + (NumberUtil.safeDivide(statBuffer[4] * 2000, sampleCount)) + statBuffer[5] * 500
                    + statBuffer[6] * 500;
            int days = NumberUtil.safeDivide(levelValue, 1440);

            int scratch3 = 0;
            int timeBonus;
            if (days < 1) {
                timeBonus = 5000;
            } else if (days < 2) {
                timeBonus = 2500;
            } else if (days < 3) {
                timeBonus = 1500;
            } else if (days < 4) {
                timeBonus = 1200;
            } else {
                timeBonus = 1000;
            }
            periodScore += timeBonus;
        }

        // Every slot, including 5 and 6, starts from zero in the next period.
        for (int i = 0; i < statBuffer.length; i++) {
            statBuffer[i] = 0;
        }

        periodScore = total;
        // totalScore accumulates across periods, while periodScore keeps only the latest one.
        totalScore = totalScore + periodScore;
    }

    /**
     * Only active in play states 10, 11, 21 and 26. Each guard fires only when menuSub changes, so
     * state 73 is entered once per transition. If both the energy and coin limits are hit, the
     * later check wins and menuSub ends at 3.
     */
    private void checkThresholds() {
        if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
            if (menuSub != 1 && coinValue < PnConfig.pnOffsetE) {
                menuSub = 1;
            }
            if (menuSub != 2 && energyValue <= PnConfig.pnOffsetH) {
                menuSub = 2;
                setGameState((byte) 73);
            }
            if (menuSub != 3 && coinValue <= PnConfig.pnOffsetN) {
                menuSub = 3;
                setGameState((byte) 73);
            }
        }
    }

    /**
     * count = pendingFood / pnValueP, and it only ever grows eventShort. New items fill slots
     * eventShort..count-1, so itemX and curveTable need at least 10 entries. Example: pendingFood
     * 250, pnValueP 100 and eventShort 1 spawn one item.
     */
    private void spawnItems() {
        // At most 10 items; each newly spawned item adds pnOffsetM to coinValue.
        if (pendingFood > 0) {
            short count = (short) NumberUtil.safeDivide(pendingFood, PnConfig.pnValueP);
            if (count > eventShort) {
                if (count > 10) {
                    count = 10;
                }
                for (int i = 0; i < count - eventShort; i++) {
                    // Spawn positions stay 10 px inside the box horizontally and 30 px inside
                    // vertically.
                    itemX[eventShort + i] = (short) NumberUtil.randomInt(10, boxRight - 10);
                    curveTable[eventShort + i] = (short) NumberUtil.randomInt(30, baseY2 - 30);
                    coinValue += PnConfig.pnOffsetM;
                }
                eventShort = count;
            }
        }
    }

    /**
     * animCount picks which third of pnLimit bonusValue must pass before state 52. Example:
     * pnLimit 900 needs more than 300, then more than 600, then at least 900.
     */
    private void checkGoal() {
        if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
            switch (animCount) {
                case 0:
                    if (bonusValue > PnConfig.pnLimit / 3) {
                        setGameState((byte) 52);
                    }
                    break;
                case 1:
                    if (bonusValue > (PnConfig.pnLimit / 3) * 2) {
                        setGameState((byte) 52);
                    }
                    break;
                case 2:
                    if (bonusValue >= PnConfig.pnLimit) {
                        // endPeriod runs before the saves so totalScore already includes this
                        // period when it is persisted.
                        endPeriod();
                        saveManager.saveMainRecord();
                        persistData();
                        saveManager.saveBuffer();
                        setGameState((byte) 76);
                    }
                    break;
            }
        }
    }

    /**
     * Applies only in states 10 to 69. The minute hooks run once per minute change. tickPlay is
     * deferred until after the sleep and goal checks, and it also runs whenever needsRefresh was
     * set elsewhere.
     */
    private void updateGame() {
        if (gameState >= 10 && gameState < 70) {
            if (clock[1] != clockSaved[1]) {
                tickGame();
                PnConfig.applyBonusA();
                PnConfig.addCdBonus();
                PnConfig.addTrackedBonus();
                PnConfig.addBonusIfMode();
                needsRefresh = true;
            }
            checkSleep();
            checkGoal();
            if (needsRefresh) {
                tickPlay();
                needsRefresh = false;
            }
        }
    }

    /**
     * Play states move the player. States 20 to 33 drive the scene controller only while subState
     * is 1; in 31 and 32, spawning runs before the update.
     */
    private void updateScreen() {
        switch (gameState) {
            case 10:
            case 11:
            case 21:
            case 26:
                integratePosition();
                checkArrived();
                break;
            case 20:
                if (subState == 1) {
                    feelHandler.controller.runChoiceLoop();
                }
                break;
            case 22:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 23:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 24:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 25:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 30:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
            case 31:
                if (subState == 1) {
                    feelHandler.controller.updateSpawn();
                    feelHandler.controller.update();
                }
                break;
            case 32:
                if (subState == 1) {
                    feelHandler.controller.updateSpawn2();
                    feelHandler.controller.update();
                }
                break;
            case 33:
                if (subState == 1) {
                    feelHandler.controller.update();
                }
                break;
        }
    }

    private void handleMenu(byte command) {
        // Every command except 44 swaps the background music.
        if (command != 44) {
            if (musicToggle) {
                musicToggle = false;
                soundPlayer.play("/snd/bgm_etc.mid", true);
            } else {
                musicToggle = true;
                soundPlayer.play("/snd/bgm_play.mid", true);
            }
        }
        switch (command) {
            case 40:
                flipped = true;
                stateTimer = 1;
                cursor2 = 0;
                clearInput();
                setGameState((byte) 40);
                break;
            case 41:
                setGameState((byte) 41);
                break;
            case 42:
                flipped = true;
                cursor2 = 0;
                break;
            case 43:
                setGameState((byte) 43);
                break;
            case 44:
                soundPlayer.play("/snd/enter.mid", false);
                initialized = false;
                cursor2 = popInt();
                // Assigned directly rather than through setGameState.
                gameState = 11;
                break;
        }
        // Clearing initialized makes the next screen rebuild its first-frame setup.
        initialized = false;
    }

    /**
     * While menuSub is 5 or 1 most actions are refused. A refusal pops one value from the pushInt
     * stack, sets stateTimer to 20 and returns to state 11 with a nag sound. Actions 25 and 27 are
     * always allowed, and 24 is also allowed when menuSub is 1.
     */
    private void handleAction(byte action) {
        if (menuSub == 5 && action != 25 && action != 27) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 11;
            TalkPhrases.spareA = 3;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else if (menuSub == 1 && action != 25 && action != 24 && action != 27) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 11;
            TalkPhrases.spareA = 1;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);

        } else {
            switch (action) {
                case 20:
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.initRound2();
                    break;
                case 21: {
                    // The image groups 17 and 22 load only once, keyed on altHeaderImage still
                    // being null.
                    if (altHeaderImage == null) {
                        imageLoader.loadImages((byte) 17);
                        imageLoader.loadImages((byte) 22);
                    }
                    cursor2 = 0;
                    initialized = false;
                    inGameFlag = true;
                    soundPlayer.play("/snd/bgm_play.mid", true);

                    break;
                }
                case 22:
                    if (eventShort <= 0) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.spareA = 6;
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.openRound();
                    cursor2 = 0;
                    break;
                case 23:
                    if (animSpeed <= 0) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.spareA = 2;
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.initScene();
                    break;
                case 24:
                    if (menuSub != 1) {
                        popInt();
                        stateTimer = 20;
                        actionType = 5;
                        gameState = 11;
                        TalkPhrases.spareA = 5;
                        soundPlayer.play("/snd/feelnag.mid", false);
                        break;
                    }
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.start();
                    break;
                case 25:
                    PnConfig.incrementCounterFive();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.layout();
                    break;
                case 27:
                {
                    saveManager.saveMainRecord();
                    initialized = false;
                    cursor2 = 1;
                    stateTimer = 1;
                    flipped = true;
                    break;
                }
            }
        }
    }

    /**
     * Same refusal pattern as handleAction, but it returns to state 21 and only 35 gets through.
     * Commands 30 to 34 push cursor2 so that 35 can pop it back when returning to state 11.
     */
    private void handleCommand(byte command) {
        if (menuSub == 5 && command != 35) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 21;
            TalkPhrases.spareA = 3;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else if (menuSub == 1 && command != 35) {
            popInt();
            stateTimer = 20;
            actionType = 5;
            gameState = 21;
            TalkPhrases.spareA = 1;
            TalkPhrases.talkIndex = (byte) NumberUtil.randomInt(0, 4);
            soundPlayer.play("/snd/feelnag.mid", false);
        } else {
            switch (command) {
                case 30:
                    pushInt(cursor2);
                    addStress(PnConfig.pnValueC);
                    updateLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.setup();
                    cursor2 = 0;
                    break;
                case 31:
                    pushInt(cursor2);
                    addStress(PnConfig.pnValueC);
                    updateLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.initNotes();
                    break;
                case 32:
                    pushInt(cursor2);
                    addStress(PnConfig.pnValueC);
                    updateLevel();
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.startGame();
                    cursor2 = 0;
                    break;
                case 33:
                    pushInt(cursor2);
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.initRound();
                    uiImages[24] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_25.png");
                    addStress(PnConfig.pnValueC);
                    updateLevel();
                    break;
                case 34:
                    uiImages[24] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_25.png");
                    uiImages[40] = imageLoader.loadImageQuiet("/img/menu/if_com/if_com_41.png");
                    pushInt(cursor2);
                    feelHandler.controller = new BobScene(this);
                    feelHandler.controller.restart();
                    break;
                case 35:
                    soundPlayer.play("/snd/enter.mid", false);
                    inGameFlag = false;
                    cursor2 = popInt();
                    setGameState((byte) 11);
                    break;
            }
            initialized = false;
        }
    }

    /**
     * A failed image load leaves splashStep at 0, so the load is retried on the next frame.
     */
    private void drawSplash2(Graphics graphics) {
        // Steps through the logo screens, then caches the screen and moves to state 1.
        try {
            if (splashStep == 0) {
                logoA = Image.createImage("/logo/slogan.png");
                companyImage = Image.createImage("/logo/monternet.png");
                cursorImage = Image.createImage("/logo/logo.png");
                boxImage = Image.createImage("/logo/bbox50.png");
                sleepMillis(20L);
                splashStep++;
            }
            if (splashStep > 0 && splashStep < 25) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // (screenHeight - 112) / 2 centres a 72 px logo, a 20 px gap and a 20 px slogan.
                // Example: a height of 208 puts the logo at 48 and the slogan at 140.
                graphics.drawImage(companyImage, (screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2, 0);

                // The clip widens by 5 px per step, revealing the 120 px slogan over 24 steps.
                graphics.setClip((screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2 + 72 + 20, splashStep * 5,
                        20);
                graphics.drawImage(logoA, (screenWidth - 120) / 2, (screenHeight - 72 - 20 - 20) / 2 + 72 + 20, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                splashStep++;
            }
            if (splashStep > 24 && splashStep < 45) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(boxImage, 4, 18, 0);
                graphics.drawImage(cursorImage, screenWidth / 2, screenHeight / 2, 3);
                for (int row = 0; row < 10; row++) {
                    graphics.setColor(0x00FFFFFF);
                    // Band height shrinks from 10 to 0 over steps 25 to 44. Example: step 34
                    // leaves 5 px.
                    graphics.fillRect(0, screenHeight / 2 + row * 10 - 50, screenWidth,
                            10 - (splashStep - 24) / 2);
                }
                splashStep++;
            }
            // The logos are released before the screen is cached and the state changes. After step
            // 46 nothing here runs again.
            if (splashStep == 45) {
                logoA = companyImage = cursorImage = boxImage = null;
                System.gc();
                Thread.yield();
                initialized = true;
                GfxUtil.cacheBackground(bufferFor(graphics), 0, 0, screenWidth, screenHeight);
                splashStep++;
            }
            if (splashStep == 46) {
                setGameState((byte) 1);
                splashStep++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void drawLoading(Graphics graphics) {
        if (progressImage != null) {
            GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, screenHeight, 0x00FFFFFF);
            GfxUtil.setFullClip(graphics);
            GfxUtil.drawImageClipped(graphics, progressImage, centerX, centerY - 10, Graphics.HCENTER | Graphics.VCENTER);
            // Progress counts in sevenths of the image width. Example: loadProgress 3 with width
            // 120 gives 300 / 7 = 42, then 42 * 120 / 100 = 50 px.
            int barWidth = loadProgress * 100 / 7 * progressImage.getWidth() / 100;
            int barX = (screenWidth - progressImage.getWidth()) >> 1;
            GfxUtil.drawRectColored(graphics, barX, centerY + progressImage.getHeight() / 2 + 5, barWidth, 7, 0);
            GfxUtil.fillRectColored(graphics, barX + 1, centerY + progressImage.getHeight() / 2 + 5 + 1, barWidth - 2, 5,
                    0x008FD700);
        }
    }

    /**
     * The first frame after initialized is cleared draws the bars and caches the screen; later
     * frames restore that cache before the sprite.
     */
    void drawTransform(Graphics graphics) {
        if (!initialized) {
            drawTopBar(graphics);
            drawStatusBars(graphics);
            initialized = true;
            GfxUtil.cacheBackground(bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
            GfxUtil.resetBounds();
            initialized = true;
        } else {
            GfxUtil.drawBackground(graphics);
        }
        drawPlayerSprite(graphics);
        // The three lines cycle every 10 ticks, on ticks 0-2, 3-5 and 6-9.
        if (animTick % 10 < 3) {
            drawTextBox(graphics, "\u54c7~~\u8eab\u4f53\u53d8\u5927\u4e86!", 0, 0, 80, 0, 0, 0);
        } else if (animTick % 10 < 6) {
            drawTextBox(graphics, "\u54ce\u5440~~\u7b49\u4e00\u4f1a\u513f\u561b~", 0, 0, 80, 0, 0, 0);
        } else {
            drawTextBox(graphics, " \u5440\u5440\u5440! \u53d8\u5927\u4e86!\u53d8\u5927\u4e86!~", 0, 0, 80, 0, 0, 0);
        }
    }

    /**
     * The sky covers four bands. Example: height 208 gives bands of 39 and a 156 px sky. The logo
     * never sits above y 7, and screens under 176 px tall lift the pet 10 px.
     */
    void drawTitle(Graphics graphics) {
        int bandHeight = screenHeight / 7 + 10;
        int petY = centerY + 30;
        if (screenHeight < 176)
            petY = centerY + 30 - 10;
        int logoY = centerY - 80 < 7 ? 7 : centerY - 80;
        // The title music restarts only once per entry to this screen.
        if (!initialized) {
            soundPlayer.stop();
            soundPlayer.play("/snd/bgm_title.mid", true);
            GfxUtil.setClipRect(graphics, 0, 0, screenWidth, screenHeight);
            initialized = true;
        }
        GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, bandHeight * 4, 0x0049B6FF);
        GfxUtil.fillRectColored(graphics, 0, bandHeight * 4, screenWidth, screenHeight - bandHeight * 4, 0x00FFFFFF);
        for (int tileX = 0; tileX < screenWidth; tileX += backgroundImages[8].getWidth()) {
            GfxUtil.drawImageClipped(graphics, backgroundImages[8], tileX, bandHeight * 4, Graphics.BOTTOM | Graphics.LEFT);
        }
        // The pet alternates between frames 0-3 and 4-7 every 3 ticks, drawn as four quadrants
        // around centerX, petY.
        if (animTick % 6 < 3) {
            GfxUtil.drawImageClipped(graphics, backgroundImages[0], centerX, petY, Graphics.BOTTOM | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[1], centerX, petY, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[2], centerX, petY, Graphics.TOP | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[3], centerX, petY, Graphics.TOP | Graphics.LEFT);
        } else {
            GfxUtil.drawImageClipped(graphics, backgroundImages[4], centerX, petY, Graphics.BOTTOM | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[5], centerX, petY, Graphics.BOTTOM | Graphics.LEFT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[6], centerX, petY, Graphics.TOP | Graphics.RIGHT);
            GfxUtil.drawImageClipped(graphics, backgroundImages[7], centerX, petY, Graphics.TOP | Graphics.LEFT);
        }
        GfxUtil.drawImageClipped(graphics, backgroundImages[9], centerX, logoY, 1 | 16);
        if (animTick % 6 < 3) {
            GfxUtil.drawImageClipped(graphics, backgroundImages[10], centerX + 18, logoY - 5, 4 | 16);
        } else {
            GfxUtil.drawImageClipped(graphics, backgroundImages[10], centerX + 18 - 1, logoY - 5 - 1, 4 | 16);
        }
        drawFrame(graphics, centerX - 13, screenHeight - 18 - 6, 0, 0, (byte) 0, 2, flipped, false);
    }

}
