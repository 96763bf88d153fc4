/*
 * Stand-in for Banner 1.4 (com.youth.banner), which Maven Central does not serve: the banner
 * style this app sets.
 */
package com.youth.banner;

public class BannerConfig {
    /** No page indicator over the images. */
    public static final int NOT_INDICATOR = 0;
}
