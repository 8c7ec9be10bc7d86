package com.elnoro.gpscamerafullgpsinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoro.gpscamerafullgpsinfo.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotates the photo at FileManager position "pos" a quarter turn clockwise per tap of Rotate; Save
 * writes it over the file and returns RESULT_OK. Leaving without saving returns RESULT_CANCELED.
 */
public class EditActivity extends AppCompatActivity
{
    private String path;
    private Bitmap bitmap;
    private ImageView imgEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        path = FileManager.getInstance().getPath(getIntent().getIntExtra("pos", 0));
        bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // Videos (and unreadable files) have no bitmap to edit.
        if(bitmap == null)
        {
            Toast.makeText(this, "Only photos can be edited", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        imgEdit = findViewById(R.id.imgEdit);
        imgEdit.setImageBitmap(bitmap);
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
        findViewById(R.id.btnRotate).setOnClickListener(v -> rotate());
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    private void rotate()
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imgEdit.setImageBitmap(bitmap);
    }

    private void save()
    {
        File file = new File(path);
        long lastModified = file.lastModified();
        try(FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(path.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch(IOException e)
        {
            Toast.makeText(this, "Failed to save the photo", Toast.LENGTH_LONG).show();
            return;
        }
        // Keeps the file's place in the oldest-first list, and drops the image loader's old copies
        // so the gallery and viewer show the edit.
        file.setLastModified(lastModified);
        String uri = "file://" + path;
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());

        setResult(RESULT_OK);
        finish();
    }
}
