/*
 * Shows the app's saved photos and videos in a full-screen grid whose items are read from
 * FileManager by position, with 3 columns in portrait and 5 when the display is rotated 90 or 270
 * degrees. Tapping a cell opens PhotoViewActivity at that position, with a shared-element "photo"
 * transition on API 23 and up. On return, onActivityReenter reads the position the viewer ended on
 * and scrolls there, and the exit callback then maps that cell as the shared element. The first
 * fully visible position survives state saves, and onResume refreshes the grid when FileManager's
 * fileDeleted flag is set. Video cells show a duration read through one MediaMetadataRetriever
 * that the activity owns and releases in onDestroy.
 */
package com.elnoro.gpscamerafullgpsinfo;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnoro.gpscamerafullgpsinfo.utils.AppManager;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.elnoro.gpscamerafullgpsinfo.utils.GridSpacingItemDecoration;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity
{
    /**
     * Bundle key under which the grid's scroll position is saved and restored.
     */
    private static final String LAST_POS = "lastPos";
    private GalleryAdapter adapter;
    private GridLayoutManager manager;

    /**
     * -1 means no position is known yet; onResume then jumps near the end of the list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * Position the viewer returned to, set in onActivityReenter and used once by the exit
     * shared-element callback; -1 means there is nothing to map.
     */
    private int newSharedPos = -1;

    /**
     * Besides setting the column count, this sizes the square cells in RegularViewHolder as
     * screenWidth / spanCount.
     */
    private int spanCount = 3;
    private int screenWidth;
    /**
     * One retriever is reused for every video cell bind and is released in onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // This has to run before the adapter creates any holders, because holder sizing reads
        // screenWidth.
        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(v -> finish());

        // A missing key keeps -1, so onResume picks the starting scroll position instead.
        if(savedInstanceState != null)
            lastFirstVisiblePosition = savedInstanceState.getInt(LAST_POS, -1);

        // Reset before the rotation check so that only a 90 or 270 degree rotation gives 5
        // columns; cells are then screenWidth / 5 wide.
        spanCount = 3;
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            spanCount = 5;

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);

        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
        // Applies a restored position; the -1 case is handled in onResume.
        manager.scrollToPosition(lastFirstVisiblePosition);
        setExitSharedElementCallback(new SharedElementCallback()
        {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements)
            {
                // Only maps a view after a return from the viewer. Resetting to -1 keeps a later
                // exit transition from reusing a stale position.
                if(newSharedPos > -1)
                {
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });

        // The banner loads only when neither ad-removal flag in AppManager is set.
        if(!AppManager.getInstance().isAdsRemoved && !AppManager.getInstance().isAdsRemovedWithRewardedVideo())
        {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Sends the NVApplication.SHOW_AD local broadcast before the normal back handling finishes
        // the activity.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any exception from release is swallowed so that destruction still completes.
        try
        {
            retriever.release();
        }
        catch(Exception ignored) {}
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // PhotoViewActivity sets this flag after an OK result from the editor. Clearing it here
        // means the full refresh happens once per change.
        if(FileManager.getInstance().fileDeleted)
        {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        // On the first resume with no saved position, the grid scrolls so the newest items show;
        // for example, 20 files gives position 17. After that the field is no longer -1, so later
        // resumes keep the user's place.
        if(lastFirstVisiblePosition == -1)
        {
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data)
    {
        super.onActivityReenter(resultCode, data);

        // Falls back to lastFirstVisiblePosition when the extra is absent. Scrolling brings the
        // returned-to cell into the grid before the exit callback looks it up by position.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    public void initScreenWidth()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Width in pixels of the default display, measured when the activity is created.
        screenWidth = displaymetrics.widthPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Records the first completely visible item, which is -1 when no item is fully visible,
        // and keeps it in the field as well.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LAST_POS, lastFirstVisiblePosition);
    }

    /**
     * Holds no data of its own: the count and paths are read from FileManager on every call, so
     * notifyDataSetChanged after FileManager changes is enough to refresh.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public GalleryAdapter()
        {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.item_gallery, parent, false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            RegularViewHolder mHolder = ((RegularViewHolder) holder);

            String path = FileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(path, mHolder.img);
            // Paths ending in "jpg" or "png" are treated as images, and any other ending as a
            // video.
            if(!path.endsWith("jpg") && !path.endsWith("png"))
            {
                mHolder.iconVideo.setVisibility(View.VISIBLE);
                mHolder.txtLength.setVisibility(View.VISIBLE);
                // This stays visible when the metadata has no duration or a step below throws.
                mHolder.txtLength.setText("00:00");
                try
                {
                    Uri videoUri = Uri.parse(path);
                    retriever.setDataSource(NVApplication.getContext(), videoUri);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if(duration != null)
                    {
                        // The duration is in milliseconds. For example, "3725000" gives 3725 s, so
                        // hours = 1, minutes = (3725 - 3600) / 60 = 2 and seconds = 3725 - 3720 =
                        // 5, shown as "01:02:05". Under an hour, 95 s gives "01:35".
                        long dur = Long.parseLong(duration) / 1000;

                        long hours = dur / 3600;
                        long minutes, seconds;
                        if(hours == 0)
                        {
                            minutes = dur / 60;
                            seconds = dur - minutes * 60;
                        }
                        else
                        {
                            minutes = (dur - hours * 3600) / 60;
                            seconds = dur - (hours * 3600 + minutes * 60);
                        }

                        // Pads single digits with a leading zero, for example 5 to "05".
                        String mins = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                        String secs = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);

                        if(hours == 0)
                            mHolder.txtLength.setText(String.format("%s:%s", mins, secs));
                        else
                            mHolder.txtLength.setText(String.format(Locale.US, "0%d:%s:%s", hours, mins, secs));

                    }
                }
                catch(Exception ignored) {}
            }
            else
            {
                mHolder.iconVideo.setVisibility(View.GONE);
                mHolder.txtLength.setVisibility(View.GONE);
            }

            // The tag carries the position of the current bind into the click listener, because
            // recycled holders are rebound to other positions.
            mHolder.img.setTag(position);
            mHolder.img.setOnClickListener(v ->
            {
                Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                intent.putExtra("pos", (int) v.getTag());

                // On API 23 and up, the viewer is started for result (request 100) with the tapped
                // image named "photo", the same key the exit callback fills in. Older versions
                // start it plainly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, v, "photo");
                    startActivityForResult(intent, 100, options.toBundle());
                }
                else
                    startActivity(intent);
            });
        }

        @Override
        public int getItemCount()
        {
            return FileManager.getInstance().getFilesCount();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder
        {
            ImageView img, iconVideo;
            TextView txtLength;

            RegularViewHolder(View itemView)
            {
                super(itemView);

                img = itemView.findViewById(R.id.img);
                iconVideo = itemView.findViewById(R.id.iconVideo);
                txtLength = itemView.findViewById(R.id.txtLength);

                // Cells are square: for example, a 1080 px wide screen with 3 columns gives 360 px
                // per side. Item spacing is not subtracted.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }
}
