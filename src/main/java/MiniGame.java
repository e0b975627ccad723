import javax.microedition.lcdui.Graphics;

public class MiniGame {
  Game game;
  private byte angleIndex;
  private byte lineIndex;
  static short[] anchors;
  private byte direction2;
  private static final int baseY = Game.screenHeight - 1;
  short centerX = (short)((Game.screenWidth - 40 - 7) / 2);
  int anchorX;
  int bottomY;
  byte flag;
  byte choiceIndex;
  int happiness;
  byte[] cells;
  byte direction;
  static int[] gaugeSprites;
  int[] itemX = new int[50];
  int[] itemY = new int[50];
  int needleX;
  int delay;
  int jitterTarget;
  int currentItem;
  static int[] panelSprites;   							//面板精灵
  private static final short ANCHOR_X = (short)Game.centerX;  	//定点X
  private static final short ANCHOR_Y = (short)(Game.baseY3 + 20); 	//定点Y
  short minX;								//最小X
  short rangeX;							//X幅度
  private static final short minY = (short)(ANCHOR_Y - 20);
  String[][] messages = { { "哦!", "哼!", "呵...", "哎呀~", "呜呜..." },
		  						  { "嘿嘿", "哎~", "还好...", "啊哟...", "???" } };
  private short ballX;							//球X坐标
  private short ballY;							//球Y坐标
  private short driftX; 							//环绕中心X
  private short driftY; 							//环绕中心Y
  private short velX;							//中心XSpeed
  private short posX;							//中心YSpeed
  private short speedBase;							//换向计数
  short[] speedTable = { 30, 20, 10 };			//换向间隔
  private short faceX;
  private short faceY;
  private int paddleHeight;									//扭动半径
  private boolean answerReady;
  private static final short leftHitX = (short)(Game.centerX - 15);			//左击中位置
  private static final short rightHitX = (short)(Game.centerX + 15);			//右击中位置
  private static final short FLOOR_Y = (short)(Game.screenHeight - 8);
  private int cooldownA;
  private int cooldown2;
  private byte gapWidth;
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
  private int leftSpawnTimer;
  private int rightSpawnTimer;
  private int gapHeight;
  private byte beatsLeft;
  private int score;
  private byte confuseTimer;
  int counter;
  int[][] grid;
  int total;
  int result;
  boolean active;
  int rowIndex;
  int columnIndex;
  int sum;
  boolean finished;
  byte mode;
  public byte keyState;
  public byte level;
  public short amount;
  public int points;
  long startTime;
  byte[] buffer = null;

  private void drawFrame(Graphics g, int x, int y, int w, int h) {
    // Fill is inset one pixel and the corners are left out, so the border reads as rounded.
    Gfx.fillRect(g, x + 1, y + 1, w - 2, h - 2, 0);
    Gfx.drawLine(g, x + 2, y, x + w - 3, y, 16758528);
    Gfx.drawLine(g, x, y + 2, x, y + h - 3, 16758528);
    Gfx.fillRect(g, x + 1, y + 1, 1, 1, 16758528);
    Gfx.fillRect(g, x + w - 2, y + 1, 1, 1, 16758528);
    Gfx.fillRect(g, x + 1, y + h - 2, 1, 1, 16758528);
    Gfx.drawLine(g, x + 2, y + h - 1, x + w - 3, y + h - 1, 16777215);
    Gfx.drawLine(g, x + w - 1, y + 2, x + w - 1, y + h - 3, 16777215);
    Gfx.fillRect(g, x + w - 2, y + h - 2, 1, 1, 16777215);
  }
  
  private void drawCells(Graphics g) {	
		for(int i = 0; i < cells.length; i++) {
			// With animCount 2, cells holding 5 are shifted one pixel right; cells are 13 pixels
			// apart.
			if(Game.animCount == 2 && cells[i] == 5) {
				Gfx.drawImage(g, Game.bobImages[cells[i]], Game.boxLeft + 4 + i * 13 + 1, Game.screenHeight - 12, 36);
			} else {
				Gfx.drawImage(g, Game.bobImages[cells[i]], Game.boxLeft + 4 + i * 13, Game.screenHeight - 12, 36);
			}
		}
	}
  
