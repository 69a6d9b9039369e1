package nl.jalnedex.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import nl.jalnedex.core.BaseApplication;

@SuppressLint("NewApi")
public class BluetoothSmartSensorManager extends SensorManager {
	public final static UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public final static UUID CYCLING_CADENCE_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	public final static UUID RUNNING_CADENCE_SERVICE = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
	public final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public final static UUID CYCLING_CADENCE_MEASUREMENT = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");
	public final static UUID RUNNING_CADENCE_MEASUREMENT = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BaseApplication mApp = null;
	private BluetoothAdapter _bluetoothAdapter;
	protected BluetoothGatt _bluetoothGatt;
	private Context _context;
	private boolean _isConnecting;
	private boolean _isScanning;
	/**
	 * new Handler() binds to the looper of the thread that builds this object, so construction
	 * must happen on a thread with a Looper.
	 */
	private Handler mHandler = new Handler();
	private int mCurrentCadence = 0;
	private CadenceCounter mCadenceCounter = new CadenceCounter();
	private Sensor.SensorDataSet _sensorDataSet = null;

	/**
	 * Devices names on this list will be skipped right-away, used to skip
	 * devices that didn't work out
	 */
	public ArrayList<String> _skipList = new ArrayList<String>();

	/**
	 * Descriptor writes waiting to be sent; only one GATT write may be pending at a time.
	 */
	private final ArrayList<BluetoothGattDescriptor> _pendingDescriptorWrites = new ArrayList<BluetoothGattDescriptor>();

	/**
	 * Called for each bluetooth LE device found during a scan. The first
	 * usable device found is connected to.
	 */
	private BluetoothAdapter.LeScanCallback _leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			// Devices are skipped by name, so every device sharing a skipped name is ignored.
			if (_skipList.contains(device.getName())) {
				Log.d("BluetoothSmartSensorManager", "Skipping LE device: " + device.getName() + ".");
				return;
			}

