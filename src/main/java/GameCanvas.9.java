import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	static int boxX;                     // 文本框左上角X坐标
	static int baseY;                    // 文本框左上角Y坐标（菜单选项区）
	static int boxWidth;                 // 文本框宽度
	static int boxHeight;                // 文本框高度
	static int centerX;                  // 屏幕宽度的一半
	static int centerY;                  // 屏幕高度的一半
	static int baseY3;
	static int screenWidth;              // 屏幕宽度
	static int screenHeight;             // 屏幕高度
	static final byte[] spriteHeights;   // 精灵高度数组
	static int[] animFrames;
	static int[] angryHeadFrames;
	static int[] animSpeeds;
	static int cursor2;                  // 菜单选择光标（暂停菜单项）
	static int arrowOffset;
	static boolean initialized;
	static byte baseSpeedCap;
	static byte maxScroll;
	static boolean flipped;
	String dialogText;
	static byte difficulty;
	static int coinValue;
	static int energyValue;
	static int bonusValue;
	static int posX;
	static int posY;
	static String[] itemDescriptions;
	static byte[][] mapData;
	static byte bodyIndex;
	static Image[] menuImages2;
	static Image[] bobImages;
	static Image[] backgroundImages2;
	static Image[] tileImages;
	static Image[] flowerImages;
	static Image[] pictureImages;
	static Image[] uiImages;
	static Image[] spriteImages;
	static Image[] pathImages;
	static Image[] clearImages;
	static Image[] frameImages;
	static Image[] bathImages;
	static Image[] buttonImages;
	static Image[] mazeImages;
	SoundPlayer soundPlayer;
	Feel feelHandler;
	static ResourceReader textLoader;

	static int helpMode;

	/**
	 * Each code matches a baseSpeedCap value that drawHelp maps to a help text. Codes 22, 30 and
	 * 33 leave initialized untouched, so the next menu or help frame takes the partial repaint
	 * path.
	 */
	void releaseResources(byte b) {
		GfxUtil.resetBounds();
		switch (b) {
		case 20:
			initialized = false;
			tileImages = null;
			backgroundImages2 = null;
			bobImages = null;
			feelHandler.controller.mapData = null;
			feelHandler.controller.angryHeadFrames = null;
			break;
		case 22:
			spriteImages = null;
			break;
		case 23:
			initialized = false;
			bathImages = null;
			break;
		case 24:
			initialized = false;
			pathImages = null;
			break;
		case 25:
			initialized = false;
			clearImages = null;
			break;
		case 30:
			mazeImages = null;
			break;
		case 31:
			initialized = false;
			frameImages = null;
			break;
		case 32:
			initialized = false;
			flowerImages = null;
			break;
		case 33:
			pictureImages = null;
			uiImages[24] = null;
			break;
		case 34:
			initialized = false;
			uiImages[24] = null;
			uiImages[40] = null;
			break;
		}

		// Case 20 reads feelHandler.controller, so the switch must run before the controller is
		// dropped here.
		feelHandler.controller = null;
		System.gc();
		setScreenSize(centerX, baseY3 + 20);
	}

	private void drawMenu(Graphics graphics) {
		int x = 0;
		int y = 0;
		int ly = 0;
		// The first frame after initialized is cleared draws the title box with a full clip. Later
		// frames clip to the option box, redraw the background under it, and repaint only the
		// options.
		if (!initialized) {
			GfxUtil.setFullClip(graphics);
			drawTitleBox(graphics, (byte) 1, (byte) 1, "菜单");
			x = (screenWidth - 120) / 2 + 15;
			y = baseY + 2;
			ly = 1;
			GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 13, 0x8F20A0);
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 + ly * 1, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "3. 声音", x, y + 32 + ly * 2, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 48 + ly * 3, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 64 + ly * 4, 20, 0xB649FF);
			initialized = true;
		} else {
			x = (screenWidth - 120) / 2 + 15;
			y = baseY + 2;
			ly = 1;
			GfxUtil.setClipRect(graphics, boxX, baseY, boxWidth, boxHeight + 13);
			GfxUtil.drawBackground(graphics);
			GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 13, 0x8F20A0);
			GfxUtil.setBounds(boxX, baseY, boxWidth, boxHeight + 13);
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 + ly * 1, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "3. 声音", x, y + 32 + ly * 2, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 48 + ly * 3, 20, 0xB649FF);
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 64 + ly * 4, 20, 0xB649FF);
		}
		// Highlight row for the cursor, 17 px per item (16 text + 1 gap). For example, cursor2 = 2
		// puts it at y+33. Values of 5 or more draw no highlight.
		if (cursor2 < 5) {
			GfxUtil.fillRectColored(graphics, boxX + 1, y + 16 * cursor2 + ly * cursor2 - 1, boxWidth - 2, 15, 0x6D92FF);
		}
		if (cursor2 == 0) {
			GfxUtil.drawText(graphics, "1. 继续游戏", x, y + 16 * cursor2 + ly * cursor2, 20, 0xFFFFFF);
		} else if (cursor2 == 1) {
			GfxUtil.drawText(graphics, "2. 帮助", x, y + 16 * cursor2 + ly * cursor2, 20, 0xFFFFFF);
		} else if (cursor2 == 2) {
			GfxUtil.drawText(graphics, "3. 声音", x, y + 16 * cursor2 + ly * cursor2, 20, 0xFFFFFF);
			// The sound on/off state appears only while the cursor is on the sound item.
			GfxUtil.drawText(graphics, soundPlayer.enabled ? "开" : "关", x + 40, y + 32 + ly * 2, 20, 0xFFFFFF);
		} else if (cursor2 == 3) {
			GfxUtil.drawText(graphics, "4. 主菜单", x, y + 16 * cursor2 + ly * cursor2, 20, 0xFFFFFF);
		} else if (cursor2 == 4) {
			GfxUtil.drawText(graphics, "5. 游戏结束", x, y + 16 * cursor2 + ly * cursor2, 20, 0xFFFFFF);
		}
	}

	private void drawHelp(Graphics graphics) {
		// Help is drawn inside a fixed 111x111 clip centred on the screen.
		int clipX = centerX - 55;
		int clipY = centerY - 55;
		int clipWidth = 111;
		int clipHeight = 111;
		GfxUtil.setClipRect(graphics, clipX, clipY, clipWidth, clipHeight);
		// Text is loaded and wrapped only on the first frame. dialogText is then cleared, and
		// later frames redraw the already-wrapped lines.
		if (!initialized) {
			if (helpMode == 1) {
				drawTitleBox(graphics, (byte) 0, (byte) 1, "游戏方法");
			} else {
				drawTitleBox(graphics, (byte) 0, (byte) 1, "帮助");
			}
			switch (baseSpeedCap) {
			case 20:
				dialogText = "/txt/helpin_bob";
				break;
			case 22:
				dialogText = "/txt/helpin_clear";
				break;
			case 23:
				dialogText = "/txt/helpin_bath";
				break;
			case 24:
				dialogText = "/txt/helpin_cure";
				break;
			case 25:
				dialogText = "/txt/helpin_anger";
				break;
			case 30:
				dialogText = "/txt/helpin_maze";
				break;
			case 31:
				dialogText = "/txt/helpin_song";
				break;
			case 32:
				dialogText = "/txt/helpin_dance";
				break;
			case 33:
				dialogText = "/txt/helpin_flower";
				break;
			case 34:
				dialogText = "/txt/helpin_picture";
				break;
			case 41:
				dialogText = "/txt/helpin_collection";
				break;
			case 42:
				dialogText = "/txt/helpin_option";
				break;
			}
			initialized = true;
			wrapText(textLoader.loadText(dialogText), boxWidth - 5);
			dialogText = null;
		} else if (helpMode == 1) {
			drawTitleBox(graphics, (byte) 0, (byte) 1, "游戏方法");
		} else {
			drawTitleBox(graphics, (byte) 0, (byte) 1, "帮助");
		}
		GfxUtil.fillRectColored(graphics, boxX, baseY, boxWidth, boxHeight + 3, 0x8F20A0);
		drawList(graphics, boxX + 2, baseY, boxWidth, boxHeight, 0xFFFFFF);
		// The scroll bar appears only when the wrapped text is longer than the box.
		if (maxScroll > 0) {
			drawBar(graphics, boxX + boxWidth - 3, baseY, boxHeight + 3);
		}
		drawFrame(graphics, centerX - 13, baseY + boxHeight + 4, 0, 0, (byte) 0, 2, flipped, true);
		GfxUtil.setBounds(clipX, clipY, clipWidth, clipHeight);
	}

	// 绘制浮动文本框
	static void drawTextBox(Graphics graphics, String text, int x, int y, int maxWidth, int borderColor, int fillColor, int textColor) {
		// arrowOffset is borrowed as scratch: first the text width, then an estimated line count,
		// and finally the arrow's x position.
		arrowOffset = Font.getDefaultFont().stringWidth(text);
		int width = (arrowOffset >= maxWidth ? maxWidth : arrowOffset);
		if (arrowOffset > width + 8) {
			// This is a rough line count used only to lift the box. For example, a 250 px text
			// with a 100 px width gives 250/100+1 = 3 lines.
			arrowOffset = arrowOffset / width + 1;
		} else {
			arrowOffset = 1;
		}
		int boxY;
		// x == 0 means the box is anchored above the sprite at posX/posY. In that case the
		// caller's colors are replaced by fixed ones.
		if (x == 0) {
			if ((x = posX - width / 2) < 3) {
				x = 3;
			} else if (x + width + 6 > screenWidth) {
				x = screenWidth - width - 6;
			}
			// The box is raised by the sprite height plus 15 px per extra line and clamped at the
			// top edge. With 3 lines it moves 30 px higher than with one.
			boxY = posY - spriteHeights[bodyIndex] - 15 - (arrowOffset - 1) * 15 - 6;
			if (boxY < 0) {
				boxY = 0;
			}
			borderColor = 0x68ff;
			fillColor = 0xFFFFFF;
			textColor = 0x90FF;
		} else {
			if (x < 3) {
				x = 3;
			} else if (x + width + 6 > screenWidth) {
				x = screenWidth - width - 6;
			}
			boxY = y - (arrowOffset - 1) * 15 - 6;
			if (boxY < 0) {
				boxY = 0;
			}
		}
		int textLen = text.length();
		int textPos = 0;
		int idx = 0;
		// Greedy wrap. charLen grows until the substring is wider than width, then one character
		// is given back and that line is drawn. The final pass, where textPos+charLen == textLen,
		// draws the remainder. Empty text still draws one empty row, so idx ends at 1.
		for (int charLen = 0; textPos + charLen <= textLen; ++charLen) {
			if (textPos + charLen == textLen) {
				GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, width + 12, 16, fillColor);
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, boxY + 15 * idx + 2, 20, textColor);
				++idx;
			} else if (Font.getDefaultFont().substringWidth(text, textPos, charLen) > width) {
				GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, width + 12, 16, fillColor);
				// Step back one character so the drawn line fits within width.
				--charLen;
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, boxY + 15 * idx + 2, 20, textColor);
				textPos += charLen;
				charLen = 0;
				++idx;
			}
		}
		GfxUtil.drawLineColored(graphics, x - 1, boxY, x - 1 + width + 9, boxY, borderColor);
		GfxUtil.drawLineColored(graphics, x - 1, boxY + 15 * idx + 2, x - 1 + width + 9, boxY + 15 * idx + 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3, boxY + 2, x - 3, boxY + 2 + 15 * idx - 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3 + width + 10 + 3, boxY + 2, x - 3 + width + 10 + 3, boxY + 2 + 15 * idx - 2, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, boxY + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9 + 3, boxY + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, boxY + 15 * idx + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9 + 3, boxY + 2 + 15 * idx - 1, 1, 1, borderColor);
		// The arrow is centred under the box, but it is never placed right of posX-10, so it stays
		// pointing at the sprite.
		arrowOffset = x + width / 2;
		GfxUtil.drawImageClipped(graphics, uiImages[6], arrowOffset > posX - 10 ? posX - 10 : arrowOffset, boxY + 15 * idx + 2, 20);
		// Marks the box, including its borders, as the region to repaint.
		GfxUtil.expandBounds(x - 3, boxY, width + 11 + 3, 15 * idx + 4);
	}

	// 绘制居中文本框
	static void drawCenteredTextBox(Graphics graphics, String text, int x, int y, int maxWidth, int borderColor, int fillColor, int textColor) {
		arrowOffset = Font.getDefaultFont().stringWidth(text);
		int width = (arrowOffset >= maxWidth ? maxWidth : arrowOffset);
		// x == 0 means the box sits centred near the bottom with fixed colors. Only then is the
		// line count computed. Here the threshold is width+10, not +8.
		if (x == 0) {
			if (arrowOffset > width + 10) {
				arrowOffset = arrowOffset / width + 1;
			} else {
				arrowOffset = 1;
			}
			x = centerX - width / 2;
			// The box sits above a 10 px bottom margin. For example, 2 lines on a 208 px screen
			// give y = 208-10-30-7 = 161.
			y = screenHeight - 10 - arrowOffset * 15 - 7;
			borderColor = 0xB60055;
			fillColor = 0xFFFFFF;
			textColor = 0xD020A0;
		}
		int textLen = text.length();
		int textPos = 0;
		int idx = 0;
		for (int charLen = 0; textPos + charLen <= textLen; ++charLen) {
			if (textPos + charLen == textLen) {
				GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx + 1, width + 9, 16, fillColor);
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, y + 15 * idx + 2, 20, textColor);
				++idx;
			} else if (Font.getDefaultFont().substringWidth(text, textPos, charLen) > width) {
				GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx, width + 9, 16, fillColor);
				--charLen;
				GfxUtil.drawSubstringColored(graphics, text, textPos, charLen, x + 2, y + 15 * idx + 2, 20, textColor);
				textPos += charLen;
				charLen = 0;
				++idx;
			}
		}
		GfxUtil.drawLineColored(graphics, x - 1, y, x - 1 + width + 6, y, borderColor);
		GfxUtil.drawLineColored(graphics, x - 1, y + 15 * idx + 2, x - 1 + width + 6, y + 15 * idx + 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3, y + 2, x - 3, y + 2 + 15 * idx - 2, borderColor);
		GfxUtil.drawLineColored(graphics, x - 3 + width + 10, y + 2, x - 3 + width + 10, y + 2 + 15 * idx - 2, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, y + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9, y + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 2, y + 15 * idx + 1, 1, 1, borderColor);
		GfxUtil.fillRectColored(graphics, x - 3 + width + 9, y + 2 + 15 * idx - 1, 1, 1, borderColor);
		// Anchor 17 is HCENTER|TOP, so the tail hangs centred under the box.
		GfxUtil.drawImageClipped(graphics, uiImages[7], centerX, y + 15 * idx + 2, 17);
		GfxUtil.expandBounds(x - 3, y, width + 11, 15 * idx + 4);
	}

	void drawStatusBars(Graphics graphics) {
		// The bonus bar has nine equal segments. For example, centerX 64 gives (64-9)/9 = 6 px
		// each.
		int singleBarWidth = (centerX - 9) / 9;
		int rightSideBar, rightBarX;
		// The right-hand bars start 31 px right of centre and extend to 2 px before the right
		// edge.
		rightSideBar = centerX + 5 + 10 + 16;
		rightBarX = screenWidth - (rightSideBar + 2);
		// Counts how many segments are lit, in steps of pnLimit/9. PnConfig.pnLimit must be at
		// least 9, otherwise the divisor is zero. With pnLimit 9000 and bonus 4500, 4 segments
		// light up.
		byte squareSteps = (byte) (bonusValue == 0 ? 0 : bonusValue / (PnConfig.pnLimit / 9));
		GfxUtil.drawImageClipped(graphics, uiImages[14], 10, 1, 24);
		int n3 = 0;
		for (int n = 0; n < 9; ++n) {
			n3 = n * singleBarWidth;
			GfxUtil.fillRectColored(graphics, 12 + 1 + n3 - 1, 1, singleBarWidth - 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 11 + 1 + n3 - 1, 2, 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 11 + 1 + n3 - 1 + singleBarWidth, 2, 1, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 12 + 1 + n3 - 1, 3 + 1, singleBarWidth - 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + n3 - 1, 3, 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + n3 - 1 + singleBarWidth, 3, 1, 1, 0xAFB7A0);
			GfxUtil.fillRectColored(graphics, 11 + 1 + n3, 2, singleBarWidth - 1, 2, squareSteps > n ? 0xFF47A0 : 0x000000);
			GfxUtil.fillRectColored(graphics, 12 + 1, 1, singleBarWidth * 9 - 2, 1, 0xffffff);
			GfxUtil.fillRectColored(graphics, 12 + 1, 3 + 1, singleBarWidth * 9 - 2, 1, 0xAFB7A0);
		}
		GfxUtil.drawNumber(graphics, difficulty, 12 + 10, 1 + 8, 24, 7, 0);
		GfxUtil.drawImageClipped(graphics, uiImages[8], 12 + 10, 1 + 6, 20);
		// The bonus is shown in thousands, so 4500 displays as 4.
		GfxUtil.drawNumber(graphics, bonusValue / 1000, (12 + 10) + 25, 1 + 8, 24, 7, 0);
		GfxUtil.drawImageClipped(graphics, uiImages[9], (12 + 10) + 25 + 1, 1 + 6, 20);
		GfxUtil.drawImageClipped(graphics, uiImages[3], rightSideBar, 0, 24);
		GfxUtil.drawImageClipped(graphics, uiImages[2], rightSideBar, 10, 24);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 2, rightBarX - 2, 1 + 3, 0);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 1, rightBarX - 2, 1, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar, 2, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar + rightBarX - 1, 2, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 2 + 4, rightBarX - 2, 1, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightSideBar, 2 + 2, 1, 2, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightSideBar + rightBarX - 1, 2 + 2, 1, 2, 0xAFB7A0);
		int energyRatio = 0;
		int energyFillWidth = 0;
		// Energy is treated as 0..1000. Values above 1000 fill the bar, and zero or negative
		// values leave it empty. For example, an inner width of 60 and an energy of 500 give a 30
		// px fill.
		if (energyValue > 1000) {
			energyFillWidth = rightBarX - 2;
		} else {
			energyFillWidth = ((energyValue <= 0) 
					? 0 
					: (rightBarX - 2) * (energyValue * 1000 / 1000) / 1000);
		}
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 2, energyFillWidth, 1 + 2, 0xDB0055);
		//小亮条
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 3, energyFillWidth, 1, 0xFF90FF);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 3 + 2, energyFillWidth, 1, 0x920055);
		
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 13, rightBarX - 2, 1 + 3, 0);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 12, rightBarX - 2, 1, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar, 13, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar + rightBarX - 1, 13, 1, 2, 0xffffff);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 17, rightBarX - 2, 1, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightSideBar, 15, 1, 2, 0xAFB7A0);
		GfxUtil.fillRectColored(graphics, rightSideBar + rightBarX - 1, 15, 1, 2, 0xAFB7A0);
		int coinRatio = 0;
		int coinFillWidth = 0;
		// Same 0..1000 scale as energy. For example, a coin value of 250 on a 60 px bar fills 15
		// px.
		if (coinValue > 1000) {
			coinFillWidth = rightBarX - 2;
		} else {
			coinFillWidth = ((coinValue <= 0) 
					? 0 
					: (rightBarX - 2) * (coinValue * 1000 / 1000) / 1000);
		}
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 13, coinFillWidth, 1 + 2, 0x90A0);
		//小亮条
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 13 + 1, coinFillWidth, 1, 0xD8A0);
		GfxUtil.fillRectColored(graphics, rightSideBar + 1, 13 + 1 + 2, coinFillWidth, 1, 0x47a0);
		GfxUtil.expandBounds(0, 0, screenWidth, 14);
	}
	
	/**
	 * Any type other than 0 or 1 leaves every color at 0, which draws the panel in black.
	 */
	static synchronized void drawPanel(Graphics graphics, int x, int y, int w, int h, byte type) {
		int outerBorderColor = 0;
		int cornerColor = 0;
		int layer1Color = 0;
		int layer2Color = 0;
		int layer3Color = 0;
		int layer4Color = 0;
		int layer5Color = 0;
		int layer7Color = 0;

		switch (type) {
		case 0:
			{
				// 类型 0 的配色只存入局部变量，随后落入 case 1 沿用其配色
				int type0BorderColor = 0xB64900;
				int type0FillColor = 0xFFDB00;
				int type0Layer1Color = 0xFFFFFF;
				int type0Layer2Color = 0xFFB600;
				int type0Layer3Color = 0xD0FF00;
				int type0Layer4Color = 0x00DB52;
				int type0Layer5Color = 0xFFFFFF;
				int type0Layer7Color = 0x000000;
			}
		case 1:
			outerBorderColor = 0x6D00AA;
			cornerColor = 0xB66DFF;
			layer1Color = 0xD0B7FF;
			layer2Color = 0xB020FF;
			layer3Color = 0x00DBFF;
			layer4Color = 0x00B6FF;
			layer5Color = 0x8FFFFF;
			layer7Color = 0x6D00AA;
			break;
		}

		GfxUtil.drawLineColored(graphics, x + 3, y, x + w - 3, y, outerBorderColor);
		GfxUtil.drawLineColored(graphics, x, y + 3, x, y + h - 3, outerBorderColor);
		GfxUtil.drawLineColored(graphics, x + 3, y + h, x + w - 3, y + h, outerBorderColor);
		GfxUtil.drawLineColored(graphics, x + w, y + 3, x + w, y + h - 3, outerBorderColor);
		GfxUtil.drawLineColored(graphics, x, y + 3, x + 3, y, outerBorderColor);
		GfxUtil.drawLineColored(graphics, x, y + h - 3, x + 3, y + h, outerBorderColor);

		GfxUtil.fillRectColored(graphics, x + w - 1, y + h - 2, 1, 1, outerBorderColor);
		GfxUtil.fillRectColored(graphics, x + w - 2, y + h - 1, 1, 1, outerBorderColor);
		GfxUtil.fillRectColored(graphics, x + w - 2, y + 1, 1, 1, outerBorderColor);

		GfxUtil.fillRectColored(graphics, x + w - 1, y + 2, 1, 1, outerBorderColor);

		GfxUtil.fillRectColored(graphics, x + 2, y + 2, w - 3, h - 3, cornerColor);

		GfxUtil.drawLineColored(graphics, x + 3, y + 1, x + w - 3, y + 1, layer1Color);
		GfxUtil.drawLineColored(graphics, x + 1, y + 3, x + 1, y + h - 3, layer1Color);
		GfxUtil.fillRectColored(graphics, x + 2, y + 2, 1, 1, layer1Color);

		GfxUtil.drawLineColored(graphics, x + w - 1, y + 3, x + w - 1, y + h - 3, layer2Color);
		GfxUtil.drawLineColored(graphics, x + 3, y + h - 1, x + w - 3, y + h - 1, layer2Color);

		GfxUtil.drawLineColored(graphics, x + w - 2, y + 2, x + w - 1, y + 3, layer2Color);
		GfxUtil.drawLineColored(graphics, x + w - 2, y + h - 2, x + w - 1, y + h - 3, layer2Color);
		GfxUtil.fillRectColored(graphics, x + 2, y + h - 2, 1, 1, layer2Color);

		GfxUtil.fillRectColored(graphics, x + 7, y + 8, w - 13, h - 15, layer3Color);

		GfxUtil.fillRectColored(graphics, x + 6, y + h - 7, w - 11, 2, layer4Color);

		GfxUtil.fillRectColored(graphics, x + w - 6, y + 9, 2, h - 15, layer4Color);
		GfxUtil.fillRectColored(graphics, x + w - 7, y + h - 8, 1, 1, layer4Color);

		GfxUtil.fillRectColored(graphics, x + 6, y + 8, w - 11, 2, layer5Color);
		GfxUtil.fillRectColored(graphics, x + 5, y + 9, 2, h - 15, layer5Color);
		GfxUtil.fillRectColored(graphics, x + 6, y + 10, 1, 1, layer5Color);

		GfxUtil.fillRectColored(graphics, x + 6, y + h - 7, 1, 1, layer4Color);

		GfxUtil.fillRectColored(graphics, x + 4, y + 3, 2, 2, layer7Color);
		GfxUtil.fillRectColored(graphics, x + w - 6, y + 3, 2, 2, layer7Color);
		// Borders are drawn on x+w and y+h inclusive, so the dirty region is one pixel larger than
		// w by h.
		GfxUtil.expandBounds(x, y, w + 1, h + 1);
	}
}
