/*
 * Draws everything in onDraw from the view's current size, so the lines follow any resize;
 * setShowOnlyTarget invalidates to force a redraw. Only the target shows until it is told
 * otherwise.
 */
package com.elnoro.gpscamerafullgpsinfo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay on the camera preview: a small target at the centre and, unless only the target is
 * asked for, rule-of-thirds lines.
 */
public class CameraGridView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float targetSize;
    private boolean showOnlyTarget = true;

    public CameraGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Lines are one dp wide and each cross arm reaches 12 dp from the centre; with density 3
        // that is 3 px lines and a 72 px wide cross.
        float density = getResources().getDisplayMetrics().density;
        // White at about 70% opacity (alpha 0xB3 of 0xFF).
        paint.setColor(0xB3FFFFFF);
        paint.setStrokeWidth(density);
        targetSize = 12 * density;
    }

    public void setShowOnlyTarget(boolean showOnlyTarget)
    {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float w = getWidth(), h = getHeight();
        if (!showOnlyTarget)
        {
            // i = 1 and 2 place lines at one and two thirds of each side; a 900 px wide view gets
            // vertical lines at x = 300 and 600.
            for (int i = 1; i < 3; i++)
            {
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
            }
        }
        canvas.drawLine(w / 2 - targetSize, h / 2, w / 2 + targetSize, h / 2, paint);
        canvas.drawLine(w / 2, h / 2 - targetSize, w / 2, h / 2 + targetSize, paint);
    }
}
