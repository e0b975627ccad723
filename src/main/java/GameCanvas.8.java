import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the current game state into off-screen images and copies them to
 * the display; most state is static so the static draw helpers can read it.
 */
public class GameCanvas extends FullCanvas implements Runnable {
  static int stepCounter;

  static int loopCounter;

  static int pageCounter;

  static int centerX;

  static int baseY3;

  static int screenWidth;

  static int screenHeight;

  static final byte[] spriteWidths;

  static final byte[] spriteHeights;

  static int[] offsetTable;

  static int[] paletteData;

  static int[] barIcon;

  static int[] barIconOff;

  static int[] angryHeadFrames;

  static int[] colorTable;

  static int[] deskAux1;

  static int[] deskAux2;

  static int[] bookFrames;

  static int[] bookAux1;

  static int[] animSpeeds;

  static int stateTimer;

  static int animTick;

  static int dirtyFlags;

  static int cursor2;

  static int columnIndex;

  static int cursorRow;

  static int arrowOffset;

  static boolean initialized;

  static boolean nightMode;

  static byte levelStage;

  /**
   * Selects the screen drawn by renderState; codes 120 and above skip the notice overlay.
   */
  static byte gameState;

  /**
   * Holds the state that was active before the latest setGameState call.
   */
  static byte baseSpeedCap;

  static byte subState;

  static byte optionIndex;

  static boolean flipped;

  Graphics bufferG;

  Graphics backBuffer;

  static Image frontImage;

  static Image backImage;

  byte loginStage;

  static int coinValue;

  static int totalValue;

  static int posX;

  static int posY;

  static String titleText;

  String[] descLines;

  static String statusText;

  static String[] labelsA;

  static int[] choiceValues;

  static String[] itemDescriptions;

  static String[] buttonTexts;

  static String[] extraTexts;

  static int frameTick;

  static String[] hintTexts;

  static char[] charBuffer;

  static String[] messageTexts;

  static short eventShort;

  static byte actionType;

  static byte menuSub;

  static byte animSpeed;

  static byte bodyIndex;

  static boolean needsRefresh;

  static int[] clock;

  static short[] shortTable;

  static String promptText;

  static int[] valueList;

  static byte pageIndex;

  static byte[] saveData;

  static int waitCount;

  static Image[] faceHighImages;

  static Image[] sprJumpB;

  static Image[] sprIdleB;

  static Image[] faceLowImages;

  static Image[] faceMidImages;

  static Image[] sprJumpA;

  static Image[] menuImages2;

  static Image[] hudIcons;

  static Image[] weaponIcons;

  static Image[] mountIcons;

  static Image[] bgImages;

  static Image[] sprDieB;

  static Image[] sprSkillA;

  static Image[] uiImages;

  static Image[] frameImages;

  static Image[] buttonImages;

  static Image altHeaderImage;

  GameTimer renderer;

  ImageLoader imageLoader;

  TalkPhrases talkPhrases;

  SoundPlayer soundPlayer;

  MenuPanel controller;

  static Vector intStack;

  Feel feelHandler;

  static SaveStore saveManager;

  static ResourceReader textLoader;

  private int stepCount;

  Image cursorImage;

  private static String[] encodedLines;

  private int initStep = 0;

  private Image logoImage;

  private long effectTime;

  private static int activation;

  private static byte[] scratchBytes;

