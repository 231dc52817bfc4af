/*
 * Device stand-in under Robolectric: a device's audio effect framework answers the Visualizer's
 * capture limits. Robolectric's Visualizer leaves those static calls unanswered (null and 0);
 * this one gives the limits a device typically has.
 */
package com.lanritia.videoaudiomixer.audiovideocutter.device;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    /** Capture sizes from 128 to 1024 bytes. */
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    /** Up to 20 captures a second, in mHz. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
