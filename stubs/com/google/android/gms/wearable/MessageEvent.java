// Stand-in for com.google.android.gms.wearable.MessageEvent (Play services Wear OS): a message from
// the watch, handed to WearableListenerService.onMessageReceived.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
