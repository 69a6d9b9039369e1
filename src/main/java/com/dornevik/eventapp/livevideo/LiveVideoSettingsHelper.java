/*
 * Reads and writes the live video audio preference in a private shared preferences file; audio
 * counts as on until a value has been stored.
 */
package com.dornevik.eventapp.livevideo;

import android.content.Context;

public class LiveVideoSettingsHelper {

    public static boolean getAudioOn(Context context) {
        return context.getSharedPreferences("live_video_settings", Context.MODE_PRIVATE).getBoolean("audio_key", true);
    }

    public static void setAudioOn(Context context, boolean audioOn) {
        context.getSharedPreferences("live_video_settings", Context.MODE_PRIVATE).edit().putBoolean("audio_key", audioOn).apply();
    }
}
