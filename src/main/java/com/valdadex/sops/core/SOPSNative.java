/*
 * JNI bindings to the SOPS native library, loaded once when the class initializes. A load failure
 * is caught and only leaves libraryLoaded false; any native call then throws UnsatisfiedLinkError.
 */
package com.valdadex.sops.core;

public class SOPSNative {

	public static boolean libraryLoaded = false;

	static {
		try {
			System.loadLibrary("SOPS");
			libraryLoaded = true;
		} catch (Exception | UnsatisfiedLinkError e) {
		}
	}

	public SOPSNative() {
	}

	// Native methods
	
	public static native void debugOn();

	public static native void SInit();

	public static native byte[] takePictureFromCamera(byte[] src_data, int w, int h);

	/**
	 * Read after takePictureFromCamera to get the width and height of the image it returned.
	 */
	public static native int[] takePictureFromCameraGetWH();

	public static native byte[] getNextFrameResult();

	/**
	 * The controller calls this once per slide; element 0 of the last result gives how many
	 * getNextFrameResult calls to make.
	 */
	public static native int[] processSlide(int slide_count);

	public static native void loadVideo(String file_name);

	public static native void setImageFormat(int format);

	public static native void resetData();

	public static native void resetView();

	public static native int[] fillFullViewFromCamera(byte[] src_data, int w,
			int h, int view_width, int view_height);
	
	public static native int[] fillFullOphscopeViewFromCamera(byte[] src_data,
			int w, int h, int view_width, int view_height);
}
