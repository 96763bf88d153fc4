/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.BleManager), which Maven Central does not serve:
 * scans for Bluetooth LE devices and talks to them over Android's BluetoothAdapter and
 * BluetoothGatt. Connections are kept by MAC address; each one runs its GATT operations (MTU,
 * notify, write) one at a time, as Android needs, and every callback is delivered on the main
 * thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.GattException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for Bluetooth LE devices, keeps one GATT connection per MAC address, and runs MTU, notify
 * and write requests over it, with every result handed back on the main thread. Unlike FastBle,
 * which sends each request to the GATT as soon as it is called, each connection here queues its
 * requests. It starts the next one only after the running one's callback, failure or timeout has
 * ended it.
 */
public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This stub fixes the request timeout at 5000 ms, while the library lets setOperateTimeout
     * change it.
     */
    private static final long OPERATE_TIMEOUT = 5000;

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled = true;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int maxConnectCount = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BleDevice> scanResults = new ArrayList<>();
    private BleScanCallback scanCallback;
    private boolean scanning;
    /** Open connections by MAC address, oldest first. */
    private final LinkedHashMap<String, Connection> connections = new LinkedHashMap<>();

    private static class InstanceHolder {
        private static final BleManager INSTANCE = new BleManager();
    }

    public static BleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Application app) {
        if (context == null && app != null) {
            context = app;
            // as the library does: the adapter is taken whether or not LE is reported
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** How often a failed connection is tried again, and how long to wait before each try (ms). */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    /** The packet size a split write cuts its data into. */
    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    /** How long a connection attempt may take (ms). */
    public BleManager setConnectOverTime(long time) {
        connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    /** How many devices may be connected at once (at most 7); connecting one more drops the oldest. */
    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = Math.max(1, Math.min(count, 7));
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isSupportBle() {
        return context != null && Build.VERSION.SDK_INT >= 18
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /** Switches Bluetooth on without asking the user (needs BLUETOOTH_ADMIN). */
    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    // ---- scan ----

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        if (!isBlueEnable() || scanning) {
            log(scanning ? "a scan is already running" : "Bluetooth not enable!");
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        scanCallback = callback;
        // Only the service UUIDs from the scan rule are applied here, while FastBle also filters
        // results by the device names and MAC set in BleScanRuleConfig.
        scanning = bluetoothAdapter.startLeScan(scanRuleConfig.getServiceUuids(), leScanCallback);
        callback.onScanStarted(scanning);
        if (!scanning) {
            scanCallback = null;
        } else if (scanRuleConfig.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        }
    }

    /** Stops the running scan; its callback still gets onScanFinished with what was found. */
    public void cancelScan() {
        finishScan();
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
            handler.post(() -> onDeviceFound(bleDevice));
        }
    };

    private void onDeviceFound(BleDevice bleDevice) {
        if (!scanning || scanCallback == null) {
            return;
        }
        scanCallback.onLeScan(bleDevice);
        for (BleDevice known : scanResults) {
            if (known.getDevice().equals(bleDevice.getDevice())) {
                known.setRssi(bleDevice.getRssi());
                return;
            }
        }
        scanResults.add(bleDevice);
        scanCallback.onScanning(bleDevice);
    }

    private void finishScan() {
        handler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults));
        }
    }

    // ---- connect ----

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new OtherException("Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new OtherException("Not Found Device Exception Occurred!"));
            return null;
        }
        String mac = bleDevice.getMac();
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.callback = callback;
            if (connection.connected) {
                callback.onConnectSuccess(connection.device, connection.gatt, BluetoothGatt.GATT_SUCCESS);
            }
            return connection.gatt;
        }
        while (connections.size() >= maxConnectCount) {
            connections.values().iterator().next().destroy();
        }
        connection = new Connection(bleDevice, callback);
        connections.put(mac, connection);
        callback.onStartConnect();
        connection.open();
        return connection.gatt;
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return connect((BleDevice) null, callback);
        }
        return connect(new BleDevice(bluetoothAdapter.getRemoteDevice(mac), 0, null, 0), callback);
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.disconnect();
        }
    }

    /** Closes every connection at once, without onDisConnected callbacks. */
    public void destroy() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.destroy();
        }
    }

    // ---- GATT operations ----

    public void setMtu(BleDevice bleDevice, final int mtu, final BleMtuChangedCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        if (mtu > 512 || mtu < 23) {
            callback.onSetMTUFailure(new OtherException("requiredMtu should be between 23 and 512"));
            return;
        }
        Connection connection = connectedOrNull(bleDevice);
        if (connection == null) {
            callback.onSetMTUFailure(new OtherException("This device not connect!"));
            return;
        }
        connection.enqueue(new MtuOperation(mtu, callback));
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify,
            boolean useCharacteristicDescriptor, BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        Connection connection = connectedOrNull(bleDevice);
        if (connection == null) {
            callback.onNotifyFailure(new OtherException("This device not connect!"));
            return;
        }
        connection.enqueue(new NotifyOperation(uuidService, uuidNotify, useCharacteristicDescriptor, callback));
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
            boolean split, BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        if (data == null || data.length == 0) {
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }
        Connection connection = connectedOrNull(bleDevice);
        if (connection == null) {
            callback.onWriteFailure(new OtherException("This device not connect!"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = split ? splitWriteNum : data.length;
        for (int from = 0; from < data.length; from += size) {
            packets.add(Arrays.copyOfRange(data, from, Math.min(from + size, data.length)));
        }
        connection.enqueue(new WriteOperation(uuidService, uuidWrite, packets, callback));
    }

    private Connection connectedOrNull(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String service,
            String characteristic) {
        try {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
            return gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    /** One GATT request; start() returns an error text when the request could not be sent. */
    private abstract static class Operation {
        abstract String start(BluetoothGatt gatt);

        abstract void fail(BleException exception);
    }

    private static class MtuOperation extends Operation {
        final int mtu;
        final BleMtuChangedCallback callback;

        MtuOperation(int mtu, BleMtuChangedCallback callback) {
            this.mtu = mtu;
            this.callback = callback;
        }

        @Override
        String start(BluetoothGatt gatt) {
            return gatt.requestMtu(mtu) ? null : "gatt requestMtu fail";
        }

        @Override
        void fail(BleException exception) {
            callback.onSetMTUFailure(exception);
        }
    }

    private class NotifyOperation extends Operation {
        final String service;
        final String characteristic;
        final boolean useCharacteristicDescriptor;
        final BleNotifyCallback callback;
        UUID uuid;

        NotifyOperation(String service, String characteristic, boolean useCharacteristicDescriptor,
                BleNotifyCallback callback) {
            this.service = service;
            this.characteristic = characteristic;
            this.useCharacteristicDescriptor = useCharacteristicDescriptor;
            this.callback = callback;
        }

        @Override
        String start(BluetoothGatt gatt) {
            BluetoothGattCharacteristic ch = findCharacteristic(gatt, service, characteristic);
            if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                return "this characteristic not support notify!";
            }
            uuid = ch.getUuid();
            if (!gatt.setCharacteristicNotification(ch, true)) {
                return "gatt setCharacteristicNotification fail";
            }
            // With useCharacteristicDescriptor the descriptor carrying the characteristic's own
            // UUID is used when the device has one; otherwise the standard configuration descriptor.
            BluetoothGattDescriptor descriptor = useCharacteristicDescriptor ? ch.getDescriptor(uuid) : null;
            if (descriptor == null) {
                // FastBle has no fallback here: when the chosen descriptor is missing, it fails
                // with "descriptor equals null". In this stub, a characteristic without a
                // descriptor of its own UUID still gets the standard configuration descriptor.
                descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            }
            if (descriptor == null) {
                return "descriptor equals null";
            }
            // FastBle's notify always writes the notification value and leaves indications to its
            // separate indicate call. This stub writes the indication value when the
            // characteristic supports indicate but not notify.
            descriptor.setValue((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor) ? null : "gatt writeDescriptor fail";
        }

        @Override
        void fail(BleException exception) {
            callback.onNotifyFailure(exception);
        }
    }

    private static class WriteOperation extends Operation {
        final String service;
        final String characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        BluetoothGattCharacteristic ch;
        int index;

        WriteOperation(String service, String characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.service = service;
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }

        @Override
        String start(BluetoothGatt gatt) {
            ch = findCharacteristic(gatt, service, characteristic);
            if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                return "this characteristic not support write!";
            }
            ch.setWriteType((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            return writeNext(gatt);
        }

        String writeNext(BluetoothGatt gatt) {
            ch.setValue(packets.get(index));
            return gatt.writeCharacteristic(ch) ? null : "gatt writeCharacteristic fail";
        }

        @Override
        void fail(BleException exception) {
            callback.onWriteFailure(exception);
        }
    }

    /** One device's GATT connection and its queue of operations. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        boolean closed;
        int retries;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Operation> queue = new ArrayDeque<>();
        Operation current;

        final Runnable connectTimeout = () -> connectFailed(new TimeoutException());

        final Runnable operationTimeout = () -> finish(current, new TimeoutException());

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            handler.postDelayed(connectTimeout, connectOverTime);
            boolean autoConnect = scanRuleConfig.isAutoConnect();
            if (Build.VERSION.SDK_INT >= 23) {
                gatt = device.getDevice().connectGatt(context, autoConnect, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.getDevice().connectGatt(context, autoConnect, this);
            }
            if (gatt == null) {
                connectFailed(new OtherException("GATT connect exception occurred!"));
            }
        }

        void connectFailed(BleException exception) {
            handler.removeCallbacks(connectTimeout);
            closeGatt();
            if (closed) {
                return;
            }
            if (retries < reConnectCount) {
                retries++;
                log("connect failed, retry " + retries + ": " + exception);
                handler.postDelayed(() -> {
                    if (!closed) {
                        open();
                    }
                }, reConnectInterval);
                return;
            }
            closed = true;
            connections.remove(device.getMac());
            callback.onConnectFail(device, exception);
        }

        void disconnect() {
            activeDisconnect = true;
            if (connected && gatt != null) {
                gatt.disconnect();
            } else {
                destroy();
            }
        }

        void destroy() {
            closed = true;
            connected = false;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operationTimeout);
            closeGatt();
            failAll(new OtherException("This device not connect!"));
            connections.remove(device.getMac());
        }

        void closeGatt() {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        void enqueue(Operation operation) {
            queue.add(operation);
            runNext();
        }

        void runNext() {
            while (current == null && !queue.isEmpty()) {
                Operation operation = queue.poll();
                if (!connected || gatt == null) {
                    operation.fail(new OtherException("This device not connect!"));
                    continue;
                }
                current = operation;
                String error = operation.start(gatt);
                if (error != null) {
                    current = null;
                    operation.fail(new OtherException(error));
                } else {
                    handler.postDelayed(operationTimeout, OPERATE_TIMEOUT);
                }
            }
        }

        /** Ends the running operation, with a failure when exception is not null, and starts the next. */
        void finish(Operation operation, BleException exception) {
            if (operation == null || operation != current) {
                return;
            }
            handler.removeCallbacks(operationTimeout);
            current = null;
            if (exception != null) {
                if (operation instanceof NotifyOperation) {
                    notifyCallbacks.remove(((NotifyOperation) operation).uuid);
                }
                operation.fail(exception);
            }
            runNext();
        }

        void failAll(BleException exception) {
            Operation running = current;
            current = null;
            if (running != null) {
                running.fail(exception);
            }
            while (!queue.isEmpty()) {
                queue.poll().fail(exception);
            }
        }

        // The methods below run on a binder thread: they hand over to the main thread.

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (closed || g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        connectFailed(new OtherException("GATT discover services exception occurred!"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        BluetoothGatt lost = gatt;
                        destroy();
                        callback.onDisConnected(activeDisconnect, device, lost, status);
                    } else {
                        connectFailed(new GattException(status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (closed || g != gatt || connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.removeCallbacks(connectTimeout);
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    connectFailed(new GattException(status));
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            handler.post(() -> {
                if (current instanceof MtuOperation) {
                    MtuOperation operation = (MtuOperation) current;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        finish(operation, null);
                        operation.callback.onMtuChanged(mtu);
                    } else {
                        finish(operation, new GattException(status));
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor,
                final int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            handler.post(() -> {
                if (current instanceof NotifyOperation && uuid.equals(((NotifyOperation) current).uuid)) {
                    NotifyOperation operation = (NotifyOperation) current;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyCallbacks.put(uuid, operation.callback);
                        finish(operation, null);
                        operation.callback.onNotifySuccess();
                    } else {
                        finish(operation, new GattException(status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            final byte[] data = value == null ? new byte[0] : value.clone();
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback != null && !closed) {
                    notifyCallback.onCharacteristicChanged(data);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                final int status) {
            final UUID uuid = characteristic.getUuid();
            handler.post(() -> {
                if (!(current instanceof WriteOperation) || !uuid.equals(((WriteOperation) current).ch.getUuid())) {
                    return;
                }
                WriteOperation operation = (WriteOperation) current;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    finish(operation, new GattException(status));
                    return;
                }
                byte[] justWrite = operation.packets.get(operation.index);
                operation.index++;
                operation.callback.onWriteSuccess(operation.index, operation.packets.size(), justWrite);
                if (operation.index < operation.packets.size() && current == operation && gatt != null) {
                    handler.removeCallbacks(operationTimeout);
                    String error = operation.writeNext(gatt);
                    if (error != null) {
                        finish(operation, new OtherException(error));
                    } else {
                        handler.postDelayed(operationTimeout, OPERATE_TIMEOUT);
                    }
                } else {
                    finish(operation, null);
                }
            });
        }
    }
}
