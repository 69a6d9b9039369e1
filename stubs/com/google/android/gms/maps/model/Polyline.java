// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps for Android): a line the app
// put on a GoogleMap stand-in, copied from its options; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;

    /** Made by GoogleMap.addPolyline; map is the map's list of lines, which holds it until removed. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
    }

    public void remove() {
        map.remove(this);
    }

    /** A copy: changing it changes the line only once it is passed to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }
}
