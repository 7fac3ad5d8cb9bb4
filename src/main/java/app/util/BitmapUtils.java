/*
 * Scales bitmaps while keeping their aspect ratio, and decodes bitmaps from the app's assets.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Fits bm inside size: the side whose ratio is relatively larger is set to its target and the
     * other side is scaled to match. For example, 400x200 into 300x300 gives 2.0 ≥ 1.0, so the
     * result is 300x150. A null or recycled input returns null.
     */
    public static Bitmap scaleToFit(Bitmap bm, Point size) {
        if (bm == null || bm.isRecycled()) return null;
        float w = bm.getWidth();
        float h = bm.getHeight();
        int targetWidth = size.x;
        int targetHeight = size.y;
        if (w / h >= targetWidth / (float) targetHeight) {
            return Bitmap.createScaledBitmap(bm, targetWidth, (int) (targetWidth * h / w), false);
        } else {
            return Bitmap.createScaledBitmap(bm, (int) (targetHeight * w / h), targetHeight, false);
        }
    }

    /**
     * Makes the longer side equal to size and the shorter side proportional: 800x400 with size 200
     * gives 200x100. Square inputs take the else branch and come out size by size. Unlike
     * scaleToFit, there is no null check.
     */
    public static Bitmap scaleToSize(Bitmap bm, int size) {

        float w = bm.getWidth();
        float h = bm.getHeight();
        float targetWidth = size;
        float targetHeight = size;

        if (bm.getWidth() > bm.getHeight())
            bm = Bitmap.createScaledBitmap(bm, (int) targetWidth, (int) (h * targetWidth / w), false);
        else bm = Bitmap.createScaledBitmap(bm, (int) (w * targetHeight / h), (int) targetHeight, false);
        return bm;
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it; the finally
     * block closes the stream whenever it was opened.
     */
    public static Bitmap loadAsset(Context context, String link) {
        AssetManager mg = context.getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mg.open(link);
            bitmap = BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            // a missing asset yields null
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
        }
        return bitmap;
    }
}
