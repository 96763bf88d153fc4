package app.bluetooth;

import android.content.Context;

/**
 * Static entry points for connecting to a Bluetooth LE device
 * and exchanging data with it.
 *
 */
public class BluetoothBridge {
	
    /**
     * Establishes a bluetooth connection to the device
     * @param context A context
     * @param connectCallback Called when a connection was established or it was already open (connection reused)
     * @param disconnectCallback Stored, but not called by the manager
     * @param lostCallback Called when a non manual disconnection occurs (connection to device was lost)
     * @param reconnectCallback Called when connection was restablished again (after a non manual disconnection)
     * @param receiveCallback Called when data is received from the device
     * @return false if Bluetooth is disabled, otherwise true
     */
	public static boolean connect(Context context, DataCallback connectCallback,
			DataCallback disconnectCallback, DataCallback lostCallback,
			DataCallback reconnectCallback, DataCallback receiveCallback) {
		// All callbacks are kept in static fields of BluetoothManager, so a later call replaces
		// those of an earlier one, even when the open connection is reused.
		return BluetoothManager.connect(context, connectCallback, disconnectCallback, lostCallback,
				reconnectCallback, receiveCallback);
	}
	
    /**
     * Disconnects from the device and stops reconnecting
     */
	public static void disconnect() {
		// Throws if connect never created a connection, because the manager dereferences it
		// without a check.
		BluetoothManager.disconnect();
	}
	
    /**
     * Sends data to the device
     * @param data Byte array that contains the data.
     * @return always true
     */
	public static boolean send(byte[] data) {
		// Not safe before connect has run: the connection field is null until then.
		return BluetoothManager.sendBytes(data);
	}
	
	/**
	 * Callback for device events
	 *
	 */
	public interface DataCallback {

		/**
		 * Event method
		 * @param params Bool/Success flags
		 * @param bytes Byte data
		 * @param integers Integer data
		 * @param floats Float data
		 */
		public void onData(boolean[] params, byte[] bytes,
				int[] integers, float[] floats);
	}
}
