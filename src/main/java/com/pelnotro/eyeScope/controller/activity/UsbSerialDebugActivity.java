/*
 * Screen for testing a USB serial link. It keeps four port settings (baud rate, data bits, stop
 * bits, parity) in text fields backed by preferences, starts and binds UsbSerialService with them,
 * and shows received bytes as hex and ISO text with running character counts. Each onResume saves
 * the fields and binds the service, and onPause unregisters the broadcast receiver and unbinds.
 * restartConnection first unbinds and stops the port when a service is held. Settings can be
 * replaced from a server request, and the current settings plus the received text can be posted
 * back. Incoming data reaches the screen through ReceiveHandler, which the service is given in
 * onServiceConnected.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.DeviceDataConfig;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DataConverter;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.service.UsbSerialService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 类功能：串口通讯界面
 * 类备注：这个类需要实现广播和handler处理
 */
public class UsbSerialDebugActivity extends BaseActivity {

    /**
     * Set in onServiceConnected and cleared in disconnectService, onServiceDisconnected or the
     * paused branch of loadPortSettings; outside onServiceConnected each use checks it for null
     * first.
     */
    private UsbSerialService usbService;
    /**
     * Given to the service in onServiceConnected, so it must be created before the service
     * connects.
     */
    private ReceiveHandler receiveHandler;

    private EditText baudRateInput;
    private EditText dataBitsInput;
    private EditText stopBitsInput;
    private EditText parityBitsInput;

    private TextView connectStatusView;
    private TextView portSaveView;
    private TextView receiveHexDataView;
    private TextView receiveAsciiDataView;
    private TextView clearView;
    private TextView copyView;
    private TextView receiveHexCountView;
    private TextView receiveAsciiCountView;
    private TextView portUpdateView;
    private TextView commitView;

    private AnimatedProgressDialog progressDialog;

