import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The pause menu (state 56) that `*` opens in a scene: help, sound, end-game prompt, continue, main menu; `#` leaves a scene. */
public class PauseMenuTest {
    @Test
    public void pauseMenuItemsFromTheScoldScene() throws Exception {
        Feel feel = Emulator.awakeInRoom();
        int happiness = GameCanvas.happiness;
        press(feel, -5);
        Emulator.await(11, 5000);
        enterScold(feel);

        press(feel, 42);
        Emulator.await(56, 5000);
        press(feel, 50);                        // 2. help: the scold's text, /txt/helpin_anger
        Emulator.await(55, 5000);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GfxUtil.wrappedLines.size() > 0 && "\u8bad\u65a5".equals(GfxUtil.wrappedLines.elementAt(0)); }
        }, 5000, "help text");
        press(feel, -5);
        Emulator.await(56, 5000);
        boolean sound = feel.screen.soundPlayer.enabled;
        press(feel, -2);                        // 3. sound: right toggles it
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.menuCursor == 2; }
        }, 5000, "cursor on sound");
        press(feel, -4);
        Emulator.waitFor(flag(feel, !sound), 5000, "sound toggled");
        press(feel, 53);                        // 5. end game: the prompt, and back
        Emulator.await(27, 5000);
        press(feel, -8);
        Emulator.await(56, 5000);
        press(feel, 49);                        // 1. continue: the scene goes on
        Emulator.await(25, 5000);
        assertEquals(1, GameCanvas.subState);

        press(feel, 42);
        Emulator.await(56, 5000);
        press(feel, 52);                        // 4. main menu: no scold result
        Emulator.await(11, 5000);
        assertEquals(happiness, GameCanvas.happiness, 8);

        enterScold(feel);
        press(feel, 35);                        // # leaves the scene, paying a sixth of the scolding
        Emulator.await(11, 5000);
        assertEquals(happiness + PnConfig.pnScoldHappiness / 6, GameCanvas.happiness, 8);
        assertTrue(feel.controller == null);
    }

    /** A key a little after the last change: a key that lands while the frame still handles the last one is dropped. */
    private static void press(Feel feel, int code) throws InterruptedException {
        Thread.sleep(300);
        Emulator.key(feel, code);
    }

    private static void enterScold(Feel feel) throws InterruptedException {
        press(feel, 54);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.gameState == 25 && GameCanvas.subState == 1; }
        }, 10000, "scold running");
    }

    private static Callable<Boolean> flag(final Feel feel, final boolean value) {
        return new Callable<Boolean>() {
            public Boolean call() { return feel.screen.soundPlayer.enabled == value; }
        };
    }
}
