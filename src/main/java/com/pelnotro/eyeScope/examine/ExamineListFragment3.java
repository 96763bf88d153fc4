/*
 * Shows one kind of examination record, chosen by the "type" argument, as a paged card list with
 * pull-to-refresh and load-more. initData reads the type and calls reload, which asks loadData for
 * page 0 with the progress dialog. Load-more asks for the next page without a dialog. loadData
 * maps the type string to a configured URL, and its callbacks either replace examineList on a
 * first page or append to it, then use the page size to decide whether more can be loaded. Tapping
 * a card maps the same type string to a detail activity, and a result code of 10002 triggers a
 * reload.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Examine4List;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryDetailActivity;
import com.pelnotro.eyeScope.controller.activity.DiopterDetailActivity;
import com.pelnotro.eyeScope.controller.activity.GeneralInspectionDetailActivity;
import com.pelnotro.eyeScope.controller.activity.StrabismusDetailActivity;
import com.pelnotro.eyeScope.controller.activity.VisionScreenerDetailActivity;
import com.pelnotro.eyeScope.controller.activity.VisualChartsDetailActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DateUtils;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's load-more listener, so onLoadMoreRequested is called when the list
 * reaches its footer.
 */
public class ExamineListFragment3 extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private ExamineAdapter adapter;
    private RefreshLayout refreshLayout;
    private AnimatedProgressDialog loadingDialog;

    /**
     * True while the pending request is a reload. Callbacks read it to choose between replacing
     * the list and appending to it, and to skip the page roll-back on errors.
     */
    private boolean isFirstPage = true;
    /**
     * Index of the last page shown, sent as pgIndex and starting at 0.
     */
    private int pageIndex = 0;
    private String keyword = "";
    private int totalCount;
    private boolean hasMore = true;
    /**
     * Sent as pgCnt. A page shorter than this is taken as the last one.
     */
    private int pageSize = 10;
    /**
     * Item count of the latest successful page, which onLoadMoreRequested compares with pageSize.
     * It is 0 until a page arrives, so a load-more request before any response ends loading.
     */
    private int lastLoadCount = 0;
    /**
     * Inflated once in initViews and handed to the adapter whenever a page comes back empty.
     */
    private View emptyView;

    /**
     * One of the six type strings matched in the click handler and in loadData; it picks both the
     * list URL and the detail screen.
     */
    private String examineType;

    /**
     * Backing list given to the adapter in setupAdapter; first-page results are copied into it in
     * place.
     */
    private List<Examine4List> examineList = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10002 from any activity started here, such as a detail screen, reloads
        // the list from page 0; other codes leave the list as it is.
        if (resultCode == 10002) {
            reload();
        }
    }


    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);

        recyclerView = (RecyclerView) findView(R.id.examine_rvw);

        // Tells RecyclerView that item changes do not alter its own size, so it need not
        // re-measure itself on each change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The dialog is passed only to reload requests. Back can cancel it, but a touch outside
        // cannot.
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        // Inflated against the RecyclerView's parent to get layout params, but not attached here,
        // because the adapter places it.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_examine,
                (ViewGroup) recyclerView.getParent(), false);

        // The adapter is created here, so initData's reload, which writes to it, needs initViews
        // to have run first.
        setupAdapter();
        setupRefresh();
        initListeners(view);
    }

    /**
     * Without arguments, examineType stays null. The value is logged at error level.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            examineType = arguments.getString("type");
        }
        Logger.getInstance().error(ExamineListFragment3.class, "type:"+examineType);
    }

    /**
     * The type stored under "type" is read back in readArguments, and fragment arguments survive
     * the fragment being recreated.
     */
    public static ExamineListFragment3 newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        ExamineListFragment3 fragment = new ExamineListFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        // The type must be read before reload, because loadData picks its URL from it.
        readArguments();
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_tab;
    }

    public void initListeners(View view) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Posting with zero delay on the refresh layout's view runs the check on a later pass of
        // the UI thread instead of inside the adapter's callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with pageSize 10: a last page of 7 items stops loading here, while a
                // full page of 10 moves on to request the next index.
                if (lastLoadCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    if (hasMore) {
                        isFirstPage = false;
                        // pageIndex moves forward before the request is sent and is rolled back
                        // when a load-more request fails. It only returns to 0 when page 0 succeeds.
                        pageIndex++;

                        // No dialog is passed, so a load-more request shows only the adapter
                        // footer.
                        loadData(keyword, pageIndex, pageSize, null);
                    } else {
                        hasMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }

    /**
     * Resets the paging flags and requests page 0 with the progress dialog; the pageIndex field is
     * reset only in the success callback.
     */
    private void reload() {
        hasMore = true;
        isFirstPage = true;
        loadData(keyword, 0, pageSize, loadingDialog);
    }

    /**
     * Binds examineList to the adapter and hooks load-more to this fragment. Load-more stays off
     * while the first page does not fill the screen.
     */
    private void setupAdapter() {
        adapter = new ExamineAdapter(examineList);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.disableLoadMoreIfNotFullPage();

        recyclerView.setAdapter(adapter);

        //处理列表item点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the adapter's current data, which after setNewData is examineList.
                List<Examine4List> data = adapter.getData();
                Examine4List examine = data.get(position);
                String encryptId = examine.getEncryptId();

                // The type string maps to an index and the index to a detail opener. A type that
                // matches none leaves index at -1, and the tap does nothing.
                int index = -1;
                switch (examineType) {
                    case "一般检查":
                        index = 0;
                        break;
                    case "数字视力表":
                        index = 1;
                        break;
                    case "验光":
                        index = 2;
                        break;
                    case "视力筛查":
                        index = 3;
                        break;
                    case "斜视检查":
                        index = 4;
                        break;
                    case "屈光度检查":
                        index = 5;
                        break;
                }
                switch (index) {
                    case 0:
                        openGeneralInspectionDetail(encryptId);
                        break;
                    case 1:
                        openVisualChartsDetail(encryptId);
                        break;
                    case 2:
                        openOptometryDetail(encryptId);
                        break;
                    case 3:
                        openVisionScreenerDetail(encryptId);
                        break;
                    case 4:
                        openStrabismusDetail(encryptId);
                        break;
                    case 5:
                        openDiopterDetail(encryptId);
                        break;

                }
            }
        });
    }

    /**
     * Stops the pull-to-refresh animation. It is called on first-page success and from both the
     * error and message callbacks.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void setupRefresh() {
        // A pull always restarts from page 0 through reload.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
    }

    //打开验光检查
    private void openOptometryDetail(String encryptId) {
        // Each opener passes the record's encryptId under "encryptId" and starts with request code
        // 0. The result code, not the request code, decides the reload in onActivityResult.
        Intent detailIntent = new Intent(getActivity(), ComputerOptometryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 0);
    }

    //打开斜视检查
    private void openStrabismusDetail(String encryptId) {
        Intent detailIntent = new Intent(getActivity(), StrabismusDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        // Only the strabismus screen also receives an int "type" of 1.
        bundle.putInt("type", 1);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 0);
    }

    //打开数字视力表
    private void openVisualChartsDetail(String encryptId) {
        Intent detailIntent = new Intent(getActivity(), VisualChartsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 0);
    }

    //打开屈光度
    private void openDiopterDetail(String encryptId) {
        Intent detailIntent = new Intent(getActivity(), DiopterDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent,0);
    }

    //打开一般检查
    private void openGeneralInspectionDetail(String encryptId) {
        Intent detailIntent = new Intent(getActivity(), GeneralInspectionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 0);
    }

    //打开视力筛查
    private void openVisionScreenerDetail(String encryptId) {
        Intent detailIntent = new Intent(getActivity(), VisionScreenerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        detailIntent.putExtras(bundle);
        startActivityForResult(detailIntent, 0);
    }

    /**
     * Builds the query, picks the URL from examineType and sends a GET. The callbacks read the
     * isFirstPage field when the response arrives. The parameter pageIndex shadows the field of
     * the same name, so the field is reached through ExamineListFragment3.this.
     */
    private void loadData(final String keyword,
                          final int pageIndex,
                          final int pageSize,
                          final AnimatedProgressDialog dialog) {
        Map<String, Object> map = new HashMap<>();

        map.put("clientType", "2");
        map.put("medicalType", "");
        map.put("keyword", keyword); //关键字
        // Both paging values are sent as strings.
        map.put("pgIndex", String.valueOf(pageIndex)); //当前页
        map.put("pgCnt", String.valueOf(pageSize)); //每页条数

        //根据字符串开关，从相应的接口加载数据
        int tabIndex = -1;
        String url = "";
        if (!TextUtils.isEmpty(examineType)) {
            switch (examineType) {
                case "一般检查":
                    tabIndex = 0;
                    break;
                case "数字视力表":
                    tabIndex = 1;
                    break;
                case "验光":
                    tabIndex = 2;
                    break;
                case "视力筛查":
                    tabIndex = 3;
                    break;
                case "斜视检查":
                    tabIndex = 4;
                    break;
                case "屈光度检查":
                    tabIndex = 5;
                    break;
            }

            switch (tabIndex) {
                case 0:
                    url = AppConfig.getConfigItem("getGeneralExaminationsByDoctor");
                    break;
                case 1:
                    url = AppConfig.getConfigItem("getVisualChartsByDoctor");
                    break;
                case 2:
                    url = AppConfig.getConfigItem("getOptometrysByDoctor");
                    break;
                case 3:
                    url = AppConfig.getConfigItem("getVisionExamsByDoctor");
                    break;
                case 4:
                    url = AppConfig.getConfigItem("getStrabismussByDoctor");
                    break;
                case 5:
                    url = AppConfig.getConfigItem("getDioptersByDoctor");
                    break;
            }
        }
        Logger.getInstance().error(ExamineListFragment3.class, examineType + "getExamine data:" + String.valueOf(map));

        //加载网络数据，并处理
        new NovateHelper(getActivity())
                .request("get", url, map, dialog, new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> responseText) {

                        ResponseParser parser = new ResponseParser();
                        // The list arrives as a string under returnObject. The local examineList
                        // shadows the field, so the field is reached through
                        // ExamineListFragment3.this.
                        String retData = responseText.get("returnObject");
                        ArrayList<Examine4List> examineList = parser.parseExamine4Lists(retData);

                        // The empty view is set on any empty page. The adapter shows it only while
                        // its data is empty, as after a first page with no items.
                        if (examineList.isEmpty()) {
                            adapter.setEmptyView(emptyView);
                        }

                        if (isFirstPage) {
                            // Clearing and refilling the same list keeps the adapter on one
                            // backing list across reloads.
                            ExamineListFragment3.this.examineList.clear();

                            // A successful reload makes page 0 the current page again.
                            ExamineListFragment3.this.pageIndex = 0;
                            ExamineListFragment3.this.examineList.addAll(examineList);

                            adapter.setNewData(ExamineListFragment3.this.examineList);

                            finishRefresh();
                        } else {
                            // the page loaded, also after an onMessage roll-back and the re-login resend
                            ExamineListFragment3.this.pageIndex = pageIndex;
                            // Appends the page and clears the footer's loading state.
                            adapter.addData(examineList);
                            adapter.loadMoreComplete();
                        }
                        // Example: with pageSize 10, a page of 10 items keeps load-more on, while
                        // 4 items turn it off until a full first page from a later reload turns it
                        // back on.
                        lastLoadCount = examineList.size();
                        if (lastLoadCount < ExamineListFragment3.this.pageSize) {
                            adapter.setEnableLoadMore(false);
                        } else {
                            adapter.setEnableLoadMore(true);
                        }

                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        // Errors stop the pull-to-refresh animation. A failed load-more page is
                        // reported to the adapter and its page index is rolled back.
                        finishRefresh();
                        // A failed reload leaves the list shown and pageIndex unchanged.
                        if (!isFirstPage) {
                            ExamineListFragment3.this.pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onMessage(String msg) {
                        // A message response is handled the same way as an error.
                        finishRefresh();
                        if (!isFirstPage) {
                            ExamineListFragment3.this.pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // An empty response resends the same request with the same page index and
                        // dialog.
                        loadData(keyword, pageIndex, pageSize, dialog);
                    }
                });
    }

    /**
     * Binds one Examine4List to a card from rv_item_examine. Margins and visibilities are set on
     * every bind, because views are recycled.
     */
    private class ExamineAdapter extends BaseQuickAdapter<Examine4List, BaseViewHolder> {

        private ExamineAdapter(List<Examine4List> examineList) {
            super(R.layout.rv_item_examine, examineList);
        }

        @Override
        protected void convert(BaseViewHolder helper, Examine4List item) {
            CardView cardView = (CardView) helper.getView(R.id.rv_item_examine_cvw);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();

            // Example: the first card gets 5dp above and below, and later cards get 0dp above and
            // 5dp below, so every gap between cards is 5dp.
            if (helper.getAdapterPosition() == 0) {
                layoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
                layoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            } else {
                layoutParams.topMargin = DensityUtil.dipToPx(getActivity(), 0.0F);
                layoutParams.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            }
            cardView.setLayoutParams(layoutParams);

            TextView userNameTextView = (TextView) helper.getView(R.id.rv_item_examine_name_value_tv);
            ImageView sexImageView = (ImageView) helper.getView(R.id.rv_item_examine_sex_ivw);
            ImageView headImageView = (ImageView) helper.getView(R.id.rv_item_examine_cover_ivw);
            TextView ageTextView = (TextView) helper.getView(R.id.rv_item_examine_age_tvw);
            TextView symptomTextView = (TextView) helper.getView(R.id.rv_item_examine_symptom_tvw); //主诉/病历简述
            TextView consultationTextView =
                    (TextView) helper.getView(R.id.rv_item_examine_consultation_tatus);
            TextView dateTextView = (TextView) helper.getView(R.id.rv_item_examine_date);
            ImageView otherImageView = (ImageView) helper.getView(R.id.rv_item_examine_student_ivw); //是否为在校生

            // The student marker shows only for "1"; empty, null or any other value hides it.
            String isStudent = item.getIsStudent(); //是否在校生
            if (!TextUtils.isEmpty(isStudent)) {
                if (isStudent.equals("1")) {
                    otherImageView.setVisibility(View.VISIBLE);
                } else {
                    otherImageView.setVisibility(View.GONE);
                }
            } else {
                otherImageView.setVisibility(View.GONE);
            }

            userNameTextView.setText(item.getName());
            // A sex value of "0" shows the male icon, and any other value shows the female one.
            sexImageView.setImageResource(item.getSex().equals("0") ?
                    R.mipmap.sex_male : R.mipmap.sex_female);

            String imageUrl = item.getCover();
            if (TextUtils.isEmpty(imageUrl)) {
                headImageView.setVisibility(View.GONE);
            } else {
                headImageView.setVisibility(View.VISIBLE);
                // The cover path goes as a path query parameter on the configured download URL,
                // followed by the suffix from getImageStyleSuffix.
                String requestUrl = AppConfig.getUrl("download");
                requestUrl += "?path=" + imageUrl;
                imageUrl = requestUrl + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, headImageView,
                        EyeApplication.imageOptionsMedical);
            }

            ageTextView.setText(item.getAge());

            // The note is preferred, and the remark is shown only when the note is empty or null.
            String symptom = item.getNote();
            String remark = item.getRemark();
            if (!TextUtils.isEmpty(symptom)) {//主诉不为空时，显示主诉
                symptomTextView.setText(symptom);
            } else {
                symptomTextView.setText(remark);
            }
            // createTime is a string of epoch milliseconds, as Date(long) expects, and DateUtils
            // turns it into relative text.
            long creatTime = Long.parseLong(item.getCreateTime());
            String needDate = DateUtils.formatRelativeDateTime(new Date(creatTime));
            dateTextView.setText(needDate);
        }
    }

    @Override
    public void onSingleClick(View v) {
    }
}
