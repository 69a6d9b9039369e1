/*
 * Requests and abandons transient audio focus that lets other apps lower their volume while the
 * coach speaks. A static counter allows only one request at a time: duck does nothing while the
 * count is 1 or more, and unduck always abandons focus for the last listener and lowers the count.
 */
package nl.jalnedex.core.audio;

import android.media.AudioManager;
import android.util.Log;

public class AudioDuckHelper
{
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private static int duckStackSize = 0;

    public static void duck(AudioManager audioManager, int streamType)
    {
        if (duckStackSize >= 1)
        {
            Log.i("Audiocoach", "Cannot duck ducker (stack:" + duckStackSize + ")");
            return;
        }

        duckStackSize++;

        // The listener ignores focus changes. It is kept in a field so that unduck can pass the
        // same object to abandonAudioFocus.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
        {
            @Override
            public void onAudioFocusChange(int focusChange)
            {
            }
        };
        Log.i("Audiocoach", "Duck! (stack:" + duckStackSize + ")");
        audioManager.requestAudioFocus(audioFocusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    public static void unduck(AudioManager audioManager)
    {
        audioManager.abandonAudioFocus(audioFocusListener);
        Log.i("Audiocoach", "Unducked! (stack:" + duckStackSize + ")");

        duckStackSize--;
    }
}
