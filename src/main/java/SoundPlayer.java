/*
 * Plays one MIDI resource at a time through MMAPI. play stops whatever this instance was playing,
 * opens the resource, realizes a player, sets its loop count and volume, and starts it. stop
 * closes the player and the stream. The playing and looping flags are static and shared by all
 * instances, while each instance owns its own player and stream. While disabled, play only stops.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer
{
    static final String[] noteSoundPaths = new String[]
    {
        "/snd/note0.mid", "/snd/note1.mid", "/snd/note2.mid", "/snd/note3.mid", "/snd/note4.mid", "/snd/note5.mid", "/snd/note6.mid", "/snd/note7.mid"
    };

    static final String[] voiceSoundPaths = new String[]
    {
        "/snd/yes.mid", "/snd/oh.mid", "/snd/comeon.mid", "/snd/whistle.mid"
    };

    static final String[] ungSoundPaths = new String[]
    {
        "/snd/ung0.mid", "/snd/ung1.mid", "/snd/ung2.mid", "/snd/ung3.mid"
    };

    static final int[] soundDelays = new int[]
    {
        300, 300, 300, 300
    };

    int soundIndex = 0;
    long startTime = 0L;
    Player player = null;
    InputStream stream = null;
    boolean enabled = true;

    static boolean playing = false;
    static boolean stopped = false;
    static boolean looping = false;

    static String currentPath;

    /**
     * Disabling stops the current sound at once. Enabling does not restart it.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;

        if (!this.enabled)
        {
            stop();
        }
    }

    public void enable()
    {
        setEnabled(true);
    }

    public synchronized void play(String path, boolean loop)
    {
        if (enabled)
        {
            stop();
            playing = true;
            looping = loop;
            currentPath = path;

            try
            {
                stream = GameCanvas.openResource(getClass(), currentPath);
                player = Manager.createPlayer(stream, "audio/midi");
                player.realize();

                if (looping)
                {
                    // A loop count of -1 repeats until the player is stopped.
                    player.setLoopCount(-1);
                }
                else
                {
                    player.setLoopCount(1);
                }

                ((VolumeControl) player.getControl("VolumeControl")).setLevel(50);
                player.start();
            }
            catch (Exception e)
            {
                // A failure while loading or starting is printed, and the sound is skipped.
                e.printStackTrace();
            }
        }
        else
        {
            stop();
        }

        // stopped is cleared whether or not a sound started.
        stopped = false;
    }

    public void stop()
    {
        try
        {
            if (player != null)
            {
                while (player.getState() == Player.STARTED)
                {
                    // Only a started player is stopped, and closing ends the loop.
                    player.stop();
                    player.close();
                }

                // A sound that has finished is no longer started, and is closed here.
                player.close();
            }

            if (stream != null)
            {
                stream.close();
            }

            playing = false;
            player = null;
            // Asks the VM to reclaim the released player before the next sound is created.
            System.gc();
            looping = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
