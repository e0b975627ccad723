import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Picture (play menu icon 5, state 34): refused under 1000 coins; a painted grid saved for 1000 becomes the room's mural (record 9). */
public class PictureTest {
    @Test
    public void refusedWithoutCoinsThenSavedAsTheMural() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);

        // under 1000 coins: the help page, then "钱不够", and nothing is bought
        GameCanvas.coins = 300;
        Emulator.go(feel, 53, 55);
        Emulator.send(feel, -5);
        sub(feel, 8);
        Emulator.go(feel, -5, 21);
        assertEquals(300, GameCanvas.coins);
        assertEquals(0, GameCanvas.saveManager.readRecord((byte) 9)[1]);

        // the first mural: cell 0 in colour 2, cell 1 in colour 0, saved for 1000 coins
        GameCanvas.coins = 2500;
        int happiness = GameCanvas.happiness;
        paintAndSave(feel, 51, -5, -4, 49, -5);
        byte[] rec = GameCanvas.saveManager.readRecord((byte) 9);
        assertEquals(1, rec[1]);
        assertEquals(2, rec[25]);
        assertEquals(0, rec[26]);
        assertEquals(7, rec[27]);
        assertEquals(2, BobScene.initialGrid[0]);
        assertEquals(0, BobScene.initialGrid[1]);
        assertEquals(1500, GameCanvas.coins);
        assertTrue(GameCanvas.happiness > happiness);

        // the second starts from the first; the new one takes slot 0 with the next id
        paintAndSave(feel, 57, -5);
        rec = GameCanvas.saveManager.readRecord((byte) 9);
        assertEquals(2, rec[1]);
        assertEquals(1, NumberUtil.bytesToInt(rec, 6, 4));
        assertEquals(0, NumberUtil.bytesToInt(rec, 6 + 187, 4));
        assertEquals(8, rec[25]);
        assertEquals(2, rec[25 + 187]);
        assertEquals(8, BobScene.initialGrid[0]);
        assertEquals(500, GameCanvas.coins);

        // nine murals stored (ids 19 to 11): the tenth takes slot 0 and all nine stay behind it
        for (int i = 0; i < 9; i++) {
            System.arraycopy(NumberUtil.intToBytes(19 - i), 0, rec, 6 + 187 * i, 4);
        }
        rec[1] = 9;
        GameCanvas.saveManager.writeRecord(rec, (byte) 9);
        GameCanvas.coins = 1000;
        paintAndSave(feel, -5);
        rec = GameCanvas.saveManager.readRecord((byte) 9);
        assertEquals(10, rec[1]);
        assertEquals(19, NumberUtil.bytesToInt(rec, 6 + 187, 4));
        assertEquals(11, NumberUtil.bytesToInt(rec, 6 + 187 * 9, 4));
    }

    /** From the play menu: opens the picture, plays the keys on the grid, saves (0 0 to the save button, yes), back to 21. */
    private static void paintAndSave(Feel feel, int... keys) throws Exception {
        Emulator.go(feel, 53, 34);
        sub(feel, 1);
        for (int k : keys) {
            Emulator.send(feel, k);
        }
        Emulator.send(feel, 48);
        Emulator.send(feel, 48);
        Emulator.send(feel, -5);
        sub(feel, 6);
        Emulator.send(feel, -5);
        sub(feel, 9);
        Emulator.go(feel, -5, 21);
    }

    private static void sub(Feel feel, final int s) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.gameState == 34 && GameCanvas.subState == s; }
        }, 5000, "sub-state " + s);
    }
}
