import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Options (etc menu item 3, state 42): title toggle, sound, speed; leaving applies the speed and saves record 1. */
public class OptionsTest {
    @Test
    public void leavingAppliesAndSavesTheOptions() throws Exception {
        final Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        press(feel, -5);
        Emulator.await(11, 5000);
        press(feel, 55);
        Emulator.await(26, 5000);
        press(feel, 51);                        // 3: options
        Emulator.await(42, 5000);
        press(feel, -4);                        // row 0: the title toggle
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.soundMode == 1; }
        });
        press(feel, -2);                        // row 1: sound off
        row(1);
        press(feel, -3);
        until(new Callable<Boolean>() {
            public Boolean call() { return !feel.screen.soundPlayer.enabled; }
        });
        press(feel, 56);                        // row 2: the speed, ← wraps 自动 to 最低
        row(2);
        press(feel, 52);
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.aimIndex == 4; }
        });
        press(feel, -5);
        Emulator.await(26, 5000);
        assertTrue(GameCanvas.aimAngle > 0);           // 最低: each frame waits longer
        assertFalse(feel.screen.soundPlayer.enabled);
        byte[] saved = GameCanvas.saveManager.readRecord((byte) 1);
        assertEquals(1, saved[0]);                     // kept for the next start
        assertEquals(4, saved[1]);
    }

    private static void row(final int n) throws InterruptedException {
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.cursor2 == n; }
        });
    }

    private static void until(Callable<Boolean> condition) throws InterruptedException {
        Emulator.waitFor(condition, 5000, "the option");
    }

    /** Presses the key after a frame boundary: a key that comes while a frame still handles the last one is dropped with it. */
    private static void press(Feel feel, int code) throws InterruptedException {
        final int tick = GameCanvas.animTick;
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.animTick != tick; }
        }, 5000, "a frame");
        Emulator.key(feel, code);
    }
}
