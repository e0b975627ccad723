import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Bath (main-menu icon 4, state 23): the shower kept over the running pet washes the dirt off. */
public class BathTest {
    @Test
    public void showeringThePetWashesTheDirtOffAndPleasesIt() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        GameCanvas.dirt = 300;             // dirty: the dirt badge is up
        GameCanvas.dirtLevel = 1;
        GameCanvas.happiness = 100;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);
        Emulator.key(feel, 52);
        Emulator.await(23, 5000);

        // keys 1..3 put the shower over the pet as it runs (anchors 20 + 64 * i on a 176 px screen)
        long end = System.currentTimeMillis() + 40000;
        while (GameCanvas.gameState == 23 && GameCanvas.subState != 2 && System.currentTimeMillis() < end) {
            if (GameCanvas.subState == 1 && BobScene.anchors != null) {
                int best = 0;
                for (int i = 1; i < 3; i++) {
                    if (Math.abs(BobScene.anchors[i] - GameCanvas.posX) < Math.abs(BobScene.anchors[best] - GameCanvas.posX)) {
                        best = i;
                    }
                }
                Emulator.key(feel, 49 + best);
            }
            Thread.sleep(100);
        }
        Emulator.await(11, 10000);              // "哇~ 好爽阿~"
        assertEquals(0, GameCanvas.dirt);
        assertEquals(0, GameCanvas.dirtLevel);
        assertEquals(200, GameCanvas.happiness, 8);
    }
}
