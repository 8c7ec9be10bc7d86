package com.elnoro.gpscamerafullgpsinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's own full-screen ad, shown before any network interstitial; it promotes removing the
 * ads and closes with its button.
 */
public class AdVActivity extends AppCompatActivity
{
    public static void showAd(Context context)
    {
        Intent intent = new Intent(context, AdVActivity.class);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        findViewById(R.id.btnCloseAd).setOnClickListener(v -> finish());
    }
}
