/*
 * Runs as an Android service that finds an attached USB device the serial library supports, asks
 * the user for permission to use it, opens it as a serial port with settings taken from the start
 * intent, and passes incoming bytes to a Handler given by a bound client. onCreate registers
 * usbReceiver and scans with findSerialPortDevice, which calls requestUserPermission. The system
 * sends the permission result back to usbReceiver. On a grant, the receiver opens the device and
 * starts ConnectThread, which configures the port, starts ReadThread and broadcasts readiness.
 * usbDevice, usbConnection, serialPort and isPortOpen are shared between the main-thread receiver
 * and these worker threads. Each outcome is reported to other components as a broadcast action,
 * and clients use startAndBind, LocalBinder.getService, setHandler and writeData.
 */
package com.pelnotro.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import app.lib.usb.CdcSerialPortDevice;
import app.lib.usb.SerialPortDevice;
import app.lib.usb.SerialPortInterface;

import java.util.HashMap;

/**
 * The action strings and MSG codes are public so that clients can match the broadcasts and handler
 * messages this service sends.
 */
public class UsbSerialService extends Service {
    public final static String LOG_TAG = "UsbSerialSyncService";
    public Bundle extras;
    private Context context;
    /**
     * Set by a bound client through setHandler. Every forwarding path checks it for null, so any
     * data or event that arrives before a client sets it is dropped.
     */
    private Handler handler;
    public final static String ACTION_USB_READY = "com.felhr.connectivityservices.USB_READY";
    public static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
    /**
     * These are the Message.what values sent to the handler. Only MSG_DATA_RECEIVED carries a
     * bundle, which holds the bytes under the key "byte".
     */
    public static final int MSG_DATA_RECEIVED = 0;
    public static final int MSG_CONNECTION_EVENT = 1;
    public static final int MSG_ERROR_EVENT = 2;
    public static final int MSG_BREAK_EVENT = 3;
    /**
     * Static so that startAndBind can check it without a service instance. onCreate sets it true,
     * and onDestroy and stopSerialPort set it false.
     */
    public static boolean isRunning = false;
    /**
     * ConnectThread sets this true once the port is open and configured. It is cleared on detach,
     * on a denied permission and by stopSerialPort.
     */
    public static boolean isConnected =false;

