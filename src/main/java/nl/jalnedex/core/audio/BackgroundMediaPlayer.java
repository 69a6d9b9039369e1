/*
 * Plays a coaching message made of several MP3 assets as one temporary combined file, ducking
 * other audio while it plays. playInBackground decides by priority and recency whether a new
 * message may interrupt. If it may, it starts a thread that takes the singleton under the class
 * lock and calls play. getInstance releases the previous player and deletes its temp file before
 * returning the same instance. play combines the clips, prepares a MediaPlayer, requests ducking,
 * uses the speakerphone when no headset is attached, and starts playback. On completion,
 * stopPlaying releases the player, unducks, restores routing and deletes the temp file.
 */
package nl.jalnedex.core.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

public class BackgroundMediaPlayer
{
    /**
     * Created once and reused afterwards. Its audioManager comes from the context passed on that
     * first call.
     */
    private static BackgroundMediaPlayer _instance;

    private AudioManager audioManager;

    /**
     * This flag, lastStartTime and currentPriority are static and shared by every caller of
     * playInBackground; resetState clears all three.
     */
    private static boolean isPlaying = false;

    private MediaPlayer player;

    private FileInputStream fileStream;

    private static Calendar lastStartTime;

    private static int currentPriority = 0;

    private String fileName;

    private Context context;

    private void duckSound()
    {
        AudioDuckHelper.duck(audioManager, getStreamType());
    }

    public static synchronized BackgroundMediaPlayer getInstance(Context context)
    {
        if (_instance != null)
        {
            _instance.release();
            if (_instance.fileName != null)
            {
                Mp3Combiner.clearTempFile(_instance.context, _instance.fileName);
                _instance.fileName = null;
            }
        }
        else
        {
            _instance = new BackgroundMediaPlayer();
            _instance.audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }

        return _instance;
    }

    private int getStreamType()
    {
        // Always returns STREAM_MUSIC, with or without a headset attached.
        isHeadSetAttached();
        return AudioManager.STREAM_MUSIC;
    }

    private boolean isHeadSetAttached()
    {
        // context is set only in play, so this can run only after play has been called at least
        // once.
        return ((BaseApplication) context.getApplicationContext()).isHeadsetPluggedIn();
    }

    private void playCurrent()
    {
        if (player == null)
        {
            Log.w("Audiocoach", "Mediaplayer niet gevonden!");
            return;
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                stopPlaying();
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.e("Audiocoach", "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
                // Returning false makes MediaPlayer call the completion listener too, so
                // stopPlaying still runs after an error.
                return false;
            }
        });

        Log.i("Audiocoach", "Playing sound with prio " + currentPriority + ".");
        player.start();
    }

    public static void playInBackground(final BaseApplication application, final Context ctx, final String[] mp3s, int priority)
    {
        boolean isAnythingPlaying = isPlaying;
        boolean priorityIsAsImportant = priority >= currentPriority;

        Calendar fiftySecondsAgo = Calendar.getInstance();
        fiftySecondsAgo.add(Calendar.SECOND, -50);
        // A new message plays if nothing is playing, if its priority is at least the current one,
        // or if the last accepted message started more than 50 s ago. Example: while a priority 5
        // message plays, a priority 3 message 20 s later is skipped, but one 60 s later plays.
        boolean lastCoachedMoreThan50SecondsAgo = lastStartTime == null || lastStartTime.before(fiftySecondsAgo);
        if (!isAnythingPlaying || priorityIsAsImportant || lastCoachedMoreThan50SecondsAgo)
        {
            // These are set before the thread runs, so a call that follows at once already
            // compares against this message.
            currentPriority = priority;
            lastStartTime = Calendar.getInstance();

            new Thread()
            {
                public void run()
                {
                    // getInstance releases any previous playback first
                    try {
                        // This takes the same lock as the synchronized getInstance, so two threads
                        // cannot release and play the shared instance at the same time.
                        synchronized (BackgroundMediaPlayer.class)
                        {
                            BackgroundMediaPlayer
                                    .getInstance(ctx)
                                    .play(ctx, mp3s);
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
            }.start();

        } else {
            Timber.d("Prio " + priority + " is lower than current " + currentPriority + ", so skipping.");
        }
    }

    private void prepareMediaPlayer()
    {
        player = new MediaPlayer();

        // fileName must already have been set by play.
        File f = new File(fileName);

        if (!f.exists())
        {
            Log.i("Audiocoach", "Combined sound file NOT FOUND");
            return;
        }

        try
        {
            Log.i("Audiocoach", "Headset: " + isHeadSetAttached());

            fileStream = new FileInputStream(f);
            player.setDataSource(fileStream.getFD());

            player.setAudioStreamType(getStreamType());
            player.setVolume(audioManager.getStreamMaxVolume(getStreamType()),
                    audioManager.getStreamMaxVolume(getStreamType()));

            player.prepare();
        }
        catch (IllegalArgumentException e)
        {
            Log.e("Audiocoach", e.getMessage(), e);
        }
        catch (IllegalStateException e)
        {
            Log.e("Audiocoach", e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e("Audiocoach", e.getMessage(), e);
        }
        catch (Exception e)
        {
            Log.e("Audiocoach", e.getMessage(), e);
        }
    }

    private void releaseFileStream()
    {
        if (fileStream != null)
        {
            try
            {
                fileStream.close();
            }
            catch (IOException e)
            {
                Log.e("Audiocoach", e.getMessage(), e);
            }

            fileStream = null;
        }
    }

    private void releaseMediaPlayer()
    {
        if (player != null)
        {
            // Stops the player if needed, then closes the stream, resets and releases it. Any
            // error from reset or release is ignored, so player is always set back to null.
            if (player.isPlaying())
                player.stop();

            releaseFileStream();

            try
            {
                player.reset();
                player.release();
            }
            catch (Throwable t)
            {
            }

            player = null;
        }
    }

    public static void resetState()
    {
        isPlaying = false;
        lastStartTime = null;
        currentPriority = 0;
    }

    private void stopPlaying()
    {
        isPlaying = false;
        release();
        unduckSound();

        // Audio mode is reset to normal only when a headset is attached, while the speakerphone is
        // turned off in both cases.
        if (isHeadSetAttached())
        {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        audioManager.setSpeakerphoneOn(false);

        if (fileName != null) {
            Mp3Combiner.clearTempFile(context, fileName);
            fileName = null;
        }
    }

    private void unduckSound()
    {
        AudioDuckHelper.unduck(audioManager);
    }

    public void play(Context context, String[] soundFiles)
    {
        this.context = context;
        fileName = Mp3Combiner.combine(context, soundFiles);
        // null means no clip could be opened or writing failed. In that case nothing is prepared
        // and no ducking is requested.
        if (fileName == null) {
            return;
        }

        prepareMediaPlayer();

        duckSound();

        if (isHeadSetAttached())
        {
            audioManager.setSpeakerphoneOn(false);
        }
        else
        {
            audioManager.setSpeakerphoneOn(true);
        }

        try {
            // isPlaying is set before start so that playInBackground treats the message as
            // playing. If start throws, stopPlaying undoes the ducking and routing.
            isPlaying = true;
            playCurrent();
        } catch (Exception ex) {
            stopPlaying();
        }
    }

    /**
     * Does not unduck or delete the temp file; stopPlaying does both, and getInstance deletes the
     * file.
     */
    public void release()
    {
        releaseMediaPlayer();
        releaseFileStream();
        isPlaying = false;
    }
}
