/*
 * Draws a horizontal strip of thumbnails sampled evenly across a video's duration. setVideo stores
 * the Uri, and a later change of the view's width makes onSizeChanged build a fresh
 * LongSparseArray of square frames inside a TaskRunner.BackgroundTask. The finished map is handed
 * to ExecutorHelper.runTask, whose Runnable swaps it into frameCache and calls invalidate, and
 * onDraw then paints the frames left to right. setVideo has to be called before the width change
 * that starts loading, because the task reads videoUri only at that point.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.View;

public class Show_Calendar extends View
{
	 Uri videoUri;
	 int frameHeight;
	 /**
	  * Null until the first load finishes; keys are the frame indexes 0..n-1, so onDraw can look
	  * frames up by counting from zero.
	  */
	 LongSparseArray<Bitmap> frameCache;

	  public Show_Calendar(Context context, AttributeSet attrs)
	  {
	    super(context, attrs, 0);
	    frameCache = null;
	    frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.video_height);
	  }

	  @Override
	  protected void onDraw(Canvas canvas)
	  {
		super.onDraw(canvas);
	    if (frameCache == null) {
	    	return;
	    }
	    canvas.save();
	    int i = 0;
	    int j = 0;
	    while (true)
	    {
	      if (i >= frameCache.size()) {
	        return;
	      }
	      Bitmap frame = frameCache.get(i, null);
	      if (frame != null)
	      {
	        // Each frame is placed directly after the previous one; a missing frame leaves no gap.
	        canvas.drawBitmap(frame, j, 0.0F, null);
	        j += frame.getWidth();
	      }
	      i += 1;
	    }
	  }

	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	  {
	    // Desired height is the frame height plus vertical padding, so the strip fits exactly one
	    // row of thumbnails.
	    setMeasuredDimension(resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1), resolveSizeAndState(frameHeight + (getPaddingBottom() + getPaddingTop()), heightMeasureSpec, 1));
	  }

	  @Override
	  protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight)
	  {
	    super.onSizeChanged(width, height, oldWidth, oldHeight);
	    // A change in height alone keeps the current frames, because the frame count depends on
	    // width only.
	    if (width == oldWidth) {
	    	return;
	    }else 
	    	TaskRunner.execute(new TaskRunner.BackgroundTask("", "")
	    	{
			      @Override
			      public void execute()
			      {
			        try
			        {
			        	final LongSparseArray<Bitmap> frames = new LongSparseArray<Bitmap>();
			            MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
			            metaDataRetriever.setDataSource(getContext(), videoUri);
			            // duration is reported in milliseconds; frames are requested in microseconds
			            long duration = Integer.parseInt(metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
			            final int viewWidth = width;
			            final int frameHeight = Show_Calendar.this.frameHeight;
			            final int frameWidth = Show_Calendar.this.frameHeight;
			            // Enough square frames to cover the width, rounded up: a 1080 px wide view
			            // with 100 px frames gives ceil(10.8) = 11 frames.
			            int i = (int)Math.ceil((float) viewWidth / frameWidth);
			            // Time step between samples in microseconds; a 22 s video gives 22,000,000
			            // / 11 = 2,000,000, so frame j is taken near j × 2 s.
			            long interval = duration / i;
			            int j = 0;
			            while (true)
			            {
			              if (j >= i)
			              {
			                metaDataRetriever.release();
			                ExecutorHelper.runTask("", new Runnable()
			                {
			                	@Override
			                	public void run()
			                	{
			                		// The whole map is assigned at once after it is filled, so
			                		// onDraw never sees a partly loaded set.
			                		Show_Calendar.this.frameCache = frames;
			                		Show_Calendar.this.invalidate();
			                	}
			                });
			                return;
			              }
			              long key = j;
			              // OPTION_CLOSEST_SYNC takes the nearest sync frame, so the image may sit
			              // slightly off key × interval; both scaled sides equal frameHeight,
			              // giving a square.
			              frames.put(key, Bitmap.createScaledBitmap(metaDataRetriever.getFrameAtTime(key * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC), frameHeight, frameWidth, false));
			              j += 1;
			            }
			        }
			        catch (Exception e)
			        {
			          // A failure such as a missing duration or an unreadable Uri abandons the
			          // load and leaves the previous frames in place.
			          e.printStackTrace();
			          return;
			        }
			        catch (Throwable t)
			        {
			          // Errors that are not Exceptions, such as OutOfMemoryError, go to the
			          // default handler instead of being swallowed.
			          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
			        }
			      }
	      });
	  }

	  public void setVideo(Uri uri)
	  {
	    this.videoUri = uri;
	  }
}
