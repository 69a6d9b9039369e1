package com.dornevik.eventapp.util;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import timber.log.Timber;

public class MapUtil {

    /**
     * Centres the map on a position at a zoom level. Does nothing without a map view, e.g. when
     * the fragment's view is gone.
     */
    public static void tryMoveCamera(MapView mapView, final LatLng latLng, final int zoom, final boolean animate) {
        if (mapView == null) {
            return;
        }

        mapView.getMapAsync(googleMap -> {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        });
    }

    /**
     * Fits the bounds into a map of the given size in pixels. A map that cannot move there yet is
     * left where it is and the failure is logged.
     */
    public static void tryMoveCameraToBounds(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Length of the diagonal of the bounds in metres: how much ground the map shows.
     */
    public static float getMeasuredDistance(LatLngBounds bounds) {
        float[] results = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude, results);
        return results[0];
    }
}
