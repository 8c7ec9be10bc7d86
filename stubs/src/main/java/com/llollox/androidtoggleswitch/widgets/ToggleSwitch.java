// Stand-in for AndroidToggleSwitch's ToggleSwitch (the library is not served here): a row of
// labelled options, one of them checked: white on blue, the others dark on light grey. Labels come from
// android:entries (a string array).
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

    /**
     * Colours are fixed in this stub, whereas the library's ToggleSwitch takes checked and
     * unchecked colours from its own layout attributes.
     */
    private static final int CHECKED_COLOR = 0xFF3F7FBF;
    private static final int UNCHECKED_COLOR = 0xFFE0E0E0;
    private static final int UNCHECKED_TEXT_COLOR = 0xFF212121;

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
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            option.setPadding(2 * padding, padding, 2 * padding, padding);
            show(option, false);
            final int position = i;
            option.setOnClickListener(v ->
            {
                setCheckedPosition(position);
                if (listener != null) listener.onToggleSwitchChanged(position);
            });
            addView(option, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Checks the option without telling the listener. */
    public void setCheckedPosition(int position)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            show((TextView) getChildAt(i), i == position);
        }
    }

    private static void show(TextView option, boolean checked)
    {
        option.setSelected(checked);
        option.setBackgroundColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
        option.setTextColor(checked ? Color.WHITE : UNCHECKED_TEXT_COLOR);
    }

    public void setOnChangeListener(OnChangeListener listener)
    {
        this.listener = listener;
    }
}
