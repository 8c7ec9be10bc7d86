package com.elnoro.gpscamerafullgpsinfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the camera and location permissions and opens the camera screen once all are granted.
 * While any is refused it stays, says why they are needed and offers to ask again.
 */
public class PermissionsActivity extends AppCompatActivity
{
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnGrant).setOnClickListener(v -> requestPermissions());

        if(savedInstanceState == null && !allGranted())
            requestPermissions();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        openCameraIfGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openCameraIfGranted();
    }

    private void requestPermissions()
    {
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
    }

    private boolean allGranted()
    {
        for(String permission : PERMISSIONS)
        {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Both the result and the following resume land here; the isFinishing check opens the camera
     * screen once.
     */
    private void openCameraIfGranted()
    {
        if(isFinishing() || !allGranted())
            return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
