/*
 * Robolectric tests of settings, the coordinate format, the time stamp, the gallery, the photo
 * viewer and the screenshot name dialog, plus FileManager's listing rules. Screens are driven as
 * activity controllers: open clicks a view, pauses the caller and sets up the started activity.
 * settings wraps a change in a full settings round trip and then resumes the camera screen. media
 * writes one-byte files into the Pictures folder with modification times one minute apart, which
 * fixes their listing order. Persistence is checked by reloading through AppManager.load, and
 * restoreZone puts back the default time zone that timeStamp changes.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.media.MediaMetadataRetriever;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.elnoro.gpscamerafullgpsinfo.utils.*;
import com.elnoro.gpscamerafullgpsinfo.widgets.ScreenshotNameDialog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SettingsGalleryTest
{
    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Names passed to the screenshot dialog's callback, in the order they arrive.
     */
    private final List<String> names = new ArrayList<>();

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    /** J18 */
    @Test
    public void settingsSurvive()
    {
        var cam = camera();
        settings(cam, s ->
        {
            // Turns GMT time off and keep-screen on, and picks north option 1.
            s.findViewById(R.id.displayingGmtTimeSwitch).performClick();
            s.findViewById(R.id.keep_screen_on_layout).performClick();
            tap(s, R.id.north_toggle, 1);
        });
        // Reloads from storage, so the checks below read the saved values.
        AppManager.getInstance().load();
        Host.idle(1);
        assertEquals(View.GONE, cam.get().findViewById(R.id.txtGMTTime).getVisibility());
        // The keep-screen-on flag is set on the camera screen's window.
        assertNotEquals(0, cam.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings(cam, s ->
        {
            assertFalse(((Checkable) s.findViewById(R.id.displayingGmtTimeSwitch)).isChecked());
            assertTrue(((Checkable) s.findViewById(R.id.keep_screen_radio_btn)).isChecked());
            assertTrue(((ViewGroup) s.findViewById(R.id.north_toggle)).getChildAt(1).isSelected());
        });
    }

    /** J19 */
    @Test
    public void coordinateFormat()
    {
        var cam = camera();
        var set = open(cam, cam.get().findViewById(R.id.btnSettings), SettingsActivity.class);
        // The clickable row is the parent of the label.
        var chooser = open(set, (View) set.get().findViewById(R.id.btnSelectedCoordinates).getParent(), DisplayingCoordinatesActivity.class);
        RecyclerView list = chooser.get().findViewById(R.id.recView);
        // Row 5 is UTM, cordType 5, as the label shows after returning to settings.
        list.getChildAt(5).performClick();
        Host.idle(1);
        assertTrue(list.getChildAt(5).findViewById(R.id.imgDot).isSelected());
        assertFalse(list.getChildAt(0).findViewById(R.id.imgDot).isSelected());
        // Closing the chooser and resuming settings refreshes the label.
        chooser.pause().stop().destroy();
        set.resume();
        assertEquals("UTM", text(set.get(), R.id.btnSelectedCoordinates));
        AppManager.getInstance().load();
        assertEquals(5, AppManager.getInstance().cordType);
    }

    /** J12 */
    @Test
    public void timeStamp()
    {
        // A half-hour offset makes local and GMT times differ in both hours and minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        var cam = camera();
        assertStamp(cam.get(), "MM.dd.yyyy", "HH:mm:ss");
        settings(cam, s ->
        {
            // Option 1 of each toggle switches to day-first dates and 12-hour times.
            tap(s, R.id.date_toggle, 1);
            tap(s, R.id.time_toggle, 1);
        });
        assertStamp(cam.get(), "dd.MM.yyyy", "hh:mm a");
    }

    /** J15, with J20's gallery banner */
    @Test
    public void galleryGrid()
    {
        RecyclerView grid = gallery();
        // Cells for c.jpg, a.mp4 and b.jpg; the ad container holds one banner.
        assertEquals(3, grid.getChildCount());
        assertEquals(1, ((ViewGroup) ((Activity) grid.getContext()).findViewById(R.id.adView)).getChildCount());
        // Index 1 is a.mp4, second by modification time.
        var video = grid.getChildAt(1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.iconVideo).getVisibility());
        // A duration of 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", ((TextView) video.findViewById(R.id.txtLength)).getText().toString());
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        var viewer = Host.nextStarted();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The tapped cell's index is passed on as pos.
        assertEquals(2, viewer.getIntExtra("pos", -1));
    }

    /** J16: title, bars, share, delete, play a video, the title's dialog */
    @Test
    public void viewer()
    {
        gallery().getChildAt(0).findViewById(R.id.img).performClick();
        var viewer = Host.start(PhotoViewActivity.class, Host.nextStarted());
        assertEquals("1/3", text(viewer, R.id.txtTitle));
        View photo = ((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0), bar = viewer.findViewById(R.id.layBar);
        photo.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        viewer.findViewById(R.id.btnShare).performClick();
        // Sharing goes through a chooser; the inner send intent carries a content URI from the
        // app's provider.
        Intent send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://" + viewer.getPackageName() + ".provider/"));
        var first = new File(FileManager.getInstance().getPath(0));
        viewer.findViewById(R.id.btnDelete).performClick();
        // Deleting waits for confirmation, and the file still exists while the dialog is open.
        var confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.exists());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Drawn frames let the pager settle after the removal.
        frames(viewer);
        assertFalse(first.exists());
        assertEquals("1/2", text(viewer, R.id.txtTitle));
        ViewGroup pager = viewer.findViewById(R.id.viewPager);
        // Video pages are FrameLayouts, and their child 1 is tapped to play.
        for(int i = 0; i < pager.getChildCount(); i++)
            if(pager.getChildAt(i) instanceof FrameLayout)
                ((ViewGroup) pager.getChildAt(i)).getChildAt(1).performClick();
        assertEquals("video/*", Host.nextStarted().getType());
        viewer.findViewById(R.id.txtTitle).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J23 */
    @Test
    public void nameDialog()
    {
        var cam = camera().get();
        name(cam, "Home", R.id.okBtn);
        // An empty name is still reported through OK; Cancel reports nothing.
        name(cam, "", R.id.okBtn);
        name(cam, "No", R.id.cancelBtn);
        assertEquals(List.of("Home", ""), names);
    }

    /** FileManager order and bounds. */
    @Test
    public void fileListOrderAndBounds()
    {
        Host.device(2);
        var files = FileManager.getInstance();
        // With no photos yet the last photo URI is null.
        assertNull(files.getLastPhotoUri());
        // notes.txt is written but never listed.
        media("c.jpg", "a.mp4", "notes.txt", "b.png");
        files.initPhotosPaths();
        var listed = new ArrayList<String>();
        // Indexes -1 and getFilesCount() are out of range and give null.
        for(int i = -1; i <= files.getFilesCount(); i++)
            listed.add(files.getPath(i) == null ? null : new File(files.getPath(i)).getName());
        // c, a, b is the writing order and the order of modification times, not alphabetical
        // order.
        assertEquals(Arrays.asList(null, "c.jpg", "a.mp4", "b.png", null), listed);
        assertEquals("file://" + files.getPath(2), files.getLastPhotoUri());
    }

    private static ActivityController<MainActivity> camera(String... files)
    {
        Host.device(2);
        // Files are written before launch, so the first scan finds them.
        media(files);
        Host.grant(Host.APP_PERMISSIONS);
        return Host.launch();
    }

    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, View view, Class<T> cls)
    {
        view.performClick();
        // The caller is paused but not stopped; callers resume or tear it down.
        from.pause();
        return Robolectric.buildActivity(cls, Host.nextStarted()).setup();
    }

    private static void settings(ActivityController<MainActivity> cam, Consumer<SettingsActivity> user)
    {
        var set = open(cam, cam.get().findViewById(R.id.btnSettings), SettingsActivity.class);
        user.accept(set.get());
        // Back is pressed before settings is torn down; the camera screen is then resumed.
        set.get().findViewById(R.id.btnBack).performClick();
        set.pause().stop().destroy();
        cam.resume();
    }

    private static void tap(Activity a, int toggle, int option)
    {
        ((ViewGroup) a.findViewById(toggle)).getChildAt(option).performClick();
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertStamp(MainActivity cam, String date, String time)
    {
        long before = new Date().getTime();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The looper moves by 1 s; the text may carry the wall-clock second from before or after
        // that move, so both are accepted.
        long after = new Date().getTime();
        var shown = text(cam, R.id.txtTime) + "|" + text(cam, R.id.txtGMTTime) + "|" + text(cam, R.id.txtDate);
        assertTrue(shown, shown.equals(stamp(before, date, time)) || shown.equals(stamp(after, date, time)));
    }

    private static String stamp(long t, String date, String time)
    {
        // The GMT part, in UTC between the literals '|GMT ' and '|', so the three pieces join like
        // txtTime|txtGMTTime|txtDate.
        var gmt = new SimpleDateFormat("'|GMT '" + time + "'|'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Local time, GMT time, then weekday and date, all in upper case as they are displayed.
        return (new SimpleDateFormat("'LOCAL '" + time, Locale.US).format(t) + gmt.format(t)
                + new SimpleDateFormat("EEEE " + date, Locale.US).format(t)).toUpperCase(Locale.US);
    }

    private static void media(String... names)
    {
        for(int i = 0; i < names.length; i++)
        {
            var file = new File(Host.picturesFolder(), names[i]);
            file.getParentFile().mkdirs();
            try { Files.write(file.toPath(), new byte[]{1}); }
            catch(IOException e) { throw new UncheckedIOException(e); }
            // Set to (i+1) minutes after the epoch, so the first name given is the oldest.
            file.setLastModified((i + 1) * 60_000L);
        }
    }

    private static RecyclerView gallery()
    {
        var cam = camera("c.jpg", "a.mp4", "b.jpg");
        // The metadata is keyed by the file URI string.
        ShadowMediaMetadataRetriever.addMetadata("file://" + new File(Host.picturesFolder(), "a.mp4"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        return open(cam, cam.get().findViewById(R.id.imgGallery), GalleryActivity.class).get().findViewById(R.id.recView);
    }

    /** Robolectric draws no frames: draw some, so scrolls settle. */
    private static void frames(Activity a)
    {
        var screen = a.getWindow().getDecorView();
        // A canvas the size of the decor view to draw into.
        var canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for(int i = 0; i < 4; i++)
        {
            Host.idle(1);
            screen.draw(canvas);
        }
    }

    private void name(MainActivity cam, String typed, int button)
    {
        var dialog = new ScreenshotNameDialog();
        // names::add records each name the dialog reports.
        dialog.setCallback(names::add);
        dialog.show(cam.getSupportFragmentManager(), "name");
        Host.idle(1);
        var shown = dialog.getDialog();
        ((TextView) shown.findViewById(R.id.editText)).setText(typed);
        shown.findViewById(button).performClick();
        Host.idle(1);
        // Each button closes the dialog.
        assertFalse(shown.isShowing());
    }
}
