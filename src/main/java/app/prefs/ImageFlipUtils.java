/*
 * Makes mirrored copies of a bitmap. Each public method picks which axis gets a -1 scale, and the
 * shared helper draws the whole bitmap through that matrix with filtering.
 */
package app.prefs;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrored copies of a bitmap, as app.base.BitmapUtils#flip makes them.
 */
public class ImageFlipUtils {

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        return flip(bitmap, -1, 1);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        return flip(bitmap, 1, -1);
    }

    private static Bitmap flip(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        // Scaling by -1 about the origin puts the image in negative coordinates; createBitmap
        // shifts the transformed bounds back, so the copy keeps the source's width and height.
        matrix.preScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
