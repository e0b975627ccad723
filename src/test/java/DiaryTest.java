import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The care diary (etc menu item 1, state 40): stringdata 21 in pages, ↓/8 and ↑/2 turn them, select goes back to 26. */
public class DiaryTest {
    @Test
    public void pagesTurnAndSelectReturnsToTheEtcMenu() throws Exception {
        Feel feel = Emulator.inEtcMenu();
        Emulator.keyAfterFrame(feel, 49);       // 1: diary
        Emulator.await(40, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.lastTextPage > 0; }
        }, 5000, "more than one page");
        Emulator.keyAfterFrame(feel, -2);
        page(1);
        Emulator.keyAfterFrame(feel, 50);
        page(0);
        Emulator.keyAfterFrame(feel, 56);
        page(1);
        Emulator.keyAfterFrame(feel, -5);
        Emulator.await(26, 5000);
        assertEquals(0, GameCanvas.menuCursor);           // the etc cursor popped back on the diary icon
        Emulator.keyAfterFrame(feel, -8);
        Emulator.await(11, 5000);
        assertEquals(6, GameCanvas.menuCursor);           // and the main menu's on the etc icon
    }

    private static void page(final int n) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.textPage == n; }
        }, 5000, "page " + n);
    }
}
