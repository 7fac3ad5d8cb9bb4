package com.example.samplestickerapp.utils.cache;

import android.graphics.Bitmap;

/**
 * Hands the cut-out from EraserActivity to AdvanceEditActivity; it is too big for an Intent.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    private Bitmap bitmap;

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
