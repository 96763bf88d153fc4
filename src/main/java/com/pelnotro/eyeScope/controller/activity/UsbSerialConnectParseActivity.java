/*
 * Shows the lights picked on the previous page and the refraction values a serial device sends.
 * initData turns the "lightList" extra into one line of text and picks the parser for the protocol
 * extra. setupViews registers for the service's USB status broadcasts, then starts and binds the
 * service. Once bound, the service is handed receiveHandler; each chunk of bytes goes to the
 * parser, which posts a parsed Optometry to resultHandler, which fills the six value views.
 * onDestroy undoes the receiver and the binding and stops the port, and initListeners must run
 * before initViews because it finds the views initViews uses.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotro.entity.Optometry;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.service.UsbSerialService;

import app.parser.CsvParser;
import app.parser.KeratometryParser;
import app.parser.PlainTextParser;
import app.parser.ResultParser;
import app.parser.SectionedParser;
import app.parser.WidthHeightParser;
import device.serial.SerialConfig;

import java.util.ArrayList;

/**
 * 点灯结果界面: shows the lights chosen on the light page (extra "lightList": red lights as
 * -1 ... -6, blue lights as 1 ... 6), opens the device's serial port through UsbSerialService with
 * the settings the port page chose, and shows the refraction of each result frame the device
 * sends, read by the parser of its protocol (SerialConfig.PROTOCOL_TYPE_KEY).
 */
public class UsbSerialConnectParseActivity extends BaseActivity {

    /**
     * Found in initListeners and given its listener in initViews, so it is null until
     * initListeners has run.
     */
    private LinearLayout headerLeftLayout;
    private TextView lightsText;
    private TextView statusText;
    private TextView rightSphereText;
    private TextView rightCylinderText;
    private TextView rightAxisText;
    private TextView leftSphereText;
    private TextView leftCylinderText;
    private TextView leftAxisText;

