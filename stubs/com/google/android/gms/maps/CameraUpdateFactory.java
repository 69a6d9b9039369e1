// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps for Android).
// newLatLngZoom and newLatLngBounds serve the app's MapUtil (tryMoveCamera, tryMoveCameraToBounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, density) -> cameraPosition);
    }

    /** Moves the centre and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, density) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, density) -> new CameraPosition(latLng, zoom));
    }

    /** Centres on the bounds at the highest zoom that fits them in width x height pixels less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, density) -> {
            double worldX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double worldY = (Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double tile = Projection.TILE_DP * density;
            double scale = Math.min((width - 2 * padding) / (tile * worldX), (height - 2 * padding) / (tile * worldY));
            float zoom = (float) Math.max(0, Math.min(Projection.MAX_ZOOM, Math.log(scale) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
