package com.example.samplestickerapp.stickermaker.erase.erase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.samplestickerapp.stickermaker.erase.R;
import com.example.samplestickerapp.stickermaker.erase.erase.albums.PreviewCutOutActivity;
import com.example.samplestickerapp.utils.GridBitmapFactory;
import com.example.samplestickerapp.utils.ScreenUtils;
import com.example.samplestickerapp.utils.cache.BitmapCache;

/**
 * Erases a photo's background by touch: every touched pixel of a copy of the photo becomes
 * transparent, shown over a checkerboard. Done hands the cut-out to AdvanceEditActivity; its saved
 * path goes back to the caller as "image_path", or, when nobody waits for a result, the new
 * cut-out opens in its album.
 */
public class EraserActivity extends BaseActivity {
    public static final int REQUEST_ADVANCE_EDIT = 1;
    public static final int MAX_SIZE = 1024;
    /** The photo as opened, before any erasing; AdvanceEditActivity refills the edge from it. */
    public static Bitmap sourceBitmap;
    public Bitmap cutBitmap;
    public ImageView imageView;
    public int radius;
    private float lastX, lastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        sourceBitmap = getIntent().getData() == null ? null : decode(getIntent().getData().getPath());
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cutBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        radius = Math.max(4, Math.max(cutBitmap.getWidth(), cutBitmap.getHeight()) / 30);
        ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(
                GridBitmapFactory.create(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), 12));
        imageView = findViewById(R.id.main_img);
        imageView.setImageBitmap(cutBitmap);
        imageView.setOnTouchListener(this::onImageTouch);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            BitmapCache.getInstance().setBitmap(cutBitmap);
            startActivityForResult(new Intent(this, AdvanceEditActivity.class), REQUEST_ADVANCE_EDIT);
        });
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onImageTouch(View view, MotionEvent event) {
        // Maps the touch from view to bitmap coordinates.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Fills the gap since the last point, so a fast stroke leaves no holes.
            int steps = (int) (Math.hypot(point[0] - lastX, point[1] - lastY) / radius * 2);
            for (int i = 1; i < steps; i++) {
                eraseAt(lastX + (point[0] - lastX) * i / steps, lastY + (point[1] - lastY) * i / steps);
            }
        }
        eraseAt(point[0], point[1]);
        lastX = point[0];
        lastY = point[1];
        imageView.invalidate();
        return true;
    }

    /**
     * Makes a disc of the cut-out transparent.
     */
    public void eraseAt(float x, float y) {
        int left = Math.max(0, (int) x - radius), top = Math.max(0, (int) y - radius);
        int right = Math.min(cutBitmap.getWidth(), (int) x + radius + 1), bottom = Math.min(cutBitmap.getHeight(), (int) y + radius + 1);
        if (left >= right || top >= bottom) {
            return;
        }
        int width = right - left, height = bottom - top;
        int[] pixels = new int[width * height];
        cutBitmap.getPixels(pixels, 0, width, left, top, width, height);
        for (int i = 0; i < pixels.length; i++) {
            float dx = left + i % width - x, dy = top + i / width - y;
            if (dx * dx + dy * dy <= radius * radius) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        cutBitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ADVANCE_EDIT || resultCode != RESULT_OK) {
            return;
        }
        String path = data == null ? null : data.getStringExtra("image_path");
        // AdvanceEditActivity answers an empty path after running out of memory: that is no cut-out.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", path));
        } else {
            startActivity(new Intent(this, PreviewCutOutActivity.class).putExtra("from_key", "from_camera"));
        }
        finish();
    }
}
