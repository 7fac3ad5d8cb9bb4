// Stand-in for the collage views library's CardView (a modified, unpublished copy): one photo card
// of a CollageView, drawn inside its border; the selected card gets an outline.
package com.thuytrinh.android.collageviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

public class CardView extends AppCompatImageView {
    private final Paint outline = new Paint();
    private Bitmap bitmap;
    float centerX, centerY;

    public CardView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_XY);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4f);
        outline.setColor(Color.CYAN);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    void setBorder(int width, int color) {
        setPadding(width, width, width, width);
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(2f, 2f, getWidth() - 2f, getHeight() - 2f, outline);
        }
    }
}
