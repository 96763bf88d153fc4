package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static com.pelnotro.eyeScope.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ComputerOptometryTest {
    private StandInServer server;
    private static final String[] KINDS = {"Customers", "Encounters", "Optometrys"};
    private Customer customer;

    /** The records this test adds are dropped after it, as the stand-in server outlives each test. */
    private final Map<String, java.util.Set<String>> before = new HashMap<>();

    private void rememberRecords() {
        for (String kind : KINDS) {
            before.put(kind, new java.util.HashSet<>(server.store(kind).keySet()));
        }
    }

    @After
    public void dropAddedRecords() {
        for (String kind : KINDS) {
            server.store(kind).keySet().retainAll(before.get(kind));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = server();
        rememberRecords();
        logIn();
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "李明");
        fields.put("sex", "0");
        fields.put("age", "12");
        fields.put("isStudent", "1");
        fields.put("schoolName", "实验小学");
        String id = server.add("Customers", StandInServer.DEMO_PHONE, fields);
        customer = new Customer();
        customer.setEncryptId(id);
        customer.setName("李明");
        customer.setSex("0");
        customer.setAge("12");
        customer.setIsStudent("1");
    }

    private ComputerOptometryActivity openNew() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComputerOptometryActivity.class);
        intent.putExtra("customer", customer);
        ComputerOptometryActivity screen = open(ComputerOptometryActivity.class, intent);
        awaitFilled(screen, R.id.encounters_duration_value_tvw); // the visit of the day is looked up
        return screen;
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Waits until the server's answer has filled a field. */
    private static void awaitFilled(Activity screen, int id) throws InterruptedException {
        for (int i = 0; i < 100 && field(screen, id).isEmpty(); i++) {
            idle(50);
        }
    }

    private static String field(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private ComputerOptometryDetailActivity saveTyped(ComputerOptometryActivity screen) throws Exception {
        type(screen, R.id.optometry_rArSph, "-2.00");
        type(screen, R.id.optometry_rArCyl, "-1.00");
        type(screen, R.id.optometry_rArAxial, "90");
        type(screen, R.id.optometry_lArSph, "-1.50");
        type(screen, R.id.optometry_lArCyl, "-0.50");
        type(screen, R.id.optometry_lArAxial, "180");
        type(screen, R.id.optometry_pupilDistance, "60");
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        ComputerOptometryDetailActivity detail = open(ComputerOptometryDetailActivity.class, awaitStarted());
        awaitFilled(detail, R.id.optometry_rArSph);
        return detail;
    }

    private Map<String, Object> onlyRecord() {
        assertEquals(1, server.store("Optometrys").size());
        return server.store("Optometrys").values().iterator().next();
    }

    @Test
    public void typedRecordComputesSeIsSavedAndShownInTheDetail() throws Exception {
        ComputerOptometryActivity screen = openNew();
        type(screen, R.id.optometry_rArSph, "-2.00");
        type(screen, R.id.optometry_rArCyl, "-1.00");
        assertEquals("-2.50", field(screen, R.id.optometry_odSe));

        ComputerOptometryDetailActivity detail = saveTyped(screen);

        Map<String, Object> record = onlyRecord();
        assertEquals("-2.00", record.get("rArSph"));
        assertEquals("-0.50", record.get("lArCyl"));
        assertEquals("-2.50", record.get("odSe"));
        assertEquals("-1.75", record.get("osSe"));
        assertEquals(customer.getEncryptId(), record.get("customerEncryptId"));
        Map<String, Object> encounter = server.store("Encounters").get(String.valueOf(record.get("encounterEncryptId")));
        assertEquals("3", encounter.get("eyeType"));

        assertEquals("-2.00", field(detail, R.id.optometry_rArSph));
        assertEquals("180", field(detail, R.id.optometry_lArAxial));
        assertEquals("-1.75", field(detail, R.id.optometry_osSe));
    }

    @Test
    public void valuesOutsideTheRegexesAreRefused() throws Exception {
        ComputerOptometryActivity screen = openNew();
        type(screen, R.id.optometry_rArSph, "-25");
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.txt_msg).contains("球镜必须是-22至22"));
        dialog.findViewById(R.id.btn_pos).performClick();
        type(screen, R.id.optometry_rArSph, "");
        type(screen, R.id.optometry_pupilDistance, "90");
        idle(1100);
        screen.findViewById(R.id.computer_optometry_finish_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.txt_msg).contains("瞳孔间距必须是20至85"));
        assertEquals(0, server.store("Optometrys").size());
    }

    @Test
    public void detailIsEditedAndDeleted() throws Exception {
        ComputerOptometryDetailActivity detail = saveTyped(openNew());
        String id = String.valueOf(onlyRecord().get("encryptId"));

        idle(1100);
        detail.findViewById(R.id.computer_optometry_edit_btn).performClick();
        type(detail, R.id.optometry_rArSph, "-3.00");
        idle(1100);
        detail.findViewById(R.id.computer_optometry_finish_btn).performClick();
        ComputerOptometryDetailActivity reopened = open(ComputerOptometryDetailActivity.class, awaitStarted());
        awaitFilled(reopened, R.id.optometry_rArSph);
        assertEquals("-3.00", server.store("Optometrys").get(id).get("rArSph"));
        assertEquals("-3.50", server.store("Optometrys").get(id).get("odSe"));
        assertEquals("-3.00", field(reopened, R.id.optometry_rArSph));

        idle(1100);
        reopened.findViewById(R.id.computer_optometry_delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        for (int i = 0; i < 100 && !reopened.isFinishing(); i++) {
            idle(50);
        }
        assertNull(server.store("Optometrys").get(id));
        assertTrue(reopened.isFinishing());
        assertEquals(10002, shadowOf(reopened).getResultCode());
    }
}
