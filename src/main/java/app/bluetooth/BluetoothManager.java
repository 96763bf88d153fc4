/*
 * Keeps one process-wide Bluetooth LE session in static state. connect stores the caller's
 * callbacks, creates a BluetoothConnection with deviceListener and calls startScan, whose scan
 * callback connects to the first device that advertises SERVICE_UUID. The listener turns
 * connection events into those callbacks: readiness becomes connect or reconnect, received bytes
 * go to dataCallback, and link loss calls lostCallback and starts a fresh scan while autoReconnect
 * holds. disconnect clears autoReconnect so pending retries and link-loss handling stop. connect
 * must run before sendBytes, writeBytes or disconnect, since they use adapter and connection.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.BluetoothBridge.DataCallback;

import java.util.UUID;

/**
 * This Class Manage the behaviours of the Bluetooth service
 * 
 *
 */
public class BluetoothManager {

	static final String TAG = "SAuxi";

	static DataCallback connectCallback;
	static DataCallback disconnectCallback;
	static DataCallback lostCallback;
	static DataCallback reconnectCallback;
	static DataCallback dataCallback;

	private static BluetoothAdapter adapter;
	/**
	 * Set on link loss and cleared by connect; it makes onDeviceReady call reconnectCallback
	 * instead of connectCallback.
	 */
	private static boolean reconnecting;
	private static BluetoothConnection connection;
	private static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	/**
	 * True from connect until disconnect; it gates the Bluetooth-off retry loop in startScan and
	 * the rescan after link loss.
	 */
	private static boolean autoReconnect;

	static boolean debugEnabled = false;

	private static BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice bluetoothDevice, int rssi,
				byte[] scanRecord) {

			// Stops scanning at the first result, so each scan connects at most one device.
			adapter.stopLeScan(scanCallback);
			String scannedName = bluetoothDevice.getName();
			log(scannedName + " was discovered!");
			connection.connect(bluetoothDevice);
		}
	};

	private static ExtendedDeviceListener deviceListener = new ExtendedDeviceListener() {
		@Override
		public void onServicesDiscovered(BluetoothDevice device,
				boolean optionalServicesFound) {
			log("onServicesDiscovered");
		}

		@Override
		public void onDeviceDisconnected(BluetoothDevice device) {
			log("onDeviceDisconnected");
		}

		@Override
		public void onDeviceNotSupported(BluetoothDevice device) {
			log("onDeviceNotSupported");
		}

		@Override
		public void onDeviceConnecting(BluetoothDevice device) {
			log("onDeviceConnecting");
		}

		@Override
		public void onDeviceDisconnecting(BluetoothDevice device) {
			log("onDeviceDisconnecting");
		}

		@Override
		public void onBonded(BluetoothDevice device) {
			log("onBonded");
		}

		@Override
		public void onDeviceConnected(BluetoothDevice device) {
			log("onDeviceConnected");
		}

		@Override
		public void onBondingRequired(BluetoothDevice device) {
			log("onBondingRequired");
		}

		@Override
		public void onLinklossOccur(BluetoothDevice device) {
			log("onLinklossOccur");

			log("onDeviceDisconnected");
			// With autoReconnect false, as after disconnect, the connection is dropped and no
			// rescan starts.
			if (autoReconnect) {
				boolean[] param = new boolean[1];
				// param[0] is true when the link loss came with Bluetooth being switched off.
				param[0] = adapter.isEnabled() != true;
				lostCallback.onData(param, null, null, null);
				reconnecting = true;
				BluetoothManager.startScan();
			} else {
				connection = null;
				log("Manual cut off, no more attempt");
			}
		}

		@Override
		public void onDeviceReady(BluetoothDevice device) {
			log("onDeviceReady");

			if (reconnecting) {
				reconnectCallback.onData(null, null, null, null);
			} else {
				connectCallback.onData(null, null, null, null);
			}
		}

		@Override
		public void onDataSent(BluetoothDevice device, String data) {
			log("onDataSent");
		}

		@Override
		public void onBatteryValueReceived(BluetoothDevice device, int value) {
			log("onBatteryValueReceived");
		}

		@Override
		public void onError(BluetoothDevice device, String message, int errorCode) {
			log("onError");
		}

		@Override
		public void onDataReceivedString(BluetoothDevice device, String data) {
			log("onDataReceived(String)");
		}

		@Override
		public void onDataReceivedBytes(BluetoothDevice device, byte[] data) {
			log("onDataReceived(byte)");
			// Received bytes go out as the bytes argument; the other arrays are null.
			BluetoothManager.dataCallback.onData(null, data, null, null);
		}

		@Override
		public boolean shouldReconnect(BluetoothDevice device) {
			// Reconnection is handled here through onLinklossOccur and startScan.
			return false;
		}
	};

	/**
	 * Forwards to the connection and returns true whatever happens; writeBytes does the same.
	 */
	public static boolean sendBytes(byte[] bytes) {
		connection.send(bytes);
		return true;
	}

	public static void disconnect() {
		// Cleared first so that the retry Runnable in startScan and onLinklossOccur stop trying
		// again.
		autoReconnect = false;
		adapter.stopLeScan(scanCallback);
		connection.disconnect();
	}

	public static void startScan() {
		if (adapter.isEnabled() != true) {
			// Retry once per second until Bluetooth is enabled
			final Runnable callback = new Runnable() {
				@Override
				public void run() {
					if (!autoReconnect) {
						return;
					}
					BluetoothManager.startScan();
				}
			};
			// The no-argument Handler binds to the calling thread's Looper, so startScan must run
			// on a thread that has one.
			Handler handler = new Handler();
			handler.postDelayed(callback, 1000);
			return;
		}
		// The scan reports only devices that advertise SERVICE_UUID.
		UUID[] serviceUUID = { SERVICE_UUID };
		adapter.startLeScan(serviceUUID, scanCallback);
	}

	public static boolean connect(Context context, DataCallback connectCb,
			DataCallback disconnectCb, DataCallback lostCb, DataCallback reconnectCb,
			DataCallback dataCb) {

		// Bluetooth must be enabled
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			return false;
		}

		// Set all callbacks
		connectCallback = connectCb;
		disconnectCallback = disconnectCb;
		lostCallback = lostCb;
		reconnectCallback = reconnectCb;
		dataCallback = dataCb;

		// Reuses an existing connection in state 2 instead of creating another; the new callbacks
		// are already stored and autoReconnect keeps its value.
		if ((connection != null) && (connection.getConnectionState() == 2)) {
			// Connection already open
			BluetoothManager.connectCallback.onData(null, null, null, null);
			return true;
		}

		// A fresh session starts with reconnecting false, so the first onDeviceReady calls
		// connectCallback.
		autoReconnect = true;
		reconnecting = false;
		connection = new BluetoothConnection(context);
		connection.setListener(deviceListener);

		startScan();

		return true;
	}

	public static boolean writeBytes(byte[] bytes) {
		connection.send(bytes);

		return true;
	}

	/**
	 * Logs a message
	 * @param message Message to log
	 */
	public static void log(String message) {
		if (debugEnabled) {
			Log.d(TAG, message);
		}
	}
}
