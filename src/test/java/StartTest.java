import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start: from Feel.startApp through the splash, the logos and the loading bar to the title. */
public class StartTest {
    @Test
    public void reachesTheTitleAndWaits() throws Exception {
        Emulator.init();
        Feel feel = new Feel();
        MIDletBridge.setCurrentMIDlet(feel);
        feel.startApp();
        Emulator.await(2, 30000);
        Thread.sleep(1000);
        assertEquals(2, GameCanvas.gameState);
    }
}