			// The first named device clears _isScanning, so later callbacks from the same scan
			// take the else branch. Unnamed devices are never connected to.
			if (_isScanning && device.getName() != null) {

				// Stop scanning so no second device gets connected.
				Log.d("BluetoothSmartSensorManager", "Found LE device: " + device + " (" + device.getName() + ")");

				// Set before the scan stops so isConnecting() stays true between scan end and the
				// connection callback.
				_isConnecting = true;
				_bluetoothAdapter.stopLeScan(_leScanCallback);
				cancelScan();

				// Device found, connect to it on the main thread.
				Handler handler = new Handler(_context.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {

						if (!_isConnecting) {
							return;
						}
						// Call connectGatt from UI thread.
						_bluetoothGatt = device.connectGatt(_context, false, _gattCallback);
					}
				});

			} else {

				Log.d("BluetoothSmartSensorManager", "Found LE device: " + device.getName()
						+ " but skipping for now to prevent duplicate connections.");
			}
		}
	};

	/**
	 * Stops the scanner when the scan times out.
	 */
	private final Runnable _cancelScanOnTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Only a pending connect is downgraded; this runnable is removed once a connection is
			// made.
			if (getSensorState() == Sensor.SensorState.CONNECTING) {
				setSensorState(Sensor.SensorState.DISCONNECTED);
			}
			cancelScan();
			_bluetoothAdapter.stopLeScan(_leScanCallback);
			Log.d("BluetoothSmartSensorManager", "Timeout for LE bluetooth devices scan.");
		}
	};

	/**
	 * Callback when action happens on Bluetooth device.
	 */
	private final BluetoothGattCallback _gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			handleGattUpdate(characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (_pendingDescriptorWrites) {
				_pendingDescriptorWrites.remove(descriptor);
				if (!_pendingDescriptorWrites.isEmpty()) {
					gatt.writeDescriptor(_pendingDescriptorWrites.get(0));
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handleGattUpdate(characteristic);
			} else
				Log.i("BluetoothSmartSensorManager", "GATT data received: " + status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any connection state change ends the connecting phase, whatever the new state.
			_isConnecting = false;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				setSensorState(Sensor.SensorState.CONNECTED);
				Log.i("BluetoothSmartSensorManager", "Connected to GATT server, attempting to start service discovery.");

				// Remove _cancelScanOnTimeoutRunnable because devices are
				// connected.
				mHandler.removeCallbacks(_cancelScanOnTimeoutRunnable);

				// A write still queued from an earlier link never gets its callback.
				synchronized (_pendingDescriptorWrites) {
					_pendingDescriptorWrites.clear();
				}
				_bluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				setSensorState(Sensor.SensorState.DISCONNECTED);
				Log.i("BluetoothSmartSensorManager", "Disconnected from GATT server.");
			} else {

				Log.i("BluetoothSmartSensorManager", "Unknonw GATT server state, restarting adapter now.");
				restartAdapter();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("BluetoothSmartSensorManager", "GATT is discoverd.");

				// Subscribe to heart rate and cadence notifications.
				boolean foundHeartRate = false;
				boolean foundCadence = false;
				for (BluetoothGattService service : _bluetoothGatt.getServices()) {
					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
						if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
							Log.i("BluetoothSmartSensorManager", "GATT HR found!");
							subscribeToCharacteristic(characteristic);
							foundHeartRate = true;
						}
						if (CYCLING_CADENCE_MEASUREMENT.equals(characteristic.getUuid())) {
							Log.i("BluetoothSmartSensorManager", "GATT Cycling Cadence found!");
							subscribeToCharacteristic(characteristic);
							foundCadence = true;
						}
						if (RUNNING_CADENCE_MEASUREMENT.equals(characteristic.getUuid())) {
							Log.i("BluetoothSmartSensorManager", "GATT Running Cadence found!");
							subscribeToCharacteristic(characteristic);
							foundCadence = true;
						}
					}
				}

				if (!foundHeartRate && !foundCadence) {

					// Remember that this device did not work out, so we don't
					// reconnect to it in the future.
					String name = _bluetoothGatt.getDevice().getName();
					// The name is kept for the life of this manager; the list is never cleared.
					_skipList.add(name);

					// Searching again.
					Log.d("BluetoothSmartSensorManager", "Scanning is now back ON.");
					_isScanning = true;

					Log.i("BluetoothSmartSensorManager", "Ignoring device: " + _bluetoothGatt.getDevice().getName());
					_bluetoothGatt.close();
					_bluetoothGatt = null;
					scanLeDevice(true);
					return;
				}
			} else {
				Log.w("BluetoothSmartSensorManager", "onServicesDiscovered received: " + status);
				restartAdapter();
			}
		}
	};

	/**
	 * Rounded time in seconds of the last crank event, 0 when not yet
	 * initialized.
	 */
	private int mLastCrankEventTimeInS = 0;
	/**
	 * Crank revolution count of the last crank event.
	 */
	private int mLastCrankRevolutions = 0;

	/**
	 * Time at which the last crank event was received.
	 */
	private Date mLastCrankEventTime = null;

	/**
	 * Listens to bluetooth adapter state changes.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					cancelScan();
					Log.i("BluetoothSmartSensorManager", "Bluetooth off");
					// The restart flag set by restartAdapter() is used once the adapter is fully
					// off: enable it, then clear the flag. If the adapter was already off when the
					// restart was asked for, the flag waits for the next STATE_OFF.
					if (_requestingBluetoothRestart) {
						Log.i("BluetoothSmartSensorManager", "Requesting bluetooth restart now");
						_bluetoothAdapter.enable();
						_requestingBluetoothRestart = false;
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.i("BluetoothSmartSensorManager", "Turning Bluetooth off...");
					break;
				case BluetoothAdapter.STATE_ON:
					Log.i("BluetoothSmartSensorManager", "Bluetooth on");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					Log.i("BluetoothSmartSensorManager", "Turning Bluetooth on...");
					break;
				}
			}
		}
	};

	/**
	 * Set while the adapter is being disabled so it is enabled again once it
	 * is off.
	 */
	private boolean _requestingBluetoothRestart;

	public BluetoothSmartSensorManager(BaseApplication app, Context mContext) {
		super();

		_context = mContext;
		mApp = app;

		// Check if is enabled.
		_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!isEnabled()) {
			Log.d("BluetoothSmartSensorManager", "Sensor is disabled");
		}
	}

	/**
	 * Marks scanning as stopped.
	 */
	private void cancelScan() {
		Log.d("BluetoothSmartSensorManager", "Scanning is now OFF.");
		_isScanning = false;
	}

	/**
	 * Parses heart rate and cadence measurements from an updated
	 * characteristic.
	 */
	private void handleGattUpdate(BluetoothGattCharacteristic characteristic) {

		//
		// Heart
		//
		if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
			int offset = 1;

			// The 0x01 test is made on the flags byte at offset 0 of the value; it
			// chooses a 16-bit or 8-bit read at offset 1.
			int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			int format = -1;
			if ((flag & 0x01) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
			}

			int heartRate = characteristic.getIntValue(format, offset);
			Log.d("BluetoothSmartSensorManager", "Received heart rate: " + heartRate);

			Sensor.SensorData.Builder heartRateBuilder = Sensor.SensorData.newBuilder().setValue(heartRate)
					.setState(Sensor.SensorState.SENDING);

			// Each heart-rate update replaces the whole data set with one holding only the heart
			// rate, so any earlier running cadence in it is dropped.
			Sensor.SensorDataSet.Builder sensorDataSetBuilder = Sensor.SensorDataSet.newBuilder()
					.setCreationTime(System.currentTimeMillis()).setHeartRate(heartRateBuilder);

			_sensorDataSet = sensorDataSetBuilder.build();
		}
		
		//
		// Cycling Cadance
		//
		if (CYCLING_CADENCE_MEASUREMENT.equals(characteristic.getUuid())) {

			// Reads the flags byte at offset 0.
			int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);

			Log.d("BluetoothSmartSensorManager", "getIntValue flag: " + flag );

			// flag bits to be used
			// bit 0:   wheel revolutions present
			// bit 1:   crank revolutions present
			boolean bWheelFlag = ((flag & 0x01 ) != 0);
			boolean bCranksFlag = (((flag >> 1) & 0x01) != 0);
			int offset = 0;	// this is the data offset used in the array moving bytes around

			// Offsets: with wheel and crank data, revolutions are at 7 and event time at 9; with
			// crank data only, they are at 1 and 3.
			if (bWheelFlag)
				offset += 6;	// skip the wheel revolution data
			if (bCranksFlag)
				offset += 1;	// skip the flag byte

			Log.d("BluetoothSmartSensorManager", "Received cadance: wheel? " + bWheelFlag + "; crank? " + bCranksFlag);
			if (bCranksFlag) {
				
				int cranksRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,offset);

				offset+=2;
				// Time of the last crank event, in 1/1024 of a second.
				int crankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,offset);
				
				// Example: 5120 ticks / 1024 = 5.0 s, rounded to 5. The UINT16 tick counter wraps
				// after about 64 s.
				double newCrankEventTime = crankEventTime/1024.0;
				int thisCrankEventTimeInS = (int) Math.round(newCrankEventTime);

				// A counter wrap makes time or revolutions smaller than last time, which falls to
				// the reset branch. A rounded time of 0 (under 512 ticks) counts as not
				// initialized and also resets.
				if (mLastCrankEventTimeInS != 0 && thisCrankEventTimeInS >= mLastCrankEventTimeInS
						&& cranksRevolutions >= mLastCrankRevolutions) {

					// Whole seconds to milliseconds, e.g. 5 s becomes 5000.
					double normalizedCrankEventTotalTimeInMs = (thisCrankEventTimeInS * 1000);
					
					// Cycling cadence is exposed only through getCadence(); it never goes into the
					// sensor data set.
					mCurrentCadence = mCadenceCounter.getEventsPerMinute(cranksRevolutions, (int)normalizedCrankEventTotalTimeInMs);
					
					Log.d("BluetoothSmartSensorManager", "Current cadence = " + mCurrentCadence);
					Log.d("BluetoothSmartSensorManager", "lastCrankEventTimeInS: " + thisCrankEventTimeInS);
										
					mLastCrankEventTimeInS = thisCrankEventTimeInS;
					mLastCrankRevolutions = cranksRevolutions;
					mLastCrankEventTime = new Date();
					
				// Not initialized yet or values older than the previous ones: start counting again.
				} else {
					mLastCrankEventTimeInS = thisCrankEventTimeInS;
					mLastCrankRevolutions = cranksRevolutions;
					mLastCrankEventTime = new Date();
					mCadenceCounter = new CadenceCounter();
					mCurrentCadence = 0;
					
					Log.d("BluetoothSmartSensorManager", "Cadance crank init: t=" + thisCrankEventTimeInS + "s; spins=" + cranksRevolutions);
				}
			}
		}
		
		
		//
		// Running Cadance:
		//
		if (RUNNING_CADENCE_MEASUREMENT.equals(characteristic.getUuid())) {

			int flag = characteristic.getProperties();
			// The value at offset 1 is read but not used; the cadence is at offset 3.
			int speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);

			int cadence = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
			Log.d("Bluetooth", "Received cadance (running): " + cadence);

			// Like heart rate, this replaces the whole data set, so it holds only the running
			// cadence.
			Sensor.SensorDataSet.Builder sensorDataSetBuilder = Sensor.SensorDataSet.newBuilder()
					.setCreationTime(System.currentTimeMillis())
					.setCadence(Sensor.SensorData.newBuilder().setValue(cadence));

			_sensorDataSet = sensorDataSetBuilder.build();
		}
	}

	/**
	 * Forces bluetooth adapter to restart after a error.
	 */
	private void restartAdapter() {
		cancelScan();
		// Set before disable() so the STATE_OFF broadcast finds it.
		_requestingBluetoothRestart = true;
		if (_bluetoothAdapter != null) {
			if (_bluetoothAdapter.isEnabled()) {
				_bluetoothAdapter.disable();
			}
		}
	}

	/**
	 * OS level scanning. When a bluetooth device is in range bluetooth smart
	 * sensors manager will try to connect to that device.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			Log.d("BluetoothSmartSensorManager", "Scanning is now ON.");
			_isScanning = true;

			// Begin listening to system bluetooth state changes.
			IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The receiver is registered on every start of a scan; onDestroy unregisters it once.
			_context.registerReceiver(mReceiver, intentFilter);

			setSensorState(Sensor.SensorState.CONNECTING);

			// Let scan run for max 35 seconds.
			mHandler.postDelayed(_cancelScanOnTimeoutRunnable, 35 * 1000);

			_bluetoothAdapter.startLeScan(_leScanCallback);
			Log.d("BluetoothSmartSensorManager", "Scanning for LE bluetooth devices now...");
		} else {
			setSensorState(Sensor.SensorState.DISCONNECTED);
			cancelScan();
			_bluetoothAdapter.stopLeScan(_leScanCallback);
			Log.d("BluetoothSmartSensorManager", "Stopped LE bluetooth devices scan.");
		}

	}

	/**
	 * Enables notifications for the given characteristic.
	 */
	private void subscribeToCharacteristic(BluetoothGattCharacteristic characteristic) {

		// Subscribe to callbacks for when this characteristic is updated.
		boolean response = _bluetoothGatt.setCharacteristicNotification(characteristic, true);
		Log.i("BluetoothSmartSensorManager", "GATT notification created: " + response);

		// Enable this characteristic.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		synchronized (_pendingDescriptorWrites) {
			_pendingDescriptorWrites.add(descriptor);
			if (_pendingDescriptorWrites.size() == 1) {
				response = _bluetoothGatt.writeDescriptor(descriptor);
				Log.i("BluetoothSmartSensorManager", "GATT descriptor written: " + response);
			}
		}
	}

    public int getCadence() {
        return mCurrentCadence;
    }

	@Override
	public Sensor.SensorDataSet getSensorDataSet() {
		return this._sensorDataSet;
	}

	@Override
	public boolean isConnecting() {
		return _isScanning || _isConnecting;
	}

	@Override
	public boolean isEnabled() {
		// getDefaultAdapter() returns null on hardware without Bluetooth, so this also reports
		// disabled there.
		return _bluetoothAdapter != null && _bluetoothAdapter.isEnabled();
	}

	@Override
	public void onDestroy() {
		Log.d("BluetoothSmartSensorManager", "Disconnection Bluetooth Smart (and unregistering receiver.");
		// unregisterReceiver throws if the receiver was never registered, e.g. when no scan was
		// started; that exception is ignored.
		try {
			_context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		cancelScan();
		_isConnecting = false;
		mHandler.removeCallbacks(_cancelScanOnTimeoutRunnable);
		if (_bluetoothAdapter != null) {
			_bluetoothAdapter.stopLeScan(_leScanCallback);
		}
		if (_bluetoothGatt == null) {
			return;
		}
		_bluetoothGatt.close();
		// Cleared after close() so a second onDestroy returns early.
		_bluetoothGatt = null;
	}

	@Override
	protected void setupChannel() {
		scanLeDevice(true);
	}
}
