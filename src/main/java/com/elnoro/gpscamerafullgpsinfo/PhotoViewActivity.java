/*
 * Full-screen pager over the same FileManager list the gallery shows, opened at the "pos" extra,
 * with an "n/total" title and top and bottom bars that toggle when a page is tapped. Images are
 * shown in a zoomable PhotoView; videos show a thumbnail with a play button that hands the file to
 * an external player through the app's FileProvider. Share and delete act on the current page.
 * Delete first pages away from the item and removes it only once scrolling settles, through the
 * needReload and deletePos fields read by the page-change listener. Leaving returns the current
 * position as "newPosition" for the gallery's return transition, and an OK result from the editor
 * marks FileManager as changed.
 */
package com.elnoro.gpscamerafullgpsinfo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity
{
    private View layBar;
    private View bottomBar;
    private TextView txtTitle;
    private ViewPager pager;
    private SamplePagerAdapter adapter;

    /**
     * Set by delete() when a removal is waiting for the pager to stop scrolling; deletePos holds
     * the index to remove.
     */
    private boolean needReload = false;
    private int deletePos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
        findViewById(R.id.btnDelete).setOnClickListener(v -> delete());
        // Opens EditActivity for the current page with request 100; its result is handled in
        // onActivityResult.
        findViewById(R.id.btnEdit).setOnClickListener(v ->
        {
            Intent intent = new Intent(PhotoViewActivity.this, EditActivity.class);
            intent.putExtra("pos", pager.getCurrentItem());
            startActivityForResult(intent, 100);
        });

        // A long press on the title shows a dialog whose title and message are decoded by
        // NVApplication.bbb.
        txtTitle.setOnLongClickListener(v ->
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoViewActivity.this);
            builder.setTitle(NVApplication.bbb("436f7079726967687473"));
            builder.setMessage(NVApplication.bbb("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250484f454e4958204170707322"));
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        });

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                updateTitleText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Deferred delete: it runs only after the animated move started in delete() has
                // come to rest. For example, with 5 items, deleting index 2 first moves to index
                // 3; once idle, item 2 is removed, the old item 3 becomes index 2 and the pager is
                // set to 2, so the same item stays on screen.
                if(state == ViewPager.SCROLL_STATE_IDLE && needReload)
                {
                    needReload = false;
                    deleteFile(deletePos);
                    pager.setCurrentItem(deletePos, false);
                    updateTitleText(pager.getCurrentItem());
                }
            }
        });

        adapter = new SamplePagerAdapter();
        pager.setAdapter(adapter);

        int pos = 0;
        // Defaults to the first item when the activity is started without extras.
        if(getIntent() != null && getIntent().getExtras() != null)
            pos = getIntent().getIntExtra("pos", 0);

        updateTitleText(pos);
        pager.setCurrentItem(pos);

        // The SHOW_AD broadcast is sent on opening as well as on back.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    private void updateTitleText(int position)
    {
        // For example, position 0 of 12 files shows "1/12".
        txtTitle.setText(String.format(Locale.US, "%d/%d", position + 1, FileManager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showBars();
    }

    class SamplePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            final String path = FileManager.getInstance().getUriForPosition(position);
            // Uses the same extension rule as the gallery: "jpg" or "png" is an image, anything
            // else a video.
            if(path.endsWith("jpg") || path.endsWith("png"))
            {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(path, photoView);

                photoView.setOnPhotoTapListener((view, x, y) -> toggleViewVisible());

                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }
            else
            {
                FrameLayout frameLayout = new FrameLayout(container.getContext());
                ImageView img = new ImageView(container.getContext());
                ImageView play = new ImageView(container.getContext());
                play.setImageResource(R.drawable.ic_play);

                frameLayout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(path, img);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                play.setLayoutParams(params);
                frameLayout.addView(play);

                // The tag holds the file system path from getPath rather than the display URI,
                // because FileProvider needs a File.
                play.setTag(FileManager.getInstance().getPath(position));
                play.setOnClickListener(v ->
                {
                    try
                    {
                        File videoFile = new File((String) v.getTag());

                        // The authority has to match a provider configured for this app. An
                        // exception here, for example when no app handles ACTION_VIEW or the file
                        // lies outside the provider's paths, ends in the toast below.
                        Uri uri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.elnoro.gpscamerafullgpsinfo.provider", videoFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setDataAndType(uri, "video/*");
                        // Lets the receiving player read the content URI without storage
                        // permission.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(PhotoViewActivity.this, "No app can play this video", Toast.LENGTH_SHORT).show();
                    }
                });

                frameLayout.setOnClickListener(v -> toggleViewVisible());

                container.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return frameLayout;
            }
        }

        private void toggleViewVisible()
        {
            if(layBar.getVisibility() == View.VISIBLE)
                hideBars();
            else
                showBars();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
         * needed because positions shift after a delete.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }

    private void share()
    {
        hideBars();
        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        // With no path nothing is shared, though the bars stay hidden.
        if(path == null)
            return;

        Uri uriToShare = FileProvider.getUriForFile(this, "com.elnoro.gpscamerafullgpsinfo.provider", new File(path));
        if(path.endsWith("jpg") || path.endsWith("png"))
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriToShare);
            startActivity(Intent.createChooser(sendIntent, "Share Image"));
        }
        else
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriToShare);
            startActivity(Intent.createChooser(sendIntent, "Share Video"));
        }
    }

    private void delete()
    {
        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        String type = "video";
        // A null path is still worded as "video"; the type only changes the dialog text.
        if(path != null && (path.endsWith("jpg") || path.endsWith("png")))
            type = "photo";

        new AlertDialog.Builder(this)
                .setTitle("Delete " + type)
                .setMessage("Are you sure you want to delete this " + type + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) ->
                {
                    int currentItem = pager.getCurrentItem();

                    // With one item left there is no page to move to, so it is deleted at once and
                    // the viewer closes.
                    if(FileManager.getInstance().getFilesCount() == 1)
                    {
                        deleteFile(currentItem);
                        finish();
                    }
                    else
                    {
                        needReload = true;
                        deletePos = currentItem;

                        // Moves to a neighbour, the previous item when on the last page and
                        // otherwise the next one. The actual removal happens in the page-change
                        // listener once scrolling is idle.
                        if(currentItem == FileManager.getInstance().getFilesCount() - 1)
                            pager.setCurrentItem(currentItem - 1);
                        else
                            pager.setCurrentItem(currentItem + 1);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void deleteFile(int position)
    {
        String path = FileManager.getInstance().getPath(position);
        File file = new File(path);
        // Order: the MediaStore row is removed first, then the file itself, then the FileManager
        // entry, and finally the pager is refreshed.
        deleteFromGallery(file);
        file.delete();
        FileManager.getInstance().deleteFile(position);
        adapter.notifyDataSetChanged();
        // Setting the adapter again rebuilds the pager, so callers set the page they want
        // afterwards.
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        Intent retIntent = new Intent();
        // GalleryActivity.onActivityReenter reads this extra to scroll and map the return
        // transition.
        retIntent.putExtra("newPosition", pager.getCurrentItem());
        setResult(RESULT_OK, retIntent);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit button starts an activity for result here, so an OK result comes from
        // EditActivity. It sets fileDeleted so the gallery refreshes on resume, and returns the
        // pager to the first page.
        if(resultCode == RESULT_OK)
        {
            FileManager.getInstance().fileDeleted = true;
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(0);
        }
    }

    private void showBars()
    {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // White background while the bars are shown, black while they are hidden.
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars()
    {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

    private void deleteFromGallery(File fdelete)
    {
        try
        {
            // Removes MediaStore rows whose DATA column equals the file's absolute path. Failures
            // are ignored so that the file deletion still goes ahead.
            getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{fdelete.getAbsolutePath()});
        }
        catch(Exception ignored) {}
    }
}
