/*
 * Shows one computer-optometry record fetched by its encryptId: patient card, dictionary values,
 * visit date, refraction measurements, remark and attachment pictures, all read-only after each
 * load. If the doctor stored in PrefsManager created it, a bottom bar offers edit and delete;
 * editing (button or isEdit extra) unlocks the fields, puts an add-picture tile at grid index 0
 * and recomputes each eye's spherical equivalent as sphere or cylinder change. Submitting
 * validates inputs, lets UploadThread hand pending local pictures to the inherited handler,
 * gathers uploaded paths in onRestoreData and sends the PUT when eventHandler gets MSG_UPLOAD_OK.
 * medicalPictureMaps tracks uploads while pictureList holds the grid tiles.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tamic.novate.Throwable;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.MedicalValue2;
import com.pelnotro.eyeScope.bean.OptometryDetail;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.RegexUtils;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.UploadProgressDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as click listener for most views and as TextWatcher for the four sphere and cylinder
 * inputs. initListeners must run before initViews and initData, which use the views it finds, and
 * initData must run before setupViews, whose first load needs encryptId.
 */
public class ComputerOptometryDetailActivity extends BaseActivity implements OnClickListener, TextWatcher  {

    private LinearLayout headerLeftLayout, headerRightLayout;
    private RelativeLayout newTimeLayout;
    private TextView headerTitle, newTimeValue;
    private ImageView newTimeArrow, eyeTypeMoreArrow, durationMoreArrow;
    private RelativeLayout symptomRow, eyeTypeRow, durationRow;
    private TextView symptomValue, eyeTypeValue, durationUnit, symptomRequiredView, eyeTypeRequiredView, durationRequiredView;
    private EditText durationValue;
    private RadioGroup lMydriasisGroup, rMydriasisGroup;
    private RadioButton lMydriasisYes, lMydriasisNo, rMydriasisYes, rMydriasisNo;
    private TextView lMydriasisText, rMydriasisText;
    private EditText lArSphEdit, rArSphEdit, lArCylEdit, rArCylEdit, lArAxialEdit, rArAxialEdit;
    private EditText lArCcvHorizontalEdit, rArCcvHorizontalEdit, lArCcvVerticalityEdit, rArCcvVerticalityEdit;
    private EditText rAxisOcuilEdit, lAxisOcuilEdit;
    private EditText lIoSphEdit, rIoSphEdit, lIoCylEdit, rIoCylEdit, pupilDistanceEdit;
    private EditText odSeEdit, osSeEdit, remarkEdit;
    private Button finishButton, deleteButton, editButton;
    private TextView userNameView, userAgeView, userSchoolView, userGradeView, userClassView, noStudentNameView, noStudentAgeView, noStudentPhoneView;
    private ImageView noStudentHeadImage, userSexImage, noStudentSexImage;
    private ConstraintLayout studentLayout, noStudentLayout;
    private RelativeLayout finishLayout,editLayout,bottomLayout;
    private ImageView studentHeadImage, studentTypeImage;
    private GridView pictureGrid;
    private MedicalPictureAdapter pictureAdapter;
    private ImageView noDataImage;
    private RefreshLayout refreshLayout;
    private LinearLayout errorLayout;
    /**
     * Read only by markLeftEyeError: when it is true, clearing the left-eye error hides
     * errorLayout; when it is false, clearing shows it.
     */
    boolean showErrorLayout;
    private TextView doctorNameView;

    /**
     * Copied from each loaded detail in fillDictValues; the GET, PUT and DELETE requests use
     * encryptId from the extras instead.
     */
    private String detailEncryptId;
    private Bundle intentExtras;
    /**
     * encryptId comes from the launching extras and is null when there are none; customerEncryptId
     * is filled from the loaded customer and is opened by both patient cards.
     */
    private String encryptId, customerEncryptId;
    /**
     * Mydriasis flags as sent to the server: the radio listeners write "1" for yes and "0" for no.
     * The non-empty default lets the first load in fillReadOnlyFields take the server value.
     */
    private String lMydriasis = "1";
    private String rMydriasis = "1";
    /**
     * Snapshot of the trimmed inputs, written only by validateAndSubmit and read by
     * submitOptometry; fillReadOnlyFields uses same-named locals and leaves these untouched.
     */
    String lArSph,rArSph,lArCyl,rArCyl,lArAxial,rArAxial,lArCcvHorizontal,rArCcvHorizontal,lArCcvVerticality;
    String rArCcvVerticality,lIoSph,rIoSph,lIoCyl,rIoCyl,pupilDistance,odSe,osSe,remark, rAxisOcuil;
    String lAxisOcuil;
    /**
     * Set from the loaded record; the eye-type and symptom dialogs also overwrite eyeTypeId and
     * selectedSymptom, while selectedDuration changes only on load.
     */
    private String selectedSymptom, selectedDuration, eyeTypeId;

    private AnimatedProgressDialog loadingDialog;
    private AlertDialogBuilder alertDialog;

    private OptionInputDialog dictDialog;
    /**
     * Shown from the visit-date row only when it is non-null.
     */
    private com.bigkoo.pickerview.TimePickerView datePicker;
    private String visitDate;
    private String currentDoctorId;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * editMode (extra isEdit) sends every load that parses a detail straight into edit mode;
     * returnToEdit (extra backReeviouEdit) makes goBack return 10010 instead of 10001.
     */
    private boolean editMode, returnToEdit;

    /**
     * The adapter keeps this same list as its pictures field, so tiles added or removed through
     * either name change the same grid.
     */
    private ArrayList<MedicalValue1> pictureList;
    /**
     * Holds the camera output file, then is replaced by cropImage with the crop output file; both
     * result branches in onActivityResult take their path from here because the images are written
     * to the EXTRA_OUTPUT file.
     */
    private Uri cameraImageUri;
    /**
     * Set to 1 when the add tile opens the chooser; crop and album results become attachments only
     * while it is 1.
     */
    private int pickMode = 0;
    /**
     * Passed to the camera, crop and album helpers as the folder for new files; set in initData.
     */
    private String pictureFolder;
    // 请求码
    private static final int REQUEST_CODE_CAMERA = 0x7F;
    /**
     * Request code of the crop activity; together with REQUEST_CODE_CAMERA it routes results in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CROP = 0x80;
    /**
     * Posted to eventHandler so setGridHeight and notifyDataSetChanged run later on the main
     * thread, after the current list change or view setup has finished.
     */
    private static final int MSG_REFRESH_PICTURES = 0x3E8;
    /**
     * Comma-separated server paths of the attachments from the last load; showPictures turns them
     * into tiles and startUploadPictures into upload entries marked as already on the server.
     */
    private String collectFileValue;
    /**
     * Request codes for the permission dialogs, matched in onRequestPermissionsResult to open the
     * camera or the album once granted.
     */
    private int cameraPermissionRequest = 100;
    private int storagePermissionRequest = 101;

    // 处理消息
    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {

        // Created with the no-argument Handler constructor while the activity is built, so it runs
        // on the main looper; the upload thread posts its results here so views are touched and
        // the PUT is sent from the main thread.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // The upload thread posts this once no image item is left marked "true", meaning
                // there is nothing more to upload. Only the first report of a round submits.
                case MSG_UPLOAD_OK:
                    if (!uploadFinished) {
                        break;
                    }
                    uploadFinished = false;
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.dismiss();
                    }
                    // The field values were stored by validateAndSubmit before the upload began,
                    // so the request carries the inputs as they were when submit was pressed.
                    submitOptometry();
                    break;

                case MSG_REFRESH_PICTURES:
                    refreshPictureGrid();
                    break;

