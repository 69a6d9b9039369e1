// Stand-in for com.google.android.gms.wearable.WearableListenerService (Play services Wear OS): a
// plain Service; messages and data changes reach it by calling onMessageReceived / onDataChanged.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    /** No Play services process binds here. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