    /**
     * True between onPause and onResume; loadPortSettings reads it because its response can arrive
     * after onPause has already released the binding.
     */
    private boolean isPaused;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usbserial_debug;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.top_tvw).init();//标题栏高度的填充
    }

    @Override
    protected void setupViews() {
        receiveHandler = new ReceiveHandler(this);
    }

    @Override
    protected void initViews() {
        // Relies on initListeners having already looked these views up; until then the fields are
        // null.
        portSaveView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        portUpdateView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Looks up every widget used later; initViews, initData and every click, broadcast or
        // handler path depend on these fields being set here first.
        baudRateInput = (EditText) findViewById(R.id.port_baudRate_value_tvw);
        dataBitsInput = (EditText) findView(R.id.port_dataBits_value_tvw);
        stopBitsInput = (EditText) findView(R.id.port_stopBits_value_tvw);
        parityBitsInput = (EditText) findView(R.id.port_parityBits_value_tvw);

        connectStatusView = (TextView) findView(R.id.connect_status_tvw);
        portSaveView = (TextView) findView(R.id.port_save_tvw);
        receiveHexDataView = (TextView) findView(R.id.receive_hex_data_tvw);
        receiveAsciiDataView = (TextView) findView(R.id.receive_ascii_data_tvw);
        clearView = (TextView) findView(R.id.clear_tvw);
        copyView = (TextView) findView(R.id.copy_tvw);
        receiveHexCountView = (TextView) findView(R.id.receive_hex_count_tvw);
        receiveAsciiCountView = (TextView) findView(R.id.receive_ascii_count_tvw);
        portUpdateView = (TextView) findView(R.id.port_update_tvw);
        commitView = (TextView) findView(R.id.commit_tvw);

        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // Tapping outside does not dismiss the dialog, so it stays up while a request runs.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        //读取已保存的端口信息
        String baudRate = PrefsManager.getInstance(this).getStringWithDefault("usb_debug_baud_rate", "9600");
        String dataBits = PrefsManager.getInstance(this).getStringWithDefault("usb_debug_data_bits", "7");
        String stopBits = PrefsManager.getInstance(this).getStringWithDefault("usb_debug_stop_bits", "1");
        String parityBits = PrefsManager.getInstance(this).getStringWithDefault("usb_debug_parity_bits", "0");

        // saveAndConnect reads these fields rather than the preferences, so on a first run the
        // defaults 9600, 7, 1 and 0 are what onResume sends and stores.
        baudRateInput.setText(baudRate);
        dataBitsInput.setText(dataBits);
        stopBitsInput.setText(stopBits);
        parityBitsInput.setText(parityBits);
    }

    /**
     * 注册UsbReceiver广播接收器
     */
    private void registerUsbReceiver() {
        // These action names must match the ones the service broadcasts; the receiver is
        // registered on each onResume and unregistered on each onPause, so it only runs while the
        // screen is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED");
        filter.addAction("com.felhr.usbservice.NO_USB");
        filter.addAction("com.felhr.usbservice.USB_DISCONNECTED");
        filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED");
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
        registerReceiver(usbReceiver, filter);
    }

    /**
     * UsbReceiver广播接收器
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the granted and disconnected actions change the status text; the other three
            // are only logged, so the label keeps its last value.
            switch (intent.getAction()) {
                case "com.felhr.usbservice.USB_PERMISSION_GRANTED": // USB PERMISSION GRANTED
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"USB Ready");
                    connectStatusView.setText("已连接");
                    break;
                case "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED": // USB PERMISSION NOT GRANTED
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"USB Permission not granted");
                    break;
                case "com.felhr.usbservice.NO_USB": // NO USB CONNECTED
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"No USB connected");
                    break;
                case "com.felhr.usbservice.USB_DISCONNECTED": // USB DISCONNECTED
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"USB disconnected");
                    connectStatusView.setText("未连接");
                    break;
                case "com.felhr.usbservice.USB_NOT_SUPPORTED": // USB NOT SUPPORTED
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"USB device not supported");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume saves the current field values and starts and binds the service again; the
        // matching unregister and unbind are in onPause.
        isPaused = false;
        registerUsbReceiver();
        saveAndConnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        unregisterReceiver(usbReceiver);
        unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the port only if a service reference is still held; the binding itself was already
        // released in onPause.
        if (usbService != null) {
            usbService.stopSerialPort();
        }
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.port_save_tvw:
                // Saving means restartConnection, which writes the fields to preferences and
                // rebinds with them, so the toast appears regardless of what the fields hold.
                restartConnection();
                Toast.makeText(this,"配置保存成功",Toast.LENGTH_LONG).show();
                break;
            case R.id.clear_tvw:
                // Resets both texts and both counters to their empty state; appendReceivedData
                // then counts again from nothing.
                receiveHexDataView.setText("");
                receiveHexCountView.setText("0");
                receiveAsciiDataView.setText("");
                receiveAsciiCountView.setText("0");
                break;
            case R.id.copy_tvw: //复制16进制和ASCII数据
                String hexString = receiveHexDataView.getText().toString().trim();
                // Nothing is copied while the hex view is empty; the ASCII text is added after a
                // newline only when present, e.g. hex text H and ASCII text T give "H\nT" on the
                // clipboard.
                if (TextUtils.isEmpty(hexString)) {
                    return;
                }
                String asciiString = receiveAsciiDataView.getText().toString().trim();
                if (!TextUtils.isEmpty(asciiString)) {
                    hexString = hexString + "\n" + asciiString;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", hexString);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(this, "复制成功了", Toast.LENGTH_LONG).show();
                break;
            case R.id.port_update_tvw: //从服务器获取端口配置
                loadPortSettings();
                break;
            case R.id.commit_tvw:
                // Uploads the raw trimmed field text rather than the parsed integers, so an empty
                // or non-numeric field is sent exactly as typed.
                String baudRate = baudRateInput.getText().toString().trim();
                String dataBits = dataBitsInput.getText().toString().trim();
                String parityBits = parityBitsInput.getText().toString().trim();
                String stopBits = stopBitsInput.getText().toString().trim();
                String hexData = receiveHexDataView.getText().toString().trim();
                String asciiData = receiveAsciiDataView.getText().toString().trim();
                uploadData(baudRate, dataBits, parityBits, stopBits, hexData, asciiData);
                break;
            default:
                break;
        }
    }

    /**
     * 上报端口配置和接收到的数据
     *
     * @param baudRate   波特率
     * @param dataBits   数据位
     * @param parityBits 校验位
     * @param stopBits   停止位
     * @param hexData    16进制数据
     * @param asciiData  ASCII数据
     */
    private void uploadData(final String baudRate, final String dataBits, final String parityBits, final String stopBits,
                            final String hexData, final String asciiData) {
        progressDialog.show();
        // These parameter names, including the singular dataBit, parityBit and stopBit, are the
        // form the server request carries.
        Map<String, Object> paramsMap = new HashMap<>(6);
        paramsMap.put("baudRate", baudRate);
        paramsMap.put("dataBit", dataBits);
        paramsMap.put("parityBit", parityBits);
        paramsMap.put("stopBit", stopBits);
        paramsMap.put("hexData", hexData);
        paramsMap.put("asciiData", asciiData);
        // The endpoint comes from the app config entry postDeviceData.
        String api = AppConfig.getConfigItem("postDeviceData");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("post", api, paramsMap, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onSuccess(Map<String, String> returnMap) {
                // Only responseCode "0" shows the success toast; any other code is only logged.
                String responseCode = returnMap.get("responseCode");
                Logger.getInstance().debug(UsbSerialDebugActivity.class, "responseCode:" + responseCode);
                if (responseCode.equals("0")) {
                    Toast.makeText(UsbSerialDebugActivity.this, "上报数据成功", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again with the same captured values.
                uploadData(baudRate, dataBits, parityBits, stopBits, hexData, asciiData);
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * 从服务器获取端口配置，更新后重新连接
     */
    private void loadPortSettings() {
        progressDialog.show();
        // A GET with no parameters; the endpoint is the getDeviceData config entry.
        Map<String, Object> paramsMap = new HashMap<>(0);
        String api = AppConfig.getConfigItem("getDeviceData");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", api, paramsMap, progressDialog, new NovateHelper.NovateCallback() {

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // The returnObject string is parsed into the four settings; a null result leaves
                // both the fields and the connection unchanged.
                String returnObject = map.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                DeviceDataConfig deviceDataConfig = responseParser.parseDeviceDataConfig(returnObject);
                if (deviceDataConfig == null) {
                    return;
                }
                baudRateInput.setText(deviceDataConfig.getBaudRate());
                dataBitsInput.setText(deviceDataConfig.getDataBit());
                parityBitsInput.setText(deviceDataConfig.getParityBit());
                stopBitsInput.setText(deviceDataConfig.getStopBit());
                // The fetched values are now in the input fields. restartConnection saves them to
                // preferences and passes them to the service. While paused the binding is already
                // released, so only the port is stopped, and onResume starts it with these values.
                if (!isPaused) {
                    restartConnection();
                } else if (usbService != null) {
                    usbService.stopSerialPort();
                    usbService = null;
                }
                Toast.makeText(UsbSerialDebugActivity.this, "更新配置成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the whole fetch.
                loadPortSettings();
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    /**
     * 先断开连接，再保存波特率数据，再开始连接
     */
    private void restartConnection() {
        // Unbinds and stops the old port before saving and binding, so the service starts again
        // with the new bundle; when no service is held, disconnectService returns at once and only
        // the save and bind happen.
        disconnectService();
        saveAndConnect();
    }

    /**
     * 保存波特率数据，开始连接数据
     */
    private void saveAndConnect() {
        // Reads the fields, not the preferences, so what the user typed is stored first and then
        // sent.
        String baudRate = baudRateInput.getText().toString().trim();
        String dataBits = dataBitsInput.getText().toString().trim();
        String stopBits = stopBitsInput.getText().toString().trim();
        String parityBits = parityBitsInput.getText().toString().trim();
        PrefsManager.getInstance(this).putString("usb_debug_baud_rate", baudRate);
        PrefsManager.getInstance(this).putString("usb_debug_data_bits", dataBits);
        PrefsManager.getInstance(this).putString("usb_debug_stop_bits", stopBits);
        PrefsManager.getInstance(this).putString("usb_debug_parity_bits", parityBits);
        int baud = 0;
        int dataBit = 0;
        int stopBit = 0;
        int parityBit = 0;
        // An empty field, or text that is not a whole number, is sent as 0.
        if (!TextUtils.isEmpty(baudRate)) {
            baud = parsePortValue(baudRate);
        }
        if (!TextUtils.isEmpty(dataBits)) {
            dataBit = parsePortValue(dataBits);
        }
        if (!TextUtils.isEmpty(stopBits)) {
            stopBit = parsePortValue(stopBits);
        }
        if (!TextUtils.isEmpty(parityBits)) {
            parityBit = parsePortValue(parityBits);
        }
        // The keys under which the parsed settings reach startAndBind; e.g. fields 9600, 8, 1 and
        // 0 give portBaudRate 9600, portDataBits 8, portStopBits 1 and portParityBits 0.
        Bundle bundle = new Bundle();
        bundle.putInt("portBaudRate", baud);
        bundle.putInt("portDataBits", dataBit);
        bundle.putInt("portStopBits", stopBit);
        bundle.putInt("portParityBits", parityBit);
        UsbSerialService.startAndBind(this, serviceConnection, bundle);
    }

    private static int parsePortValue(String text) {
        try {
            // Example: "9600" gives 9600, while "96k" or "9.6" falls to the catch and gives 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 断开 Service 连接
     */
    private void disconnectService() {
        if (usbService == null) {
            return;
        }
        // Unbinds before stopping the port, then clears the reference so later callers see that no
        // service is held.
        unbindService(serviceConnection);
        usbService.stopSerialPort();
        usbService = null;
    }

    /**
     * 追加文本和总数
     *
     * @param buffer byte[]
     */
    private void appendReceivedData(byte[] buffer) {
        // Appends rather than replaces, so the text grows until Clear; the counters are character
        // lengths of the trimmed displayed text, not byte counts, so how they relate to
        // buffer.length depends on DataConverter's output.
        receiveHexDataView.append(DataConverter.toHexString(buffer));
        receiveAsciiDataView.append(DataConverter.toIsoString(buffer));
        String hexString = receiveHexDataView.getText().toString().trim();
        receiveHexCountView.setText(String.valueOf(hexString.length()));
        String asciiString = receiveAsciiDataView.getText().toString().trim();
        receiveAsciiCountView.setText(String.valueOf(asciiString.length()));
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity reachable; messages that arrive after it is collected are dropped.
     */
    public static class ReceiveHandler extends Handler {
        private final WeakReference<UsbSerialDebugActivity> activityReference;

        ReceiveHandler(UsbSerialDebugActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UsbSerialService.MSG_DATA_RECEIVED: // 串口接收到的数据
                    if (activityReference.get() == null) {
                        return;
                    }
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // The bytes are read under the key "byte"; an empty array is logged and then
                    // ignored.
                    byte[] buffer = bundle.getByteArray("byte");
                    Logger.getInstance().debug(UsbSerialDebugActivity.class,"buffer:" + buffer.length);
                    if (buffer.length == 0) {
                        return;
                    }
                    activityReference.get().appendReceivedData(buffer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 服务连接回调
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Casts the binder to the service's LocalBinder, so the service must run in this
            // process; handing it receiveHandler is what routes received data to
            // appendReceivedData.
            usbService = ((UsbSerialService.LocalBinder) binder).getService();
            usbService.setHandler(receiveHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbService = null;
        }
    };
}
