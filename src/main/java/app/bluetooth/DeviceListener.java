/*
 * Declares the lifecycle events a listener receives about a BluetoothDevice, from connecting and
 * bonding through readiness, link loss, battery values and errors, plus shouldReconnect, a query
 * the implementer answers. BluetoothManager implements it through ExtendedDeviceListener, reacting
 * to link loss and readiness and only logging the rest; its shouldReconnect answers false.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks for Bluetooth device connection events.
 */
public abstract interface DeviceListener
{

	public abstract void onServicesDiscovered(BluetoothDevice paramBluetoothDevice, boolean paramBoolean);

	public abstract void onDeviceDisconnected(BluetoothDevice paramBluetoothDevice);

	public abstract void onDeviceNotSupported(BluetoothDevice paramBluetoothDevice);

	public abstract void onDeviceConnecting(BluetoothDevice paramBluetoothDevice);

	public abstract void onDeviceDisconnecting(BluetoothDevice paramBluetoothDevice);

	public abstract void onBonded(BluetoothDevice paramBluetoothDevice);

	public abstract void onDeviceConnected(BluetoothDevice paramBluetoothDevice);

	public abstract void onBondingRequired(BluetoothDevice paramBluetoothDevice);

	public abstract void onLinklossOccur(BluetoothDevice paramBluetoothDevice);

	public abstract void onDeviceReady(BluetoothDevice paramBluetoothDevice);

	public abstract void onBatteryValueReceived(BluetoothDevice paramBluetoothDevice, int paramInt);

	public abstract void onError(BluetoothDevice paramBluetoothDevice, String paramString, int paramInt);

	public abstract boolean shouldReconnect(BluetoothDevice paramBluetoothDevice);
}
