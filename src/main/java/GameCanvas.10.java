import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws framed dialog panels around the layout anchors centerX and centerY. Each panel method
 * except drawCaptionBox writes its inner content rectangle to boxX, baseY, boxWidth and boxHeight,
 * so callers can draw into it right after the panel call.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   /**
    * Output fields: the content rectangle of the panel drawn most recently. They are overwritten
    * on every panel call, so read them before drawing the next panel.
    */
   static int boxX;
   static int baseY;
   static int boxWidth;
   static int boxHeight;
   static int centerX;
   static int centerY;
   static int screenHeight;
   static int[] animFrames;
   static int arrowOffset;
   static String messageText2;
   static byte blinkPhase;
   static int counter2;
   static Image[] uiImages;
   static Image[] buttonImages;

   /**
    * Draws a fixed-size panel with a centred title and sets the content rectangle. It is
    * synchronized on the class because it writes the shared static fields above.
    */
   static synchronized void drawTitleBox(Graphics g, byte frameType, byte colorType, String title) {
      int txtColor1 = 0;
      int txtColor2 = 0;
      int bgColor = 0;
      int bgColor2 = 0;
      int lineColor1 = 0;
      int lineColor2 = 0;
      int lineColor3 = 0;
      int lineColor4 = 0;
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int frameH = 0;
      // A frameType outside 0..2 leaves the frame at 0,0 with zero size. It also leaves the
      // content fields as the previous panel left them.
      switch(frameType) {
      case 0:
         frameX = centerX - 55;
         frameY = centerY - 40;
         frameW = 110;
         frameH = 70;
         boxX = centerX - 45;
         // Type 0 example: the frame spans centerX-55..centerX+55 and the content area spans
         // centerX-45..centerX+45, starting 30 px below the frame top.
         baseY = centerY - 10;
         boxWidth = 90;
         boxHeight = 40;
         break;
      case 1:
         frameX = centerX - 50;
         frameY = centerY - 40;
         frameW = 100;
         frameH = 80;
         boxX = centerX - 40;
         baseY = centerY - 10;
         boxWidth = 90;
         boxHeight = 50;
         break;
      case 2:
         frameX = centerX - 55;
         frameY = centerY - 45;
         frameW = 110;
         frameH = 90;
         boxX = centerX - 45;
         baseY = centerY - 15;
         boxWidth = 90;
         boxHeight = 65;
      }

      switch(colorType) {
      case 0:
         lineColor1 = 11946240;
         lineColor2 = 16767744;
         lineColor3 = 16777215;
         lineColor4 = 16758272;
         bgColor = 13696768;
         bgColor2 = 56146;
         txtColor1 = 16777215;
         txtColor2 = 0;
         break;
      case 1:
         lineColor1 = 7143594;
         lineColor2 = 11955711;
         lineColor3 = 13678591;
         lineColor4 = 11542783;
         bgColor = 56319;
         bgColor2 = 46847;
         txtColor1 = 9437183;
         txtColor2 = 7143594;
      }

      // The outline has 3-px chamfered corners. Its right and bottom edges lie at frameX+frameW
      // and frameY+frameH, so they are inclusive.
      GfxUtil.drawLine(g, frameX + 3, frameY, frameX + frameW - 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX + 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 1, frameY + frameH - 2, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 2, frameY + frameH - 1, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 2, frameY + 1, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 1, frameY + 2, 1, 1, lineColor1);
      // The inner fill is drawn after the outer outline and before the highlight and shadow lines,
      // which overdraw its edge.
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, lineColor2);
      GfxUtil.drawLine(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, lineColor3);
      GfxUtil.drawLine(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, lineColor3);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, 1, 1, lineColor3);
      GfxUtil.drawLine(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.fillRect(g, frameX + 2, frameY + frameH - 2, 1, 1, lineColor4);
      GfxUtil.fillRect(g, frameX + 7, frameY + 8, frameW - 13, frameH - 15, bgColor);
      GfxUtil.fillRect(g, frameX + 6, frameY + frameH - 7, frameW - 11, 2, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 9, 2, frameH - 15, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 7, frameY + frameH - 8, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8, frameW - 11, 2, txtColor1);
      GfxUtil.fillRect(g, frameX + 5, frameY + 9, 2, frameH - 15, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + 10, 1, 1, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + frameH - 7, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 4, frameY + 3, 2, 2, txtColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 3, 2, 2, txtColor2);
      // Width and height get +1 because the outline reaches frameX+frameW and frameY+frameH.
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, centerX, frameY + 11, 17, (byte)1, 18858, 16777215);
      // Stores the title's pixel width in the default font. The check below and the ornament
      // positions depend on it.
      arrowOffset = Font.getDefaultFont().stringWidth(title);
      // side ornaments only when the title leaves room for them
      if(arrowOffset + 30 < frameW) {
         // Anchors 24 and 20 match Graphics RIGHT|TOP and LEFT|TOP. The left ornament ends 4 px
         // before the title and the right one starts 4 px after it. Example: a 70-px title in a
         // 110-px frame passes the check, since 70 + 30 = 100 < 110.
         GfxUtil.drawImageClipped(g, uiImages[28], centerX - arrowOffset / 2 - 4, frameY + 13, 24);
         GfxUtil.drawImageClipped(g, uiImages[28], centerX + arrowOffset / 2 + 4, frameY + 13, 20);
      }

   }

   /**
    * Draws a panel whose height follows the wrapped body text, then draws the body into its
    * content rectangle. The result is vertically centred on centerY.
    */
   static synchronized void drawMessageBox(Graphics g, byte frameType, byte colorType, String title, String body, int textColor) {
      int txtColor1 = 0;
      int txtColor2 = 0;
      int bgColor = 0;
      int bgColor2 = 0;
      int lineColor1 = 0;
      int lineColor2 = 0;
      int lineColor3 = 0;
      int lineColor4 = 0;
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int bodyLines = 0;
      switch(frameType) {
      case 0:
         frameW = 100;
         break;
      case 1:
         frameW = 110;
         break;
      case 2:
         frameW = 120;
      }

      // box height grows with the number of wrapped body lines
      bodyLines = GfxUtil.countLines(body, frameW - 20);
      frameX = centerX - frameW / 2;
      // Example with frameW 110 and 3 lines: frameY = centerY - 54 and frameH = 58 + 48 = 106. The
      // box therefore spans centerY-54..centerY+52. The content area is 90 by 48 and starts at
      // frameY + 30.
      frameY = centerY - 15 - bodyLines * 16 / 2 - 15;
      int frameH = 58 + bodyLines * 16;
      boxX = frameX + 10;
      baseY = frameY + 30;
      boxWidth = frameW - 20;
      // boxHeight is exactly the 16-px-per-line text height, because 58 px of frame and title are
      // subtracted.
      boxHeight = frameH - 58;
      switch(colorType) {
      case 0:
         lineColor1 = 11946240;
         lineColor2 = 16767744;
         lineColor3 = 16777215;
         lineColor4 = 16758272;
         bgColor = 13696768;
         bgColor2 = 56146;
         txtColor1 = 16777215;
         txtColor2 = 0;
      case 1:
         lineColor1 = 7143594;
         lineColor2 = 11955711;
         lineColor3 = 13678591;
         lineColor4 = 11542783;
         bgColor = 56319;
         bgColor2 = 46847;
         txtColor1 = 9437183;
         txtColor2 = 7143594;
      }

      GfxUtil.drawLine(g, frameX + 3, frameY, frameX + frameW - 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX + 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 1, frameY + frameH - 2, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 2, frameY + frameH - 1, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 2, frameY + 1, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + frameW - 1, frameY + 2, 1, 1, lineColor1);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, lineColor2);
      GfxUtil.drawLine(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, lineColor3);
      GfxUtil.drawLine(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, lineColor3);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, 1, 1, lineColor3);
      GfxUtil.drawLine(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.fillRect(g, frameX + 2, frameY + frameH - 2, 1, 1, lineColor4);
      GfxUtil.fillRect(g, frameX + 7, frameY + 8, frameW - 13, frameH - 15, bgColor);
      GfxUtil.fillRect(g, frameX + 6, frameY + frameH - 7, frameW - 11, 2, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 9, 2, frameH - 15, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 7, frameY + frameH - 8, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8, frameW - 11, 2, txtColor1);
      GfxUtil.fillRect(g, frameX + 5, frameY + 9, 2, frameH - 15, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + 10, 1, 1, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + frameH - 7, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 4, frameY + 3, 2, 2, txtColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 3, 2, 2, txtColor2);
      // Width and height get +1 because the outline reaches frameX+frameW and frameY+frameH.
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, centerX, frameY + 11, 17, (byte)1, 18858, 16777215);
      arrowOffset = Font.getDefaultFont().stringWidth(title);
      if(arrowOffset + 30 < frameW) {
         GfxUtil.drawImageClipped(g, uiImages[28], centerX - arrowOffset / 2 - 4, frameY + 13, 24);
         GfxUtil.drawImageClipped(g, uiImages[28], centerX + arrowOffset / 2 + 4, frameY + 13, 20);
      }

      // The body must be drawn after the frame so that the frame's fills do not cover it. It uses
      // the content fields that were just set.
      GfxUtil.drawWrappedText(g, body, boxX, baseY, boxWidth, textColor);
   }

   /**
    * Draws a caller-positioned panel with a 17-px title band. The title is centred on the frame,
    * not on centerX, and the content fields are left untouched.
    */
   static synchronized void drawCaptionBox(Graphics g, int frameX, int frameY, int frameW, int frameH, byte colorType, String title) {
      int txtColor1 = 0;
      int txtColor2 = 0;
      int bgColor = 0;
      int bgColor2 = 0;
      int lineColor1 = 0;
      int lineColor2 = 0;
      int lineColor3 = 0;
      int lineColor4 = 0;
      switch(colorType) {
      case 0:
         lineColor1 = 11946240;
         lineColor2 = 16767744;
         lineColor3 = 16777215;
         lineColor4 = 16758272;
         bgColor = 13696768;
         bgColor2 = 56146;
         txtColor1 = 16777215;
         txtColor2 = 0;
      case 1:
         lineColor1 = 7143594;
         lineColor2 = 11955711;
         lineColor3 = 13678591;
         lineColor4 = 11542783;
         bgColor = 56319;
         bgColor2 = 46847;
         txtColor1 = 9437183;
         txtColor2 = 7143594;
      }

      GfxUtil.drawLine(g, frameX + 3, frameY, frameX + frameW - 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX + 3, frameY, lineColor1);
      // Unlike the sized panels, the right-hand corners are chamfered with diagonal lines instead
      // of single pixels.
      GfxUtil.drawLine(g, frameX + frameW - 3, frameY, frameX + frameW, frameY + 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW - 3, frameY + frameH, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, lineColor2);
      GfxUtil.drawLine(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, lineColor3);
      GfxUtil.drawLine(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, lineColor3);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, 1, 1, lineColor3);
      GfxUtil.drawLine(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.fillRect(g, frameX + 2, frameY + frameH - 2, 1, 1, lineColor4);
      // The title band is a fixed 17 px tall whatever frameH is. Its shadow and highlight edges
      // are placed relative to that height, not to the frame bottom.
      GfxUtil.fillRect(g, frameX + 7, frameY + 8, frameW - 13, 17, bgColor);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8 + 17, frameW - 11, 2, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 9, 2, 17, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 7, frameY + 8 + 16, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8, frameW - 11, 2, txtColor1);
      GfxUtil.fillRect(g, frameX + 5, frameY + 9, 2, 17, txtColor1);
      GfxUtil.fillRect(g, frameX + 7, frameY + 10, 1, 1, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8 + 17, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 4, frameY + 3, 2, 2, txtColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 3, 2, 2, txtColor2);
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      GfxUtil.drawOutlinedText(g, title, frameX + frameW / 2, frameY + 11, 17, (byte)1, 18773, 16776960);
   }

   /**
    * Draws a larger panel with a title band and a filled content well below it, then records that
    * well as the content rectangle.
    */
   static synchronized void drawHeaderBox(Graphics g, byte frameType, byte colorType, String title) {
      int frameX = 0;
      int frameY = 0;
      int frameW = 0;
      int frameH = 0;
      int txtColor1 = 0;
      int txtColor2 = 0;
      int bgColor = 0;
      int bgColor2 = 0;
      int lineColor1 = 0;
      int lineColor2 = 0;
      int lineColor3 = 0;
      int lineColor4 = 0;
      switch(frameType) {
      case 0:
         frameX = centerX - 55;
         frameY = centerY - 55;
         frameW = 110;
         frameH = 110;
         break;
      case 1:
         frameX = centerX - 57;
         frameY = centerY - 60;
         frameW = 114;
         // Short screens (110 px or less) get a 100-px panel so that it fits.
         frameH = screenHeight > 110?120:100;
         break;
      case 2:
         frameX = centerX - 60;
         frameY = centerY - 70;
         frameW = 120;
         frameH = screenHeight > 110?130:100;
      }

      // always drawn in the blue scheme; colorType is not consulted
      lineColor1 = 7143594;
      lineColor2 = 11955711;
      lineColor3 = 13678591;
      lineColor4 = 11542783;
      bgColor = 56319;
      bgColor2 = 46847;
      txtColor1 = 9437183;
      txtColor2 = 7143594;
      GfxUtil.drawLine(g, frameX + 3, frameY, frameX + frameW - 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH, frameX + frameW - 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW, frameY + 3, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + 3, frameX + 3, frameY, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW - 3, frameY, frameX + frameW, frameY + 3, lineColor1);
      GfxUtil.drawLine(g, frameX, frameY + frameH - 3, frameX + 3, frameY + frameH, lineColor1);
      GfxUtil.drawLine(g, frameX + frameW - 3, frameY + frameH, frameX + frameW, frameY + frameH - 3, lineColor1);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, frameW - 3, frameH - 3, lineColor2);
      GfxUtil.drawLine(g, frameX + 3, frameY + 1, frameX + frameW - 3, frameY + 1, lineColor3);
      GfxUtil.drawLine(g, frameX + 1, frameY + 3, frameX + 1, frameY + frameH - 3, lineColor3);
      GfxUtil.fillRect(g, frameX + 2, frameY + 2, 1, 1, lineColor3);
      GfxUtil.drawLine(g, frameX + frameW - 1, frameY + 3, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.drawLine(g, frameX + 3, frameY + frameH - 1, frameX + frameW - 3, frameY + frameH - 1, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + 2, frameX + frameW - 1, frameY + 3, lineColor4);
      GfxUtil.drawLine(g, frameX + frameW - 2, frameY + frameH - 2, frameX + frameW - 1, frameY + frameH - 3, lineColor4);
      GfxUtil.fillRect(g, frameX + 2, frameY + frameH - 2, 1, 1, lineColor4);
      GfxUtil.fillRect(g, frameX + 7, frameY + 8, frameW - 13, 17, bgColor);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8 + 17, frameW - 11, 2, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 9, 2, 17, bgColor2);
      GfxUtil.fillRect(g, frameX + frameW - 7, frameY + 8 + 16, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8, frameW - 11, 2, txtColor1);
      GfxUtil.fillRect(g, frameX + 5, frameY + 9, 2, 17, txtColor1);
      GfxUtil.fillRect(g, frameX + 7, frameY + 10, 1, 1, txtColor1);
      GfxUtil.fillRect(g, frameX + 6, frameY + 8 + 17, 1, 1, bgColor2);
      GfxUtil.fillRect(g, frameX + 4, frameY + 3, 2, 2, txtColor2);
      GfxUtil.fillRect(g, frameX + frameW - 6, frameY + 3, 2, 2, txtColor2);
      GfxUtil.expandBounds(frameX, frameY, frameW + 1, frameH + 1);
      // The well starts 30 px down, below the title band that ends at frameY + 27. It leaves 20 px
      // at the bottom. Example: type 1 on a tall screen gives a content area of 99 by 70.
      GfxUtil.fillRect(g, frameX + 8, frameY + 30, frameW - 15, frameH - 50, 9380000);
      boxX = frameX + 8;
      baseY = frameY + 30;
      boxWidth = frameW - 15;
      boxHeight = frameH - 50;
      GfxUtil.drawOutlinedText(g, title, frameX + frameW / 2, frameY + 11, 17, (byte)1, 18773, 16776960);
   }

   /**
    * Draws the notice panel only while blinkPhase is positive. At zero or below, nothing is drawn.
    */
   public static void drawNotice(Graphics g) {
      if(blinkPhase > 0) {
         String title = "\u901a\u77e5";
         drawMessageBox(g, (byte)1, (byte)1, title, messageText2, 18858);
         // Must follow drawMessageBox, because it reads the baseY and boxHeight that call just
         // set. It places the frame 3 px below the text area.
         drawFrame(g, centerX - 9, baseY + boxHeight + 3, 0, 0, (byte)0, 2, true, true);
      }

   }
}
