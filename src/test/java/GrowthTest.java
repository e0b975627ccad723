import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Growth points past ⅓ and ⅔ of pnGrowthMax change the form (52 → 78 → 10); full growth as an adult ends (76 → 74). */
public class GrowthTest {
    @Test
    public void thePetGrowsTwiceThenLeavesHome() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        grow(PnConfig.pnGrowthMax / 3 + 1);
        assertEquals(1, GameCanvas.animCount);
        assertTrue(GameCanvas.bodyIndex >= 1 && GameCanvas.bodyIndex <= 4);    // a child form
        grow(PnConfig.pnGrowthMax / 3 * 2 + 1);
        assertEquals(2, GameCanvas.animCount);
        int form = GameCanvas.bodyIndex;
        assertTrue(form >= 5 && form <= 16);        // an adult form

        int total = GameCanvas.totalScore;
        GameCanvas.sampleCount = 1;                 // one sample, every counter at zero: the period scores its time bonus alone
        java.util.Arrays.fill(GameCanvas.periodCounts, 0);
        GameCanvas.growthPoints = PnConfig.pnGrowthMax;
        Emulator.await(76, 5000);
        assertEquals(total + 5000, GameCanvas.totalScore);    // under a day old
        byte[] collection = GameCanvas.saveManager.loadBuffer();
        assertEquals(form, collection[(form - 5) * 12]);   // the adult's collection entry
        Emulator.key(feel, -5);
        Emulator.await(74, 60000);
        assertEquals(1, GameCanvas.gameMode);       // the "left home" text
    }

    private static void grow(int points) throws InterruptedException {
        GameCanvas.growthPoints = points;
        Emulator.await(52, 5000);
        Emulator.await(10, 10000);
    }
}
