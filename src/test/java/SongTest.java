import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Song (play menu icon 2, state 31): notes run on four rows to the hit point; 2/5/8/0 pick the row.
 * Hits, misses and the best streak give the score, added to happiness; back in 21 fullness + pnPlayFullness.
 */
public class SongTest {
    @Test
    public void playingEveryNoteRaisesHappinessByTheScore() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);
        Emulator.go(feel, 50, 31);
        final BobScene song = feel.controller;
        int happiness = GameCanvas.happiness;
        int fullness = GameCanvas.fullness;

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
        Emulator.awaitSub(2, 5000);                         // the result
        int score = Emulator.intField(song, "score");
        assertEquals(song.songData.length, Emulator.intField(song, "hits"));
        assertTrue(score > 0);

        // a note that moves to three pixels short of the hit point on the player's row is hit there
        BobScene.notesJudged = 0;                            // the hit plays the song's note notesJudged
        song.noteCount = 1;
        song.noteLane[0] = song.playerLane;
        song.noteX[0] = (short) (BobScene.hitX - song.noteSpeed - 3);
        song.update();                                      // the result shows: no frame updates the notes
        assertEquals(song.songData.length + 1, Emulator.intField(song, "hits"));
        Emulator.send(feel, -5);                            // 3: the happiness
        Emulator.awaitSub(3, 5000);
        assertEquals(Math.max(happiness, 0) + score, GameCanvas.happiness, 8);   // 8: a minute's decay or two
        Emulator.go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnPlayFullness, GameCanvas.fullness, 8);
    }
}
