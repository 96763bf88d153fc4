/*
 * Shows one general eye examination record loaded from the server, and lets it be edited,
 * re-submitted or deleted; the edit and delete bar appears only for the doctor whose id matches
 * the record's. reload fetches the record by its encrypted id, and the show methods fill the
 * patient card, lock every field and fill the picture grid. The edit button, or an isEdit launch
 * extra, unlocks the detail fields and puts an add-picture cell at the head of the grid. Pictures
 * from the camera-and-crop chain or the gallery picker go into both the grid list and uploadItems,
 * which is shared with the server files already on the record. Finishing posts 100 to a background
 * looper thread that queues each pending file; as results come back through onRestoreData, the
 * thread posts 101 to the main-thread handler once no image is pending. submitRecord then PUTs the
 * fields together with the joined file list.
 */
package com.pelnotro.eyeScope.controller.activity;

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
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.CustomerBase;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.GeneralExaminationDetail;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.UploadProgressDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every tappable view registers this activity as its click listener. widgetClick covers the finish
 * button and both patient cards, and onClick handles the other views. getLayoutId, initListeners,
 * initData, initViews and setupViews are base-class hooks overridden here; setupViews starts the
 * first load.
 */
public class GeneralInspectionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Labels of the three required rows; setEditHints replaces their text with HTML strings when
     * editing starts.
     */
    private TextView eyeTypeRequiredView;
    private TextView symptomRequiredView;
    private TextView durationRequiredView;
    private ImageView eyeTypeMoreIcon;
    private ImageView durationMoreIcon;
    private RelativeLayout eyeTypeLayout;
    private RelativeLayout symptomLayout;
    private RelativeLayout durationLayout;
    private TextView symptomValueView;
    private TextView eyeTypeValueView;
    private TextView leftEyelidsView;
    private TextView rightEyelidsView;
    private TextView leftEyeMovementView;
    private TextView rightEyeMovementView;
    private TextView colourVisionView;
    private TextView stereopsisView;
    private EditText durationValueEdit;
    private TextView durationUnitView;
    private TextView leftGlassesView;
    private TextView rightGlassesView;
    private EditText leftPressureEdit;
    private EditText rightPressureEdit;
    private EditText remarkEdit;
    private TextView leftEyePositionView;
    private TextView rightEyePositionView;
    /**
     * Dict id of the eye type, set from the loaded record and from the eye-type picker; the shown
     * label lives in eyeTypeValueView.
     */
    private String eyeTypeId;
    private String symptom;
    private String duration;
    /**
     * Launch extras. When the activity was started without any, examinationId, isEdit and
     * backReviewEdit keep their default values.
     */
    private Bundle intentExtras;
    private RelativeLayout editLayout;
    private RelativeLayout finishLayout;
    private Button finishButton;
    private Button deleteButton;
    private Button editButton;
    private ImageView noDataIcon;
    private GridView pictureGrid;
    private RelativeLayout bottomLayout;
    private RefreshLayout refreshLayout;
    private AlertDialogBuilder uploadFailDialog;
    /**
     * True when the launcher asked to open straight into edit mode; it is checked after every
     * successful load.
     */
    private boolean isEdit;
    /**
     * Chooses the result code exitPage finishes with: 10010 when true, 10001 otherwise.
     */
    private boolean backReviewEdit;
    /**
     * Absolute path of the medicalPictures folder under the app's external files directory; camera
     * and crop outputs are written there.
     */
    private String medicalPicturesPath;
    private GridImageAdapter pictureAdapter;
    /**
     * Backing list of the picture grid. pictureAdapter.items is this same list object, so a change
     * made through either name is seen by both. In edit mode index 0 is the add-picture cell, so
     * the number of real pictures is size minus one.
     */
    private ArrayList<MedicalValue1> pictureList;
    /**
     * One map per file the record should end with. imagePath holds a local path, or the server
     * file id for an existing file. value is 'true' while the file still has to be uploaded and
     * 'false' once uploaded or already on the server. id is a random UUID. fileOrigin is '1' for a
     * server file and '0' for a locally picked one.
     */
    private ArrayList<Map<String, String>> uploadItems;
    /**
     * Set to 1 when the add cell is tapped; the crop and gallery results add pictures only while
     * it is 1.
     */
    private int pickMode;
    /**
     * Encrypted record id from the launch extras; it is used for load, delete, the submit body and
     * reopening the record after a submit.
     */
    private String examinationId;
    /**
     * First names the camera output file. cropImage then replaces it with the crop output file,
     * which the crop result reads back.
     */
    private Uri cameraUri;
    private AnimatedProgressDialog loadingDialog;
    /**
     * True once edit mode starts. The adapter shows delete badges, and treats position 0 as the
     * add cell, only while this is set.
     */
    private boolean editMode;
    private boolean uploadRequested;
    private int cameraPermissionCode;
    private int storagePermissionCode;
    /**
     * Shown for a whole upload round; either the 101 message or onTaskComplete dismisses it.
     */
    private UploadProgressDialog progressDialog;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    private TextView noStudentNameView;
    private TextView noStudentAgeView;
    private TextView noStudentPhoneView;
    private ImageView studentHeadView;
    private ImageView studentTypeView;
    private TextView userNameView;
    private TextView userAgeView;
    private TextView userSchoolView;
    private TextView userGradeView;
    private TextView userClassView;
    private ImageView noStudentHeadView;
    private ImageView userSexView;
    private ImageView noStudentSexView;
    private TextView doctorNameView;
    /**
     * Patient id from the loaded record, passed to PatientDetailActivity when a patient card is
     * tapped.
     */
    private String patientEncryptId;
    /**
     * Signed-in doctor's id; showBottomBar compares it with the record's doctor id.
     */
    private String currentUserId;
    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitleView;
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat;
    private com.bigkoo.pickerview.TimePickerView timePicker;
    /**
     * Latest dict dialog. Each show method replaces it, so onClick can attach listeners to the
     * dialog it just opened.
     */
    private OptionInputDialog dictPicker;
    /**
     * Latest option-plus-input dialog, replaced in the same way by showNormalOption and
     * showOptionPicker.
     */
    private AnteriorOptionInputDialog optionPicker;
    private RelativeLayout newTimeLayout;
    private TextView newTimeValueView;
    private String visitDate;
    private ImageView newTimeArrow;
    /**
     * Dict ids of the two glasses answers. The views show the dict value, but submitRecord sends
     * these ids.
     */
    private String leftGlassesId;
    private String rightGlassesId;
    /**
     * Cached field values. They are filled from the record and then overwritten from the view text
     * in submitRecord just before sending.
     */
    private String leftEyePosition;
    private String rightEyePosition;
    private String stereopsisValue;
    private String colourVisionValue;
    private String leftEyeMovementValue;
    private String rightEyeMovementValue;
    private String leftEyelidsValue;
    private String rightEyelidsValue;
    /**
     * Encrypted id read from the loaded detail in showEyeInfo; the submit body uses examinationId
     * instead.
     */
    private String detailEncryptId;
    /**
     * Worker message codes. The two handlers compare against the literals 101 and 102, which equal
     * these values.
     */
    private final int uploadDoneWhat;
    private final int uploadFailWhat;
    /**
     * Server paths returned for finished uploads, sorted by entry type in onRestoreData and
     * cleared by onTaskComplete.
     */
    private ArrayList<String> leftEyeImages;
    private ArrayList<String> rightEyeImages;
    /**
     * Paths returned for uploads of type 'image'; submitRecord appends them to collectFile after
     * the server files.
     */
    private ArrayList<String> imageFiles;
    private ArrayList<String> leftEyeVideos;
    private ArrayList<String> rightEyeVideos;
    /**
     * Comma-separated server file ids taken from the record; both loadPictures and enterEditMode
     * split this string.
     */
    private String collectFiles;
    /**
     * True while an upload round runs. The worker reads it to choose between 101 and 102, and the
     * first 101 handled on the main thread clears it.
     */
    private boolean uploading;
    /**
     * Background looper thread that queues uploads and decides when a round is finished.
     */
    private UploadWorker uploadWorker;
    private Handler uiHandler;
    private OSSAsyncTask ossTask;
    /**
     * Request code for the crop result; gallery results use the literal 188 instead.
     */
    private static final int cropRequestCode = 0x80;
    /**
     * Request code for the camera capture result.
     */
    private static final int captureRequestCode = 0x7f;
    /**
     * what value of the message that re-measures the grid after its list changes.
     */
    private static final int loadedWhat = 1000;

    /**
     * Fields are set up here, before any lifecycle hook runs. The camera and storage permission
     * requests use codes 100 and 101.
     */
    public GeneralInspectionDetailActivity() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        editMode = false;
        uploadItems = new ArrayList<Map<String, String>>();
        pickMode = 0;
        cameraPermissionCode = 100;
        storagePermissionCode = 101;
        uploadRequested = false;
        // The main-thread handler is created in the constructor with the default looper. It
        // therefore binds to the looper of the thread that builds the activity. It receives 101
        // from the upload worker once uploads are settled and loadedWhat to re-measure the picture
        // grid. The worker also sends 102, which no case here handles.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 101 dismisses the upload progress dialog before submitRecord shows the
                    // loading dialog, so the two never overlap. Only the first 101 of a round
                    // submits.
                    case 101: {
                        if (!uploading) {
                            break;
                        }
                        uploading = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        submitRecord();
                        break;
                    }
                    // loadedWhat is also posted from the GridImageAdapter constructor. That runs in
                    // initData, before any picture exists, so the first refresh measures an empty
                    // grid.
                    case loadedWhat: {
                        refreshPictureGrid();
                        break;
                    }
                }
            }
        };
        uploadDoneWhat = 101;
        uploadFailWhat = 102;
        leftEyeImages = new ArrayList<String>();
        rightEyeImages = new ArrayList<String>();
        imageFiles = new ArrayList<String>();
        leftEyeVideos = new ArrayList<String>();
        rightEyeVideos = new ArrayList<String>();
        uploading = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_inspection_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Binds every view field and builds the loading dialog. It must run before initData, initViews
     * and setupViews use these fields.
     */
    @Override
    protected void initListeners() {
        this.eyeTypeRequiredView = (TextView)this.findViewById(R.id.encounters_eye_type_tvw);
        this.symptomRequiredView = (TextView)this.findViewById(R.id.encounters_symptom_tvw);
        this.durationRequiredView = (TextView)this.findViewById(R.id.encounters_duration_tvw);
        this.headerLeftLayout = (LinearLayout)this.findViewById(R.id.include_header_left_llt);
        this.headerRightLayout = (LinearLayout)this.findViewById(R.id.include_header_right_llt);
        this.headerTitleView = (TextView)this.findViewById(R.id.header_middle_tvw);
        this.newTimeLayout = (RelativeLayout)this.findViewById(R.id.include_new_time_rlt);
        this.newTimeValueView = (TextView)this.findViewById(R.id.include_new_time_vaule_tv);
        this.newTimeArrow = (ImageView)this.findViewById(R.id.include_new_arrow);
        this.eyeTypeMoreIcon = (ImageView)this.findViewById(R.id.encounters_eye_type_more_ivw);
        this.durationMoreIcon = (ImageView)this.findViewById(R.id.encounters_duration_more_ivw);
        this.symptomLayout = (RelativeLayout)this.findViewById(R.id.encounters_symptom_rlt);
        this.eyeTypeLayout = (RelativeLayout)this.findViewById(R.id.encounters_eye_type_rlt);
        this.durationLayout = (RelativeLayout)this.findViewById(R.id.encounters_duration_rlt);
        this.symptomValueView = (TextView)this.findViewById(R.id.encounters_symptom_value_tvw);
        this.eyeTypeValueView = (TextView)this.findViewById(R.id.encounters_eye_type_value_tvw);
        this.durationValueEdit = (EditText)this.findViewById(R.id.encounters_duration_value_tvw);
        this.durationUnitView = (TextView)this.findViewById(R.id.encounters_duration_unit_tvw);
        this.userNameView = (TextView)this.findViewById(R.id.mw_user_name_tvw);
        this.userAgeView = (TextView)this.findViewById(R.id.mw_user_age_tvw);
        this.userSchoolView = (TextView)this.findViewById(R.id.mw_user_school_value_tvw);
        this.userGradeView = (TextView)this.findViewById(R.id.mw_user_grade_value_tvw);
        this.userClassView = (TextView)this.findViewById(R.id.mw_user_class_value_tvw);
        this.noStudentHeadView = (ImageView)this.findViewById(R.id.mw_no_student_head_ivw);
        this.userSexView = (ImageView)this.findViewById(R.id.mw_user_sex_ivw);
        this.noStudentSexView = (ImageView)this.findViewById(R.id.mw_no_student_user_sex_ivw);
        this.studentLayout = (ConstraintLayout)this.findViewById(R.id.mw_student_clt);
        this.noStudentLayout = (ConstraintLayout)this.findViewById(R.id.mw_no_student_clt);
        this.studentHeadView = (ImageView)this.findViewById(R.id.mw_student_head_ivw);
        this.studentTypeView = (ImageView)this.findViewById(R.id.mw_student_type_ivw);
        this.noStudentNameView = (TextView)this.findViewById(R.id.mw_no_student_user_name_tvw);
        this.noStudentAgeView = (TextView)this.findViewById(R.id.mw_no_student_user_age_tvw);
        this.noStudentPhoneView = (TextView)this.findViewById(R.id.mw_no_student_user_phone_number_tvw);
        // Modal loading dialog shared by load, submit and delete; neither an outside tap nor back
        // cancels it.
        this.loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setCancelable(false);
        this.leftGlassesView = (TextView)this.findViewById(R.id.general_inspection_lIsGlasses);
        this.rightGlassesView = (TextView)this.findViewById(R.id.general_inspection_rIsGlasses);
        this.leftPressureEdit = (EditText)this.findViewById(R.id.general_inspection_lIntraocularPressure);
        this.rightPressureEdit = (EditText)this.findViewById(R.id.general_inspection_rIntraocularPressure);
        this.leftEyePositionView = (TextView)this.findViewById(R.id.general_inspection_lEyePosition);
        this.rightEyePositionView = (TextView)this.findViewById(R.id.general_inspection_rEyePosition);
        this.leftEyeMovementView = (TextView)this.findViewById(R.id.general_inspection_lEyeMovement);
        this.rightEyeMovementView = (TextView)this.findViewById(R.id.general_inspection_rEyeMovement);
        this.leftEyelidsView = (TextView)this.findViewById(R.id.general_inspection_lEyelids);
        this.rightEyelidsView = (TextView)this.findViewById(R.id.general_inspection_rEyelids);
        this.remarkEdit = (EditText)this.findViewById(R.id.general_inspection_remark_ett);
        this.finishLayout = (RelativeLayout)this.findViewById(R.id.general_inspection_finish_rtt);
        this.editLayout = (RelativeLayout)this.findViewById(R.id.general_inspection_edit_rtt);
        this.finishButton = (Button)this.findViewById(R.id.general_inspection_finish_btn);
        this.deleteButton = (Button)this.findViewById(R.id.general_inspection_delete_btn);
        this.editButton = (Button)this.findViewById(R.id.general_inspection_edit_btn);
        this.noDataIcon = (ImageView)this.findViewById(R.id.general_inspection_gridview_nodata_tv);
        this.pictureGrid = (GridView)this.findViewById(R.id.general_inspection_gridview);
        this.bottomLayout = (RelativeLayout)this.findViewById(R.id.general_inspection_bottom_rtt);
        // Pull-to-refresh container. Each pull runs reload again, and edit mode switches refresh
        // off so a reload cannot overwrite input that has not been submitted.
        this.refreshLayout = (RefreshLayout)this.findViewById(R.id.refreshLayout);
        this.doctorNameView = (TextView)this.findViewById(R.id.create_doctor_name_tvw);
        this.stereopsisView = (TextView)this.findViewById(R.id.general_inspection_stereopsis);
        this.colourVisionView = (TextView)this.findViewById(R.id.general_inspection_colour_vision);
    }

    @Override
    protected void initData() {
        // INVISIBLE rather than GONE, so the right side of the header still keeps its space.
        this.headerRightLayout.setVisibility(View.INVISIBLE);
        this.headerTitleView.setText(this.getString(R.string.general_inspection_detail_title));
        this.intentExtras = this.getIntent().getExtras();
        if (this.intentExtras != null) {
            this.examinationId = this.intentExtras.getString("encryptId");
            this.isEdit = this.intentExtras.getBoolean("isEdit");
            this.backReviewEdit = this.intentExtras.getBoolean("backReeviouEdit");
        }
        // Needs a stored doctor, because getDoctor().getId() is called here without a null check.
        this.currentUserId = PrefsManager.getInstance(this).getDoctor().getId();
        // getExternalFilesDir(null) is the app-specific external files directory, and mkdirs below
        // also creates any missing parents.
        this.medicalPicturesPath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        final File medicalPicturesDir = new File(this.medicalPicturesPath);
        if (!medicalPicturesDir.exists()) {
            medicalPicturesDir.mkdirs();
        }
        this.pictureList = new ArrayList<MedicalValue1>();
        // Passes pictureList itself, so the adapter and the activity share one list. The mode
        // 'medical_pictures' makes taps open the image or video viewer rather than the web viewer,
        // and combinePath is null.
        this.pictureAdapter = new GridImageAdapter(this, this.pictureList, "medical_pictures", null);
        this.pictureGrid.setAdapter(this.pictureAdapter);
        // the worker thread starts itself in its constructor
        this.uploadWorker = new UploadWorker();
        (this.progressDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme, "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247...")).setCanceledOnTouchOutside(false);
        // Not cancelable, so the upload dialog stays up until the round settles.
        this.progressDialog.setCancelable(false);
    }

    @Override
    protected void setupViews() {
        // Registers the refresh listener first, then starts the initial load with the loading
        // dialog.
        this.setupRefresh();
        this.reload();
    }

    private void setupRefresh() {
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A pull repeats the same fetch as the first load.
                reload();
            }
        });
    }

    private void reload() {
        // Loads the record named by the launch extras again, through the shared loading dialog.
        this.loadRecord(this.examinationId, this.loadingDialog);
    }

    /**
     * GETs the record at the configured getGeneralExaminations URL with the id appended; for
     * example, base 'x/' and id 'ab' give 'x/ab'. The params map stays empty.
     */
    private void loadRecord(final String rId, final AnimatedProgressDialog dialog) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String getURL = AppConfig.getConfigItem("getGeneralExaminations") + rId;
        Logger.getInstance().error(PatientAddActivity.class, "getGeneralExaminations data:" + params);
        new NovateHelper(this).request("get", getURL, params, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                String responseString = response.get("returnObject");
                // ResponseParser turns the returnObject JSON into a detail. A null result leaves
                // the screen unchanged once refreshing has stopped.
                GeneralExaminationDetail detail = new ResponseParser().parseGeneralExaminationDetail(responseString);
                GeneralInspectionDetailActivity.this.stopRefreshing();
                if (detail != null) {
                    // Order matters for edit mode. showEyeInfo and showDetailFields lock the
                    // fields, and loadPictures fills pictureList and collectFiles. Only after that
                    // can setEditHints unlock fields and enterEditMode prepend the add cell and
                    // register the server files.
                    GeneralInspectionDetailActivity.this.showCustomer(detail);
                    GeneralInspectionDetailActivity.this.showEyeInfo(detail);
                    GeneralInspectionDetailActivity.this.showVisitDate(detail);
                    GeneralInspectionDetailActivity.this.showDetailFields(detail);
                    GeneralInspectionDetailActivity.this.loadPictures(detail);
                    GeneralInspectionDetailActivity.this.showBottomBar(detail);
                    GeneralInspectionDetailActivity.this.showRemark(detail);
                    // With isEdit set, the same steps as the edit button run automatically after
                    // each successful load.
                    if (GeneralInspectionDetailActivity.this.isEdit) {
                        GeneralInspectionDetailActivity.this.refreshLayout.setEnableRefresh(false);
                        GeneralInspectionDetailActivity.this.editLayout.setVisibility(View.GONE);
                        GeneralInspectionDetailActivity.this.finishLayout.setVisibility(View.VISIBLE);
                        GeneralInspectionDetailActivity.this.setEditHints();
                        GeneralInspectionDetailActivity.this.enterEditMode();
                    }
                }
            }
            
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                GeneralInspectionDetailActivity.this.stopRefreshing();
            }
            
            @Override
            public void onMessage(String msg) {
                GeneralInspectionDetailActivity.this.stopRefreshing();
            }
            
            @Override
            public void onEmpty() {
                // An empty response repeats the same request with the same id and dialog.
                GeneralInspectionDetailActivity.this.loadRecord(rId, dialog);
            }
        });
    }

    /**
     * The visit date is display-only here: the row's listener is removed and its arrow hidden.
     */
    private void showVisitDate(final GeneralExaminationDetail detail) {
        this.visitDate = detail.getVisitDate();
        this.newTimeValueView.setText(this.visitDate);
        this.newTimeLayout.setOnClickListener(null);
        this.newTimeArrow.setVisibility(View.GONE);
    }

    private void showRemark(final GeneralExaminationDetail detail) {
        // The remark passes through emptyToUnfilled before display. setEditHints later empties the
        // box when it holds one particular literal.
        String remark = detail.getRemark();
        this.remarkEdit.setText(this.emptyToUnfilled(remark));
        // setBackground exists from API 16. Clearing the background removes the input border in
        // view mode, and setEditHints restores a border drawable under the same check.
        if (Build.VERSION.SDK_INT >= 16) {
            this.remarkEdit.setBackground(null);
        }
        this.remarkEdit.setEnabled(false);
        this.remarkEdit.setHint("");
        this.doctorNameView.setText(detail.getDoctorName());
    }

    private void showBottomBar(final GeneralExaminationDetail detail) {
        // The edit and delete bar shows only when the signed-in doctor's id equals the record's
        // doctor id. A null record doctor id gives GONE, because equals(null) is false.
        String doctorId = detail.getDoctorId();
        if (this.currentUserId.equals(doctorId)) {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.bottomLayout.setVisibility(View.GONE);
        }
    }

    private void loadPictures(final GeneralExaminationDetail detail) {
        // Kept for enterEditMode, which registers these ids in uploadItems.
        this.collectFiles = detail.getCollectFile();
        // An empty or null collectFile shows the no-data icon and leaves pictureList as it was.
        if (!TextUtils.isEmpty(this.collectFiles)) {
            this.pictureList.clear();
            this.noDataIcon.setVisibility(View.GONE);
            // Splits on commas. For example, 'f1,f2' gives two cells whose URLs are the download
            // URL plus '?path=f1' and '?path=f2'.
            String[] fileArray = this.collectFiles.split("\\,");
            String[] array = fileArray;
            for (int length = array.length, i = 0; i < length; ++i) {
                final String fileId = array[i];
                final MedicalValue1 pictureItem = new MedicalValue1();
                String pictures = AppConfig.getUrl("download") + "?path=" + fileId;
                pictureItem.setAttrValue(pictures);
                // imageType 2 marks a server image, and the adapter appends getImageStyleSuffix to
                // its URL. Local pictures use imageType 1 and load their file URI unchanged.
                pictureItem.setImageType(2);
                this.pictureList.add(pictureItem);
            }
            // The grid height is recomputed through uiHandler once this callback has returned, not
            // inline.
            final Message msg = new Message();
            msg.what = loadedWhat;
            this.uiHandler.sendMessage(msg);
        }
        else {
            this.noDataIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showDetailFields(final GeneralExaminationDetail detail) {
        // Glasses answers are stored as dict ids and shown as the dict value looked up under
        // glasses_weared in the local table.
        final String lgt = EyeApplication.dbAdapter.getDictByDictId(detail.getlIsGlasses(), "glasses_weared");
        final String rgt = EyeApplication.dbAdapter.getDictByDictId(detail.getrIsGlasses(), "glasses_weared");
        this.leftGlassesId = detail.getlIsGlasses();
        this.rightGlassesId = detail.getrIsGlasses();
        this.leftGlassesView.setText(lgt);
        this.rightGlassesView.setText(rgt);
        // Pressures are shown as the raw text from the record.
        this.leftPressureEdit.setText(detail.getlIntraocularPressure());
        this.rightPressureEdit.setText(detail.getrIntraocularPressure());
        this.leftEyePosition = detail.getlEyePosition();
        this.rightEyePosition = detail.getrEyePosition();
        this.leftEyePositionView.setText(this.leftEyePosition);
        this.rightEyePositionView.setText(this.rightEyePosition);
        this.stereopsisValue = detail.getStereoscopicVision();
        this.colourVisionValue = detail.getChromaticVision();
        this.stereopsisView.setText(this.stereopsisValue);
        this.colourVisionView.setText(this.colourVisionValue);
        this.leftEyeMovementValue = detail.getlEyeMovement();
        this.rightEyeMovementValue = detail.getrEyeMovement();
        this.leftEyeMovementView.setText(this.leftEyeMovementValue);
        this.rightEyeMovementView.setText(this.rightEyeMovementValue);
        this.leftEyelidsValue = detail.getlEyelids();
        this.rightEyelidsValue = detail.getrEyelids();
        this.leftEyelidsView.setText(this.leftEyelidsValue);
        this.rightEyelidsView.setText(this.rightEyelidsValue);
        // Everything from here on locks the form: inputs are disabled, click listeners removed and
        // hints blanked, so empty fields show nothing. setEditHints reverses each of these steps
        // for these fields.
        this.leftPressureEdit.setEnabled(false);
        this.rightPressureEdit.setEnabled(false);
        this.remarkEdit.setEnabled(false);
        this.leftGlassesView.setOnClickListener(null);
        this.rightGlassesView.setOnClickListener(null);
        this.leftEyePositionView.setOnClickListener(null);
        this.rightEyePositionView.setOnClickListener(null);
        this.leftEyeMovementView.setOnClickListener(null);
        this.rightEyeMovementView.setOnClickListener(null);
        this.leftEyelidsView.setOnClickListener(null);
        this.rightEyelidsView.setOnClickListener(null);
        this.stereopsisView.setOnClickListener(null);
        this.colourVisionView.setOnClickListener(null);
        this.leftPressureEdit.setHint("");
        this.rightPressureEdit.setHint("");
        this.remarkEdit.setHint("");
        this.leftGlassesView.setHint("");
        this.rightGlassesView.setHint("");
        this.leftEyePositionView.setHint("");
        this.rightEyePositionView.setHint("");
        this.leftEyeMovementView.setHint("");
        this.rightEyeMovementView.setHint("");
        this.leftEyelidsView.setHint("");
        this.rightEyelidsView.setHint("");
        this.stereopsisView.setHint("");
        this.colourVisionView.setHint("");
    }

    private void showEyeInfo(final GeneralExaminationDetail detail) {
        // The eye type, symptom and duration rows lose their listeners. setEditHints does not
        // restore them, so these rows stay read-only in edit mode, and submitRecord does not send
        // their values.
        this.symptomLayout.setOnClickListener(null);
        this.eyeTypeLayout.setOnClickListener(null);
        this.durationLayout.setOnClickListener(null);
        this.symptomValueView.setOnClickListener(null);
        // The shown eye type is the dict value looked up under eye_type, and its id is kept in
        // eyeTypeId.
        final String eyeTypeName = EyeApplication.dbAdapter.getDictByDictId(detail.getEyeType(), "eye_type");
        this.eyeTypeValueView.setText(eyeTypeName);
        this.symptomValueView.setText(detail.getSymptom());
        String tmp = detail.getDuration();
        this.durationValueEdit.setText(tmp);
        this.eyeTypeId = detail.getEyeType();
        this.symptom = detail.getSymptom();
        this.duration = detail.getDuration();
        this.detailEncryptId = detail.getEncryptId();
        // INVISIBLE rather than GONE, so the arrows and unit label hide but keep their layout
        // space.
        this.eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
        this.durationMoreIcon.setVisibility(View.INVISIBLE);
        this.durationUnitView.setVisibility(View.INVISIBLE);
        this.durationValueEdit.setEnabled(false);
        this.eyeTypeValueView.setHint("");
        this.symptomValueView.setHint("");
        this.durationValueEdit.setHint("");
    }

    private void showCustomer(final GeneralExaminationDetail detail) {
        // getCustomer and getSex are used without null checks, so the record must carry a customer
        // that has a sex value.
        CustomerBase cb = detail.getCustomer();
        this.patientEncryptId = cb.getEncryptId();
        String sex = cb.getSex();
        // '0' selects the male images. Any other value, including an empty string, selects the
        // female set.
        if (sex.equals("0")) {
            this.studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            this.studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            this.userSexView.setImageResource(R.mipmap.sex_male_student);
            this.noStudentSexView.setImageResource(R.mipmap.sex_male);
            this.noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            this.studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        }
        else {
            this.studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            this.studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            this.userSexView.setImageResource(R.mipmap.sex_female_student);
            this.noStudentSexView.setImageResource(R.mipmap.sex_female);
            this.noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            this.studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }
        // isStudent chooses the card. Empty shows the non-student card and '1' shows the student
        // card. Any other non-empty value also shows the non-student card, though the student
        // fields are still filled.
        String studentType = cb.getIsStudent();
        if (!TextUtils.isEmpty(studentType)) {
            this.userNameView.setText(cb.getName());
            this.userAgeView.setText(cb.getAge());
            this.userSchoolView.setText(cb.getSchoolName());
            // The grade id is looked up under education_level, and defaultIfEmpty picks the shown
            // text from the raw grade and that lookup.
            final String edu = EyeApplication.dbAdapter.getDictByDictId(cb.getGrade(), "education_level");
            this.userGradeView.setText(this.defaultIfEmpty(cb.getGrade(), edu));
            this.userClassView.setText(cb.getClasses());
            if (studentType.equals("1")) {
                this.studentLayout.setVisibility(View.VISIBLE);
                this.noStudentLayout.setVisibility(View.GONE);
            }
            else {
                this.noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                this.noStudentNameView.setText(cb.getName());
                this.noStudentAgeView.setText(cb.getAge());
                this.noStudentPhoneView.setText(cb.getTeleno());
                this.studentLayout.setVisibility(View.GONE);
                this.noStudentLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            this.noStudentNameView.setText(cb.getName());
            this.noStudentAgeView.setText(cb.getAge());
            this.noStudentPhoneView.setText(cb.getTeleno());
            this.studentLayout.setVisibility(View.GONE);
            this.noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result for captureRequestCode. A RESULT_OK photo is passed on to the
            // system crop. cameraUri still points at the captured file here, and cropImage
            // replaces it with the crop output.
            case captureRequestCode: {
                if (resultCode == RESULT_OK) {
                    final String path = this.cameraUri.getPath();
                    this.cropImage(Uri.fromFile(new File(path)), this.medicalPicturesPath);
                    break;
                }
                break;
            }
            // Crop result: the output file named by cameraUri becomes a new pending picture, but
            // only when pickMode is 1.
            case cropRequestCode: {
                if (resultCode == RESULT_OK) {
                    final String path = "file://" + this.cameraUri.getPath();
                    if (this.pickMode == 1) {
                        // The same random UUID links the upload map and the grid item, so deleting
                        // the cell later finds its map by id.
                        final String pictureId = UUID.randomUUID().toString();
                        final Map<String, String> map = new HashMap<String, String>();
                        map.put("imagePath", this.cameraUri.getPath());
                        // value 'true' with fileOrigin '0' marks a new local file that still has
                        // to be uploaded. filetype '4' is what enqueueUpload sends as fileType.
                        map.put("value", "true");
                        map.put("type", "image");
                        map.put("id", pictureId);
                        map.put("filetype", "4");
                        map.put("fileOrigin", "0");
                        this.uploadItems.add(map);
                        final MedicalValue1 pictureItem = new MedicalValue1();
                        pictureItem.setAttrValue(path);
                        pictureItem.setValue("true");
                        pictureItem.setId(pictureId);
                        pictureItem.setImageType(1);
                        this.pictureAdapter.items.add(pictureItem);
                        this.refreshPictureGrid();
                        break;
                    }
                    break;
                }
                break;
            }
            // Gallery picker result (request 188, set in openPictureSelector). It is handled for
            // every result code.
            case 188: {
                final List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (this.pickMode == 1) {
                    for (final LocalMedia media : selectList) {
                        String picturePath;
                        // Prefers the cropped file, then the compressed one, then the original.
                        if (media.isCut()) {
                            picturePath = media.getCutPath();
                        }
                        else if (media.isCompressed()) {
                            picturePath = media.getCompressPath();
                        }
                        else {
                            picturePath = media.getPath();
                        }
                        // An empty path returns from onActivityResult at once. Later items are not
                        // added, items already added are not re-measured, and the 10001 check
                        // below is skipped.
                        if (TextUtils.isEmpty(picturePath)) {
                            return;
                        }
                        final String pictureId2 = UUID.randomUUID().toString();
                        final String path2 = "file://" + picturePath;
                        // Same map layout as the crop branch, with an initial capacity of 5.
                        final Map<String, String> map2 = new HashMap<String, String>(5);
                        map2.put("imagePath", picturePath);
                        map2.put("value", "true");
                        map2.put("type", "image");
                        map2.put("id", pictureId2);
                        map2.put("filetype", "4");
                        map2.put("fileOrigin", "0");
                        this.uploadItems.add(map2);
                        final MedicalValue1 pictureItem2 = new MedicalValue1();
                        pictureItem2.setAttrValue(path2);
                        pictureItem2.setValue("true");
                        pictureItem2.setId(pictureId2);
                        pictureItem2.setImageType(1);
                        this.pictureAdapter.items.add(pictureItem2);
                    }
                    // One grid refresh after the whole batch has been added.
                    this.refreshPictureGrid();
                    break;
                }
                break;
            }
        }
        // Runs after whichever case above reaches the end. A 10001 result from a child, such as
        // PatientDetailActivity, closes this screen with the same code.
        if (resultCode == 10001) {
            this.finishWithResult(10001);
        }
    }

    @Override
    protected void onRestoreData(final Bundle data) {
        final String mapId = data.getString("id");
        final String filePath = data.getString("medicalUploadFilePath");
        for (final Map<String, String> eachMap : this.uploadItems) {
            if (eachMap.get("id").equals(mapId)) {
                if (eachMap.get("filetype").equals("5")) {
                    eachMap.put("value", "false");
                }
                else {
                    eachMap.put("value", "false");
                    if (eachMap.get("type").equals("eye_left")) {
                        this.leftEyeImages.add(filePath);
                    }
                    else if (eachMap.get("type").equals("eye_right")) {
                        this.rightEyeImages.add(filePath);
                    }
                    else if (eachMap.get("type").equals("image")) {
                        this.imageFiles.add(filePath);
                    }
                }
            }
        }
        // Example: new images A and B are queued. A's result marks A 'false' and adds its path to
        // imageFiles; the worker still sees B pending and sends nothing. B's result leaves no
        // image pending, so the worker posts 101 and the record is submitted.
        this.uploadWorker.sendWhat(101);
    }

    @Override
    protected void onUploadStart() {
    }

    @Override
    protected void onStringMessage(final String message) {
    }

    /**
     * This runs when the upload batch ends. All local entries are marked pending again and the
     * returned-path lists are cleared so a retry re-uploads them; server files stay as they are.
     */
    @Override
    protected void onTaskComplete() {
        // Re-enables finish, so the doctor can start another round.
        this.finishButton.setEnabled(true);
        for (final Map<String, String> eachMap : this.uploadItems) {
            if (!"1".equals(eachMap.get("fileOrigin"))) {
                eachMap.put("value", "true");
            }
        }
        this.imageFiles.clear();
        this.leftEyeImages.clear();
        this.rightEyeImages.clear();
        this.leftEyeVideos.clear();
        this.rightEyeVideos.clear();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The stored upload flag stops a second failure dialog from opening while one is up, and
        // the dialog's button clears the flag again.
        if (!PrefsManager.getInstance(this).isUpLoadFlag()) {
            PrefsManager.getInstance(this).setUpLoadFlag(true);
            this.uploadFailDialog = new AlertDialogBuilder(this).builder();
            this.uploadFailDialog.setMessage("\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("\u786e\u5b9a", v -> PrefsManager.getInstance(this).setUpLoadFlag(false)).show();
        }
    }

    @Override
    public void widgetClick(final View v) {
        switch (v.getId()) {
            case R.id.general_inspection_finish_btn: {
                // Stays disabled until the round ends: onTaskComplete, or an error or message
                // response to the PUT, enables it again.
                this.finishButton.setEnabled(false);
                this.beginUpload(this.examinationId);
                break;
            }
            case R.id.mw_no_student_clt:
            case R.id.mw_student_clt: {
                this.openPatientDetail(this.patientEncryptId);
                break;
            }
        }
    }

    /**
     * Opens the patient's detail screen. A 10001 result from it also closes this screen, through
     * onActivityResult.
     */
    private void openPatientDetail(final String encryptId) {
        final Intent intent = new Intent(this, PatientDetailActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Switches the grid to edit mode: prepends the add cell and registers every server file as an
     * uploadItems entry that needs no upload.
     */
    private void enterEditMode() {
        this.noDataIcon.setVisibility(View.GONE);
        this.editMode = true;
        // first grid cell becomes the "add picture" button
        final MedicalValue1 picture = new MedicalValue1();
        picture.setAttrValue("drawable://2131558491");
        picture.setImageType(1);
        this.pictureList.add(0, picture);
        // Server files get value 'false' and fileOrigin '1', so the worker never queues them and
        // submitRecord puts their ids back into collectFile. Their map ids are new UUIDs with no
        // link to the grid cells, so deleting such a cell finds its map by path.
        if (!TextUtils.isEmpty(this.collectFiles)) {
            final String[] files = this.collectFiles.split("\\,");
            for (final String eachFile : files) {
                final String id = UUID.randomUUID().toString();
                final Map<String, String> map = new HashMap<String, String>();
                map.put("imagePath", eachFile);
                map.put("value", "false");
                map.put("type", "image");
                map.put("id", id);
                map.put("filetype", "4");
                map.put("fileOrigin", "1");
                this.uploadItems.add(map);
            }
        }
        final Message msg = new Message();
        msg.what = loadedWhat;
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Sets the height first and then redraws, so the grid is sized for the new item count.
     */
    private void refreshPictureGrid() {
        this.setGridHeight(this.pictureGrid);
        this.pictureAdapter.notifyDataSetChanged();
    }

    private void stopRefreshing() {
        this.refreshLayout.finishRefresh();
    }

    /**
     * Marks the request and starts a round. An empty response to submitRecord's PUT also comes
     * back here.
     */
    private void beginUpload(final String remoteId) {
        this.uploadRequested = true;
        this.startUpload();
    }

    /**
     * Unlocks the fields that showDetailFields and showRemark locked: it enables the pressure and
     * remark inputs, re-attaches the picker listeners and restores the input or option hints.
     */
    private void setEditHints() {
        this.eyeTypeRequiredView.setText(Html.fromHtml(this.getString(R.string.encounters_eye_type_required_tvw)));
        this.symptomRequiredView.setText(Html.fromHtml(this.getString(R.string.encounters_symptom_required_tvw)));
        this.durationRequiredView.setText(Html.fromHtml(this.getString(R.string.encounters_duration_required_tvw)));
        this.editMode = true;
        this.headerTitleView.setText(this.getString(R.string.general_inspection_edit_title));
        this.leftPressureEdit.setEnabled(true);
        this.rightPressureEdit.setEnabled(true);
        this.remarkEdit.setEnabled(true);
        this.leftGlassesView.setOnClickListener(this);
        this.rightGlassesView.setOnClickListener(this);
        this.leftEyePositionView.setOnClickListener(this);
        this.rightEyePositionView.setOnClickListener(this);
        this.leftEyeMovementView.setOnClickListener(this);
        this.rightEyeMovementView.setOnClickListener(this);
        this.leftEyelidsView.setOnClickListener(this);
        this.rightEyelidsView.setOnClickListener(this);
        this.stereopsisView.setOnClickListener(this);
        this.colourVisionView.setOnClickListener(this);
        this.stereopsisView.setHint(R.string.activity_input_hit);
        this.colourVisionView.setHint(R.string.activity_input_hit);
        this.leftPressureEdit.setHint(R.string.activity_input_hit);
        this.rightPressureEdit.setHint(R.string.activity_input_hit);
        this.leftGlassesView.setHint(R.string.activity_option_hit);
        this.rightGlassesView.setHint(R.string.activity_option_hit);
        this.leftEyePositionView.setHint(R.string.activity_option_hit);
        this.rightEyePositionView.setHint(R.string.activity_option_hit);
        this.leftEyeMovementView.setHint(R.string.activity_option_hit);
        this.rightEyeMovementView.setHint(R.string.activity_option_hit);
        this.leftEyelidsView.setHint(R.string.activity_option_hit);
        this.rightEyelidsView.setHint(R.string.activity_option_hit);
        final String remark = this.remarkEdit.getText().toString().trim();
        // Clears the box only when its trimmed text equals that one literal, so any real remark is
        // kept for editing.
        if (!TextUtils.isEmpty(remark) && "\u672a\u586b\u5199".equals(remark)) {
            this.remarkEdit.setText("");
        }
        this.remarkEdit.setHint(R.string.remark_ett);
        // Gives the remark box its border back on API 16 and above, matching the check in
        // showRemark.
        if (Build.VERSION.SDK_INT >= 16) {
            this.remarkEdit.setBackgroundResource(R.drawable.activity_background_border);
        }
    }

    @Override
    protected void initViews() {
        this.headerLeftLayout.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.studentLayout.setOnClickListener(this);
        this.noStudentLayout.setOnClickListener(this);
        this.newTimeLayout.setOnClickListener(this);
        this.symptomLayout.setOnClickListener(this);
        this.eyeTypeLayout.setOnClickListener(this);
        this.durationLayout.setOnClickListener(this);
        this.leftGlassesView.setOnClickListener(this);
        this.rightGlassesView.setOnClickListener(this);
        this.leftEyePositionView.setOnClickListener(this);
        this.rightEyePositionView.setOnClickListener(this);
        this.leftEyeMovementView.setOnClickListener(this);
        this.rightEyeMovementView.setOnClickListener(this);
        this.leftEyelidsView.setOnClickListener(this);
        this.rightEyelidsView.setOnClickListener(this);
        this.stereopsisView.setOnClickListener(this);
        this.colourVisionView.setOnClickListener(this);
    }

    private void startUpload() {
        // Shows the dialog, then sets uploading before posting 100, so the worker reads true when
        // it handles the message.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        this.uploading = true;
        this.uploadWorker.sendWhat(100);
    }

    /**
     * True if any pending ('true') entry has an image type or an eye video type; message 100 uses
     * it to decide whether any file needs queuing.
     */
    private boolean hasUploadableMedia(final ArrayList<Map<String, String>> pairs) {
        for (final Map<String, String> eachPair : pairs) {
            if ((eachPair.get("type").equals("eye_left") || eachPair.get("type").equals("eye_right") || eachPair.get("type").equals("image") || eachPair.get("type").equals("eye_left_video") || eachPair.get("type").equals("eye_right_video")) && eachPair.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrower check over the three image types only, used by message 101. A pending video entry
     * therefore does not hold back the submit; every entry the shown code creates has type
     * 'image'.
     */
    private boolean hasMediaItems(final ArrayList<Map<String, String>> pairs) {
        for (final Map<String, String> eachPair : pairs) {
            if ((eachPair.get("type").equals("eye_left") || eachPair.get("type").equals("eye_right") || eachPair.get("type").equals("image")) && eachPair.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts what 1 to the handler field this activity inherits. The bundle carries the folder
     * 'exam/general', the local path, the filetype and the map id, and onRestoreData receives that
     * id again. It is called from the worker thread and synchronizes on the activity.
     */
    private synchronized void enqueueUpload(final String path, final String type, final String remoteUUid) {
        final Message message = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("updloadFolder", "exam/general");
        bundle.putString("filePath", path);
        bundle.putString("fileType", type);
        bundle.putString("id", remoteUUid);
        message.setData(bundle);
        message.what = 1;
        this.handler.sendMessage(message);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty result array (an interrupted request) counts as refused.
        if (requestCode == this.cameraPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openCamera(this.medicalPicturesPath);
            }
            else {
                Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == this.storagePermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openAlbum(this.medicalPicturesPath);
            }
            else {
                Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6\u5b58\u50a8\u8bfb\u5199\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openAlbum(final String folderPath) {
        // The allowed count is 10 minus the grid count. For example, the add cell plus 3 pictures
        // is 4 cells, so 6 more may be picked and the grid reaches 10.
        this.openPictureSelector(this, 10 - this.pictureAdapter.getCount());
    }

    private void openCamera(final String folderPath) {
        // Timestamped file in the pictures folder, such as 12345.jpg; the 'output' extra tells the
        // camera app to write the full image to that Uri.
        final String filename = this.buildFileName(".jpg");
        this.cameraUri = Uri.fromFile(new File(folderPath, filename));
        final Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", this.cameraUri);
        this.startActivityForResult(intent, captureRequestCode);
    }

    private void showPhotoSourceDialog(final String folderPath) {
        // Action sheet with a camera entry and an album entry. Each checks its permission first;
        // if the permission is missing it is requested, and the flow continues in
        // onRequestPermissionsResult.
        new ActionSheetDialog(this).builder().setTitle("\u9009\u62e9\u56fe\u7247").setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("\u76f8\u673a", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(GeneralInspectionDetailActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GeneralInspectionDetailActivity.this, new String[]{"android.permission.CAMERA"}, GeneralInspectionDetailActivity.this.cameraPermissionCode);
                }
                else {
                    GeneralInspectionDetailActivity.this.openCamera(folderPath);
                }
            }
        }).addSheetItem("\u76f8\u518c", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(GeneralInspectionDetailActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GeneralInspectionDetailActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, GeneralInspectionDetailActivity.this.storagePermissionCode);
                }
                else {
                    GeneralInspectionDetailActivity.this.openAlbum(folderPath);
                }
            }
        }).show();
    }

    /**
     * Sends the photo to the system crop action with a 3:4 frame scaled to 900 by 1200 JPEG. With
     * return-data false, the crop writes to the new output Uri instead of returning a bitmap.
     */
    private void cropImage(final Uri uri, final String outputFolder) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 1200);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        final String filename = this.buildFileName(".jpg");
        // cameraUri now names the crop output, which the crop result reads.
        this.cameraUri = Uri.fromFile(new File(outputFolder, filename));
        intent.putExtra("output", this.cameraUri);
        this.startActivityForResult(intent, cropRequestCode);
    }

    @Override
    public void onBackPressed() {
        this.exitPage();
    }

    @Override
    protected void onDestroy() {
        // Quits the worker's loop so its thread can end along with the activity.
        if (this.uploadWorker != null) {
            this.uploadWorker.quitLooper();
        }
        super.onDestroy();
    }

    private void exitPage() {
        if (this.backReviewEdit) {
            this.finishWithResult(10010);
        }
        else {
            this.finishWithResult(10001);
        }
    }

    private void openPictureSelector(final Activity context, final int allowedCount) {
        // Gallery picker limited to images and to at most allowedCount picks, with cropping
        // enabled. Its result arrives in onActivityResult under 188.
        PictureSelector.create(context).openGallery(PictureMimeType.ofImage()).theme(R.style.picture_pelnotro_style).maxSelectNum(allowedCount).imageSpanCount(3).selectionMode(2).isCamera(false).previewImage(false).enableCrop(true).hideBottomControls(true).freeStyleCropEnabled(true).showCropFrame(true).showCropGrid(true).rotateEnabled(false).previewEggs(true).forResult(188);
    }

    private void openWebView(final String url, final String titleText, final String color) {
        // Opens WebViewActivity with the url, the title and the third argument under the key
        // 'type'.
        final Bundle extras = new Bundle();
        final Intent intent = new Intent(this, WebViewActivity.class);
        extras.putString("url", url);
        extras.putString("title", titleText);
        extras.putString("type", color);
        intent.putExtras(extras);
        this.startActivityForResult(intent, 0);
    }

    private String buildFileName(final String suffix) {
        // Millisecond timestamp plus the suffix, with a dot added if the suffix lacks one; for
        // example, 12345 and 'jpg' give '12345.jpg'.
        return System.currentTimeMillis() + (suffix.startsWith(".") ? suffix : ("." + suffix));
    }

    /**
     * Sets the grid's height to the sum of one measured cell per row, so every row shows at once.
     * For example, 6 items means cells 0 and 4 are measured, giving two rows.
     */
    private void setGridHeight(final GridView grid) {
        final ListAdapter adapter = grid.getAdapter();
        // With no adapter there is nothing to size.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // one measured cell per row of four
        for (int i = 0; i < adapter.getCount(); i += 4) {
            // convertView is null, so each call builds a new cell. Binding it also re-attaches
            // that position's listeners, and measure(0, 0) gives unspecified width and height.
            final View listItem = adapter.getView(i, null, (ViewGroup)grid);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params2;
        final ViewGroup.LayoutParams params = params2 = grid.getLayoutParams();
        params2.height = totalHeight;
        grid.setLayoutParams(params);
    }

    private void showDictPicker(final String key, final String label, final boolean showInput) {
        // Lists every dict row stored under key in the local table; showInput toggles the
        // free-text box.
        final ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        (this.dictPicker = new OptionInputDialog(this).builder()).setTitle(label);
        this.dictPicker.setInputVisible(showInput);
        this.dictPicker.setItems(dicts);
        this.dictPicker.show();
    }

    private void showNormalOption(final String key, final String label, final boolean showInput) {
        // Offers one fixed option, dict id '1' under the given key, instead of reading the table;
        // the free-text box takes any other answer.
        final ArrayList<Dicts> dicts = new ArrayList<Dicts>();
        final Dicts dict = new Dicts();
        dict.setDictId("1");
        dict.setDictKey(key);
        dict.setDictValue("\u6b63\u5e38");
        dicts.add(dict);
        (this.optionPicker = new AnteriorOptionInputDialog(this).builder()).setTitle(label);
        this.optionPicker.setInputVisible(showInput);
        this.optionPicker.setItems(dicts);
        this.optionPicker.show();
    }

    /**
     * Like showDictPicker, but the input is pre-filled with the current text so it can be edited.
     */
    private void showDictPickerWithValue(final String key, final String label, final String initialValue, final boolean showInput) {
        final ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        (this.dictPicker = new OptionInputDialog(this).builder()).setTitle(label);
        this.dictPicker.setInputVisible(showInput);
        this.dictPicker.setInputText(initialValue);
        this.dictPicker.setItems(dicts);
        this.dictPicker.show();
    }

    /**
     * Option-plus-input dialog filled from the local dict table under key.
     */
    private void showOptionPicker(final String key, final String label, final boolean showInput) {
        final ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(key);
        (this.optionPicker = new AnteriorOptionInputDialog(this).builder()).setTitle(label);
        this.optionPicker.setInputVisible(showInput);
        this.optionPicker.setItems(dicts);
        this.optionPicker.show();
    }

    /**
     * Builds the PUT body from the current view text and the cached glasses ids, adds the record
     * id, collectFile and remark, and sends it. It runs on the main thread after the worker
     * reports that no image is pending.
     */
    private void submitRecord() {
        final String leftPressure = this.leftPressureEdit.getText().toString().trim();
        final String rightPressure = this.rightPressureEdit.getText().toString().trim();
        final String remark = this.remarkEdit.getText().toString().trim();
        this.showLoading(this.loadingDialog);
        final HashMap<String, Object> params = new HashMap<String, Object>();
        this.putIfNotEmpty(params, "lIsGlasses", this.leftGlassesId);
        this.putIfNotEmpty(params, "rIsGlasses", this.rightGlassesId);
        this.putIfNotEmpty(params, "lIntraocularPressure", leftPressure);
        this.putIfNotEmpty(params, "rIntraocularPressure", rightPressure);
        // View text replaces the values cached at load, so the choices made with the pickers in
        // edit mode are what gets sent.
        this.leftEyePosition = this.leftEyePositionView.getText().toString().trim();
        this.rightEyePosition = this.rightEyePositionView.getText().toString().trim();
        this.putIfNotEmpty(params, "lEyePosition", this.leftEyePosition);
        this.putIfNotEmpty(params, "rEyePosition", this.rightEyePosition);
        this.stereopsisValue = this.stereopsisView.getText().toString().trim();
        this.colourVisionValue = this.colourVisionView.getText().toString().trim();
        this.putIfNotEmpty(params, "stereoscopicVision", this.stereopsisValue);
        this.putIfNotEmpty(params, "chromaticVision", this.colourVisionValue);
        this.leftEyeMovementValue = this.leftEyeMovementView.getText().toString().trim();
        this.rightEyeMovementValue = this.rightEyeMovementView.getText().toString().trim();
        this.putIfNotEmpty(params, "lEyeMovement", this.leftEyeMovementValue);
        this.putIfNotEmpty(params, "rEyeMovement", this.rightEyeMovementValue);
        this.leftEyelidsValue = this.leftEyelidsView.getText().toString().trim();
        this.rightEyelidsValue = this.rightEyelidsView.getText().toString().trim();
        this.putIfNotEmpty(params, "lEyelids", this.leftEyelidsValue);
        this.putIfNotEmpty(params, "rEyelids", this.rightEyelidsValue);
        // encryptId names the record to update.
        this.putIfNotEmpty(params, "encryptId", this.examinationId);
        // collectFile lists server files first, then newly uploaded paths. For example, server ids
        // a and b plus one upload c give 'a,b,c,', and the substring drops the last comma to send
        // 'a,b,c'.
        if (!this.uploadItems.isEmpty()) {
            String filesPath = "";
            for (final Map<String, String> eachItem : this.uploadItems) {
                if (eachItem.get("fileOrigin").equals("1")) {
                    filesPath = filesPath + eachItem.get("imagePath") + ",";
                }
            }
            if (!this.imageFiles.isEmpty()) {
                for (final String eachPath : this.imageFiles) {
                    filesPath = filesPath + eachPath + ",";
                }
            }
            // An empty string means there are neither server files nor uploads, so no collectFile
            // key is sent.
            if (!TextUtils.isEmpty(filesPath)) {
                this.putIfNotEmpty(params, "collectFile", filesPath.substring(0, filesPath.length() - 1));
            }
        }
        this.putIfNotEmpty(params, "remark", remark);
        final String putURL = AppConfig.getConfigItem("putGeneralExaminations");
        Logger.getInstance().error(PatientAddActivity.class, "putGeneralExaminations data:" + params);
        new NovateHelper(this).request("put", putURL, params, this.loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                String responseString = response.get("returnObject");
                Logger.getInstance().error(PatientAddActivity.class, "putGeneralExaminations data:" + responseString);
                Bundle extras = new Bundle();
                extras.putString("encryptId", examinationId);
                // On success the screen is opened again for the same record, through
                // startActivityWithContext.
                startActivityWithContext(GeneralInspectionDetailActivity.this, GeneralInspectionDetailActivity.class, extras);
            }
            
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // An error or a message response re-enables finish, so the doctor can try again.
                finishButton.setEnabled(true);
            }
            
            @Override
            public void onMessage(String msg) {
                finishButton.setEnabled(true);
            }
            
            @Override
            public void onEmpty() {
                // An empty response starts a fresh upload round, which ends in another submit.
                beginUpload(examinationId);
            }
        });
    }

    /**
     * DELETEs the record at the deleteGeneralExaminations URL plus the id. Success finishes with
     * 10002, errors and messages leave the screen open, and an empty response repeats the delete.
     */
    private void deleteRecord(final String rId) {
        this.showLoading(this.loadingDialog);
        final HashMap<String, Object> params = new HashMap<String, Object>();
        final String deleteURL = AppConfig.getConfigItem("deleteGeneralExaminations") + rId;
        Logger.getInstance().error(PatientAddActivity.class, "deleteGeneralExaminations data:" + params);
        new NovateHelper(this).request("delete", deleteURL, params, this.loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                GeneralInspectionDetailActivity.this.finishWithResultCode(10002);
            }
            
            @Override
            public void onError(com.tamic.novate.Throwable e) {
            }
            
            @Override
            public void onMessage(String msg) {
            }
            
            @Override
            public void onEmpty() {
                deleteRecord(rId);
            }
        });
    }

    private void showLoading(final AnimatedProgressDialog dialog) {
        // Shows the dialog only if it is not already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.encounters_duration_rlt: {
                this.showDictPicker("date_unite", "\u6301\u7eed\u65f6\u95f4", false);
                this.dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        // Only the unit label changes; the unit is neither stored in a field nor
                        // submitted.
                        durationUnitView.setText(item.getDictValue());
                    }
                });
                break;
            }
            case R.id.encounters_eye_type_rlt: {
                this.showDictPicker("eye_type", "\u773c\u522b", false);
                this.dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        eyeTypeValueView.setText(item.getDictValue());
                        // Stores the dict id next to the shown value.
                        eyeTypeId = item.getDictId();
                    }
                });
                break;
            }
            case R.id.encounters_symptom_rlt:
            case R.id.encounters_symptom_value_tvw: {
                // Pre-filled with the current symptom; a confirmed value goes to both the view and
                // the symptom field.
                this.showDictPickerWithValue("symptom", "\u75c7\u72b6", this.symptomValueView.getText().toString().trim(), true);
                this.dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        symptomValueView.setText(value);
                        symptom = value;
                    }
                });
                break;
            }
            case R.id.general_inspection_colour_vision: {
                // A picked dict value and a typed value both end up as the view text.
                this.showOptionPicker("chromatic_vision", "\u8272\u89c9", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        colourVisionView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        colourVisionView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_delete_btn: {
                // Deletion asks for confirmation first, and the cancel button does nothing.
                final AlertDialogBuilder dialog = new AlertDialogBuilder(this).builder();
                dialog.setMessage("\u786e\u5b9a\u5220\u9664\u5417").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        deleteRecord(examinationId);
                    }
                }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    }
                }).show();
                break;
            }
            case R.id.general_inspection_edit_btn: {
                // The same steps the isEdit path runs after a load: turn off refresh, swap the
                // bottom bars, unlock the fields and enter edit mode.
                this.refreshLayout.setEnableRefresh(false);
                this.editLayout.setVisibility(View.GONE);
                this.finishLayout.setVisibility(View.VISIBLE);
                this.setEditHints();
                this.enterEditMode();
                break;
            }
            case R.id.general_inspection_lEyeMovement: {
                // Eye movement offers the single fixed option rather than the eye_position table,
                // and free text covers anything else.
                this.showNormalOption("eye_position", "\u5de6\u773c\u773c\u7403\u8fd0\u52a8", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftEyeMovementView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        leftEyeMovementView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_lEyePosition: {
                this.showOptionPicker("eye_position", "\u5de6\u773c\u773c\u4f4d", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftEyePositionView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        leftEyePositionView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_lEyelids: {
                this.showOptionPicker("eyelid", "\u773c\u7751", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftEyelidsView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        leftEyelidsView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_lIsGlasses: {
                // Keeps the dict id, because submit sends the id rather than the shown text.
                this.showDictPicker("glasses_weared", "\u662f\u5426\u6234\u955c", false);
                this.dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftGlassesView.setText(item.getDictValue());
                        leftGlassesId = item.getDictId();
                    }
                });
                break;
            }
            case R.id.general_inspection_rEyeMovement: {
                this.showNormalOption("eye_position", "\u53f3\u773c\u773c\u7403\u8fd0\u52a8", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightEyeMovementView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        rightEyeMovementView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_rEyePosition: {
                this.showOptionPicker("eye_position", "\u53f3\u773c\u773c\u4f4d", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightEyePositionView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        rightEyePositionView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_rEyelids: {
                this.showOptionPicker("eyelid", "\u773c\u7751", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightEyelidsView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        rightEyelidsView.setText(value);
                    }
                });
                break;
            }
            case R.id.general_inspection_rIsGlasses: {
                this.showDictPicker("glasses_weared", "\u662f\u5426\u6234\u955c", false);
                this.dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightGlassesView.setText(item.getDictValue());
                        rightGlassesId = item.getDictId();
                    }
                });
                break;
            }
            case R.id.general_inspection_stereopsis: {
                this.showOptionPicker("stereoscopic_vision", "\u7acb\u4f53\u89c6", true);
                this.optionPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        stereopsisView.setText(item.getDictValue());
                    }
                });
                this.optionPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(final String value) {
                        stereopsisView.setText(value);
                    }
                });
                break;
            }
            case R.id.include_header_left_llt: {
                // The header back button leaves the screen the same way as the system back key.
                this.exitPage();
                break;
            }
            case R.id.include_new_time_rlt: {
                this.hideKeyboard();
                // Nothing shown here assigns timePicker, so the tap does nothing; showVisitDate
                // also removes this click handler after a successful load.
                if (this.timePicker != null) {
                    this.timePicker.show();
                }
                break;
            }
        }
    }

    /**
     * Opens the album viewer on the given list of paths, starting at startUrl.
     */
    private void openImageViewer(final ArrayList<String> list, final String startUrl) {
        final Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", list);
        bundle.putString("selectPath", startUrl);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 0);
    }

    // Background looper thread that queues pending file uploads and reports the outcome to uiHandler.
    private class UploadWorker extends Thread
    {
        /**
         * Both are assigned on the worker thread inside run, so they stay null until the thread
         * has prepared its looper; sendWhat drops messages until then.
         */
        private Handler handler;
        private Looper looper;

        /**
         * Starts itself, so constructing the object is enough to launch the thread.
         */
        private UploadWorker() {
            this.start();
        }

        @Override
        public void run() {
            // prepare creates this thread's looper, and loop below blocks, handling messages until
            // quitLooper stops it.
            Looper.prepare();
            this.looper = Looper.myLooper();
            this.handler = new Handler(this.looper) {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // 100 starts a round. If any entry is pending, each pending entry whose
                        // filetype is not 5 is queued; otherwise it reports at once, posting 101
                        // when uploading is true and 102 when it is not.
                        case 100: {
                            if (GeneralInspectionDetailActivity.this.hasUploadableMedia(GeneralInspectionDetailActivity.this.uploadItems)) {
                                synchronized (this) {
                                    for (final Map<String, String> eachPair : GeneralInspectionDetailActivity.this.uploadItems) {
                                        if (eachPair.get("value").equals("true")) {
                                            // filetype 5 entries are not queued; every entry the
                                            // shown code creates has filetype 4.
                                            if (!eachPair.get("filetype").equals("5")) {
                                                GeneralInspectionDetailActivity.this.enqueueUpload(eachPair.get("imagePath"), eachPair.get("filetype"), eachPair.get("id"));
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            // Nothing is pending, for example only server files or no pictures, so
                            // the record is submitted without any upload.
                            if (GeneralInspectionDetailActivity.this.uploading) {
                                final Message doneMessage = new Message();
                                doneMessage.what = 101;
                                GeneralInspectionDetailActivity.this.uiHandler.sendMessage(doneMessage);
                                break;
                            }
                            final Message failMessage = new Message();
                            failMessage.what = 102;
                            GeneralInspectionDetailActivity.this.uiHandler.sendMessage(failMessage);
                            break;
                        }
                        // 101 arrives after each upload result. It reports only once no image
                        // entry is still pending, and otherwise waits for the next result.
                        case 101: {
                            if (!GeneralInspectionDetailActivity.this.hasMediaItems(GeneralInspectionDetailActivity.this.uploadItems)) {
                                if (GeneralInspectionDetailActivity.this.uploading) {
                                    final Message doneMessage = new Message();
                                    doneMessage.what = 101;
                                    GeneralInspectionDetailActivity.this.uiHandler.sendMessage(doneMessage);
                                    break;
                                }
                                final Message failMessage = new Message();
                                failMessage.what = 102;
                                GeneralInspectionDetailActivity.this.uiHandler.sendMessage(failMessage);
                                break;
                            }
                            else {
                                break;
                            }
                        }
                    }
                }
            };
            Looper.loop();
        }

        private void quitLooper() {
            // Setting looper to null also turns later sendWhat calls into no-ops.
            if (this.looper != null) {
                this.looper.quit();
                this.looper = null;
            }
        }

        private void sendWhat(final int what) {
            // Messages sent before the loop exists, or after it has quit, are dropped.
            if (this.looper != null && this.handler != null) {
                final Message msg = new Message();
                msg.what = what;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Grid adapter over the shared picture list. Each cell shows a picture, a video thumbnail or
     * the add cell, and carries a delete handler and a tap handler.
     */
    private class GridImageAdapter extends BaseAdapter
    {
        /**
         * Scratch values that getView reuses for the cell being bound; attrType also drives the
         * play-button step at the end of getView.
         */
        private String currentUrl;
        private int attrType;
        private ArrayList<MedicalValue1> items;
        private LayoutInflater inflater;
        /**
         * mode picks what a tap does. 'path_combine' opens a web viewer when combinePath is set,
         * and any other mode opens the image or video viewer.
         */
        private String mode;
        private String combinePath;

        private GridImageAdapter(final Context context, final ArrayList<MedicalValue1> items, final String mode, final String combinePath) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.mode = mode;
            this.combinePath = combinePath;
            final Message msg = new Message();
            msg.what = loadedWhat;
            GeneralInspectionDetailActivity.this.uiHandler.sendMessage(msg);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(final int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.activity_medical_details_gridview_item, (ViewGroup)null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.videoPlayButton = (ImageView)convertView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The delete badge shows only in edit mode, and never on the add cell.
            if (GeneralInspectionDetailActivity.this.editMode) {
                if (position == 0) {
                    holder.deleteLayout.setVisibility(View.GONE);
                }
                else {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(GeneralInspectionDetailActivity.this).builder();
                    dialog.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u5f20\u56fe\u7247?").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // position is the one bound when the badge was set up; the refresh
                            // after removal rebinds every cell with its new position.
                            final String localId = GridImageAdapter.this.items.get(position).getId();
                            // Cells with an id are new local pictures and find their map by id.
                            // Server pictures have no id, so their map is found by checking that
                            // the download URL contains the stored file id; for example,
                            // '...?path=f1' contains 'f1'.
                            if (!TextUtils.isEmpty(localId)) {
                                try {
                                    for (final Map<String, String> pair : GeneralInspectionDetailActivity.this.uploadItems) {
                                        if (pair.get("id").equals(localId)) {
                                            // break right after remove ends the loop before the
                                            // iterator takes another step.
                                            GeneralInspectionDetailActivity.this.uploadItems.remove(pair);
                                            break;
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    Logger.getInstance().error(GeneralInspectionDetailActivity.class, "upLoadMedicalPicturesList.iterator():", e);
                                }
                            }
                            else {
                                final String localPath = GridImageAdapter.this.items.get(position).getAttrValue();
                                try {
                                    for (final Map<String, String> pair2 : GeneralInspectionDetailActivity.this.uploadItems) {
                                        if (localPath.contains(pair2.get("imagePath"))) {
                                            GeneralInspectionDetailActivity.this.uploadItems.remove(pair2);
                                            break;
                                        }
                                    }
                                }
                                catch (Exception e2) {
                                    Logger.getInstance().error(GeneralInspectionDetailActivity.class, "upLoadMedicalPicturesList.iterator():", e2);
                                }
                            }
                            // The grid item is removed even when no map matched.
                            GridImageAdapter.this.items.remove(position);
                            GeneralInspectionDetailActivity.this.refreshPictureGrid();
                        }
                    }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                        }
                    }).show();
                }
            });
            this.attrType = this.items.get(position).getAttrType();
            // attrType 4 loads attrValue as a picture. 5 is a video: '-1' means it is still
            // uploading, a note holds a thumbnail file id, and without one the cell turns black.
            // Any other type loads like 4.
            if (this.attrType == 4) {
                this.currentUrl = this.items.get(position).getAttrValue();
                if (this.items.get(position).getImageType() == 2) {
                    this.currentUrl += GeneralInspectionDetailActivity.this.getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }
            else if (this.attrType == 5) {
                if (this.items.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                }
                else if (!TextUtils.isEmpty(this.items.get(position).getNote())) {
                    this.currentUrl = AppConfig.getUrl("download") + "?path=" + this.items.get(position).getNote();
                    this.currentUrl += GeneralInspectionDetailActivity.this.getImageStyleSuffix();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
                }
                else {
                    holder.imageView.setBackgroundColor(GeneralInspectionDetailActivity.this.getResources().getColor(R.color.black));
                }
            }
            else {
                this.currentUrl = this.items.get(position).getAttrValue();
                Logger.getInstance().error(AnteriorSegmentsDetailActivity.class, "medicalCover ----->:" + this.currentUrl);
                if (this.items.get(position).getImageType() == 2) {
                    this.currentUrl += GeneralInspectionDetailActivity.this.getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.currentUrl, holder.imageView, EyeApplication.imageOptionsMedical);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The add cell: at 10 cells (9 pictures plus the add cell) a limit dialog
                    // shows. Otherwise pickMode becomes 1 and the photo source sheet opens.
                    if (GeneralInspectionDetailActivity.this.editMode && position == 0) {
                        if (GeneralInspectionDetailActivity.this.pictureList.size() == 10) {
                            final AlertDialogBuilder dialog = new AlertDialogBuilder(GeneralInspectionDetailActivity.this).builder();
                            dialog.setMessage("\u6700\u591a\u4e0a\u4f209\u5f20\u9644\u4ef6").setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                }
                            }).show();
                        }
                        else {
                            GeneralInspectionDetailActivity.this.pickMode = 1;
                            GeneralInspectionDetailActivity.this.showPhotoSourceDialog(GeneralInspectionDetailActivity.this.medicalPicturesPath);
                        }
                        return;
                    }
                    if (GridImageAdapter.this.mode.equals("path_combine")) {
                        if (GridImageAdapter.this.combinePath != null) {
                            final String webPath = "https://viewer.example/inspection/shareseadragon" + GridImageAdapter.this.combinePath;
                            GeneralInspectionDetailActivity.this.openWebView(webPath, "\u56fe\u7247\u6d4f\u89c8", "View WSI");
                        }
                    }
                    else {
                        GridImageAdapter.this.attrType = GridImageAdapter.this.items.get(position).getAttrType();
                        // A video with attrValue '-1' is still uploading and only shows a toast;
                        // other videos open VideoViewActivity with their download URL.
                        if (GridImageAdapter.this.attrType == 5) {
                            if (GridImageAdapter.this.items.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(GeneralInspectionDetailActivity.this, "\u89c6\u9891\u6b63\u5728\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u5237\u65b0\u518d\u8bd5");
                                return;
                            }
                            final String videoUrl = AppConfig.getUrl("download") + "?path=" + GridImageAdapter.this.items.get(position).getAttrValue();
                            final Intent intent = new Intent(GeneralInspectionDetailActivity.this, VideoViewActivity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putString("videoURL", videoUrl);
                            intent.putExtras(bundle);
                            GeneralInspectionDetailActivity.this.startActivityForResult(intent, 0);
                        }
                        else if (GeneralInspectionDetailActivity.this.editMode) {
                            final ArrayList<String> list = new ArrayList<String>();
                            boolean hasVideo = false;
                            int count = 0;
                            // skip the leading "add picture" cell
                            for (final MedicalValue1 eachItem : GridImageAdapter.this.items) {
                                if (count != 0) {
                                    if (eachItem.getAttrType() == 5) {
                                        hasVideo = true;
                                    }
                                    else {
                                        list.add(eachItem.getAttrValue());
                                    }
                                }
                                ++count;
                            }
                            // The list leaves out the add cell, so position p maps to index p-1;
                            // for example, tapping position 3 opens the third picture. One more is
                            // subtracted when a video is present.
                            if (position > 0) {
                                if (hasVideo) {
                                    GeneralInspectionDetailActivity.this.openImageViewer(list, list.get(position - 1 - 1));
                                }
                                else {
                                    GeneralInspectionDetailActivity.this.openImageViewer(list, list.get(position - 1));
                                }
                            }
                        }
                        else {
                            // View mode lists every non-video cell and opens it at index position,
                            // or at position-1 when a video is present.
                            final ArrayList<String> list = new ArrayList<String>();
                            boolean hasVideo = false;
                            for (final MedicalValue1 eachItem : GridImageAdapter.this.items) {
                                if (eachItem.getAttrType() == 5) {
                                    hasVideo = true;
                                }
                                else {
                                    list.add(eachItem.getAttrValue());
                                }
                            }
                            if (hasVideo) {
                                GeneralInspectionDetailActivity.this.openImageViewer(list, list.get(position - 1));
                            }
                            else {
                                GeneralInspectionDetailActivity.this.openImageViewer(list, list.get(position));
                            }
                        }
                    }
                }
            });
            // The play icon shows only on videos whose attrValue is not '-1'.
            if (this.attrType == 5) {
                if (this.items.get(position).getAttrValue().equals("-1")) {
                    holder.videoPlayButton.setVisibility(View.GONE);
                }
                else {
                    holder.videoPlayButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.videoPlayButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a cell's three child views in its tag, so recycled cells skip findViewById.
     */
    static final class ViewHolder
    {
        private ImageView imageView;
        private ImageView videoPlayButton;
        protected RelativeLayout deleteLayout;
    }
}