  private void drawStatusIcon(Graphics g, int frame) {
    Gfx.drawImage(g, Game.tileImages[2 + frame], Game.boxLeft + 99, Game.screenHeight - 10, 36);
  }

  private void drawJumper(Graphics g) {
    Object fg = null;
    
    if (Game.checkIntegrityB()) return;
    int offset = 0;
    if (Game.subState == 0) {
      // In state 0 the sprite bobs 2 pixels on two of every four ticks; in state 1 it is raised 3
      // pixels while direction counts down to zero.
      offset = (Game.stateTimer % 4 < 2) ? 0 : 2;
    } else if ((Game.subState == 1) && (direction > 0)) {
      direction--;
      offset = -3;
    }
    Gfx.drawImage(g, Game.tileImages[1], anchorX, baseY + offset, 36);
    Gfx.markDirty(anchorX, baseY - 13 + offset, 11, 13);
  }
  
  private void drawHolder(Graphics g) {
    Gfx.drawImage(g, Game.tileImages[0], Game.posX, bottomY, 33);
    Gfx.markDirty(Game.posX - 14, bottomY - 14, 28, 14);
  }

  private void drawChoice(Graphics g) {
    Gfx.drawImage(g, Game.backgroundImages2[cells[choiceIndex]], Game.posX, bottomY - 6, 33);
    Gfx.markDirty(Game.posX - 10, bottomY - 6 - 20, 20, 20);
  }

  private void drawScorePopup(Graphics g) {
    // The number appears only once stateTimer passes 15. Its height follows the timer, e.g. 10
    // pixels above posY at stateTimer 20.
    if(Game.stateTimer > 15) {
      //加好感度
      Gfx.drawNumber(g, happiness, Game.posX - 7, Game.posY - (30 - Game.stateTimer), 33, 0, 1);
    }
    Gfx.markDirty(Game.posX - 15, Game.posY - (30 - Game.stateTimer), 20, 7);
  }
  
  //x,y的点的位置
  static void drawDot(Graphics g, int x, int y, int rgbl) {
    // Sets four pixels in a diamond inside a 3 by 3 cell, leaving the centre and corners empty.
    Gfx.fillRect(g, x, y + 1, 1, 1, rgbl);
    Gfx.fillRect(g, x + 1, y, 1, 1, rgbl);
    Gfx.fillRect(g, x + 2, y + 1, 1, 1, rgbl);
    Gfx.fillRect(g, x + 1, y + 2, 1, 1, rgbl);
  }

  void setupAnchors() {
    anchors = new short[3];
    for (int i = 0; i < 3; i++) {
      // Anchors sit at 20, 20 + centerX and 20 + 2 * centerX; e.g. width 176 gives centerX 64 and
      // anchors 20, 84, 148.
      anchors[i] = (short)(20 + centerX * i);
    }
    Game.setScreenSize(Game.centerX, Game.baseY3 + 5);

    enterState((byte)0);
  }


