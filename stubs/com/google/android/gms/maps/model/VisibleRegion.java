// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Maps for Android): the part
// of the world the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
