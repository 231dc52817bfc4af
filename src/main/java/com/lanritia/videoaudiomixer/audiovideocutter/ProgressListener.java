package com.lanritia.videoaudiomixer.audiovideocutter;

/**
 * Receives the played position as a percentage (0 to 100) of the whole length.
 */
public interface ProgressListener {
    void setSecondaryProgress(int type, float percent);
}
