/*
 * Shows one tab of examination records as a paged, pull-to-refresh list. newInstance stores a type
 * label in the arguments. initViews builds the list, adapter, loading dialog and refresh listener,
 * and initData, which needs those in place, reads the label and runs the first refresh. Every load
 * goes through loadExamineList, whose callback either replaces the rows or appends a page,
 * depending on the shared isRefreshing flag. Tapping a card opens a detail screen, and its result
 * can trigger another refresh.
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Examine4List;
import com.pelnotro.eyeScope.controller.activity.FundiDetailActivity;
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

public class ExamineListFragment2 extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Type label from the arguments; loadExamineList sets a URL and isReport flag only for the two
     * labels its switch knows, and any other value leaves the URL empty.
     */
    private String examineType;

    /**
     * Backing list given to the adapter; a refresh clears and refills it, while load-more appends
     * pages through adapter.addData.
     */
    private List<Examine4List> examineList = new ArrayList<>();

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExamineAdapter adapter;
    private AnimatedProgressDialog loadingDialog;

    /**
     * 用于区别是刷新数据还是加载更多
     */
    private boolean isRefreshing = true;

    /**
     * 搜索关键字
     */
    private String keyword = "";

    /**
     * Index of the last page asked for; refresh resets it to 0, load-more raises it before the
     * request, and the error paths lower it again.
     */
    private int pageIndex = 0;
    /**
     * 分页大小
     */
    private int pageSize = 10;

    /**
     * 是否允许加载更多
     */
    private boolean canLoadMore = true;

    /**
     * 最后一次加载数量
     */
    private int lastLoadedCount = 0;

    /**
     * Placeholder inflated once in initViews and handed to the adapter whenever a response brings
     * no records.
     */
    private View emptyView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10002 from a screen this fragment started, such as the one opened by
        // openDetail, reloads the list from the first page.
        if (resultCode == 10002) {
            refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_tab;
    }

    /**
     * Hook called at the end of initViews with the root view; it does nothing here.
     */
    public void onViewCreated(View view) {

    }

    /**
     * Binds each Examine4List to one rv_item_examine card; the list it starts with is the
     * fragment's examineList.
     */
    private class ExamineAdapter extends BaseQuickAdapter<Examine4List, BaseViewHolder> {

        private ExamineAdapter(List<Examine4List> data) {
            super(R.layout.rv_item_examine, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Examine4List item) {
            CardView cardView = helper.getView(R.id.rv_item_examine_cvw);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            // Only the first card gets a 5dp top margin, so the gap above the list matches the 5dp
            // every card leaves below itself; the else branch sets the top back to 0 because
            // recycled rows keep their earlier params.
            if (helper.getAdapterPosition() == 0) {
                lp.topMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
                lp.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            } else {
                lp.topMargin = DensityUtil.dipToPx(getActivity(), 0.0F);
                lp.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            }
            cardView.setLayoutParams(lp);

            TextView nameTvw = helper.getView(R.id.rv_item_examine_name_value_tv);
            ImageView sexIvw = helper.getView(R.id.rv_item_examine_sex_ivw);
            ImageView cvrIvw = helper.getView(R.id.rv_item_examine_cover_ivw);
            TextView ageTvw = helper.getView(R.id.rv_item_examine_age_tvw);
            TextView symptomTvw = helper.getView(R.id.rv_item_examine_symptom_tvw);

            TextView consultationTvw = helper.getView(R.id.rv_item_examine_consultation_tatus);
            TextView dateTvw = helper.getView(R.id.rv_item_examine_date);
            ImageView studentIvw = (ImageView) helper.getView(R.id.rv_item_examine_student_ivw);
            // The student marker shows only for the exact value "1"; an empty or any other value
            // hides it.
            String isStudent = item.getIsStudent();
            if (!TextUtils.isEmpty(isStudent)) {
                if (isStudent.equals("1")) {
                    studentIvw.setVisibility(View.VISIBLE);
                } else {
                    studentIvw.setVisibility(View.GONE);
                }
            } else {
                studentIvw.setVisibility(View.GONE);
            }
            nameTvw.setText(item.getName());
            // A sex value of "0" picks the male icon; every other value picks the female one.
            sexIvw.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            String coverPath = item.getCover();
            // With no cover path the image is hidden; otherwise it is made visible again, since a
            // recycled row may have hidden it.
            if (TextUtils.isEmpty(coverPath)) {
                cvrIvw.setVisibility(View.GONE);
            } else {
                cvrIvw.setVisibility(View.VISIBLE);
                String prefix = AppConfig.getUrl("download") + "?path=";
                String coverUrl = prefix + coverPath;
                // The cover URL is the download endpoint plus the file path, followed by the
                // suffix from getImageStyleSuffix().
                coverUrl += getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(coverUrl, cvrIvw, EyeApplication.imageOptions);
            }
            ageTvw.setText(item.getAge());
            String note = item.getNote();
            String remark = item.getRemark();
            // The note is preferred for the symptom line; the remark is shown only when the note
            // is null or empty.
            if (!TextUtils.isEmpty(note)) {
                symptomTvw.setText(note);
            } else {
                symptomTvw.setText(remark);
            }

            String consultationStatus = item.getConsultationStatus();
            String consultationDoctorName = item.getConsultationDoctorName();
            // Only statuses "3" and "5" show a label, prefixed with the consulting doctor's name
            // when there is one; other or missing statuses clear it and use INVISIBLE rather than
            // GONE, so the row keeps its space.
            if (!TextUtils.isEmpty(consultationStatus)) {
                if (consultationStatus.equals("3")) {//会诊中
                    consultationTvw.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(consultationDoctorName)) {
                        consultationTvw.setText(consultationDoctorName + "会诊中");
                    } else {
                        consultationTvw.setText("会诊中");
                    }
                } else if (consultationStatus.equals("5")) {//已会诊
                    consultationTvw.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(consultationDoctorName)) {
                        consultationTvw.setText(consultationDoctorName + "已会诊");
                    } else {
                        consultationTvw.setText("已会诊");
                    }
                } else {
                    consultationTvw.setText("");
                    consultationTvw.setVisibility(View.INVISIBLE);
                }
            } else {
                consultationTvw.setText("");
                consultationTvw.setVisibility(View.INVISIBLE);
            }

            // createTime must be a decimal string of epoch milliseconds, because it goes straight
            // into new Date(long); the relative text comes from DateUtils.
            long time = Long.parseLong(item.getCreateTime());
            dateTvw.setText(DateUtils.formatRelativeDateTime(new Date(time)));
        }
    }

    /**
     * Puts the record's encryptId in the extras under that key and starts the screen for a result,
     * so onActivityResult can refresh the list when it returns.
     */
    private void openDetail(String encryptId) {
        Intent intent = new Intent(getActivity(), FundiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Re-enables load-more and marks the next response as a refresh, so onSuccess replaces the
        // rows instead of appending; it asks for page 0 with the current keyword and shows the
        // loading dialog.
        canLoadMore = true;
        isRefreshing = true;
        loadExamineList(keyword, 0, pageSize, loadingDialog);
    }

    /**
     * 初始化RecyclerView适配器
     */
    private void initAdapter() {
        adapter = new ExamineAdapter(examineList);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        // The load-more listener is tied to recyclerView, so initViews must set that field before
        // this runs.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the tapped record from the adapter's current data at the clicked position
                // and opens its detail screen.
                Examine4List examine4List = (Examine4List) adapter.getData().get(position);
                String encryptId = examine4List.getEncryptId();
                openDetail(encryptId);
            }
        });
    }

    /**
     * 刷新完毕
     */
    private void stopRefresh() {
        // Ends the pull-to-refresh animation; it runs after a successful refresh and on both
        // failure callbacks, so a failed load does not leave the spinner running.
        refreshLayout.finishRefresh();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        // A pull gesture reuses refresh(), so it also resets load-more state and reloads from page
        // 0.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
    }

    @Override
    protected void initData() {
        initArguments();
        refresh();
    }

    /**
     * Copies the "type" argument written by newInstance into examineType; with no arguments the
     * type stays null.
     */
    public void initArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            this.examineType = bundle.getString("type");
        }
    }

    /**
     * Keeping the type in the arguments bundle lets it survive when the system recreates the
     * fragment.
     */
    public static ExamineListFragment2 newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        ExamineListFragment2 fragment = new ExamineListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.examine_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Cancelable by back press but not by touching outside; it is passed only to refresh
        // requests, while load-more requests pass null instead.
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        // Inflated against the RecyclerView's parent for its layout params but not attached; the
        // adapter receives it later as the empty view.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_examine, (ViewGroup) recyclerView.getParent(), false);
        initAdapter();
        initRefreshLayout();
        onViewCreated(view);
    }

    /**
     * Builds the query map (client type "2", empty medical type, keyword, page index and size as
     * strings) and sends a GET; isReport is 0 for the first type label and 1 for the second, both
     * against getFundiByDoctor. A refresh, for example, sends pgIndex "0" and pgCnt "10".
     */
    private void loadExamineList(String keyword, final int pageIndex, final int pageSize, AnimatedProgressDialog dialog) {
        String url;
        Map<String, Object> map = new HashMap<>();
        map.put("clientType", "2");
        map.put("medicalType", "");
        map.put("keyword", keyword);
        map.put("pgIndex", String.valueOf(pageIndex));
        map.put("pgCnt", String.valueOf(pageSize));
        url = "";
        if (!TextUtils.isEmpty(examineType)) {
            switch (examineType) {
                case "未出报告":
                    map.put("isReport", 0);
                    url = AppConfig.getConfigItem("getFundiByDoctor");
                    break;
                case "已出报告":
                    map.put("isReport", 1);
                    url = AppConfig.getConfigItem("getFundiByDoctor");
                    break;
            }
        }
        Logger.getInstance().debug(ExamineListFragment2.class, examineType + "getExamine data:" + map);

        new NovateHelper(getActivity())
                .request("get", url, map, dialog, new NovateHelper.NovateCallback() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        // The returnObject field of the result is parsed into records; an empty
                        // result sets the empty view, but the branch below still runs, so a
                        // refresh also clears the old rows.
                        ArrayList<Examine4List> examine4Lists = new ResponseParser().parseExamine4Lists(resultMap.get("returnObject"));
                        if (examine4Lists.isEmpty()) {
                            adapter.setEmptyView(emptyView);
                        }
                        if (isRefreshing) {
                            // Refresh: old rows are dropped and the page counter goes back to 0
                            // before the new rows are installed and the spinner is stopped.
                            examineList.clear();
                            ExamineListFragment2.this.pageIndex = 0;
                            examineList.addAll(examine4Lists);
                            adapter.setNewData(examineList);
                            stopRefresh();
                        } else {
                            // the page loaded, also after an onMessage roll-back and the re-login resend
                            ExamineListFragment2.this.pageIndex = pageIndex;
                            adapter.addData(examine4Lists);
                            adapter.loadMoreComplete();
                        }
                        // A short page ends paging: with pageSize 10, getting 7 records disables
                        // load-more, while exactly 10 keeps it on, and a later empty page then
                        // turns it off.
                        lastLoadedCount = examine4Lists.size();
                        if (lastLoadedCount < ExamineListFragment2.this.pageSize) {
                            adapter.setEnableLoadMore(false);
                        } else {
                            adapter.setEnableLoadMore(true);
                        }
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        stopRefresh();
                        // Only a failed load-more undoes the page increment from
                        // onLoadMoreRequested and puts the footer in its failed state; a failed
                        // refresh keeps the rows already shown.
                        if (!isRefreshing) {
                            ExamineListFragment2.this.pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onMessage(String error) {
                        stopRefresh();
                        // A server message is handled like a transport error, with the same
                        // roll-back for a load-more.
                        if (!isRefreshing) {
                            ExamineListFragment2.this.pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onEmpty() {
                        // On an empty response the same request is sent again with the same
                        // keyword, page, size and dialog.
                        loadExamineList(keyword, pageIndex, pageSize, dialog);
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        // Posted with zero delay, so the check runs on a later pass of the UI thread rather than
        // inside the adapter's callback.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the last page was short, the footer is put in its end state and no request is
                // made.
                if (lastLoadedCount < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    if (canLoadMore) {
                        // The next response is treated as an append, and the page counter moves
                        // forward before the request, e.g. from 0 to 1 after the first full page.
                        isRefreshing = false;
                        ++pageIndex;
                        loadExamineList(keyword, pageIndex, pageSize, null);
                    } else {
                        // canLoadMore is set back to true here, so a blocked attempt fails only
                        // once and the next request goes through.
                        canLoadMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0L);
    }

    @Override
    public void onSingleClick(View v) {
    }
}
