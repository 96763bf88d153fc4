/*
 * Lets the user choose one unfinished screen job from a list fetched from the server and returns
 * that choice to the caller. initData reads any current selection from the launch extras,
 * setupViews builds the list and starts the load, and the load ticks the item matching that
 * selection. Tapping an unchecked item makes it the only checked one and finishes at once with
 * result 10011 plus the job's id and name. Back and the header's left area leave through the same
 * returnSelection path, which passes 10012 to finishWithStatus when nothing was tapped.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.ScreenJobBase;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenJobListViewActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout leftHeaderLayout;
    private LinearLayout rightHeaderLayout;
    private TextView titleTextView;
    private ScreenJobAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backs both the adapter and the click lookups. A load replaces it and hands the new list to
     * the adapter, so a clicked position indexes the same list that is on screen.
     */
    private List<ScreenJobBase> screenJobs = new ArrayList<>();
    private View emptyView;
    private AnimatedProgressDialog loadingDialog;
    /**
     * Start as the caller's selection, are overwritten by a tap, and are sent back in the result.
     */
    private String screenJobId;
    private String screenJobValue;
    /**
     * Becomes true only after a tap on this screen. An item pre-checked from the extras does not
     * count.
     */
    private boolean hasSelected = false;

    /**
     * Without a tap the caller gets 10012 and no data. Otherwise result 10011 carries the id and
     * name under the same keys the caller sent in.
     */
    private void returnSelection() {
        if (!hasSelected) {
            finishWithStatus(10012);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("screenJobId", screenJobId);
        bundle.putString("screenJobValue", screenJobValue);
        intent.putExtras(bundle);
        setResult(10011, intent);
        finish();
    }

    /**
     * Rows reuse the org list item layout. The job name goes into the department-name text, and
     * the right-hand icon shows only for the checked job.
     */
    private class ScreenJobAdapter extends BaseQuickAdapter<ScreenJobBase, BaseViewHolder> {

        private ScreenJobAdapter(List<ScreenJobBase> data) {
            super(R.layout.activity_settings_org_listview_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ScreenJobBase item) {
            ImageView checkIcon =
                    helper.getView(R.id.activity_department_listview_item_right_iv);
            TextView departmentNameTextView =
                    helper.getView(R.id.activity_department_listview_item_departmentName_tv);

            departmentNameTextView.setText(item.getName());

            if (item.isCheck()) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks every job whose id equals screenJobId. With an empty or absent incoming id, every job
     * is skipped and nothing is checked.
     */
    private void markCheckedItem() {
        for (ScreenJobBase screenJob : screenJobs) {

            if (TextUtils.isEmpty(screenJobId)) {
                continue;
            }

            if (screenJobId.equals(screenJob.getId())) {
                screenJob.setCheck(true);
            }
        }
    }

    /**
     * Asks for one page, index 0, holding up to 1000 jobs, and passes the loading dialog to the
     * request helper.
     */
    private void loadScreenJobs() {
        Map<String, Object> params = new HashMap<>();
        params.put("pgIndex", 0);
        params.put("pgCnt", 1000);

        String requestUrl = AppConfig.getConfigItem("getScreenJobsNoFinished");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", requestUrl, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> responseMap) {

                ResponseParser responseParser = new ResponseParser();
                // The parsed list replaces the field and is matched against the incoming id before
                // the adapter receives it, so the caller's previous choice shows as ticked.
                screenJobs = responseParser.parseScreenJobBases(responseMap.get("returnObject"));
                if (!screenJobs.isEmpty()) {
                    markCheckedItem();
                    adapter.setNewData(screenJobs);
                } else {
                    // An empty result shows the empty-state layout instead of rows.
                    adapter.setEmptyView(emptyView);
                }
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again.
                loadScreenJobs();
            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    private void initRecyclerView() {

        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(ScreenJobListViewActivity.this));
        // Inflated against the list's parent for its layout params but not attached. The adapter
        // shows it only when the list is empty.
        emptyView = getLayoutInflater()
                .inflate(R.layout.rv_empty_screen_job,
                        (ViewGroup) recyclerView.getParent(),
                        false);
        adapter = new ScreenJobAdapter(screenJobs);
        recyclerView.setAdapter(adapter);

        /**
         * 带反选的点击事件
         */
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // A tap on the item that is already checked is ignored, so that item is neither
                // unchecked nor returned.
                ScreenJobBase screenJob = screenJobs.get(position);

                if (screenJob.isCheck()) {
                    return;
                }

                hasSelected = true;
                screenJob.setCheck(true);
                // Keeps exactly one item checked and redraws all rows before the choice is stored
                // and the screen finishes.
                uncheckOthers(screenJobs, position);
                ScreenJobListViewActivity.this.adapter.notifyDataSetChanged();
                screenJobId = screenJob.getId();
                screenJobValue = screenJob.getName();
                returnSelection();
            }
        });
    }

    /**
     * Clears the check on every index except clickPosition. For four jobs and clickPosition 2,
     * indexes 0, 1 and 3 are cleared.
     */
    private void uncheckOthers(List<ScreenJobBase> screenJobs, int clickPosition) {

        for (int i = 0; i < screenJobs.size(); i++) {
            if (i == clickPosition) {
                continue;
            }
            screenJobs.get(i).setCheck(false);
        }
    }

    @Override
    protected void setupViews() {
        initRecyclerView();
        loadScreenJobs();
    }

    @Override
    protected void initViews() {
        leftHeaderLayout.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_org_listview;
    }

    /**
     * Reads the caller's current selection. Without extras both values stay null, so no job gets
     * pre-checked.
     */
    @Override
    protected void initData() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            screenJobId = bundle.getString("screenJobId");
            screenJobValue = bundle.getString("screenJobValue");
        }
    }


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    /**
     * Binds the header and list views and creates the loading dialog, which a touch outside it
     * cannot dismiss.
     */
    @Override
    protected void initListeners() {
        titleTextView = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleTextView.setText(getString(R.string.activity_screen_job_title_tv));
        leftHeaderLayout = (LinearLayout) findViewById(R.id.include_settings_header_left);
        rightHeaderLayout = (LinearLayout) findViewById(R.id.include_settings_header_right);
        rightHeaderLayout.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.org_list_rvw);
        loadingDialog =
                new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Back never reaches the default handling. It always finishes through returnSelection, so the
     * caller always receives a result code.
     */
    @Override
    public void onBackPressed() {
        returnSelection();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.include_settings_header_left:
                returnSelection();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
