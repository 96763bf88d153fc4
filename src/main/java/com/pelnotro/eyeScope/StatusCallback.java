package com.pelnotro.eyeScope;

/**
 *  网络请求状态的回调接口
 */
public interface StatusCallback {
    /**
     * @param result
     */
    void onSuccess(ResponseResult result);

    /**
     * @param result
     */
    void onFailure(ResponseResult result);
}
