/*
 * Stand-in for the ad service's Android SDK (com.facebook.ads): an ad service is not rebuilt here.
 * No ad ever loads; only the members that the app calls exist.
 */
package com.facebook.ads;

/** Told of an ad's events. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
