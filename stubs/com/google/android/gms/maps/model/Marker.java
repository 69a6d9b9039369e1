// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps for Android): a marker the app
// put on a GoogleMap stand-in. It copies the options it was added with (they are often reused) and
// keeps later changes; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private String title;
    // transient: the library's Marker keeps its state in the map, so app models that hold a Marker
    // (EventRacesModel.PointOfInterestSummary) stay readable by Gson; the icon's Bitmap is not.
    private transient BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; map is the map's list of markers, which holds it until removed. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
