import javax.microedition.lcdui.Graphics;

public class BobScene {
    GameCanvas game;

    /**
     * For example, screenWidth 176 gives (176 - 47) / 2 = 64.
     */
    short centerX = (short) ((GameCanvas.screenWidth - 40 - 7) / 2),
            rowY = (short) (GameCanvas.baseY3 - 40);
    private boolean answerReady, pendingHit;
    static short[] anchors;
    private short ballX, ballY, barX2, barY, streak, bestStreak;

    private byte lineIndex, anchorIndex, angleTolerance, angle, hits,
            lastState, hintB, angryTimer, introShown;
    private int holdTimer, blinkTimer, delay;
    int washAmount, washCooldown;

    byte flag;
    byte[] cells;
    byte direction;
    byte answerIndex, choiceIndex;

    int anchorX, currentItem;

    String[] labels;

    String[] askTexts;
    private static final int baseY = GameCanvas.screenHeight - 1;
    int prevScrollPos, happiness, bottomY;

    private static final short TARGET_X = (short) GameCanvas.centerX;
    private static final short TARGET_Y = (short) (GameCanvas.baseY3 + 20);
    int[][] grid;
    int level;
    boolean[] visited;
    byte phase;
    int offsetX, offsetY, step;
    boolean finished;
    static int noteIndex;
    public static final short HIT_X = (short) (GameCanvas.screenWidth - 20);
    public byte itemCount;
    public short[] itemX;
    public short[] itemY;
    public short playerY;
    public byte hitWidth;
    public int total;
    public byte queuedCount;
    byte animFrame;
    long finishTime;
    byte[] noteSequence = null;

