/*
 * Callback for a click that passes in the clicked view.
 */
package com.pelnotro.eyeScope.p.d;

import android.view.View;

public interface ClickListener {
    void onClick(View view);
}
