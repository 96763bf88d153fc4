/*
 * Lets the user pick exactly one hospital or one doctor from a server-loaded expandable list and
 * submit a consultation for the examination passed in the intent. initListeners looks up every
 * view, and initViews and initData use those fields, so they depend on it having run first.
 * initData schedules loadSuperiorDoctors. A successful load replaces superiorDoctors, and the
 * inner adapter reads that outer field on every call, so notifyDataSetChanged is enough to show
 * the new list. Row taps go through selectHospital or selectDoctor, which rewrite the isCheck
 * strings and the hospitalId and doctorId fields that submitConsultation later sends.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.DoctorExpert;
import com.pelnotro.eyeScope.bean.SuperiorDoctor;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择专家或者医院
 */
public class ChooseDoctorActivity        extends BaseActivity implements View.OnClickListener
        , ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

    /**
     * Read from the "encryptId" intent extra and passed to putIfNotEmpty under the key "examineId"
     * when a consultation is submitted.
     */
    private String examineId;
    /**
     * Current selection, set only by selectHospital or selectDoctor; while both this and doctorId
     * are empty, submitConsultation shows a prompt instead of sending.
     */
    private String hospitalId;
    /**
     * Holds a value only after a doctor row is tapped; selectHospital resets it to null.
     */
    private String doctorId;

    /**
     * emptyLayout and bottomLayout swap visibility in the load callback: an empty server list
     * shows the empty layout with its WeChat and phone rows, otherwise the bottom submit buttons.
     */
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout emptyWxLayout;
    private RelativeLayout emptyPhoneLayout;
    /**
     * Their text is read at click time: copyWechatNumber copies wechatText and callPhone dials
     * phoneText, so both follow whatever the layout shows.
     */
    private TextView wechatText;
    private TextView phoneText;
    private LinearLayout headerLeftLayout, headerRightLayout;
    private TextView headerTitle;
    private Button consultButton;
    private Button consultationButton;
    private ExpandableListView doctorListView;

    private AnimatedProgressDialog loadingDialog;
    private DoctorExpandableAdapter adapter;
    /**
     * Adapter data; replaced by a freshly parsed list on a successful load, and each item's
     * isCheck string decides the check mark the adapter draws.
     */
    private ArrayList<SuperiorDoctor> superiorDoctors;
    private Bundle extras;

    /**
     * Request code for the CALL_PHONE runtime permission; onRequestPermissionsResult handles only
     * results carrying this value.
     */
    private int callPermissionRequestCode = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_doctor;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        consultButton.setOnClickListener(this);
        consultationButton.setOnClickListener(this);
        emptyWxLayout.setOnClickListener(this);
        emptyPhoneLayout.setOnClickListener(this);
        // Child clicks open the detail page; selecting a doctor is handled separately by the
        // container listener set in getChildView.
        doctorListView.setOnChildClickListener(this);
        doctorListView.setOnGroupExpandListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initData() {
        headerRightLayout.setVisibility(RelativeLayout.INVISIBLE);
        headerTitle.setText(getString(R.string.choose_doctor_doctor));
        superiorDoctors = new ArrayList<>();
        adapter = new DoctorExpandableAdapter(this);
        doctorListView.setAdapter(adapter);
        extras = getIntent().getExtras();
        if (extras != null) {
            examineId = extras.getString("encryptId");
        }
        // Posts loadSuperiorDoctors to the main thread queue to run 10 ms later, after initData
        // has returned, rather than calling it inline.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadSuperiorDoctors();
            }

        }, 10);
    }

    @Override
    protected void initListeners() {
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitle = (TextView) findViewById(R.id.header_middle_tvw);
        consultButton = (Button) findViewById(R.id.choose_doctor_consult_btn);
        consultationButton = (Button) findViewById(R.id.choose_doctor_consultation_btn);
        emptyLayout = (RelativeLayout) findViewById(R.id.choose_doctor_empty_rlt);
        bottomLayout = (RelativeLayout) findViewById(R.id.choose_doctor_bottom_rtt);
        emptyWxLayout = (RelativeLayout) findViewById(R.id.choose_doctor_empty_wx_rtt);
        emptyPhoneLayout = (RelativeLayout) findViewById(R.id.choose_doctor_empty_phone_rtt);
        wechatText = (TextView) findViewById(R.id.choose_doctor_empty_wx_btn);
        phoneText = (TextView) findViewById(R.id.choose_doctor_empty_phone_btn);
        doctorListView = (ExpandableListView) findViewById(R.id.choose_doctor_elv);

        // One dialog serves both the list load and the submit; it is passed into
        // NovateHelper.request, and back can cancel it but an outside touch cannot.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Looks up the doctor by group and child index in the current list and opens its detail
        // page with request code 0; returning false does not consume the event.
        openDoctorDetail(superiorDoctors.get(groupPosition).getDoctorList().get(childPosition));
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_header_left_llt: {
                goBack();
                break;
            }
            case R.id.choose_doctor_empty_wx_rtt: {
                copyWechatNumber();
                break;
            }
            case R.id.choose_doctor_consult_btn: {
                // The two buttons differ only in the consultationType sent: the consult button
                // sends "1", the consultation button "2".
                submitConsultation("1");
                break;
            }
            case R.id.choose_doctor_consultation_btn: {
                submitConsultation("2");
                break;
            }
            case R.id.choose_doctor_empty_phone_rtt: {
                //拨打电话
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, this.callPermissionRequestCode);
                } else {
                    callPhone();
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //当某组被展开的时候，关闭其他项。
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                doctorListView.collapseGroup(i);
            }
        }
    }

    private void goBack() {
        this.finish();
    }

    private void loadSuperiorDoctors() {

        // Shown without the isShowing check that submitConsultation applies through showLoading.
        loadingDialog.show();

        HashMap<String, Object> params = new HashMap<>();
        String requestUrl = AppConfig.getConfigItem("superiorDoctors");
        NovateHelper novateHelper = new NovateHelper(this);
        novateHelper.request("get", requestUrl, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onEmpty() {
                // onEmpty repeats the whole GET by calling this method again, which shows the
                // dialog and builds a new NovateHelper for each attempt.
                loadSuperiorDoctors();
            }

            @Override
            public void onSuccess(Map<String, String> data) {

                ResponseParser responseParser = new ResponseParser();
                // The "returnObject" string is parsed into a new list assigned to the field, so
                // check marks come from the parsed data and hospitalId and doctorId keep their old
                // values.
                superiorDoctors = responseParser.parseSuperiorDoctors(data.get("returnObject"));
                // Only the non-empty branch notifies the adapter; the empty branch just swaps the
                // layouts.
                if (superiorDoctors.isEmpty()) {
                    bottomLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onError(com.tamic.novate.Throwable throwable) {

            }
        });
    }

    public void copyWechatNumber() {
        String wechatNumber = wechatText.getText().toString().trim();
        String tip = "已复制，请打开微信添加或咨询客服" + wechatNumber;// 提示文本

        // android.content.ClipboardManager.setText replaces the current clip with the plain-text
        // number.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(wechatNumber);

        ToastUtils.showToast(this, tip);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == callPermissionRequestCode) {
            // An empty grantResults array, which a cancelled request can return, takes the denied
            // branch and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                Toast.makeText(this, "无法获取拨打电话权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Results for any other request code go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showLoading(AnimatedProgressDialog loadingDialog) {
        // Skips a null dialog and one already on screen, so repeated taps do not show it twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void submitConsultation(final String consultationType) {
        // Both ids empty means no row has been tapped yet; an alert asks the user to choose and no
        // request is sent.
        if (TextUtils.isEmpty(hospitalId) && TextUtils.isEmpty(doctorId)) {
            new AlertDialogBuilder(ChooseDoctorActivity.this)
                    .builder()
                    .setMessage("请选择医院或医生")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        } else {
            showLoading(loadingDialog);

            HashMap<String, Object> data = new HashMap<>();
            // Body keys: examineId, consultationOrgId from hospitalId, consultationUserId from
            // doctorId, and consultationType. After selectDoctor both ids go out; after
            // selectHospital only the hospital id does.
            putIfNotEmpty(data, "examineId", examineId);
            if (!TextUtils.isEmpty(hospitalId)) putIfNotEmpty(data, "consultationOrgId", hospitalId);
            if (!TextUtils.isEmpty(doctorId)) putIfNotEmpty(data, "consultationUserId", doctorId);
            putIfNotEmpty(data, "consultationType", consultationType);
            Logger.getInstance().error(ChooseDoctorActivity.class, "consultations data:" + data);
            String requestUrl = AppConfig.getConfigItem("consultations");
            NovateHelper novateHelper = new NovateHelper(this);
            novateHelper.request("post", requestUrl, data, loadingDialog, new NovateHelper.NovateCallback() {
                @Override
                public void onEmpty() {
                    // onEmpty calls this method again with the same type, rebuilding the body from
                    // the current fields.
                    submitConsultation(consultationType);
                }

                @Override
                public void onSuccess(Map<String, String> data) {
                    // A successful POST ends through finishWithResultCode with 10002; the message
                    // and error callbacks leave the screen open.
                    finishWithResultCode(10002);
                }

                @Override
                public void onMessage(String message) {

                }

                @Override
                public void onError(com.tamic.novate.Throwable throwable) {

                }
            });
        }
    }

    /**
     * Marks only the tapped hospital as checked and clears every doctor's check mark. doctorId is
     * cleared, so an earlier doctor pick is not sent.
     */
    private void selectHospital(ArrayList<SuperiorDoctor> superiorDoctors, int groupPosition) {
        // Clearing doctorId first means a later submit sends consultationOrgId alone.
        doctorId = null;
        for (int i = 0; i < superiorDoctors.size(); i++) {
            if (i == groupPosition) {
                superiorDoctors.get(i).setIsCheck("true");
                hospitalId = superiorDoctors.get(i).getHospitalId();
            } else {
                superiorDoctors.get(i).setIsCheck("false");
            }
            // Doctor flags are cleared in every group, including the tapped hospital's own
            // doctors.
            ArrayList<DoctorExpert> doctorList = superiorDoctors.get(i).getDoctorList();
            for (int j = 0; j < doctorList.size(); j++) {
                doctorList.get(j).setIsCheck("false");
            }
        }
    }

    /**
     * Unchecks every hospital and every doctor except the one at (groupPosition, childPosition),
     * which is checked and supplies both ids. Example: with groups A and B, tapping (1, 1) leaves
     * A and B unchecked, checks only B's second doctor, and takes hospitalId and doctorId from
     * that doctor.
     */
    private void selectDoctor(ArrayList<SuperiorDoctor> superiorDoctors, int groupPosition, int childPosition) {
        for (int i = 0; i < superiorDoctors.size(); i++) {
            SuperiorDoctor superiorDoctor = superiorDoctors.get(i);
            superiorDoctor.setIsCheck("false");
            ArrayList<DoctorExpert> doctorList = superiorDoctor.getDoctorList();
            for (int j = 0; j < doctorList.size(); j++) {
                if (i == groupPosition && j == childPosition) {
                    doctorList.get(j).setIsCheck("true");
                    hospitalId = doctorList.get(j).getHospitalId();
                    doctorId = doctorList.get(j).getDoctorId();
                } else {
                    doctorList.get(j).setIsCheck("false");
                }
            }
        }
    }

    private void expandDoctorGroup(int groupPosition) {
        // Expanding a group fires onGroupExpand, which collapses every other group.
        doctorListView.expandGroup(groupPosition);
    }

    private void openDoctorDetail(DoctorExpert doctorExpert) {
        // Passes the DoctorExpert as a Parcelable under "doctorExpert", the key
        // ChooseDoctorDetailActivity.initData reads.
        Intent toDoctorDetail = new Intent(this, ChooseDoctorDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("doctorExpert", doctorExpert);
        toDoctorDetail.putExtras(bundle);
        startActivityForResult(toDoctorDetail, 0);
    }

    private void callPhone() {
        Intent intent = new Intent();
        // This action places the call at once, without a dialer confirmation, and needs the
        // permission checked in onClick.
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + phoneText.getText().toString().trim()));
        startActivity(intent);
    }

    /**
     * Groups are the hospitals in superiorDoctors and children are each hospital's doctor list.
     * Every getter indexes the outer field directly, so the adapter always reflects the current
     * list.
     */
    private class DoctorExpandableAdapter extends BaseExpandableListAdapter {

        private Context context;

        public DoctorExpandableAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return superiorDoctors.get(groupPosition).getDoctorList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their group, and group ids are group positions.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            //获得某个父项的某个子项
            ChildViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_choose_doctor_item, null);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.choose_doctor_ltt);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose_doctor_cbx);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.choose_doctor_ivw);
                holder.nameText = (TextView) convertView.findViewById(R.id.choose_doctor_name_tvw);
                holder.professionText = (TextView) convertView.findViewById(R.id.choose_doctor_profession_tvw);
                holder.specialtyText = (TextView) convertView.findViewById(R.id.choose_doctor_begood_tvw);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // With three doctors, child 2 is the last: it hides the inner divider and shows the
            // bottom divider, and children 0 and 1 do the reverse.
            if (childPosition == superiorDoctors.get(groupPosition).getDoctorList().size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.GONE);
            }

            DoctorExpert doctorExpert = superiorDoctors.get(groupPosition).getDoctorList().get(childPosition);
            boolean isCheck = false;
            // A null isCheck, or any string other than "true", draws the box unchecked.
            if (doctorExpert.getIsCheck() != null) {
                isCheck = "true".equals(doctorExpert.getIsCheck()) ? true : false;
            }
            holder.checkBox.setChecked(isCheck);

            // Avatar URL is the "download" base URL plus "?path=" and the raw avatar path, the
            // same scheme the detail page uses.
            String fullAvatarPath = AppConfig.getUrl("download")
                    + "?path=" + doctorExpert.getDoctorAvatar();
            ImageLoader.getInstance().displayImage(fullAvatarPath, holder.avatarView, EyeApplication.imageOptionsAvatar);
            holder.nameText.setText(doctorExpert.getDoctorName());
            holder.professionText.setText(doctorExpert.getDoctorTitle());
            String specialty = doctorExpert.getDoctorSpecialty();
            String specialtyShow = "<font color=\"#808080\">擅长：</font><font color=\"#1A1A1A\"> ";
            // An empty or null specialty shows "未填写".
            specialtyShow += TextUtils.isEmpty(specialty) ? "未填写" : specialty;
            specialtyShow += "</font>";
            Spanned specialtySpanned;
            // Html.fromHtml(String, int) exists from API 24, where flag 0 is
            // FROM_HTML_MODE_LEGACY; older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                specialtySpanned = Html.fromHtml(specialtyShow, 0);
            } else {
                specialtySpanned = Html.fromHtml(specialtyShow);
            }
            holder.specialtyText.setText(specialtySpanned);

            // A new listener is set on each bind, so a recycled row captures the positions it is
            // showing now, not those of its earlier use.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDoctor(superiorDoctors, groupPosition, childPosition);
                    // Redrawing every row clears check marks left on other rows by the previous
                    // selection.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return superiorDoctors.get(groupPosition).getDoctorList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return superiorDoctors.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return superiorDoctors.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View view;
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.activity_choose_hospital_item, null);
                holder.contentText = (TextView) view.findViewById(R.id.choose_doctor_content_tvw);
                holder.hitText = (TextView) view.findViewById(R.id.choose_doctor_content_hit_tvw);
                holder.arrowView = (ImageView) view.findViewById(R.id.choose_doctor_arrow_ivw);
                holder.checkBox = (CheckBox) view.findViewById(R.id.choose_doctor_hospital_cbx);
                holder.container = (RelativeLayout) view.findViewById(R.id.choose_doctor_hospital_ltt);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
                view = convertView;
            }
            boolean isCheck = false;
            if (superiorDoctors.get(groupPosition).getIsCheck() != null) {
                isCheck = "true".equals(superiorDoctors.get(groupPosition).getIsCheck()) ? true : false;
            }
            holder.checkBox.setChecked(isCheck);

            // The hint text shows only on the checked hospital.
            if (isCheck) {
                holder.hitText.setVisibility(View.VISIBLE);
            } else {
                holder.hitText.setVisibility(View.GONE);
            }
            // The arrow image follows the group's expanded state passed in by the list view.
            if (isExpanded) {
                holder.arrowView.setImageResource(R.mipmap.choose_doctor_arrow_up);
            } else {
                holder.arrowView.setImageResource(R.mipmap.choose_doctor_arrow);
            }
            holder.contentText.setText(superiorDoctors.get(groupPosition).getHospitalName());

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same redraw as for doctors: a hospital tap unchecks every doctor row too.
                    selectHospital(superiorDoctors, groupPosition);
                    notifyDataSetChanged();
                }
            });

            return view;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

    }

    /**
     * Caches a doctor row's child views in the row's tag, so a recycled row skips its findViewById
     * lookups.
     */
    private class ChildViewHolder {
        public RelativeLayout container;
        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView nameText;
        public TextView professionText;
        public TextView specialtyText;
        public View divider;
        public View bottomDivider;
    }

    /**
     * Same caching for hospital rows.
     */
    private class GroupViewHolder {
        public TextView contentText;
        public TextView hitText;
        public ImageView arrowView;
        public CheckBox checkBox;
        public RelativeLayout container;
    }

}
