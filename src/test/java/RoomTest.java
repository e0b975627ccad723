import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/** The room (10): the pet walks, speaks a line from /txt/talk_common, and any key opens the main menu. */
public class RoomTest {
    @Test
    public void thePetWalksTalksAndAnyKeyOpensTheMenu() throws Exception {
        noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        final int x = GameCanvas.posX, y = GameCanvas.posY;
        Emulator.waitFor(() -> {
            if (GameCanvas.actionType != 13) {
                GameCanvas.idleTimer = 1;           // the idle script starts the next walk
            }
            return GameCanvas.posX != x || GameCanvas.posY != y;
        }, 10000, "the pet walking");

        GameCanvas.idleTimer = 51;                  // the idle script's speech bubble comes next (at 50)
        Emulator.waitFor(() -> GameCanvas.actionType == 14 && TalkPhrases.aiTalkRow == 5, 5000, "a speech bubble");
        assertEquals(5, TalkPhrases.commonTalk.length);   // form 0's five lines of talk_common
        for (String line : TalkPhrases.commonTalk) {
            assertNotNull(line);
        }

        Emulator.key(feel, -1);
        Emulator.await(11, 5000);
    }

    /** Local time about noon, so the pet is awake whenever the test runs. */
    static void noon() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "noon"));
    }
}
