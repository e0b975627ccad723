import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static, so it is shared by every instance of this canvas. The initialized
 * flag is what separates a full redraw from a partial one.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    static int boxWidth;
    static int centerX;
    static int baseY2;

    static int baseY3, screenWidth, screenHeight;
    static final byte[] spriteHeights;
    static int[] animFrames;
    static int[] barIcon;
    static int[] barIconOff;
    static int[] angryHeadFrames;

    static int[] colorTable;
    static byte aimIndex;

    static int stateTimer, animTick;
    static int dirtyFlags, cursor2, columnIndex, cursorRow, arrowOffset;

    static boolean initialized, nightMode, needRedraw;
    static byte phase, gameState, subState, cursorMode;
    static byte initState;
    static boolean flipped;
    String dialogText;
    static int posX, posY;
    String[] descLines;
    static int bonusTimer;
	static String[] labelsA;
    static int[] choiceValues;
    static char[] charBuffer;
    static byte actionType, menuSub, effectValue, bodyIndex;
    static String titleText2;
	static byte[] saveData;
    static byte moodLevel;
    static byte soundMode;

    static Image[] uiImages;
    
	static Image[] buttonImages;

     static Image[] helpImages, cursorImages;

    static Image shelfImage, shelfImageLarge, shelfImageSmall;
 
    GameTimer renderer;
    ImageLoader imageLoader;
    SoundPlayer soundPlayer;
 
    ItemList controller;

    static boolean paused;   
 
    private int lastTick;

    
    void drawSettings(Graphics g) {
        int startX = (screenWidth - 120) / 2 + 15;
        // The row gap scales with screen height. A 208-pixel screen gives (208 - 137) / 4 - 1 =
        // 16, and startY = (208 - 69 - 48) / 2 = 45; row i sits at startY + 20*i + lineHeight*i.
        int lineHeight = (screenHeight - 22 - 19 - 8 - 8 - 80) / 4 - 1;
        int startY = (screenHeight - 22 - 19 - 8 - 20 - lineHeight * 3) / 2;
        // The first frame after the screen changes draws the static parts and caches them. Later
        // frames only restore the cached background and redraw the cursor and values.
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            
            drawDialog( g, "环境设置");
            drawHeader(g);
            GfxUtil.drawText(g, "标题", startX, startY, 20, 0x00b649ff);
            GfxUtil.drawText(g, "声音", startX, startY + 20 + lineHeight * 1, 20, 0x00b649ff);
			GfxUtil.drawText(g, "速度", startX, startY + 40 + lineHeight * 2, 20, 0x00b649ff);

            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            initialized = true;
        } else {
            GfxUtil.setClipRect(g, 6, 25, screenWidth - 12, screenHeight - 25);
            GfxUtil.drawBackground(g);
            GfxUtil.setBounds(6, 25, screenWidth - 12, screenHeight - 25);
        }
        for (int i = 0; i < 3; i++) {
            if (cursor2 != i) {
                GfxUtil.drawImageClipped(g, uiImages[10], startX + 60 - 5, startY + 20 * i + lineHeight * i, 24);
                GfxUtil.drawImageClipped(g, uiImages[11], startX + 60 + 25, startY + 20 * i + lineHeight * i, 20);
            }
        }
        // Only rows 0 to 2 get arrows. The frame drawn last is highlighted when cursor2 is 4.
        if (cursor2 < 3) {
            // arrows around the selected row bounce by two pixels
            arrowOffset = animTick % 8 < 4 ? 0 : 2;
            GfxUtil.drawImageClipped(g, uiImages[10], startX + 60 - 5 + arrowOffset, startY + 20 * cursor2 + lineHeight * cursor2, 24);
            GfxUtil.drawImageClipped(g, uiImages[11], startX + 60 + 25 - arrowOffset, startY + 20 * cursor2 + lineHeight * cursor2, 20);
            // The highlight is filled before the label below is redrawn in white, so the label
            // stays on top of it.
            GfxUtil.fillRectColored(g, startX - 2, startY + 20 * cursor2 + lineHeight * cursor2 - 1, 45, 15, 0x006d92ff);
        }
        if (cursor2 == 0) {
            GfxUtil.drawText(g, "标题", startX, startY + 20 * cursor2 + lineHeight * cursor2, 20, 0x00ffffff);
        } else if (cursor2 == 1) {
            GfxUtil.drawText(g, "声音", startX, startY + 20 * cursor2 + lineHeight * cursor2, 20, 0x00ffffff);
        } else if (cursor2 == 2) {
			GfxUtil.drawText(g, "速度", startX, startY + 20 * cursor2 + lineHeight * cursor2, 20, 0x00ffffff);
        }
        final String off = "关";
        final String on = "开";
        // The first row shows "关" when soundMode is 1. The second row follows soundPlayer.enabled.
        GfxUtil.drawText(g, soundMode == 1 ? off : on, startX + 60, startY, 20, 0x00ff6dff);
        GfxUtil.drawText(g, soundPlayer.enabled ? on : off, startX + 60, startY + 20 + lineHeight * 1, 20, 0x00ff6dff);
        // A value outside 0 to 4 leaves dialogText with whatever text it last held.
        if(aimIndex == 0){
            dialogText = "自动";
        }else if(aimIndex == 1){
            dialogText = "最高";
        }else if(aimIndex == 2){
            dialogText = "快";
        }else if(aimIndex == 3){
			dialogText = "慢";
		}else if(aimIndex == 4){
			dialogText = "最低";
		}
        // The labels for 0, 1 and 4 are two characters wide and are moved 2 pixels left.
        boolean dxx =  aimIndex == 0 || aimIndex == 1 || aimIndex == 4;
		GfxUtil.drawText(g, dialogText, startX + 60 - (dxx?2:0), startY + 40 + lineHeight * 2, 20, 0x00ff6dff);
