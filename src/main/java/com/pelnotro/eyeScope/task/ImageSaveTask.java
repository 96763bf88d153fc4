/*
 * Writes one captured JPEG byte array to a fixed path off the UI thread, then tells the
 * CameraActivity the file is saved. doInBackground returns the path on success, or null when the
 * first argument is null or writing throws. onPostExecute calls onPhotoSaved only for a non-null
 * result and passes the constructor's flag through.
 */
package com.pelnotro.eyeScope.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.pelnotro.eyeScope.camera.CameraActivity;
import com.pelnotro.eyeScope.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveTask extends AsyncTask<byte[], Void, String>{

        private CameraActivity activity;

        private String path;

        private boolean flag;

        public ImageSaveTask(CameraActivity activity, String path,boolean flag) {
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
                // writeBytes creates the file, or truncates an existing one, at path. The
                // directory must already exist; the capture tasks create it before starting this
                // task.
                writeBytes(data[0], path);
            } catch (Exception e) {
					Logger.getInstance().error(ImageSaveTask.class,e.getMessage());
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
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        private Bitmap decodeBitmap(byte[] data) {
            Bitmap bitmap = null;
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
					Logger.getInstance().error(ImageSaveTask.class,ex.getMessage());
            }
            // If createBitmap throws OutOfMemoryError, the original bitmap is returned unchanged
            // rather than null.
            if (rotaBitmap == null) {
                rotaBitmap = bitmap;
            }

            // The source is recycled only when a new bitmap was produced, so callers must stop
            // using the argument in that case. For example, rotating a 640x480 bitmap by 90
            // degrees returns a new 480x640 bitmap and recycles the 640x480 one.
            if (bitmap != rotaBitmap) {
                bitmap.recycle();
            }

            return rotaBitmap;
        }
    }
