/*
 * Callback contract for the controller. onResult gets a stage, event or result code, a float value
 * and optional byte arrays. RESULT_OK and RESULT_SUCCESS are both 1.
 */
package com.pelnotro.de.sots.core;

public interface ResultListener {

    //Stages informed after result returned
    public static final int STAGE_INIT = 0;
    public static final int STAGE_FILL = 1;
    public static final int STAGE_CAPTURE = 2;
    public static final int STAGE_DONE = 3;

    /**
     * Event codes 10 to 12 do not overlap the stage values 0 to 3.
     */
    public static final int EVENT_FRAME = 10;
    public static final int EVENT_META = 11;
    public static final int EVENT_END = 12;

    //Result of performing the action
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_RETRY = 2;

    public void onResult(int stage, float result, byte[][] data);

}
