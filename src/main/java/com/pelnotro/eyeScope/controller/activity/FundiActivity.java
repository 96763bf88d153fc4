/*
 * Fundus-exam entry screen. It takes a patient, per-eye image paths and optional per-eye videos
 * from the launching intent, lets the user record findings for each eye through dictionary
 * dialogs, and posts everything as one form. Every passed-in or picked file becomes a map in
 * mediaItems whose "value" flag stays "true" until its upload result arrives. Tapping finish runs
 * checkAndSubmit; startUpload then wakes a private worker thread, which hands each pending file to
 * queueUpload, and each result returns through onRestoreData, which marks that file done and asks
 * the worker whether anything is left. When nothing is pending the worker tells uiHandler, which
 * calls submitFundi; server failures reset every flag and URL list, so the next attempt uploads
 * all files again. Choosing a visit date reloads any visit already recorded that day and, if one
 * exists, locks its eye type, symptom and duration.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Customer;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.Encounter;
import com.pelnotro.eyeScope.bean.MedicalPicturesList;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.FileSize;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.NetworkUtils;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.UploadProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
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
 * 眼底
 */

public class FundiActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitleView;
    private LinearLayout headerRightLayout;
    private LinearLayout headerLeftLayout;

    private RelativeLayout newTimeLayout;
    private TextView newTimeValueView;

    private RelativeLayout eyeTypeLayout;
    private TextView eyeTypeView;

    private RelativeLayout symptomLayout;
    private TextView symptomView;

    private RelativeLayout durationLayout;
    private EditText durationEdit;
    private TextView durationUnitView;

    private ImageView eyeTypeMoreIcon;
    private ImageView durationMoreIcon;

    private RadioGroup leftMydriasisGroup;
    private RadioButton leftMydriasisYes;
    private RadioButton leftMydriasisNo;
    private RadioGroup rightMydriasisGroup;
    private RadioButton rightMydriasisYes;
    private RadioButton rightMydriasisNo;

    private TextView leftRetinaView;
    private TextView rightRetinaView;

    private EditText leftCdEdit;
    private EditText rightCdEdit;

    private TextView leftOpticDiscView;
    private TextView rightOpticDiscView;

    private TextView leftVitreousView;
    private TextView rightVitreousView;

    private TextView leftDiopterView;
    private TextView rightDiopterView;

    private EditText leftAvEdit;
    private EditText rightAvEdit;

    private TextView leftRetinaVasaView;
    private TextView rightRetinaVasaView;

    private TextView leftMacularView;
    private TextView rightMacularView;

    private TextView leftPeripheralView;
    private TextView rightPeripheralView;

    private EditText remarkEdit;

    private Button finishButton;

    private com.bigkoo.pickerview.TimePickerView datePicker;
    /**
     * Year-month-day with dashes. The same text is shown in the date view, sent as the query date
     * to getEncountersByDate and read back by checkAndSubmit as the visit date, so all three stay
     * in one format.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each show helper builds a fresh dialog and overwrites these fields, so the click handlers
     * attach their listeners right after the show call, while the field still points at the dialog
     * just shown.
     */
    private OptionInputDialog dictDialog;
    private AnteriorOptionInputDialog multiDictDialog;

    private LinearLayout videoLayout;

    private TextView userNameView;
    private TextView userAgeView;
    private TextView schoolView;
    private TextView gradeView;
    private TextView classView;
    private ImageView noStudentHeadView;
    private ImageView userSexView;
    private ImageView noStudentSexView;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    private ImageView studentHeadView;
    private ImageView studentTypeView;
    private TextView noStudentNameView;
    private TextView noStudentAgeView;
    private TextView noStudentPhoneView;

    private TextView symptomLabel;             //症状
    private TextView eyeTypeLabel;             //眼别
    private TextView durationLabel;

    /**
     * Captured from the date view by checkAndSubmit and sent as encounter.visitDate by
     * submitFundi.
     */
    String visitDate;
    /**
     * Holds the dictionary id of the chosen eye type, not the shown text. It is set by the
     * eye-type dialog or by loadEncounter, and checkAndSubmit refuses to continue while it is null
     * or empty.
     */
    private String eyeType;
    /**
     * Free text, set from the symptom dialog's input, from a loaded visit, or preset for students
     * by loadEncounter.
     */
    private String symptom;
    /**
     * loadEncounter also writes this, but submitFundi rebuilds it from the duration edit and unit
     * label before sending, so only the rebuilt value reaches the server.
     */
    private String duration;
    private String screenJobId;
    /**
     * Set by loadEncounter to the id of a visit already recorded on the chosen date, or to "" when
     * there is none; submitFundi sends it as encounter.encryptId so the findings attach to that
     * visit.
     */
    private String encounterEncryptId;
    private String currentDoctorId;
    /**
     * Read from the "customer" extra; bindCustomer, loadEncounter and submitFundi all dereference
     * it, so the screen cannot work without that extra.
     */
    private Customer customer;
    private Bundle extras;

    /**
     * Left-eye findings are copied from the views in checkAndSubmit and read back in
     * submitFundi. Vitreous and diopter values hold the dictionary id ("1" or "2"), not the shown
     * text.
     */
    String leftRetinaValue;
    String leftCdValue;
    String leftOpticDiscValue;
    String leftVitreousValue;
    String leftDiopterValue;
    String leftAvValue;
    String leftRetinaVasaValue;
    String leftMacularValue;
    String leftPeripheralValue;
    /**
     * May be null. When set, initData gives it its own upload entry with filetype "5" and
     * buildImageSection places a cover tile for it in the left grid.
     */
    private String leftVideoPath;

    String rightRetinaValue;
    String rightCdValue;
    String rightOpticDiscValue;
    String rightVitreousValue;
    String rightDiopterValue;
    String rightAvValue;
    String rightRetinaVasaValue;
    String rightMacularValue;
    String rightPeripheralValue;
    private String rightVideoPath;
    String remarkValue;

    private int position;
    /**
     * From the "eyeScopeType" extra. 1 forces the video box on and requires eye media; 2 makes the
     * media rule depend on the box; any other value skips the media check in checkAndSubmit.
     */
    private int scopeType;

    /**
     * Backs the general image grid, built in non-select mode. leftAdapter and rightAdapter below
     * are created by buildImageSection for the two eye grids.
     */
    private ImageGridAdapter imageAdapter;

    private ImageGridAdapter leftAdapter;
    private ImageGridAdapter rightAdapter;

    private GridView leftGridView;
    private GridView rightGridView;

    private GridView fundiGridView;

    /**
     * "1" for yes and "0" for no, written by the radio-group listeners; stays "" until the user
     * picks one.
     */
    private String leftMydriasis = "";
    private String rightMydriasis = "";

    /**
     * Backing list of the general grid; it starts with only the add tile and grows as
     * onActivityResult appends picked files.
     */
    private ArrayList<MedicalPicturesList> defaultPictures;
    /**
     * Folder under the app's external files directory, created in initData; camera captures and
     * crop results are written here.
     */
    private String medicalDir;
    private String copyTargetPath;
    private LinearLayout videoSectionLayout;

    /**
     * One retriever serves both eyes; buildImageSection points it at each video in turn to pull a
     * cover frame.
     */
    private MediaMetadataRetriever videoRetriever = new MediaMetadataRetriever();

    /**
     * Shown by startUpload and closed either by uiHandler when all files are done or by
     * onTaskComplete.
     */
    private UploadProgressDialog uploadDialog;
    private AnimatedProgressDialog loadingDialog;
    private UploadThread uploadThread;
    private TextView videoSizeView;
    private CheckBox videoCheckBox;
    private LinearLayout pullLayout;
    private AppBarLayout appBarLayout;

    ArrayList<Map<String, String>> mediaItems = new ArrayList<Map<String, String>>();

    /**
     * initData replaces both lists with the intent's lists whenever extras are present, so these
     * empty defaults apply only to a launch without extras.
     */
    private ArrayList<String> leftPaths = new ArrayList<>();
    private ArrayList<String> rightPaths = new ArrayList<>();

    /**
     * Filled by onRestoreData with uploaded paths, joined by submitFundi and cleared after every
     * failed submit so a retry collects them afresh.
     */
    private ArrayList<String> leftImageUrls = new ArrayList<String>();
    private ArrayList<String> rightImageUrls = new ArrayList<String>();
    private ArrayList<String> imageUrls = new ArrayList<String>();

    private ArrayList<String> leftVideoUrls = new ArrayList<String>();
    private ArrayList<String> rightVideoUrls = new ArrayList<String>();

    /**
     * Permission request codes; onRequestPermissionsResult maps them back to the camera or the
     * album.
     */
    private int cameraRequestCode = 100;
    private int storageRequestCode = 101;

    /**
     * These two codes travel both ways: the main thread posts uploadDoneMsg to the worker after
     * each file, and the worker posts either code to uiHandler when nothing is left. The worker
     * also takes 100 as "start a round".
     */
    private final int uploadDoneMsg = 101;
    private final int uploadErrorMsg = 102;

    /**
     * 1 for the general grid, 2 for the left grid, 3 for the right grid. Set when the add tile is
     * tapped and read when the picker, camera or crop result arrives, so a result always lands in
     * the grid tapped last.
     */
    private int pickTarget;

    private final int pickerRequest = 100006;
    private static final int requestPick = 126;
    /**
     * Result of the camera capture; it leads to a crop rather than adding the photo straight away.
     */
    private static final int requestCamera = 127;
    /**
     * Result of the crop step; only then is a camera photo added to a grid and to mediaItems.
     */
    private static final int requestCrop = 128;
    private final int cropRequest = 10003;

    /**
     * openCamera points it at the capture file and cropImage then replaces it with the crop output
     * file, so the requestCrop branch adds the cropped image rather than the raw capture.
     */
    private Uri cameraUri;
    /**
     * Set by startUpload. The worker uses it to tell "nothing left because uploads finished" from
     * "nothing was ever queued". uiHandler clears it when it takes the first done message.
     */
    private boolean uploadStarted = false;
    private AlertDialogBuilder uploadFailDialog;
    /**
     * Two decimals for the video size label, for example 3.75.
     */
    private DecimalFormat sizeFormat = new DecimalFormat("0.00");
    private boolean submittingFlag = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Every queued file has been uploaded, so close the progress dialog and send the
                // form. Only the first report of a round sends it. uploadErrorMsg (102) has no
                // case and falls to default.
                case uploadDoneMsg:
                    if (!uploadStarted) {
                        break;
                    }
                    uploadStarted = false;
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    submitFundi();
                    break;
                // Posted by every ImageGridAdapter constructor. Going through the queue delays the
                // refresh until initData has returned, because the two eye grids are built before
                // imageAdapter and fundiGridView's adapter exist.
                case 1000:
                    refreshImageGrid();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fundi;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    protected void initData() {
        // The right side of the header is hidden but keeps its space, since INVISIBLE rather than
        // GONE is used.
        headerRightLayout.setVisibility(View.INVISIBLE);
        headerTitleView.setText(getString(R.string.fundi_tvw_title));
        extras = getIntent().getExtras();
        if (extras != null) {
            customer = extras.getParcelable("customer");
            leftPaths = extras.getStringArrayList("selectPathsLeft");
            rightPaths = extras.getStringArrayList("selectPathsRight");
            position = extras.getInt("int");
            leftVideoPath = extras.getString("videoPathLeft");
            rightVideoPath = extras.getString("videoPathRight");
            scopeType = extras.getInt("eyeScopeType");
            screenJobId = extras.getString("screenJobId");
        }

        initDatePicker(new Date());

        eyeTypeLabel.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomLabel.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationLabel.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));

        // Both checks only ever set the box; initListeners has already checked it, so neither of
        // these lines turns video upload off.
        if (NetworkUtils.getNetworkType(this.getApplicationContext()) == 1) {
            videoCheckBox.setChecked(true);
        }

        if (scopeType == 1) {
            videoCheckBox.setChecked(true);
        }

        // Sums the sizes of whichever videos were passed in and shows them next to the box.
        updateVideoSize();

        // The worker thread starts in its own constructor, so it is already running long before
        // the finish button can be tapped.
        uploadThread = new UploadThread();
        fundiGridView = findViewById(R.id.fundi_gridview);
        videoSectionLayout = findViewById(R.id.activity_medical_new_otherinfo);
        medicalDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        File typeFile = new File(medicalDir);
        if (!typeFile.exists()) {
            typeFile.mkdirs();
        }
        // The right section is added first, so it appears above the left one and its entries lead
        // mediaItems; uploads are queued in that order: right video, right images, left video,
        // left images.
        videoSectionLayout.addView(buildImageSection("右眼", rightPaths));
        // The video entry's id is a fresh UUID, the same key onRestoreData later matches to mark
        // this file as uploaded.
        if (!TextUtils.isEmpty(rightVideoPath)) {
            Map<String, String> rightVideoMap = new HashMap<>();
            rightVideoMap.put("imagePath", rightVideoPath);
            rightVideoMap.put("value", "true");
            rightVideoMap.put("type", "eye_right_video");
            rightVideoMap.put("id", UUID.randomUUID().toString());
            rightVideoMap.put("filetype", "5");
            mediaItems.add(rightVideoMap);
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (String rightImagePath : rightPaths) {
            Map<String, String> rightMap = new HashMap<>();
            rightMap.put("imagePath", rightImagePath);
            rightMap.put("value", "true");
            rightMap.put("type", "eye_right");
            rightMap.put("id", UUID.randomUUID().toString());
            rightMap.put("filetype", "4");
            mediaItems.add(rightMap);
        }

        // Same steps as the right side, but with eye_left types; buildImageSection keys on the
        // exact title text to decide which side's fields it fills.
        videoSectionLayout.addView(buildImageSection("左眼", leftPaths));
        if (!TextUtils.isEmpty(leftVideoPath)) {
            Map<String, String> leftVideoMap = new HashMap<>();
            leftVideoMap.put("imagePath", leftVideoPath);
            leftVideoMap.put("value", "true");
            leftVideoMap.put("type", "eye_left_video");
            leftVideoMap.put("id", UUID.randomUUID().toString());
            leftVideoMap.put("filetype", "5");
            mediaItems.add(leftVideoMap);
            videoLayout.setVisibility(View.VISIBLE);
        }
        for (String leftImagePath : leftPaths) {
            Map<String, String> leftMap = new HashMap<>();
            leftMap.put("imagePath", leftImagePath);
            leftMap.put("value", "true");
            leftMap.put("type", "eye_left");
            leftMap.put("id", UUID.randomUUID().toString());
            leftMap.put("filetype", "4");
            mediaItems.add(leftMap);
        }

        // The first entry of every grid is the add tile, loaded from a packaged drawable; the
        // adapters treat position 0 as that tile, never as a picture.
        defaultPictures = new ArrayList<>();
        MedicalPicturesList listItemDefault = new MedicalPicturesList();
        listItemDefault.setImagePath("drawable://2131558491");
        defaultPictures.add(listItemDefault);
        // Non-select mode with no title: tapping a picture opens the album viewer and the add tile
        // sets pickTarget to 1.
        imageAdapter = new ImageGridAdapter(this, defaultPictures, false, null);

        fundiGridView.setAdapter(imageAdapter);

        // Blanks the three stored access-key entries every time this screen opens.
        PrefsManager.getInstance(this).putString("accessKeyID", "");
        PrefsManager.getInstance(this).putString("accessKeySecret", "");
        PrefsManager.getInstance(this).putString("securityToken", "");

    }

    /**
     * Runs after the customer has been read from the extras: fills the patient card, then loads
     * any visit already recorded for today, which may lock the eye type, symptom and duration
     * fields.
     */
    @Override
    protected void setupViews() {
        bindCustomer();
        loadEncounter(formatDate(new Date()));
    }

    @Override
    protected void initViews() {
        headerLeftLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The pull bar shows only when the app bar is fully collapsed. With a scroll range
                // of 300, an offset of -300 shows it and -299 hides it.
                if (Math.abs(verticalOffset) >= FundiActivity.this.appBarLayout.getTotalScrollRange()) {
                    pullLayout.setVisibility(View.VISIBLE);
                } else {
                    pullLayout.setVisibility(View.GONE);
                }
            }
        });

        leftMydriasisGroup.setOnClickListener(this);
        // Radio choices are stored as "1" or "0"; nothing resets them, so the last choice stays
        // until changed.
        leftMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == leftMydriasisYes.getId()) {
                    leftMydriasis = "1";
                } else if (checkedId == leftMydriasisNo.getId()) {
                    leftMydriasis = "0";
                }
            }
        });
        rightMydriasisGroup.setOnClickListener(this);
        rightMydriasisGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rightMydriasisYes.getId()) {
                    rightMydriasis = "1";
                } else if (checkedId == rightMydriasisNo.getId()) {
                    rightMydriasis = "0";
                }
            }
        });

        // The eye type, symptom and duration listeners set here are removed by loadEncounter when
        // the chosen date already has a visit, and put back when it has none.
        newTimeLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        symptomView.setOnClickListener(this);

        rightRetinaView.setOnClickListener(this);
        leftRetinaView.setOnClickListener(this);

        leftOpticDiscView.setOnClickListener(this);
        rightOpticDiscView.setOnClickListener(this);

        leftVitreousView.setOnClickListener(this);
        rightVitreousView.setOnClickListener(this);

        leftDiopterView.setOnClickListener(this);
        rightDiopterView.setOnClickListener(this);

        leftRetinaVasaView.setOnClickListener(this);
        rightRetinaVasaView.setOnClickListener(this);

        leftMacularView.setOnClickListener(this);
        rightMacularView.setOnClickListener(this);

        leftPeripheralView.setOnClickListener(this);
        rightPeripheralView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        eyeTypeLabel = findViewById(R.id.encounters_eye_type_tvw);
        symptomLabel = findViewById(R.id.encounters_symptom_tvw);
        durationLabel = findViewById(R.id.encounters_duration_tvw);

        headerLeftLayout = findViewById(R.id.include_header_left_llt);
        headerRightLayout = findViewById(R.id.include_header_right_llt);
        headerTitleView = findViewById(R.id.header_middle_tvw);

        newTimeLayout = findViewById(R.id.include_new_time_rlt);
        newTimeValueView = findViewById(R.id.include_new_time_vaule_tv);

        symptomLayout = findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = findViewById(R.id.encounters_duration_rlt);

        symptomView = findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeView = findViewById(R.id.encounters_eye_type_value_tvw);
        durationEdit = findViewById(R.id.encounters_duration_value_tvw);
        durationUnitView = findViewById(R.id.encounters_duration_unit_tvw);
        eyeTypeMoreIcon = findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIcon = findViewById(R.id.encounters_duration_more_ivw);

        leftMydriasisGroup = findViewById(R.id.fundi_lMydriasis);
        leftMydriasisYes = findViewById(R.id.fundi_lMydriasis_yes);
        leftMydriasisNo = findViewById(R.id.fundi_lMydriasis_no);

        rightMydriasisGroup = findViewById(R.id.fundi_rMydriasis);
        rightMydriasisYes = findViewById(R.id.fundi_rMydriasis_yes);
        rightMydriasisNo = findViewById(R.id.fundi_rMydriasis_no);

        leftRetinaView = findViewById(R.id.fundi_lRetina);
        rightRetinaView = findViewById(R.id.fundi_rRetina);

        leftCdEdit = findViewById(R.id.fundi_lCd);
        rightCdEdit = findViewById(R.id.fundi_rCd);

        leftOpticDiscView = findViewById(R.id.fundi_lOpticDisc);
        rightOpticDiscView = findViewById(R.id.fundi_rOpticDisc);

        leftVitreousView = findViewById(R.id.fundi_lVitreousHemorrhage);
        rightVitreousView = findViewById(R.id.fundi_rVitreousHemorrhage);

        leftDiopterView = findViewById(R.id.fundi_lDiopterOpacification);
        rightDiopterView = findViewById(R.id.fundi_rDiopterOpacification);

        leftAvEdit = findViewById(R.id.fundi_lAv);
        rightAvEdit = findViewById(R.id.fundi_rAv);

        leftRetinaVasaView = findViewById(R.id.fundi_lRetinaVasa);
        rightRetinaVasaView = findViewById(R.id.fundi_rRetinaVasa);

        leftMacularView = findViewById(R.id.fundi_lMacularArea);
        rightMacularView = findViewById(R.id.fundi_rMacularArea);

        leftPeripheralView = findViewById(R.id.fundi_lPeripheralRetina);
        rightPeripheralView = findViewById(R.id.fundi_rPeripheralRetina);

        remarkEdit = findViewById(R.id.fundi_remark_ett);
        finishButton = findViewById(R.id.fundi_finish_btn);

        userNameView = findViewById(R.id.mw_user_name_tvw);
        userAgeView = findViewById(R.id.mw_user_age_tvw);
        schoolView = findViewById(R.id.mw_user_school_value_tvw);
        gradeView = findViewById(R.id.mw_user_grade_value_tvw);
        classView = findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadView = findViewById(R.id.mw_no_student_head_ivw);
        userSexView = findViewById(R.id.mw_user_sex_ivw);
        noStudentSexView = findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = findViewById(R.id.mw_student_clt);
        noStudentLayout = findViewById(R.id.mw_no_student_clt);
        studentHeadView = findViewById(R.id.mw_student_head_ivw);
        studentTypeView = findViewById(R.id.mw_student_type_ivw);
        noStudentNameView = findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeView = findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneView = findViewById(R.id.mw_no_student_user_phone_number_tvw);
        appBarLayout = findViewById(R.id.mw_validation_abt);
        pullLayout = findViewById(R.id.mw_validation_pull_llt);

        // Cannot be dismissed by the user; it is shown while loadEncounter and submitFundi run and
        // is also passed to NovateHelper with each request.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        videoLayout = findViewById(R.id.activity_medical_new_ll6);
        videoCheckBox = findViewById(R.id.activity_medical_new_wifi_cbx);
        videoSizeView = findViewById(R.id.activity_medical_new_wifi_tvw);
        // Video upload starts switched on; initData's network and scope checks can only keep it
        // on.
        videoCheckBox.setChecked(true);

        // Also non-cancelable, so the user cannot leave the upload progress while files are being
        // sent.
        uploadDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme, "正在上传图片...");
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.fundi_finish_btn:
                // The button is disabled before validation so a second tap cannot start another
                // round. Each validation alert's button, each failed submit and onTaskComplete
                // re-enable it; a successful submit leaves it disabled.
                finishButton.setEnabled(false);
                checkAndSubmit();
                break;
            case R.id.mw_student_clt:
                // Both the student and the plain card open the same patient detail screen for this
                // customer's encrypted id.
                openPatientDetail(this.customer.getEncryptId());
                break;
            case R.id.mw_no_student_clt:
                openPatientDetail(this.customer.getEncryptId());
                break;
            default:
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
            case R.id.include_new_time_rlt:
                hideKeyboard();
                datePicker.show();
                break;
            case R.id.encounters_eye_type_rlt:
                // Eye-type dictionary without free input. A pick stores the dictionary id in
                // eyeType and shows its text; checkAndSubmit later needs that id.
                showDictDialog("eye_type", "眼别", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        eyeTypeView.setText(item.getDictValue());
                        eyeType = item.getDictId();
                    }
                });
                break;
            case R.id.encounters_symptom_rlt:
                // Prefills the input with the current symptom text so the user edits rather than
                // retypes it; only the input-confirm listener is attached here.
                showDictDialogWithValue("symptom", "症状", symptomView.getText().toString().trim(), true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomView.setText(value);
                        symptom = value;
                    }
                });
                break;
            case R.id.encounters_duration_rlt:
                // The pick only changes the unit label; the number still comes from durationEdit,
                // and submitFundi joins the two.
                showDictDialog("date_unite", "持续时间", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        durationUnitView.setText(item.getDictValue());
                    }
                });
                break;
            // Tapping the symptom text itself behaves like tapping its row.
            case R.id.encounters_symptom_value_tvw:
                showDictDialogWithValue("symptom", "症状", symptomView.getText().toString().trim(), true);
                dictDialog.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        symptomView.setText(value);
                        symptom = value;
                    }
                });
                break;
            // Multi-select fields keep only the view text. checkAndSubmit reads the text back,
            // so no separate value is stored.
            case R.id.fundi_rRetina:
                showMultiDict("retina", "视网膜-右眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightRetinaView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rightRetinaView.setText(value);
                    }
                });
                break;
            case R.id.fundi_lRetina:
                showMultiDict("retina", "视网膜-左眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftRetinaView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        leftRetinaView.setText(value);
                    }
                });
                break;
            case R.id.fundi_lOpticDisc:
                showMultiDict("optic_disc", "视盘-左眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftOpticDiscView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        leftOpticDiscView.setText(value);
                    }
                });
                break;
            case R.id.fundi_rOpticDisc:
                showMultiDict("optic_disc", "视盘-右眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightOpticDiscView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rightOpticDiscView.setText(value);
                    }
                });
                break;
            case R.id.fundi_lVitreousHemorrhage:
                // Yes/no choice built in code rather than from the dictionary; the listener keeps
                // the shown text and the chosen id apart.
                showYesNoDialog("", "玻璃体积血-左眼", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftVitreousView.setText(item.getDictValue());
                        leftVitreousValue = item.getDictId();
                    }
                });
                break;
            case R.id.fundi_rVitreousHemorrhage:
                showYesNoDialog("", "玻璃体积血-右眼", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightVitreousView.setText(item.getDictValue());
                        rightVitreousValue = item.getDictId();
                    }
                });
                break;
            case R.id.fundi_lDiopterOpacification:
                showYesNoDialog("", "屈光间质浑浊-左眼", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftDiopterView.setText(item.getDictValue());
                        leftDiopterValue = item.getDictId();
                    }
                });
                break;
            case R.id.fundi_rDiopterOpacification:
                showYesNoDialog("", "屈光间质浑浊-右眼", false);
                dictDialog.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightDiopterView.setText(item.getDictValue());
                        rightDiopterValue = item.getDictId();
                    }
                });
                break;
            case R.id.fundi_lRetinaVasa:
                showMultiDict("retina_vasa", "视网膜血管-左眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftRetinaVasaView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        leftRetinaVasaView.setText(value);
                    }
                });
                break;
            case R.id.fundi_rRetinaVasa:
                showMultiDict("retina_vasa", "视网膜血管-右眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightRetinaVasaView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rightRetinaVasaView.setText(value);
                    }
                });
                break;
            case R.id.fundi_lMacularArea:
                showMultiDict("macular_area", "黄斑区-左眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftMacularView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        leftMacularView.setText(value);
                    }
                });
                break;
            case R.id.fundi_rMacularArea:
                showMultiDict("macular_area", "黄斑区-右眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightMacularView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rightMacularView.setText(value);
                    }
                });
                break;
            case R.id.fundi_lPeripheralRetina:
                showMultiDict("PR", "周边视网膜-左眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        leftPeripheralView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        leftPeripheralView.setText(value);
                    }
                });
                break;
            case R.id.fundi_rPeripheralRetina:
                showMultiDict("PR", "周边视网膜-右眼", true);
                multiDictDialog.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts item) {
                        rightPeripheralView.setText(item.getDictValue());
                    }
                });
                multiDictDialog.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        rightPeripheralView.setText(value);
                    }
                });
                break;
            // Header back arrow, same as the system back key.
            case R.id.include_header_left_llt:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadThread.quitLooper();
        uploadThread = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == cameraRequestCode) {
            // Assumes one result for the single permission requested. An empty grantResults array
            // counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(medicalDir);
            } else {
                Toast.makeText(this, "无法获取相机权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum(medicalDir);
            } else {
                Toast.makeText(this, "无法获取存储读写权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The picker limit is 10 minus the target grid's item count, which includes the add tile and,
     * in an eye grid, the video tile. The general grid with the add tile and 4 photos allows 10 -
     * 5 = 5; an eye grid with add tile, video and 2 photos allows 6.
     */
    private void openAlbum(String fileDir) {
        switch (pickTarget) {
            case 1:
                openPictureSelector(this, 10 - imageAdapter.getCount());
                break;
            case 2:
                openPictureSelector(this, 10 - leftAdapter.getCount());
                break;
            case 3:
                openPictureSelector(this, 10 - rightAdapter.getCount());
                break;
            default:
                break;
        }
    }

    private void openCamera(String fileDir) {
        // Names the capture after the current millisecond and asks the camera app to write it into
        // fileDir through EXTRA_OUTPUT; the photo comes back through the requestCamera branch.
        String fileName = generateFileName(".jpg");
        cameraUri = Uri.fromFile(new File(fileDir, fileName));
        Intent captureIntent = new Intent();
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(captureIntent, requestCamera);
    }

    @Override
    protected void onTaskComplete() {
        finishButton.setEnabled(true);
        for (Map<String, String> mediaItem : mediaItems) {
            mediaItem.put("value", "true");
        }
        leftImageUrls.clear();
        rightImageUrls.clear();
        leftVideoUrls.clear();
        rightVideoUrls.clear();
        imageUrls.clear();
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        // The stored upload flag lets only one failure alert show at a time: it is set while the
        // alert is up and cleared by its button, and later calls return early while it is set.
        if (PrefsManager.getInstance(this).isUpLoadFlag()) {
            return;
        }
        PrefsManager.getInstance(this).setUpLoadFlag(true);
        uploadFailDialog = new AlertDialogBuilder(this).builder();
        uploadFailDialog.setMessage("上传文件失败").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> PrefsManager.getInstance(this).setUpLoadFlag(false)).show();
    }

    private void openFundiDetail(String encryptId) {
        // Opens the saved exam's detail screen with request code 0; if that screen returns result
        // 10001 or 10002, onActivityResult closes this one too.
        Intent detailIntent = new Intent(this, FundiDetailActivity.class);
        Bundle fundiBundle = new Bundle();
        fundiBundle.putString("encryptId", encryptId);
        detailIntent.putExtras(fundiBundle);
        startActivityForResult(detailIntent, 0);
    }

    private void openPatientDetail(String encryptId) {
        // Opens the patient's detail screen; its result codes are handled the same way as the exam
        // detail's.
        Intent patientIntent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        patientIntent.putExtras(bundle);
        startActivityForResult(patientIntent, 0);
    }

    private void checkAndSubmit() {
        // Checks, in order, visit date, eye type, symptom and duration number; the first gap shows
        // a non-cancelable alert whose button re-enables finish. It then copies the findings from
        // the views, applies the media rule for scopeType and starts the upload. submitFundi's
        // onEmpty calls it again.
        visitDate = newTimeValueView.getText().toString().trim();
        // The date view can only be blank after loadEncounter's onError has cleared it.
        if (TextUtils.isEmpty(visitDate)) {
            new AlertDialogBuilder(this).builder().setMessage("就诊时间不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }
        if (TextUtils.isEmpty(eyeType)) {
            new AlertDialogBuilder(this).builder().setMessage("眼别不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }
        if (TextUtils.isEmpty(symptom)) {
            new AlertDialogBuilder(this).builder().setMessage("症状不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }
        // Only the number in the edit is required; the unit label is not checked.
        if (TextUtils.isEmpty(durationEdit.getText().toString().trim())) {
            new AlertDialogBuilder(this).builder().setMessage("持续时间不能为空").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishButton.setEnabled(true);
                        }
                    }).show();
            return;
        }

        // Multi-select findings exist only as view text, so they are copied here just before the
        // upload starts.
        leftRetinaValue = leftRetinaView.getText().toString().trim();
        rightRetinaValue = rightRetinaView.getText().toString().trim();
        rightOpticDiscValue = rightOpticDiscView.getText().toString().trim();
        leftOpticDiscValue = leftOpticDiscView.getText().toString().trim();
        rightRetinaVasaValue = rightRetinaVasaView.getText().toString().trim();
        leftRetinaVasaValue = leftRetinaVasaView.getText().toString().trim();
        rightMacularValue = rightMacularView.getText().toString().trim();
        leftMacularValue = leftMacularView.getText().toString().trim();
        rightPeripheralValue = rightPeripheralView.getText().toString().trim();
        leftPeripheralValue = leftPeripheralView.getText().toString().trim();
        leftCdValue = leftCdEdit.getText().toString().trim();
        rightCdValue = rightCdEdit.getText().toString().trim();
        leftAvValue = leftAvEdit.getText().toString().trim();
        rightAvValue = rightAvEdit.getText().toString().trim();
        remarkValue = remarkEdit.getText().toString().trim();

        // For scopeType 1, any eye entry counts, image or video, and the value flag is ignored, so
        // files already uploaded in an earlier round also satisfy it.
        if (scopeType == 1) {
            if (!hasEyeMedia(mediaItems)) {
                new AlertDialogBuilder(this).builder().setMessage("请添加左眼或右眼图片").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishButton.setEnabled(true);
                            }
                        }).show();
                return;
            }
        } else if (scopeType == 2) {
            // For scopeType 2 with the box checked the rule matches scopeType 1. With it
            // unchecked, videos will not be sent, so at least one left or right image is needed.
            if (videoCheckBox.isChecked()) {
                if (!hasEyeMedia(mediaItems)) {
                    new AlertDialogBuilder(this).builder().setMessage("请添加左眼或右眼图片").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishButton.setEnabled(true);
                                }
                            }).show();
                    return;
                }
            } else {
                if (!hasEyeImage(mediaItems)) {
                    new AlertDialogBuilder(this).builder().setMessage("左右眼没有图像，请勾选“上传附件视频”").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishButton.setEnabled(true);
                                }
                            }).show();
                    return;
                }
            }
        }
        // Reaching this line means every check passed; the form itself is posted later by
        // submitFundi, once uiHandler hears that nothing is pending.
        submittingFlag = true;
        startUpload();
    }

    private void goBack() {
        // Both back paths finish with result 10009 through the base class.
        finishWithResult(10009);
    }

    private void bindCustomer() {

        if (customer.getSex().equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            userSexView.setImageResource(R.mipmap.sex_male_student);
            noStudentSexView.setImageResource(R.mipmap.sex_male);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            userSexView.setImageResource(R.mipmap.sex_female_student);
            noStudentSexView.setImageResource(R.mipmap.sex_female);
            noStudentHeadView.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeView.setImageResource(R.mipmap.mw_student_head_woman);
        }

        String isStudent = customer.getIsStudent();

        if (TextUtils.isEmpty(isStudent)) {
            appBarLayout.setExpanded(true);
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameView.setText(customer.getName());
            noStudentAgeView.setText(customer.getAge());
            noStudentPhoneView.setText(customer.getTeleno());

            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
            return;
        }

        userNameView.setText(customer.getName());
        userAgeView.setText(customer.getAge());
        schoolView.setText(customer.getSchoolName());
        // Looks up the grade id in the education_level dictionary before it is shown.
        String eduGrade = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
        gradeView.setText(defaultIfEmpty(customer.getGrade(), eduGrade));
        classView.setText(customer.getClasses());
        if (isStudent.equals("1")) {
            appBarLayout.setExpanded(false);

            studentLayout.setVisibility(View.VISIBLE);
            noStudentLayout.setVisibility(View.GONE);
        } else {
            appBarLayout.setExpanded(true);
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameView.setText(customer.getName());
            noStudentAgeView.setText(customer.getAge());
            noStudentPhoneView.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void submitFundi() {
        // Runs on the UI thread, called from uiHandler after the upload round, so all URL lists
        // are complete by now.
        showLoading(loadingDialog);
        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();

        HashMap<String, Object> map = new HashMap<>();
        // While the unit label is shown, the number and the unit are joined without a separator.
        // Example: "3" plus the unit label's text.
        duration = durationEdit.getText().toString().trim();
        // loadEncounter hides the unit label when the date already has a visit, so in that case
        // the loaded duration text is sent unchanged.
        if (durationUnitView.getVisibility() == View.VISIBLE) {
            duration += durationUnitView.getText().toString().trim();
        }
        putIfNotEmpty(map, "encounter.encryptId", encounterEncryptId);
        putIfNotEmpty(map, "encounter.customerEncryptId", customer.getEncryptId());
        putIfNotEmpty(map, "encounter.eyeType", eyeType);
        putIfNotEmpty(map, "encounter.symptom", symptom);
        putIfNotEmpty(map, "encounter.duration", duration);
        putIfNotEmpty(map, "encounter.userId", currentDoctorId);
        putIfNotEmpty(map, "encounter.visitDate", visitDate);
        putIfNotEmpty(map, "lMydriasis", leftMydriasis);
        putIfNotEmpty(map, "rMydriasis", rightMydriasis);
        putIfNotEmpty(map, "lRetina", leftRetinaValue);
        putIfNotEmpty(map, "rRetina", rightRetinaValue);
        putIfNotEmpty(map, "rRetina", rightRetinaValue);
        putIfNotEmpty(map, "lCd", leftCdValue);
        putIfNotEmpty(map, "rCd", rightCdValue);
        putIfNotEmpty(map, "lOpticDisc", leftOpticDiscValue);
        putIfNotEmpty(map, "rOpticDisc", rightOpticDiscValue);
        putIfNotEmpty(map, "lVitreousHemorrhage", leftVitreousValue);
        putIfNotEmpty(map, "rVitreousHemorrhage", rightVitreousValue);
        putIfNotEmpty(map, "lDiopterOpacification", leftDiopterValue);
        putIfNotEmpty(map, "rDiopterOpacification", rightDiopterValue);
        putIfNotEmpty(map, "lAv", leftAvValue);
        putIfNotEmpty(map, "rAv", rightAvValue);
        putIfNotEmpty(map, "lRetinaVasa", leftRetinaVasaValue);
        putIfNotEmpty(map, "rRetinaVasa", rightRetinaVasaValue);
        putIfNotEmpty(map, "lMacularArea", leftMacularValue);
        putIfNotEmpty(map, "rMacularArea", rightMacularValue);
        putIfNotEmpty(map, "lPeripheralRetina", leftPeripheralValue);
        putIfNotEmpty(map, "rPeripheralRetina", rightPeripheralValue);
        putIfNotEmpty(map, "remark", remarkValue);
        putIfNotEmpty(map, "screenJobId", screenJobId);

        // URLs are joined with commas and the trailing comma is cut: ["a", "b"] becomes "a,b," and
        // then "a,b". The empty check keeps substring away from an empty string.
        if (!imageUrls.isEmpty()) {
            String collectFiles = "";
            for (String imageUrl : imageUrls) {
                collectFiles += imageUrl + ",";
            }
            collectFiles = collectFiles.substring(0, collectFiles.length() - 1);
            putIfNotEmpty(map, "collectFile", collectFiles);
        }

        // The per-eye lists are joined the same way; an empty list leaves "" for its key.
        String leftImages = "";
        if (!leftImageUrls.isEmpty()) {
            for (String leftImageUrl : leftImageUrls) {
                leftImages += leftImageUrl + ",";
            }
            leftImages = leftImages.substring(0, leftImages.length() - 1);
        }

        String rightImages = "";
        if (!rightImageUrls.isEmpty()) {
            for (String rightImageUrl : rightImageUrls) {
                rightImages += rightImageUrl + ",";
            }
            rightImages = rightImages.substring(0, rightImages.length() - 1);
        }

        String leftVideos = "";
        if (!leftVideoUrls.isEmpty()) {
            for (String leftVideoUrl : leftVideoUrls) {
                leftVideos += leftVideoUrl + ",";
            }
            leftVideos = leftVideos.substring(0, leftVideos.length() - 1);
        }

        String rightVideos = "";
        if (!rightVideoUrls.isEmpty()) {
            for (String rightVideoUrl : rightVideoUrls) {
                rightVideos += rightVideoUrl + ",";
            }
            rightVideos = rightVideos.substring(0, rightVideos.length() - 1);
        }

        putIfNotEmpty(map, "leftImg", leftImages);
        putIfNotEmpty(map, "rightImg", rightImages);
        putIfNotEmpty(map, "leftVideo", leftVideos);
        putIfNotEmpty(map, "rightVideo", rightVideos);

        // Posts the form to the address configured under addFundi; loadingDialog is handed to the
        // helper along with the request.
        String url = AppConfig.getConfigItem("addFundi");
        Logger.getInstance().error(PatientAddActivity.class, "addFundi data:" + map);
        new NovateHelper(this).request("post", url, map, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String message) {
                finishButton.setEnabled(true);
                leftImageUrls.clear();
                rightImageUrls.clear();
                leftVideoUrls.clear();
                rightVideoUrls.clear();
                imageUrls.clear();
                for (Map<String, String> mediaItem : mediaItems) {
                    mediaItem.put("value", "true");
                }
            }

            @Override
            public void onSuccess(Map<String, String> jsonObject) {
                String returnObject = jsonObject.get("returnObject");
                openFundiDetail(returnObject);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
                leftImageUrls.clear();
                rightImageUrls.clear();
                leftVideoUrls.clear();
                rightVideoUrls.clear();
                imageUrls.clear();
                for (Map<String, String> mediaItem : mediaItems) {
                    mediaItem.put("value", "true");
                }
            }

            @Override
            public void onEmpty() {
                checkAndSubmit();
            }
        });
    }

    /**
     * Packs one file into message 1 with the folder "exam/fundus", its path, file type and id, and
     * sends it to the inherited handler. It is called from the worker thread and synchronized on
     * the activity. The id is what onRestoreData later matches against mediaItems.
     */
    private synchronized void queueUpload(String fileUrl, String fileType, String code) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("updloadFolder", "exam/fundus");
        data.putString("filePath", fileUrl);
        data.putString("fileType", fileType);
        data.putString("id", code);
        msg.setData(data);
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Base-class hook left empty here.
     */
    @Override
    protected void onUploadStart() {
    }

    /**
     * Base-class hook left empty here.
     */
    @Override
    protected void onStringMessage(String message) {
    }

    /**
     * Receives one finished upload: finds the entry by id, marks it "false" and files the uploaded
     * path under its side and kind. Video paths are kept only while the box is checked. Finally it
     * asks the worker whether anything is left; with two pending images, the first result leaves
     * one "true" entry and the worker waits, the second leaves none and the form is sent.
     */
    @Override
    protected void onRestoreData(Bundle data) {
        String id = data.getString("id");
        String filePath = data.getString("medicalUploadFilePath");

        for (Map<String, String> mediaItem : mediaItems) {
            if (mediaItem.get("id").equals(id)) {
                if (mediaItem.get("filetype").equals("5")) {
                    mediaItem.put("value", "false");
                    if (videoCheckBox.isChecked()) {
                        if (mediaItem.get("type").equals("eye_left_video")) {
                            leftVideoUrls.add(filePath);
                        } else if (mediaItem.get("type").equals("eye_right_video")) {
                            rightVideoUrls.add(filePath);
                        }
                    }
                } else {
                    mediaItem.put("value", "false");
                    if (mediaItem.get("type").equals("eye_left")) {
                        leftImageUrls.add(filePath);
                    } else if (mediaItem.get("type").equals("eye_right")) {
                        rightImageUrls.add(filePath);
                    } else if (mediaItem.get("type").equals("image")) {
                        imageUrls.add(filePath);
                    }
                }
            }
        }
        uploadThread.postWhat(uploadDoneMsg);
    }

    /**
     * Runs its own Looper so upload bookkeeping is off the UI thread. The main thread posts 100 to
     * start a round and uploadDoneMsg after each result; the worker either queues pending files or
     * reports back to uiHandler.
     */
    private class UploadThread extends Thread {
        private Looper looper;
        private Handler workerHandler;

        private UploadThread() {
            this.start();
        }

        /**
         * The looper and handler are assigned here on the worker thread; until then postWhat drops
         * any message it is given.
         */
        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            workerHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Which entries count depends on the box: checked means any pending entry,
                        // videos included; unchecked means pending left, right or general images
                        // only. With some pending, each is queued in list order, skipping videos
                        // while unchecked. With none pending during a round, done is reported at
                        // once and the form goes out without uploads; otherwise 102 is sent, which
                        // uiHandler does not act on.
                        case 100:

                            if (videoCheckBox.isChecked() ? hasAnyMedia(mediaItems) : hasEyeOrImage(mediaItems)) {
                                synchronized (this) {
                                    for (Map<String, String> mediaItem : mediaItems) {
                                        if (mediaItem.get("value").equals("true")) {
                                            if (mediaItem.get("filetype").equals("5")) {
                                                if (videoCheckBox.isChecked()) {
                                                    queueUpload(mediaItem.get("imagePath"), mediaItem.get("filetype"), mediaItem.get("id"));
                                                }
                                            } else {
                                                queueUpload(mediaItem.get("imagePath"), mediaItem.get("filetype"), mediaItem.get("id"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (uploadStarted) {
                                    Message submitMsg = new Message();
                                    submitMsg.what = uploadDoneMsg;
                                    uiHandler.sendMessage(submitMsg);
                                } else {
                                    Message finishMsg = new Message();
                                    finishMsg.what = uploadErrorMsg;
                                    uiHandler.sendMessage(finishMsg);
                                }
                            }
                            break;
                        // Checks the same rule after each result; while anything still counts as
                        // pending it does nothing. With three images queued, the first two results
                        // leave a "true" entry and are ignored, and the third triggers the report.
                        case uploadDoneMsg:
                            if (videoCheckBox.isChecked()) {
                                if (!hasAnyMedia(mediaItems)) {
                                    if (uploadStarted) {
                                        Message submitMsg = new Message();
                                        submitMsg.what = uploadDoneMsg;
                                        uiHandler.sendMessage(submitMsg);
                                    } else {
                                        Message finishMsg = new Message();
                                        finishMsg.what = uploadErrorMsg;
                                        uiHandler.sendMessage(finishMsg);
                                    }
                                }
                            } else {
                                if (!hasEyeOrImage(mediaItems)) {
                                    if (uploadStarted) {
                                        Message submitMsg = new Message();
                                        submitMsg.what = uploadDoneMsg;
                                        uiHandler.sendMessage(submitMsg);
                                    } else {
                                        Message finishMsg = new Message();
                                        finishMsg.what = uploadErrorMsg;
                                        uiHandler.sendMessage(finishMsg);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            Looper.loop();
        }

        /**
         * Stops the loop and clears the reference, so later postWhat calls on this thread are
         * dropped.
         */
        private void quitLooper() {
            if (looper != null) {
                looper.quit();
                looper = null;
            }
        }

        /**
         * Silently drops the message when the loop has not started yet or has been quit.
         */
        private void postWhat(int message) {
            if (looper != null && workerHandler != null) {
                Message msg = new Message();
                msg.what = message;
                workerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * True for any left or right entry, image or video, whatever its value flag; general images do
     * not count.
     */
    private boolean hasEyeMedia(ArrayList<Map<String, String>> mediaItems) {
        for (Map<String, String> mediaItem : mediaItems) {
            if ((mediaItem.get("type").equals("eye_left")
                    || mediaItem.get("type").equals("eye_right"))
                    || mediaItem.get("type").equals("eye_left_video")
                    || mediaItem.get("type").equals("eye_right_video")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for pending left, right or general images; videos are ignored, matching the
     * unchecked-box rule.
     */
    private boolean hasEyeOrImage(ArrayList<Map<String, String>> mediaItems) {
        for (Map<String, String> mediaItem : mediaItems) {
            if ((mediaItem.get("type").equals("eye_left")
                    || mediaItem.get("type").equals("eye_right")
                    || mediaItem.get("type").equals("image"))
                    && mediaItem.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any left or right image whatever its value flag; general images and videos do not
     * count.
     */
    private boolean hasEyeImage(ArrayList<Map<String, String>> mediaItems) {
        for (Map<String, String> mediaItem : mediaItems) {
            if (mediaItem.get("type").equals("eye_left")
                    || mediaItem.get("type").equals("eye_right")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any pending entry of the five types, videos included, matching the checked-box
     * rule.
     */
    private boolean hasAnyMedia(ArrayList<Map<String, String>> mediaItems) {
        for (Map<String, String> mediaItem : mediaItems) {
            if ((mediaItem.get("type").equals("eye_left")
                    || mediaItem.get("type").equals("eye_right")
                    || mediaItem.get("type").equals("image")
                    || mediaItem.get("type").equals("eye_left_video")
                    || mediaItem.get("type").equals("eye_right_video"))
                    && mediaItem.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the whole source into newPath through file channels; any exception is only logged, so
     * the caller cannot tell the copy failed.
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            File newFile = new File(newPath);
            FileChannel inChannel = new FileInputStream(oldPath).getChannel();
            FileChannel outChannel = new FileOutputStream(newPath).getChannel();
            outChannel.transferFrom(inChannel, 0l, inChannel.size());
            inChannel.close();
            outChannel.close();
        } catch (Exception e) {
            Logger.getInstance().error(FundiActivity.class, "copyToOtherPath:", e);
        }
    }

    private View buildImageSection(String name, ArrayList<String> selectPaths) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.activity_medical_new_chilren_image, null);
        view.setLayoutParams(params);
        TextView nameView = view.findViewById(R.id.activity_medical_new_chilren_image_tv);
        TextView noDataView = view.findViewById(R.id.activity_medical_new_chilren_image_no_Data);
        noDataView.setVisibility(View.GONE);
        nameView.setText(name);
        ArrayList<MedicalPicturesList> lists = new ArrayList<>();
        MedicalPicturesList listItemDefault = new MedicalPicturesList();
        listItemDefault.setImagePath("drawable://2131558491");
        lists.add(listItemDefault);
        for (String selectPath : selectPaths) {
            MedicalPicturesList listItem = new MedicalPicturesList();
            listItem.setImagePath("file://" + selectPath);
            lists.add(listItem);
        }
        // Only this exact title selects the left side; any other text is treated as the right eye.
        if (name.equals("左眼")) {
            leftGridView = view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            if (leftVideoPath != null) {
                MedicalPicturesList leftVideo = new MedicalPicturesList();
                leftVideo.setImagePath(leftVideoPath);
                videoRetriever.setDataSource(leftVideoPath);
                Bitmap leftVideoCover = videoRetriever.getFrameAtTime(1000);
                leftVideo.setVideoImageBitmap(leftVideoCover);
                // The video goes to index 1, right after the add tile; the eye-grid tap handler
                // relies on that position when it leaves the video out of the image viewer list.
                lists.add(1, leftVideo);
            }
            leftAdapter = new ImageGridAdapter(this, lists, true, name);
            leftGridView.setAdapter(leftAdapter);
            setGridHeight(leftGridView);
            leftAdapter.notifyDataSetChanged();
        } else {
            rightGridView = view.findViewById(R.id.activity_medical_new_chilren_image_gridview);
            if (rightVideoPath != null) {
                MedicalPicturesList rightVideo = new MedicalPicturesList();
                rightVideo.setImagePath(rightVideoPath);
                videoRetriever.setDataSource(rightVideoPath);
                Bitmap rightVideoCover = videoRetriever.getFrameAtTime(1000);
                rightVideo.setVideoImageBitmap(rightVideoCover);
                lists.add(1, rightVideo);
            }
            rightAdapter = new ImageGridAdapter(this, lists, true, name);
            rightGridView.setAdapter(rightAdapter);
            setGridHeight(rightGridView);
            rightAdapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * Backs all three grids. Position 0 is always the add tile. In select mode (eye grids) the
     * adapter also shows a video tile and picks the target grid from its title; in the general
     * grid a picture tap opens the album viewer. onActivityResult appends directly to pictures.
     */
    class ImageGridAdapter extends BaseAdapter {
        final FundiActivity activity = FundiActivity.this;
        private LayoutInflater inflater;
        private boolean selectMode;
        ArrayList<MedicalPicturesList> pictures;
        private String title;

        /**
         * The count includes the add tile, and the video tile when present; openAlbum and the
         * nine-image check both depend on that.
         */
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
         * Any path containing ".mp4" is treated as the video tile: it shows the stored cover
         * bitmap and the play icon instead of loading the path as an image.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ImageViewHolder();
                view = inflater.inflate(R.layout.activity_medical_gridview_item, null);
                viewHolder.imageView = view.findViewById(R.id.activity_medical_gridview_item_imageview);
                viewHolder.playView = view.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                viewHolder.deleteLayout = view.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
                view = convertView;
            }
            String imagePath = pictures.get(position).getImagePath();

            if (imagePath.contains(".mp4")) {
                viewHolder.imageView.setImageBitmap(pictures.get(position).getVideoImageBitmap());
                viewHolder.playView.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.getInstance().displayImage(imagePath, viewHolder.imageView, EyeApplication.imageOptionsMedical);
                viewHolder.playView.setVisibility(View.GONE);
            }

            // The delete control is hidden on the add tile and the video tile, so only images can
            // be removed.
            if (position == 0) {
                viewHolder.deleteLayout.setVisibility(View.GONE);
            } else if (imagePath.contains(".mp4")) {
                viewHolder.deleteLayout.setVisibility(View.GONE);
            } else {
                viewHolder.deleteLayout.setVisibility(View.VISIBLE);
            }

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // General grid: the add tile opens the photo source dialog for pickTarget 1,
                    // any other tile opens the album viewer at that picture.
                    if (!selectMode) {
                        if (position == 0) {
                            // A size of 10 is the add tile plus nine pictures. In an eye grid that
                            // also holds a video, 10 means add tile, video and eight images.
                            if (pictures.size() == 10) {
                                new AlertDialogBuilder(FundiActivity.this).builder().setMessage("最多只能上传九张图片").setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                            } else {
                                pickTarget = 1;
                                showPhotoSourceDialog(medicalDir);
                            }
                        } else {
                            String imagePath = pictures.get(position).getImagePath().substring(7);
                            openAlbumViewer(pictures, imagePath);
                        }
                    } else {
                        // Eye grid: the add tile picks the side from the title, a video tile opens
                        // the player and an image tile opens the album viewer.
                        switch (position) {
                            case 0:
                                if (pictures.size() == 10) {
                                    new AlertDialogBuilder(FundiActivity.this).builder().setMessage("最多只能上传九张图片").setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                } else {
                                    if (title.equals("左眼")) {
                                        pickTarget = 2;
                                    } else if (title.equals("右眼")) {
                                        pickTarget = 3;
                                    }
                                    showPhotoSourceDialog(medicalDir);
                                }
                                break;
                            default:
                                String imagePath = pictures.get(position).getImagePath();
                                Logger.getInstance().error(FundiActivity.class, "medicalCover---->" + imagePath);
                                if (imagePath.contains(".mp4")) {
                                    Intent intent = new Intent(FundiActivity.this, VideoViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("videoURL", imagePath);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 0);
                                } else {
                                    String vPath = pictures.get(position).getImagePath().substring(7);

                                    Intent intent = new Intent(FundiActivity.this, AlbumItemAtyForJs.class);
                                    Bundle extras = new Bundle();
                                    if (pictures.isEmpty()) {
                                        return;
                                    } else {
                                        ArrayList<String> list = new ArrayList<String>();
                                        // A tapped position of 1 or more means index 1 exists.
                                        // When it holds the video, the viewer list starts at 2 so
                                        // only images are shown.
                                        if (pictures.get(1).getImagePath().contains(".mp4")) {
                                            for (int i = 2; i < pictures.size(); i++) {
                                                list.add(pictures.get(i).getImagePath());
                                            }
                                        } else {
                                            for (int i = 1; i < pictures.size(); i++) {
                                                list.add(pictures.get(i).getImagePath());
                                            }
                                        }
                                        extras.putStringArrayList("pathList", list);
                                        extras.putString("selectPath", "file://" + vPath);
                                        intent.putExtras(extras);
                                        startActivityForResult(intent, 0);
                                    }
                                }
                                break;
                        }
                    }
                }

            });

            viewHolder.deleteLayout.setOnClickListener(new com.pelnotro.eyeScope.controller.activity.ImageDeleteClickListener(this, position, parent));
            return view;
        }

        /**
         * Every construction posts 1000 to uiHandler, which resizes and redraws the general grid
         * once the current main-thread work has finished.
         */
        private ImageGridAdapter(Context context, ArrayList<MedicalPicturesList> pictures, boolean selectMode, String title) {
            this.pictures = pictures;
            this.selectMode = selectMode;
            this.inflater = LayoutInflater.from(context);
            this.title = title;
            Message activityPictures = new Message();
            activityPictures.what = 1000;
            uiHandler.sendMessage(activityPictures);
        }

        // Removes the picture at the given position together with its pending upload entry
        private class ImageDeleteClickListener implements View.OnClickListener {
            private final ImageGridAdapter adapter;
            private final int position;
            private final ViewGroup parent;

            private ImageDeleteClickListener(ImageGridAdapter adapter, int position, ViewGroup parent) {
                this.adapter = adapter;
                this.position = position;
                this.parent = parent;
            }

            @Override
            public void onClick(View v) {
                MedicalPicturesList removed = adapter.pictures.remove(position);
                Iterator<Map<String, String>> iterator = mediaItems.iterator();
                while (iterator.hasNext()) {
                    Map<String, String> mediaItem = iterator.next();
                    if (removed.getImagePath().equals("file://" + mediaItem.get("imagePath"))) {
                        iterator.remove();
                        break;
                    }
                }
                setGridHeight((GridView) parent);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Cached child views stored in each cell's tag, so a reused cell skips the view lookups.
     */
    private static final class ImageViewHolder {
        private ImageView imageView;
        private ImageView playView;
        private RelativeLayout deleteLayout;
    }

    /**
     * Resizes the general grid to fit its rows, then redraws it.
     */
    private void refreshImageGrid() {
        setGridHeight(fundiGridView);
        imageAdapter.notifyDataSetChanged();
    }

    private void openAlbumViewer(ArrayList<MedicalPicturesList> pictures, String imagePath) {
        if (pictures.isEmpty()) {
            return;
        } else {
            ArrayList<String> list = new ArrayList<String>();
            String vPath = null;

            for (int i = 0; i < pictures.size(); i++) {
                if (i == 0) {
                    continue;
                }
                list.add(pictures.get(i).getImagePath());
            }
            vPath = imagePath;

            Intent intent = new Intent(this, AlbumItemAtyForJs.class);
            Bundle extras = new Bundle();
            extras.putStringArrayList("pathList", list);
            extras.putString("selectPath", "file://" + vPath);
            intent.putExtras(extras);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Adds picker (188), camera and crop results to the grid held in pickTarget; each new file
     * gets a mediaItems entry and a tile sharing one UUID. After that, whatever the request, a
     * result code of 10001 or 10002 closes this screen with status 10001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 188:
                // Results from the gallery picker opened by openPictureSelector with request code
                // 188.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                switch (pickTarget) {
                    case 1:
                        for (LocalMedia localMedia : selectList) {
                            // Prefers the cropped file, then the compressed one, then the
                            // original; since the picker has cropping enabled, the cropped path is
                            // the usual one.
                            String path = null;
                            if (localMedia.isCut()) {
                                path = localMedia.getCutPath();
                            } else if (localMedia.isCompressed()) {
                                path = localMedia.getCompressPath();
                            } else {
                                path = localMedia.getPath();
                            }

                            // An empty path ends the whole method at once: entries added earlier
                            // in this batch stay in the lists, but the grid is not refreshed and
                            // the result-code check at the end is not reached.
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }

                            String id = UUID.randomUUID().toString();
                            String picPath = "file://" + path;
                            Map<String, String> mediaMap = new HashMap<>(5);
                            mediaMap.put("imagePath", path);
                            mediaMap.put("value", "true");
                            mediaMap.put("type", "image");
                            mediaMap.put("id", id);
                            mediaMap.put("filetype", "4");
                            mediaItems.add(mediaMap);
                            MedicalPicturesList listItem = new MedicalPicturesList();
                            listItem.setImagePath(picPath);
                            listItem.setValue("true");
                            listItem.setId(id);
                            imageAdapter.pictures.add(listItem);
                        }
                        refreshImageGrid();
                        break;
                    case 2:
                        for (LocalMedia localMedia : selectList) {
                            String path = null;
                            if (localMedia.isCut()) {
                                path = localMedia.getCutPath();
                            } else if (localMedia.isCompressed()) {
                                path = localMedia.getCompressPath();
                            } else {
                                path = localMedia.getPath();
                            }

                            if (TextUtils.isEmpty(path)) {
                                return;
                            }

                            String id = UUID.randomUUID().toString();
                            String picPath = "file://" + path;
                            Map<String, String> mediaMap = new HashMap<>(5);
                            mediaMap.put("imagePath", path);
                            mediaMap.put("value", "true");
                            mediaMap.put("type", "eye_left");
                            mediaMap.put("id", id);
                            mediaMap.put("filetype", "4");
                            mediaItems.add(mediaMap);
                            MedicalPicturesList listItem = new MedicalPicturesList();
                            listItem.setImagePath(picPath);
                            listItem.setValue("true");
                            listItem.setId(id);
                            leftAdapter.pictures.add(listItem);
                        }
                        setGridHeight(leftGridView);
                        leftAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        for (LocalMedia localMedia : selectList) {
                            String path = null;
                            if (localMedia.isCut()) {
                                path = localMedia.getCutPath();
                            } else if (localMedia.isCompressed()) {
                                path = localMedia.getCompressPath();
                            } else {
                                path = localMedia.getPath();
                            }

                            if (TextUtils.isEmpty(path)) {
                                return;
                            }

                            String id = UUID.randomUUID().toString();
                            String picPath = "file://" + path;
                            Map<String, String> mediaMap = new HashMap<>(5);
                            mediaMap.put("imagePath", path);
                            mediaMap.put("value", "true");
                            mediaMap.put("type", "eye_right");
                            mediaMap.put("id", id);
                            mediaMap.put("filetype", "4");
                            mediaItems.add(mediaMap);
                            MedicalPicturesList listItem = new MedicalPicturesList();
                            listItem.setImagePath(picPath);
                            listItem.setValue("true");
                            listItem.setId(id);
                            rightAdapter.pictures.add(listItem);
                        }
                        setGridHeight(rightGridView);
                        rightAdapter.notifyDataSetChanged();
                        break;
                }
                break;
            case requestPick:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    copyFile(uri.getPath(), copyTargetPath);
                    String realPath = getRealPath(uri);
                    String picPath = "file://" + realPath;
                    switch (pickTarget) {
                        case 1:
                            String id = UUID.randomUUID().toString();
                            Map<String, String> mediaMap = new HashMap<>();
                            mediaMap.put("imagePath", realPath);
                            mediaMap.put("value", "true");
                            mediaMap.put("type", "image");
                            mediaMap.put("id", id);
                            mediaMap.put("filetype", "4");
                            mediaItems.add(mediaMap);

                            MedicalPicturesList listItem = new MedicalPicturesList();
                            listItem.setImagePath(picPath);
                            listItem.setValue("true");
                            listItem.setId(id);
                            imageAdapter.pictures.add(listItem);
                            refreshImageGrid();
                            break;
                        case 2:
                            String idLeft = UUID.randomUUID().toString();
                            Map<String, String> mediaMapLeft = new HashMap<>();
                            mediaMapLeft.put("imagePath", realPath);
                            mediaMapLeft.put("value", "true");
                            mediaMapLeft.put("type", "eye_left");
                            mediaMapLeft.put("id", idLeft);
                            mediaMapLeft.put("filetype", "4");
                            mediaItems.add(mediaMapLeft);

                            MedicalPicturesList listItemLeft = new MedicalPicturesList();
                            listItemLeft.setImagePath(picPath);
                            listItemLeft.setValue("true");
                            listItemLeft.setId(idLeft);
                            leftAdapter.pictures.add(listItemLeft);
                            setGridHeight(leftGridView);
                            leftAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            String idRight = UUID.randomUUID().toString();
                            Map<String, String> mediaMapRight = new HashMap<>();
                            mediaMapRight.put("imagePath", realPath);
                            mediaMapRight.put("value", "true");
                            mediaMapRight.put("type", "eye_right");
                            mediaMapRight.put("id", idRight);
                            mediaMapRight.put("filetype", "4");
                            mediaItems.add(mediaMapRight);

                            MedicalPicturesList listItemRight = new MedicalPicturesList();
                            listItemRight.setImagePath(picPath);
                            listItemRight.setValue("true");
                            listItemRight.setId(idRight);
                            rightAdapter.pictures.add(listItemRight);
                            setGridHeight(rightGridView);
                            rightAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                break;
            // The raw photo goes to the crop step; nothing is added until the crop result arrives.
            case requestCamera:
                if (resultCode == Activity.RESULT_OK) {
                    String uri = cameraUri.getPath();
                    cropImage(Uri.fromFile(new File(uri)), medicalDir);
                }
                break;
            // By now cameraUri points at the crop output written by cropImage, so the cropped file
            // is the one recorded.
            case requestCrop:
                if (resultCode == Activity.RESULT_OK) {
                    String picPath = "file://" + cameraUri.getPath();
                    switch (pickTarget) {
                        case 1:
                            String id = UUID.randomUUID().toString();
                            Map<String, String> mediaMap = new HashMap<>();
                            mediaMap.put("imagePath", cameraUri.getPath());
                            mediaMap.put("value", "true");
                            mediaMap.put("type", "image");
                            mediaMap.put("id", id);
                            mediaMap.put("filetype", "4");
                            mediaItems.add(mediaMap);

                            MedicalPicturesList listItem = new MedicalPicturesList();
                            listItem.setImagePath(picPath);
                            listItem.setValue("true");
                            listItem.setId(id);
                            imageAdapter.pictures.add(listItem);
                            refreshImageGrid();
                            break;
                        case 2:
                            String idLeft = UUID.randomUUID().toString();
                            Map<String, String> mediaMapLeft = new HashMap<>();
                            mediaMapLeft.put("imagePath", cameraUri.getPath());
                            mediaMapLeft.put("value", "true");
                            mediaMapLeft.put("type", "eye_left");
                            mediaMapLeft.put("id", idLeft);
                            mediaMapLeft.put("filetype", "4");
                            mediaItems.add(mediaMapLeft);

                            MedicalPicturesList listItemLeft = new MedicalPicturesList();
                            listItemLeft.setImagePath(picPath);
                            listItemLeft.setValue("true");
                            listItemLeft.setId(idLeft);
                            leftAdapter.pictures.add(listItemLeft);
                            setGridHeight(leftGridView);
                            leftAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            String idRight = UUID.randomUUID().toString();
                            Map<String, String> mediaMapRight = new HashMap<>();
                            mediaMapRight.put("imagePath", cameraUri.getPath());
                            mediaMapRight.put("value", "true");
                            mediaMapRight.put("type", "eye_right");
                            mediaMapRight.put("id", idRight);
                            mediaMapRight.put("filetype", "4");
                            mediaItems.add(mediaMapRight);

                            MedicalPicturesList listItemRight = new MedicalPicturesList();
                            listItemRight.setImagePath(picPath);
                            listItemRight.setValue("true");
                            listItemRight.setId(idRight);
                            rightAdapter.pictures.add(listItemRight);
                            setGridHeight(rightGridView);
                            rightAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Checked for every request code, so a detail screen returning 10001 or 10002 also closes
        // this one; both map to 10001.
        switch (resultCode) {
            case 10001:
                finishWithStatus(10001);
                break;
            case 10002:
                finishWithStatus(10001);
                break;
        }
    }

    /**
     * Looks up the file path in the media store's DATA column; any exception, such as a missing
     * column or an empty cursor, falls back to the Uri's own path.
     */
    private String getRealPath(Uri uri) {
        String img_path;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            img_path = cursor.getString(colunm_index);
        } catch (Exception e) {
            img_path = uri.getPath();
        }
        return img_path;
    }

    /**
     * Asks the system crop activity for a 3:4 crop scaled to 900 by 1200 and saved as JPEG to a
     * fresh file in fileDir. With return-data false the image is expected at the output Uri, and
     * cameraUri is replaced before the start so the requestCrop branch reads that file.
     */
    private void cropImage(Uri uri, String fileDir) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 1200);
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        String fileName = generateFileName(".jpg");
        cameraUri = Uri.fromFile(new File(fileDir, fileName));
        intent.putExtra("output", cameraUri);
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Images only, multi-select up to maxNum, three per row, no camera entry, cropping on; the
     * selection comes back to onActivityResult as request code 188.
     */
    private void openPictureSelector(Activity activity, int maxNum) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage()) //图片 PictureMimeType.ofVideo() 视频 PictureMimeType.ofAudio() 音频
                .theme(R.style.picture_pelnotro_style)
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.SINGLE PictureConfig.MULTIPLE
                .isCamera(false)// 是否显示拍照按钮 true or false
                .previewImage(false)// 是否可预览图片 true or false
                .enableCrop(true)// 是否裁剪
                .hideBottomControls(true)// 是否隐藏底部控件
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Yields the current millisecond count plus the extension, for example "<millis>.jpg"; an
     * extension given without a dot gets one added. Two calls in the same millisecond give the
     * same name.
     */
    private String generateFileName(String extension) {
        String fileName = System.currentTimeMillis() + extension;
        if (!extension.startsWith(".")) {
            fileName = System.currentTimeMillis() + "." + extension;
        }
        return fileName;
    }

    private static String getFileExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * Adds the sizes of whichever video paths are set: 1.5 and 2.25 give "3.75"; with no videos
     * the label shows "0.00".
     */
    private void updateVideoSize() {
        double videoSize = 0;
        if (!TextUtils.isEmpty(leftVideoPath)) {
            videoSize = FileSize.getSizeInUnit(leftVideoPath, 3);
        }
        if (!TextUtils.isEmpty(rightVideoPath)) {
            videoSize += FileSize.getSizeInUnit(rightVideoPath, 3);
        }
        videoSizeView.setText("上传附件视频(" + sizeFormat.format(videoSize) + "M)");
    }

    /**
     * The round flag is set before the worker is posted, so a worker that finds nothing pending
     * still reports done and the form gets submitted.
     */
    private void startUpload() {
        if (uploadDialog != null && !uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        uploadStarted = true;
        uploadThread.postWhat(100);
    }

    /**
     * Sums the height of one measured item per row and sets the grid to that total.
     */
    void setGridHeight(GridView gridView) {
        // 获取gridview的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0; // 设置变量高度总数
        // Stepping by 4 treats every fourth item as the start of a row: 6 items measure items 0
        // and 4, giving two rows.
        for (int i = 0, len = listAdapter.getCount(); i < len; i += 4) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each item reports its natural
            // height.
            listItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight; // 总高度
        gridView.setLayoutParams(params);
    }

    /**
     * Offers camera or album. Each choice checks its permission and either asks for it with its
     * request code, resuming in onRequestPermissionsResult, or opens the source directly;
     * pickTarget is left as the tapped grid set it.
     */
    private void showPhotoSourceDialog(final String fileDir) {
        final ActionSheetDialog sheetDialog = new ActionSheetDialog(this).builder()
                .setTitle("选择图片").setCancelable(true).setCanceledOnTouchOutside(true);
        sheetDialog.addSheetItem("相机", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(FundiActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //第一个参数是上下文，第二个是需要申请的权限，第三个是requestcode
                    ActivityCompat.requestPermissions(FundiActivity.this, new String[]{Manifest.permission.CAMERA},
                            cameraRequestCode);
                } else {
                    openCamera(fileDir);
                }
            }
        });
        sheetDialog.addSheetItem("相册", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(FundiActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //第一个参数是上下文，第二个是需要申请的权限，第三个是requestcode
                    ActivityCompat.requestPermissions(FundiActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                } else {
                    openAlbum(fileDir);
                }
            }
        });
        sheetDialog.show();
    }

    /**
     * Builds two fixed entries, id "1" for yes and "2" for no, under the given key instead of
     * reading the dictionary table.
     */
    private void showYesNoDialog(String dictKey, String title, boolean withInput) {
        ArrayList<Dicts> dictsList = new ArrayList<>();
        Dicts dictsYes = new Dicts();
        dictsYes.setDictId("1");
        dictsYes.setDictKey(dictKey);
        dictsYes.setDictValue("是");
        dictsList.add(dictsYes);

        Dicts dictsNo = new Dicts();
        dictsNo.setDictId("2");
        dictsNo.setDictKey(dictKey);
        dictsNo.setDictValue("否");
        dictsList.add(dictsNo);

        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(withInput);
        dictDialog.setItems(dictsList);

        dictDialog.show();
    }

    /**
     * Loads the entries stored under dictKey in the local dictionary table and shows them in a new
     * single-choice dialog.
     */
    private void showDictDialog(String dictKey, String title, boolean withInput) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(withInput);
        dictDialog.setItems(dictsList);

        dictDialog.show();
    }

    /**
     * Same as showDictDialog, but the input box starts with the given text.
     */
    private void showDictDialogWithValue(String dictKey, String title, String value, boolean withInput) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictDialog = new OptionInputDialog(this).builder();
        dictDialog.setTitle(title);
        dictDialog.setInputVisible(withInput);
        dictDialog.setInputText(value);
        dictDialog.setItems(dictsList);

        dictDialog.show();
    }

    /**
     * Multi-select variant; callers receive either a picked item or the confirmed input text and
     * write it into the field's view.
     */
    private void showMultiDict(String dictKey, String title, boolean withInput) {
        ArrayList<Dicts> dictsList = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        multiDictDialog = new AnteriorOptionInputDialog(this).builder();
        multiDictDialog.setTitle(title);
        multiDictDialog.setInputVisible(withInput);
        multiDictDialog.setItems(dictsList);

        multiDictDialog.show();
    }

    /**
     * Wheels run from 200 years before the current year through the current year, wrap around, and
     * start on the given date, which is also written to the date view.
     */
    private void initDatePicker(Date date) {
        datePicker = new com.bigkoo.pickerview.TimePickerView(this, com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        datePicker.setRange(calendar.get(Calendar.YEAR) - 200, calendar.get(Calendar.YEAR));
        datePicker.setTime(date);
        datePicker.setCyclic(true);
        datePicker.setCancelable(true);
        showDate(date);
        datePicker.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Date now = new Date();
                // A future pick is replaced by today; either way the visit for that day is
                // reloaded, which can lock or unlock the visit fields.
                if (date.after(now)) {
                    showDate(now);
                    loadEncounter(formatDate(now));
                } else {
                    showDate(date);
                    loadEncounter(formatDate(date));
                }
            }
        });
    }

    /**
     * Formats with the shared year-month-day format.
     */
    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Writes the formatted date into the date view that checkAndSubmit reads.
     */
    private void showDate(Date date) {
        newTimeValueView.setText(formatDate(date));
    }

    /**
     * Asks getEncountersByDate for this customer's visit on the given day and sets up the eye
     * type, symptom and duration fields from the answer.
     */
    private void loadEncounter(String visitDate) {
        showLoading(loadingDialog);
        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();
        Map<String, Object> postJsonObject = new HashMap<>();
        postJsonObject.put("customerEncryptId", customer.getEncryptId());
        postJsonObject.put("visitDate", visitDate);
        String url = AppConfig.getConfigItem("getEncountersByDate");
        Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + postJsonObject);
        new NovateHelper(this).request("get", url, postJsonObject, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(Map<String, String> jsonObject) {
                String returnObject = jsonObject.get("returnObject");
                ResponseParser parser = new ResponseParser();
                Encounter encounter = parser.parseEncounter(returnObject);
                // A visit exists: its values are shown and stored, their listeners removed and the
                // duration edit disabled, so the form attaches to that visit.
                if (encounter != null) {
                    symptomLayout.setOnClickListener(null);
                    eyeTypeLayout.setOnClickListener(null);
                    durationLayout.setOnClickListener(null);
                    symptomView.setOnClickListener(null);
                    String eyeTypeText = EyeApplication.dbAdapter.getDictByDictId(encounter.getEyeType(), "eye_type");
                    eyeTypeView.setText(eyeTypeText);
                    symptomView.setText(encounter.getSymptom());
                    String durationText = encounter.getDuration();
                    durationEdit.setText(durationText);

                    eyeType = encounter.getEyeType();
                    symptom = encounter.getSymptom();
                    duration = encounter.getDuration();
                    encounterEncryptId = encounter.getEncryptId();

                    eyeTypeMoreIcon.setVisibility(View.INVISIBLE);
                    durationMoreIcon.setVisibility(View.INVISIBLE);
                    // Hiding the unit label makes submitFundi send the loaded duration without
                    // appending a unit.
                    durationUnitView.setVisibility(View.INVISIBLE);
                    durationEdit.setEnabled(false);

                } else {
                    eyeTypeMoreIcon.setVisibility(View.VISIBLE);
                    durationMoreIcon.setVisibility(View.VISIBLE);
                    durationUnitView.setVisibility(View.VISIBLE);
                    durationEdit.setEnabled(true);
                    symptomView.setOnClickListener(FundiActivity.this);
                    symptomLayout.setOnClickListener(FundiActivity.this);
                    eyeTypeLayout.setOnClickListener(FundiActivity.this);
                    durationLayout.setOnClickListener(FundiActivity.this);

                    // Students ("1") get a preset eye type id, symptom and a zero duration; empty
                    // or any other value clears the fields.
                    String isStudent = customer.getIsStudent();
                    if (TextUtils.isEmpty(isStudent)) {
                        eyeTypeView.setText("");
                        symptomView.setText("");
                        durationEdit.setText("");

                        eyeType = "";
                        symptom = "";
                        duration = "";
                        encounterEncryptId = "";
                    } else if (isStudent.equals("1")) {
                        String eyeTypeText = EyeApplication.dbAdapter.getDictByDictId("3", "eye_type");
                        eyeTypeView.setText(eyeTypeText);
                        symptomView.setText("儿童青少年近视力筛查");
                        durationEdit.setText("0");
                        eyeType = "3";
                        symptom = "儿童青少年近视力筛查";
                        String unit = durationUnitView.getText().toString().trim();
                        // The edit shows "0" and submitFundi rebuilds the duration from it plus
                        // the unit label, giving the same "0" plus unit text as stored here.
                        duration = "0" + unit;
                        encounterEncryptId = "";
                    } else {
                        eyeTypeView.setText("");
                        symptomView.setText("");
                        durationEdit.setText("");
                        eyeType = "";
                        symptom = "";
                        duration = "";
                        encounterEncryptId = "";
                    }
                }
                Logger.getInstance().error(PatientAddActivity.class, "getEncountersByDate data:" + returnObject);
            }

            // Clearing the date view makes checkAndSubmit stop at the visit-date check until a
            // date is picked again.
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                newTimeValueView.setText("");
            }

            // Repeats the same request for the same date, with no limit on how often.
            @Override
            public void onEmpty() {
                loadEncounter(visitDate);
            }
        });
    }

    /**
     * Shows the dialog only when it is not already up, so overlapping requests do not show it
     * twice.
     */
    private void showLoading(AnimatedProgressDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
