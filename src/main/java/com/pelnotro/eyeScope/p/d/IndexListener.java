/*
 * Callback that receives an integer index when it changes.
 */
package com.pelnotro.eyeScope.p.d;

public interface IndexListener {
    void onIndexChanged(int index);
}
