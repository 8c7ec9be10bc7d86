/*
 * Custom View slider that turns a horizontal touch position into a value from -100 to 100 about
 * the view's centre, and draws a track, a centre tick and a thumb at that value. Each touch update
 * sets the value, tells the listener and redraws. A Runnable on the main-thread Handler repeats
 * every PRESS_INTERVAL ms from touch-down until release or cancel, which both reset the value to
 * 0.
 */
package com.elnoro.gpscamerafullgpsinfo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Spring-loaded horizontal slider whose thumb rests in the middle. While held it gives a signed
 * value, -100 at the left end to 100 at the right, reports it on every move and, while it is off
 * the middle, every PRESS_INTERVAL ms through onSeekBarPressed. On release it springs back to 0.
 */
public class StartPointSeekBar extends View
{
    public interface OnSeekBarChangeListener
    {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);

        void onSeekBarPressed(double value);
    }

    private static final double MAX_VALUE = 100;
    private static final long PRESS_INTERVAL = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float thumbRadius;
    private OnSeekBarChangeListener listener;
    private double value;

    private final Runnable pressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // At the middle nothing is reported, but the runnable keeps rescheduling itself until
            // it is removed.
            if (value != 0 && listener != null)
                listener.onSeekBarPressed(value);
            handler.postDelayed(this, PRESS_INTERVAL);
        }
    };

    public StartPointSeekBar(Context context)
    {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setStrokeWidth(2 * density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Removed before posting, so a second down never leaves two repeating runnables.
                handler.removeCallbacks(pressRunnable);
                // post runs the first report on the next pass of the main loop, then the runnable
                // repeats every 100 ms.
                handler.post(pressRunnable);
                // fall through: the pressed point is the first value
            case MotionEvent.ACTION_MOVE:
                float centre = getWidth() / 2f;
                // The half-width used excludes the thumb radius, so the thumb centre stays inside
                // the view. With width 300 and radius 30, a touch at x 270 gives (270 - 150) /
                // (150 - 30) * 100 = 100, and touches beyond that are clamped.
                double v = (event.getX() - centre) / (centre - thumbRadius) * MAX_VALUE;
                setValue(Math.max(-MAX_VALUE, Math.min(MAX_VALUE, v)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(pressRunnable);
                setValue(0);
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    private void setValue(double value)
    {
        this.value = value;
        if (listener != null)
            listener.onOnSeekBarValueChange(this, value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inverse of the touch mapping: a value of 50 puts the thumb halfway between the centre
        // and the end inset by the thumb radius.
        float thumbX = cx + (float) (value / MAX_VALUE) * (cx - thumbRadius);
        paint.setColor(0x80FFFFFF);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        canvas.drawLine(cx, cy - thumbRadius / 2, cx, cy + thumbRadius / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(cx, cy, thumbX, cy, paint);
        canvas.drawCircle(thumbX, cy, thumbRadius, paint);
    }
}
