/*
 * Shows a doctor's paged list of examination records, filtered by the "type" argument into
 * unreported (isReport 0) or reported (isReport 1) records. initData reads the argument and calls
 * refreshData. Pull-to-refresh and the adapter's load-more callback both go through loadExamines,
 * which sends a get request via NovateHelper and merges the parsed page into examineList. The
 * fields pageIndex, isRefreshing and lastLoadedCount are shared by the callbacks: they decide
 * whether a response replaces or appends rows, whether another page is asked for, and how a failed
 * page is rolled back. Tapping a row opens the detail activity for a result, and a result code of
 * 10002 reloads the list.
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
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Examine4List;
import com.pelnotro.eyeScope.controller.activity.AnteriorSegmentsDetailActivity;
import com.pelnotro.eyeScope.ui.widget.LoadMoreFooterView;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.network.NovateHelper.NovateCallback;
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
 * @Description: 医生出报告页（未出和已出）
 */
public class ExamineListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private ExamineAdapter adapter;
    private RefreshLayout refreshLayout;
    private AnimatedProgressDialog loadingDialog;
    private View emptyView;
    /**
     * Tab label read from the "type" argument; loadExamines compares it with the two report titles
     * to choose the URL and isReport.
     */
    private String examineType;

    /**
     * Given to the adapter when it is built and again in setNewData; a refresh clears and refills
     * it.
     */
    private List<Examine4List> examineList = new ArrayList<>();
    /**
     * True while a response should replace the list (first load, pull-to-refresh). False for
     * load-more, where results are appended and failures roll back pageIndex.
     */
    private boolean isRefreshing = true;
    private String keyword = "";
    /**
     * Page last confirmed by the server. onLoadMoreRequested increments it before the request, and
     * the failure callbacks decrement it again.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Index removed from examineList when a delete succeeds.
     */
    private int deletePosition;
    private boolean canLoadMore = true;
    /**
     * Size of the last page received; a value below pageSize means there is no further page. It
     * starts at 0, so a load-more before any response ends at once.
     */
    private int lastLoadedCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_tab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页有更新时刷新列表
        if (resultCode == 10002) {
            refreshData();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Posting with zero delay runs the check on a later pass of the message queue, outside the
        // adapter's own callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a page of 7 with pageSize 10 gives 7 < 10, so the footer shows the end
                // and no request is sent.
                if (lastLoadedCount < pageSize){
                    adapter.loadMoreEnd(false);
                } else if (canLoadMore) {
                    // Clearing isRefreshing makes onSuccess append, and makes onMessage and
                    // onError undo the increment below.
                    isRefreshing = false;
                    pageIndex += 1;
                    loadExamines(keyword, pageIndex, pageSize, null);
                } else {
                    // If canLoadMore is false, it is reset and the footer shows a failure, so the
                    // next scroll can try again.
                    canLoadMore = true;
                    adapter.loadMoreFail();
                }
            }
        }, 0);
    }

    /**
     * The label is stored under "type" and read by readArguments. It must equal one of the two
     * titles tested in loadExamines, or no URL or isReport is set.
     */
    public static ExamineListFragment newInstance(String examinePage) {
        Bundle bundle = new Bundle();
        bundle.putString("type", examinePage);
        ExamineListFragment fragment = new ExamineListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Always asks for page 0 with the progress dialog. The pageIndex field is reset only when that
     * response succeeds.
     */
    private void refreshData() {
        canLoadMore = true;
        isRefreshing = true;
        loadExamines(keyword, 0, pageSize, loadingDialog);
    }

    private void initAdapter() {
        adapter = new ExamineAdapter(examineList);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more footer off while the rows do not fill the list.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter ad, View view, int position) {
                // Reads the id from the adapter's current data at the clicked position.
                String encryptId = ((Examine4List) ad.getData().get(position)).getEncryptId();
                openDetail(encryptId);
            }
        });
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
    }

    @Override
    protected void initData() {
        readArguments();
        // Arguments must be read before the first load, because loadExamines picks the filter and
        // URL from examineType.
        refreshData();
    }

    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            examineType = arguments.getString("type");
        }
    }

    private void openDetail(String encryptId){
        Intent intent = new Intent(getActivity(), AnteriorSegmentsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        // onActivityResult does not check request code 0; any result code of 10002 triggers a
        // reload.
        startActivityForResult(intent, 0);
    }

    /**
     * Sends a "delete" request to the configured deleteMedical URL with encryptId appended. On
     * success it drops the row at deletePosition and redraws the adapter.
     */
    private void deleteRecord(final String encryptId) {
        loadingDialog.show();
        Map<String, Object> parameters = new HashMap<>();
        String baseUrl = AppConfig.getConfigItem("deleteMedical");
        final String url = baseUrl + encryptId;
        NovateCallback novateCallback = new NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> nameValuePairs) {
                examineList.remove(deletePosition);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                // An empty response resends the same delete.
                deleteRecord(encryptId);
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }
        };
        NovateHelper novate = new NovateHelper(getActivity());
        novate.request("delete", url, parameters, loadingDialog, novateCallback);
    }

    @Override
    protected void initViews(View parent) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.examine_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);//点击周围不消失
        loadingDialog.setCancelable(true);
        // Inflated against the RecyclerView's parent without attaching it; it is handed to the
        // adapter when a response has no items.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_examine,
                (ViewGroup) recyclerView.getParent(), false);
        // The adapter registers its load-more listener on recyclerView, so it is built after the
        // view lookups.
        initAdapter();
        initRefreshLayout();
        setupEvents(parent);
    }

    /**
     * The final pageIndex parameter is the page requested, and it shadows the field of the same
     * name. The callbacks reach the field as ExamineListFragment.this.pageIndex.
     */
    private void loadExamines(String keyword, final int pageIndex,
                              int pageSize, AnimatedProgressDialog loadingDialog) {
        Map<String, Object> parameters = new HashMap<>();
        // Stays empty when examineType is empty or matches neither title.
        String url = "";
        parameters.put("clientType", "2");
        parameters.put("medicalType", "");//列表默认传空
        parameters.put("keyword", keyword);
        parameters.put("pgIndex", String.valueOf(pageIndex));//第几页（从0开始）
        parameters.put("pgCnt", String.valueOf(pageSize));//每页显示多少条数据
        // Both titles use the same endpoint and differ only in isReport, which is sent as an
        // Integer while the paging values are strings.
        if (!TextUtils.isEmpty(examineType)) {

            switch (examineType) {
                case "未出报告":
                {
                    parameters.put("isReport", 0);
                    url = AppConfig.getConfigItem("getAnteriorSegmentsByDoctor");
                }
                break;
                case "已出报告":
                {
                    parameters.put("isReport", 1);
                    url = AppConfig.getConfigItem("getAnteriorSegmentsByDoctor");
                }
                break;
            }
        }

        // Logs the query parameters at error level.
        Logger.getInstance().error(ExamineListFragment.class, examineType + "getExamine data:" + String.valueOf(parameters));
        NovateCallback novateCallback = new NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> nameValuePairs) {
                String resultInfo = nameValuePairs.get("returnObject");
                ArrayList<Examine4List> examine4Lists = new ResponseParser().
                        parseExamine4Lists(resultInfo);
                // Any empty response, first page or later page, sets the empty view.
                if (examine4Lists.isEmpty()) {
                    adapter.setEmptyView(emptyView);
                }
                // A refresh replaces every row and resets the page field to 0; a load-more appends
                // rows and records the page that was asked for.
                if (isRefreshing) {
                    examineList.clear();
                    ExamineListFragment.this.pageIndex = 0;
                    examineList.addAll(examine4Lists);
                    adapter.setNewData(examineList);
                    finishRefresh();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    ExamineListFragment.this.pageIndex = pageIndex;
                    adapter.addData(examine4Lists);
                    adapter.loadMoreComplete();
                }
                // Example with pageSize 10: a page of 10 keeps load-more on; a page of 4 turns it
                // off, and onLoadMoreRequested would also end at once because 4 < 10.
                lastLoadedCount = examine4Lists.size();
                if (lastLoadedCount < ExamineListFragment.this.pageSize){
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onMessage(String message) {
                finishRefresh();
                // Undoes the increment made in onLoadMoreRequested. For example, a failed page 3
                // sets pageIndex back to 2, so the next load-more asks for 3 again.
                if (!isRefreshing) {
                    ExamineListFragment.this.pageIndex -= 1;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response resends the identical request with the same page and dialog.
                loadExamines(keyword, pageIndex, pageSize, loadingDialog);
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                finishRefresh();
                // Same recovery as onMessage: the refresh indicator stops, and a failed load-more
                // takes its page back.
                if (!isRefreshing) {
                    ExamineListFragment.this.pageIndex -= 1;
                    adapter.loadMoreFail();
                }
            }
        };
        NovateHelper novate = new NovateHelper(getActivity());
        // Only refresh passes the progress dialog; load-more passes null.
        novate.request("get", url, parameters, loadingDialog, novateCallback);
    }

    public void setupEvents(View view) {
    }

    /**
     * Binds one Examine4List record to an rv_item_examine card. Each view's state is set in every
     * branch because holders are reused across rows.
     */
    private class ExamineAdapter extends BaseQuickAdapter<Examine4List, BaseViewHolder> {

        private ExamineAdapter(List<Examine4List> data) {
            super(R.layout.rv_item_examine, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Examine4List item) {
            CardView cvwExamineCard = helper.getView(R.id.rv_item_examine_cvw);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cvwExamineCard.getLayoutParams();
            // The first card gets 5dp above and below, and the others 0 above and 5dp below, so
            // the list starts 5dp down and cards stay 5dp apart.
            if (helper.getAdapterPosition() == 0) {
                layoutParams.topMargin = DensityUtil.dipToPx(ExamineListFragment.this.getActivity(), 5.0F);
                layoutParams.bottomMargin = DensityUtil.dipToPx(ExamineListFragment.this.getActivity(), 5.0F);
            } else {
                layoutParams.topMargin = DensityUtil.dipToPx(ExamineListFragment.this.getActivity(), 0.0F);
                layoutParams.bottomMargin = DensityUtil.dipToPx(ExamineListFragment.this.getActivity(), 5.0F);
            }
            cvwExamineCard.setLayoutParams(layoutParams);

            TextView tvwExamineName = helper.getView(R.id.rv_item_examine_name_value_tv);
            ImageView ivwExamineSex = helper.getView(R.id.rv_item_examine_sex_ivw);
            ImageView ivwExamineCover = helper.getView(R.id.rv_item_examine_cover_ivw);
            TextView tvwExamineAge = helper.getView(R.id.rv_item_examine_age_tvw);
            TextView tvwExamineSymptom = helper.getView(R.id.rv_item_examine_symptom_tvw);
            TextView tvwExamineConsultationStatus = helper.getView(R.id.rv_item_examine_consultation_tatus);
            TextView tvwExamineDate = helper.getView(R.id.rv_item_examine_date);
            ImageView ivwExamineStudent = helper.getView(R.id.rv_item_examine_student_ivw);

            String userSpecial = item.getIsStudent();
            // Only the value "1" shows the student badge; an empty value or any other value hides
            // it.
            if (!TextUtils.isEmpty(userSpecial)) {
                if (userSpecial.equals("1")) {
                    ivwExamineStudent.setVisibility(View.VISIBLE);
                } else {
                    ivwExamineStudent.setVisibility(View.GONE);
                }
            } else {
                ivwExamineStudent.setVisibility(View.GONE);
            }

            tvwExamineName.setText(item.getName());
            String sex = item.getSex();
            // "0" picks the male icon; any other value shows the female one.
            if (sex.equals("0")) {
                ivwExamineSex.setImageResource(R.mipmap.sex_male);
            } else {
                ivwExamineSex.setImageResource(R.mipmap.sex_female);
            }
            String cover = item.getCover();
            if (TextUtils.isEmpty(cover)){
                ivwExamineCover.setVisibility(View.GONE);
            } else {
                ivwExamineCover.setVisibility(View.VISIBLE);
                String uri = AppConfig.getUrl("download");
                String coverPath = uri + "?path=" + cover;
                // The image URL is the download URL, then "?path=" and the cover value, then the
                // suffix from getImageStyleSuffix.
                String imageUrl = coverPath + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, ivwExamineCover, EyeApplication.imageOptionsMedical);
            }
            tvwExamineAge.setText(item.getAge());
            String note = item.getNote();
            String remark = item.getRemark();
            // The note is shown when present; otherwise the remark is shown, which may itself be
            // empty.
            if (!TextUtils.isEmpty(note)){
                tvwExamineSymptom.setText(note);
            } else {
                tvwExamineSymptom.setText(remark);
            }

            String consultationStatus = item.getConsultationStatus();
            String consultationDoctorName = item.getConsultationDoctorName();
            // An empty status hides the label as INVISIBLE, which keeps its space in the row.
            // Status "3" with a doctor name shows that name followed by the in-consultation text.
            if (!TextUtils.isEmpty(consultationStatus)) {
                // Only "3" and "5" set the label; any other non-empty status clears and hides it.
                switch (consultationStatus) {
                    case "3":
                        tvwExamineConsultationStatus.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(consultationDoctorName)) {
                            tvwExamineConsultationStatus.setText(consultationDoctorName + "会诊中");
                        } else {
                            tvwExamineConsultationStatus.setText("会诊中");
                        }
                        break;
                    case "5":
                        tvwExamineConsultationStatus.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(consultationDoctorName)) {
                            tvwExamineConsultationStatus.setText(consultationDoctorName + "已会诊");
                        } else {
                            tvwExamineConsultationStatus.setText("已会诊");
                        }
                        break;
                    default:
                        tvwExamineConsultationStatus.setText("");
                        tvwExamineConsultationStatus.setVisibility(View.INVISIBLE);
                        break;
                }
            } else {
                tvwExamineConsultationStatus.setText("");
                tvwExamineConsultationStatus.setVisibility(View.INVISIBLE);
            }

            // createTime is read as epoch milliseconds; Long.parseLong throws on an empty or
            // non-numeric value.
            long millis = Long.parseLong(item.getCreateTime());
            Date date = new Date(millis);
            tvwExamineDate.setText(DateUtils.formatRelativeDateTime(date));
        }
    }

    @Override
    public void onSingleClick(View v) {
    }
}
