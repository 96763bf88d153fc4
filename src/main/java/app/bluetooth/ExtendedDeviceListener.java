/*
 * Adds data events to DeviceListener for sent strings, received strings and received bytes;
 * BluetoothManager forwards only received bytes to its data callback.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Device callbacks extended with data events.
 */
public abstract interface ExtendedDeviceListener
  extends DeviceListener
{
  public abstract void onDataSent(BluetoothDevice paramBluetoothDevice, String paramString);
  
  public abstract void onDataReceivedString(BluetoothDevice paramBluetoothDevice, String paramString);
  
  public abstract void onDataReceivedBytes(BluetoothDevice paramBluetoothDevice, byte[] paramArrayOfByte);
}
