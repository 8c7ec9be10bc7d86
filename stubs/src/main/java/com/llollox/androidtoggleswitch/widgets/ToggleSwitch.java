// Stand-in for AndroidToggleSwitch's ToggleSwitch (the library is not served here): a row of
// labelled options, one of them checked. Labels come from android:entries (a string array).
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleSwitch extends LinearLayout
{
    public interface OnChangeListener
    {
        void onToggleSwitchChanged(int position);
    }

    private static final int CHECKED_COLOR = 0xFF3F7FBF;

    private OnChangeListener listener;

    public ToggleSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int entries = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entries == 0) return;
        String[] labels = getResources().getStringArray(entries);
        for (int i = 0; i < labels.length; i++)
        {
            TextView option = new TextView(context);
            option.setText(labels[i]);
            option.setGravity(Gravity.CENTER);
            final int position = i;
            option.setOnClickListener(v ->
            {
                setCheckedPosition(position);
                if (listener != null) listener.onToggleSwitchChanged(position);
            });
            addView(option, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Checks the option without telling the listener. */
    public void setCheckedPosition(int position)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? CHECKED_COLOR : Color.TRANSPARENT);
        }
    }

    public void setOnChangeListener(OnChangeListener listener)
    {
        this.listener = listener;
    }
}
