import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The care diary (etc menu item 1, state 40): stringdata 21 in pages, ↓/8 and ↑/2 turn them, select goes back to 26. */
public class DiaryTest {
    @Test
    public void pagesTurnAndSelectReturnsToTheEtcMenu() throws Exception {
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        press(feel, -5);
        Emulator.await(11, 5000);
        press(feel, 55);                        // 7: etc menu
        Emulator.await(26, 5000);
        press(feel, 49);                        // 1: diary
        Emulator.await(40, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.cursorMode > 0; }
        }, 5000, "more than one page");
        press(feel, -2);
        page(1);
        press(feel, 50);
        page(0);
        press(feel, 56);
        page(1);
        press(feel, -5);
        Emulator.await(26, 5000);
        assertEquals(0, GameCanvas.cursor2);           // the etc cursor popped back on the diary icon
        press(feel, -8);
        Emulator.await(11, 5000);
        assertEquals(6, GameCanvas.cursor2);           // and the main menu's on the etc icon
    }

    private static void page(final int n) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.helpPage == n; }
        }, 5000, "page " + n);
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
