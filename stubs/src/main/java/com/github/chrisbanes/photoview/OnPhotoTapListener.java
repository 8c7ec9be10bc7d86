// Stand-in for PhotoView's OnPhotoTapListener (the PhotoView library is not served here).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener
{
    /** x and y are the tapped point as fractions of the image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
