/*
 * Draws a titled, paged menu and moves a highlighted cursor through it with wraparound. init
 * stores the items and geometry and derives the page sizes through recalcPage. moveNext and
 * movePrevious update the cursor and page, move the marquee over the selected row and refresh its
 * text. While GameCanvas.initialized is false, paint draws the dialog and visible rows and caches
 * them as a background; afterwards it redraws only that cache, the highlight bar and the marquee.
 * The move methods clear that shared flag when the page changes, so the next paint rebuilds the
 * cache.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Paged, selectable list. lastPage is (itemCount - 1) / itemsPerPage, the last page index.
 * Example: 7 items at 3 per page give pages 0 to 2 and lastPage 2; 6 give lastPage 1.
 */
public class ItemList {

	byte itemsPerPage;
	byte itemCount;
	int page;
	int lastPage;
	int cursor;
	int left;
	int top;
	int width;
	int height;
	String[] items;
	String title;
	GameCanvas screen;
	MarqueeText marquee;

	public ItemList(GameCanvas gameCanvas) {
		screen = gameCanvas;
		marquee = new MarqueeText(gameCanvas);
	}

	public void init(String titleText, int x, int y, int w, int h, int count, String[] list) {
		title = titleText;
		itemCount = (byte) (count);
		items = list;
		left = x;
		top = y;
		width = w;
		height = h;
		cursor = 0;
		recalcPage();
		if (count > 0) {
			// Row y is 26 plus (fontHeight + 2) times the row within the page. With fontHeight 12
			// and cursor 0 that is 26; the highlight bar in paint starts one pixel higher at 25.
			marquee.setBounds(7, 26 + (GfxUtil.fontHeight + 2) * (cursor - page * itemsPerPage), GameCanvas.screenWidth - 12, 15);
			GameCanvas.textBuffer.setLength(0);
			refreshTitle();
		}
	}

