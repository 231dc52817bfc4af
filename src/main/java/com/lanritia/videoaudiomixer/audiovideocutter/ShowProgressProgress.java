/*
 * Draws a horizontal range bar. A background rectangle is bounded by start and end positions given
 * as percentages of the view width. A progress rectangle is drawn over it from the range's left
 * edge. Each range setter funnels into updateRects, which moves one edge and then clears the
 * progress through setSecondaryProgress, which redraws the view.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class ShowProgressProgress extends View
	implements ProgressListener, RangeListener
{
	private final Paint backgroundPaint;
	private Rect backgroundRect;
	private final Paint progressPaint;
	private Rect progressRect;
	private int viewHeight;
	private int viewWidth;

	public ShowProgressProgress(Context context, AttributeSet attrs)
	{
		this(context, attrs, (byte)0);
	}

	/**
	 * The byte argument only separates this constructor from the public one; the bar height comes
	 * from the progress_video_height dimension.
	 */
	private ShowProgressProgress(Context context, AttributeSet attrs, byte unused)
	{
		super(context, attrs, 0);
		this.backgroundPaint = new Paint();
		this.progressPaint = new Paint();
		int progressColor = ContextCompat.getColor(getContext(), R.color.progress_color);
		int backgroundColor = ContextCompat.getColor(getContext(), R.color.background_progress_color);
		this.viewHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_video_height);
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setColor(backgroundColor);
		this.progressPaint.setAntiAlias(true);
		this.progressPaint.setColor(progressColor);
	}

	/**
	 * Type 0 moves the left edge and any other value moves the right edge. For example, width 800
	 * at 25 percent gives an edge of 200. The rect is first created full width, using viewWidth as
	 * it is at that moment.
	 */
	private void updateRects(int type, float percent)
	{
		if (this.backgroundRect == null)
			this.backgroundRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
		int edge = (int)(percent * this.viewWidth / 100.0F);
		if (type == 0)
			this.backgroundRect = new Rect(edge, this.backgroundRect.top, this.backgroundRect.right, this.backgroundRect.bottom);
		else
			this.backgroundRect = new Rect(this.backgroundRect.left, this.backgroundRect.top, edge, this.backgroundRect.bottom);
		// Resetting progress to zero here is also what triggers the redraw.
		setSecondaryProgress(0, 0.0F);
	}

	@Override
	public final void setEndProgress(int type, float percent)
	{
		updateRects(type, percent);
	}

	@Override
	public final void setLeftProgress(int type, float percent)
	{
		updateRects(type, percent);
	}

	@Override
	public final void setRightProgress(int type, float percent)
	{
		updateRects(type, percent);
	}

	@Override
	public final void setSecondaryProgress(int type, float percent)
	{
		// backgroundRect must already exist, so a range setter has to run first. The type argument
		// is ignored. For example, width 800 at 50 percent ends the progress at 400.
		if (percent == 0.0F)
			this.progressRect = new Rect(0, this.backgroundRect.top, 0, this.backgroundRect.bottom);
		else
			this.progressRect = new Rect(this.backgroundRect.left, this.backgroundRect.top, (int)(percent * this.viewWidth / 100.0F), this.backgroundRect.bottom);
		invalidate();
	}

	@Override
	public final void setStartProgress(int type, float percent)
	{
		updateRects(type, percent);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (this.backgroundRect != null)
			canvas.drawRect(this.backgroundRect, this.backgroundPaint);
		if (this.progressRect != null)
			canvas.drawRect(this.progressRect, this.progressPaint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width resolves against the spec from padding plus the suggested minimum; height is the
		// dimension value plus vertical padding.
		this.viewWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
		setMeasuredDimension(this.viewWidth, resolveSizeAndState(this.viewHeight + (getPaddingBottom() + getPaddingTop()), heightMeasureSpec, 1));
	}
}
