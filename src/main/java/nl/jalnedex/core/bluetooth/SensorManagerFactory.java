/*
 * Returns null when a resource flag turns sensors off or Bluetooth support is missing; otherwise
 * builds a Bluetooth Smart manager if settings ask for "bluetooth_smart" on API 18 or later, else
 * a Polar manager.
 */
package nl.jalnedex.core.bluetooth;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;

public class SensorManagerFactory {
	public static SensorManager getSensorManager(BaseApplication application, Context context) {
		final Context appContext = context.getApplicationContext();

		if (!(appContext.getResources().getBoolean(R.bool.bluetooth_sensors_enabled))) {
			return null;
		}

		if (!BluetoothDeviceUtils.isBluetoothMethodSupported()) {
			Log.i("JalneDex", "Nothing to do, BT support: " + BluetoothDeviceUtils.isBluetoothMethodSupported());
			return null;
		}

		String sensorType = application.getSettings().getSensorType();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sensorType.equals("bluetooth_smart")) {
			return new BluetoothSmartSensorManager(application, appContext);
		}

		// Also reached when "bluetooth_smart" is chosen on a device below API 18.
		return new PolarSensorManager(application, appContext);
	}
}
