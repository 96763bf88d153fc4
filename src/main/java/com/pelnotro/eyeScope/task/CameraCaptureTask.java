/*
 * Triggers a still capture on the camera view of a CameraActivity and hands the captured bytes to
 * an ImageSaveTask. doInBackground uses sopsEngine before Marshmallow and sotsEngine otherwise,
 * registers a callback, and returns the constructor path without waiting for that callback. When
 * the callback fires with non-null frames, it makes sure the image directory under basePath exists
 * and builds a new .jpg name in it. It then starts a save task whose flag is false.
 */
package com.pelnotro.eyeScope.task;

import android.os.AsyncTask;

import com.valdadex.sops.core.ResultCallback;
import com.pelnotro.de.sots.core.ResultListener;
import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.camera.FileUtil;
import com.pelnotro.eyeScope.util.SystemUtils;

import java.io.File;

/**
 * Capture image to file
 */
public class CameraCaptureTask extends AsyncTask<byte[], Void, String> {

    public static final String TAG = "FileAsyncTask";
    private CameraActivity activity;
    private String basePath;
    private String path;
    private ImageSaveTask saveTask;

    public CameraCaptureTask(CameraActivity activity, String path) {

        this.activity = activity;
        this.path = path;
        // path and basePath hold the same value. path is only the task's return value, while
        // basePath feeds the directory lookup.
        basePath = path;
    }

    /* async function */
    @Override
    protected String doInBackground(byte[]... data) {
        if (SystemUtils.isPreMarshmallow()) {
            activity.cameraContainer.cameraView.sopsEngine.captureView(new ResultCallback() {
                @Override
                public void onResult(int i, float pics, final byte[][] fds) {
                    // A null frame set ends the callback with nothing saved and no save task
                    // started.
                    if (fds == null) {
                        return;
                    }
                    String fileNamePrefix = FileUtil.getImageDir(activity,
                            1, basePath);
                    File outputFile = new File(fileNamePrefix);
                    if (!outputFile.exists()) {
                        outputFile.mkdirs();
                    }
                    String fileName = FileUtil.createFileName(".jpg");
                    String path1 = outputFile + File.separator + fileName;
                    saveTask = new ImageSaveTask(activity, path1, false);
                    // The frames array is passed as the varargs data, so ImageSaveTask writes only
                    // fds[0]; any further frames are not saved.
                    saveTask.execute(fds);

                }
            });
        } else {
            activity.cameraContainer.cameraView.sotsEngine.captureView(new ResultListener() {
                @Override
                public void onResult(int i, float pics, final byte[][] fds) {
                    if (fds == null) {
                        return;
                    }
                    String fileNamePrefix = FileUtil.getImageDir(activity,
                            1, basePath);
                    File outputFile = new File(fileNamePrefix);
                    if (!outputFile.exists()) {
                        outputFile.mkdirs();
                    }
                    String fileName = FileUtil.createFileName(".jpg");
                    String path1 = outputFile + File.separator + fileName;
                    saveTask = new ImageSaveTask(activity, path1, false);
                    saveTask.execute(fds);

                }
            });
        }

        return path;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
