/*
 * Static bridge to the native SOTS library. The class initializer tries to load the library once,
 * on first use of the class. Every method is a native static entry point that the controller calls
 * for image filling, frame processing, PWM encryption and focus areas.
 */
package com.pelnotro.de.sots.core;

import android.util.Log;

public class SOTSNative {

    static {
        try{
            System.loadLibrary("SOTS");
        }catch(Exception exc){
            // load failures are ignored here
        }
        Log.d("DEBUG", "SOTS lib loaded");
    }

    public native static void SInit();
    public native static void setImageFormat(int nCameraFormat);
    /**
     * The controller calls this right after takePictureFromCamera and reads index 0 as the output
     * width and index 1 as the height.
     */
    public native static int[] takePictureFromCameraGetWH();
    public native static int[] fillFullOphscopeViewFromCamera(byte[] cameraBuffer, int width, int height, int posX, int posY, int rectWidth, int rectHeight);
    public native static int[] fillFullViewFromCamera(byte[] cameraBuffer, int width, int height, int viewWidth, int viewHeight);
    /**
     * Called repeatedly after getMetaResult, whose index 0 gives the number of calls.
     */
    public native static byte[] getNextFrameResult();
    public native static byte[] takePictureFromCamera(byte[] cameraBuffer, int width, int height);
    public native static byte[] processFrame(byte[] cameraFrame, int length);
    public native static void resetData();
    public native static void resetView();
    public native static byte[] getRandCommand();
    public native static byte[] encryptPWM(float pwm);
    public native static void updatePassphrase(byte[] passphrase);
    public native static void setInputVideoPara(int[] para);
    public native static int[] getOutputVideoPara();
    public native static int[] getMetaResult();
    public native static int[] getFocusAreas(int width, int height, float figure);
    public native static void debugOn();

}
