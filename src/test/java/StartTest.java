import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: from Feel.startApp through the splash, the logos and the loading bar to the title. */
public class StartTest {
    @Test
    public void reachesTheTitleAndWaits() throws Exception {
        Emulator.start();
        Thread.sleep(1000);
        assertEquals(2, GameCanvas.gameState);
    }
}
