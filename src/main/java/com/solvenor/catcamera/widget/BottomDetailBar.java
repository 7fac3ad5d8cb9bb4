package com.solvenor.catcamera.widget;

import a.j.c.d_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.AppResources;

/**
 * Defines a custom component for bottom detail bar.
 */
public class BottomDetailBar extends ConstraintLayout {

    /**
     * Both defaults are color resource ids, not ARGB values. They are resolved with getColor
     * before use.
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
    public d_2 helper;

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
     * Views must be inflated and bound before updateViews and setClickListeners, because both
     * dereference them. When attrs is null (one-argument constructor), every attribute takes its
     * default: title is null, resource ids are 0 and the flags are true.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, AppResources.Layout2.bottom_detail_bar, this);
        bindViews(view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.BottomDetailBar);
        title = typedArray.getString(AppResources.Styleable.BottomDetailBar_title);
        leftSrc = typedArray.getResourceId(AppResources.Styleable.BottomDetailBar_srcLeft, 0);
        rightSrc = typedArray.getResourceId(AppResources.Styleable.BottomDetailBar_srcRight, 0);
        // Color attributes are kept as resource ids. A value of 0 means unset, and updateViews
        // replaces it with the defaults.
        titleColor = typedArray.getResourceId(AppResources.Styleable.BottomDetailBar_titleColor, 0);
        backgroundColor = typedArray.getResourceId(AppResources.Styleable.BottomDetailBar_backgroundColor, 0);
        leftVisible = typedArray.getBoolean(AppResources.Styleable.BottomDetailBar_lefVisibility, true);
        rightVisible = typedArray.getBoolean(AppResources.Styleable.BottomDetailBar_rightVisibility, true);
        actionVisible = typedArray.getBoolean(AppResources.Styleable.BottomDetailBar_actionVisiblity, true);
        // Recycle only after every attribute has been read. The TypedArray must not be used
        // afterwards.
        typedArray.recycle();

        helper = new d_2();
        updateViews();
        setClickListeners();
    }

    private void bindViews(View view) {
        leftImageView = view.findViewById(AppResources.Id.imgLeft);
        rightImageView = view.findViewById(AppResources.Id.imgRight);
        titleView = view.findViewById(AppResources.Id.tvTitle);
        rootView = view.findViewById(AppResources.Id.rootView);
    }

    private void updateViews() {
        // These visibilities are overwritten at the end of this method. leftVisible and
        // rightVisible decide the final state.
        leftImageView.setVisibility(leftSrc == 0 ? GONE : VISIBLE);
        rightImageView.setVisibility(rightSrc == 0 ? GONE : VISIBLE);
        titleColor = titleColor == 0 ? DEFAULT_TITLE_COLOR : titleColor;
        backgroundColor = backgroundColor == 0 ? DEFAULT_BACKGROUND_COLOR : backgroundColor;
        // backgroundColor holds a color resource id, so resolve it first
        rootView.setBackgroundColor(getContext().getResources().getColor(backgroundColor));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColor));
        leftImageView.setImageResource(leftSrc);
        rightImageView.setImageResource(rightSrc);
        leftImageView.setVisibility(leftVisible ? VISIBLE : GONE);
        rightImageView.setVisibility(rightVisible ? VISIBLE : GONE);
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        // INVISIBLE keeps both icons' space in the layout, unlike the GONE used in updateViews.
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

    public void notifyLeftClick() {
        // With no listener set, clicks are ignored.
        if (listener != null) listener.onLeftClick();
    }

    public void notifyRightClick() {
        if (listener != null) listener.onRightClick();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        // Throws Resources.NotFoundException if titleResId is not a string resource.
        this.title = getContext().getResources().getString(titleResId);
        titleView.setText(this.title);
    }
    public interface OnDetailBarClickListener {
        void onLeftClick();
        void onRightClick();
    }
}
