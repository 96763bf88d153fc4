/*
 * Holds only the callback type used once login has finished.
 */
package com.pelnotro.eyeScope.module.helper;

/**
 * 新手引导的回调。
 */
public class GuideHelper {

    /**
     * 登录完成（主页就绪）时回调，页面在此显示引导层。
     */
    public interface LoginCallback {
        void onLogin();
    }
}
