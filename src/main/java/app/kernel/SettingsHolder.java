package app.kernel;

import android.hardware.Camera;

/**
 * Holder of the camera settings CameraKernel snapshots and re-applies, and of the callback that
 * receives the result of a picture-size scan.
 */
public class SettingsHolder {

  public SettingsHolder() {
  }

  /** Camera settings captured by CameraKernel.captureSettings and re-applied by applySettings. */
  public class CameraSettings {
    public Camera.Size pictureSize;
    public int pictureFormat;
    public Camera.Size previewSize;
    public int previewFormat;
    public String focusMode;
    public boolean whiteBalanceLock;
    public String whiteBalance;
    public boolean exposureLock;
    public int exposureCompensation;
    public int[] fpsRange = new int[2];
  }

  /** Receives the result of CameraKernel.startScan: the optimized flags and {format, width, height}. */
  public interface KernelCallback {
    /**
     * extra1 and extra2 are typed Object, so receivers must cast them.
     */
    void onScanFinished(boolean[] optimized, int[] kernelParams, Object extra1, Object extra2);
  }
}