  /**
   * Layout from the top: header band to y 29, two 1-pixel lines, a gridded body down to baseY3 -
   * 5, a shadow line plus a 4-pixel band, then the floor from baseY3. Every colour has a separate
   * night value.
   */
  void drawTopBar(Graphics g) {
    int padX = 0, padY = 0;

    GfxUtil.fillRectColored(g, 0, 0, screenWidth, 30, nightMode ? 9605802 : 16767999);
    GfxUtil.fillRectColored(g, 0, 30, screenWidth, 1, nightMode ? 9596245 : 16758442);
    GfxUtil.fillRectColored(g, 0, 31, screenWidth, 1, nightMode ? 9587029 : 16739754);

    GfxUtil.fillRectColored(g, 0, 32, screenWidth, baseY3 - 4 - 32, nightMode ? 9605802 : 16777215);
    drawGrid(g, 0, 33, screenWidth, baseY3 - 4 - 32, 10, 10, (byte) 0);
    GfxUtil.fillRectColored(g, 0, baseY3 - 5, screenWidth, 1, nightMode ? 9596245 : 16758442);
    GfxUtil.fillRectColored(g, 0, baseY3 - 4, screenWidth, 4, nightMode ? 9587029 : 16739754);
    GfxUtil.fillRectColored(g, 0, baseY3, screenWidth, screenHeight - baseY3, nightMode ? 9587114 : 16749311);

    int iconX = 10, iconY = baseY3 - 35;
    GfxUtil.drawShapesWithColors(g, iconX, iconY, barIcon, nightMode ? angryHeadFrames : barIconOff);
    for (int bar = 0; bar < 3; ++bar) {
      GfxUtil.drawRectColored(g, iconX + 7, iconY + 6 + bar * 5, 11, 4, nightMode ? 4793514 : 7162367);
      GfxUtil.fillRectColored(g, iconX + 8, iconY + 7 + bar * 5, 9, 2, nightMode ? 9605802 : 16777215);
    }
    for (int bar = 0; bar < 4; ++bar) {
      GfxUtil.drawRectColored(g, iconX + 7, iconY + 21 + bar * 2, 11, 3, nightMode ? 4793514 : 7162367);
      GfxUtil.fillRectColored(g, iconX + 8, iconY + 22 + bar * 2, 9, 1, nightMode ? 9587029 : 16749226);
    }

    int barX = screenWidth - 48, barY = baseY3 - 22;
    GfxUtil.drawShapesWithColors(g, barX, barY, colorTable, nightMode ? deskAux2 : deskAux1);
    for (int seg = 0; seg < 7; ++seg)
      GfxUtil.fillRectColored(g, barX + 7 + seg * 5, barY + 6, 2, 2, nightMode ? 9605632 : 9624575);
    GfxUtil.drawShapesWithColors(g, barX + 20, barY, bookFrames, nightMode ? animSpeeds : bookAux1);

    // Nested panels, each inset further than the one before, so the heights shrink by the same
    // running sums.
    GfxUtil.fillRectColored(g, 10, baseY3 + 7, screenWidth - 20, screenHeight - baseY3 - 20 - 7,
        nightMode ? 4802986 : 9605887);
    GfxUtil.drawRectColored(g, 14, baseY3 + 11, screenWidth - 28, screenHeight - baseY3 - 20 - 7 - 8,
        nightMode ? 4812202 : 9615103);
    GfxUtil.fillRectColored(g, 15, baseY3 + 12, screenWidth - 30, screenHeight - baseY3 - 20 - 7 - 8 - 2,
        nightMode ? 7162282 : 11955711);
    GfxUtil.fillRectColored(g, 25, baseY3 + 18, screenWidth - 50, screenHeight - baseY3 - 20 - 7 - 8 - 2 - 12,
        nightMode ? 9587114 : 14380543);
    GfxUtil.fillRectColored(g, 35, baseY3 + 23, screenWidth - 70, screenHeight - baseY3 - 20 - 7 - 8 - 2 - 12 - 10,
        nightMode ? 11946410 : 16739839);
    drawMenuButton(g);

    // Anchor 36 is BOTTOM|LEFT. The tiles right of centre are added only on screens at least 160
    // wide; at width 176 (centre 88) they sit at x 71, 81, 95 and 105.
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX - 17, baseY3 + 2, 36);
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX - 7, baseY3 + 2, 36);
    GfxUtil.drawImageClipped(g, uiImages[nightMode ? 33 : 32], this.centerX - 7, baseY3 - 8, 36);
    if (screenWidth >= 160) {
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX + 7, baseY3 + 2, 36);
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 13 : 1], this.centerX + 17, baseY3 + 2, 36);
      GfxUtil.drawImageClipped(g, uiImages[nightMode ? 33 : 32], this.centerX + 17, baseY3 - 8, 36);
    }

    // Drawn last so it lies above everything in the bar.
    paintAuthorized(g);
  }

  /**
   * Each border is drawn twice: first whole, then clipped to a box shifted one pixel right and
   * down. That repaints only the right and bottom edges in the second colour, giving a bevel.
   */
  void drawMenuButton(Graphics g) {
    int boxLeft = this.centerX - 15, boxTop = baseY3 - 35;

    GfxUtil.drawRectColored(g, boxLeft, boxTop, 22, 20, nightMode ? 4802901 : 7171498);
    GfxUtil.setClipRect(g, boxLeft + 1, boxTop + 1, 21, 19);
    GfxUtil.drawRectColored(g, boxLeft, boxTop, 22, 20, nightMode ? 2368597 : 4802901);
    // The clip must be restored before the next border, or the next border would be cut too.
    GfxUtil.setFullClip(g);

    GfxUtil.drawRectColored(g, boxLeft + 1, boxTop + 1, 20, 18, nightMode ? 11974314 : 14417919);
    GfxUtil.setClipRect(g, boxLeft + 2, boxTop + 2, 19, 17);
    GfxUtil.drawRectColored(g, boxLeft + 1, boxTop + 1, 20, 18, nightMode ? 4812202 : 9615103);
    GfxUtil.setFullClip(g);

    GfxUtil.drawRectColored(g, boxLeft + 2, boxTop + 2, 18, 16, nightMode ? 9605802 : 14408703);
    GfxUtil.drawRectColored(g, boxLeft + 3, boxTop + 3, 16, 14, nightMode ? 4802901 : 7171498);
    int dotX = 0, dotY = 0;
    // Preview grid: one pixel per cell, 14 cells per row
    for (int dot = 0; dot < BobScene.initialGrid.length - 1; ++dot)
      GfxUtil.fillRectColored(g, boxLeft + 4 + dot % 14, boxTop + 4 + NumberUtil.safeDivide(dot, 14), 1, 1,
          nightMode ? BobScene.nightColors[BobScene.initialGrid[dot]] : BobScene.colors[BobScene.initialGrid[dot]]);
  }

  void drawPlayerSprite(Graphics g) {
    switch (menuSub) {
      case 1: {
        if (actionType == 4)
          drawCharacter(g, (byte) 6, posX, posY);
        else {
          drawCharacter(g, (byte) 4, posX, posY);
          if (actionType == 5 && gameState == 11)
            drawTextBox(g,
                indexArray(TalkPhrases.refuseTalk, TalkPhrases.spareA, TalkPhrases.talkIndex, 5),
                0, 0, 95, 0, 0, 0);
        }
        break;
      }
      default: {
        switch (actionType) {
          case 0:
          case 12:
          case 13:
            drawCharacter(g, (byte) 3, posX, posY);
            break;
          case 1:
            drawCharacter(g, (byte) 4, posX, posY);
            break;
          case 3:
            drawCharacter(g, (byte) 11, posX, posY);
            break;
          case 4:
            drawCharacter(g, (byte) 6, posX, posY);
            break;
          case 5:
            drawCharacter(g, (byte) 2, posX, posY);
            if (gameState == 21 || gameState == 11)
              drawTextBox(g, indexArray(TalkPhrases.refuseTalk, TalkPhrases.spareA, TalkPhrases.talkIndex, 5), 0, 0, 90, 0, 0, 0);
            break;
          case 9:
            drawCharacter(g, (byte) 7, posX, posY);
            break;
          case 14:
            drawCharacter(g, (byte) 8, posX, posY);
            break;
          case 15:
            drawCharacter(g, (byte) 1, posX, posY);
            break;
          default:
            break;
        }
        break;
      }
    }
    // Marks the sprite area dirty even when the action type draws nothing. The box is centred on
    // posX, 2 pixels wider than the sprite, and ends at posY because sprites are bottom-anchored.
    GfxUtil.expandBounds(posX - spriteWidths[bodyIndex] / 2 - 1, posY - spriteHeights[bodyIndex],
        spriteWidths[bodyIndex] + 2, spriteHeights[bodyIndex]);
  }

  /**
   * Body frames alternate every 3 ticks: ticks 0 to 2 use one image and ticks 3 to 5 the other.
   * Overlays are drawn after the body so they stay on top.
   */
  static void drawCharacter(Graphics g, byte kind, int x, int y) {
    arrowOffset = 0;
    switch (kind) {
      case 0:
        // Anchor 33 is HCENTER|BOTTOM, so x is the sprite centre and y its feet.
        GfxUtil.drawImageClipped(g, sprIdleB[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 1:
        GfxUtil.drawImageClipped(g, sprJumpB[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 2:
        GfxUtil.drawImageClipped(g, sprJumpA[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 3:
        GfxUtil.drawImageClipped(g, faceHighImages[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 4:
        GfxUtil.drawImageClipped(g, faceHighImages[animTick % 6 >= 3 ? 1 : 0], x, y, 33);
        break;
      case 6:
        // Kinds 6 and 7 draw at posX/posY and ignore x and y.
        GfxUtil.drawImageClipped(g, uiImages[22], posX, posY - spriteHeights[bodyIndex] / 2 + 5, 33);
        GfxUtil.drawImageClipped(g, hudIcons[0], posX, posY, 33);
        GfxUtil.drawImageClipped(g, hudIcons[1], posX + 1, posY, 33);
        GfxUtil.drawImageClipped(g, sprDieB[animTick % 6 >= 3 ? 0 : 1], posX + 1, posY - 2, 33);
        break;
      case 7:
        GfxUtil.drawImageClipped(g, hudIcons[0], posX, posY, 33);
        GfxUtil.drawImageClipped(g, hudIcons[1], posX + 1, posY, 33);
        GfxUtil.drawImageClipped(g, sprSkillA[animTick % 6 >= 3 ? 0 : 1], posX + 1, posY - 2, 33);
        // Kind 7 marks 20 extra pixels on each side and 10 above and below beyond the usual sprite
        // box.
        GfxUtil.expandBounds(x - spriteWidths[bodyIndex] / 2 - 21, y - spriteHeights[bodyIndex] - 10,
            spriteWidths[bodyIndex] + 42, spriteHeights[bodyIndex] + 20);
        break;
      case 8:
        GfxUtil.drawImageClipped(g, currentFaceImage(), x, y, 33);
        break;
      case 9:
        GfxUtil.drawImageClipped(g, faceLowImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      case 11:
        GfxUtil.drawImageClipped(g, faceMidImages[animTick % 6 >= 3 ? 0 : 1], x, y, 33);
        break;
      default:
        break;
    }
    drawWeaponBadge(g);
    drawMountIcon(g);
    drawShieldIcon(g);
    if (actionType == 4)
      GfxUtil.drawImageClipped(g, uiImages[23], posX, posY + 6, 33);
    GfxUtil.expandBounds(x - spriteWidths[bodyIndex] / 2 - 1, y - spriteHeights[bodyIndex], spriteWidths[bodyIndex] + 2,
        spriteHeights[bodyIndex]);
  }

  static void drawShieldIcon(Graphics g) {
    // Only these game states show a head marker; menuSub 5 takes precedence over a positive
    // eventShort.
    if (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26) {
      if (menuSub == 5) {
        GfxUtil.drawImageClipped(g, uiImages[21], posX,
            posY - spriteHeights[bodyIndex] - (animTick % 6 < 3 ? 1 : 3), 33);
        GfxUtil.expandBounds(posX - 8, posY - spriteHeights[bodyIndex] - 15, 17, 15);
      } else if (eventShort > 0) {
        GfxUtil.drawImageClipped(g, uiImages[20], posX, posY - spriteHeights[bodyIndex] - (animTick % 6 < 3 ? 1 : 2),
            33);
        GfxUtil.expandBounds(posX - 5, posY - spriteHeights[bodyIndex] - 11, 10, 11);
      }
    }
  }

  static void drawWeaponBadge(Graphics g) {
    if (animSpeed > 0) {
      int dx = 0, dy = 0, frame = 0;
      // With actionType 4, frame 0 is drawn with no offset.
      if (actionType != 4) {
        // Two frames per speed level: speed 2 uses frames 2 and 3, so weaponIcons needs at least
        // animSpeed * 2 entries.
        frame = animTick % 6 >= 3 ? 1 + (animSpeed - 1) * 2 : 0 + (animSpeed - 1) * 2;
        if (bodyIndex != 0 && bodyIndex != 12) {
          if (bodyIndex == 3) {
            dy = 7;
          } else if (bodyIndex == 4) {
            dx = -4;
          } else if (bodyIndex == 6) {
            dx = -4;
          } else if (bodyIndex == 7) {
            if (animTick % 6 < 3)
              dy = -10;
            else
              dy = -11;
          } else if (bodyIndex == 8) {
            if (animTick % 6 < 3)
              dy = 3;
            else
              dy = 2;
          } else if (bodyIndex == 9) {
            dx = 2;
            dy = 4;
          } else if (bodyIndex == 13) {
            dy = -1;
          } else if (bodyIndex == 14) {
            dy = 1;
          }
        } else
          dy = 2;
      }
      // Anchor 17 is HCENTER|TOP, placing the badge's top at the head line plus the offset.
      GfxUtil.drawImageClipped(g, weaponIcons[frame], posX + dx, posY - spriteHeights[bodyIndex] + dy, 17);
    }
  }

  static void drawMountIcon(Graphics g) {
    // The mount icon is drawn only for menuSub 1. Its base position is 2 pixels below the head
    // line, before the per-body offset.
    if (menuSub == 1) {
      int dx = 0, dy = 0;
      arrowOffset = 0;
      if (actionType != 4) {
        if (bodyIndex == 2) {
          dy = animTick % 6 >= 3 ? -1 : 0;
        } else if (bodyIndex == 4) {
          dx = -5;
          dy = -2;
        } else if (bodyIndex == 3) {
          dy = animTick % 6 >= 3 ? -2 : -1;
        } else if (bodyIndex == 8) {
          dy = animTick % 6 >= 3 ? 0 : 1;
        } else if (bodyIndex == 5) {
          dy = -2;
        } else if (bodyIndex == 6) {
          dx = -3;
        } else if (bodyIndex == 7) {
          dy = -2;
        } else if (bodyIndex == 9) {
          dx = 4;
          dy = -2;
        } else if (bodyIndex == 11) {
          dy = -3;
        } else if (bodyIndex == 14) {
          dx = 1;
        } else if (bodyIndex == 15) {
          dy = -1;
        }
      }
      GfxUtil.drawImageClipped(g, mountIcons[animTick % 6 >= 3 ? 1 : 0], posX + dx, posY - spriteHeights[bodyIndex] + 2
          + dy, 17);
    }
  }

  /**
   * renderState must run first, because the drawing it does is what grows the dirty bounds merged
   * below.
   */
  void refreshScreen() {
    renderState();
    // Merges two boxes into their union: left and top are minima, width and height are the larger
    // right and bottom minus those. With 10 and 4 as lefts and 50 and 30 as rights, the union
    // starts at 4 and is 46 wide.
    GfxUtil.shakeOffset = Math.min(GfxUtil.boundsX, GfxUtil.lineSpacing);
    GfxUtil.highlightIndex = Math.min(GfxUtil.boundsY, GfxUtil.panelOffsetX);
    GfxUtil.selectedIndex = Math.max(GfxUtil.boundsRight, GfxUtil.animationTick) - GfxUtil.shakeOffset;
    GfxUtil.dirtyFlag = Math.max(GfxUtil.boundsBottom, GfxUtil.panelOffsetY) - GfxUtil.highlightIndex;
    repaint();
    // Forces the queued repaint to run now, so paint sees the buffers this call produced.
    serviceRepaints();
  }

  public void renderState() {
    if (bufferG.getTranslateY() != 0 && bufferG.getTranslateX() == 0);
    else
      bufferG.translate(0, 0);

    switch (gameState) {
      case 0:
        drawSplash2(bufferG);
        break;
      case 1:
        drawLoading(bufferG);
        break;
      case 2:
        drawTitle(bufferG);
        break;
      case 3:
        statusText = "\u6b63\u5728\u63a5\u5165";
        GfxUtil.drawAnimatedBar(bufferG);
        break;
      case 5:
        drawHelpScreen(this.bufferG);
        break;
      case 6:
        this.renderer.drawStatus(this.bufferG);
        break;
      case 9:
        drawPetEntrance(this.bufferG);
        break;
      case 10:
        drawMainScene(this.bufferG);
        break;
      case 11:
        drawSplash(this.bufferG);
        break;
      case 20:
        this.feelHandler.controller.drawSplash(this.bufferG);
        break;
      case 21:
        drawMain(this.bufferG);
        break;
      case 22:
        this.feelHandler.controller.drawNotice(this.bufferG);
        break;
      case 23:
        this.feelHandler.controller.drawShieldIcon(this.bufferG);
        break;
      case 24:
        this.feelHandler.controller.drawBackdrop(this.bufferG);
        break;
      case 25:
        this.feelHandler.controller.drawNameTag(this.bufferG);
        break;
      case 26:
        drawIntro(this.bufferG);
        break;
      case 27:
        drawExitPrompt(this.bufferG);
        break;
      case 30:
        this.feelHandler.controller.paintPhase(this.bufferG);
        break;
      case 31:
        this.feelHandler.controller.drawExitPrompt(this.bufferG);
        break;
      case 32:
        this.feelHandler.controller.bufferFor(this.bufferG);
        break;
      case 33:
        this.feelHandler.controller.drawTitleBar(this.bufferG);
        break;
      case 34:
        this.feelHandler.controller.drawBonus(this.bufferG);
        break;
      case 40:
        drawDiaryScreen(this.bufferG);
        break;
      case 41:
        drawPetMenu(this.bufferG);
        break;
      case 42:
        drawSettings(this.bufferG);
        break;
      case 43:
        drawCurrentScreen(this.bufferG);
        break;
      case 50:
        drawFall(this.bufferG);
        break;
      case 51:
        drawBackdrop(this.bufferG);
        break;
      case 52:
        this.drawSpeechEffect(this.bufferG);
        break;
      case 55:
        drawHelp(this.bufferG);
        break;
      case 56:
        drawMenu(this.bufferG);
        break;
      case 73:
        drawInfoPage(this.bufferG);
        break;
      case 74:
        drawDialogState(this.bufferG);
        break;
      case 76:
        drawSubState(this.bufferG);
        break;
      case 77:
        drawGrowthStage(this.bufferG);
        break;
      case 78:
        drawTransform(this.bufferG);
        break;
      case 80:
        paintSplash(bufferG);
        break;
    }
    // The notice overlay goes on top of every state below 120, and dirty flags are cleared only
    // after it has drawn.
    if (gameState < 120) {
      drawNotice(bufferG);
      dirtyFlags = 0;
    }

    // Anchor 20 is TOP|LEFT, so the whole front image lands at the origin.
    GfxUtil.drawImageClipped(backBuffer, frontImage, 0, 0, 20);
  }

  public void paint(Graphics g) {
    // Before activation, show the splash and decode one text line per frame
    if (activation < 1) {
      if (initStep < 20) {
        encodedLines[initStep] = unscrambleText(encodedLines[initStep]);
        ++initStep;
      }
      g.setColor(0x0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(0xffffff);
      if (logoImage != null)
        g.drawImage(logoImage, this.getWidth() / 2, this.getHeight() / 2, 3);
      DrawEffect(g, new String(scratchBytes), 2, 2);
    } else {
      GfxUtil.setClipRect(g, 0, 0, screenWidth, screenHeight);
      // Until the display is ready, only the clip is set and the back image is not drawn.
      if (Feel.displayReady) {
        GfxUtil.drawImageClipped(g, backImage, 0, 0, 20);
      }
      g.translate(0, 0);
    }
  }

  static void sleepMillis(long millis) {
    // Zero or negative durations return at once; an interrupted sleep is printed and then ignored.
    if (millis > 0L) {
      try {
        Thread.sleep(millis);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  static void pushInt(int value) {
    intStack.addElement(new Integer(value));
  }

  /**
   * An empty stack yields 0, which cannot be told apart from a pushed 0.
   */
  static int popInt() {
    int value = 0;
    if (!intStack.isEmpty()) {
      value = (Integer) intStack.lastElement();
      intStack.removeElementAt(intStack.size() - 1);
    }
    return value;
  }

  /**
   * Removes entries from the top down to index depth and returns the lowest one removed. Stack [5,
   * 7, 9] with depth 1 returns 7 and leaves [5]. If depth is at or above the size, nothing is
   * removed and 0 is returned.
   */
  static int popDownTo(int depth) {
    int value = 0, spare = value;
    for (int idx = intStack.size() - 1; depth <= idx; --idx) {
      value = (Integer) intStack.lastElement();
      intStack.removeElementAt(idx);
    }
    return value;
  }

  void resetGame2() {
    loginStage = 0;
    soundPlayer.stop();
    this.initialized = false;
    talkPhrases.initTalk();
    catchUpClock();
    saveManager.saveSecondRecord();
    saveManager.loadSecondRecord();
    BobScene.closeScene();
    readClock(clock);
    cursor2 = 0;
    imageLoader.startGame();
    // Cleared again after startGame so the flag is false on return.
    this.initialized = false;
  }

  /**
   * Records the previous state and requests a refresh before any per-state setup runs.
   */
  void setGameState(byte newState) {
    this.needsRefresh = true;
    GameCanvas.baseSpeedCap = gameState;
    gameState = newState;
    Object placeholder = null;
    switch (newState) {
      case 1:
        this.imageLoader.loadImages((byte) 25);
        break;
      case 2:
        this.initialized = false;
        flipped = true;
        break;
      case 5:
        clearInput();
        this.initialized = false;
        GameCanvas.stateTimer = 1;
        flipped = true;
        cursor2 = 0;
        break;
      case 6:
        this.renderer = new GameTimer(this);
        this.renderer.reset();
        break;
      case 9:
        this.soundPlayer.stop();
        GameCanvas.stateTimer = 100;
        this.initialized = false;
        break;
      case 10:
        GameCanvas.animTick = 20;
        GameCanvas.subState = 0;
        this.initialized = false;
        break;
      case 11:
        this.initialized = false;
        GameCanvas.subState = 0;
        GameCanvas.stateTimer = 150;
        break;
      case 21:
        // The two image sets are loaded only while the header image is still null, so this runs on
        // the first entry only.
        if (altHeaderImage == null) {
          this.imageLoader.loadImages((byte) 17);
          this.imageLoader.loadImages((byte) 22);
        }
        this.soundPlayer.play("/snd/bgm_play.mid", true);
        this.initialized = false;
        GameCanvas.subState = 0;
        GameCanvas.stateTimer = 150;
        break;
      case 26:
        this.soundPlayer.stop();
        this.initialized = false;
        GameCanvas.subState = 0;
        break;
      case 41:
        clearInput();
        this.initialized = false;
        cursor2 = 0;
        GameCanvas.saveData = saveManager.loadBuffer();
        this.imageLoader.loadImages((byte) 30);
        this.descLines = new String[12];
        textLoader.loadLines(this.descLines, "/txt/feel_desc");
        GameCanvas.columnIndex = 0;
        GameCanvas.cursorRow = 0;
        GameCanvas.stateTimer = 1;
        flipped = true;
        break;
      case 43: {
        clearInput();
        GameCanvas.stateTimer = 1;
        String[] ss = new String[2];
        ss[0] = "1. \u6e38\u620f\u8bf4\u660e";
        ss[1] = "2. \u6e38\u620f\u54a8\u8be2";
        // Two entries in a box 12 narrower and 44 shorter than the screen, placed at (8, 26).
        this.controller.init("\u6e38\u620f\u8bf4\u660e", 8, 26, GameCanvas.screenWidth - 12, GameCanvas.screenHeight - 22
            - 15 - 7, ss.length, ss);
        break;
      }
      case 50:
        this.soundPlayer.stop();
        this.initialized = false;
        PnConfig.incrementCounterSix();
        if (menuSub == 1) {
          // The threshold is N plus G, but the adjustment is (N - coinValue) / 3, truncated toward
          // zero; N 30 and coinValue 12 gives 6.
          if (coinValue < PnConfig.pnOffsetN + PnConfig.pnOffsetG)
            adjustHealth((PnConfig.pnOffsetN - coinValue) / 3);
        } else
          adjustHealth(PnConfig.pnOffsetG);
        // actionType 9 selects kind 7, which reads neither uiImages[22] nor uiImages[23], so the
        // slots freed below are not drawn.
        actionType = 9;
        setStateTimer(((int) gameState));
        uiImages[22] = null;
        uiImages[23] = null;
        System.gc();
        break;
      case 51:
        this.soundPlayer.stop();
        actionType = 9;
        setStateTimer(((int) gameState));
        uiImages[22] = null;
        uiImages[23] = null;
        System.gc();
        break;
      case 52:
        GameCanvas.stateTimer = 6;
        this.initialized = false;
        break;
      case 73:
        clearInput();
        this.soundPlayer.play("/snd/bgm_die.mid", true);
        this.initialized = false;
        GameCanvas.setScreenSize(posX, posY);
        // Set again after setScreenSize so the state ends as 73 whatever that call changed.
        gameState = 73;
        GameCanvas.stateTimer = 40;
        this.initialized = false;
        break;
      case 74:
        GameCanvas.stateTimer = 1;
        reset();
        saveState();
        cursor2 = 0;
        this.initialized = false;
        GameCanvas.subState = 0;
        gameState = 74;
        break;
      case 76:
        System.gc();
        this.imageLoader.loadImages((byte) 27);
        this.soundPlayer.play("/snd/bgm_msg.mid", true);
        this.initialized = false;
        clearInput();
        flipped = true;
        GameCanvas.actionType = 6;
        GameCanvas.menuSub = 4;
        GameCanvas.stateTimer = 1;
        break;
      case 77:
        GameCanvas.setScreenSize(20, baseY3 + 5);
        this.initialized = false;
        GameCanvas.stateTimer = 12;
        break;
      case 78:
        // bodyIndex is advanced first, so the data loaded is for the new slot.
        PnConfig.loadPnData(GameCanvas.bodyIndex = nextSlot(GameCanvas.bodyIndex));
        break;
      case 79:
        PnConfig.loadPnData((byte) 0);
        // Recurses into state 74, so afterwards the previous state is 79 and the current state is
        // 74.
        setGameState((byte) 74);
        break;
      case 80:
        clearInput();
        // Replaces the whole table: only slot 28 is loaded and the other 28 slots stay null until
        // loaded again.
        uiImages = new Image[29];
        uiImages[28] = this.imageLoader.loadImageQuiet("/img/menu/if_com/if_com_29.png");
        this.initialized = false;
        break;
    }
  }
}
