/*
 * Single-method hook; each implementer decides how the reload runs.
 */
package com.pelnotro.eyeScope.ui.listener;

/**
 * 列表页注册到宿主Activity，宿主要求刷新列表时回调。
 */
public interface AutoRefreshListener {
    void onAutoRefresh();
}
