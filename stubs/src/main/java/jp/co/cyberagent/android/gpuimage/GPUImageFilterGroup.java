// Stand-in for GPUImageFilterGroup of the GPUImage GL renderer fork, which no registry serves:
// applies its filters in order to GPUImageView's canvas.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Canvas;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter
{
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters)
    {
        this.filters = filters;
    }

    @Override
    void apply(Canvas canvas, int width, int height)
    {
        for (GPUImageFilter filter : filters)
        {
            filter.apply(canvas, width, height);
        }
    }
}
