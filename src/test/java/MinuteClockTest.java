import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each minute in the room: age, decay, droppings, dirt, sickness and the spoiled condition. */
public class MinuteClockTest {
    @Test
    public void eachMinuteRunsThePetsStats() throws Exception {
        RoomTest.noon();
        Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        int age = GameCanvas.ageMinutes, fullness = GameCanvas.fullness;
        GameCanvas.digestedFood = 2 * PnConfig.pnFoodPerDropping;   // digested food for two droppings
        minute();
        int minutes = GameCanvas.ageMinutes - age;
        assertEquals(fullness + minutes * PnConfig.pnFullnessPerMinute, GameCanvas.fullness);   // decays once a minute
        assertEquals(2, GameCanvas.droppingCount);

        GameCanvas.dirt = 700;                 // dirty
        minute();
        assertEquals(2, GameCanvas.dirtLevel);

        GameCanvas.happiness = PnConfig.pnHappinessSick - 1;    // unhappy: sick
        minute();
        assertEquals(1, GameCanvas.condition);

        GameCanvas.happiness = PnConfig.pnHappinessSpoiled + 200;   // too happy: spoiled
        minute();
        assertEquals(5, GameCanvas.condition);
        assertTrue(GameCanvas.gameState == 10);

        // midnight: the second of the day wraps 5 s after the last tick; the clock moves on 5 s, not a day
        GameCanvas.lastClockTick += 86400 - 5;
        Thread.sleep(1500);
        assertTrue("seconds " + GameCanvas.clock[2], GameCanvas.clock[2] < 120);
    }

    /** The clock sees 60 seconds pass (lastClockTick is what advanceClock measures from). */
    static void minute() throws InterruptedException {
        final int age = GameCanvas.ageMinutes;
        for (int i = 0; i < 5 && GameCanvas.ageMinutes == age; i++) {
            GameCanvas.lastClockTick -= 60;
            Thread.sleep(1000);
        }
        Emulator.waitFor(() -> GameCanvas.ageMinutes > age, 1000, "a minute");
    }
}
