/*
 * Lets a doctor record a general eye examination for one customer, attach up to nine pictures,
 * upload them and then post the examination. On start it fills the customer card and asks the
 * server for an encounter on the chosen visit date. An existing encounter locks the eye type,
 * symptom and duration fields and leads to a check for an examination already made that day.
 * Pressing finish validates the required fields, then hands control to a background looper thread
 * that queues each pending picture through uploadFile; onRestoreData marks an entry uploaded and
 * records its path, and onTaskComplete resets the round after a failure. When no image entry is
 * still pending, the worker signals uiHandler, which posts the examination with the collected
 * paths and opens its detail screen. The mediaMaps list, the path lists and uploadPending are
 * shared between the main thread and the worker thread.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.GeneralExaminationDetail;
import com.pelnotro.eyeScope.bean.MedicalPicturesList;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.UploadProgressDialog;

import picker.widget.view.DatePicker;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnClickListener for the form rows registered in initViews and OnItemClickListener for
 * the picture grid. The lifecycle hooks overridden below come from BaseActivity and depend on each
 * other's fields, as noted on each hook.
 */
public class GeneralInspectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Header and app-bar views are bound in initListeners. Every view field here is null until
     * that method has run, so any hook that touches them must run after it.
     */
    private LinearLayout headerLeftLayout, headerRightLayout, validationPullLayout;
    private AppBarLayout validationAppBar;
    private TextView headerTitleTvw, userNameTvw, userAgeTvw, schoolTvw, gradeTvw, classTvw,newTimeValueTvw;
    //newtime
    private RelativeLayout newTimeLayout;
    private RelativeLayout symptomLayout;
    private RelativeLayout eyeTypeLayout;
    private RelativeLayout durationLayout;
    private TextView symptomValueTvw;
    private TextView eyeTypeValueTvw;
    private TextView durationUnitTvw;
    private ImageView eyeTypeMoreIvw;
    private ImageView durationMoreIvw;
    private Button finishButton;

    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;

    private ImageView studentHeadIvw;
    private ImageView userSexIvw;


    private ImageView studentTypeIvw;
    private ImageView noStudentSexIvw;
    private TextView noStudentNameTvw;
    private TextView noStudentAgeTvw;
    private TextView noStudentPhoneTvw;
    private ImageView noStudentHeadIvw;


    /**
     * Worker thread that makes the upload decisions. It is created in initData and its looper is
     * stopped in onDestroy.
     */
    private LooperThread looperThread;



    private TextView symptomTvw, eyeTypeTvw, durationTvw,  stereopsisTvw, colourVisionTvw;
    private TextView leftGlassesTvw, rightGlassesTvw, leftEyePositionTvw, rightEyePositionTvw;
    private TextView leftEyeMovementTvw, rightEyeMovementTvw, leftEyelidsTvw, rightEyelidsTvw;


    /**
     * Formats every date shown in the header label and sent as visitDate, as year, month and day
     * with zero padding.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DatePicker datePicker;

    private EditText durationEdit, leftPressureEdit, rightPressureEdit, remarkEdit;
    private Bundle intentExtras;
    private AnimatedProgressDialog loadingDialog;
    /**
     * Both fields hold the most recently opened option dialog. The show helpers replace them with
     * a new instance, and onClick then attaches listeners to that instance.
     */
    private OptionInputDialog dictDialog;
    private AnteriorOptionInputDialog colorDictDialog;
    private AlertDialogBuilder failDialog;



    /**
     * Read from the intent in initData. bindCustomerInfo and every network request dereference it,
     * so the launching intent must supply it.
     */
    private Customer customer;
    //data
    private String eyeTypeId, duration;
    /**
     * Captured from the form inside checkAndSubmit just before the upload starts, then sent by
     * submitExamination.
     */
    String visitDate, leftIntraocularPressure, rightIntraocularPressure, remark;
    private String symptomValue, stereopsisValue, colourVisionValue, leftEyePosition, rightEyePosition;
    /**
     * encounterEncryptId stays empty when no encounter exists for the date. userId is set from the
     * logged-in doctor at the start of each request method, and loadGeneralExamination compares it
     * with the examination's doctor id.
     */
    private String leftEyeMovement, rightEyeMovement, leftEyelids, rightEyelids, screenJobId, encounterEncryptId, userId;
    private String leftGlassesId, rightGlassesId;

    /**
     * Backing list of the grid, shared by reference with pictureAdapter.items. Index 0 is the add
     * tile, so ten entries means nine pictures, the limit enforced in onItemClick.
     */
    private ArrayList<MedicalPicturesList> medicalPictures;
    private GridView pictureGrid;
    private MedicalPicturesAdapter pictureAdapter;
    /**
     * medicalFolder is a directory under the app's external files dir where camera shots and crop
     * results are written.
     */
    private String medicalFolder, pendingFolder;
    /**
     * Target file of the current camera or crop intent. startCrop replaces it, so onActivityResult
     * reads the camera file before the crop starts and the crop file after it finishes.
     */
    private Uri photoUri;


    /**
     * Set to 1 when the add tile is tapped. Camera-crop and album results only add pictures to the
     * grid while it is 1.
     */
    private int mediaSource = 0;
    private String cameraTempPath = "";
    /**
     * One map per attached picture, with the keys imagePath, value, type, id and filetype. value
     * is "true" while the file still has to be uploaded and "false" once onRestoreData has
     * recorded it. The worker thread reads these flags to decide what to queue and when the round
     * is finished.
     */
    private ArrayList<Map<String, String>> mediaMaps = new ArrayList<Map<String, String>>();
    /**
     * Request codes for the two permission prompts in showPhotoChooser, matched in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CAMERA_PERMISSION = 100;
    private int REQUEST_STORAGE_PERMISSION = 101;
    //All kinds of picture collection
    private ArrayList<String> leftEyeImagePaths = new ArrayList<String>();
    private ArrayList<String> rightEyeImagePaths = new ArrayList<String>();
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<String> otherPaths = new ArrayList<String>();



    /**
     * Server paths of uploaded "image" entries. onRestoreData fills it, and submitExamination
     * joins it into collectFile.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Message codes used in both directions. The main thread sends SUCCESS_WHAT to the worker
     * after each recorded upload. The worker sends SUCCESS_WHAT or FAILURE_WHAT back to uiHandler.
     */
    private final int SUCCESS_WHAT = 101;
    private final int FAILURE_WHAT = 102;
    private static final int REQUEST_UNUSED = 126;
    /**
     * Request codes for the camera and crop intents, matched in onActivityResult.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 127;
    private static final int REQUEST_CROP_IMAGE = 128;
    /**
     * Non-cancelable dialog shown from startUpload until uiHandler submits or onTaskComplete
     * resets.
     */
    private UploadProgressDialog progressDialog;
    /**
     * True from startUpload until uiHandler handles the first SUCCESS_WHAT. Both threads read it
     * to decide whether a finished round should lead to submission; a second SUCCESS_WHAT in the
     * same round is ignored.
     */
    private boolean uploadPending = false;
    /**
     * Text of the second button in the existing-examination dialog. loadGeneralExamination
     * switches it to the view-only text when another doctor created that examination, and the edit
     * flag passed to openDetail follows this text.
     */
    private String editLabel = "修改检查";
    private boolean submitted = false;

    @Override
    protected void onStringMessage(String message) {

    }

    @Override
    protected void onUploadStart() {

    }

    /**
     * Ends an upload round with the upload-failed dialog. Every entry is marked pending again, so
     * the next submit re-sends all pictures. The collected path lists are emptied, so
     * onRestoreData does not append duplicates on the retry. The finish button is enabled again.
     */
    @Override
    protected void onTaskComplete() {
        finishButton.setEnabled(true);
        for (Map<String, String> map : mediaMaps) {
            map.put("value", "true");
        }
        filePaths.clear();
        leftEyeImagePaths.clear();
        rightEyeImagePaths.clear();
        otherPaths.clear();
        imagePaths.clear();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The shared upload flag keeps at most one failure dialog open. While it is set, later
        // calls skip the dialog, and the dialog's OK button clears it.
        if (PrefsManager.getInstance(this).isUpLoadFlag()) {
            return;
        }
        PrefsManager.getInstance(this).setUpLoadFlag(true);
        (failDialog = new AlertDialogBuilder(this).builder())
                .setMsg("上传文件失败")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", (v) -> PrefsManager.getInstance(this).setUpLoadFlag(false)).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_inspection;
    }

    /**
     * Needs customer from initData and the views from initListeners. It fills the customer card
     * and queries today's encounter, whose result may lock parts of the form.
     */
    @Override
    protected void setupViews() {
        bindCustomerInfo();
        loadEncountersByDate(formatDate(new Date()));
    }

    /**
     * Reads the intent extras, prepares the date picker, dialogs, worker thread and picture grid,
     * and must run after initListeners because it writes to the bound views.
     */
    @Override
    protected void initData() {
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleTvw.setText(getString(R.string.general_inspection_title));
        // customer and screenJobId come from the launching intent; screenJobId is later sent as a
        // submit parameter.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            customer = intentExtras.getParcelable("customer");
            screenJobId = intentExtras.getString("screenJobId");
        }
        // Also writes today's date to the header label, which checkAndSubmit later reads as the
        // visit date.
        setupDatePicker(new Date());
        // The required-field labels are string resources with markup, so they are rendered through
        // Html.fromHtml.
        eyeTypeTvw.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomTvw.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationTvw.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
        progressDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme, "正在上传图片...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The thread starts here, but its handler only exists once run has prepared the looper.
        // sendWhat drops messages sent before that point.
        looperThread = new LooperThread();
        pictureGrid = (GridView) findViewById(R.id.general_inspection_gridview);
        pictureGrid.setOnItemClickListener(this);

        // App-specific external storage needs no path from the user. The folder is created once,
        // and openCamera and startCrop write into it.
        medicalFolder = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        File folder_medical = new File(medicalFolder);
        if (!folder_medical.exists()) {
            folder_medical.mkdirs();
        }
        //Set up the adapter to upload pictures
        medicalPictures = new ArrayList<MedicalPicturesList>();
        // Placeholder entry at index 0 that acts as the add tile. getView hides its delete button,
        // and onItemClick treats position 0 as the add action.
        MedicalPicturesList medicalPicturesList1 = new MedicalPicturesList();
        medicalPicturesList1.setImagePath("drawable://2131558491");
        medicalPictures.add(medicalPicturesList1);
        // The adapter constructor queues message 1000 on uiHandler. The grid is therefore sized
        // only after pictureAdapter is assigned and the grid has its adapter.
        pictureAdapter = new MedicalPicturesAdapter(this, medicalPictures);
        pictureGrid.setAdapter(pictureAdapter);

        //Reset the stored access credentials
        PrefsManager.getInstance(this).putString("accessKeyID", "");
        PrefsManager.getInstance(this).putString("accessKeySecret", "");
        PrefsManager.getInstance(this).putString("securityToken", "");
    }

    /**
     * Records one finished upload from a bundle that carries the mediaMaps id and the uploaded
     * path. The matching entry is set to "false" so the worker stops counting it as pending.
     * Entries added in this screen are of type "image", so their paths go to filePaths. Example:
     * with two pending images, the first call leaves one at "true" and the worker waits; the
     * second call leaves none, and the worker signals uiHandler.
     */
    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        String id = savedInstanceState.getString("id");
        String filePath = savedInstanceState.getString("medicalUploadFilePath");
        for (Map<String, String> map : mediaMaps) {
            if (map.get("id").equals(id)) {
                // Filetype 5 entries are only marked done and contribute no path.
                if (map.get("filetype").equals("5")) {
                    map.put("value", "false");
                } else {
                    map.put("value", "false");
                    if (map.get("type").equals("eye_left")) {
                        leftEyeImagePaths.add(filePath);
                    } else if (map.get("type").equals("eye_right")) {
                        rightEyeImagePaths.add(filePath);
                    } else if (map.get("type").equals("image")) {
                        filePaths.add(filePath);
                    }
                }
            }
        }
        // Lets the worker recheck whether any image entry is still pending.
        looperThread.sendWhat(SUCCESS_WHAT);
    }

    /**
     * Uses the view fields bound in initListeners, so that hook must have run first. The symptom,
     * eye type and duration rows registered here are later detached or reattached by
     * loadEncountersByDate.
     */
    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        newTimeLayout.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        symptomValueTvw.setOnClickListener(this);
        leftGlassesTvw.setOnClickListener(this);
        rightGlassesTvw.setOnClickListener(this);
        leftEyePositionTvw.setOnClickListener(this);
        rightEyePositionTvw.setOnClickListener(this);
        leftEyeMovementTvw.setOnClickListener(this);
        rightEyeMovementTvw.setOnClickListener(this);
        leftEyelidsTvw.setOnClickListener(this);
        rightEyelidsTvw.setOnClickListener(this);
        stereopsisTvw.setOnClickListener(this);
        colourVisionTvw.setOnClickListener(this);




        // Shows the pull layout only while the app bar is fully collapsed. For a scroll range of
        // 300, an offset of -300 shows it and -299 hides it.
        validationAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (Math.abs(offset) >= validationAppBar.getTotalScrollRange()) {
                    validationPullLayout.setVisibility(View.VISIBLE);
                } else {
                    validationPullLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Binds every view field with findViewById and creates the non-cancelable loading dialog.
     * initViews, initData and setupViews all depend on these fields.
     */
    @Override
    protected void initListeners() {
        eyeTypeTvw = findViewById(R.id.encounters_eye_type_tvw);
        symptomTvw = findViewById(R.id.encounters_symptom_tvw);
        durationTvw = findViewById(R.id.encounters_duration_tvw);
        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitleTvw = findViewById(R.id.header_middle_tvw);
        newTimeLayout = findViewById(R.id.include_new_time_rlt);
        newTimeValueTvw = findViewById(R.id.include_new_time_vaule_tv);
        symptomLayout = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = findViewById(R.id.encounters_duration_rlt);
        symptomValueTvw = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueTvw = findViewById(R.id.encounters_eye_type_value_tvw);
        durationEdit = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitTvw = findViewById(R.id.encounters_duration_unit_tvw);
        eyeTypeMoreIvw = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIvw = findViewById(R.id.encounters_duration_more_ivw);
        finishButton = findViewById(R.id.general_inspection_finish_btn);
        userNameTvw = findViewById(R.id.mw_user_name_tvw);
        userAgeTvw = findViewById(R.id.mw_user_age_tvw);
        schoolTvw = findViewById(R.id.mw_user_school_value_tvw);
        gradeTvw = findViewById(R.id.mw_user_grade_value_tvw);
        classTvw = findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadIvw = findViewById(R.id.mw_no_student_head_ivw);
        userSexIvw = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexIvw = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadIvw = findViewById(R.id.mw_student_head_ivw);
        studentTypeIvw = findViewById(R.id.mw_student_type_ivw);

        noStudentNameTvw = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeTvw = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneTvw = findViewById(R.id.mw_no_student_user_phone_number_tvw);

        validationAppBar = findViewById(R.id.mw_validation_abt);
        validationPullLayout = findViewById(R.id.mw_validation_pull_llt);

        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        leftGlassesTvw = findViewById(R.id.general_inspection_lIsGlasses);
        rightGlassesTvw = findViewById(R.id.general_inspection_rIsGlasses);
        leftPressureEdit = findViewById(R.id.general_inspection_lIntraocularPressure);
        rightPressureEdit = findViewById(R.id.general_inspection_rIntraocularPressure);
        leftEyePositionTvw = findViewById(R.id.general_inspection_lEyePosition);
        rightEyePositionTvw = findViewById(R.id.general_inspection_rEyePosition);
        leftEyeMovementTvw = findViewById(R.id.general_inspection_lEyeMovement);
        rightEyeMovementTvw = findViewById(R.id.general_inspection_rEyeMovement);
        leftEyelidsTvw = findViewById(R.id.general_inspection_lEyelids);
        rightEyelidsTvw = findViewById(R.id.general_inspection_rEyelids);
        remarkEdit = findViewById(R.id.general_inspection_remark_ett);
        stereopsisTvw = findViewById(R.id.general_inspection_stereopsis);
        colourVisionTvw = findViewById(R.id.general_inspection_colour_vision);



    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();

    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper. Messages
     * posted from the worker thread therefore run their view work here on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The worker posts SUCCESS_WHAT once all images are uploaded, or at once when
                // there were none. The progress dialog is closed before the examination is
                // submitted, on the first report of a round only. FAILURE_WHAT has no case here
                // and is ignored.
                case SUCCESS_WHAT:
                    if (!uploadPending) {
                        break;
                    }
                    uploadPending = false;
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    submitExamination();
                    break;
                // Queued by the adapter constructor to size the grid once the adapter is in place.
                case 1000:
                    refreshMediaGrid();
                    break;
            }

        }

    };

    /**
     * Handles the customer cards and the finish button. The button stays disabled until a
     * validation dialog is dismissed, onTaskComplete resets the round, or the submit request
     * reports an error or message.
     */
    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.mw_student_clt:
                // Both customer cards open the same patient detail screen for the customer's
                // encrypt id.
                openPatientDetail(customer.getEncryptId());
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(customer.getEncryptId());
                break;
            case R.id.general_inspection_finish_btn:
                // Disabling the button before validation blocks a second tap from starting a
                // second upload round.
                finishButton.setEnabled(false);
                checkAndSubmit();
                break;
        }
    }

    /**
     * Only the first grant result decides. A grant reopens the source the user chose in
     * showPhotoChooser, and a refusal shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(medicalFolder);
            } else {
                Toast.makeText(this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum(medicalFolder);
            } else {
                Toast.makeText(this, "无法获取存储读写权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //RequestCode 127 opens the camera to shoot result
            case REQUEST_CAPTURE_IMAGE:
                // The camera wrote to photoUri, which is then handed to the system crop.
                if (resultCode==RESULT_OK){
                    // photoUri still points at the camera file here. startCrop replaces it with
                    // the crop target.
                    String sourceImagePath=photoUri.getPath();
                    Uri sourceUri = Uri.fromFile(new File(sourceImagePath));
                    startCrop(sourceUri,medicalFolder);
                }
                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode==RESULT_OK) {
                    // After the crop, photoUri is the crop output. The grid gets a file URI, while
                    // mediaMaps keeps the plain path that uploadFile sends and that previewImages
                    // prefixes.
                    String cropImagePath="file://"+photoUri.getPath();
                    if (mediaSource == 1) {
                        String id = UUID.randomUUID().toString();//Unique ID that identifies the entry in mediaMaps
                        Map<String, String> map = new HashMap<>();
                        map.put("imagePath", photoUri.getPath());
                        map.put("value", "true");
                        map.put("type", "image");
                        map.put("id", id);
                        // Type "image" with filetype 4 makes the worker queue this entry and
                        // routes its uploaded path to filePaths.
                        map.put("filetype", "4");
                        mediaMaps.add(map);
                        MedicalPicturesList medicalPicturesList1 = new MedicalPicturesList();
                        medicalPicturesList1.setImagePath(cropImagePath);
                        medicalPicturesList1.setValue("true");
                        medicalPicturesList1.setId(id);
                        pictureAdapter.items.add(medicalPicturesList1);
                        refreshMediaGrid();
                    }
                }
                break;

            // 188 is the request code that openPictureSelector passes to the gallery.
            case 188:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (mediaSource == 1) {
                    for (LocalMedia media : selectList) {
                        String mImagePath = null;
                        // The path is chosen in this order: the cropped path, then the compressed
                        // path, then the original.
                        if (media.isCut()) {
                            mImagePath = media.getCutPath();
                        } else {
                            if (media.isCompressed()) {
                                mImagePath = media.getCompressPath();
                            } else {
                                mImagePath = media.getPath();
                            }
                        }
                        // An empty path returns from the whole method. Later items, the grid
                        // refresh and the result-code handling below are all skipped.
                        if (TextUtils.isEmpty(mImagePath)) {
                            return;
                        }
                        String id = UUID.randomUUID().toString();//Unique ID that identifies the entry in mediaMaps
                        String medicalPathUriString = "file://" + mImagePath;
                        Map<String, String> map = new HashMap<>(5);
                        map.put("imagePath", mImagePath);
                        map.put("value", "true");
                        map.put("type", "image");
                        map.put("id", id);
                        map.put("filetype", "4");
                        mediaMaps.add(map);
                        MedicalPicturesList medicalPictures = new MedicalPicturesList();
                        medicalPictures.setImagePath(medicalPathUriString);
                        medicalPictures.setValue("true");
                        medicalPictures.setId(id);
                        pictureAdapter.items.add(medicalPictures);
                    }
                    // The grid is refreshed once, after all chosen items have been added.
                    refreshMediaGrid();
                }
                break;

        }

        // Independent of the request code, some result codes from child screens close this screen
        // too: 10001 and 10002 both finish with 10001, and 10010 finishes with 10009.
        switch (resultCode) {
            case 10001:
                finishWithResult(10001);
                break;
            case 10002:
                finishWithResult(10001);
                break;
            case 10010:
                finishWithResult(10009);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.include_header_left_llt:
                goBack();
                break;
            case R.id.include_new_time_rlt:
                // Closes the soft keyboard so it does not cover the date picker.
                hideKeyboard();
                datePicker.show();
                break;
            case R.id.encounters_symptom_rlt:
                // Prefills the dialog with the current symptom text. The confirmed text fills both
                // the label and symptomValue, which checkAndSubmit requires.
                showDictDialogWithValue("symptom", "症状", symptomValueTvw.getText().toString().trim(), true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        symptomValueTvw.setText(inputValue);
                        symptomValue = inputValue;
                    }
                });
                break;
            case R.id.encounters_symptom_value_tvw:
                // Same dialog as the symptom row, so tapping the value text also edits the
                // symptom.
                showDictDialogWithValue("symptom", "症状", symptomValueTvw.getText().toString().trim(), true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        symptomValueTvw.setText(inputValue);
                        symptomValue = inputValue;
                    }
                });
                break;

            case R.id.encounters_eye_type_rlt:
                // Only the dictionary id is kept for submission; the label shows the value text.
                showDictDialog("eye_type", "眼别", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(com.pelnotro.eyeScope.bean.Dicts dict) {
                        eyeTypeValueTvw.setText(dict.getDictValue());
                        eyeTypeId = dict.getDictId();
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                // Only the unit label changes. submitExamination appends this label text to the
                // duration number while the label is visible.
                showDictDialog("date_unite", "持续时间", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(com.pelnotro.eyeScope.bean.Dicts dict) {
                        durationUnitTvw.setText(dict.getDictValue());
                    }
                });
                break;

            //new inspection

            case R.id.general_inspection_lIsGlasses:
                // The left and right glasses rows store dictionary ids, which are sent as
                // lIsGlasses and rIsGlasses.
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        leftGlassesTvw.setText(dict.getDictValue());
                        leftGlassesId = dict.getDictId();
                    }
                });
                break;

            case R.id.general_inspection_rIsGlasses:
                showDictDialog("glasses_weared", "是否戴镜", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        rightGlassesTvw.setText(dict.getDictValue());
                        rightGlassesId = dict.getDictId();
                    }
                });
                break;

            case R.id.general_inspection_lEyePosition:
                // Eye position, eye movement, eyelid, stereopsis and colour vision rows keep only
                // label text. submitExamination reads the labels back when it builds the request.
                showCheckDictDialog("eye_position", "左眼眼位", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        leftEyePositionTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        leftEyePositionTvw.setText(inputValue);
                    }
                });
                break;

            case R.id.general_inspection_rEyePosition:
                showCheckDictDialog("eye_position", "右眼眼位", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        rightEyePositionTvw.setText(dict.getDictValue());
                    }

                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        rightEyePositionTvw.setText(inputValue);
                    }
                });
                break;
            case R.id.general_inspection_lEyeMovement:
                // Eye movement offers one fixed normal item plus free text through
                // showNormalDialog, not the database list.
                showNormalDialog("eye_position", "左眼眼球运动", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        leftEyeMovementTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        leftEyeMovementTvw.setText(inputValue);
                    }
                });
                break;

            case R.id.general_inspection_rEyeMovement:
                showNormalDialog("eye_position", "右眼眼球运动", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        rightEyeMovementTvw.setText(dict.getDictValue());
                    }

                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        rightEyeMovementTvw.setText(inputValue);
                    }
                });
                break;
            case R.id.general_inspection_lEyelids:
                // Both eyelid rows open the same dialog; only the listener decides which label is
                // filled.
                showCheckDictDialog("eyelid", "眼睑", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        leftEyelidsTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        leftEyelidsTvw.setText(inputValue);
                    }
                });
                break;

            case R.id.general_inspection_rEyelids:
                showCheckDictDialog("eyelid", "眼睑", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        rightEyelidsTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        rightEyelidsTvw.setText(inputValue);
                    }
                });
                break;


            case R.id.general_inspection_stereopsis:
                showCheckDictDialog("stereoscopic_vision", "立体视", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        stereopsisTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        stereopsisTvw.setText(inputValue);
                    }
                });
                break;
            case R.id.general_inspection_colour_vision:
                showCheckDictDialog("chromatic_vision", "色觉", true);
                colorDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dict) {
                        colourVisionTvw.setText(dict.getDictValue());
                    }
                });
                colorDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String inputValue) {
                        colourVisionTvw.setText(inputValue);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        looperThread.quit();
        looperThread = null;

    }

    /**
     * Position 0 is the add tile. Any other position opens the preview with the tapped picture
     * selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (0 == position) {
            // Ten entries means nine pictures plus the add tile, which is the limit.
            if (medicalPictures.size() == 10) {
                new AlertDialogBuilder(this).builder()
                        .setMsg("最多上传9张附件")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // Marks the coming camera or gallery result as belonging to this grid.
                mediaSource = 1;
                showPhotoChooser(medicalFolder);

            }
        } else {
            String totalPath = medicalPictures.get(position).getImagePath();
            String selectPath = totalPath.substring(7);
            previewImages(mediaMaps, selectPath);
        }


    }

    private void goBack() {
        // Shared exit path for the back key and the header back button.
        finishWithResult(10009);
    }


    /**
     * Sex "0" selects the male resources and any other value selects female. When isStudent is
     * "1", the student card is shown with the app bar collapsed. Any other non-empty value, or an
     * empty one, shows the non-student card with the app bar expanded. The student fields are
     * filled whenever isStudent is non-empty, even if the student card stays hidden.
     */
    private void bindCustomerInfo() {
        if (customer.getSex().equals("0")) {
            //male
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadIvw.setImageResource(R.mipmap.mw_user_head_male);
            userSexIvw.setImageResource(R.mipmap.sex_male_student);

            noStudentSexIvw.setImageResource(R.mipmap.sex_male);
            noStudentHeadIvw.setImageResource(R.mipmap.mw_user_head_male);

            studentTypeIvw.setImageResource(R.mipmap.mw_student_head_male);

        } else {
            //female
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadIvw.setImageResource(R.mipmap.mw_user_head_woman);
            userSexIvw.setImageResource(R.mipmap.sex_female_student);

            noStudentSexIvw.setImageResource(R.mipmap.sex_female);
            noStudentHeadIvw.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeIvw.setImageResource(R.mipmap.mw_student_head_woman);

        }
        String isStudent = customer.getIsStudent();

        if (!(TextUtils.isEmpty(isStudent))) {
            userNameTvw.setText(customer.getName());
            userAgeTvw.setText(customer.getAge());
            schoolTvw.setText(customer.getSchoolName());
            // Looks up the grade id in the local education_level dictionary. The label then shows
            // defaultIfEmpty applied to the raw grade and this looked-up text.
            String grade = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            gradeTvw.setText(defaultIfEmpty(customer.getGrade(), grade));
            classTvw.setText(customer.getClasses());
            if (isStudent.equals("1")) {
                validationAppBar.setExpanded(false);
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                validationAppBar.setExpanded(true);
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameTvw.setText(customer.getName());
                noStudentAgeTvw.setText(customer.getAge());
                noStudentPhoneTvw.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);

            }
        } else {
            validationAppBar.setExpanded(true);
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameTvw.setText(customer.getName());
            noStudentAgeTvw.setText(customer.getAge());
            noStudentPhoneTvw.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Checks the required fields in the order date, eye type, symptom and duration text, and stops
     * at the first empty one with a dialog whose OK re-enables finish. Only when all are present
     * does it capture the free-text fields and start the upload. submitExamination runs later,
     * from uiHandler. The submit request's empty callback also re-enters here.
     */
    private void checkAndSubmit() {
        // The date label is emptied by a failed encounter lookup, which makes this check fail.
        visitDate = newTimeValueTvw.getText().toString().trim();
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(this).builder()
                    .setMsg("就诊时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
        } else if (TextUtils.isEmpty(eyeTypeId)) {
            new AlertDialogBuilder(this).builder()
                    .setMsg("眼别不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
        } else if (TextUtils.isEmpty(symptomValue)) {
            new AlertDialogBuilder(this).builder()
                    .setMsg("症状不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();
        } else if (TextUtils.isEmpty(durationEdit.getText().toString().trim())) {
            new AlertDialogBuilder(this).builder()
                    .setMsg("持续时间不能为空")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    })
                    .show();

        } else {

            leftIntraocularPressure = leftPressureEdit.getText().toString().trim();
            rightIntraocularPressure = rightPressureEdit.getText().toString().trim();
            remark = remarkEdit.getText().toString().trim();
            submitted = true;
            startUpload();
        }

    }

    /**
     * Opens the examination detail for a result. The two flags travel under the keys isEdit and
     * backReeviouEdit.
     */
    private void openDetail(String encryptId, boolean inclued, boolean isBackReviouEdit) {
        Intent intent = new Intent(GeneralInspectionActivity.this, GeneralInspectionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        bundle.putBoolean("isEdit", inclued);
        bundle.putBoolean("backReeviouEdit", isBackReviouEdit);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    /**
     * Opens the patient detail for a result, identified only by the customer's encrypt id.
     */
    private void openPatientDetail(String encryptId) {
        Intent intent = new Intent(GeneralInspectionActivity.this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * The selection limit is 10 minus the grid count, which includes the add tile. With three
     * pictures the count is 4, so six more may be picked and the total stays at nine.
     */
    private void openAlbum(String folderPath) {
        int size = 10 - pictureAdapter.getCount();
        openPictureSelector(this, size);
    }

    /**
     * The camera writes the full image to photoUri, a file in folderPath named after the current
     * millisecond. The result comes back under REQUEST_CAPTURE_IMAGE.
     */
    private void openCamera(String folderPath) {
        String fileName = buildFileName(".jpg");
        photoUri = Uri.fromFile(new File(folderPath, fileName));
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Grid adapter over the same list object as medicalPictures. Items added to or removed from
     * items are therefore seen by the size check and path lookup in onItemClick.
     */
    private class MedicalPicturesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MedicalPicturesList> items;

        public MedicalPicturesAdapter(Context context, ArrayList<MedicalPicturesList> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            //Message is used to refresh the gridview of medical images
            Message message = new Message();
            message.what = 1000;
            uiHandler.sendMessage(message);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled cell when one is given, so inflating and findViewById run only for
            // new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_medical_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.activity_medical_gridview_item_imageview);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pathTotal = items.get(position).getImagePath();
            // ImageLoader loads both the resource-style path of the add tile and the file URIs of
            // the pictures.
            ImageLoader.getInstance().displayImage(pathTotal, holder.imageView, EyeApplication.imageOptionsMedical);

            // The add tile at position 0 has no delete button.
            if (position == 0) {
                holder.deleteLayout.setVisibility(View.GONE);
            } else {
                holder.deleteLayout.setVisibility(View.VISIBLE);
            }
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialogBuilder(GeneralInspectionActivity.this).builder()
                            .setMsg("确定要删除这张图片?")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // position is the one captured when the cell was bound. The
                                    // entry id is read only when the user confirms.
                                    String deleteId = items.get(position).getId();
                                    try {
                                        // Removes the first mediaMaps entry with the same id, so
                                        // the worker no longer sees it. The grid entry is removed
                                        // by index afterwards, and a failure during the search is
                                        // only logged.
                                        Iterator iterator = mediaMaps.iterator();
                                        while (iterator.hasNext()) {
                                            String id = (String) ((Map) iterator.next()).get("id");
                                            if (id.equals(deleteId)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.getInstance().error(GeneralInspectionActivity.class, "upLoadMedicalPicturesList.iterator():", e);
                                    }
                                    items.remove(position);
                                    refreshMediaGrid();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });
            return convertView;
        }

    }

    /**
     * Static holder so recycled grid cells keep their looked-up child views.
     */
    static final class ViewHolder {
        protected ImageView imageView;
        protected RelativeLayout deleteLayout;
    }

    /**
     * True when any entry of one of the five listed types is still "true". The worker uses it at
     * the start of a round; an empty mediaMaps gives false, so the round reports at once.
     */
    private boolean hasUploadableMedia(ArrayList<Map<String, String>> files) {
        for (Map<String, String> file : files) {
            if ((file.get("type").equals("eye_left") || file.get("type").equals("eye_right") || file.get("type").equals("image") || file.get("type").equals("eye_left_video") || file.get("type").equals("eye_right_video")) && file.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same test without the two video types. The worker uses it after each recorded upload to
     * decide whether uploads are still outstanding.
     */
    private boolean hasUploadableImage(ArrayList<Map<String, String>> files) {
        for (Map<String, String> file : files) {
            if ((file.get("type").equals("eye_left") || file.get("type").equals("eye_right") || file.get("type").equals("image")) && file.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one upload request as message 1 on handler. The bundle carries the folder
     * exam/general under the key updloadFolder, plus the file's path, its filetype and its
     * mediaMaps id, which is the key that onRestoreData matches.
     */
    private synchronized void uploadFile(String imagePath, String fileTpye, String id) {
        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("updloadFolder", "exam/general");
        b.putString("filePath", imagePath);
        b.putString("fileType", fileTpye);
        b.putString("id", id);
        message.setData(b);
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Background thread with its own Looper. Its handler runs the upload decisions off the main
     * thread and reports back through uiHandler.
     */
    private class LooperThread extends Thread {
        private Looper looper;
        private Handler handler;

        /**
         * The thread starts itself as soon as it is constructed.
         */
        private LooperThread() {
            this.start();
        }

        /**
         * Quitting ends Looper.loop in run. looper is cleared, so later sendWhat calls are
         * dropped.
         */
        private void quit() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        public void run() {
            // The looper must be prepared before the handler is created on it. Looper.loop blocks
            // until quit, so nothing after it runs while the thread is serving messages.
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Start of a round. It either queues every pending entry whose filetype is
                        // not 5, or reports straight away when nothing is pending.
                        case 100:
                            if (hasUploadableMedia(mediaMaps)) {
                                // Locks on the anonymous handler while it walks mediaMaps and
                                // queues uploads.
                                synchronized (this) {
                                    for (Map<String, String> file : mediaMaps) {
                                        if (file.get("value").equals("true") && !file.get("filetype").equals("5")) {
                                            uploadFile(file.get("imagePath"), file.get("filetype"), file.get("id"));
                                        }
                                    }
                                }
                            } else {
                                // uploadPending chooses between the submit signal and the failure
                                // signal. With no pictures attached and uploadPending true,
                                // uiHandler submits at once.
                                if (uploadPending) {
                                    Message message1 = new Message();
                                    message1.what = SUCCESS_WHAT;
                                    uiHandler.sendMessage(message1);
                                } else {
                                    Message message1 = new Message();
                                    message1.what = FAILURE_WHAT;
                                    uiHandler.sendMessage(message1);
                                }
                            }
                            break;

                        // Sent after each recorded upload. While any image entry is still "true",
                        // it returns and waits for the next one.
                        case SUCCESS_WHAT:
                            if (hasUploadableImage(mediaMaps)) {
                                return;
                            }

                            if (uploadPending) {
                                Message message1 = new Message();
                                message1.what = SUCCESS_WHAT;
                                uiHandler.sendMessage(message1);
                            } else {
                                Message message1 = new Message();
                                message1.what = FAILURE_WHAT;
                                uiHandler.sendMessage(message1);
                            }
                            break;

                    }
                }
            };
            Looper.loop();
        }

        /**
         * Drops the message while the looper is not yet prepared or after it has been quit.
         */
        private void sendWhat(int what) {
            if (looper != null && handler != null) {
                Message message = new Message();
                message.what = what;
                handler.sendMessage(message);
            }
        }

    }

    /**
     * The order matters: uploadPending is set before the worker receives 100, because the worker
     * reads it when nothing is pending.
     */
    private void startUpload() {
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        uploadPending = true;
        looperThread.sendWhat(100);
    }

    /**
     * Runs on the main thread once the uploads are done. It reads the form into parameters, each
     * through putIfNotEmpty, and posts them to the addGeneralExaminations endpoint.
     */
    private void submitExamination() {
        showLoadingDialog(loadingDialog);
        userId = PrefsManager.getInstance(GeneralInspectionActivity.this).getDoctor().getId();
        HashMap<String, Object> params = new HashMap<>();
        // While the unit label is shown, the duration is sent as number plus unit text with no
        // separator, for example "3" followed by the chosen unit.
        duration = durationEdit.getText().toString().trim();
        if (durationUnitTvw.getVisibility() == View.VISIBLE) {
            duration += durationUnitTvw.getText().toString().trim();
        }
        // encounterEncryptId ties the examination to an existing encounter. It is empty when
        // loadEncountersByDate found none.
        putIfNotEmpty(params, "encounter.encryptId", encounterEncryptId);
        putIfNotEmpty(params, "encounter.customerEncryptId", customer.getEncryptId());
        putIfNotEmpty(params, "encounter.eyeType", eyeTypeId);
        putIfNotEmpty(params, "encounter.symptom", symptomValue);
        putIfNotEmpty(params, "encounter.duration", duration);
        putIfNotEmpty(params, "encounter.userId", userId);
        putIfNotEmpty(params, "encounter.visitDate", visitDate);
        putIfNotEmpty(params, "lIsGlasses", leftGlassesId);
        putIfNotEmpty(params, "rIsGlasses", rightGlassesId);
        putIfNotEmpty(params, "lIntraocularPressure", leftIntraocularPressure);
        putIfNotEmpty(params, "rIntraocularPressure", rightIntraocularPressure);

        // The labels are read at submit time, because the option dialogs only change the labels.
        leftEyePosition = leftEyePositionTvw.getText().toString().trim();
        rightEyePosition = rightEyePositionTvw.getText().toString().trim();
        putIfNotEmpty(params, "lEyePosition", leftEyePosition);
        putIfNotEmpty(params, "rEyePosition", rightEyePosition);

        stereopsisValue = stereopsisTvw.getText().toString().trim();
        colourVisionValue = colourVisionTvw.getText().toString().trim();
        putIfNotEmpty(params, "stereoscopicVision", stereopsisValue);
        putIfNotEmpty(params, "chromaticVision", colourVisionValue);

        leftEyeMovement = leftEyeMovementTvw.getText().toString().trim();
        rightEyeMovement = rightEyeMovementTvw.getText().toString().trim();
        putIfNotEmpty(params, "lEyeMovement", leftEyeMovement);
        putIfNotEmpty(params, "rEyeMovement", rightEyeMovement);

        leftEyelids = leftEyelidsTvw.getText().toString().trim();
        rightEyelids = rightEyelidsTvw.getText().toString().trim();
        putIfNotEmpty(params, "lEyelids", leftEyelids);
        putIfNotEmpty(params, "rEyelids", rightEyelids);
        putIfNotEmpty(params, "screenJobId", screenJobId);

        // Joins the server paths with commas. For a and b the loop builds "a,b," and the substring
        // drops the last comma, giving "a,b".
        if (!filePaths.isEmpty()) {
            String filePathValue = "";
            Iterator<String> iterator = filePaths.iterator();
            while (iterator.hasNext()) {
                filePathValue += iterator.next() + ",";
            }
            putIfNotEmpty(params, "collectFile", filePathValue.substring(0, filePathValue.length() - 1));
        }
        putIfNotEmpty(params, "remark", remark);

        String url = AppConfig.getConfigItem("addGeneralExaminations");
        Logger.getInstance().error(PatientAddActivity.class, "addGeneralExaminations data:" + params);

        new NovateHelper(GeneralInspectionActivity.this).request("post", url, params, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                // returnObject is used as the encryptId that openDetail passes to the detail
                // screen, opened read-only.
                String returnObject = response.get("returnObject");
                openDetail(returnObject, false, false);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

                // After a failure, finish is enabled again and every entry is marked pending, so
                // the next attempt re-uploads all pictures. filePaths is cleared because
                // onRestoreData will append the new paths again.
                finishButton.setEnabled(true);
                filePaths.clear();

                for (Iterator iterator = mediaMaps.iterator(); iterator.hasNext(); ) {
                    Map<String, String> map = (Map<String, String>) iterator.next();
                    map.put("value", "true");
                }
            }

            @Override
            public void onMessage(String message) {
                // A server message is handled like an error: finish is enabled again, filePaths is
                // cleared and all entries are pending again.
                finishButton.setEnabled(true);
                filePaths.clear();

                for (Iterator iterator = mediaMaps.iterator(); iterator.hasNext(); ) {
                    Map<String, String> map = (Map<String, String>) iterator.next();
                    map.put("value", "true");
                }
            }

            @Override
            public void onEmpty() {
                // Restarts from validation. The entries are still marked done, so the worker
                // reports at once and the same filePaths are posted again.
                checkAndSubmit();
            }
        });
    }



    /**
     * Asks for an examination under the given customer and encounter ids. If one exists, it shows
     * a dialog offering to keep adding or to open the existing one.
     */
    private void loadGeneralExamination(final String customerEncryptId, final String encounterEncryptId, AnimatedProgressDialog progressDialog) {
        HashMap<String, Object> params = new HashMap<>();
        String url = AppConfig.getConfigItem("getGeneralExaminations") + customerEncryptId + "/" + encounterEncryptId;
        Logger.getInstance().error(PatientAddActivity.class, "getGeneralExaminations data:" + params);
        new NovateHelper(GeneralInspectionActivity.this).request("get", url, params, progressDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> response) {
                String returnObject = response.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                final GeneralExaminationDetail detail = responseParser.parseGeneralExaminationDetail(returnObject);
                //An examination already exists for this day: offer to open it
                if (detail != null) {
                    String doctorId = detail.getDoctorId();
                    // userId was set by loadEncountersByDate before this call. When another doctor
                    // created the examination, the label switches to the view text; it is not set
                    // back in this screen instance, so later loads keep it.
                    if (!userId.equals(doctorId)) {
                        editLabel = "查看检查";
                    }
                    new AlertDialogBuilder(GeneralInspectionActivity.this).builder()
                            .setMsg("该人员当日已创建过检查")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("继续添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setNegativeButton(editLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail opens in edit mode only while the label still holds its
                            // initial edit text; in both cases backReeviouEdit is true.
                            if (editLabel.equals("修改检查")) {
                                openDetail(detail.getEncryptId(), true, true);
                            } else {
                                openDetail(detail.getEncryptId(), false, true);
                            }

                        }
                    }).show();
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {

            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same lookup with the same ids and dialog.
                loadGeneralExamination(customerEncryptId, encounterEncryptId, progressDialog);
            }
        });


    }


    /**
     * The year range runs from 200 years before the current year up to the current year, with
     * cyclic wheels. showDate writes the initial date to the header at once.
     */
    private void setupDatePicker(Date date) {
        datePicker = new DatePicker(this, DatePicker.PickerType.YEAR_MONTH_DAY);
        Calendar cal = Calendar.getInstance();
        datePicker.setRange(cal.get(Calendar.YEAR) - 200, cal.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        showDate(date);
        datePicker.setOnDateSelectListener(new DatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date) {
                // A future pick is clamped to now: the label shows today and today's encounter is
                // loaded.
                Date now = new Date();
                if (date.after(now)) {
                    showDate(now);
                    loadEncountersByDate(formatDate(now));
                } else {
                    showDate(date);
                    loadEncountersByDate(formatDate(date));
                }
            }
        });
    }


    private void showDate(Date date) {
        // The header label is the only source of visitDate for checkAndSubmit.
        newTimeValueTvw.setText(formatDate(date));
    }

    private void showLoadingDialog(AnimatedProgressDialog loadingDialog) {
        // Shows the loading dialog only when it exists and is not already visible, so chained
        // requests do not show it twice.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Fetches the encounter for the customer on visitDate and adapts the form to the result. The
     * response has a chained follow-up through loadGeneralExamination.
     */
    private void loadEncountersByDate(String visitDate) {
        showLoadingDialog(loadingDialog);
        // userId is refreshed here so loadGeneralExamination can compare it with the examination's
        // doctor.
        userId = PrefsManager.getInstance(GeneralInspectionActivity.this).getDoctor().getId();
        Map<String, Object> params = new HashMap<>();
        params.put("customerEncryptId", customer.getEncryptId());
        params.put("visitDate", visitDate);
        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + params);

        new NovateHelper(GeneralInspectionActivity.this).request("get", url, params, loadingDialog, new NovateHelper.NovateCallback() {


            @Override
            public void onSuccess(Map<String, String> response) {
                String returnObject = response.get("returnObject");
                ResponseParser responseParser = new ResponseParser();
                Encounter encounter = responseParser.parseEncounter(returnObject);
                // An existing encounter fixes eye type, symptom and duration. Their listeners are
                // removed, the arrows and unit are hidden, the duration field is disabled, and the
                // encounter's encrypt id is sent with the examination.
                if (null != encounter) {
                    symptomLayout.setOnClickListener(null);
                    eyeTypeLayout.setOnClickListener(null);
                    durationLayout.setOnClickListener(null);
                    symptomValueTvw.setOnClickListener(null);
                    String eyeType = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                    eyeTypeValueTvw.setText(eyeType);
                    symptomValueTvw.setText(encounter.getSymptom());
                    String encounterDuration = encounter.getDuration();
                    durationEdit.setText(encounterDuration);

                    eyeTypeId = encounter.getEyeType();
                    symptomValue = encounter.getSymptom();
                    duration = encounter.getDuration();
                    encounterEncryptId = encounter.getEncryptId();

                    eyeTypeMoreIvw.setVisibility(View.INVISIBLE);
                    durationMoreIvw.setVisibility(View.INVISIBLE);
                    // Hiding the unit also stops submitExamination from appending it, so the
                    // encounter's duration is sent as it stands in the field.
                    durationUnitTvw.setVisibility(View.INVISIBLE);
                    durationEdit.setEnabled(false);
                    // Chains the check for an examination already made under this encounter,
                    // reusing the same loading dialog.
                    loadGeneralExamination(customer.getEncryptId(), encounterEncryptId, loadingDialog);
                } else {
                    eyeTypeMoreIvw.setVisibility(View.VISIBLE);
                    durationMoreIvw.setVisibility(View.VISIBLE);
                    durationUnitTvw.setVisibility(View.VISIBLE);
                    durationEdit.setEnabled(true);
                    // Without an encounter, the locked rows become editable again, with the same
                    // listeners that initViews registered.
                    symptomValueTvw.setOnClickListener(GeneralInspectionActivity.this);
                    symptomLayout.setOnClickListener(GeneralInspectionActivity.this);
                    eyeTypeLayout.setOnClickListener(GeneralInspectionActivity.this);
                    durationLayout.setOnClickListener(GeneralInspectionActivity.this);
                    String isStudent = customer.getIsStudent();
                    if (!(TextUtils.isEmpty(isStudent))) {
                        // Students get screening defaults: eye type id "3" with its dictionary
                        // text, a fixed symptom text, and duration 0 followed by the current unit
                        // label text.
                        if (isStudent.equals("1")) {
                            eyeTypeId = "3";
                            String eyeTypeValue = EyeApplication.dbAdapter.getDictByDictId(eyeTypeId, "eye_type");
                            eyeTypeValueTvw.setText(eyeTypeValue);
                            symptomValue = "儿童青少年近视力筛查";
                            symptomValueTvw.setText(symptomValue);
                            duration = "0";
                            durationEdit.setText(duration);
                            duration += durationUnitTvw.getText().toString().trim();
                            encounterEncryptId = "";
                        } else {
                            // Non-students, and customers without isStudent, start with empty
                            // fields, which checkAndSubmit will reject until they are filled.
                            eyeTypeValueTvw.setText("");
                            symptomValueTvw.setText("");
                            durationEdit.setText("");
                            eyeTypeId = "";
                            symptomValue = "";
                            duration = "";
                            encounterEncryptId = "";
                        }
                    } else {
                        eyeTypeValueTvw.setText("");
                        symptomValueTvw.setText("");
                        durationEdit.setText("");
                        eyeTypeId = "";
                        symptomValue = "";
                        duration = "";
                        encounterEncryptId = "";
                    }

                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // A failed lookup clears the date label, which makes checkAndSubmit reject the
                // form until a date is picked again.
                newTimeValueTvw.setText("");
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onEmpty() {
                // An empty response repeats the lookup for the same date.
                loadEncountersByDate(visitDate);
            }
        });
    }


    /**
     * Builds an OptionInputDialog with two fixed items under dictKey, ids "1" and "9". The input
     * field is visible when others is true.
     */
    private void showNormalOrOtherDialog(String dictKey, String category, boolean others) {
        ArrayList<Dicts> dicts = new ArrayList<Dicts>();
        Dicts normal = new Dicts();
        normal.setDictId("1");
        normal.setDictKey(dictKey);
        normal.setDictValue("正常");
        dicts.add(normal);
        Dicts other = new Dicts();
        other.setDictId("9");
        other.setDictKey(dictKey);
        other.setDictValue("其他");
        dicts.add(other);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(category);
        dictDialog.setInputVisible(others);
        dictDialog.setItems(dicts);
        dictDialog.show();
    }

    /**
     * Builds an AnteriorOptionInputDialog with one fixed item, id "1", under dictKey. It is stored
     * in colorDictDialog for the caller's listeners.
     */
    private void showNormalDialog(String dictKey, String category, boolean others) {
        ArrayList<Dicts> dicts = new ArrayList<Dicts>();
        Dicts normal = new Dicts();
        normal.setDictId("1");
        normal.setDictKey(dictKey);
        normal.setDictValue("正常");
        dicts.add(normal);
        colorDictDialog = new AnteriorOptionInputDialog(this).builder();
        colorDictDialog.setTitle(category);
        colorDictDialog.setInputVisible(others);
        colorDictDialog.setItems(dicts);
        colorDictDialog.show();
    }

    /**
     * Loads the items for dictKey from the local dictionary database into a new
     * AnteriorOptionInputDialog.
     */
    private void showCheckDictDialog(String dictKey, String category, boolean others) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        colorDictDialog = new AnteriorOptionInputDialog(this).builder();
        colorDictDialog.setTitle(category);
        colorDictDialog.setInputVisible(others);
        colorDictDialog.setItems(dicts);
        colorDictDialog.show();
    }


    /**
     * Like showDictDialog, but prefills the free-text input with preValue so the current symptom
     * can be edited.
     */
    private void showDictDialogWithValue(String dictKey, String category, String preValue, boolean others) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(category);
        dictDialog.setInputVisible(others);
        dictDialog.setInputText(preValue);
        dictDialog.setItems(dicts);
        dictDialog.show();
    }

    /**
     * Loads the items for dictKey from the local dictionary database into a new OptionInputDialog
     * held in dictDialog.
     */
    private void showDictDialog(String dictKey, String category, boolean others) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(category);
        dictDialog.setInputVisible(others);
        dictDialog.setItems(dicts);
        dictDialog.show();
    }

    /**
     * Opens the PictureSelector gallery for images only, with multiple selection up to size and
     * cropping enabled. Results return under request code 188.
     */
    private void openPictureSelector(Activity activity, int size) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_pelnotro_style)
                .maxSelectNum(size)// 最大图片选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(2)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .previewImage(false)// 是否可预览图片 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)  // 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .previewEggs(true) // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .forResult(188);
    }


    /**
     * Sets the grid height to the sum of one measured cell per row, stepping by 4, so it assumes
     * four columns. With 6 entries, cells 0 and 4 are measured, which gives two rows.
     */
    private void setGridHeight(GridView gv) {
        ListAdapter adapter = gv.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0; // Initial height
        for (int i = 0; i < adapter.getCount(); i += 4) {
            View listItem = adapter.getView(i, null, gv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); // Statistical height
        }
        ViewGroup.LayoutParams params = gv.getLayoutParams();
        params.height = totalHeight;
        gv.setLayoutParams(params);
    }
    /**
     * Resizes before notifying the adapter. Both steps read the adapter's current count, so the
     * list must already hold the change.
     */
    private void refreshMediaGrid() {
        setGridHeight(pictureGrid);
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the file URIs of all mediaMaps entries to AlbumItemAtyForJs, with the tapped one as
     * selectPath. An empty mediaMaps opens nothing.
     */
    private void previewImages(ArrayList<Map<String, String>> files, String path) {
        if (files.isEmpty()) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (Map<String, String> file : files) {
            paths.add("file://" + file.get("imagePath"));
        }
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", paths);
        bundle.putString("selectPath", "file://" + path);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Uses the system crop intent. With return-data false and EXTRA_OUTPUT set, the crop writes to
     * a new timestamped file in path, and photoUri is replaced so REQUEST_CROP_IMAGE reads that
     * file.
     */
    private void startCrop(Uri sourceUri, String path) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3); //X scaling
        intent.putExtra("aspectY", 4); //Y scaling
        intent.putExtra("outputX", 900); //X size
        intent.putExtra("outputY", 1200); //Y length
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        String fileName = buildFileName(".jpg");
        photoUri = Uri.fromFile(new File(path, fileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Offers two sheet items: the camera checks CAMERA and the album checks
     * WRITE_EXTERNAL_STORAGE. When a permission is missing, onRequestPermissionsResult opens the
     * chosen source after a grant.
     */
    private void showPhotoChooser(String folderPath) {
        new ActionSheetDialog(this).builder().setTitle("选择图片").setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(GeneralInspectionActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GeneralInspectionActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    openCamera(folderPath);
                }
            }
        }).addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(GeneralInspectionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GeneralInspectionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                } else {
                    openAlbum(folderPath);
                }
            }
        }).show();
    }

    /**
     * Returns the text after the last dot, such as "jpg" for "a/b.jpg". Without a dot, lastIndexOf
     * gives -1, so the whole path is returned.
     */
    private static String extensionOf(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * Names a file after the current millisecond, adding a leading dot when missing: "jpg" becomes
     * ".jpg". Two calls within the same millisecond give the same name.
     */
    private String buildFileName(String extension) {
        long timeInMillis = System.currentTimeMillis();
        if (!extension.startsWith(".")) {
            extension = "." + extension;
        }
        String fileName = timeInMillis + extension;
        return fileName;
    }


}