    /**
     * Per-frame logic of the current minigame; only state 25 returns a result
     * (0 = nothing, 1 = hit, 2 = miss).
     */
    private byte updateMinigame() {
        switch (GameCanvas.gameState) {
            case 23:
                {
                    if (GameCanvas.posX >= anchors[anchorIndex] - 20 && GameCanvas.posX <= anchors[anchorIndex] + 20) {
                        // Only the first frame inside the ±20 window washes. washCooldown is then
                        // 10, and in this method it is cleared only when posX leaves the window,
                        // so each entry into the window applies one wash.
                        if (washCooldown == 0) {
                            game.sound.play("/snd/feelcry.mid", false);
                            lineIndex = (byte) NumberUtil.randomInt(0, 4);
                            blinkTimer = 15;
                            holdTimer = 15;
                            // lastState keeps the previous flag (1 inside the window, 2 outside)
                            // so the leave transition below can be detected.
                            lastState = introShown;
                            introShown = 1;
                            game.applyWash(washAmount);
                            game.updateStatus();
                            // Below 250 the dirt is forced to 0 and the scene moves to state 2.
                            // The cooldown is still set after the state change.
                            if (GameCanvas.dirtLevel < 250) {
                                GameCanvas.dirtLevel = 0;
                                game.sound.stop();
                                game.sound.play("/snd/feelgood.mid", false);
                                enterState((byte) 2);
                            }
                            washCooldown = 10;
                        }
                        break;
                    }
                    washCooldown = 0;
                    lastState = introShown;
                    introShown = 2;
                    // True only on the first frame after leaving the window, since introShown was
                    // 1 then. The sneer line holds for 240 ticks, against 15 for a wash.
                    if (lastState == 1) {
                        game.sound.play("/snd/feelsneer.mid", false);
                        lineIndex = (byte) NumberUtil.randomInt(0, 4);
                        holdTimer = 240;
                        blinkTimer = 15;
                        lastState = 2;
                    }
                    break;
                }
            case 24:
                break;
            case 25:
                {
                    int result = 0;
                    if (introShown == 1) {
                        // The angle must lie within angleTolerance of 17; for example, tolerance 3
                        // accepts 14..20. An in-range angle without pendingHit gives 0. Either way
                        // introShown drops to 2, so the judgement runs once until introShown is
                        // set to 1 again.
                        if (angle >= 17 - angleTolerance && angle <= 17 + angleTolerance) {
                            if (pendingHit) {
                                pendingHit = false;
                                result = 1;
                            }
                        } else {
                            result = 2;
                        }
                        introShown = 2;
                    }
                    return (byte) result;
                }
            case 31:
                {
                    if (itemCount > 0) {
                        // the front item has run past the right edge
                        if (itemX[0] > GameCanvas.screenWidth - 5) {
                            noteIndex++;
                            onMiss();
                            removeItem(0);
                            streak = 0;
                            blinkTimer = 10;
                            animFrame = -1;
                            holdTimer = 240;
                        }
                        // Only the first four items are tested for a hit each frame.
                        int count = Math.min(itemCount, 4);
                        for (int n = 0; n < count; n++) {
                            int tries = 0;
                            while (tries < hitWidth) {
                                // A hit needs itemX[n] <= HIT_X <= itemX[n] + hitWidth on the
                                // player's row. With screenWidth 176 (HIT_X 156) and hitWidth 10,
                                // itemX 146..156 qualifies.
                                if (HIT_X > itemX[n] || itemX[n] + hitWidth < HIT_X || playerY != itemY[n]) {
                                    tries++;
                                    continue;
                                }
                                itemX[n]++;
                                if (++streak > bestStreak) {
                                    bestStreak = streak;
                                }
                                hits++;
                                holdTimer = 15;
                                blinkTimer = 10;
                                onHit();
                                // The row of the hit selects the face frame drawn in paintOverlay
                                // state 31.
                                animFrame = (byte) playerY;
                                removeItem(n);
                                // noteIndex is read before the increment, and hits and misses both
                                // advance it, so noteSequence needs one entry per item.
                                game.sound.play(Sounds.noteFiles[noteSequence[noteIndex]], false);
                                noteIndex++;
                                break;
                            }
                        }
                        // The round ends when no items remain on screen or queued. finishTime is
                        // recorded, but the result is still 0.
                        if (itemCount == 0 && queuedCount == 0) {
                            finishTime = GameCanvas.now();
                            return 0;
                        }
                    }
                    return 0;
                }
            default:
                return 0;
        }
        // Reached only from states 23 and 24, which break out of the switch; every other state
        // returns above. The ball counts as arrived when it is above TARGET_Y + 6 and within 16 px
        // of (TARGET_X, TARGET_Y + 6). For example, dx = 9 and dy = 12 give sqrt(225) = 15.
        if (ballY < TARGET_Y + 6
                && NumberUtil.sqrt(NumberUtil.pow(ballX - TARGET_X, 2) + NumberUtil.pow(TARGET_Y + 6 - ballY, 2)) <= 16L) {
            answerReady = true;
        }
        return 0;
    }

