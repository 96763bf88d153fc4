/*
 * Checks the logged-in main screen of MainTabbarActivity against StandInServer records. Each test
 * seeds server collections under StandInServer.DEMO_PHONE before openMain, because the screen's
 * lists load when it opens. Tests then switch ViewPager tabs with select and read the resulting
 * RecyclerView data through adapter. After each action, idle gives the screen time for server
 * replies and posted UI work to land before anything is asserted.
 */
package com.pelnotro.eyeScope.controller.activity;

import static com.pelnotro.eyeScope.AppDriver.awaitStarted;
import static com.pelnotro.eyeScope.AppDriver.idle;
import static com.pelnotro.eyeScope.AppDriver.logIn;
import static com.pelnotro.eyeScope.AppDriver.open;
import static com.pelnotro.eyeScope.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotro.eyeScope.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A fresh server is taken in setUp for every test, so records seeded in one test do not carry
     * into another.
     */
    private StandInServer server;
    private MainTabbarActivity main;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    /**
     * Call this only after seeding: the screen fetches its lists on open, and the 300 ms idle lets
     * that first load arrive.
     */
    private void openMain() throws Exception {
        main = open(MainTabbarActivity.class, logIn());
        idle(300);
    }

    /**
     * Returns the key that server.add gives the record, so a caller can later edit that record in
     * server.store("Encounters").
     */
    private String addEncounter(String name) {
        Map<String, Object> encounter = new HashMap<>();
        encounter.put("name", name);
        encounter.put("sex", "0");
        encounter.put("age", "30");
        encounter.put("symptom", "视物模糊");
        return server.add("Encounters", StandInServer.DEMO_PHONE, encounter);
    }

    /**
     * Assumes the list's adapter is a BaseQuickAdapter; any other adapter fails the cast with a
     * ClassCastException.
     */
    private static BaseQuickAdapter<?, ?> adapter(View root, int listId) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(listId)).getAdapter();
    }

    /**
     * The tab is the ViewPager position; these tests use 1 for consultations, 3 for reports and 4
     * for settings.
     */
    private void select(int tab) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_tabbar_vpr)).setCurrentItem(tab);
        idle(500);
    }

    @Test
    public void homeListsRecentEncountersRefreshesAndPages() throws Exception {
        // Twelve encounters overfill the first page of 10, so 2 remain for the load-more step.
        String oldest = addEncounter("患者0");
        for (int i = 1; i < 12; i++) {
            addEncounter("患者" + i);
        }
        // the oldest visit was a year ago
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // createTime is stored as a string of epoch milliseconds, like the other time fields
        // seeded here.
        server.store("Encounters").get(oldest).put("createTime", String.valueOf(yearAgo.getTimeInMillis()));
        openMain();
        BaseQuickAdapter<?, ?> list = adapter(main.getWindow().getDecorView(), R.id.home_encounters_rvw);
        assertEquals(10, list.getData().size());

        RecyclerView view = main.findViewById(R.id.home_encounters_rvw);
        // Scrolling to the last row triggers load-more, which brings the list from 10 to 12 rows.
        view.scrollToPosition(list.getItemCount() - 1);
        idle(1000);
        assertEquals(12, list.getData().size());
        // An explicit measure and layout, 1080 wide and up to 4000 high, lays out the rows so
        // their text can be searched.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        // Builds the text a row is expected to show for the backdated encounter, in yyyy-MM-dd
        // HH:mm form.
        String yearAgoShown = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(yearAgo.getTime());
        assertTrue("no row shows " + yearAgoShown, PatientTest.shows(view, yearAgoShown));

        // This encounter is added after the list has loaded, so only the pull-to-refresh can bring
        // it in; the assert expects it at index 0, newest first.
        addEncounter("新患者");
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        idle(1500);
        assertEquals("新患者", ((com.pelnotro.eyeScope.bean.Encounters) list.getData().get(0)).getName());
    }

    @Test
    public void telemedicineAndReportTabsLoadTheirLists() throws Exception {
        Map<String, Object> consultation = new HashMap<>();
        consultation.put("customerName", "王五");
        consultation.put("examineType", "3");
        consultation.put("consultationStatus", "1");
        consultation.put("consultationDate", String.valueOf(System.currentTimeMillis()));
        server.add("Consultation", StandInServer.DEMO_PHONE, consultation);
        Map<String, Object> report = new HashMap<>();
        report.put("customerName", "赵六");
        report.put("reportType", "1");
        report.put("customerSex", "1");
        report.put("reportDate", String.valueOf(System.currentTimeMillis()));
        server.add("Report", StandInServer.DEMO_PHONE, report);
        openMain();

        select(1);
        BaseQuickAdapter<?, ?> consultations = adapter(main.getWindow().getDecorView(), R.id.medical_rvw);
        assertEquals(1, consultations.getData().size());
        select(3);
        BaseQuickAdapter<?, ?> reports = adapter(main.getWindow().getDecorView(), R.id.report_rvw);
        assertEquals(1, reports.getData().size());
        assertEquals("赵六", ((com.pelnotro.eyeScope.bean.Report4List) reports.getData().get(0)).getCustomerName());
    }

    @Test
    public void bannerTapOpensTheAdPage() throws Exception {
        Map<String, Object> ad = new HashMap<>();
        ad.put("adId", "ad1");
        ad.put("adUrl", "http://127.0.0.1/ad.html");
        ad.put("adImage", "ads/ad1.jpg");
        server.add("Ad", StandInServer.DEMO_PHONE, ad);
        openMain();

        ViewGroup banner = main.findViewById(R.id.home_ad_banner);
        // Each banner page is a ViewGroup whose first child takes the click.
        assertTrue(banner.getChildCount() > 0);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent web = awaitStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The string extra "url" is used as the failure message, so a wrong URL is shown when the
        // check fails.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/openAD/ad1?url="));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the share thumbnail is decoded for real
    public void settingsTabShowsTheDoctorAndShares() throws Exception {
        // Registers a package named com.tencent.mm with the shadow package manager, so the app
        // sees it as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        openMain();
        select(4);
        assertEquals("体验医生", ((TextView) main.findViewById(R.id.activity_settings_userName_tv)).getText().toString());

        main.findViewById(R.id.include_settings_header_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_share_weixin_llt).performClick();
        idle(300);
        List<ShareAction.Shared> shared = ShareAction.getShared();
        // Only the most recent share is checked, so records from earlier shares do not affect the
        // result.
        assertEquals(SHARE_MEDIA.WEIXIN, shared.get(shared.size() - 1).platform);
    }
}
