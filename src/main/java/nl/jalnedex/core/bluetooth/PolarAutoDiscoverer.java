package nl.jalnedex.core.bluetooth;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;

import timber.log.Timber;

/**
 * Matches paired device names to store a Polar sensor address in the settings.
 */
public class PolarAutoDiscoverer {
	/**
	 * Looks for paired Polar devices and stores the address of a found one
	 * as the bluetooth sensor in the settings.
	 */
	public static String autoDiscoverPolarDevice(BaseApplication app){
		List<String> bluetoothDeviceNames = new ArrayList<String>();
		List<String> bluetoothDeviceAddresses = new ArrayList<String>();		
		
		BluetoothDeviceUtils.getInstance().populateDeviceLists(
				bluetoothDeviceNames, bluetoothDeviceAddresses
		);

		for (int i = 0; i < bluetoothDeviceNames.size(); i++) {
			Timber.d(bluetoothDeviceAddresses.get(i)+": "+bluetoothDeviceNames.get(i));

			// Case-insensitive exact name match. If several devices match, each overwrites the
			// setting, so the last one wins.
			if ("polar iwl".equalsIgnoreCase(bluetoothDeviceNames.get(i))) {
				Timber.d("Found a Polar device at address: " + bluetoothDeviceAddresses.get(i) + " (" +
						bluetoothDeviceNames.get(i) + ")");
	            
	            app.getSettings().setBluetoothSensor(bluetoothDeviceAddresses.get(i));
			}
		}

		// Always returns null; a found address goes only to the settings.
		return null;
	}
}
