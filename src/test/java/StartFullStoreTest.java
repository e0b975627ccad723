import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The start when the record store cannot be created: the storage notice (state 80) is drawn and any key quits. */
public class StartFullStoreTest {
    @Test
    public void aFullStoreShowsTheStorageNoticeAndAKeyQuits() throws Exception {
        Emulator.init();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        MemoryRecordStoreManager full = new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;                                   // no room: every addRecord throws RecordStoreFullException
            }
        };
        full.init(phone);
        phone.setRecordStoreManager(full);
        final Feel feel = new Feel();
        MIDletBridge.setCurrentMIDlet(feel);
        feel.startApp();
        Emulator.await(80, 30000);
        // The frame loop draws the notice (stringdata line 20 on its panel) over the new, white buffer.
        Emulator.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                Image screen = GameCanvas.frontImage;
                int[] centre = new int[1];
                screen.getRGB(centre, 0, 1, screen.getWidth() / 2, screen.getHeight() / 2, 1, 1);
                return (centre[0] & 0xFFFFFF) != 0xFFFFFF;
            }
        }, 10000, "the storage notice drawn");
        feel.screen.keyPressed(-5);
        // The key quits: Feel.destroyApp saves what it can and closes the store.
        Emulator.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return GameCanvas.saveManager.store == null; }
        }, 10000, "the quit closing the store");
    }
}
