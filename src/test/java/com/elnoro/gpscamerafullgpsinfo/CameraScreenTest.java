/*
 * Robolectric tests of the camera screen. Each test opens MainActivity, either through Host or
 * through the local open helper that grants the app's permissions first, then drives the widgets
 * with clicks, touches and looper time. Assertions check the labels, the shadow camera's
 * parameters, saved preferences and started intents. Every lookup helper reads from the field
 * holding the current activity, so open must run, or the field be set, before them. Slider holds
 * rely on the main looper's fake clock to count repeated reports.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoro.gpscamerafullgpsinfo.utils.CameraLoader;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.elnoro.gpscamerafullgpsinfo.utils.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest
{
    /**
     * Set by open or by the tests themselves, and replaced whenever a test opens the screen again.
     */
    private MainActivity a;

    private ActivityController<MainActivity> open()
    {
        Host.grant(Host.APP_PERMISSIONS);
        var c = Host.launch();
        Host.idle(1);
        a = c.get();
        // The controller is returned so a test can pause, save, stop or destroy the same activity.
        return c;
    }

    private Camera cam()
    {
        // Reads the private cameraLoader field by reflection, so the result is whichever camera it
        // holds now, for example a new one after a switch or reopen.
        return ReflectionHelpers.<CameraLoader>getField(a, "cameraLoader").getCamera();
    }

    private View view(int id)
    {
        return a.findViewById(id);
    }

    private View preview()
    {
        // The preview is taken as the first child of the root layout.
        return ((ViewGroup) view(R.id.layRoot)).getChildAt(0);
    }

    private String text(int id)
    {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v)
    {
        v.performClick();
        // Idling after the click runs whatever the click posted, so assertions see its effects.
        ShadowLooper.idleMainLooper();
    }

    private void touch(View v, int action, float x, float y)
    {
        // Down time, event time and meta state are all 0; only the action and the position are
        // varied.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Holds the slider at that fraction of its width for that many reports. */
    private void hold(int id, float at, int reports)
    {
        var bar = view(id);
        // at 0 is the left edge and 1 the right edge, both clamped to the ends. At 0.75 the value
        // is a bit over 50, because the slider's range is inset by its thumb radius.
        float x = bar.getWidth() * at;
        touch(bar, MotionEvent.ACTION_DOWN, x, 1);
        // The slider reports once right after down, then every 100 ms, so idling 100 ms × (reports
        // − 1) yields that many reports: 3 reports need 200 ms, at 0, 100 and 200.
        ShadowLooper.idleMainLooper(100L * (reports - 1), TimeUnit.MILLISECONDS);
        touch(bar, MotionEvent.ACTION_UP, x, 1);
        // A second of idling lets whatever follows the release settle before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private int ink(View v)
    {
        var b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[v.getWidth() * v.getHeight()];
        b.getPixels(px, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
        // Counts pixels that are not fully transparent black, as a measure of how much the view
        // drew.
        return (int) Arrays.stream(px).filter(p -> p != 0).count();
    }

    /** J2: preview opens on resume, is released on pause; the maps' and the camera's state are kept. */
    @Test
    public void previewFollowsLifecycle()
    {
        Host.device(2);
        var c = open();
        assertTrue(shadowOf(cam()).isPreviewing());
        assertTrue(preview() instanceof GPUImageView);
        // Switching before the pause makes the reopened screen start on camera 1, which is checked
        // at the end.
        click(view(R.id.btnSwitchCamera));
        var camera = cam();
        var saved = new android.os.Bundle();
        // The state is saved after the pause, and the camera held before the pause must now be
        // released.
        c.pause().saveInstanceState(saved);
        assertNotNull(saved.getBundle("MapViewBundleKey"));
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(preview() instanceof GPUImageView);
        c.stop().destroy();
        open();
        assertTrue(shadowOf(cam()).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** J3: holding the zoom slider right zooms in through the camera's ratios. */
    @Test
    public void zoomSliderZooms()
    {
        a = Host.cameraScreen(null);
        assertEquals("1.0x", text(R.id.txtZoom));
        hold(R.id.zoomSlider, 1, 1);
        // Each report at the right end moves one zoom index: one report gives index 1 at 2.0x, and
        // two more give index 3 at 4.0x.
        assertEquals("2.0x", text(R.id.txtZoom));
        assertEquals(1, cam().getParameters().getZoom());
        hold(R.id.zoomSlider, 1, 2);
        assertEquals("4.0x", text(R.id.txtZoom));
        assertEquals(3, cam().getParameters().getZoom());
    }

    /** J3 rule: zoom floors at 1x, caps at 35x; past the last ratio the preview scales. */
    @Test
    public void zoomBounds()
    {
        Host.device(2);
        var c = open();
        hold(R.id.zoomSlider, 0, 3);
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(0, cam().getParameters().getZoom());
        // Forty reports pass the camera's last zoom index, 3, and the label stops at 35.0x; after
        // the pause, currentScale must be stored as 35/3, about 11.667.
        hold(R.id.zoomSlider, 1, 40);
        assertEquals("35.0x", text(R.id.txtZoom));
        assertEquals(3, cam().getParameters().getZoom());
        c.pause();
        assertEquals(35 / 3f, UserDefaults.getFloat(a, "currentScale", 0), 1e-4);
    }

    /** J4: the light slider sets the exposure label; RESET gives 50% and 1.0x. */
    @Test
    public void lightSliderAndReset()
    {
        a = Host.cameraScreen(null);
        assertEquals("50%", text(R.id.txtExposure));
        // Light is held before zoom so that the reset must undo both: one light report takes 50%
        // to 60% and the compensation to 2.
        hold(R.id.lightSlider, 1, 1);
        hold(R.id.zoomSlider, 1, 1);
        assertEquals("60%", text(R.id.txtExposure));
        assertEquals(2, cam().getParameters().getExposureCompensation());
        // RESET is found as the second child of the zoom label's parent.
        click(((ViewGroup) view(R.id.txtZoom).getParent()).getChildAt(1));
        assertEquals("50%", text(R.id.txtExposure));
        assertEquals("1.0x", text(R.id.txtZoom));
    }

    /** J4 rule: 0% and 100% give the camera's min and max exposure compensation. */
    @Test
    public void exposureBounds()
    {
        a = Host.cameraScreen(null);
        // Thirty reports each way go well past the range, checking that the label stops at 100%
        // and 0% together with the camera's limits.
        hold(R.id.lightSlider, 0.75f, 30);
        assertEquals("100%", text(R.id.txtExposure));
        assertEquals(12, cam().getParameters().getExposureCompensation());
        hold(R.id.lightSlider, 0.25f, 30);
        assertEquals("0%", text(R.id.txtExposure));
        assertEquals(-12, cam().getParameters().getExposureCompensation());
    }

    /** J5: the flash icon toggles the torch. */
    @Test
    public void flashTogglesTorch()
    {
        a = Host.cameraScreen(null);
        var flash = view(R.id.flashIcon);
        click(flash);
        assertEquals("torch", cam().getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        click(flash);
        assertEquals("off", cam().getParameters().getFlashMode());
        assertFalse(flash.isSelected());
    }

    /** J5: without a flash the icon only tells so. */
    @Test
    public void noFlashToast()
    {
        Host.device(2);
        // Turning the flash feature off on the shadow package manager before opening makes the
        // screen see a device without flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        open();
        click(view(R.id.flashIcon));
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    /** J6: the switch button moves to the other camera; with one camera it is invisible. */
    @Test
    public void switchCamera()
    {
        a = Host.cameraScreen(null);
        click(view(R.id.btnSwitchCamera));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(view(R.id.btnSwitchCamera).isSelected());
        // The second part opens a fresh activity after the device is set to one camera.
        Host.device(1);
        open();
        assertEquals(View.INVISIBLE, view(R.id.btnSwitchCamera).getVisibility());
    }

    /** J7: the grid button adds and removes the grid lines. */
    @Test
    public void gridToggles()
    {
        a = Host.cameraScreen(null);
        var grid = view(R.id.cameraGrid);
        // The ink count before the click is the baseline: the grid adds pixels when shown, and
        // hiding it restores the exact count.
        int target = ink(grid);
        click(view(R.id.btnGrid));
        assertTrue(view(R.id.btnGrid).isSelected());
        assertTrue(ink(grid) > target);
        click(view(R.id.btnGrid));
        assertFalse(view(R.id.btnGrid).isSelected());
        assertEquals(target, ink(grid));
    }

    /** J8: focus OFF, a tap focuses there and shows the marker, then the autofocus outcome. */
    @Test
    public void tapToFocus()
    {
        a = Host.cameraScreen(null);
        click(view(R.id.focusBtn));
        assertEquals("OFF", text(R.id.focusBtn));
        View preview = preview();
        var mark = (ImageView) view(R.id.imgFocus);
        for (boolean ok : new boolean[]{true, false})
        {
            // A tap a quarter in from the top-left maps to a focus area centred near −1000 + 2000
            // × 0.25 = −500 on the camera's −1000..1000 scale, within 10.
            touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 4f);
            assertEquals(View.VISIBLE, mark.getVisibility());
            assertEquals(-500, cam().getParameters().getFocusAreas().get(0).rect.centerX(), 10);
            // Both outcomes are tried in turn, each after a fresh tap, and the marker must show
            // the success or the failure drawable.
            shadowOf(cam()).invokeAutoFocusCallback(ok, cam());
            assertEquals(ok ? R.drawable.focus_succeed : R.drawable.focus_failed,
                    shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        Host.idle(2);
        assertEquals(View.GONE, mark.getVisibility());
        click(view(R.id.focusBtn));
        assertEquals("ON", text(R.id.focusBtn));
    }

    /** J14: capture, focus, name dialog, OK: a JPEG in Pictures, the file list and the MediaStore. */
    @Test
    public void captureSavesPhoto()
    {
        a = Host.cameraScreen(null);
        click(view(R.id.btnCapture));
        // The capture waits on autofocus, and invoking the callback lets it go on to the name
        // dialog.
        shadowOf(cam()).invokeAutoFocusCallback(true, cam());
        Host.idle(1);
        var dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Trip");
        click(dialog.findViewById(R.id.okBtn));
        Host.idle(1);
        // Exactly one .jpg must appear in the pictures folder, decode as an image, be recorded as
        // the last photo by file URI and be inserted into the MediaStore with its path in _data.
        var files = Host.picturesFolder().listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, files.length);
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
        assertEquals("file://" + files[0].getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        var insert = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(files[0].getAbsolutePath(), insert.getContentValues().getAsString("_data"));
    }

    /** J14: storage refused shows the info layer, whose button opens the app's settings. */
    @Test
    public void captureRefused()
    {
        Host.device(2);
        open();
        click(view(R.id.btnCapture));
        var asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The denial is delivered directly with request code 100, as no permission dialog is shown
        // to answer.
        a.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        var info = (ViewGroup) view(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(a.getString(R.string.capture_permission), text(R.id.txtInfo));
        // The layer's second child is its button: clicking it must start the app-details settings
        // for this package and hide the layer.
        click(info.getChildAt(1));
        var settings = Host.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        assertEquals(View.GONE, info.getVisibility());
    }
}
