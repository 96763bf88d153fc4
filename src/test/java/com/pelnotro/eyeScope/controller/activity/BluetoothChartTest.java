/*
 * Drives the eye-chart test over Bluetooth LE end to end under Robolectric, with a scripted remote
 * that plays the other side of the link. Each test enters through the chart-test screen and
 * follows each started intent into the next screen with show, so only one activity controller is
 * in front at a time. The remote answers the app in two ways: play feeds it every new write the
 * app makes and sends its reply back as a characteristic notification, and notifyApp pushes
 * unasked messages such as the ready signal. The gatt field is empty until acceptConnection picks
 * up the app's connection, and play answers nothing before that.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.telecontroller.controller.activity.BluetoothListBlueActivity;
import com.pelnotro.telecontroller.controller.activity.OpenBluetoothBlueActivity;
import com.pelnotro.telecontroller.controller.activity.StartTestBlueActivity;
import com.pelnotro.telecontroller.controller.activity.TelecontrollerBlueActivity;
import com.pelnotro.telecontroller.controller.activity.TestingBlueActivity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ChartRemote;
import standin.StandInServer;

/** The chart test over Bluetooth: the remote stand-in found, connected, answered for both eyes. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothChartTest {
    /**
     * Address under which the advertised device is found, and later looked up again to reach the
     * connection the app opens to it.
     */
    private static final String MAC = "00:11:22:33:AA:BB";
    private StandInServer server;
    private Customer customer;
    /**
     * Plays the remote side: it supplies the scan record, the GATT service, the ready message and
     * the reply to each write, and it knows which direction is currently shown.
     */
    private ChartRemote remote;
    /**
     * Set by acceptConnection and left null before it; play checks for null, but notifyApp
     * dereferences it and so needs a connection first.
     */
    private BluetoothGatt gatt;
    /**
     * Last array that play handed to the remote, kept so the same write is not answered twice.
     */
    private byte[] lastWritten;

    @Before
    public void setUp() throws Exception {
        // The server is set up before logIn, and the patient record is added to its "Customers"
        // store under the demo phone; the returned id becomes the Customer's encrypted id.
        server = server();
        logIn();
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "韩梅梅");
        fields.put("sex", "1");
        fields.put("age", "11");
        fields.put("birthday", "2015-03-01");
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        customer = new Customer();
        customer.setEncryptId(id);
        customer.setName("韩梅梅");
        customer.setSex("1");
        customer.setAge("11");
        // The remote is given the patient's name, age and sex so its replies describe the same
        // patient as the Customer passed in the intents.
        remote = new ChartRemote("韩梅梅", "11", "1");
        // Bluetooth starts out on; the test for the off case turns it off again itself.
        shadowOf(adapter()).setEnabled(true);
        // the phone is on silent: no key sound (Robolectric plays no media)
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
    }

    /** The adapter the app holds (taken once, when the app first started). */
    private static BluetoothAdapter adapter() {
        // The app's own adapter is the one the shadow changes, so enabling it, reading scan
        // callbacks and fetching remote devices all act on the state the app sees.
        return app.ble.BleManager.getInstance().getBluetoothAdapter();
    }

    /** The remote advertises to every running scan. */
    private void advertise() {
        // Fetching the device by the same address in advertise and in acceptConnection gives the
        // same shadow, so the name set here and the connections read later belong to one device.
        BluetoothDevice device = adapter().getRemoteDevice(MAC);
        shadowOf(device).setName("EyeChart-Remote");
        // Only scans already running receive the result, so this must follow the moment the device
        // list starts scanning.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -40, remote.scanRecord());
        }
    }

    /** The remote takes the connection the app opened and offers its service. */
    private void acceptConnection() throws Exception {
        BluetoothDevice device = adapter().getRemoteDevice(MAC);
        // Waits up to 40 rounds of 50 ms (about two seconds) for the app to open a connection;
        // past that the list stays empty and the get below throws.
        for (int i = 0; i < 40 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
            idle(50);
        }
        // The newest connection is taken, so a reconnect replaces an older one.
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        android.bluetooth.BluetoothGattService service = remote.service();
        // the remote lists its services in the order it offers them (the shadow keeps a hash set)
        ReflectionHelpers.setField(shadowOf(gatt), "discoverableServices", new LinkedHashSet<>());
        // The chart service is added first, and its notify characteristic is allowed to notify so
        // the app's enabling of notifications succeeds.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(ChartRemote.NOTIFY));
        // after the chart's service, the standard Generic Attribute one, its Service Changed indicated
        android.bluetooth.BluetoothGattService genericAttribute = new android.bluetooth.BluetoothGattService(
                UUID.fromString("00001801-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
        genericAttribute.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
        shadowOf(gatt).addDiscoverableService(genericAttribute);
        // Services are added before the connection is reported, so discovery that starts on
        // connection finds both of them; the 600 ms idle then lets discovery and setup finish.
        shadowOf(gatt).notifyConnection(MAC);
        idle(600);
    }

    /**
     * Pushes a message to the app as if the remote had changed its notify characteristic, calling
     * the app's GATT callback directly on the test thread.
     */
    private void notifyApp(byte[] message) {
        BluetoothGattCharacteristic notify = gatt.getService(ChartRemote.SERVICE).getCharacteristic(ChartRemote.NOTIFY);
        notify.setValue(message);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** Runs the main looper while the remote answers what the app writes. */
    private void play(long millis) throws Exception {
        // Runs in wall-clock time in 50 ms steps; each step checks for a newly written value so
        // every command gets its answer before the next step.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            byte[] written = gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
            // Compared by reference, so only an array other than the one last answered goes to the
            // remote; a null answer means the remote has nothing to send back.
            if (written != null && written != lastWritten) {
                lastWritten = written;
                byte[] answer = remote.answer(written);
                if (answer != null) {
                    notifyApp(answer);
                }
            }
        }
    }

    /**
     * Controller of the screen currently in front; show pauses and stops it before the next one is
     * built.
     */
    private org.robolectric.android.controller.ActivityController<?> front;

    /** Opens the next screen over the one in front, which pauses as on a phone (its heartbeat stops). */
    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        // Pausing the previous screen stops its heartbeat, so only the screen in front talks to
        // the remote.
        if (front != null) {
            front.pause().stop();
        }
        // setup runs the new screen through create, start and resume, so its views and listeners
        // are ready on return.
        org.robolectric.android.controller.ActivityController<T> next = org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        front = next;
        return next.get();
    }

    /** Taps a view after the screen's one-second guard against double taps. */
    private void tap(Activity screen, int id) throws Exception {
        // Waits 1050 ms first so the tap lands after the screen's one-second guard, and plays 200
        // ms afterwards so the remote answers what the tap wrote.
        play(1050);
        screen.findViewById(id).performClick();
        play(200);
    }

    /**
     * Maps the remote's direction code to the arrow the patient would tap; any code other than the
     * first three falls to the right arrow, so "0203" gives the left arrow and "0204" the right
     * one.
     */
    private int idOf(String direction) {
        switch (direction) {
            case "0201":
                return R.id.e_top_ivw;
            case "0202":
                return R.id.e_down_ivw;
            case "0203":
                return R.id.e_left_ivw;
            default:
                return R.id.e_right_ivw;
        }
    }

    /** The chart-test screen, as the device tab opens it; its button asks for the Bluetooth screens. */
    private Intent fromTheChartTestScreen() throws Exception {
        // The extras give the screen the patient plus the ids it reads for this visit and for each
        // eye's glasses, and mark that it was opened from the patient list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualChartsPelnotroTestingActivity.class);
        intent.putExtra("customer", customer);
        intent.putExtra("encryptId", "1");
        intent.putExtra("lIsGlassesId", "1");
        intent.putExtra("rIsGlassesId", "1");
        intent.putExtra("fromPatientChooseList", true);
        // The screen's required permissions are granted up front so its button goes straight to
        // the Bluetooth screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VisualChartsPelnotroTestingActivity.requiredPermissions);
        VisualChartsPelnotroTestingActivity before = show(VisualChartsPelnotroTestingActivity.class, intent);
        // The wait passes the screen's one-second tap guard before the button is clicked.
        play(1050);
        before.findViewById(R.id.visual_pelnotro_btn).performClick();
        return awaitStarted();
    }

    @Test
    public void withBluetoothOffTheOpenBluetoothScreenShowsAndOpensTheList() throws Exception {
        // With Bluetooth off and LE supported, the chart-test screen chooses the screen that asks
        // to switch Bluetooth on.
        shadowOf(adapter()).setEnabled(false);
        // a phone with Bluetooth LE
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent intent = fromTheChartTestScreen();
        assertEquals(OpenBluetoothBlueActivity.class.getName(), intent.getComponent().getClassName());
        // The header title and a visible button confirm which state the screen opened in.
        OpenBluetoothBlueActivity open = show(OpenBluetoothBlueActivity.class, intent);
        idle(300);
        assertEquals(View.VISIBLE, open.findViewById(R.id.open_bluetooth_btn).getVisibility());
        assertEquals(open.getString(R.string.open_bluetooth_btn),
                ((TextView) open.findViewById(R.id.include_header_middle_tvw)).getText().toString());
        // the button switches Bluetooth on; once it is on, the device list opens with the patient
        tap(open, R.id.open_bluetooth_btn);
        Intent next = awaitStarted();
        // Tapping the button has switched the adapter on, and the started intent carries the
        // patient along into the device list.
        assertTrue(adapter().isEnabled());
        assertEquals(BluetoothListBlueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("韩梅梅", ((Customer) next.getParcelableExtra("customer")).getName());
    }

    /** From the chart-test screen, the remote is picked in the device list and connected; returns the remote's screen. */
    private Intent connectTheRemote() throws Exception {
        // with Bluetooth on, the chart-test screen opens the device list
        Intent intent = fromTheChartTestScreen();
        // With the adapter on from setUp, the chart-test screen goes straight to the device list.
        assertEquals(BluetoothListBlueActivity.class.getName(), intent.getComponent().getClassName());
        BluetoothListBlueActivity list = show(BluetoothListBlueActivity.class, intent);
        idle(300);
        // Advertising after 300 ms lets the list start its scan first, since only running scans
        // get the result.
        advertise();
        idle(300);
        RecyclerView devices = list.findViewById(R.id.bluetooth_list_rvw);
        // The list is measured and laid out by hand at 1080 px wide and at most 1920 px tall so
        // the RecyclerView makes its row views; without layout getChildAt(0) would be null.
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        devices.layout(0, 0, 1080, devices.getMeasuredHeight());
        // A single row confirms the advertised device was listed once, and the row's name shows it
        // is the remote.
        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals("EyeChart-Remote", ((TextView) devices.getChildAt(0).findViewById(R.id.adapter_bluetooth_name_tvw)).getText().toString());
        devices.getChildAt(0).performClick();
        idle(300);
        // Clicking the row makes the app connect; acceptConnection then completes the link, and
        // the next started screen is returned.
        acceptConnection();
        return awaitStarted();
    }

    @Test
    public void theChartTestRunsFromTheListToTheResult() throws Exception {
        // Once the remote's ready message arrives, the remote's screen moves on to the start
        // screen.
        Intent next = connectTheRemote();
        assertEquals(TelecontrollerBlueActivity.class.getName(), next.getComponent().getClassName());
        show(TelecontrollerBlueActivity.class, next);
        idle(300);
        notifyApp(remote.ready());
        next = awaitStarted();
        assertEquals(StartTestBlueActivity.class.getName(), next.getComponent().getClassName());
        StartTestBlueActivity start = show(StartTestBlueActivity.class, next);
        // The start tap begins the test on the testing screen.
        tap(start, R.id.click_ivw);
        next = awaitStarted();
        assertEquals(TestingBlueActivity.class.getName(), next.getComponent().getClassName());
        TestingBlueActivity testing = show(TestingBlueActivity.class, next);

        // right eye: 4.6, 4.7, 4.8 read, 4.9 missed
        for (int i = 0; i < 3; i++) {
            // Each tap picks the arrow matching the direction the remote shows, so the answer is
            // always right; three right answers read 4.6, 4.7 and 4.8.
            tap(testing, idOf(remote.direction()));
        }
        // Tapping "nothing" at 4.9 ends the right eye at 4.8, and the dialog that appears is
        // confirmed to switch to the left eye.
        tap(testing, R.id.e_nothing_ivw);
        Dialog coverRight = ShadowDialog.getLatestDialog();
        coverRight.findViewById(R.id.btn_pos).performClick();
        play(200);
        // left eye: 4.6 to 4.9 read, 5.0 missed
        for (int i = 0; i < 4; i++) {
            // Four right answers read 4.6 to 4.9 for the left eye, and "nothing" at 5.0 ends it.
            tap(testing, idOf(remote.direction()));
        }
        tap(testing, R.id.e_nothing_ivw);

        // The result screen receives the last line read for each eye, 4.8 right and 4.9 left, and
        // shows them with the patient's name.
        next = awaitStarted();
        assertEquals(VisualChartsPelnotroTestedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4.8", next.getStringExtra("rNv"));
        assertEquals("4.9", next.getStringExtra("lNv"));
        VisualChartsPelnotroTestedActivity tested = show(VisualChartsPelnotroTestedActivity.class, next);
        idle(300);
        assertEquals("4.8", ((TextView) tested.findViewById(R.id.general_inspection_rnv)).getText().toString());
        assertEquals("4.9", ((TextView) tested.findViewById(R.id.general_inspection_lnv)).getText().toString());
        assertEquals("韩梅梅", ((TextView) tested.findViewById(R.id.mw_no_student_user_name_tvw)).getText().toString());
    }

    @Test
    public void aRemoteSilentForMoreThanEightSecondsReopensTheListOnceNotOnEachReturn() throws Exception {
        // The start screen is started but never shown, so the remote's screen keeps running its
        // heartbeat after the ready message.
        show(TelecontrollerBlueActivity.class, connectTheRemote());
        idle(300);
        notifyApp(remote.ready());
        awaitStarted(); // the start screen, left unopened: the remote's screen stays in front
        // Playing 9000 ms, beyond eight seconds with no remote answer, makes the remote's screen
        // start the device list again.
        play(9000);
        assertEquals(BluetoothListBlueActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // the list covers the remote's screen, and the user comes back from it
        front.pause();
        front.resume();
        play(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
