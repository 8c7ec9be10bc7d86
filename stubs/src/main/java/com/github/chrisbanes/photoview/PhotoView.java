// Stand-in for PhotoView (the PhotoView library is not served here): an ImageView that reports
// taps on the photo; it does not zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView
{
    private float touchX, touchY;

    public PhotoView(Context context)
    {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** A tap (a click on the view) reports the last touched point in image fractions. */
    public void setOnPhotoTapListener(OnPhotoTapListener listener)
    {
        setOnClickListener(v ->
        {
            float[] p = {touchX - getPaddingLeft(), touchY - getPaddingTop()};
            Matrix toImage = new Matrix();
            getImageMatrix().invert(toImage);
            toImage.mapPoints(p);
            Drawable d = getDrawable();
            float w = d != null ? d.getIntrinsicWidth() : getWidth();
            float h = d != null ? d.getIntrinsicHeight() : getHeight();
            listener.onPhotoTap(this, w > 0 ? p[0] / w : 0, h > 0 ? p[1] / h : 0);
        });
    }
}
