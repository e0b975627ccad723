import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A starved pet dies (73); any key shows "重来吧!" (74); select brings a new, healthy egg (77 → 9 → 10). */
public class DeathTest {
    @Test
    public void aStarvedPetDiesAndANewEggHatches() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        GameCanvas.fullness = PnConfig.pnFullnessMin;
        MinuteClockTest.minute();
        Emulator.await(73, 5000);
        assertEquals(2, GameCanvas.condition);        // starved
        Emulator.waitFor(() -> "/snd/bgm_die.mid".equals(SoundPlayer.currentPath), 5000, "bgm_die");

        MainMenuTest.press(feel, -4, 74);
        assertEquals(2, GameCanvas.gameMode);       // the "left us" text
        Emulator.key(feel, -5);
        Emulator.await(77, 5000);
        Emulator.await(10, 60000);
        assertEquals(0, GameCanvas.condition);        // the new pet is not dead
    }
}
