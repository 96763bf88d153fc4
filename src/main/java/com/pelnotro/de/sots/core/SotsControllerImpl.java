/*
 * Implements the controller on top of an Android Camera, the native SOTS library and a Bluetooth
 * bridge. A camera request stores its listener, sets busy and calls takePicture. The matching
 * picture callback then hands the bytes to native code, reports to the listener and clears busy.
 * Video conversion runs through CameraHelper, where frameCallback forwards each frame to native
 * processing and reports progress. A session connects over Bluetooth, and its data callbacks drive
 * a timer that resends the natively encrypted PWM value every three seconds.
 */
package com.pelnotro.de.sots.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.SurfaceView;
import app.bluetooth.BluetoothBridge;
import app.bluetooth.BluetoothBridge.DataCallback;
import app.camera.CameraHelper;
import app.camera.CameraProbe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SotsControllerImpl implements SotsController {

    boolean verbose = true;

    int[] cachedRect = new int[4];
    int[] ophscopeResult = null;
    /**
     * The four rectangle values from fillOphscopeView are held here until the picture callback
     * passes them to native code in the order A, B, C, D.
     */
    int[] ophscopeParams = new int[4];

    static final int BUFFER_COUNT = 8;

    // camera state
    static Camera camera;
    /**
     * These fields are static, so every instance shares them; initCamera sets them.
     */
    static int cameraId;
    /**
     * Snapshot of the parameters configured in initCamera, reapplied to the camera before each
     * picture.
     */
    static CameraHelper.CameraSettings cameraInfo;

    SurfaceView surfaceView;
    /**
     * Set once a fill result is attached to the view, and cleared only by resetView. While it is
     * set, fillFullView refuses and fillOphscopeView only re-places the preview.
     */
    boolean viewFilled = false;
    /**
     * Re-entry guard. A picture request sets it and its picture callback clears it, so guarded
     * calls made in between return with no callback.
     */
    boolean busy = false;
    ResultListener fillCallback, captureCallback, ophscopeCallback;

    /**
     * Sent right away by setPwmValue and stop, and read again by the timer thread on each tick.
     */
    float pwmValue;
    //中间回调
    ResultListener progressCallback = null;
    //最终回调
    ResultListener resultCallback = null;
    //随机数--回调
    ResultListener commandCallback = null;
    //加密PWM--回调
    ResultListener encryptCallback = null;
    //结束Timer--回调
    ResultListener stopCallback = null;
    //启动Timer--回调
    ResultListener startCallback = null;

    /**
     * Created in startSession. stop posts its delayed disconnect through this handler, so stop
     * needs an earlier startSession.
     */
    Handler handler;
    /**
     * Null while no resend timer runs; startPwmTimer checks this so it never starts a second
     * timer.
     */
    Timer pwmTimer;

    @Override
    public void initCamera(Camera previewCamera, int cameraFacing) {
        CameraProbe.logIf("SInit called", false);

        if (verbose)
            CameraHelper.enableVerboseLog();

        busy = true;

        camera = previewCamera;
        cameraId = cameraFacing;

        Camera.Parameters activeParameters = previewCamera.getParameters();
        // initialization
        previewCamera.setDisplayOrientation(90);
        CameraProbe.configurePicture(activeParameters, -1, -1, -1);
        CameraProbe.configureCapture(activeParameters, false);
        previewCamera.setParameters(activeParameters);
        // Taken from the configured parameters so that later picture requests can reapply them.
        cameraInfo = CameraProbe.snapshotSettings(activeParameters);
        SOTSNative.SInit();
        SOTSNative.setImageFormat(0x100); // JPEG
        
        busy = false;

    }
    
    @Override
    public void resetData() {
        CameraProbe.logIf("resetData called", false);

        // Ignored while busy, with no callback and no error.
        if (busy)
            return;

        busy = true;
        SOTSNative.resetData();
        busy = false;
    }

    @Override
    public void stop() {
        // Zero is sent before the timer is cancelled, and any tick that still fires also reads 0.
        pwmValue = 0.0f;
        
        sendEncryptedPwm();
        stopPwmTimer();
        
        // The disconnect waits 500 ms on the handler's thread, after the zero PWM has been queued.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                BluetoothBridge.disconnect();
            }
        }, 500);
    }

    public void release() {
    }

    @Override
    public String getVersion()
    {
        return CameraHelper.getLibraryVersion();
    }

    /**
     * When the picture is JPEG, width is the byte count and height is 1; otherwise they are the
     * picture size.
     */
    private void onOphscopeViewCaptured(byte[] data, int width, int height) {
        // The stored rectangle goes to native code as A, B, C, D. The returned ints are kept in
        // ophscopeResult and passed to attachPreview.
        int[] result = SOTSNative.fillFullOphscopeViewFromCamera(data, width, height, ophscopeParams[0], ophscopeParams[1], ophscopeParams[2], ophscopeParams[3]);
        ophscopeResult = result;
        CameraProbe.attachPreview(surfaceView, result, false);
        viewFilled = true;

        // The preview is restarted only when picture data arrived, because takePicture stops it.
        camera.setDisplayOrientation(270);
        if (data != null)
            camera.startPreview();
        ophscopeCallback.onResult(ResultListener.STAGE_FILL, ResultListener.RESULT_OK, null);
        // busy is cleared only after the listener returns, so a listener that immediately calls
        // another guarded method is turned away.
        busy = false;
    }
    
    @Override
    public void enableDebug() {
        CameraHelper.enableDebug();
        CameraProbe.logIf("debug mode on", true);
        
        SOTSNative.debugOn();
    }

    @Override
    public void resetView(boolean showPreview) {
        CameraProbe.logIf("resetView called", false);

        if (busy)
            return;

        busy = true;

        SOTSNative.resetView();

        // The saved layout is restored only when showPreview is false. viewFilled is cleared
        // either way, so the next fill request is accepted.
        if (!showPreview)
            CameraProbe.restoreSavedLayout();

        viewFilled = false;
        camera.stopPreview();
        camera.setDisplayOrientation(90);
        camera.startPreview();

        busy = false;
    }

    @Override
    public void fillFullView(SurfaceView view, ResultListener resultCallback) {
        CameraProbe.logIf("fillFullViewFromCamera called", false);

        if (busy)
            return;

        // A second fill without a resetView in between only logs; the listener is not called and
        // busy stays false.
        if (viewFilled) {
            CameraProbe.logIf("You should not call fillFullViewFromCamera twice in a row!", true);
            return;
        }

        busy = true;
        CameraProbe.applyPictureConfig(camera, cameraInfo);
        surfaceView = view;
        fillCallback = resultCallback;

        // Asynchronous: the result arrives in fillPictureCallback.
        camera.takePicture(null, null, fillPictureCallback);

    }

    @Override
    public void captureView(ResultListener resultCallback) {
        CameraProbe.logIf("captureViewFromCamera called", false);

        if (busy)
            return;

        busy = true;
        // Unlike the fill paths, capture has no viewFilled check and reapplies the settings
        // through applySettingsToCamera.
        CameraProbe.applySettingsToCamera(cameraInfo, camera);
        captureCallback = resultCallback;
        camera.takePicture(null, null, capturePictureCallback);

    }

    @Override
    public void fillOphscopeView(SurfaceView view,
            int sideLengthA, int sideLengthB, int sideLengthC, int sideLengthD,
            ResultListener resultCallback) {
        CameraProbe.logIf("fillFullOphscopeViewFromCamera called", false);

        if (busy)
            return;

        // If a view was already filled, no picture is taken and the listener is not called. The
        // preview is just moved to the new view and turned to 270 degrees.
        if (viewFilled) {
            CameraProbe.logIf("You have filled the view before... setting to last or crash", true);
            camera.stopPreview();
            CameraProbe.placePreview(view);
            camera.setDisplayOrientation(270);
            camera.startPreview();
            return;
        }

        busy = true;
        ophscopeParams[0] = sideLengthA;
        ophscopeParams[1] = sideLengthB;
        ophscopeParams[2] = sideLengthC;
        ophscopeParams[3] = sideLengthD;
        surfaceView = view;
        // The rectangle and listener must be stored before takePicture, because
        // ophscopePictureCallback reads them when the picture arrives.
        ophscopeCallback = resultCallback;

        CameraProbe.applyPictureConfig(camera, cameraInfo);

        camera.takePicture(null, null, ophscopePictureCallback);
    }

    @Override
    public void storeData(String name, byte[] data) {
        CameraProbe.savePicture(name, data);
    }

    private void onCaptureTaken(byte[] data, int width, int height) {
        // Restarted first, because takePicture stopped the preview.
        camera.startPreview();

        CameraProbe.logIf("Input image size: W" + width + ",H" + height, false);
        // Native code returns the processed bytes, and the GetWH call that follows gives their
        // width and height.
        byte[] resultImage = SOTSNative.takePictureFromCamera(data, width, height);

        int[] size = SOTSNative.takePictureFromCameraGetWH();
        // The result is JPEG-encoded at that size and sent as the only element of a one-element
        // array.
        byte[] rotated = CameraProbe.encodeJpeg(resultImage, size[0], size[1]);
        byte[][] resultData = new byte[1][];
        resultData[0] = rotated;

        CameraProbe.logIf("Output image size: W" + size[0] + ",H" + size[1], false);
        captureCallback.onResult(ResultListener.STAGE_CAPTURE, ResultListener.RESULT_OK, resultData);
        busy = false;
    }

    @Override
    public String findVideoPath(int index) {
        return CameraProbe.findVideoPath(index);
    }

    /**
     * Connects CameraHelper's conversion to the native frame pipeline and reports through the
     * listeners stored by startProcessing.
     */
    private CameraHelper.BufferCallback frameCallback = new CameraHelper.BufferCallback() {
        // Frame total taken from index 4 in onRecycle; it stays 0 until onRecycle runs.
        private int totalFrames;

        @Override
        public void onAllocate(int[] outputVideoPara) {
            // The helper's array must be at least as long as the native parameter array.
            int[] p = SOTSNative.getOutputVideoPara();
            for (int i = 0; i < p.length; i++)
                outputVideoPara[i] = p[i];
        }

        @Override
        public void onRelease(int[] result) {
            // collect the meta results from the native side and send them
            if (result[0] == 1)
            {
                // A result[0] of 1 means metadata. Index 0 of getMetaResult gives how many frame
                // results to pull; for example, 3 gives three getNextFrameResult calls into a
                // 3-element array.
                int[] size = SOTSNative.getMetaResult();
                byte[][] resultData = new byte[size[0]][];
                for (int i = 0; i < size[0]; i++) {
                    resultData[i] = SOTSNative.getNextFrameResult();
                }
                resultCallback.onResult(ResultListener.EVENT_META, ResultListener.RESULT_OK, resultData);
            }
            else
                resultCallback.onResult(ResultListener.EVENT_END, ResultListener.RESULT_OK, null);
            // Native data is reset after either outcome.
            SOTSNative.resetData();
        }

        @Override
        public void onRecycle(int[] outputVideoPara) {
            SOTSNative.setInputVideoPara(outputVideoPara);
            totalFrames = outputVideoPara[4];
        }

        @Override
        public byte[] transform(byte[] cameraFrame, int length) {
            byte[] result = SOTSNative.processFrame(cameraFrame, length);

            // Progress is length divided by the frame total: length 50 over 200 frames gives 0.25.
            // A total of 0 gives Infinity, or NaN when length is also 0.
            float p = (float) length / totalFrames;
            progressCallback.onResult(ResultListener.EVENT_FRAME, p, null);
            return result;
        }
    };

    @Override
    public boolean startProcessing(String inputVideo, String outputVideo, ResultListener progressCallback, ResultListener resultCallback) {
        // Stored before the conversion starts, because frameCallback reads these fields.
        this.progressCallback = progressCallback;
        this.resultCallback = resultCallback;

        return CameraHelper.convertFile(inputVideo, outputVideo, frameCallback);
    }

    /**
     * Finds an encoder supporting the given MIME type.
     *
     * @return the codec info, or null if no encoder is found.
     */
    private MediaCodecInfo selectEncoder(String mimeType) {
        // Returns the first encoder, in codec list order, whose supported types include an exact,
        // case-sensitive match for mimeType.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equals(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    private void printColorFormats(MediaCodecInfo.CodecCapabilities capabilities) {
        System.out.print("supported color format: ");
        for (int colorFormat : capabilities.colorFormats) {
            System.out.print(colorFormat + "\t");
        }
        System.out.println();
    }

    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities capabilities) {
        int[] colorFormats = capabilities.colorFormats;
        // Linear search that returns true on the first equal format and false for an empty array.
        for (int format : colorFormats) {
            if (format == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to find a video track.
     *
     * @return the track index, or -1 if no video track is found.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        // Picks the first track whose MIME type starts with video/.
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                CameraProbe.logIf("Extractor selected track " + i + " (" + mime
                        + "): " + format, false);
                return i;
            }
        }

        return -1;
    }

    @Override
    public void setStringParam(String inputFile, String outputFile) {
        CameraHelper.convertFileQuietly(inputFile, outputFile);
    }

    @Override
    public void startFrameProcessing(String outputFile, String inputFile, CameraHelper.BufferCallback callback) {
        // Passes the caller's callback instead of frameCallback, so progressCallback and
        // resultCallback are not used here.
        CameraHelper.convertFile(outputFile, inputFile, callback);
    }

    @Override
    public boolean startSession(Context context, final ResultListener commandCallback,
            final ResultListener encryptCallback, final ResultListener stopCallback, final ResultListener startCallback) {
        // Each listener must be non-null, because the data callbacks below call them directly.
        this.commandCallback = commandCallback;
        this.encryptCallback = encryptCallback;
        this.stopCallback = stopCallback;
        this.startCallback = startCallback;
        
        // Clearing the reference lets the next setPwmValue or timer-start event create a fresh
        // timer.
        pwmTimer = null;
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one; delayed tasks run on that thread.
        handler = new Handler();
        
        return BluetoothBridge.connect(context, randomCommandDone, pwmDone, timerStopDone, timerStartDone, passphraseDone);
    }
    
    private void sendEncryptedPwm() {
        BluetoothBridge.send(SOTSNative.encryptPWM(pwmValue));
    }
    
    private void resetPwm() {
        // Setting 0.5 also sends it at once and starts the resend timer if none is running.
        setPwmValue(0.5f);
    }

    private void sendRandomCommand() {
        BluetoothBridge.send(SOTSNative.getRandCommand());
    }

    DataCallback randomCommandDone = new DataCallback() {
        @Override
        public void onData(boolean[] b, byte[] data, int[] i, float[] f) {
            // The native random command is sent, then the listener is told. 500 ms later, PWM is
            // reset to 0.5 on the handler's thread.
            sendRandomCommand();

            commandCallback.onResult(ResultListener.STAGE_INIT, 0f, null);

            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    resetPwm();
                }
            }, 500);
        }
    };

    DataCallback pwmDone = new DataCallback() {

        @Override
        public void onData(boolean[] b, byte[] data, int[] i, float[] f) {
            encryptCallback.onResult(ResultListener.STAGE_INIT, 0f, null);
        }
    };

    private void startPwmTimer() {
        if (pwmTimer == null) {
            // A daemon timer, so it does not keep the process alive. The first send comes after
            // 3000 ms and then every 3000 ms, reading pwmValue fresh on each tick.
            pwmTimer = new Timer(true);
            pwmTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    BluetoothBridge.send(SOTSNative.encryptPWM(pwmValue));
                }
            }, 3000, 3000);
        }
    }


    private void stopPwmTimer() {
        if (pwmTimer != null) {
            pwmTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so the reference is set to null and
            // startPwmTimer builds a new one.
            pwmTimer.purge();
        }
        pwmTimer = null;
    }

    DataCallback timerStopDone = new DataCallback() {

        @Override
        public void onData(boolean[] b, byte[] data, int[] i, float[] f) {
            stopPwmTimer();
            // The bridge's boolean goes in the stage argument: 1 for true, 0 for false.
            stopCallback.onResult(b[0] == true ? 1 : 0, 0f, null);
        }
    };

    DataCallback timerStartDone = new DataCallback() {

        @Override
        public void onData(boolean[] b, byte[] data, int[] i, float[] f) {
            startPwmTimer();
            startCallback.onResult(ResultListener.STAGE_INIT, 0f, null);
        }
    };

    DataCallback passphraseDone = new DataCallback() {

        @Override
        public void onData(boolean[] b, byte[] data, int[] i, float[] f) {
            // The received bytes are handed to native code as the new passphrase.
            SOTSNative.updatePassphrase(data);
        }
    };

    @Override
    public void setPwmValue(float value) {
        // The value goes out once now and then about every 3000 ms until stopPwmTimer. For
        // example, 0.7 is sent immediately and on each tick after that.
        pwmValue = value;
        sendEncryptedPwm();
        startPwmTimer();
    }

    @Override
    public boolean adjustFocus(final float figure, final ResultListener resultCallback) {
        Camera.Parameters param = camera.getParameters();

        // Returns false without calling the listener when the camera has no focus areas, or when
        // its mode is not one of the four checked below.
        if (param.getMaxNumFocusAreas() == 0)
        {
            CameraProbe.logIf("Adjust focus NOT supported!", true);
            return false;
        }

        String focusMode = param.getFocusMode();

        boolean support = false;
        // matches treats each mode constant as a regular expression. With only letters and a
        // hyphen, each one acts as an exact comparison.
        support |= focusMode.matches(Camera.Parameters.FOCUS_MODE_AUTO);
        support |= focusMode.matches(Camera.Parameters.FOCUS_MODE_MACRO);
        support |= focusMode.matches(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        support |= focusMode.matches(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        if (!support) {
            CameraProbe.logIf("Adjust focus only supported by"
                    + " FOCUS_MODE_AUTO, FOCUS_MODE_MACRO,"
                    + " FOCUS_MODE_CONTINUOUS_VIDEO or"
                    + " FOCUS_MODE_CONTINUOUS_PICTURE!", true);
            return false;
        }

        // With no listener, only support is checked and focus is left unchanged.
        if (resultCallback == null) {
            return true;
        }

        int width = param.getPictureSize().width;
        int height = param.getPictureSize().height;

        try {
            int[] result = SOTSNative.getFocusAreas(width, height, figure);

            camera.cancelAutoFocus();

            param = camera.getParameters();
            // The native indices are read as top, bottom, left, right, and the area gets weight 1.
            Rect r = new Rect(result[2], result[0], result[3], result[1]);

            List<Camera.Area> list = new ArrayList<Camera.Area>();
            list.add(new Camera.Area(r, 1));
            param.setFocusAreas(list);

            camera.setParameters(param);
        } catch (Exception e) {
            // On failure, RESULT_FAIL goes in the stage argument, but execution still goes on to
            // start autofocus.
            resultCallback.onResult(ResultListener.RESULT_FAIL, 0f, null);
        }

        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Reports RESULT_OK with figure whether or not focusing succeeded.
                    resultCallback.onResult(ResultListener.RESULT_OK,
                            figure, null);
                }
            });
        } catch (Exception e) {
            // If autofocus cannot start, RESULT_RETRY is reported and true is still returned.
            resultCallback.onResult(ResultListener.RESULT_RETRY, figure, null);
            return true;
        }
        // This immediate RESULT_OK comes before the autofocus callback, so on this path the
        // listener hears twice.
        resultCallback.onResult(ResultListener.RESULT_OK, figure, null);
        return true;
    }

    /**
     * Format 256 is the Android JPEG constant. Then the data length is passed as the width and 1
     * as the height: a 900000-byte JPEG gives 900000 by 1. Other formats pass the configured
     * picture size.
     */
    private Camera.PictureCallback fillPictureCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            CameraProbe.logIf("Captured", false);

            if (camera.getParameters().getPictureFormat() == 256)
            {
                onFullViewCaptured(data, data.length, 1);
            }
            else
            {
                Camera.Size size = camera.getParameters().getPictureSize();
                onFullViewCaptured(data, size.width, size.height);
            }
        }
    };

    private Camera.PictureCallback ophscopePictureCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            CameraProbe.logIf("Captured", false);

            if (camera.getParameters().getPictureFormat() == 256)
            {
                onOphscopeViewCaptured(data, data.length, 1);
            }
            else
            {
                Camera.Size size = camera.getParameters().getPictureSize();
                onOphscopeViewCaptured(data, size.width, size.height);
            }
        }
    };

    private Camera.PictureCallback capturePictureCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            CameraProbe.logIf("Captured", false);

            if (camera.getParameters().getPictureFormat() == 256)
            {
                CameraProbe.logIf("JPEG image", false);
                onCaptureTaken(data, data.length, 1);
            }
            else
            {
                CameraProbe.logIf("Pixel image", false);
                Camera.Size size = camera.getParameters().getPictureSize();
                onCaptureTaken(data, size.width, size.height);
            }
        }
    };

    private void onFullViewCaptured(byte[] data, int width, int height) {

        // The native fill targets the stored view's current width and height.
        int[] result = SOTSNative.fillFullViewFromCamera(data, width, height, surfaceView.getWidth(), surfaceView.getHeight());
        CameraProbe.attachPreview(surfaceView, result, false);
        viewFilled = true;
        // Unlike the ophthalmoscope path, the preview restarts unconditionally and the orientation
        // is left as it is.
        camera.startPreview();
        fillCallback.onResult(ResultListener.STAGE_FILL, ResultListener.RESULT_OK, null);
        busy = false;
    }

}