    void paintScene(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                // The first frame of a sub-state paints the whole screen and sets initialized.
                // Later frames repaint only the cached background and reset the bounds to a 1×1
                // box at the character, which paintOverlay's expandBounds calls then grow.
                if (!GameCanvas.initialized) {
                    GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x000000);
                    drawScene(g);

                    game.drawStatusBars(g);

                    GfxUtil.setClipRect(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    GameCanvas.initialized = true;
                } else {
                    GameCanvas.drawPanel2(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);

                    GameCanvas.drawTextBox(g, "一定要洗澡嗎? 阿?", 0, 0, 80, 0xD047A0, 0xFFD8FF, 0);
                    GfxUtil.setBoundsAndClip(GameCanvas.posX, GameCanvas.posY, 1, 1);
                }
                paintOverlay(g);

                break;

            case 1:
                if (!GameCanvas.initialized) {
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
                // idx alternates every 3 ticks: 1 for stateTimer % 6 of 0..2, 0 for 3..5.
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
                            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so posX/posY is the
                            // sprite's bottom centre.
                            GfxUtil.drawImageClipped(g, GameCanvas.hudIcons[0], GameCanvas.posX, GameCanvas.posY, 33);
                            GfxUtil.drawImageClipped(g, GameCanvas.hudIcons[1], GameCanvas.posX + 1, GameCanvas.posY, 33);

                            // For these two bodies the face is drawn 6 px left of centre instead
                            // of 1 px right.
                            if (GameCanvas.bodyIndex == 4 || GameCanvas.bodyIndex == 10) {
                                GfxUtil.drawImageClipped(g, GameCanvas.bgImages[idx], GameCanvas.posX - 6, GameCanvas.posY - 2, 33);
                            } else {
                                GfxUtil.drawImageClipped(g, GameCanvas.bgImages[idx], GameCanvas.posX + 1, GameCanvas.posY - 2, 33);
                            }
                            GameCanvas.drawWeaponBadge(g);
                            GameCanvas.drawMountIcon(g);
                        } else {
                            GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                        }
                        break;

                    case 3:
                    case 4:

                        GfxUtil.drawImageClipped(g, GameCanvas.sprIdleB[idx], GameCanvas.posX, GameCanvas.posY, 33);
                        GameCanvas.drawWeaponBadge(g);
                        GameCanvas.drawMountIcon(g);

                        break;

                }
                // Marks the sprite area for the next partial repaint. It is centred on posX,
                // extends spriteHeights upward from posY, and adds 1 px on each side.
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
                        if (blinkTimer > 0) {
                            if (introShown == 1) {
                                GameCanvas.drawCharacter(g, (byte) 9, GameCanvas.posX, GameCanvas.posY);
                            } else {
                                GameCanvas.drawCharacter(g, (byte) 0, GameCanvas.posX, GameCanvas.posY);
                            }
                            GameCanvas.drawTextBox(g,
                                    talkTexts[(introShown == 1 ? 0 : 1)][lineIndex],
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
                int extraY = 0;

                // animFrame is -1 after a miss and the hit row otherwise; it indexes faceFrames.
                if (animFrame < 0) {
                    GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
                    break;
                }

                switch (GameCanvas.bodyIndex) {
                    case 10:
                        extraX = -5;
                        extraY = 0;
                        break;
                }


                GfxUtil.drawImageClipped(g, GameCanvas.hudIcons[1], GameCanvas.posX, GameCanvas.posY, 33);

                // A ±1 px shake, switching every 3 animTicks.
                int x = (GameCanvas.animTick % 6 < 3) ? 1 : -1;

                GfxUtil.drawImageClipped(g, GameCanvas.hudIcons[0], GameCanvas.posX + x, GameCanvas.posY, 33);


                GfxUtil.drawImageClipped(g, GameCanvas.faceFrames[animFrame], GameCanvas.posX + x + extraX, GameCanvas.posY - 3 + extraY, 33);

                GameCanvas.drawWeaponBadge(g);
                GameCanvas.drawMountIcon(g);
                break;

            case 32:
                // The larger of the two timers drives the frame, which switches every 4 ticks.
                int idx2 = Math.max(hintB, angryTimer);

                switch (GameCanvas.subState) {
                    case 0:
                    case 1:
                        if (answerReady == true) {
                            GfxUtil.drawImageClipped(g, GameCanvas.faceMidImages[idx2 % 8 < 4 ? 1 : 0], GameCanvas.posX, GameCanvas.posY, 33);
                            GameCanvas.drawWeaponBadge(g);
                            GameCanvas.drawMountIcon(g);
                            // The bounds reach 20 px above the sprite height as well.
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

        // Two phases alternate every 3 ticks, swapping which streaks sit at y and which at y + 4.
        if (GameCanvas.stateTimer % 6 < 3) {
            for (y = rowY; y < GameCanvas.posY; y += 8) {
                // Spread grows by 1 per 8 px row, so the outer streaks fan out. The first row
                // (spread 4) puts them at anchor - 1, anchor + 3 and anchor + 7.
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
        // Uses the last row's spread, which is the widest. If rowY is already at or below posY, no
        // rows are drawn and spread stays 3.
        GfxUtil.expandBounds(anchors[anchorIndex] + maxDepth - spread, rowY, spread * 3, y + 3);
    }

    private void paintFace(Graphics g) {
        GfxUtil.drawImageClipped(g, GameCanvas.bathImages[2], barX2, barY, Graphics.VCENTER | Graphics.HCENTER);
        GfxUtil.expandBounds(barX2 - 9, barY - 6, 18, 12);
    }

    void loadTexts() {
        // Each size is three times the last argument later passed to indexArray with that array (8
        // for labels, 7 for askTexts).
        labels = new String[24];
        askTexts = new String[21];
        GameCanvas.textLoader.readLines(labels, "/txt/bob_mouth");
        GameCanvas.textLoader.readLines(askTexts, "/txt/bob_ask");
    }

    void initRound2() {
        // Seven entries, matching the seven 13 px slots read back in runChoiceLoop.
        cells = new byte[7];
        configure(GameCanvas.animCount);

        if (GameCanvas.energyValue >= PnConfig.pnUnit) {
            GameCanvas.popInt();
            enterState((byte) 5);
        } else {
            enterState((byte) 0);
        }
    }

    void restartRound() {
        GameCanvas.pendingKey = 0;
        anchorX = GameCanvas.boxLeft;
        happiness = 0;
        GameCanvas.choiceMode = false;
        shuffleChoices(GameCanvas.animCount);
        // -1 means no slot has been chosen yet. runChoiceLoop and paintByState both test
        // choiceIndex >= 0 before using it as an index.
        choiceIndex = -1;

        if (GameCanvas.energyValue >= PnConfig.pnUnit) {
            enterState((byte) 5);
        } else {
            enterState((byte) 1);
        }
    }

    void shuffleChoices(byte mode) {
        boolean[] seen = new boolean[cells.length];

        for (int i = 0; i < cells.length; i++) {
            byte next;

            do {
                // Rejection sampling: it redraws until it gets an unused value, so cells ends up a
                // permutation of 0..cells.length-1. This terminates only if randomInt can return
                // every value from 0 to cells.length-1.
                next = (byte) NumberUtil.randomInt(0, cells.length - 1);
            }
            while (seen[next] == true);


            seen[next] = true;
            cells[i] = next;
        }


        // answerIndex is a slot position in cells, drawn independently of the shuffle. The prompt
        // shown for it is askTexts entry cells[answerIndex].
        answerIndex = (byte) NumberUtil.randomInt(0, cells.length - 1);
    }

    void runChoiceLoop() {
        prevScrollPos = anchorX;

        // Moves the cursor flag pixels per call, one per tick. It yields and polls input between
        // steps so a press is checked at every position.
        for (int tick = 0; tick < flag; tick++) {
            // The cursor wraps to 3 px left of boxLeft once it passes boxRight. The rest of this
            // tick runs only when no wrap happened and choiceMode is set.
            if (++anchorX > GameCanvas.boxRight) {
                anchorX = GameCanvas.boxLeft - 3;
            } else if (GameCanvas.choiceMode) {
                final int redLeft = GameCanvas.centerX + 36;
                final int redRight = redLeft + 20;
                final int cursorX = anchorX + 5;

                if (cursorX >= redLeft && cursorX < redRight) {
                    // choiceIndex stays -1 until a press lands on a slot. A press in the red zone
                    // with no slot picked goes to state 4, and the loop keeps running instead of
                    // returning.
                    if (choiceIndex >= 0) {

                        if (choiceIndex == answerIndex) {


                            // The score goes by distance from the nearer edge of the 20 px red
                            // zone, 10 points per pixel. With redLeft = 100 (redRight 120),
                            // cursorX 109..111 scores 100, 108 or 112 scores 90, 101..119 scores
                            // at least 20, and 100 scores 10. redRight itself never reaches here
                            // because the outer test excludes it.
                            if (cursorX >= redLeft + 9 && cursorX <= redRight - 9) {
                                happiness = 100;
                            } else if (cursorX >= redLeft + 8 && cursorX <= redRight - 8) {
                                happiness = 90;
                            } else if (cursorX >= redLeft + 7 && cursorX <= redRight - 7) {
                                happiness = 80;
                            } else if (cursorX >= redLeft + 6 && cursorX <= redRight - 6) {
                                happiness = 70;
                            } else if (cursorX >= redLeft + 5 && cursorX <= redRight - 5) {
                                happiness = 60;
                            } else if (cursorX >= redLeft + 4 && cursorX <= redRight - 4) {
                                happiness = 50;
                            } else if (cursorX >= redLeft + 3 && cursorX <= redRight - 3) {
                                happiness = 40;
                            } else if (cursorX >= redLeft + 2 && cursorX <= redRight - 2) {
                                happiness = 30;
                            } else if (cursorX >= redLeft + 1 && cursorX <= redRight - 1) {
                                happiness = 20;
                            } else if (cursorX >= redLeft && cursorX <= redRight) {
                                happiness = 10;
                            }

                            enterState((byte) 2);
                            return;
                        } else {
                            game.resetPointer();

                            enterState((byte) 3);
                            return;


                        }
                    } else {
                        enterState((byte) 4);
                        GameCanvas.choiceMode = false;
                    }
                } else if (cursorX >= GameCanvas.boxLeft + 4 && cursorX <= GameCanvas.boxLeft + 92) {
                    game.resetPointer();
                    // Slots are 13 px wide starting at boxLeft + 4, so cursorX in
                    // boxLeft+4..boxLeft+92 maps to 0..6, one per entry of the 7-entry cells. For
                    // example, cursorX = boxLeft + 30 gives 26 / 13 = 2. The same 4 + 13 * i
                    // spacing is used when the slots are drawn.
                    choiceIndex = (byte) ((cursorX - GameCanvas.boxLeft - 4) / 13);
                }
            }
            // choiceMode is cleared on every tick, so one press is acted on in at most one tick.
            GameCanvas.choiceMode = false;


            Thread.yield();
            handleInput();
        }
    }

    void paintByState(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                // Same scheme as paintScene: a full paint on the first frame, then partial
                // repaints with the bounds reset to a 1×1 box at (anchorX, baseY).
                if (!GameCanvas.initialized) {
                    {
                        GfxUtil.setBoundsAndClip(GameCanvas.boxLeft, GameCanvas.screenHeight - 1, 1, 1);
                        GfxUtil.setFullClip(g);
                        drawScene(g);

                        drawLabel(g, 0);

                        GfxUtil.drawImageClipped(g, GameCanvas.uiImages[4], 2,
                                GameCanvas.screenHeight - 35, Graphics.BOTTOM | Graphics.LEFT);
                        GfxUtil.drawImageClipped(g, GameCanvas.uiImages[5],
                                GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 35,
                                Graphics.BOTTOM | Graphics.RIGHT);

                        drawItemIcons(g);

                        game.drawStatusBars(g);

                        GameCanvas.drawTextBox(g, "給我吃好吃的？", 0, 0, 80,
                                0xD047A0, 0xFFD8FF, 0);

                        GfxUtil.setClipRect(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                        GameCanvas.initialized = true;
                    }
                } else {
                    {
                        GfxUtil.applyBoundsClip(g);
                        GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                        GfxUtil.setFullClip(g);
                        GfxUtil.setBoundsAndClip(anchorX, baseY, 1, 1);
                    }
                }
                paintOverlay(g);
                drawFigure(g);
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
                    drawBody(g);
                    drawSelector(g);
                    drawLabel(g, 1);
                    drawFigure(g);

                    GameCanvas.initialized = true;

                    GfxUtil.resetBounds();
                } else {

                    // Repaints only a 50 px column centred on posX, spanning the sprite height
                    // above posY.
                    GfxUtil.setClipRect(g, GameCanvas.posX - 25, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex], 50, GameCanvas.spriteHeights[GameCanvas.bodyIndex]);

                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);

                    GfxUtil.setBoundsAndClip(GameCanvas.centerX, bottomY, 1, 1);

                    paintOverlay(g);

                    GameCanvas.drawTextBox(g, game.indexArray(labels, GameCanvas.animCount, lineIndex, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    drawSelector(g);
                    drawSyringe(g);
                }

                break;

            case 3:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.resetBounds();

                    game.drawStatusBars(g);
                    paintOverlay(g);
                    drawBody(g);
                    drawSelector(g);

                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 5, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);

                    drawLabel(g, 1);
                    drawFigure(g);
                    GameCanvas.initialized = true;

                } else {

                    GameCanvas.drawPanel2(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                    GfxUtil.setBoundsAndClip(GameCanvas.centerX, bottomY, 1, 1);

                    paintOverlay(g);

                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 5, 8),
                            0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);
                    drawSelector(g);
                }
                break;

            case 4:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.resetBounds();

                    paintOverlay(g);
                    drawBody(g);

                    game.drawStatusBars(g);     //狀態列

                    GameCanvas.drawTextBox(g, game.indexArray(labels, GameCanvas.animCount, 6, 8),
                            0, 0, 90, 0xD047A0, 0xFFD8FF, 0);

                    drawFigure(g);

                    GameCanvas.initialized = true;

                } else {
                    GameCanvas.drawPanel2(g);

                    GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GfxUtil.setFullClip(g);
                    paintOverlay(g);
                    GameCanvas.drawTextBox(g,
                            game.indexArray(labels, GameCanvas.animCount, 5, 8),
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

                    GameCanvas.drawPanel2(g);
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

                    drawLabel(g, 0);
                    drawItemIcons(g);

                    GfxUtil.setClipRect(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                    game.drawStatusBars(g);
                    paintOverlay(g);

                    GameCanvas.drawTextBox(g, game.indexArray(askTexts, GameCanvas.animCount, cells[answerIndex], 7), 0, 0, 90,
                            0xD047A0, 0xFFD8FF, 0);

                    GameCanvas.initialized = true;
                    GfxUtil.resetBounds();
                } else {
                    {
                        // The partial repaint covers only the bottom 32 px strip, which holds the
                        // slots and the red box.
                        GfxUtil.setClipRect(g, GameCanvas.boxLeft - 3, GameCanvas.screenHeight - 32, GameCanvas.screenWidth + 6, 32);
                        GfxUtil.drawCachedBackground(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                        GfxUtil.setFullClip(g);

                        GfxUtil.setBoundsAndClip(0, GameCanvas.screenHeight - 30, GameCanvas.screenWidth, 30);
                    }
                }

                // Overlap: current item image and red box
                if (choiceIndex >= 0) {
                    // In mode 2, entry 5 is drawn 4 px further right and 2 px lower than the other
                    // items.
                    if (GameCanvas.animCount == 2 && cells[choiceIndex] == 5) {
                        GfxUtil.drawImageClipped(g, GameCanvas.backgroundImages2[cells[choiceIndex]], GameCanvas.boxLeft + 4 + (13 * choiceIndex) - 1, GameCanvas.screenHeight - 8, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        GfxUtil.drawImageClipped(g, GameCanvas.backgroundImages2[cells[choiceIndex]], GameCanvas.boxLeft + 4 + (13 * choiceIndex) - 5, GameCanvas.screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    // the red box stays on the correct slot unless that slot was chosen
                    if (choiceIndex != answerIndex) {
                        // The box grows by animTick % 3 px on every side, so it is 12..16 px
                        // square and pulses around slot answerIndex.
                        GfxUtil.drawRectColored(g, GameCanvas.boxLeft + 3 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                                12 + (GameCanvas.animTick % 3) * 2, 12 + (GameCanvas.animTick % 3) * 2,
                                0xff0000);
                    }
                } else {
                    // The bounds are expanded before drawing so the pulsing box is cleared on the
                    // next partial repaint.
                    GfxUtil.expandBounds(GameCanvas.boxLeft + 4 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                            10 + (GameCanvas.animTick % 3) * 2, 10 + (GameCanvas.animTick % 3) * 2);

                    GfxUtil.drawRectColored(g, GameCanvas.boxLeft + 3 + (13 * (answerIndex)) - ((GameCanvas.animTick % 3)), GameCanvas.screenHeight - 24 - ((GameCanvas.animTick % 3)),
                            12 + (GameCanvas.animTick % 3) * 2, 12 + (GameCanvas.animTick % 3) * 2,
                            0xff0000);
                }

                drawFigure(g);

                break;
        }
    }
}
