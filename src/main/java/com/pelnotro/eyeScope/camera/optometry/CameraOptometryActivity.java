/*
 * Runs a capture screen that scans each camera preview frame with ChipReader.detect, draws a guide
 * box and detected bounds on the CameraOptometryLines overlay, and sends a recognised frame (or a
 * manual shot) to a remote recognition service. Data moves from previewCallback to
 * recogniseCallback, then through handler3 (or pictureCallback) to fetchBaiduToken and
 * recogniseImage, whose parsed OptometryRecognise is returned to the caller through setResult. The
 * previewRunning and recogniseActive flags gate frame handling; onPause clears both, and onResume
 * and resumeRecognise set both again, with resumeRecognise also restarting the preview after any
 * failed request. The templateSign sent with each image comes from saved preferences, a default
 * dictionary entry, or a choice made in two chained popups.
 */
package com.pelnotro.eyeScope.camera.optometry;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotro.de.chipreader.ChipReader;
import com.zyyoona7.popup.EasyPopup;
import com.pelnotro.eyeScope.BaseActivity;
import com.pelnotro.eyeScope.EyeApplication;
import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Dicts;
import com.pelnotro.eyeScope.bean.OptometryRecognise;
import com.pelnotro.eyeScope.controller.activity.ComputerOptometryActivity;
import com.pelnotro.eyeScope.network.MwRequestHelper;
import com.pelnotro.eyeScope.util.AppConfig;
import com.pelnotro.eyeScope.util.Base64Util;
import com.pelnotro.eyeScope.util.DensityUtil;
import com.pelnotro.eyeScope.util.Logger;
import com.pelnotro.eyeScope.util.PrefsManager;
import com.pelnotro.eyeScope.util.ResponseParser;
import com.pelnotro.eyeScope.util.ToastUtils;
import com.pelnotro.eyeScope.view.AnimatedProgressDialog;
import com.pelnotro.eyeScope.view.CameraOptometryLines;
import com.pelnotro.eyeScope.view.RoundedBackground;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraOptometryActivity extends BaseActivity implements View.OnClickListener {
    private EasyPopup templatePopup;
    private EasyPopup modelPopup;
    private RecyclerView templateListView;
    private RecyclerView modelListView;
    private TemplateAdapter templateAdapter;
    private ModelAdapter modelAdapter;

    private static final String OPTOMETRY_EQUIPMENT_KEY = "optometry_equipment";
    private static final int RECOGNISE_MESSAGE = 1;
    private Bundle intentExtras;
    private AnimatedProgressDialog loadingDialog;
    private LinearLayout leftHeaderView;
    private LinearLayout rightHeaderView;
    /**
     * Receives ChipReader's results. Both methods do nothing while recogniseActive is false, so
     * frames still in flight after onPause cannot touch the overlay or start a request.
     */
    ChipReader.FrameCallback recogniseCallback = new ChipReader.FrameCallback() {
        @Override
        public void onChipLocated(byte[] data, int width, int height, float left, float top, float right, float bottom) {
            if (!recogniseActive) {
                return;
            }
            // Axes are swapped when mapping to the overlay, as for the guide box: x comes from top
            // and bottom scaled by height, y from left and right scaled by width, because the
            // preview frame is landscape while the overlay is drawn in portrait. Math.abs keeps a
            // negative coordinate from producing a negative bound.
            cameraLines.setBounds((int) (Math.abs(top) * height), (int) (Math.abs(left) * width), (int) (Math.abs(bottom) * height), (int) (Math.abs(right) * width));
        }

        /**
         * 识别到图片回调
         */
        @Override
        public void onChipRecognised(byte[] data, int width, int height) {
            if (!recogniseActive) {
                return;
            }
            // Clearing previewRunning makes onPreviewFrame return at once, so no more frames are
            // scanned and no second recognition message is sent while this frame is processed.
            previewRunning = false;

            // The frame is handed to handler3 in a Message bundle rather than processed here, so
            // saving and the network calls run in RecogniseHandler.handleMessage on the thread
            // handler3 belongs to.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            bundle.putInt("imgW", width);
            bundle.putInt("imgH", height);
            message.setData(bundle);
            message.what = RECOGNISE_MESSAGE;
            handler3.sendMessage(message);
        }
    };
    /**
     * Created in initData with no Looper argument, so it handles messages on the thread that ran
     * initData.
     */
    private RecogniseHandler handler3;
    private TextView titleView;
    private SurfaceView surfaceView;
    private ImageView photosView;
    private CameraManager cameraManager;

    private List<Dicts> templateItems = new ArrayList<>();
    private List<Dicts> modelItems = new ArrayList<>();
    private String selectedTemplateName;
    /**
     * Template value sent as "templateSign" in recogniseImage; set by setupViews from preferences
     * or the default model, and replaced when a model is picked in the model popup.
     */
    private String templateSign;

    private TextView templateNameView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Output path for saved images, read from the launching intent; it stays null when the intent
     * has no extras.
     */
    private String recogniseImgPath;
    /**
     * Gates onPreviewFrame: false from a recognised frame until resumeRecognise, and while paused.
     */
    private boolean previewRunning = true;
    private boolean useFrontCamera;
    private boolean recogniseActive = true;
    private CameraOptometryLines cameraLines;
    /**
     * Runs for each preview frame: draws the fixed guide box, runs detection and keeps a run count
     * of consecutive recognised frames.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // Counts consecutive frames that detect reports as recognised. It drops back to 0 after a
        // miss, and wraps to 0 once it passes 20.
        int frameCounter = 0;

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            if (!previewRunning) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();

            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;

            // Guide box as fractions of the portrait overlay, with x taken from the preview height
            // and y from the preview width.
            float rectLeft = 0.2f, rectRight = 0.8f, rectTop = 0.2f, rectBottom = 1.f;

            // Example: a 1280x720 preview gives left 0.2*720=144, top 0.2*1280=256, right
            // 0.8*720=576 and bottom 1.0*1280=1280.
            cameraLines.setBounds((int) (rectLeft * height), (int) (rectTop * width), (int) (rectRight * height), (int) (rectBottom * width));

            // The fifth argument is true only on a frame where frameCounter is exactly 10. Because
            // the count rises after each recognised frame, that happens on the eleventh
            // consecutive recognised frame, and then again once per 21-frame cycle.
            boolean isRecognised = ChipReader.detect(bytes, width, height, false, frameCounter == 10,
                    0.2f, 0.8f,
                    0.2f, 0.5f,
                    70,
                    0.7f,
                    0.05f, recogniseCallback);
            if (isRecognised) {
                frameCounter++;
            } else {
                frameCounter = 0;
            }
            // Example: after the 21st consecutive hit the count becomes 21, which is over 20, so
            // it resets to 0 and the next true fifth argument comes 11 hits later.
            if (frameCounter > 20) {
                frameCounter = 0;
            }
        }
    };
    /**
     * Handles the manual shutter from onClick and sends the JPEG through the same
     * token-then-recognise path as a detected frame.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Re-enables the shutter that onClick disabled, so only one takePicture is pending at
            // a time.
            photosView.setEnabled(true);

            // The mirroring flag is true only for the front camera. A null result means nothing
            // usable was saved, and the method stops before any request.
            data = CameraUtils.saveJpegImage(recogniseImgPath, data, cameraManager.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
            Logger.getInstance().debug(CameraOptometryActivity.class, "recogniseImgPath:" + recogniseImgPath);

            if (data == null) {
                return;
            }

            // The Base64 text is passed on to fetchBaiduToken and then to recogniseImage as the
            // image parameter.
            final String baiDuImg = Base64Util.encode(data);
            fetchBaiduToken(AK, SK, baiDuImg);
        }
    };
    private static final String AK = "YOUR_API_KEY";
    private static final String SK = "YOUR_SECRET_KEY";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_optometry;
    }

    @Override
    protected void initData() {
        // Must exist before the first preview frame, because onChipRecognised posts to it.
        handler3 = new RecogniseHandler();
        cameraManager = CameraManager.getInstance(getApplication());

        // useFrontCamera holds its default false at this point, so the back camera is selected.
        cameraManager.setCameraId(useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);

        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            recogniseImgPath = intentExtras.getString("recogniseImgPath");
        }
        initTemplatePopup();

        // Screen size is stored here and later passed to openCamera by onResume through
        // startPreview.
        Display display = this.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Builds the equipment popup; its content view lists the children of the optometry_equipment
     * dictionary key. Dismissing it also dismisses any open model popup, so the model list never
     * stays on screen alone.
     */
    private void initTemplatePopup() {
        templatePopup = EasyPopup.create()
                .setContext(CameraOptometryActivity.this)
                .setContentView(R.layout.layout_top_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup mBasePopup) {
                        view.findViewById(R.id.v_arrow).setBackground(new RoundedBackground(12, Color.parseColor("#FFFFFF")));
                        templateListView = view.findViewById(R.id.layout_top_pop_rvw);
                        // Fills templateItems through initTemplateList; showTemplatePopup does
                        // nothing while that list is empty.
                        List<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictKey(OPTOMETRY_EQUIPMENT_KEY);
                        initTemplateList(dicts);
                    }
                })
                .setFocusAndOutsideEnable(true)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (modelPopup != null && modelPopup.isShowing()) {
                            modelPopup.dismiss();
                        }
                    }
                }).apply();
    }

    @Override
    protected void setupViews() {
        // A saved template name and sign come from an earlier model choice in initModelList.
        String templateName = PrefsManager.getInstance(this).getStringByKey("template_name");
        String templateSignValue = PrefsManager.getInstance(this).getStringByKey("template_sign");
        if (!TextUtils.isEmpty(templateName)) {
            templateNameView.setText(templateName);
        }

        if (!TextUtils.isEmpty(templateSignValue)) {
            templateSign = templateSignValue;
        } else {
            // With no saved sign, the first child of the equipment dictionary is the default
            // model, and the model's dictionary value becomes templateSign.
            Dicts optometryEquipmentDict = EyeApplication.dbAdapter.getDictByDictKey(OPTOMETRY_EQUIPMENT_KEY);

            if (optometryEquipmentDict == null) {
                return;
            }

            // Takes element 0 of the child list as the default model, the same as picking the
            // first model by hand.
            List<Dicts> optometryEquipmentDicts = EyeApplication.dbAdapter.getDictsByDictParentId(optometryEquipmentDict.getId());
            String modelName = optometryEquipmentDicts.get(0).getDictDesc();
            String modelId = optometryEquipmentDicts.get(0).getId();

            // Any missing piece (the equipment entry, a model id, the model entry) leaves
            // templateSign null and the title unchanged.
            if (TextUtils.isEmpty(modelId)) {
                return;
            }

            Dicts optometryModelDict = EyeApplication.dbAdapter.getDictsByDictId(modelId);
            if (optometryModelDict == null) {
                return;
            }

            templateSign = optometryModelDict.getDictValue();
            // Title is built as equipment value, model description and a fixed suffix joined by
            // dashes, the same pattern initModelList uses.
            String templateNameA = optometryEquipmentDict.getDictValue() + "-" + modelName + "-拍摄中";
            templateNameView.setText(templateNameA);
        }
    }

    @Override
    protected void initViews() {
        // Needs the views bound in initListeners, so initListeners must run before this method.
        photosView.setOnClickListener(this);
        leftHeaderView.setOnClickListener(this);
        rightHeaderView.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.include_header_bar).init();
    }

    @Override
    public void widgetClick(View v) {

    }
    /**
     * 初始化组件
     */
    @Override
    protected void initListeners() {
        // Despite its name, this method binds the views and builds the loading dialog. It must run
        // before initViews and setupViews, which use these fields.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        photosView = (ImageView) findViewById(R.id.photos_iv);
        titleView = (TextView) findViewById(R.id.include_camera_optometry_tvw);
        leftHeaderView = (LinearLayout) findViewById(R.id.include_header_left_llt);
        rightHeaderView = (LinearLayout) findViewById(R.id.include_header_right_llt);
        templateNameView = (TextView) findViewById(R.id.template_name_tvw);
        cameraLines = (CameraOptometryLines) findViewById(R.id.cameraOptometryLines);

        // Not cancelled by outside touches. It is passed to each MwRequestHelper call in
        // fetchBaiduToken and recogniseImage.
        loadingDialog = new AnimatedProgressDialog(this, R.style.CustomProgressDialogTheme);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initTemplateList(List<Dicts> dicts) {
        // templateItems is the same list the adapter shows, so TemplateAdapter's last-row check
        // matches the rows on screen.
        templateItems = dicts;
        templateListView.setHasFixedSize(true);
        templateListView.setLayoutManager(new LinearLayoutManager(this));
        templateAdapter = new TemplateAdapter(dicts);
        templateListView.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A model popup from an earlier choice is closed before a new one is built for the
                // chosen equipment.
                if (modelPopup != null && modelPopup.isShowing()) {
                    modelPopup.dismiss();
                }
                List<Dicts> data = adapter.getData();
                // The chosen item's id becomes the parent id for the model list, and its
                // description becomes the first part of the title built in initModelList.
                String dictsId = data.get(position).getId();
                selectedTemplateName = data.get(position).getDictDesc();

                Logger.getInstance().debug(CameraOptometryActivity.class, "dictsId ====" + dictsId);

                // Builds a fresh model popup each time, so its list comes from the equipment just
                // chosen.
                buildModelPopup(dictsId);

                showModelPopup(view);
            }
        });
    }

    private void initModelList(List<Dicts> dicts) {
        modelItems = dicts;
        modelListView.setHasFixedSize(true);
        modelListView.setLayoutManager(new LinearLayoutManager(this));
        modelAdapter = new ModelAdapter(dicts);
        modelListView.setAdapter(modelAdapter);
        modelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a model closes both popups.
                modelPopup.dismiss();
                templatePopup.dismiss();

                List<Dicts> data = adapter.getData();
                // The chosen model's dictionary value becomes the templateSign used by later
                // recognition requests.
                templateSign = data.get(position).getDictValue();

                String templateName = selectedTemplateName + "-" + data.get(position).getDictDesc() + "-拍摄中";
                templateNameView.setText(templateName);

                // Saved so that setupViews restores this choice next time, instead of falling back
                // to the first model.
                PrefsManager.getInstance(CameraOptometryActivity.this).putString("template_name", templateName);
                PrefsManager.getInstance(CameraOptometryActivity.this).putString("template_sign", templateSign);

                Logger.getInstance().debug(CameraOptometryActivity.class, "templateSign ====" + templateSign);
            }
        });
    }

    /**
     * Called after every failed request. It turns scanning back on and restarts the preview,
     * because a recognised frame cleared previewRunning and stopped the preview.
     */
    private void resumeRecognise() {
        previewRunning = true;
        recogniseActive = true;
        cameraManager.restartPreview();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_header_right_llt:
                showTemplatePopup(titleView);
                break;
            case R.id.include_header_left_llt:
                finish();
                break;
            case R.id.photos_iv:
                // Disabled until pictureCallback runs, so repeated taps do not queue overlapping
                // takePicture calls.
                photosView.setEnabled(false);
                cameraManager.takePicture(pictureCallback);
                break;
        }
    }

    /**
     * Runs on handler3's thread. It freezes the view with an overlay, stops the preview, saves the
     * NV21 frame and starts the request chain.
     */
    private class RecogniseHandler extends Handler {
        /**
         * 处理消息
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECOGNISE_MESSAGE) {
                // The overlay goes up and the preview stops before the save, so the screen holds
                // still while the request runs.
                cameraLines.setOverlay();
                cameraManager.stopPreview();

                byte[] data = msg.getData().getByteArray("data");
                int width = msg.getData().getInt("imgW");
                int height = msg.getData().getInt("imgH");

                Logger.getInstance().debug(CameraOptometryActivity.class, "recogniseImgPath:" + data);
                // The mirroring flag here is true when the back camera is in use. A null result
                // ends handling without calling resumeRecognise.
                data = CameraUtils.saveNv21Image(recogniseImgPath, data, width, height, cameraManager.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK);

                Logger.getInstance().debug(CameraOptometryActivity.class, "recogniseImgPath:" + recogniseImgPath);

                if (data == null) {
                    return;
                } else {
                    Logger.getInstance().debug(CameraOptometryActivity.class, "recogniseImgPath:" + recogniseImgPath);
                }
                // Same chain as pictureCallback: Base64 encode, get a token, then recognise.
                final String baiDuImg = Base64Util.encode(data);
                fetchBaiduToken(AK, SK, baiDuImg);
            }
            // Messages with other what codes fall straight through to the base Handler.
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera again when destroyed, as well as in onPause.
        cameraManager.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing both flags stops callbacks from a camera that is being released from drawing on
        // the overlay or starting requests.
        recogniseActive = false;
        previewRunning = false;
        cameraManager.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recogniseActive = true;
        previewRunning = true;
        // Reopens the camera that onPause released, with both gates set.
        startPreview(surfaceView, screenWidth, screenHeight);
    }

    /**
     * 启动预览
     */
    private void startPreview(SurfaceView surfaceView, int width, int height) {
        Logger.getInstance().error(CameraOptometryActivity.class, "width: " + width);
        Logger.getInstance().error(CameraOptometryActivity.class, "height: " + height);

        // A RuntimeException from openCamera becomes a short toast that includes the exception
        // message, instead of crashing.
        try {
            cameraManager.openCamera(surfaceView, width, height, previewCallback);
        } catch (RuntimeException e) {
            Toast.makeText(CameraOptometryActivity.this, "没有权限..." + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void showTemplatePopup(View att) {
        // The equipment popup opens only once its list has been loaded with at least one entry.
        if (templateItems.isEmpty()) {
            return;
        }
        templatePopup.showAtAnchorView(att, 2, 4, 0, 0);
    }

    private void showModelPopup(View att) {
        if (modelItems.isEmpty()) {
            return;
        }
        // Example: 5 dp becomes its pixel value and is then negated, for instance -10 px on a
        // screen with density 2.0, and passed as the first offset.
        int spaceSize = -DensityUtil.dipToPx(this, 5.0F);
        modelPopup.showAtAnchorView(att, 3, 1, spaceSize, 0);
    }

    /**
     * 验光仪模块
     */
    private class TemplateAdapter extends BaseQuickAdapter<Dicts, BaseViewHolder> {
        private TemplateAdapter(List<Dicts> data) {
            super(R.layout.layout_top_pop_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Dicts item) {
            TextView textView = helper.getView(R.id.templateId);
            View templateView = helper.getView(R.id.template_view);
            textView.setText(item.getDictDesc());

            // Hides the divider on the last row only. With three entries, the row at position 2
            // has no divider.
            if (helper.getLayoutPosition() == templateItems.size() - 1) {
                templateView.setVisibility(View.GONE);
            } else {
                templateView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 验光仪型号
     */
    private class ModelAdapter extends BaseQuickAdapter<Dicts, BaseViewHolder> {
        private ModelAdapter(List<Dicts> data) {
            super(R.layout.layout_top_pop_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Dicts item) {
            TextView textView = helper.getView(R.id.templateId);
            View modelView = helper.getView(R.id.template_view);
            textView.setText(item.getDictDesc());

            // Same last-row divider rule as TemplateAdapter, checked against modelItems.
            if (helper.getLayoutPosition() == modelItems.size() - 1) {
                modelView.setVisibility(View.GONE);
            } else {
                modelView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new model popup whose list holds the dictionary children of dictsId. This one is
     * not focusable and does not close on outside touches.
     */
    private void buildModelPopup(final String dictsId) {
        modelPopup = EasyPopup.create()
                .setContext(CameraOptometryActivity.this)
                .setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup mBasePopup) {
                        view.findViewById(R.id.model_arrow).setBackground(new RoundedBackground(15, Color.parseColor("#FFFFFF")));
                        modelListView = view.findViewById(R.id.layout_model_pop_rvw);
                        // Fills modelItems through initModelList; showModelPopup returns early
                        // while that list is empty.
                        List<Dicts> dicts = EyeApplication.dbAdapter.getDictsByDictParentId(dictsId);
                        initModelList(dicts);
                    }
                })
                .setFocusAndOutsideEnable(true)
                .setFocusable(false)
                .setOutsideTouchable(false)
                .apply();
    }

    private void fetchBaiduToken(String ak, String sk, String baiDuImg) {
        Map<String, String> data = new HashMap<>();

        // Token URL: the configured base followed by a client_credentials grant query with the two
        // keys. The data map is sent empty.
        String url = AppConfig.getConfigItem("baidu_token") + "grant_type=client_credentials&client_id=" + ak + "&client_secret=" + sk;
        Logger.getInstance().debug(CameraOptometryActivity.class, "getBaiDuToken data:" + data);

        MwRequestHelper mwRequestHelper = new MwRequestHelper(this);
        mwRequestHelper.requestBaiduAsync(1, url, data, loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onMessage(String data) {

            }

            @Override
            public void onError(int netCode) {
                Logger.getInstance().error(CameraOptometryActivity.class, "getBaiDuToken netCode:" + netCode);
                resumeRecognise();
            }

            @Override
            public void onSuccess(String mResponse) {
                Logger.getInstance().debug(CameraOptometryActivity.class, "getBaiDuToken returnObject:" + mResponse);
                // Any parse failure, including a missing access_token key (getString throws), goes
                // to the catch and resumes scanning.
                try {
                    JSONObject responeObj = new JSONObject(mResponse);
                    String access_token = responeObj.getString("access_token");
                    if (!TextUtils.isEmpty(access_token)) {
                        recogniseImage(access_token, baiDuImg);
                    } else {
                        // Reached only when access_token is present but empty. Here
                        // error_description is shown in a toast.
                        String error = responeObj.getString("error");
                        String errorDescription = responeObj.getString("error_description");
                        ToastUtils.showToast(CameraOptometryActivity.this, errorDescription);

                        resumeRecognise();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    resumeRecognise();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the same token request with the same image.
                fetchBaiduToken(ak, sk, baiDuImg);
            }
        });
    }

    private void recogniseImage(final String accessToken, final String baiDuImg) {
        Map<String, String> data = new HashMap<>();

        // A null templateSign, when setupViews found no default and no model was picked, is put
        // into the map unchanged.
        data.put("templateSign", templateSign);

        Logger.getInstance().info(CameraOptometryActivity.class, "templateSign data:" + data);

        // URL-encodes the Base64 text so its +, / and = characters are sent as %2B, %2F and %3D.
        data.put("image", URLEncoder.encode(baiDuImg));

        // The token from fetchBaiduToken is added as the access_token query parameter on the
        // configured recognition URL.
        String url = AppConfig.getConfigItem("baidu_recognise") + "access_token=" + accessToken;
        Logger.getInstance().info(CameraOptometryActivity.class, "recognise data:" + data);

        MwRequestHelper mwRequestHelper = new MwRequestHelper(this);
        mwRequestHelper.requestBaiduAsync(1, url, data, loadingDialog, new MwRequestHelper.ResponseCallback() {
            @Override
            public void onMessage(String data) {

            }

            @Override
            public void onError(int netCode) {
                Logger.getInstance().error(CameraOptometryActivity.class, "recognise netCode:" + netCode);

                resumeRecognise();
            }

            @Override
            public void onSuccess(String mResponse) {
                Logger.getInstance().debug(CameraOptometryActivity.class, "recognise returnObject:" + mResponse);
                try {
                    JSONObject responeObj = new JSONObject(mResponse);
                    // getInt throws when error_code is missing, which leads to the catch and
                    // resumeRecognise. Only a code of 0 counts as success.
                    final int code = responeObj.getInt("error_code");
                    if (code == 0) {
                        String result = responeObj.getString("data");
                        OptometryRecognise optometryRecognise = new ResponseParser().parseOptometryRecognise(result);
                        // On success the parsed result goes back to the caller, and the activity
                        // finishes without resuming the preview.
                        finishWithResult(10006, optometryRecognise);
                    } else {
                        // Any nonzero code shows a fixed retry toast rather than the service's
                        // error_msg, then restarts scanning.
                        String errorMsg = responeObj.getString("error_msg");
                        ToastUtils.showToast(CameraOptometryActivity.this, "识别失败，请重新拍照");

                        resumeRecognise();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resumeRecognise();
                }
            }

            @Override
            public void onEmpty() {
                // An empty response repeats the recognition request with the same token and image.
                recogniseImage(accessToken, baiDuImg);
            }
        });
    }

    /**
     * Sends the result under the "optometryRecognise" key. The requestCode argument is passed to
     * setResult as the result code, so the caller sees 10006 in onActivityResult.
     */
    protected void finishWithResult(int requestCode, OptometryRecognise optometryRecognise) {
        Intent intent = new Intent(this, ComputerOptometryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("optometryRecognise", optometryRecognise);
        intent.putExtras(bundle);
        setResult(requestCode, intent);

        finish();
    }
}
