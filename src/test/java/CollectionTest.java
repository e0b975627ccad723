import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The collection (etc menu item 2, state 41): the grown forms saved in record 6, the grid, a form's page, its help. */
public class CollectionTest {
    @Test
    public void aGrownFormOpensItsPage() throws Exception {
        Feel feel = Emulator.inEtcMenu();
        byte form = GameCanvas.bodyIndex;
        String name = GameCanvas.petName;
        GameCanvas.bodyIndex = 11;                     // as the ending does: form 11 (slot 6) is kept in record 6
        GameCanvas.petName = "Momo";
        feel.screen.saveNameEntry();
        GameCanvas.bodyIndex = form;
        GameCanvas.petName = name;

        Emulator.keyAfterFrame(feel, 50);       // 2: collection
        Emulator.await(41, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.saveData != null && GameCanvas.initialized; }
        }, 5000, "the grid");
        cell(0, 0);                                    // the first slot is empty: select stays on the grid
        Emulator.keyAfterFrame(feel, -5);
        Emulator.frame();
        Emulator.frame();
        assertEquals(0, GameCanvas.subState);
        Emulator.keyAfterFrame(feel, -2);       // ↓ to row 1, then 6 and → to column 2: slot 6
        cell(0, 1);
        Emulator.keyAfterFrame(feel, 54);
        cell(1, 1);
        Emulator.keyAfterFrame(feel, -4);
        cell(2, 1);
        Emulator.keyAfterFrame(feel, -5);
        Emulator.awaitSub(1, 5000);                    // the form's page
        assertEquals(11, GameCanvas.collectionForm);
        assertEquals("Momo", GameCanvas.petName.trim());

        Emulator.keyAfterFrame(feel, -8);
        Emulator.awaitSub(0, 5000);                    // back to the grid
        Emulator.keyAfterFrame(feel, 42);       // *: the collection's help, and back
        Emulator.await(55, 5000);
        Emulator.keyAfterFrame(feel, -8);
        Emulator.await(41, 5000);
        Emulator.keyAfterFrame(feel, -8);
        Emulator.await(26, 5000);
        assertEquals(1, GameCanvas.menuCursor);
    }

    private static void cell(final int column, final int row) throws InterruptedException {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.columnIndex == column && GameCanvas.cursorRow == row; }
        }, 5000, "cell " + column + "," + row);
    }
}
