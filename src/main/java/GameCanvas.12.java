import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {
   boolean rafflesia;
   static int topY;
   static int centerX;
   static int centerY;
   static int baseY3;
   static int screenWidth;
   static int screenHeight;
   static int[] animFrames;
   static int[] comIfAux1;
   static int stateTimer;
   static int arrowOffset;
   static int slideRange;
   static boolean initialized;
   static boolean nightMode;
   static byte gameState;
   static byte baseSpeedCap;
   static byte subState;
   static byte helpPage;
   static byte defaultState;
   Graphics bufferG;
   Graphics backBuffer;
   String dialogText;
   static Image frontImage;
   static Image backImage;
   static int[] codeDigits;
   byte loginStage;
   static int posX;
   static int posY;
   static int[] choiceValues;
   static byte animCount;
   static byte bodyIndex;
   static boolean cloudIds;
   static short[] curveTable;
   static String titleText2;
   static String titleText;
   static String footerText2;
   static byte faceByte;
   static int counter2;
   static Image[] uiImages;
   static Image[] buttonImages;
   ImageLoader imageLoader;
   SoundPlayer soundPlayer;
   static ChoiceGroup optionGroup;
   static SaveStore saveManager;
   static ResourceReader textLoader;
   static StringBuffer textBuffer;
   static int saveSize;
   static boolean paused;
   static byte[] flags;
   private static String[] encodedLines;
   private static byte[] data;
   private int bufferLimit;
   private long maxTicks;
   private static long tickCount;
   private static MIDlet midlet;
   private Image logoImage;
   private byte formatTag = 2;
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   private int digestA;
   private int digestB;
   private int digestC;
   private int digestD;
   private int digestE;
   private long byteCount;
   private int bufferedCount;
   private byte[] blockBuffer;
   private int[] wordBuffer;
   private static int activation;
   private static byte[] scratchBytes;
   private static long checksumA = 3172580L;
   private static int checksumB = 3172254;

   void changeScreen(byte newState) {
      this.soundPlayer.stop();
      helpPage = 0;
      cloudIds = true;
      // The old state is kept in baseSpeedCap so releaseResources frees what the previous screen
      // loaded. gameState must be updated before chooseFaceType.
      baseSpeedCap = gameState;
      gameState = newState;
      this.chooseFaceType();
      this.releaseResources(baseSpeedCap);
      switch(gameState) {
      case 21:
         this.soundPlayer.stop();
         this.soundPlayer.play("/snd/bgm_play.mid", true);
      // Case 21 falls through, so every state saves the main record and restarts its timer at 150.
      default:
         saveManager.saveMainRecord();
         initialized = false;
         subState = 0;
         stateTimer = 150;
      }
   }

   byte nextSlot(byte request) {
      saveManager.loadConfigRecord();
      int noSlot = 0;
      int idleStep = 0;
      int wrapStart = 0;
      int searchLimit = 11;
      byte result;
      // animCount cycles 0 → 1 → 2 → 0. The first call returns a random value, the second marks a
      // flag slot, and the third returns 0.
      if (animCount == idleStep) {
         result = (byte)NumberUtil.randomInt(1, 4);
         animCount = (byte) 1;
      } else if (animCount == (byte) 1) {
         int slot;

         search: {
            // flags must hold at least 12 entries. Leaving through break search keeps the random
            // slot, which is already set.
            if (flags[slot = NumberUtil.randomInt(0, 11)] == 1) {
               // slot already taken: scan forward, wrapping around once, for a free one
               int candidate = slot;
               do {
                  if (candidate > searchLimit) {
                     break search;
                  }

                  if (++candidate > 11) {
                     candidate = wrapStart;
                     searchLimit = slot;
                  }
               } while (flags[candidate] != 0);

               slot = candidate;
            }
         }

         flags[slot] = 1;
         // Slot 0..11 maps to a result of 5..16.
         result = (byte)(slot + 5);
         animCount = (byte) 2;
      } else {
         animCount = (byte) wrapStart;
         result = (byte) noSlot;
      }

      return result;
   }

   void paintPhase(Graphics graphics) {
      switch(subState) {
      case 12:
         // The first frame draws the scene and caches it into the buffer's image; later frames
         // only redraw the cache.
         if (!initialized) {
            setScreenSize(centerX, baseY3 + 30);
            this.drawScene(graphics);
            GfxUtil.cacheBackground(this.bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
         } else {
            GfxUtil.drawBackground(graphics);
         }

         syncViewport();
         drawCharacter(graphics, (byte)3, posX, posY);
         // The text advances every 10 timer ticks through lines 7 to 10, and the composed message
         // shows below 11.
         if (stateTimer > 40) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 7), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 30) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 8), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 20) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 9), 0, 0, 100, 0, 0, 0);
         } else if (stateTimer > 10) {
            this.drawTextBox(graphics, textLoader.readLine("/txt/stringdata", 10), 0, 0, 100, 0, 0, 0);
         } else {
            this.drawTextBox(graphics, (new StringBuffer()).append(this.appendParticle(titleText2, 0)).append(" ").append(this.appendParticle(footerText2, 2)).append(" 我爱你!").toString(), 0, 0, 100, 0, 0, 0);
         }
         break;
      case 13:
         if (!initialized) {
            GfxUtil.setFullClip(graphics);
            GfxUtil.fillRectColored(graphics, 0, 0, screenWidth, screenHeight, nightMode ? 4812287 : 55551);
            if (!nightMode) {
               GfxUtil.drawImageClipped(graphics, uiImages[39], screenWidth / 8, screenHeight / 8, 20);
               GfxUtil.drawImageClipped(graphics, uiImages[39], screenWidth - screenWidth / 8, screenHeight - screenHeight / 8, 40);
            } else {
               BobScene.drawLogo(graphics, 85, 13);
               BobScene.drawLogo(graphics, 15, 20);
               BobScene.drawLogo(graphics, 60, baseY3 - 30);
            }

            GfxUtil.cacheBackground(this.bufferFor(graphics), 0, 0, screenWidth, screenHeight);
            initialized = true;
            this.dialogText = (new StringBuffer()).append(textLoader.readLine("/txt/feel_character", bodyIndex - 5)).append("的").append(this.appendParticle(titleText2, 0)).append(" 要对 ").append(" 您说: ").append(textLoader.readLine("/txt/stringdata", 11)).append(textLoader.readLine("/txt/stringdata", 12)).toString();
            // slideRange holds the wrapped line count for the dialog width of screenWidth - 20.
            slideRange = GfxUtil.countLines(this.dialogText, screenWidth - 20);
         } else {
            GfxUtil.drawBackground(graphics);
         }

         GfxUtil.drawWrappedText(graphics, this.dialogText, 10, arrowOffset, screenWidth - 20, nightMode ? 16777215 : 28074);
         break;
      case 14:
         if (!initialized) {
            this.imageLoader.loadImages((byte)8);
            initialized = true;
         }

         // Timer values 24 to 22 show the three button frames, 21 shows the background, and 20
         // loads the title image afresh. A failed load passes null to the draw call.
         if (stateTimer == 24) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, buttonImages[0], centerX, centerY, 3);
         } else if (stateTimer == 23) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, buttonImages[1], centerX, centerY, 3);
         } else if (stateTimer == 22) {
            GfxUtil.drawBackground(graphics);
            GfxUtil.drawImageClipped(graphics, buttonImages[2], centerX, centerY, 3);
         } else if (stateTimer == 21) {
            GfxUtil.drawBackground(graphics);
         } else if (stateTimer == 20) {
            Image image = null;

            try {
               image = Image.createImage("/img/title/title_10.png");
            } catch (Exception e) {
               e.printStackTrace();
            }

            GfxUtil.drawImageClipped(graphics, image, centerX, centerY, 3);
            image = null;
         }
      default:
      }
   }

   void checkLoginCode() {
      if (gameState == 10) {
         String expected = (new StringBuffer()).append("20").append(this.formatDate()).toString();
         textBuffer.setLength(0);
         // codeDigits[1..8] are appended as decimal ints, so a value above 9 adds more than one
         // character. codeDigits[0] is not used.
         String entered = textBuffer.append(codeDigits[1]).append(codeDigits[2]).append(codeDigits[3]).append(codeDigits[4]).append(codeDigits[5]).append(codeDigits[6]).append(codeDigits[7]).append(codeDigits[8]).toString();
         if (expected.equals(entered)) {
            this.loginStage = (byte) 3;
            initialized = false;
         }
      } else if (gameState == 2) {
         String createCode = "119";
         String sizeCode = "114";
         textBuffer.setLength(0);
         // Only codeDigits[1..3] are compared against the two fixed codes. Any other entry leaves
         // loginStage unchanged.
         String entered = textBuffer.append(codeDigits[1]).append(codeDigits[2]).append(codeDigits[3]).toString();
         if (createCode.equals(entered)) {
            this.loginStage = (byte) 2;
            this.resetAfterLogin();
            saveManager.createStore();
            this.startup();
         } else if (sizeCode.equals(entered)) {
            this.loginStage = (byte) 1;
            saveSize = saveManager.getFreeSize();
            this.resetAfterLogin();
         }
      }

   }

   void paintAuthorized(Graphics graphics) {
      if (this.loginStage == 3) {
         GfxUtil.drawImageClipped(graphics, uiImages[26], centerX - 40, baseY3 + 35, 40);
      }

   }

   void paintSplash(Graphics graphics) {
      // initialized is not set here, so the splash is redrawn on every frame.
      if (!initialized) {
         GfxUtil.setFullClip(graphics);
         GfxUtil.resetBounds();
         this.drawPanel(graphics, 0, 0, screenWidth, screenHeight, (byte)0);
         GfxUtil.drawWrappedText(graphics, textLoader.readLine("/txt/stringdata", 20), 10, 10, screenWidth - 20, 18858);
      }

   }

   public void resetChoices() {
      optionGroup = null;
      paused = false;
   }

   public void showNotify() {
      gameState = Feel.state;
      // Feel.state is cleared so a later show does not restore a stale state.
      Feel.state = (byte) 0;
      if (Feel.displayReady) {
         GfxUtil.setFullClip(this.bufferG);
         GfxUtil.resetBounds();
      }

      this.rafflesia = true;
   }

   public void hideNotify() {
      // When activation is exactly 1, the first hide only raises it to 2 and keeps gameState. Any
      // other hide saves the state to Feel.state and switches to 102; showNotify restores it.
      if (activation == 1) {
         ++activation;
      } else {
         Feel.state = gameState;
         gameState = 102;
      }

   }

   /**
    * Only the two known Graphics map to an image; any other gives null.
    */
   public Image bufferFor(Graphics graphics) {
      Image image;
      if (graphics == this.bufferG) {
         image = frontImage;
      } else if (graphics == this.backBuffer) {
         image = backImage;
      } else {
         image = null;
      }

      return image;
   }

   private void initRc4(byte[] key) {
      for(int index = 0; index < 256; ++index) {
         this.rc4State[index] = (byte)index;
      }

      int swapIndex = 0;

      for(int index = 0; index < 256; ++index) {
         // + binds tighter than &, so the whole sum is reduced mod 256, which also turns the
         // signed state bytes into a valid index. An empty key makes % throw ArithmeticException.
         swapIndex = swapIndex + this.rc4State[index] + key[index % key.length] & 255;
         byte temp = this.rc4State[index];
         this.rc4State[index] = this.rc4State[swapIndex];
         this.rc4State[swapIndex] = temp;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int remaining = bytes.length;

         while(remaining > 0) {
            --remaining;
            // Bytes are consumed from last to first, and int overflow wraps. getBytes uses the
            // platform default encoding, so the hash depends on it.
            hash = hash * 147 ^ bytes[remaining];
         }
      } catch (Exception e) {
         ;
      }

      return hash;
   }

   public static long nowMillis() {
      // nowMillis, openResource and currentDisplayable all return 0 or null until run has finished
      // and raised activation.
      return activation >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class owner, String path) {
      return activation >= 1 ? (owner != null ? owner.getResourceAsStream(path) : "".getClass().getResourceAsStream((!path.startsWith("/") ? "/" : "") + path)) : null;
   }

   // Undoes the per-character shift and xor applied to the embedded key strings
   private String unscrambleText(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int mask = 0;

      for(int index = 0; index < chars.length; ++index) {
         char current = chars[index];
         // The subtraction happens before the xor, and the mask is the character position.
         chars[index] = (char)(current - 1 ^ mask++);
      }

      return new String(chars);
   }

   /**
    * The RC4 position carries over between calls through rc4I and rc4J. Encryption and decryption
    * are the same operation.
    */
   private void rc4Crypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
      int i = this.rc4I;
      int j = this.rc4J;

      for(int index = 0; index < length; ++index) {
         i = i + 1 & 255;
         j = j + this.rc4State[i] & 255;
         byte temp = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = temp;
         byte stateI = this.rc4State[i];
         byte stateJ = this.rc4State[j];
         // Bytes are signed, so the sum is masked to 0..255 before indexing.
         byte keyByte = this.rc4State[stateI + stateJ & 255];
         target[targetOffset + index] = (byte)(source[sourceOffset + index] ^ keyByte);
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   private final void resetSha1() {
      this.digestA = 1732584193;
      this.digestB = -271733879;
      this.digestC = -1732584194;
      this.digestD = 271733878;
      this.digestE = 0;
      this.byteCount = 0L;
      this.bufferedCount = 0;
      this.digestE = -1009589776;
      this.blockBuffer = new byte[64];
      this.wordBuffer = new int[80];
   }

   private static void writeInt(byte[] target, int offset, int value) {
      target[offset] = (byte)(value >>> 24);
      target[offset + 1] = (byte)(value >>> 16);
      target[offset + 2] = (byte)(value >>> 8);
      target[offset + 3] = (byte)value;
   }

   private void processBlock(byte[] block, int offset) {
      int[] words = this.wordBuffer;

      int round;
      for(round = 0; round < 16; ++round) {
         words[round] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         offset += 4;
      }

      for(round = 16; round < 80; ++round) {
         int mixed = words[round - 3] ^ words[round - 8] ^ words[round - 14] ^ words[round - 16];
         words[round] = mixed << 1 | mixed >>> 31;
      }

      int a = this.digestA;
      int b = this.digestB;
      int c = this.digestC;
      int d = this.digestD;
      int e = this.digestE;

      int temp;
      for(round = 0; round < 20; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 40; ++round) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 60; ++round) {
         temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 80; ++round) {
         temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.digestA += a;
      this.digestB += b;
      this.digestC += c;
      this.digestD += d;
      this.digestE += e;
      // byteCount counts bits, not bytes: each 64-byte block adds 512. finishDigest relies on this
      // when it adds count << 3.
      this.byteCount += 512L;
   }

   private final void finishDigest(byte[] out, int offset) {
      byte[] buffer = this.blockBuffer;
      if (buffer != null) {
         int count = this.bufferedCount;
         long bitLength = this.byteCount + (long)(count << 3);
         buffer[count++] = -128;
         // Padding is the 0x80 marker, zeros, then the 64-bit bit length in bytes 56..63. If more
         // than 56 bytes are in use after the marker, an extra block is needed. Example: 60
         // buffered bytes become 61, are zero-filled to 64 and processed, then a fresh block holds
         // 56 zeros plus the length.
         if (count > 56) {
            while(count < 64) {
               buffer[count++] = 0;
            }

            this.processBlock(buffer, 0);
            count = 0;
         }

         while(count < 56) {
            buffer[count++] = 0;
         }

         writeInt(buffer, 56, (int)(bitLength >> 32));
         writeInt(buffer, 60, (int)bitLength);
         this.processBlock(buffer, 0);
         // Clearing the buffers makes a repeat call only rewrite the digest words. Calling
         // updateDigest again requires resetSha1 first.
         this.blockBuffer = null;
         this.wordBuffer = null;
      }

      writeInt(out, offset, this.digestA);
      writeInt(out, offset + 4, this.digestB);
      writeInt(out, offset + 8, this.digestC);
      writeInt(out, offset + 12, this.digestD);
      writeInt(out, offset + 16, this.digestE);
   }

   private final byte[] digestBytes() {
      byte[] digest = new byte[20];
      this.finishDigest(digest, 0);
      return digest;
   }

   private final void updateDigest(byte[] input, int offset, int length) {
      // A partial block is topped up first. If the input cannot fill it, control falls through to
      // the final copy, which just appends.
      if (this.bufferedCount > 0) {
         int space = 64 - this.bufferedCount;
         if (length >= space) {
            System.arraycopy(input, offset, this.blockBuffer, this.bufferedCount, space);
            this.processBlock(this.blockBuffer, 0);
            this.bufferedCount = 0;
            offset += space;
            length -= space;
         }
      }

      // Whole blocks are hashed straight from the input without copying into blockBuffer.
      while(length >= 64) {
         this.processBlock(input, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(input, offset, this.blockBuffer, this.bufferedCount, length);
      this.bufferedCount += length;
   }

   public static Displayable currentDisplayable() {
      return Display.getDisplay(midlet).getCurrent() == null ? null : (activation < 1 ? null : Display.getDisplay(midlet).getCurrent());
   }

   private void incrementActivation() {
      ++activation;
   }

   private static int readInt(byte[] source, int offset) {
      return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 | (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
   }

   // Decrypts a tagged payload with an RC4 key derived by SHA-1, then checks its trailing SHA-1 tag
   private byte[] decryptPayload(byte[] key, byte[] payload) {
      // Payload layout: byte 0 must equal formatTag, bytes 1..7 are mixed into the key, and bytes
      // 8 onward are RC4 ciphertext. The decrypted form is a size int, a marker int, the body, and
      // a 20-byte SHA-1 tag. The minimum of 36 is 8 + 8 + 20 bytes.
      int length = payload.length;
      if (length >= 36 && payload[0] == this.formatTag) {
         this.resetSha1();
         this.updateDigest(payload, 1, 7);
         this.updateDigest(key, 0, key.length);
         // The RC4 key is the 20-byte SHA-1 of payload bytes 1..7 followed by the whole key.
         // resetSha1 must run first because finishDigest drops its buffers.
         this.initRc4(this.digestBytes());
         byte[] decrypted = new byte[length - 8];
         this.rc4Crypt(payload, 8, decrypted, 0, length - 8);
         this.resetSha1();
         // The tag covers the 8 plaintext header bytes and every decrypted byte before the tag.
         // For a 136-byte payload that is 8 + 108 bytes, with the tag at decrypted[108..127].
         this.updateDigest(payload, 0, 8);
         this.updateDigest(decrypted, 0, length - 28);
         byte[] digest = this.digestBytes();

         for(int index = 0; index < 20; ++index) {
            if (digest[index] != decrypted[length - 28 + index]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readInt(decrypted, 0);
         int marker = readInt(decrypted, 4);
         // The body is length - 36 bytes, e.g. 100 for a 136-byte payload. If the stored size is
         // smaller, the copy throws; if it is larger, the tail stays zero.
         byte[] result = new byte[size];
         if (marker == -1) {
            System.arraycopy(decrypted, 8, result, 0, length - 36);
            return result;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadKeyData() {
      try {
         byte[] key = new byte[16];
         // Each unscrambled string must give at least 8 bytes, or the copy throws and the method
         // returns null.
         System.arraycopy(this.unscrambleText("fc86>ha4").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.unscrambleText("ee;6>4?e").getBytes(), 0, key, 8, 8);
         return this.decryptPayload(key, data);
      } catch (Exception e) {
         return null;
      }
   }

   private void initResources() {
      try {
         data = this.loadKeyData();
         int offset = 0;

         for(int index = 0; index < encodedLines.length; ++index) {
            // Each entry is the decimal text of one big-endian int taken from the decrypted data,
            // 4 bytes per entry. If data is null, the exception below ends the MIDlet.
            encodedLines[index] = (new StringBuffer()).append("").append((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255).toString();
            offset += 4;
         }

         // The bytes from offset 80 onward are the logo image.
         this.logoImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if (this.logoImage == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         midlet.notifyDestroyed();
      }

   }

   private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
   }

   public void notifyFeelReady() throws Exception {
      ((Feel)midlet).reinitDisplay();
      ((Feel)midlet).resumeGame();
   }

   private void tick() {
   }

   public GameCanvas(MIDlet owner, int mode) {
      this.bufferLimit = 64;
      this.maxTicks = 2048L;
      tickCount = 0L;
      midlet = owner;
      // Resources are decoded before the canvas is shown; if that fails the MIDlet is destroyed.
      this.initResources();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   public void run() {
      // Ticks advance only while the canvas is shown, adding 64 per frame whatever the elapsed
      // time. 2048 / 64 = 32 shown frames are needed before activation rises and Feel is resumed.
      while(tickCount < this.maxTicks) {
         if (this.isShown()) {
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            int elapsed = (int)(System.currentTimeMillis() - start);
            // A frame faster than 64 ms sleeps for the remainder, so frames are paced at about 64
            // ms.
            if (elapsed < this.bufferLimit) {
               try {
                  Thread.sleep((long)(this.bufferLimit - elapsed));
               } catch (Exception e) {
                  ;
               }

               tickCount += (long)this.bufferLimit;
            } else {
               tickCount += (long)this.bufferLimit;
            }
         }
      }

      this.incrementActivation();

      try {
         this.notifyFeelReady();
      } catch (Exception e) {
         ;
      }

   }

   public void startThread() {
      (new Thread(this)).start();
   }

   public static boolean checkIntegrityA() {
      // True signals a mismatch. After run completes, tickCount is 2048 and is subtracted from the
      // hash.
      return checksumA != hashString(encodedLines[5]) - tickCount;
   }

   public static boolean checkIntegrityB() {
      return checksumB != hashString(encodedLines[12]) - tickCount;
   }

   public static boolean checkIntegrityC() {
      return checksumB != hashString(encodedLines[12]) - tickCount;
   }
}
