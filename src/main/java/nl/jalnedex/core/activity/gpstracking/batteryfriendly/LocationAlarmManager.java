/*
 * Saves battery by waking the device on a repeating alarm and switching location updates on only
 * until one fix arrives. startListening registers a broadcast receiver for the alarm intent,
 * schedules the alarm and adds itself as a listener on the application's location manager. Each
 * alarm broadcast makes the receiver ask that manager to start listening again. The first location
 * change or signal then stops the manager, so updates run in short bursts between alarms.
 * stopListening cancels the alarm, removes the receiver and stops the manager.
 */
package nl.jalnedex.core.activity.gpstracking.batteryfriendly;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.interfaces.LocationUpdateListener;

public class LocationAlarmManager implements LocationUpdateListener {

    private BaseApplication mApp = BaseApplication.getBaseApp();

    private static final String TAG = "LocationAlarmManager";
    private static final String INTENT_FILTER = "nl.jalnedex.locationalarm";

    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private ContextWrapper mOwner;
    /**
     * Set by startListening and cleared by stopListening; it guards against unregistering the
     * receiver twice.
     */
    private boolean mListening;

    /**
     * Runs on each alarm broadcast; the null check skips the wake-up while the application has no
     * location manager.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received intent " + intent.toString());

            if (mApp.getLocationManager() != null) {
                mApp.getLocationManager().tryStartListening(mOwner);
            }
        }
    };

    public LocationAlarmManager(ContextWrapper owner) {
        alarmManager = (AlarmManager)(owner.getSystemService( Context.ALARM_SERVICE ));
        // The alarm and the receiver are matched only by the action string in this intent.
        pendingIntent = PendingIntent.getBroadcast(owner, 0, new Intent(INTENT_FILTER), 0);
        mOwner = owner;
    }

    private void processLocation(Location location) {
        // One fix per wake-up is enough; the location itself is not used here.
        mApp.getLocationManager().stopListening();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Location changed.");
        processLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Provider disabled: " + provider );
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Provider enabled: " + provider );
    }

    @Override
    public void onSignalReceived(Location location) {
        Log.i(TAG, "Signal received.");
        processLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG, "Status changed: " + status);
    }

    public void startListening(Context context) {
        Log.i(TAG, "start listener");

        // The receiver must be registered before the alarm is set, because the first alarm fires
        // at once with a start time of now.
        context.registerReceiver(receiver, new IntentFilter(INTENT_FILTER));
        mListening = true;
        // Wake up every 15 minutes
        alarmManager.setRepeating (
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime(),
            900000L,
            pendingIntent);

        // Added as a listener only after the alarm is set, so the first fix after the immediate
        // alarm stops listening again.
        mApp.getLocationManager().addListener(this);
    }

    /**
     * Does nothing unless startListening ran, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void stopListening() {
        if (!mListening) {
            return;
        }
        mListening = false;
        Log.i(TAG, "stop listener");
        alarmManager.cancel(pendingIntent);
        mOwner.unregisterReceiver(receiver);
        mApp.getLocationManager().stopListening();
    }
}
