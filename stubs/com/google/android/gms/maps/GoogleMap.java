// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps for Android, not served at an
// android.support version). Nothing is drawn: the map keeps what the app puts on it (markers,
// lines, polygons), its camera and its listeners, so a run can read what a screen set.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // A new map is zoomed fully out.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean myLocationEnabled;
    private boolean idlePending;

    /**
     * Public only in this stub, so a run can fire them itself; the map never calls the click
     * listeners, whereas the real map calls them on user taps.
     */
    public OnMarkerClickListener onMarkerClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnMapClickListener onMapClickListener;
    public OnCameraIdleListener onCameraIdleListener;
    public OnMyLocationChangeListener onMyLocationChangeListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Returns nothing in this stub, unlike the real map, which returns a Polygon; only the options
     * are kept.
     */
    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /** Removes every marker, line and polygon. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    /**
     * The real GoogleMap has no such getter; each one here gives a copy, so changing the returned
     * list leaves the map's own list alone.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<PolygonOptions> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.move.from(cameraPosition, view.getResources().getDisplayMetrics().density);
        cameraMoved(null);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The camera is at its end point at once; the callback and the idle listener follow on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.move.from(cameraPosition, view.getResources().getDisplayMetrics().density);
        cameraMoved(callback);
    }

    private void cameraMoved(CancelableCallback callback) {
        if (callback != null) {
            // Only onFinish is ever posted in this stub; the real map calls onCancel when another
            // camera change or stopAnimation interrupts the animation.
            mainThread.post(callback::onFinish);
        }
        if (!idlePending) {
            idlePending = true;
            mainThread.post(() -> {
                idlePending = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Map padding only moves drawn controls and the logo; nothing is drawn here. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /** False when the style is not a JSON array. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Throws SecurityException when enabling without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The device's last known GPS location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        // Stored but never called in this stub; the real map calls it whenever the my-location fix
        // changes.
        onMyLocationChangeListener = listener;
    }
}
