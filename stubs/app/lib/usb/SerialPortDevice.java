/*
 * Stand-in for the app's USB serial driver (app.lib.usb, shaped like felHR85's UsbSerial library,
 * which Maven Central does not serve), over Android's USB host API: only the calls the app makes.
 * It builds CDC-ACM ports; a chip of the supported-id table (app.flags.DisplayOptions, the PL2303
 * ids) needs a port class of its own, which this stand-in does not have, so create() answers null.
 */
package app.lib.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import app.flags.DisplayOptions;

/**
 * A serial port on a USB device, opened over an already permitted connection. The port is read
 * synchronously with read(byte[], int).
 */
public abstract class SerialPortDevice {
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;
    public static final int STOP_BITS_1 = 1;
    public static final int STOP_BITS_2 = 2;
    public static final int STOP_BITS_15 = 3;
    public static final int FLOW_CONTROL_OFF = 0;

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;
    protected SerialPortInterface.ConnectionCallback connectionCallback;
    protected SerialPortInterface.ErrorCallback errorCallback;

    protected SerialPortDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /**
     * Whether the device is a serial port the driver knows: a chip of the id table, or CDC-ACM.
     */
    public static boolean isSupported(UsbDevice device) {
        return DisplayOptions.isFlagSet(device.getVendorId(), device.getProductId())
                || CdcSerialPortDevice.isCdcDevice(device);
    }

    /**
     * The port for the device, or null when the device is not supported or not opened.
     */
    public static SerialPortDevice create(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        if (CdcSerialPortDevice.isCdcDevice(device)) {
            return new CdcSerialPortDevice(device, connection);
        }
        return null;
    }

    public abstract boolean open();

    /**
     * Reads what the device sent within timeout milliseconds into buffer.
     *
     * @return the number of bytes read, or a negative number when nothing came
     */
    public abstract int read(byte[] buffer, int timeout);

    public abstract void write(byte[] data);

    public abstract void setBaudRate(int baudRate);

    public abstract void setDataBits(int dataBits);

    public abstract void setStopBits(int stopBits);

    public abstract void setParity(int parity);

    public abstract void setFlowControl(int flowControl);

    /**
     * Lowers the control lines and releases the device.
     */
    public abstract void close();

    /**
     * Releases a device that is already gone, without talking to it.
     */
    public abstract void disconnect();

    public void setConnectionCallback(SerialPortInterface.ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setErrorCallback(SerialPortInterface.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }
}
