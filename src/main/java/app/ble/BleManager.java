/*
 * Wraps the fastble library's singleton behind an app-level singleton that keeps its connection
 * state in static fields. init configures the library once, including a scan rule limited to
 * serviceFilterUuid, and startScan then scans and restarts itself one second after each scan ends
 * while autoRescan is true. When connect or connectByAddress succeeds, the device is stored,
 * findCharacteristics records the service, read, write and notify UUIDs from the GATT, and setMtu
 * requests 512 bytes and then subscribes to notifications. Notification bytes become strings for
 * the registered BleCallback, which also gets scan and connection events, and writeData sends
 * bytes to the recorded write characteristic.
 */
package app.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.pelnotro.eyeScope.util.Logger;

import app.base.BaseActivity;

import java.util.List;
import java.util.UUID;

public class BleManager {

    //服务列表过滤
    public static final UUID serviceFilterUuid = UUID.fromString("B812A1A2-E384-4D2D-AD6F-569AE7821544");

    //常量
    private static final int MTU_SIZE = 512;

    //BleDevice
    private static BleDevice connectedDevice;
    /**
     * Set only by the first init call that passes a non-null Application; later calls leave it and
     * the library setup unchanged.
     */
    private Application application;
    /**
     * One listener at a time; every forwarded event is silently skipped while it is null.
     */
    private BleCallback callback;

    /**
     * Only connectByAddress sets this, so isLastDeviceConnected returns false after a connection
     * made through connect.
     */
    private static String deviceName;
    /**
     * These four are filled by findCharacteristics and read by subscribeNotify and writeData;
     * being static, they keep the values from the last matching discovery across connections.
     */
    private static String serviceUuid;
    private static String readUuid;
    private static String writeUuid;
    private static String notifyUuid;

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call, so the single
     * instance is created lazily and only once.
     */
    private static class InstanceHolder {
        private static final BleManager instance=new BleManager();
    }

    public static BleManager getInstance(){
        return InstanceHolder.instance;
    }

    //是否自动开启扫描
    public boolean autoRescan = true;

    public boolean isDeviceConnected(String mac) {
        return com.clj.fastble.BleManager.getInstance().isConnected(mac);
    }

    /**
     * Asks the library to switch Bluetooth on.
     */
    public void enableBluetooth(){
        com.clj.fastble.BleManager.getInstance().enableBluetooth();
    }

    public BluetoothAdapter getBluetoothAdapter(){
        return com.clj.fastble.BleManager.getInstance().getBluetoothAdapter();
    }

    public Context getContext(){
        return application;
    }

    public boolean isBluetoothOn() {
        return com.clj.fastble.BleManager.getInstance().isBlueEnable();
    }

    /**
     * Does not start a connection; it only reports whether the remembered device is already
     * connected.
     */
    public boolean isLastDeviceConnected(){
        if(TextUtils.isEmpty(deviceName)){
            return false;
        }
        //库的处理：如果已经连接了，则会返回true
        return isDeviceConnected(deviceName);
    }

    /**
     * Whether the device supports BLE.
     */
    public boolean isBleSupported() {
        return com.clj.fastble.BleManager.getInstance().isSupportBle();
    }

