import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Song (play menu icon 2, state 31): notes run on four rows to the hit point; 2/5/8/0 pick the row.
 * Hits, misses and the best streak give the score, added to happiness; back in 21 fullness + pnValueS.
 */
public class SongTest {
    @Test
    public void playingEveryNoteRaisesHappinessByTheScore() throws Exception {
        final Feel feel = Emulator.start();
        Emulator.toRoom(feel);
        GameCanvas.sleepCheckDelay = Integer.MAX_VALUE;     // keep the pet awake whatever the hour
        GameCanvas.actionType = 0;
        go(feel, -5, 11);
        go(feel, 50, 21);
        go(feel, 50, 31);
        final BobScene song = feel.controller;
        int happiness = GameCanvas.coinValue;
        int fullness = GameCanvas.energyValue;

        int[] rowKeys = {50, 53, 56, 48};                   // 2, 5, 8, 0
        long end = System.currentTimeMillis() + 45000;
        while (GameCanvas.subState < 2 && System.currentTimeMillis() < end) {
            int next = -1;                                  // the note nearest the hit point, not yet past it
            for (int i = 0; i < song.noteCount; i++) {
                if (song.noteX[i] <= BobScene.hitX && (next < 0 || song.noteX[i] > song.noteX[next])) {
                    next = i;
                }
            }
            if (next >= 0 && song.noteLane[next] != song.playerLane && GameCanvas.pendingKey == 0) {
                feel.screen.keyPressed(rowKeys[song.noteLane[next]]);
            }
            Thread.sleep(5);
        }
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 2; }
        }, 5000, "the result");
        int score = field(song, "score");
        assertEquals(song.songData.length, field(song, "hits"));
        assertTrue(score > 0);
        press(feel, -5);                                    // 3: the happiness
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.subState == 3; }
        }, 5000, "the happiness");
        assertEquals(Math.max(happiness, 0) + score, GameCanvas.coinValue, 8);   // 8: a minute's decay or two
        go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnValueS, GameCanvas.energyValue, 8);
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    private static void press(Feel feel, int key) throws InterruptedException {
        feel.screen.keyPressed(key);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() { return GameCanvas.pendingKey == 0; }
        }, 5000, "key " + key);
    }

    /** Presses the key and waits for the state and for the input step that took it to end. */
    private static void go(Feel feel, int key, int state) throws InterruptedException {
        press(feel, key);
        Emulator.await(state, 5000);
    }
}
