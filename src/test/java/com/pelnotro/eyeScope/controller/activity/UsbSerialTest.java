package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.service.UsbSerialService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.Refractometer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbSerialTest.Cable.class)
public class UsbSerialTest {
    private StandInServer server;
    private Application app;
    private ServiceController<UsbSerialService> service;
    private Refractometer device;

    /** The USB cable: the port's transfers reach the device stand-in at its other end. */
    @Implements(UsbDeviceConnection.class)
    public static class Cable extends ShadowUsbDeviceConnection {
        static Refractometer device;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return endpoint.getDirection() == UsbConstants.USB_DIR_IN ? device.read(buffer, length, timeout) : length;
        }

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (request == 0x20) { // SET_LINE_CODING
                device.setLineCoding(buffer);
            }
            return length;
        }
    }

    /** The service the screens start and bind, run by the test as the system runs it. */
    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        UsbSerialService.isRunning = false;
        service = Robolectric.buildService(UsbSerialService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UsbSerialService.class), service.get().onBind(null));
        device = new Refractometer();
        Cable.device = device;
    }

    /**
     * Plugs the device in, starts the service as the screen asked, and lets the user allow the
     * device (the system's answer to the service's permission request).
     */
    private void plugInAndAllow(UsbDevice usbDevice) throws Exception {
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice, true);
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, usbDevice).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(300);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity screen, int id) throws Exception {
        for (int i = 0; i < 100 && text(screen, id).isEmpty(); i++) {
            idle(50);
        }
    }

    private MainTabbarActivity openSettingsTab() throws Exception {
        MainTabbarActivity main = open(MainTabbarActivity.class, logIn());
        idle(300);
        ((ViewPager) main.findViewById(R.id.main_tabbar_vpr)).setCurrentItem(4);
        idle(300);
        return main;
    }

    private static boolean readThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("UsbSerialService$ReadThread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void debugConsoleShowsTheBytesOnceInHexAndAsciiAndPostsThem() throws Exception {
        MainTabbarActivity main = openSettingsTab();
        main.findViewById(R.id.activity_settings_usbdebug_ll).performClick();
        ActivityController<UsbSerialDebugActivity> controller =
                Robolectric.buildActivity(UsbSerialDebugActivity.class, awaitStarted()).setup();
        UsbSerialDebugActivity console = controller.get();
        plugInAndAllow(device.getDevice());
        assertEquals("已连接", text(console, R.id.connect_status_tvw));

        device.send("S=-1.25\r\n".getBytes(StandardCharsets.US_ASCII));
        awaitText(console, R.id.receive_hex_data_tvw);
        idle(1500); // a second read would show by now
        assertEquals("53 3D 2D 31 2E 32 35 0D 0A ", text(console, R.id.receive_hex_data_tvw));
        assertEquals("S=-1.25\r\n", text(console, R.id.receive_ascii_data_tvw));
        assertEquals("26", text(console, R.id.receive_hex_count_tvw));
        assertEquals("7", text(console, R.id.receive_ascii_count_tvw));
        assertArrayEquals(new int[]{9600, 7, 0, 0}, device.lineSettings()); // the console's defaults: 9600 7N1

        console.findViewById(R.id.commit_tvw).performClick();
        for (int i = 0; i < 100 && server.store("DeviceData").isEmpty(); i++) {
            idle(50);
        }
        idle(200);
        Map<String, Object> kept = server.store("DeviceData").values().iterator().next();
        assertEquals("53 3D 2D 31 2E 32 35 0D 0A", kept.get("hexData"));
        assertEquals("S=-1.25", kept.get("asciiData"));
        assertEquals("9600", kept.get("baudRate"));
        assertEquals("7", kept.get("dataBit"));
        assertEquals("上报数据成功", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy(); // leaving the console closes the port and ends its reading
        for (int i = 0; i < 50 && readThreadRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(readThreadRunning());
        assertFalse(UsbSerialService.isRunning);
    }

    @Test
    public void portSettingsFetchedFromTheServerAreKeptAndGivenToTheService() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("baudRate", "2400");
        settings.put("dataBit", "8");
        settings.put("parityBit", "2");
        settings.put("stopBit", "1");
        logIn();
        server.add("DeviceData", StandInServer.DEMO_PHONE, settings);
        UsbSerialDebugActivity console = Robolectric.buildActivity(UsbSerialDebugActivity.class).setup().get();
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();

        console.findViewById(R.id.port_update_tvw).performClick();
        Intent restart = null;
        for (int i = 0; i < 100 && restart == null; i++) {
            idle(50);
            restart = shadowOf(app).getNextStartedService();
        }
        assertEquals("2400", text(console, R.id.port_baudRate_value_tvw));
        assertEquals("8", text(console, R.id.port_dataBits_value_tvw));
        assertEquals(2400, restart.getIntExtra("portBaudRate", 0));
        assertEquals(2, restart.getIntExtra("portParityBits", 0));
        UsbSerialDebugActivity reopened = Robolectric.buildActivity(UsbSerialDebugActivity.class).setup().get();
        assertEquals("2400", text(reopened, R.id.port_baudRate_value_tvw));
        assertEquals("2", text(reopened, R.id.port_parityBits_value_tvw));
    }

    /**
     * From the settings tab, the connect pages as a user goes through them: the device on the port
     * page, red light 1 and blue light 2 on the light page, then the parse screen.
     */
    private ActivityController<UsbSerialConnectParseActivity> connect(String deviceName) throws Exception {
        MainTabbarActivity main = openSettingsTab();
        main.findViewById(R.id.activity_settings_connect_ll).performClick();
        UsbSerialConnectPortActivity port = open(UsbSerialConnectPortActivity.class, awaitStarted());
        RadioGroup devices = port.findViewById(R.id.port_rgp);
        for (int i = 0; i < devices.getChildCount(); i++) {
            if (((RadioButton) devices.getChildAt(i)).getText().toString().equals(deviceName)) {
                devices.getChildAt(i).performClick();
            }
        }
        port.findViewById(R.id.configed_tvw).performClick();
        UsbSerialConnectLightActivity light = open(UsbSerialConnectLightActivity.class, awaitStarted());
        light.findViewById(R.id.light_red_1_rlt).performClick();
        light.findViewById(R.id.light_blue_2_rlt).performClick();
        Thread.sleep(1100); // clicks within a second of the last are dropped
        light.findViewById(R.id.configed_tvw).performClick();
        return Robolectric.buildActivity(UsbSerialConnectParseActivity.class, awaitStarted()).setup();
    }

    @Test
    public void refractometerResultShowsOnTheParseScreen() throws Exception {
        ActivityController<UsbSerialConnectParseActivity> controller = connect("新缘 FA-6500");
        UsbSerialConnectParseActivity parse = controller.get();
        assertEquals("红灯1、蓝灯2", text(parse, R.id.parse_lights_tvw));

        plugInAndAllow(device.getDevice());
        assertEquals("已连接", text(parse, R.id.parse_status_tvw));
        assertArrayEquals(new int[]{2400, 7, 2, 2}, device.lineSettings()); // the brand's settings: 2400 7E2
        device.measure(-1.25, -0.50, 180, -2.00, -0.75, 5, 62);
        awaitText(parse, R.id.parse_left_axis_tvw);
        assertEquals("-1.25", text(parse, R.id.parse_right_sph_tvw));
        assertEquals("-0.5", text(parse, R.id.parse_right_cyl_tvw));
        assertEquals("180.0", text(parse, R.id.parse_right_axis_tvw));
        assertEquals("-2.0", text(parse, R.id.parse_left_sph_tvw));
        assertEquals("-0.75", text(parse, R.id.parse_left_cyl_tvw));
        assertEquals("5.0", text(parse, R.id.parse_left_axis_tvw));
        controller.pause().stop().destroy();
    }

    @Test
    public void keratometerFrameWithOneEyesCurvatureShowsBothEyesRefraction() throws Exception {
        ActivityController<UsbSerialConnectParseActivity> controller = connect("Topcon KR-800");
        UsbSerialConnectParseActivity parse = controller.get();
        plugInAndAllow(device.getDevice());
        // One field a line (CR), EOT ends the frame: both eyes' refraction, then after K the
        // curvature of the right eye only.
        device.send("R\r-1.25\r-0.50\r180\rL\r-2.00\r-0.75\r005\r\r\rK\rR\r7.80\r7.70\r180\r43.25\r43.75\r090\r\u0004"
                .getBytes(StandardCharsets.US_ASCII));
        awaitText(parse, R.id.parse_left_axis_tvw);
        assertEquals("-1.25", text(parse, R.id.parse_right_sph_tvw));
        assertEquals("180", text(parse, R.id.parse_right_axis_tvw));
        assertEquals("-2.00", text(parse, R.id.parse_left_sph_tvw));
        assertEquals("005", text(parse, R.id.parse_left_axis_tvw));
        controller.pause().stop().destroy();
    }

    private UsbSerialConnectParseActivity openParse() {
        Bundle extras = new Bundle();
        extras.putIntegerArrayList("lightList", new ArrayList<>(Arrays.asList(1)));
        return Robolectric.buildActivity(UsbSerialConnectParseActivity.class,
                new Intent(app, UsbSerialConnectParseActivity.class).putExtras(extras)).setup().get();
    }

    @Test
    public void aSerialChipTheDriverCannotOpenIsNotSupported() throws Exception {
        UsbSerialConnectParseActivity parse = openParse();
        plugInAndAllow(Refractometer.usbDevice("/dev/bus/usb/001/003", 0x067B, 0x2303, false)); // a PL2303 cable
        assertEquals("设备不支持", text(parse, R.id.parse_status_tvw));
    }

    @Test
    public void aDeviceThatIsNoSerialPortIsNotOffered() throws Exception {
        UsbSerialConnectParseActivity parse = openParse();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(
                Refractometer.usbDevice("/dev/bus/usb/001/004", 0x0781, 0x5567, false), true);
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle(300);
        assertEquals("未发现USB串口设备", text(parse, R.id.parse_status_tvw));
    }
}
