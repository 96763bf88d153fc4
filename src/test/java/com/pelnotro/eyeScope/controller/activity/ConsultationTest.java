/*
 * Checks sending a fundus examination for consultation, from the sender's choice of expert to the
 * expert opening the exam. Helpers set up data directly. registerExpert registers a second doctor
 * through HTTP calls, as another client would. addFundus puts a patient and a fundus record into
 * the server's stores under the demo account. The first test picks the expert in
 * ChooseDoctorActivity and reads the first row of the telemedicine lists: first as the sender,
 * then after logging in as the expert. The second test checks that asking without a chosen doctor
 * shows a prompt and stores no consultation for the exam.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.examine.TelemedicineFragment;
import com.pelnotro.eyeScope.util.ScreeningConstants;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {
    /**
     * Serves both as the expert's login name and as the phone the server files the SMS code under.
     */
    private static final String EXPERT_PHONE = "13900000001";
    private StandInServer server;
    private Application app;
    /**
     * The intent from logIn that opens the main screen as the demo doctor; reused to show the
     * sender's lists.
     */
    private Intent toMain;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
        toMain = logIn();
    }

    /** A request to the stand-in server as another client would send it (form body, token header). */
    private JSONObject call(String method, String path, String form, String token) throws Exception {
        // Targets the server's base URL plus path. The token header is set only for a non-null
        // token, and a body is written only for a non-null form, so an empty string still sends an
        // empty body.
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
            // Reads until read returns 0 or -1, so the whole response is collected before it is
            // parsed as one JSON object.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // A non-JSON body makes this throw, and so does an error status when getInputStream is
        // called, failing the test.
        return new JSONObject(body.toString("UTF-8"));
    }

    /** An expert of another hospital registers (once) on the expert's own phone. */
    private void registerExpert() throws Exception {
        // Registers only when no stored doctor has this phone, so a second call in the same test
        // does not register twice.
        if (server.doctors().stream().noneMatch(d -> EXPERT_PHONE.equals(d.get("teleno")))) {
            // Asking for the code first makes the server record one for the phone, which the
            // register call reads back through codeFor.
            call("POST", "/register_sendCode/" + EXPERT_PHONE, "", null);
            // The password is sent as StandInServer.md5 of 123456 while the expert later types
            // 123456 on the app's login screen; the name and organisation are URL-encoded because
            // they are not ASCII.
            call("POST", "/register", "teleno=" + EXPERT_PHONE + "&code=" + server.codeFor(EXPERT_PHONE)
                    + "&password=" + StandInServer.md5("123456") + "&name=" + URLEncoder.encode("钱专家", "UTF-8")
                    + "&orgName=" + URLEncoder.encode("省眼科医院", "UTF-8") + "&sex=1&birthday=1970-01-01", null);
        }
    }

    /** The first row of a list of the main screen's telemedicine tab (我发起的, 待处理, 已处理), as it shows. */
    private View telemedicineRow(MainTabbarActivity main, int tab) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_tabbar_vpr)).setCurrentItem(1);
        // Page 1 of the main pager holds the telemedicine fragment; the idle lets it attach before
        // it is searched for.
        idle(300);
        // Takes the first attached TelemedicineFragment; get() throws if there is none.
        Fragment telemedicine = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TelemedicineFragment).findFirst().get();
        ((ViewGroup) telemedicine.getView().findViewById(R.id.medical_tab)).getChildAt(tab).performClick();
        idle(500);
        // Clicking tab child number tab must have moved the inner pager to the same index.
        assertEquals(tab, ((ViewPager) telemedicine.getView().findViewById(R.id.medical_vp)).getCurrentItem());
        for (Fragment page : telemedicine.getChildFragmentManager().getFragments()) {
            // Child pages are matched by their type argument against taskTabs at the same index,
            // so the order there and the order of the tab strip must agree.
            if (ScreeningConstants.taskTabs.get(tab).equals(page.getArguments().getString("type"))) {
                RecyclerView list = page.getView().findViewById(R.id.medical_rvw);
                // measure(0, 0) passes unspecified specs, and the layout at 1080×1920 then makes
                // the adapter create its rows so that child 0 exists.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list.getChildAt(0);
            }
        }
        throw new AssertionError("no list " + ScreeningConstants.taskTabs.get(tab));
    }

    private String addFundus() {
        Map<String, Object> patient = new HashMap<>();
        patient.put("name", "周会诊");
        patient.put("sex", "0");
        patient.put("age", "48");
        // server.add files each record under the demo account and returns its id; the customer id
        // links the fundus record to the patient, and the fundus id is what the consultation
        // concerns.
        String customerId = server.add("Customers", StandInServer.DEMO_PHONE, patient);
        Map<String, Object> fundus = new HashMap<>();
        fundus.put("customerEncryptId", customerId);
        fundus.put("leftImg", "exam/fundus/c1.jpg");
        return server.add("Fundi", StandInServer.DEMO_PHONE, fundus);
    }

    private ChooseDoctorActivity openChooser(String fundusId) throws Exception {
        Intent intent = new Intent(app, ChooseDoctorActivity.class);
        // The exam id goes in as the encryptId extra, and idle(500) gives the doctor list time to
        // fill.
        intent.putExtra("encryptId", fundusId);
        ChooseDoctorActivity screen = open(ChooseDoctorActivity.class, intent);
        idle(500);
        return screen;
    }

    @Test
    public void consultationSentToAnExpertShowsForSenderAndExpert() throws Exception {
        registerExpert();
        String fundusId = addFundus();
        ChooseDoctorActivity screen = openChooser(fundusId);
        ExpandableListView doctors = screen.findViewById(R.id.choose_doctor_elv);
        // Group 0 is expanded and the list is measured and laid out so its child rows exist; the
        // expert's row is found by its name text, and its ltt view is clicked to choose that
        // doctor.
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
        // Sending finishes the screen; polls up to 100 rounds of idle(50) for that.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            idle(50);
        }
        assertTrue(screen.isFinishing());

        // the sender sees it under 我发起的 on the telemedicine tab
        View sent = telemedicineRow(open(MainTabbarActivity.class, toMain), 0);
        // The sender's first row under tab 0 must carry this type and organisation text.
        assertEquals("会诊", ((TextView) sent.findViewById(R.id.medical_type_tvw)).getText().toString());
        assertEquals("体验机构", ((TextView) sent.findViewById(R.id.medical_name_tvw)).getText().toString());

        // the expert logs in on the app and finds it under 待处理
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText(EXPERT_PHONE);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText("123456");
        login.findViewById(R.id.activity_login_bt).performClick();
        // A new login as the expert; the main screen opened from the intent it starts must list
        // the consultation first under tab 1, naming the sender.
        View todo = telemedicineRow(open(MainTabbarActivity.class, awaitStarted()), 1);
        assertEquals("体验机构", ((TextView) todo.findViewById(R.id.medical_name_tvw)).getText().toString());
        assertEquals("发起人：体验医生", ((TextView) todo.findViewById(R.id.medical_consultation_status_tvw)).getText().toString());
        // Tapping the row must open the exam detail for the same fundus id, where after 600 ms the
        // report button is visible with its label.
        todo.performClick();
        Intent toExam = awaitStarted();
        assertEquals(FundiDetailActivity.class.getName(), toExam.getComponent().getClassName());
        assertEquals(fundusId, toExam.getStringExtra("encryptId"));
        FundiDetailActivity exam = open(FundiDetailActivity.class, toExam);
        idle(600);
        TextView report = exam.findViewById(R.id.details_report_btn);
        assertEquals("出报告", report.getText().toString());
        assertEquals(View.VISIBLE, report.getVisibility());
    }

    @Test
    public void nothingIsSentWithoutAChosenDoctor() throws Exception {
        registerExpert();
        String fundusId = addFundus();
        ChooseDoctorActivity screen = openChooser(fundusId);
        // A different button id from the one the first test uses; with no doctor chosen, a dialog
        // prompt must appear.
        screen.findViewById(R.id.choose_doctor_consult_btn).performClick();
        assertEquals("请选择医院或医生", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        // No stored consultation may name this exam in examineEncryptId.
        for (Map<String, Object> consultation : server.store("Consultation").values()) {
            assertTrue(!fundusId.equals(consultation.get("examineEncryptId")));
        }
    }
}
