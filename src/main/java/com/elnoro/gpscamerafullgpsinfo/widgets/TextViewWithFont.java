package com.elnoro.gpscamerafullgpsinfo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the camera screen's labels and buttons; they keep the default typeface.
 */
public class TextViewWithFont extends TextView
{
    public TextViewWithFont(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
