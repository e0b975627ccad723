import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布 - 主渲染与游戏循环
public class GameCanvas extends FullCanvas implements Runnable {
    static final byte[] spriteWidths;
    static final byte[] spriteHeights;
    /**
     * intStack holds menu indexes and state numbers that pushInt, popInt and peekInt share across
     * states. Pushes and pops must pair up for back navigation to land on the right screen.
     */
    static int[] intTable;
    static int[] intStack;
    /**
     * Ranges from 0 to 4 and is changed only in options row 2.
     */
    static byte optionLevel;
    static int pendingKey;
    static int stateTimer;
    static int animTick;
    /**
     * The cursor for whichever menu is active. It is saved to the int stack on entering a child
     * state and restored on back.
     */
    static int cursor2;
    /**
     * columnIndex ranges from 0 to 3 and cursorRow from 0 to 2. Together they select one of 12
     * save slots.
     */
    static int columnIndex;
    static int cursorRow;

    // 启动初始化完成标志
    static boolean initialized;
    static boolean quitRequested;
    static byte gameMode2;
    static byte phase;
    static boolean inGameFlag;
    static byte gameState;
    /**
     * The menu state that opened the current child state, which state 55 reads when a page closes.
     */
    static byte previousState;
    static byte subState;
    static byte helpPage;
    static byte listPage;
    static byte maxScroll;
    static byte helpSection;
    static boolean flipped;
    static int posX;
    static int posY;
    static int lastStage;
    static int prevPosY;
    static int posXFine;
    static int posYFine;
    String[] textLines;
    static int offsetX;
    static int offsetY;
    static byte actionType;
    static byte actionStep;
    static byte bodyIndex;
    static short[] shortTable;
    static String titleText2;
    static String titleText;
    static String footerText2;
    static String footerTextAlt;
    static char keyLabelA;
    static char downKeyMark;

    // 存档-状态数据
    static byte[] saveData;
    static byte moodLevel;
    static byte toggleOption;
    static Image[] frameImages;
    static Image[] spriteImages;
    static Image[] menuImages;
    static Image[] iconImages;
    static Image[] slotImages;
    static Image[] backgroundImages;

    // 画面引用
    static Image footerImage;
    static Image helpImage;   // 帮助图片
    ImageLoader imageLoader;
    ActorManager actors;
    SoundPlayer soundPlayer;
    Controller controller;
    Feel feelHandler;
    static SaveStore saveManager;
    private int lastTick;

