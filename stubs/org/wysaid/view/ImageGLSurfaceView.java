// Stand-in for the native GL filter library's view (a renderer, not rebuilt here): it shows its
// image as an ImageView does, and its result is the image through CGENativeLibrary's stand-in.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.wysaid.nativePort.CGENativeLibrary;

public class ImageGLSurfaceView extends AppCompatImageView {
    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FILL, DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private Bitmap image;
    private String filterConfig = "";
    private float filterIntensity = 1f;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The surface is ready once the view is attached. */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        post(callback::surfaceCreated);
    }

    public void setDisplayMode(DisplayMode mode) {
        setScaleType(mode == DisplayMode.DISPLAY_SCALE_TO_FILL ? ScaleType.FIT_XY
                : mode == DisplayMode.DISPLAY_ASPECT_FILL ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        // The real view hands the image to its GL thread, so callers call this from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) super.setImageBitmap(bitmap);
        else post(() -> super.setImageBitmap(bitmap));
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(image == null ? null
                : CGENativeLibrary.filterImage_MultipleEffects(image, filterConfig, filterIntensity));
    }
}