  private void advanceItem() {
    Game.eventShort--;
    Game.pendingFood -= Data.pnValueP;
    currentItem--;
    // Items are handled from the highest index down; going below zero means all are done, so the
    // result state plays.
    if (currentItem < 0) {
      enterState((byte)2);
      game.soundPlayer.play("/snd/feelgood.mid", false);
    } else {
      needleX = itemX[currentItem];
      // The target is set up to 7 pixels either side of the item centre.
      jitterTarget = needleX + Util.randomInt(-7, 7);
      delay = Game.animCount + 2;		//延时
      enterState((byte)1);
    }
  }
  
  
  private boolean checkAim() {
    boolean a = false;
    int c = 0;
    
    // A needle within 2 pixels of the target counts as a hit and snaps onto it; anything else goes
    // to state 4. Both branches return true.
    if ((needleX >= jitterTarget - 2) && (needleX <= jitterTarget + 2)) {
      needleX = jitterTarget;
      a = true;
      game.resetHitState();
      enterState((byte)3);
    } else {
      enterState((byte)4);
      a = true;
    }
    return a;
  }
  
  
  void paintScene2(Graphics g) {
    switch (Game.subState) {
      case 0: {
        if (!Game.initialized) {
          Gfx.resetClip(g);
          Gfx.fillRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 0xb0fefe);
          drawScene(g);
          game.paintHud(g);
          Gfx.restoreRect(game.bufferGraphics(g), 0, 0, Game.screenWidth, Game.screenHeight);
          Game.drawBubble(g, "呵! 不愧是我的便便", 0, 0, 80, 13649824, 16767231, 0);
          Game.initialized = true;
          Gfx.resetClip(g);
          for (int i = currentItem; i >= 0; i--) {
            Gfx.drawImage(g, Game.spriteImages[0], itemX[i], itemY[i], 33);
          }
        } else {
          Game.restoreScreen(g);
          Gfx.drawBuffer(g, 0, 0, 20);
          Gfx.resetClip(g);
        }
        paintOverlay(g);
        break;
      }
      
      case 1: {
        if (!Game.initialized) {
          Gfx.resetClip(g);
          Gfx.drawBackground(g);
          for (int i = currentItem; i >= 0; i--) {
            Gfx.drawImage(g, Game.spriteImages[0], itemX[i], itemY[i], 33);
          }
          paintOverlay(g);
          drawItemAim(g);
          Gfx.setDirtyArea(0, 0, Game.screenWidth, Game.screenHeight);
          Game.initialized = true;
        } else {
          drawNeedle(g);
        }
        break;
      }
      
      case 2: {
        Gfx.drawBackground(g);
        Gfx.restoreRect(g, 0, 0, Game.screenWidth, Game.screenHeight - 2);
        Game.initialized = true;
        paintOverlay(g);
        Game.drawBubble(g, "哇~好干净啊! -0-/", 0, 0, 80, 13649824, 16767231, 0);
        break;
      }
      
      case 3: {
        if (!Game.initialized) {
          game.soundPlayer.play("/snd/clearexcretion.mid", false);
          Gfx.resetClip(g);
          Gfx.drawBackground(g);
          Gfx.setDirtyArea(0, 0, Game.screenWidth, Game.screenHeight);
          Game.drawBubble(g, successLines[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          int i = currentItem;
          for (i = currentItem; i >= 0; i--)
            Gfx.drawImage(g, Game.spriteImages[0], itemX[i], itemY[i], 33);
          paintOverlay(g);
          Game.initialized = true;
          Game.dirtyScreen = true;
        } else {
          // The first frame after entry repaints the bubble over the whole screen; later frames
          // redraw only the dirty area.
          if (Game.dirtyScreen) {
            Gfx.resetClip(g);
            Gfx.drawBackground(g);
            Game.drawBubble(g, successLines[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
            Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
            Game.dirtyScreen = false;
          } else {
            Gfx.clipDirty(g);
            Gfx.drawBackground(g);
            Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
          }
          int i = currentItem;
          // The current item is left out of this loop and drawn below with a frame chosen by
          // stateTimer.
          for (i = currentItem; i >= 0; i--) {
            if (i != currentItem)
              Gfx.drawImage(g, Game.spriteImages[0], itemX[i], itemY[i], 33);
          }
          Gfx.resetClip(g);
          paintOverlay(g);
          // Above 3 shows frames 2 and 3, exactly 3 shows frames 2 and 4, 1..2 shows frame 2 only,
          // and 0 draws nothing.
          if (Game.stateTimer > 3) {
            Gfx.drawImage(g, Game.spriteImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
            Gfx.drawImage(g, Game.spriteImages[3], itemX[currentItem], itemY[currentItem], 33);
          } else {
            if (Game.stateTimer > 2) {
              Gfx.drawImage(g, Game.spriteImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
              Gfx.drawImage(g, Game.spriteImages[4], itemX[currentItem], itemY[currentItem], 33);
            } else {
              if (Game.stateTimer > 0) {
                Gfx.drawImage(g, Game.spriteImages[2], itemX[currentItem], itemY[currentItem] + 4, 33);
              }
            }
          }
          Gfx.markDirty(itemX[currentItem] - 10, itemY[currentItem] + 4 - 35, 20, 35);
        }
        break;
      }
      
      case 4: {
        if (!Game.initialized) {
          game.soundPlayer.play("/snd/feelbad.mid", false);
          Gfx.resetClip(g);
          Gfx.drawBackground(g);
          Gfx.setDirtyArea(0, 0, Game.screenWidth, Game.screenHeight);
          Game.drawBubble(g, failLines[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          paintOverlay(g);
          Game.initialized = true;
          Game.dirtyScreen = true;
        } else {
          if (Game.dirtyScreen) {
            Gfx.resetClip(g);
            Gfx.drawBackground(g);
            Game.drawBubble(g, failLines[lineIndex], 0, 0, 80, 13649824, 16767231, 0);
            Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
            Game.dirtyScreen = false;
          } else {
            Gfx.clipDirty(g);
            Gfx.drawBackground(g);
            Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
          }
        }
        int i = 0;
        for (i = currentItem; i >= 0; i--) {
          Gfx.drawImage(g, Game.spriteImages[0], itemX[i], itemY[i], 33);
        }
        paintOverlay(g);
        drawItemAim(g);
        Gfx.fillRect(g, needleX, itemY[currentItem] + 4, 1, 4, 16776960);
        Game.initialized = true;
        break;
      }
    }
  }

  public void placeItem(int i) {
    boolean conflict = false;
    // Draws row 2 or 3 again until the spot differs from every item placed at indices below i.
    do {
      conflict = false;
      
      byte line = (byte)Util.randomInt(2, 3);
      if (line == 3) {
        // Row 3 uses columns 20 pixels apart, row 2 uses columns 17 apart, each block centred on
        // the screen.
        itemX[i] = ((Game.screenWidth - 100) / 2 + 8) + Util.randomInt(0, 4) * 20;
        itemY[i] = Game.baseY3 + line * 16 - 10;
      } else {
        itemX[i] = ((Game.screenWidth - 85) / 2 + 8) + Util.randomInt(0, 4) * 17;
        itemY[i] = Game.baseY3 + line * 16 - 10;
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
  
  private void drawItemAim(Graphics g) {
    int _x = itemX[currentItem] - 8;
    int _y = itemY[currentItem] + 4;
    int len = 16;
    
    Gfx.fillRect(g, _x, _y, len, 4, 0);
    Gfx.drawRect(g, _x - 1, _y - 1, 18, 6, 0xc0c0c0);
    Gfx.restoreRect(g, _x - 1, _y + 2, 18, 3);
    Gfx.drawRect(g, _x - 1, _y - 1, 18, 6, 0x8f90a0);
    Gfx.resetClip(g);
    Gfx.drawImage(g, Game.spriteImages[1], jitterTarget, itemY[currentItem] + 4, 33);
    Gfx.markDirty(jitterTarget - 10, itemY[currentItem] + 3 - 15, 20, 18);
  }
  
  private void drawNeedle(Graphics g) {
    // Only the 16 by 4 bar is marked dirty; it is cleared and then the needle is drawn as a
    // 1-pixel column.
    Gfx.setDirtyArea(itemX[currentItem] - 8, itemY[currentItem] + 4, 16, 4);
    Gfx.fillRect(g, itemX[currentItem] - 8, itemY[currentItem] + 4, 16, 4, 0);
    Gfx.fillRect(g, needleX, itemY[currentItem] + 4, 1, 4, 16776960);
  }

  void startInjection() {
    minX = (short)(ANCHOR_X - 20);
    rangeX = 40;
    configure(Game.animCount);
    Game.setScreenSize(ANCHOR_X, ANCHOR_Y + 16);
    enterState((byte)0);
  }

  //沿表格绕中心转动
  private void updateOrbit() {
    // The angle steps backward through the tables and wraps to the last entry after index 0.
    if (--angleIndex < 0) {
      angleIndex = (byte)(Game.sinTable.length - 1);
    }
    // The trig tables are scaled by 100, so e.g. radius 10 and table value 71 give an offset of 7
    // pixels after integer division.
    ballX = (short)(driftX + paddleHeight * Game.cosTable[angleIndex] / 100);
    ballY = (short)(driftY + paddleHeight * Game.sinTable[angleIndex] / 100);
  }

  //中心随机漂移，碰边反弹
  private void updateDrift() {
    // speedBase counts frames until the next direction change; speedTable is indexed by animCount,
    // so animCount must stay within 0..2.
    if (--speedBase == 0) {
      speedBase = speedTable[Game.animCount];
      // Each axis gets -1, 0 or 1 times (animCount + 2), e.g. a step of 4 pixels per frame at
      // animCount 2.
      velX = (short)(Util.randomInt(-1, 1) * (Game.animCount + 2));
      posX = (short)(Util.randomInt(-1, 1) * (Game.animCount + 2));
    }
    // The orbit centre is kept inside a 40 by 40 box from minX, minY and bounces off its edges.
    if ((driftX += velX) < minX) {
      velX *= -1;
      driftX = minX;
    } else if (driftX > minX + 40) {
      velX *= -1;
      driftX = (short)(minX + 40);
    }
    if ((driftY += posX) < minY) {
      posX *= -1;
      driftY = minY;
    } else if (driftY > minY + 40) {
      posX *= -1;
      driftY = (short)(minY + 40);
    }
  }

  private void jitterRadius() {
    // The orbit radius wanders by up to 3 per call but always stays within 5..12.
    paddleHeight += Util.randomInt(-3, 3);
    if (paddleHeight > 12) {
      paddleHeight = 12;
    } else if (paddleHeight < 5) {
      paddleHeight = 5;
    }
  }

  void paintInjection(Graphics g) {
    switch (Game.subState) {
      case 0: {
        if (!Game.initialized) {
          Gfx.resetClip(g);
          drawScene(g);
          drawMeter(g);
          drawPanel(g);
          drawGauges(g);
          game.paintHud(g);
          Game.paintBackdrop(g);
          Gfx.restoreRect(game.bufferGraphics(g), 0, 0, Game.screenWidth, Game.screenHeight);
          Game.initialized = true;
          Gfx.resetDirty();
        } else {
          Gfx.drawBackground(g);
          Gfx.resetClip(g);
          Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
          Game.drawBubble(g, "哎呦~ 打针肯定很疼 >.<", 0, 0, 80, 13649824, 16767231, 0);
        }
        paintOverlay(g);
        break;
      }

      case 1: {
        if (!Game.initialized) {
          Game.initialized = true;
          Gfx.drawBackground(g);
          Gfx.setDirtyArea(0, 0, Game.screenWidth, Game.screenHeight);
        } else {
          Gfx.clipDirty(g);
          Gfx.drawBuffer(g, 0, 0, 20);
          Gfx.resetClip(g);
          Gfx.setDirtyArea(ballX, ballY, 1, 1);
        }
        drawBody(g, ANCHOR_X);
        drawAimSpot(g);
        break;
      }

      case 2: {
        if (!Game.initialized) {
          Gfx.clipDirty(g);
          Gfx.drawBackground(g);
          Gfx.resetClip(g);
          Gfx.resetDirty();
          Game.initialized = true;
        } else {
          Gfx.clipDirty(g);
          Gfx.drawBackground(g);
          Gfx.resetClip(g);
          Gfx.setDirtyArea(faceX, faceY, 1, 1);
        }
        // Above 20 the syringe sits at the face, 11..20 it is pushed in with the reply bubble, and
        // at 10 or less the body shakes by -2, 0 or 2 pixels.
        if (Game.stateTimer > 20) {
          drawBody(g, ANCHOR_X);
          drawSyringe(g, faceX, faceY, 0);
        } else if (Game.stateTimer > 10) {
          drawBody(g, ANCHOR_X);
          drawSyringe(g, faceX - 5, faceY, 0);
          drawSyringe(g, faceX - 5, faceY - 2, 1);
          // answerReady picks row 0 or row 1 of messages for the same lineIndex.
          if (answerReady) {
            Game.drawBubble(g, messages[0][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          } else {
            Game.drawBubble(g, messages[1][lineIndex], 0, 0, 80, 13649824, 16767231, 0);
          }
        } else {
          drawBody(g, ANCHOR_X + Util.randomInt(-1, 1) * 2);
        }
        break;
      }

      case 3: {
        if (!Game.initialized) {
          Gfx.clipDirty(g);
          Gfx.drawBackground(g);
          Gfx.resetClip(g);
          Gfx.resetDirty();
          Game.initialized = true;
        } else {
          Gfx.clipDirty(g);
          Gfx.drawBackground(g);
          Gfx.resetClip(g);
          Gfx.setDirtyArea(Game.posX, Game.posY, 1, 1);
        }
        paintOverlay(g);
        Game.drawBubble(g, "谢谢，感觉好多了！^O^", 0, 0, 80, 13649824, 16767231, 0);
        break;
      }
    }
  }

  private void drawMeter(Graphics g) {
    Gfx.drawShapes(g, 16, 22, new int[] { 1, 1, 1, 40, 8, 11993087, 1, 1, 9, 40, 4, 14417919, 1, 1, 13, 40, 7, 4765439 });
    Gfx.strokeRect(g, 16, 22, 41, 20, 4221088);
    Gfx.drawImage(g, Game.iconImages[34], 35, 40, 36);
    Gfx.drawImage(g, Game.iconImages[34], 45, 40, 36);
  }

  private void drawPanel(Graphics g) {
    Gfx.drawImage(g, Game.clinicImages[5], 8, Game.baseY3 - 40 + 19, 20);
    Gfx.drawShapes(g, 8, Game.baseY3 - 40, panelSprites);
    Gfx.drawImage(g, Game.clinicImages[4], 48, Game.baseY3 - 7, 36);
    Gfx.drawImage(g, Game.clinicImages[3], 10, Game.baseY3 - 39, 24);
  }

  private void drawGauges(Graphics g) {
    Gfx.fillRect(g, Game.screenWidth - 44, Game.baseY3 - 62, 44, 57, 13687039);
    Gfx.drawShapes(g, Game.screenWidth - 42, Game.baseY3 - 60, gaugeSprites);
    Gfx.drawShapes(g, Game.screenWidth - 15, Game.baseY3 - 60, gaugeSprites);
  }

  private void drawBody(Graphics g, int x) {
    Gfx.drawImage(g, Game.clinicImages[0], x, ANCHOR_Y, 3);
    Gfx.markDirty(x - 17, ANCHOR_Y - 13, 34, 26);
  }

  private void drawAimSpot(Graphics g) {
    Object fg = null;
    if (Game.checkIntegrityB()) return;
    Gfx.drawImage(g, Game.clinicImages[6], ballX, ballY, 3);
    Gfx.markDirty(ballX - 9, ballY - 9, 18, 18);
  }

  private void drawSyringe(Graphics g, int x, int y, int frame) {
    Object fg = null;
    if (Game.checkIntegrityA()) return;
    Gfx.drawImage(g, Game.clinicImages[1 + frame], x, y, 20);
    Gfx.markDirty(x, y, 32, 13);
  }
  
  void startGame() {
    // The slider covers the middle third of the screen, e.g. width 176 gives minX 58 and travel up
    // to 116.
    minX = (short)(Game.screenWidth / 3);
    rangeX = minX;
    leftItemPos = new short[6];
    rightItemPos = new short[6];
    configure(Game.animCount);
    enterState((byte)0);
    
    game.soundPlayer.play("/snd/dancebeat.mid", true);
  }

  void updateSpawn2() {
    if (beatsLeft > 0) {
      // A lane spawns only when its timer has dropped below zero and randomInt(1, 2) returns an
      // even value. After a spawn the timer is reloaded from gapHeight.
      if (--leftSpawnTimer < 0 && Util.randomInt(1, 2) % 2 == 0) {
        spawnItem((byte)0);
        leftSpawnTimer = gapHeight;
      }
      if (--rightSpawnTimer < 0 && Util.randomInt(1, 2) % 2 == 0) {
        spawnItem((byte)1);
        rightSpawnTimer = gapHeight;
      }
    } else {
      // The round ends only after all beats are spent and both lanes are empty; the music is
      // stopped before the state change.
      if (leftCount == 0 && rightCount == 0) {
        game.soundPlayer.stop();
        enterState((byte)2);
      }
    }
  }
  
  private void spawnItem(byte dir) {
    if (dir == 0) {
      if (leftCount < leftItemPos.length) {
        // New notes start 14 pixels off screen on their own side and move inward.
        leftItemPos[leftCount] = -14;
        leftCount++;
      }
    } else {
      if (rightCount < rightItemPos.length) {
        rightItemPos[rightCount] = (short)(Game.screenWidth + 14);
        rightCount++;
      }
    }
    // A beat is used up even when the lane already holds six notes and no note is added.
    beatsLeft--;
  }
  
  
  /**
   * The slider moves only while bit 0x80 is clear in both cooldowns. It is clamped to minX..minX +
   * rangeX, and the direction flips at either edge.
   */
  void bounceSlider() {
    if (((cooldown2 & 0x80) == 0) && ((cooldownA & 0x80) == 0)) {
      Game.posX += direction2;
      if (Game.posX > minX + rangeX) {
        direction2 = (byte)(direction2 * -1);
        Game.posX = minX + rangeX;
      }
      else if (Game.posX < minX) {
        direction2 = (byte)(direction2 * -1);
        Game.posX = minX;
      }
      // Replaces the direction with a random step, which can be 0 and so leave the slider standing
      // until another random step moves it.
      if (confuseTimer == 100) {
    	  direction2 = (byte)Util.randomInt(-3, 3);
    	  }
    }
  }
  
  /**
   * Each call moves every note behind the front one by gapWidth pixels in one step, but the front
   * note only one pixel per pass. The pass count c stops it after gapWidth pixels or as soon as
   * checkLeftHit reports a hit, polling input between pixels so a key press can land mid-move.
   */
  void updateHits() {
    Object fg = null;
    if (Game.checkIntegrityA()) return;
    for (int i = 1; i < leftCount; i++) {
      leftItemPos[i] = (short)(leftItemPos[i] + gapWidth);
    }
    if (leftCount > 0)
    {
      int c = 0;
      do { c++; if (c > gapWidth) break;
        if (leftItemPos[0] < leftHitX) {
          leftItemPos[0] = (short)(leftItemPos[0] + 1);
        }
        else {
          leftMisses = (short)(leftMisses + 1);
          // Once the front note has reached leftHitX it stops moving and leftMisses counts up
          // instead; the miss fires only after that count exceeds FLOOR_Y + 10.
          if (leftMisses > FLOOR_Y + 10) {
            handleMiss();
            // Setting bit 0x80 here freezes the slider, because bounceSlider moves only while
            // neither cooldown has that bit set.
            cooldown2 = 128;
            hintB = 8;
            score -= 2;
            removeNote((byte)0);
            streak = 0;
            break;
          }
        }
        Thread.yield();
        handleInput();
      } while (!checkLeftHit());
    }
    for (int i = 1; i < rightCount; i++) {
      rightItemPos[i] = (short)(rightItemPos[i] - gapWidth);
    }
    if (rightCount > 0) {
      int c = 0;
      do { c++; if (c > gapWidth) break;
        if (rightItemPos[0] > rightHitX) {
          rightItemPos[0] = (short)(rightItemPos[0] - 1);
        } else {
          rightMisses = (short)(rightMisses + 1);
          // Mirror of the left lane: the front note counts down toward rightHitX, and a miss sets
          // bit 0x80 of cooldownA.
          if (rightMisses > FLOOR_Y + 10) {
            handleMiss();
            cooldownA = 128;
            angryTimer = 8;
            score -= 2;
            removeNote((byte)1);
            streak = 0;
            break;
          }
        }
        Thread.yield();
        handleInput();
      } while (!checkRightHit());
    }
    // bestStreak only ever grows; streak goes back to zero on every miss.
    bestStreak = (streak > bestStreak) ? streak : bestStreak;
  }
  
}
