/*
 * Robolectric tests of the app's screen flows: the crash handler chain, the permission screen,
 * editing from the photo viewer, ad timing, ad removal by video or purchase, and the rating
 * prompt. Each test builds its device through Host and checks started intents, dialogs, views and
 * the AppManager singleton. Ad state in AppManager and the BillingService paid flag carry over
 * between tests, so reset clears them afterwards. Helpers follow a started intent to the next
 * activity, answer a permission request with one result for every permission, and send the SHOW_AD
 * broadcast.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoro.gpscamerafullgpsinfo.billing.BillingService;
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * The same singleton the app reads, so flags set here reach the screens.
     */
    private final AppManager app = AppManager.getInstance();

    @After
    public void reset()
    {
        app.isAdsRemoved = false;
        app.setAdsRemovedWithRewardedVideo(false);
        app.lastAdShown = 0;
        BillingService.setPaidForTesting(false);
    }

    /** J1: a crash is recorded, then handed to the handler that was installed before, which ends the process. */
    @Test
    public void crashGoesOnToThePlatform()
    {
        var before = Thread.getDefaultUncaughtExceptionHandler();
        var seen = new ArrayList<Throwable>();
        // The recording handler is installed before the application's onCreate, so the app's
        // handler finds it as the one already present.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try
        {
            // onCreate is called again directly, which puts the app's handler over the recording
            // one.
            RuntimeEnvironment.getApplication().onCreate();
            var crash = new IllegalStateException();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The crash went through the app's handler and reached the recording handler exactly
            // once.
            assertEquals(List.of(crash), seen);
        }
        finally
        {
            // Restored whatever the outcome, since the default handler is shared by the whole JVM.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** J1: nothing granted sends the launcher to the permission screen and the camera screen closes cleanly; a refusal keeps it, granting opens the camera. */
    @Test
    public void permissionGate()
    {
        Host.device(2);
        // The device has cameras, but no permission has been granted yet.
        ActivityController<MainActivity> handingOver = Host.launch();
        assertTrue(handingOver.get().isFinishing());
        // The finishing activity is torn down completely before the next one is started.
        handingOver.pause().stop().destroy();
        PermissionsActivity gate = Host.start(PermissionsActivity.class, next(PermissionsActivity.class));
        // The gate asks the system for permissions as soon as it is set up.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.nextStarted().getAction());
        // With every permission denied, the screen stays open, starts nothing, and its text names
        // the camera.
        answer(gate, PERMISSION_DENIED);
        assertFalse(gate.isFinishing());
        assertNull(Host.nextStarted());
        assertTrue(((TextView) gate.findViewById(R.id.txtPermissions)).getText().toString().contains("camera"));
        // The permissions are granted in the shadow as well as in the answer below.
        Host.grant(Host.APP_PERMISSIONS);
        answer(gate, PERMISSION_GRANTED);
        assertFalse(Host.start(MainActivity.class, next(MainActivity.class)).isFinishing());
    }

    /** J17: rotate and save from the viewer turns the photo and the gallery's list is marked changed. */
    @Test
    public void editFromViewer() throws Exception
    {
        // Zero cameras; the storage folder and photo list are still set up.
        Host.device(0);
        File photo = new File(Host.picturesFolder(), "a.jpg");
        photo.getParentFile().mkdirs();
        try(FileOutputStream out = new FileOutputStream(photo))
        {
            // A 40 by 20 image, so a quarter turn shows as 20 by 40 after saving.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Rescans the folder so the new file is listed.
        FileManager.getInstance().initPhotosPaths();
        Activity gallery = Host.start(GalleryActivity.class, null);
        Host.idle(1);
        ((ViewGroup) gallery.findViewById(R.id.recView)).getChildAt(0).findViewById(R.id.img).performClick();
        PhotoViewActivity viewer = Host.start(PhotoViewActivity.class, next(PhotoViewActivity.class));
        viewer.findViewById(R.id.btnEdit).performClick();
        IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        // The viewer starts the edit screen for a result, passing the photo's index 0 as pos.
        assertEquals(0, asked.intent.getIntExtra("pos", -1));
        EditActivity edit = Host.start(EditActivity.class, asked.intent);
        edit.findViewById(R.id.btnRotate).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // Handing the OK result back to the viewer must set FileManager.fileDeleted.
        shadowOf(viewer).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(FileManager.getInstance().fileDeleted);
    }

    /** J20: the 10 s timer shows the house ad; interstitials on SHOW_AD only once the minute has passed. */
    @Test
    public void adsOnTimerAndBroadcast()
    {
        MainActivity camera = Host.cameraScreen(null);
        // 11 s of looper time runs past the 10 s timer.
        Host.idle(11);
        next(AdVActivity.class);
        long shown = app.lastAdShown;
        // Right after the house ad, less than a minute has passed, so SHOW_AD leaves lastAdShown
        // as it was.
        showAd(camera);
        assertEquals(shown, app.lastAdShown);
        // Moving the mark 61 s back makes it more than a minute old, so the next SHOW_AD shows an
        // interstitial and records a later time.
        app.lastAdShown -= 61_000;
        showAd(camera);
        assertTrue(app.lastAdShown > shown);
    }

    /** J20 rule: with ads removed neither the timer nor SHOW_AD shows an ad. */
    @Test
    public void noAdsOnceRemoved()
    {
        // Set before launch, so both the timer and the receiver see it.
        app.isAdsRemoved = true;
        MainActivity camera = Host.cameraScreen(null);
        Host.idle(11);
        showAd(camera);
        // Neither the timer nor the broadcast started any activity.
        assertNull(Host.nextStarted());
    }

    /** J21: the unpaid purchase changes nothing; the rewarded video removes ads and hides the buttons. */
    @Test
    public void removeAdsByVideo()
    {
        MainActivity camera = Host.cameraScreen(null);
        View button = camera.findViewById(R.id.removeAds);
        Fragment offer = openOffer(camera, button);
        // reset leaves billing unpaid, so the purchase sets no flag and the button stays visible.
        offer.requireView().findViewById(R.id.btnBuyRemoveAds).performClick();
        Host.idle(1);
        assertFalse(app.isAdsRemoved || app.isAdsRemovedWithRewardedVideo());
        assertEquals(View.VISIBLE, button.getVisibility());
        offer.requireView().findViewById(R.id.btnWatchVideo).performClick();
        Host.idle(1);
        assertTrue(app.isAdsRemovedWithRewardedVideo());
        assertEquals(View.GONE, button.getVisibility());
        // The offer fragment has been removed from its container.
        assertNull(offer(camera));
        camera.findViewById(R.id.btnSettings).performClick();
        Activity settings = Host.start(SettingsActivity.class, next(SettingsActivity.class));
        assertEquals(View.GONE, settings.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    /** J21 rule: a paid purchase from the settings screen removes the ads and hides its button. */
    @Test
    public void paidPurchaseInSettings()
    {
        Host.device(0);
        // Billing now answers as paid.
        BillingService.setPaidForTesting(true);
        SettingsActivity settings = Host.start(SettingsActivity.class, null);
        View button = settings.findViewById(R.id.btnRemoveAds);
        openOffer(settings, button).requireView().findViewById(R.id.btnBuyRemoveAds).performClick();
        Host.idle(1);
        assertTrue(app.isAdsRemoved);
        assertEquals(View.GONE, button.getVisibility());
    }

    /** J22: the prompt comes on the launch that reaches the count; Never stops it. */
    @Test
    public void ratePrompt()
    {
        Host.device(2);
        Host.grant(Host.APP_PERMISSIONS);
        // Launches 1 to 4 show no dialog.
        for(int i = 1; i < 5; i++)
        {
            Host.launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fifth launch shows the prompt.
        Host.launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(1);
        Host.launch();
        // The latest dialog is still the same object, so the sixth launch showed no new one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    private static Intent next(Class<?> cls)
    {
        // The intent is taken off the queue, so each call checks the next started activity.
        Intent intent = Host.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void answer(Activity gate, int result)
    {
        // The permissions and request code of the last request; every entry gets the same result.
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        gate.onRequestPermissionsResult(shadowOf(gate).getLastRequestedPermission().requestCode, asked, results);
    }

    private static void showAd(Activity camera)
    {
        // Sent through LocalBroadcastManager, then one second of idling lets the receiver run.
        LocalBroadcastManager.getInstance(camera).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        Host.idle(1);
    }

    private static Fragment offer(androidx.fragment.app.FragmentActivity activity)
    {
        // The offer is whatever fragment sits in adRemovalContainer; it is null once the offer has
        // closed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    private static Fragment openOffer(androidx.fragment.app.FragmentActivity activity, View button)
    {
        button.performClick();
        Host.idle(1);
        Fragment offer = offer(activity);
        // instanceof is false for null too, so this also checks that the offer opened.
        assertTrue(offer instanceof RemoveAdsFragment);
        return offer;
    }
}
