/*
 * Home screen that shows recent encounter records in a paged, pull-to-refresh list under a
 * rotating ad banner, with shortcuts to the patient list, the examine-record list and search.
 * refreshData asks for page 0 and replaces the list, while onLoadMoreRequested asks for the next
 * page and appends it. Both go through loadEncounters, whose callbacks read the shared isRefresh
 * flag to choose between replacing and appending, and update pageIndex, lastPageCount and the
 * adapter's load-more state. Ads are fetched once after the banner is set up and kept in the
 * static ads list and in bannerImageUrls in the same order, so a banner position indexes straight
 * into ads. Child screens open for a result; result codes 10001 and 10002, or an organ switch in
 * the host activity, trigger a refresh.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tamic.novate.Throwable;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.AdEntity;
import com.pelnotro.eyeScope.bean.Encounters;
import com.pelnotro.eyeScope.controller.activity.EncountersDetailActivity;
import com.pelnotro.eyeScope.controller.activity.ExamineListActivity;
import com.pelnotro.eyeScope.controller.activity.MainTabbarActivity;
import com.pelnotro.eyeScope.controller.activity.PatientListActivity;
import com.pelnotro.eyeScope.controller.activity.SearchActivity;
import com.pelnotro.eyeScope.controller.activity.WebViewActivity;
import com.pelnotro.eyeScope.ui.listener.AppBarStateListener;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.BannerImageLoader;
import com.pelnotro.eyeScope.util.DateUtils;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页(近期就诊记录，广告栏)
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        OnBannerListener {

    /**
     * Static, so the list is shared by every HomeFragment instance and outlives the view;
     * OnBannerClick relies on its order matching bannerImageUrls.
     */
    private static List<AdEntity> ads = new ArrayList<>();
    private ImageView searchView;
    private RelativeLayout patientTab;//病患登记
    private RelativeLayout inspectionRecordTab;//筛查记录
    private RefreshLayout refreshLayout;
    private RecyclerView encountersView;
    private EncountersAdapter adapter;
    private List<Encounters> encounters = new ArrayList<>();
    private View emptyView;
    /**
     * Read by the request callbacks when the response arrives, not when the request is sent, so it
     * must be set before each loadEncounters call.
     */
    private boolean isRefresh = true;
    private String keyword = "";
    private int pageIndex = 0;//当前页码
    private int pageSize = 10;//每页页数
    /**
     * Only ever switched to true (by refreshData or by a failed load-more check), so once set it
     * stays set.
     */
    private boolean canLoadMore = false;//是否允许下次上拉时加载下一页
    /**
     * Starts at 0, so a load-more request before any successful response ends loading at once.
     */
    private int lastPageCount = 0;//上一页返回数据量，若返回数据量小于pageSize，则不操作
    private AnimatedProgressDialog progressDialog;
    private Banner banner;//轮播
    private List<String> bannerImageUrls = new ArrayList<>();
    private AppBarLayout appBar;
    private TextView titleView;
    private Toolbar toolbar;
    private MainTabbarActivity mainActivity;

    /**
     * 跳转到筛查记录
     */
    private void openExamineList() {
        Intent intent = new Intent(getActivity(), ExamineListActivity.class);
        final Bundle myDataBundle = new Bundle();
        intent.putExtras(myDataBundle);
        // All child screens use request code 0; onActivityResult goes by resultCode alone.
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转到病患列表
     */
    private void openPatientList() {
        Intent intent = new Intent(getActivity(), PatientListActivity.class);
        final Bundle myDataBundle = new Bundle();
        intent.putExtras(myDataBundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转到搜索页面
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        final Bundle myDataBundle = new Bundle();
        intent.putExtras(myDataBundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void OnBannerClick(int position) {
        // The banner position indexes ads directly, because both lists were filled from the same
        // parsed response in one loop.
        AdEntity ad = ads.get(position);
        String adId = ad.getAdId();
        String adUrl = ad.getAdUrl();
        // Ads without a target URL do nothing when tapped.
        if (TextUtils.isEmpty(adUrl)) return;

        // Uri.encode percent-encodes the ad URL so its own '?', '&' and '=' stay inside the single
        // url query value.
        String url = AppConfig.getUrl("openAD") + adId + "?url=" + Uri.encode(adUrl);
        String type = "View Ad";
        openWebView(url, "", type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 10001 and 10002 reload the list; any other code, including a plain
        // back press, leaves it as it is.
        switch (resultCode){
            case 10001:
                refreshData();
                break;
            case 10002:
                refreshData();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainTabbarActivity, or this cast throws ClassCastException;
        // initListeners needs this reference.
        mainActivity = (MainTabbarActivity) context;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onLoadMoreRequested() {
        // A delay of 0 moves the page check to a later pass of the layout's message queue instead
        // of running it inside the adapter's callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with pageSize 10: if the last response held 4 rows, the footer shows the
                // end state and no request is sent.
                if (lastPageCount < pageSize) {
                    // 数据全部加载完毕
                    adapter.loadMoreEnd(false);
                } else {
                    if (canLoadMore) {
                        isRefresh = false;
                        // pageIndex moves forward before the request; if that request fails it is
                        // rolled back.
                        pageIndex++;
                        loadEncounters(keyword, pageIndex, pageSize, null);
                    } else {
                        // When paging is not yet allowed, the flag is turned on and the footer
                        // reports failure, so the next pull-up sends the request.
                        canLoadMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play is tied to onStart and onStop, which relies on initBanner having assigned
        // banner first.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets ImmersionBar fit the toolbar below the translucent status bar.
        ImmersionBar.setTitleBar(getActivity(),toolbar);
    }

    private void refreshData(){
        canLoadMore = true;
        isRefresh = true;
        // Only refreshes pass the progress dialog; load-more requests pass null, so they show just
        // the footer.
        loadEncounters(keyword, 0, pageSize, progressDialog);
    }

    /**
     * 轮播
     */
    private void initBanner() {
        banner = findView(R.id.home_ad_banner);
        banner.setImageLoader(new BannerImageLoader())
                .setDelayTime(5000)
                .setOnBannerListener(this)
                .setBannerStyle(BannerConfig.NOT_INDICATOR);

        Handler handler = new Handler();
        // The Handler is built on the thread that runs initViews, and the ad request is posted 10
        // ms later instead of being sent during view setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The client value "2" is appended to the ad URL and also sent as a parameter.
                loadAds("2");
            }
        }, 10);

    }

    /**
     * 初始化就诊记录列表
     */
    private void initEncountersList(){
        adapter = new EncountersAdapter(encounters);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, encountersView);
        // Keeps the load-more footer from firing while the rows do not yet fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        encountersView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Opens the detail screen using the encryptId of the row at the tapped position in the
            // adapter's current data.
            openEncounterDetail(((Encounters) adapter1.getData().get(position)).getEncryptId());
        });
    }

    /**
     * 设置RecyclerView
     */
    private void initRecyclerView() {
        encountersView.setHasFixedSize(true);
        encountersView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated with the RecyclerView's parent only to get layout params and not attached;
        // loadEncounters hands it to the adapter when a response holds no rows.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_home, (ViewGroup) encountersView.getParent(), false);

        // 加载进度
        progressDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog can be dismissed with back but not by touching outside it.
        progressDialog.setCancelable(true);
    }

    /**
     * 设置监听事件
     */
    private void initListeners() {
        // Switching organ in the host activity reloads page 0 through the same path as
        // pull-to-refresh.
        mainActivity.setOrganSwitchCallback(() -> refreshData());
        patientTab.setOnClickListener(this);
        inspectionRecordTab.setOnClickListener(this);
        searchView.setOnClickListener(v -> openSearch());
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The title shows only while the app bar is fully collapsed; any other state
                // leaves its visibility unchanged.
                if(state==State.EXPANDED){
                    titleView.setVisibility(View.INVISIBLE);
                }else if(state==State.COLLAPSED){
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static HomeFragment newInstance() {

        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 结束刷新
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * 下拉刷新
     */
    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
    }

    @Override
    protected void initData() {
        refreshData();
    }

    /**
     * 进入病历详情
     */
    private void openEncounterDetail(String encryptId) {
        Intent intent = new Intent(getActivity(), EncountersDetailActivity.class);
        final Bundle myDataBundle = new Bundle();
        myDataBundle.putString("encryptId", encryptId);
        intent.putExtras(myDataBundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void onSingleClick(View v) {
        // Routes clicks on the two tab layouts by view id; clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.home_patient_tlt:
                openPatientList();
                break;
            case R.id.home_inspection_record_tlt:
                openExamineList();
                break;
        }
    }

    @Override
    protected void initViews(View view) {
        searchView = findView(R.id.home_search);
        refreshLayout = findView(R.id.refreshLayout);
        encountersView = findView(R.id.home_encounters_rvw);
        patientTab = findView(R.id.home_patient_tlt);
        inspectionRecordTab = findView(R.id.home_inspection_record_tlt);
        appBar = findView(R.id.home_appbar);
        titleView = findView(R.id.home_title_tvw);
        toolbar = findView(R.id.home_toolbar);
        // Order matters: initRecyclerView creates the progress dialog and empty view used by
        // refreshData, and initListeners needs mainActivity from onAttach.
        initRecyclerView();
        initListeners();
        initEncountersList();
        initRefreshLayout();
        initBanner();
    }

    /**
     * 加载轮播
     */
    private void loadAds(String client) {
        Map<String, Object> params = new HashMap<>();
        params.put("client", client);
        // client is both appended to the configured URL and sent as a request parameter.
        String url = AppConfig.getConfigItem("byClient") + client;
        NovateHelper novate = new NovateHelper(getActivity());
        novate.request("get", url, params, null, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(Map<String, String> body) {
                ResponseParser responseParser = new ResponseParser();
                ArrayList<AdEntity> adsArrayList = responseParser.parseAdEntities(body.get("returnObject"));
                // An empty response returns early, so the previous ads and banner images stay in
                // place.
                if (adsArrayList.isEmpty()) return;

                ads.clear();
                ads.addAll(adsArrayList);
                bannerImageUrls.clear();
                for (AdEntity ad : adsArrayList) {
                    String path = ad.getAdImage();
                    // Each banner image is loaded through the download URL with the ad's image
                    // path as the path parameter.
                    String url = AppConfig.getUrl("download") + "?path=" + path;
                    bannerImageUrls.add(url);
                }

                if (!bannerImageUrls.isEmpty()) {
                    banner.setImages(bannerImageUrls);
                    banner.start();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onEmpty() {
                // An empty response resends the same request with the same client.
                loadAds(client);
            }

        });
    }

    /**
     * 加载最近诊疗记录
     */
    private void loadEncounters(String keyword,
                                int pgIndex,
                                int pgCnt,
                                AnimatedProgressDialog dialog) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        // Page index and page size are sent as strings; refreshData always sends page 0.
        params.put("pgIndex", String.valueOf(pgIndex));
        params.put("pgCnt", String.valueOf(pgCnt));
        String url = AppConfig.getConfigItem("getEncountersByDoctor");
        Logger.getInstance().error(HomeFragment.class, "getEncountersByDoctor data:" + params);
        NovateHelper novate = new NovateHelper(getActivity());
        novate.request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String message) {
                // Both failure callbacks stop the refresh spinner; only a load-more failure also
                // undoes the pageIndex++ from onLoadMoreRequested and marks the footer failed.
                finishRefresh();
                if (!isRefresh) {
                    pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(Map<String, String> body) {
                Logger.getInstance().error(HomeFragment.class, "getEncountersByDoctor---->isRefresh:" + isRefresh);
                ResponseParser responseParser = new ResponseParser();
                ArrayList<Encounters> lg = responseParser.parseEncounters(body.get("returnObject"));
                if (lg.isEmpty()) {
                    // The empty view is set whenever a response holds no rows, on a refresh or on
                    // a load-more page.
                    adapter.setEmptyView(emptyView);
                }
                if (isRefresh) {
                    encounters.clear();
                    // A refresh resets paging to page 0 and passes the same encounters list the
                    // adapter was built with.
                    pageIndex = 0;
                    encounters.addAll(lg);
                    adapter.setNewData(encounters);
                    finishRefresh();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    pageIndex = pgIndex;
                    // Stops any fling before appending, so new rows are not added while the list
                    // is still scrolling.
                    encountersView.stopScroll();
                    adapter.addData(lg);
                    adapter.loadMoreComplete();
                }
                lastPageCount = lg.size();
                // Example with pageSize 10: 10 rows keep load-more on and the next pull asks for
                // pgIndex + 1; 7 rows turn it off.
                if(lastPageCount < pageSize) {
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }

            }

            @Override
            public void onError(Throwable e) {
                finishRefresh();
                if (!isRefresh) {
                    pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response resends the identical request, with the same page, size and
                // dialog.
                loadEncounters(keyword, pgIndex, pgCnt, dialog);
            }
        });
    }

    /**
     * 打开webview
     *
     * @param url   加载的url
     * @param title 标题
     * @param type  类型
     */
    private void openWebView(String url, String title, String type) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        final Bundle myDataBundle = new Bundle();
        myDataBundle.putString("url", url);
        myDataBundle.putString("title", title);
        myDataBundle.putString("type", type);
        intent.putExtras(myDataBundle);
        // The url, title and type extras are read by WebViewActivity under these keys.
        startActivityForResult(intent, 0);
    }

    /**
     * 诊疗记录适配器
     */
    private class EncountersAdapter extends BaseQuickAdapter<Encounters, BaseViewHolder> {
        private EncountersAdapter(List<Encounters> data) {
            super(R.layout.rv_item_home_encounters, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Encounters item) {

            TextView nameText = helper.getView(R.id.rv_item_encounters_name_value_tv);
            ImageView sexImage = helper.getView(R.id.rv_item_encounters_sex_ivw);
            ImageView studentImage = helper.getView(R.id.rv_item_encounters_student_ivw);
            ImageView coverImage = helper.getView(R.id.rv_item_encounters_cover_ivw);
            TextView ageText = helper.getView(R.id.rv_item_encounters_age_tvw);
            TextView symptomText = helper.getView(R.id.rv_item_encounters_symptom_tvw);
            TextView dateText = helper.getView(R.id.rv_item_encounters_date);

            String isStudent = item.getIsStudent();
            // When isStudent is empty, the badge's visibility is left as it is; only "1" shows it.
            if(!TextUtils.isEmpty(isStudent)) {
                if(isStudent.equals("1")){
                    studentImage.setVisibility(View.VISIBLE);
                }else {
                    studentImage.setVisibility(View.GONE);
                }
            }
            nameText.setText(item.getName());
            // Sex "0" selects the male icon; any other value selects the female icon.
            sexImage.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            String cover = item.getCover();
            // Rows without a cover hide the image view; otherwise the cover path goes through the
            // download URL plus the suffix from getImageStyleSuffix.
            if(TextUtils.isEmpty(cover)) {
                coverImage.setVisibility(View.GONE);
            }  else {
                coverImage.setVisibility(View.VISIBLE);
                String path = AppConfig.getUrl("download") + "?path=" + cover;
                String url = path + getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, coverImage, EyeApplication.imageOptionsMedical);
            }
            ageText.setText(item.getAge());
            symptomText.setText(item.getSymptom());
            // createTime is parsed as a long in epoch milliseconds, which is the unit
            // java.util.Date takes.
            long time = Long.parseLong(item.getCreateTime());
            dateText.setText(DateUtils.formatRelativeDateTime(new Date(time)));
        }
    }

}