    /**
     * Dispatches the single pending key according to gameState. Key codes 48 to 57 are the digit
     * keys, 42 is star and 35 is pound. The negative codes -1 to -4 are up, down, left and right,
     * and -6 and -7 are the soft keys.
     */
    void processInput() {
        if (pendingKey != 0) {
            input: switch (gameState) {
                case 2:
                    if (pendingKey != -5 && pendingKey != 53) {
                        // Returning here skips the final clear, so a key other than select or 5
                        // stays in pendingKey until another key replaces it.
                        return;
                    }
                    pendingKey = 0;
                    flipped = false;
                    if (initialized) {
                        // The background images are dropped and the collector is asked to run
                        // before the next screen is set up and allocates its own images.
                        backgroundImages = null;
                        System.gc();
                        // A gameMode2 of 0 marks the first start. Setting it to 55 makes later
                        // confirms go to resumeGame instead.
                        if (gameMode2 == 0) {
                            setState((byte) 5);
                            gameMode2 = 55;
                            saveManager.saveFirstRecord();
                            saveManager.saveSecondRecord();
                            saveManager.loadConfigRecord();
                            // These defaults are assigned after loadConfigRecord and before
                            // saveConfigRecord, so they are the values written to the config
                            // record.
                            titleText2 = "\u6ce2\u5947";
                            titleText = "\u6ce2\u5947";
                            footerText2 = "\u767d\u75f4";
                            footerTextAlt = "\u767d\u75f4";
                            keyLabelA = 'F';
                            downKeyMark = 'F';
                            saveManager.saveConfigRecord();
                            phase = 1;
                            break;
                        }
                        resumeGame();
                    }
                    break;
                case 3:
                    initialized = false;
                    break;
                case 5:
                    switch (pendingKey) {
                        case -7:
                        case -5:
                        case 53:
                            stateTimer = 0;
                            flipped = false;
                            break;
                        case -4:
                        case -2:
                        case 54:
                        case 56:
                            nextPage();
                            break;
                        case -3:
                        case -1:
                        case 50:
                        case 52:
                            previousPage();
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    inGameFlag = true;
                    setState((byte) 11);
                    break;
                case 11:
                    // A pending talk line is advanced before the key is examined, so any key, even
                    // an ignored one, moves the talk on.
                    if (actionType == 5) {
                        actors.nextTalkIndex();
                        actionType = 0;
                        actionStep = 4;
                        ActorManager.mode = 5;
                    }
                    switch (pendingKey) {
                        case -8:
                            soundPlayer.stop();
                            initialized = false;
                            quitRequested = true;
                            // Back quits: sound stops and gameState is set directly to 10, without
                            // going through setState.
                            gameState = 10;
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            if (++cursor2 == 8) {
                                cursor2 = 0;
                            }
                            actors.refresh();
                            break input;
                        case -3:
                            if (--cursor2 < 0) {
                                cursor2 = 7;
                            }
                            actors.refresh();
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                            // Digit keys 1 to 8 (key codes 49 to 56) pick entries 0 to 7 directly.
                            // Key 3, for example, gives entry 2.
                            cursor2 = pendingKey - 49;
                            confirmShortcut();
                            break;
                        default:
                            break input;
                    }
                    // Entry 6 goes to state 26. Its two images are loaded only when footerImage is
                    // still null.
                    if (cursor2 == 6) {
                        if (footerImage == null) {
                            imageLoader.load((byte) 12);
                            imageLoader.load((byte) 24);
                        }
                        gameState = 26;
                        pushInt(cursor2);
                        cursor2 = 0;
                        prepareState((int) gameState);
                        initialized = false;
                        inGameFlag = true;
                        break;
                    }
                    // While actionType is 4, every entry except 7 goes to state 50 instead, and
                    // nothing is pushed.
                    if (cursor2 != 7 && actionType == 4) {
                        setState((byte) 50);
                        break;
                    }
                    previousState = gameState;
                    // Entries map to states 20 to 27, and the entry index is pushed so the child
                    // state can pop it on back. Entry 7 pushes its index twice.
                    gameState = (byte) (20 + cursor2);
                    pushInt(cursor2);
                    if (cursor2 == 7) {
                        pushInt(cursor2);
                    }
                    setupMenu(gameState);
                    prepareState((int) gameState);
                    break;
                case 20:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 21:
                    stateTimer = 150;
                    if (actionType == 5) {
                        actors.nextTalkIndex();
                        actionType = 0;
                    }
                    switch (pendingKey) {
                        case -8:
                            // Back pops the index that state 11 pushed, restoring its cursor.
                            cursor2 = popInt();
                            inGameFlag = false;
                            setState((byte) 11);
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            // The menu wraps over 6 entries, from 0 to 5.
                            if (++cursor2 == 6) {
                                cursor2 = 0;
                            }
                            actors.refresh();
                            break input;
                        case -3:
                            if (--cursor2 < 0) {
                                cursor2 = 5;
                            }
                            actors.refresh();
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                            cursor2 = pendingKey - 49;
                            confirmShortcut();
                            break;
                        default:
                            break input;
                    }
                    if (actionType == 4) {
                        // The index pushed by state 11 is popped here too, because state 50 is
                        // entered without coming back through this screen's back key.
                        cursor2 = popInt();
                        setState((byte) 50);
                        break;
                    }
                    stateTimer = 150;
                    // Entries 0 to 5 map to states 30 to 35.
                    gameState = (byte) (30 + cursor2);
                    prepareState((int) gameState);
                    setupSubmenu(gameState);
                    break;
                case 22:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 23:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 24:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 25:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 26:
                    switch (pendingKey) {
                        case -8:
                            initialized = false;
                            cursor2 = popInt();
                            gameState = 11;
                            break input;
                        case -7:
                        case -5:
                            break;
                        case -4:
                            // Arrow keys wrap over 5 entries, but the digit shortcuts accept keys
                            // 1 to 6.
                            if (++cursor2 == 5) {
                                cursor2 = 0;
                            }
                            break input;
                        case -3:
                            if (--cursor2 < 0) {
                                cursor2 = 4;
                            }
                            break input;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                            cursor2 = pendingKey - 49;
                            confirmShortcut();
                            break;
                        default:
                            break input;
                    }
                    // Entries map to states 40 onward. Every entry except 4 leaves its index on
                    // the int stack, and states 40 to 43 pop it when they return to 26.
                    gameState = (byte) (40 + cursor2);
                    if (cursor2 != 4) {
                        pushInt(cursor2);
                    }
                    loadStateResources(gameState);
                    prepareState((int) gameState);
                    break;
                case 27:
                    switch (pendingKey) {
                        case -8:
                        case 42:
                            cursor2 = popInt();
                            // A popped 56 is the marker pushed by state 56's fourth entry. Any
                            // other value closes the dialog in place and leaves cursor2 on choice
                            // 1.
                            if (cursor2 == 56) {
                                returnFromDialog();
                                break;
                            }
                            stateTimer = 0;
                            animTick = 3;
                            flipped = false;
                            cursor2 = 1;
                            break;
                        case -7:
                        case -5:
                        case 53:
                            // On choice 1, confirm acts exactly like back. On choice 0 the dialog
                            // closes without popping, so the pushed frame stays on the int stack.
                            if (cursor2 == 1) {
                                cursor2 = popInt();
                                if (cursor2 == 56) {
                                    returnFromDialog();
                                    break;
                                }
                                stateTimer = 0;
                                animTick = 3;
                                flipped = false;
                                cursor2 = 1;
                                break;
                            }
                            stateTimer = 0;
                            animTick = 3;
                            flipped = false;
                            break;
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                        case 50:
                        case 52:
                        case 54:
                        case 56:
                            animTick = 3;
                            // The dialog has only two choices, 0 and 1, so every direction key
                            // flips between them.
                            cursor2 = 1 - cursor2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 31:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 32:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 33:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 34:
                    feelHandler.keyHandler.handleKey();
                    break;
                case 40:
                    switch (pendingKey) {
                        case -8:
                        case 42:
                            cursor2 = popInt();
                            releaseScreen();
                            setState((byte) 26);
                            break;
                        case -7:
                        case -5:
                            stateTimer = 0;
                            flipped = false;
                            break;
                        case -2:
                        case 56:
                            nextPage();
                            break;
                        case -1:
                        case 50:
                            previousPage();
                            break;
                        default:
                            break;
                    }
                    pendingKey = 0;
                    break;
                case 41:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            // In the slot detail view (subState 1), back returns to the grid. In
                            // the grid, back frees the slot data and images, then pops back to
                            // state 26.
                            if (subState == 1) {
                                initialized = false;
                                subState = 0;
                                break;
                            }
                            if (subState == 0) {
                                saveData = null;
                                textLines = null;
                                slotImages = null;
                                menuImages[0] = null;
                                cursor2 = popInt();
                                setState((byte) 26);
                            }
                            break;
                        case -7:
                        case -5:
                        case 53:
                            {
                                int index = 0;
                                if (subState == 0) {
                                    releaseScreen();
                                    byte slotType;
                                    // 每个存档位 12 字节: 类型 1 字节, 名字 8 字节
                                    if ((slotType = saveData[(columnIndex + cursorRow * 4) * 12]) != 0) {
                                        moodLevel = slotType;
                                        titleText2 = TextUtil.readString(saveData, (columnIndex + cursorRow * 4) * 12 + 1, 8);
                                        flipped = true;
                                        stateTimer = 1;
                                        initialized = false;
                                        subState = 1;
                                    }
                                    break;
                                }
                                if (subState == 1) {}
                                break;
                            }
                        case -4:
                        case 54:
                            // Right and left wrap the column and carry into the row, so stepping
                            // right from the last column moves to the first column of the next
                            // row. Past the bottom-right slot it goes to the top-left.
                            if (subState == 0 && ++columnIndex > 3) {
                                columnIndex = 0;
                                if (++cursorRow > 2) {
                                    cursorRow = 0;
                                }
                            }
                            break;
                        case -3:
                        case 52:
                            if (subState == 0 && --columnIndex < 0) {
                                columnIndex = 3;
                                if (--cursorRow < 0) {
                                    cursorRow = 2;
                                }
                            }
                            break;
                        case -2:
                        case 56:
                            // Up and down move only the row in the grid. In the detail view they
                            // turn pages.
                            if (subState == 0) {
                                if (++cursorRow > 2) {
                                    cursorRow = 0;
                                }
                                break;
                            }
                            if (subState == 1) {
                                nextPage();
                            }
                            break;
                        case -1:
                        case 50:
                            if (subState == 0) {
                                if (--cursorRow < 0) {
                                    cursorRow = 2;
                                }
                                break;
                            }
                            if (subState == 1) {
                                previousPage();
                            }
                            break;
                        case 42:
                            if (subState == 0) {
                                handleStarKey();
                            }
                            break;
                        default:
                            break;
                    }
                    pendingKey = 0;
                    break;
                case 42:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            cursor2 = popInt();
                            setState((byte) 26);
                            break;
                        case -7:
                        case -5:
                        case 53:
                            stateTimer = 0;
                            flipped = false;
                            break;
                        case -4:
                        case 54:
                            // Row 0 is a two-state toggle and row 1 switches sound, so left and
                            // right do the same thing on both.
                            switch (cursor2) {
                                case 0:
                                    toggleOption = (byte) (1 - toggleOption);
                                    break;
                                case 1:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    // The cursor sound plays only when sound has just been turned
                                    // on, which confirms the change.
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                case 2:
                                    // Row 2 cycles optionLevel from 0 to 4, wrapping in either
                                    // direction.
                                    if (++optionLevel > 4) {
                                        optionLevel = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -3:
                        case 52:
                            switch (cursor2) {
                                case 0:
                                    toggleOption = (byte) (1 - toggleOption);
                                    break;
                                case 1:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                case 2:
                                    if (--optionLevel < 0) {
                                        optionLevel = 4;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            // The options screen has three rows, 0 to 2.
                            if (++cursor2 > 2) {
                                cursor2 = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            if (--cursor2 < 0) {
                                cursor2 = 2;
                            }
                            break;
                        case 42:
                            handleStarKey();
                            break;
                        default:
                            break;
                    }
                    break;
                case 43:
                    switch (pendingKey) {
                        case -8:
                        case 35:
                            cursor2 = popInt();
                            // Back in the top level pops to state 26. In any sub-page it returns
                            // to the top level and resets the controller instead.
                            if (subState == 0) {
                                setState((byte) 26);
                                break;
                            }
                            subState = 0;
                            initialized = false;
                            flipped = true;
                            stateTimer = 1;
                            animTick = 5;
                            controller.reset();
                            break;
                        case -7:
                        case -5:
                            if (subState == 0) {
                                if (controller.index == 0) {
                                    releaseScreen();
                                    stateTimer = 0;
                                    flipped = false;
                                } else if (controller.index == 1) {
                                    releaseScreen();
                                    stateTimer = 0;
                                    flipped = false;
                                } else if (controller.index == 2) {
                                    releaseScreen();
                                    stateTimer = 0;
                                    flipped = false;
                                } else if (controller.index == 3) {
                                    releaseScreen();
                                    stateTimer = 0;
                                    flipped = false;
                                } else if (controller.index == 4) {
                                    releaseScreen();
                                    stateTimer = 0;
                                    flipped = false;
                                }
                            } else if (subState == 1) {
                                stateTimer = 0;
                                flipped = false;
                            } else if (subState == 5) {
                                stateTimer = 0;
                                flipped = false;
                            } else if (subState == 4) {
                                stateTimer = 0;
                                flipped = false;
                            } else if (subState == 3) {
                                stateTimer = 0;
                                flipped = false;
                            }
                            pendingKey = 0;
                            break;
                        case -4:
                        case -2:
                            if (subState == 0) {
                                controller.next();
                                break;
                            }
                            if (subState == 1) {
                                nextPage();
                                break;
                            }
                            if (subState == 2) {
                                // Help pages are clamped to 0 to 2, not wrapped. Going past page 2
                                // does nothing, while going back from page 0 reloads page 0.
                                if (++helpPage > 2) {
                                    helpPage = 2;
                                    break;
                                }
                                try {
                                    // The old image is released before the new one is created, so
                                    // both are never referenced at once. If loading fails,
                                    // helpImage stays null and the screen is not flagged for a
                                    // redraw.
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(helpPage)
                                            .append(".png").toString());
                                    initialized = false;
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                            if (subState != 4 && subState != 3 && subState != 5) {
                                break;
                            }
                            // In subStates 3, 4 and 5, down turns the page and right switches
                            // cursor2 between 0 and 1.
                            if (pendingKey == -2) {
                                nextPage();
                                break;
                            }
                            if (pendingKey == -4 && ++cursor2 > 1) {
                                cursor2 = 0;
                            }
                            break;
                        case -3:
                        case -1:
                            if (subState == 0) {
                                controller.previous();
                                break;
                            }
                            if (subState == 1) {
                                previousPage();
                                break;
                            }
                            if (subState == 2) {
                                if (--helpPage < 0) {
                                    helpPage = 0;
                                }
                                try {
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(helpPage)
                                            .append(".png").toString());
                                    initialized = false;
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                            if (subState != 4 && subState != 3 && subState != 5) {
                                break;
                            }
                            if (pendingKey == -1) {
                                previousPage();
                                break;
                            }
                            if (pendingKey == -3 && --cursor2 < 0) {
                                cursor2 = 1;
                            }
                            break;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            if (subState == 0) {
                                // 数字键直接跳到对应项
                                while (controller.index != pendingKey - 49) {
                                    controller.next();
                                }
                                releaseScreen();
                                stateTimer = 0;
                                flipped = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 51:
                    // Keys are taken only once stateTimer has gone negative. Earlier keys are
                    // discarded by the final clear.
                    if (stateTimer < 0) {
                        actionType = 0;
                        setState((byte) 11);
                    }
                    break;
                case 55:
                    switch (pendingKey) {
                        case -8:
                        case -5:
                        case 53:
                            switch (previousState) {
                                default:
                                    stateTimer = 0;
                                    break input;
                            }
                        case -2:
                        case 54:
                        case 56:
                            // listPage is clamped to the range 0 to maxScroll, not wrapped.
                            if (++listPage > maxScroll) {
                                listPage = maxScroll;
                            }
                            break;
                        case -1:
                        case 50:
                        case 52:
                            if (--listPage < 0) {
                                listPage = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 56:
                    // Keys 1 to 5 select entries 0 to 4 and are rewritten as select, so a digit
                    // both moves the cursor and confirms.
                    if (49 <= pendingKey && pendingKey <= 53) {
                        cursor2 = pendingKey - 49;
                        pendingKey = -5;
                    }
                    switch (pendingKey) {
                        case -7:
                        case -5:
                            switch (cursor2) {
                                case 0:
                                    // Entry 0 pops the saved state into previousState. Entry 3
                                    // only peeks, so the stacked value stays for a later pop.
                                    previousState = (byte) popInt();
                                    stateTimer = 0;
                                    initialized = false;
                                    break;
                                case 1:
                                    confirmMenuItem();
                                    break;
                                case 3:
                                    cursor2 = peekInt(0);
                                    enterState((byte) 11);
                                    break;
                                case 4:
                                    // Builds the frame that state 27 unwinds: the previous state,
                                    // this menu's index, this state, the previous state again, and
                                    // 56 on top. State 27 pops the 56 and takes that as the cue to
                                    // call returnFromDialog.
                                    previousState = (byte) popInt();
                                    pushInt((int) previousState);
                                    pushInt(cursor2);
                                    pushInt((int) gameState);
                                    pushInt((int) previousState);
                                    pushInt(56);
                                    gameState = 27;
                                    stateTimer = 1;
                                    setupMenu(gameState);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -4:
                            switch (cursor2) {
                                case 2:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -3:
                            switch (cursor2) {
                                case 2:
                                    soundPlayer.enabled = !soundPlayer.enabled;
                                    if (soundPlayer.enabled) {
                                        soundPlayer.play("/snd/cursor.mid", false);
                                        break;
                                    }
                                    soundPlayer.stop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                            // The menu wraps over 5 entries, from 0 to 4.
                            if (++cursor2 > 4) {
                                cursor2 = 0;
                            }
                            break;
                        case -1:
                            if (--cursor2 < 0) {
                                cursor2 = 4;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 73:
                    helpSection = 2;
                    releaseScreen();
                    setState((byte) 74);
                    break;
                case 74:
                    if (subState == 0) {
                        // The right soft key is mapped onto select here, so both keys close the
                        // page the same way.
                        if (pendingKey == -7) {
                            pendingKey = -5;
                        }
                        switch (pendingKey) {
                            case -7:
                            case -5:
                            case -2:
                            case 56:
                                stateTimer = 0;
                                pendingKey = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 76:
                    switch (subState) {
                        case 0:
                            stateTimer = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 80:
                    feelHandler.processKey();
                    break;
                default:
                    break;
            }
        }
        // Every key is consumed here, so it is acted on at most once. The exception is the early
        // return in state 2.
        pendingKey = 0;
    }

    protected void keyReleased(int keyCode) {
    }

    /**
     * Keeps the previous position in lastStage and prevPosY before storing the new one. The fine
     * copies are scaled by 1000, so x = 120 gives posXFine = 120000.
     */
    static void setScreenSize(int x, int y) {
        lastStage = posX;
        prevPosY = posY;
        posX = x;
        posY = y;
        posXFine = x * 1000;
        posYFine = y * 1000;
    }

    /**
     * Clips to the sprite's box at the previous position. The box is centred on lastStage, sits
     * above prevPosY, and has one extra pixel on each side. For lastStage 60, width 20, height 30
     * and prevPosY 100, that is x 49, y 70, w 22, h 30.
     */
    public static void drawPanel2(Graphics graphics) {
        GfxUtil.setClip(graphics, lastStage - spriteWidths[bodyIndex] / 2 - 1, prevPosY - spriteHeights[bodyIndex], spriteWidths[bodyIndex] + 2, spriteHeights[bodyIndex]);
    }

    /**
     * Starts the movement at the current position and ends it at (1, 1). The deltas are taken
     * after endX and endY are set, so posX 40 gives deltaX -39.
     */
    static void syncViewport() {
        GfxUtil.posX = posX;
        GfxUtil.posY = posY;
        GfxUtil.endX = 1;
        GfxUtil.endY = 1;
        GfxUtil.startX = GfxUtil.posX;
        GfxUtil.startY = GfxUtil.posY;
        GfxUtil.deltaX = GfxUtil.endX - GfxUtil.posX;
        GfxUtil.deltaY = GfxUtil.endY - GfxUtil.posY;
    }
}