    /**
     * Uses the rule from init, so only devices advertising serviceFilterUuid are reported and each
     * scan stops after 5000 ms. With autoRescan true, each finish schedules the next scan 1000 ms
     * later, so a new scan starts roughly every 6 s.
     */
    public void startScan(){
        com.clj.fastble.BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Logger.getInstance().debug(BaseActivity.class,"onScanStarted--->"+success);
                if(callback != null){
                    callback.onScanStarted(success);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Logger.getInstance().debug(BaseActivity.class,"bleDevice.getName--->"+bleDevice.getMac());
                Logger.getInstance().debug(BaseActivity.class,"bleDevice.getName--->"+bleDevice.getName());
                if(callback != null){
                    callback.onScanning(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Logger.getInstance().debug(BaseActivity.class,"onScanFinished--->"+scanResultList.size());
                if(callback != null){
                    callback.onScanFinished(scanResultList);
                }
                // The Handler is created with the looper of the thread delivering onScanFinished,
                // and the posted restart runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the timer fires, not when the restart is posted,
                        // so clearing it within that second still prevents the next scan.
                        if (autoRescan) {
                            startScan();
                        }
                    }
                },1000);
            }
        });
    }

    /**
     * Subscribes with whatever connectedDevice, serviceUuid and notifyUuid hold at call time; in
     * the shown code it is reached only from the two setMtu callbacks, after findCharacteristics
     * has run.
     */
    protected void subscribeNotify(){
        Logger.getInstance().debug(BaseActivity.class,"sbleDevice--->"+connectedDevice.getName());
        Logger.getInstance().debug(BaseActivity.class,"serviceUid--->"+serviceUuid);
        Logger.getInstance().debug(BaseActivity.class,"characterNotifyUid--->"+notifyUuid);
        com.clj.fastble.BleManager.getInstance().notify(
                connectedDevice,
                serviceUuid,
                notifyUuid,
                true,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Logger.getInstance().debug(BleManager.class,"exception--->" + exception.getDescription());
                    }
                    @Override
                    public void onNotifySuccess() {
                        Logger.getInstance().debug(BleManager.class,"onNotifySuccess--->");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Decodes with the platform default charset; a zero-length payload yields
                        // an empty string and is dropped before reaching the listener.
                        String mbt= new String(data);
                        if (TextUtils.isEmpty(mbt)) {
                            return;
                        }
                        if(callback != null){
                            callback.onDataReceived(mbt);
                        }
                    }
                });
    }

    public void disconnect(BleDevice bleDevice){
        com.clj.fastble.BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * 断开所有连接
     */
    public void disconnectAll(){
        com.clj.fastble.BleManager.getInstance().disconnectAllDevice();
    }

    public void closeConnections(){
        com.clj.fastble.BleManager.getInstance().destroy();
    }

    /**
     * The null check makes setup one-shot: a null argument, or any call after the first successful
     * one, does nothing. The chain sets a reconnect count of 0, splits writes into 512-byte
     * chunks, times connections out after 10000 ms and allows at most 5 connected devices.
     */
    public void init(Application application) {
        if (this.application == null && application != null) {
            this.application = application;
            com.clj.fastble.BleManager.getInstance().init(this.application);
            com.clj.fastble.BleManager.getInstance()
                    .enableLog(true)
                    .setReConnectCount(0, 5L)
                    .setSplitWriteNum(512)
                    .setConnectOverTime(10000L)
                    .setMaxConnectCount(5);
            UUID[] serviceUuidArr = {serviceFilterUuid};
            // setAutoConnect(false) asks for a direct connection rather than a background one, and
            // the 5000 ms timeout is what ends each scan that startScan starts.
            BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                    .setServiceUuids(serviceUuidArr)// 只扫描指定的服务的设备
                    .setAutoConnect(false)
                    .setScanTimeOut(5000)
                    .build();
            com.clj.fastble.BleManager.getInstance().initScanRule(bleScanRuleConfig);
        }
    }

    public void setAutoRescan(boolean autoRescan) {
        this.autoRescan = autoRescan;
    }

    /**
     * Leaves autoRescan untouched, so it does not by itself disable the rescan loop.
     */
    public void cancelScan() {
        com.clj.fastble.BleManager.getInstance().cancelScan();
    }

    /**
     * Unlike connectByAddress, this runs discovery, MTU and notify in the success callback without
     * delays, and it leaves deviceName unchanged.
     */
    public void connect(final BleDevice bleDevice) {
        // Events arrive in order: onStartConnect, then either onConnectFail or onConnectSuccess,
        // and onDisConnected later if an established link drops.
        com.clj.fastble.BleManager.getInstance().connect( bleDevice, new BleGattCallback(){

                    @Override
            public void onStartConnect() {
                if(callback != null){
                    callback.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.getInstance().debug(BleManager.class,"BleDevice连接失败:" +exception.getDescription());
                if(callback != null){
                    callback.onConnectFailure(bleDevice,exception);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Logger.getInstance().debug(BleManager.class,"BleDevice连接成功:" + bleDevice.getName());
                if(callback != null){
                    // The listener is told before connectedDevice and the UUIDs are updated, so a
                    // writeData call made inside its onConnectSuccess still targets the previous
                    // device and characteristic.
                    callback.onConnectSuccess(bleDevice, gatt, status);
                }

                connectedDevice = bleDevice;

                // The characteristic scan runs first; setMtu starts the notify subscription only
                // once the MTU request has finished. Notify needs the UUIDs that
                // findCharacteristics records.
                findCharacteristics(gatt);
                setMtu(bleDevice, MTU_SIZE);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt
                    gatt, int status) {
                Logger.getInstance().debug(BleManager.class,"bleDevice断开连接:" + bleDevice.getName());
                if(callback != null){
                    callback.onDisconnected(isActiveDisConnected,bleDevice,gatt,status);
                }
            }
        });
    }

    /**
     * Connects by mac string without needing a scan result; on success it also stores that mac so
     * isLastDeviceConnected can check the same device later.
     */
    public void connectByAddress(final String mac) {

        com.clj.fastble.BleManager.getInstance().connect( mac, new BleGattCallback(){

            @Override
            public void onStartConnect() {
                if(callback != null){
                    callback.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Logger.getInstance().debug(BleManager.class,"连接失败:" +exception.getDescription());
                if(callback != null){
                    callback.onConnectFailure(bleDevice,exception);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, final BluetoothGatt gatt, int status) {
                Logger.getInstance().debug(BleManager.class,"连接成功:" + bleDevice.getName());
                if(callback != null){
                    // As in connect, the listener runs before connectedDevice, deviceName and the
                    // UUIDs are updated.
                    callback.onConnectSuccess(bleDevice, gatt, status);
                }

                connectedDevice = bleDevice;
                // Records the mac used later by isLastDeviceConnected.
                deviceName = bleDevice.getMac();

                // After 100 ms discovery runs, then the MTU request; setMtu opens notify once that
                // request has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //--->查找services的UUID
                        findCharacteristics(gatt);
                        //--->连接成功后设置MTU，完成后打开通知
                        setMtu(connectedDevice, MTU_SIZE);
                    }
                },100);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt
                    gatt, int status) {
                Logger.getInstance().debug(BleManager.class,"bleDevice断开连接:" + bleDevice.getName());
                if(callback != null){
                    callback.onDisconnected(isActiveDisConnected,bleDevice,gatt,status);
                }
            }
        });
    }

    /**
     * Both outcomes call subscribeNotify, so notification setup happens whether the MTU request
     * succeeds or fails; only the logged MTU value differs.
     */
    private void setMtu(BleDevice bleDevice, int mtu) {
        com.clj.fastble.BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onMtuChanged(int mtu) {
                Logger.getInstance().debug(BleManager.class,"设置MTU成功，并获得当前设备传输支持的MTU值:" + mtu);
                subscribeNotify();
            }
            @Override
            public void onSetMTUFailure(BleException exception) {
                Logger.getInstance().debug(BleManager.class,"设置MTU失败:" + String.valueOf(exception));
                subscribeNotify();
            }
        });
    }

    /**
     * Only the service matching serviceFilterUuid is used, and within it the last matching
     * characteristic wins, so all UUIDs come from that one service. If no such service is found,
     * the earlier values stay in place.
     */
    private void findCharacteristics(BluetoothGatt gatt) {
        // A characteristic may set several fields, and later matches overwrite earlier ones.
        // Example: if the service holds A (read, notify) then B (write, notify), the result is
        // readUuid = A, writeUuid = B, notifyUuid = B.
        for (int i = 0; i < gatt.getServices().size(); i++) {
            BluetoothGattService bluetoothGattService = gatt.getServices().get(i);
            if (!serviceFilterUuid.equals(bluetoothGattService.getUuid())) {
                continue;
            }

            serviceUuid = bluetoothGattService.getUuid().toString();

            for (int j = 0; j < bluetoothGattService.getCharacteristics().size(); j++) {
                BluetoothGattCharacteristic gattCharacteristic = bluetoothGattService
                        .getCharacteristics().get(j);
                // A property bit mask; the three tests below are independent, so a single
                // characteristic can be recorded as read, write and notify at once.
                final int charaProp = gattCharacteristic.getProperties();

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    Log.e("nihao", "gattCharacteristic的UUID为:"
                            + gattCharacteristic.getUuid());
                    Log.e("nihao", "gattCharacteristic的属性为:  可读");
                    readUuid = gattCharacteristic.getUuid().toString();
                }
                // Either write mode qualifies, so a characteristic offering only
                // write-without-response is also picked.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    Log.e("nihao", "gattCharacteristic的UUID为:"
                            + gattCharacteristic.getUuid());
                    Log.e("nihao", "gattCharacteristic的属性为:  可写");

                    writeUuid = gattCharacteristic.getUuid().toString();
                }
                // Notify and indicate are treated alike; either property makes the characteristic
                // a candidate for subscribeNotify.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0
                        || (charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {

                    Log.e("nihao", "gattCharacteristic的UUID为:"
                            + gattCharacteristic.getUuid());
                    Log.e("nihao", "gattCharacteristic的属性为:  可通知，可指示");
                    notifyUuid = gattCharacteristic.getUuid().toString();
                }

            }
        }
    }

    /**
     * Returns silently when no connection has succeeded yet. Otherwise writes to the service and
     * write characteristic found by the last discovery; the true flag turns on the library's split
     * writing, using the 512-byte chunk size set in init.
     */
    public void writeData(byte[] data){
        if(connectedDevice == null) {
            return;
        }
        Logger.getInstance().debug(BleManager.class,"sbleDevice--->"+connectedDevice.getName());
        Logger.getInstance().debug(BleManager.class,"serviceUid--->"+serviceUuid);
        Logger.getInstance().debug(BleManager.class,"characterWriteUid--->"+writeUuid);
        com.clj.fastble.BleManager.getInstance().write(
                connectedDevice,
                serviceUuid,
                writeUuid,
                data,
                true,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total,
                                  byte[] justWrite) {
                        Logger.getInstance().debug(BleManager.class,"发送数据到设备成功--->");
                    }
                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.getInstance().debug(BleManager.class,"发送数据到设备失败--->"+exception.getDescription());
                    }
                });
    }

    /**
     * Replaces any earlier listener; passing null stops all event forwarding.
     */
    public void setCallback(BleCallback callback){
        this.callback = callback;
    }

    /**
     * Receives the events forwarded from the library's scan, connect and notify callbacks;
     * onDataReceived gets only non-empty decoded notification payloads.
     */
    public interface BleCallback {
        void onScanStarted(boolean success);
        void onScanning(BleDevice result);
        void onScanFinished(List<BleDevice> scanResultList);
        void onStartConnect();
        void onConnectFailure(BleDevice bleDevice, BleException exception);
        void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);
        void onDisconnected(boolean isActiveDisConnected,BleDevice device, BluetoothGatt gatt, int status);
        void onDataReceived(String data);
    }
}
