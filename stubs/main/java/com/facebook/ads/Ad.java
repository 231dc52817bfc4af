/*
 * Stand-in for the ad service's Android SDK (com.facebook.ads): an ad service is not rebuilt here.
 * No ad ever loads; only the members that the app calls exist.
 */
package com.facebook.ads;

/** An ad unit. */
public interface Ad {
}
