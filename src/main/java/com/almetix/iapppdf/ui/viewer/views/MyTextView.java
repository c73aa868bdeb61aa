/*
 * A single-line TextView whose text scrolls as a marquee without end; it reports itself as always
 * focused so the marquee keeps running without real focus.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView
{
    public MyTextView(Context context)
    {
        super(context);
        configureMarquee();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        configureMarquee();
    }

    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configureMarquee();
    }


    @Override
    public boolean isFocused()
    {
        return true;
    }

    private void configureMarquee()
    {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
        setSingleLine();
    }

}
