/*
 * Inflates a bar holding a title and a left and right icon, styles it from XML attributes and
 * reports icon taps to one listener. Every constructor runs init, which binds the child views
 * before updateViews and setClickListeners use them, so that order must hold. Attribute values are
 * kept in public fields, but updateViews runs only from init; after construction, only setTitle
 * and setActionVisible change what is shown, and other field writes do not reach the views.
 */
package com.solvenor.catcamera.widget;

import androidx.constraintlayout.widget.ConstraintSet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.R;

/**
 * Defines a custom component for bottom detail bar.
 */
public class BottomDetailBar extends ConstraintLayout {

    /**
     * These are color resource ids, not color values; updateViews uses them when the matching
     * attribute is absent and resolves them through Resources.getColor.
     */
    public static final int DEFAULT_TITLE_COLOR = android.R.color.white;
    public static final int DEFAULT_BACKGROUND_COLOR = android.R.color.black;

    public String title;
    public int leftSrc;
    public int rightSrc;
    public int titleColor;
    public int backgroundColor;
    public int reservedValue;
    public boolean leftVisible;
    public boolean rightVisible;
    public boolean actionVisible;
    public ConstraintSet constraintSet;

    public ImageView leftImageView;
    public ImageView rightImageView;
    public TextView titleView;
    public ConstraintLayout rootView;
    public OnDetailBarClickListener listener;
    public LayoutParams leftLayoutParams, rightLayoutParams;

    public BottomDetailBar (Context context) {
        super(context);
        init(context, null);
    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * With null attrs, as from the one-argument constructor, obtainStyledAttributes yields
     * defaults: a null title, 0 for every id and true for all three flags, so the bar shows white
     * title text on black.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.bottom_detail_bar, this);
        bindViews(view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomDetailBar);
        title = typedArray.getString(R.styleable.BottomDetailBar_title);
        leftSrc = typedArray.getResourceId(R.styleable.BottomDetailBar_srcLeft, 0);
        rightSrc = typedArray.getResourceId(R.styleable.BottomDetailBar_srcRight, 0);
        // Colors are read as resource ids, so the attribute must reference a color resource; 0
        // marks it as not given.
        titleColor = typedArray.getResourceId(R.styleable.BottomDetailBar_titleColor, 0);
        backgroundColor = typedArray.getResourceId(R.styleable.BottomDetailBar_backgroundColor, 0);
        leftVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_lefVisibility, true);
        rightVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_rightVisibility, true);
        actionVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_actionVisiblity, true);
        // All values are copied out before the TypedArray is recycled, since it must not be read
        // afterwards.
        typedArray.recycle();

        constraintSet = new ConstraintSet();
        // The views were bound above, so updateViews can style them here.
        updateViews();
        setClickListeners();
    }

    private void bindViews(View view) {
        leftImageView = view.findViewById(R.id.imgLeft);
        rightImageView = view.findViewById(R.id.imgRight);
        titleView = view.findViewById(R.id.tvTitle);
        rootView = view.findViewById(R.id.rootView);
    }

    private void updateViews() {
        leftImageView.setVisibility(leftSrc == 0 ? GONE : VISIBLE);
        rightImageView.setVisibility(rightSrc == 0 ? GONE : VISIBLE);
        // 0 means the attribute was absent, because getResourceId was given 0 as its default; for
        // example, no titleColor attribute gives 0, which becomes android.R.color.white.
        titleColor = titleColor == 0 ? DEFAULT_TITLE_COLOR : titleColor;
        backgroundColor = backgroundColor == 0 ? DEFAULT_BACKGROUND_COLOR : backgroundColor;
        // backgroundColor holds a color resource id, so resolve it first
        rootView.setBackgroundColor(getContext().getResources().getColor(backgroundColor));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColor));
        leftImageView.setImageResource(leftSrc);
        rightImageView.setImageResource(rightSrc);
        // These run after the src checks above, so the visibility flags decide the final state of
        // each icon.
        leftImageView.setVisibility(leftVisible ? VISIBLE : GONE);
        rightImageView.setVisibility(rightVisible ? VISIBLE : GONE);
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        // INVISIBLE, unlike the GONE used in updateViews, keeps the icons' space in the layout
        // while hiding them.
        int visibility = actionVisible ? VISIBLE : INVISIBLE;
        leftImageView.setVisibility(visibility);
        rightImageView.setVisibility(visibility);
    }

    public void setOnBottomDetailBarClickListener(OnDetailBarClickListener listener) {
        this.listener = listener;
    }

    private void setClickListeners() {
        leftImageView.setOnClickListener((View v) ->
            notifyLeftClick()
        );

        rightImageView.setOnClickListener((View v) ->
            notifyRightClick());
    }

    /**
     * Icon taps arrive here, and with no listener set the tap is dropped; being public, it can
     * also fire the callback without a tap.
     */
    public void notifyLeftClick() {
        if (listener != null) listener.onLeftClick();
    }

    public void notifyRightClick() {
        if (listener != null) listener.onRightClick();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * getString throws Resources.NotFoundException for an id that is not a string resource; the
     * resolved text is also kept in title.
     */
    public void setTitle(int titleResId) {
        this.title = getContext().getResources().getString(titleResId);
        titleView.setText(this.title);
    }
    /**
     * Only one listener is held; setOnBottomDetailBarClickListener replaces any earlier one.
     */
    public interface OnDetailBarClickListener {
        void onLeftClick();
        void onRightClick();
    }
}
