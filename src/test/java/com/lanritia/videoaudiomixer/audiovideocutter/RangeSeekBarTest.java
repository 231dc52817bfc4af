/*
 * Drives a RangeSeekBar over 0–6000 with synthetic touch drags and checks the values its listener
 * reports. Each thumb moves only its own end, values are clamped to the bounds, and the start
 * thumb cannot pass the end thumb.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.drag;
import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.x;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
    private RangeSeekBar<Integer> bar;
    private Object min;
    private Object max;

    @Before
    public void layOut() {
        bar = new RangeSeekBar<>(0, 6000, RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(bar);
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // Laid out 400 px wide so that getWidth, which x and drag rely on, is set.
        parent.layout(0, 0, 400, bar.getMeasuredHeight());
        // Keeps the last pair the bar reported. Each assertion reads the values from the most
        // recent drag.
        bar.setOnRangeSeekBarChangeListener((newMin, newMax) -> {
            min = newMin;
            max = newMax;
        });
    }

    @Test
    public void draggingAThumbMovesThatEndOfTheRange() {
        // A drag starting at x 0 grabs the start thumb. x maps 1500 of 6000 onto the width minus a
        // 12 dp inset at each side, and the ±30 tolerance allows for pixel rounding.
        drag(bar, 0, x(bar, 1500, 6000));
        assertEquals(1500, (int) (Integer) min, 30);
        assertEquals(6000, max);
        drag(bar, bar.getWidth(), x(bar, 4000, 6000));
        assertEquals(1500, (int) (Integer) min, 30);
        assertEquals(4000, (int) (Integer) max, 30);
    }

    @Test
    public void thumbsStayWithinTheBoundsAndDoNotCross() {
        // Dragging past either edge clamps the value to 0 or 6000.
        drag(bar, 0, -100);
        assertEquals(0, min);
        drag(bar, bar.getWidth(), bar.getWidth() + 100);
        assertEquals(6000, max);
        // The start thumb pulled past the end stops at the end.
        drag(bar, bar.getWidth(), x(bar, 5000, 6000));
        // The end thumb now sits near 5000, so pulling the start thumb to the full width stops it
        // there, making min equal max.
        drag(bar, 0, bar.getWidth());
        assertEquals(min, max);
        assertEquals(5000, (int) (Integer) max, 30);
    }
}
