// Stand-in for com.google.android.gms.maps.Projection (Google Maps for Android): works out, with
// the Web Mercator projection of 256 dp tiles, which part of the world the camera of a map of the
// MapView's size shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_DP = 256;
    static final float MAX_ZOOM = 21;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = TILE_DP * density * Math.pow(2, camera.zoom);
        double halfLng = width / 2.0 / worldPx * 360;
        double halfMercY = height / 2.0 / worldPx * 2 * Math.PI;
        double centreY = mercatorY(camera.target.latitude);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitudeOf(centreY - halfMercY), camera.target.longitude - halfLng),
                new LatLng(latitudeOf(centreY + halfMercY), camera.target.longitude + halfLng)));
    }
}
