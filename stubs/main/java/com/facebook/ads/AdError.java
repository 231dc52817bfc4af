/*
 * Stand-in for the ad service's Android SDK (com.facebook.ads): an ad service is not rebuilt here.
 * No ad ever loads; only the members that the app calls exist.
 */
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
