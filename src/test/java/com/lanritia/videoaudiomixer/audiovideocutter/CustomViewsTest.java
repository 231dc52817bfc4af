/*
 * Renders two custom views off-screen with Robolectric's native graphics and checks what they
 * produce: the progress bar's pixel colours at four points, and the calendar strip's cached video
 * frames. Each test calls layOut first, because sizes and pixel positions stay zero until measure
 * and layout have run.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.lanritia.videoaudiomixer.audiovideocutter.TestDevice.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * Fixes the width exactly and lets the view choose its own height up to 400 px, then places it
     * at the origin at its measured height.
     */
    private static void layOut(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void progressBarDrawsTheRangeAndThePlayedPartWithinIt() {
        ShowProgressProgress bar = new ShowProgressProgress(RuntimeEnvironment.getApplication(), null);
        layOut(bar, 400);
        bar.setStartProgress(0, 25f);
        bar.setEndProgress(1, 75f);
        bar.setSecondaryProgress(0, 50f);
        Bitmap drawn = Bitmap.createBitmap(400, bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // One row of pixels through the middle is sampled at x 50, 150, 250 and 350. Outside the
        // 25–75 range the pixel must stay transparent (0). Between the start and the secondary
        // mark at 50 it must be the played colour, and after that mark the range colour.
        int y = bar.getHeight() / 2;
        int played = ContextCompat.getColor(bar.getContext(), R.color.progress_color);
        int range = ContextCompat.getColor(bar.getContext(), R.color.background_progress_color);
        assertEquals(0, drawn.getPixel(50, y));
        assertEquals(played, drawn.getPixel(150, y));
        assertEquals(range, drawn.getPixel(250, y));
        assertEquals(0, drawn.getPixel(350, y));
    }

    @Test
    public void calendarFillsItsWidthWithSquareFramesOfTheVideo() {
        TestDevice.setUp(false);
        Show_Calendar calendar = new Show_Calendar(RuntimeEnvironment.getApplication(), null);
        calendar.setVideo(Uri.fromFile(video(folder("Movies"), "clip.mp4", 4, false)));
        // The width is one pixel short of five frame widths, so expecting five frames means the
        // last, partly visible slot still gets a frame.
        layOut(calendar, 5 * calendar.frameHeight - 1);
        // frameCache stays null until the frames are decoded. waitUntil runs main-thread work in
        // 50 ms steps, for up to a minute, until the cache is set.
        waitUntil(() -> calendar.frameCache != null);
        assertEquals(5, calendar.frameCache.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(calendar.frameHeight, calendar.frameCache.get(i).getWidth());
            assertEquals(calendar.frameHeight, calendar.frameCache.get(i).getHeight());
        }
    }
}
