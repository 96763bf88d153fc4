/*
 * Shows one fundus examination, fetched by encryptId, and lets the doctor who created it edit and
 * resubmit it; it also routes to reports, consultations, AI detection and sharing. loadFundiDetail
 * passes the parsed record through the show* methods, which fill the views and the fields that
 * later requests read. Editing seeds uploadFileList with the record's server files (fileOrigin
 * "1"). Each picture picked on the device adds an entry marked pending (value "true"). Finishing
 * runs checkAndUpload, then startUpload, and UploadWorkerThread hands each pending file to
 * sendUploadMessage; onRestoreData marks each finished file and records its server path, and once
 * nothing is pending uiHandler calls submitFundi, which merges old and new paths and sends the
 * form. uploadFileList, the uploaded-path lists and the uploading flag are shared by the UI thread
 * and the worker thread, and the AI detection result comes back through the static sTaskHandler.
 */
package com.pelnotro.eyeScope.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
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

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.igexin.sdk.PushManager;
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
import com.pelnotro.eyeScope.bean.ExamineReportStatus;
import com.pelnotro.eyeScope.bean.FundiDetail;
import com.pelnotro.eyeScope.bean.MedicalValue1;
import com.pelnotro.eyeScope.bean.TaskResult;
import com.pelnotro.eyeScope.camera.AlbumItemAtyForJs;
import com.pelnotro.eyeScope.controller.service.GeTuiIntentService;
import com.pelnotro.eyeScope.controller.service.GeTuiPushService;
import com.pelnotro.eyeScope.network.NovateHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.FileSize;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.ProgressWheel;
import com.pelnotro.eyeScope.view.UploadProgressDialog;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.IntelligentDetectionDialog;
import com.pelnotro.eyeScope.view.OptionInputDialog;
import com.pelnotro.eyeScope.view.AnteriorOptionInputDialog;
import com.pelnotro.eyeScope.view.ActionSheetDialog;
import com.pelnotro.eyeScope.view.AlertDialogBuilder;
import com.pelnotro.eyeScope.view.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overridden hooks read state set by each other: initData writes to headerTitleTvw and
 * pictureGridView, so initListeners must have bound the views before initData runs. setupViews
 * starts the first load, which fills the fields that the click handlers rely on, such as sex,
 * reportStatus and the report statuses.
 */
