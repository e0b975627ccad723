import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The helpers every screen rests on, with the game started (ResourceReader reads nothing before the
 * splash has ended): text files read to their end, numbers drawn inside the bounds the next frame
 * repaints, a sound that has finished closed when the next one plays.
 */
public class HelpersTest {
    private static Feel feel;

    @BeforeClass
    public static void start() throws Exception {
        feel = Emulator.start();
    }

    @Test
    public void textFilesAreReadToTheirEnd() throws Exception {
        int[] values = new int[3];
        GameCanvas.textLoader.loadInts(values, "/test/ints");         // "12\r\n-3\r\n7\r\n"
        assertArrayEquals(new int[] {12, -3, 7}, values);

        // "ab\r\nc": the comment check at the last line decodes two bytes where one is left;
        // a 3-byte character cut after two bytes
        final String[] lines = new String[2];
        final String[] cut = new String[1];
        Thread reader = new Thread(() -> {
            GameCanvas.textLoader.loadLines(lines, "/test/lines");
            cut[0] = ResourceReader.decodeUtf8(new byte[] {'a', (byte) 0xE4, (byte) 0xB8}, 0, 3);
        });
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        assertFalse("the reader still runs after 10 s", reader.isAlive());
        assertEquals("ab", lines[0]);
        assertEquals("a", cut[0]);
    }

    @Test
    public void numbersAreDrawnInsideTheBounds() {
        feel.screen.imageLoader.loadImages((byte) 10);                // if_com, the units
        feel.screen.imageLoader.loadImages((byte) 16);                // the digits
        Graphics g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
        GfxUtil.setFullClip(g);

        GfxUtil.setBoundsAndClip(0, 0, 1, 1);
        GfxUtil.drawNumber(g, 5, 20, 30, 20, 7, 0);                   // one 7x7 digit at 20,30
        assertTrue(GfxUtil.boundsRight >= 27 && GfxUtil.boundsBottom >= 37);

        GfxUtil.setBoundsAndClip(0, 0, 1, 1);
        GfxUtil.drawSignedNumber(g, -2, 20, 60, 20, 0, 0);            // sign, digit and unit: rows 59 to 68
        assertTrue(GfxUtil.boundsRight >= 50 && GfxUtil.boundsBottom >= 69);
    }

    @Test
    public void aFinishedSoundIsClosed() throws Exception {
        SoundPlayer sound = feel.screen.soundPlayer;
        sound.play("/snd/cursor.mid", false);
        Player first = sound.player;
        first.stop();                                                 // as its end leaves it: no longer started
        sound.play("/snd/enter.mid", false);
        assertEquals(Player.CLOSED, first.getState());
    }
}
