import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Dance (play menu icon 3, state 32): notes slide in from both sides; ←/4/1 and →/6/3 on the beat. Each grade
 * counts as drawn (16, 32, 64, 128 = +5, +3, +1, −2) on both sides; the score goes to happiness.
 */
public class DanceTest {
    @Test
    public void hitsOnBothSidesScoreAsShownAndRaiseHappiness() throws Exception {
        final Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        GameCanvas.sleepCheckDelay = Integer.MAX_VALUE;     // keep the pet awake whatever the hour
        GameCanvas.actionType = 0;
        go(feel, -5, 11);
        go(feel, 50, 21);
        go(feel, 51, 32);
        final BobScene dance = feel.controller;
        int happiness = GameCanvas.coinValue;
        int fullness = GameCanvas.energyValue;

        // left pressed as the note reaches its mark (+5), right a step early (+1); one right press far too early (−2)
        int shown = 0, lastL = 999, lastR = -1, timerL = 0, timerR = 0, rightOnes = 0, rightMisses = 0;
        boolean doneL = false, doneR = false, early = false;
        long end = System.currentTimeMillis() + 45000;
        while (GameCanvas.subState < 2 && System.currentTimeMillis() < end) {
            int l = f(dance, "leftCount") > 0 ? ((short[]) get(dance, "leftItemPos"))[0] : 999;
            int r = f(dance, "rightCount") > 0 ? ((short[]) get(dance, "rightItemPos"))[0] : -1;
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
            int tl = f(dance, "hintB"), tr = f(dance, "angryTimer");  // set to 8 by each press or lost note
            if (tl > timerL || tr > timerR) {
                Thread.sleep(30);                           // the frame grades it meanwhile
                if (tl > timerL) {
                    shown += grade(f(dance, "cooldown2"));
                }
                if (tr > timerR) {
                    int g = f(dance, "cooldownA");
                    shown += grade(g);
                    rightOnes += g == 64 ? 1 : 0;
                    rightMisses += g == 128 ? 1 : 0;
                }
            }
            timerL = tl;
            timerR = tr;
            Thread.sleep(3);
        }
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 2; }
        }, 5000, "the result");
        int score = f(dance, "score");
        assertTrue(rightOnes > 0 && rightMisses > 0);
        assertEquals(shown + f(dance, "bestStreak"), score);
        assertTrue(score > 0);
        press(feel, -5);                                    // 3: the happiness
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 3; }
        }, 5000, "the happiness");
        assertEquals(Math.max(happiness, 0) + score, GameCanvas.coinValue, 8);   // 8: a minute's decay or two
        go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnValueS, GameCanvas.energyValue, 8);
    }

    /** The delta drawHold shows for a grade. */
    private static int grade(int g) {
        return g == 16 ? 5 : g == 32 ? 3 : g == 64 ? 1 : g == 128 ? -2 : 0;
    }

    private static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int f(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    private static void press(Feel feel, int key) throws InterruptedException {
        feel.screen.keyPressed(key);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.pendingKey == 0; }
        }, 5000, "key " + key);
    }

    /** Presses the key and waits for the state. */
    private static void go(Feel feel, int key, int state) throws InterruptedException {
        press(feel, key);
        Emulator.await(state, 5000);
    }
}
