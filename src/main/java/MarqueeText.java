import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MarqueeText {

	// ==========================================================================
	// 实例字段
	// ==========================================================================
	int offset;
	int speed;
	int x;
	int y;
	int width;
	int height;
	int charLimit;
	int textWidth;
	GameCanvas screen;
	String text;

	public MarqueeText(GameCanvas screen) {
		offset = 0;
		speed = 3;
		this.screen = screen;
	}

	public void setText(String text) {
		offset = 0;
		this.text = text;
		charLimit = 15;
		textWidth = Font.getDefaultFont().stringWidth(text);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		offset = 0;
	}

	public void paint(Graphics graphics, int outerColor, int innerColor) {
		// The clip is one pixel larger on each side so the outline around the text is not cut off.
		GfxUtil.setClipRect(graphics, x - 1, y - 1, width + 2, height + 2);
		// Four copies in outerColor, each shifted one pixel left, right, up and down, form an
		// outline. innerColor is drawn last, on top.
		GfxUtil.drawText(graphics, text, x - 1 - offset, y, 20, outerColor);
		GfxUtil.drawText(graphics, text, x + 1 - offset, y, 20, outerColor);
		GfxUtil.drawText(graphics, text, x - offset, y - 1, 20, outerColor);
		GfxUtil.drawText(graphics, text, x - offset, y + 1, 20, outerColor);
		GfxUtil.drawText(graphics, text, x - offset, y, 20, innerColor);
		// Text scrolls only when it is wider than the box minus 10. Example: width 100, speed 3.
		// The offset climbs past the text's width, resets to -100, and the text re-enters from the
		// right.
		if (textWidth > width - 10) {
			offset += speed;
			if (offset > textWidth) {
				offset = -width;
			}
		}
		GfxUtil.setFullClip(graphics);
	}
}
