/*
 * Drives one connection through a fixed chain of GATT callbacks. connect starts it, and
 * onConnectionStateChange starts service discovery once the link is up. onServicesDiscovered finds
 * the UART service, keeps the RX characteristic for send, and enables TX notifications by writing
 * TX's configuration descriptor; onDescriptorWrite then reports the device ready. The
 * userDisconnected flag is set by disconnect and cleared by connect, so the disconnected callback
 * can tell a requested disconnect from a link loss. gatt, rxCharacteristic and connectionState are
 * shared between the public methods and the callbacks.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * One GATT link to a device with the UART service: bytes are written to the RX characteristic and
 * notifications of the TX characteristic are passed to the listener.
 */
public class BluetoothConnection {

	private static final UUID UART_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID UART_RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID UART_TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it is what makes the peer start sending TX notifications.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private ExtendedDeviceListener listener;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic rxCharacteristic;
	/**
	 * Written by the public methods (CONNECTING, DISCONNECTING) and by the GATT callback, which
	 * stores whatever newState it gets, so after any drop it reads STATE_DISCONNECTED.
	 */
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
	private boolean userDisconnected;

	public BluetoothConnection(Context context) {
		this.context = context;
	}

	public void setListener(ExtendedDeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * setListener must be called first: the listener is used without a null check here and in
	 * every callback.
	 */
	public void connect(BluetoothDevice device) {
		userDisconnected = false;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		listener.onDeviceConnecting(device);
		// autoConnect is false, so this is a direct attempt; progress arrives through
		// gattCallback, not through the returned object.
		gatt = device.connectGatt(context, false, gattCallback);
	}

	public void send(byte[] data) {
		// rxCharacteristic stays null until services are discovered, so data sent before then is
		// dropped, not queued.
		if (gatt == null || rxCharacteristic == null) {
			return;
		}
		rxCharacteristic.setValue(data);
		gatt.writeCharacteristic(rxCharacteristic);
	}

	public void disconnect() {
		if (gatt == null) {
			return;
		}
		// Set before disconnect() so the STATE_DISCONNECTED callback reports onDeviceDisconnected
		// instead of a link loss.
		userDisconnected = true;
		connectionState = BluetoothProfile.STATE_DISCONNECTING;
		listener.onDeviceDisconnecting(gatt.getDevice());
		gatt.disconnect();
	}

	public int getConnectionState() {
		return connectionState;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			connectionState = newState;
			BluetoothDevice device = g.getDevice();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				listener.onDeviceConnected(device);
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				rxCharacteristic = null;
				g.close();
				// The field is cleared only when the closed link is the current one, so a late
				// callback from an earlier link cannot null out a newer gatt.
				if (g == gatt) {
					gatt = null;
				}
				if (userDisconnected) {
					listener.onDeviceDisconnected(device);
				} else {
					// A drop that the app did not ask for is a link loss.
					listener.onLinklossOccur(device);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothDevice device = g.getDevice();
			if (status != BluetoothGatt.GATT_SUCCESS) {
				listener.onError(device, "Service discovery failed", status);
				return;
			}
			BluetoothGattService service = g.getService(UART_SERVICE_UUID);
			if (service == null) {
				listener.onDeviceNotSupported(device);
				return;
			}
			rxCharacteristic = service.getCharacteristic(UART_RX_UUID);
			BluetoothGattCharacteristic tx = service.getCharacteristic(UART_TX_UUID);
			if (rxCharacteristic == null || tx == null) {
				listener.onDeviceNotSupported(device);
				return;
			}
			listener.onServicesDiscovered(device, false);
			// setCharacteristicNotification only enables local delivery; the descriptor write
			// tells the peer, and readiness is then reported from onDescriptorWrite. Without the
			// descriptor the device is reported ready at once.
			g.setCharacteristicNotification(tx, true);
			BluetoothGattDescriptor descriptor = tx.getDescriptor(CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(descriptor);
			} else {
				listener.onDeviceReady(device);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// The only descriptor this class writes is the TX configuration one, so this runs once
			// per connection.
			listener.onDeviceReady(g.getDevice());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			// Echoes the bytes just written to RX, decoded with the platform default charset; a
			// null value is reported as an empty string.
			listener.onDataSent(g.getDevice(), value == null ? "" : new String(value));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			listener.onDataReceivedBytes(g.getDevice(), value);
			listener.onDataReceivedString(g.getDevice(), new String(value));
		}
	};
}
