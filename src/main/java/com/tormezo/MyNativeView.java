package com.tormezo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The native ad slot of the share screen. Ads are not served in this build, so it is an empty
 * frame that shows nothing; the screen only switches its visibility.
 */
public class MyNativeView extends FrameLayout {
    public MyNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
