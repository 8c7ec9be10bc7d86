/*
 * Drives a launch from the launcher to the camera screen under Robolectric with native graphics.
 * It sets up a device and a fixed place, builds the permissions activity from the first started
 * intent, grants and answers what that activity requested, then builds MainActivity from the next
 * started intent. After letting the main looper run, it draws the window's decor view into a
 * bitmap and saves it as a PNG.
 */
package com.elnoro.gpscamerafullgpsinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from the manifest's launcher as a user would, grants what it asks for
 * and writes a picture of the camera screen to target/camera-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Host.device(2);
        Host.setLocation(Host.place(38.959390, -95.265483));
        Host.launch();
        Intent asked = Host.nextStarted();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
        String[] requested = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        Host.grant(requested);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every request is
        // answered as granted.
        int[] results = new int[requested.length];
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                requested, results);
        Activity camera = Robolectric.buildActivity(MainActivity.class, Host.nextStarted()).setup().get();
        Host.idle(3);
        View screen = camera.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates the output folder before the stream opens, since FileOutputStream does not
        // create missing directories.
        new File("target").mkdirs();
        try(FileOutputStream out = new FileOutputStream("target/camera-screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Camera screen: target/camera-screen.png");
    }
}
