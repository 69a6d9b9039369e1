// Stand-in for com.google.android.gms.wearable.Node (Play services Wear OS): a connected device.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
