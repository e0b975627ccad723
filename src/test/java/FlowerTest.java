import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Flower fortune (play menu icon 4, state 33): select starts the petals; good or bad luck, each paying pnFlowerCoins coins. */
public class FlowerTest {
    @Test
    public void petalsFallThenGoodAndBadLuckBothPayCoins() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);
        int coins = GameCanvas.coins;

        round(feel, 1, false, "最好不要出门!");               // an odd count of petals: bad luck
        round(feel, 2, true, "今天会走运哦!");                // an even one: good luck (select skips the fall)
        assertEquals(coins + 2 * PnConfig.pnFlowerCoins, GameCanvas.coins);
    }

    /** One round from the play menu, with the count of petals to fall set (its parity picks the luck). */
    private static void round(final Feel feel, int petals, boolean skip, final String luck) throws Exception {
        Emulator.go(feel, 52, 33);
        feel.controller.petalCount = petals;
        Emulator.send(feel, -5);                             // keyPressed: sub-state 0 -> 1, the petals fall
        assertTrue(GameCanvas.subState >= 1);
        if (skip) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return GameCanvas.initialized || GameCanvas.subState == 2; }
            }, "the petals");
            if (GameCanvas.subState == 1) {
                Emulator.send(feel, -5);
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 2 && luck.equals(feel.controller.message); }
        }, luck);
        Emulator.send(feel, -5);                             // 3: the coins
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 4; }
        }, "the coin box");
        Emulator.go(feel, -5, 21);
    }

    private static void waitFor(Callable<Boolean> c, String what) throws InterruptedException {
        Emulator.waitFor(c, 30000, what);
    }
}
