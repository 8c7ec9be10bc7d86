// Stand-in for GPUImageTransformFilter of the GPUImage GL renderer fork, which no registry serves:
// the x and y scale of its 4x4 transform scale GPUImageView's drawing about the view's centre.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Canvas;

public class GPUImageTransformFilter extends GPUImageFilter
{
    private float[] transform3D = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * A column-major 4x4 matrix as built by android.opengl.Matrix.
     */
    public void setTransform3D(float[] transform3D)
    {
        this.transform3D = transform3D;
    }

    @Override
    void apply(Canvas canvas, int width, int height)
    {
        canvas.scale(transform3D[0], transform3D[5], width / 2f, height / 2f);
    }
}
