import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Scold (main-menu icon 6, state 25): a press off the top of the swing is dodged, five on it end the game. */
public class ScoldTest {
    @Test
    public void fiveHitsCostHappinessAndClearTheSpoiledPet() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        GameCanvas.happiness = 1200;        // spoiled: happiness above pnHappinessSpoiled
        GameCanvas.condition = 5;
        GameCanvas.animCount = 2;           // a grown pet: the needle swings 4 steps a frame
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);
        Thread.sleep(300);                  // a key while the frame still handles the last one is dropped
        Emulator.key(feel, 54);
        Emulator.await(25, 5000);

        // a press while the needle hangs low is dodged (sub-state 3) and costs nothing
        pressAt(feel, 2, 8, 3);
        assertEquals(0, Emulator.intField(feel.controller, "hits"));
        assertEquals(1200, GameCanvas.happiness, 8);
        // presses while the needle passes the top (angle 17) are hits; the fifth ends the game
        for (int i = 1; i <= 5; i++) {
            pressAt(feel, 21, 35, -1);      // one hit per swing: the needle must come round again
            pressAt(feel, 18, 20, 4);
            assertEquals(i, Emulator.intField(feel.controller, "hits"));
        }
        Emulator.await(11, 15000);
        assertEquals(1200 + PnConfig.pnScoldHappiness, GameCanvas.happiness, 8);
        assertEquals(0, GameCanvas.condition);
    }

    /** Waits in sub-state 1 until the needle's angle lies in lo..hi, then (sub >= 0) presses select and waits for sub-state sub. */
    private static void pressAt(final Feel feel, final int lo, final int hi, final int sub) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (GameCanvas.subState != 1 || feel.controller == null) {
                    return false;
                }
                int a = Emulator.intField(feel.controller, "angle");
                return a >= lo && a <= hi;
            }
        }, 20000, "needle in " + lo + ".." + hi);
        if (sub < 0) {
            return;
        }
        Emulator.key(feel, -5);
        Emulator.awaitSub(sub, 3000);
        assertTrue(GameCanvas.gameState == 25);
    }
}
