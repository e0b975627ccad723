import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The play menu (main menu icon 2, state 21): six icons, ←→ wrap, digits 1–6; BackSpace and the last icon go back to 11. */
public class PlayMenuTest {
    @Test
    public void reachMoveAndLeave() throws Exception {
        Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);                           // main menu digit 2
        assertEquals(0, GameCanvas.menuCursor);
        move(feel, -4, 1);
        move(feel, -3, 0);
        move(feel, -3, 5);                                   // wraps to the last icon
        Emulator.go(feel, -8, 11);
        assertEquals(1, GameCanvas.menuCursor);                 // back on the play icon
        Emulator.go(feel, 50, 21);
        Emulator.go(feel, 54, 11);                           // digit 6: the last icon, back
        assertEquals(1, GameCanvas.menuCursor);
    }

    private static void move(Feel feel, int key, final int cursor) throws InterruptedException {
        feel.screen.keyPressed(key);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.menuCursor == cursor; }
        }, 5000, "cursor " + cursor);
    }
}
