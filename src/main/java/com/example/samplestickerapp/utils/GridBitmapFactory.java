/*
 * Renders a white ARGB_8888 bitmap with light grey squares of side cell on alternating positions,
 * for tiling behind transparent images.
 */
package com.example.samplestickerapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the grey and white checkerboard that shows through the transparent parts of a cut-out.
 */
public class GridBitmapFactory {
    public static Bitmap create(int width, int height, int cell) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        for (int y = 0; y < height; y += cell) {
            // Odd rows start one cell in. With cell 12, row y=0 paints from x=0, and row y=12
            // starts at (12/12)%2*12 = 12, giving grey squares top-left and bottom-right.
            for (int x = (y / cell) % 2 * cell; x < width; x += 2 * cell) {
                canvas.drawRect(x, y, x + cell, y + cell, paint);
            }
        }
        return bitmap;
    }
}
