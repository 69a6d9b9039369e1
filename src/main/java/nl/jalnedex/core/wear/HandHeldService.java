/*
 * Connects the EventBus on the handheld side with the wearable connection that the ServiceBase
 * parent holds. The service registers on the bus for as long as it lives and posts
 * WearEnabledEvent true on create and false on destroy, which switches HandHeldWrapper's sending
 * on and off. Outgoing activity data is turned into a DataMap and written on path "/tijdmeten" on
 * its own thread. Outgoing text messages go out on "/messages". Incoming messages on "/messages"
 * are posted back to the bus, and heart-rate messages are parsed to floats.
 */
package nl.jalnedex.core.wear;

import android.content.Intent;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import nl.jalnedex.core.interfaces.events.WearActivityDataEvent;
import nl.jalnedex.core.interfaces.events.WearActivityHeartrateEvent;
import nl.jalnedex.core.interfaces.events.WearEnabledEvent;
import nl.jalnedex.core.interfaces.events.WearMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class HandHeldService extends ServiceBase {

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.d("OnCreate called");

        // Registration comes before the enabled event is posted, so this service already receives
        // the data events that follow it.
        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new WearEnabledEvent(true));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.d("OnDestroy called");
        EventBus.getDefault().unregister(this);

        EventBus.getDefault().post(new WearEnabledEvent(false));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills it, which posts the
        // enabled event again.
        return START_STICKY;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
    }

    @Subscribe
    public void onEvent(WearActivityDataEvent event) {
        sendActivityDataToWearable(getDataMapFromEvent(event));
    }

    @Subscribe
    public void onEvent(WearMessageEvent event) {
        // Only messages flagged for other devices are sent. Inbound messages are reposted with the
        // flag false, so they never come back out here in a loop.
        if (event.Message != null && event.SendToOtherDevices) {
            sendMessage(event.Message, "/messages");
        }
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        // The bytes are decoded with the platform's default charset.
        String message = new String(event.getData());
        Timber.d("MessageReceived " + message);

        if (event.getPath().equals("/messages")) {
            EventBus.getDefault().post(new WearMessageEvent(message, false));
        }
        else if (event.getPath().equals("messageContainingHeartRateValue")) {
            // Float.parseFloat throws NumberFormatException on text that is not a number.
            EventBus.getDefault().post(new WearActivityHeartrateEvent(Float.parseFloat(message)));
        }
    }

    public void sendActivityDataToWearable(DataMap mapToSend) {
        // With no mNodeId the data is dropped without notice.
        if (mNodeId != null) {
            // Each send gets a new thread because the data-layer write blocks while it waits for
            // its result.
            Thread t = new SendToDataLayerThread("/tijdmeten", mapToSend, mGoogleApiClient);
            t.start();
        }
    }

    /**
     * The wearable reads these values by key, so renaming a key changes what it finds under that
     * key.
     */
    private DataMap getDataMapFromEvent(WearActivityDataEvent event) {
        DataMap map = new DataMap();
        map.putLong("RunningTime", event.RunningTime);
        map.putString("Speed", event.Speed);
        map.putString("SpeedUnit", event.SpeedUnit);
        map.putString("Distance", event.Distance);
        map.putString("DistanceUnit", event.DistanceUnit);
        map.putInt("State", event.State);
        map.putInt("PausedState", event.PausedState);
        map.putInt("HeartRate", event.HeartRate);
        map.putLong("intervalProgress", event.IntervalProgress);
        map.putInt("intervalProgressMax", event.IntervalProgressMax);
        map.putString("intervalBigText", event.IntervalBigCounterText);
        map.putString("intervalSubText", event.IntervalSmallCounterSubText);
        map.putString("oefeningOfIntervalText", event.IntervalOfOefeningText);
        return map;
    }
}
