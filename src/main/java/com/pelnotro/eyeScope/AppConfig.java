/*
 * Holds compile-time constants for the build, the two channel names, the API and share addresses,
 * and the logging and crash-report flags.
 */
package com.pelnotro.eyeScope;

public final class AppConfig {
  public static final boolean DEBUG_MODE = false;
  public static final String APPLICATION_ID = "com.pelnotro.eyeScope";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 200060;
  public static final String VERSION_NAME = "4.0.0";

  /** hd灰度环境 */
  public static final String CHANNEL_HD = "pelnotro-hd";
  /** prod正式环境 */
  public static final String CHANNEL_PROD = "pelnotro-prod";

  /** api domain */
  public static final String API_BASE_URL = "https://eyeapi.example";
  /**
   * As constant expressions these values are inlined into other classes, so changing one means
   * recompiling those classes too.
   */
  public static final boolean ENABLE_LOGGING = false;

  public static final boolean ENABLE_CRASH_REPORT = false;

    /**
     * 分享，转接链接
     */
    public static final String SHARE_URL = "https://share.example/inspection/share";

}
