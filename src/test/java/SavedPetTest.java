import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * A saved pet coming back. The player quits through the exit prompt (main menu item 8, yes), which saves
 * the main record and closes the store; a new start then reads the records back. In one JVM the statics
 * (the pet's values) outlive the quit, which a new VM would not: so they are wiped first, and the start is
 * the code's own start-up sequence after the splash (GameCanvas.startup: prepareStore, initGameState,
 * resetGame) on the store the quit left. The title's enterGame then catches up the minutes since the save
 * (catchUp); the save is made to look 5 minutes older, as no test can wait for them.
 */
public class SavedPetTest {
    @Test
    public void aPetSavedAtTheExitPromptComesBackAsItWas() throws Exception {
        final Feel feel = Emulator.start();
        NewPetTest.toRoom(feel);
        GameCanvas.bodyIndex = 3;                   // a child form
        GameCanvas.animCount = 1;
        GameCanvas.fullness = 321;               // fullness
        GameCanvas.happiness = 432;                 // happiness
        GameCanvas.coins = 543;
        GameCanvas.ageMinutes = 77;                 // age in minutes
        Emulator.go(feel, -5, 11);                  // any key: the main menu
        Emulator.go(feel, 56, 27);                  // 8: the exit prompt
        Emulator.go(feel, -3, 27);                  // choice "yes"
        assertEquals(0, GameCanvas.menuCursor);
        feel.screen.keyPressed(-5);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.saveManager.store == null; }
        }, 10000, "the quit: record 2 saved and the store closed");
        // What the quit saved (a minute may have ticked in the room since the values were set).
        int[] saved = pet();
        assertEquals(3, saved[0]);

        GameCanvas.bodyIndex = 0;
        GameCanvas.animCount = 0;
        GameCanvas.fullness = GameCanvas.happiness = GameCanvas.coins = GameCanvas.ageMinutes = 0;
        GameCanvas.savedGameMark = 0;
        GameCanvas.lastSaveTime = 0;
        feel.screen.startup();
        assertEquals(55, GameCanvas.savedGameMark);     // the title will resume instead of a new egg
        assertEquals(java.util.Arrays.toString(saved), java.util.Arrays.toString(pet()));

        GameCanvas.lastSaveTime -= 5 * 60000L;
        feel.screen.catchUp();
        assertEquals(saved[5] + 5, GameCanvas.ageMinutes);
        assertTrue(GameCanvas.fullness <= saved[2]);
    }

    private static int[] pet() {
        return new int[] {GameCanvas.bodyIndex, GameCanvas.animCount, GameCanvas.fullness,
            GameCanvas.happiness, GameCanvas.coins, GameCanvas.ageMinutes};
    }
}
