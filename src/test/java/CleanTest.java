import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Clean droppings (main-menu icon 3, state 22): a stop off the mark removes nothing, stops on it remove each dropping. */
public class CleanTest {
    private static Feel feel;

    @Test
    public void stopsOnTheMarkRemoveEveryDropping() throws Exception {
        feel = Emulator.awakeInRoom();
        GameCanvas.digestedFood = 2 * PnConfig.pnFoodPerDropping;   // two droppings
        GameCanvas.droppingCount = 2;
        GameCanvas.happiness = 100;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);
        Emulator.key(feel, 51);
        Emulator.await(22, 5000);

        stopWhen(false, 4);                     // "不想收拾吗?"
        assertEquals(2, GameCanvas.droppingCount);
        assertEquals(100, GameCanvas.happiness, 4);
        stopWhen(true, 3);                      // first dropping gone, happiness + pnCleanHappiness
        stopWhen(true, 3);
        Emulator.await(11, 10000);              // "哇~好干净啊!"
        assertEquals(0, GameCanvas.droppingCount);
        assertEquals(0, GameCanvas.digestedFood);
        assertEquals(100 + 2 * PnConfig.pnCleanHappiness, GameCanvas.happiness, 4);
    }

    /** In sub-state 1, presses select when the needle's next step is on the mark (or well off it), then waits for sub. */
    private static void stopWhen(final boolean onMark, final int sub) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                BobScene s = feel.controller;
                if (GameCanvas.subState != 1 || s == null) {
                    return false;
                }
                int ahead = (s.jitterTarget - s.needleX) * (s.needleVelocity > 0 ? 1 : -1);
                return onMark ? ahead == 0 || ahead == 1 : Math.abs(s.jitterTarget - s.needleX) >= 6;
            }
        }, 20000, onMark ? "needle on the mark" : "needle off the mark");
        Emulator.key(feel, -5);
        Emulator.awaitSub(sub, 3000);
    }
}
