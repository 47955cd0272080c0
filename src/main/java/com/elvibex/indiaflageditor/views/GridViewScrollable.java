package com.elvibex.indiaflageditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The GridView that holds the flags in activity_edit_picture.
 */
public class GridViewScrollable extends GridView {

    public GridViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
