package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One button of the tool rows (CollageToolsView, ImageDetailToolsView, FrameToolsView): an icon
 * (android:drawableTop) over a label (android:text).
 */
public class ItemToolView extends AppCompatTextView {

    public ItemToolView(Context context) {
        this(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
