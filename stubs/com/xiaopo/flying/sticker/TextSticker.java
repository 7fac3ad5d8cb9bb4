// Stand-in for the sticker library's TextSticker as the app's modified copy has it (no registry
// serves it), written from the app's calls: a text layer laid out in lines, with alignment,
// typeface and style, text colour, paint flags (bold, underline, strike-through) and a box colour
// behind it; resizeText fits the layer to the text.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextSticker extends Sticker implements TextShape {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final int padding;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Typeface typeface;
    private int textStyle;
    private StaticLayout layout;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, metrics));
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        backgroundPaint.setColor(Color.TRANSPARENT);
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(Typeface.create(typeface, textStyle));
    }

    /** A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        textPaint.setTypeface(Typeface.create(typeface, textStyle));
    }

    @Override
    public int getTextStyle() {
        return textStyle;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    @Override
    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    /** Paint flags such as Paint.FAKE_BOLD_TEXT_FLAG, UNDERLINE_TEXT_FLAG, STRIKE_THRU_TEXT_FLAG. */
    public void setPaintFlags(int flags) {
        textPaint.setFlags(flags);
    }

    @Override
    public int getPaintFlags() {
        return textPaint.getFlags();
    }

    /** Lays the text out again and sizes the layer to it. */
    public void resizeText() {
        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(alignment).build();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    public Drawable getDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }
}
