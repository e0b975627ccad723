import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The collection (etc menu item 2, state 41): the grown forms saved in record 6, the grid, a form's page, its help. */
public class CollectionTest {
    @Test
    public void aGrownFormOpensItsPage() throws Exception {
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        press(feel, -5);
        Emulator.await(11, 5000);
        press(feel, 55);
        Emulator.await(26, 5000);
        byte form = GameCanvas.bodyIndex;
        String name = GameCanvas.titleText2;
        GameCanvas.bodyIndex = 11;                     // as the ending does: form 11 (slot 6) is kept in record 6
        GameCanvas.titleText2 = "Momo";
        feel.screen.saveNameEntry();
        GameCanvas.bodyIndex = form;
        GameCanvas.titleText2 = name;

        press(feel, 50);                        // 2: collection
        Emulator.await(41, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.saveData != null && GameCanvas.initialized; }
        }, 5000, "the grid");
        cell(0, 0);                                    // the first slot is empty: select stays on the grid
        press(feel, -5);
        frame();
        frame();
        assertEquals(0, GameCanvas.subState);
        press(feel, -2);                        // ↓ to row 1, then 6 and → to column 2: slot 6
        cell(0, 1);
        press(feel, 54);
        cell(1, 1);
        press(feel, -4);
        cell(2, 1);
        press(feel, -5);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 1; }
        }, 5000, "the form's page");
        assertEquals(11, GameCanvas.moodLevel);
        assertEquals("Momo", GameCanvas.titleText2.trim());

        press(feel, -8);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 0; }
        }, 5000, "back to the grid");
        press(feel, 42);                        // *: the collection's help, and back
        Emulator.await(55, 5000);
        press(feel, -8);
        Emulator.await(41, 5000);
        press(feel, -8);
        Emulator.await(26, 5000);
        assertEquals(1, GameCanvas.cursor2);
    }

    private static void cell(final int column, final int row) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.columnIndex == column && GameCanvas.cursorRow == row; }
        }, 5000, "cell " + column + "," + row);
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
