import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu (11): ←→ wrap, a digit picks and confirms, a spoiled pet refuses and the menu stays; clear goes back. */
public class MainMenuTest {
    @Test
    public void theMenuWrapsRefusesWhenSpoiledAndGoesBack() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        press(feel, -5, 11);
        assertEquals(0, GameCanvas.menuCursor);
        press(feel, -3, 11);
        assertEquals(7, GameCanvas.menuCursor);        // wraps to the last icon
        press(feel, -4, 11);
        assertEquals(0, GameCanvas.menuCursor);

        GameCanvas.condition = 5;                     // spoiled
        press(feel, 52, 11);                        // 4: bath, refused
        assertEquals(3, GameCanvas.menuCursor);
        assertEquals(5, GameCanvas.actionType);     // the refusal bubble
        assertEquals(3, TalkPhrases.refuseRow);     // talk_refuse row 3: the spoiled pet's lines
        assertTrue(TalkPhrases.refuseTalk[3 * 5 + TalkPhrases.talkIndex].startsWith("\u54bf\u5440"));

        press(feel, -8, 10);                        // clear: back to the room
    }

    /** One key straight to the canvas, then waits until a frame took it and the game is in the state. */
    static void press(Feel feel, int key, int state) throws InterruptedException {
        feel.screen.keyPressed(key);
        Emulator.waitFor(() -> GameCanvas.pendingKey == 0, 5000, "key " + key);
        Emulator.await(state, 5000);
    }
}
