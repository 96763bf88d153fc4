/*
 * Drives the settings screens through Robolectric against the server that AppDriver.server()
 * returns, and checks both what the screens show and what the server's account and stores hold
 * afterwards. login() records the doctor id and takes a copy of the server account. tearDown uses
 * both to put the account back and to drop the Organs and Signs entries for that doctor. Moving
 * between screens is done by hand: tap clicks a row and returns the intent the app asked to start,
 * the test opens that activity itself, and results go back through receiveResult.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitDialog;
import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Encounters;
import com.pelnotro.eyeScope.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Fetched before each test; tests both seed its stores and read them to check what the app
     * sent.
     */
    private StandInServer server;
    /**
     * Set only by openSettingsTab, so tests that call login() directly leave it unset.
     */
    private MainTabbarActivity main;
    private String doctorId;
    /**
     * Copy of the account taken right after login; stays null when no test step logged in, and
     * tearDown then restores nothing.
     */
    private Map<String, Object> savedAccount;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /** The demo account is shared with the other tests: it is put back as it was. */
    @After
    public void tearDown() {
        if (savedAccount != null) {
            Map<String, Object> account = server.account(doctorId);
            // Cleared before the copy goes back, so keys the test added, such as a new avatar, are
            // removed and not left next to the old values; the server keeps the same map object.
            account.clear();
            account.putAll(savedAccount);
        }
        // Only these two kinds are cleaned; entries of other kinds, such as the Encounters the
        // organisation test adds, stay in the store.
        for (String kind : new String[]{"Organs", "Signs"}) {
            for (Iterator<Map<String, Object>> it = server.store(kind).values().iterator(); it.hasNext(); ) {
                // Matches only entries whose doctorId field is a String equal to the id; a missing
                // or non-String field never matches.
                if (String.valueOf(doctorId).equals(it.next().get("doctorId"))) {
                    // Removal goes through the iterator, which deletes from the store itself
                    // without a ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }

    /**
     * The snapshot must be taken after logIn, which fills PrefsManager with the doctor, and before
     * any step changes the account; otherwise tearDown would restore already edited values.
     */
    private Intent login() throws Exception {
        Intent intent = logIn();
        doctorId = PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getDoctor().getId();
        // A separate LinkedHashMap, so later edits to the server's account map leave the snapshot
        // as it was.
        savedAccount = new LinkedHashMap<>(server.account(doctorId));
        return intent;
    }

    /**
     * Opens the tab activity with the login intent, then switches the pager to position 4, where
     * the settings views used by the tests are found.
     */
    private void openSettingsTab() throws Exception {
        main = open(MainTabbarActivity.class, login());
        // The idles let the first page load and the page switch settle before any view is read.
        idle(300);
        ((ViewPager) main.findViewById(R.id.main_tabbar_vpr)).setCurrentItem(4);
        idle(300);
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the id
        // is not in the layout.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a row that starts a screen, opens that screen and returns its intent with it. */
    private Intent tap(Activity from, int id) throws Exception {
        Thread.sleep(1100); // clicks within a second of the last are dropped
        from.findViewById(id).performClick();
        // awaitStarted only returns the intent; the caller still has to open the target activity.
        return awaitStarted();
    }

    @Test
    public void changeNameAndSexShowsOnTheSettingsTabAndIsKept() throws Exception {
        openSettingsTab();
        // The demo account's starting organisation and role labels; later asserts compare against
        // these values.
        assertEquals("体验机构(未认证)", text(main, R.id.activity_settings_hospital_tv));
        assertEquals("管理员", text(main, R.id.activity_settings_orgRoleTypeName_tv));
        Intent infoIntent = tap(main, R.id.activity_settings_personalInfo_ll);
        SettingsPersonalInfoActivity info = open(SettingsPersonalInfoActivity.class, infoIntent);
        assertEquals("体验医生", text(info, R.id.activity_settings_personal_info_userName_value_tv));

        Intent nameIntent = tap(info, R.id.activity_settings_personal_info_userName_ll);
        SettingsPersonalInfoUpdateName name = open(SettingsPersonalInfoUpdateName.class, nameIntent);
        ((EditText) name.findViewById(R.id.activity_settings_personal_updatename_tv)).setText("王医生");
        name.findViewById(R.id.include_settings_header_commit_tv).performClick();
        idle(500);
        // 1111 is the result code the edit screens set after a successful save; passing it to the
        // info screen does the return the system would normally do.
        assertEquals(1111, shadowOf(name).getResultCode());
        shadowOf(info).receiveResult(nameIntent, 1111, null);

        Intent sexIntent = tap(info, R.id.activity_settings_personal_info_sex_ll);
        SettingsPersonalInfoUpdateSex sex = open(SettingsPersonalInfoUpdateSex.class, sexIntent);
        sex.findViewById(R.id.activity_settings_personal_updateSex_woman_rl).performClick();
        sex.findViewById(R.id.include_settings_header_commit_tv).performClick();
        idle(500);
        assertEquals(1111, shadowOf(sex).getResultCode());
        shadowOf(info).receiveResult(sexIntent, 1111, null);
        assertEquals("王医生", text(info, R.id.activity_settings_personal_info_userName_value_tv));
        assertEquals("女", text(info, R.id.activity_settings_personal_info_sex_value_tv));

        info.findViewById(R.id.include_settings_header_left).performClick();
        assertEquals(1111, shadowOf(info).getResultCode());
        // The tab gets the info screen's 1111 in the same way, and it must then show the new name;
        // the server account must hold it too.
        shadowOf(main).receiveResult(infoIntent, 1111, null);
        idle(200);
        assertEquals("王医生", text(main, R.id.activity_settings_userName_tv));
        assertEquals("王医生", server.account(doctorId).get("name"));
        // The woman row is stored on the server as sex "1".
        assertEquals("1", server.account(doctorId).get("sex"));
    }

    /** Taps the item of the shown action sheet whose text is the label. */
    private static boolean tapSheetItem(View view, String label) {
        // Depth-first walk over the view tree that clicks the first TextView whose text equals the
        // label exactly, then stops; contentEquals also works on spanned text. It returns false
        // when nothing matches, and the caller asserts against that.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapSheetItem(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anAvatarFromTheCameraIsUploadedAndKept() throws Exception {
        EyeApplication.obsClient = null;
        openSettingsTab();
        SettingsPersonalInfoActivity info = open(SettingsPersonalInfoActivity.class,
                tap(main, R.id.activity_settings_personalInfo_ll));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // on a device the app's files lie on the external storage the file provider shares
        File external = info.getExternalFilesDir(null);
        // Climbs from the app's files dir to its "Android" ancestor; that ancestor's parent
        // becomes the external storage root. With no such ancestor, getParentFile eventually
        // returns null and the loop throws.
        while (!external.getName().equals("Android")) {
            external = external.getParentFile();
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(external.getParentFile().toPath());
        // FileProvider keeps its path roots in a static cache; clearing it makes the roots be
        // rebuilt against the external storage directory set above.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        info.findViewById(R.id.activity_settings_personal_info_head_rl).performClick();
        // Tapping the avatar row shows an action sheet as a dialog, and the camera item is found
        // by its label.
        assertTrue(tapSheetItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机"));
        Intent capture = awaitStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera app writes the picture where it was asked to
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is named after the last segment of the output URI and placed under
        // medicalPictures, where the capture is expected to land.
        File photo = new File(info.getExternalFilesDir(null), "medicalPictures/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("avatar picture".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        // Polls up to 100 times, 50 ms each, until the server's avatar differs from the snapshot,
        // which means the upload finished; String.valueOf keeps a null avatar on either side from
        // throwing.
        for (int i = 0; i < 100 && String.valueOf(server.account(doctorId).get("avatar")).equals(String.valueOf(savedAccount.get("avatar"))); i++) {
            idle(50);
        }
        String avatar = String.valueOf(server.account(doctorId).get("avatar"));
        // The avatar is the failure message, so a failed assert shows the actual value.
        assertTrue(avatar, avatar.startsWith("avatar/"));
        // The bytes stored under that key must be the text written to the photo file, so the file
        // was uploaded unchanged.
        assertEquals("avatar picture", new String(server.object(avatar), StandardCharsets.UTF_8));
        idle(300);
        // The extra idle gives the app time to save the updated doctor in prefs after the server
        // replies.
        assertEquals(avatar, PrefsManager.getInstance(info).getDoctor().getAvatar());
        info.findViewById(R.id.include_settings_header_left).performClick();
        assertEquals(1111, shadowOf(info).getResultCode());
    }

    @Test
    public void aBirthdayIsPickedAndKept() throws Exception {
        login();
        SettingsPersonalInfoUpdateBirthday screen = open(SettingsPersonalInfoUpdateBirthday.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsPersonalInfoUpdateBirthday.class));
        // The demo account's birthday before the edit.
        assertEquals("1980-01-01", text(screen, R.id.activity_settings_personal_updatebirthday_value_tv));
        screen.findViewById(R.id.activity_settings_personal_updatebirthday_value_tv).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) shadowOf(picker).getView()).updateDate(1979, 10, 20);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("1979-11-20", text(screen, R.id.activity_settings_personal_updatebirthday_value_tv));
        screen.findViewById(R.id.include_settings_header_commit_tv).performClick();
        idle(500);
        assertEquals(1111, shadowOf(screen).getResultCode());
        assertEquals("1979-11-20", server.account(doctorId).get("birthday"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        login();
        SettingsPersonalInfoUpdateName name = open(SettingsPersonalInfoUpdateName.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsPersonalInfoUpdateName.class));
        View commit = name.findViewById(R.id.include_settings_header_commit_tv);
        ((EditText) name.findViewById(R.id.activity_settings_personal_updatename_tv)).setText("新名字");
        assertTrue(commit.isEnabled());
        ((EditText) name.findViewById(R.id.activity_settings_personal_updatename_tv)).setText("   ");
        assertFalse(commit.isEnabled());
        // The click is forced on the disabled button; the screen must stay open and the server
        // name must not change.
        commit.performClick();
        idle(300);
        assertFalse(name.isFinishing());
        assertEquals("体验医生", server.account(doctorId).get("name"));
    }

    @Test
    public void switchingToASecondOrganisationReloadsTheHomeTab() throws Exception {
        Map<String, Object> second = new HashMap<>();
        second.put("orgId", "9001");
        second.put("orgName", "第二眼科医院");
        // A second organisation for the demo account, added before login so that the list shows
        // two entries.
        server.add("Organs", StandInServer.DEMO_PHONE, second);
        openSettingsTab();
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("name", "切换后患者");
        encounter.put("sex", "1");
        encounter.put("age", "8");
        // Added after the tab has loaded, so it can only appear on the home list if the
        // organisation switch reloads it.
        server.add("Encounters", StandInServer.DEMO_PHONE, encounter);

        Intent infoIntent = tap(main, R.id.activity_settings_personalInfo_ll);
        SettingsPersonalInfoActivity info = open(SettingsPersonalInfoActivity.class, infoIntent);
        Intent orgsIntent = tap(info, R.id.activity_settings_personal_info_hospital_ll_l);
        SettingsOrgListViewActivity orgs = open(SettingsOrgListViewActivity.class, orgsIntent);
        idle(500);
        RecyclerView list = orgs.findViewById(R.id.org_list_rvw);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds the added organisation, as the orgId check below confirms.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(800);
        // 1112 is the result the list sets when the organisation changes, separate from 1111 for
        // profile edits.
        assertEquals(1112, shadowOf(orgs).getResultCode());
        assertEquals("9001", server.account(doctorId).get("orgId"));

        shadowOf(info).receiveResult(orgsIntent, 1112, null);
        assertEquals("第二眼科医院", text(info, R.id.activity_settings_personal_info_org_name_tv));
        info.findViewById(R.id.include_settings_header_left).performClick();
        // Whatever result the info screen set when closed is forwarded, so the tab reacts to the
        // switch as it would on a device.
        shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        idle(800);
        assertEquals("第二眼科医院(已认证)", text(main, R.id.activity_settings_hospital_tv));
        RecyclerView home = main.findViewById(R.id.home_encounters_rvw);
        // The first item in the home adapter's data must be the encounter added after the switch.
        Encounters first = (Encounters) ((BaseQuickAdapter<?, ?>) home.getAdapter()).getData().get(0);
        assertEquals("切换后患者", first.getName());
    }

    @Test
    public void signingTodayGrowsTheStreak() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Map<String, Object> sign = new HashMap<>();
        // A streak of 3 ending yesterday; signing today must raise it to 4. The date uses the
        // default time zone, the same one Calendar.getInstance uses.
        sign.put("signDate", new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
        sign.put("conDays", 3);
        server.add("Signs", StandInServer.DEMO_PHONE, sign);
        openSettingsTab();

        SettingsSignActivity screen = open(SettingsSignActivity.class, tap(main, R.id.activity_settings_sign_ll));
        idle(500);
        assertEquals("3", text(screen, R.id.activity_settings_sign_count_tvw));
        screen.findViewById(R.id.activity_settings_sign_btn).performClick();
        idle(500);
        assertEquals("4", text(screen, R.id.activity_settings_sign_count_tvw));
        // A successful sign hides the sign button.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_settings_sign_btn).getVisibility());

        // opened again, today is signed and the stand-in kept the streak
        screen = open(SettingsSignActivity.class, new Intent(main, SettingsSignActivity.class));
        idle(500);
        assertEquals("4", text(screen, R.id.activity_settings_sign_count_tvw));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_settings_sign_success_btn).getVisibility());
    }

    @Test
    public void aSignTheServerRefusesLeavesTheButton() throws Exception {
        login();
        SettingsSignActivity screen = open(SettingsSignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsSignActivity.class));
        idle(400);
        // The doctor has no sign entries, so the streak reads 0.
        assertEquals("0", text(screen, R.id.activity_settings_sign_count_tvw));
        // meanwhile the doctor signed on another device
        Map<String, Object> sign = new HashMap<>();
        // Added after the screen loaded, so the screen still offers the button when the server
        // already holds today's sign.
        sign.put("signDate", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        sign.put("conDays", 1);
        server.add("Signs", StandInServer.DEMO_PHONE, sign);

        screen.findViewById(R.id.activity_settings_sign_btn).performClick();
        Dialog refused = awaitDialog();
        // The server's refusal appears in a dialog, and the count and button stay as they were.
        assertEquals("今天已签到", ((TextView) refused.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals("0", text(screen, R.id.activity_settings_sign_count_tvw));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_settings_sign_btn).getVisibility());
    }

    @Test
    public void logoutReturnsToLoginAndTheOldTokenIsRefused() throws Exception {
        openSettingsTab();
        // Read before logout, because logout takes the user back to login.
        String token = PrefsManager.getInstance(main).getToken();
        SettingsPersonalInfoActivity info = open(SettingsPersonalInfoActivity.class,
                tap(main, R.id.activity_settings_personalInfo_ll));
        info.findViewById(R.id.activity_settings_personal_info_logout_bt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // Asks the server directly over HTTP with the old token; a STALE_TOKEN response code shows
        // that logout made the token invalid on the server too.
        HttpURLConnection request = (HttpURLConnection) new URL(server.url() + "/getUser").openConnection();
        request.setRequestProperty("token", token);
        try (Scanner reply = new Scanner(request.getInputStream(), StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes the Scanner return the whole reply as one token.
            assertTrue(reply.useDelimiter("\\A").next().contains("\"responseCode\":\"" + StandInServer.STALE_TOKEN + "\""));
        }
    }

    @Test
    public void aboutContactAndTutorialScreens() throws Exception {
        openSettingsTab();
        SettingsAboutAppActivity about = open(SettingsAboutAppActivity.class, tap(main, R.id.activity_settings_about_app_ll));
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(about, R.id.activity_settings_about_app_version_value_tv).replace("V", "").replace("v", ""));
        about.findViewById(R.id.userAgreement_tv).performClick();
        assertEquals(RegisterUserAgreementActivity.class.getName(), awaitStarted().getComponent().getClassName());

        SettingsContactUsActivity contact = open(SettingsContactUsActivity.class, tap(main, R.id.activity_settings_contact_us_ll));
        contact.findViewById(R.id.activity_settings_contact_us_email_bt).performClick();
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and travels in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + text(contact, R.id.activity_settings_contact_us_email_bt), mail.getDataString());
        // CALL_PHONE is granted first so the app can go straight to ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.activity_settings_contact_us_telephone_bt).performClick();
        Intent call = awaitStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(contact, R.id.activity_settings_contact_us_telephone_bt), call.getDataString());

        // the bundled clips are two and a half and four minutes long
        for (int clip : new int[]{R.raw.video_anterior, R.raw.video_fundus}) {
            // Registers each raw clip's duration in milliseconds with Robolectric's metadata
            // shadow; 150000 ms must show as 02:30 and 240000 ms as 04:00.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, android.net.Uri.parse(
                    "android.resource://" + main.getPackageName() + "/" + clip)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, clip == R.raw.video_anterior ? "150000" : "240000");
        }
        SettingsTutorialActivity tutorial = open(SettingsTutorialActivity.class, tap(main, R.id.activity_settings_video_ll));
        assertEquals("02:30", text(tutorial, R.id.tutorial_anterior_time_tvw));
        assertEquals("04:00", text(tutorial, R.id.tutorial_fundus_time_tvw));
        tutorial.findViewById(R.id.tutorial_fundus_play_tvw).performClick();
        Intent video = awaitStarted();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The fundus clip must open the player with videoType 2.
        assertEquals(2, video.getIntExtra("videoType", 0));
    }
}
