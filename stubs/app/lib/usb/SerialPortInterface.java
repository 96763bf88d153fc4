/*
 * Stand-in for the app's USB serial driver (app.lib.usb, felHR85's UsbSerial, not served by
 * Maven Central): its callback interfaces (UsbSerialInterface), over Android's USB host API.
 */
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
