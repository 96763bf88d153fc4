/*
 * Declares an empty class with no fields or methods.
 */
package app.bluetooth;

public class BluetoothDefaults {
}
