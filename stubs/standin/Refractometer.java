/*
 * Stand-in for a refractometer on the USB cable (the device is not here): a 新缘 FA-6500 as the
 * connect screens set it up (SerialConfig: 2400 baud, 7 data bits, 2 stop bits, even parity; the
 * comma-separated frames CsvParser reads). It presents itself as a CDC-ACM serial device and keeps
 * what it sends until the host reads it, as the port's bulk IN transfers do; the line settings the
 * host sends (SET_LINE_CODING) are kept too. Tests play the cable: Robolectric's UsbManager holds
 * the device, and the connection's transfers are handed to this class.
 */
package standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Refractometer {
    private final UsbDevice device;
    private final ByteArrayOutputStream unread = new ByteArrayOutputStream();
    private byte[] lineCoding;

    public Refractometer() {
        this(usbDevice("/dev/bus/usb/001/002", 0x1209, 0x6500, true));
    }

    /** A device with the given descriptor, which sends what this class is told to. */
    public Refractometer(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * A USB device: CDC-ACM (a communication interface and a data interface with a bulk endpoint
     * each way), or a single vendor-specific interface with the same endpoints (a USB-serial chip).
     */
    public static UsbDevice usbDevice(String name, int vendorId, int productId, boolean cdc) {
        UsbInterface data = new UsbInterface(cdc ? 1 : 0, 0, null,
                cdc ? UsbConstants.USB_CLASS_CDC_DATA : UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        if (cdc) {
            UsbInterface comm = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
            comm.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
            configuration.setInterfaces(new Parcelable[]{comm, data});
        } else {
            configuration.setInterfaces(new Parcelable[]{data});
        }
        return new UsbDevice.Builder(name, vendorId, productId, cdc ? UsbConstants.USB_CLASS_COMM : 0, 0, 0,
                "stand-in", "serial", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** A measurement of both eyes, sent as one result frame: R,S=..,C=..,A=..,SE=..,L,...,PD=..> */
    public void measure(double rightSphere, double rightCylinder, int rightAxis,
                        double leftSphere, double leftCylinder, int leftAxis, int pd) {
        send(String.format(Locale.US, "R,S=%+.2f,C=%+.2f,A=%03d,SE=%+.2f,L,S=%+.2f,C=%+.2f,A=%03d,SE=%+.2f,PD=%d>",
                rightSphere, rightCylinder, rightAxis, rightSphere + rightCylinder / 2,
                leftSphere, leftCylinder, leftAxis, leftSphere + leftCylinder / 2, pd).getBytes(StandardCharsets.US_ASCII));
    }

    /** Bytes the device puts on the line. */
    public synchronized void send(byte[] bytes) {
        unread.write(bytes, 0, bytes.length);
        notifyAll();
    }

    /**
     * The host's bulk IN transfer: what was sent and not yet read, at most length bytes, waiting
     * up to timeout milliseconds for it; -1 when nothing came.
     */
    public synchronized int read(byte[] buffer, int length, int timeout) {
        // Unlike Android's bulkTransfer, where a timeout of 0 waits without limit, a timeout of 0
        // here gives -1 at once when nothing is unread.
        long end = System.currentTimeMillis() + timeout;
        while (unread.size() == 0 && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return -1;
            }
        }
        if (unread.size() == 0) {
            return -1;
        }
        byte[] all = unread.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, buffer, 0, n);
        unread.reset();
        unread.write(all, n, all.length - n);
        return n;
    }

    /** The host's SET_LINE_CODING: baud rate (4 bytes, little endian), stop bits, parity, data bits. */
    public synchronized void setLineCoding(byte[] coding) {
        lineCoding = coding.clone();
    }

    /** The line settings the host set, as {baud, data bits, stop bits code, parity}, or null. */
    public synchronized int[] lineSettings() {
        if (lineCoding == null) {
            return null;
        }
        int baud = (lineCoding[0] & 0xff) | (lineCoding[1] & 0xff) << 8 | (lineCoding[2] & 0xff) << 16 | (lineCoding[3] & 0xff) << 24;
        return new int[]{baud, lineCoding[6], lineCoding[4], lineCoding[5]};
    }
}