    /**
     * 启动或绑定
     *
     * @param connection 连接
     * @param bd         the port settings, sent to a service that is not running yet
     */
    public static void startAndBind(Context context, ServiceConnection connection, Bundle bd) {
        if (!isRunning) {
            // The port settings reach the service only as extras on the start intent. When
            // isRunning is already true no bundle is sent and only the bind happens.
            Intent startService = new Intent(context, UsbSerialService.class);
            if (bd != null && !bd.isEmpty()) {
                startService.putExtras(bd);
            }
            context.startService(startService);
        }
        Intent bindingIntent = new Intent(context, UsbSerialService.class);
        // The bind happens whether or not a start was sent. BIND_AUTO_CREATE creates the service
        // if it does not exist, and the client receives the LocalBinder in its ServiceConnection.
        context.bindService(bindingIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private UsbDeviceConnection usbConnection;
    private UsbDevice usbDevice;
    private UsbManager usbManager;
    private SerialPortDevice serialPort;
    /**
     * Volatile because ConnectThread sets it, the main thread clears it, and ReadThread's loop
     * polls it to know when to stop.
     */
    private volatile boolean isPortOpen;

    /**
     * Copied from the start intent in onStartCommand and applied by ConnectThread after the port
     * opens. Each value stays 0 if it was never supplied, because getInt returns 0 for a missing
     * key.
     */
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parityBits;
    private IBinder binder = new UsbSerialService.LocalBinder();
    /**
     * Wraps each received chunk in a bundle under the same "byte" key that ReadThread uses, so the
     * handler sees one message format.
     */
    private SerialPortInterface.ReadCallback readCallback = new SerialPortInterface.ReadCallback() {
        @Override
        public void onDataReceived(byte[] arg) {
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("byte", arg);
                Message msg = new Message();
                msg.what = MSG_DATA_RECEIVED;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Only the event code is forwarded. The isConnected argument is not put into the message, so
     * the handler gets no state with MSG_CONNECTION_EVENT.
     */
    private SerialPortInterface.ConnectionCallback connectionCallback = new SerialPortInterface.ConnectionCallback() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            if (handler != null) {
                android.os.Message msg = handler.obtainMessage(MSG_CONNECTION_EVENT);
                msg.sendToTarget();
            }
        }
    };
    private SerialPortInterface.ErrorCallback errorCallback = new SerialPortInterface.ErrorCallback() {
        @Override
        public void onError(boolean isConnected) {
            if (handler != null) {
                android.os.Message msg = handler.obtainMessage(MSG_ERROR_EVENT);
                msg.sendToTarget();
            }
        }
    };


    /**
     * Runs on the main thread for the three actions registered in registerUsbReceiver. The
     * attached and granted branches return early, so only a denial or a detach reaches the
     * isConnected reset at the end.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action in requestUserPermission's PendingIntent and in
            // registerUsbReceiver's filter.
            if (intent.getAction().equals("com.android.example.USB_PERMISSION")) {
                // UsbManager puts the user's answer into this boolean extra of the PendingIntent
                // broadcast created in requestUserPermission.
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (granted) {// User accepted our USB connection. Try to open the device as a serial port
                    Intent grantedIntent = new Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED");
                    context.sendBroadcast(grantedIntent);
                    // usbDevice is the device picked by the last findSerialPortDevice call.
                    usbConnection = usbManager.openDevice(usbDevice);
                    // Opening and configuring the port happen on a separate thread so that the
                    // receiver returns quickly.
                    new ConnectThread().start();
                    return;
                } else {// User did not accept our USB connection. Send a broadcast about it
                    Intent deniedIntent = new Intent("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
                    context.sendBroadcast(deniedIntent);
                }
            } else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                // No rescan while a port is open, because findSerialPortDevice would overwrite
                // usbDevice.
                if (!isPortOpen) {
                    findSerialPortDevice();
                }
                return;

            } else if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                Intent detachedIntent = new Intent("com.felhr.usbservice.USB_DISCONNECTED");
                context.sendBroadcast(detachedIntent);
                if (isPortOpen) {
                    serialPort.disconnect();
                }

                // Clearing the flag ends ReadThread's loop on its next check.
                isPortOpen = false;

            } else {
                // Unrelated actions leave isConnected unchanged.
                return;
            }
            isConnected = false;
        }
    };

    /*
     * onCreate will be executed when service is started. It configures an
     * IntentFilter to listen for incoming Intents (USB ATTACHED, USB DETACHED...)
     * and it tries to open a serial port.
     */

    @Override
    public void onCreate() {
        this.context = this;
        isPortOpen = false;
        isRunning = true;
        // The receiver is registered before the scan, so the permission result that
        // findSerialPortDevice triggers can be received.
        registerUsbReceiver();
        // Must be set before findSerialPortDevice, which reads the device list from it.
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        findSerialPortDevice(); // A USB device could be already attached when the service is created.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The port is closed only if ConnectThread opened it. stopSerialPort clears isPortOpen
        // first, so a stop followed by destruction does not close the port twice.
        if (isPortOpen) {
            serialPort.close();
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(usbReceiver);
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // Settings are taken only when the start intent carries extras. A start without extras
        // keeps the values from an earlier start, or 0.
        if (extras != null) {
            baudRate = extras.getInt("portBaudRate");
            dataBits = extras.getInt("portDataBits");
            stopBits = extras.getInt("portStopBits");
            parityBits = extras.getInt("portParityBits");
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // restart needs a new startAndBind.
        return Service.START_NOT_STICKY;

    }


    /*
     * Writes data through the serial port
     */
    public void writeData(byte[] data) {
        if (serialPort != null) {
            serialPort.write(data);
            Log.d(UsbSerialService.class.getName(), "write:" + String.valueOf(data));
        }
    }

    /**
     * The flags are cleared before stopSelf, so ReadThread stops and onDestroy skips the second
     * close. isRunning is reset so that the next startAndBind sends a fresh start intent with
     * settings.
     */
    public void stopSerialPort() {
        isRunning = false;
        if (isPortOpen) {
            serialPort.close();
        }
        isPortOpen = false;
        isConnected = false;
        stopSelf();
    }

    public void setHandler(Handler mHandler) {
        this.handler = mHandler;
    }

    /**
     * Picks the first supported device in the map's iteration order and leaves it in usbDevice for
     * the permission step. Unsupported entries reset usbDevice to null. For example, with an
     * unsupported A seen before a supported B, usbDevice goes A, then null, then B, permission is
     * asked for B and the loop stops. If no device is supported, usbDevice ends as null and
     * ACTION_NO_USB is broadcast.
     */
    private void findSerialPortDevice() {
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        if (!usbDevices.isEmpty()) {
            boolean keep = true;

            // This first pass only logs each device. Whatever it leaves in usbDevice is
            // overwritten by the second pass.
            for (java.util.Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                usbDevice = entry.getValue();
                android.util.Log.d(
                        LOG_TAG, String.format("USBDevice.HashMap (vid:pid) (%X:%X)-%b class:%X:%X name:%s",
                                usbDevice.getVendorId(), usbDevice.getProductId(), SerialPortDevice.isSupported(usbDevice),
                                usbDevice.getDeviceClass(), usbDevice.getDeviceSubclass(),
                                usbDevice.getDeviceName()));
            }

            for (java.util.Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                usbDevice = entry.getValue();
                int deviceVID = usbDevice.getVendorId();
                int devicePID = usbDevice.getProductId();

                if (SerialPortDevice.isSupported(usbDevice)) {
                    // There is a supported device connected. Ask for permission to open it as a serial port.
                    requestUserPermission();
                    keep = false;
                } else {
                    usbConnection = null;
                    usbDevice = null;
                }

                if (!keep)
                    break;

            }
            if (keep) {
                // There is no supported USB device connected. Send a broadcast about it
                Intent intent = new Intent(ACTION_NO_USB);
                sendBroadcast(intent);
            }
        } else {
            android.util.Log.d(LOG_TAG, "findSerialPortDevice() usbManager returned empty device list.");
            // There is no USB device connected. Send a broadcast about it
            Intent intent = new Intent(ACTION_NO_USB);
            sendBroadcast(intent);
        }

    }

    /**
     * Needs usbDevice to be set. The PendingIntent's action matches the receiver filter, so the
     * user's answer comes back to usbReceiver.
     */
    private void requestUserPermission() {
        PendingIntent mPendingIntent;
        android.util.Log.d(
                LOG_TAG,
                String.format(
                        "requestUserPermission(%X:%X)", usbDevice.getVendorId(),
                        usbDevice.getProductId()));
        mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                "com.android.example.USB_PERMISSION"), 0);
        usbManager.requestPermission(usbDevice, mPendingIntent);
    }

    /**
     * The permission action must be the same string used in requestUserPermission and usbReceiver.
     */
    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        registerReceiver(usbReceiver, filter);
    }

    /**
     * Started only after permission is granted, using the usbDevice and usbConnection set just
     * before.
     */
    private class ConnectThread extends Thread {

        private ConnectThread() {
        }

        public void run() {
            // A null result means no driver fits the device, which is reported as
            // USB_NOT_SUPPORTED.
            serialPort = SerialPortDevice.create(usbDevice, usbConnection);
            if (serialPort != null) {
                if (serialPort.open()) {
                    // The flag is set before ReadThread starts, otherwise its loop would exit at
                    // once.
                    isPortOpen = true;

                    Log.d(UsbSerialService.class.getName(), "portBaudRate:" + baudRate);
                    Log.d(UsbSerialService.class.getName(), "portDataBits:" + dataBits);
                    Log.d(UsbSerialService.class.getName(), "portStopBits:" + stopBits);
                    Log.d(UsbSerialService.class.getName(), "portParityBits:" + parityBits);

                    // The settings are applied only after open succeeds. Values that were never
                    // supplied are sent as 0.
                    serialPort.setBaudRate(baudRate);
                    serialPort.setDataBits(dataBits);
                    serialPort.setStopBits(stopBits);
                    serialPort.setParity(parityBits);
                    serialPort.setFlowControl(0); // FlowControl

                    serialPort.setConnectionCallback(connectionCallback);
                    serialPort.setErrorCallback(errorCallback);

                    (new UsbSerialService.ReadThread()).start();
                    Intent intent = new Intent("com.felhr.connectivityservices.USB_READY");
                    context.sendBroadcast(intent);

                    isConnected = true;

                } else {
                    Intent intent;
                    // The failure action depends on which driver the library chose for the device.
                    if (serialPort instanceof CdcSerialPortDevice) {
                        intent = new Intent("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING");
                    } else {
                        intent = new Intent("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING");
                    }
                    context.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("com.felhr.usbservice.USB_NOT_SUPPORTED");
                context.sendBroadcast(intent);
            }

        }
    }

    /**
     * Polls the port while it is open. Reads of n <= 0 forward nothing.
     */
    private class ReadThread extends Thread {
        public ReadThread() {
        }

        /**
         * Allocates a new 100-byte buffer on each pass and waits up to the 1000 timeout for data.
         * The loop ends once isPortOpen is cleared.
         */
        public void run() {
            while (isPortOpen) {
                byte[] buffer = new byte[100];
                int n = serialPort.read(buffer, 1000);
                Log.d(UsbSerialService.class.getName(), "n:" + String.valueOf(n));
                if (n > 0) {
                    // Copies exactly n bytes so the handler gets an array of the received length.
                    // For example, n=7 yields a 7-byte array.
                    final byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    if (handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("byte", data);
                        Message msg = new Message();
                        msg.what = MSG_DATA_RECEIVED;
                        msg.setData(bundle);
                        // sendMessage hands the bytes to the handler's own thread, not this read
                        // thread.
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * A local binder, so clients in the same process get the service instance directly and can
     * call setHandler and writeData.
     */
    public class LocalBinder extends Binder {

        public UsbSerialService getService() {
            return UsbSerialService.this;
        }
    }
}
