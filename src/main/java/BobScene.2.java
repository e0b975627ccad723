public class BobScene {
    GameCanvas game;
    private byte menuState;
    private byte hits;
    private byte optionIndex;
    int happiness;
    byte pokeState;
    private boolean syringeUsed;
    private short bestStreak;
    private byte rightRepeat;
    private byte leftRepeat;
    private boolean leftPressed;
    private boolean rightPressed;
    private byte beatsLeft;
    private int score;
    boolean active2;
    int[][] layout;
    int[] pathStack;
    int[] moveHistory;
    byte inputHold;
    byte displayMode;
    boolean atStart;
    int direction;
    byte colStep;
    byte lastRow;
    int choice;
    boolean active;
    int anchorIndex;
    int currentRow;
    byte authority;
    byte[] cells2;
    public byte mode;
    public short selectedFrame;
    public byte difficulty;
    byte[] cells = null;

    // Handles the pending key for the current mini-game state and then clears it.
    // Keys 35 and -8 leave the state, key 42 opens the menu.
    void handleInput() {
        // Zero means no key is waiting. Each listed state clears the key after handling it, but a
        // gameState not listed here leaves the key pending.
        if (GameCanvas.pendingKey != 0) {
            switch (GameCanvas.gameState) {
                case 20:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            if (GameCanvas.subState != 5) {
                                this.game.openMenu();
                            }
                        } else if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53) {
                            switch (GameCanvas.subState) {
                                case 0:
                                    GameCanvas.stateTimer = 0;
                                    enterState((byte) 1);
                                    break;
                                case 1:
                                    pokeState = 2;
                                    this.game.sound.play("/snd/poke.mid", false);
                                    GameCanvas.dialogDone = true;
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    // Rounds 2 to 4 all end the same way. The round's happiness is
                                    // added as energy, and initialized is cleared before
                                    // restartRound.
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.initialized = false;
                                    this.game.addEnergy(happiness);
                                    restartRound();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // The return screen is popped before changeScreen runs. Each way out of a
                        // state pops exactly one entry.
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 22:
                    if (GameCanvas.pendingKey != 35 && GameCanvas.pendingKey != -8) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openMenu();
                        } else if (GameCanvas.subState == 1 && (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53)) {
                            GameCanvas.dialogDone = true;
                        }
                    } else {
                        // The info images are released on exit, so they must be loaded again on
                        // the next visit.
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        GameCanvas.infoImages = null;
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 23:
                    {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                this.game.openMenu();
                            } else {
                                switch (GameCanvas.subState) {
                                    case 1:
                                        if (GameCanvas.pendingKey == -3) {
                                            // optionIndex stays within 0 to 2. Stepping left from
                                            // 0 gives 2, and stepping right from 2 gives 0.
                                            if (--optionIndex < 0) {
                                                optionIndex = 2;
                                            }
                                            break;
                                        }
                                        if (GameCanvas.pendingKey == -4) {
                                            if (++optionIndex == 3) {
                                                optionIndex = 0;
                                            }
                                            break;
                                        }
                                        // Keys 1 to 3 pick an option directly
                                        switch (GameCanvas.pendingKey) {
                                            case 49:
                                            case 50:
                                            case 51:
                                                // For example, key 50 minus 49 gives option 1.
                                                optionIndex = (byte) (GameCanvas.pendingKey - 49);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        {
                                            GameCanvas.stateTimer = 0;
                                            active2 = false;
                                            // Leaving from subState 2 skips the health change that
                                            // the exit keys apply.
                                            GameCanvas.returnScreen = GameCanvas.popInt();
                                            this.game.changeScreen((byte) 11);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        } else {
                            GameCanvas.returnScreen = GameCanvas.popInt();
                            GameCanvas.choiceImages = null;
                            // The exit keys change health by an amount built only from HEALTH_MAX,
                            // not from the chosen option.
                            this.game.adjustHealth(MathUtil.fraction(Game.HEALTH_MAX, 10));
                            this.game.changeScreen((byte) 11);
                        }
                        GameCanvas.pendingKey = 0;
                        break;
                    }
                case 24:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openMenu();
                        } else if (GameCanvas.pendingKey == 53 || GameCanvas.pendingKey == -5) {
                            if (GameCanvas.subState == 1) {
                                enterState((byte) 2);
                                syringeUsed = true;
                                this.game.sound.play("/snd/syringe.mid", false);
                            } else if (GameCanvas.subState == 3) {
                                GameCanvas.returnScreen = GameCanvas.popInt();
                                this.game.changeScreen((byte) 11);
                            }
                        }
                    } else {
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        GameCanvas.syringeImages = null;
                        this.game.changeScreen((byte) 11);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 25:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            this.game.openMenu();
                        } else if (GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == 53) {
                            switch (GameCanvas.subState) {
                                case 1:
                                    menuState = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        GameCanvas.menuImages = null;
                        // The second argument falls as hits rise: 6 at zero hits, 4 at two hits, 0
                        // at six.
                        this.game.adjustHealth(MathUtil.fraction(Game.CLEAN_MAX, 6 - hits));
                        // The timers are reset only when cleanliness ends below CLEAN_MIN.
                        if (GameCanvas.cleanliness < Game.CLEAN_MIN) {
                            GameCanvas.cleanTimer = 0;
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
                                this.game.openMenu();
                            }
                        } else if (GameCanvas.subState == 0) {
                            // In subState 0 any key other than the exit and menu keys starts the
                            // maze.
                            GameCanvas.stateTimer = 0;
                            enterState((byte) 1);
                        } else if (GameCanvas.subState == 1) {
                            switch (GameCanvas.pendingKey) {
                                case -7:
                                case -5:
                                case 53:
                                    // Confirm clears both the held direction and the displayed
                                    // one.
                                    inputHold = 0;
                                    displayMode = 0;
                                    atStart = true;
                                    break;
                                // The first direction press fills inputHold. While inputHold is
                                // nonzero, a further press sets displayMode instead. Keys -1 and
                                // 50 give 1, -4 and 54 give 2, -2 and 56 give 3, and -3 and 52
                                // give 4. atStart is set on every direction press.
                                case -4:
                                case 54:
                                    if (inputHold != 0) {
                                        displayMode = 2;
                                    } else {
                                        inputHold = 2;
                                        atStart = true;
                                    }
                                    atStart = true;
                                    break;
                                case -3:
                                case 52:
                                    if (inputHold != 0) {
                                        displayMode = 4;
                                    } else {
                                        inputHold = 4;
                                    }
                                    atStart = true;
                                    break;
                                case -2:
                                case 56:
                                    if (inputHold != 0) {
                                        displayMode = 3;
                                    } else {
                                        inputHold = 3;
                                        atStart = true;
                                    }
                                    atStart = true;
                                    break;
                                case -1:
                                case 50:
                                    if (inputHold != 0) {
                                        displayMode = 1;
                                    } else {
                                        inputHold = 1;
                                        atStart = true;
                                    }
                                    atStart = true;
                                    break;
                                default:
                                    break;
                            }
                        } else if (GameCanvas.subState == 2 && (GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == 53)) {
                            GameCanvas.stateTimer = 0;
                            active2 = false;
                        }
                    } else {
                        // Integer division truncates, so an ENERGY_MAX of 105 gives 10.
                        this.game.addEnergy(Game.ENERGY_MAX / 10);
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        layout = null;
                        pathStack = null;
                        moveHistory = null;
                        GameCanvas.mazeImages = null;
                        // The maze arrays and images are dropped before System.gc(), so they can
                        // be reclaimed before the next screen is shown.
                        System.gc();
                        // The maze and the minigames that follow go back to screen 21, while the
                        // earlier care states go to screen 11.
                        this.game.changeScreen((byte) 21);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 31:
                    {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                if (GameCanvas.subState != 2 && GameCanvas.subState != 3) {
                                    this.game.openMenu();
                                }
                            } else {
                                switch (GameCanvas.subState) {
                                    case 1:
                                        // selectedFrame cycles through 0 to 3. Keys -3 and -1 step
                                        // back, -4 and -2 step forward, and it wraps at both ends.
                                        if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -1) {
                                            if (GameCanvas.pendingKey != -4 && GameCanvas.pendingKey != -2) {
                                                switch (GameCanvas.pendingKey) {
                                                    // Keys 0, 2, 5 and 8 pick frames 3, 0, 1 and 2
                                                    // directly.
                                                    case 48:
                                                        selectedFrame = 3;
                                                        break;
                                                    case 50:
                                                        selectedFrame = 0;
                                                        break;
                                                    case 53:
                                                        selectedFrame = 1;
                                                        break;
                                                    case 56:
                                                        selectedFrame = 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            }
                                            if (++selectedFrame > 3) {
                                                selectedFrame = 0;
                                            }
                                            break;
                                        }
                                        if (--selectedFrame < 0) {
                                            selectedFrame = 3;
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        GameCanvas.stateTimer = 0;
                                        active2 = false;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // The argument is difficulty plus one, so a difficulty of 0 passes 1.
                            this.game.addEnergy(MathUtil.fraction(Game.ENERGY_MAX, difficulty + 1));
                            // Five points per hit, minus two per miss, plus the best streak
                            int reward = hits * 5 + (cells.length - hits) * -2 + bestStreak;
                            // A negative reward counts as 0 for both health and score. For
                            // example, 1 hit out of 10 with no streak gives 5 - 18 = -13, which is
                            // recorded as 0.
                            this.game.adjustHealth(reward < 0 ? 0 : reward);
                            Game.addScore(reward < 0 ? 0 : reward);
                            GameCanvas.returnScreen = GameCanvas.popInt();
                            GameCanvas.frameImages = null;
                            this.game.changeScreen((byte) 21);
                        }
                        GameCanvas.pendingKey = 0;
                        break;
                    }
                case 32:
                    if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                        if (GameCanvas.pendingKey == 42) {
                            if (GameCanvas.subState != 2 && GameCanvas.subState != 3) {
                                this.game.openMenu();
                            }
                        } else {
                            switch (GameCanvas.subState) {
                                case 1:
                                    // The left group is -3, 52 and 49, and the right group is -4,
                                    // 54 and 51. A press sets its side's flag and a repeat count
                                    // of 8. Other keys are ignored.
                                    if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != 52 && GameCanvas.pendingKey != 49) {
                                        if (GameCanvas.pendingKey != -4 && GameCanvas.pendingKey != 54 && GameCanvas.pendingKey != 51) {
                                            break;
                                        }
                                        rightPressed = true;
                                        rightRepeat = 8;
                                        break;
                                    }
                                    leftPressed = true;
                                    leftRepeat = 8;
                                    break;
                                case 2:
                                case 3:
                                    if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7 && GameCanvas.pendingKey != 53) {
                                        break;
                                    }
                                    GameCanvas.stateTimer = 0;
                                    active2 = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // score is passed on as it stands, with no clamp at zero.
                        this.game.addEnergy(MathUtil.fraction(Game.ENERGY_MAX, beatsLeft + 1));
                        this.game.adjustHealth(score);
                        Game.addScore(score);
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        GameCanvas.flowerImages = null;
                        this.game.changeScreen((byte) 21);
                        GameCanvas.pendingKey = 0;
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                case 33:
                    // In subState 0 nothing happens and the key is not cleared, so it stays
                    // pending until the state moves on.
                    if (GameCanvas.subState != 0) {
                        if (GameCanvas.pendingKey != -8 && GameCanvas.pendingKey != 35) {
                            if (GameCanvas.pendingKey == 42) {
                                this.game.openMenu();
                                GameCanvas.pendingKey = 0;
                                return;
                            }
                            // Confirm in subState 1 works only once initialized is set. It returns
                            // at once, so the switch below is skipped for this key.
                            if (GameCanvas.subState == 1 && GameCanvas.initialized && (GameCanvas.pendingKey == 53 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == -5)) {
                                GameCanvas.pendingKey = 0;
                                enterState((byte) 2);
                                return;
                            }
                        } else {
                            this.game.addEnergy(Game.ENERGY_MAX / 10);
                            GameCanvas.returnScreen = GameCanvas.popInt();
                            this.game.changeScreen((byte) 21);
                        }
                        // Any other key falls through to here, including the exit keys after
                        // changeScreen has run. subState 2 goes to 3, 3 goes to 4, and 4 resets
                        // stateTimer and clears active2.
                        switch (GameCanvas.subState) {
                            case 2:
                                enterState((byte) 3);
                                break;
                            case 3:
                                enterState((byte) 4);
                                break;
                            case 4:
                                GameCanvas.stateTimer = 0;
                                active2 = false;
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
                            this.game.openMenu();
                        } else if (GameCanvas.pendingKey == 48) {
                            if (GameCanvas.subState == 8) {
                                GameCanvas.initialized = false;
                            } else {
                                if (++GameCanvas.subState > 4) {
                                    GameCanvas.subState = 1;
                                }
                                enterState(GameCanvas.subState);
                            }
                        } else if (GameCanvas.subState == 1) {
                            if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7) {
                                if (GameCanvas.pendingKey == -3) {
                                    // colStep and lastRow hold the cursor move just made,
                                    // including the wrap jump. Moving left from column 0 lands on
                                    // 13 with colStep 13, and moving right from 13 lands on 0 with
                                    // colStep -13. Rows wrap within 0 to 11 the same way, with a
                                    // step of 11 or -11.
                                    colStep = -1;
                                    if (--anchorIndex < 0) {
                                        colStep = 13;
                                        anchorIndex = 13;
                                    }
                                } else if (GameCanvas.pendingKey == -4) {
                                    colStep = 1;
                                    if (++anchorIndex > 13) {
                                        colStep = -13;
                                        anchorIndex = 0;
                                    }
                                } else if (GameCanvas.pendingKey == -1) {
                                    lastRow = -1;
                                    if (--currentRow < 0) {
                                        lastRow = 11;
                                        currentRow = 11;
                                    }
                                } else if (GameCanvas.pendingKey == -2) {
                                    lastRow = 1;
                                    if (++currentRow > 11) {
                                        lastRow = -11;
                                        currentRow = 0;
                                    }
                                } else if (GameCanvas.pendingKey >= 49 && GameCanvas.pendingKey <= 57) {
                                    // Keys 1 to 9 choose authority 0 to 8.
                                    authority = (byte) (GameCanvas.pendingKey - 49);
                                }
                            } else {
                                // The grid is 14 cells wide; 7 marks an empty cell
                                if (cells2[anchorIndex + currentRow * 14] == authority) {
                                    cells2[anchorIndex + currentRow * 14] = 7;
                                } else {
                                    cells2[anchorIndex + currentRow * 14] = authority;
                                }
                                active = true;
                            }
                        } else if (GameCanvas.subState == 2) {
                            if (GameCanvas.pendingKey != -5 && GameCanvas.pendingKey != -7) {
                                if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != 52 && GameCanvas.pendingKey != -1 && GameCanvas.pendingKey != 50) {
                                    // In subState 2, authority cycles through 0 to 8 and wraps at
                                    // both ends. Confirm returns to the grid.
                                    if ((GameCanvas.pendingKey == -4 || GameCanvas.pendingKey == 54 || GameCanvas.pendingKey == -2 || GameCanvas.pendingKey == 56) && ++authority == 9) {
                                        authority = 0;
                                    }
                                } else if (--authority < 0) {
                                    authority = 8;
                                }
                            } else {
                                enterState((byte) 1);
                            }
                        } else if (GameCanvas.subState == 3) {
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    enterState((byte) 6);
                                }
                            } else {
                                // In subStates 3 and 4, left and right swap between the two
                                // directly, without going through enterState. Confirm enters 6
                                // from 3 and 7 from 4.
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
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.flipped = false;
                                }
                            } else {
                                // Subtracting from 1 toggles choice between 0 and 1. This holds
                                // only while choice is 0 or 1.
                                choice = 1 - choice;
                            }
                        } else if (GameCanvas.subState == 7) {
                            if (GameCanvas.pendingKey != -3 && GameCanvas.pendingKey != -4) {
                                if (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7) {
                                    GameCanvas.stateTimer = 0;
                                    GameCanvas.flipped = false;
                                }
                            } else {
                                choice = 1 - choice;
                            }
                        } else if ((GameCanvas.subState == 9 || GameCanvas.subState == 8) && (GameCanvas.pendingKey == -5 || GameCanvas.pendingKey == -7 || GameCanvas.pendingKey == 53)) {
                            GameCanvas.stateTimer = 0;
                            GameCanvas.flipped = false;
                        }
                    } else {
                        // cells2 is dropped on exit, so the grid must be allocated again before
                        // this state handles a confirm.
                        cells2 = null;
                        GameCanvas.returnScreen = GameCanvas.popInt();
                        this.game.changeScreen((byte) 21);
                    }
                    GameCanvas.pendingKey = 0;
                    break;
                default:
                    break;
            }
        }
    }
}
