// Stand-in for com.google.android.gms.wearable.DataEventBuffer (Play services Wear OS): the data
// items changed on the watch, handed to WearableListenerService.onDataChanged. The app reads none.
package com.google.android.gms.wearable;

public class DataEventBuffer {
}
