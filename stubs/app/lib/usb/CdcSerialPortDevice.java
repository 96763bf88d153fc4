/*
 * Stand-in for the app's USB serial driver (app.lib.usb, felHR85's UsbSerial, not served by
 * Maven Central): its CDC-ACM port (CDCSerialDevice), over Android's USB host API.
 */
package app.lib.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

/**
 * A CDC-ACM serial port: data goes over the bulk endpoints of the data interface, the line
 * settings (baud rate, data bits, stop bits, parity) are sent with SET_LINE_CODING and the DTR/RTS
 * lines with SET_CONTROL_LINE_STATE on the communication interface.
 */
public class CdcSerialPortDevice extends SerialPortDevice {
    private static final String TAG = "CdcSerialPortDevice";
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_LINE_ON = 0x03; // DTR | RTS
    private static final int CONTROL_LINE_OFF = 0x00;
    private static final int TIMEOUT = 5000;

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;

    // dwDTERate (little endian), bCharFormat, bParityType, bDataBits: 9600 8N1 until set
    private final byte[] lineCoding = new byte[]{(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
    private int flowControl = FLOW_CONTROL_OFF;
    private boolean opened;

    public CdcSerialPortDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    /**
     * A device with a CDC data interface that has a bulk endpoint each way.
     */
    public static boolean isCdcDevice(UsbDevice device) {
        return device != null && findDataInterface(device) != null;
    }

    private static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && findBulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public boolean open() {
        dataInterface = findDataInterface(device);
        if (dataInterface == null) {
            return false;
        }
        controlInterface = dataInterface;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = device.getInterface(i);
                break;
            }
        }
        if (!connection.claimInterface(dataInterface, true)) {
            Log.d(TAG, "could not claim the data interface");
            return false;
        }
        if (controlInterface != dataInterface && !connection.claimInterface(controlInterface, true)) {
            Log.d(TAG, "could not claim the control interface");
            connection.releaseInterface(dataInterface);
            return false;
        }
        inEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
        outEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
        sendLineCoding();
        controlTransfer(SET_CONTROL_LINE_STATE, CONTROL_LINE_ON, null);
        opened = true;
        return true;
    }

    @Override
    public int read(byte[] buffer, int timeout) {
        if (!opened) {
            return -1;
        }
        return connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
    }

    @Override
    public void write(byte[] data) {
        if (!opened) {
            return;
        }
        int written = connection.bulkTransfer(outEndpoint, data, data.length, TIMEOUT);
        if (written < 0 && errorCallback != null) {
            errorCallback.onError(opened);
        }
    }

    @Override
    public void setBaudRate(int baudRate) {
        lineCoding[0] = (byte) (baudRate & 0xff);
        lineCoding[1] = (byte) (baudRate >> 8 & 0xff);
        lineCoding[2] = (byte) (baudRate >> 16 & 0xff);
        lineCoding[3] = (byte) (baudRate >> 24 & 0xff);
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        // Any value is stored as bDataBits without a check. UsbSerial's CDC port maps only its
        // five-to-eight data-bit constants and leaves the line coding unchanged for others.
        lineCoding[6] = (byte) dataBits;
        sendLineCoding();
    }

    @Override
    public void setStopBits(int stopBits) {
        switch (stopBits) {
            case STOP_BITS_15:
                lineCoding[4] = 1;
                break;
            case STOP_BITS_2:
                lineCoding[4] = 2;
                break;
            default:
                lineCoding[4] = 0;
                break;
        }
        sendLineCoding();
    }

    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        sendLineCoding();
    }

    /**
     * CDC-ACM has no flow-control request: the mode is kept, the lines stay as open() set them.
     */
    @Override
    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    @Override
    public void close() {
        if (opened) {
            controlTransfer(SET_CONTROL_LINE_STATE, CONTROL_LINE_OFF, null);
        }
        disconnect();
    }

    @Override
    public void disconnect() {
        boolean wasOpened = opened;
        opened = false;
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        if (controlInterface != null && controlInterface != dataInterface) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
        if (wasOpened && connectionCallback != null) {
            connectionCallback.onConnectionChanged(false);
        }
    }

    private void sendLineCoding() {
        if (controlInterface != null) {
            controlTransfer(SET_LINE_CODING, 0, lineCoding);
        }
    }

    private int controlTransfer(int request, int value, byte[] data) {
        int length = data == null ? 0 : data.length;
        return connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value,
                controlInterface.getId(), data, length, TIMEOUT);
    }
}
