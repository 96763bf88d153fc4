/*
 * The support-library twin of LifecycleFragment. It passes destroy-view, destroy, start and stop
 * to one FragmentLifecycleListener, always after the superclass handler runs, and logs on destroy
 * and start.
 */
package com.pelnotro.eyeScope.p.c;

import android.support.v4.app.Fragment;

import com.pelnotro.eyeScope.p.f.NewbieLog;

public class LifecycleSupportFragment extends Fragment {

    /**
     * Each callback uses this field without a null check, so setListener must run before the
     * fragment reaches any of them.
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
