import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that drives the game as a state machine. tick() advances the current state by
 * one frame, and each state is keyed by the byte in state.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static int screenTop;
    static int screenLeft;
    static int halfWidth;
    static int centerX;
    static int fieldTop;
    static int screenWidth;
    static int screenHeight;
    static int[] frameOffsets;
    static int[] frameWidths;
    static int[] frameHeights;
    static int[] frameDelays;
    static byte clockOffsetSetting;
    static int clockOffset;
    static int stateTimer;
    static int idleTimer;
    /**
     * Counts down once per tick and wraps from 0 back to 600, so outside tick() it holds 1..600.
     * The modulo checks in tick() use it to pace redraws and animation.
     */
    static int frameCounter;
    static int sleepCheckDelay;
    static int dirtyFlags;
    static int menuChoice;
    static int loadStep;
    static int scrollY;
    static int creditLineCount;
    static boolean screenReady;
    static boolean needsRepaint;
    static boolean sleeping;
    static byte newGame;
    static byte soundLevel;
    static byte state;
    static byte returnState;
    static byte subState;
    static byte helpPage;
    static byte petType;
    static byte creditsSeen;
    static byte resetPending;
    static boolean repaintAll;
    static int eventCount;
    static byte invalidateCountdown;
    String helpText;
    static int savedTimer;
    static int score;
    static int mood;
    static int fullness;
    static int minutesElapsed;
    static int petX;
    static int petY;
    static int prevPetX;
    static int prevPetY;
    /**
     * Pet position in thousandths of a pixel. petX and petY are these values divided by 1000, so
     * they must start as petX * 1000 and petY * 1000 for a walk to begin at the drawn spot.
     */
    static int petXFixed;
    static int petYFixed;
    static int targetX;
    static int targetY;
    static int velocityX;
    static int velocityY;
    static long elapsedTime;
    static long lastSaveTime;
    static long logoStartTime;
    static int bonusTimer;
    static String[] menuTexts;
    static String[] itemNames;
    static String[] helpLines;
    static String[] creditTexts;
    static int textScroll;
    static byte action;
    static byte condition;
    static byte emotion;
    static byte illness;
    static byte tutorialFlag;
    /**
     * Game clock as {hour, minute}, with hour 0..23 and minute 0..59.
     */
    static int[] clock;
    static int[] savedClock;
    static String titleText;
    static String statusText;
    static byte startMode;
    static Image[] normalFaces;
    static Image[] fullFaces;
    static Image[] hungryFaces;
    static Image[] iconImages;
    static Image[] backgroundImages;
    static Image[] uiImages;
    static Image[] effectImages;
    static Image[] petImages;
    static Image[] introImages;
    static Image logoImage;
    static Image splashImage;
    static Image helpImage;
    TitleScreen titleScreen;
    ImageLoader imageLoader;
    TalkPhrases talk;
    SoundPlayer soundPlayer;
    Menu helpMenu;
    Feel feel;
    static SaveData saveData;
    static TextLoader textLoader;
    static boolean soundEnabled;
    static byte resumeFlag;
    private int keyState;
    Image loadingBar;
    Image loadingFrame;
    Image loadingTitle;
    Image loadingText;
    static int resumeMode;
    private int tickDelay;

    /**
     * Advances one frame. The shared counters are updated before the state switch, so every state
     * sees frameCounter, bonusTimer and invalidateCountdown already stepped for this frame.
     */
    void tick() {
        if (--frameCounter == 0) {
            frameCounter = 600;
        }
        if (bonusTimer > 0) {
            bonusTimer--;
        }
        // One-shot trigger. Moving from 0 to -1 stops it firing again on later ticks, and it marks
        // the screen for a full rebuild.
        if (invalidateCountdown == 0) {
            invalidateCountdown = -1;
            screenReady = false;
        }
        switch (state) {
            case 1:
                // The loading-screen images are only needed until loading really starts. Dropping
                // them on the first pass frees memory before the larger image groups are loaded.
                if (loadingBar != null) {
                    loadingBar = null;
                    loadingFrame = null;
                    loadingTitle = null;
                    loadingText = null;
                    System.gc();
                    delay(100L);
                }
                // Each tick runs exactly one load step (1..6), so the screen can update between
                // steps. The finishing step is tested first, because loadStep reaches 7 only after
                // steps 1..6 have each run once.
                if (++loadStep == 7) {
                    elapsedTime = 0L;
                    long waited;
                    // keep the logo on screen for at least 2.5 seconds
                    if ((waited = currentTime() - logoStartTime) < 2500L) {
                        delay(2500L - waited);
                    }
                    releaseOverlay();
                    logoImage = null;
                    splashImage = null;
                    loadStep = 0;
                    System.gc();
                    // startMode 1 goes straight into the game and skips the title image group and
                    // the title state.
                    if (startMode == 1) {
                        startGame();
                        break;
                    }
                    imageLoader.loadGroup((byte) 26);
                    setState((byte) 2);
                    break;
                }
                if (loadStep == 1) {
                    loadCommonImages();
                    System.gc();
                    break;
                }
                if (loadStep == 2) {
                    loadMenuImages();
                    System.gc();
                    loadFaceImages();
                    System.gc();
                    // The logo's minimum display time is measured from here. This is after the
                    // common, menu and face images are loaded, together with the logo jingle.
                    logoStartTime = currentTime();
                    soundPlayer.play("/snd/logo.mid", false);
                    break;
                }
                if (loadStep == 3) {
                    loadSounds();
                    break;
                }
                if (loadStep == 4) {
                    loadBackgrounds();
                    System.gc();
                    break;
                }
                if (loadStep == 5) {
                    imageLoader.loadGroup((byte) 10);
                    imageLoader.loadGroup((byte) 21);
                    break;
                }
                if (loadStep == 6) {
                    imageLoader.loadGroup((byte) 14);
                }
                break;
            case 5:
                if (stateTimer == 0) {
                    setState((byte) 6);
                }
                break;
            case 6:
                titleScreen.update();
                break;
            case 9:
                // Intro countdown: the voice clip plays at 48, the jingle at 20, and the game room
                // opens at 0.
                if (--stateTimer == 0) {
                    introImages = null;
                    System.gc();
                    setState((byte) 10);
                    checkSleep();
                    if (action == 4) {
                        moveTo(centerX, fieldTop + 38);
                    }
                    break;
                }
                if (stateTimer == 20) {
                    soundPlayer.play("/snd/feelgood.mid", false);
                    break;
                }
                if (stateTimer == 48) {
                    soundPlayer.play(SoundPlayer.voiceFiles[2], false);
                }
                break;
            case 10:
                // Dirty bits drive partial redraws. Bit 1 is refreshed every 10 frames, and bits
                // 0x10 and 0x100 every 3 frames.
                if (frameCounter % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                // Idle script on a 200-tick cycle of idleTimer, paused while action is 4 (asleep).
                // At 199 a chance of a sound, at 100 a chance of a voice or nag, at 70 and 20 back
                // to neutral, at 50 a speech bubble, and at 0 a new walk.
                if (action != 4) {
                    if (--idleTimer == 199) {
                        if (RandomUtil.between(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                        break;
                    }
                    if (idleTimer == 100) {
                        if (RandomUtil.between(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            action = 14;
                        }
                        break;
                    }
                    if (idleTimer == 70) {
                        action = 0;
                        break;
                    }
                    if (idleTimer == 50) {
                        action = 14;
                        emotion = 4;
                        TalkPhrases.expression = 5;
                        // While bonusTimer runs, the phrase index is phrases.length. That is past
                        // the last entry of phrases, so TalkPhrases must treat this index
                        // specially.
                        if (bonusTimer > 0) {
                            TalkPhrases.phraseIndex = (byte) TalkPhrases.phrases.length;
                            break;
                        }
                        TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, TalkPhrases.phrases.length);
                        break;
                    }
                    if (idleTimer == 20) {
                        action = 0;
                        break;
                    }
                    if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                break;
            case 11:
                if (frameCounter % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (action != 4) {
                    if (--idleTimer == 199) {
                        if (RandomUtil.between(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                    } else if (idleTimer == 100) {
                        if (RandomUtil.between(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            action = 14;
                        }
                    } else if (idleTimer == 70) {
                        action = 0;
                    } else if (idleTimer == 50) {
                        action = 14;
                        emotion = 4;
                        TalkPhrases.expression = 5;
                        if (bonusTimer > 0) {
                            TalkPhrases.phraseIndex = (byte) TalkPhrases.phrases.length;
                        } else {
                            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, TalkPhrases.phrases.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                    } else if (idleTimer == 20) {
                        action = 0;
                    } else if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                // Unlike state 10, this state also counts stateTimer down. It clamps at 0, except
                // when a talk event (action 5) ends, which restarts a 150-tick neutral pause.
                if (--stateTimer < 0) {
                    if (action == 5) {
                        stateTimer = 150;
                        action = 0;
                        talk.endEvent();
                        emotion = 4;
                        TalkPhrases.expression = 5;
                    } else {
                        stateTimer = 0;
                    }
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                break;
            case 20:
                feel.activity.update();
                break;
            case 21:
                if (frameCounter % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (action != 4) {
                    if (--idleTimer == 199) {
                        if (RandomUtil.between(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                    } else if (idleTimer == 100) {
                        if (RandomUtil.between(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            action = 14;
                        }
                    } else if (idleTimer == 70) {
                        action = 0;
                    } else if (idleTimer == 50) {
                        action = 14;
                        emotion = 4;
                        TalkPhrases.expression = 5;
                        if (bonusTimer > 0) {
                            TalkPhrases.phraseIndex = (byte) TalkPhrases.phrases.length;
                        } else {
                            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, TalkPhrases.phrases.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                    } else if (idleTimer == 20) {
                        action = 0;
                    } else if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                if (--stateTimer < 0) {
                    if (action == 5) {
                        stateTimer = 150;
                        action = 0;
                        talk.endEvent();
                        emotion = 4;
                        TalkPhrases.expression = 5;
                        break;
                    }
                    stateTimer = 0;
                }
                break;
            case 22:
                feel.activity.update();
                break;
            case 23:
                feel.activity.update();
                break;
            case 24:
                feel.activity.update();
                break;
            case 25:
                feel.activity.update();
                break;
            case 26:
                if (frameCounter % 10 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 1;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x10;
                }
                if (frameCounter % 3 == 0) {
                    needsRepaint = true;
                    dirtyFlags |= 0x100;
                }
                if (action != 4) {
                    if (--idleTimer == 199) {
                        if (RandomUtil.between(0, 3) == 0) {
                            soundPlayer.play("/snd/common.mid", false);
                        }
                        break;
                    }
                    if (idleTimer == 100) {
                        if (RandomUtil.between(0, 1) == 0) {
                            if (condition != 1 && condition != 5) {
                                soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                            } else {
                                soundPlayer.play("/snd/feelnag.mid", false);
                            }
                            action = 14;
                        }
                        break;
                    }
                    if (idleTimer == 70) {
                        action = 0;
                        break;
                    }
                    if (idleTimer == 50) {
                        action = 14;
                        emotion = 4;
                        TalkPhrases.expression = 5;
                        if (bonusTimer > 0) {
                            TalkPhrases.phraseIndex = (byte) TalkPhrases.phrases.length;
                        } else {
                            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, TalkPhrases.phrases.length);
                        }
                        soundPlayer.play(SoundPlayer.voiceFiles[RandomUtil.between(0, 3)], false);
                        break;
                    }
                    if (idleTimer == 20) {
                        action = 0;
                        break;
                    }
                    if (idleTimer <= 0) {
                        idleTimer = 200;
                        startWalking();
                    }
                }
                break;
            case 27:
                // Quit prompt: choice 0 quits and choice 1 returns to the state that opened it.
                if (stateTimer == 0) {
                    if (menuChoice == 0) {
                        feel.quit();
                    } else if (menuChoice == 1) {
                        menuChoice = menuIndex();
                        setState(returnState);
                    }
                    repaintAll = true;
                }
                break;
            case 30:
                feel.activity.update();
                break;
            case 31:
                feel.activity.update();
                break;
            case 32:
                feel.activity.update();
                break;
            case 33:
                feel.activity.update();
                break;
            case 34:
                feel.activity.update();
                break;
            case 40:
                if (stateTimer == 0) {
                    menuChoice = menuIndex();
                    resetRoom();
                    setState((byte) 26);
                }
                break;
            case 42:
                if (stateTimer == 0) {
                    saveData.apply();
                    // Maps setting 0..4 to a clock offset of 0, -60, -30, +30 or +60. Any other
                    // value leaves the previous clockOffset unchanged.
                    if (clockOffsetSetting == 0) {
                        clockOffset = 0;
                    } else if (clockOffsetSetting == 1) {
                        clockOffset = -60;
                    } else if (clockOffsetSetting == 2) {
                        clockOffset = -30;
                    } else if (clockOffsetSetting == 3) {
                        clockOffset = 30;
                    } else if (clockOffsetSetting == 4) {
                        clockOffset = 60;
                    }
                    menuChoice = menuIndex();
                    setState((byte) 26);
                }
                break;
            case 43:
                if (stateTimer == 0) {
                    switch (subState) {
                        case 0:
                            // Help menu dispatch. Entry 0 shows wrapped description text, entry 1
                            // shows image pages, and entries 2..4 open sub-pages that start with
                            // menuChoice 0.
                            if (helpMenu.selected == 0) {
                                selectMenu(menuChoice);
                                screenReady = false;
                                stateTimer = 1;
                                helpText = textLoader.load("/txt/help_desc");
                                TextBox.wrap(helpText, screenWidth - 20);
                                subState = 1;
                                break;
                            }
                            if (helpMenu.selected == 1) {
                                selectMenu(menuChoice);
                                screenReady = false;
                                stateTimer = 1;
                                helpPage = 0;
                                try {
                                    // Release the old page image before decoding the new one, so
                                    // both are never held at once. If loading fails, helpImage
                                    // stays null.
                                    helpImage = null;
                                    helpImage = Image.createImage(new StringBuffer().append("/img/help/helpask_").append(helpPage)
                                            .append(".png").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                subState = 2;
                                break;
                            }
                            if (helpMenu.selected == 2) {
                                repaintAll = true;
                                screenReady = false;
                                stateTimer = 1;
                                menuChoice = 0;
                                subState = 3;
                                break;
                            }
                            if (helpMenu.selected == 3) {
                                repaintAll = true;
                                screenReady = false;
                                stateTimer = 1;
                                menuChoice = 0;
                                subState = 4;
                                break;
                            }
                            if (helpMenu.selected == 4) {
                                repaintAll = true;
                                screenReady = false;
                                stateTimer = 1;
                                menuChoice = 0;
                                subState = 5;
                            }
                            break;
                        case 1:
                            subState = 0;
                            screenReady = false;
                            repaintAll = true;
                            stateTimer = 1;
                            frameCounter = 5;
                            helpMenu.reset();
                            break;
                        case 2:
                            helpPage = 0;
                            helpImage = null;
                            System.gc();
                            subState = 0;
                            screenReady = false;
                            repaintAll = true;
                            stateTimer = 1;
                            frameCounter = 5;
                            helpMenu.reset();
                            break;
                        case 3:
                            if (menuChoice == 0) {
                                saveData.save();
                                break;
                            }
                            subState = 0;
                            screenReady = false;
                            repaintAll = true;
                            stateTimer = 1;
                            frameCounter = 5;
                            helpMenu.reset();
                            break;
                        case 4:
                            if (menuChoice == 0) {
                                saveData.save();
                                break;
                            }
                            subState = 0;
                            screenReady = false;
                            repaintAll = true;
                            stateTimer = 1;
                            frameCounter = 5;
                            helpMenu.reset();
                            break;
                        case 5:
                            if (menuChoice == 0) {
                                saveData.save();
                                break;
                            }
                            subState = 0;
                            screenReady = false;
                            repaintAll = true;
                            stateTimer = 1;
                            frameCounter = 5;
                            helpMenu.reset();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 50:
                // Pre-decrement: the bad-feeling sound and pose start when the timer reaches 20,
                // and the game room (state 11) resumes once it goes below 0. initStateTimer starts
                // this state at 30.
                if (--stateTimer == 20) {
                    soundPlayer.play("/snd/feelbad.mid", false);
                    action = 15;
                    break;
                }
                if (stateTimer < 0) {
                    action = 0;
                    setState((byte) 11);
                }
                break;
            case 51:
                if (--stateTimer < 0) {
                    action = 0;
                    setState((byte) 11);
                }
                break;
            case 52:
                if (--stateTimer < 0) {
                    imageLoader.unloadGroups();
                    imageLoader.loadGroup((byte) 1);
                    talk.reset();
                    saveData.save();
                    setState((byte) 10);
                    break;
                }
                // At 5 the reload state 78 runs once and comes back here with stateTimer 4.
                // Because 4 is below 5, this branch is not taken again, and the countdown finishes
                // after five more ticks.
                if (stateTimer == 5) {
                    setState((byte) 78);
                }
                break;
            case 55:
                if (stateTimer == 0) {
                    repaintAll = false;
                    releaseOverlay();
                    // Leaving the overlay. savedTimer and returnState are restored directly, so
                    // the interrupted state continues with its own timer.
                    resumeFlag = 1;
                    if (resumeMode == 1) {
                        stateTimer = 1;
                        resumeSession();
                    } else {
                        stateTimer = savedTimer;
                        state = returnState;
                    }
                    screenReady = false;
                    repaintAll = true;
                    TextBox.clear();
                    // On return to state 34, a score under 1000 ends the activity with result 8;
                    // otherwise the activity is marked cleared.
                    if (state == 34) {
                        if (score < 1000) {
                            feel.activity.finish((byte) 8);
                            break;
                        }
                        feel.activity.cleared = true;
                    }
                }
                break;
            case 56:
                if (stateTimer == 0) {
                    releaseOverlay();
                    resumeFlag = 1;
                    stateTimer = savedTimer;
                    state = returnState;
                    screenReady = false;
                    repaintAll = true;
                    TextBox.clear();
                    if (state == 34) {
                        if (score < 1000) {
                            feel.activity.finish((byte) 8);
                            break;
                        }
                        feel.activity.cleared = true;
                    }
                }
                break;
            case 74:
                if (subState == 0 && stateTimer == 0) {
                    saveData.reset();
                    // A pending reset is consumed here and keeps tutorialFlag. Otherwise the
                    // tutorial flag is cleared as well.
                    if (resetPending == 0) {
                        tutorialFlag = 0;
                        saveData.reset();
                    } else {
                        resetPending = 0;
                    }
                    loadCommonImages();
                    loadMenuImages();
                    startGame();
                    stateTimer = 0;
                }
                break;
            case 76:
                switch (subState) {
                    case 0:
                        if (stateTimer == 0) {
                            screenReady = false;
                            helpPage = 0;
                            repaintAll = true;
                            stateTimer = 50;
                            menuChoice = 0;
                            subState = 12;
                        }
                        break;
                    case 12:
                        if (--stateTimer < 0) {
                            scrollY = screenHeight;
                            TextBox.clear();
                            screenReady = false;
                            subState = 13;
                        }
                        break;
                    case 13:
                        // scroll the credits up until the last line has left the screen
                        if (scrollY < -creditLineCount * TextBox.lineHeight) {
                            TextBox.clear();
                            stateTimer = 28;
                            screenReady = false;
                            subState = 14;
                            break;
                        }
                        // Credits move up 6 pixels per tick from the bottom edge. For example,
                        // with a screen height of 208 and 20 lines of 14 pixels, the end test
                        // needs scrollY < -280, which takes 82 steps.
                        scrollY -= 6;
                        break;
                    case 14:
                        if (--stateTimer < 0) {
                            screenReady = false;
                            helpPage = 0;
                            repaintAll = true;
                            stateTimer = 1;
                            resetRoom();
                            ImageLoader.clearCache();
                            menuChoice = 0;
                            creditsSeen = 1;
                            setState((byte) 79);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 77:
                // Counts down only once stateTimer is at most 10; larger values are not
                // decremented here. A new game goes through the intro (state 9) before the room.
                if (stateTimer <= 10 && --stateTimer < 0) {
                    stateTimer = 0;
                    screenReady = false;
                    if (newGame == 1) {
                        setState((byte) 9);
                        break;
                    }
                    setState((byte) 10);
                    checkSleep();
                    if (action == 4) {
                        moveTo(centerX, fieldTop + 38);
                    }
                }
                break;
            case 78:
                state = 78;
                returnState = 78;
                imageLoader.loadDefaults();
                imageLoader.reloadGroups();
                eventCount = 0;
                state = 52;
                // Stays below the threshold of 5 in state 52, so state 78 is not re-entered.
                stateTimer = 4;
                System.gc();
                soundPlayer.play("/snd/feelgood.mid", false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the starting countdown for states that need one. States not listed keep their current
     * stateTimer. The 600 on states 50 and 51 postpones the next sleep check by 600 calls of
     * checkSleep.
     */
    void initStateTimer(int newState) {
        switch (newState) {
            case 21:
                stateTimer = 200;
                break;
            case 22:
                stateTimer = 20;
                break;
            case 23:
            case 24:
                stateTimer = 20;
                break;
            case 25:
            case 32:
                stateTimer = 20;
                break;
            case 42:
                stateTimer = 1;
                break;
            case 50:
                stateTimer = 30;
                sleepCheckDelay = 600;
                break;
            case 51:
                stateTimer = 20;
                sleepCheckDelay = 600;
                break;
            default:
                break;
        }
    }

    void checkSleep() {
        // Short-circuit order: sleepCheckDelay only counts down while the pet is in a room state
        // and illness is not 2 or 3. After it expires it stays at 0, so every later call checks
        // the time.
        if ((state == 10 || state == 11 || state == 26) && illness != 3 && illness != 2 && --sleepCheckDelay < 0) {
            sleepCheckDelay = 0;
            // time of day as hhmm
            int time = clock[0] * 100 + clock[1];
            if (action != 4) {
                // Night covers hhmm from sleepHour * 100 up to midnight, and before wakeHour *
                // 100. Any hour before 7 also counts as night. Example: sleepHour 22 means 22:00 →
                // 2200 and later.
                if (time >= PetStatus.sleepHour * 100 || time < PetStatus.wakeHour * 100 || clock[0] < 7) {
                    screenReady = false;
                    sleeping = true;
                    uiImages[22] = imageLoader.loadImage("/img/menu/if_com/if_com_23.png");
                    uiImages[23] = imageLoader.loadImage("/img/menu/if_com/if_com_24.png");
                    action = 4;
                    moveTo(petX, fieldTop + 38);
                    soundPlayer.play("/snd/bgm_sleep.mid", true);
                }
            } else if (time == PetStatus.wakeHour * 100) {
                screenReady = false;
                sleeping = false;
                setState((byte) 51);
            }
        }
    }

    /**
     * Called once per game minute. A sleeping pet (action 4) does not age, decay or get checked
     * for health.
     */
    void tickMinute() {
        minutesElapsed++;
        if (action != 4) {
            applyStage(PetStatus.growthStage);
            decayStats();
            checkHealth();
        }
    }

    /**
     * Replays the minutes that passed since lastSaveTime, one at a time, starting from the saved
     * clock. If lastSaveTime is 0 or less, nothing is replayed and only the time and status are
     * refreshed.
     */
    void catchUp() {
        long now = currentTime();
        if (lastSaveTime > 0L) {
            long elapsed = now - lastSaveTime;
            long minutes;
            // Milliseconds to whole minutes, truncated: 185000 ms → 185 s → 3 minutes. A clock
            // that went backwards gives 0.
            if (elapsed > 0L) {
                long seconds = elapsed / 1000L;
                minutes = seconds == 0L ? 0L : seconds / 60L;
            } else {
                minutes = 0L;
            }
            clock[0] = savedClock[0];
            clock[1] = savedClock[1];
            // replay every minute that passed while the game was away
            for (int minute = 0; minute < minutes; minute++) {
                // Stats only change for daytime minutes. Night minutes just move the clock, like a
                // sleeping pet in tickMinute().
                if (!advanceClock(clock)) {
                    decayStats();
                    checkHealth();
                    PetStatus.updateFullness();
                    PetStatus.updateMood();
                    PetStatus.updateHealth();
                    PetStatus.updateAge();
                    applyStage(PetStatus.growthStage);
                }
                minutesElapsed++;
                // Replay stops early once condition becomes 2 or 3. The minute that caused it is
                // still counted.
                if (condition == 3 || condition == 2) {
                    break;
                }
            }
        }
        updateTime();
        refreshStatus();
    }

    /**
     * Steps the {hour, minute} array in place by one minute, wrapping 23:59 to 00:00. Returns true
     * when the new time is in the night window, e.g. with sleepHour 22 and wakeHour 7: 22:00
     * through 06:59.
     */
    boolean advanceClock(int[] time) {
        boolean night = false;
        if (++time[1] == 60) {
            if (++time[0] == 24) {
                time[0] = 0;
            }
            time[1] = 0;
        }
        if (time[0] >= PetStatus.sleepHour || time[0] < PetStatus.wakeHour) {
            night = true;
        }
        return night;
    }

    void updateStatus() {
        updateTime();
        refreshStatus();
        if (action != 4) {
            checkHunger();
            checkMood();
            checkEvents();
        }
    }

    /**
     * Moves only while walking (action 13) in a room state, and not while condition is 2, 3 or 4.
     * The previous position is kept so the old spot can be redrawn.
     */
    private void movePet() {
        if ((state == 10 || state == 11 || state == 26 || state == 21) && condition != 2 && condition != 3 && condition != 4 && action == 13) {
            petXFixed += velocityX;
            petYFixed += velocityY;
            prevPetX = petX;
            prevPetY = petY;
            // Integer division truncates, so the pixel position moves only when a full 1000 units
            // have built up.
            petX = petXFixed / 1000;
            petY = petYFixed / 1000;
        }
    }

    private void startWalking() {
        action = 13;
        targetX = RandomUtil.between(20, screenWidth - 20);
        targetY = RandomUtil.between(fieldTop + 10, screenHeight - 30);
        // Velocity is (distance * 10) thousandths of a pixel per tick, i.e. 1/100 of the distance.
        // Both axes arrive in about 100 ticks: from x 40 to 140 gives 1000, one pixel per tick.
        velocityX = (targetX - petX) * 100 / 10;
        velocityY = (targetY - petY) * 100 / 10;
    }

    /**
     * The walk ends when either axis reaches its target, not both. A target that shares the
     * current x or y ends the walk at once.
     */
    private void checkArrival() {
        if (action == 13 && (targetX == petX || targetY == petY)) {
            action = 12;
            chooseEmotion();
        }
    }

    /**
     * Priority order: hungry, then unhappy, then full, then happy, then neutral. Thresholds are
     * max/15 for the low states and max - 50 for the high states. With a maximum of 300: below 20
     * is low, and 250 or more is high. Zeroing the velocity keeps a stale walk from resuming.
     */
    private void chooseEmotion() {
        if (fullness < PetStatus.maxFullness / 15) {
            TalkPhrases.expression = 0;
            emotion = 0;
            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, 4);
        } else if (mood < PetStatus.maxMood / 15) {
            TalkPhrases.expression = 1;
            emotion = 1;
            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, 4);
        } else if (fullness >= PetStatus.maxFullness - 50) {
            TalkPhrases.expression = 2;
            emotion = 2;
            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, 4);
        } else if (mood >= PetStatus.maxMood - 50 && mood <= PetStatus.maxMood) {
            TalkPhrases.expression = 3;
            emotion = 3;
            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, 4);
        } else {
            emotion = 4;
            TalkPhrases.expression = 5;
            TalkPhrases.phraseIndex = (byte) RandomUtil.between(0, 4);
        }
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Face frames swap every 3 ticks through a 6-tick cycle. Emotions 0 and 1 use the hungry
     * faces, 2 and 3 use the full faces, and any other value uses the normal faces.
     */
    private static Image currentFace() {
        Image image;
        switch (emotion) {
            case 0:
            case 1:
                image = hungryFaces[frameCounter % 6 < 3 ? 0 : 1];
                break;
            case 2:
            case 3:
                // Parses as (0 + frameCounter % 6) < 3, which gives the same 0/1 choice as the
                // hungry case.
                image = fullFaces[0 + frameCounter % 6 < 3 ? 0 : 1];
                break;
            default:
                image = normalFaces[0 + frameCounter % 6 < 3 ? 0 : 1];
                break;
        }
        return image;
    }
}
