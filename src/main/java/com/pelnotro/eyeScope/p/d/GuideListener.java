/*
 * Notified with a GuideEvent when a guide layer shows and hides.
 */
package com.pelnotro.eyeScope.p.d;

import com.pelnotro.eyeScope.p.b.GuideEvent;

/**
 * 引导层监听
 */
public interface GuideListener {
    void onShow(GuideEvent event);

    void onHide(GuideEvent event);
}
