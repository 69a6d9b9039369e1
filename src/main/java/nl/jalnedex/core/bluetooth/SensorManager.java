package nl.jalnedex.core.bluetooth;

/**
 * An external heart rate or cadence sensor. onStartTrack opens the channel; shutdown closes it and
 * returns the state to NONE.
 */
public abstract class SensorManager {
    private volatile Sensor.SensorState sensorState = Sensor.SensorState.NONE;

    public abstract Sensor.SensorDataSet getSensorDataSet();

    public abstract boolean isEnabled();

    protected abstract void setupChannel();

    protected abstract void onDestroy();

    public Sensor.SensorState getSensorState() {
        return sensorState;
    }

    protected void setSensorState(Sensor.SensorState sensorState) {
        this.sensorState = sensorState;
    }

    public boolean isConnecting() {
        return sensorState == Sensor.SensorState.CONNECTING;
    }

    public boolean isConnected() {
        return sensorState == Sensor.SensorState.CONNECTED || sensorState == Sensor.SensorState.SENDING;
    }

    public void onStartTrack() {
        setupChannel();
    }

    public void shutdown() {
        onDestroy();
        setSensorState(Sensor.SensorState.NONE);
    }
}
