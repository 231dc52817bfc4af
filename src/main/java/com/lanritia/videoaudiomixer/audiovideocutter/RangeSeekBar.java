package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Dragging a
 * thumb moves that end of the range, never past the other end or the bounds, and tells the
 * listener the new (min, max).
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Told of each change of the selected range; the values are of the bar's number type.
     */
    public interface RangeChangeListener {
        void onRangeChanged(Object minValue, Object maxValue);
    }

    private final T absoluteMin;
    private final T absoluteMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    // Both ends as fractions of the bar, 0 to 1.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private boolean draggingMin;
    private RangeChangeListener listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        int accent = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        paint.setColor(accent);
        canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
        canvas.drawCircle(toScreen(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toScreen(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double position = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both are equally near, the side of the touch
                // decides, so two thumbs at one spot can still be pulled apart.
                double toMin = Math.abs(position - normalizedMin);
                double toMax = Math.abs(position - normalizedMax);
                draggingMin = toMin < toMax || (toMin == toMax && position < normalizedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(position);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(position);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(double position) {
        if (draggingMin) {
            normalizedMin = Math.min(position, normalizedMax);
        } else {
            normalizedMax = Math.max(position, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(toValue(normalizedMin), toValue(normalizedMax));
        }
    }

    private float toScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    /**
     * The value at a fraction of the bar; every screen makes the bar over Integer milliseconds.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMin.doubleValue();
        double value = min + normalized * (absoluteMax.doubleValue() - min);
        return (T) Integer.valueOf((int) Math.round(value));
    }
}
