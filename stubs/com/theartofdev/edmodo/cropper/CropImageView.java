// Stand-in for Android-Image-Cropper's CropImageView (not served here), with the members the app
// calls. It loads the image off the main thread, shows it fitted in the view under a crop window
// that is moved by dragging inside it and resized by dragging a corner (keeping a fixed aspect
// ratio when one is set), and crops the bitmap under the window, masked to an oval for OVAL.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    public enum CropShape { RECTANGLE, OVAL }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private static final int MAX_SIDE = 2048;
    private static final int HANDLE_DP = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** The crop window in bitmap pixels. */
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private OnSetImageUriCompleteListener listener;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private boolean moving, resizing;
    private float lastX, lastY, anchorX, anchorY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.listener = listener;
    }

    public void setImageUriAsync(Uri uri) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try {
                decoded = decode(uri);
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            Bitmap result = decoded;
            Exception failure = error;
            main.post(() -> {
                if (result != null) {
                    bitmap = result;
                    resetWindow();
                }
                if (listener != null) listener.onSetImageUriComplete(this, uri, failure);
            });
        }).start();
    }

    /**
     * The EXIF orientation is not applied, so a rotated photo shows as stored, while the library
     * turns it upright.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) throw new IOException("Cannot decode " + uri);
            return decoded;
        }
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetWindow();
    }

    /** Sets the ratio and fixes it, as the library does. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        setFixedAspectRatio(true);
    }

    /** The largest window the ratio allows, centred; the whole image when the ratio is free. */
    private void resetWindow() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            if (w * aspectY > h * aspectX) w = h * aspectX / aspectY;
            else h = w * aspectY / aspectX;
        }
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        window.set(left, top, left + w, top + h);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = new Rect();
        window.round(r);
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (cropShape == CropShape.RECTANGLE) return cropped;
        Bitmap oval = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, p);
        return oval;
    }

    /** Fits the bitmap in the view, centred. */
    private void fit() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // The image always stays fitted at one scale here, while the library by default zooms in
        // as the crop window shrinks.
        fit();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF frame = new RectF();
        matrix.mapRect(frame, window);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropShape == CropShape.OVAL) shade.addOval(frame, Path.Direction.CW);
        else shade.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        // A rectangular border is drawn for either shape, with no corner marks or guidelines,
        // while the library outlines an oval for OVAL and shows guidelines while touched by
        // default.
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        fit();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0], y = p[1];
        float handle = HANDLE_DP * getResources().getDisplayMetrics().density / matrix.mapRadius(1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearLeft = Math.abs(x - window.left) < handle, nearRight = Math.abs(x - window.right) < handle;
                boolean nearTop = Math.abs(y - window.top) < handle, nearBottom = Math.abs(y - window.bottom) < handle;
                // Only a corner starts a resize here, while the library also resizes from the
                // edges of the window.
                resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                anchorX = nearLeft ? window.right : window.left;
                anchorY = nearTop ? window.bottom : window.top;
                moving = !resizing && window.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    float maxW = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
                    float maxH = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
                    float w = Math.min(Math.max(Math.abs(x - anchorX), handle), maxW);
                    float h = Math.min(Math.max(Math.abs(y - anchorY), handle), maxH);
                    if (fixedAspectRatio) {
                        h = w * aspectY / aspectX;
                        if (h > maxH) {
                            h = maxH;
                            w = h * aspectX / aspectY;
                        }
                    }
                    float left = x < anchorX ? anchorX - w : anchorX, top = y < anchorY ? anchorY - h : anchorY;
                    window.set(left, top, left + w, top + h);
                } else if (moving) {
                    window.offset(Math.max(-window.left, Math.min(x - lastX, bitmap.getWidth() - window.right)),
                            Math.max(-window.top, Math.min(y - lastY, bitmap.getHeight() - window.bottom)));
                }
                invalidate();
                break;
            default:
                moving = resizing = false;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
