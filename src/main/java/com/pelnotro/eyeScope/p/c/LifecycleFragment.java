/*
 * A framework Fragment that passes its destroy-view, destroy, start and stop callbacks to one
 * FragmentLifecycleListener. Each override runs the superclass handler first, and the destroy and
 * start overrides also call the logger, before calling the listener.
 */
package com.pelnotro.eyeScope.p.c;

import android.app.Fragment;

import com.pelnotro.eyeScope.p.f.NewbieLog;

/**
 * 监听{@link Fragment}生命周期的{@link Fragment}
 */
public class LifecycleFragment extends Fragment {

    /**
     * There is no null check on this field, so setListener must be called before the fragment
     * reaches any of the four callbacks, or the call throws NullPointerException.
     */
    FragmentLifecycleListener listener;

    public void setListener(FragmentLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewbieLog.info("onDestroy: ");
        listener.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        NewbieLog.info("onStart: ");
        listener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onStop();
    }
}
