// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps for Android): keeps
// the bitmap or drawable resource id an icon was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable id given to fromResource, or 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }
}
