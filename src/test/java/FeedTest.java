import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Feed (main-menu icon 1, state 20): the wrong food feeds nothing; the asked food in the zone fills the pet up. */
public class FeedTest {
    private static Feel feel;

    @Test
    public void theAskedFoodInTheZoneRaisesFullnessUntilThePetIsFull() throws Exception {
        feel = Emulator.awakeInRoom();
        GameCanvas.fullness = 0;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);
        Emulator.key(feel, 49);
        Emulator.await(20, 5000);
        Emulator.awaitSub(1, 10000);
        BobScene s = feel.controller;
        assertNotNull(s.askTexts[GameCanvas.animCount * 7 + s.cells[s.answerIndex]]);   // "咿呀…要…！"

        // another food, then select in the zone: "这不是我要的", nothing eaten
        int wrong = (s.answerIndex + 3) % 7;
        pressAt(s, GameCanvas.boxLeft + 4 + 13 * wrong + 2, 6);
        pressAt(s, GameCanvas.centerX + 36 + 8, 4);
        Emulator.awaitSub(3, 10000);
        assertEquals(0, GameCanvas.fullness, 8);

        // next round, nearly full: the asked food in the zone's middle scores, fills the pet, and it leaves
        Emulator.awaitSub(1, 10000);
        GameCanvas.fullness = 950;
        pressAt(s, GameCanvas.boxLeft + 4 + 13 * s.answerIndex + 2, 6);
        pressAt(s, GameCanvas.centerX + 36 + 8, 4);   // 90..100 points
        Emulator.awaitSub(2, 10000);
        int score = s.mealScore;
        assertTrue(score >= 90);
        Emulator.await(11, 15000);
        assertEquals(950 + score, GameCanvas.fullness, 8);
    }

    /** Presses select when the cursor's next step (cursorPos + 1, tip at +5) lands in from..from+width-1. */
    private static void pressAt(final BobScene s, final int from, final int width) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int x = s.cursorPos + 1 + 5;
                return GameCanvas.subState == 1 && x >= from && x < from + width;
            }
        }, 20000, "cursor at " + from);
        Emulator.key(feel, -5);
        Thread.sleep(150);
    }
}
