// Stand-in for the collage views library's CollageView (a modified, unpublished copy): a layer of
// photo cards, each placed with its centre at a fraction of the view's size, moved by one finger
// and scaled and turned by two (collage.touch.CardTouchListener), whose own events (selected,
// tapped) are handed on as they come; a tap on no card reports onBlankTapped. Cards
// keep the order they were added in; the index of a card is its place in that order.
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import collage.touch.CardTouchListener;
import collage.touch.OnCardActionListener;

public class CollageView extends FrameLayout {
    private final List<CardView> cards = new ArrayList<>();
    private OnCardActionListener callback;
    private int selected = -1;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private float downX, downY;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnCardActionListener callback) {
        this.callback = callback;
    }

    public CardView addCard(Bitmap bitmap, float x, float y) {
        CardView card = new CardView(getContext());
        card.setBitmap(bitmap);
        card.setBorder(borderWidth, borderColor);
        card.centerX = x;
        card.centerY = y;
        CardTouchListener touch = new CardTouchListener();
        touch.setCard(card);
        touch.setOnCardActionListener(new OnCardActionListener() {
            @Override
            public void onCardTapped(CardView cardView) {
                if (callback != null) callback.onCardTapped(cardView);
            }

            @Override
            public void onCardSelected(CardView cardView) {
                if (callback != null) callback.onCardSelected(cardView);
            }

            @Override
            public void onBlankTapped() {
                if (callback != null) callback.onBlankTapped();
            }
        });
        card.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> touch.setViewSize(r - l, b - t));
        card.setOnTouchListener(touch);
        cards.add(card);
        addView(card, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return card;
    }

    /** Puts a new bitmap on card {@code index}, keeping its place and transformation. */
    public void setCardBitmap(int index, Bitmap bitmap) {
        cards.get(index).setBitmap(bitmap);
    }

    /** Puts a new bitmap on card {@code index}, centred at (x, y) again and untransformed. */
    public void replaceCard(int index, Bitmap bitmap, float x, float y) {
        CardView card = cards.get(index);
        card.setBitmap(bitmap);
        card.centerX = x;
        card.centerY = y;
        card.setTranslationX(0f);
        card.setTranslationY(0f);
        card.setScaleX(1f);
        card.setScaleY(1f);
        card.setRotation(0f);
        requestLayout();
    }

    public void setSelectedBitmap(Bitmap bitmap) {
        if (selected >= 0) setCardBitmap(selected, bitmap);
    }

    public void removeCard(CardView card) {
        if (cards.indexOf(card) == selected) clearSelection();
        else if (cards.indexOf(card) < selected) selected--;
        cards.remove(card);
        removeView(card);
    }

    public void rotateSelected() {
        if (selected < 0) return;
        CardView card = cards.get(selected);
        card.setRotation(CardTouchListener.normalizeAngle(card.getRotation() + 90f));
    }

    public void flipSelectedHorizontal() {
        flipSelected(-1f, 1f);
    }

    public void flipSelectedVertical() {
        flipSelected(1f, -1f);
    }

    private void flipSelected(float sx, float sy) {
        if (selected < 0) return;
        Bitmap bitmap = cards.get(selected).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);
        setCardBitmap(selected, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** Draws the selected card over the others and moves it to the end of the order. */
    public void bringSelectedToFront() {
        if (selected < 0) return;
        CardView card = cards.remove(selected);
        cards.add(card);
        card.bringToFront();
        selected = cards.size() - 1;
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    public void setCardSelected(CardView card) {
        setSelectedPosition(cards.indexOf(card));
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        selected = position;
        for (int i = 0; i < cards.size(); i++) cards.get(i).setSelected(i == position);
    }

    public int getCount() {
        return cards.size();
    }

    public void setCardBorderWidth(int width) {
        borderWidth = width;
        for (CardView card : cards) card.setBorder(borderWidth, borderColor);
    }

    public void setCardBorderColor(String color) {
        borderColor = Color.parseColor(color);
        for (CardView card : cards) card.setBorder(borderWidth, borderColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (CardView card : cards) {
            int w = card.getMeasuredWidth(), h = card.getMeasuredHeight();
            int cx = (int) (card.centerX * (right - left)), cy = (int) (card.centerY * (bottom - top));
            card.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTap(event) && callback != null) callback.onBlankTapped();
        return true;
    }

    private boolean isTap(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout() * 2
                && Math.abs(event.getRawX() - downX) <= slop && Math.abs(event.getRawY() - downY) <= slop;
    }
}
