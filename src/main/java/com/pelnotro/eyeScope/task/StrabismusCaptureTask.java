/*
 * Starts a capture on the camera view of a CameraStrabismusActivity and passes the returned frames
 * to a StrabismusImageSaveTask. Before Marshmallow the request goes through exposureController
 * with a ResultCallback; otherwise it goes through focusController with a ResultListener, and both
 * callbacks run the same steps. doInBackground returns the constructor path right after
 * registering the callback, so that value does not mean a file was written. onPostExecute does
 * nothing.
 */
package com.pelnotro.eyeScope.task;

import android.os.AsyncTask;

import com.valdadex.sops.core.ResultCallback;
import com.pelnotro.de.sots.core.ResultListener;
import com.pelnotro.eyeScope.camera.CameraStrabismusActivity;
import com.pelnotro.eyeScope.camera.FileUtil;
import com.pelnotro.eyeScope.util.SystemUtils;

import java.io.File;

public class StrabismusCaptureTask extends AsyncTask<byte[], Void, String> {

    public static final String TAG = "FileAsyncTask";
    private CameraStrabismusActivity activity;
    private String basePath;
    private String path;
    private StrabismusImageSaveTask saveTask;

    public StrabismusCaptureTask(CameraStrabismusActivity activity, String path) {

        this.activity = activity;
        this.path = path;
        basePath = path;
    }

    /* async function */
    @Override
    protected String doInBackground(byte[]... data) {
        if (SystemUtils.isPreMarshmallow()) {
            activity.cameraContainer.cameraView.exposureController.captureView(new ResultCallback() {
                @Override
                public void onResult(int i, float pics, final byte[][] fds) {
                    // With null frames the callback returns early, and no file or directory is
                    // created.
                    if (fds == null) {
                        return;
                    }
                    String fileNamePrefix = FileUtil.getImageDir(activity,
                            1, basePath);
                    File outputFile = new File(fileNamePrefix);
                    if (!outputFile.exists()) {
                        // mkdirs also creates any missing parent folders, so the save task can
                        // open the new file below.
                        outputFile.mkdirs();
                    }
                    String fileName = FileUtil.createFileName(".jpg");
                    String path1 = outputFile + File.separator + fileName;
                    saveTask = new StrabismusImageSaveTask(activity, path1, false);
                    saveTask.execute(fds);

                }
            });
        } else {
            activity.cameraContainer.cameraView.focusController.captureView(new ResultListener() {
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
                    saveTask = new StrabismusImageSaveTask(activity, path1, false);
                    // Only fds[0] reaches the file, because the save task reads data[0]. flag
                    // false is forwarded to onPhotoSaved.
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
