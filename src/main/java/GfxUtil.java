/*
 * Static MIDP drawing helpers used by GameCanvas: colored text and shapes, width-based word
 * wrapping with '|' breaks, paged text lists, numbers drawn from digit images, a loading bar,
 * buttons and a cached background image. wrapLines fills wrappedLines, which drawListPage then
 * pages through using GameCanvas.textPage, so wrapLines must run first. setClipRect keeps one
 * saved clip that restoreClip returns to and that drawImageClipped checks before it draws. The
 * number drawers clip each glyph, put the caller's clip back and grow the bounds and dirty
 * rectangles, which applyBoundsClip and extendBounds turn into a clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil
{
    /**
     * Lines produced by wrapLines. drawListPage reads them by index, so they hold until the next
     * wrapLines call replaces them.
     */
    static Vector wrappedLines = new Vector();
    /**
     * Clip that was active before the most recent setClipRect call that took effect. Only one
     * level is kept, so nested calls overwrite it.
     */
    static int savedClipX;
    static int savedClipY;
    static int savedClipWidth;
    static int savedClipHeight;
    /**
     * Left and top edges plus the exclusive right and bottom edges of the bounds rectangle, unlike
     * the dirty fields, which store a size.
     */
    static int boundsX;
    static int boundsY;
    static int boundsRight;
    static int boundsBottom;
    static int prevBoundsX;
    static int prevBoundsY;
    static int prevBoundsRight;
    static int prevBoundsBottom;
    /**
     * Dirty rectangle as origin and size. setBoundsAndClip and expandBounds copy it from the
     * bounds, and extendBounds grows it.
     */
    static int dirtyX;
    static int dirtyY;
    static int dirtyWidth;
    static int dirtyHeight;
    static int unionX;
    static int unionY;
    static int unionWidth;
    static int unionHeight;
    /**
     * Read once when the class loads. drawListPage spaces its lines by this height plus one pixel.
     */
    static int fontHeight = Font.getDefaultFont().getHeight();

    /**
     * Draws the page of wrappedLines chosen by GameCanvas.textPage and recomputes
     * GameCanvas.lastTextPage. height must be at least fontHeight + 1, because linesPerPage is
     * used as a divisor.
     */
    static void drawListPage(Graphics g, int x, int y, int width, int height, int color)
    {
        setFullClip(g);
        int lineCount = wrappedLines.size();
        int linesPerPage = height / (fontHeight + 1);
        GameCanvas.lastTextPage = (byte)(lineCount / linesPerPage);

        // An exact multiple would count an empty extra page, so one is subtracted. With 5 lines
        // per page, 10 lines give last page 1 and 11 lines give 2. With no lines at all the result
        // is -1.
        if (lineCount % linesPerPage == 0)
        {
            --GameCanvas.lastTextPage;
        }

        // textPage selects the page. last is clamped to lineCount, so the final page may be short.
        int first = GameCanvas.textPage * linesPerPage;
        int last = first + linesPerPage > lineCount ? lineCount : first + linesPerPage;
        g.setFont(Font.getFont(0, 0, 8));

        for (int line = first; line < last; ++line)
        {
            // Each line goes to its row within the page, anchored at its top-left (20 is TOP |
            // LEFT).
            drawText(g, (String)wrappedLines.elementAt(line), x, y + (fontHeight + 1) * (line % linesPerPage), 20, color);
        }
    }

    public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color)
    {
        setColor(graphics, color);
        graphics.drawString(text, x, y, anchor);
    }

    // Breaks the text at the given width; '|' forces a line break
    public static void drawWrappedText(Graphics graphics, String text, int x, int y, int maxWidth, int color)
    {
        // The window [start, end) grows one character at a time and is measured with the default
        // font, starting at two characters. Text shorter than two characters therefore draws
        // nothing. Each line that is drawn moves y down 16 pixels.
        setColor(graphics, color);
        int start = 0;
        int end = 2;

        while (end <= text.length())
        {
            // When the window is too wide, all but its last character is drawn, and the next line
            // starts at that character, skipping it if it is a space. Example with room for four
            // characters in "abcd efg": at end 5, "abcd " is too wide, so "abcd" is drawn and the
            // next line starts at the 'e'.
            if (Font.getDefaultFont().stringWidth(text.substring(start, end)) > maxWidth)
            {
                drawText(graphics, text.substring(start, end - 1), x, y, 20, color);
                y += 16;
                end--;
                start = end;

                if (text.charAt(end) == ' ')
                {
                    ++start;
                }
            }
            else if (end == text.length())
            {
                drawText(graphics, text.substring(start), x, y, 20, color);
                y += 16;
            }

            // The character just after the window is a forced break. The window is drawn, or an
            // empty line if the window is empty (as after two '|' in a row), and the '|' itself is
            // skipped.
            if (end != text.length() && text.charAt(end) == '|')
            {
                if (start == end)
                {
                    drawText(graphics, "", x, y, 20, color);
                    y += 16;
                }
                else
                {
                    drawText(graphics, text.substring(start, end), x, y, 20, color);
                    y += 16;
                }

                start = end + 1;
            }

            ++end;
        }
    }

    /**
     * Counts the lines drawWrappedText would draw for the same text and width, following the same
     * steps without drawing.
     */
    static int countLines(String text, int maxWidth)
    {
        int start = 0;
        int lines = 0;
        int end = 2;

        while (end <= text.length())
        {

            if (Font.getDefaultFont().stringWidth(text.substring(start, end)) > maxWidth)
            {
                ++lines;
                end--;
                start = end;

                if (text.charAt(end) == ' ')
                {
                    ++start;
                }
            }
            else if (end == text.length())
            {
                ++lines;
            }

            // A forced break adds one line whether or not the window before it is empty.
            if (end != text.length() && text.charAt(end) == '|')
            {
                if (start == end)
                {
                    ++lines;
                }
                else
                {
                    ++lines;
                }

                start = end + 1;
            }

            ++end;
        }

        return lines;
    }

    /**
     * Replaces wrappedLines with the lines drawWrappedText would draw for this text and width, so
     * that drawListPage can page through them.
     */
    static void wrapLines(String text, int maxWidth)
    {
        wrappedLines.removeAllElements();
        int start = 0;
        int end = 2;

        while (end <= text.length())
        {
            if (Font.getDefaultFont().stringWidth(text.substring(start, end)) > maxWidth)
            {
                wrappedLines.addElement(text.substring(start, end - 1));
                end--;
                start = end;

                if (text.charAt(end) == ' ')
                {
                    ++start;
                }
            }
            else if (end == text.length())
            {
                wrappedLines.addElement(text.substring(start));
            }

            if (end != text.length() && text.charAt(end) == '|')
            {
                if (start == end)
                {
                    wrappedLines.addElement("");
                }
                else
                {
                    wrappedLines.addElement(text.substring(start, end));
                }

                start = end + 1;
            }

            ++end;
        }
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, right, up and down, then
     * once in color on top, which gives a one-pixel outline. The font set here stays on the
     * Graphics afterwards.
     */
    static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, byte style, int outlineColor, int color)
    {
        graphics.setFont(Font.getFont(0, 0, 8));
        drawText(graphics, text, x - 1, y, anchor, outlineColor);
        drawText(graphics, text, x + 1, y, anchor, outlineColor);
        drawText(graphics, text, x, y - 1, anchor, outlineColor);
        drawText(graphics, text, x, y + 1, anchor, outlineColor);
        drawText(graphics, text, x, y, anchor, color);
    }

    static void drawSubstringColored(Graphics graphics, String text, int offset, int length, int x, int y, int anchor, int color)
    {
        setColor(graphics, color);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.drawSubstring(text, offset, length, x, y, anchor);
    }

    /**
     * Draws only when savedClipHeight is positive, that is, once a setClipRect call has stored a
     * clip whose height is above zero.
     */
    static void drawImageClipped(Graphics graphics, Image image, int x, int y, int anchor)
    {
        if (savedClipHeight > 0)
        {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    /**
     * Graphics.drawRect covers width + 1 by height + 1 pixels, so one is subtracted to make the
     * outline exactly width by height.
     */
    static void drawRectColored(Graphics graphics, int x, int y, int width, int height, int color)
    {
        setColor(graphics, color);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    static void drawLineColored(Graphics graphics, int x1, int y1, int x2, int y2, int color)
    {
        setColor(graphics, color);
        drawLine(graphics, x1, y1, x2, y2);
    }

    static void fillRectColored(Graphics graphics, int x, int y, int width, int height, int color)
    {
        setColor(graphics, color);
        fillRect(graphics, x, y, width, height);
    }

    static void fillRect(Graphics graphics, int x, int y, int width, int height)
    {
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Outline with cut corners: each edge stops two pixels short of the corner, and a single
     * diagonal pixel joins the edges. The frame spans x to x + width and y to y + height
     * inclusive. With width 10, the top edge covers x+2 to x+8, the corner pixel sits at x+9 and
     * the right edge at x+10.
     */
    static void drawRoundFrame(Graphics graphics, int x, int y, int width, int height, int color)
    {
        fillRectColored(graphics, x + 2, y, width - 3, 1, color);
        fillRectColored(graphics, x + 2, y + height, width - 3, 1, color);
        fillRectColored(graphics, x, y + 2, 1, height - 3, color);
        fillRectColored(graphics, x + width, y + 2, 1, height - 3, color);
        fillRectColored(graphics, x + 1, y + 1, 1, 1, color);
        fillRectColored(graphics, x + width - 1, y + 1, 1, 1, color);
        fillRectColored(graphics, x + 1, y + height - 1, 1, 1, color);
        fillRectColored(graphics, x + width - 1, y + height - 1, 1, 1, color);
    }

    static void setColor(Graphics graphics, int color)
    {
        graphics.setColor(color);
    }

    // Each shape takes five entries: type (0 rect, 1 filled rect, 2 line), then four coordinates
    static void drawShapesWithColors(Graphics g, int x, int y, int[] shapes, int[] colors)
    {
        // Only whole groups of five are drawn, so leftover entries are ignored, and colors needs
        // one entry per shape. Positions are offset by x and y, and a line has both endpoints
        // offset. A type other than 0, 1 or 2 draws nothing.
        for (int i = 0; i < shapes.length / 5; ++i)
        {
            switch (shapes[i * 5])
            {
                case 0:
                    drawRectColored(g, x + shapes[i * 5 + 1], y + shapes[i * 5 + 2], shapes[i * 5 + 3], shapes[i * 5 + 4], colors[i]);
                    break;

                case 1:
                    fillRectColored(g, x + shapes[i * 5 + 1], y + shapes[i * 5 + 2], shapes[i * 5 + 3], shapes[i * 5 + 4], colors[i]);
                    break;

                case 2:
                    drawLineColored(g, x + shapes[i * 5 + 1], y + shapes[i * 5 + 2], x + shapes[i * 5 + 3], y + shapes[i * 5 + 4], colors[i]);
            }
        }
    }

    // Same as above with the color as the sixth entry of each shape
    static void drawShapes(Graphics g, int x, int y, int[] shapes)
    {
        // Integer division drops any trailing entries that do not form a whole shape.
        int count = shapes.length / 6;

        for (int i = 0; i < count; ++i)
        {
            switch (shapes[i * 6])
            {
                case 0:
                    drawRectColored(g, x + shapes[i * 6 + 1], y + shapes[i * 6 + 2], shapes[i * 6 + 3], shapes[i * 6 + 4], shapes[i * 6 + 5]);
                    break;

                case 1:
                    fillRectColored(g, x + shapes[i * 6 + 1], y + shapes[i * 6 + 2], shapes[i * 6 + 3], shapes[i * 6 + 4], shapes[i * 6 + 5]);
                    break;

                case 2:
                    drawLineColored(g, x + shapes[i * 6 + 1], y + shapes[i * 6 + 2], x + shapes[i * 6 + 3], y + shapes[i * 6 + 4], shapes[i * 6 + 5]);
            }
        }
    }

    /**
     * Saves the current clip into the saved clip fields, then replaces it. A rectangle with zero
     * or negative width or height changes nothing and keeps the earlier saved clip.
     */
    public static void setClipRect(Graphics g, int x, int y, int width, int height)
    {
        if (width > 0 && height > 0)
        {
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipWidth = g.getClipWidth();
            savedClipHeight = g.getClipHeight();
            g.setClip(x, y, width, height);
        }
    }

    public static void setFullClip(Graphics g)
    {
        setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Clips to the dirty rectangle, as last set by setBoundsAndClip, expandBounds or extendBounds.
     */
    public static void applyBoundsClip(Graphics g)
    {
        setClipRect(g, dirtyX, dirtyY, dirtyWidth, dirtyHeight);
    }

    /**
     * Grows the dirty rectangle to its union with the given one and clips to the result. The sizes
     * are computed before dirtyX and dirtyY move, because they need the old origin. Example: dirty
     * (10,10,20,20) plus (5,40,10,10) gives width max(15,30) - 5 = 25, height max(50,30) - 10 = 40
     * and origin (5,10).
     */
    public static void extendBounds(Graphics g, int x, int y, int w, int h)
    {
        dirtyWidth = Math.max(x + w, dirtyX + dirtyWidth) - Math.min(x, dirtyX);
        dirtyHeight = Math.max(y + h, dirtyY + dirtyHeight) - Math.min(y, dirtyY);
        dirtyX = Math.min(x, dirtyX);
        dirtyY = Math.min(y, dirtyY);
        setClipRect(g, dirtyX, dirtyY, dirtyWidth, dirtyHeight);
    }

    /**
     * This also goes through setClipRect, so the clip it replaces becomes the new saved clip, and
     * a second call swaps back.
     */
    public static void restoreClip(Graphics g)
    {
        setClipRect(g, savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * Sets the bounds to the whole screen. The dirty rectangle is left as it is.
     */
    public static void resetBounds()
    {
        boundsRight = boundsBottom = boundsY = boundsX = 0;
        boundsRight = GameCanvas.screenWidth;
        boundsBottom = GameCanvas.screenHeight;
    }

    /**
     * Stores the right and bottom edges rather than the size, and leaves the dirty rectangle
     * unchanged.
     */
    public static void setBounds(int x, int y, int w, int h)
    {
        boundsX = x;
        boundsY = y;
        boundsRight = x + w;
        boundsBottom = y + h;
    }

    public static void setBoundsAndClip(int x, int y, int w, int h)
    {
        boundsX = x;
        boundsY = y;
        boundsRight = x + w;
        boundsBottom = y + h;
        // The dirty rectangle holds the origin and the size, as applyBoundsClip passes them. For
        // example, x=10, w=30 gives dirtyX 10 and dirtyWidth 30.
        dirtyX = boundsX;
        dirtyY = boundsY;
        dirtyWidth = boundsRight - boundsX;
        dirtyHeight = boundsBottom - boundsY;
    }

    /**
     * Grows the bounds to include the given rectangle and copies the result into the dirty
     * rectangle. Both number drawers call this after drawing.
     */
    public static void expandBounds(int x, int y, int w, int h)
    {
        boundsX = Math.min(x, boundsX);
        boundsY = Math.min(y, boundsY);
        boundsRight = Math.max(x + w, boundsRight);
        boundsBottom = Math.max(y + h, boundsBottom);
        dirtyX = boundsX;
        dirtyY = boundsY;
        dirtyWidth = boundsRight - boundsX;
        dirtyHeight = boundsBottom - boundsY;
    }

    /**
     * Static synchronized, like drawCachedBackground, so both lock the class and cannot run at the
     * same time.
     */
    static synchronized void cacheBackground(Image source, int x, int y, int width, int height)
    {
        GameCanvas.cacheImage = copyImageRegion(source, x, y, width, height);
    }

    /**
     * Draws the cache through drawImageClipped, so nothing appears until a clip has been saved.
     */
    static synchronized void drawCachedBackground(Graphics g, int x, int y, int anchor)
    {
        if (GameCanvas.cacheImage != null)
        {
            drawImageClipped(g, GameCanvas.cacheImage, x, y, anchor);
        }
    }

    /**
     * Draws the cache with its top-left corner at the screen origin, without the saved-clip check
     * and without taking the class lock.
     */
    static void drawBackground(Graphics g)
    {
        if (GameCanvas.cacheImage != null)
        {
            g.drawImage(GameCanvas.cacheImage, 0, 0, 20);
        }
    }

    static int currentClipX(Graphics g)
    {
        return g.getClipX();
    }

    static int currentClipY(Graphics g)
    {
        return g.getClipY();
    }

    static int currentClipWidth(Graphics g)
    {
        return g.getClipWidth();
    }

    static int currentClipHeight(Graphics g)
    {
        return g.getClipHeight();
    }

    /**
     * Swaps the endpoints so the line is always passed left to right. The segment drawn is the
     * same.
     */
    static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        if (x1 <= x2)
        {
            g.drawLine(x1, y1, x2, y2);
        }
        else
        {
            g.drawLine(x2, y2, x1, y1);
        }
    }

    /**
     * Draws a number with one image per digit, clipping each to a 7 by 7 cell and stepping
     * digitWidth to the right. The anchor is applied by hand as if digits were 7 pixels wide: 17
     * is TOP | HCENTER, 24 TOP | RIGHT, 33 BOTTOM | HCENTER, 36 BOTTOM | LEFT and 40 BOTTOM |
     * RIGHT. Any other anchor draws from the top-left. set does not change which images are used.
     */
    public static void drawNumber(Graphics g, int number, int x, int y, int anchor, int digitWidth, int set)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int extraDigits = 0;

        // extraDigits is the digit count minus one, so 345 gives 2.
        for (int rest = number; rest >= 10; rest /= 10)
        {
            ++extraDigits;
        }

        switch (set)
        {
            default:
                switch (anchor)
                {
                    case 17:
                        x -= 7 * (extraDigits + 1) / 2;
                        break;

                    case 24:
                        // Example: 345 with anchor 24 moves x left by 21, so the three 7-pixel
                        // cells end at the given x.
                        x -= 7 * (extraDigits + 1);
                        break;

                    case 33:
                        x -= 7 * (extraDigits + 1) / 2;
                        y -= 7;
                        break;

                    case 36:
                        y -= 7;
                        break;

                    case 40:
                        x -= 7 * (extraDigits + 1);
                        y -= 7;
                }

                int startX = x;
                // power(10, 0) returns 10, so a single digit starts at divisor 10, skips it and
                // draws at divisor 1. Leading digits are skipped while number is below divisor.
                // Inner zeros, as in 305, are still drawn because 305 is at least 10. A negative
                // number draws no digit at all.
                for (int divisor = NumberUtil.power(10, extraDigits); divisor > 0; divisor /= 10)
                {
                    if (number >= divisor)
                    {
                        g.setClip(x, y, 7, 7);
                        drawImageClipped(g, getDigitImage(number / divisor % 10, set), x, y, 20);
                        x += digitWidth;
                    }
                }

                // Zero draws nothing in the loop, so its single glyph is drawn here, with a 10 by
                // 20 clip instead of the 7 by 7 cell.
                if (number == 0)
                {
                    g.setClip(x, y, 10, 20);
                    drawImageClipped(g, getDigitImage(0, set), x, y, 20);
                }

                // The caller's clip is put back. The bounds then grow by the cells drawn:
                // extraDigits times digitWidth plus one 7-pixel cell, 7 pixels high.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                expandBounds(startX, y, extraDigits * digitWidth + 7, 7);
        }
    }

    /**
     * Draws a sign glyph, the digits of the absolute value and a unit image, all in 7-pixel steps.
     * The sign is image 10 for values above zero and image 11 otherwise, so zero gets the same
     * glyph as negative values. unitType 0 picks uiImages[15], drawn one pixel higher. Any other
     * value picks uiImages[16].
     */
    public static void drawSignedNumber(Graphics graphics, int value, int x, int y, int anchor, int unitType, int set)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int extraDigits = 0;
        int magnitude = Math.abs(value);

        while (magnitude >= 10)
        {
            ++extraDigits;
            magnitude /= 10;
        }

        switch (set)
        {
            default:
                switch (anchor)
                {
                    case 17:
                        // The anchor shift counts one extra cell for the sign: -42 with anchor 24
                        // moves x left by 7 * 3 = 21.
                        x -= 7 * (extraDigits + 2) / 2;
                        break;

                    case 24:
                        x -= 7 * (extraDigits + 2);
                        break;

                    case 33:
                        x -= 7 * (extraDigits + 2) / 2;
                        y -= 7;
                        break;

                    case 36:
                        y -= 7;
                        break;

                    case 40:
                        x -= 7 * (extraDigits + 2);
                        y -= 7;
                        break;
                }

                int startX = x;
                graphics.setClip(x, y, 7, 7);
                drawImageClipped(graphics, getDigitImage(value > 0 ? 10 : 11, set), x, y, 20);
                x += 7;
                magnitude = Math.abs(value);

                // Same leading-digit rule as drawNumber, applied to the magnitude. Every digit
                // cell here is 7 pixels wide, not a caller-given width.
                for (int divisor = NumberUtil.power(10, extraDigits); divisor > 0; divisor /= 10)
                {
                    if (magnitude >= divisor)
                    {
                        graphics.setClip(x, y, 7, 7);
                        drawImageClipped(graphics, getDigitImage(magnitude / divisor % 10, set), x, y, 20);
                        x += 7;
                    }
                }

                if (magnitude == 0)
                {
                    graphics.setClip(x, y, 7, 7);
                    drawImageClipped(graphics, getDigitImage(0, set), x, y, 20);
                    x += 7;
                }

                // The unit image starts two pixels after the last digit cell.
                if (unitType == 0)
                {
                    graphics.setClip(x + 2, y - 1, 14, 9);
                    drawImageClipped(graphics, GameCanvas.uiImages[15], x + 2, y - 1, 20);
                }
                else
                {
                    graphics.setClip(x + 2, y, 16, 9);
                    drawImageClipped(graphics, GameCanvas.uiImages[16], x + 2, y, 20);
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // The bounds cover sign, digits and unit, starting one pixel above the digits, 10
                // pixels high. The width is (extraDigits + 1) * 7 + 35, so -42 gives 49.
                expandBounds(startX, y - 1, (extraDigits + 1) * 7 + 35, 10);
        }
    }

    /**
     * Indexes 0 to 9 are the digits and 10 and 11 are the signs. set is not used.
     */
    static Image getDigitImage(int index, int set)
    {
        return GameCanvas.numberImages[index];
    }

    /**
     * Loading bar. The first call after GameCanvas.initialized is cleared draws the title box and
     * the bar frame, clipped to the bar's 80 by 7 area, then sets the flag so later calls repaint
     * only the cells. Every call fills 13 cells of 6 by 5 pixels with one of four color tables,
     * chosen by GameCanvas.animTick modulo 4, so advancing animTick cycles the pattern.
     */
    static void drawAnimatedBar(Graphics g)
    {
        if (!GameCanvas.initialized)
        {
            setFullClip(g);
            resetBounds();
            GameCanvas.drawTitleBox(g, (byte)1, (byte)1, GameCanvas.statusText);
            setClipRect(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 7);
            resetBounds();
            fillRectColored(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 7, 46847);
            fillRectColored(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 80, 1, 18858);
            fillRectColored(g, GameCanvas.centerX - 40, GameCanvas.centerY + 5, 1, 7, 18858);
            drawLineColored(g, GameCanvas.centerX - 40 + 1, GameCanvas.centerY + 5 + 6, GameCanvas.centerX - 40 + 1 + 78, GameCanvas.centerY + 5 + 6, 16777215);
            fillRectColored(g, GameCanvas.centerX + 40 - 1, GameCanvas.centerY + 5 + 1, 1, 6, 16777215);
            GameCanvas.initialized = true;
        }

        // A negative animTick gives a negative phase, which matches no branch and draws no cells.
        int phase = GameCanvas.animTick % 4;

        if (phase == 0)
        {
            for (int i = 0; i < 13; ++i)
            {
                fillRectColored(g, GameCanvas.centerX - 40 + 1 + i * 6, GameCanvas.centerY + 5 + 1, 6, 5, GameCanvas.loadingColors0[i]);
            }
        }
        else if (phase == 1)
        {
            for (int i = 0; i < 13; ++i)
            {
                fillRectColored(g, GameCanvas.centerX - 40 + 1 + i * 6, GameCanvas.centerY + 5 + 1, 6, 5, GameCanvas.loadingColors1[i]);
            }
        }
        else if (phase == 2)
        {
            for (int i = 0; i < 13; ++i)
            {
                fillRectColored(g, GameCanvas.centerX - 40 + 1 + i * 6, GameCanvas.centerY + 5 + 1, 6, 5, GameCanvas.loadingColors2[i]);
            }
        }
        else if (phase == 3)
        {
            for (int i = 0; i < 13; ++i)
            {
                fillRectColored(g, GameCanvas.centerX - 40 + 1 + i * 6, GameCanvas.centerY + 5 + 1, 6, 5, GameCanvas.loadingColors3[i]);
            }
        }
    }

    /**
     * Button body with its four corner pixels left out: a full-width rectangle one pixel short at
     * top and bottom, plus top and bottom rows one pixel narrower at each end. The text is
     * centered using its default-font width, two pixels below the top, but is drawn in whatever
     * font the Graphics currently has.
     */
    public static void drawButton(Graphics g, String text, int x, int y, int width, int height, int color)
    {
        fillRectColored(g, x, y + 1, width, height - 2, 9380000);
        fillRectColored(g, x + 1, y, width - 2, 1, 9380000);
        fillRectColored(g, x + 1, y + height - 1, width - 2, 1, 9380000);
        drawText(g, text, x + (width - Font.getDefaultFont().stringWidth(text)) / 2, y + 2, 20, color);
    }

    /**
     * Returns a new mutable image holding the given region of source. If createImage throws, the
     * stack trace is printed and null is returned.
     */
    public static synchronized Image copyImageRegion(Image source, int x, int y, int width, int height)
    {
        Image region = null;

        try
        {
            region = Image.createImage(width, height);
            // Drawing the source at (-x, -y) puts its (x, y) pixel at the region's origin.
            region.getGraphics().drawImage(source, -x, -y, Graphics.LEFT | Graphics.TOP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return region;
    }
}