                // MSG_UPLOAD_FAILED, which the upload thread posts when uploadFinished is already
                // false, also lands here and changes nothing.
                default:
                    break;
            }
        }

    };
    /**
     * True from enableEditing or startUploadPictures on; it turns on spherical-equivalent
     * recalculation, the delete badges on tiles and the add-tile behavior at index 0.
     */
    private boolean editable = false;
    /**
     * One map per attachment: imagePath (local file or server path), value ("true" while still to
     * be uploaded, "false" once on the server), type, id (a random UUID shared with the grid
     * tile), filetype ("4" images, "5" videos, which the upload loop skips) and fileOrigin ("0"
     * added locally, "1" loaded from the server).
     */
    private ArrayList<Map<String, String>> medicalPictureMaps = new ArrayList<>();
    /**
     * Set to true when validation passes, just before the upload round starts.
     */
    private boolean pendingSubmit = false;
    private boolean submitEnabled = true;
    /**
     * 0x65 is 101, the same number the upload thread uses for its completion check; the two never
     * mix because they are sent to different handlers.
     */
    private final int MSG_UPLOAD_OK = 0x65;
    private final int MSG_UPLOAD_FAILED = 0x66;
    /**
     * Server paths returned by finished uploads, sorted by the entry's type in onRestoreData;
     * submitOptometry reads imagePaths for collectFile, and onTaskComplete empties all five lists
     * before a retry.
     */
    private ArrayList<String> leftEyePaths = new ArrayList<String>();
    private ArrayList<String> rightEyePaths = new ArrayList<String>();
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<String> leftVideoPaths = new ArrayList<String>();
    private ArrayList<String> rightVideoPaths = new ArrayList<String>();
    /**
     * Set to true right before an upload round starts, so the "nothing left" branches in
     * UploadThread report success. eventHandler clears it when it takes the first success.
     */
    private boolean uploadFinished = false;
    private OSSAsyncTask uploadTask;
    /**
     * Non-cancelable dialog shown by startUpload and dismissed by eventHandler on success or by
     * onTaskComplete on failure.
     */
    private UploadProgressDialog uploadProgressDialog;
    /**
     * Started by its own constructor in initData and stopped through quitLooper in onDestroy.
     */
    private UploadThread uploadThread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_computer_optometry_detail;
    }

    @Override
    protected void onStringMessage(String message) {
    }

    protected void afterInit() {
    }

    /**
     * Uses headerRightLayout, headerTitle and pictureGrid found by initListeners, and sets
     * encryptId, which the first request in setupViews needs.
     */
    @Override
    protected void initData() {

        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitle.setText(getString(R.string.computer_optometry_detail_title));

        // Without extras encryptId stays null and both flags stay false.
        intentExtras = this.getIntent().getExtras();
        if (intentExtras != null) {
            encryptId = intentExtras.getString("encryptId");
            editMode = intentExtras.getBoolean("isEdit");
            returnToEdit = intentExtras.getBoolean("backReeviouEdit");
        }

        // Compared with the record's doctor id in showDoctorActions to decide whether edit and
        // delete are offered.
        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();

        pictureList = new ArrayList<MedicalValue1>();
        // The adapter constructor posts MSG_REFRESH_PICTURES; it is handled after setAdapter
        // below, so the height pass finds the adapter attached.
        pictureAdapter = new MedicalPictureAdapter(this, pictureList, "medical_pictures", null);
        pictureGrid.setAdapter(pictureAdapter);

        // 创建我们的异步线程
        uploadThread = new UploadThread();
        // 上传对话框
        uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme, "正在上传图片...");
        // Neither touches nor the back key dismiss it, so the user waits for the round to end.
        uploadProgressDialog.setCanceledOnTouchOutside(false);
        uploadProgressDialog.setCancelable(false);
        // getExternalFilesDir(null) is the app's own external folder; camera and crop outputs go
        // into this subfolder, created here when absent.
        pictureFolder = getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        File dir = new File(pictureFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * Quits the upload thread's looper so its run method returns; afterwards sendMessage drops
     * messages because the looper reference is null.
     */
    @Override
    protected void onDestroy() {
        if (uploadThread != null) {
            uploadThread.quitLooper();
        }
        super.onDestroy();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // 指定标题栏
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void onTaskComplete() {
        // Upload-failure path: the submit button is re-enabled, and every local attachment is
        // marked "true" again so the next submit retries all of them.
        finishButton.setEnabled(true);
        // Server files (fileOrigin "1") are already stored remotely and stay "false", so only
        // local files are sent again.
        for (Map<String, String> map : medicalPictureMaps) {
            if (!"1".equals(map.get("fileOrigin"))) {
                map.put("value", "true");
            }
        }
        // Paths of uploads that did succeed are forgotten too; the retry uploads those files again
        // and refills the lists, so paths are not added twice.
        imagePaths.clear();
        leftEyePaths.clear();
        rightEyePaths.clear();
        leftVideoPaths.clear();
        rightVideoPaths.clear();

        // 隐藏框
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }

        // 已有失败提示在显示时不再重复弹出
        boolean isUpload = PrefsManager.getInstance(this).isUpLoadFlag();
        if (isUpload) {
            return;
        }

        // 显示上传失败提示
        PrefsManager.getInstance(ComputerOptometryDetailActivity.this).setUpLoadFlag(true);
        // Built fresh for each failure that gets past the flag check.
        alertDialog = new AlertDialogBuilder(ComputerOptometryDetailActivity.this).builder();
        alertDialog.setMessage("上传文件失败")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", view -> PrefsManager.getInstance(ComputerOptometryDetailActivity.this).setUpLoadFlag(false)).show();
    }

    /**
     * Called with the id of one finished upload and its server path. The matching entry is marked
     * "false" so UploadThread no longer counts it as pending, the path is filed by type, and a 101
     * check is queued that posts MSG_UPLOAD_OK once no image entry is left pending.
     */
    @Override
    protected void onRestoreData(Bundle bundle) {
        // 得到任务，改变状态
        String id = bundle.getString("id");
        String uploadedPath = bundle.getString("medicalUploadFilePath");

        // Entries are matched by the UUID given when they were created, so at most one entry
        // changes.
        for (Map<String, String> map : medicalPictureMaps) {
            if (map.get("id").equals(id)) {
                // 视频
                if (map.get("filetype").equals("5")) {
                    // Videos are marked uploaded but no path is recorded for them.
                    map.put("value", "false");
                } else {
                    map.put("value", "false");
                    // Entries made by this activity's camera, crop and album code all use type
                    // "image", so their paths go to imagePaths, the list submitOptometry reads.
                    if (map.get("type").equals("eye_left")) {
                        leftEyePaths.add(uploadedPath);
                    } else if (map.get("type").equals("eye_right")) {
                        rightEyePaths.add(uploadedPath);
                    } else if (map.get("type").equals("image")) {
                        imagePaths.add(uploadedPath);
                    }
                }
            }
        }

        // 检查是否全部上传完成
        uploadThread.sendMessage(101);

    }

    /**
     * Looks up every view and builds the loading dialog; no listener is attached here, that
     * happens in initViews.
     */
    @Override
    protected void initListeners() {
        // 初始化标题的所有控件
        eyeTypeRequiredView = findViewById(R.id.encounters_eye_type_tvw);
        symptomRequiredView = findViewById(R.id.encounters_symptom_tvw);
        durationRequiredView = findViewById(R.id.encounters_duration_tvw);
        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitle = findViewById(R.id.header_middle_tvw);
        newTimeLayout = findViewById(R.id.include_new_time_rlt);
        newTimeValue = findViewById(R.id.include_new_time_vaule_tv);
        newTimeArrow = findViewById(R.id.include_new_arrow);
        // 初始化就诊界面控件
        eyeTypeMoreArrow = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreArrow = findViewById(R.id.encounters_duration_more_ivw);
        symptomRow = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeRow = findViewById(R.id.encounters_eye_type_rlt);
        durationRow = findViewById(R.id.encounters_duration_rlt);
        symptomValue = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValue = findViewById(R.id.encounters_eye_type_value_tvw);

        durationValue = findViewById(R.id.encounters_duration_value_tvw);
        durationUnit = findViewById(R.id.encounters_duration_unit_tvw);
        // 电脑验光
        lMydriasisGroup = findViewById(R.id.optometry_lMydriasis);
        lMydriasisYes = findViewById(R.id.optometry_lMydriasis_yes);
        lMydriasisNo = findViewById(R.id.optometry_lMydriasis_no);
        rMydriasisGroup = findViewById(R.id.optometry_rMydriasis);
        rMydriasisYes = findViewById(R.id.optometry_rMydriasis_yes);
        rMydriasisNo = findViewById(R.id.optometry_rMydriasis_no);
        rMydriasisText = findViewById(R.id.optometry_rMydriasis_tvw);
        lMydriasisText = findViewById(R.id.optometry_lMydriasis_tvw);
        lArSphEdit = findViewById(R.id.optometry_lArSph);
        rArSphEdit = findViewById(R.id.optometry_rArSph);
        lArCylEdit = findViewById(R.id.optometry_lArCyl);
        rArCylEdit = findViewById(R.id.optometry_rArCyl);
        lArAxialEdit = findViewById(R.id.optometry_lArAxial);
        rArAxialEdit = findViewById(R.id.optometry_rArAxial);
        lArCcvHorizontalEdit = findViewById(R.id.optometry_lArCcvHorizontal);
        rArCcvHorizontalEdit = findViewById(R.id.optometry_rArCcvHorizontal);
        lArCcvVerticalityEdit = findViewById(R.id.optometry_lArCcvVerticality);
        rArCcvVerticalityEdit = findViewById(R.id.optometry_rArCcvVerticality);
        lIoSphEdit = findViewById(R.id.optometry_lIoSph);
        rIoSphEdit = findViewById(R.id.optometry_rIoSph);
        lIoCylEdit = findViewById(R.id.optometry_lIoCyl);
        rIoCylEdit = findViewById(R.id.optometry_rIoCyl);
        pupilDistanceEdit = findViewById(R.id.optometry_pupilDistance);
        odSeEdit = findViewById(R.id.optometry_odSe);
        osSeEdit = findViewById(R.id.optometry_osSe);
        remarkEdit = findViewById(R.id.computer_optometry_remark_ett);
        finishLayout = findViewById(R.id.computer_optometry_finish_rtt);
        editLayout = findViewById(R.id.computer_optometry_edit_rtt);
        finishButton = findViewById(R.id.computer_optometry_finish_btn);
        deleteButton = findViewById(R.id.computer_optometry_delete_btn);
        editButton = findViewById(R.id.computer_optometry_edit_btn);

        userNameView = findViewById(R.id.mw_user_name_tvw);
        userAgeView = findViewById(R.id.mw_user_age_tvw);
        userSchoolView = findViewById(R.id.mw_user_school_value_tvw);
        userGradeView = findViewById(R.id.mw_user_grade_value_tvw);
        userClassView = findViewById(R.id.mw_user_class_value_tvw);

        noStudentHeadImage = findViewById(R.id.mw_no_student_head_ivw);
        userSexImage = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImage = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadImage = findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = findViewById(R.id.mw_student_type_ivw);
        noStudentNameView = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeView = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneView = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        // 请稍等
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        // The user cannot dismiss it; NovateHelper receives it with each request.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // 图片
        noDataImage = findViewById(R.id.computer_optometry_gridview_nodata_tv);
        pictureGrid = findViewById(R.id.computer_optometry_gridview);
        bottomLayout = findViewById(R.id.computer_optometry_bottom_rtt);

        // 初始化刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //错误 显示layout
        errorLayout = findViewById(R.id.optometry_error_llt);
        //医生名字
        doctorNameView = findViewById(R.id.create_doctor_name_tvw);

        // Axial length inputs for each eye, shown with an "mm" suffix while read-only.
        rAxisOcuilEdit = findViewById(R.id.optometry_r_axis_ocuil);
        lAxisOcuilEdit = findViewById(R.id.optometry_l_axis_ocuil);
    }

    /**
     * Attaches click, radio and text listeners to the views found in initListeners. The row and
     * date listeners set here are removed again by fillDictValues and fillVisitDate after each
     * load.
     */
    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);

        lMydriasisGroup.setOnClickListener(this);
        // Keeps lMydriasis in step with the radio buttons; the setChecked calls in enableEditing
        // also pass through here.
        lMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == lMydriasisYes.getId()) {
                    lMydriasis = "1";
                } else if (checkedId == lMydriasisNo.getId()) {
                    lMydriasis = "0";
                }

            }
        });

        rMydriasisGroup.setOnClickListener(this);
        // Same mapping for the right eye into rMydriasis.
        rMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rMydriasisYes.getId()) {
                    rMydriasis = "1";
                } else if (checkedId == rMydriasisNo.getId()) {
                    rMydriasis = "0";
                }

            }
        });

        newTimeLayout.setOnClickListener(this);
        symptomRow.setOnClickListener(this);
        eyeTypeRow.setOnClickListener(this);
        durationRow.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // 等效球镜根据球镜和柱镜自动计算
        rArSphEdit.addTextChangedListener(this);
        // Only sphere and cylinder inputs are watched; afterTextChanged writes the equivalent
        // fields, which have no watcher, so writing them starts no new pass.
        rArCylEdit.addTextChangedListener(this);
        lArSphEdit.addTextChangedListener(this);
        lArCylEdit.addTextChangedListener(this);
    }

    /**
     * 设置刷新并加载数据
     */
    @Override
    protected void setupViews() {
        //设置刷新监听
        setupRefresh();
        // First load of the record; pull-to-refresh later runs the same reload.
        reload();
    }

    /**
     * 加载验光详情
     */
    private void reload() {
            // The loading dialog is passed along so NovateHelper can show it around the request.
            fetchOptometryDetail(encryptId, loadingDialog);
    }

    /**
     * 结束刷新
     */
    private void stopRefresh() {
        // Called from every fetch callback except onEmpty, which retries the request instead.
        refreshLayout.finishRefresh();
    }

    /**
     * 设置刷新事件
     */
    private void setupRefresh() {
        // Each pull reloads the whole record; edit mode turns this off with
        // setEnableRefresh(false).
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
    }

    /**
     * 根据内容设置GridView高度
     *
     * @param gridView
     */
    private void setGridHeight(GridView gridView) {
        // listview的Adapter
        ListAdapter adapter = gridView.getAdapter();
        // A grid without an adapter keeps its current height.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // 每行4个
        for (int i = 0; i < adapter.getCount(); i += 4) {
            // Runs once per row of four and measures only the row's first tile, taking it as the
            // height of the whole row. Example: 6 tiles give rows starting at 0 and 4, so two
            // measured heights are summed.
            View listItem = adapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each tile reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Sets the grid to the summed height of all rows.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * 重新计算高度并刷新图片
     */
    private void refreshPictureGrid() {
        // The height is recomputed from the adapter's current list first, then the tiles are
        // redrawn.
        setGridHeight(pictureGrid);
        pictureAdapter.notifyDataSetChanged();
    }


    /**
     * 处理拍照、裁剪和相册选择的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Handles camera, crop and album results; the 10001 check at the end applies to any
        // request code.
        super.onActivityResult(requestCode, resultCode, intent);

        /// 拍照
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to the EXTRA_OUTPUT file, so the path comes from
                // cameraImageUri; the photo then goes to the cropper, which writes into a new file
                // in pictureFolder.
                String path = cameraImageUri.getPath();
                cropImage(Uri.fromFile(new File(path)), pictureFolder);
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == RESULT_OK) {
                String path = "file://" + cameraImageUri.getPath();
                if (pickMode == 1) {
                    // One UUID ties the upload entry to its tile, so deleting the tile removes the
                    // entry and onRestoreData can find it.
                    String id = UUID.randomUUID().toString();
                    Map<String, String> picHashMap = new HashMap<String, String>();
                    picHashMap.put("imagePath", cameraImageUri.getPath());
                    // value "true" with fileOrigin "0" marks a local picture still to be uploaded
                    // on the next submit.
                    picHashMap.put("value", "true");
                    picHashMap.put("type", "image");
                    picHashMap.put("id", id);
                    picHashMap.put("filetype", "4");
                    picHashMap.put("fileOrigin", "0");

                    medicalPictureMaps.add(picHashMap);

                    MedicalValue1 picture = new MedicalValue1();
                    picture.setAttrValue(path);
                    picture.setValue("true");
                    picture.setId(id);
                    // imageType 1 means getView appends no style suffix to the URL.
                    picture.setImageType(1);
                    pictureAdapter.pictures.add(picture);
                    refreshPictureGrid();
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 多图选择
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(intent);
            if (pickMode == 1) {
                for (LocalMedia bean : list) {
                    // 剪切过的
                    String picturePath = null;
                    // The cropped file is preferred over the compressed one, and that over the
                    // original.
                    if (bean.isCut()) {
                        picturePath = bean.getCutPath();
                    } else if (bean.isCompressed()) { // 压缩过的
                        picturePath = bean.getCompressPath();
                    } else { // 原图
                        picturePath = bean.getPath();
                    }
                    // An empty path returns from the whole method: later items are dropped, the
                    // grid is not refreshed and the 10001 check below is skipped.
                    if (TextUtils.isEmpty(picturePath)) {
                        return;
                    }
                    String id = UUID.randomUUID().toString();
                    String filePath = "file://" + picturePath;
                    Map<String, String> picHashMap = new HashMap<String, String>(5);
                    picHashMap.put("imagePath", picturePath);
                    picHashMap.put("value", "true");
                    picHashMap.put("type", "image");
                    picHashMap.put("id", id);
                    picHashMap.put("filetype", "4");
                    picHashMap.put("fileOrigin", "0");
                    medicalPictureMaps.add(picHashMap);

                    MedicalValue1 picture = new MedicalValue1();
                    picture.setAttrValue(filePath);
                    picture.setValue("true");
                    picture.setId(id);
                    picture.setImageType(1);
                    pictureAdapter.pictures.add(picture);
                }
                // One refresh after all picked files are added.
                refreshPictureGrid();
            }
        }
        // Result code 10001 from any child started here is passed on by finishing this screen with
        // the same code.
        if( resultCode == 10001){
            finishWithResult(10001);
        }
    }

    /**
     * Handles the header, dictionary rows, delete, edit and date row; the finish button and
     * patient cards are handled in widgetClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.include_header_left_llt:
                goBack();
                break;

            // Reachable only until the first load, because fillDictValues removes this row's
            // listener.
            case R.id.encounters_eye_type_rlt:
                showDictPicker("eye_type", "眼别", false);
                // showDictPicker assigned a fresh dialog to dictDialog just above, so the listener
                // goes on the dialog now showing.
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        eyeTypeValue.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId(); // 获取字符

                    }
                });
                break;

            // Symptom accepts free text: the dialog opens with its input visible and prefilled
            // with the current symptom, and the confirmed text replaces it.
            case R.id.encounters_symptom_value_tvw:
            case R.id.encounters_symptom_rlt:
                showDictPickerWithValue("symptom", "症状", symptomValue.getText().toString().trim(), true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomValue.setText(value);
                        selectedSymptom = value;
                    }
                });
                break;

            case R.id.encounters_duration_rlt:
                // Only the unit text changes; the number itself is typed into durationValue.
                showDictPicker("date_unite", "持续时间", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        durationUnit.setText(dict.getDictValue());
                    }
                });
                break;
            case R.id.computer_optometry_delete_btn:
                // Deletion runs only after the user confirms; cancel does nothing.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this).builder();
                alertDialogBuilder.setMessage("确定删除吗")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteOptometry(encryptId);
                            }
                        })
                        .setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }
                        )
                        .show();
                break;
            case R.id.computer_optometry_edit_btn:
                // Same switch into edit mode as a load with editMode set: refresh off, finish bar
                // shown, fields unlocked, add tile and server attachments registered.
                refreshLayout.setEnableRefresh(false);
                editLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                // 可编辑
                enableEditing();
                startUploadPictures();
                break;
            case R.id.include_new_time_rlt:
                // The keyboard is hidden before the picker opens; once a record has loaded this
                // row has no listener.
                hideKeyboard();
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Only the first grant result is checked. A grant opens the matching source at once, a denial
     * shows a toast, and other request codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == cameraPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(pictureFolder);
            } else {
                Toast.makeText(this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == storagePermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum(pictureFolder);
            } else {
                Toast.makeText(this, "无法获取存储读写权限", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The back key goes through goBack, so it returns the same result code as the header's back
     * arrow.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Dispatch for the finish button and the two patient cards.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // 底部的确定按钮
            case R.id.computer_optometry_finish_btn:
                // 防止重复点击
                finishButton.setEnabled(false);
                // 改变状态
                validateAndSubmit(encryptId);
                break;
            // 有学生的信息
            case R.id.mw_student_clt:
                // Both patient cards open the same patient detail for customerEncryptId, which is
                // null until a record has loaded.
                openPatientDetail(customerEncryptId);
                break;

            // 没有学生的信息
            case R.id.mw_no_student_clt:
                openPatientDetail(customerEncryptId);
                break;
            default:
                break;
        }

    }

    /**
     * 执行返回
     */
    private void goBack() {
        // Result 10010 when returnToEdit came in the extras, 10001 otherwise.
        if (returnToEdit) {
            finishWithResult(10010);
        } else {
            finishWithResult(10001);

        }
    }

    /**
     * Builds the PUT body from the fields validateAndSubmit stored, the record's encryptId and the
     * attachment list, then sends it. Called only by eventHandler after an upload round reports
     * success.
     */
    private void submitOptometry() {
        HashMap<String, Object> submitData = new HashMap<String, Object>();
        // putIfNotEmpty is inherited; each measurement goes under its server key.
        putIfNotEmpty(submitData, "lMydriasis", lMydriasis);
        putIfNotEmpty(submitData, "rMydriasis", rMydriasis);
        putIfNotEmpty(submitData, "lArSph", lArSph);
        putIfNotEmpty(submitData, "rArSph", rArSph);
        putIfNotEmpty(submitData, "lArCyl", lArCyl);
        putIfNotEmpty(submitData, "rArCyl", rArCyl);
        putIfNotEmpty(submitData, "lArAxial", lArAxial);
        putIfNotEmpty(submitData, "rArAxial", rArAxial);
        putIfNotEmpty(submitData, "lArCcvHorizontal", lArCcvHorizontal);
        putIfNotEmpty(submitData, "rArCcvHorizontal", rArCcvHorizontal);
        putIfNotEmpty(submitData, "lArCcvVerticality", lArCcvVerticality);
        putIfNotEmpty(submitData, "rArCcvVerticality", rArCcvVerticality);
        putIfNotEmpty(submitData, "lIoSph", lIoSph);
        putIfNotEmpty(submitData, "rIoSph", rIoSph);
        putIfNotEmpty(submitData, "lIoCyl", lIoCyl);
        putIfNotEmpty(submitData, "rIoCyl", rIoCyl);
        putIfNotEmpty(submitData, "pupilDistance", pupilDistance);
        putIfNotEmpty(submitData, "odSe", odSe);
        putIfNotEmpty(submitData, "osSe", osSe);
        putIfNotEmpty(submitData, "rAxisOcuil", rAxisOcuil);
        putIfNotEmpty(submitData, "lAxisOcuil", lAxisOcuil);

        putIfNotEmpty(submitData, "encryptId", encryptId);
        // collectFile lists server files first, in entry order, then new uploads in the order
        // onRestoreData received them. Example: a kept server file a.jpg and a new upload returned
        // as b.jpg give "a.jpg,b.jpg".
        if (!medicalPictureMaps.isEmpty()){
            String collectFile = "";
            for (Map<String, String> map : medicalPictureMaps) {
                // Server files whose tile was deleted have lost their entry, so they drop out of
                // collectFile.
                if (map.get("fileOrigin").equals("1")) {
                    String imagePath = map.get("imagePath");
                    collectFile += imagePath + ",";
                }
            }
            if (!imagePaths.isEmpty()) {
                for (String imagePath : imagePaths) {
                    collectFile += imagePath + ",";
                }
            }
            if (!TextUtils.isEmpty(collectFile)) {
                // The trailing comma is cut off; when the string is empty no collectFile key is
                // put.
                putIfNotEmpty(submitData, "collectFile", collectFile.substring(0, collectFile.length() - 1));
            }
        }
        putIfNotEmpty(submitData, "remark", remark);
        // The endpoint comes from AppConfig under the key putOptometrys.
        String url = AppConfig.getConfigItem("putOptometrys");
        Logger.getInstance().error(PatientAddActivity.class, "putOptometrys data:" + submitData);
        // 执行网络请求
        new NovateHelper(this).request("put", url, submitData, loadingDialog, new NovateHelper.NovateCallback() {
            // onEmpty re-runs validateAndSubmit, which reads the inputs again and starts a whole
            // new upload round.
            @Override
            public void onEmpty() {
                validateAndSubmit(encryptId);
            }

            // On a message or an error the finish button is enabled again so the user can retry.
            @Override
            public void onMessage(String message) {
                finishButton.setEnabled(true);
            }

            // On success this same activity class is started for the record, which loads it
            // afresh; the finish button on this instance stays disabled.
            @Override
            public void onSuccess(Map<String, String> map) {
                Bundle b = new Bundle();
                b.putString("encryptId", encryptId);
                startActivityWithContext(ComputerOptometryDetailActivity.this, ComputerOptometryDetailActivity.class, b);
            }

            @Override
            public void onError(Throwable e) {
                finishButton.setEnabled(true);
            }

        });
    }

    // 进入编辑：添加“添加图片”项并登记已有附件
    private void startUploadPictures() {
        // Enters picture editing: the add tile goes in front of the server pictures and every
        // server file gets an upload entry marked done, so submit re-sends it in collectFile and
        // deleting its tile can find it.
        noDataImage.setVisibility(View.GONE);
        editable = true;
        MedicalValue1 addPictureButton = new MedicalValue1();
        // 列表第一张图
        addPictureButton.setAttrValue("drawable://2131558491");
        addPictureButton.setImageType(1);
        pictureList.add(0, addPictureButton);

        // Server paths are stored raw here; their tiles carry download URLs that contain them,
        // which is how the delete handler's path match finds these entries.
        if (!TextUtils.isEmpty(collectFileValue)) {
            String[] collectFileArray = collectFileValue.split("\\,");

            for (String collectFile : collectFileArray) {
                String filePath = collectFile;
                String id = UUID.randomUUID().toString();
                Map<String, String> picHashMap = new HashMap<String, String>();
                picHashMap.put("imagePath", filePath);
                picHashMap.put("value", "false");
                picHashMap.put("type", "image");
                picHashMap.put("id", id);
                picHashMap.put("filetype", "4");
                picHashMap.put("fileOrigin", "1");

                medicalPictureMaps.add(picHashMap);
            }
        }
        // Resize and redraw run on a later pass of the main looper.
        Message message = new Message();
        message.what = MSG_REFRESH_PICTURES;
        eventHandler.sendMessage(message);
    }

    /**
     * Shows the upload dialog, arms uploadFinished and asks the upload thread to start the round
     * with message 100.
     */
    private void startUpload() {

        if (uploadProgressDialog != null && !uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }

        // Set before message 100 is queued, because when nothing is pending the thread posts
        // MSG_UPLOAD_OK only while this is true.
        uploadFinished = true;
        uploadThread.sendMessage(100);
    }

    /**
     * Background thread with its own Looper; messages 100 (start a round) and 101 (check whether
     * the round is done) run here one at a time, off the main thread.
     */
    private class UploadThread extends Thread {
        private Handler handler;
        private Looper looper;

        // 创建后立即启动
        private UploadThread() {
            // The thread starts in the constructor, but handler and looper are set only once run
            // has begun, so messages sent before that are dropped by sendMessage.
            start(); //运行了该线程
        }

        @Override
        public void run() {
            // Gives this thread a looper; handler is bound to it, and Looper.loop below blocks,
            // dispatching messages until quitLooper.
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler(looper) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            // Pending entries of any listed type, videos included, lead to the
                            // upload loop; with none the round ends at once.
                            if (hasMediaImage(medicalPictureMaps)) {
                                synchronized (this) {
                                    for (Map<String, String> picItem : medicalPictureMaps) {
                                        // Starts one upload per pending non-video entry; results
                                        // arrive later through onRestoreData on success or
                                        // onTaskComplete on failure.
                                        if (picItem.get("value").equals("true") && !picItem.get("filetype").equals("5")) {
                                            uploadFile(picItem.get("imagePath"), picItem.get("filetype"), picItem.get("id"));
                                        }
                                    }
                                }
                            } else {
                                // Nothing pending: with uploadFinished set by startUpload this
                                // posts MSG_UPLOAD_OK, which leads straight to the submit.
                                if (uploadFinished) {
                                    Message message = new Message();
                                    message.what = MSG_UPLOAD_OK;
                                    eventHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = MSG_UPLOAD_FAILED;
                                    eventHandler.sendMessage(message);
                                }
                            }
                            break;
                        // Sent after each finished upload. Success is posted only when no image
                        // item is still marked "true", so it fires after the last upload.
                        case 101:
                            // Videos are left out of this check, so only image entries still
                            // marked "true" keep the round open.
                            if (!hasEyeImage(medicalPictureMaps)) {
                                if (uploadFinished) {
                                    Message message = new Message();
                                    message.what = MSG_UPLOAD_OK;
                                    eventHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = MSG_UPLOAD_FAILED;
                                    eventHandler.sendMessage(message);
                                }
                            }
                            break;
                    }
                }
            };
            Looper.loop();
        }

        /**
         * Stops the loop so run returns; the null looper then turns sendMessage into a no-op.
         */
        @SuppressWarnings("unused")
        private void quitLooper() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        /**
         * Drops the message when the looper has not started yet or has been quit.
         */
        private void sendMessage(int arg0) {
            if (looper != null && handler != null) {
                Message message = new Message();
                message.what = arg0;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * True when any entry of an image or video type is still marked "true". Every entry built in
     * this class sets both type and value, which the equals calls rely on.
     */
    private boolean hasMediaImage(ArrayList<Map<String, String>> pictures) {
        boolean flag = false;
        for (Map<String, String> picItem : pictures) {
            if ((picItem.get("type").equals("eye_left") || picItem.get("type").equals("eye_right") || picItem.get("type").equals("image") || picItem.get("type").equals("eye_left_video") || picItem.get("type").equals("eye_right_video"))
                    && picItem.get("value").equals("true")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Same test as hasMediaImage without the two video types.
     */
    private boolean hasEyeImage(ArrayList<Map<String, String>> pictures) {
        boolean flag = false;
        for (Map<String, String> picItem : pictures) {
            if ((picItem.get("type").equals("eye_left") || picItem.get("type").equals("eye_right") || picItem.get("type").equals("image")) && picItem.get("value").equals("true")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * handler here is the field the activity inherits, not UploadThread's own; the what=1 message
     * carries the target folder, local path, file type and entry id for one upload.
     */
    private synchronized void uploadFile(String filePath, String mediaType, String id) {
        Message message = new Message();
        Bundle data = new Bundle();
        // All files go to the exam/optometry folder; the id is passed along so onRestoreData can
        // match the entry when the result comes back.
        data.putString("updloadFolder", "exam/optometry");
        data.putString("filePath", filePath);
        data.putString("fileType", mediaType);
        data.putString("id", id);
        message.setData(data);
        message.what = 1;
        handler.sendMessage(message);
    }


    ///------------------------------------- 图片函数 ---------------------------------------

    static final class PictureViewHolder {
        /**
         * Cached child views of one grid tile, stored as the tile view's tag.
         */
        private ImageView imageView;
        // 播放视频的图标
        private ImageView playButton;
        // 删除按钮
        protected RelativeLayout deleteLayout;
    }

    /**
     * Asks a camera app to write a full-size photo to a new timestamp-named file in pictureFolder.
     */
    private void openCamera(String pictureFolder) {
        String fileName = buildFileName(".jpg");
        cameraImageUri = Uri.fromFile(new File(pictureFolder, fileName));
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set the photo is written to the file, so onActivityResult takes its
        // path from cameraImageUri.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    private void cropImage(Uri imageUri, String pictureFolder) {
        //启动裁剪
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imageUri, "image/*");
        cropIntent.putExtra("crop", "true");
        // A 3:4 selection with a 900x1200 output, so selection and output share one ratio.
        cropIntent.putExtra("aspectX", 3);
        cropIntent.putExtra("aspectY", 4);
        cropIntent.putExtra("outputX", 900);
        cropIntent.putExtra("outputY", 1200);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("circleCrop", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true);
        // return-data false together with EXTRA_OUTPUT makes the cropper write to the new file
        // instead of returning a bitmap in the result.
        cropIntent.putExtra("return-data", false);
        String fileName = buildFileName(".jpg");
        // cameraImageUri now names the crop output, which the crop result branch reads.
        cameraImageUri = Uri.fromFile(new File(pictureFolder, fileName));
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cropIntent, REQUEST_CODE_CROP);
    }


    // 显示图片
    private class MedicalPictureAdapter extends BaseAdapter {
        /**
         * Grid adapter over the same list as pictureList. This activity builds it with mode
         * "medical_pictures" and a null slidePath, so its path_combine branch is not taken here.
         */
        private String slidePath;
        private LayoutInflater inflater;
        private ArrayList<MedicalValue1> pictures;
        /**
         * currentUrl and attrType are adapter fields overwritten on every getView call and in the
         * click handler.
         */
        private String currentUrl;
        private String mode;
        private int attrType;

        /**
         * Posts MSG_REFRESH_PICTURES so the grid is sized once the adapter is attached.
         */
        private MedicalPictureAdapter(Context context, ArrayList<MedicalValue1> pictures, String mode, String slidePath) {
            this.pictures = pictures;
            inflater = LayoutInflater.from(context);
            this.mode = mode;
            this.slidePath = slidePath;
            Message message = new Message();
            message.what = MSG_REFRESH_PICTURES;
            eventHandler.sendMessage(message);
        }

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

        /**
         * Binds one tile: delete badge, image source by attachment type, tap action and play icon.
         * Listeners are rebuilt on every bind and capture this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PictureViewHolder holder;
            // Inflates a tile and its holder once; recycled views reuse the holder from their tag.
            if (view == null) {
                holder = new PictureViewHolder();
                // 图片
                view = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = view.findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playButton = view.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                //标识出当前要删除的那一项
                holder.deleteLayout = view.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);

                view.setTag(holder);
            } else {
                holder = (PictureViewHolder) view.getTag();
            }

            // While editable every tile but index 0 gets a delete badge, index 0 being the add
            // tile.
            if (editable) {
                if (position != 0) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                }
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }

            //删除图片
            holder.deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After confirmation the upload entry is removed first, then the tile, and the
                    // grid is resized.
                    new AlertDialogBuilder(ComputerOptometryDetailActivity.this).builder().setMessage("确定要删除这张图片?")
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tiles added in this session carry their entry's UUID; tiles
                                    // built by showPictures are given no id and go to the path
                                    // match.
                                    String id = pictures.get(position).getId();
                                    // 删除上传对应的
                                    if (!TextUtils.isEmpty(id)) {
                                        try {
                                            for (Iterator<Map<String, String>> iterator = medicalPictureMaps.iterator(); iterator.hasNext(); ) {
                                                Map<String, String> map = iterator.next();
                                                if (map.get("id").equals(id)) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.getInstance().error(GeneralInspectionDetailActivity.class, "upLoadMedicalPicturesList.iterator():", e);
                                        }
                                    } else {
                                        // Example: a loaded tile shows the AppConfig download URL
                                        // plus ?path=x.jpg, and its entry from startUploadPictures
                                        // has imagePath x.jpg, so contains matches it; the first
                                        // entry found is removed.
                                        String medicalPicPath = pictures.get(position).getAttrValue();
                                        // 没有id时按路径匹配删除
                                        try {
                                            for (Iterator<Map<String, String>> iterator = medicalPictureMaps.iterator(); iterator.hasNext(); ) {
                                                Map<String, String> map = iterator.next();
                                                if (medicalPicPath.contains(map.get("imagePath"))) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.getInstance().error(GeneralInspectionDetailActivity.class, "upLoadMedicalPicturesList.iterator():", e);
                                        }
                                    }
                                    // The tile is removed by the position captured at bind time,
                                    // then refreshPictureGrid resizes and redraws.
                                    pictures.remove(position);
                                    refreshPictureGrid();
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();

                }
            });

            // attrType picks the renderer: 4 is an image URL, 5 a video, and any other value is
            // shown from attrValue as an image.
            attrType = pictures.get(position).getAttrType();
            if (attrType == 4) {
                currentUrl = pictures.get(position).getAttrValue();
                // imageType 2 gets the inherited image style suffix appended; local tiles use 1
                // and get none.
                if (pictures.get(position).getImageType() == 2) {
                    currentUrl += getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            } else if (attrType == 5) {
                // 视频
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else {
                    // A video's note holds its thumbnail path, loaded through the download URL;
                    // without one the tile is plain black.
                    if (!TextUtils.isEmpty(pictures.get(position).getNote())) {
                        currentUrl = "";
                        currentUrl += AppConfig.getUrl("download") + "?path=" + pictures.get(position).getNote();
                        currentUrl += getImageStyleSuffix();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                    } else {
                        holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }
            } else {
                currentUrl = pictures.get(position).getAttrValue();
                if (pictures.get(position).getImageType() == 2) {
                    currentUrl += getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }

            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While editing, index 0 is the add tile and opens the photo chooser instead
                    // of a viewer.
                    if (editable && position == 0) {
                        // 编辑时第一项用于添加图片
                        if (pictureList.size() == 10) {
                            new AlertDialogBuilder(ComputerOptometryDetailActivity.this).builder().setMessage("最多上传9张附件")
                                    .setPositiveButton("确定", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).show();
                        } else {
                            pickMode = 1;
                            showPhotoChooser(pictureFolder);
                        }
                    } else {
                        if (mode.equals("path_combine")) {
                            if (slidePath != null) {
                                String url = "https://slides.example/inspection/shareseadragon" + slidePath;
                                openWebView(url, "图片浏览", "View WSI");
                            }
                        } else {
                            // 查看图片
                            attrType = pictures.get(position).getAttrType();
                            // A video still uploading only shows a toast; a finished one opens in
                            // VideoViewActivity through the download URL.
                            if (attrType == 5) {
                                if (pictures.get(position).getAttrValue().equals("-1")) {
                                    ToastUtils.showToast(ComputerOptometryDetailActivity.this, "视频正在上传中，请刷新再试");
                                } else {

                                    String videoUrl = AppConfig.getUrl("download") + "?path=" + pictures.get(position).getAttrValue();
                                    Intent i = new Intent(ComputerOptometryDetailActivity.this,VideoViewActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("videoURL", videoUrl);
                                    i.putExtras(b);
                                    startActivityForResult(i,0);
                                }
                            } else {
                                boolean hasVideo = false;
                                // 编辑和查看
                                if (editable) {
                                    ArrayList<String> imageList = new ArrayList<String>();
                                    int index = 0;
                                    for (MedicalValue2 picData : pictures) {
                                        if (index != 0) {
                                            if (picData.getAttrType() == 5) {
                                                hasVideo = true;
                                            } else {
                                                imageList.add(picData.getAttrValue());
                                            }
                                        }
                                        index++;
                                    }
                                    // Maps the tile position to the list index. Example: tiles
                                    // [add, A, B] and a tap on B (position 2) give imageList [A,
                                    // B] and index 1, which is B. When a video is present one more
                                    // place is subtracted.
                                    if (position > 0) {
                                        if (hasVideo) {
                                            openImageViewer(imageList, imageList.get(position - 1 - 1));
                                        } else {
                                            openImageViewer(imageList, imageList.get(position - 1));
                                        }
                                    }
                                } else {
                                    // Read-only: every non-video tile goes into the list; with a
                                    // video present the index is position minus one, otherwise the
                                    // position itself.
                                    ArrayList<String> imageList = new ArrayList<String>();
                                    for (MedicalValue2 picData : pictures) {
                                        if (picData.getAttrType() == 5) {
                                            hasVideo = true;
                                        } else {
                                            imageList.add(picData.getAttrValue());
                                        }
                                    }
                                    if (hasVideo) {
                                        openImageViewer(imageList, imageList.get(position - 1));
                                    } else {
                                        openImageViewer(imageList, imageList.get(position));
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // The play icon shows only for a finished video.
            if (attrType == 5) {
                if (pictures.get(position).getAttrValue().equals("-1")) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Opens the full-screen image viewer with all image URLs and the one to start on.
     */
    private void openImageViewer(ArrayList<String> medicalPictures, String pictureUrl) {
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", medicalPictures);
        bundle.putString("selectPath", pictureUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);

    }

    private void openAlbum(String pictureFolder) {
        // Allows 10 minus the current tile count. Example: the add tile plus 3 pictures is 4
        // tiles, so up to 6 more can be picked, keeping the total at nine.
        openPictureSelector(this, 10 - pictureAdapter.getCount());
    }

    /**
     * Request code 0; a 10001 result from here also closes this screen through onActivityResult.
     */
    private void openPatientDetail(String customerEncryptId) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", customerEncryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens a web view with url, title and type extras.
     */
    private void openWebView(String url, String title, String type) {
        Intent i = new Intent(ComputerOptometryDetailActivity.this, WebViewActivity.class);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        b.putString("type", type);
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    /**
     * Multi-select image gallery capped at size, with free-style cropping and no camera tile; the
     * result comes back under PictureConfig.CHOOSE_REQUEST.
     */
    private void openPictureSelector(Activity context, int size) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_pelnotro_style)
                .maxSelectNum(size)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(false)
                .previewImage(false)
                .enableCrop(true)
                .hideBottomControls(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .rotateEnabled(false)
                .previewEggs(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // 选择图片来源：相机或相册
    private void showPhotoChooser(final String pictureFolder) {
        // Two-item sheet, camera or album; each checks its permission first and asks for it when
        // missing, and the grant callback then opens the source.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(ComputerOptometryDetailActivity.this).builder();
        actionSheetDialog.setTitle("选择图片")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int position) {
                        // Without camera permission it is requested under cameraPermissionRequest,
                        // and the camera opens from onRequestPermissionsResult.
                        if(ContextCompat.checkSelfPermission(ComputerOptometryDetailActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ComputerOptometryDetailActivity.this,
                                    new String[]{Manifest.permission.CAMERA},cameraPermissionRequest);
                        }else {
                            openCamera(pictureFolder);
                        }

                    }
                })
                .addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onClick(int position) {
                        // The album path checks only WRITE_EXTERNAL_STORAGE.
                        if (ContextCompat.checkSelfPermission(ComputerOptometryDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ComputerOptometryDetailActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                        } else {
                            openAlbum(pictureFolder);
                        }
                    }

                })
                .show();
    }


    /**
     * 只读取数据（更新界面用户界面）
     */
    private void fetchOptometryDetail(String examId, final AnimatedProgressDialog loadingDialog) {
        // Fetches the record by id with a GET and fills every section read-only; onEmpty retries
        // the same call, while message and error only stop the refresh spinner.
        HashMap<String, Object> getData = new HashMap<String, Object>();
        // The id is appended to the configured getOptometrys URL; getData stays empty.
        String url = AppConfig.getConfigItem("getOptometrys") + examId;
        Logger.getInstance().error(PatientAddActivity.class, "getOptometrys data:" + getData);
        new NovateHelper(this).request("get", url, getData, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onEmpty() {
                fetchOptometryDetail(examId, loadingDialog);
            }

            @Override
            public void onMessage(String message) {
                stopRefresh();
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // returnObject holds the record, parsed by ResponseParser.
                String defaultError = map.get("returnObject");
                // 验光详情
                OptometryDetail optometryDetail = new ResponseParser().parseOptometryDetail(defaultError);
                stopRefresh();
                // The fill order matters: fillReadOnlyFields writes the raw remark that
                // fillRemarkField then overrides, showPictures sets collectFileValue and rebuilds
                // pictureList before startUploadPictures uses them, and enableEditing reads back
                // texts the fill steps displayed. A null parse leaves the screen as it was.
                if (optometryDetail != null) {
                    // 病人基本信息
                    fillCustomerInfo(optometryDetail);
                    // 初始化下拉列表内容
                    fillDictValues(optometryDetail);
                    // 初始化就诊日期
                    fillVisitDate(optometryDetail);
                    // 初始化验光
                    fillReadOnlyFields(optometryDetail);
                    // 是否显示底部操作栏
                    showDoctorActions(optometryDetail);
                    // 初始化图片
                    showPictures(optometryDetail);
                    // 备注与医生
                    fillRemarkField(optometryDetail);

                    //设置状态，是否可以编辑
                    if (editMode) {
                        // Same steps as the edit button, so a screen opened with isEdit lands in
                        // edit mode after each load.
                        refreshLayout.setEnableRefresh(false);
                        editLayout.setVisibility(View.GONE);
                        finishLayout.setVisibility(View.VISIBLE);
                        enableEditing();
                        startUploadPictures();
                    }
                }
                Logger.getInstance().error(PatientAddActivity.class, "getOptometrys data:" + defaultError);
            }

            @Override
            public void onError(Throwable throwable) {
                stopRefresh();
            }
        });
    }


    // 备注与医生
    private void fillRemarkField(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // The text comes from the inherited emptyToUnfilled; enableEditing later clears it when it
        // equals 未填写.
        String remark = optometryDetail.getRemark();
        remarkEdit.setText(emptyToUnfilled(remark));
        // View.setBackground needs API 16 (JELLY_BEAN); with no background the remark reads as
        // plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remarkEdit.setBackground(null);
        }
        remarkEdit.setEnabled(false);
        remarkEdit.setHint("");
        doctorNameView.setText(optometryDetail.getDoctorName());
    }

    /**
     * Only a non-empty collectFile replaces pictureList; otherwise the no-data image shows and the
     * list is left as it was.
     */
    private void showPictures(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // 获取附件
        collectFileValue = optometryDetail.getCollectFile();

        if (!TextUtils.isEmpty(collectFileValue)) {
            // 改变adapter内容
            pictureList.clear();
            // 隐藏background
            noDataImage.setVisibility(View.GONE);
            //遍历
            String[] collectFileArray = collectFileValue.split("\\,");

            for (String collectFile : collectFileArray) {
                String filePath = collectFile;
                MedicalValue1 picture = new MedicalValue1();
                // Each tile shows the server file through AppConfig's download URL with the path
                // as query; the raw path stays in collectFileValue.
                picture.setAttrValue(AppConfig.getUrl("download") + "?path=" + filePath);
                pictureList.add(picture);
            }
            Message message = new Message();
            message.what = MSG_REFRESH_PICTURES;
            eventHandler.sendMessage(message);
        } else {
            noDataImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 填写验光信息
     *
     * @param optometryDetail
     */
    private void fillReadOnlyFields(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // Shows mydriasis as text instead of radios and fills every measurement field disabled and
        // without hint.
        rMydriasisText.setVisibility(View.VISIBLE);
        lMydriasisText.setVisibility(View.VISIBLE);
        rMydriasisGroup.setVisibility(View.GONE);
        lMydriasisGroup.setVisibility(View.GONE);
        // A flag takes the server value only while it is non-empty; the "1" default makes the
        // first load always take it.
        if (!TextUtils.isEmpty(lMydriasis)) {
            lMydriasis = optometryDetail.getlMydriasis();
        }
        if (!TextUtils.isEmpty(rMydriasis)) {
            rMydriasis = optometryDetail.getrMydriasis();
        }

        // toYesNo is inherited; enableEditing later reads this text back to check the matching
        // radio.
        rMydriasisText.setText(toYesNo(rMydriasis));
        lMydriasisText.setText(toYesNo(lMydriasis));

        // 设置初始值
        String lArSph = optometryDetail.getlArSph();
        // These locals shadow the same-named fields, which stay as they were. Before editing
        // starts editable is false, so the text watcher ignores these setText calls and the loaded
        // equivalents stay.
        lArSphEdit.setText(lArSph);
        String rArSph = optometryDetail.getrArSph();
        rArSphEdit.setText(rArSph);
        String lArCyl = optometryDetail.getlArCyl();
        lArCylEdit.setText(lArCyl);
        String rArCyl = optometryDetail.getrArCyl();
        rArCylEdit.setText(rArCyl);
        String lArAxial = optometryDetail.getlArAxial();
        lArAxialEdit.setText(lArAxial);
        String rArAxial = optometryDetail.getrArAxial();
        rArAxialEdit.setText(rArAxial);
        String lArCcvHorizontal = optometryDetail.getlArCcvHorizontal();
        lArCcvHorizontalEdit.setText(lArCcvHorizontal);
        String rArCcvHorizontal = optometryDetail.getrArCcvHorizontal();
        rArCcvHorizontalEdit.setText(rArCcvHorizontal);
        String lArCcvVerticality = optometryDetail.getlArCcvVerticality();
        lArCcvVerticalityEdit.setText(lArCcvVerticality);
        String rArCcvVerticality = optometryDetail.getrArCcvVerticality();
        rArCcvVerticalityEdit.setText(rArCcvVerticality);
        String lIoSph = optometryDetail.getlIoSph();
        lIoSphEdit.setText(lIoSph);
        String rIoSph = optometryDetail.getrIoSph();
        rIoSphEdit.setText(rIoSph);
        String lIoCyl = optometryDetail.getlIoCyl();
        lIoCylEdit.setText(lIoCyl);
        String rIoCyl = optometryDetail.getrIoCyl();
        rIoCylEdit.setText(rIoCyl);

        String pupilDistance = optometryDetail.getPupilDistance();
        // Pupil distance and axial lengths get an "mm" suffix for display; enableEditing strips it
        // before the user edits.
        if (!TextUtils.isEmpty(pupilDistance)) {
            pupilDistance += "mm";
        }else {
            pupilDistance = "";
        }
        pupilDistanceEdit.setText(pupilDistance);

        String odSe = optometryDetail.getOdSe();
        odSeEdit.setText(odSe);
        String osSe = optometryDetail.getOsSe();
        osSeEdit.setText(osSe);

        String rAxis = optometryDetail.getrAxisOcuil();
        String lAxis = optometryDetail.getlAxisOcuil();

        if (!TextUtils.isEmpty(rAxis)) {
            rAxis += "mm";

        }else {
            rAxis = "";
        }
        if (!TextUtils.isEmpty(lAxis)) {
            lAxis += "mm";
        }else {
            lAxis = "";
        }
        lAxisOcuilEdit.setText(lAxis);

        rAxisOcuilEdit.setText(rAxis);

        String remark = optometryDetail.getRemark();
        remarkEdit.setText(remark);

        lMydriasisYes.setEnabled(false);
        lMydriasisNo.setEnabled(false);
        rMydriasisYes.setEnabled(false);
        rMydriasisNo.setEnabled(false);
        lArSphEdit.setEnabled(false);
        rArSphEdit.setEnabled(false);
        lArCylEdit.setEnabled(false);
        rArCylEdit.setEnabled(false);
        lArAxialEdit.setEnabled(false);
        rArAxialEdit.setEnabled(false);
        lArCcvHorizontalEdit.setEnabled(false);
        rArCcvHorizontalEdit.setEnabled(false);
        lArCcvVerticalityEdit.setEnabled(false);
        rArCcvVerticalityEdit.setEnabled(false);
        lIoSphEdit.setEnabled(false);
        rIoSphEdit.setEnabled(false);
        lIoCylEdit.setEnabled(false);
        rIoCylEdit.setEnabled(false);
        pupilDistanceEdit.setEnabled(false);
        odSeEdit.setEnabled(false);
        osSeEdit.setEnabled(false);
        rAxisOcuilEdit.setEnabled(false);
        lAxisOcuilEdit.setEnabled(false);
        remarkEdit.setEnabled(false);

        lArSphEdit.setHint("");
        rArSphEdit.setHint("");
        lArCylEdit.setHint("");
        rArCylEdit.setHint("");
        lArAxialEdit.setHint("");
        rArAxialEdit.setHint("");
        lArCcvHorizontalEdit.setHint("");
        rArCcvHorizontalEdit.setHint("");
        lArCcvVerticalityEdit.setHint("");
        rArCcvVerticalityEdit.setHint("");
        lIoSphEdit.setHint("");
        rIoSphEdit.setHint("");
        lIoCylEdit.setHint("");
        rIoCylEdit.setHint("");
        pupilDistanceEdit.setHint("");
        odSeEdit.setHint("");
        osSeEdit.setHint("");
        rAxisOcuilEdit.setHint("");
        lAxisOcuilEdit.setHint("");
        remarkEdit.setHint("");
    }

    /**
     * 当前医生创建的记录才显示底部操作栏
     *
     * @param optometryDetail
     */
    private void showDoctorActions(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // A null doctor id on the record hides the bar, since equals then returns false.
        String doctorId = optometryDetail.getDoctorId();
        if (currentDoctorId.equals(doctorId)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }


    // 初始化字典值
    private void fillDictValues(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // 把点击取消
        symptomRow.setOnClickListener(null);
        // Removes the click listeners so the dictionary rows stay read-only; enableEditing does
        // not add them back.
        eyeTypeRow.setOnClickListener(null);
        durationRow.setOnClickListener(null);
        symptomValue.setOnClickListener(null);

        String eyeType = optometryDetail.getEyeType();
        // 转换眼别
        String dictByDictId = EyeApplication.dbAdapter.getDictByDictId(eyeType, "eye_type");
        eyeTypeValue.setText(dictByDictId);
        String symptom = optometryDetail.getSymptom();
        symptomValue.setText(symptom);
        String duration = optometryDetail.getDuration();
        durationValue.setText(duration);
        eyeTypeId = optometryDetail.getEyeType();
        selectedSymptom = optometryDetail.getSymptom();
        selectedDuration = optometryDetail.getDuration();
        detailEncryptId = optometryDetail.getEncryptId();

        // Hides the arrows and the unit and disables the duration field to match the read-only
        // state.
        eyeTypeMoreArrow.setVisibility(View.INVISIBLE);
        durationMoreArrow.setVisibility(View.INVISIBLE);
        durationUnit.setVisibility(View.INVISIBLE);
        durationValue.setEnabled(false);
        eyeTypeValue.setHint("");
        symptomValue.setHint("");
        durationValue.setHint("");
    }

    /**
     * 设置可编辑(图、信息)
     */
    private void enableEditing() {
        // Turns the loaded read-only screen into the edit form. It reads back texts the fill steps
        // displayed, so it must run after them: the mydriasis text picks a radio and the mm
        // suffixes are removed.
        eyeTypeRequiredView.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomRequiredView.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationRequiredView.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
        // 可编辑
        editable = true;
        headerTitle.setText(getString(R.string.computer_optometry_edit_title));
        rMydriasisText.setVisibility(View.GONE);
        lMydriasisText.setVisibility(View.GONE);
        rMydriasisGroup.setVisibility(View.VISIBLE);
        lMydriasisGroup.setVisibility(View.VISIBLE);

        // Text "是" checks yes, any other non-empty text checks no, and empty text leaves both
        // radios as they are.
        String rMydriasisStr = rMydriasisText.getText().toString().trim();
        String lMydriasisStr = lMydriasisText.getText().toString().trim();
        if (!TextUtils.isEmpty(rMydriasisStr)) {
            if (rMydriasisStr.equals("是")) {
                rMydriasisYes.setChecked(true);
            } else {
                rMydriasisNo.setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(lMydriasisStr)) {
            if (lMydriasisStr.equals("是")) {
                lMydriasisYes.setChecked(true);
            } else {
                lMydriasisNo.setChecked(true);
            }
        }

        lMydriasisYes.setEnabled(true);
        lMydriasisNo.setEnabled(true);
        rMydriasisYes.setEnabled(true);
        rMydriasisNo.setEnabled(true);
        lArSphEdit.setEnabled(true);
        rArSphEdit.setEnabled(true);
        lArCylEdit.setEnabled(true);
        rArCylEdit.setEnabled(true);
        lArAxialEdit.setEnabled(true);
        rArAxialEdit.setEnabled(true);
        lArCcvHorizontalEdit.setEnabled(true);
        rArCcvHorizontalEdit.setEnabled(true);
        lArCcvVerticalityEdit.setEnabled(true);
        rArCcvVerticalityEdit.setEnabled(true);
        lIoSphEdit.setEnabled(true);
        rIoSphEdit.setEnabled(true);
        lIoCylEdit.setEnabled(true);
        rIoCylEdit.setEnabled(true);
        pupilDistanceEdit.setEnabled(true);

        // Every "m" is removed, so "62.5mm" becomes "62.5" and fits the numeric checks in
        // validateAndSubmit.
        String distanceDetail = pupilDistanceEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(distanceDetail)) {
            distanceDetail = distanceDetail.replace("m", "");
            pupilDistanceEdit.setText(distanceDetail);
        }

        String rAxisStr = rAxisOcuilEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(rAxisStr)) {
            rAxisStr = rAxisStr.replace("m", "");
            rAxisOcuilEdit.setText(rAxisStr);
        }

        String lAxisStr = lAxisOcuilEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(lAxisStr)) {
            lAxisStr = lAxisStr.replace("m", "");
            lAxisOcuilEdit.setText(lAxisStr);
        }



        odSeEdit.setEnabled(true);
        osSeEdit.setEnabled(true);
        rAxisOcuilEdit.setEnabled(true);
        lAxisOcuilEdit.setEnabled(true);
        remarkEdit.setEnabled(true);


        // 只读时空备注显示为“未填写”，编辑时清空
        String remark = remarkEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) {
            if (remark.equals("未填写")) {
                remarkEdit.setText("");
            }
        }


        // Restores the hints and the bordered remark background that the read-only fill removed.
        remarkEdit.setHint(R.string.remark_ett);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remarkEdit.setBackgroundResource(R.drawable.activity_background_border);
        }
        rArSphEdit.setHint(R.string.activity_input_hit);
        lArSphEdit.setHint(R.string.activity_input_hit);
        rArCylEdit.setHint(R.string.activity_input_hit);
        lArCylEdit.setHint(R.string.activity_input_hit);
        lArAxialEdit.setHint(R.string.activity_input_hit);
        rArAxialEdit.setHint(R.string.activity_input_hit);
        lArCcvHorizontalEdit.setHint(R.string.activity_input_hit);
        rArCcvHorizontalEdit.setHint(R.string.activity_input_hit);
        lArCcvVerticalityEdit.setHint(R.string.activity_input_hit);
        rArCcvVerticalityEdit.setHint(R.string.activity_input_hit);
        lIoSphEdit.setHint(R.string.activity_input_hit);
        rIoSphEdit.setHint(R.string.activity_input_hit);
        lIoCylEdit.setHint(R.string.activity_input_hit);
        rIoCylEdit.setHint(R.string.activity_input_hit);
        pupilDistanceEdit.setHint(R.string.activity_input_hit);
        odSeEdit.setHint(R.string.activity_input_hit);
        osSeEdit.setHint(R.string.activity_input_hit);
        rAxisOcuilEdit.setHint(R.string.activity_input_hit);
        lAxisOcuilEdit.setHint(R.string.activity_input_hit);
    }

    /**
     * 设置就诊日期（不可修改）
     *
     * @param optometryDetail
     */
    private void fillVisitDate(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // The visit date is display-only: its row listener is removed and the arrow hidden.
        visitDate = optometryDetail.getVisitDate();
        newTimeValue.setText(visitDate);
        newTimeLayout.setOnClickListener(null);
        newTimeArrow.setVisibility(View.GONE);
    }

    /**
     * 填充患者信息
     *
     * @param optometryDetail
     */
    private void fillCustomerInfo(com.pelnotro.eyeScope.bean.OptometryDetail optometryDetail) {
        // 病人ID
        CustomerBase customer = optometryDetail.getCustomer();
        // Kept for the patient cards' click handler.
        customerEncryptId = customer.getEncryptId();

        // Sex "0" selects the male images; any other value the female ones.
        if (customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            userSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            userSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }

        // isStudent "1" shows the student card; any other value, empty included, shows the card
        // with the phone number. The student fields are filled for every non-empty value.
        String isStudent = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            userNameView.setText(customer.getName());
            userAgeView.setText(customer.getAge());
            userSchoolView.setText(customer.getSchoolName());
            String grade = customer.getGrade();
            String gradeDtoName = EyeApplication.dbAdapter.getDictByDictId(grade, "education_level");
            // defaultIfEmpty chooses what to show based on the raw grade id and its looked-up dict
            // name.
            userGradeView.setText(defaultIfEmpty(customer.getGrade(), gradeDtoName));
            userClassView.setText(customer.getClasses());

            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameView.setText(customer.getName());
                noStudentAgeView.setText(customer.getAge());
                noStudentPhoneView.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameView.setText(customer.getName());
            noStudentAgeView.setText(customer.getAge());
            noStudentPhoneView.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 左眼数据错误标记
     */
    private void markLeftEyeError(boolean error) {
        // Marks or clears the left eye's sphere, cylinder and equivalent fields with red text and
        // an error border; only this side toggles errorLayout.
        if (error) {
            errorLayout.setVisibility(View.VISIBLE);
            osSeEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            lArSphEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            lArCylEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            osSeEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
            lArSphEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
            lArCylEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
        } else {
            // On clearing, errorLayout is hidden only when showErrorLayout is true and shown
            // otherwise.
            if (showErrorLayout) {
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            osSeEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            lArSphEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            lArCylEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            osSeEdit.setBackgroundResource(R.color.white);
            lArSphEdit.setBackgroundResource(R.color.white);
            lArCylEdit.setBackgroundResource(R.color.white);
        }
    }

    /**
     * 右眼数据错误标记
     */
    private void markRightEyeError(boolean error) {
        // Right-eye counterpart; it leaves errorLayout alone.
        if (error) {
            odSeEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            rArSphEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            rArCylEdit.setTextColor(getResources().getColor(R.color.color_e60012));
            odSeEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
            rArSphEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
            rArCylEdit.setBackgroundResource(R.drawable.activity_optometry_error_border);
        } else {
            odSeEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            rArSphEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            rArCylEdit.setTextColor(getResources().getColor(R.color.color_4d4d4d));
            odSeEdit.setBackgroundResource(R.color.white);
            rArSphEdit.setBackgroundResource(R.color.white);
            rArCylEdit.setBackgroundResource(R.color.white);
        }
    }

    /**
     * 删除数据
     */
    private void deleteOptometry(String encryptId) {
        // Deletes the record after the confirm dialog; success finishes with result 10002 and
        // onEmpty repeats the request.
        showDialog(loadingDialog);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        String url = AppConfig.getConfigItem("deleteOptometrys") + encryptId;
        Logger.getInstance().error(PatientAddActivity.class, "deleteOptometrys data:" + postData);
        // 执行网络请求
        new NovateHelper(this).request("delete", url, postData, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onEmpty() {
               deleteOptometry(encryptId);
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onSuccess(Map<String, String> map) {
                finishWithResultCode(10002);
            }

            @Override
            public void onError(Throwable throwable) {

            }

        });
    }

    /**
     * Opens a fresh picker filled with the local dictionary entries for dictKey; the boolean only
     * toggles the free-text input box. The caller attaches its listener to dictDialog afterwards.
     */
    private void showDictPicker(String dictKey, String title, boolean multiChoice) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(multiChoice);
        dictDialog.setItems(dicts);
        dictDialog.show();
    }

    /**
     * Same as showDictPicker, with the input box prefilled with selectedValue.
     */
    private void showDictPickerWithValue(String dictKey, String title, String selectedValue, boolean multiChoice) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(multiChoice);
        dictDialog.setInputText(selectedValue);
        dictDialog.setItems(dicts);
        dictDialog.show();
    }

    /**
     * 校验后上传
     */
    private void validateAndSubmit(String encryptId) {
        // 读取输入
        lArSph = lArSphEdit.getText().toString().trim();
        // Every input is trimmed and stored in its field for submitOptometry. The checks then run
        // in a fixed order and the first failure shows a dialog and stops; an empty field skips
        // its check.
        rArSph = rArSphEdit.getText().toString().trim();
        lArCyl = lArCylEdit.getText().toString().trim();
        rArCyl = rArCylEdit.getText().toString().trim();
        lArAxial = lArAxialEdit.getText().toString().trim();
        rArAxial = rArAxialEdit.getText().toString().trim();
        lArCcvHorizontal = lArCcvHorizontalEdit.getText().toString().trim();
        rArCcvHorizontal = rArCcvHorizontalEdit.getText().toString().trim();
        lArCcvVerticality = lArCcvVerticalityEdit.getText().toString().trim();
        rArCcvVerticality = rArCcvVerticalityEdit.getText().toString().trim();
        lIoSph = lIoSphEdit.getText().toString().trim();
        rIoSph = rIoSphEdit.getText().toString().trim();
        lIoCyl = lIoCylEdit.getText().toString().trim();
        rIoCyl = rIoCylEdit.getText().toString().trim();

        pupilDistance = pupilDistanceEdit.getText().toString().trim();
        odSe = odSeEdit.getText().toString().trim();
        osSe = osSeEdit.getText().toString().trim();
        rAxisOcuil=rAxisOcuilEdit.getText().toString().trim();
        lAxisOcuil=lAxisOcuilEdit.getText().toString().trim();
        remark = remarkEdit.getText().toString().trim();

        // 瞳孔间距
        if (!TextUtils.isEmpty(pupilDistance) && !RegexUtils.matchesRegex("^(([2-7][0-9]|8[0-4])(\\.[0-9]{1,2}){0,1})|85$", pupilDistance)) {
            // Pupil distance pattern: an integer part 20 to 84 with up to two decimals, or 85.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("瞳孔间距必须是20至85的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            // The finish button stays disabled until this dialog is confirmed; the same holds for
            // every check below.
            return;
        } else if (!TextUtils.isEmpty(rArSph) && !RegexUtils.matchesRegex("^(\\-|\\+?)(([0-9]|1[0-9]|2[0|1])(\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(22(\\.[0]{1,2}){0,1})$", rArSph)) {
            // Sphere pattern for both eyes: an optional sign with a whole part 0 to 21 and up to
            // two decimals, or 22 with an optional .0 or .00.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--球镜必须是-22至22的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(lArSph) && !RegexUtils.matchesRegex("^(\\-|\\+?)(([0-9]|1[0-9]|2[0|1])(\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(22(\\.[0]{1,2}){0,1})$", lArSph)) {
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--球镜必须是-22至22的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(rArCyl) && !RegexUtils.matchesRegex("^(\\-|\\+?)([0-9](\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(10(\\.[0]{1,2}){0,1})$", rArCyl)) {
            // Cylinder pattern for both eyes: an optional sign with one whole digit and up to two
            // decimals, or 10 with an optional .0 or .00.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--柱镜必须是-10至10的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(lArCyl) && !RegexUtils.matchesRegex("^(\\-|\\+?)([0-9](\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(10(\\.[0]{1,2}){0,1})$", lArCyl)) {
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--柱镜必须是-10至10的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(rArAxial) && !RegexUtils.matchesRegex("^(([0-9]{1,2}|(1[0-7][0-9]))(\\.[0-9]{1,2}){0,1})|180$", rArAxial)) {
            // Axis pattern for both eyes: one or two digits, or 1 followed by 0-7 and a digit,
            // with up to two decimals, or 180.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--轴位必须是0至180的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(lArAxial) && !RegexUtils.matchesRegex("^(([0-9]{1,2}|(1[0-7][0-9]))(\\.[0-9]{1,2}){0,1})|180$", lArAxial)) {
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--轴位必须是0至180的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(odSe) && !RegexUtils.matchesRegex("^((\\-|\\+?)([0-9]|1[0-9]|2[0-1])(\\.[0-9]{1,2}){0,1})|(\\+?)22$", odSe) && !RegexUtils.matchesRegex("^-((2[2-9])(\\.[0-9]{1,2}){0,1})|-30$", odSe)) {
            // The equivalent passes if either pattern does: the first covers a signed whole part 0
            // to 21 with up to two decimals or 22, the second negative values with whole part 22
            // to 29 and up to two decimals, or -30.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--等效球镜必须是-30至22的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        } else if (!TextUtils.isEmpty(osSe) && !RegexUtils.matchesRegex("^((\\-|\\+?)([0-9]|1[0-9]|2[0-1])(\\.[0-9]{1,2}){0,1})|(\\+?)22$", osSe) && !RegexUtils.matchesRegex("^-((2[2-9])(\\.[0-9]{1,2}){0,1})|-30$", osSe)) {
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("电脑验光--等效球镜必须是-30至22的数字，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        }

        else if (!TextUtils.isEmpty(rAxisOcuil) && !RegexUtils.matchesRegex("^[1-9][0-9](\\.[0-9]{1,2}){0,1}$", rAxisOcuil)) {
            // Axial length pattern, anchored at both ends: exactly two whole digits, 10 to 99,
            // with up to two decimals. Example: 23.45 passes, while 9.5 and 100 fail.
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("眼轴必须是10到100，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        }

        else if (!TextUtils.isEmpty(lAxisOcuil) && !RegexUtils.matchesRegex("^[1-9][0-9](\\.[0-9]{1,2}){0,1}$", lAxisOcuil)) {
            new AlertDialogBuilder(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessage("眼轴必须是10到100，最多两位小数").setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        }

        //开始上传文件
        pendingSubmit = true;
        // All checks passed: the upload round starts, and the PUT follows once eventHandler
        // receives MSG_UPLOAD_OK.
        startUpload();
    }

    ///------------------------ 工具类 ------------------------
    private String buildFileName(String fileType) {
        // Current time in milliseconds plus the extension, with a dot added when missing, so "jpg"
        // and ".jpg" both give <millis>.jpg.
        String fileName = System.currentTimeMillis() + (fileType.startsWith(".") ? fileType : ("." + fileType));
        return fileName;
    }

    /**
     * 显示指定的对话框
     *
     * @param loadingDialog
     */
    private void showDialog(AnimatedProgressDialog loadingDialog) {
        // Shows the dialog only if it is not already up.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    ///---------------------------------- 等效球镜自动计算 ---------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Recomputes both eyes' equivalents after any change to one of the four watched fields, but
     * only while editable.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!editable) {
            return;
        }
        // A call arriving while an update is under way returns at once.
        if (textUpdating) {
            return;
        }
        textUpdating = true;

        String rArSph = rArSphEdit.getText().toString().trim();
        String rArCyl = rArCylEdit.getText().toString().trim();
        String odSe = odSeEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(rArSph) && !TextUtils.isEmpty(rArCyl)) {
            // Both inputs go through RegexUtils.parseMatchedDouble with an optionally negative
            // decimal pattern and the result is written with two decimals. Example: sphere -2.00
            // and cylinder -0.75 give -2.50.
            double rSingleSph = addStepValue(RegexUtils.parseMatchedDouble("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?", rArSph),
                    RegexUtils.parseMatchedDouble("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?", rArCyl));
            odSeEdit.setText(String.format(DECIMAL_FORMAT, rSingleSph));
        }

        // Clearing either input of one eye blanks that eye's equivalent.
        if (TextUtils.isEmpty(rArSph) || TextUtils.isEmpty(rArCyl)) {
            odSeEdit.setText("");
        }

        String lArSph = lArSphEdit.getText().toString().trim();
        String lArCyl = lArCylEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(lArSph) && !TextUtils.isEmpty(lArCyl)) {
            double lSingleSph = addStepValue(RegexUtils.parseMatchedDouble("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?", lArSph),
                    RegexUtils.parseMatchedDouble("-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?", lArCyl));
            osSeEdit.setText(String.format(DECIMAL_FORMAT, lSingleSph));
        }

        if (TextUtils.isEmpty(lArSph) || TextUtils.isEmpty(lArCyl)) {
            osSeEdit.setText("");
        }

        textUpdating = false;
    }

    /**
     * 等效球镜：球镜加上按0.25步长取整后的一半柱镜
     * positiveStep Math.abs(step)/0.25
     */
    private double addStepValue(double sph, double step) {
        // Half the cylinder, rounded up in 0.25 steps by size and given the cylinder's sign, is
        // added to the sphere. Example: cylinder -0.75 is 3 steps, ceil(1.5) = 2, so -0.50 is
        // added; a zero cylinder adds nothing.
        double positiveStep = Math.abs(step) / 0.25;
        double POSSTEP = 0.0;
        if (step > 0) {
            POSSTEP = 0.25;
        } else if (step < 0) {
            POSSTEP = -0.25;
        }
        return sph + Math.ceil(positiveStep / 2.0) * POSSTEP;
    }

    /**
     * True when se equals sph plus half of cyl rounded away from zero in 0.25 steps. Example: cyl
     * -0.75 gives 3 / 2 = 1.5, rounded to 2, so se must be sph - 0.50, the same result
     * addStepValue gives.
     */
    private boolean isOnStep(double se, double sph, double cyl) {
        double rd = roundToInt(cyl / -0.25 / 2.0);
        return se == sph + rd * -0.25;
    }

    /**
     * 以 BigDecimal.ROUND_UP 取整为 int
     */
    private int roundToInt(double num) {
        // ROUND_UP rounds away from zero: 1.5 becomes 2 and -1.5 becomes -2.
        return new BigDecimal(num).setScale(0, BigDecimal.ROUND_UP).intValue();
    }

    /**
     * Two-decimal format for the computed equivalents.
     */
    private final String DECIMAL_FORMAT = "%.2f";

    /**
     * Re-entry guard for afterTextChanged.
     */
    private boolean textUpdating = false;

}
