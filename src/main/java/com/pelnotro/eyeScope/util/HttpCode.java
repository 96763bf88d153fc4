/*
 * Holds the server's success code and maps other codes to string resources named HTTP_EEROR
 * followed by the code, with a fixed fallback message.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;

public enum HttpCode {
	/**  *请求成功  *   */  
    HTTP_OK("0");

    private final String value;

    HttpCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
    /** * 根据httpcode获取message * * @param context * @param code * @return */
    public static String getErrorMessage(Context context, String code) {
        // For example, code "101" looks up the string resource HTTP_EEROR101; getIdentifier
        // returns 0 when it is absent, which triggers the fallback.
        int strId = context.getResources().getIdentifier("HTTP_EEROR" + code, "string", context.getPackageName());
        if (strId <= 0) {
            return "请求失败";
        }
        String str = context.getString(strId);
        return str;
    }
}
