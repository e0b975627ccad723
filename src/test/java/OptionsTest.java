import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Options (etc menu item 3, state 42): title toggle, sound, speed; leaving applies the speed and saves record 1. */
public class OptionsTest {
    @Test
    public void leavingAppliesAndSavesTheOptions() throws Exception {
        final Feel feel = Emulator.inEtcMenu();
        Emulator.keyAfterFrame(feel, 51);       // 3: options
        Emulator.await(42, 5000);
        Emulator.keyAfterFrame(feel, -4);       // row 0: the title toggle
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.soundMode == 1; }
        });
        Emulator.keyAfterFrame(feel, -2);       // row 1: sound off
        row(1);
        Emulator.keyAfterFrame(feel, -3);
        until(new Callable<Boolean>() {
            public Boolean call() { return !feel.screen.soundPlayer.enabled; }
        });
        Emulator.keyAfterFrame(feel, 56);       // row 2: the speed, ← wraps 自动 to 最低
        row(2);
        Emulator.keyAfterFrame(feel, 52);
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.speedSetting == 4; }
        });
        Emulator.keyAfterFrame(feel, -5);
        Emulator.await(26, 5000);
        assertTrue(GameCanvas.frameTimeOffset > 0);           // 最低: each frame waits longer
        assertFalse(feel.screen.soundPlayer.enabled);
        byte[] saved = GameCanvas.saveManager.readRecord((byte) 1);
        assertEquals(1, saved[0]);                     // kept for the next start
        assertEquals(4, saved[1]);
    }

    private static void row(final int n) throws InterruptedException {
        until(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.menuCursor == n; }
        });
    }

    private static void until(Callable<Boolean> condition) throws InterruptedException {
        Emulator.waitFor(condition, 5000, "the option");
    }
}
