/*
 * Bitmap helpers for the editor: sampled decoding from resources or files, loading from a content
 * Uri, scaling, flipping and rotating, centred compositing, thumbnails, and saving to the media
 * store or a temp file. One shared instance is cached in a static field and holds the application
 * context, which the Uri, media store and screen-size calls use. The flip and rotate helpers
 * change the Matrix the caller passes in, so a reused matrix carries earlier transforms into later
 * calls.
 */
package app.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Set from getApplicationContext() rather than the passed context, so the static instance
     * keeps no Activity reachable.
     */
    public Context appContext;
    public static BitmapUtils instance;

    public BitmapUtils(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first call creates the instance; the contexts passed on later calls are ignored.
     */
    public static BitmapUtils getInstance(Context context) {
        if(instance == null)
            instance = new BitmapUtils(context);
        return instance;
    }

    public Uri insertBitmapToMediaStore(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap is stored under the title "tmpBitmap"; the returned string is a content Uri,
        // which is parsed below.
        String path = MediaStore.Images.Media.insertImage(
                appContext.getContentResolver(),
                bitmap,
                "tmpBitmap",
                null);
        // A refused insert (no permission, full storage) gives a null path and a null result.
        if (path == null) return null;
        return Uri.parse(path);
    }

    /**
     * Always writes "tempImage.png" in the external storage root, so each call overwrites the last
     * file and earlier Uris then point at the newest image.
     */
    public Uri saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory().toString(), "tempImage.png");
        OutputStream outputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.flush();
        outputStream.close();
        return Uri.fromFile(file);
    }

    /**
     * Needs options already filled by a bounds-only decode. Example: a 4000x3000 image with
     * 1000x1000 requested gives halves 2000x1500; at 1 both stay at least 1000, so it doubles to
     * 2; at 2, 1500/2 = 750 < 1000 stops the loop, so the result is 2 and decodes at 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public Bitmap createThumbnail(Bitmap bitmap) {
        return ThumbnailUtils.extractThumbnail(bitmap, EditorKeys.THUMB_SIZE, EditorKeys.THUMB_SIZE);
    }

    /**
     * Keeps the aspect ratio with scale = sqrt(area / (w*h)). Example: 2000x1500 with area
     * 1,200,000 gives sqrt(0.4) ≈ 0.632 and 1264x948, about 1,198,272 pixels. An area larger than
     * the image scales it up.
     */
    public Bitmap scaleToArea(Bitmap bitmap, int area) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scale = Math.sqrt(area * 1.0f / (width * height));
        return Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), false);
    }

    /**
     * Returns null for a null or recycled bitmap. Otherwise preScale is applied to the caller's
     * matrix, so passing the same matrix twice with vertical=true flips back to upright.
     */
    public Bitmap flip(Bitmap bitmap, boolean vertical, Matrix matrix) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        if (vertical) {
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * @return rotated Bitmap to 90 degree
     */
    public Bitmap rotate90(Bitmap bitmap, Matrix matrix) {
        if (bitmap == null)
            return null;
        // postRotate adds to the caller's matrix, so rotations accumulate: a matrix reused for a
        // second call yields 180 degrees.
        matrix.postRotate(90);
        Bitmap bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap
                        .getWidth(), bitmap.getHeight(), matrix,
                true);
        return bitmapRotate;
    }

    public Bitmap loadBitmapFromUri(Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), uri);
    }

    /**
     * Scales the top bitmap, keeping its ratio, to the bottom's width when the bottom is landscape
     * or square and to its height otherwise, then centres it. Example: bottom 1000x800, top
     * 500x500 gives top 1000x1000, x = 0, y = -100, so 100 pixels are clipped at top and bottom.
     */
    public Bitmap drawCenteredOn(Bitmap bottomBitmap, Bitmap topBitmap) {
        Bitmap result = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());
        Canvas canvas = new Canvas(result);

        float watermarkRatio = topBitmap.getWidth() * 1.0f / topBitmap.getHeight();
        float originalRatio = bottomBitmap.getWidth() * 1.0f / bottomBitmap.getHeight();
        if (originalRatio >= 1) {
            topBitmap = Bitmap.createScaledBitmap(topBitmap, bottomBitmap.getWidth(), (int) (bottomBitmap.getWidth() / watermarkRatio), false);
        } else {
            topBitmap = Bitmap.createScaledBitmap(topBitmap, (int) (bottomBitmap.getHeight() * watermarkRatio), bottomBitmap.getHeight(), false);
        }
        int x = (bottomBitmap.getWidth() - topBitmap.getWidth()) / 2;
        int y = (bottomBitmap.getHeight() - topBitmap.getHeight()) / 2;

        Matrix matrix = new Matrix();
        canvas.drawBitmap(bottomBitmap, matrix, null);
        canvas.drawBitmap(topBitmap, x, y, null);
        return result;
    }


    /**
     * Reads the size of the default display into a Point, in pixels.
     */
    public Point getScreenSize() {
        Point point = new Point();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public Bitmap decodeSampledResource(Resources res, int resourceId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth/outHeight without allocating pixels; inJustDecodeBounds
        // must go back to false, or the second decode returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resourceId, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    public Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass decode as decodeSampledResource, reading from a file path.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
