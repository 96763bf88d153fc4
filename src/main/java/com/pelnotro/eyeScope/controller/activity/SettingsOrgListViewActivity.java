/*
 * Shows the organisations the signed-in user belongs to, ticks the current one, and switches to
 * another when the user taps an unticked row. setupViews builds the list and fetches the
 * organisations. The fetch replaces the shared orgs list and ticks the row whose id matches
 * currentOrgId, which initData reads from the stored doctor. A tap sends a switch request, reloads
 * the user, stores the new profile and closes the screen. After a successful switch, leaving
 * reports result code 1112, which the personal-info screen handles by refreshing its fields.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.User2OrgDTO;
import com.pelnotro.eyeScope.bean.UserDTO;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所属机构列表
 */
public class SettingsOrgListViewActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftHeader;
    private LinearLayout rightHeader;
    private TextView titleText;
    private RecyclerView orgRecyclerView;
    private OrgListAdapter adapter;
    /**
     * Set only when a switch request succeeds. goBack uses it to decide whether to report result
     * code 1112.
     */
    private boolean orgChanged = false;
    /**
     * The adapter and the click listener both use this list. loadOrgs replaces it with the parsed
     * list and hands that list to the adapter. The click listener reads the tapped row from this
     * field by its position.
     */
    private List<User2OrgDTO> orgs = new ArrayList<>();
    private String currentOrgId;
    private AnimatedProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_org_listview;
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Clears every tick and then ticks only the row with the given id. orgId must be non-null,
     * because equals is called on it.
     */
    private void setCheckedOrg(String orgId) {
        for (User2OrgDTO org : orgs) {
            if (orgId.equals(org.getOrgId())) {
                org.setChecked(true);
            } else {
                org.setChecked(false);
            }
        }
    }


    /**
     * Both the back key and the header button come here, so the result code is set the same way on
     * either path.
     */
    private void goBack() {
        if (orgChanged) {
            setResult(1112);
        }
        finish();
    }

    /**
     * Only sets ticks and never clears them, so it expects freshly parsed rows. currentOrgId must
     * be non-null, so initData has to have run before the fetch result arrives.
     */
    private void markCurrentOrgChecked() {
        for (User2OrgDTO org : orgs) {
            if (currentOrgId.equals(org.getOrgId())) {
                org.setChecked(true);
            }
        }
    }

    /**
     * Sends a GET with no parameters to the path configured as "getOrgans", and hands the progress
     * dialog to the helper. onEmpty issues the same request again. Messages and errors are
     * ignored, so on failure the list stays as it was.
     */
    private void loadOrgs() {
        Map<String, Object> map = new HashMap<>();
        String subUrl = AppConfig.getConfigItem("getOrgans");
        new NovateHelper(this).request("get", subUrl, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> data) {
                ResponseParser parser = new ResponseParser();
                // The "returnObject" entry of the response is parsed into the new list.
                orgs = parser.parseUser2OrgDTOs(data.get("returnObject"));
                // An empty result returns before the adapter is updated, so the rows already shown
                // (at first the empty starting list) remain.
                if (orgs.isEmpty()) {
                    return;
                }
                markCurrentOrgChecked();
                adapter.setNewData(orgs);
            }

            @Override
            public void onEmpty() {
                loadOrgs();
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * Refetches the user after a switch, so that the stored doctor profile carries the new
     * organisation. On a non-null parse it saves the profile and closes through goBack; orgChanged
     * is already true by then, so result 1112 is reported. A null parse leaves the screen open.
     */
    private void loadUser() {
        Map<String, Object> map = new HashMap<>();
        String subUrl = AppConfig.getConfigItem("getUser");
        new NovateHelper(this).request("get", subUrl, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> data) {
                ResponseParser parser = new ResponseParser();
                UserDTO dto = parser.parseUserDTO(data.get("returnObject"));
                if (null == dto) {
                    return;
                }
                PrefsManager.getInstance(SettingsOrgListViewActivity.this).setDoctorDto(dto);
                goBack();
            }

            @Override
            public void onEmpty() {
                loadUser();
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }


    /**
     * Needs orgRecyclerView, which initListeners looks up. The adapter starts on the initially
     * empty orgs list and is later refilled by loadOrgs.
     */
    private void initRecyclerView() {
        orgRecyclerView.setHasFixedSize(true);
        orgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrgListAdapter(orgs);
        orgRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                User2OrgDTO org = orgs.get(position);
                // Tapping the organisation that is already ticked does nothing, so no switch
                // request is sent for it.
                if (org.isChecked()) {
                    return;
                }
                switchOrg(org.getOrgId(), org.getOrgName());
            }
        });
    }

    /**
     * leftHeader is assigned in initListeners, so that method must run before this one.
     */
    @Override
    protected void initViews() {
        leftHeader.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Takes the organisation id from the stored doctor. loadOrgs compares every fetched row
        // against it to place the tick.
        currentOrgId = PrefsManager.getInstance(this).getDoctor().getOrgId();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_settings_header_bar).init();
    }

    @Override
    protected void initListeners() {
        titleText = (TextView) findViewById(R.id.include_settings_header_middle_tv);
        titleText.setText(getString(R.string.activity_settings_personal_info_org_tv));

        leftHeader = (LinearLayout) findViewById(R.id.include_settings_header_left);
        rightHeader = (LinearLayout) findViewById(R.id.include_settings_header_right);

        rightHeader.setVisibility(View.INVISIBLE);

        orgRecyclerView = (RecyclerView) findViewById(R.id.org_list_rvw);

        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_settings_header_left:
                goBack();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends a PUT to the path configured as "switchOrgan" with the chosen orgId. On success it
     * marks the change, redraws the rows, calls the inherited resetScreenFilter and then loadUser,
     * which closes the screen. onEmpty resends the same switch.
     */
    private void switchOrg(final String orgId, final String orgName) {
        Map<String, Object> map = new HashMap<>();
        map.put("orgId", orgId);
        String subUrl = AppConfig.getConfigItem("switchOrgan");
        new NovateHelper(this).request("put", subUrl, map, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> objectMap) {
                orgChanged = true;
                adapter.notifyDataSetChanged();
                resetScreenFilter();
                loadUser();
            }

            @Override
            public void onEmpty() {
                switchOrg(orgId, orgName);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }
        });
    }

    /**
     * The adapter must exist before loadOrgs runs, because the fetch callback calls
     * adapter.setNewData.
     */
    @Override
    protected void setupViews() {
        initRecyclerView();
        loadOrgs();
    }

    /**
     * Binds one row per organisation with the item layout. convert sets the name, and shows the
     * arrow image only on the ticked row. It uses GONE on the other rows, so the arrow takes no
     * space there.
     */
    private class OrgListAdapter extends BaseQuickAdapter<User2OrgDTO, BaseViewHolder> {

        private OrgListAdapter(List<User2OrgDTO> data) {
            super(R.layout.activity_settings_org_listview_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, User2OrgDTO item) {
            ImageView arrow = helper.getView(R.id.activity_department_listview_item_right_iv);
            TextView department = helper.getView(R.id.activity_department_listview_item_departmentName_tv);

            department.setText(item.getOrgName());

            if (item.isChecked()) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
        }

    }
}
