import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Maze (play menu icon 1, state 30): the pet follows the way with the arrows while the rival retraces it
 * from the arrow; reaching the arrow first gives happiness + pnMazeHappiness, then fullness + pnPlayFullness back in 21.
 */
public class MazeTest {
    @Test
    public void thePetReachesTheArrowFirst() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);
        Emulator.go(feel, 49, 30);
        while (feel.controller.solveTop > 90) {             // a long way would outlast the test: a new maze
            Emulator.go(feel, -8, 21);
            Emulator.go(feel, 49, 30);
        }
        final BobScene maze = feel.controller;
        int[] way = Arrays.copyOf(maze.solveStack, maze.solveTop + 1);  // steps x<<16 | y<<8 | direction
        int happiness = GameCanvas.happiness;
        int fullness = GameCanvas.fullness;
        Emulator.go(feel, -5, 30);                          // start: the rival sets off
        assertEquals(1, GameCanvas.subState);

        int[] keys = {0, -1, -4, -2, -3};                   // up, right, down, left
        int pressed = -1;
        long end = System.currentTimeMillis() + 40000;
        while (GameCanvas.subState == 1 && System.currentTimeMillis() < end) {
            int x = maze.playerX, y = maze.playerY, i = 0;
            while (i < way.length && (way[i] >> 16 != x || (way[i] >> 8 & 0xff) != y)) {
                i++;
            }
            // at a turn or a junction the pet stops (or takes a queued turn): press the way on
            if (i < way.length && i != pressed && maze.playerStep == 0 && maze.moveDir != (way[i] & 0xff)) {
                feel.screen.keyPressed(keys[way[i] & 0xff]);
                pressed = i;
            }
            Thread.sleep(5);
        }
        Emulator.awaitSub(2, 5000);                         // the result
        assertTrue("the rival got there first", maze.playerWon);
        assertEquals(Math.max(happiness, 0) + PnConfig.pnMazeHappiness, GameCanvas.happiness, 8);   // 8: a minute's decay or two
        Emulator.go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnPlayFullness, GameCanvas.fullness, 8);
    }
}
