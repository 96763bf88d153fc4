/*
 * Shows a paged, pull-to-refresh list of reports fetched from the reportList endpoint, under a
 * header bar whose right button opens SearchActivity. loadFirstPage, called from initData and
 * pull-to-refresh, and onLoadMoreRequested both call loadReports. The shared isRefreshing flag
 * tells the callback whether to replace the reports list or append the new page. After every
 * successful response, load-more is switched on or off depending on whether the page was full.
 * onError and onMessage share failLoad, which rolls back a failed page request. Each row shows the
 * patient, an optional cover image, a type label and a relative report date.
 */
package com.pelnotro.eyeScope.examine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Report4List;
import com.pelnotro.eyeScope.controller.activity.ReportDetailActivity;
import com.pelnotro.eyeScope.controller.activity.SearchActivity;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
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
 * 报告单查询页
 */
public class ReportListFragment extends BaseFragment implements View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Adjusted for the status bar in onViewCreated, so it must already have been found by
     * initViews.
     */
    private View headerBar;
    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private TextView titleView;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ReportListAdapter adapter;
    private List<Report4List> reports = new ArrayList<>();
    /**
     * True means the next response replaces the list and false means it is appended. Only
     * loadFirstPage and onLoadMoreRequested set it.
     */
    private boolean isRefreshing = true;
    private String keyword = "";
    /**
     * Zero-based page last requested. It is raised before a load-more request, and failLoad lowers
     * it again.
     */
    private int pageIndex = 0;
    /**
     * Page size sent as pgCnt. A response with fewer rows than this is taken as the last page.
     */
    private int pageSize = 10;
    private int pageTotal;
    /**
     * When false, the next load-more attempt reports failure instead of requesting, and the flag
     * is reset to true.
     */
    private boolean canLoadMore = true;
    /**
     * Row count of the latest response. Starting at 0, it ends any load-more attempt made before
     * the first page arrives.
     */
    private int lastPageCount = 0;
    private AnimatedProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_right_llt:// 查询
                gotoSearch();
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
    }

    @Override
    public void onLoadMoreRequested() {
        // Posted with zero delay, so the choice runs after the adapter's callback returns. With
        // pageSize 10, a last page of 10 rows requests the next page, and 9 or fewer ends
        // load-more.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lastPageCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else if (canLoadMore) {
                    isRefreshing = false;
                    pageIndex++;
                    // A null dialog means page loads show no progress dialog.
                    loadReports(keyword, pageIndex, pageSize, null);
                } else {
                    canLoadMore = true;
                    adapter.loadMoreFail();
                }
            }
        }, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.setTitleBar(getActivity(),headerBar);
    }

    /**
     * Always requests page 0 with the loading dialog; it does not reset canLoadMore.
     */
    private void loadFirstPage() {
        isRefreshing = true;
        loadReports(keyword, 0, pageSize, loadingDialog);
    }

    private void initRecyclerView() {
        adapter = new ReportListAdapter(reports);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the footer from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The share id read from the adapter's data at the clicked position is passed to
                // the detail screen as reportShareId.
                String sharedId = ((Report4List) adapter.getData().get(position)).getShareId();
                gotoReportDetail(sharedId);
            }
        });
    }

    private class ReportListAdapter extends BaseQuickAdapter<Report4List, BaseViewHolder> {

        private ReportListAdapter(List<Report4List> reports) {
            super(R.layout.rv_item_report, reports);
        }

        @Override
        protected void convert(BaseViewHolder helper, Report4List item) {
            CardView patientCvw = helper.getView(R.id.rv_item_report_cvw);
            RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) patientCvw.getLayoutParams();

            // The first row gets a 7dp top margin and the others 0, and every row a 5dp bottom
            // margin. Margins are reset on each bind because rows are recycled.
            if(helper.getAdapterPosition() == 0) {
                rlp.topMargin = DensityUtil.dipToPx(getActivity(),7);
                rlp.bottomMargin = DensityUtil.dipToPx(getActivity(),5);

            } else {
                rlp.topMargin = DensityUtil.dipToPx(getActivity(),0);
                rlp.bottomMargin = DensityUtil.dipToPx(getActivity(),5);
            }
            patientCvw.setLayoutParams(rlp);

            TextView nameTvw = helper.getView(R.id.rv_item_report_name_value_tv);
            ImageView sexIvw = helper.getView(R.id.rv_item_report_sex_ivw);
            ImageView coverIvw = helper.getView(R.id.rv_item_report_cover_ivw);
            TextView ageTvw = helper.getView(R.id.rv_item_report_age_tvw);
            TextView symptomTvw = helper.getView(R.id.rv_item_report_symptom_tvw);
            TextView typeTvw = helper.getView(R.id.rv_item_report_type_tvw);
            TextView statusTvw = helper.getView(R.id.rv_item_report_status_tvw);
            TextView reportDate = helper.getView(R.id.rv_item_report_date);
            ImageView reportSEIvw = helper.getView(R.id.rv_item_report_student_ivw);
            String isStudent = item.getIsStudent();
            // The student marker is shown only for "1"; null, empty or any other value hides it.
            if (!TextUtils.isEmpty(isStudent)) {
                boolean isTrue = isStudent.equals("1");
                if (isTrue) {
                    reportSEIvw.setVisibility(View.VISIBLE);
                } else {
                    reportSEIvw.setVisibility(View.GONE);
                }
            } else {
                reportSEIvw.setVisibility(View.GONE);
            }
            nameTvw.setText(item.getCustomerName());
            // Sex "0" shows the male icon and any other value shows the female icon.
            sexIvw.setImageResource(item.getCustomerSex().equals("0")
                    ? R.mipmap.sex_male : R.mipmap.sex_female);

            String reportCover = item.getReportCover();
            if(TextUtils.isEmpty(reportCover)) {
                coverIvw.setVisibility(View.GONE);
            } else {
                coverIvw.setVisibility(View.VISIBLE);

                // The cover is fetched from the configured download URL with the cover path as the
                // path query value, followed by the suffix from getImageStyleSuffix.
                String path = AppConfig.getUrl("download") + "?path=" + reportCover;
                String needUrl = path + getImageStyleSuffix();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(needUrl, coverIvw, EyeApplication.imageOptionsMedical);
            }
            ageTvw.setText(item.getCustomerAge());
            symptomTvw.setText(item.getClinicalDiagnosis());

            String reportType = item.getReportType();
            // "1" and "2" get their own label text and blue or green styling, and any other
            // non-null type gets the yellow default. A null type leaves whatever the recycled view
            // last showed.
            if(reportType != null) {
                switch (reportType) {
                    case "1":
                        typeTvw.setText("咨询报告");
                        typeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_blue));

                        // setBackground exists from API 16, so on older devices only the text and
                        // its colour change.
                        if (Build.VERSION.SDK_INT >= 16) {
                            typeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(),
                                    R.drawable.report_textview_border_blue));
                        }
                        break;
                    case "2":
                        typeTvw.setText("会诊报告");
                        typeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_green));

                        if (Build.VERSION.SDK_INT >= 16) {
                            typeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(),
                                    R.drawable.report_textview_border_green));
                        }
                        break;
                    default:
                        typeTvw.setText("诊断报告");
                        typeTvw.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.report_textview_border_yellow));

                        if (Build.VERSION.SDK_INT >= 16) {
                            typeTvw.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(),
                                    R.drawable.report_textview_border_yellow));
                        }
                        break;
                }
            }
            String reportName = item.getDoctorName();
            // An empty doctor name leaves the status text as it was.
            if (!TextUtils.isEmpty(reportName)) {
                statusTvw.setText("报告医生: " + reportName);
            }
            String report_Date = item.getReportDate();
            // The report date must be a numeric string of epoch milliseconds, since parseLong
            // throws NumberFormatException on null or non-numeric text.
            long diffTime = Long.parseLong(report_Date);
            Date date = new Date(diffTime);
            String formatDT = DateUtils.formatRelativeDateTime(date);
            reportDate.setText(formatDT);
        }
    }

    /**
     * Sets an empty argument bundle; this fragment reads no arguments.
     */
    public static ReportListFragment newInstance() {
        Bundle args = new Bundle();
        ReportListFragment fragment = new ReportListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_page;
    }

    private void stopRefreshing() {
        refreshLayout.finishRefresh();
    }

    /**
     * Shared by onError and onMessage. A failed refresh only stops the pull animation, while a
     * failed page load restores pageIndex so a retry asks for the same page and shows the retry
     * footer.
     */
    private void failLoad() {
        stopRefreshing();
        if (!isRefreshing) {
            pageIndex--;
            adapter.loadMoreFail();
        }
    }

    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadFirstPage();
            }
        });
    }

    private void gotoSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void initViews(View view) {
        headerBar = findView(R.id.report_include_header_bar);

        leftButton = (LinearLayout) findView(R.id.include_header_left_llt);
        // INVISIBLE rather than GONE keeps the left button's space, so the title stays in place.
        leftButton.setVisibility(View.INVISIBLE);

        rightButton = (LinearLayout) findView(R.id.include_header_right_llt);
        titleView = (TextView) findView(R.id.header_middle_tvw);
        titleView.setText(getString(R.string.report_title));

        rightButton.setOnClickListener(this);

        refreshLayout = (RefreshLayout) findView(R.id.report_refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.report_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list's parent only for layout params. The adapter gets it through
        // setEmptyView when a response is empty.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_report,
                (ViewGroup) recyclerView.getParent(), false);

        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog but a touch outside cannot.
        loadingDialog.setCancelable(true);

        initRecyclerView();
        setupRefreshListener();
    }

    @Override
    protected void initData() {
        loadFirstPage();
    }

    private void gotoReportDetail (String shareId) {
        Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("reportShareId",shareId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Sends fixed clientType and medicalType values with the keyword and paging numbers as
     * strings. The parameters shadow the fields, so the callback sees the requested page.
     */
    private void loadReports(String keyword, int pageIndex, int pageSize, AnimatedProgressDialog loadingDialog) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("clientType", "2");
        postData.put("medicalType","");
        postData.put("keyword", keyword);
        postData.put("pgIndex", String.valueOf(pageIndex));
        postData.put("pgCnt", String.valueOf(pageSize));
        // Logs the request parameters at error level on every load.
        Logger.getInstance().error(ReportListFragment.class, "getReportList data:" + postData);

        String relativeUrl = AppConfig.getConfigItem("reportList");
        new NovateHelper(getActivity()).request("get", relativeUrl, postData, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                ResponseParser parser = new ResponseParser();
                ArrayList<Report4List> newReports = parser.parseReportList(map.get("returnObject"));

                // Set on any empty response, including an empty later page.
                if (newReports.isEmpty()) {
                    adapter.setEmptyView(emptyView);
                }

                if (isRefreshing) {
                    reports.clear();
                    // A refresh always restarts paging at page 0 and replaces the rows through the
                    // shared reports list.
                    ReportListFragment.this.pageIndex = 0;

                    reports.addAll(newReports);
                    adapter.setNewData(reports);
                    stopRefreshing();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    ReportListFragment.this.pageIndex = pageIndex;
                    // Appends the new page to the adapter's data, then clears the footer's loading
                    // state so another load-more can fire.
                    adapter.addData(newReports);
                    adapter.loadMoreComplete();
                }
                // Runs after both branches. For example, 10 rows re-enable load-more and 4 rows
                // disable it, so a full refresh turns load-more back on after a short page had
                // ended it.
                lastPageCount = newReports.size();
                if (lastPageCount < ReportListFragment.this.pageSize) {
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                failLoad();
            }

            @Override
            public void onMessage(String msg) {
                failLoad();
            }

            @Override
            public void onEmpty() {
                // Resends the identical request with the keyword, page, size and dialog captured
                // from this call.
                loadReports(keyword, pageIndex, pageSize,loadingDialog);
            }
        });
    }
}
