/*
 * Checks that the game's resources load: text lines and files through ResourceReader, int tables,
 * song byte data, image packs through ImageLoader, PNGs through Image.createImage and MIDI sounds
 * by their header. Before each pack load the test sets the GameCanvas statics that pick the pack
 * (bodyIndex, animCount) and clears dialogCode, so one failed load cannot hide behind another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Every resource path the code names (string-built names expanded over their index ranges), loaded
 * through the game's own loaders. Feel is started first: ResourceReader opens files through
 * GameCanvas.openResource, which gives nothing until the splash has ended, and ImageLoader needs the
 * game's canvas.
 */
public class ResourcesTest {
    @Test
    public void everyNamedResourceLoads() throws Exception {
        Feel feel = Emulator.start();
        ResourceReader reader = GameCanvas.textLoader;
        ImageLoader images = feel.screen.imageLoader;

        for (int line = 0; line <= 21; line++) {
            assertText("/txt/stringdata " + line, reader.readLine("/txt/stringdata", line));
        }
        for (int line = 0; line < 12; line++) {        // adult forms, bodyIndex 5..16
            assertText("/txt/feel_character " + line, reader.readLine("/txt/feel_character", line));
        }
        String[] texts = {"help_first", "help_desc", "helpin_bob", "helpin_clear", "helpin_bath", "helpin_cure",
            "helpin_anger", "helpin_maze", "helpin_song", "helpin_dance", "helpin_flower", "helpin_picture",
            "helpin_collection", "helpin_option"};
        for (String name : texts) {
            assertTrue("/txt/" + name, reader.loadText("/txt/" + name).length() >= 2);
        }
        // {file, lines its caller's array holds, lines read from it}
        Object[][] lists = {{"feel_desc", 12, 12}, {"talk_refuse_0", 35, 35}, {"talk_refuse_1", 35, 35},
            {"talk_refuse_2", 35, 35}, {"talk_ai_0", 25, 25}, {"talk_ai_1", 25, 25}, {"talk_ai_2", 25, 25},
            {"talk_common", 86, 85}, {"bob_mouth", 24, 24}, {"bob_ask", 21, 21}};
        for (Object[] list : lists) {
            // The array is sized by the second column, but only as many lines as the third column
            // are checked; for talk_common that is 86 slots and 85 checks, so the last slot may
            // stay null without failing.
            String[] lines = new String[(Integer) list[1]];
            reader.loadLines(lines, "/txt/" + list[0]);
            for (int i = 0; i < (Integer) list[2]; i++) {
                assertText("/txt/" + list[0] + " " + i, lines[i]);
            }
        }
        for (int form = 0; form <= 16; form++) {
            // Ten slots are read into, but the loop below checks only the first eight.
            int[] values = new int[10];
            reader.loadInts(values, "/txt/feel_pn_data_" + form);
            for (int i = 0; i < 8; i++) {              // the eight values PnConfig uses; missing or unparsable stay 0
                assertTrue("/txt/feel_pn_data_" + form + " value " + i, values[i] != 0);
            }
        }

        GameCanvas.loadTables();                        // /dat/sincos and the nine shape tables, as startup reads them
        for (int song = 0; song <= 9; song++) {
            byte[] notes = reader.readBytes("/dat/song_" + song);
            assertTrue("/dat/song_" + song, notes.length > 0);
            // Every byte must lie in 0..7; a note of 8 or a negative byte fails with the song and
            // note in the message.
            for (byte note : notes) {
                assertTrue("/dat/song_" + song + " note " + note, note >= 0 && note < 8);
            }
        }

        // the .dat image packs; a missing or unreadable pack sets dialog code 50
        for (int form = 0; form <= 16; form++) {        // feel1..17, with the growth stage that form has
            GameCanvas.bodyIndex = (byte) form;
            // Form 0 gets stage 0, forms 1 to 4 stage 1 and forms 5 to 16 stage 2; for example
            // form 3 sets animCount 1 and is reported as feel4.dat.
            GameCanvas.animCount = (byte) (form == 0 ? 0 : form < 5 ? 1 : 2);
            loadPack(images, 0, "/img/feel/feel" + (form + 1) + ".dat");
        }
        for (int stage = 0; stage <= 2; stage++) {
            GameCanvas.animCount = (byte) stage;
            // Group 1 is loaded three times, and only animCount changes, so the stage picks which
            // food pack is checked.
            loadPack(images, 1, "/img/food/food" + (stage + 1) + ".dat");
        }
        int[] packs = {6, 7, 9, 11, 13, 15, 16, 18, 19, 20, 21, 22, 23, 24};
        for (int group : packs) {
            // Here the group number serves only as the failure message.
            loadPack(images, group, "group " + group);
        }

        List<String> pngs = new ArrayList<String>();
        for (String name : new String[] {"slogan", "monternet", "logo", "bbox50"}) {
            pngs.add("/logo/" + name + ".png");
        }
        for (String name : new String[] {"main", "play", "etc"}) {
            pngs.add("/img/menu/if_" + name + "menuL.png");
            pngs.add("/img/menu/if_" + name + "menuS.png");
        }
        pngs.add("/img/logo/logo_l.png");
        pngs.add("/img/help/help_ask.png");
        for (int i = 1; i <= 41; i++) {                 // if_com 18-20, 32, 38 and 39 are loaded nowhere
            // Of indexes 1 to 41 the six skipped ones leave 35 paths, each formatted by padNumber.
            if ((i < 18 || i > 20) && i != 32 && i != 38 && i != 39) {
                pngs.add("/img/menu/if_com/if_com_" + ImageLoader.padNumber(i) + ".png");
            }
        }
        for (int i = 1; i <= 11; i++) {
            pngs.add("/img/title/title_" + i + ".png");
        }
        for (int i = 1; i <= 3; i++) {
            pngs.add("/img/egg/egg_" + i + ".png");
            pngs.add("/img/change/if_change_" + i + ".png");
            // The helpask names are zero-based, so i = 1 adds helpask_0.png.
            pngs.add("/img/help/helpask_" + (i - 1) + ".png");
        }
        for (int i = 6; i <= 17; i++) {
            pngs.add("/img/collection/c" + i + ".png");
        }
        for (String path : pngs) {
            assertNotNull(path, Image.createImage(path));
        }

        List<String> sounds = new ArrayList<String>();
        for (String name : ("bgm_title bgm_play bgm_etc bgm_maze bgm_sleep bgm_die bgm_msg dancebeat logo cursor"
                + " enter common feelgood feelnormal feelbad feelnag feelcry feelsneer leafdown ridicule hit poke"
                + " syringe clearexcretion").split(" ")) {
            sounds.add("/snd/" + name + ".mid");
        }
        // The note, voice and other SoundPlayer path arrays go through the same header check as
        // the named MIDI files.
        sounds.addAll(java.util.Arrays.asList(SoundPlayer.noteSoundPaths));
        sounds.addAll(java.util.Arrays.asList(SoundPlayer.voiceSoundPaths));
        sounds.addAll(java.util.Arrays.asList(SoundPlayer.ungSoundPaths));
        for (String path : sounds) {
            // The first four bytes, read one char per byte, must spell the Standard MIDI File
            // header "MThd"; a file shorter than four bytes makes the String constructor throw,
            // which fails the test too.
            assertEquals(path, "MThd", new String(reader.readBytes(path), 0, 4, "ISO-8859-1"));
        }
    }

    private static void assertText(String what, String text) {
        // A null line fails with the path as the message; a line of only whitespace fails as
        // empty.
        assertNotNull(what, text);
        assertTrue(what + " is empty", text.trim().length() > 0);
    }

    private static void loadPack(ImageLoader images, int group, String what) {
        // Clearing dialogCode first keeps a code set by an earlier load from failing this one; any
        // non-zero code after the load fails with the pack's name.
        GameCanvas.dialogCode = 0;
        images.loadImages((byte) group);
        assertEquals(what, 0, GameCanvas.dialogCode);
    }
}
