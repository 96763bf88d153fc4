package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {
    private static final String EXPERT_PHONE = "13900000001";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        logIn();
    }

    /** A request to the stand-in server as another client would send it (form body, token header). */
    private JSONObject call(String method, String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** An expert of another hospital registers (once) and logs in on the expert's own phone; returns the token. */
    private String expertSession() throws Exception {
        String password = StandInServer.md5("123456");
        if (server.doctors().stream().noneMatch(d -> EXPERT_PHONE.equals(d.get("teleno")))) {
            call("POST", "/register_sendCode/" + EXPERT_PHONE, "", null);
            call("POST", "/register", "teleno=" + EXPERT_PHONE + "&code=" + server.codeFor(EXPERT_PHONE)
                    + "&password=" + password + "&name=" + URLEncoder.encode("钱专家", "UTF-8")
                    + "&orgName=" + URLEncoder.encode("省眼科医院", "UTF-8") + "&sex=1&birthday=1970-01-01", null);
        }
        return call("POST", "/sessions", "teleno=" + EXPERT_PHONE + "&password=" + password, null)
                .getJSONObject("returnObject").getString("accessToken");
    }

    private String addFundus() {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "周会诊");
        patient.put("sex", "0");
        patient.put("age", "48");
        String customerId = server.add("Customers", StandInServer.DEMO_PHONE, patient);
        Map<String, Object> fundus = new HashMap<>();
        fundus.put("encounter.customerEncryptId", customerId);
        fundus.put("leftImg", "exam/fundus/c1.jpg");
        return server.add("Fundi", StandInServer.DEMO_PHONE, fundus);
    }

    private ChooseDoctorActivity openChooser(String fundusId) throws Exception {
        Intent intent = new Intent(app, ChooseDoctorActivity.class);
        intent.putExtra("encryptId", fundusId);
        ChooseDoctorActivity screen = open(ChooseDoctorActivity.class, intent);
        idle(500);
        return screen;
    }

    @Test
    public void consultationSentToAnExpertShowsForSenderAndExpert() throws Exception {
        String expertToken = expertSession();
        String fundusId = addFundus();
        ChooseDoctorActivity screen = openChooser(fundusId);
        ExpandableListView doctors = screen.findViewById(R.id.choose_doctor_elv);
        doctors.expandGroup(0);
        idle(100);
        doctors.measure(0, 0);
        doctors.layout(0, 0, 1080, 1920);
        TextView name = null;
        for (int i = 0; i < doctors.getChildCount() && name == null; i++) {
            TextView found = doctors.getChildAt(i).findViewById(R.id.choose_doctor_name_tvw);
            if (found != null && found.getText().toString().equals("钱专家")) {
                name = found;
                doctors.getChildAt(i).findViewById(R.id.choose_doctor_ltt).performClick();
            }
        }
        assertTrue("expert listed", name != null);
        screen.findViewById(R.id.choose_doctor_consultation_btn).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(screen.isFinishing());

        String myToken = PrefsManager.getInstance(app).getToken();
        JSONObject sent = call("GET", "/consulting?pgIndex=0&pgCnt=10", null, myToken).getJSONObject("returnObject");
        assertEquals(fundusId, sent.getJSONArray("list").getJSONObject(0).getString("examineEncryptId"));
        assertEquals("2", sent.getJSONArray("list").getJSONObject(0).getString("consultationType"));
        JSONObject todo = call("GET", "/todoConsult?pgIndex=0&pgCnt=10", null, expertToken).getJSONObject("returnObject");
        assertEquals(fundusId, todo.getJSONArray("list").getJSONObject(0).getString("examineEncryptId"));
    }

    @Test
    public void nothingIsSentWithoutAChosenDoctor() throws Exception {
        expertSession();
        String fundusId = addFundus();
        ChooseDoctorActivity screen = openChooser(fundusId);
        screen.findViewById(R.id.choose_doctor_consult_btn).performClick();
        assertEquals("请选择医院或医生", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        for (Map<String, Object> consultation : server.store("Consultation").values()) {
            assertTrue(!fundusId.equals(consultation.get("examineEncryptId")));
        }
    }
}
