/*
 * Shows a short-duration toast with the given text, using the supplied context.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能<br/>
 *      短提示
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
