import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Refused care: a full pet won't eat (feed sub-state 5), a clean floor isn't swept, a clean pet isn't bathed. */
public class CareRefusalTest {
    private static Feel feel;

    @Test
    public void aFullCleanPetRefusesFeedCleanAndBath() throws Exception {
        feel = Emulator.awakeInRoom();
        GameCanvas.energyValue = PnConfig.pnUnit;
        GameCanvas.eventShort = 0;
        GameCanvas.animSpeed = 0;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);

        Emulator.key(feel, 49);                 // feed: "我已经吃饱了", back to the menu, nothing eaten
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.gameState == 20 && GameCanvas.subState == 5; }
        }, 5000, "feed refusal");
        Emulator.await(11, 5000);
        assertEquals(PnConfig.pnUnit, GameCanvas.energyValue, 8);

        refused(51, 6);                         // clean: "已经很干净"
        refused(52, 2);                         // bath: "我不脏"
    }

    /** Presses the menu digit; the pet says the talk row's refusal line and the menu stays, no scene started. */
    private static void refused(int digit, final int talkRow) throws Exception {
        TalkPhrases.talkState = 0;
        GameCanvas.actionType = 0;
        Emulator.key(feel, digit);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return TalkPhrases.talkState == talkRow && GameCanvas.actionType == 5; }
        }, 5000, "refusal line " + talkRow);
        Thread.sleep(300);
        assertEquals(11, GameCanvas.gameState);
        assertNull(feel.controller);
    }
}
