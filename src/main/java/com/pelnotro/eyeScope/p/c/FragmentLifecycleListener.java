/*
 * Contract for receiving a fragment's view-destroy, destroy, start and stop callbacks.
 */
package com.pelnotro.eyeScope.p.c;

public interface FragmentLifecycleListener {
    void onDestroyView();

    void onDestroy();

    void onStart();

    void onStop();
}
