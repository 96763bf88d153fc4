package app.lib.usb;

/**
 * The callbacks a serial port hands its events to.
 */
public interface SerialPortInterface {

    interface ReadCallback {
        void onDataReceived(byte[] data);
    }

    interface ConnectionCallback {
        void onConnectionChanged(boolean isConnected);
    }

    interface ErrorCallback {
        void onError(boolean isConnected);
    }
}
