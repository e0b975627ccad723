import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Dance (play menu icon 3, state 32): notes slide in from both sides; ←/4/1 and →/6/3 on the beat. A press is
 * graded +5, +3, +1 (a hit) or −2 (nothing near), a note that passes unpressed costs −2, and the result adds the
 * best streak; the score goes to happiness.
 *
 * <p>The frame thread runs the dance on its own clock and the test thread may sleep through frames when the
 * machine is busy, so nothing is judged from the short-lived grade timers. The scene is read only between two
 * frames (the frame thread asleep in waitFrame, with the same animTick before and after the read), and every
 * press is judged by counters that only add up: score, hits, and the notes lost unpressed (spawned, i.e.
 * {@value #BEATS} − beatsLeft, less those still on screen and those hit). Only one press is out at a time, so
 * whatever the score did from the press until it is graded is that press's grade plus −2 per lost note, however
 * many frames went by.
 */
public class DanceTest {
    private static final int BEATS = 50;                    // beatsLeft when the dance starts
    private static final int LEFT = -3, RIGHT = -4;         // ← and →

    @Test
    public void hitsOnBothSidesScoreAsShownAndRaiseHappiness() throws Exception {
        final Feel feel = Emulator.awakeInRoom();
        Emulator.go(feel, -5, 11);
        Emulator.go(feel, 50, 21);
        Emulator.go(feel, 51, 32);
        final BobScene dance = feel.controller;
        int happiness = GameCanvas.happiness;
        int fullness = GameCanvas.fullness;
        Scene scene = new Scene(dance, feel.thread);
        int leftHitX = Emulator.intField(BobScene.class, "leftHitX");
        int rightHitX = Emulator.intField(BobScene.class, "rightHitX");

        // left pressed as the note reaches its mark (+5 mostly), right a step early (+1 mostly), the first three
        // right notes also once far too early (−2); every fourth note on each side is let pass (−2)
        int graded = 0;                                     // the grades of the presses judged so far
        int side = 0;                                       // the press waiting for its grade
        Snap before = null, s;
        int noteL = -1, noteR = -1, lastL = Integer.MIN_VALUE, lastR = Integer.MAX_VALUE, lastTick = -1;
        boolean doneL = false, doneR = false, earlyR = false;
        int leftHits = 0, rightOnes = 0, rightMisses = 0;
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            assertTrue("the dance did not reach its result in 45 s", System.currentTimeMillis() < end);
            s = scene.snap();
            if (s.sub >= 2) {
                break;
            }
            if (s.sub != 1 || s.tick == lastTick) {         // not started, or a frame already looked at
                Thread.sleep(5);
                continue;
            }
            lastTick = s.tick;
            int residual = s.score + 2 * s.lost() - graded; // 0 unless a press has been graded since
            if (side != 0) {
                if (s.key != 0 || (side == LEFT ? s.leftPending : s.rightPending)) {
                    continue;                               // not taken yet, or no note on that side yet
                }
                int grade = judge(side, residual, before, s, true);
                graded += grade;
                leftHits += side == LEFT && s.hits > before.hits ? 1 : 0;
                rightOnes += side == RIGHT && grade == 1 ? 1 : 0;
                rightMisses += side == RIGHT && grade == -2 ? 1 : 0;
                side = 0;
            } else {
                assertEquals("the score moved by more than −2 a lost note", 0, residual);
            }

            if (s.leftCount == 0) {
                lastL = Integer.MIN_VALUE;
            } else if (s.left < lastL || lastL == Integer.MIN_VALUE) {   // a new front note
                noteL++;
                doneL = false;
            }
            if (s.leftCount > 0) {
                lastL = s.left;
            }
            if (s.rightCount == 0) {
                lastR = Integer.MAX_VALUE;
            } else if (s.right > lastR || lastR == Integer.MAX_VALUE) {
                noteR++;
                doneR = false;
                earlyR = noteR >= 3;
            }
            if (s.rightCount > 0) {
                lastR = s.right;
            }
            if (side != 0 || s.key != 0) {
                continue;
            }
            if (s.rightCount > 0 && !doneR && noteR % 4 != 3 && s.right - rightHitX <= 7) {
                side = RIGHT;
                doneR = true;
            } else if (s.rightCount > 0 && !earlyR && s.right - rightHitX >= 20) {
                side = RIGHT;
                earlyR = true;
            } else if (s.leftCount > 0 && !doneL && noteL % 4 != 3 && leftHitX - s.left <= 2) {
                side = LEFT;
                doneL = true;
            }
            if (side != 0) {
                before = s;
                feel.screen.keyPressed(side);
            }
        }

        // the result: what the notes scored plus the best streak
        int residual = s.score - s.bestStreak + 2 * s.lost() - graded;
        if (side != 0) {                                    // a press still out when the dance ended
            judge(side, residual, before, s, false);
        } else {
            assertEquals("the result is the notes' score plus the best streak", 0, residual);
        }
        int score = s.score;
        assertTrue("no left hit", leftHits > 0);
        assertTrue("no right +1", rightOnes > 0);
        assertTrue("no right press that hit nothing", rightMisses > 0);
        assertTrue("no note let pass", s.lost() > 0);
        assertTrue(s.bestStreak > 0);
        assertTrue(score > 0);
        Emulator.send(feel, -5);                            // 3: the happiness
        Emulator.awaitSub(3, 5000);
        assertEquals(Math.max(happiness, 0) + score, GameCanvas.happiness, 8);   // 8: a minute's decay or two
        Emulator.go(feel, -5, 21);
        assertEquals(fullness + PnConfig.pnPlayFullness, GameCanvas.fullness, 8);
    }

    /**
     * Checks one graded press: a hit (hits went up by one) scores 5, 3 or 1, a press that hit nothing −2; and,
     * while the grade is still drawn (under 8 frames since the press, no lost note overwriting it), it is the
     * one drawn. Returns the grade; 0 for a key that came while a frame was reading the last one and was lost.
     */
    private static int judge(int side, int grade, Snap before, Snap after, boolean drawn) {
        String name = side == LEFT ? "left" : "right";
        int hit = after.hits - before.hits;
        if (hit == 0 && grade == 0) {
            return 0;
        }
        if (hit == 1) {
            assertTrue("a " + name + " hit scored " + grade, grade == 5 || grade == 3 || grade == 1);
        } else {
            assertEquals("hits after one " + name + " press", 0, hit);
            assertEquals("a " + name + " press that hit nothing", -2, grade);
        }
        int frames = (before.tick - after.tick + 600) % 600;    // animTick counts down once a frame
        if (drawn && frames <= 7 && after.lost() == before.lost()) {
            assertEquals("the " + name + " grade drawn", grade, shown(side == LEFT ? after.shownL : after.shownR));
        }
        return grade;
    }

    /** The delta drawGradeScore shows for a grade. */
    private static int shown(int g) {
        return g == 16 ? 5 : g == 32 ? 3 : g == 64 ? 1 : g == 128 ? -2 : 0;
    }

    /** The dance's fields at one moment between two frames. */
    private static final class Snap {
        int tick, sub, key, score, hits, beatsLeft, leftCount, rightCount, left, right, bestStreak, shownL, shownR;
        boolean leftPending, rightPending;

        /** Notes that went by unpressed: spawned, less those on screen and those hit. */
        int lost() {
            return BEATS - beatsLeft - leftCount - rightCount - hits;
        }
    }

    /** Reads the dance only while the frame thread sleeps between two frames. */
    private static final class Scene {
        private final BobScene dance;
        private final Thread frames;
        private final Field score, hits, beatsLeft, leftCount, rightCount, leftItemPos, rightItemPos, bestStreak,
                leftGrade, rightGrade, leftPending, rightPending;

        Scene(BobScene dance, Thread frames) throws Exception {
            this.dance = dance;
            this.frames = frames;
            score = field("score");
            hits = field("hits");
            beatsLeft = field("beatsLeft");
            leftCount = field("leftCount");
            rightCount = field("rightCount");
            leftItemPos = field("leftItemPos");
            rightItemPos = field("rightItemPos");
            bestStreak = field("bestStreak");
            leftGrade = field("leftGrade");
            rightGrade = field("rightGrade");
            leftPending = field("leftPending");
            rightPending = field("rightPending");
        }

        private static Field field(String name) throws Exception {
            Field f = BobScene.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        /** True while the frame thread sleeps in waitFrame: a frame's logic is done and the next not begun. */
        private boolean resting() {
            if (frames.getState() != Thread.State.TIMED_WAITING) {
                return false;
            }
            for (StackTraceElement e : frames.getStackTrace()) {
                if (e.getMethodName().equals("waitFrame")) {
                    return true;
                }
            }
            return false;
        }

        /** A read that no frame ran through: resting before and after, and animTick (stepped every frame) unchanged. */
        Snap snap() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                int tick = GameCanvas.animTick;
                if (resting()) {
                    Snap s = read(tick);
                    if (GameCanvas.animTick == tick && resting()) {
                        return s;
                    }
                }
                assertTrue("the frame loop has not come to waitFrame for 10 s (a frame that throws skips it)",
                        System.currentTimeMillis() < end);
                Thread.sleep(2);
            }
        }

        private Snap read(int tick) throws Exception {
            Snap s = new Snap();
            s.tick = tick;
            s.sub = GameCanvas.subState;
            s.key = GameCanvas.pendingKey;
            s.score = score.getInt(dance);
            s.hits = ((Number) hits.get(dance)).intValue();
            s.beatsLeft = ((Number) beatsLeft.get(dance)).intValue();
            s.leftCount = ((Number) leftCount.get(dance)).intValue();
            s.rightCount = ((Number) rightCount.get(dance)).intValue();
            s.left = ((short[]) leftItemPos.get(dance))[0];
            s.right = ((short[]) rightItemPos.get(dance))[0];
            s.bestStreak = ((Number) bestStreak.get(dance)).intValue();
            s.shownL = leftGrade.getInt(dance);
            s.shownR = rightGrade.getInt(dance);
            s.leftPending = leftPending.getBoolean(dance);
            s.rightPending = rightPending.getBoolean(dance);
            return s;
        }
    }
}
