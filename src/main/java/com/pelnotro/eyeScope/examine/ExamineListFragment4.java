/*
 * Shows a pull-to-refresh, paged list of vision screening records from the
 * getVisionScreenersByDoctor endpoint, optionally filtered by the type string in the fragment
 * arguments. initData reads the arguments and starts the first load. Pull-to-refresh, a 10002
 * activity result and the adapter's load-more trigger all go through loadExamines, and the shared
 * isRefresh flag tells its callback whether to replace the list or append a page. pageIndex and
 * lastPageCount carry the paging state between requests, and a page shorter than pageSize turns
 * load-more off. Tapping a row opens the detail screen with that record's encryptId.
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
import com.pelnotro.eyeScope.controller.activity.VisionScreenerDetailActivity;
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

public class ExamineListFragment4 extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExamineAdapter adapter;
    private List<Examine4List> examineList = new ArrayList<>();
    /**
     * Picks the branch in the request callback: true replaces the list and resets paging, while
     * false appends a page and rolls pageIndex back on failure. It is set just before each request
     * is sent.
     */
    private boolean isRefresh = true;
    private String keyword = "";
    /**
     * Zero-based page last requested; a refresh always asks for page 0 whatever this holds.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String examineType;
    private int selectedIndex;
    private AnimatedProgressDialog loadingDialog;
    private View emptyView;
    private boolean hasMore = true;
    /**
     * Item count of the last page received, compared with pageSize to decide whether another page
     * exists. It starts at 0, so a load-more before any page has arrived just ends loading.
     */
    private int lastPageCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any activity started from here that returns 10002
        // reloads the list from page 0.
        if (resultCode == 10002) {
            refreshData();
        }
    }

    @Override
    public void onSingleClick(View root) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Posting with no delay puts the check on the refresh layout's message queue, so it runs
        // after the adapter's callback has returned.
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With pageSize 10, a last page of 7 items means nothing more is available, so the
                // footer shows its end state and no request is sent. A full page of 10 moves on to
                // the next index.
                if (lastPageCount<pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    if (hasMore) {
                        isRefresh = false;
                        pageIndex++;
                        // A null dialog means paging shows only the adapter's footer, not the
                        // progress dialog.
                        loadExamines(keyword, pageIndex, pageSize, null);
                    } else {
                        // Resets the flag so the next load-more attempt after this failure sends a
                        // request.
                        hasMore = true;
                        adapter.loadMoreFail();
                    }
                }
            }
        }, 0);
    }


    private void openDetail(String idValue) {
        Intent intent = new Intent(getActivity(), VisionScreenerDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putString("encryptId", idValue);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    private void refreshData() {
        hasMore = true;
        isRefresh = true;
        // Asks for page 0 without touching pageIndex. The success callback resets it, so a failed
        // refresh keeps the old paging position.
        loadExamines(keyword, 0, pageSize, loadingDialog);
    }

    private void initAdapter() {
        adapter = new ExamineAdapter(examineList);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more footer from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's current data, so the position matches the rows on
                // screen after pages have been appended.
                List lists = adapter.getData();
                String idValue = ((Examine4List) lists.get(position)).getEncryptId();
                openDetail(idValue);
            }
        });
    }

    private void dismissLoading() {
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
        // Arguments are read first because loadExamines needs examineType to add the status filter
        // to the very first request.
        readArguments();
        refreshData();
    }

    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            examineType = bundle.getString("type");
        }
    }

    /**
     * Storing the type in the arguments Bundle keeps it when the framework recreates the fragment.
     */
    public static ExamineListFragment4 newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        ExamineListFragment4 fragment = new ExamineListFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.examine_rvw);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingDialog = new AnimatedProgressDialog(getActivity(), R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Inflated against the list's parent with attachToRoot false, so it gets fitting layout
        // params without being added to that parent.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty_examine, (ViewGroup) recyclerView.getParent(), false);
        initAdapter();
        initRefreshLayout();
    }


    private void loadExamines(String key, int pageIndex, final int pageSize, final AnimatedProgressDialog loadingDialog) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("clientType", "2");
        extra.put("medicalType", "");
        extra.put("keyword", key);
        extra.put("pgIndex", pageIndex + "");
        extra.put("pgCnt", pageSize + "");
        // The first label maps to status 1 and the second to status 2. An empty or any other type
        // sends no status at all, while the paging values always go out as strings.
        if (!TextUtils.isEmpty(examineType)) {
            switch (examineType) {
                case "结果正常":
                    extra.put("status", 1);
                    break;
                case "结果异常":
                    extra.put("status", 2);
                    break;
            }
        }

        String url = AppConfig.getConfigItem("getVisionScreenersByDoctor");
        Logger.getInstance().error(ExamineListFragment4.class, examineType + "getVisionScreenersByDoctor data:" + extra);
        new NovateHelper(getActivity()).request("get", url, extra, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> stringObjectMap) {
                ArrayList<Examine4List> list = new ResponseParser().parseExamine4Lists(stringObjectMap.get("returnObject"));
                // Any empty response sets the empty view, whether it came from a refresh or from
                // an appended page.
                if (list.isEmpty()) {
                    adapter.setEmptyView(emptyView);
                }

                // On refresh the local list is cleared and refilled, pageIndex returns to 0 and
                // the pull-to-refresh spinner is stopped.
                if (isRefresh) {
                    examineList.clear();
                    ExamineListFragment4.this.pageIndex = 0;
                    examineList.addAll(list);
                    adapter.setNewData(examineList);
                    dismissLoading();
                } else {
                    // the page loaded, also after an onMessage roll-back and the re-login resend
                    ExamineListFragment4.this.pageIndex = pageIndex;
                    adapter.addData(list);
                    adapter.loadMoreComplete();
                }
                // With pageSize 10, a page of 10 keeps load-more enabled so the next trigger asks
                // for pageIndex + 1. A page of 3 turns it off until the next refresh.
                lastPageCount = list.size();
                if (lastPageCount < ExamineListFragment4.this.pageSize) {
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {
                dismissLoading();
                // Only a failed append rolls back, e.g. from 2 to 1, so the retry asks for the
                // same page again; a refresh never moved pageIndex.
                if (!isRefresh) {
                    ExamineListFragment4.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onMessage(String s) {
                dismissLoading();
                if (!isRefresh) {
                    ExamineListFragment4.this.pageIndex--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onEmpty() {
                // Sends the same request again with the same key, page and dialog, and repeats
                // each time the helper reports an empty result.
                loadExamines(key, pageIndex, pageSize, loadingDialog);
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_examine_tab;
    }

    private class ExamineAdapter extends BaseQuickAdapter<Examine4List, BaseViewHolder> {

        @Override
        protected void convert(BaseViewHolder holder, Examine4List item) {
            // The first card gets 5dp above and below and every later card gets 5dp below only, so
            // all cards sit 5dp apart with 5dp at the top.
            CardView cardView = holder.getView(R.id.rv_item_examine_cvw);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            if (holder.getAdapterPosition() == 0) {
                params.topMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
                params.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            } else {
                params.topMargin = DensityUtil.dipToPx(getActivity(), 0.0F);
                params.bottomMargin = DensityUtil.dipToPx(getActivity(), 5.0F);
            }
            cardView.setLayoutParams(params);

            TextView nameTvw = holder.getView(R.id.rv_item_examine_name_value_tv);
            ImageView studentImg = holder.getView(R.id.rv_item_examine_student_ivw);
            ImageView sexImg = holder.getView(R.id.rv_item_examine_sex_ivw);
            ImageView coverImg = holder.getView(R.id.rv_item_examine_cover_ivw);
            TextView ageTvw = holder.getView(R.id.rv_item_examine_age_tvw);
            TextView symptomTvw = holder.getView(R.id.rv_item_examine_symptom_tvw);
            TextView statusTvw = holder.getView(R.id.rv_item_examine_consultation_tatus);
            TextView dateTvw = holder.getView(R.id.rv_item_examine_date);

            String isStudent = item.getIsStudent();
            // The student badge shows only when isStudent is exactly "1"; null, empty or any other
            // value hides it.
            if (!TextUtils.isEmpty(isStudent)) {
                if (isStudent.equals("1")) {
                    studentImg.setVisibility(View.VISIBLE);
                } else {
                    studentImg.setVisibility(View.GONE);
                }
            } else {
                studentImg.setVisibility(View.GONE);
            }
            nameTvw.setText(item.getName());
            // Sex "0" picks the male icon and any other value picks the female one.
            sexImg.setImageResource(item.getSex().equals("0") ? R.mipmap.sex_male : R.mipmap.sex_female);
            String cover = item.getCover();
            if(TextUtils.isEmpty(cover)){
                coverImg.setVisibility(View.GONE);
            }else{
                coverImg.setVisibility(View.VISIBLE);
                // The image is fetched from the download URL with the stored path as a query
                // parameter, followed by the style suffix. With no cover, the image view is
                // hidden.
                String s = AppConfig.getUrl("download")+"?path="+cover;
                String  downloadUrl=s+getImageStyleSuffix();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(downloadUrl,coverImg, EyeApplication.imageOptionsMedical);
            }
            ageTvw.setText(item.getAge());
            String note=item.getNote();
            String remark=item.getRemark();
            // The note is shown when present; otherwise the remark is shown, even when it is
            // empty.
            if (!TextUtils.isEmpty(note)){
                symptomTvw.setText(note);
            }else{
                symptomTvw.setText(remark);
            }

            //会诊状态 3-会诊中 5-已会诊
            String consultationStatus=item.getConsultationStatus();
            String name=item.getConsultationDoctorName();
            // The text is the doctor's name followed by the state label, or the label alone when
            // there is no name. Any other status blanks the text, and INVISIBLE keeps the row's
            // space.
            if (!TextUtils.isEmpty(consultationStatus)){
                if (consultationStatus.equals("3")){
                    statusTvw.setVisibility(View.VISIBLE);
                    statusTvw.setText(TextUtils.isEmpty(name)?"会诊中":name+"会诊中");
                }else if (consultationStatus.equals("5")){
                    statusTvw.setVisibility(View.VISIBLE);
                    statusTvw.setText(TextUtils.isEmpty(name)?"已会诊":name+"已会诊");
                }else{
                    statusTvw.setText("");
                    statusTvw.setVisibility(View.INVISIBLE);
                }
            }else{
                statusTvw.setText("");
                statusTvw.setVisibility(View.INVISIBLE);
            }

            String createTime = item.getCreateTime();
            // createTime must be a decimal string of milliseconds since the epoch, because it goes
            // straight into Date(long) before relative formatting.
            long time = Long.parseLong(createTime);
            String date=DateUtils.formatRelativeDateTime(new Date(time));
            dateTvw.setText(date);
        }

        private ExamineAdapter(List<Examine4List> data) {
            // Every row uses the rv_item_examine layout, with the fragment's examineList as the
            // backing data.
            super(R.layout.rv_item_examine, data);
        }
    }
}
