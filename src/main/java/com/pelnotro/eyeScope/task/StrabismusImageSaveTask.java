/*
 * Saves the first byte array it receives to the path given at construction, on a background
 * thread, and reports the file to the CameraStrabismusActivity. A null first array, or any
 * exception from writing, gives a null result. A null result suppresses the onPhotoSaved call, so
 * the activity hears only about files that were written.
 */
package com.pelnotro.eyeScope.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.pelnotro.eyeScope.camera.CameraStrabismusActivity;
import com.pelnotro.eyeScope.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StrabismusImageSaveTask extends AsyncTask<byte[], Void, String>{

    private CameraStrabismusActivity activity;

    private String path;

    private boolean flag;

    public StrabismusImageSaveTask(CameraStrabismusActivity activity, String path, boolean flag) {
        this.activity = activity;
        this.path = path;
        this.flag = flag;
    }

    /* async function */
    @Override
    protected String doInBackground(byte[]... data) {
        if (data[0] == null) {
            return null;
        }

        try {
            writeBytes(data[0], path);
        } catch (Exception e) {
            // Catching Exception also covers a missing directory, where FileOutputStream throws
            // FileNotFoundException.
            Logger.getInstance().error(StrabismusImageSaveTask.class,e.getMessage());
            return null;
        }

        return path;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result != null) {

            activity.onPhotoSaved(null, result, null,flag);
        }
    }

    private void writeBytes(byte[] data, String path) throws IOException {
        File file = new File(path);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.flush();
        out.close();
    }

    private byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        // An empty array skips decoding and yields null. Undecodable bytes also yield null from
        // decodeByteArray.
        if (data.length != 0) {
            bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0,
                    data.length);
        }
        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotateDegree);
        Bitmap rotaBitmap = null;
        try {
            rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            Logger.getInstance().error(StrabismusImageSaveTask.class,ex.getMessage());
        }
        if (rotaBitmap == null) {
            rotaBitmap = bitmap;
        }

        // After a successful rotation the input bitmap is recycled, so only the returned one may
        // be drawn. A rotation of 0 degrees can return the same instance, which is then kept.
        if (bitmap != rotaBitmap) {
            bitmap.recycle();
        }

        return rotaBitmap;
    }
}
