/*
 * Drives the help list from the etc menu with keys sent after a frame, checks that a digit past
 * the two entries changes nothing, then opens each entry and backs out. Clear twice returns to the
 * etc menu with the cursor on the list's item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The help list (etc menu item 4, state 43): "1. 游戏说明" pages /txt/help_desc, "2. 游戏咨询" the helpask pictures. */
public class HelpListTest {
    @Test
    public void bothEntriesOpenAndDigitsPastTheListAreIgnored() throws Exception {
        final Feel feel = Emulator.inEtcMenu();
        Emulator.keyAfterFrame(feel, 52);       // 4: help list
        Emulator.await(43, 5000);
        // The two frames give the game time to handle digit 5 before the sub-state is checked.
        Emulator.keyAfterFrame(feel, 53);       // 5: no such entry, the game goes on
        Emulator.frame();
        Emulator.frame();
        Emulator.keyAfterFrame(feel, -2);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return feel.screen.helpList.cursor == 1; }
        }, 5000, "cursor on entry 2");
        assertEquals(0, GameCanvas.subState);

        Emulator.keyAfterFrame(feel, 49);       // 1: the description text, in pages
        Emulator.awaitSub(1, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            // A last page above 0 means at least two pages, so the next key has a page 2 to reach.
            public Boolean call() { return GameCanvas.lastTextPage > 0; }
        }, 5000, "more than one page");
        Emulator.keyAfterFrame(feel, -2);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.textPage == 1; }
        }, 5000, "page 2");
        Emulator.keyAfterFrame(feel, -8);
        Emulator.awaitSub(0, 5000);

        Emulator.keyAfterFrame(feel, 50);       // 2: the pictures
        Emulator.awaitSub(2, 5000);
        assertTrue(GameCanvas.helpImage != null);
        Emulator.keyAfterFrame(feel, -8);
        Emulator.awaitSub(0, 5000);
        // From the list, clear returns to state 26 with menuCursor 3, item 4.
        Emulator.keyAfterFrame(feel, -8);
        Emulator.await(26, 5000);
        assertEquals(3, GameCanvas.menuCursor);
    }
}
