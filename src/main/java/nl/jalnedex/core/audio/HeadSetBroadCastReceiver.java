package nl.jalnedex.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.jalnedex.core.BaseApplication;

/**
 * Registered for ACTION_HEADSET_PLUG while a workout screen is shown; the audio coach routes its
 * clips by the stored state.
 */
public class HeadSetBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "state" is 1 when plugged in, 0 when unplugged.
        BaseApplication.getBaseApp().setHeadsetIsPluggedIn(intent.getIntExtra("state", 0) == 1);
    }
}
