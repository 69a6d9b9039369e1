package nl.jalnedex.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

/**
 * A Polar WearLink heart rate sensor on classic Bluetooth, paired beforehand; its address is kept
 * in the settings. It streams frames of: 0xFE, frame length, 0xFF minus that length, sequence
 * number, status, heart rate, then R-R intervals.
 */
public class PolarSensorManager extends SensorManager {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int MIN_FRAME_LENGTH = 6;

    private final BaseApplication mApp;
    private final BluetoothAdapter mAdapter;
    private volatile BluetoothSocket mSocket;
    private volatile boolean mDestroyed;
    private volatile Sensor.SensorDataSet mSensorDataSet;

    public PolarSensorManager(BaseApplication app, Context context) {
        super();
        mApp = app;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public Sensor.SensorDataSet getSensorDataSet() {
        return mSensorDataSet;
    }

    @Override
    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Without a stored address the paired devices are searched for a Polar sensor first.
     */
    @Override
    protected void setupChannel() {
        if (mApp.getSettings().getBluetoothSensorAddress() == null) {
            PolarAutoDiscoverer.autoDiscoverPolarDevice(mApp);
        }
        final String address = mApp.getSettings().getBluetoothSensorAddress();
        if (address == null) {
            setSensorState(Sensor.SensorState.DISCONNECTED);
            return;
        }
        setSensorState(Sensor.SensorState.CONNECTING);
        mDestroyed = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readFrom(address);
            }
        }).start();
    }

    private void readFrom(String address) {
        BluetoothSocket socket = null;
        try {
            socket = mAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            synchronized (this) {
                if (mDestroyed) {
                    socket.close();
                    return;
                }
                mSocket = socket;
            }
            mAdapter.cancelDiscovery();
            socket.connect();
            setSensorState(Sensor.SensorState.CONNECTED);

            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            while ((read = in.read(buffer, length, buffer.length - length)) > 0) {
                length = consumeFrames(buffer, length + read);
            }
        } catch (IOException e) {
            Timber.w(e, "Polar sensor connection lost");
        }
        // A socket closed by onDestroy leaves the state to shutdown.
        if (socket == mSocket) {
            setSensorState(Sensor.SensorState.DISCONNECTED);
        }
    }

    /**
     * Publishes the heart rate of every complete frame at the start of the buffer and returns the
     * length left; bytes that do not start a valid frame are skipped.
     */
    private int consumeFrames(byte[] buffer, int length) {
        int start = 0;
        while (length - start >= MIN_FRAME_LENGTH) {
            int frameLength = buffer[start + 1] & 0xFF;
            boolean isFrame = (buffer[start] & 0xFF) == 0xFE
                    && (buffer[start + 2] & 0xFF) == 0xFF - frameLength
                    && frameLength >= MIN_FRAME_LENGTH;
            if (!isFrame) {
                start++;
                continue;
            }
            if (length - start < frameLength) {
                break;
            }
            int heartRate = buffer[start + 5] & 0xFF;
            mSensorDataSet = Sensor.SensorDataSet.newBuilder()
                    .setCreationTime(System.currentTimeMillis())
                    .setHeartRate(Sensor.SensorData.newBuilder().setValue(heartRate).setState(Sensor.SensorState.SENDING))
                    .build();
            setSensorState(Sensor.SensorState.SENDING);
            start += frameLength;
        }
        System.arraycopy(buffer, start, buffer, 0, length - start);
        return length - start;
    }

    @Override
    protected void onDestroy() {
        BluetoothSocket socket;
        synchronized (this) {
            mDestroyed = true;
            socket = mSocket;
            mSocket = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Timber.w(e);
            }
        }
    }
}
