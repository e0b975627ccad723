/*
 * Drives the sleep cycle by writing the hour into GameCanvas.clock and zeroing sleepCheckDelay,
 * then waits for the states the game passes through. The pet is first put to sleep, woken by a
 * menu action with a happiness penalty (50), then put to sleep again and woken by the wake hour
 * (51).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pet sleeps at the sleep hour, a menu action wakes it with a penalty (50), the wake hour wakes it (51). */
public class SleepTest {
    @Test
    public void thePetSleepsIsWokenAndWakesUp() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        sleepHour();
        assertTrue(GameCanvas.nightMode);

        final int happiness = GameCanvas.happiness;
        MainMenuTest.press(feel, -5, 11);
        Emulator.key(feel, -5);                     // feed, while asleep
        Emulator.await(50, 5000);
        // Happiness must fall to at most its earlier value plus pnWakeHappiness.
        Emulator.waitFor(() -> GameCanvas.happiness <= happiness + PnConfig.pnWakeHappiness, 5000, "the penalty");
        Emulator.await(11, 10000);
        assertEquals(0, GameCanvas.actionType);     // awake

        // The pet is put back to sleep first, so the wake-hour check that follows has a sleeping
        // pet to wake.
        sleepHour();
        GameCanvas.clock[1] = 0;
        GameCanvas.clock[0] = PnConfig.pnWakeHour;    // the wake hour
        GameCanvas.sleepCheckDelay = 0;
        Emulator.await(51, 5000);
        assertTrue(!GameCanvas.nightMode);
        Emulator.await(11, 10000);
    }

    private static void sleepHour() throws InterruptedException {
        GameCanvas.clock[1] = 0;
        GameCanvas.clock[0] = PnConfig.pnSleepHour;
        // Zeroing the delay lets the next sleep check run at once instead of waiting; sleep counts
        // as reached only when actionType is 4 and bgm_sleep is the current sound.
        GameCanvas.sleepCheckDelay = 0;
        Emulator.waitFor(() -> GameCanvas.actionType == 4 && "/snd/bgm_sleep.mid".equals(SoundPlayer.currentPath),
                5000, "the pet asleep (Zzz, bgm_sleep)");
    }
}
