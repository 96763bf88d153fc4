/*
 * Stand-in for Banner 1.4 (com.youth.banner), which Maven Central does not serve: told which image
 * the user tapped, counted from 0 in the list given to setImages.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
