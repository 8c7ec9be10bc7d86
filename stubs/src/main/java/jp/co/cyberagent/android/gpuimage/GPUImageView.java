// Stand-in for GPUImageView of the GPUImage GL renderer fork (jp.co.cyberagent.android.gpuimage),
// which no registry serves. No GL here: it draws the camera's last NV21 preview frame (a dark fill
// until one comes) on a Canvas through its filters, and saves what it shows as a JPEG file.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View
{
    public interface OnPictureSavedListener
    {
        void onPictureSaved(File file);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap frame;
    private int degrees;
    private boolean flipHorizontal, flipVertical;
    private boolean paused;

    public GPUImageView(Context context)
    {
        super(context);
    }

    public void setFilter(GPUImageFilter filter)
    {
        this.filter = filter;
        invalidate();
    }

    /**
     * Starts the camera's preview and shows each frame turned clockwise by degrees, then mirrored
     * as asked.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical)
    {
        this.degrees = degrees;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        camera.setPreviewCallback((data, cam) -> {
            if (paused)
                return;
            frame = decodeNv21(data, width, height);
            invalidate();
        });
        camera.startPreview();
    }

    /**
     * NV21 (a full Y plane, then interleaved V and U at half resolution) to an ARGB bitmap.
     */
    private static Bitmap decodeNv21(byte[] data, int width, int height)
    {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int lum = data[y * width + x] & 0xFF;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[uv] & 0xFF) - 128, u = (data[uv + 1] & 0xFF) - 128;
                argb[y * width + x] = Color.rgb(clamp(lum + 1.402f * v), clamp(lum - 0.344f * u - 0.714f * v), clamp(lum + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value)
    {
        return Math.max(0, Math.min(255, (int) value));
    }

    /**
     * Stops taking new frames, like the paused GL surface.
     */
    public void onPause()
    {
        paused = true;
    }

    public void onResume()
    {
        paused = false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawFrame(canvas, getWidth(), getHeight());
    }

    /**
     * Fills width x height with the frame, centred and cropped, after the filters.
     */
    private void drawFrame(Canvas canvas, int width, int height)
    {
        canvas.drawColor(Color.rgb(16, 16, 16));
        if (frame == null)
            return;
        canvas.save();
        filter.apply(canvas, width, height);
        canvas.translate(width / 2f, height / 2f);
        canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        canvas.rotate(degrees);
        boolean turned = degrees % 180 != 0;
        float shownWidth = turned ? frame.getHeight() : frame.getWidth();
        float shownHeight = turned ? frame.getWidth() : frame.getHeight();
        float scale = Math.max(width / shownWidth, height / shownHeight);
        float halfWidth = frame.getWidth() * scale / 2, halfHeight = frame.getHeight() * scale / 2;
        canvas.drawBitmap(frame, null, new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight), paint);
        canvas.restore();
    }

    /**
     * Writes what the view shows (480 x 640 while it has no size), turned clockwise by degree, as
     * Pictures/folderName/fileName, then tells the listener on the main thread.
     */
    public void saveToPictures(String folderName, String fileName, int degree, OnPictureSavedListener listener)
    {
        int width = getWidth() > 0 ? getWidth() : 480, height = getHeight() > 0 ? getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), width, height);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (IOException e)
        {
            Log.e("GPUImageView", "Could not save " + file, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(file));
    }
}
