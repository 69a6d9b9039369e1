package nl.jalnedex.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Paired Bluetooth devices.
 */
public class BluetoothDeviceUtils {
    private static final BluetoothDeviceUtils instance = new BluetoothDeviceUtils();

    public static BluetoothDeviceUtils getInstance() {
        return instance;
    }

    /**
     * True when the device has a Bluetooth adapter.
     */
    public static boolean isBluetoothMethodSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Adds the name and address of each paired device, at the same index in both lists.
     */
    public void populateDeviceLists(List<String> names, List<String> addresses) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            names.add(device.getName());
            addresses.add(device.getAddress());
        }
    }
}
