import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Refused care: a full pet won't eat (feed sub-state 5), a clean floor isn't swept, a clean pet isn't bathed,
 *  a healthy pet gets no shot; each refusal says a line of its own row. */
public class CareRefusalTest {
    private static Feel feel;

    @Test
    public void aFullCleanHealthyPetRefusesFeedCleanBathAndCure() throws Exception {
        feel = Emulator.awakeInRoom();
        GameCanvas.fullness = PnConfig.pnFullnessFull - PnConfig.pnFullnessPerMinute;     // full, even after a minute's loss
        GameCanvas.droppingCount = 0;
        GameCanvas.dirtLevel = 0;
        Emulator.key(feel, -5);
        Emulator.await(11, 5000);

        Emulator.key(feel, 49);                 // feed: "我已经吃饱了", back to the menu, nothing eaten
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.gameState == 20 && GameCanvas.subState == 5; }
        }, 5000, "feed refusal");
        Emulator.await(11, 5000);
        assertEquals(PnConfig.pnFullnessFull, GameCanvas.fullness, 8);

        refused(51, 6);                         // clean: "已经很干净"
        refused(52, 2);                         // bath: "我不脏"
        refused(53, 5);                         // cure: "我没生病"
    }

    /** With the talk index where the room's mural remark leaves it (5), presses the menu digit; the pet says
     *  a line of the talk row's refusals, no frame throws, and the menu stays, no scene started. */
    private static void refused(int digit, final int talkRow) throws Exception {
        TalkPhrases.refuseRow = 0;
        TalkPhrases.talkIndex = (byte) TalkPhrases.commonTalk.length;
        GameCanvas.actionType = 0;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            Emulator.key(feel, digit);
            Emulator.waitFor(new Callable<Boolean>() {
                public Boolean call() { return TalkPhrases.refuseRow == talkRow && GameCanvas.actionType == 5; }
            }, 5000, "refusal line " + talkRow);
            Thread.sleep(300);
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("IndexOutOfBounds"));
        String line = feel.screen.indexArray(TalkPhrases.refuseTalk, TalkPhrases.refuseRow, TalkPhrases.talkIndex, 5);
        assertTrue(line, Arrays.asList(TalkPhrases.refuseTalk).subList(talkRow * 5, talkRow * 5 + 5).contains(line));
        assertEquals(11, GameCanvas.gameState);
        assertNull(feel.controller);
    }
}
