import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The help list (etc menu item 4, state 43): "1. 游戏说明" pages /txt/help_desc, "2. 游戏咨询" the helpask pictures. */
public class HelpListTest {
    @Test
    public void bothEntriesOpenAndDigitsPastTheListAreIgnored() throws Exception {
        final Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        press(feel, -5);
        Emulator.await(11, 5000);
        press(feel, 55);
        Emulator.await(26, 5000);
        press(feel, 52);                        // 4: help list
        Emulator.await(43, 5000);
        press(feel, 53);                        // 5: no such entry, the game goes on
        frame();
        frame();
        press(feel, -2);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return feel.screen.controller.cursor == 1; }
        }, 5000, "cursor on entry 2");
        assertEquals(0, GameCanvas.subState);

        press(feel, 49);                        // 1: the description text, in pages
        sub(1);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.cursorMode > 0; }
        }, 5000, "more than one page");
        press(feel, -2);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.helpPage == 1; }
        }, 5000, "page 2");
        press(feel, -8);
        sub(0);

        press(feel, 50);                        // 2: the pictures
        sub(2);
        assertTrue(GameCanvas.helpImage != null);
        press(feel, -8);
        sub(0);
        press(feel, -8);
        Emulator.await(26, 5000);
        assertEquals(3, GameCanvas.cursor2);
    }

    private static void sub(final int n) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == n; }
        }, 5000, "help sub-state " + n);
    }

    /** Presses the key after a frame boundary: a key that comes while a frame still handles the last one is dropped with it. */
    private static void press(Feel feel, int code) throws InterruptedException {
        frame();
        Emulator.key(feel, code);
    }

    private static void frame() throws InterruptedException {
        final int tick = GameCanvas.animTick;
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.animTick != tick; }
        }, 5000, "a frame");
    }
}
