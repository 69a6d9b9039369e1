package nl.jalnedex.core.sensors.stepcounters;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

/**
 * Counts the steps of a run with the phone's step counter sensor, from start() to stop(). Devices
 * without the sensor count nothing.
 */
public class StepCounterManager implements SensorEventListener {
    private final BaseApplication mApp;
    /**
     * The sensor reports steps since boot; the first reading of a run is the baseline.
     */
    private float mStepsAtStart = -1;
    private int mSteps = 0;

    public StepCounterManager(BaseApplication app) {
        mApp = app;
    }

    private SensorManager getSensorManager() {
        return (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        mStepsAtStart = -1;
        mSteps = 0;
        SensorManager sensorManager = getSensorManager();
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        SensorManager sensorManager = getSensorManager();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mStepsAtStart < 0) {
            mStepsAtStart = event.values[0];
        }
        mSteps = (int) (event.values[0] - mStepsAtStart);
        Timber.v("Steps: %d", mSteps);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
