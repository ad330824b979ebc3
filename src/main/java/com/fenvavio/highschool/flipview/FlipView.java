package com.fenvavio.highschool.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view whose pages flip; the over flippers draw their effects on it.
 */
public class FlipView extends View
{
    public FlipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
