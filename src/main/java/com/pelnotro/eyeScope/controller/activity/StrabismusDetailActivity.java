/*
 * Shows one strabismus exam record fetched by its encrypted id: the customer card, the visit date,
 * two deviation values drawn as arrow offsets, the Hirschberg and original picture grids, a remark
 * and a failure panel. The view fields are bound in initListeners and must be set before
 * initViews, initData and setupViews use them; setupViews then starts loadDetail, and the same
 * load runs again on pull-to-refresh. A successful load stores customerEncryptId,
 * encounterEncryptId and visitDate, which the camera, patient and date-picker actions read later.
 * The recording doctor can save the remark with a PUT or delete the record with a DELETE, and each
 * success ends the screen with its own result code. Picture lists are filled from the response,
 * and a Handler message then resizes each grid from its items and refreshes its adapter.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.StrabismusDetail;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.camera.CameraStrabismusActivity;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Strabismus details
 */
public class StrabismusDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extras; initData reads only encryptId and type from them.
     */
    private Bundle extras;
    private String currentUserId;//current user id;

    /**
     * Id of the record shown. It is the path suffix of the get and delete URLs and the encryptId
     * field of the save request, and it stays null if the activity starts without extras.
     */
    private String encryptId;
    /**
     * Set by each successful load and passed to the camera screen on a retake; null until the
     * first response arrives.
     */
    private String encounterEncryptId;
    /**
     * Customer id from the last load; sent to the camera screen and to the patient detail screen
     * when either customer card is tapped.
     */
    private String customerEncryptId;
    /**
     * Comma-separated picture paths from the last load, split into originalPictures.
     */
    private String collectFile;
    /**
     * Launch mode from the extras. When it is 2, the retake button finishes with 10003 instead of
     * opening the camera; it is 0 when the extra is absent.
     */
    private int type;
    private Button deleteButton;
    private Button editButton;
    private Button failureDeleteButton;
    private Button failureTautologyButton;
    private Button finishButton;
    private com.bigkoo.pickerview.TimePickerView datePicker;
    /**
     * Parses visitDate for the picker and formats picked dates back. The server value must follow
     * the same year-month-day pattern, or parsing fails and the picker opens with no preset date.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private EditText remarkEdit;
    private GridView originalGrid;
    private ImageView hitImage;
    private LinearLayout cancelLayout;
    /**
     * Created once in initData and kept for the activity's life, while the Hirschberg adapter is
     * rebuilt on every load.
     */
    private OriginalAdapter originalAdapter;
    /**
     * Backing list of the original grid. showOriginalPictures clears and refills this same
     * instance, so the existing adapter sees the new items once it is notified.
     */
    private ArrayList<MedicalValue1> originalPictures;
    private ImageView eyeTypeMoreView;
    private ImageView durationMoreView;
    private ImageView newTimeArrowView;
    private ImageView noStudentHeadView;
    private ImageView noStudentSexView;
    private ImageView studentHeadView;
    private ImageView studentTypeView;
    private ImageView userSexView;
    private ImageView verticalArrowView;
    private ImageView levelArrowView;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private RelativeLayout remarkLayout;

    private RelativeLayout hitLayout;
    private RelativeLayout failureLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout editLayout;
    private RelativeLayout finishLayout;
    private RelativeLayout levelScaleLayout;
    private RelativeLayout newTimeLayout;
    private RelativeLayout verticalScaleLayout;
    /**
     * Message codes handled by messageHandler; each one recalculates the height of one grid and
     * refreshes its adapter.
     */
    private static final int MSG_ORIGINAL_LOADED = 1000;
    private static final int MSG_HIRSCHBERG_LOADED = 1001;
    private TextView doctorNameView;
    private TextView failureNotesView;
    private TextView hirschbergNoDataView;
    private TextView newTimeValueView;
    private TextView noStudentAgeView;
    private TextView noStudentNameView;
    private TextView noStudentPhoneView;
    private TextView headerTitleView;
    private TextView userAgeView;
    private TextView userClassView;
    private TextView userGradeView;
    private TextView userNameView;
    private TextView userSchoolView;
    private TextView originalNoDataView;
    private TextView verticalScaleValueView;
    private TextView verticalArrowValueView;
    private GridView hirschbergGrid;
    private HirschbergAdapter hirschbergAdapter;
    private AnimatedProgressDialog progressDialog;
    private RefreshLayout refreshLayout;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    /**
     * Raw visit date from the last load. It is shown as received and parsed again whenever edit
     * mode builds the date picker.
     */
    private String visitDate;
    /**
     * Request code of the camera permission prompt. onRequestPermissionsResult matches it to tell
     * this request apart from those it passes to the base class.
     */
    private int cameraRequestCode = 100;

    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.strabismus_detail_title));

        extras = getIntent().getExtras();
        if (extras != null) {
            encryptId = extras.getString("encryptId");
            type = extras.getInt("type");
        }
        PrefsManager pm = PrefsManager.getInstance(this);
        // getDoctor() must return a doctor here. Its id is compared with each record's doctorId to
        // decide who may edit, delete or retake.
        currentUserId = pm.getDoctor().getId();

        originalPictures = new ArrayList<>();
        // The constructor queues MSG_ORIGINAL_LOADED, so the grid is sized once the handler runs;
        // with the list still empty, the computed height is 0.
        originalAdapter = new OriginalAdapter(StrabismusDetailActivity.this, originalPictures, "medical_pictures",
                null);
        originalGrid.setAdapter(originalAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen started from here that returns 10001 ends this screen with the same code.
        // Every other result is ignored, and the detail is not reloaded.
        if (resultCode == 10001) {
            finishWithResult(10001);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the hint overlay if it is open; only a second back leaves, with 10005,
        // the same code the header back button uses.
        if (hitLayout.getVisibility() == View.VISIBLE) {
            hideView(hitLayout);
        } else {
            finishWithResult(10005);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first. The finish button and the two customer cards are
        // registered as well, but widgetClick handles them, not this switch.
        super.onClick(view);
        switch (view.getId()) {
            case com.pelnotro.eyeScope.R.id.computer_optometry_delete_btn:
                // Deletion needs confirmation. Only the positive button calls deleteStrabismus,
                // the negative one just closes the dialog, and neither back nor an outside touch
                // can dismiss it.
                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.builder()
                        .setMessage("确定删除吗")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteStrabismus(encryptId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            case com.pelnotro.eyeScope.R.id.computer_optometry_edit_btn:
                // Entering edit mode: the remark becomes visible and editable with a bordered
                // background, which undoes the read-only look set by showRemark.
                remarkLayout.setVisibility(View.VISIBLE);
                remarkEdit.setEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    remarkEdit.setBackgroundResource(com.pelnotro.eyeScope.R.drawable.activity_background_border);

                // Pull-to-refresh is turned off while editing, because a reload runs showRemark
                // again, which can overwrite and lock the text being typed.
                refreshLayout.setEnableRefresh(false);
                // The edit bar is swapped for the finish bar, whose button saves through
                // widgetClick, and a date picker is built from the current visitDate.
                editLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                openDatePicker();
                break;
            case R.id.include_header_left_llt:
                // The header back button leaves with 10005 straight away and does not check the
                // hint overlay as onBackPressed does.
                finishWithResult(10005);
                break;
            case R.id.include_new_time_rlt:
                // datePicker exists only after edit mode has built it, so a tap before that does
                // nothing.
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
            case R.id.strabismus_cancel_llt:
                // The cancel area closes the hint overlay with the out animation.
                hideView(hitLayout);
                break;
            case R.id.vision_exam_failure_delete_btn:
                // The same confirmed delete as the bottom-bar button, offered from the failure
                // panel that a status 3 record shows.
                final AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
                alertDialog.builder()
                        .setMessage("确定删除吗")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteStrabismus(encryptId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            case R.id.vision_exam_failure_notes_tvw:
                // Tapping the failure notes slides in the hint overlay; the cancel area or back
                // closes it.
                showView(hitLayout);
                break;
            case R.id.vision_exam_failure_tautology_btn:
                // Mode 2 hands the retake back to the caller with 10003. Any other mode opens the
                // camera screen for this encounter, asking for the camera permission first if it
                // is missing.
                if (type == 2) {
                    finishWithStatus(10003);
                }else {
                    openCameraIfPermitted();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == cameraRequestCode) {
            // Only the first result is checked because the request asks for the camera permission
            // alone. A grant opens the camera at once with the encounter id from the last load.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(encounterEncryptId);
            } else {
                Toast.makeText(this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case com.pelnotro.eyeScope.R.id.computer_optometry_finish_btn:
                saveRemark(encryptId);
                break;
            case com.pelnotro.eyeScope.R.id.mw_no_student_clt:
            case com.pelnotro.eyeScope.R.id.mw_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        newTimeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        failureDeleteButton.setOnClickListener(this);
        failureTautologyButton.setOnClickListener(this);
        failureNotesView.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_strabismus_detail;
    }

    @Override
    protected void initListeners() {
        // Binds every view field by id and builds the progress dialog that all requests share; no
        // listener is attached here.
        headerLeftLayout = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLayout = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleView = (TextView) findViewById(R.id.header_middle_tvw);

        newTimeLayout = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        newTimeValueView = (TextView) findViewById(R.id.include_new_time_vaule_tv);
        newTimeArrowView = (ImageView) findViewById(R.id.include_new_arrow);
        eyeTypeMoreView = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreView = (ImageView) findViewById(R.id.encounters_duration_more_ivw);
        finishLayout = (RelativeLayout) findViewById(R.id.computer_optometry_finish_rtt);
        editLayout = (RelativeLayout) findViewById(R.id.computer_optometry_edit_rtt);
        finishButton = (Button) findViewById(R.id.computer_optometry_finish_btn);
        deleteButton = (Button) findViewById(R.id.computer_optometry_delete_btn);
        editButton = (Button) findViewById(R.id.computer_optometry_edit_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.computer_optometry_bottom_rtt);
        levelArrowView = (ImageView) findViewById(R.id.vision_exam_arrows_level_ivw);
        verticalArrowView = (ImageView) findViewById(R.id.vision_exam_arrows_vertical_ivw);
        verticalScaleValueView = (TextView) findViewById(R.id.vision_exam_scaleplate_vertical_value_tvw);
        verticalArrowValueView = (TextView) findViewById(R.id.vision_exam_arrows_vertical_value_tvw);
        verticalScaleLayout = (RelativeLayout) findViewById(R.id.vision_exam_scaleplate_vertical_rlt);
        levelScaleLayout = (RelativeLayout) findViewById(R.id.vision_exam_scaleplate_level_rlt);
        remarkLayout = (RelativeLayout) findViewById(R.id.vision_exam_remark_rlt);
        remarkEdit = (EditText) findViewById(R.id.vision_exam_remark_ett);
        failureLayout = (RelativeLayout) findViewById(R.id.vision_exam_failure_rlt);
        failureDeleteButton = (Button) findViewById(R.id.vision_exam_failure_delete_btn);
        //customer info
        userNameView = (TextView) findViewById(R.id.mw_user_name_tvw);
        userAgeView = (TextView) findViewById(R.id.mw_user_age_tvw);
        userSchoolView = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        userGradeView = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        userClassView = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadView = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        userSexView = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        noStudentSexView = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        studentHeadView = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeView = (ImageView) findViewById(R.id.mw_student_type_ivw);
        noStudentNameView = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeView = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneView = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        // One dialog instance serves load, save and delete. It can't be cancelled by back or an
        // outside touch, so the user can't dismiss it while a request runs.
        progressDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        hirschbergNoDataView = (TextView) findViewById(R.id.vision_exam_strabismus_nodata_tv);
        hirschbergGrid = (GridView) findViewById(R.id.vision_exam_strabismus_gvw);
        originalNoDataView = (TextView) findViewById(R.id.vision_exam_strabismus_original_nodata_tv);
        originalGrid = (GridView) findViewById(R.id.vision_exam_strabismus_original_gvw);
        failureTautologyButton = (Button) findViewById(R.id.vision_exam_failure_tautology_btn);
        failureNotesView = (TextView) findViewById(R.id.vision_exam_failure_notes_tvw);
        hitLayout = (RelativeLayout) findViewById(R.id.strabismus_hit_llt);
        cancelLayout = (LinearLayout) findViewById(R.id.strabismus_cancel_llt);
        hitImage = (ImageView) findViewById(R.id.strabismus_hit_img);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        doctorNameView = (TextView) findViewById(R.id.create_doctor_name_tvw);
    }

    @Override
    protected void setupViews() {
        RegexUtils.adjustImageViewSize(this, hitImage, 0);
        initRefresh();
        reloadDetail();
    }

    /**
     * Holds the picture and play-icon views of one grid cell in the cell's tag, so a recycled cell
     * skips findViewById; both adapters use it.
     */
    static final class ViewHolder {
        private ImageView imageView;
        private ImageView playButton;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ORIGINAL_LOADED:
                    refreshOriginalGrid();
                    break;
                case MSG_HIRSCHBERG_LOADED:
                    refreshHirschbergGrid();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshOriginalGrid(){
        // The grid is sized from the adapter's current items before the adapter is notified, so
        // the shown content and the measured height come from the same list.
        setGridHeight(originalGrid);
        originalAdapter.notifyDataSetChanged();
    }

    private void refreshHirschbergGrid(){
        setGridHeight(hirschbergGrid);
        hirschbergAdapter.notifyDataSetChanged();
    }

    private void openCameraIfPermitted(){
        // Asks for the camera permission only when it is missing; the answer arrives in
        // onRequestPermissionsResult under cameraRequestCode.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, cameraRequestCode);
        } else {
            openCamera(encounterEncryptId);
        }
    }

    private void reloadDetail(){
        // Shared entry for the first load and for every pull-to-refresh, always with the same id
        // and dialog.
        loadDetail(encryptId, progressDialog);
    }

    private void finishRefresh(){
        // Stops the pull-to-refresh animation. Every load callback calls it except onEmpty, which
        // starts the request again instead.
        refreshLayout.finishRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadDetail();
            }
        });
    }


    private void openDatePicker() {
        // Sets the inherited immersive flag, then builds a new picker preset to the visit date.
        immersive = true;
        Date date = null;
        try {
            // A missing or unparsable visitDate leaves date null, so the picker opens with no
            // preset and the shown date stays as loaded.
            if (visitDate != null) {
                date = dateFormat.parse(visitDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initDatePicker(date);
    }

    private void openCamera(String encounterEncryptId) {
        // Starts the camera screen for a retake, with tautology set to 1, the encounter id and the
        // customer id. Its result comes back through onActivityResult, where only 10001 is acted
        // on.
        Intent intent = new Intent(StrabismusDetailActivity.this,CameraStrabismusActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encounter.encryptId", encounterEncryptId);
        bundle.putString("encounter.customerEncryptId",customerEncryptId);
        bundle.putInt("tautology",1);
        intent.putExtras(bundle);
        startActivityForResult(intent,0);
    }

    private void deleteStrabismus(final String encryptId) {
        // Shows the dialog, then sends DELETE to the configured base address plus the record id.
        // On success the screen ends through finishWithResultCode(10004); errors and server
        // messages are ignored, and an empty reply sends the same delete again by calling this
        // method.
        showProgressDialog(progressDialog);
        HashMap<String, Object> params = new HashMap<>();
        String url = AppConfig.getConfigItem("deleteStrabismuss") + encryptId;
        // The parameter map is created empty and nothing is added to it. The line is logged at
        // error level under the PatientAddActivity class.
        Logger.getInstance().error(PatientAddActivity.class, "deleteStrabismuss data:" + params);
        new NovateHelper(this).request("delete", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onSuccess(Map<String, String> response) {
                finishWithResultCode(10004);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                deleteStrabismus(encryptId);
            }
        });
    }

    private void loadDetail(final String encryptId, final AnimatedProgressDialog dialog) {
        // Fetches the record with GET at the configured base address plus its id and passes the
        // dialog on to the request helper. An empty reply repeats the request with the same
        // arguments, and error or message replies only stop the refresh spinner.
        showProgressDialog(dialog);
        HashMap<String, Object> params = new HashMap<>();
        String url = AppConfig.getConfigItem("getStrabismuss") + encryptId;
        Logger.getInstance().error(PatientAddActivity.class, "getStrabismuss data:" + params);
        new NovateHelper(this).request("get", url, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishRefresh();
            }

            @Override
            public void onSuccess(Map<String, String> response) {
                // The record sits under returnObject. If parsing gives null, every view stays as
                // it was and only the refresh stops.
                String json = response.get("returnObject");
                StrabismusDetail strabismusDetail = new ResponseParser().parseStrabismusDetail(json);
                if (strabismusDetail != null) {
                    // Order matters: showCustomer and showVisitInfo store the ids that the camera
                    // and patient screens use later. showStatus runs after showEditControls, so a
                    // status 3 record hides the bottom bar even for its own doctor.
                    showCustomer(strabismusDetail);
                    showVisitInfo(strabismusDetail);
                    showScaleValues(strabismusDetail);
                    showEditControls(strabismusDetail);
                    showHirschbergPictures(strabismusDetail);
                    showOriginalPictures(strabismusDetail);
                    showRemark(strabismusDetail);
                    showStatus(strabismusDetail);
                }
                // The spinner stops after the views are filled, whether or not parsing succeeded.
                finishRefresh();
                Logger.getInstance().error(PatientAddActivity.class, "getVisionExams data:" + json);
            }

            @Override
            public void onMessage(String message) {
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                loadDetail(encryptId,dialog);
            }
        });
    }

    private void showNewTime(Date date) {
        // Writes a picked or preset date into the visit date label through dateFormat.
        newTimeValueView.setText(formatDate(date));
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void showCustomer(StrabismusDetail strabismusDetail) {
        // getCustomer() and getSex() must be non-null here. Sex 0 picks the male artwork, and any
        // other value, empty included, picks the female set; both cards are styled because the
        // choice of which one shows comes later.
        CustomerBase customerBase = strabismusDetail.getCustomer();
        customerEncryptId = customerBase.getEncryptId();

        if (customerBase.getSex().equals("0"))
        {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            userSexView.setImageResource(R.mipmap.sex_male_student);
            noStudentSexView.setImageResource(R.mipmap.sex_male);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        }
        else
        {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            userSexView.setImageResource(R.mipmap.sex_female_student);
            noStudentSexView.setImageResource(R.mipmap.sex_female);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // An empty isStudent shows the plain card with name, age and phone. A value of 1 shows the
        // student card with school, grade and class. Any other value also shows the plain card,
        // although the student fields are filled first.
        String isStudent = customerBase.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            userNameView.setText(customerBase.getName());
            userAgeView.setText(customerBase.getAge());
            userSchoolView.setText(customerBase.getSchoolName());
            // The grade code is looked up in the education_level dictionary, and the inherited
            // defaultIfEmpty chooses between the stored code and that label.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customerBase.getGrade(), "education_level");
            userGradeView.setText(defaultIfEmpty(customerBase.getGrade(), grade));
            userClassView.setText(customerBase.getClasses());
            if (isStudent.equals("1")){
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameView.setText(customerBase.getName());
                noStudentAgeView.setText(customerBase.getAge());
                noStudentPhoneView.setText(customerBase.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameView.setText(customerBase.getName());
            noStudentAgeView.setText(customerBase.getAge());
            noStudentPhoneView.setText(customerBase.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }
    private void showVisitInfo(StrabismusDetail strabismusDetail) {
        // Stores the encounter id for retakes and the raw visit date for the picker. The date is
        // shown read-only: the row's click listener is removed and its arrow hidden, so the row no
        // longer opens the picker.
        encounterEncryptId = strabismusDetail.getEncounterEncryptId();

        visitDate = strabismusDetail.getVisitDate();
        newTimeValueView.setText(visitDate);
        newTimeLayout.setOnClickListener(null);
        newTimeArrowView.setVisibility(View.GONE);
    }

    private void showScaleValues(StrabismusDetail strabismusDetail) {
        // Each value must be a whole-number string, because Integer.parseInt throws on anything
        // else, such as 12.5. An empty value leaves its arrow at the layout position.
        String strabismus = strabismusDetail.getvStrabismus();
        if (!TextUtils.isEmpty(strabismus)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelArrowView.getLayoutParams();
            // vStrabismus moves levelArrowView up from the bottom by 2.6 dp per unit plus a 17 dp
            // base. For example, 10 gives 26 dp plus 17 dp, each converted to pixels separately by
            // DensityUtil.dipToPx.
            float dimensionPixelOffset = 2.6f * (Integer.parseInt(strabismus));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = DensityUtil.dipToPx(this, dimensionPixelOffset) + DensityUtil.dipToPx(this, 17f);
            levelArrowView.setLayoutParams(layoutParams);
            // The number itself is also shown beside the scale.
            verticalScaleValueView.setText(strabismus);
        }
        strabismus = strabismusDetail.gethStrabismus();
        if (!TextUtils.isEmpty(strabismus)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verticalArrowView.getLayoutParams();
            // hStrabismus moves verticalArrowView right from the left edge with no base offset, so
            // 5 gives 13 dp; a negative value gives a negative margin.
            float dimensionPixelOffset = 2.6f * (Integer.parseInt(strabismus));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = DensityUtil.dipToPx(this, dimensionPixelOffset);
            verticalArrowView.setLayoutParams(layoutParams);
            verticalArrowValueView.setText(strabismus);
        }
    }

    private void showEditControls(StrabismusDetail strabismusDetail) {
        // Shows the edit and delete bar only to the doctor who recorded the exam. equals is called
        // on currentUserId, so that must be non-null, while doctorId may be null.
        String doctorId = strabismusDetail.getDoctorId();
        if (currentUserId.equals(doctorId)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void showHirschbergPictures(StrabismusDetail strabismusDetail) {
        // A fresh list and adapter are built on every load, so pictures from an earlier load are
        // dropped. An empty value leaves an empty grid with the no-data text.
        String hirschbergUrl = strabismusDetail.getHirschbergImg();
        ArrayList<MedicalValue1> hirschbergPictures = new ArrayList<>();
        hirschbergAdapter = new HirschbergAdapter(StrabismusDetailActivity.this, hirschbergPictures, "medical_pictures",
                null);
        hirschbergGrid.setAdapter(hirschbergAdapter);
        if (!TextUtils.isEmpty(hirschbergUrl)) {
            hirschbergPictures.clear();
            hirschbergNoDataView.setVisibility(View.GONE);
            // The value is a comma-separated list of stored paths, and each path becomes a
            // download URL with a path query; a.jpg,b.jpg yields two cells. split drops trailing
            // empty pieces, but an empty piece between two commas still becomes a cell.
            String[] imagePaths = hirschbergUrl.split(",");
            for (String imagePath : imagePaths) {
                MedicalValue1 mv = new MedicalValue1();
                mv.setAttrValue(AppConfig.getUrl("download") + "?path=" + imagePath);
                hirschbergPictures.add(mv);
            }
            // The handler resizes the grid and notifies the adapter after this method returns.
            Message msg = new Message();
            msg.what = MSG_HIRSCHBERG_LOADED;
            messageHandler.sendMessage(msg);
        } else {
            hirschbergNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void showOriginalPictures(StrabismusDetail strabismusDetail) {
        // This grid reuses the list bound in initData rather than a new one; clearing it first
        // keeps a refresh from appending duplicates.
        collectFile = strabismusDetail.getCollectFile();
        if (!TextUtils.isEmpty(collectFile)) {
            originalPictures.clear();
            originalNoDataView.setVisibility(View.GONE);
            String[] imagePaths = collectFile.split(",");
            for (String imagePath : imagePaths) {
                MedicalValue1 mv = new MedicalValue1();
                mv.setAttrValue(AppConfig.getUrl("download") + "?path=" + imagePath);
                originalPictures.add(mv);
            }

            Message msg = new Message();
            msg.what = MSG_ORIGINAL_LOADED;
            messageHandler.sendMessage(msg);
        } else {
            originalNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void showStatus(StrabismusDetail strabismusDetail) {
        // Status 3 marks a failed exam: the failure panel replaces the bottom bar, and its delete
        // and retake buttons stay only for the recording doctor. getStatus() must be non-null. Any
        // other status hides the panel and makes the refresh layout's view visible.
        String status = strabismusDetail.getStatus();
        if (status.equals("3")) {
            failureLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            String doctorId = strabismusDetail.getDoctorId();
            if (!currentUserId.equals(doctorId)) {
                failureDeleteButton.setVisibility(View.GONE);
                failureTautologyButton.setVisibility(View.GONE);
            }
        } else {
            failureLayout.setVisibility(View.GONE);
            refreshLayout.getLayout().setVisibility(View.VISIBLE);
        }
    }

    private void showRemark(StrabismusDetail strabismusDetail) {
        // A stored remark is shown read-only: no background, editing off, and the edit button
        // relabelled. With no remark, the remark row keeps whatever visibility it had.
        String remark = strabismusDetail.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkEdit.setText(remark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                remarkEdit.setBackground(null);
            remarkEdit.setEnabled(false);
            editButton.setText("编辑");
        }
        // The doctor name is set on every load, with or without a remark.
        doctorNameView.setText(strabismusDetail.getDoctorName());
    }

    private void saveRemark(final String encryptId) {
        // Sends the trimmed remark with PUT to the configured address, and the inherited
        // putIfNotEmpty decides which of the two fields enter the body. Success ends the screen
        // through finishWithResultCode(10002); an empty reply resends, and errors or messages
        // leave edit mode open.
        String remark = remarkEdit.getText().toString().trim();
        showProgressDialog(progressDialog);
        HashMap<String, Object> params = new HashMap<>();
        putIfNotEmpty(params, "encryptId", encryptId);
        putIfNotEmpty(params, "remark", remark);
        String url = AppConfig.getConfigItem("putStrabismuss");
        Logger.getInstance().error(PatientAddActivity.class, "putStrabismuss data:" + params);
        new NovateHelper(this).request("put", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onSuccess(Map<String, String> response) {
                finishWithResultCode(10002);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                saveRemark(encryptId);
            }
        });
    }

    /**
     * Shows the dialog unless it is null or already showing, so a retried request doesn't call
     * show on a dialog that is already up.
     */
    private void showProgressDialog(AnimatedProgressDialog progressDialog) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Opens the web viewer with a URL, a title and a type; only the adapters' path_combine branch
     * calls it.
     */
    private void openWebView(String videoURL, String title, String mode) {
        Intent i = new Intent(this, WebViewActivity.class);
        Bundle b = new Bundle();
        b.putString("url", videoURL);
        b.putString("title", title);
        b.putString("type", mode);
        i.putExtras(b);
        startActivityForResult(i, 0);

    }

    /**
     * Opens the album screen on a list of image URLs with one of them preselected.
     */
    private void openAlbum(ArrayList<String> pictures, final String selectPath) {
        Intent i = new Intent(this, AlbumItemAtyForJs.class);
        Bundle b = new Bundle();
        b.putStringArrayList("pathList", pictures);
        b.putString("selectPath", selectPath);
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    private void setGridHeight(GridView mGridView) {
        // get list adapter of gridview
        ListAdapter mListAdapter = mGridView.getAdapter();
        // With no adapter the height is left unchanged.
        if (null == mListAdapter) {
            return;
        }
        int totalHeight = 0;

        // Only items 0, 2, 4 and so on are measured, so each pair of items adds one cell height; 5
        // items measure items 0, 2 and 4. measure(0, 0) measures each cell with no size limit.
        for (int i = 0, len = mListAdapter.getCount(); i < len; i += 2) {
            // calculate height of listItem
            View listItem = mListAdapter.getView(i, null, mGridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // adjust height of GridView
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The summed height becomes a fixed layout height for the grid.
        params.height = totalHeight;
        mGridView.setLayoutParams(params);
    }

    private void showView(View view) {
        // Plays the in animation and makes the view visible.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.strabismus_detail_in));
        view.setVisibility(View.VISIBLE);
    }

    private void hideView(View view) {
        // Plays the out animation and sets the view to GONE straight away.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.strabismus_detail_out));
        view.setVisibility(View.GONE);
    }

    private void initDatePicker(Date date) {
        // Each call builds a new picker that replaces the earlier one. It spans the past 200
        // years, wraps around and can be cancelled.
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);

        Calendar calendar = Calendar.getInstance();
        // selectable years: 200 years back up to the current year
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));

        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        // A preset date is written to the label at once, in dateFormat's pattern.
        if (date != null) {
            showNewTime(date);
        }
        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Future dates are clamped: picking a day after now shows today's date instead.
                // The choice only updates the label.
                Date now = new Date();
                if (date.after(now))
                    showNewTime(now);
                else
                    showNewTime(date);
            }
        });
    }

    private void openPatientDetail(String patientId) {
        // Opens the patient detail with the customer id under encryptId; the id is null until a
        // load has succeeded.
        Intent intent = new Intent(StrabismusDetailActivity.this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", patientId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Gride adapter
     */
    private class HirschbergAdapter extends BaseAdapter {
        /**
         * imageUrl and attrType are scratch values reused by every getView call; the click
         * listener also rewrites attrType before reading it.
         */
        private String imageUrl;
        private int attrType;
        private ArrayList<MedicalValue1> pictures;
        private LayoutInflater inflater;
        /**
         * mode and combineId come from the constructor. This activity passes medical_pictures and
         * null, so the path_combine branch is never reached from here.
         */
        private String mode;
        private String combineId;

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_strabismus_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playButton = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            attrType = pictures.get(position).getAttrType();
            if (attrType == 4) {
                imageUrl = pictures.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            } else if (attrType == 5) {
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else {
                    if (!TextUtils.isEmpty(pictures.get(position).getNote())) {
                        imageUrl = AppConfig.getUrl("download") + "?path=" + pictures.get(position).getNote();
                        imageUrl = imageUrl + getImageStyleSuffix();
                        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                    } else {
                        holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }
            } else {
                imageUrl = pictures.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In medical_pictures mode a tap does one of three things: it opens a player
                    // for a finished video, shows a toast for a video still uploading, or opens
                    // the album on the image at this position.
                    if (mode.equals("path_combine")) {
                        if(combineId != null){
                            String url = "https://viewer.example/inspection/shareseadragon" + combineId;
                            openWebView(url, "图片浏览", "View WSI");
                        }
                    } else {
                        attrType = pictures.get(position).getAttrType();
                        if (attrType == 5) {
                            if (pictures.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(StrabismusDetailActivity.this, "视频正在上传中，请刷新再试");
                            } else {
                                String videoURL = AppConfig.getUrl("download") + "?path=" + pictures.get(position).getAttrValue();
                                Intent i = new Intent(StrabismusDetailActivity.this, VideoViewActivity.class);
                                Bundle b = new Bundle();
                                b.putString("videoURL", videoURL);
                                i.putExtras(b);
                                startActivityForResult(i, 0);
                            }
                        } else {
                            // Videos are skipped when the image URLs are collected, so the indexes
                            // shift. With any video present, the pick is position - 1: [video,
                            // imgA, imgB] tapped at 2 gives [imgA, imgB] and picks imgB.
                            boolean video = false;
                            ArrayList<String> imagePaths = new ArrayList<>();
                            for (MedicalValue1 medicalValue : pictures) {
                                if (medicalValue.getAttrType() == 5) {
                                    video = true;
                                } else {
                                    imagePaths.add(medicalValue.getAttrValue());
                                }
                            }
                            if (video) {
                                openAlbum(imagePaths, imagePaths.get(position - 1));
                            } else
                                openAlbum(imagePaths, imagePaths.get(position));
                        }
                    }
                }
            });
            // attrType here is the value read above for this position. The play icon shows only
            // for a video that has finished uploading.
            if (attrType == 5) {
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        private HirschbergAdapter(Context context, ArrayList<MedicalValue1> pictures, String mode,
                                  String combine_id) {
            this.pictures = pictures;
            this.inflater = LayoutInflater.from(context);
            this.mode = mode;
            this.combineId = combine_id;
            Message msg = new Message();
            msg.what = MSG_HIRSCHBERG_LOADED;
            messageHandler.sendMessage(msg);
        }
    }
    /**
     * Gride adapter
     */
    private class OriginalAdapter extends BaseAdapter {
        /**
         * Same scratch-field use as HirschbergAdapter; the two adapters differ only in the cell
         * layout they inflate.
         */
        private String imageUrl;
        private int attrType;
        private ArrayList<MedicalValue1> pictures;
        private LayoutInflater inflater;
        private String mode;
        private String combineId;

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playButton = (ImageView) convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            attrType = pictures.get(position).getAttrType();
            if (attrType == 4) {
                imageUrl = pictures.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            } else if (attrType == 5) {
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else {
                    if (!TextUtils.isEmpty(pictures.get(position).getNote())) {
                        imageUrl = AppConfig.getUrl("download") + "?path=" + pictures.get(position).getNote();
                        imageUrl = imageUrl + getImageStyleSuffix();
                        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                    } else {
                        holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }
            } else {
                imageUrl = pictures.get(position).getAttrValue();
                imageUrl = imageUrl + getImageStyleSuffix();
                ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode.equals("path_combine")) {
                        if(combineId != null){
                            String url = "https://viewer.example/inspection/shareseadragon" + combineId;
                            openWebView(url, "图片浏览", "View WSI");
                        }
                    } else {
                        attrType = pictures.get(position).getAttrType();
                        if (attrType == 5) {
                            if (pictures.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(StrabismusDetailActivity.this, "视频正在上传中，请刷新再试");
                            } else {
                                String videoURL = AppConfig.getUrl("download") + "?path=" + pictures.get(position).getAttrValue();
                                Intent i = new Intent(StrabismusDetailActivity.this, VideoViewActivity.class);
                                Bundle b = new Bundle();
                                b.putString("videoURL", videoURL);
                                i.putExtras(b);
                                startActivityForResult(i, 0);
                            }
                        } else {
                            // The same index shift applies as in the Hirschberg grid: imagePaths
                            // omits videos, hence position - 1 whenever any video is present.
                            boolean video = false;
                            ArrayList<String> imagePaths = new ArrayList<>();
                            for (MedicalValue1 medicalValue : pictures) {
                                if (medicalValue.getAttrType() == 5) {
                                    video = true;
                                } else {
                                    imagePaths.add(medicalValue.getAttrValue());
                                }
                            }
                            if (video) {
                                openAlbum(imagePaths, imagePaths.get(position - 1));
                            } else
                                openAlbum(imagePaths, imagePaths.get(position));
                        }
                    }
                }
            });
            if (attrType == 5) {
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        private OriginalAdapter(Context context, ArrayList<MedicalValue1> pictures, String mode,
                                String combine_id) {
            this.pictures = pictures;
            this.inflater = LayoutInflater.from(context);
            this.mode = mode;
            this.combineId = combine_id;
            Message msg = new Message();
            msg.what = MSG_ORIGINAL_LOADED;
            messageHandler.sendMessage(msg);
        }
    }
}
