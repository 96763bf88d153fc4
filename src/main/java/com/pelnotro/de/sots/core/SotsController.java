package com.pelnotro.de.sots.core;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import app.camera.CameraHelper;

/**
 * This interface defines common functions to be called externally.
 *
 */
public interface SotsController {

    /**
     * Initializes the camera and the native library.
     *
     * @param previewCamera camera used for preview and pictures
     * @param cameraFacing passed from your camera
     */
    public void initCamera(Camera previewCamera, int cameraFacing);

    /**
     * Call this when finished working with controller.
     */
    public void release();

    /**
     * Paint ophthalmoscope image onto the view.
     * The preview is rotated by 270 degrees afterwards.
     *
     * @param view surface view where the output is filled onto
     * @param sideLengthA first parameter of the rectangle defined by ((a,b), (c,d))
     * @param sideLengthB second parameter of the rectangle defined by ((a,b), (c,d))
     * @param sideLengthC third parameter of the rectangle defined by ((a,b), (c,d))
     * @param sideLengthD fourth parameter of the rectangle defined by ((a,b), (c,d))
     * @param resultCallback callback to be invoked when finished capturing from camera
     */
    public void fillOphscopeView(SurfaceView view,
                                 int sideLengthA, int sideLengthB, int sideLengthC, int sideLengthD,
                                 ResultListener resultCallback);

    /**
     * Paint frame onto the view.
     *
     * @param view surface view where the output is filled onto
     * @param resultCallback callback to be invoked when finished capturing from camera
     */
    public void fillFullView(SurfaceView view, ResultListener resultCallback);

    /**
     * Captures the current camera picture and passes the processed image to the callback.
     *
     * @param resultCallback callback to be invoked when finished capturing from camera
     */
    public void captureView(ResultListener resultCallback);

    /**
     * Passes the two strings on to the camera helper.
     *
     * @param password
     * @param counter
     */
    public void setStringParam(String password, String counter);

    /**
     * Starts converting the input file, passing the frames through the callback.
     *
     * @param inputFile
     * @param outputFile
     * @param callback receives the frames and parameters of the conversion
     */
    public void startFrameProcessing(String inputFile, String outputFile, CameraHelper.BufferCallback callback);

    /**
     * Stores the given data under the given name.
     *
     * @param name
     * @param data
     */
    public void storeData(String name, byte[] data);


    /**
     * Resets the native view and restarts the preview.
     *
     * @param visible false to also stop the camera helper
     */
    public void resetView(boolean visible);

    /**
     * Finds the numbered test video.
     *
     * @param index number of the test video
     * @return path of the video file, or null if it does not exist
     */
    public String findVideoPath(int index);

    /**
     * @return version string of the library
     */
    public String getVersion();

    /**
     * Processes the input video into the output video.
     *
     * @param inputVideo
     * @param outputVideo
     * @param progressCallback
     * @param resultCallback
     * @return whether the processing was started
     */
    public boolean startProcessing(String inputVideo, String outputVideo, ResultListener progressCallback, ResultListener resultCallback);
    
    /**
     * Clears the native data unless another operation holds the busy flag, in which case the call
     * is silently dropped.
     */
    public void resetData();

    /**
     * Connects the session and registers its callbacks.
     *
     * @param context
     * @param commandCallback
     * @param encryptCallback
     * @param stopCallback
     * @param startCallback
     * @return whether the connection was started
     */
    public boolean startSession(Context context, ResultListener commandCallback, ResultListener encryptCallback, ResultListener stopCallback, ResultListener startCallback);

    /**
     * Sends the PWM value and starts sending it periodically.
     *
     * @param pwmValue
     */
    public void setPwmValue(float pwmValue);

    /**
     * Turns on helper debug output, records the switch and enables native debug mode.
     */
    public void enableDebug();

    /**
     * Sends a PWM value of zero, stops the periodic resend and disconnects Bluetooth half a second
     * later; startSession must have run first.
     */
    public void stop();

    /**
     * Ask the system to adjust focus
     *
     * @param ratio
     * @param resultCallback
     */
    public boolean adjustFocus(float ratio, ResultListener resultCallback);
}