    /**
     * Set when the binding connects and cleared when it drops; it stays null until the
     * asynchronous bind completes, so code using it must check for null.
     */
    private UsbSerialService usbService;
    /**
     * Chosen once in initData; receiveHandler calls it for every chunk, so initData must have run
     * before the service can deliver bytes.
     */
    private ResultParser parser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usbserial_connect_parse;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        TextView title = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        title.setText(this.getString(R.string.activity_settings_connect_parse_tv));
        LinearLayout right = (LinearLayout) findViewById(R.id.include_settings_header_right);
        // INVISIBLE rather than GONE keeps the right slot's space in the header bar.
        right.setVisibility(View.INVISIBLE);
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_settings_header_left);
        lightsText = (TextView) findViewById(R.id.parse_lights_tvw);
        statusText = (TextView) findViewById(R.id.parse_status_tvw);
        rightSphereText = (TextView) findViewById(R.id.parse_right_sph_tvw);
        rightCylinderText = (TextView) findViewById(R.id.parse_right_cyl_tvw);
        rightAxisText = (TextView) findViewById(R.id.parse_right_axis_tvw);
        leftSphereText = (TextView) findViewById(R.id.parse_left_sph_tvw);
        leftCylinderText = (TextView) findViewById(R.id.parse_left_cyl_tvw);
        leftAxisText = (TextView) findViewById(R.id.parse_left_axis_tvw);
    }

    @Override
    protected void initViews() {
        // The activity is the listener; widgetClick finishes the page when this view's id comes
        // in.
        headerLeftLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // A missing bundle or a missing list leaves the lights line empty instead of failing.
        ArrayList<Integer> lightList = extras == null ? null : extras.getIntegerArrayList("lightList");
        StringBuilder lights = new StringBuilder();
        if (lightList != null) {
            for (Integer light : lightList) {
                // The separator goes only between entries: [-2, 3] gives the red text for 2, then
                // "、", then the blue text for 3.
                if (lights.length() > 0) {
                    lights.append("、");
                }
                // A negative value is shown as red with its sign dropped; 0 is not negative, so it
                // takes the blue branch and shows as blue 0.
                lights.append(light < 0 ? getString(R.string.light_red, -light) : getString(R.string.light_blue, light));
            }
        }
        lightsText.setText(lights.toString());
        // With no extras, protocol 0 is passed; newParser returns CsvParser for any value that
        // matches none of the four port-page constants.
        parser = newParser(extras == null ? 0 : extras.getInt(SerialConfig.PROTOCOL_TYPE_KEY));
    }

    /**
     * The port settings reach the service as the extras of its start intent, as the port page
     * passed them.
     */
    @Override
    protected void setupViews() {
        // The receiver is registered before the service starts, so status broadcasts sent while it
        // starts up reach this page.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbSerialService.ACTION_USB_PERMISSION_GRANTED);
        filter.addAction(UsbSerialService.ACTION_USB_PERMISSION_NOT_GRANTED);
        filter.addAction(UsbSerialService.ACTION_NO_USB);
        filter.addAction(UsbSerialService.ACTION_USB_DISCONNECTED);
        filter.addAction(UsbSerialService.ACTION_USB_NOT_SUPPORTED);
        registerReceiver(usbReceiver, filter);
        // The binding completes later, in serviceConnection; until then no data can reach
        // receiveHandler.
        UsbSerialService.startAndBind(this, serviceConnection, getIntent().getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in setupViews; both must stay in step or unregistering
        // throws.
        unregisterReceiver(usbReceiver);
        unbindService(serviceConnection);
        // The port is stopped only if the service connected and has not since disconnected.
        if (usbService != null) {
            usbService.stopSerialPort();
        }
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.include_settings_header_left) {
            finish();
        }
    }

    /**
     * Maps each protocol constant of UsbSerialConnectPortActivity to its parser; every other value
     * falls back to CsvParser.
     */
    private static ResultParser newParser(int protocol) {
        switch (protocol) {
            case UsbSerialConnectPortActivity.PROTOCOL_KERATOMETRY:
                return new KeratometryParser();
            case UsbSerialConnectPortActivity.PROTOCOL_PLAIN_TEXT:
                return new PlainTextParser();
            case UsbSerialConnectPortActivity.PROTOCOL_SECTIONED:
                return new SectionedParser();
            case UsbSerialConnectPortActivity.PROTOCOL_WIDTH_HEIGHT:
                return new WidthHeightParser();
            default:
                return new CsvParser();
        }
    }

    /**
     * The parsers fill Optometry's fields in their order: right sphere, cylinder, axis under
     * recordId, examDate, clinicName; left under patientName, doctorName, remark.
     */
    private void showResult(Optometry optometry) {
        rightSphereText.setText(optometry.getRecordId());
        rightCylinderText.setText(optometry.getExamDate());
        rightAxisText.setText(optometry.getClinicName());
        leftSphereText.setText(optometry.getPatientName());
        leftCylinderText.setText(optometry.getDoctorName());
        leftAxisText.setText(optometry.getRemark());
    }

    /** The bytes the service reads from the port (MSG_DATA_RECEIVED, "byte"), handed to the parser. */
    private final Handler receiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Chunks without a byte array are skipped; the bytes are decoded with the platform
            // default charset, and each chunk is handed over as it came, so joining a frame split
            // across chunks is left to the parser.
            if (msg.what == UsbSerialService.MSG_DATA_RECEIVED && msg.getData().getByteArray("byte") != null) {
                parser.parse(new String(msg.getData().getByteArray("byte")), resultHandler);
            }
        }
    };

    /** A parsed frame (what 0, the Optometry under SerialConfig.OPTOMETRY_KEY). */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both handlers are created with the activity on the main thread and use its looper,
            // which is what lets showResult set text directly.
            Optometry optometry = msg.getData().getParcelable(SerialConfig.OPTOMETRY_KEY);
            // Any other what, or a message without an Optometry, leaves the shown values as they
            // were.
            if (msg.what == 0 && optometry != null) {
                showResult(optometry);
            }
        }
    };

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each known status replaces the status line; any other action leaves it.
            switch (intent.getAction()) {
                case UsbSerialService.ACTION_USB_PERMISSION_GRANTED:
                    statusText.setText(R.string.usb_connected);
                    break;
                case UsbSerialService.ACTION_USB_PERMISSION_NOT_GRANTED:
                    statusText.setText(R.string.usb_permission_not_granted);
                    break;
                case UsbSerialService.ACTION_NO_USB:
                    statusText.setText(R.string.usb_no_device);
                    break;
                case UsbSerialService.ACTION_USB_DISCONNECTED:
                    statusText.setText(R.string.usb_disconnected);
                    break;
                case UsbSerialService.ACTION_USB_NOT_SUPPORTED:
                    statusText.setText(R.string.usb_not_supported);
                    break;
                default:
                    break;
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The local binder returns the service object itself; after setHandler the service can
            // post the bytes it reads to receiveHandler.
            usbService = ((UsbSerialService.LocalBinder) binder).getService();
            usbService.setHandler(receiveHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onDestroy does not call stopSerialPort on a service that has gone.
            usbService = null;
        }
    };
}