public class FundiDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for screens whose own result is not inspected; whatever they return is handled
     * only by the shared resultCode checks at the end of onActivityResult (10001 closes this
     * screen, 10002 reloads it).
     */
    private static final int NO_REQUEST = 0;
    /**
     * Static, so sendTaskMessage can reach it without an activity reference. initPush replaces it
     * with a new handler on every onStart, and only the most recent instance receives results; it
     * must be set before sendTaskMessage is called.
     */
    public static TaskResultHandler sTaskHandler;//智能检测结果回调
    /**
     * Posted by prepareEditData, showEyeImages and every MedicalImageAdapter constructor;
     * uiHandler answers it by re-measuring and redrawing the collected-picture grid.
     */
    private static final int MSG_REFRESH_PICTURES = 1000;
    /**
     * Camera capture returns under 127 and is then sent to the crop screen, whose result returns
     * under 128. The gallery picker uses the literal code 188 in both openPictureSelector and
     * onActivityResult.
     */
    private static final int REQUEST_CAMERA = 127;
    private static final int REQUEST_ALBUM_CROP = 126;
    private static final int REQUEST_CROP = 128;
    private static final String LOG_TAG = "MedicalListView";
    private String currentDoctorId;
    private AnimatedProgressDialog loadingDialog;
    private Bundle bundle;
    private String encryptId;
    private String customerEncryptId;
    /**
     * Formats as year-month-day with four, two and two digits; used only through formatDate and
     * showDate.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private com.bigkoo.pickerview.TimePickerView timePicker;
    private OptionInputDialog dictPicker;
    private RelativeLayout newTimeRlt;
    private TextView newTimeValueTv;
    private ImageView newArrowIvw;
    private ImageView eyeTypeMoreIvw;
    private ImageView durationMoreIvw;
    private TextView userNameTvw;
    private TextView userAgeTvw;
    private TextView userSchoolTvw;
    private TextView userGradeTvw;
    private TextView userClassTvw;
    private ConstraintLayout studentLayout;
    private ConstraintLayout noStudentLayout;
    private ImageView studentHeadImage;
    private ImageView studentTypeImage;
    private ImageView noStudentHeadImage;
    private ImageView studentSexImage;
    private ImageView noStudentSexImage;
    private LinearLayout headerLeftLlt;
    private LinearLayout headerRightLlt;
    private TextView noStudentNameText;
    private TextView noStudentAgeText;
    private TextView noStudentPhoneText;
    private TextView headerTitleTvw;
    private RelativeLayout eyeTypeLayout;
    private RelativeLayout symptomLayout;
    private RelativeLayout durationLayout;
    private ImageView headerRightIvw;
    private TextView eyeTypeValueTvw;
    private TextView symptomValueTvw;
    private TextView durationUnitTvw;
    private EditText durationValueEtt;
    /**
     * Holds the dictionary id of the chosen eye type, not its label; the picker listener stores
     * getDictId while the label shows getDictValue.
     */
    private String eyeTypeId;
    private String symptomValue;
    private String durationValue;
    private String detailEncryptId;
    /**
     * Set to "1" or "0" by the radio group listeners in initViews, or loaded from the record. It
     * starts empty so a side never chosen is not given a value, and submitFundi sends this field
     * rather than the label text.
     */
    private String lMydriasis = "";
    private String rMydriasis = "";
    private RadioGroup lMydriasisGroup;
    private RadioGroup rMydriasisGroup;
    private RadioButton lMydriasisYes;
    private RadioButton lMydriasisNo;
    private RadioButton rMydriasisYes;
    private RadioButton rMydriasisNo;
    private TextView rMydriasisTvw;
    private TextView lMydriasisTvw;
    private TextView lRetinaTvw;
    private TextView rRetinaTvw;
    private EditText lCdEtt;
    private EditText rCdEtt;
    private TextView lOpticDiscTvw;
    private TextView rOpticDiscTvw;
    private TextView lVitreousTvw;
    private TextView rVitreousTvw;
    private TextView lDiopterTvw;
    private TextView rDiopterTvw;
    private EditText lAvEtt;
    private EditText rAvEtt;
    private TextView lRetinaVasaTvw;
    private TextView rRetinaVasaTvw;
    private TextView lMacularAreaTvw;
    private TextView rMacularAreaTvw;
    private TextView lPeripheralRetinaTvw;
    private TextView rPeripheralRetinaTvw;
    private EditText remarkEtt;
    private RelativeLayout finishRtt;
    private RelativeLayout editRtt;
    private RelativeLayout bottomRtt;
    private Button finishButton;
    private Button deleteButton;
    private Button editButton;
    private Button remoteButton;
    private Button reportButton;
    private LinearLayout otherInfoLayout;
    private LinearLayout buttonLtt;
    private String visitDate;
    private ImageView gridNoDataIvw;
    private GridView pictureGridView;
    /**
     * Shares pictureList by reference, so items added to pictureAdapter.values or pictureList
     * appear after refreshPictureGrid.
     */
    private MedicalImageAdapter pictureAdapter;//照片适配器
    private ArrayList<MedicalValue1> pictureList;
    private String collectFile;
    /**
     * Kept whole so openReportEditor can pass it as a Parcelable to the report editor.
     */
    private FundiDetail fundiDetail;
    private RefreshLayout refreshLayout;
    /**
     * The value "1" blocks both delete and edit in onClick; it is set by showCustomerInfo on each
     * load.
     */
    private String reportStatus;
    private LinearLayout medicalHistoryInfo;
    private RelativeLayout diabetesLayout;
    private TextView diabetesValueTvw;
    private RelativeLayout diabetesTimeLayout;
    private TextView diabetesTimeValueTvw;
    private RelativeLayout bloodGlucoseLayout;
    private TextView bloodGlucoseValueTvw;
    private RelativeLayout hypertensiveLayout;
    private TextView hypertensiveValueTvw;
    private RelativeLayout hypertensiveTimeLayout;
    private TextView hypertensiveTimeValueTvw;
    private RelativeLayout hypertensionStatusLayout;
    private TextView hypertensionStatusValueTvw;
    private TextView diseasesOtherValueTvw;
    private RelativeLayout glaucomaLayout;
    private TextView glaucomaValueTvw;
    private RelativeLayout retinaHistoryLayout;
    private TextView retinaHistoryValueTvw;
    private TextView eyeOtherValueTvw;
    private RelativeLayout familyGlaucomaLayout;
    private TextView familyGlaucomaValueTvw;
    private RelativeLayout familyHypertensiveLayout;
    private TextView familyHypertensiveValueTvw;
    private TextView familyOtherValueTvw;
    private TextView eyeTypeRequiredTvw;
    private TextView symptomRequiredTvw;
    private TextView durationRequiredTvw;
    private RelativeLayout intelligentDetectionRlt;
    private TextView intelligentDetectionTvw;
    private ProgressWheel detectionProgressWheel;
    private IntelligentDetectionDialog aiDetectionDialog;
    /**
     * Posted to uiHandler once the detection request succeeds; uiHandler then shows the
     * in-progress label from a string resource.
     */
    private final int msgDetecting = 10003;
    /**
     * Which eyes go into the next detection request. The dialog listeners keep at least one eye
     * selected when both have images.
     */
    private boolean leftEyeSelected = false;
    private boolean rightEyeSelected = false;
    /**
     * The larger rounded grade of the two eyes, produced by computeClassification and passed to
     * the diabetes report screen.
     */
    private int classification;
    /**
     * Built up in createEyeImageView as a comma-terminated list of the paths shown for each eye.
     * Only emptiness and the first entry are read, by the detection click handler and by
     * requestAiDetection.
     */
    private String leftEyeImageIds = "";
    private String rightEyeImageIds = "";
    /**
     * Id of the latest detection task, from the record or from the aiTasks response;
     * TaskResultHandler drops any result whose task_id differs.
     */
    private String taskId;//任务ID
    private String taskStatus;
    private String taskResult;
    private String resultTaskId;
    private String leftEyeResult;
    private String leftEyeValue;
    private String rightEyeResult;
    private String rightEyeValue;
    private String sex;
    /**
     * Set once a detection task exists for the record, whatever its status; the edit button
     * refuses to enter edit mode while it is true.
     */
    private boolean hasDetectionResult = false;
    /**
     * When ticked, videos count as pending uploads, are sent by the worker and are collected by
     * onRestoreData. initListeners ticks it by default.
     */
    private CheckBox wifiCheckBox;
    private TextView wifiTvw;
    private LinearLayout medicalLl6;
    private TextView createDoctorNameTvw;
    private Class pushServiceClass = GeTuiPushService.class;
    private String isDiabetes;
    private String diabetesStatus;
    private String isHypertension;
    private String hypertensionStatus;
    private String oculoIsGlaucoma;
    private String oculoIsDr;
    private String familyIsGlaucoma;
    private String familyIsHypertension;
    private String leftImg;
    private String leftVideo;
    private String rightImg;
    private String rightVideo;
    private String combinePath;
    /**
     * Snapshots of the fundus fields. submitFundi overwrites most of them from the label or edit
     * text just before sending, so the views, not these fields, are the source of truth while
     * editing.
     */
    private String lRetina;
    private String rRetina;
    private String lCd;
    private String rCd;
    private String lOpticDisc;
    private String rOpticDisc;
    private String lVitreousHemorrhage;
    private String rVitreousHemorrhage;
    private String lDiopterOpacification;
    private String rDiopterOpacification;
    private String lAv;
    private String rAv;
    private String lRetinaVasa;
    private String rRetinaVasa;
    private String lMacularArea;
    private String rMacularArea;
    private String lPeripheralRetina;
    private String rPeripheralRetina;
    private String remark;
    /**
     * Two fixed decimals for the video size label; for example, a total of 3.456 shows as 3.46 and
     * 2 shows as 2.00.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Copies of the record's report entries: type "3" goes into diagnosisReportStatus, and type
     * "1" or "2" into consultReportStatus. The button labels and handlers choose their path by
     * whether these are null.
     */
    private ExamineReportStatus diagnosisReportStatus;
    private ExamineReportStatus consultReportStatus;
    /**
     * 1 sends the issue-report label to the diagnosis report editor (type 3). showReportStatus
     * sets 0 when the current doctor owns an unfinished consultation, which sends the same label
     * to the consultation's own report type.
     */
    private int reportMode = 1;
    // 主线程消息处理
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Runs on the main looper, because the activity's fields are created there. Worker and
        // network callbacks post here so that view changes and submitFundi happen on the UI
        // thread; other message codes are ignored.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            // UPLOAD_DONE comes from the upload worker once no file is pending; the progress
            // dialog is closed before the form is sent, on the first report of a round only.
            if (what == UPLOAD_DONE) {
                // Guards against a second UPLOAD_DONE. uploading is cleared on the first one, so
                // later reports in the same round do nothing and the form is sent once.
                if (!uploading) {
                    return;
                }
                uploading = false;
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    uploadProgressDialog.dismiss();
                }
                submitFundi();
            } else if (what == MSG_REFRESH_PICTURES) {
                // Keeps the grid height in step with pictureList, since the grid is sized by hand
                // in setGridViewHeight.
                refreshPictureGrid();
            } else if (what == msgDetecting) {
                // Shows the in-progress label after requestAiDetection succeeds. That label does
                // not match the literals the detection click handler parses, so taps on it do
                // nothing.
                intelligentDetectionTvw.setText(getString(R.string.activity_medical_new_detectioning_tvw));
            }
        }
    };
    /**
     * Set by enterEditMode and prepareEditData. It controls the add tile at position 0 of every
     * grid, the delete badges and how preview positions are mapped.
     */
    private boolean editMode = false;
    /**
     * One map per file. imagePath is a local path or server path; value is "true" while awaiting
     * upload and "false" once done or already on the server; type is image, eye_left, eye_right or
     * a video type; id is a UUID; filetype is "4" for images and "5" for videos; fileOrigin is "0"
     * for files picked on the device and "1" for server files.
     */
    private ArrayList<Map<String, String>> uploadFileList = new ArrayList<>();
    /**
     * Rebuilt by showEyeImages with one attrType-4 entry per eye, right then left, plus an
     * attrType-5 entry per existing video. Picks and deletions rewrite the eye entries' comma
     * lists in place.
     */
    private ArrayList<MedicalValue1> eyeValueList = new ArrayList<>();
    private AnteriorOptionInputDialog fundusPicker;
    /**
     * Set to true by checkAndUpload when an upload round begins.
     */
    private boolean submitting = false;
    /**
     * True from startUpload until uiHandler takes the first UPLOAD_DONE. The worker reads it to
     * choose between reporting done and reporting failure.
     */
    private boolean uploading = false;
    /**
     * Message codes shared by the worker handler and uiHandler; the worker receives START and
     * DONE, and the UI receives DONE and FAIL.
     */
    private final int UPLOAD_START = 100;
    private final int UPLOAD_DONE = 101;
    private final int UPLOAD_FAIL = 102;
    private final int UPLOAD_RETRY = 103;
    private OSSAsyncTask ossUploadTask;
    private UploadProgressDialog uploadProgressDialog;
    private AlertDialogBuilder uploadFailDialog;
    private UploadWorkerThread uploadWorker;
    /**
     * Server paths gathered by onRestoreData as each file finishes; submitFundi appends them to
     * the record's existing paths, and onTaskComplete empties them before a retry.
     */
    private ArrayList<String> uploadedLeftImages = new ArrayList<>();//左眼已上传照片
    private ArrayList<String> uploadedRightImages = new ArrayList<>();//右眼已上传照片
    private ArrayList<String> uploadedPictures = new ArrayList<>();//已上传照片
    private ArrayList<String> uploadedLeftVideos = new ArrayList<>();//左眼已上传视频
    private ArrayList<String> uploadedRightVideos = new ArrayList<>();//右眼已上传视频
    /**
     * Which grid the next picked picture goes to: 1 is the collected pictures, 2 the left eye and
     * 3 the right eye. It is set when an add tile is tapped.
     */
    private int pictureTarget = 0;
    private String medicalPicturesDir;
    private int cameraPermissionRequestCode = 100;
    private int storagePermissionRequestCode = 101;
    /**
     * First the camera's output file, then replaced by startCrop with the crop output file, so at
     * REQUEST_CROP it names the cropped image.
     */
    private Uri captureUri;// 当前操作照片路径
    private String selectedPath;
    /**
     * leftEyeImageCount and rightEyeImageCount are the size of that eye's grid, including the add
     * tile and any video, taken when its add tile is tapped; openAlbum subtracts it from 10.
     */
    int pictureCount;
    int leftEyeImageCount;
    int rightEyeImageCount;
    private UMWeb shareWeb;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareLink;
    private UMImage shareImage;
    private String note;
    private String examName;
    private String coverUrl;
    private String customerAge;
    /**
     * Each callback closes the loading dialog that the share buttons open before loading the cover
     * image. Cancel and error also show a toast, a result only closes the dialog, and start does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.showToast(FundiDetailActivity.this, "\u5206\u4eab\u5df2\u53d6\u6d88");
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable throwable) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.showToast(FundiDetailActivity.this, "\u5206\u4eab\u5931\u8d25\u4e86 ");
        }

        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {}
    };

    /**
     * Needs the views from initListeners. The adapter constructor posts MSG_REFRESH_PICTURES at
     * once, and the worker thread starts in its own constructor, so its looper may not be ready
     * for a short time after this.
     */
    @Override
    protected void initData() {
        headerTitleTvw.setText(getString(R.string.fundi_detail_tvw));
        Bundle extras = getIntent().getExtras();
        bundle = extras;
        if (extras != null) {
            encryptId = extras.getString("encryptId");
        }
        // Compared with the record's doctor id to decide creator-only features: the edit bar, the
        // detection button, the report buttons and whether medical history is hidden.
        currentDoctorId = PrefsManager.getInstance(this).getDoctor().getId();
        pictureList = new ArrayList<>();
        pictureAdapter = new MedicalImageAdapter(this, pictureList, "medical_pictures", null);
        pictureGridView.setAdapter(pictureAdapter);
        // Cannot be dismissed by the user, so only uiHandler, on UPLOAD_DONE, or onTaskComplete
        // closes it.
        uploadProgressDialog = new UploadProgressDialog(this, R.style.CustomProgressDialogTheme,
                "\u6b63\u5728\u4e0a\u4f20\u56fe\u7247...");
        uploadProgressDialog.setCanceledOnTouchOutside(false);
        uploadProgressDialog.setCancelable(false);
        uploadWorker = new UploadWorkerThread();
        // Camera and crop output files go here; the directory is created once if it is missing.
        medicalPicturesDir = getExternalFilesDir(null).getAbsolutePath() + File.separator + "medicalPictures";
        File dir = new File(medicalPicturesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Handles three flows: camera to crop, crop result, and gallery picks (188). New files are
     * added both to uploadFileList as pending and to the grid or eye list that pictureTarget
     * names. The share SDK result and the child result codes are then processed for every request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // captureUri still names the camera output here; startCrop replaces it with the
                // crop output file.
                String path = captureUri.getPath();
                startCrop(Uri.fromFile(new File(path)), medicalPicturesDir);
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // After startCrop, captureUri names the cropped file, which is both uploaded and
                // shown.
                String fileUrl = "file://" + captureUri.getPath();
                if (pictureTarget == 1) {
                    // The same UUID goes on the upload entry and on the grid item, so deleting the
                    // tile can find and remove exactly that upload entry.
                    String id = UUID.randomUUID().toString();
                    Map<String, String> map = new HashMap<>();
                    map.put("imagePath", captureUri.getPath());
                    map.put("value", "true");
                    map.put("type", "image");
                    map.put("id", id);
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    MedicalValue1 value = new MedicalValue1();
                    value.setAttrValue(fileUrl);
                    value.setValue("true");
                    value.setId(id);
                    value.setImageType(1);
                    pictureAdapter.values.add(value);
                    refreshPictureGrid();
                } else if (pictureTarget == 2) {
                    for (MedicalValue1 value : eyeValueList) {
                        if (value.getAttrNameE().equals("eye_left")) {
                            leftImg = value.getAttrValue();
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("imagePath", captureUri.getPath());
                    map.put("value", "true");
                    map.put("type", "eye_left");
                    map.put("id", UUID.randomUUID().toString());
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    if (TextUtils.isEmpty(leftImg)) {
                        leftImg = fileUrl;
                    } else {
                        leftImg = leftImg + "," + fileUrl;
                    }
                    for (MedicalValue1 value : eyeValueList) {
                        if (value.getAttrNameE().equals("eye_left")) {
                            value.setAttrValue(leftImg);
                        }
                    }
                    refreshEyeImageViews();
                } else if (pictureTarget == 3) {
                    for (MedicalValue1 value : eyeValueList) {
                        if (value.getAttrNameE().equals("eye_right")) {
                            rightImg = value.getAttrValue();
                        }
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("imagePath", captureUri.getPath());
                    map.put("value", "true");
                    map.put("type", "eye_right");
                    map.put("id", UUID.randomUUID().toString());
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    if (TextUtils.isEmpty(rightImg)) {
                        rightImg = fileUrl;
                    } else {
                        rightImg = rightImg + "," + fileUrl;
                    }
                    for (MedicalValue1 value : eyeValueList) {
                        if (value.getAttrNameE().equals("eye_right")) {
                            value.setAttrValue(rightImg);
                        }
                    }
                    refreshEyeImageViews();
                }
            }
        } else if (requestCode == 188) {
            // The picker returns the chosen items in order; each becomes a pending upload entry.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (pictureTarget == 1) {
                for (LocalMedia media : list) {
                    String path;
                    // Prefers the cropped file, then the compressed one, then the original, so the
                    // uploaded file is the one the picker produced last.
                    if (media.isCut()) {
                        path = media.getCutPath();
                    } else if (media.isCompressed()) {
                        path = media.getCompressPath();
                    } else {
                        path = media.getPath();
                    }
                    // An empty path returns from the whole method: items already handled in this
                    // loop stay in uploadFileList, but the grid is not refreshed and the share and
                    // result-code handling below is skipped.
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    String id = UUID.randomUUID().toString();
                    String fileUrl = "file://" + path;
                    Map<String, String> map = new HashMap<>(6);
                    map.put("imagePath", path);
                    map.put("value", "true");
                    map.put("type", "image");
                    map.put("id", id);
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    MedicalValue1 value = new MedicalValue1();
                    value.setAttrValue(fileUrl);
                    value.setValue("true");
                    value.setId(id);
                    value.setImageType(1);
                    pictureAdapter.values.add(value);
                }
                refreshPictureGrid();
            } else if (pictureTarget == 2) {
                for (MedicalValue1 value : eyeValueList) {
                    if (value.getAttrNameE().equals("eye_left")) {
                        leftImg = value.getAttrValue();
                    }
                }
                for (LocalMedia media : list) {
                    String path;
                    if (media.isCut()) {
                        path = media.getCutPath();
                    } else if (media.isCompressed()) {
                        path = media.getCompressPath();
                    } else {
                        path = media.getPath();
                    }
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    String id = UUID.randomUUID().toString();
                    String fileUrl = "file://" + path;
                    Map<String, String> map = new HashMap<>(6);
                    map.put("imagePath", path);
                    map.put("value", "true");
                    map.put("type", "eye_left");
                    map.put("id", id);
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    if (TextUtils.isEmpty(leftImg)) {
                        leftImg = fileUrl;
                    } else {
                        leftImg = leftImg + "," + fileUrl;
                    }
                }
                for (MedicalValue1 value : eyeValueList) {
                    if (value.getAttrNameE().equals("eye_left")) {
                        value.setAttrValue(leftImg);
                    }
                }
                refreshEyeImageViews();
            } else if (pictureTarget == 3) {
                for (MedicalValue1 value : eyeValueList) {
                    if (value.getAttrNameE().equals("eye_right")) {
                        rightImg = value.getAttrValue();
                    }
                }
                for (LocalMedia media : list) {
                    String path;
                    if (media.isCut()) {
                        path = media.getCutPath();
                    } else if (media.isCompressed()) {
                        path = media.getCompressPath();
                    } else {
                        path = media.getPath();
                    }
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    String id = UUID.randomUUID().toString();
                    String fileUrl = "file://" + path;
                    Map<String, String> map = new HashMap<>(6);
                    map.put("imagePath", path);
                    map.put("value", "true");
                    map.put("type", "eye_right");
                    map.put("id", id);
                    map.put("filetype", "4");
                    map.put("fileOrigin", "0");
                    uploadFileList.add(map);
                    if (TextUtils.isEmpty(rightImg)) {
                        rightImg = fileUrl;
                    } else {
                        rightImg = rightImg + "," + fileUrl;
                    }
                }
                for (MedicalValue1 value : eyeValueList) {
                    if (value.getAttrNameE().equals("eye_right")) {
                        value.setAttrValue(rightImg);
                    }
                }
                refreshEyeImageViews();
            }
        }
        // Forwards every result to the share SDK so its callbacks to shareListener can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 10001 from a child screen closes this one with the same code; 10002 reloads the record.
        if (resultCode == 10001) {
            finishWithResult(10001);
        } else if (resultCode == 10002) {
            refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports 10001 to the caller before the default back handling finishes the screen.
        finishWithResult(10001);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The diagnosis report type; the consultation paths use the type stored in
        // consultReportStatus instead.
        Integer diagnosisType = 3;
        // Passed as the share id when the matching report status is null, for example when the
        // issue-report label opens the editor for a record with no report yet.
        String emptyShareId = "";
        switch (id) {
            case R.id.activity_medical_new_intelligent_detection_tvw:
                {
                    String detectionText = intelligentDetectionTvw.getText().toString().trim();
                    int state;
                    // The state is read from the label text. These literals must match the ones
                    // set by showDetection and showTaskStatus exactly, including the line breaks.
                    // The state equals the server task status plus one: status 0 gives state 1, up
                    // to status 3 giving state 4. State 0 is the label showDetection sets when no
                    // task exists. The label set for msgDetecting comes from a string resource;
                    // it maps to -1 unless it equals one of these literals.
                    switch (detectionText) {
                        case "\u667a\u80fd\n\u68c0\u6d4b":
                            state = 0;
                            break;
                        case "\u67e5\u770b\n\u62a5\u544a":
                            state = 3;
                            break;
                        case "\u68c0\u6d4b\n\u5931\u8d25":
                            state = 4;
                            break;
                        case "\u5f85\u68c0\u6d4b":
                            state = 1;
                            break;
                        case "\u68c0\u6d4b\u4e2d":
                            state = 2;
                            break;
                        default:
                            state = -1;
                            break;
                    }
                    // Only state 0 (no task) goes on to offer detection; state 3 opens the result
                    // screen and every other state, including the unmatched in-progress label,
                    // does nothing.
                    if (state != 0) {
                        if (state == 3) {
                            openDiabetesReport();
                        }
                        break;
                    }
                    // At least one eye must have shown images, because the request sends the first
                    // image path of each selected eye.
                    if (TextUtils.isEmpty(leftEyeImageIds) && TextUtils.isEmpty(rightEyeImageIds)) {
                        new AlertDialogBuilder(this).builder()
                                .setMessage("\u5de6\u53f3\u773c\u6ca1\u6709\u56fe\u50cf\uff0c\u65e0\u6cd5\u68c0\u6d4b")
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {}
                        }).show();
                        return;
                    }
                    // A new dialog each time. The diabetic retinopathy option is pre-selected, and
                    // the eye boxes are set up from which id lists are non-empty.
                    aiDetectionDialog = new IntelligentDetectionDialog(this).builder();
                    aiDetectionDialog.diabeticRetinopathyCheckBox.setSelected(true);
                    // With only the left eye available, its box is marked selected. With both
                    // available it is checked and stays user-toggleable. With none it is made
                    // unclickable and greyed.
                    if (!TextUtils.isEmpty(leftEyeImageIds)) {
                        leftEyeSelected = true;
                        if (TextUtils.isEmpty(rightEyeImageIds)) {
                            aiDetectionDialog.imageLeftCheckBox.setSelected(true);
                        } else {
                            aiDetectionDialog.imageLeftCheckBox.setChecked(true);
                        }
                    } else {
                        leftEyeSelected = false;
                        aiDetectionDialog.imageLeftCheckBox.setClickable(false);
                        aiDetectionDialog.imageLeftTextView.setTextColor(getResources().getColor(R.color.color_settings_font2));
                    }
                    if (!TextUtils.isEmpty(rightEyeImageIds)) {
                        rightEyeSelected = true;
                        if (TextUtils.isEmpty(leftEyeImageIds)) {
                            aiDetectionDialog.imageRightCheckBox.setSelected(true);
                        } else {
                            aiDetectionDialog.imageRightCheckBox.setChecked(true);
                        }
                    } else {
                        rightEyeSelected = false;
                        aiDetectionDialog.imageRightCheckBox.setClickable(false);
                        aiDetectionDialog.imageRightTextView.setTextColor(getResources().getColor(R.color.color_settings_font2));
                    }
                    // Keeps leftEyeSelected in step with the box. If the user unticks left while
                    // right is also unticked, left is ticked again so the request always names at
                    // least one eye.
                    aiDetectionDialog.imageLeftCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(leftEyeImageIds)) {
                                leftEyeSelected = false;
                                aiDetectionDialog.imageLeftCheckBox.setChecked(false);
                                return;
                            }
                            leftEyeSelected = aiDetectionDialog.imageLeftCheckBox.isChecked();
                            // 至少保留一只眼
                            if (!aiDetectionDialog.imageRightCheckBox.isChecked()) {
                                aiDetectionDialog.imageLeftCheckBox.setChecked(true);
                                leftEyeSelected = true;
                            }
                        }
                    });
                    aiDetectionDialog.imageRightCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(rightEyeImageIds)) {
                                rightEyeSelected = false;
                                aiDetectionDialog.imageRightCheckBox.setChecked(false);
                                return;
                            }
                            rightEyeSelected = aiDetectionDialog.imageRightCheckBox.isChecked();
                            // 至少保留一只眼
                            if (!aiDetectionDialog.imageLeftCheckBox.isChecked()) {
                                aiDetectionDialog.imageRightCheckBox.setChecked(true);
                                rightEyeSelected = true;
                            }
                        }
                    });
                    // The progress wheel appears before the request is sent. It stays visible if
                    // the request fails, since onError and onMessage do nothing.
                    aiDetectionDialog.setCanceledOnTouchOutside(true)
                            .setPositiveButton("\u5f00\u59cb\u68c0\u6d4b", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detectionProgressWheel.setVisibility(View.VISIBLE);
                            requestAiDetection();
                        }
                    }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                    break;
                }
            // A record that has a consultation, or whose reportStatus is "1", cannot be deleted;
            // only after both checks does the confirm dialog appear.
            case R.id.anterior_segments_delete_btn:
                if (consultReportStatus != null) {
                    ToastUtils.showToast(this, "\u4e0d\u80fd\u5220\u9664\u53d1\u8d77\u4f1a\u8bca\u7684\u68c0\u67e5");
                    break;
                }
                if (reportStatus.equals("1")) {
                    ToastUtils.showToast(this, "\u4e0d\u80fd\u5220\u9664\u5df2\u51fa\u62a5\u544a\u7684\u68c0\u67e5");
                    break;
                }
                new AlertDialogBuilder(this).builder().setMessage("\u786e\u5b9a\u5220\u9664\u5417").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteFundi(encryptId);
                    }
                }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                }).show();
                break;
            // Edit is refused while any detection task exists, while a consultation exists, or
            // once reportStatus is "1".
            case R.id.anterior_segments_edit_btn:
                {
                    if (hasDetectionResult) {
                        ToastUtils.showToast(this, "\u4e0d\u80fd\u7f16\u8f91\u53d1\u8d77\u7cd6\u7f51\u7b5b\u67e5\u7684\u68c0\u67e5");
                        return;
                    }
                    if (consultReportStatus != null) {
                        ToastUtils.showToast(this, "\u4e0d\u80fd\u7f16\u8f91\u53d1\u8d77\u4f1a\u8bca\u7684\u68c0\u67e5");
                        break;
                    }
                    if (reportStatus.equals("1")) {
                        ToastUtils.showToast(this, "\u4e0d\u80fd\u7f16\u8f91\u5df2\u51fa\u62a5\u544a\u7684\u68c0\u67e5");
                        break;
                    }
                    // Pull-to-refresh is turned off while editing, because a reload would rewrite
                    // the fields and lists being edited.
                    refreshLayout.setEnableRefresh(false);
                    buttonLtt.setVisibility(View.GONE);
                    finishRtt.setVisibility(View.VISIBLE);
                    // enterEditMode must run first: it sets editMode, which prepareEditData's
                    // refreshEyeImageViews needs in order to put add tiles into the eye grids.
                    enterEditMode();
                    prepareEditData();
                    break;
                }
            // Dispatches on the label that showReportStatus set, so every literal compared here
            // must match one set there exactly.
            case R.id.details_remote_btn:
                {
                    String text = remoteButton.getText().toString().trim();
                    // The issue-report label. reportMode 1 opens the diagnosis editor with type 3;
                    // otherwise it opens with the consultation's type. The consultation status is
                    // only built from type "1" or "2" entries, so the parse yields 1 or 2.
                    if (text.equals("\u51fa\u62a5\u544a")) {
                        if (reportMode == 1) {
                            ExamineReportStatus status = diagnosisReportStatus;
                            openReport(text, status != null ? status.getShareId() : emptyShareId, diagnosisType);
                            break;
                        }
                        ExamineReportStatus status = consultReportStatus;
                        if (status != null) {
                            openReport(text, status.getShareId(), Integer.valueOf(consultReportStatus.getReportType()));
                        }
                        break;
                    }
                    // The start-consultation label, set for the creator when no consultation
                    // exists, needs at least one eye image; then the doctor is chosen on
                    // ChooseDoctorActivity.
                    if (text.equals("\u53d1\u8d77\u4f1a\u8bca")) {
                        if (TextUtils.isEmpty(leftImg) && TextUtils.isEmpty(rightImg)) {
                            new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                                    .setMessage("\u5de6\u53f3\u773c\u81f3\u5c11\u6709\u4e00\u5f20\u56fe\u7247")
                                    .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {}
                            }).show();
                            return;
                        }
                        startChooseDoctor();
                        break;
                    }
                    // The in-progress consultation label only shows a toast.
                    if (text.equals("\u4f1a\u8bca\u4e2d")) {
                        ToastUtils.showToast(this, "\u4f1a\u8bca\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b");
                        break;
                    }
                    // showReportStatus sets the two finished-consultation labels only when
                    // consultReportStatus is non-null, so its report type is available here.
                    if (text.equals("\u54a8\u8be2\u62a5\u544a")) {
                        ExamineReportStatus status = consultReportStatus;
                        openReport(text, status != null ? status.getShareId() : emptyShareId,
                                Integer.valueOf(consultReportStatus.getReportType()));
                        break;
                    }
                    if (text.equals("\u4f1a\u8bca\u62a5\u544a")) {
                        ExamineReportStatus status = consultReportStatus;
                        openReport(text, status != null ? status.getShareId() : emptyShareId,
                                Integer.valueOf(consultReportStatus.getReportType()));
                        break;
                    }
                    // Any other label, in practice the diagnosis-report label, opens the diagnosis
                    // report by its share id.
                    ExamineReportStatus status = diagnosisReportStatus;
                    openReport(text, status != null ? status.getShareId() : emptyShareId, diagnosisType);
                    break;
                }
            // Same dispatch as the remote button, for the labels that showReportStatus can put on
            // reportButton: issue report, consultation in progress, the two finished-consultation
            // labels, and the diagnosis label handled by the fallback.
            case R.id.details_report_btn:
                {
                    String text = reportButton.getText().toString().trim();
                    if (text.equals("\u51fa\u62a5\u544a")) {
                        if (reportMode == 1) {
                            ExamineReportStatus status = diagnosisReportStatus;
                            openReport(text, status != null ? status.getShareId() : emptyShareId, diagnosisType);
                            break;
                        }
                        ExamineReportStatus status = consultReportStatus;
                        if (status != null) {
                            openReport(text, status.getShareId(), Integer.valueOf(consultReportStatus.getReportType()));
                        }
                        break;
                    }
                    if (text.equals("\u4f1a\u8bca\u4e2d")) {
                        ToastUtils.showToast(this, "\u4f1a\u8bca\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b");
                        break;
                    }
                    if (!text.equals("\u54a8\u8be2\u62a5\u544a") && !text.equals("\u4f1a\u8bca\u62a5\u544a")) {
                        ExamineReportStatus status = diagnosisReportStatus;
                        openReport(text, status != null ? status.getShareId() : emptyShareId, diagnosisType);
                        break;
                    }
                    ExamineReportStatus status = consultReportStatus;
                    openReport(text, status != null ? status.getShareId() : emptyShareId,
                            Integer.valueOf(consultReportStatus.getReportType()));
                    break;
                }
            // The listener is attached after show, which is fine because selection needs a user
            // tap; only the unit label changes, and no field stores it.
            case R.id.encounters_duration_rlt:
                showDictDialog("date_unite", "\u6301\u7eed\u65f6\u95f4", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        durationUnitTvw.setText(dicts.getDictValue());
                    }
                });
                break;
            // Stores the dictionary id in eyeTypeId and shows the matching label.
            case R.id.encounters_eye_type_rlt:
                showDictDialog("eye_type", "\u773c\u522b", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        eyeTypeValueTvw.setText(dicts.getDictValue());
                        eyeTypeId = dicts.getDictId();
                    }
                });
                break;
            // The symptom dialog opens with the current text as its input, so confirming replaces
            // the whole symptom text, not adds to it.
            case R.id.encounters_symptom_rlt:
                showSymptomDialog("symptom", "\u75c7\u72b6", symptomValueTvw.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        symptomValueTvw.setText(text);
                        symptomValue = text;
                    }
                });
                break;
            case R.id.encounters_symptom_value_tvw:
                showSymptomDialog("symptom", "\u75c7\u72b6", symptomValueTvw.getText().toString().trim(), true);
                dictPicker.setOnInputConfirmListener(new OptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        symptomValueTvw.setText(text);
                        symptomValue = text;
                    }
                });
                break;
            // The yes/no pickers store the dictionary id ("1" or "2" from showYesNoDialog) in the
            // field that submitFundi sends, and set the label only for display.
            case R.id.fundi_lDiopterOpacification:
                showYesNoDialog("", "\u5c48\u5149\u95f4\u8d28\u6d51\u6d4a-\u5de6\u773c", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lDiopterTvw.setText(dicts.getDictValue());
                        lDiopterOpacification = dicts.getDictId();
                    }
                });
                break;
            // The fundus pickers only set the label; submitFundi reads the label text back, so a
            // value chosen here and a value typed in are sent the same way.
            case R.id.fundi_lMacularArea:
                showFundusDialog("macular_area", "\u9ec4\u6591\u533a-\u5de6\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lMacularAreaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        lMacularAreaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_lOpticDisc:
                showFundusDialog("optic_disc", "\u89c6\u76d8-\u5de6\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lOpticDiscTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        lOpticDiscTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_lPeripheralRetina:
                showFundusDialog("PR", "\u5468\u8fb9\u89c6\u7f51\u819c-\u5de6\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lPeripheralRetinaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        lPeripheralRetinaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_lRetina:
                showFundusDialog("retina", "\u89c6\u7f51\u819c-\u5de6\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lRetinaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        lRetinaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_lRetinaVasa:
                showFundusDialog("retina_vasa", "\u89c6\u7f51\u819c\u8840\u7ba1-\u5de6\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lRetinaVasaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        lRetinaVasaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_lVitreousHemorrhage:
                showYesNoDialog("", "\u73bb\u7483\u4f53\u79ef\u8840-\u5de6\u773c", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        lVitreousTvw.setText(dicts.getDictValue());
                        lVitreousHemorrhage = dicts.getDictId();
                    }
                });
                break;
            // Right-eye version of the diopter picker; the same id rule applies.
            case R.id.fundi_rDiopterOpacification:
                showYesNoDialog("", "\u5c48\u5149\u95f4\u8d28\u6d51\u6d4a-\u53f3\u773c", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rDiopterTvw.setText(dicts.getDictValue());
                        rDiopterOpacification = dicts.getDictId();
                    }
                });
                break;
            case R.id.fundi_rMacularArea:
                showFundusDialog("macular_area", "\u9ec4\u6591\u533a-\u53f3\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rMacularAreaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        rMacularAreaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_rOpticDisc:
                showFundusDialog("optic_disc", "\u89c6\u76d8-\u53f3\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rOpticDiscTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        rOpticDiscTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_rPeripheralRetina:
                showFundusDialog("PR", "\u5468\u8fb9\u89c6\u7f51\u819c-\u53f3\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rPeripheralRetinaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        rPeripheralRetinaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_rRetina:
                showFundusDialog("retina", "\u89c6\u7f51\u819c-\u53f3\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rRetinaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        rRetinaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_rRetinaVasa:
                showFundusDialog("retina_vasa", "\u89c6\u7f51\u819c\u8840\u7ba1-\u53f3\u773c", true);
                fundusPicker.setOnDictSelectListener(new AnteriorOptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rRetinaVasaTvw.setText(dicts.getDictValue());
                    }
                });
                fundusPicker.setOnInputConfirmListener(new AnteriorOptionInputDialog.OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        rRetinaVasaTvw.setText(text);
                    }
                });
                break;
            case R.id.fundi_rVitreousHemorrhage:
                showYesNoDialog("", "\u73bb\u7483\u4f53\u79ef\u8840-\u53f3\u773c", false);
                dictPicker.setOnDictSelectListener(new OptionInputDialog.OnDictSelectListener() {
                    @Override
                    public void onSelect(Dicts dicts) {
                        rVitreousTvw.setText(dicts.getDictValue());
                        rVitreousHemorrhage = dicts.getDictId();
                    }
                });
                break;
            // The header back button closes the screen the same way as the system back button.
            case R.id.include_header_left_llt:
                finishWithResult(10001);
                break;
            case R.id.include_header_right_llt:
                showShareDialog();
                break;
            case R.id.include_new_time_rlt:
                hideSoftInput();
                // timePicker is only shown when it has been created.
                if (timePicker != null) {
                    timePicker.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the push service started from initPush and ends the worker's looper; any upload
        // messages still queued on the worker are dropped.
        PushManager.getInstance().stopService(getApplicationContext());
        if (uploadWorker != null) {
            uploadWorker.quitLooper();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; after a grant, the camera or gallery is opened
        // at once so the user does not have to tap again.
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(medicalPicturesDir);
            } else {
                Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum(medicalPicturesDir);
            } else {
                Toast.makeText(this, "\u65e0\u6cd5\u83b7\u53d6\u5b58\u50a8\u8bfb\u5199\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Other request codes, such as 0 from requestPushPermissions, go to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Push setup and a new sTaskHandler happen on every start, not only on the first.
        initPush();
    }

    @Override
    public void widgetClick(View view) {
        int id = view.getId();
        if (id == R.id.anterior_segments_finish_btn) {
            // The finish button stays disabled until a check dialog, a failed submit or
            // onTaskComplete enables it again, which blocks a second upload round while one is
            // running.
            finishButton.setEnabled(false);
            checkAndUpload(encryptId);
        } else if (id == R.id.mw_no_student_clt) {
            openPatientDetail(customerEncryptId);
        } else if (id == R.id.mw_student_clt) {
            openPatientDetail(customerEncryptId);
        }
    }

    /**
     * Switches the screen to editing: it shows the required markers, swaps the mydriasis labels
     * for radio groups and re-attaches the click listeners that showFundiInfo removed.
     */
    private void enterEditMode() {
        // The labels are HTML resources, so fromHtml is needed for their markup to render.
        eyeTypeRequiredTvw.setText(Html.fromHtml(getString(R.string.encounters_eye_type_required_tvw)));
        symptomRequiredTvw.setText(Html.fromHtml(getString(R.string.encounters_symptom_required_tvw)));
        durationRequiredTvw.setText(Html.fromHtml(getString(R.string.encounters_duration_required_tvw)));
        editMode = true;
        headerTitleTvw.setText(getString(R.string.fundi_detail_edit_tvw));
        rMydriasisTvw.setVisibility(View.GONE);
        lMydriasisTvw.setVisibility(View.GONE);
        rMydriasisGroup.setVisibility(View.VISIBLE);
        lMydriasisGroup.setVisibility(View.VISIBLE);
        // The labels still hold the loaded values, because showFundiInfo only hid them. Checking a
        // radio button fires the group listener from initViews, which copies "1" or "0" into the
        // mydriasis field.
        String rMydriasisText = rMydriasisTvw.getText().toString().trim();
        String lMydriasisText = lMydriasisTvw.getText().toString().trim();
        if (!TextUtils.isEmpty(rMydriasisText)) {
            if (rMydriasisText.equals("\u662f")) {
                rMydriasisYes.setChecked(true);
            } else {
                rMydriasisNo.setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(lMydriasisText)) {
            if (lMydriasisText.equals("\u662f")) {
                lMydriasisYes.setChecked(true);
            } else {
                lMydriasisNo.setChecked(true);
            }
        }
        // The edit texts are enabled, but the picker labels get this activity as click listener;
        // onClick then chooses the dialog by view id.
        lMydriasisYes.setEnabled(true);
        lMydriasisNo.setEnabled(true);
        rMydriasisYes.setEnabled(true);
        rMydriasisNo.setEnabled(true);
        lRetinaTvw.setOnClickListener(this);
        rRetinaTvw.setOnClickListener(this);
        lCdEtt.setEnabled(true);
        rCdEtt.setEnabled(true);
        lOpticDiscTvw.setOnClickListener(this);
        rOpticDiscTvw.setOnClickListener(this);
        lVitreousTvw.setOnClickListener(this);
        rVitreousTvw.setOnClickListener(this);
        lDiopterTvw.setOnClickListener(this);
        rDiopterTvw.setOnClickListener(this);
        lAvEtt.setEnabled(true);
        rAvEtt.setEnabled(true);
        lRetinaVasaTvw.setOnClickListener(this);
        rRetinaVasaTvw.setOnClickListener(this);
        lMacularAreaTvw.setOnClickListener(this);
        rMacularAreaTvw.setOnClickListener(this);
        lPeripheralRetinaTvw.setOnClickListener(this);
        rPeripheralRetinaTvw.setOnClickListener(this);
        lRetinaTvw.setHint(R.string.activity_option_hit);
        rRetinaTvw.setHint(R.string.activity_option_hit);
        lCdEtt.setHint(R.string.activity_input_hit);
        rCdEtt.setHint(R.string.activity_input_hit);
        lOpticDiscTvw.setHint(R.string.activity_option_hit);
        rOpticDiscTvw.setHint(R.string.activity_option_hit);
        lVitreousTvw.setHint(R.string.activity_option_hit);
        rVitreousTvw.setHint(R.string.activity_option_hit);
        lDiopterTvw.setHint(R.string.activity_option_hit);
        rDiopterTvw.setHint(R.string.activity_option_hit);
        lAvEtt.setHint(R.string.activity_input_hit);
        rAvEtt.setHint(R.string.activity_input_hit);
        lRetinaVasaTvw.setHint(R.string.activity_option_hit);
        rRetinaVasaTvw.setHint(R.string.activity_option_hit);
        lMacularAreaTvw.setHint(R.string.activity_option_hit);
        rMacularAreaTvw.setHint(R.string.activity_option_hit);
        lPeripheralRetinaTvw.setHint(R.string.activity_option_hit);
        rPeripheralRetinaTvw.setHint(R.string.activity_option_hit);
        // If the remark shows only the placeholder literal used for empty values, it is cleared so
        // the placeholder is not submitted as a remark.
        String remarkText = remarkEtt.getText().toString().trim();
        if (!TextUtils.isEmpty(remarkText) && remarkText.equals("\u672a\u586b\u5199")) {
            remarkEtt.setText("");
        }
        remarkEtt.setHint(R.string.remark_ett);
        remarkEtt.setEnabled(true);
        // setBackgroundResource itself exists on every level; the check mirrors showRemark, which
        // needs level 16 for setBackground.
        if (Build.VERSION.SDK_INT >= 16) {
            remarkEtt.setBackgroundResource(R.drawable.activity_background_border);
        }
    }

    /**
     * Rebuilds every eye section from eyeValueList. Only attrType-4 entries get a section, and
     * their videos are attached inside createEyeImageView. An empty list leaves the old views in
     * place.
     */
    private void refreshEyeImageViews() {
        if (!eyeValueList.isEmpty()) {
            otherInfoLayout.removeAllViews();
            for (MedicalValue1 value : eyeValueList) {
                // Video entries (type 5) are skipped here because findVideoValue places them
                // inside the matching eye section.
                if (value.getAttrType() != 4) {
                    continue;
                }
                otherInfoLayout.addView(createEyeImageView(value, eyeValueList));
            }
        }
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A pull reloads the whole record into the views and fields.
                refreshData();
            }
        });
    }

    /**
     * Builds the share text from fields filled on load (examName, sex, customerAge, note,
     * coverUrl), so it must not run before the first successful load. Each platform then loads the
     * cover image and shares only if it loads.
     */
    private void showShareDialog() {
        String noteText = note;
        String shareEncryptId = encryptId;
        shareTitle = examName + "\u68c0\u67e5";
        // sex "0" picks the first literal and any other value the second, as showCustomerInfo does
        // for the images.
        shareContent = "\u60a3\u8005" + (sex.equals("0") ? "\u7537" : "\u5973") + ", \u5e74\u9f84" + customerAge + ", "
                + noteText;
        shareLink = "https://portal.example/inspection/share?inspectionType=3&encryptId=" + shareEncryptId;
        String imageUrl = AppConfig.getUrl("download") + "?path=" + coverUrl;
        String cover = coverUrl;
        // Without a cover, shareImageUrl is null; the image loader then returns no bitmap and the
        // share is dropped after the loading dialog closes.
        if (cover != null && !cover.equals("")) {
            shareImageUrl = imageUrl;
        } else {
            shareImageUrl = null;
        }
        new ShareDialog(this).builder()
                .setTitle("\u5206\u4eab\u7ed9\u597d\u53cb(\u60a3\u8005\u59d3\u540d\u4f1a\u88ab\u81ea\u52a8\u9690\u85cf)")
                .setCancelable(true).setCanceledOnTouchOutside(true).setWeixinListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each platform button checks that the target app's package is installed, shows
                // the loading dialog and loads the cover, then shares from the load callback.
                if (!isWeChatInstalled(FundiDetailActivity.this)) {
                    new AlertDialogBuilder(FundiDetailActivity.this).builder()
                            .setMessage("\u5fae\u4fe1\u5ba2\u6237\u7aef\u6ca1\u6709\u5b89\u88c5")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                    return;
                }
                loadingDialog.show();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .loadImage(shareImageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        // A missing bitmap ends the attempt silently; the loading dialog is closed
                        // here because shareListener will not be called.
                        if (bitmap == null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        shareImage = new UMImage(FundiDetailActivity.this, bitmap);
                        // The elapsed time around the share call is reported as a custom event
                        // under a config key specific to each platform.
                        String eventUrl = AppConfig.getConfigItem("share_Medical_To_WX_Fiends");
                        long startTime = System.currentTimeMillis();
                        shareToWeChat(shareTitle, shareContent, shareImage, shareLink);
                        long endTime = System.currentTimeMillis();
                        sendCustomEvent(eventUrl, "MedicalListView", null, endTime - startTime);
                    }
                });
            }
        }).setWeixinMomentsListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the first button, for the second platform constant and its own
                // event key.
                if (!isWeChatInstalled(FundiDetailActivity.this)) {
                    new AlertDialogBuilder(FundiDetailActivity.this).builder()
                            .setMessage("\u5fae\u4fe1\u5ba2\u6237\u7aef\u6ca1\u6709\u5b89\u88c5")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                    return;
                }
                loadingDialog.show();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .loadImage(shareImageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        if (bitmap == null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        shareImage = new UMImage(FundiDetailActivity.this, bitmap);
                        String eventUrl = AppConfig.getConfigItem("share_Medical_To_WX_Moments");
                        long startTime = System.currentTimeMillis();
                        shareToWeChatMoments(shareTitle, shareContent, shareImage, shareLink);
                        long endTime = System.currentTimeMillis();
                        sendCustomEvent(eventUrl, "MedicalListView", null, endTime - startTime);
                    }
                });
            }
        }).setQqListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence, checking the other app's package name.
                if (!isQQInstalled(FundiDetailActivity.this)) {
                    new AlertDialogBuilder(FundiDetailActivity.this).builder()
                            .setMessage("QQ\u5ba2\u6237\u7aef\u6ca1\u6709\u5b89\u88c5")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                    return;
                }
                loadingDialog.show();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .loadImage(shareImageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        if (bitmap == null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        shareImage = new UMImage(FundiDetailActivity.this, bitmap);
                        String eventUrl = AppConfig.getConfigItem("share_Medical_To_QQ_Fiends");
                        long startTime = System.currentTimeMillis();
                        shareToQQ(shareTitle, shareContent, shareImage, shareLink);
                        long endTime = System.currentTimeMillis();
                        sendCustomEvent(eventUrl, "MedicalListView", null, endTime - startTime);
                    }
                });
            }
        }).setQzoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous button, sharing to the QZONE platform.
                if (!isQQInstalled(FundiDetailActivity.this)) {
                    new AlertDialogBuilder(FundiDetailActivity.this).builder()
                            .setMessage("QQ\u5ba2\u6237\u7aef\u6ca1\u6709\u5b89\u88c5")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                    return;
                }
                loadingDialog.show();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .loadImage(shareImageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        if (bitmap == null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        }
                        shareImage = new UMImage(FundiDetailActivity.this, bitmap);
                        String eventUrl = AppConfig.getConfigItem("share_Medical_To_QQ_Moments");
                        long startTime = System.currentTimeMillis();
                        shareToQZone(shareTitle, shareContent, shareImage, shareLink);
                        long endTime = System.currentTimeMillis();
                        sendCustomEvent(eventUrl, "MedicalListView", null, endTime - startTime);
                    }
                });
            }
        }).show();
    }

    private void startChooseDoctor() {
        Intent intent = new Intent(this, ChooseDoctorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", encryptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, NO_REQUEST);
    }

    /**
     * The result screen gets the sex label, each eye's result and value, the record id and the
     * combined grade, all taken from the last detection result.
     */
    private void openDiabetesReport() {
        Intent intent = new Intent(this, DiabetesReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sex", sex.equals("0") ? "\u7537" : "\u5973");
        bundle.putString("left_eye", leftEyeResult);
        bundle.putString("left_val", leftEyeValue);
        bundle.putString("right_eye", rightEyeResult);
        bundle.putString("right_val", rightEyeValue);
        bundle.putString("diaRecordId", encryptId);
        bundle.putInt("classification", classification);
        intent.putExtras(bundle);
        startActivityForResult(intent, NO_REQUEST);
    }

    /**
     * uploading must be true before the worker reads UPLOAD_START, because that flag decides
     * between UPLOAD_DONE (submit) and UPLOAD_FAIL.
     */
    private void startUpload() {
        if (uploadProgressDialog != null && !uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }
        uploading = true;
        uploadWorker.sendMessageWhat(UPLOAD_START);
    }

    private void unbindPushAlias() {
        // The alias is "doctor_" followed by the current doctor's id, and is the same string that
        // bindPushAlias binds.
        String alias = "doctor_" + PrefsManager.getInstance(this).getDoctor().getId();
        if (alias.length() > 0) {
            PushManager.getInstance().unBindAlias(this, alias, true);
            Logger.getInstance().info(FundiDetailActivity.class, "unBindAlias alias = " + alias);
        }
    }

    /**
     * Asks the server to start detection on this record. The params JSON names the first shown
     * image of each selected eye; for example, leftEyeImageIds "a.jpg,b.jpg," sends left_eye
     * "a.jpg".
     */
    private void requestAiDetection() {
        Map<String, Object> map = new HashMap<>();
        map.put("examineType", 3);
        map.put("examineEncryptId", encryptId);
        map.put("detectionType", "1");
        JSONObject object = new JSONObject();
        try {
            // An eye is sent only when it is both selected and has images, so leftEyeSelected
            // alone cannot add an empty entry.
            if (leftEyeSelected && !TextUtils.isEmpty(leftEyeImageIds)) {
                object.put("left_eye", leftEyeImageIds.split("\\,")[0]);
            }
            if (rightEyeSelected && !TextUtils.isEmpty(rightEyeImageIds)) {
                object.put("right_eye", rightEyeImageIds.split("\\,")[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("detectionParams", object.toString());
        Logger logger = Logger.getInstance();
        String data = String.valueOf(map);
        logger.info(FundiDetailActivity.class, "aiTasks data:" + data);
        String url = AppConfig.getConfigItem("aiTasks");
        new NovateHelper(this).request("post", url, map, null, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The new task id is stored so that TaskResultHandler accepts only this task's
                // result.
                taskId = map.get("returnObject");
                Message message = new Message();
                message.what = msgDetecting;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same request again, with no limit on the number of
                // tries.
                requestAiDetection();
            }

            @Override
            public void onMessage(String message) {}

            @Override
            public void onError(com.tamic.novate.Throwable e) {}
        });
    }

    /**
     * Seeds uploadFileList with every file the record already has, marked done and of server
     * origin, so none is uploaded again but submitFundi keeps their paths. It then rebuilds the
     * grids with add tiles.
     */
    private void prepareEditData() {
        gridNoDataIvw.setVisibility(View.GONE);
        editMode = true;
        // Order is right video, right images, left video, left images. It only affects list order,
        // since submitFundi groups entries by type.
        if (!TextUtils.isEmpty(rightVideo)) {
            Map<String, String> map = new HashMap<>();
            map.put("imagePath", rightVideo);
            map.put("value", "false");
            map.put("type", "eye_right_video");
            map.put("id", UUID.randomUUID().toString());
            map.put("filetype", "5");
            map.put("fileOrigin", "1");
            uploadFileList.add(map);
        }
        if (!TextUtils.isEmpty(rightImg)) {
            // A record list such as "p1,p2" becomes two entries; the server path is stored as
            // imagePath, which later deletion matches against shown URLs.
            for (String path : rightImg.split("\\,")) {
                Map<String, String> map = new HashMap<>();
                map.put("imagePath", path);
                map.put("value", "false");
                map.put("type", "eye_right");
                map.put("id", UUID.randomUUID().toString());
                map.put("filetype", "4");
                map.put("fileOrigin", "1");
                uploadFileList.add(map);
            }
        }
        if (!TextUtils.isEmpty(leftVideo)) {
            Map<String, String> map = new HashMap<>();
            map.put("imagePath", leftVideo);
            map.put("value", "false");
            map.put("type", "eye_left_video");
            map.put("id", UUID.randomUUID().toString());
            map.put("filetype", "5");
            map.put("fileOrigin", "1");
            uploadFileList.add(map);
        }
        if (!TextUtils.isEmpty(leftImg)) {
            for (String path : leftImg.split("\\,")) {
                Map<String, String> map = new HashMap<>();
                map.put("imagePath", path);
                map.put("value", "false");
                map.put("type", "eye_left");
                map.put("id", UUID.randomUUID().toString());
                map.put("filetype", "4");
                map.put("fileOrigin", "1");
                uploadFileList.add(map);
            }
        }
        refreshEyeImageViews();
        // The collected-picture grid is rebuilt from collectFile so the add tile is first and
        // every server picture has an upload entry.
        pictureList.clear();
        // 第一项为添加按钮
        MedicalValue1 addItem = new MedicalValue1();
        // The same drawable URI is used by createEyeImageView for its add tiles; image type 1
        // keeps the adapter from adding a style suffix.
        addItem.setAttrValue("drawable://2131558491");
        addItem.setImageType(1);
        pictureList.add(0, addItem);
        if (!TextUtils.isEmpty(collectFile)) {
            for (String path : collectFile.split("\\,")) {
                String id = UUID.randomUUID().toString();
                Map<String, String> map = new HashMap<>();
                map.put("imagePath", path);
                map.put("value", "false");
                map.put("type", "image");
                map.put("id", id);
                map.put("filetype", "4");
                map.put("fileOrigin", "1");
                uploadFileList.add(map);
                MedicalValue1 value = new MedicalValue1();
                // These grid items get no id, so deleting one falls back to matching the shown URL
                // against imagePath, and the download URL contains the stored path.
                value.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                value.setAttrNameC("\u56fe\u50cf\u91c7\u96c6");
                pictureList.add(value);
            }
        }
        // Posted rather than called, so the grid is measured after the current layout pass has
        // finished.
        Message message = new Message();
        message.what = MSG_REFRESH_PICTURES;
        uiHandler.sendMessage(message);
    }

    /**
     * Sets the height first so the grid can fit all rows inside the scrolling page, then redraws
     * its items.
     */
    private void refreshPictureGrid() {
        setGridViewHeight(pictureGridView);
        pictureAdapter.notifyDataSetChanged();
    }

    private void initPush() {
        // Records which page is in front in a static field that the application class holds.
        EyeApplication.pageFlag = 1;
        PackageManager packageManager = getPackageManager();
        boolean storageGranted = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean phoneStateGranted = packageManager.checkPermission("android.permission.READ_PHONE_STATE",
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // With && above ||, this reads (level 23 or higher and no storage permission) or no
        // phone-state permission; for example, level 22 without phone-state permission still asks,
        // and push then starts only if no permission is missing on a later onStart.
        if (Build.VERSION.SDK_INT >= 23 && !storageGranted || !phoneStateGranted) {
            requestPushPermissions();
        } else {
            PushManager.getInstance().initialize(getApplicationContext(), pushServiceClass);
        }
        // The intent service is registered whether or not push was initialised in this call.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
        // Created on the main thread in onStart, so results given to sendTaskMessage are handled
        // on the main looper.
        sTaskHandler = new TaskResultHandler();
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    private void requestPushPermissions() {
        // Uses request code 0, which onRequestPermissionsResult passes to the base class.
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 0);
    }

    /**
     * Adds the sizes of whichever videos exist, using FileSize unit 3, and shows the total with
     * two decimals; for example, sizes 1.5 and 2.25 show 3.75 and no videos show 0.00.
     */
    private void updateVideoSize() {
        double leftSize;
        if (!TextUtils.isEmpty(leftVideo)) {
            leftSize = FileSize.getSizeInUnit(leftVideo, 3);
        } else {
            leftSize = 0.0;
        }
        double totalSize = !TextUtils.isEmpty(rightVideo) ? leftSize + FileSize.getSizeInUnit(rightVideo, 3) : leftSize;
        wifiTvw.setText("\u4e0a\u4f20\u9644\u4ef6\u89c6\u9891(" + decimalFormat.format(totalSize) + "M)");
    }

    /**
     * Maps server task status 0 to 3 onto the labels that the detection click handler parses back
     * as states 1 to 4. The wheel spins for 0 and 1 and hides for 2 and 3, and any other status
     * leaves the label as it was.
     */
    private void showTaskStatus(int status) {
        if (status == 0) {
            intelligentDetectionTvw.setText("\u5f85\u68c0\u6d4b");
            detectionProgressWheel.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            intelligentDetectionTvw.setText("\u68c0\u6d4b\u4e2d");
            detectionProgressWheel.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            intelligentDetectionTvw.setText("\u67e5\u770b\n\u62a5\u544a");
            detectionProgressWheel.setVisibility(View.GONE);
        } else if (status == 3) {
            intelligentDetectionTvw.setText("\u68c0\u6d4b\n\u5931\u8d25");
            detectionProgressWheel.setVisibility(View.GONE);
        }
    }

    private void openAlbum(String dir) {
        if (pictureTarget == 1) {
            // The grid count includes the add tile, so at most nine pictures remain after picking;
            // for example, an add tile and three pictures allow six more, matching the size-10
            // limit in the adapter.
            openPictureSelector(this, 10 - pictureAdapter.getCount());
        } else if (pictureTarget == 2) {
            openPictureSelector(this, 10 - leftEyeImageCount);
        } else if (pictureTarget == 3) {
            openPictureSelector(this, 10 - rightEyeImageCount);
        }
    }

    private void openCamera(String dir) {
        String fileName = createFileName(".jpg");
        // The photo file is named by timestamp inside dir, and its Uri becomes the camera's output
        // target.
        captureUri = Uri.fromFile(new File(dir, fileName));
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", captureUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openPatientDetail(String customerId) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("encryptId", customerId);
        intent.putExtras(bundle);
        startActivityForResult(intent, NO_REQUEST);
    }

    private void refreshData() {
        // Every reload uses the same id and shows loadingDialog while the request runs.
        loadFundiDetail(encryptId, loadingDialog);
    }

    private void bindPushAlias() {
        String alias = "doctor_" + PrefsManager.getInstance(this).getDoctor().getId();
        if (alias.length() > 0) {
            PushManager.getInstance().bindAlias(this, alias);
            Logger.getInstance().info(FundiDetailActivity.class, "bind alias = " + alias);
        }
    }

    /**
     * Sends the edited record. Text fields are read from the views, the yes/no and mydriasis
     * fields are taken as stored, and the file fields are rebuilt by joining the server files
     * still kept with the paths uploaded in this round.
     */
    private void submitFundi() {
        showLoading(loadingDialog);
        HashMap<String, Object> map = new HashMap<>();
        // The picker-backed labels and the edit texts are read now, because onClick and typing
        // changed only the views.
        lRetina = lRetinaTvw.getText().toString().trim();
        rRetina = rRetinaTvw.getText().toString().trim();
        rOpticDisc = rOpticDiscTvw.getText().toString().trim();
        lOpticDisc = lOpticDiscTvw.getText().toString().trim();
        rRetinaVasa = rRetinaVasaTvw.getText().toString().trim();
        lRetinaVasa = lRetinaVasaTvw.getText().toString().trim();
        rMacularArea = rMacularAreaTvw.getText().toString().trim();
        lMacularArea = lMacularAreaTvw.getText().toString().trim();
        rPeripheralRetina = rPeripheralRetinaTvw.getText().toString().trim();
        lPeripheralRetina = lPeripheralRetinaTvw.getText().toString().trim();
        lCd = lCdEtt.getText().toString().trim();
        rCd = rCdEtt.getText().toString().trim();
        lAv = lAvEtt.getText().toString().trim();
        rAv = rAvEtt.getText().toString().trim();
        remark = remarkEtt.getText().toString().trim();
        // The mydriasis, vitreous and diopter values are the stored ids or codes, not label text.
        putIfNotEmpty(map, "lMydriasis", lMydriasis);
        putIfNotEmpty(map, "rMydriasis", rMydriasis);
        putIfNotEmpty(map, "lRetina", lRetina);
        putIfNotEmpty(map, "rRetina", rRetina);
        putIfNotEmpty(map, "rRetina", rRetina);
        putIfNotEmpty(map, "lCd", lCd);
        putIfNotEmpty(map, "rCd", rCd);
        putIfNotEmpty(map, "lOpticDisc", lOpticDisc);
        putIfNotEmpty(map, "rOpticDisc", rOpticDisc);
        putIfNotEmpty(map, "lVitreousHemorrhage", lVitreousHemorrhage);
        putIfNotEmpty(map, "rVitreousHemorrhage", rVitreousHemorrhage);
        putIfNotEmpty(map, "lDiopterOpacification", lDiopterOpacification);
        putIfNotEmpty(map, "rDiopterOpacification", rDiopterOpacification);
        putIfNotEmpty(map, "lAv", lAv);
        putIfNotEmpty(map, "rAv", rAv);
        putIfNotEmpty(map, "lRetinaVasa", lRetinaVasa);
        putIfNotEmpty(map, "rRetinaVasa", rRetinaVasa);
        putIfNotEmpty(map, "lMacularArea", lMacularArea);
        putIfNotEmpty(map, "rMacularArea", rMacularArea);
        putIfNotEmpty(map, "lPeripheralRetina", lPeripheralRetina);
        putIfNotEmpty(map, "rPeripheralRetina", rPeripheralRetina);
        putIfNotEmpty(map, "remark", remark);
        // An empty list sends no file fields; checkAndUpload requires at least one eye entry, so
        // the list is normally not empty here.
        if (!uploadFileList.isEmpty()) {
            String collectFiles = "";
            String rightVideos = "";
            String rightImages = "";
            String leftVideos = "";
            String leftImages = "";
            // 已有的服务器文件
            for (Map<String, String> file : uploadFileList) {
                if (file.get("type").equals("image")) {
                    if (file.get("fileOrigin").equals("1")) {
                        collectFiles = collectFiles + file.get("imagePath") + ",";
                    }
                } else if (file.get("type").equals("eye_right_video")) {
                    if (file.get("fileOrigin").equals("1")) {
                        rightVideos = rightVideos + file.get("imagePath") + ",";
                    }
                } else if (file.get("type").equals("eye_right")) {
                    if (file.get("fileOrigin").equals("1")) {
                        rightImages = rightImages + file.get("imagePath") + ",";
                    }
                } else if (file.get("type").equals("eye_left_video")) {
                    if (file.get("fileOrigin").equals("1")) {
                        leftVideos = leftVideos + file.get("imagePath") + ",";
                    }
                } else if (file.get("type").equals("eye_left") && file.get("fileOrigin").equals("1")) {
                    leftImages = leftImages + file.get("imagePath") + ",";
                }
            }
            // 本次新上传的文件
            if (!uploadedPictures.isEmpty()) {
                for (String path : uploadedPictures) {
                    collectFiles = collectFiles + path + ",";
                }
            }
            if (!uploadedRightVideos.isEmpty()) {
                for (String path : uploadedRightVideos) {
                    rightVideos = rightVideos + path + ",";
                }
            }
            if (!uploadedRightImages.isEmpty()) {
                for (String path : uploadedRightImages) {
                    rightImages = rightImages + path + ",";
                }
            }
            if (!uploadedLeftVideos.isEmpty()) {
                for (String path : uploadedLeftVideos) {
                    leftVideos = leftVideos + path + ",";
                }
            }
            if (!uploadedLeftImages.isEmpty()) {
                for (String path : uploadedLeftImages) {
                    leftImages = leftImages + path + ",";
                }
            }
            // Each joined list ends with a comma; the substring removes it, giving for example
            // "a,b" from "a,b,".
            if (!TextUtils.isEmpty(collectFiles)) {
                putIfNotEmpty(map, "collectFile", collectFiles.substring(0, collectFiles.length() - 1));
            }
            if (!TextUtils.isEmpty(rightVideos)) {
                putIfNotEmpty(map, "rightVideo", rightVideos.substring(0, rightVideos.length() - 1));
            }
            if (!TextUtils.isEmpty(rightImages)) {
                putIfNotEmpty(map, "rightImg", rightImages.substring(0, rightImages.length() - 1));
            }
            if (!TextUtils.isEmpty(leftVideos)) {
                putIfNotEmpty(map, "leftVideo", leftVideos.substring(0, leftVideos.length() - 1));
            }
            if (!TextUtils.isEmpty(leftImages)) {
                putIfNotEmpty(map, "leftImg", leftImages.substring(0, leftImages.length() - 1));
            }
        }
        putIfNotEmpty(map, "encryptId", encryptId);
        String url = AppConfig.getConfigItem("putFundi");
        Logger logger = Logger.getInstance();
        String data = String.valueOf(map);
        logger.debug(FundiDetailActivity.class, "putFundi data:" + data);
        // The PUT shows loadingDialog while it runs. Every outcome except success enables the
        // finish button again or starts over.
        new NovateHelper(this).request("put", url, map, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String result = map.get("returnObject");
                Logger.getInstance().debug(PatientAddActivity.class, "putFundi data:" + result);
                Bundle bundle = new Bundle();
                bundle.putString("encryptId", encryptId);
                // On success, a fresh detail screen is opened for the same record so the saved
                // state is shown.
                startActivity(FundiDetailActivity.class, bundle);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onMessage(String message) {
                finishButton.setEnabled(true);
            }

            @Override
            public void onEmpty() {
                // An empty response runs the whole check and upload again. All entries are now
                // marked done, so the worker reports done at once and the form is sent again.
                checkAndUpload(encryptId);
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Places the header bar below the status bar in the immersive layout.
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    /**
     * Binds every view the other hooks use, creates the non-cancellable loading dialog, hides the
     * detection wheel and ticks the video box; it must run before initViews and initData.
     */
    @Override
    protected void initListeners() {
        eyeTypeRequiredTvw = (TextView) findViewById(R.id.encounters_eye_type_tvw);
        symptomRequiredTvw = (TextView) findViewById(R.id.encounters_symptom_tvw);
        durationRequiredTvw = (TextView) findViewById(R.id.encounters_duration_tvw);
        headerLeftLlt = (LinearLayout) findViewById(R.id.include_header_left_llt);
        headerRightLlt = (LinearLayout) findViewById(R.id.include_header_right_llt);
        headerTitleTvw = (TextView) findViewById(R.id.header_middle_tvw);
        headerRightIvw = (ImageView) findViewById(R.id.include_header_right_ivw);
        headerRightIvw.setImageResource(R.mipmap.shap);
        newTimeRlt = (RelativeLayout) findViewById(R.id.include_new_time_rlt);
        newTimeValueTv = (TextView) findViewById(R.id.include_new_time_vaule_tv);
        newArrowIvw = (ImageView) findViewById(R.id.include_new_arrow);
        eyeTypeMoreIvw = (ImageView) findViewById(R.id.encounters_eye_type_more_ivw);
        durationMoreIvw = (ImageView) findViewById(R.id.encounters_duration_more_ivw);
        symptomLayout = (RelativeLayout) findViewById(R.id.encounters_symptom_rlt);
        eyeTypeLayout = (RelativeLayout) findViewById(R.id.encounters_eye_type_rlt);
        durationLayout = (RelativeLayout) findViewById(R.id.encounters_duration_rlt);
        symptomValueTvw = (TextView) findViewById(R.id.encounters_symptom_value_tvw);
        eyeTypeValueTvw = (TextView) findViewById(R.id.encounters_eye_type_value_tvw);
        durationValueEtt = (EditText) findViewById(R.id.encounters_duration_value_tvw);
        durationUnitTvw = (TextView) findViewById(R.id.encounters_duration_unit_tvw);
        lMydriasisGroup = (RadioGroup) findViewById(R.id.fundi_lMydriasis);
        lMydriasisYes = (RadioButton) findViewById(R.id.fundi_lMydriasis_yes);
        lMydriasisNo = (RadioButton) findViewById(R.id.fundi_lMydriasis_no);
        rMydriasisGroup = (RadioGroup) findViewById(R.id.fundi_rMydriasis);
        rMydriasisYes = (RadioButton) findViewById(R.id.fundi_rMydriasis_yes);
        rMydriasisNo = (RadioButton) findViewById(R.id.fundi_rMydriasis_no);
        rMydriasisTvw = (TextView) findViewById(R.id.fundi_rMydriasis_tvw);
        lMydriasisTvw = (TextView) findViewById(R.id.fundi_lMydriasis_tvw);
        lRetinaTvw = (TextView) findViewById(R.id.fundi_lRetina);
        rRetinaTvw = (TextView) findViewById(R.id.fundi_rRetina);
        lCdEtt = (EditText) findViewById(R.id.fundi_lCd);
        rCdEtt = (EditText) findViewById(R.id.fundi_rCd);
        lOpticDiscTvw = (TextView) findViewById(R.id.fundi_lOpticDisc);
        rOpticDiscTvw = (TextView) findViewById(R.id.fundi_rOpticDisc);
        lVitreousTvw = (TextView) findViewById(R.id.fundi_lVitreousHemorrhage);
        rVitreousTvw = (TextView) findViewById(R.id.fundi_rVitreousHemorrhage);
        lDiopterTvw = (TextView) findViewById(R.id.fundi_lDiopterOpacification);
        rDiopterTvw = (TextView) findViewById(R.id.fundi_rDiopterOpacification);
        lAvEtt = (EditText) findViewById(R.id.fundi_lAv);
        rAvEtt = (EditText) findViewById(R.id.fundi_rAv);
        lRetinaVasaTvw = (TextView) findViewById(R.id.fundi_lRetinaVasa);
        rRetinaVasaTvw = (TextView) findViewById(R.id.fundi_rRetinaVasa);
        lMacularAreaTvw = (TextView) findViewById(R.id.fundi_lMacularArea);
        rMacularAreaTvw = (TextView) findViewById(R.id.fundi_rMacularArea);
        lPeripheralRetinaTvw = (TextView) findViewById(R.id.fundi_lPeripheralRetina);
        rPeripheralRetinaTvw = (TextView) findViewById(R.id.fundi_rPeripheralRetina);
        remarkEtt = (EditText) findViewById(R.id.anterior_segments_remark_ett);
        finishRtt = (RelativeLayout) findViewById(R.id.anterior_segments_finish_rtt);
        editRtt = (RelativeLayout) findViewById(R.id.anterior_segments_edit_rtt);
        finishButton = (Button) findViewById(R.id.anterior_segments_finish_btn);
        deleteButton = (Button) findViewById(R.id.anterior_segments_delete_btn);
        editButton = (Button) findViewById(R.id.anterior_segments_edit_btn);
        remoteButton = (Button) findViewById(R.id.details_remote_btn);
        reportButton = (Button) findViewById(R.id.details_report_btn);
        userNameTvw = (TextView) findViewById(R.id.mw_user_name_tvw);
        userAgeTvw = (TextView) findViewById(R.id.mw_user_age_tvw);
        userSchoolTvw = (TextView) findViewById(R.id.mw_user_school_value_tvw);
        userGradeTvw = (TextView) findViewById(R.id.mw_user_grade_value_tvw);
        userClassTvw = (TextView) findViewById(R.id.mw_user_class_value_tvw);
        noStudentHeadImage = (ImageView) findViewById(R.id.mw_no_student_head_ivw);
        studentSexImage = (ImageView) findViewById(R.id.mw_user_sex_ivw);
        noStudentSexImage = (ImageView) findViewById(R.id.mw_no_student_user_sex_ivw);
        studentLayout = (ConstraintLayout) findViewById(R.id.mw_student_clt);
        noStudentLayout = (ConstraintLayout) findViewById(R.id.mw_no_student_clt);
        studentHeadImage = (ImageView) findViewById(R.id.mw_student_head_ivw);
        studentTypeImage = (ImageView) findViewById(R.id.mw_student_type_ivw);
        noStudentNameText = (TextView) findViewById(R.id.mw_no_student_user_name_tvw);
        noStudentAgeText = (TextView) findViewById(R.id.mw_no_student_user_age_tvw);
        noStudentPhoneText = (TextView) findViewById(R.id.mw_no_student_user_phone_number_tvw);
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        gridNoDataIvw = (ImageView) findViewById(R.id.anterior_segments_gridview_nodata_tv);
        pictureGridView = (GridView) findViewById(R.id.anterior_segments_gridview);
        otherInfoLayout = (LinearLayout) findViewById(R.id.activity_medical_new_otherinfo);
        bottomRtt = (RelativeLayout) findViewById(R.id.anterior_segments_bottom_rtt);
        buttonLtt = (LinearLayout) findViewById(R.id.anterior_segments_button_ltt);
        medicalHistoryInfo = (LinearLayout) findViewById(R.id.patient_medical_history_info);
        diabetesLayout = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_rlt);
        diabetesValueTvw = (TextView) findViewById(R.id.patient_diseases_diabetes_value_ett);
        diabetesTimeLayout = (RelativeLayout) findViewById(R.id.patient_diseases_diabetes_time_rlt);
        diabetesTimeValueTvw = (TextView) findViewById(R.id.patient_diseases_diabetes_time_value_ett);
        bloodGlucoseLayout = (RelativeLayout) findViewById(R.id.patient_diseases_blood_glucose_rlt);
        bloodGlucoseValueTvw = (TextView) findViewById(R.id.patient_diseases_blood_glucose_value_ett);
        hypertensiveLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_rlt);
        hypertensiveValueTvw = (TextView) findViewById(R.id.patient_diseases_hypertensive_value_ett);
        hypertensiveTimeLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensive_time_rlt);
        hypertensiveTimeValueTvw = (TextView) findViewById(R.id.patient_diseases_hypertensive_time_value_ett);
        hypertensionStatusLayout = (RelativeLayout) findViewById(R.id.patient_diseases_hypertensionStatus_rlt);
        hypertensionStatusValueTvw = (TextView) findViewById(R.id.patient_diseases_hypertensionStatus_value_ett);
        diseasesOtherValueTvw = (TextView) findViewById(R.id.patient_diseases_value_ett);
        glaucomaLayout = (RelativeLayout) findViewById(R.id.patient_eye_glaucoma_rlt);
        glaucomaValueTvw = (TextView) findViewById(R.id.patient_eye_glaucoma_value_ett);
        retinaHistoryLayout = (RelativeLayout) findViewById(R.id.patient_eye_retina_rlt);
        retinaHistoryValueTvw = (TextView) findViewById(R.id.patient_eye_retina_value_ett);
        eyeOtherValueTvw = (TextView) findViewById(R.id.patient_eye_other_value_ett);
        familyGlaucomaLayout = (RelativeLayout) findViewById(R.id.patient_family_glaucoma_rlt);
        familyGlaucomaValueTvw = (TextView) findViewById(R.id.patient_family_glaucoma_value_ett);
        familyHypertensiveLayout = (RelativeLayout) findViewById(R.id.patient_family_hypertensive_rlt);
        familyHypertensiveValueTvw = (TextView) findViewById(R.id.patient_family_hypertensive_value_ett);
        familyOtherValueTvw = (TextView) findViewById(R.id.patient_family_other_value_ett);
        intelligentDetectionRlt = (RelativeLayout) findViewById(R.id.activity_medical_new_intelligent_detection_rlt);
        intelligentDetectionTvw = (TextView) findViewById(R.id.activity_medical_new_intelligent_detection_tvw);
        detectionProgressWheel = (ProgressWheel) findViewById(R.id.activity_medical_new_detectioning_progress_wheel);
        detectionProgressWheel.setVisibility(View.GONE);
        medicalLl6 = (LinearLayout) findViewById(R.id.activity_medical_new_ll6);
        wifiCheckBox = (CheckBox) findViewById(R.id.activity_medical_new_wifi_cbx);
        wifiTvw = (TextView) findViewById(R.id.activity_medical_new_wifi_tvw);
        // Ticked by default, so videos are included in uploads unless the user unticks the box.
        wifiCheckBox.setChecked(true);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        createDoctorNameTvw = (TextView) findViewById(R.id.create_doctor_name_tvw);
    }

    /**
     * This prepares a full retry. Every entry picked on this device is marked pending again;
     * entries already on the server stay as they are. The uploaded-path lists are emptied so the
     * next round cannot collect a path
     * twice.
     */
    @Override
    protected void onTaskComplete() {
        // The button is enabled at once so the user can retry after the round that failed.
        finishButton.setEnabled(true);
        for (Map<String, String> map : uploadFileList) {
            if (map.get("fileOrigin").equals("0")) {
                map.put("value", "true");
            }
        }
        uploadedPictures.clear();
        uploadedLeftImages.clear();
        uploadedRightImages.clear();
        uploadedLeftVideos.clear();
        uploadedRightVideos.clear();
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        // A persisted flag lets only one failure dialog appear at a time; tapping OK clears the
        // flag so a later failure can show the dialog again.
        if (PrefsManager.getInstance(this).isUpLoadFlag()) {
            return;
        }
        PrefsManager.getInstance(this).setUpLoadFlag(true);
        uploadFailDialog = new AlertDialogBuilder(this).builder();
        uploadFailDialog.setMessage("\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("\u786e\u5b9a", view -> PrefsManager.getInstance(this).setUpLoadFlag(false)).show();
    }

    /**
     * Shows the remark as read-only text; emptyToUnfilled decides the text shown for an empty
     * remark, which enterEditMode clears if it is the placeholder.
     */
    private void showRemark(FundiDetail detail) {
        String remarkText = detail.getRemark();
        remarkEtt.setText(emptyToUnfilled(remarkText));
        if (Build.VERSION.SDK_INT >= 16) {
            remarkEtt.setBackground(null);
        }
        remarkEtt.setEnabled(false);
        remarkEtt.setHint("");
        createDoctorNameTvw.setText(detail.getDoctorName());
    }

    private void showVisitDate(FundiDetail detail) {
        visitDate = detail.getVisitDate();
        newTimeValueTv.setText(visitDate);
        // The visit date cannot be changed on this screen, so the row loses its click handling and
        // arrow.
        newTimeRlt.setOnClickListener(null);
        newArrowIvw.setVisibility(View.GONE);
    }

    /**
     * Decides which report and consultation buttons appear and what their labels say; onClick
     * dispatches on exactly these labels. It must run after the task fields are read, since the
     * creator branch calls showDetection.
     */
    private void showReportStatus(FundiDetail detail) {
        taskId = detail.getTaskId();
        taskStatus = detail.getTaskStatus();
        taskResult = detail.getTaskResult();
        String doctorId = detail.getDoctorId();
        // Report type "3" is kept as the diagnosis report, and types "1" and "2" as the
        // consultation; if the record has more than one of a kind, the last wins.
        for (ExamineReportStatus status : detail.getReportStatusList()) {
            if (status.getReportType().equals("3")) {
                diagnosisReportStatus = new ExamineReportStatus();
                diagnosisReportStatus.setDoctorId(status.getDoctorId());
                diagnosisReportStatus.setReportType(status.getReportType());
                diagnosisReportStatus.setShareId(status.getShareId());
                diagnosisReportStatus.setStatus(status.getStatus());
            }
            if (!status.getReportType().equals("1") && !status.getReportType().equals("2")) {
                continue;
            }
            consultReportStatus = new ExamineReportStatus();
            consultReportStatus.setDoctorId(status.getDoctorId());
            consultReportStatus.setReportType(status.getReportType());
            consultReportStatus.setShareId(status.getShareId());
            consultReportStatus.setStatus(status.getStatus());
        }
        // The creator sees the detection button, a report button and a consultation button. Other
        // doctors see a diagnosis button when a diagnosis exists, and a consultation button when
        // they took part in the consultation or it is finished.
        boolean isCreator = doctorId.equals(currentDoctorId);
        String consultReportText = "\u54a8\u8be2\u62a5\u544a";
        if (isCreator) {
            showDetection(2);
            // With no diagnosis yet, the creator gets the issue-report label and reportMode 1,
            // which opens the diagnosis editor.
            if (diagnosisReportStatus == null) {
                reportMode = 1;
                reportButton.setText("\u51fa\u62a5\u544a");
                reportButton.setVisibility(View.VISIBLE);
            } else {
                reportButton.setText("\u8bca\u65ad\u62a5\u544a");
                reportButton.setVisibility(View.VISIBLE);
            }
            ExamineReportStatus consultStatus = consultReportStatus;
            if (consultStatus == null) {
                remoteButton.setText("\u53d1\u8d77\u4f1a\u8bca");
                remoteButton.setVisibility(View.VISIBLE);
            } else if (consultStatus.getStatus().equals("5")) {
                remoteButton.setText(!consultReportStatus.getReportType().equals("1") ? "\u4f1a\u8bca\u62a5\u544a"
                        : consultReportText);
                remoteButton.setVisibility(View.VISIBLE);
            } else {
                remoteButton.setText("\u4f1a\u8bca\u4e2d");
                remoteButton.setVisibility(View.VISIBLE);
            }
        } else {
            reportButton.setVisibility(View.GONE);
            // The bottom bar starts hidden for other doctors and is shown again only when one of
            // the branches below gives them a button.
            bottomRtt.setVisibility(View.GONE);
            if (diagnosisReportStatus != null) {
                remoteButton.setText("\u8bca\u65ad\u62a5\u544a");
                remoteButton.setVisibility(View.VISIBLE);
                bottomRtt.setVisibility(View.VISIBLE);
            }
            ExamineReportStatus consultStatus = consultReportStatus;
            if (consultStatus != null && !TextUtils.isEmpty(consultStatus.getDoctorId())) {
                // The consultation doctor with an unfinished consultation gets the issue-report
                // label with reportMode 0, so the editor opens with the consultation's own report
                // type.
                if (consultReportStatus.getDoctorId().equals(currentDoctorId)) {
                    if (consultReportStatus.getStatus().equals("5")) {
                        reportButton.setText(!consultReportStatus.getReportType().equals("1") ? "\u4f1a\u8bca\u62a5\u544a"
                                : consultReportText);
                        reportButton.setVisibility(View.VISIBLE);
                        bottomRtt.setVisibility(View.VISIBLE);
                    } else {
                        reportMode = 0;
                        reportButton.setText("\u51fa\u62a5\u544a");
                        reportButton.setVisibility(View.VISIBLE);
                        bottomRtt.setVisibility(View.VISIBLE);
                    }
                } else if (consultReportStatus.getStatus().equals("5")) {
                    reportButton.setText(!consultReportStatus.getReportType().equals("1") ? "\u4f1a\u8bca\u62a5\u544a"
                            : consultReportText);
                    reportButton.setVisibility(View.VISIBLE);
                    bottomRtt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resets the detection button to its no-task label, then, if the record has a task, shows its
     * status and loads the stored result so that the result label can open the report.
     */
    private void showDetection(int type) {
        intelligentDetectionRlt.setVisibility(View.VISIBLE);
        intelligentDetectionTvw.setText("\u667a\u80fd\n\u68c0\u6d4b");
        detectionProgressWheel.setVisibility(View.GONE);
        // A null status means no detection task exists; the button stays on the label that the
        // click handler parses as state 0.
        String status = taskStatus;
        if (status == null) {
            return;
        }
        // Integer.parseInt throws on a non-numeric status; statuses outside 0 to 3 leave the
        // no-task label in place.
        showTaskStatus(Integer.parseInt(status));
        // Any task, pending or finished, marks the record as detected, which blocks editing.
        hasDetectionResult = true;
        // A stored result that cannot be parsed leaves the eye results unset, while the status
        // label has already been updated.
        TaskResult result = new ResponseParser().parseTaskResult(taskResult);
        if (result == null) {
            Logger.getInstance().warn(FundiDetailActivity.class, "taskResultEntity  is null");
            return;
        }
        leftEyeResult = result.getLeft_eye();
        leftEyeValue = result.getLeft_val();
        rightEyeResult = result.getRight_eye();
        rightEyeValue = result.getRight_val();
        classification = computeClassification(leftEyeValue, rightEyeValue);
    }

    /**
     * Fills the fundus fields and switches them to read-only by removing click listeners and
     * disabling edit texts; enterEditMode reverses each of these steps.
     */
    private void showFundiInfo(FundiDetail detail) {
        note = detail.getNote();
        examName = "\u773c\u5e95";
        coverUrl = detail.getCover();
        // Read mode shows the mydriasis values as text labels and hides the radio groups, and the
        // labels are set only when a value exists.
        rMydriasisTvw.setVisibility(View.VISIBLE);
        lMydriasisTvw.setVisibility(View.VISIBLE);
        rMydriasisGroup.setVisibility(View.GONE);
        lMydriasisGroup.setVisibility(View.GONE);
        lMydriasis = detail.getlMydriasis();
        rMydriasis = detail.getrMydriasis();
        if (!TextUtils.isEmpty(rMydriasis)) {
            rMydriasisTvw.setText(toYesNo(rMydriasis));
        }
        if (!TextUtils.isEmpty(lMydriasis)) {
            lMydriasisTvw.setText(toYesNo(lMydriasis));
        }
        lRetina = detail.getlRetina();
        rRetina = detail.getrRetina();
        lRetinaTvw.setText(lRetina);
        rRetinaTvw.setText(rRetina);
        lRetinaTvw.setHint("");
        rRetinaTvw.setHint("");
        lCd = detail.getlCd();
        rCd = detail.getrCd();
        lCdEtt.setText(lCd);
        rCdEtt.setText(rCd);
        lCdEtt.setHint("");
        rCdEtt.setHint("");
        lOpticDisc = detail.getlOpticDisc();
        rOpticDisc = detail.getrOpticDisc();
        lOpticDiscTvw.setText(lOpticDisc);
        rOpticDiscTvw.setText(rOpticDisc);
        lOpticDiscTvw.setHint("");
        rOpticDiscTvw.setHint("");
        lVitreousHemorrhage = detail.getlVitreousHemorrhage();
        rVitreousHemorrhage = detail.getrVitreousHemorrhage();
        // The stored yes/no ids are shown through toYesNo, while the fields keep the raw ids for a
        // later submit.
        String lVitreousText = toYesNo(lVitreousHemorrhage);
        String rVitreousText = toYesNo(rVitreousHemorrhage);
        lVitreousTvw.setText(lVitreousText);
        rVitreousTvw.setText(rVitreousText);
        lVitreousTvw.setHint("");
        rVitreousTvw.setHint("");
        lDiopterOpacification = detail.getlDiopterOpacification();
        rDiopterOpacification = detail.getrDiopterOpacification();
        String lDiopterText = toYesNo(lDiopterOpacification);
        String rDiopterText = toYesNo(rDiopterOpacification);
        lDiopterTvw.setText(lDiopterText);
        rDiopterTvw.setText(rDiopterText);
        lDiopterTvw.setHint("");
        rDiopterTvw.setHint("");
        lAv = detail.getlAv();
        rAv = detail.getrAv();
        lAvEtt.setText(lAv);
        rAvEtt.setText(rAv);
        lAvEtt.setHint("");
        rAvEtt.setHint("");
        lRetinaVasa = detail.getlRetinaVasa();
        rRetinaVasa = detail.getrRetinaVasa();
        lRetinaVasaTvw.setText(lRetinaVasa);
        rRetinaVasaTvw.setText(rRetinaVasa);
        lRetinaVasaTvw.setHint("");
        rRetinaVasaTvw.setHint("");
        lMacularArea = detail.getlMacularArea();
        rMacularArea = detail.getrMacularArea();
        lMacularAreaTvw.setText(lMacularArea);
        rMacularAreaTvw.setText(rMacularArea);
        lMacularAreaTvw.setHint("");
        rMacularAreaTvw.setHint("");
        lPeripheralRetina = detail.getlPeripheralRetina();
        rPeripheralRetina = detail.getrPeripheralRetina();
        lPeripheralRetinaTvw.setText(lPeripheralRetina);
        rPeripheralRetinaTvw.setText(rPeripheralRetina);
        lPeripheralRetinaTvw.setHint("");
        rPeripheralRetinaTvw.setHint("");
        remarkEtt.setHint("");
        lMydriasisYes.setEnabled(false);
        lMydriasisNo.setEnabled(false);
        rMydriasisYes.setEnabled(false);
        rMydriasisNo.setEnabled(false);
        lRetinaTvw.setOnClickListener(null);
        rRetinaTvw.setOnClickListener(null);
        lCdEtt.setEnabled(false);
        rCdEtt.setEnabled(false);
        lOpticDiscTvw.setOnClickListener(null);
        rOpticDiscTvw.setOnClickListener(null);
        lVitreousTvw.setOnClickListener(null);
        rVitreousTvw.setOnClickListener(null);
        lDiopterTvw.setOnClickListener(null);
        rDiopterTvw.setOnClickListener(null);
        lAvEtt.setEnabled(false);
        rAvEtt.setEnabled(false);
        lRetinaVasaTvw.setOnClickListener(null);
        rRetinaVasaTvw.setOnClickListener(null);
        lMacularAreaTvw.setOnClickListener(null);
        rMacularAreaTvw.setOnClickListener(null);
        lPeripheralRetinaTvw.setOnClickListener(null);
        rPeripheralRetinaTvw.setOnClickListener(null);
        remarkEtt.setEnabled(false);
    }

    /**
     * The dir parameter passes the picture folder to openCamera and openAlbum. Each option asks
     * for the permission it needs first, and onRequestPermissionsResult continues the action once
     * it is granted.
     */
    private void showPictureSourceDialog(String dir) {
        new ActionSheetDialog(this).builder().setTitle("\u9009\u62e9\u56fe\u7247").setCancelable(true)
                .setCanceledOnTouchOutside(true).addSheetItem("\u76f8\u673a", ActionSheetDialog.SheetColor.Blue,
                        new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                if (ContextCompat.checkSelfPermission(FundiDetailActivity.this, "android.permission.CAMERA")
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FundiDetailActivity.this, new String[]{"android.permission.CAMERA"},
                            cameraPermissionRequestCode);
                } else {
                    openCamera(dir);
                }
            }
        }).addSheetItem("\u76f8\u518c", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onClick(int which) {
                // The gallery is gated on write-storage permission and asks for it with
                // storagePermissionRequestCode, so a grant continues into openAlbum.
                if (ContextCompat.checkSelfPermission(FundiDetailActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FundiDetailActivity.this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequestCode);
                } else {
                    openAlbum(dir);
                }
            }
        }).show();
    }

    /**
     * Loads the eye images, videos and collected pictures into eyeValueList and pictureList and
     * rebuilds their views; leftImg, rightImg, leftVideo and rightVideo keep the record's raw
     * lists for editing and report checks.
     */
    private void showEyeImages(FundiDetail detail) {
        eyeValueList.clear();
        rightImg = detail.getRightImg();
        rightVideo = detail.getRightVideo();
        leftImg = detail.getLeftImg();
        leftVideo = detail.getLeftVideo();
        // Both branches add the same entry, so every record gets a right-eye and a left-eye
        // section, in that order, even when they are empty.
        if (!TextUtils.isEmpty(rightImg)) {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(4);
            value.setAttrNameE("eye_right");
            value.setAttrNameC("\u53f3\u773c");
            value.setAttrValue(rightImg);
            eyeValueList.add(value);
        } else {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(4);
            value.setAttrNameE("eye_right");
            value.setAttrNameC("\u53f3\u773c");
            value.setAttrValue(rightImg);
            eyeValueList.add(value);
        }
        if (!TextUtils.isEmpty(leftImg)) {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(4);
            value.setAttrNameE("eye_left");
            value.setAttrNameC("\u5de6\u773c");
            value.setAttrValue(leftImg);
            eyeValueList.add(value);
        } else {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(4);
            value.setAttrNameE("eye_left");
            value.setAttrNameC("\u5de6\u773c");
            value.setAttrValue(leftImg);
            eyeValueList.add(value);
        }
        if (!TextUtils.isEmpty(rightVideo)) {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(5);
            value.setAttrNameE("eye_right_video");
            value.setAttrNameC("\u53f3\u773c");
            value.setAttrValue(rightVideo);
            // The note adds a cover flag to the video path; the adapter shows it as a download URL
            // for the video's thumbnail.
            value.setNote(rightVideo + "&isCover=1");
            eyeValueList.add(value);
        }
        if (!TextUtils.isEmpty(leftVideo)) {
            MedicalValue1 value = new MedicalValue1();
            value.setAttrType(5);
            value.setAttrNameE("eye_left_video");
            value.setAttrNameC("\u5de6\u773c");
            value.setAttrValue(leftVideo);
            value.setNote(leftVideo + "&isCover=1");
            eyeValueList.add(value);
        }
        refreshEyeImageViews();
        collectFile = detail.getCollectFile();
        // Each collected picture becomes a download URL item. An empty collectFile keeps the
        // current pictureList and shows the no-data image instead.
        if (!TextUtils.isEmpty(collectFile)) {
            pictureList.clear();
            gridNoDataIvw.setVisibility(View.GONE);
            for (String path : collectFile.split("\\,")) {
                MedicalValue1 value = new MedicalValue1();
                value.setAttrValue(AppConfig.getUrl("download") + "?path=" + path);
                pictureList.add(value);
            }
            Message message = new Message();
            message.what = MSG_REFRESH_PICTURES;
            uiHandler.sendMessage(message);
        } else {
            gridNoDataIvw.setVisibility(View.VISIBLE);
        }
        // Uses the video paths just read, so the size label matches this record.
        updateVideoSize();
    }

    /**
     * Shows the encounter fields read-only by removing their click listeners and hiding the
     * pickers' arrows and unit; the raw values are kept in fields.
     */
    private void showEncounterInfo(FundiDetail detail) {
        symptomLayout.setOnClickListener(null);
        eyeTypeLayout.setOnClickListener(null);
        durationLayout.setOnClickListener(null);
        symptomValueTvw.setOnClickListener(null);
        // The eye type is stored as a dictionary id and is turned into a label through the local
        // dictionary table under "eye_type".
        String eyeTypeText = EyeApplication.dbAdapter.getDictByDictId(detail.getEyeType(), "eye_type");
        eyeTypeValueTvw.setText(eyeTypeText);
        symptomValueTvw.setText(detail.getSymptom());
        String duration = detail.getDuration();
        durationValueEtt.setText(duration);
        eyeTypeId = detail.getEyeType();
        symptomValue = detail.getSymptom();
        durationValue = detail.getDuration();
        detailEncryptId = detail.getEncryptId();
        eyeTypeMoreIvw.setVisibility(View.INVISIBLE);
        durationMoreIvw.setVisibility(View.INVISIBLE);
        durationUnitTvw.setVisibility(View.INVISIBLE);
        durationValueEtt.setEnabled(false);
        eyeTypeValueTvw.setHint("");
        symptomValueTvw.setHint("");
        durationValueEtt.setHint("");
    }

    /**
     * Attaches this activity as click listener to the buttons and rows that onClick handles. The
     * radio group listeners are the only place lMydriasis and rMydriasis change while editing.
     */
    @Override
    protected void initViews() {
        headerLeftLlt.setOnClickListener(this);
        headerRightLlt.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        studentLayout.setOnClickListener(this);
        noStudentLayout.setOnClickListener(this);
        remoteButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        lMydriasisGroup.setOnClickListener(this);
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
        newTimeRlt.setOnClickListener(this);
        symptomLayout.setOnClickListener(this);
        eyeTypeLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        intelligentDetectionTvw.setOnClickListener(this);
    }

    /**
     * Posts a detection result to the current sTaskHandler; TaskResultHandler expects what 0 and a
     * JSON string with task_id and result in obj.
     */
    public static void sendTaskMessage(Message message) {
        sTaskHandler.sendMessage(message);
    }

    /**
     * Fills the patient card and, for doctors other than the creator, the medical history panel.
     * It also stores reportStatus, the whole record, sex and age, which delete, edit, share and
     * the report screens read later.
     */
    private void showCustomerInfo(FundiDetail detail) {
        reportStatus = detail.getReportStatus();
        fundiDetail = detail;
        CustomerBase customer = detail.getCustomer();
        customerEncryptId = customer.getEncryptId();
        customerAge = customer.getAge();
        sex = customer.getSex();
        // sex "0" selects the first image set and any other value the second; the same rule
        // chooses the share text.
        if (sex.equals("0")) {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_male);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentSexImage.setImageResource(R.mipmap.sex_male_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_male);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_male);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_male);
        } else {
            studentLayout.setBackgroundResource(R.mipmap.mw_user_bg_woman);
            studentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentSexImage.setImageResource(R.mipmap.sex_female_student);
            noStudentSexImage.setImageResource(R.mipmap.sex_female);
            noStudentHeadImage.setImageResource(R.mipmap.mw_user_head_woman);
            studentTypeImage.setImageResource(R.mipmap.mw_student_head_woman);
        }
        // An empty isStudent flag and any value other than "1" both show the plain card; only "1"
        // shows the student card.
        String isStudent = customer.getIsStudent();
        if (!TextUtils.isEmpty(isStudent)) {
            userNameTvw.setText(customer.getName());
            userAgeTvw.setText(customer.getAge());
            userSchoolTvw.setText(customer.getSchoolName());
            String gradeText = EyeApplication.dbAdapter.getDictByDictId(customer.getGrade(), "education_level");
            userGradeTvw.setText(defaultIfEmpty(customer.getGrade(), gradeText));
            userClassTvw.setText(customer.getClasses());
            if (isStudent.equals("1")) {
                studentLayout.setVisibility(View.VISIBLE);
                noStudentLayout.setVisibility(View.GONE);
            } else {
                noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
                noStudentNameText.setText(customer.getName());
                noStudentAgeText.setText(customer.getAge());
                noStudentPhoneText.setText(customer.getTeleno());
                studentLayout.setVisibility(View.GONE);
                noStudentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noStudentLayout.setBackgroundResource(R.drawable.all_bg_f7f7f7_corners_5);
            noStudentNameText.setText(customer.getName());
            noStudentAgeText.setText(customer.getAge());
            noStudentPhoneText.setText(customer.getTeleno());
            studentLayout.setVisibility(View.GONE);
            noStudentLayout.setVisibility(View.VISIBLE);
        }
        String doctorId = detail.getDoctorId();
        // The history panel is shown only to doctors other than the creator; for each flag, "0"
        // gives one literal and any other value the other.
        if (!currentDoctorId.equals(doctorId)) {
            medicalHistoryInfo.setVisibility(View.VISIBLE);
            String noText = "\u5426";
            isDiabetes = customer.getIsDiabetes();
            if (!TextUtils.isEmpty(isDiabetes)) {
                diabetesValueTvw.setText(isDiabetes.equals("0") ? "\u5426" : "\u662f");
                // A diabetes flag of "1" also shows the diagnosis date and the control status from
                // the "diease_control" dictionary; any other value leaves those rows as they are.
                switch (isDiabetes) {
                    case "0":
                        diabetesTimeLayout.setVisibility(View.GONE);
                        bloodGlucoseLayout.setVisibility(View.GONE);
                        break;
                    case "1":
                        diabetesTimeLayout.setVisibility(View.VISIBLE);
                        bloodGlucoseLayout.setVisibility(View.VISIBLE);
                        diabetesTimeValueTvw.setText(customer.getDiabetesDiagnosisDate());
                        diabetesTimeLayout.setOnClickListener(null);
                        diabetesStatus = customer.getDiabetesStatus();
                        String diabetesStatusText = EyeApplication.dbAdapter.getDictByDictId(diabetesStatus, "diease_control");
                        bloodGlucoseValueTvw.setText(diabetesStatusText);
                        bloodGlucoseLayout.setOnClickListener(null);
                        break;
                    default:
                        break;
                }
            }
            isHypertension = customer.getIsHypertension();
            if (!TextUtils.isEmpty(isHypertension)) {
                hypertensiveValueTvw.setText(isHypertension.equals("0") ? "\u5426" : "\u662f");
                switch (isHypertension) {
                    case "0":
                        hypertensiveTimeLayout.setVisibility(View.GONE);
                        hypertensionStatusLayout.setVisibility(View.GONE);
                        break;
                    case "1":
                        hypertensiveTimeLayout.setVisibility(View.VISIBLE);
                        hypertensionStatusLayout.setVisibility(View.VISIBLE);
                        hypertensiveTimeValueTvw.setText(customer.getHypertensionDiagnosisDate());
                        hypertensiveTimeLayout.setOnClickListener(null);
                        hypertensionStatus = customer.getHypertensionStatus();
                        String hypertensionStatusText = EyeApplication.dbAdapter.getDictByDictId(hypertensionStatus,
                                "diease_control");
                        hypertensionStatusValueTvw.setText(hypertensionStatusText);
                        hypertensionStatusLayout.setOnClickListener(null);
                        break;
                    default:
                        break;
                }
            }
            diseasesOtherValueTvw.setText(customer.getDiseasesOther());
            oculoIsGlaucoma = customer.getOculoIsGlaucoma();
            if (!TextUtils.isEmpty(oculoIsGlaucoma)) {
                glaucomaValueTvw.setText(oculoIsGlaucoma.equals("0") ? "\u5426" : "\u662f");
            }
            oculoIsDr = customer.getOculoIsDr();
            if (!TextUtils.isEmpty(oculoIsDr)) {
                retinaHistoryValueTvw.setText(oculoIsDr.equals("0") ? "\u5426" : "\u662f");
            }
            eyeOtherValueTvw.setText(customer.getOculoOther());
            familyIsGlaucoma = customer.getFamilyIsGlaucoma();
            if (!TextUtils.isEmpty(familyIsGlaucoma)) {
                familyGlaucomaValueTvw.setText(familyIsGlaucoma.equals("0") ? "\u5426" : "\u662f");
            }
            familyIsHypertension = customer.getFamilyIsHypertension();
            if (!TextUtils.isEmpty(familyIsHypertension)) {
                familyHypertensiveValueTvw.setText(!familyIsHypertension.equals("0") ? "\u662f" : noText);
            }
            familyOtherValueTvw.setText(customer.getFamilyOther());
        } else {
            medicalHistoryInfo.setVisibility(View.GONE);
        }
    }

    private void showEditButton(FundiDetail detail) {
        // Only the creating doctor gets the edit bar.
        String doctorId = detail.getDoctorId();
        if (currentDoctorId.equals(doctorId)) {
            editRtt.setVisibility(View.VISIBLE);
        } else {
            editRtt.setVisibility(View.GONE);
        }
    }

    /**
     * Milliseconds since the epoch plus the suffix, with a dot added if missing; for example,
     * millis 1234 with "jpg" gives "1234.jpg", and ".jpg" is used as is.
     */
    private String createFileName(String suffix) {
        return System.currentTimeMillis() + (!suffix.startsWith(".") ? "." + suffix : suffix);
    }

    /**
     * Builds a fixed two-option list: id "1" is the first literal and id "2" the second. The ids,
     * not the labels, are what the onClick listeners store and submitFundi sends.
     */
    private void showYesNoDialog(String dictKey, String title, boolean multiChoice) {
        ArrayList<Dicts> list = new ArrayList<>();
        Dicts yes = new Dicts();
        yes.setDictId("1");
        yes.setDictKey(dictKey);
        yes.setDictValue("\u662f");
        list.add(yes);
        Dicts no = new Dicts();
        no.setDictId("2");
        no.setDictKey(dictKey);
        no.setDictValue("\u5426");
        list.add(no);
        // A new dialog each time; callers attach their listener to dictPicker after this returns.
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(multiChoice);
        dictPicker.setItems(list);
        dictPicker.show();
    }

    /**
     * Sends a DELETE to the configured path with the record id appended; on success this screen
     * closes with 10002 so the caller can refresh its list.
     */
    private void deleteFundi(String id) {
        showLoading(loadingDialog);
        HashMap<String, Object> map = new HashMap<>();
        String url = AppConfig.getConfigItem("deleteFundi") + id;
        Logger logger = Logger.getInstance();
        String data = String.valueOf(map);
        logger.debug(PatientAddActivity.class, "deleteFundi data:" + data);
        new NovateHelper(this).request("delete", url, map, loadingDialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                finishWithResult(10002);
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same delete again, with no limit on the number of
                // tries.
                deleteFundi(id);
            }

            @Override
            public void onMessage(String message) {}

            @Override
            public void onError(com.tamic.novate.Throwable e) {}
        });
    }

    private void showDate(Date date) {
        // Formats a date with the year-month-day pattern into the visit date label.
        newTimeValueTv.setText(formatDate(date));
    }

    /**
     * True if any entry is an eye image, whether it is pending, done or from the server.
     */
    private boolean hasEyeImages(ArrayList<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if (map.get("type").equals("eye_left") || map.get("type").equals("eye_right")) {
                return true;
            }
        }
        return false;
    }

    private void openWebView(String url, String title, String type) {
        // The web view gets its URL, title and type as extras and is started with NO_REQUEST.
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, NO_REQUEST);
    }

    /**
     * Copies one file into another with a channel transfer of the whole source size; any failure
     * is logged, not thrown.
     */
    private void copyFile(String sourcePath, String targetPath) {
        try {
            new File(targetPath);
            FileChannel source = new FileInputStream(sourcePath).getChannel();
            FileChannel target = new FileOutputStream(targetPath).getChannel();
            target.transferFrom(source, 0L, source.size());
            source.close();
            target.close();
        } catch (Exception e) {
            Logger.getInstance().error(FundiDetailActivity.class, "copyToOtherPath:", e);
        }
    }

    @Override
    protected void setupViews() {
        initRefreshListener();
        refreshData();
    }

    /**
     * Builds the web share card for the QZONE platform. The loading dialog is closed by
     * shareListener, unlike shareToWeChat, which closes it directly.
     */
    private void shareToQZone(String title, String description, UMImage image, String url) {
        shareWeb = new UMWeb(url);
        shareWeb.setTitle(title);
        shareWeb.setThumb(image);
        shareWeb.setDescription(description);
        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QZONE).withMedia(shareWeb).setCallback(shareListener)
                .share();
    }

    // 取左右眼分级中较大的一个
    private int computeClassification(String leftValue, String rightValue) {
        // Also writes the classification field as a side effect. Values are parsed as floats and
        // rounded, and Float.parseFloat throws on non-numeric text.
        classification = 0;
        // Only the right value given: for example, "2.4" gives 2; with neither value given the
        // result stays 0.
        if (TextUtils.isEmpty(leftValue)) {
            if (!TextUtils.isEmpty(rightValue)) {
                return classification = Math.round(Float.parseFloat(rightValue));
            }
        } else {
            if (!TextUtils.isEmpty(rightValue)) {
                float left = Float.parseFloat(leftValue);
                float right = Float.parseFloat(rightValue);
                int round;
                // Both given: the larger rounded value wins; for example, left "2.6" and right
                // "1.4" round to 3 and 1, giving 3.
                if (Math.round(left) > Math.round(right)) {
                    round = Math.round(left);
                } else {
                    round = Math.round(right);
                }
                classification = round;
                return round;
            }
            // Only the left value given: for example, "0.5" rounds to 1.
            if (!TextUtils.isEmpty(leftValue)) {
                return classification = Math.round(Float.parseFloat(leftValue));
            }
        }
        return classification;
    }

    /**
     * This is true while any entry of a known type is still marked "true". Videos count only while
     * the video checkbox is ticked, since only then are they uploaded.
     */
    private boolean hasPendingUploads(ArrayList<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if ((map.get("type").equals("eye_left") || map.get("type").equals("eye_right")
                    || map.get("type").equals("image") || (wifiCheckBox.isChecked() && (map.get("type").equals("eye_left_video")
                    || map.get("type").equals("eye_right_video")))) && map.get("value").equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like showDictDialog but with the fundus dialog, whose dictionary selection and free-text
     * confirm both write to the label.
     */
    private void showFundusDialog(String dictKey, String title, boolean multiChoice) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        fundusPicker = new AnteriorOptionInputDialog(this).builder();
        fundusPicker.setTitle(title);
        fundusPicker.setInputVisible(multiChoice);
        fundusPicker.setItems(dicts);
        fundusPicker.show();
    }

    /**
     * Builds the web share card for the WEIXIN_CIRCLE platform; the loading dialog is left to
     * shareListener.
     */
    private void shareToWeChatMoments(String title, String description, UMImage image, String url) {
        shareWeb = new UMWeb(url);
        shareWeb.setTitle(title);
        shareWeb.setThumb(image);
        shareWeb.setDescription(description);
        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(shareWeb)
                .setCallback(shareListener).share();
    }

    /**
     * Opens an existing report by share id, using request code 1, so only the shared resultCode
     * checks in onActivityResult apply.
     */
    private void openReportDetail(String reportText, String shareId) {
        Intent intent = new Intent(this, ReportDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("reportShareId", shareId);
        bundle.putString("reportText", reportText);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Scans every installed package for the app's package name; a null list counts as not
     * installed.
     */
    private static boolean isQQInstalled(Context context) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if ("com.tencent.mobileqq".equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one eye section: a title, a grid and a no-data image. The grid lists an add tile when
     * editing, the eye's video and its images. This also appends each shown path to that eye's id
     * list.
     */
    private View createEyeImageView(MedicalValue1 value, List<MedicalValue1> list) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_medical_details_chilren_image, null);
        view.setLayoutParams(params);
        TextView titleTvw = (TextView) view.findViewById(R.id.activity_medical_details_chilren_image_tv);
        ImageView noDataIvw = (ImageView) view.findViewById(R.id.activity_medical_details_chilren_image_no_Data);
        GridView gridView = (GridView) view.findViewById(R.id.activity_medical_details_chilren_image_gridview);
        titleTvw.setText(value.getAttrNameC());
        ArrayList<MedicalValue1> images = new ArrayList<>();
        // In edit mode the first item is the add tile, so real items start at 1 and the adapter's
        // click and delete handling shift by one.
        if (editMode) {
            MedicalValue1 addItem = new MedicalValue1();
            addItem.setAttrValue("drawable://2131558491");
            images.add(addItem);
        }
        String attrValue = value.getAttrValue();
        if (!TextUtils.isEmpty(attrValue)) {
            noDataIvw.setVisibility(View.GONE);
            for (String path : attrValue.split("\\,")) {
                if (value.getAttrNameE().equals("eye_left")) {
                    String item = path + ",";
                    leftEyeImageIds = leftEyeImageIds + item;
                } else if (value.getAttrNameE().equals("eye_right")) {
                    String item = path + ",";
                    rightEyeImageIds = rightEyeImageIds + item;
                }
                MedicalValue1 image = new MedicalValue1();
                image.setAttrNameC(value.getAttrNameC());
                image.setAttrNameE(value.getAttrNameE());
                image.setValueId(value.getValueId());
                image.setAttrSort(value.getAttrSort());
                image.setAttrType(value.getAttrType());
                image.setAttrUnit(value.getAttrUnit());
                image.setNote(value.getNote());
                if (!path.contains("file://")) {
                    path = AppConfig.getUrl("download") + "?path=" + path;
                }
                image.setAttrValue(path);
                images.add(image);
            }
            // The video goes after the add tile in edit mode and first otherwise; for example,
            // editing left "a,b" with a left video gives [add, video, a, b].
            MedicalValue1 video = findVideoValue(list, value.getAttrNameE());
            if (video != null) {
                if (editMode) {
                    images.add(1, video);
                } else {
                    images.add(0, video);
                }
            }
        } else {
            MedicalValue1 video = findVideoValue(list, value.getAttrNameE());
            if (video != null) {
                if (editMode) {
                    images.add(1, video);
                } else {
                    images.add(0, video);
                }
                noDataIvw.setVisibility(View.GONE);
            } else if (editMode) {
                noDataIvw.setVisibility(View.GONE);
            } else {
                noDataIvw.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is given this section's attr name as its type, which decides pictureTarget
        // and the delete path. The grid is sized by hand because it sits inside a scrolling page.
        BaseAdapter adapter = new MedicalImageAdapter(this, images, value.getAttrNameE(), combinePath);
        gridView.setAdapter(adapter);
        setGridViewHeight(gridView);
        adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Builds the web share card for the WEIXIN platform and closes the loading dialog right after
     * starting the share, without waiting for shareListener.
     */
    private void shareToWeChat(String title, String description, UMImage image, String url) {
        shareWeb = new UMWeb(url);
        shareWeb.setTitle(title);
        shareWeb.setThumb(image);
        shareWeb.setDescription(description);
        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN).withMedia(shareWeb).setCallback(shareListener)
                .share();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks that the record will still have eye content before starting an upload round. With the
     * video box ticked, an eye video is enough; without it, an eye image is required.
     */
    private void checkAndUpload(String id) {
        // Each failure dialog enables the finish button again on OK, because widgetClick disabled
        // it.
        if (wifiCheckBox.isChecked()) {
            if (!hasEyeFiles(uploadFileList)) {
                new AlertDialogBuilder(this).builder().setMessage("\u8bf7\u6dfb\u52a0\u5de6\u773c\u6216\u53f3\u773c\u56fe\u7247")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishButton.setEnabled(true);
                    }
                }).show();
                return;
            }
        } else if (!hasEyeImages(uploadFileList)) {
            new AlertDialogBuilder(this).builder()
                    .setMessage("\u5de6\u53f3\u773c\u6ca1\u6709\u56fe\u50cf\uff0c\u8bf7\u52fe\u9009\u201c\u4e0a\u4f20\u9644\u4ef6\u89c6\u9891\u201d")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishButton.setEnabled(true);
                }
            }).show();
            return;
        }
        // uploading is set inside startUpload before the worker is signalled, as the worker's
        // done-or-fail choice needs.
        submitting = true;
        startUpload();
    }

    /**
     * Scans every installed package for the app's package name; a null list counts as not
     * installed.
     */
    private static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                if ("com.tencent.mm".equals(installedPackages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the video for an eye section by containment, since "eye_left_video" contains
     * "eye_left". Videos with an empty path are skipped, so an empty section shows no video item.
     */
    private MedicalValue1 findVideoValue(List<MedicalValue1> list, String attrNameE) {
        for (MedicalValue1 value : list) {
            if (value.getAttrType() == 5 && value.getAttrNameE().contains(attrNameE)
                    && !TextUtils.isEmpty(value.getAttrValue())) {
                return value;
            }
        }
        return null;
    }

    /**
     * GETs the record by id. On success the show* methods run in a fixed order: customer info
     * first, for sex and reportStatus; eye images before report status, so the eye id lists exist
     * before detection is offered. Every outcome ends the pull refresh.
     */
    private void loadFundiDetail(String id, AnimatedProgressDialog dialog) {
        HashMap<String, Object> map = new HashMap<>();
        String url = AppConfig.getConfigItem("getFundi") + id;
        Logger logger = Logger.getInstance();
        String data = String.valueOf(map);
        logger.debug(PatientAddActivity.class, "getFundi data:" + data);
        new NovateHelper(this).request("get", url, map, dialog, new NovateHelper.NovateCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String result = map.get("returnObject");
                FundiDetail detail = new ResponseParser().parseFundiDetail(result);
                // A response that cannot be parsed leaves the screen as it was and only ends the
                // refresh.
                if (detail != null) {
                    showCustomerInfo(detail);
                    showEncounterInfo(detail);
                    showVisitDate(detail);
                    showFundiInfo(detail);
                    showRemark(detail);
                    showEditButton(detail);
                    showEyeImages(detail);
                    showReportStatus(detail);
                }
                finishRefresh();
                Logger.getInstance().debug(PatientAddActivity.class, "getFundi data:" + result);
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                finishRefresh();
            }

            @Override
            public void onMessage(String message) {
                finishRefresh();
            }

            @Override
            public void onEmpty() {
                // An empty response sends the same load again, with no limit on the number of
                // tries.
                loadFundiDetail(id, dialog);
            }
        });
    }

    /**
     * Every report action needs at least one eye image. The issue-report label opens the editor
     * for the given type; any other label opens the existing report by share id.
     */
    private void openReport(String text, String shareId, Integer reportType) {
        if (TextUtils.isEmpty(leftImg) && TextUtils.isEmpty(rightImg)) {
            new AlertDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
                    .setMessage("\u5de6\u53f3\u773c\u81f3\u5c11\u6709\u4e00\u5f20\u56fe\u7247")
                    .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            }).show();
            return;
        }
        if (text.equals("\u51fa\u62a5\u544a")) {
            openReportEditor(reportType);
        } else {
            openReportDetail(text, shareId);
        }
    }

    /**
     * Turns the numeric report type back into the label that showReportStatus uses for it: 1 and 2
     * give the two finished-consultation labels, 3 the diagnosis label, and null or anything else
     * an empty string.
     */
    private void openReportEditor(Integer reportType) {
        Intent intent = new Intent(this, ReportActivity.class);
        Bundle bundle = new Bundle();
        String reportText;
        if (reportType != null) {
            if (reportType.equals(1)) {
                reportText = "\u54a8\u8be2\u62a5\u544a";
            } else if (reportType.equals(2)) {
                reportText = "\u4f1a\u8bca\u62a5\u544a";
            } else if (reportType.equals(3)) {
                reportText = "\u8bca\u65ad\u62a5\u544a";
            } else {
                reportText = "";
            }
        } else {
            reportText = "";
        }
        bundle.putString("reportText1", reportText);
        bundle.putParcelable("fundiDetail1", fundiDetail);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Loads all options for the key from the local dictionary table into a new dialog; multiChoice
     * controls whether the free-text input is visible.
     */
    private void showDictDialog(String dictKey, String title, boolean multiChoice) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(multiChoice);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    /**
     * Like showDictDialog, but the input is filled with the current symptom text so confirming
     * edits it rather than replacing it with blank text.
     */
    private void showSymptomDialog(String dictKey, String title, String selected, boolean multiChoice) {
        ArrayList<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(dictKey);
        dictPicker = new OptionInputDialog(this).builder();
        dictPicker.setTitle(title);
        dictPicker.setInputVisible(multiChoice);
        dictPicker.setInputText(selected);
        dictPicker.setItems(dicts);
        dictPicker.show();
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void showLoading(AnimatedProgressDialog dialog) {
        // Shows the dialog only if it exists and is not already showing, so repeated calls do not
        // stack it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Like hasEyeImages, but eye videos also count; used when the video box is ticked.
     */
    private boolean hasEyeFiles(ArrayList<Map<String, String>> list) {
        for (Map<String, String> map : list) {
            if (map.get("type").equals("eye_left") || map.get("type").equals("eye_right")
                    || map.get("type").equals("eye_left_video") || map.get("type").equals("eye_right_video")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Given an uploaded file's id and server path, marks the matching entry done, records the path
     * by type, and asks the worker whether the round is complete.
     */
    @Override
    protected void onRestoreData(Bundle bundle) {
        String id = bundle.getString("id");
        String uploadedPath = bundle.getString("medicalUploadFilePath");
        for (Map<String, String> map : uploadFileList) {
            if (map.get("id").equals(id)) {
                // A video is marked done either way, but its path is kept only while the video box
                // is ticked; a path recorded otherwise would be sent without the worker ever
                // having been asked to upload it.
                if (map.get("filetype").equals("5")) {
                    map.put("value", "false");
                    if (wifiCheckBox.isChecked()) {
                        if (map.get("type").equals("eye_left_video")) {
                            uploadedLeftVideos.add(uploadedPath);
                            continue;
                        }
                        if (map.get("type").equals("eye_right_video")) {
                            uploadedRightVideos.add(uploadedPath);
                        }
                    }
                    continue;
                }
                // Images are sorted by type into the per-eye or collected lists that submitFundi
                // appends to the record's existing paths.
                map.put("value", "false");
                if (map.get("type").equals("eye_left")) {
                    uploadedLeftImages.add(uploadedPath);
                    continue;
                }
                if (map.get("type").equals("eye_right")) {
                    uploadedRightImages.add(uploadedPath);
                    continue;
                }
                if (map.get("type").equals("image")) {
                    uploadedPictures.add(uploadedPath);
                }
            }
        }
        // The worker answers this only once nothing is pending, so a round with several files
        // reaches submitFundi once, after the last file.
        uploadWorker.sendMessageWhat(UPLOAD_DONE);
    }

    /**
     * Posts a what-1 message carrying the target folder, local path, file type and entry id to
     * handler; the id is what later lets onRestoreData match the finished upload to its entry. The
     * bundle key is spelled exactly as written.
     */
    private synchronized void sendUploadMessage(String filePath, String fileType, String id) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("updloadFolder", "exam/fundus");
        bundle.putString("filePath", filePath);
        bundle.putString("fileType", fileType);
        bundle.putString("id", id);
        message.setData(bundle);
        message.what = 1;
        handler.sendMessage(message);
    }

    private void openAlbumPreview(ArrayList<String> list, String selectPath) {
        // The preview gets the full path list and the path to open first.
        Intent intent = new Intent(this, AlbumItemAtyForJs.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pathList", list);
        bundle.putString("selectPath", selectPath);
        intent.putExtras(bundle);
        startActivityForResult(intent, NO_REQUEST);
    }

    // 按每行4列计算GridView高度
    private void setGridViewHeight(GridView gridView) {
        // Measures one item per row and adds them up; for example, 9 items measure positions 0, 4
        // and 8, giving three row heights. Each row is assumed to be as tall as its first item.
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i += 4) {
            View item = adapter.getView(i, null, gridView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = totalHeight;
        gridView.setLayoutParams(layoutParams);
    }

    /**
     * Asks the system crop screen for a 3:4 crop scaled to 900 by 1200 JPEG, written to a new
     * timestamped file in dir rather than returned as data.
     */
    private void startCrop(Uri uri, String dir) {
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
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        String fileName = createFileName(".jpg");
        // Replaces captureUri so the REQUEST_CROP branch reads the cropped file, not the camera's
        // original.
        captureUri = Uri.fromFile(new File(dir, fileName));
        intent.putExtra("output", captureUri);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Opens the gallery for images only, with at most maxCount picks and cropping enabled. Results
     * return under 188, which onActivityResult handles by pictureTarget.
     */
    private void openPictureSelector(Activity activity, int maxCount) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).theme(R.style.picture_pelnotro_style)
                .maxSelectNum(maxCount).imageSpanCount(3).selectionMode(2).isCamera(false).previewImage(false)
                .enableCrop(true).hideBottomControls(true).freeStyleCropEnabled(true).showCropFrame(true)
                .showCropGrid(true).rotateEnabled(false).previewEggs(true).forResult(188);
    }

    /**
     * Looks up the media store's data column for the Uri; any failure, such as a missing column,
     * falls back to the Uri's own path.
     */
    private String getRealPath(Uri uri) {
        try {
            Cursor cursor = managedQuery(uri, new String[]{"_data"}, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            return uri.getPath();
        }
    }

    /**
     * Builds the web share card for the QQ platform; the loading dialog is left to shareListener.
     */
    private void shareToQQ(String title, String description, UMImage image, String url) {
        shareWeb = new UMWeb(url);
        shareWeb.setTitle(title);
        shareWeb.setThumb(image);
        shareWeb.setDescription(description);
        new ShareAction(this).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ).withMedia(shareWeb).setCallback(shareListener)
                .share();
    }

    @Override
    protected void onStringMessage(String message) {}

    @Override
    protected int getLayoutId() {
        // The layout whose view ids initListeners binds.
        return R.layout.activity_fundi_detail;
    }

    @Override
    protected void onUploadStart() {}

    /**
     * Shows one grid of pictures and videos. The type string decides what the add tile targets and
     * how deletion updates uploadFileList and eyeValueList. Items shift by one in edit mode
     * because of the add tile.
     */
    private class MedicalImageAdapter extends BaseAdapter {
        /**
         * imageUrl and attrType are overwritten on every getView call and every click, so they
         * describe only the item handled most recently.
         */
        private String imageUrl;
        private int attrType;
        private ArrayList<MedicalValue1> values;
        private LayoutInflater inflater;
        private String type;
        private String combinePath;

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // Reuses the row view and its holder when one is given, so every visibility set below
            // must be set again for both states.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater.inflate(R.layout.activity_medical_details_gridview_item, null);
                holder.imageView = (ImageView) itemView.findViewById(R.id.activity_medical_details_gridview_item_imageview);
                holder.playButton = (ImageView) itemView.findViewById(R.id.activity_medical_details_gridview_item_video_paly_btn);
                holder.deleteLayout = (RelativeLayout) itemView.findViewById(R.id.activity_medical_gridview_item_imageview_delete_rlt);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            int currentType = values.get(position).getAttrType();
            attrType = currentType;
            if (currentType == 4) {
                imageUrl = values.get(position).getAttrValue();
                if (!imageUrl.contains("file://")) {
                    imageUrl = imageUrl + getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.displayOptions);
            } else if (currentType == 5) {
                // A video path of "-1" marks one still uploading and shows a fixed placeholder;
                // otherwise the note's cover path gives a thumbnail URL, and a missing note leaves
                // a black tile.
                if (values.get(position).getAttrValue().equals("-1")) {
                    holder.imageView.setImageResource(R.mipmap.video_uploading);
                } else if (!TextUtils.isEmpty(values.get(position).getNote())) {
                    imageUrl = AppConfig.getUrl("download") + "?path=" + values.get(position).getNote();
                    imageUrl = imageUrl + getImageStyleSuffix();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.displayOptions);
                } else {
                    holder.imageView.setBackgroundColor(getResources().getColor(R.color.black));
                }
            } else {
                // Any other attr type, such as collected pictures and the add tile, is shown from
                // attrValue; only image type 2 gets the style suffix.
                imageUrl = values.get(position).getAttrValue();
                if (values.get(position).getImageType() == 2) {
                    imageUrl = imageUrl + getImageStyleSuffix();
                }
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, EyeApplication.displayOptions);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 编辑模式下第一项为添加按钮
                    if (editMode && position == 0) {
                        // Ten items, counting the add tile, means nine files already, so another
                        // pick is refused.
                        if (values.size() == 10) {
                            new AlertDialogBuilder(FundiDetailActivity.this).builder()
                                    .setMessage("\u6700\u591a\u4e0a\u4f209\u5f20\u9644\u4ef6")
                                    .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {}
                            }).show();
                        } else {
                            // Records which grid the pick is for and, for an eye, its current item
                            // count, which openAlbum uses to cap the gallery pick.
                            if (type.equals("medical_pictures")) {
                                pictureTarget = 1;
                            } else if (type.equals("eye_left")) {
                                pictureTarget = 2;
                                leftEyeImageCount = values.size();
                            } else if (type.equals("eye_right")) {
                                pictureTarget = 3;
                                rightEyeImageCount = values.size();
                            }
                            showPictureSourceDialog(medicalPicturesDir);
                        }
                        return;
                    }
                    // The path_combine type opens the combined-image viewer instead of a single
                    // picture.
                    if (type.equals("path_combine")) {
                        if (combinePath != null) {
                            String url = "https://portal.example/inspection/shareseadragon" + combinePath;
                            openWebView(url, "\u56fe\u7247\u6d4f\u89c8", "View WSI");
                        }
                    } else {
                        attrType = values.get(position).getAttrType();
                        if (attrType == 5) {
                            // A video still marked "-1" cannot be played yet.
                            if (values.get(position).getAttrValue().equals("-1")) {
                                ToastUtils.showToast(FundiDetailActivity.this,
                                        "\u89c6\u9891\u6b63\u5728\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u5237\u65b0\u518d\u8bd5");
                                return;
                            }
                            String videoUrl = AppConfig.getUrl("download") + "?path=" + values.get(position).getAttrValue();
                            Intent intent = new Intent(FundiDetailActivity.this, VideoViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("videoURL", videoUrl);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, NO_REQUEST);
                        } else if (editMode) {
                            // Edit-mode preview skips the add tile and any video, so tapped
                            // positions shift. For example, [add, video, a, b] with b tapped at 3
                            // gives list index 1, and [add, a, b] with b tapped at 2 also gives
                            // index 1.
                            ArrayList<String> list = new ArrayList<>();
                            int index = 0;
                            boolean hasVideo = false;
                            for (MedicalValue1 value : values) {
                                if (index == 0) {
                                    index++;
                                    continue;
                                }
                                if (value.getAttrType() == 5) {
                                    hasVideo = true;
                                    continue;
                                }
                                list.add(value.getAttrValue());
                            }
                            if (position > 0) {
                                if (hasVideo) {
                                    openAlbumPreview(list, list.get(position - 1 - 1));
                                } else {
                                    openAlbumPreview(list, list.get(position - 1));
                                }
                            }
                        } else {
                            // Read-mode preview skips the video, which sits at position 0, so with
                            // a video the list index is one less; for example, [video, a, b] with
                            // b tapped at 2 gives index 1.
                            ArrayList<String> list = new ArrayList<>();
                            boolean hasVideo = false;
                            for (MedicalValue1 value : values) {
                                if (value.getAttrType() == 5) {
                                    hasVideo = true;
                                    continue;
                                }
                                list.add(value.getAttrValue());
                            }
                            if (hasVideo) {
                                openAlbumPreview(list, list.get(position - 1));
                            } else {
                                openAlbumPreview(list, list.get(position));
                            }
                        }
                    }
                }
            });
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialogBuilder(FundiDetailActivity.this).builder()
                            .setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u5f20\u56fe\u7247?")
                            .setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                        @Override
                        public void onClick(View confirmView) {
                            // Removes the matching upload entry so a deleted picture is neither
                            // uploaded nor kept in collectFile, then removes the grid item.
                            if (type.equals("medical_pictures")) {
                                String id = values.get(position).getId();
                                // A picture picked on this device shares its UUID with its upload
                                // entry, so it is matched exactly by id.
                                if (!TextUtils.isEmpty(id)) {
                                    try {
                                        Iterator<Map<String, String>> iterator = uploadFileList.iterator();
                                        while (iterator.hasNext()) {
                                            if (iterator.next().get("id").equals(id)) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.getInstance().error(AnteriorSegmentsDetailActivity.class,
                                                "upLoadMedicalPicturesList.iterator():", e);
                                    }
                                } else {
                                    // Server pictures carry no id, so the entry is found by its
                                    // stored path occurring inside the shown download URL.
                                    String attrValue = values.get(position).getAttrValue();
                                    try {
                                        Iterator<Map<String, String>> iterator = uploadFileList.iterator();
                                        while (iterator.hasNext()) {
                                            if (attrValue.contains(iterator.next().get("imagePath"))) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.getInstance().error(AnteriorSegmentsDetailActivity.class,
                                                "upLoadMedicalPicturesList.iterator():", e);
                                    }
                                }
                                values.remove(position);
                                refreshPictureGrid();
                            } else if (type.equals("eye_left")) {
                                String attrValue = values.get(position).getAttrValue();
                                try {
                                    Iterator<Map<String, String>> iterator = uploadFileList.iterator();
                                    String imagePath;
                                    do {
                                        if (!iterator.hasNext()) {
                                            return;
                                        }
                                        imagePath = iterator.next().get("imagePath");
                                    } while (!attrValue.contains(imagePath));
                                    iterator.remove();
                                    for (MedicalValue1 value : eyeValueList) {
                                        if (!value.getAttrNameE().equals("eye_left")) {
                                            continue;
                                        }
                                        // The list is rewritten so the rebuilt grid and a later
                                        // pick both see the removal. A one-item list becomes
                                        // empty; otherwise the path and one neighbouring comma are
                                        // removed.
                                        String eyeImages = value.getAttrValue();
                                        String[] paths = eyeImages.split(",");
                                        if (paths.length == 1) {
                                            value.setAttrValue("");
                                            break;
                                        }
                                        for (int i = 0; i < paths.length; i++) {
                                            if (paths[i].contains(imagePath)) {
                                                if (i == 0) {
                                                    if (paths[i].contains("file://")) {
                                                        value.setAttrValue(eyeImages.replace("file://" + imagePath + ",", ""));
                                                        break;
                                                    }
                                                    value.setAttrValue(eyeImages.replace(imagePath + ",", ""));
                                                    break;
                                                }
                                                if (paths[i].contains("file://")) {
                                                    value.setAttrValue(eyeImages.replace(",file://" + imagePath, ""));
                                                    break;
                                                }
                                                value.setAttrValue(eyeImages.replace("," + imagePath, ""));
                                                break;
                                            }
                                        }
                                    }
                                    refreshEyeImageViews();
                                    return;
                                } catch (Exception e) {
                                    Logger.getInstance().error(AnteriorSegmentsDetailActivity.class,
                                            "upLoadMedicalPicturesList.iterator():", e);
                                }
                            } else if (type.equals("eye_right")) {
                                String attrValue = values.get(position).getAttrValue();
                                try {
                                    Iterator<Map<String, String>> iterator = uploadFileList.iterator();
                                    String imagePath;
                                    do {
                                        if (!iterator.hasNext()) {
                                            return;
                                        }
                                        imagePath = iterator.next().get("imagePath");
                                    } while (!attrValue.contains(imagePath));
                                    iterator.remove();
                                    for (MedicalValue1 value : eyeValueList) {
                                        if (!value.getAttrNameE().equals("eye_right")) {
                                            continue;
                                        }
                                        String eyeImages = value.getAttrValue();
                                        String[] paths = eyeImages.split(",");
                                        if (paths.length == 1) {
                                            value.setAttrValue("");
                                            break;
                                        }
                                        for (int i = 0; i < paths.length; i++) {
                                            if (paths[i].contains(imagePath)) {
                                                if (i == 0) {
                                                    if (paths[i].contains("file://")) {
                                                        value.setAttrValue(eyeImages.replace("file://" + imagePath + ",", ""));
                                                        break;
                                                    }
                                                    value.setAttrValue(eyeImages.replace(imagePath + ",", ""));
                                                    break;
                                                }
                                                if (paths[i].contains("file://")) {
                                                    value.setAttrValue(eyeImages.replace(",file://" + imagePath, ""));
                                                    break;
                                                }
                                                value.setAttrValue(eyeImages.replace("," + imagePath, ""));
                                                break;
                                            }
                                        }
                                    }
                                    refreshEyeImageViews();
                                    return;
                                } catch (Exception e) {
                                    Logger.getInstance().error(AnteriorSegmentsDetailActivity.class,
                                            "upLoadMedicalPicturesList.iterator():", e);
                                }
                            }
                        }
                    }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }).show();
                }
            });
            // Delete badges appear only in edit mode, and never on the add tile or on videos,
            // since videos cannot be removed here.
            if (editMode) {
                if (position == 0) {
                    holder.deleteLayout.setVisibility(View.GONE);
                } else if (attrType == 5) {
                    holder.deleteLayout.setVisibility(View.GONE);
                } else {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
            }
            // The play overlay shows only for videos that have finished uploading.
            if (attrType == 5) {
                if (values.get(position).getAttrValue().equals("-1")) {
                    holder.playButton.setVisibility(View.GONE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
            return itemView;
        }

        /**
         * values is kept by reference, so changes made through pictureAdapter.values or
         * pictureList show up on the next notifyDataSetChanged. Every construction posts
         * MSG_REFRESH_PICTURES, which re-measures the collected-picture grid, even for the per-eye
         * adapters.
         */
        private MedicalImageAdapter(Context context, ArrayList<MedicalValue1> values, String type, String combinePath) {
            this.values = values;
            inflater = LayoutInflater.from(context);
            this.type = type;
            this.combinePath = combinePath;
            Message message = new Message();
            message.what = MSG_REFRESH_PICTURES;
            uiHandler.sendMessage(message);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the three child views of a grid item so a reused row is not searched again.
     */
    static final class ViewHolder {
        private ImageView imageView;
        private ImageView playButton;
        protected RelativeLayout deleteLayout;
    }

    // 上传文件的后台线程
    private class UploadWorkerThread extends Thread {
        /**
         * Both are set on the worker thread inside run; until then sendMessageWhat drops messages,
         * because it checks them for null.
         */
        private Handler workerHandler;
        private Looper looper;

        /**
         * Runs a looper on this thread so upload rounds are scanned off the UI thread, one message
         * at a time and in order.
         */
        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            workerHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    int what = message.what;
                    // This starts an upload round. Every entry still marked "true" is handed to
                    // sendUploadMessage. Videos ("5") are handed over only while the video
                    // checkbox is ticked. If nothing is pending, the UI is told at once:
                    // UPLOAD_DONE submits the form when an upload was started, UPLOAD_FAIL
                    // otherwise. uiHandler takes no action on UPLOAD_FAIL.
                    if (what == UPLOAD_START) {
                        if (hasPendingUploads(uploadFileList)) {
                            // Every pending entry is handed over in one pass; their completions
                            // come back one by one through onRestoreData.
                            synchronized (this) {
                                for (Map<String, String> map : uploadFileList) {
                                    if (map.get("value").equals("true")) {
                                        if (map.get("filetype").equals("5")) {
                                            if (wifiCheckBox.isChecked()) {
                                                sendUploadMessage(map.get("imagePath"), map.get("filetype"), map.get("id"));
                                            }
                                            continue;
                                        }
                                        sendUploadMessage(map.get("imagePath"), map.get("filetype"), map.get("id"));
                                    }
                                }
                            }
                        } else if (uploading) {
                            Message uiMessage = new Message();
                            uiMessage.what = UPLOAD_DONE;
                            uiHandler.sendMessage(uiMessage);
                        } else {
                            Message uiMessage = new Message();
                            uiMessage.what = UPLOAD_FAIL;
                            uiHandler.sendMessage(uiMessage);
                        }
                    } else if (what == UPLOAD_DONE) {
                        // Some files still pending means the round is not over yet, and more
                        // onRestoreData calls will send further DONE messages.
                        if (!hasPendingUploads(uploadFileList)) {
                            if (uploading) {
                                Message uiMessage = new Message();
                                uiMessage.what = UPLOAD_DONE;
                                uiHandler.sendMessage(uiMessage);
                            } else {
                                Message uiMessage = new Message();
                                uiMessage.what = UPLOAD_FAIL;
                                uiHandler.sendMessage(uiMessage);
                            }
                        }
                    }
                }
            };
            Looper.loop();
        }

        /**
         * Starts the thread at once, so creating the worker in initData is enough to have it
         * running.
         */
        private UploadWorkerThread() {
            start();
        }

        /**
         * Ends the loop and forgets the looper, so later sendMessageWhat calls are dropped rather
         * than sent to a dead thread.
         */
        private void quitLooper() {
            Looper currentLooper = looper;
            if (currentLooper != null) {
                currentLooper.quit();
                looper = null;
            }
        }

        /**
         * A message sent before the looper exists, or after quitLooper, is dropped without notice.
         */
        private void sendMessageWhat(int what) {
            if (looper != null && workerHandler != null) {
                Message message = new Message();
                message.what = what;
                workerHandler.sendMessage(message);
            }
        }
    }

    /**
     * 智能检测结果处理
     */
    public class TaskResultHandler extends Handler {
        /**
         * Handles only what 0. A result for any task other than the current taskId is ignored; a
         * valid one stores the eye results and grade and switches the button to the result label.
         */
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                // obj must be a JSON string with task_id and result; a missing key or bad JSON
                // ends in the catch below.
                String obj = (String) message.obj;
                if (!TextUtils.isEmpty(obj)) {
                    try {
                        JSONObject object = new JSONObject(obj);
                        resultTaskId = object.getString("task_id");
                        if (!resultTaskId.equals(taskId)) {
                            return;
                        }
                        String result = object.getString("result");
                        // The result is parsed the same way as the stored result in showDetection,
                        // so both paths fill the same fields.
                        TaskResult taskResultEntity = new ResponseParser().parseTaskResult(result);
                        if (taskResultEntity == null) {
                            Logger.getInstance().warn(FundiDetailActivity.class, "taskResultEntity  is null");
                            return;
                        }
                        hasDetectionResult = true;
                        leftEyeResult = taskResultEntity.getLeft_eye();
                        leftEyeValue = taskResultEntity.getLeft_val();
                        rightEyeResult = taskResultEntity.getRight_eye();
                        rightEyeValue = taskResultEntity.getRight_val();
                        classification = computeClassification(leftEyeValue, rightEyeValue);
                        // This literal matches the state-3 case in the detection click handler, so
                        // the next tap opens the diabetes report screen.
                        intelligentDetectionTvw.setText("\u67e5\u770b\n\u62a5\u544a");
                        detectionProgressWheel.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // Any parse error is only logged, and the button keeps its previous label.
                        Logger logger = Logger.getInstance();
                        String error = String.valueOf(e);
                        logger.debug(FundiDetailActivity.class, "Error parsing results(result)." + error);
                    }
                }
            }
        }
    }
}
