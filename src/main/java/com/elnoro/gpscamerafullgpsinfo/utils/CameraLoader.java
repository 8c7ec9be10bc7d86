package com.elnoro.gpscamerafullgpsinfo.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens the chosen camera into the GPU preview view and keeps which camera and which exposure
 * compensation step were in use between launches.
 */
public class CameraLoader
{
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_EXPOSURE = "camera_exposure";

    public int NumberOfCameras;
    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int cameraId;
    private int currentExposure;

    public CameraLoader(Activity activity)
    {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView)
    {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Opens the current camera with continuous-picture focus where offered and the kept exposure
     * step (held inside the camera's range), and starts its preview in the GPU view, turned for
     * the display and mirrored for a front camera.
     */
    public void openCamera()
    {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (supportExposure())
        {
            currentExposure = Math.max(parameters.getMinExposureCompensation(),
                    Math.min(parameters.getMaxExposureCompensation(), currentExposure));
            parameters.setExposureCompensation(currentExposure);
        }
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        int degrees = front ? (info.orientation + rotation) % 360 : (info.orientation - rotation + 360) % 360;
        gpuImageView.setUpCamera(camera, degrees, front, false);
    }

    public void releaseCamera()
    {
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Moves on to the next camera id, wrapping around, and opens it.
     */
    public void switchCamera()
    {
        releaseCamera();
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    /**
     * Whether the current camera faces the user; false when the device has no such camera.
     */
    public boolean isFrontCamera()
    {
        if (cameraId >= NumberOfCameras) return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The open camera, or null when none is open.
     */
    public Camera getCamera()
    {
        return camera;
    }

    public boolean supportExposure()
    {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    /**
     * The exposure compensation step last set, in the camera's own steps.
     */
    public int getCurrentExposure()
    {
        return currentExposure;
    }

    public void setCurrentExposure(int currentExposure)
    {
        this.currentExposure = currentExposure;
    }

    public void saveState(Context context)
    {
        UserDefaults.putInt(context, KEY_CAMERA_ID, cameraId);
        UserDefaults.putInt(context, KEY_EXPOSURE, currentExposure);
    }

    public void restoreState(Context context)
    {
        cameraId = UserDefaults.getInt(context, KEY_CAMERA_ID, 0);
        currentExposure = UserDefaults.getInt(context, KEY_EXPOSURE, 0);
    }
}
