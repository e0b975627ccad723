import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a full-screen canvas. Each screen builds a background once, saves it, and then on later
 * frames redraws only the dirty and repaint areas over that copy.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    static int baseY;
    static int boxHeight;
    static int centerX;
    static int baseY3;
    static int screenWidth;
    static int screenHeight;
    static final byte[] spriteWidths;
    static final byte[] spriteHeights;
    static int[] animFrames;
    static int[] comIfAux1;
    static int[] colorTable;
    static int[] animSpeeds;
    static int stateTimer;
    static int animTick;
    static int cursor2;
    /**
     * While this is false, each draw method builds and snapshots its background, then sets it.
     * While it is true, frames are redrawn from that snapshot.
     */
    static boolean initialized;
    static boolean nightMode;
    static boolean needRedraw;
    /**
     * When this is set, the next background build repaints only the bottom 32 rows. The build then
     * clears it.
     */
    static boolean inGameFlag;
    static byte gameState;
    static byte subState;
    static byte helpPage;
    static byte defaultState;
    static byte cursorMode;
    static byte gameMode;
    static boolean flipped;
    String dialogText;
    static int coinValue;
    static int posX;
    static int posY;
    static String[] itemDescriptions;
    static String[] groundCode2;
    static char[] charBuffer;
    static String[] textLines;
    static int eventIndex;
    static byte actionType;
    static byte menuSub;
    static byte bodyIndex;
    static short[] curveTable;
    static String titleText2;
    static String bannerText;
    static byte frameByte;
    static Image[] menuImages2;
    static Image[] uiImages;
    static Image[] buttonImages;
    static Image[] itemImages;
    static Image[] menuImages;
    static Image[] nodeImages;
    static Image[] cursorImages;
    static Image headerImage;
    static Image altHeaderImage;
    static Image footerImage;
    GameTimer renderer;
    static ResourceReader textLoader;
    static boolean paused;
    private int lastTick;

    // Draws the highlighted slot of the bottom toolbar for the current menu state
    void drawSlotRow(Graphics g, int startX) {
        int savedClipX;
        int savedClipY;
        int savedClipW;
        int savedClipH;
        switch (gameState) {
            case 11:
                if (cursor2 == 0) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    // Clipping to the 24x24 slot lets only that part of the strip image show as
                    // the highlight. The clip is restored before the icon is drawn so the icon is
                    // not cut off.
                    Gfx.setClip(g, startX + cursor2 * 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, headerImage, startX, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, menuImages[cursor2], startX + 12, screenHeight - 26, 32 | 1);
                    // Recording the slot as dirty lets restoreDirtyAreas clear this highlight on
                    // the next frame, once the cursor has moved.
                    Gfx.addDirtyArea(startX + cursor2 * -24, screenHeight - 1 - 24, 24, 24);
                } else if (cursor2 == 7) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    // The last slot is right-aligned (anchor RIGHT|BOTTOM) against startX + 120,
                    // so its clip starts 24 pixels to the left of that edge.
                    Gfx.setClip(g, startX + 120 - 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, headerImage, startX + 120, screenHeight - 1, 8 | 32);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon x comes from the array length, not from cursor2, so it is centred
                    // in the last slot only when menuImages holds eight images: 8 * 15 - 12 = 108,
                    // the centre of the 96..120 clip.
                    Gfx.drawImage(g, menuImages[cursor2], startX + menuImages.length * 15 - 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + 120 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    // Middle slots start every 15 pixels from startX - 5 and are 24 wide, so
                    // neighbouring slots overlap. For example, cursor2 = 3 gives a clip from
                    // startX + 40 and an icon centred at startX + 52.
                    Gfx.setClip(g, startX - (5 - cursor2 * 15), screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, headerImage, startX + cursor2 * -9 - 5, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, menuImages[cursor2], startX + (-5 + cursor2 * 15) + 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + cursor2 * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
            case 21:
                if (cursor2 == 0) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX + cursor2 * 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, altHeaderImage, startX, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, itemImages[cursor2], startX + 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + cursor2 * -24 - 5, screenHeight - 1 - 24, 24, 24);
                } else if (cursor2 == 5) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX + 90 - 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, altHeaderImage, startX + 90, screenHeight - 1, 8 | 32);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon centres in the 66..90 clip only when itemImages holds six images: 6
                    // * 15 - 12 = 78.
                    Gfx.drawImage(g, itemImages[cursor2], startX + itemImages.length * 15 - 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + 90 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX - (5 - cursor2 * 15), screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, altHeaderImage, startX + cursor2 * -9 - 5, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, itemImages[cursor2], startX + (-5 + cursor2 * 15) + 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + cursor2 * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
            case 26:
                if (cursor2 == 0) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX + cursor2 * 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, footerImage, startX, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, nodeImages[cursor2], startX + 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + cursor2 * -24 - 5, screenHeight - 1 - 24, 24, 24);
                } else if (cursor2 == 4) {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX + 75 - 24, screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, footerImage, startX + 75, screenHeight - 1, 8 | 32);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    // The icon centres in the 51..75 clip only when nodeImages holds five images:
                    // 5 * 15 - 12 = 63.
                    Gfx.drawImage(g, nodeImages[cursor2], startX + nodeImages.length * 15 - 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + 75 - 24, screenHeight - 1 - 24, 24, 24);
                } else {
                    savedClipX = Gfx.getClipX(g);
                    savedClipY = Gfx.getClipY(g);
                    savedClipW = Gfx.getClipWidth(g);
                    savedClipH = Gfx.getClipHeight(g);
                    Gfx.setClip(g, startX - (5 - cursor2 * 15), screenHeight - 1 - 24, 24, 24);
                    Gfx.drawImage(g, footerImage, startX + cursor2 * -9 - 5, screenHeight - 1, 32 | 4);
                    Gfx.setClip(g, savedClipX, savedClipY, savedClipW, savedClipH);
                    Gfx.drawImage(g, nodeImages[cursor2], startX + (-5 + cursor2 * 15) + 12, screenHeight - 26, 32 | 1);
                    Gfx.addDirtyArea(startX + cursor2 * 15 - 5, screenHeight - 1 - 24, 24, 24);
                }
                break;
        }
    }

    void drawPanel(Graphics g) {
        Gfx.resetClip(g);
        // The bands are stacked from top to bottom at baseY3: sky, a 5-pixel strip, a 25-pixel
        // band, then the rest down to screenHeight. Later fills overlay earlier ones, so their
        // order matters.
        Gfx.fillRect(g, 0, 0, screenWidth, baseY3, nightMode ? 4812287 : 55551);
        Gfx.fillRect(g, 0, baseY3, screenWidth, 5, nightMode ? 0 : 16776960);
        Gfx.fillRect(g, 0, baseY3 + 5, screenWidth, 25, nightMode ? 2368597 : 11992832);
        Gfx.fillRect(g, 0, baseY3 + 30, screenWidth, screenHeight - (baseY3 + 30), nightMode ? 4802901 : 7208704);

        if (!nightMode) {
            Gfx.drawImage(g, uiImages[39], centerX, 12, 16 | 8);
            Gfx.drawImage(g, uiImages[39], centerX + 10, 40, 16 | 4);
        } else {
            Scenery.drawStar(g, 85, 13);
            Scenery.drawStar(g, 15, 20);
            Scenery.drawStar(g, 60, baseY3 - 30);
        }
        int clockX = 5;
        int clockY = baseY3 - 41;
        Gfx.fillRect(g, clockX + 3, clockY + 0, 54, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 2, clockY + 1, 56, 3, nightMode ? 9587029 : 16739754);
        Gfx.fillRect(g, clockX + 2, clockY + 4, 56, 1, nightMode ? 9596330 : 16758527);
        Gfx.fillRect(g, clockX + 2, clockY + 5, 56, 8, nightMode ? 9577557 : 16721067);
        Gfx.fillRect(g, clockX + 2, clockY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 57, clockY + 1, 1, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 1, clockY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 58, clockY + 2, 1, 11, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 1, clockY + 13, 58, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX, clockY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 59, clockY + 14, 1, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 1, clockY + 14, 58, 1, nightMode ? 9605802 : 16777215);
        Gfx.fillRect(g, clockX + 1, clockY + 15, 58, 1, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 3, clockY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 56, clockY + 16, 1, 25, nightMode ? 7152640 : 11927552);
        Gfx.fillRect(g, clockX + 4, clockY + 16, 52, 15, nightMode ? 9605802 : 16777215);
        Gfx.fillRect(g, clockX + 4, clockY + 31, 52, 3, nightMode ? 37546 : 56319);
        Gfx.fillRect(g, clockX + 4, clockY + 34, 52, 7, nightMode ? 9587114 : 16739839);
        Gfx.fillRect(g, clockX + 11, clockY + 18, 19, 2, nightMode ? 9587114 : 16739839);
        Gfx.fillRect(g, clockX + 11, clockY + 20, 19, 1, nightMode ? 9605632 : 16776960);
        // The oval is 21 high but clipped to 20, which flattens its bottom edge. The clip is reset
        // straight after so later fills are not cut.
        Gfx.setClip(g, clockX + 12, clockY + 21, 17, 20);
        Gfx.fillOval(g, clockX + 12, clockY + 21, 17, 21, nightMode ? 18858 : 28159);
        Gfx.resetClip(g);
        Gfx.fillRect(g, clockX + 13, clockY + 21 + 1, 15, 20 - 1, nightMode ? 28074 : 46847);
        Gfx.fillOval(g, clockX + 15, clockY + 21 + 3, 11, 12 - 1, nightMode ? 18858 : 28159);
        Gfx.fillRect(g, clockX + 16, clockY + 21 + 4, 9, 10 - 1, nightMode ? 9605802 : 16777215);
        Gfx.fillRect(g, clockX + 17, clockY + 21 + 5, 3, 4 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 21, clockY + 21 + 5, 3, 4 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 17, clockY + 21 + 9, 3, 4 - 1, nightMode ? 11983616 : 7199743);
        Gfx.fillRect(g, clockX + 21, clockY + 21 + 9, 3, 4 - 1, nightMode ? 11983616 : 7199743);
        Gfx.fillRect(g, clockX + 36, clockY + 20, 15, 13, nightMode ? 18858 : 28159);
        Gfx.fillRect(g, clockX + 37, clockY + 20 + 1, 13, 12 - 1, nightMode ? 9605802 : 16777215);
        Gfx.fillRect(g, clockX + 37 + 1, clockY + 20 + 2, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 37 + 7, clockY + 20 + 2, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 37 + 1, clockY + 20 + 7, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 37 + 7, clockY + 20 + 7, 5, 5 - 1, nightMode ? 9614848 : 2406143);
        Gfx.fillRect(g, clockX + 37 + 2, clockY + 20 + 3, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        Gfx.fillRect(g, clockX + 37 + 8, clockY + 20 + 3, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        Gfx.fillRect(g, clockX + 37 + 2, clockY + 20 + 8, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        Gfx.fillRect(g, clockX + 37 + 8, clockY + 20 + 8, 4, 4 - 1, nightMode ? 11983616 : 7199743);
        // Seven 4-pixel marks at an 8-pixel pitch span +4 to +56, inside the 52-wide body that
        // starts at clockX + 4.
        for (int i = 0; i < 7; i++) {
            Gfx.fillRect(g, clockX + 4 + 8 * i, clockY + 5, 4, 8, nightMode ? 9605632 : 16776960);
        }
        Scenery.drawHedge(g, -5, baseY3 + 5, screenWidth / 3);
        Scenery.drawHedge(g, (screenWidth / 5) * 4, baseY3 + 3, screenWidth / 5);
        Scenery.drawHedge(g, (screenWidth / 3) * 2, baseY3 + 13, screenWidth / 3);
        // Images are drawn in pairs 10 pixels apart, repeating every 20 pixels from just right of
        // centre to the screen edge.
        for (int i8 = centerX + 10; i8 < screenWidth; i8 += 20) {
            Gfx.drawImage(g, uiImages[nightMode ? 13 : 1], i8, baseY3, 32 | 4);
            Gfx.drawImage(g, uiImages[nightMode ? 13 : 1], i8 + 10, baseY3, 32 | 4);
            Gfx.drawImage(g, uiImages[nightMode ? 33 : 32], i8 + 10, baseY3 - 10, 32 | 4);
        }
        int railY = screenHeight - 25;
        // The left fence run ends at centerX - 20. A 5-pixel post fills centerX + 19 to + 24, and
        // the right run starts after it.
        Scenery.drawFence(g, -2, railY, centerX - 18);

        Gfx.fillOval(g, centerX + 19, railY, 6, 17 + 1, nightMode ? 4802986 : 9605887);
        Gfx.fillRect(g, centerX + 19 + 4, railY, 1, 16 + 1, nightMode ? 4802986 : 9605887);
        Gfx.fillRect(g, centerX + 19 + 1, railY + 1, 3, 15 + 1, nightMode ? 9615018 : 16777215);
        Gfx.fillRect(g, centerX + 19 + 2, railY + 4, 1, 1, nightMode ? 4802986 : 9605887);

        Scenery.drawFence(g, centerX + 19 + 5, railY, centerX - 19 - 5);
    }

    void drawMain(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 90-pixel toolbar, which matches the startX + 90 right edge of the gameState 21
        // row. On a 128-wide screen, spare is 38 and startX is 19. Screens of 90 pixels or
        // narrower keep startX at 0.
        if ((spare = screenWidth - 90) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            // Returning from play repaints only the bottom 32 rows of the panel. The flag is
            // cleared so this applies to one build only.
            if (inGameFlag) {
                Gfx.clipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawPanel(g);
                Gfx.resetClip(g);
                inGameFlag = false;
            } else {
                Gfx.resetClip(g);
                drawPanel(g);
            }
            drawStatusBars(g);
            drawShelf(g, 21);
            // The full scene is snapshotted once. Later frames redraw from this copy instead of
            // repainting the panel, so anything drawn before this line must not change between
            // frames.
            Gfx.saveBackground(getBufferImage(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            // Dirty areas are restored before the background is drawn so that the previous frame's
            // highlight and sprite are wiped first.
            Gfx.restoreDirtyAreas(g);
            Gfx.drawBackground(g);
            Gfx.resetClip(g);
            // The toolbar strip is queued for repaint on every frame because its highlighted slot
            // can change with any key press.
            Gfx.addRepaintArea(0, screenHeight - 32, screenWidth, 32);
        }
        // This is a one-shot request: the status bars are redrawn once and the flag is cleared.
        if (needRedraw) {
            drawStatusBars(g);
            needRedraw = false;
        }

        // The wall overlay is drawn only for actionType 14. menuSub 1 picks the picture, and any
        // other value picks the message.
        if (actionType == 14) {
            if (menuSub == 1) {
                drawWallPicture(g);
            } else {
                drawWallMessage(g);
            }
        }
        // The sprite is drawn before the toolbar, so the highlighted slot stays on top of it.
        drawPlayerSprite(g);
        drawSlotRow(g, startX);

    }

    synchronized void drawSplash(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 120-pixel row, the startX + 120 right edge of the gameState 11 row.
        if ((spare = screenWidth - 120) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            if (inGameFlag) {
                Gfx.clipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawTopBar(g);
                Gfx.resetClip(g);
                inGameFlag = false;
            } else {
                Gfx.resetClip(g);
                drawTopBar(g);
            }
            drawStatusBars(g);
            drawShelf(g, 10);
            Gfx.saveBackground(getBufferImage(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            Gfx.restoreDirtyAreas(g);
            Gfx.drawBackground(g);
            Gfx.resetClip(g);
            Gfx.addRepaintArea(0, screenHeight - 32, screenWidth, 32);
        }
        if (needRedraw) {
            drawStatusBars(g);
            needRedraw = false;
        }

        if (actionType == 14) {
            if (menuSub == 1) {
                drawWallPicture(g);
            } else {
                drawWallMessage(g);
            }
        }
        drawPlayerSprite(g);
        drawSlotRow(g, startX);
    }

    void drawIntro(Graphics g) {
        int startX = 0;
        int spare;
        // Centres a 75-pixel row, the startX + 75 right edge of the gameState 26 row.
        if ((spare = screenWidth - 75) > 0) {
            startX = spare >> 1;
        }

        if (!initialized) {
            if (inGameFlag) {
                Gfx.clipRect(g, 0, screenHeight - 32, screenWidth, 32);
                drawTopBar(g);
                Gfx.resetClip(g);
                inGameFlag = false;
            } else {
                Gfx.resetClip(g);
                drawTopBar(g);
            }
            drawStatusBars(g);
            drawShelf(g, 26);
            // Waits 50 ms before and after taking the snapshot. The snapshot still happens after
            // the shelf is drawn.
            sleepMillis(50);
            Gfx.saveBackground(getBufferImage(g), 0, 0, screenWidth, screenHeight);
            sleepMillis(50);
            initialized = true;
        } else {
            Gfx.restoreDirtyAreas(g);
            Gfx.drawBackground(g);
            Gfx.resetClip(g);
            Gfx.addRepaintArea(0, screenHeight - 32, screenWidth, 32);
        }
        if (needRedraw) {
            drawStatusBars(g);
            needRedraw = false;
        }
        if (actionType == 14) {
            if (menuSub == 1) {
                drawWallPicture(g);
            } else {
                drawWallMessage(g);
            }
        }
        drawPlayerSprite(g);
        drawSlotRow(g, startX);
    }

    void drawInfoPage(Graphics g) {
        int n2 = 0;
        if (!initialized) {
            Gfx.resetClip(g);
            drawTopBar(g);
            drawStatusBars(g);
            if (menuSub == 2) {
                // Only menuSub 2 and 3 draw a text box, from lines 16 and 17. Any other value
                // leaves the box out.
                drawTextBox(g, textLoader.readLine("/txt/stringdata", 16), n2, n2, 80, n2, n2, n2);
            } else if (menuSub == 3) {
                drawTextBox(g, textLoader.readLine("/txt/stringdata", 17), n2, n2, 80, n2, n2, n2);
            }
            Gfx.saveBackground(getBufferImage(g), 0, 0, screenWidth, screenHeight);
            // The dirty list is emptied after the snapshot so the first update frame restores
            // nothing stale.
            Gfx.resetAreas();
            initialized = true;
        } else {
            drawPanel2(g);
            Gfx.drawBackground(g);
            Gfx.resetClip(g);
            syncViewport();
        }
        drawCharacter(g, (byte) 11, posX, posY);
    }

    private void drawSubState(Graphics graphics) {
        switch (subState) {
            case 0:
                // Only subState 0 and 12 to 14 paint anything. Every other value leaves the screen
                // as it is.
                drawHomeScreen(graphics);
                break;
            case 12:
            case 13:
            case 14:
                paintPhase(graphics);
                break;
            default:
                break;
        }
    }

    private void drawDialogState(Graphics graphics) {
        switch (subState) {
            case 0:
                drawMessage(graphics, gameMode);
                break;
            case 1:
                // subState 1 only logs to the console and draws nothing.
                System.out.println("You reach a wrong position");
                break;
            default:
                break;
        }
    }

    private void drawHomeScreen(Graphics graphics) {
        if (!initialized) {
            Gfx.resetClip(graphics);
            Gfx.resetAreas();
            drawTopBar(graphics);
            drawStatusBars(graphics);
            drawShelf(graphics, 10);
            Gfx.saveBackground(getBufferImage(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            Gfx.drawBackground(graphics);
        }
        drawCharacter(graphics, (byte) 0, posX, posY);
        Gfx.drawImage(graphics, cursorImages[0], posX + 20, posY + 10, 1 | 32);
    }

    private void drawMessage(Graphics g, int variant) {
        if (!initialized) {
            // Variants other than 1 to 4 leave dialogText as it was, so the previous text is
            // wrapped again.
            switch (variant) {
                case 1:
                    dialogText = "长大成人的" + appendParticle(bannerText, 0) + textLoader.readLine("/txt/stringdata", 3);
                    break;
                case 2:
                    dialogText = appendParticle(bannerText, 1) + textLoader.readLine("/txt/stringdata", 4);
                    break;
                case 3:
                    dialogText = textLoader.readLine("/txt/stringdata", 5);
                    break;
                case 4:
                    dialogText = textLoader.readLine("/txt/stringdata", 6);
                    break;
                default:
                    break;
            }
            Gfx.resetClip(g);
            Gfx.resetAreas();
            drawDialog(g, "重来吧!");
            initialized = true;
            // Wrapping runs once, when the dialog is built. Each later frame only redraws the
            // already-wrapped lines, which fit inside the 10-pixel margins on each side.
            Gfx.wrapText(dialogText, screenWidth - 20);
        }
        Gfx.drawWrappedText(g, 10, 30, screenWidth - 20, screenHeight - 20 - 20, 28074);
        // These are reset on every frame while the message is shown, not only on the first.
        helpPage = 0;
        cursorMode = 1;
        drawSlider(g, screenWidth - 11, 24, screenHeight - 43);
        Gfx.fillRect(g, centerX - 6, screenHeight - 16, 12, 12, 4830975);
        // Bouncing "continue" arrow
        Gfx.drawImage(g, uiImages[30], centerX, screenHeight - 6 + (animTick % 4 < 2 ? 2 : 0), 1 | 32);
    }

    void drawExitPrompt(Graphics g) {
        if (!initialized) {
            Gfx.resetClip(g);
            Gfx.resetAreas();
            drawMessageBox(g, (byte) 1, (byte) 1, "结束", "真的要出去吗?|Q_Q", 18858);
            initialized = true;
        }
        // Only cursor2 0 or 1 draws the two buttons. The selected one gets the flipped and true
        // arguments, and the other gets true and false.
        if (cursor2 == 0) {
            drawFrame(g, centerX - 25, baseY + boxHeight + 3, 0, 0, (byte) 1, 2, flipped, true);
            drawFrame(g, centerX + 5, baseY + boxHeight + 3, 0, 0, (byte) 2, 2, true, false);
        } else if (cursor2 == 1) {
            drawFrame(g, centerX - 25, baseY + boxHeight + 3, 0, 0, (byte) 1, 2, true, false);
            drawFrame(g, centerX + 5, baseY + boxHeight + 3, 0, 0, (byte) 2, 2, flipped, true);
        }
    }

    private void drawFall(Graphics g) {
        if (!initialized) {
            Gfx.resetClip(g);
            // The buffer is drawn first on every frame, so the sprite is always painted over a
            // full backdrop.
            Gfx.drawBuffer(g, 0, 0, 20);
            syncViewport();
            drawPlayerSprite(g);
            Gfx.addDirtyArea(posX - spriteWidths[bodyIndex] / 2 - 4, posY - spriteHeights[bodyIndex] - 10, spriteHeights[bodyIndex] + 10, 1);
            initialized = true;
        } else {
            Gfx.resetClip(g);
            Gfx.drawBuffer(g, 0, 0, 20);
            drawPlayerSprite(g);
            // The number's x is clamped at 0, so with posX = 20 it is drawn from 0 rather than
            // -10.
            int clipX = (posX - 30 < 0) ? 0 : (posX - 30);
            // The number appears only after stateTimer passes 20, and only while coinValue is
            // above Stats.threshold.
            if (stateTimer > 20 && coinValue > Stats.threshold) {
                // The value shown depends on whether adding Stats.amount to coinValue stays at or
                // below the threshold. The y is lifted by 30 - stateTimer; for example, stateTimer
                // 25 draws it 5 pixels above the sprite's top.
                if (coinValue + Stats.amount <= Stats.threshold) {
                    Gfx.drawNumber(g, (Stats.threshold - coinValue) / 3, clipX, posY - spriteHeights[bodyIndex] - (30 - stateTimer), 32 | 4, 1, 0);
                } else {
                    Gfx.drawNumber(g, Stats.amount, clipX, posY - spriteHeights[bodyIndex] - (30 - stateTimer), 32 | 4, 1, 0);
                }
            }
        }
    }

    private void drawBackdrop(Graphics graphics) {
        Gfx.drawBuffer(graphics, 0, 0, 20);
        Gfx.resetClip(graphics);
        drawPlayerSprite(graphics);
    }

}
