import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Cure (main-menu icon 5, state 24): a shot off the face misses and is retried, one on the face cures. */
public class CureTest {
    @Test
    public void aShotOnTheFaceCuresTheSickPet() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        GameCanvas.happiness = -200;        // sick: happiness below pnHappinessSick
        GameCanvas.condition = 1;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);
        Thread.sleep(300);                  // a key while the frame still handles the last one is dropped
        Emulator.key(feel, 53);
        Emulator.await(24, 5000);

        // each start of the shot puts the aim's centre within 40 px of the face, left or right
        Emulator.waitFor(() -> feel.controller != null, 5000, "the cure scene");
        int anchorX = Emulator.intField(BobScene.class, "ANCHOR_X");
        for (int i = 0; i < 30; i++) {
            feel.controller.enterState((byte) 0);
            int driftX = Emulator.intField(feel.controller, "driftX");
            assertTrue("aim centre x " + driftX, Math.abs(driftX - anchorX) <= 40);
        }

        // the aim spot far from the face: the shot misses, the pet stays sick, the game goes on
        shootWhen(feel, false);
        Emulator.awaitSub(1, 10000);        // retry
        assertEquals(1, GameCanvas.condition);
        // the aim spot on the face (above its centre, within 16 px): cured
        for (int tries = 0; GameCanvas.gameState == 24 && GameCanvas.subState != 3 && tries < 3; tries++) {
            shootWhen(feel, true);
        }
        Emulator.await(11, 10000);
        assertEquals(0, GameCanvas.condition);
        assertEquals(0, GameCanvas.happiness, 8);
    }

    /** Waits in sub-state 1 until the aim spot is well on (or well off) the face, shoots, waits for the verdict. */
    private static void shootWhen(final Feel feel, final boolean onFace) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (GameCanvas.subState != 1 || feel.controller == null) {
                    return false;
                }
                int dx = Emulator.intField(feel.controller, "aimX") - Emulator.intField(BobScene.class, "TARGET_X");
                int dy = Emulator.intField(feel.controller, "aimY") - Emulator.intField(BobScene.class, "TARGET_Y") - 6;
                int d2 = dx * dx + dy * dy;
                return onFace ? dy <= -4 && d2 <= 196 : d2 >= 900;
            }
        }, 30000, onFace ? "aim on the face" : "aim off the face");
        Emulator.key(feel, -5);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 3 || GameCanvas.subState == 2 && GameCanvas.stateTimer < 10; }
        }, 10000, "verdict");
    }
}
