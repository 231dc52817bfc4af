/*
 * Draws the waveform bytes as a red line joining each sample to the next across the whole view;
 * nothing is drawn while waveform is null.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ShowObserver extends View
{
	byte[] waveform = null;
	private Paint paint = new Paint();
	private float[] points;
	private Rect bounds = new Rect();

	public ShowObserver(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.paint.setStrokeWidth(1.0F);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.RED);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (this.waveform == null)
			return;
		// The buffer is reallocated only when it is too small, with four floats per segment.
		if ((this.points == null) || (this.points.length < 4 * this.waveform.length))
			this.points = new float[4 * this.waveform.length];
		this.bounds.set(0, 0, getWidth(), getHeight());
		int i = 0;
		while (i < -1 + this.waveform.length)
		{
			// x runs from 0 to the width in waveform.length - 1 equal integer steps.
			this.points[(i * 4)] = (i * this.bounds.width() / (-1 + this.waveform.length));
			// Reads each byte as an unsigned sample centred on 128: adding 128 and casting back to
			// byte gives -128..127, scaled into half the height. With height 200, stored -128 maps
			// to y 100 and stored 0 maps to y 0.
			this.points[(1 + i * 4)] = (this.bounds.height() / 2 + (this.bounds.height() / 2 * ((byte)(128 + this.waveform[i]) % 256) / 128));
			this.points[(2 + i * 4)] = ((i + 1) * this.bounds.width() / (-1 + this.waveform.length));
			this.points[(3 + i * 4)] = (this.bounds.height() / 2 + (this.bounds.height() / 2 * ((byte)(128 + this.waveform[(i + 1)]) % 256) / 128));
			i++;
		}
		canvas.drawLines(this.points, this.paint);
	}
}
