import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BobScene {

    GameCanvas game;

    private byte hits;
    private byte bonusPoints;
    int bottomY;
    byte direction;
    private boolean answerReady;
    /**
     * Hit markers sit 15 px either side of centerX. The left marker is drawn bottom-left anchored
     * and the right one bottom-right anchored, so they face each other across the center.
     */
    private static final short leftHitX = (short) (GameCanvas.centerX - 15);
    private static final short rightHitX = (short) (GameCanvas.centerX + 15);
    /**
     * The baseline for notes and markers is 8 px above the screen bottom. Grading also compares
     * the front note's height against this value plus a 2, 4 or 6 px tolerance.
     */
    private static final short FLOOR_Y = (short) (GameCanvas.screenHeight - 8);
    private byte step;
    private int cooldownA;
    private int cooldown2;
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
    private int score;
    boolean playBgm;
    String[] choices = {"好", "坏"};
    String message = "不好不坏";
    int iconX;
    int iconY;
    int speed;
    int frameCount;
    int startVelocity;
    int frame;
    int counter;
    boolean active2;
    int elapsed2;
    int bonus;
    int gridHeight;
    boolean active;
    int cursorRow;
    byte menuState;
    public byte lastKey;
    public byte lanes;
    public int bonus2;
    byte[] buffer;

    private boolean checkLeftHit() {
        if (!leftPending) return false;
        boolean hitNote = false;


        // This is set on every consumed press, whatever the grade.
        cooldown = 8;

        // the closer the front note is to the hit marker, the better the grade
        if (leftItemPos[0] + 2 >= leftHitX && leftMisses <= FLOOR_Y + 2) {
            playHitSound();
            answerReady = true;
            hits++;
            streak++;
            score += 5;
            cryTimer = 8;
            hitNote = true;
            // The cooldown value encodes the grade for drawing. drawHold masks it with 0xf0 and
            // maps 16, 32, 64 and 128 to the shown deltas 5, 3, 1 and -2. The 0x80 bit alone picks
            // the miss sprite, so these four values must stay distinct powers of two in the high
            // nibble.
            cooldown2 = 16;
            removeNote((byte) 0);
        } else if (leftItemPos[0] + 4 >= leftHitX && leftMisses <= FLOOR_Y + 4) {
            playHitSound();
            answerReady = true;
            hits++;
            streak++;
            cryTimer = 8;
            score += 3;
            hitNote = true;
            cooldown2 = 32;
            removeNote((byte) 0);
        } else if (leftItemPos[0] + 6 >= leftHitX && leftMisses <= FLOOR_Y + 6) {
            playHitSound();
            answerReady = true;
            hits++;
            score++;
            hitNote = true;
            cooldown2 = 64;
            removeNote((byte) 0);
        } else {
            handleMiss();
            score -= 2;
            streak = 0;
            cooldown2 = 128;
            // hitNote is true on a miss as well. The return value reports that a pending press was
            // consumed, not that the press scored.
            hitNote = true;
        }
        // Clearing the flag means each press is graded at most once, however many frames pass
        // before the next press.
        leftPending = false;
        return hitNote;
    }

    private boolean checkRightHit() {
        if (!rightPending) return false;
        boolean hitNote = false;


        cooldown = 8;

        // mirror of checkLeftHit for the right-hand notes
        if (rightItemPos[0] - 2 <= rightHitX && rightMisses <= FLOOR_Y + 2) {
            playHitSound();
            answerReady = true;
            hits++;
            streak++;
            cryTimer = 8;
            score += 5;
            hitNote = true;
            cooldownA = 16;
            removeNote((byte) 1);
        } else if (rightItemPos[0] - 4 <= rightHitX && rightMisses <= FLOOR_Y + 4) {
            playHitSound();
            answerReady = true;
            hits++;
            streak++;
            cryTimer = 8;
            score += 3;
            hitNote = true;
            cooldownA = 32;
            removeNote((byte) 1);
        } else if (rightItemPos[0] - 6 <= rightHitX && rightMisses <= FLOOR_Y + 6) {
            playHitSound();
            answerReady = true;
            hits++;
            streak++;
            cryTimer = 8;
            score++;
            score -= 2;
            hitNote = true;
            cooldownA = 64;
            removeNote((byte) 1);
        } else {
            handleMiss();
            cooldownA = 128;
            streak = 0;
            hitNote = true;
        }
        rightPending = false;
        return hitNote;
    }

    /**
     * Drops the front note of one side by shifting the queue down one slot. With positions [a, b,
     * c] and count 3, the result is [b, c, c] with count 2; slots at or past the count are stale
     * and never read. This assumes the side holds at least one note.
     */
    private void removeNote(byte side) {
        if (side == 1) {
            rightCount--;
            for (int idx = 0; idx < rightCount; idx++) {
                rightItemPos[idx] = rightItemPos[idx + 1];
            }
            // The miss height doubles as the y coordinate of the front note when painting.
            // Resetting it here puts the new front note back on the floor.
            rightMisses = FLOOR_Y;
        } else {
            leftCount--;
            for (int idx = 0; idx < leftCount; idx++) {
                leftItemPos[idx] = leftItemPos[idx + 1];
            }
            leftMisses = FLOOR_Y;
        }
    }

    void paint3(Graphics graphics) {
        // Each subState paints everything once while GameCanvas.initialized is false, then sets
        // the flag. Later frames only repaint the parts that change.
        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    drawScene(graphics);
                    drawTrack(graphics, 3, 25);
                    drawTrack(graphics, GameCanvas.screenWidth - 3 - 17, 25);
                    game.drawStatusBars(graphics);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[1], leftHitX, FLOOR_Y, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[1], rightHitX, FLOOR_Y, 40);
                    // The frame is cached with the tracks, markers and status bars already drawn.
                    // States 1 to 3 restore it with drawCachedBackground rather than painting it
                    // again.
                    GfxUtil.cacheBackground(game.bufferFor(graphics), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    paintOverlay(graphics);
                    GameCanvas.initialized = true;
                } else {
                    GfxUtil.setBoundsAndClip(5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 32);
                    GfxUtil.drawBackground(graphics);
                    // The beat line swaps colours every 4 animation ticks (animTick % 8 below 4
                    // gives phase 0).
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

                // The combo counter is shown only from a streak of 3, and only while cryTimer, set
                // to 8 on each hit, is still running.
                if (streak > 2 && cryTimer > 0) {
                    drawCombo(graphics, GameCanvas.screenWidth - 6, FLOOR_Y - 25);
                }
                if (angryTimer > 0) {
                    // hintB belongs to the left side and angryTimer to the right. The marker flash
                    // shows only while the timer is above 4, the first half of its 8-tick life.
                    drawHold(graphics, cooldownA & 0xf0, (byte) 1);
                    if (angryTimer > 4) {
                        if ((cooldownA & 0x80) == 0) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[2], rightHitX + 1, FLOOR_Y + 1, 40);
                        } else {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[3], rightHitX, FLOOR_Y, 40);
                        }
                    }
                }
                if (hintB > 0) {
                    drawHold(graphics, cooldown2 & 0xf0, (byte) 0);
                    if (hintB > 4) {
                        if ((cooldown2 & 0x80) == 0) {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[2], leftHitX - 1, FLOOR_Y + 1, 36);
                        } else {
                            GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[3], leftHitX, FLOOR_Y, 36);
                        }
                    }
                }

                // Notes behind the front one are drawn at the floor line. The clip keeps them
                // inside the 27 px band that starts 32 px above the bottom, so notes off the track
                // are hidden.
                for (int idx = 1; idx < leftCount; idx++) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[0], leftItemPos[idx], FLOOR_Y, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[7], leftItemPos[idx] + 6, FLOOR_Y - 2, 36);
                    GfxUtil.setFullClip(graphics);
                }
                for (int idx = 1; idx < rightCount; idx++) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[0], rightItemPos[idx], FLOOR_Y, 40);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[8], rightItemPos[idx] - 5, FLOOR_Y - 2, 40);
                    GfxUtil.setFullClip(graphics);
                }

                // the front note of each side is drawn at its own height
                if (leftCount > 0) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[0], leftItemPos[0], leftMisses, 36);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[7], leftItemPos[0] + 6, FLOOR_Y - 2, 36);
                    GfxUtil.setFullClip(graphics);
                }
                if (rightCount > 0) {
                    GfxUtil.setClipRect(graphics, 5, GameCanvas.screenHeight - 32, GameCanvas.screenWidth - 10, 27);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[0], rightItemPos[0], rightMisses, 40);
                    GfxUtil.drawImageClipped(graphics, GameCanvas.flowerImages[8], rightItemPos[0] - 5, FLOOR_Y - 2, 40);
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
                    // The error count assumes a round of 50 notes. With 42 hits it shows 8.
                    GfxUtil.drawButton(graphics, new StringBuffer().append("错误  ").append(Integer.toString(50 - hits)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY - 5, 60, 18, 16777215);
                    GfxUtil.drawButton(graphics, new StringBuffer().append("连击  ").append(Integer.toString(bestStreak)).toString(), GameCanvas.centerX - 30, GameCanvas.centerY + 15, 60, 18, 16777215);
                    GameCanvas.initialized = true;
                }
                GameCanvas.drawFrame(graphics, GameCanvas.centerX - 13, GameCanvas.centerY + 40, 25, 13, (byte) 0, 2, active2, true);
                break;

            case 3:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(graphics);
                    GfxUtil.setBoundsAndClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.drawCachedBackground(graphics, 0, 0, 20);
                    GameCanvas.drawPanel(graphics, GameCanvas.centerX - 50, GameCanvas.centerY - 30, 100, 80, (byte) 0);
                    GfxUtil.drawOutlinedText(graphics, (score < 0 ? " 哎呀~" : " 哇!"), GameCanvas.centerX, GameCanvas.centerY - 15, 17, (byte) 1, 0, 16777215);
                    // A negative score keeps its own minus sign, so -4 is printed as "降低-4快乐".
                    GfxUtil.drawOutlinedText(graphics, (new StringBuffer().append((score < 0 ? "降低" : "提高")).append(Integer.toString(score)).append("快乐").toString()), GameCanvas.centerX, GameCanvas.centerY + 4, 17, (byte) 1, 0, 16777215);
                }
                GameCanvas.drawFrame(graphics, GameCanvas.centerX - 13, GameCanvas.centerY + 25, 25, 13, (byte) 0, 2, active2, true);

                GameCanvas.initialized = true;


                break;
            default:
                break;
        }
    }


    private void drawCombo(Graphics graphics, int x, int y) {
        // The combo is drawn only in game states 31 and 32; any other state draws nothing.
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

    private void drawHold(Graphics graphics, int hold, byte side) {
        short edge;
        if (side == 0) {
            edge = leftHitX;
        } else {
            edge = rightHitX;
        }
        int scale = 1;
        // Any hold value other than the four cases leaves step at its previous value.
        switch (hold) {
            case 16:
                step = 5;
                break;
            case 32:
                step = 3;
                break;
            case 64:
                step = 1;
                break;
            case 128:
                step = -2;
                scale = 2;
                break;
            default:
                break;
        }
        // The label rises as the side's timer falls. At timer 8 it sits at FLOOR_Y - 21, and at
        // timer 1 at FLOOR_Y - 28.
        GfxUtil.drawSignedNumber(graphics, step, edge - 15, FLOOR_Y - 18 - (8 - (side == 0 ? hintB : angryTimer)) - 3, 36, 1, scale);
    }

    /**
     * Draws a 17 px wide vertical track. It has a 12 px top cap, a middle filled in 2 px rows down
     * to baseY3 - 8, and a 10 px bottom cap.
     */
    private void drawTrack(Graphics g, int x, int y) {
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[4], x, y, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[4], x, y + 2, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[5], x, y + 4, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[5], x, y + 6, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[5], x, y + 8, 20);
        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[5], x, y + 10, 20);
        int ty;
        // ty leaves the loop at the first step of 2 from y + 12 that reaches baseY3 - 8. The
        // bottom cap and the lower dot row start from there.
        for (ty = y + 12; ty < GameCanvas.baseY3 - 8; ty += 2) {
            GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[6], x + 1, ty, 20);
        }

        GfxUtil.drawImageClipped(g, GameCanvas.flowerImages[5], x, ty, 20);
        Image tileA = GameCanvas.flowerImages[5];
        ty += 2;
        GfxUtil.drawImageClipped(g, tileA, x, ty, 20);
        Image tileB = GameCanvas.flowerImages[4];
        ty += 2;
        GfxUtil.drawImageClipped(g, tileB, x, ty, 20);
        Image tileC = GameCanvas.flowerImages[4];
        ty += 2;
        GfxUtil.drawImageClipped(g, tileC, x, ty, 20);
        Image tileD = GameCanvas.flowerImages[4];
        ty += 2;
        GfxUtil.drawImageClipped(g, tileD, x, ty, 20);
        Image tileE = GameCanvas.flowerImages[4];
        ty += 2;
        GfxUtil.drawImageClipped(g, tileE, x, ty, 20);
        for (int offset = 0; offset < 5; offset++) {
            // Five dots 3 px apart, at x+3 through x+15, mark the inner edge of each cap.
            GfxUtil.fillRectColored(g, x + 3 + offset * 3, y + 10, 1, 1, 0xFF90FF);
            GfxUtil.fillRectColored(g, x + 3 + offset * 3, ty - 9, 1, 1, 0xFF90FF);
        }
    }


    private void drawBeatLine(Graphics g, int phase) {
        if (GameCanvas.checkIntegrityA()) return;
        // Squares are 4 px wide on an 8 px pitch between 25 px margins, and the colour alternates
        // square by square. The same strip is then passed to expandBounds.
        for (int px = 25; px < GameCanvas.screenWidth - 25; px += 8) {
            GfxUtil.fillRectColored(g, px, GameCanvas.baseY3 - 6, 4, 4, phase == 0 ? 55551 : 16720127);
            phase = 1 - phase;
        }
        GfxUtil.expandBounds(25, GameCanvas.baseY3 - 6, GameCanvas.screenWidth - 50, 4);
    }

    private void playMusic() {
        if (!SoundPlayer.playing) {
            SoundPlayer soundPlayer = game.soundPlayer;
            soundPlayer.play("/snd/dancebeat.mid", true);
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


    void initRound() {
        GameCanvas.leftPending = false;
        GameCanvas.initialized = false;
        GameCanvas.cursor2 = 0;
        // frameCount and startVelocity share one random magnitude of 6 or 7. Only frameCount may
        // have its sign flipped.
        frameCount = startVelocity = NumberUtil.randomInt(6, 7);
        if (NumberUtil.randomInt(0, 1) == 0) {
            frameCount *= -1;
        }


        // Speed is drawn from -5..-4 or 4..5 with equal odds. The loop retries if a zero ever
        // comes back.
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


    static void drawRuler(Graphics g, int x, int y, int width) {

        // Each ruler segment is 10 px wide: a 4 px striped block followed by a 6 x 18 outlined
        // post.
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

    static void drawBackground2(Graphics g) {
        // The horizon is placed relative to the horizontal center, not the vertical one.
        int horizonY = GameCanvas.centerX + 30;
        GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, horizonY, GameCanvas.nightMode ? 4812287 : 55551);
        GfxUtil.fillRectColored(g, 0, horizonY, GameCanvas.screenWidth, 10, GameCanvas.nightMode ? 0 : 16776960);
        GfxUtil.fillRectColored(g, 0, horizonY + 10, GameCanvas.screenWidth, horizonY + 20, GameCanvas.nightMode ? 2368597 : 14417664);
        GfxUtil.fillRectColored(g, 0, horizonY + 30, GameCanvas.screenWidth, GameCanvas.screenHeight - (horizonY + 30), GameCanvas.nightMode ? 4802901 : 11983616);
        drawRuler(g, -2, GameCanvas.screenHeight - 18, GameCanvas.screenWidth);
        drawTiles(g, -5, horizonY - 3, GameCanvas.screenWidth / 4);
        drawTiles(g, GameCanvas.centerX + 10, horizonY - 10, GameCanvas.screenWidth - (GameCanvas.centerX + 10));


        if (!GameCanvas.nightMode) {
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[39], GameCanvas.centerX, 12, 24);
            GfxUtil.drawImageClipped(g, GameCanvas.uiImages[39], GameCanvas.centerX + 10, 40, 20);
        } else {
            // In night mode the top of the sky is painted over with two darker bands before the
            // logos are drawn.
            GfxUtil.fillRectColored(g, 0, 0, GameCanvas.screenWidth, horizonY / 4, 4803071);
            GfxUtil.fillRectColored(g, 0, horizonY / 4, GameCanvas.screenWidth, horizonY / 3, 28159);
            drawLogo(g, 85, 20);
            drawLogo(g, 5, 10);
            drawLogo(g, 30, GameCanvas.baseY3 - 30);
        }
    }

    void drawMenu(Graphics graphics) {
        if (GameCanvas.subState == 0) {
            if (!GameCanvas.initialized) {
                drawScreen(graphics);
                GameCanvas.initialized = true;
                // The GameCanvas pending flag is raised only after this screen's first full paint.
                GameCanvas.leftPending = true;
            }
            GameCanvas.drawFrame(graphics, GameCanvas.centerX - 13, GameCanvas.screenHeight - 18, 25, 14, (byte) 0, 2, active2, true);
        } else {

            drawScreen(graphics);
        }
    }

    void drawScreen(Graphics g) {
        switch (GameCanvas.subState) {
            case 0:
                if (!GameCanvas.initialized) {
                    GfxUtil.setBounds(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GfxUtil.setFullClip(g);
                    drawBackground2(g);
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
                    drawBackground2(g);
                    game.drawStatusBars(g);
                    // This first cache holds only the background. The second cache below adds the
                    // header and the twelve pictures, so the redraw in the else branch restores
                    // all of them.
                    GfxUtil.cacheBackground(game.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameCanvas.drawHeader(g);
                    // Twelve copies are placed symmetrically about the center, mirrored left and
                    // right.
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX, GameCanvas.centerY - 38, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX - 18, GameCanvas.centerY - 30, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX + 18, GameCanvas.centerY - 30, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX - 29, GameCanvas.centerY - 19, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX + 29, GameCanvas.centerY - 19, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX - 35, GameCanvas.centerY - 2, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX + 35, GameCanvas.centerY - 2, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX - 31, GameCanvas.centerY + 16, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX + 31, GameCanvas.centerY + 16, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX - 15, GameCanvas.centerY + 28, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX + 15, GameCanvas.centerY + 28, 3);
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[0], GameCanvas.centerX, GameCanvas.centerY + 34, 3);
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
                    // The choice label and the message both follow the parity of counter. An even
                    // counter gives the first choice and the lucky message.
                    GameCanvas.drawTextBox(g, choices[counter % 2], 0, 0, 80, 16738305, 16776961, 0);
                    message = counter % 2 == 0 ? "今天会走运哦!" : "最好不要出门!";
                    GameCanvas.drawCenteredTextBox(g, message, 0, 0, 100, 16738305, 16776961, 0);


                    GameCanvas.initialized = true;

                } else {
                    GameCanvas.drawPanel2(g);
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
                    GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[4], GameCanvas.centerX, GameCanvas.centerY + 10, 33);


                    message = counter % 2 == 0 ? "锦上添花" : "安慰一下";
                    GameCanvas.drawCenteredTextBox(g, message, 0, 0, 100, 102658, 13565774, 26783);
                }


                paintOverlay(g);
                break;
            case 4:
                if (!GameCanvas.initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.drawBackground(g);
                    // Below 1000 coins the box reports the amount saved. From 1000 up it says a
                    // new canvas can be bought.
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
                GameCanvas.drawFrame(g, GameCanvas.centerX - 13, GameCanvas.baseY + GameCanvas.boxHeight + 3, 0, 0, (byte) 0, 2, active2, true);

                break;
            default:
                break;
        }
    }



    private void drawIcon(Graphics g) {
        GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[1], iconX, iconY, 20);
        // The dirty area assumes the icon is at most 20 x 20.
        GfxUtil.expandBounds(iconX, iconY, 20, 20);
    }

    private void drawPlayer(Graphics g) {
        // The held picture alternates with frame parity. Each variant marks its own rectangle,
        // because the two images use different anchors and offsets.
        if (frame % 2 == 0) {
            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
            GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[2], GameCanvas.posX + 4, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 2, 40);
            GfxUtil.expandBounds(GameCanvas.posX - 30, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 41, 41, 18);
        } else {
            GameCanvas.drawCharacter(g, (byte) 3, GameCanvas.posX, GameCanvas.posY);
            GfxUtil.drawImageClipped(g, GameCanvas.pictureImages[3], GameCanvas.posX, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 2, 36);
            GfxUtil.expandBounds(GameCanvas.posX, GameCanvas.posY - GameCanvas.spriteHeights[GameCanvas.bodyIndex] - 32, 31, 35);
        }


    }



}
