/*
 * Stand-in for the ad service's Android SDK (com.facebook.ads): an ad service is not rebuilt here.
 * No ad ever loads; only the members that the app calls exist.
 */
package com.facebook.ads;

/** A banner's size. */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
