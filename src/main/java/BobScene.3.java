public class BobScene {
    GameCanvas game;
    private byte introShown;
    private int hitFlags;
    private byte angle;
    private byte hits;
    private boolean blinkReady;
    private byte lineIndex;
    private int slotX;
    private int slotY;
    private short barX;
    private short barY;
    private byte direction2;
    private int blinkTimer;
    private byte startPhase;
    int hopTimer;
    int anchorX;
    int bottomY;
    byte choiceIndex;
    int happiness;
    int[] itemX = new int[50];
    int needleX;
    int delay;
    int jitterTarget;
    int currentItem;
    private static final short ANCHOR_X = (short) GameCanvas.centerX;
    private static final short ANCHOR_Y = (short) (GameCanvas.baseY3 + 20);
    private boolean musicStarted;
    private short carrotX;
    private short carrotY;
    private short driftX;
    private short driftY;
    private short faceX;
    private short faceY;
    private short ballX;
    private short ballY;
    private boolean answerReady;
    private static final short FLOOR_Y = (short) (GameCanvas.screenHeight - 8);
    private int cooldownA;
    private int cooldown2;
    private short[] points;
    private short rightMisses;
    private short leftMisses;
    private short streak;
    private short bestStreak;
    private byte leftCount;
    private byte rightCount;
    private byte angryTimer;
    private byte hintB;
    private byte cooldown;
    private byte cryTimer;
    private byte bonus;
    private int score;
    private byte confuseTimer;
    int iconX;
    int iconY;
    int counter;
    int voiceRoll;
    boolean active2;
    int[][] layout;
    int[] pathStack;
    int[] moveHistory;
    int count;
    boolean goodTone;
    int lastKey;
    int frameIndex;
    int depthLevel;
    int choice;
    boolean finished;
    byte menuIndex;
    static byte[] initialGrid;
    byte[] cells2;
    static boolean loaded;
    public byte mode;
    public short currentRow;
    byte currentNote;
    byte[] buffer = null;

    void tick() {
        switch (GameCanvas.gameState) {
            case 20:
                switch (GameCanvas.subState) {
                    case 0:
                        // A `--timer < 0` test lets a timer of N last N+1 ticks. For example, 10
                        // gives 11 ticks before sub-state 1.
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        }
                        break;
                    case 1:
                        if (--GameCanvas.stateTimer < 0) {
                            // Nothing in tick() leaves this sub-state. The timer only wraps back
                            // to 99 so it keeps cycling.
                            GameCanvas.stateTimer = 99;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        // Sub-states 2 to 4 share this ending. addEnergy reads happiness before
                        // restartRound runs. enterState(3) and enterState(4) zero happiness, so
                        // those endings add nothing.
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.initialized = false;
                            game.addEnergy(happiness);
                            restartRound();
                        }
                        break;
                    case 5:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.subState = 0;
                            // Every exit from these scenes pops exactly one int before
                            // changeScreen. This one discards it, while the others store it in
                            // cursor2.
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
                            GameCanvas.pendingFood = 0;
                            GameCanvas.actionType = 0;
                            GameCanvas.cursor2 = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                            break;
                        case 3:
                            advanceItem();
                            break;
                        case 4:
                            // The needle steps left by delay. delay is animCount + 2, so an
                            // animCount of 3 moves it 5.
                            needleX += delay * -1;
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
                        if (hopTimer > 0) {
                            hopTimer--;
                        }
                        // The blink counts down only while introShown is 2. hitFlags is cleared on
                        // every tick it runs, so no hit flags outlast a blink tick.
                        if (blinkTimer > 0 && introShown == 2) {
                            blinkTimer--;
                            hitFlags = 0;
                        }
                        break;
                    case 2:
                        // An `== 0` test fires after exactly N ticks, so this needs a positive
                        // start. enterState(2) sets 20.
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.cursor2 = GameCanvas.popInt();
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
                        // update() runs on every sub-state-1 tick for as long as musicStarted
                        // stays false.
                        if (!musicStarted) {
                            update();
                        }
                        break;
                    case 2:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        } else if (GameCanvas.stateTimer == 10) {
                            if (answerReady) {
                                enterState((byte)3);
                            } else {
                                this.game.soundPlayer.play("/snd/feelsneer.mid", false);
                            }
                        }
                        break;
                    case 3:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.cursor2 = GameCanvas.popInt();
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
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.menuSub = 0;
                            GameCanvas.cursor2 = GameCanvas.popInt();
                            this.game.changeScreen((byte)11);
                        } else if (GameCanvas.stateTimer == 10) {
                            // enterState(2) sets 20, so the sound plays on the 10th tick and the
                            // screen changes after the 21st.
                            this.game.soundPlayer.play("/snd/feelcry.mid", false);
                        }
                        break;
                    case 3:
                        if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.setScreenSize(GameCanvas.posX + 10, GameCanvas.posY);
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        } else if (GameCanvas.stateTimer == 16) {
                            // At timer 16, the 4th tick after entry, the view is shifted 10 left
                            // and the slot is placed. The expiry call above passes posX + 10, the
                            // reverse of this shift.
                            GameCanvas.setScreenSize(GameCanvas.posX - 10, GameCanvas.posY);
                            slotX = GameCanvas.posX - 6;
                            slotY = GameCanvas.screenHeight - 33;
                        }
                        break;
                    case 4:
                        if (--GameCanvas.stateTimer == 0) {
                            // hits goes up by one on each entry to sub-state 4 and is zeroed in
                            // enterState(0). The fifth entry ends the scene through sub-state 2.
                            // The test is exact equality.
                            if (hits == 5) {
                                this.game.soundPlayer.play("/snd/feelcry.mid", false);
                                enterState((byte)2);
                            } else {
                                enterState((byte)1);
                            }
                        } else if (GameCanvas.stateTimer == 18) {
                            // Timer 18 is the second tick after enterState(4) sets 20.
                            slotX = GameCanvas.posX + 8;
                            slotY = GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] / 2;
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
                    this.game.addEnergy(PnConfig.pnValueS);
                    GameCanvas.cursor2 = GameCanvas.popInt();
                    // The maze arrays are released before the screen change. System.gc() is only a
                    // request to the VM.
                    layout = (int[][])null;
                    pathStack = null;
                    moveHistory = null;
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
                        // enterState(1) sets 100, so this `== 0` test reloads the timer every 100
                        // ticks.
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 100;
                        }
                        if (blinkTimer > 0) {
                            blinkTimer--;
                        }
                        break;
                    case 2:
                        if (GameCanvas.stateTimer == 0) {
                            enterState((byte)3);
                        }
                        break;
                    case 3:
                        if (GameCanvas.stateTimer == 0) {
                            this.game.addEnergy(PnConfig.pnValueS);
                            GameCanvas.cursor2 = GameCanvas.popInt();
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
                        // The choices are randomised again on every sub-state-1 tick, before the
                        // timers below are updated.
                        randomizeChoices();
                        if (--GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 99;
                        }
                        // Each timer is decremented only while positive. On the tick it reaches 0,
                        // it clears its own cooldown and answerReady.
                        if (hintB > 0 && --hintB == 0) {
                            cooldown2 = 0;
                            answerReady = false;
                        }
                        if (angryTimer > 0 && --angryTimer == 0) {
                            cooldownA = 0;
                            answerReady = false;
                        }
                        // The cooldown and cry timers stop at 0 rather than going negative.
                        if (cooldown > 0) {
                            cooldown--;
                        }
                        if (cryTimer > 0) {
                            cryTimer--;
                        }
                        // Once started, confuseTimer never rests at 0. It reloads to 100 on expiry
                        // and cycles from then on.
                        if (confuseTimer > 0 && --confuseTimer == 0) {
                            confuseTimer = 100;
                        }
                        break;
                    case 2:
                        if (GameCanvas.stateTimer == 0) {
                            this.game.soundPlayer.stop();
                            enterState((byte)3);
                        }
                        break;
                    case 3:
                        if (GameCanvas.stateTimer == 0) {
                            this.game.addEnergy(PnConfig.pnValueS);
                            GameCanvas.cursor2 = GameCanvas.popInt();
                            this.game.changeScreen((byte)21);
                        }
                        break;
                }
                break;
            case 33:
                if (GameCanvas.subState == 3) {
                    if (--GameCanvas.stateTimer < 0) {
                        GameCanvas.stateTimer = 0;
                        enterState((byte)4);
                    }
                } else if (GameCanvas.subState == 4) {
                    if (GameCanvas.stateTimer == 0) {
                        // Integer division applies here, so a pnValueS of 10 awards 3.
                        this.game.addEnergy(PnConfig.pnValueS / 3);
                        GameCanvas.cursor2 = GameCanvas.popInt();
                        this.game.changeScreen((byte)21);
                    }
                } else if (--GameCanvas.stateTimer < 0) {
                    GameCanvas.stateTimer = 0;
                }
                break;
            case 34:
                switch (GameCanvas.subState) {
                    case 0:
                        // With fewer than 1000 coins, resetStage() is called on every tick and the
                        // timer is never counted down.
                        if (GameCanvas.coins < 1000) {
                            GameCanvas.resetStage();
                        } else if (--GameCanvas.stateTimer < 0) {
                            GameCanvas.stateTimer = 0;
                            enterState((byte)1);
                        }
                        break;
                    case 6:
                        if (GameCanvas.stateTimer == 0) {
                            if (this.choice == 0) {
                                // arraycopy needs initialGrid to be non-null and at least
                                // cells2.length long. The grid keeps its own copy, while
                                // levelData[0] below holds the cells2 array itself.
                                System.arraycopy(this.cells2, 0, BobScene.initialGrid, 0, this.cells2.length);
                                // The level list is replaced by a single entry. levelIds,
                                // levelNames, levelKeys, messageTexts and levelData are all length
                                // 1, and levelListSize is set to match.
                                GameCanvas.levelIds = new int[1];
                                GameCanvas.levelIds[0] = GameCanvas.levelCount;
                                GameCanvas.levelNames = new String[1];
                                GameCanvas.levelNames[0] = GameCanvas.footerText2;
                                GameCanvas.levelKeys = new char[1];
                                GameCanvas.levelKeys[0] = GameCanvas.keyLabelA;
                                GameCanvas.messageTexts = new String[1];
                                GameCanvas.messageTexts[0] = this.game.formatDate();
                                GameCanvas.levelData = new byte[1][];
                                GameCanvas.levelData[0] = this.cells2;
                                GameCanvas.levelListSize = 1;
                                BobScene.loaded = true;
                                for (int j = 0; j < this.cells2.length; ++j) {
                                }
                                GameCanvas.saveManager.saveLevelList();
                                // The 1000 coins charged here are the same threshold that
                                // sub-state 0 checks before letting the scene start.
                                GameCanvas.coins -= 1000;
                                GameCanvas.bonusTimer = 600;
                                this.enterState((byte)9);
                            }
                            else if (this.choice == 1) {
                                this.enterState((byte)3);
                            }
                        }
                        break;
                    case 7:
                        if (GameCanvas.stateTimer == 0) {
                            GameCanvas.stateTimer = 0;
                            if (this.choice == 0) {
                                // Only choice 0 clears the grid. Both choices continue to
                                // sub-state 4.
                                this.clearGrid();
                                GameCanvas.initialized = false;
                                this.enterState((byte)4);
                            }
                            else if (this.choice == 1) {
                                this.enterState((byte)4);
                            }
                        }
                        break;
                    case 8:
                    case 9:
                        if (GameCanvas.stateTimer == 0) {
                            // Dropping cells2 here leaves levelData[0] still referring to the
                            // array stored on the purchase path.
                            this.cells2 = null;
                            GameCanvas.cursor2 = GameCanvas.popInt();
                            this.game.changeScreen((byte)21);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets up newState for the scene selected by gameState, then stores it in subState. Code
     * inside the cases still sees the previous subState. The timers set here are the ones tick()
     * counts down.
     */
    void enterState(byte newState) {
        switch (GameCanvas.gameState) {
            case 20:
                // This runs on every entry into scene 20. bottomY is computed from posY just after
                // the reposition.
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.baseY3 + 15);
                bottomY = GameCanvas.posY + 18;
                switch (newState) {
                    case 0:
                        GameCanvas.stateTimer = 10;
                        anchorX = GameCanvas.anchorStart;
                        happiness = 0;
                        initMaze(GameCanvas.animCount);
                        choiceIndex = -1;
                        break;
                    case 1:
                        GameCanvas.initialized = false;
                        break;
                    case 2:
                        GameCanvas.initialized = false;
                        // Bands are 90 and up for line 0, 70 to 89 for line 1, 50 to 69 for line
                        // 2, 30 to 49 for line 3 and 1 to 29 for line 4. At 0 or below, lineIndex
                        // and the music are left as they were. Only the lowest band stops the
                        // current sound before playing.
                        if (happiness >= 90) {
                            lineIndex = 0;
                            this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        } else if (happiness >= 70) {
                            lineIndex = 1;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (happiness >= 50) {
                            lineIndex = 2;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (happiness >= 30) {
                            lineIndex = 3;
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        } else if (happiness > 0) {
                            lineIndex = 4;
                            this.game.soundPlayer.stop();
                            this.game.soundPlayer.play("/snd/feelnormal.mid", false);
                        }
                        GameCanvas.stateTimer = 30;
                        break;
                    case 3:
                        this.game.soundPlayer.stop();
                        this.game.soundPlayer.play("/snd/feelbad.mid", false);
                        happiness = 0;
                        GameCanvas.stateTimer = 10;
                        break;
                    case 4:
                        this.game.soundPlayer.stop();
                        this.game.soundPlayer.play("/snd/feelbad.mid", false);
                        happiness = 0;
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
                GameCanvas.pendingKey = 0;
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.baseY3 + 5);
                switch (newState) {
                    case 2:
                        GameCanvas.stateTimer = 30;
                        break;
                    case 3:
                        this.game.adjustHealth(PnConfig.pnCountD);
                        GameCanvas.stateTimer = 4;
                        lineIndex = (byte)NumberUtil.randomInt(0, winLines.length - 1);
                        break;
                    case 4:
                        GameCanvas.stateTimer = 10;
                        lineIndex = (byte)NumberUtil.randomInt(0, loseLines.length - 1);
                        break;
                    case 0:
                        int base = 0;
                        GameCanvas.stateTimer = 20;
                        // currentItem is eventShort - 1 and indexes itemX, which has 50 slots.
                        // eventShort must be from 1 to 50.
                        for (int baseItem = 0; baseItem < GameCanvas.eventShort; ++baseItem) {
                            placeItem(baseItem);
                        }
                        currentItem = GameCanvas.eventShort - 1;
                        needleX = itemX[currentItem];
                        // The jitter target lies within 7 of the starting needle position on
                        // either side.
                        jitterTarget = needleX + NumberUtil.randomInt(-7, 7);
                        delay = GameCanvas.animCount + 2;
                        GameCanvas.hintVisible = false;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                GameCanvas.flipped = false;
                break;
            case 23:
                hitFlags = 0;
                GameCanvas.pendingKey = 0;
                switch (newState) {
                    case 0:
                        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.screenHeight - 40);
                        GameCanvas.stateTimer = 0;
                        startPhase = 2;
                        introShown = 2;
                        barX = (short)(GameCanvas.screenWidth - 25);
                        barY = (short)(GameCanvas.baseY3 - 12);
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 100;
                        break;
                    case 2:
                        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.screenHeight - 40);
                        this.game.adjustHealth(100);
                        GameCanvas.stateTimer = 20;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 24:
                GameCanvas.setScreenSize(BobScene.ANCHOR_X, BobScene.ANCHOR_Y + 16);
                switch (newState) {
                    case 0:
                        ballX = BobScene.ANCHOR_X;
                        ballY = BobScene.ANCHOR_Y;
                        driftX = (short)NumberUtil.randomInt(BobScene.ANCHOR_X - 40, BobScene.ANCHOR_Y + 40);
                        // driftY is chosen within 40 of ANCHOR_Y on either side.
                        driftY = (short)NumberUtil.randomInt(BobScene.ANCHOR_Y - 40, BobScene.ANCHOR_Y + 40);
                        updateBall();
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 2:
                        updateMood();
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        GameCanvas.stateTimer = 25;
                        // The face is drawn 5 right of and 4 above the carrot.
                        faceX = (short)(carrotX + 5);
                        faceY = (short)(carrotY - 4);
                        break;
                    case 3:
                        this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        GameCanvas.menuSub = 0;
                        GameCanvas.coinValue = 0;
                        GameCanvas.stateTimer = 20;
                        break;
                }
                GameCanvas.initialized = false;
                GameCanvas.subState = newState;
                break;
            case 25:
                hitFlags = 0;
                GameCanvas.pendingKey = 0;
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 0:
                        GameCanvas.initialized = false;
                        GameCanvas.initialized = false;
                        GameCanvas.stateTimer = 0;
                        introShown = 2;
                        blinkReady = true;
                        angle = 0;
                        hits = 0;
                        GameCanvas.stateTimer = 10;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 2:
                        GameCanvas.initialized = false;
                        this.game.adjustHealth(PnConfig.pnOffsetV);
                        GameCanvas.stateTimer = 20;
                        break;
                    case 3:
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        GameCanvas.stateTimer = 20;
                        slotX = GameCanvas.posX + 15;
                        slotY = GameCanvas.posY - 10;
                        break;
                    case 4:
                        GameCanvas.initialized = false;
                        ++hits;
                        GameCanvas.stateTimer = 20;
                        angle = 18;
                        lineIndex = (byte)NumberUtil.randomInt(0, 4);
                        slotX = GameCanvas.posX + 13;
                        // slotY sits the current body sprite's height above posY, lowered by 12.
                        slotY = GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] + 12;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.flipped = false;
                break;
            case 30:
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 20);
                switch (newState) {
                    case 0:
                        GfxUtil.resetBounds();
                        goodTone = false;
                        // The order matters: the maze is initialised, carved, then solved.
                        // pathStack is dropped only after solveFrom has finished with it.
                        initMaze(20);
                        carveMaze();
                        solveFrom((byte)2);
                        pathStack = null;
                        System.gc();
                        GameCanvas.stateTimer = 20;
                        break;
                    case 2:
                        GfxUtil.resetBounds();
                        GameCanvas.stateTimer = 1;
                        active2 = true;
                        if (goodTone) {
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
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 0:
                        GameCanvas.stateTimer = 0;
                        currentNote = -1;
                        this.loadSong();
                        score = 0;
                        streak = 0;
                        hits = 0;
                        bestStreak = 0;
                        currentRow = 1;
                        GameCanvas.stateTimer = 10;
                        GameCanvas.initialized = false;
                        break;
                    case 1:
                        GameCanvas.stateTimer = 100;
                        break;
                    case 2:
                        this.game.soundPlayer.stop();
                        // 5 points per hit, -2 per miss, plus the best streak
                        score = hits * 5 + (buffer.length - hits) * -2 + bestStreak;
                        active2 = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 3:
                        // The same score goes to both health and the tenth-score total, and it may
                        // be negative.
                        this.game.adjustHealth(score);
                        PnConfig.addScoreTenth(score);
                        this.game.soundPlayer.play((score < 0) ? "/snd/feelbad.mid" : "/snd/feelgood.mid", false);
                        active2 = true;
                        GameCanvas.stateTimer = 1;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 32:
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 30);
                switch (newState) {
                    case 1:
                        GameCanvas.stateTimer = 0;
                        break;
                    case 0:
                        this.game.soundPlayer.stop();
                        leftCount = 0;
                        rightCount = 0;
                        // Both miss markers start at FLOOR_Y, which is 8 pixels above the screen
                        // bottom.
                        rightMisses = leftMisses = BobScene.FLOOR_Y;
                        hintB = 0;
                        angryTimer = 0;
                        cooldown = 0;
                        streak = 0;
                        bestStreak = 0;
                        score = 0;
                        bestStreak = 0;
                        hits = 0;
                        GameCanvas.stateTimer = 10;
                        // Direction starts at random as 2 or -2.
                        direction2 = (byte)((NumberUtil.randomInt(0, 1) == 0) ? 2 : -2);
                        bonus = 50;
                        break;
                    case 2:
                        // bestStreak is added each time sub-state 2 is entered. Sub-state 3 then
                        // applies the total.
                        score += bestStreak;
                        active2 = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 3:
                        active2 = true;
                        GameCanvas.stateTimer = 1;
                        this.game.adjustHealth(score);
                        PnConfig.addScoreTenth(score);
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
                        GameCanvas.setScreenSize(30, GameCanvas.screenHeight - 1);
                        iconX = GameCanvas.centerX;
                        iconY = GameCanvas.centerY - 35;
                        GameCanvas.stateTimer = 30;
                        GameCanvas.pendingKey = 0;
                        break;
                    case 2:
                        // voiceRoll comes from enterState(0). An even roll plays voice 3, and an
                        // odd roll plays the ridicule tune.
                        if (voiceRoll % 2 == 0) {
                            this.game.soundPlayer.play(SoundPlayer.voiceSoundPaths[3], false);
                        }
                        else {
                            this.game.soundPlayer.play("/snd/ridicule.mid", false);
                        }
                        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 10);
                        // The position is recorded after the reposition, so lastStage and prevPosY
                        // hold the centred spot.
                        GameCanvas.lastStage = GameCanvas.posX;
                        GameCanvas.prevPosY = GameCanvas.posY;
                        break;
                    case 3:
                        this.game.addScore(PnConfig.pnRateL);
                        GameCanvas.stateTimer = 20;
                        this.game.soundPlayer.play("/snd/feelgood.mid", false);
                        break;
                    case 4:
                        active2 = true;
                        GameCanvas.stateTimer = 1;
                        break;
                    case 0:
                        active2 = true;
                        GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.centerY + 10);
                        counter = 0;
                        voiceRoll = NumberUtil.randomInt(1, 4);
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
            case 34:
                GameCanvas.setScreenSize(GameCanvas.centerX, GameCanvas.baseY3 + 5);
                switch (newState) {
                    case 0:
                        this.menuIndex = -1;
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
                        GameCanvas.dialogOpen = true;
                        GameCanvas.initialized = false;
                        break;
                    case 4:
                        GameCanvas.dialogOpen = true;
                        GameCanvas.initialized = false;
                        break;
                    case 6:
                        // choice is preset for each dialog. tick() acts on whatever value it holds
                        // when the timer reaches 0.
                        this.choice = 0;
                        GameCanvas.stateTimer = 1;
                        GameCanvas.dialogOpen = true;
                        break;
                    case 7:
                        this.choice = 1;
                        GameCanvas.stateTimer = 1;
                        GameCanvas.dialogOpen = true;
                        break;
                    case 8:
                        GameCanvas.stateTimer = 1;
                        this.choice = 0;
                        GameCanvas.dialogOpen = true;
                        break;
                    case 9:
                        // The purchase reward of pnLimitU is applied to health and to the
                        // tenth-score total.
                        this.game.adjustHealth(PnConfig.pnLimitU);
                        PnConfig.addScoreTenth(PnConfig.pnLimitU);
                        GameCanvas.stateTimer = 1;
                        this.choice = 0;
                        GameCanvas.dialogOpen = true;
                        break;
                }
                GameCanvas.subState = newState;
                GameCanvas.initialized = false;
                break;
        }
    }

}
