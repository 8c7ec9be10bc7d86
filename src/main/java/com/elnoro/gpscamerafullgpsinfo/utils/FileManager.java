package com.elnoro.gpscamerafullgpsinfo.utils;

import android.os.Environment;

import com.elnoro.gpscamerafullgpsinfo.NVApplication;
import com.elnoro.gpscamerafullgpsinfo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's photos and videos in Pictures/<folder_name>/, oldest first, so the last entry is the
 * newest capture.
 */
public class FileManager
{
    private static FileManager instance;

    private final List<String> paths = new ArrayList<>();

    /**
     * Set when the list or a file in it changed; GalleryActivity refreshes once and clears it.
     */
    public boolean fileDeleted;

    public static synchronized FileManager getInstance()
    {
        if(instance == null)
            instance = new FileManager();
        return instance;
    }

    /**
     * Re-reads the folder: jpg and png photos and mp4 videos, by modification time, then name.
     */
    public void initPhotosPaths()
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".mp4"));
        paths.clear();
        if(files == null)
            return;

        Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName()));
        for(File file : files)
            paths.add(file.getAbsolutePath());
    }

    public int getFilesCount()
    {
        return paths.size();
    }

    /**
     * The absolute path at position, or null outside the list.
     */
    public String getPath(int position)
    {
        if(position < 0 || position >= paths.size())
            return null;
        return paths.get(position);
    }

    /**
     * The file address the image loader reads ("file://" + path), or null outside the list.
     */
    public String getUriForPosition(int position)
    {
        String path = getPath(position);
        return path == null ? null : "file://" + path;
    }

    /**
     * The newest file's address, or null when there is none.
     */
    public String getLastPhotoUri()
    {
        return getUriForPosition(paths.size() - 1);
    }

    public void addPhoto(File file)
    {
        paths.add(file.getAbsolutePath());
    }

    /**
     * Removes the entry only; the caller deletes the file.
     */
    public void deleteFile(int position)
    {
        paths.remove(position);
        fileDeleted = true;
    }
}
