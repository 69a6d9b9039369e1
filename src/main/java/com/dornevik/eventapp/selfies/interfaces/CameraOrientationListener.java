package com.dornevik.eventapp.selfies.interfaces;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, rounded to 0, 90, 180 or 270 degrees, so a photo can be rotated
 * to the orientation it was taken in.
 */
public class CameraOrientationListener extends OrientationEventListener {
    private int currentNormalizedOrientation;
    private int rememberedNormalOrientation;

    public CameraOrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != ORIENTATION_UNKNOWN) {
            currentNormalizedOrientation = normalize(orientation);
        }
    }

    /**
     * Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90, 350 gives 0.
     */
    private static int normalize(int degrees) {
        return ((degrees + 45) / 90 * 90) % 360;
    }

    /**
     * Keeps the current orientation, e.g. at the moment a picture is taken.
     */
    public void rememberOrientation() {
        rememberedNormalOrientation = currentNormalizedOrientation;
    }

    public int getRememberedNormalOrientation() {
        return rememberedNormalOrientation;
    }
}
