import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit prompt (main menu item 8, state 27): no returns to the menu, yes saves and ends the MIDlet. */
public class ExitPromptTest {
    @Test
    public void noReturnsAndYesSavesAndQuits() throws Exception {
        final Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        Emulator.keyAfterFrame(feel, -5);
        Emulator.await(11, 5000);
        Emulator.keyAfterFrame(feel, 56);       // 8: the prompt, on "no"
        Emulator.await(27, 5000);
        Emulator.waitFor(new Callable<Boolean>() {      // set after the prompt's save
            public Boolean call() { return GameCanvas.menuCursor == 1; }
        }, 5000, "no");
        Emulator.keyAfterFrame(feel, -5);
        Emulator.await(11, 5000);
        assertEquals(7, GameCanvas.menuCursor);
        assertTrue(GameCanvas.intStack.isEmpty());

        Emulator.keyAfterFrame(feel, 56);
        Emulator.await(27, 5000);
        Emulator.keyAfterFrame(feel, -3);       // "yes"
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.menuCursor == 0; }
        }, 5000, "yes");
        GameCanvas.coins = 4321;                       // changed after the prompt's own save
        Emulator.keyAfterFrame(feel, -5);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return MIDletBridge.getMIDletContext(feel) == null; }
        }, 5000, "the MIDlet destroyed");
        assertTrue(GameCanvas.saveManager.store == null);   // the store was closed
        byte[] main = RecordStore.openRecordStore("feel", false).getRecord(3);
        assertEquals(4321, NumberUtil.bytesToInt(main, 91, 4));
    }
}