drawFrame(g, centerX - 13, screenHeight - 18, 0, 0, (byte) 0, 2, flipped, cursor2 == 4);
	}

    void drawPetMenu(Graphics g) {
        final int cellW = 28;
        final int cellH = 28;
        final int cols = 4;
        // The grid has 4 columns of 28-pixel cells. A 176x208 screen gives startX = 8 + 26 = 34
        // and startY = 30 + 37 = 67.
        int startX = 8 + (screenWidth - 12 - cellW * cols) / 2;
        int startY = 30 + (screenHeight - 40 - 10 - cellH * 3) / 2;
        switch (subState) {
            case 0:

                if (!initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    drawDialog( g, "我的宠物");
                    GfxUtil.fillRectColored(g, 4, 24, screenWidth - 8, screenHeight - 28, 0x0049b6ff);
         for( int i=0; i<helpImages.length; i++){  
              // For i = 0, i/cols is already 0, so the row is i/cols for every cell. Rows are
              // spaced by cellW, which equals cellH.
              GfxUtil.fillRectColored(g, startX + cellW * (i %  cols), startY + cellW   * (i== 0?0: i/cols), cellW - 4, cellW - 3, 0x00ffffff);
              GfxUtil.drawRectColored(g, startX + cellW *( i %  cols), startY + cellW *(i== 0?0: i/cols), cellW + 1-4, cellW + 2-4, 0x00006dff);
              GfxUtil.drawLineColored(g, startX + cellW *( i %  cols), startY + cellW *(i== 0?0: i/cols) + cellW - 3 , startX + cellW *(i %  cols) + cellW -4, startY + cellW *(i== 0?0: i/cols) + cellW - 3, 0x006effff);
              GfxUtil.drawLineColored(g, startX + cellW *( i %  cols)+ cellW -4 , startY + cellW *(i== 0?0: i/cols), startX + cellW *(i %  cols)+ cellW -4, startY + cellW *(i== 0?0: i/cols) + cellW - 3, 0x006effff);
              // pets that are not owned yet show a placeholder icon
              if (saveData[i*12] != 0) {
                GfxUtil.drawImageClipped(g, helpImages[  i ], startX + cellW * (i %  cols), 
                startY + cellW  * (i== 0?0: i/cols), 20);
            }else{
                GfxUtil.drawImageClipped(g, uiImages[0], startX + cellW * (i %  cols)+7, 
                startY + cellW  * (i== 0?0: i/cols)+7, 20);
            } 
         }
        
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds();
                    GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
                    initialized = true;
                } else { 
                    // Only the selected cell is redrawn over the cached grid, so the cursor moves
                    // without rebuilding every cell.
                    GfxUtil.drawBackground(g);  
                    GfxUtil.drawRectColored(g,startX + cellW *columnIndex -1, startY + cellW  * cursorRow-1, cellW - 1, cellW - 0, 0x00006dff);
                   GfxUtil.fillRectColored(g, startX + cellW * columnIndex, startY + cellW  * cursorRow, cellW - 3, cellW - 2, 0x00ffff00);
                            
                            // arrowOffset is reused here as the slot index. For example, column 2,
                            // row 1 gives slot 6, whose record starts at saveData[72].
                            arrowOffset = columnIndex + cursorRow * cols;
              if (saveData[ arrowOffset*12] != 0) {
                GfxUtil.drawImageClipped(g, helpImages[ arrowOffset], startX + cellW * columnIndex, 
                startY + cellW  * cursorRow, 20);
            }else{
                GfxUtil.drawImageClipped(g, uiImages[0], startX + cellW * columnIndex+7, 
                startY + cellW  * cursorRow+7, 20);
            }
                } 
                GfxUtil.setFullClip(g);
                // The frame below the grid is left out on screens shorter than 120 pixels.
                if (screenHeight >= 120) {
                    drawFrame(g, centerX - 13, startY + cellW * 3 + 3, 0, 0, (byte) 0, 2, flipped, true);
                }
                GfxUtil.drawImageClipped(g, uiImages[4], 6, screenHeight - 4, 36);
                GfxUtil.drawImageClipped(g, uiImages[5], screenWidth - 6, screenHeight  - 4, 40);
                break;
            case 1:
                 if (!initialized) {
                    GfxUtil.setFullClip(g);
                    GfxUtil.resetBounds() ;
                    drawDialog( g, titleText2);
                    GfxUtil.drawImageClipped(g, uiImages[5],  screenWidth - 6, screenHeight - 4, 40);
                    GfxUtil.fillRectColored(g, centerX - 12, 29, 25, 26, 0x00ffff00);
                    GfxUtil.drawRectColored(g, centerX - 13, 28 , 27, 28, 0x000047a0);
                    // moodLevel must be at least 5, and moodLevel - 5 must be a valid index into
                    // helpImages.
                    GfxUtil.drawImageClipped(g, helpImages[ moodLevel - 5], centerX, 30, 17);
                   GfxUtil.cacheBackground(bufferFor(g), 0 ,0 , screenWidth, screenHeight);
                   initialized = true; 
                     // The description is wrapped once, when the page is first built. It uses the
                     // same slot index as the grid cursor.
                     GfxUtil.wrapLines( descLines[    columnIndex + cursorRow * 4],  screenWidth - 20);
                }else{
                     GfxUtil.drawBackground(g);  
                }
                GfxUtil.drawListPage(g, 9, 60, screenWidth - 20, screenHeight - 22 - 15 - 38 - 16, 0x00b66dff);
           // The slider is drawn only when cursorMode is above 0.
           if (cursorMode > 0) {
           drawSlider(g, screenWidth - 11, 24 , screenHeight - 43);
        }
                break;
            case 2:
                if (!initialized) {
                    initialized = true;
                }
                break;
            default:
                break;
        }
    } 
     
    void drawGrowthStage(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawTopBar(g);
            drawShelf(g, 10);
            
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);

            initialized = true;      
        } else {
            // After the first frame, bounds and clip cover only the left half of the screen, so
            // the background is restored there only.
            GfxUtil.setBoundsAndClip(0, 0, screenWidth / 2, screenHeight);
            GfxUtil.drawBackground(g);  
            
            if (stateTimer < 3) {
                if (phase == 1) {
                    // The images for set 27 are loaded the first time they are needed.
                    if (cursorImages == null) {
                        imageLoader.loadImages((byte) 27);
                    }
                    GfxUtil.drawImageClipped(g, cursorImages[0], 10 * 2, baseY3 + 5, 33);
                } else {
                   drawPlayerSprite(g);
                }
            } else if (stateTimer < 10) {
                GfxUtil.setClipRect(g, 10, baseY3 - 35, 24, 35);
               if (!nightMode) {
                    GfxUtil.fillRectColored(g, 10, baseY3 - 35, 24, 18, 0x0000dbff);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 17, 24, 10, 0x00ffff00);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 7, 24, 5, 0x00dbff00);
                    GfxUtil.fillRectColored(g, 10, baseY3- 3, 24, 3, 0x00b6db00);
                    BobScene.drawTiles(g, 12, baseY3- 20, 10);     
                    GfxUtil.fillRectColored(g, 10, baseY3-35, 1, 35, 0x00b624aa);    
                    GfxUtil.fillRectColored(g, 10+1, baseY3-35, 24, 1, 0x00b624aa);     
                    GfxUtil.fillRectColored(g, 10+24, baseY3-35, 1, 34, 0x00ffffff);   
                    GfxUtil.fillRectColored(g, 10+1, baseY3-1, 24-1, 1, 0x00ffffff);   
                   
               } else {
                    GfxUtil.fillRectColored(g, 10, baseY3 - 35, 23, 16, 0x00496dff);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 19, 23, 8, 0x00000000);
                    GfxUtil.fillRectColored(g, 10, baseY3 - 11, 23, 10, 0x00242455);
                }

                // the sprite slides in from the right as the timer counts down
                int pcur = 10 + (10 - stateTimer) * 4 ;
                GfxUtil.drawShapesWithColors(g, pcur, baseY3 - 35 , barIcon  , nightMode  ? angryHeadFrames:barIconOff );
            
                
                for (int i = 0; i < 3; i++) {
                    GfxUtil.drawRectColored(g, pcur+ 7, baseY3  - 35 + 6 + i * 5, 11, 4, (nightMode  ? 0x004924aa:0x006d49ff));
                    GfxUtil.fillRectColored(g, pcur+ 7 + 1, baseY3  - 35 + 6 + i * 5+ 1, 9, 2, (nightMode ? 0x009292aa:0x00ffffff));
                }
                for (int i = 0; i < 4; i++) {
                    GfxUtil.drawRectColored(g, pcur +  7, baseY3  - 35 + 21 + i * 2, 11, 3,  (nightMode ? 0x004924aa:0x006d49ff));
                    GfxUtil.fillRectColored(g, pcur +  7 + 1, baseY3  - 35 + 22 + i * 2 , 9, 1,  (nightMode ? 0x00924955:0x00ff92aa));
                }
                GfxUtil.setFullClip(g);

            } else {
            	// Set 10 is loaded again if the array is missing or its slot 6 is still empty.
            	if(uiImages==null){
                    imageLoader.loadImages((byte) 10);
                }else if(uiImages[6]==null){
                    imageLoader.loadImages((byte) 10);
                }
                 
                // stateTimer 10 and above picks talkMessages[stateTimer - 10], so the array must
                // hold an entry for the highest timer value.
                drawTextBox(g,  TalkPhrases.talkMessages[stateTimer - 10], 6, baseY3 - 50, 50, 0x000068ff, 0x00ffffff, 0x000090ff); 
            }
        }
    } 
    
	void drawPetEntrance(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawTopBar(g);
            drawStatusBars(g);
            initialized = true;
            drawShelf(g, 10);
            
            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
            GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
            GfxUtil.resetBounds();

            initialized = true;      
        } else {
       GfxUtil.drawBackground(g);  
        }
        // stateTimer counts down through these steps. Above 50, the first image shakes by up to 2
        // pixels sideways and 3 pixels up on odd ticks.
        if (stateTimer > 50) {
            GfxUtil.drawImageClipped(g, cursorImages[0], posX  + NumberUtil.randomInt(-2, 2), posY  - (stateTimer % 2) * 3, 33);
        } else if (stateTimer > 46) {
          drawCharacter(g,    (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, cursorImages[1], posX ,posY, 
            33);
            GfxUtil.drawImageClipped(g, cursorImages[2], posX ,posY - 13, 
            33);
        } else if (stateTimer > 40) {
           drawCharacter(g,     (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, cursorImages[1], posX ,posY, 
            33);
            GfxUtil.drawImageClipped(g, cursorImages[2], posX ,posY - 13 + (stateTimer % 2) * 2 , 
            33);
        } else if (stateTimer > 32) {
             drawCharacter(g,   (byte) 3, posX, posY);
            GfxUtil.drawImageClipped(g, cursorImages[1], posX ,posY, 
            33);
            // The top image drops 3 pixels per tick. It is 13 pixels above posY at stateTimer 40
            // and 8 below at 33.
            GfxUtil.drawImageClipped(g, cursorImages[2], posX ,posY - 13 + (40 - stateTimer) * 3, 
            33);
        } else if (stateTimer > 26) {
              drawCharacter(g,    (byte) 3, posX, posY );
            GfxUtil.drawImageClipped(g, cursorImages[1], posX ,posY , 33); 
        } else if (stateTimer > 20) {
            // The character rises as the timer falls: 12 pixels up at stateTimer 26 and 2 up at
            // 21.
            drawCharacter(g,    (byte) 3, posX, posY - (stateTimer - 20)*2);
            GfxUtil.drawImageClipped(g, cursorImages[1], posX ,posY , 33 );
        } else if (stateTimer > 0) {
           drawCharacter(g, (byte) 0 , posX, posY);
           drawNameTag(g);
        }
    }

    void drawMainScene(Graphics g) {
        if (!initialized) {
            GfxUtil.setFullClip(g);
            GfxUtil.resetBounds();
            drawTopBar(g);  
            drawStatusBars(g);
            initialized = true;
            drawShelf(g, 10);
            
            // The 100 ms pause happens only on the first build after initState was set to -1.
            if (initState == -1) {
        		initState = 0;           		   	
       		   	sleepMillis(100L);
             }

            GfxUtil.cacheBackground(bufferFor(g), 0, 0, screenWidth, screenHeight);
        	GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
        	GfxUtil.resetBounds();

            initialized = true; 
            		
        } else { 
            // Later frames restore the background only inside the current bounds. The bounds then
            // restart as a 1x1 box at the pet's position for this frame's drawing to grow.
            GfxUtil.applyBoundsClip(g);
            GfxUtil.drawCachedBackground(g, 0, 0, 20);     
            GfxUtil.setFullClip(g);
        	GfxUtil.setBoundsAndClip(posX, posY, 1, 1);
      	  	GfxUtil.setColor(g, 0);	      	    
        }
               
        if (actionType == 14 ) { 
            if (menuSub == 1) {
                drawWallPicture( g);
            } else {
                drawWallMessage( g);
            }
        }

        if (needRedraw) {
            drawStatusBars(g);
            needRedraw = false;
        }
        
       // draw back to front depending on the pet's vertical position
       if (posY < baseY3 + 27  ) {
            drawPlayerSprite(g); 
            paintAuthorized( g);
        } else {
            paintAuthorized( g);
            drawPlayerSprite(g); 
          }
    }

    private void drawSpeechEffect(Graphics g) { 
        
   	    GfxUtil.setFullClip(g);
   		GfxUtil.resetBounds();
        GfxUtil.drawCachedBackground(g, 0, 0, 20);  
        	
        	// At stateTimer 4 and 3 the effect image replaces the pet sprite. At 2 and 1 the
        	// sprite is drawn under it. Each step grows the bounds to cover what it drew.
        	if (stateTimer == 4) { 
                GfxUtil.drawImageClipped(g, buttonImages[0],
                 posX  ,
                 posY-  spriteHeights[bodyIndex]/2,
                  3 );
                 GfxUtil.expandBounds(posX - 40 , posY  -  spriteHeights[bodyIndex]- 35, 75, 67);
        	} else if (stateTimer == 3) { 
                GfxUtil.drawImageClipped(g, buttonImages[1],
                 posX ,
                 posY- spriteHeights[bodyIndex]/2 ,   
                   3 );
                 GfxUtil.expandBounds(posX - 31, posY  - spriteHeights[bodyIndex]/2 - 30, 61, 60);
        	} else if (stateTimer == 2) {
                drawPlayerSprite(g);
                GfxUtil.drawImageClipped(g, buttonImages[2],
                 posX ,
                 posY- spriteHeights[bodyIndex]/2, 
                 3 );
                 GfxUtil.expandBounds(posX - 22, posY  -  spriteHeights[bodyIndex]/2 - 22, 44, 44);
        	} else if (stateTimer == 1) {
               drawPlayerSprite(g);
               GfxUtil.drawImageClipped(g, buttonImages[2],
                 posX ,
                 posY -  spriteHeights[bodyIndex]/2, 
                  3 );
                 GfxUtil.expandBounds(posX - 20, posY  -  spriteHeights[bodyIndex]/2- 15,  38, 28);
            }else{
                drawPlayerSprite(g); 
        }
    } 

    private void drawWallPicture(Graphics g) {
        int jitterx = 0, jittery = 0;        

        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        } 
          
        // An index of 5 or more is replaced with a random one from 0 to 4 before indexing.
        if (TalkPhrases.talkIndex >= 5) { 
            TalkPhrases.talkIndex = (byte)NumberUtil.randomInt(0, 4);
        }

        drawTextBox(g, indexArray( TalkPhrases.aiTalk, 4,  TalkPhrases.talkIndex, 5),
        0,
        0,     
        80, 0x000068ff , 0x00ffffff, 0x000090ff);    
         
    }
       

    private void drawWallMessage(Graphics g) {

        int jitterx = 0, jittery = 0;        

        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        }

        // With spareB at 5, commonTalk is used. An index equal to its length selects the wall
        // messages below instead of a phrase.
        if (TalkPhrases.spareB == 5 ) {
            if( TalkPhrases.talkIndex ==  TalkPhrases.commonTalk.length){
                if(bonusTimer > 0){
                    // The new-picture message appears only while bonusTimer runs, the scene is
                    // flashing, and gameState is 10, 11, 21 or 26.
                    if( BobScene.flashing && (gameState == 10 || gameState == 11 || gameState == 21 || gameState == 26 )){  
                        drawTextBox(g, "哇!换成新的壁画了~" , posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);                                            
                    }
                   
                }else if(bonusTimer == 0 && ! BobScene.flashing ){
                        drawTextBox(g, "壁画怪怪的..." , posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);                                            
                }
               
            }else{
            drawTextBox(g,   TalkPhrases.commonTalk[ TalkPhrases.talkIndex ], posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);
            }
     
        } else {
            dialogText = indexArray( TalkPhrases.aiTalk,  TalkPhrases.spareB,  TalkPhrases.talkIndex, 5);

            // A null result from indexArray draws no text box.
            if (dialogText != null) {
                drawTextBox(g, dialogText, posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 80, 0x000068ff, 0x00ffffff, 0x000090ff);
            }
        }
    }
 
    void drawNameTag(Graphics g) {
        int jitterx = 0, jittery = 0;   

        // Bit 0x10 of dirtyFlags shakes the text box by up to 2 pixels each frame.
        if ((dirtyFlags & 0x10) != 0) {
            jitterx = NumberUtil.randomInt(-2, 2);
            jittery = NumberUtil.randomInt(-2, 2);
        }

        drawTextBox(g,
        "我的名字叫 " + titleText2+ " !!",
         posX - 30 + jitterx, posY  - spriteHeights[bodyIndex] - 20 + jittery, 110 , 0x000068ff, 0x00ffffff, 0x000090ff);
    }
 

    void drawShelf(Graphics g, int PIC_PLAYER_FRONT) {
        int path = 0; 
        int startX = 0;
        int t = 0;
        int ix = 0;
        int iy = 0;
        // each shelf tile is clipped to its own 14x15 cell
        switch (PIC_PLAYER_FRONT) { 
            case 10:
            case 11:
                    // Cases 10 and 11 lay 8 tiles of 15 pixels, 21 lays 6 and 26 lays 5. If the
                    // screen is narrower than the row, startX stays 0 and the tiles run past the
                    // right edge.
                    path = screenWidth - 8 * 15;
                    if (path > 0) {
                        startX = path / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 8; i++) {
                        t = startX + i * 15;
                        GfxUtil.setClipRect(g, t, baseY2 - 2 - 15, 14, 15);
                        // Each tile is clipped to 14x15 at startX + 15*i while the image is drawn
                        // at startX + i, so tile i shows the image slice starting 14*i pixels in,
                        // leaving a one-pixel gap between tiles. On a 176-pixel screen with 8
                        // tiles, startX is (176 - 120) / 2 = 28.
                        GfxUtil.drawImageClipped(g, shelfImage, startX + i, baseY2 - 2, 36);
                        GfxUtil.restoreClip(g);
                    }
                    break;
            case 21:    
                   path = screenWidth  - 6 * 15;
                    if (path > 0) {
                        startX = path / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 6; i++) {
                        t = startX + i * 15;
                        // Cases 21 and 26 save the current clip and put it back after each tile,
                        // so a clip set by the caller survives.
                        ix = GfxUtil.currentClipX(g);
                        iy = GfxUtil.currentClipY(g);
                        int iw = GfxUtil.currentClipWidth(g);
                        int ih = GfxUtil.currentClipHeight(g);
                        GfxUtil.setClipRect(g, t, baseY2 - 2 - 15, 14, 15);
                        GfxUtil.drawImageClipped(g, shelfImageLarge, startX + i, baseY2 - 2, 36);
                        GfxUtil.setClipRect(g, ix, iy, iw, ih);
                    }
                    break;
            case 26:
                path = screenWidth - 5 * 15;
                    if (path > 0) {
                        startX = path / 2;
                    } else {
                        startX = 0;
                    }

                    for (int i = 0; i < 5; i++) {
                        t = startX + i * 15;
                        ix = GfxUtil.currentClipX(g);
                        iy = GfxUtil.currentClipY(g);
                        int iw = GfxUtil.currentClipWidth(g);
                        int ih = GfxUtil.currentClipHeight(g);
                        GfxUtil.setClipRect(g, t, baseY2 - 2 - 15, 14, 15);
                        GfxUtil.drawImageClipped(g, shelfImageSmall, startX + i, baseY2 - 2, 36);
                        GfxUtil.setClipRect(g, ix, iy, iw, ih);
                    }
                    break;
            default:
                    break;
        }
    }  

}
