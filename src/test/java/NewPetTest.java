import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A first start: title → notice (5) → calibration (6) → arrival (77) → hatching (9) → room (10). */
public class NewPetTest {
    @Test
    public void anEggHatchesIntoTheRoomAndTheFirstRecordsAreSaved() throws Exception {
        Feel feel = Emulator.start();
        // The game's own record store "feel" (the same store object): note which records each state writes.
        final Set<String> writes = new TreeSet<String>();
        RecordStore store = RecordStore.openRecordStore("feel", false);
        store.addRecordListener(new RecordListener() {
            public void recordAdded(RecordStore s, int id) { }
            public void recordDeleted(RecordStore s, int id) { }
            public void recordChanged(RecordStore s, int id) {
                synchronized (writes) {
                    writes.add(GameCanvas.gameState + ":" + (id - 1));   // logical record = RMS id - 1
                }
            }
        });
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        Thread watch = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    int s = GameCanvas.gameState;
                    if (states.isEmpty() || states.get(states.size() - 1) != s) {
                        states.add(s);
                    }
                    try { Thread.sleep(5); } catch (InterruptedException e) { return; }
                }
            }
        };
        watch.start();
        toRoom(feel);
        Emulator.waitFor(() -> states.get(states.size() - 1) == 10, 1000, "the watch to see the room");
        watch.interrupt();
        assertEquals("[2, 5, 6, 77, 9, 10]", states.toString());
        synchronized (writes) {
            // select on the title (now in 5) saves records 0, 1 and 4; the calibration saves record 0 again
            assertTrue(writes.toString(), writes.containsAll(java.util.Arrays.asList("5:0", "5:1", "5:4", "6:0")));
        }
        assertArrayEquals(new byte[] {55, 1}, store.getRecord(1));   // started; hunger level from the calibration
    }

    /**
     * Emulator.toRoom, but the notice's select waits until the notice is drawn: the title's own frame
     * ends by clearing the pending key, so a key that arrives while it still saves the records is lost.
     */
    static void toRoom(Feel feel) throws InterruptedException {
        Emulator.key(feel, -5);
        Emulator.waitFor(() -> GameCanvas.gameState == 5 && GameCanvas.initialized, 10000, "the notice drawn");
        Emulator.key(feel, -5);
        Emulator.await(10, 60000);
    }
}
