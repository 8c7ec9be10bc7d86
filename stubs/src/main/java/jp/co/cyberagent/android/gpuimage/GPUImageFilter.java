// Stand-in for GPUImageFilter of the GPUImage GL renderer fork (jp.co.cyberagent.android.gpuimage),
// which no registry serves. No shaders here: a filter acts on the Canvas that GPUImageView draws
// the preview frame on.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Canvas;

public class GPUImageFilter
{
    /**
     * Applies this filter to the canvas before the frame is drawn; the plain filter changes
     * nothing.
     */
    void apply(Canvas canvas, int width, int height)
    {
    }
}
