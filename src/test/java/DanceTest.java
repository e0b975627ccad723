import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Dance (play menu icon 3, state 32): notes slide in from both sides; ←/4/1 and →/6/3 on the beat. Each grade
 * counts as drawn (16, 32, 64, 128 = +5, +3, +1, −2) on both sides; the score goes to happiness.
 */
public class DanceTest {
    @Test
    public void hitsOnBothSidesScoreAsShownAndRaiseHappiness() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);
        Emulator.go(feel, 51, 32);
        final BobScene dance = feel.controller;
        int happiness = GameCanvas.coinValue;
        int fullness = GameCanvas.energyValue;

        // left pressed as the note reaches its mark (+5), right a step early (+1); one right press far too early (−2)
        int shown = 0, lastL = 999, lastR = -1, timerL = 0, timerR = 0, rightOnes = 0, rightMisses = 0;
        boolean doneL = false, doneR = false, early = false;
        long end = System.currentTimeMillis() + 45000;
        while (GameCanvas.subState < 2 && System.currentTimeMillis() < end) {
            int l = Emulator.intField(dance, "leftCount") > 0 ? ((short[]) Emulator.field(dance, "leftItemPos"))[0] : 999;
            int r = Emulator.intField(dance, "rightCount") > 0 ? ((short[]) Emulator.field(dance, "rightItemPos"))[0] : -1;
            doneL &= l >= lastL;                            // a new front note
            doneR &= r <= lastR;
            lastL = l;
            lastR = r;
            if (GameCanvas.pendingKey == 0 && GameCanvas.subState == 1) {
                if (!doneL && l != 999 && l >= 71) {
                    feel.screen.keyPressed(-3);
                    doneL = true;
                } else if (!early && r >= 160) {
                    feel.screen.keyPressed(-4);
                    early = true;
                } else if (!doneR && r != -1 && r <= 110) {
                    feel.screen.keyPressed(-4);
                    doneR = true;
                }
            }
            int tl = Emulator.intField(dance, "hintB"), tr = Emulator.intField(dance, "angryTimer");  // set to 8 by each press or lost note
            if (tl > timerL || tr > timerR) {
                Thread.sleep(30);                           // the frame grades it meanwhile
                if (tl > timerL) {
                    shown += grade(Emulator.intField(dance, "cooldown2"));
                }
                if (tr > timerR) {
                    int g = Emulator.intField(dance, "cooldownA");
                    shown += grade(g);
                    rightOnes += g == 64 ? 1 : 0;
                    rightMisses += g == 128 ? 1 : 0;
                }
            }
            timerL = tl;
            timerR = tr;
            Thread.sleep(3);
        }
        Emulator.awaitSub(2, 5000);                         // the result
        int score = Emulator.intField(dance, "score");
        assertTrue(rightOnes > 0 && rightMisses > 0);
        assertEquals(shown + Emulator.intField(dance, "bestStreak"), score);
        assertTrue(score > 0);
        Emulator.send(feel, -5);                            // 3: the happiness
        Emulator.awaitSub(3, 5000);
        assertEquals(Math.max(happiness, 0) + score, GameCanvas.coinValue, 8);   // 8: a minute's decay or two
        Emulator.go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnValueS, GameCanvas.energyValue, 8);
    }

    /** The delta drawHold shows for a grade. */
    private static int grade(int g) {
        return g == 16 ? 5 : g == 32 ? 3 : g == 64 ? 1 : g == 128 ? -2 : 0;
    }
}