	public void paint(Graphics g) {
		synchronized (g) {
			if (!GameCanvas.initialized) {
				GfxUtil.setFullClip(g);
				GfxUtil.resetBounds();
				screen.drawDialog(g, title);
				if (itemCount > 0) {
					int start = page * itemsPerPage;
					int end = itemsPerPage * (page + 1);
					// The last page stops at itemCount. With 7 items at 3 per page, page 2 draws
					// only item 6.
					if (page == lastPage) {
						end = itemCount;
					}
					GfxUtil.setClipRect(g, GameCanvas.boxX, GameCanvas.baseY, GameCanvas.boxWidth, GameCanvas.boxHeight);
					for (int i = start; i < end; i++) {
						int rowY = 26 + (GfxUtil.fontHeight + 2) * (i - page * itemsPerPage);
						GfxUtil.drawText(g, items[i], 7, rowY, 20, 28074);
					}
					GfxUtil.setFullClip(g);
				}
				if (GameCanvas.gameState == 43) {
					GameCanvas.drawRightCornerIcon(g);
				} else {
					GameCanvas.drawCornerIcons(g);
				}
				// Caching the whole screen lets later frames skip redrawing the dialog and rows
				// until initialized is cleared again.
				GfxUtil.cacheBackground(screen.bufferFor(g), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				GameCanvas.initialized = true;
			} else {
				GfxUtil.drawBackground(g);
			}
			GfxUtil.setFullClip(g);
			if (itemCount > 0) {
				int py = 25 + (GfxUtil.fontHeight + 2) * (cursor - page * itemsPerPage);
				GfxUtil.fillRectColored(g, 6, py, GameCanvas.screenWidth - 12, GfxUtil.fontHeight + 2, 7181055);
				marquee.paint(g, 16776960, 28074);
			} else {
				GfxUtil.fillRectColored(g, 6, GameCanvas.centerY - 24, GameCanvas.screenWidth - 12, 36, 7181055);
				GfxUtil.drawOutlinedText(g, "没有可以显示的项目", GameCanvas.centerX, GameCanvas.centerY - 10, 33, (byte) 1, 28074, 16776960);
			}
			// The scrollbar appears only when there is more than one page.
			if (lastPage > 0) {
				paintScrollbar(g, GameCanvas.screenWidth - 12, 24, GameCanvas.screenHeight - 43);
			}
		}
	}

	public void moveNext() {
		if (itemCount > 0) {
			cursor++;
			// Moving past the last item wraps to item 0 and page 0.
			if (cursor >= itemCount) {
				cursor = 0;
			}
			byte newPage = (byte) (NumberUtil.safeDivide(cursor, itemsPerPage));
			if (page != newPage) {
				GameCanvas.initialized = false;
			}
			page = newPage;
			// Keeps the page within lastPage.
			if (page > lastPage) {
				page = lastPage;
			}
			marquee.setBounds(7, 26 + (GfxUtil.fontHeight + 2) * (cursor - page * itemsPerPage), GameCanvas.screenWidth - 12, 15);
			GameCanvas.textBuffer.setLength(0);
			refreshTitle();
		}
	}

	public void movePrevious() {
		if (itemCount > 0) {
			if (--cursor < 0) {
				// Moving before item 0 wraps to the last item, which puts the page at lastPage.
				cursor = itemCount - 1;
			}
			byte newPage = (byte) (NumberUtil.safeDivide(cursor, itemsPerPage));
			if (page != newPage) {
				GameCanvas.initialized = false;
			}
			page = newPage;
			marquee.setBounds(7, 26 + (GfxUtil.fontHeight + 2) * (cursor - page * itemsPerPage), GameCanvas.screenWidth - 12, 15);
			GameCanvas.textBuffer.setLength(0);
			refreshTitle();
		}
	}

	public void refreshTitle() {
		GameCanvas.textBuffer.setLength(0);
		switch (GameCanvas.gameState) {
		case 43:
			// The marquee text is only replaced in game state 43; in other states it keeps
			// whatever text it had.
			marquee.setText(items[cursor]);
			break;
		default:
			break;
		}
	}

	public void recalcPage() {
		byte newPage = 0;
		// Rows per page are the box height divided by the row pitch. Example: height 60 and
		// fontHeight 13 give 4 rows.
		itemsPerPage = (byte) (NumberUtil.safeDivide(height, GfxUtil.fontHeight + 2));
		lastPage = (byte) (NumberUtil.safeDivide(itemCount - 1, itemsPerPage));
		if (itemsPerPage == 0 || cursor == 0) {
			newPage = 0;
		} else {
			newPage = (byte) (NumberUtil.safeDivide(cursor, itemsPerPage));
		}
		page = newPage;
	}

	void paintScrollbar(Graphics gfx, int x, int y, int height) {
		int barThumbY = 0;
		// The track is drawn as layered fills (body, top pixel, left edge, dark groove, groove
		// highlight) before the thumb image goes on top.
		GfxUtil.fillRectColored(gfx, x + 1, y, 7, height, 4830975);
		GfxUtil.fillRectColored(gfx, x, y, 1, 1, 28159);
		GfxUtil.fillRectColored(gfx, x, y + 1, 1, height - 1, 7274495);
		GfxUtil.fillRectColored(gfx, x + 4, y, 2, height, 0);
		GfxUtil.fillRectColored(gfx, x + 5, y + 1, 1, height - 2, 7208959);
		if (page > 0) {
			// Thumb y is y + (height - 11) * page / lastPage. Example: height 200, page 1,
			// lastPage 2 gives y + 94.
			barThumbY = y + (height - 11) * 100 * page / lastPage / 100;
		} else {
			barThumbY = y;
		}
		// The thumb is image 29 drawn two pixels right of the track's left edge.
		GfxUtil.drawImageClipped(gfx, GameCanvas.uiImages[29], x + 2, barThumbY, 20);
	}
}
