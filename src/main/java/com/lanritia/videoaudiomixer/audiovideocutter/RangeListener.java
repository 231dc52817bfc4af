package com.lanritia.videoaudiomixer.audiovideocutter;

/**
 * Receives an end of a selected range as a percentage (0 to 100) of the whole length. Type 0 is
 * the left end, any other type the right end.
 */
public interface RangeListener {
    void setStartProgress(int type, float percent);

    void setLeftProgress(int type, float percent);

    void setRightProgress(int type, float percent);

    void setEndProgress(int type, float percent);
}
