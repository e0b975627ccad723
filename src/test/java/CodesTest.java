import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Codes: on the title * 114 reads the free size and * 119 wipes the store; in the room * and today's date show the badge. */
public class CodesTest {
    @Test
    public void titleAndRoomCodes() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        GameCanvas game = feel.screen;
        keys(feel, "*114");
        assertEquals(1, game.loginStage);
        assertTrue(GameCanvas.saveSize > 0);

        GameCanvas.savedGameMark = 55;                  // as if a pet were saved
        GameCanvas.saveManager.saveFirstRecord();
        keys(feel, "*119");
        assertEquals(0, GameCanvas.savedGameMark);      // wiped: the title starts a new egg
        Emulator.await(2, 60000);                   // again through the logos and the loading bar

        Emulator.toRoom(feel);
        keys(feel, "*20" + game.formatDate());
        assertEquals(3, game.loginStage);           // the badge
        assertEquals(10, GameCanvas.gameState);
    }

    /** Codes are taken as the keys come (keyPressed), before any frame. */
    private static void keys(Feel feel, String keys) {
        for (char c : keys.toCharArray()) {
            feel.screen.keyPressed(c);              // '*' is 42, digits 48..57
        }
    }
}
