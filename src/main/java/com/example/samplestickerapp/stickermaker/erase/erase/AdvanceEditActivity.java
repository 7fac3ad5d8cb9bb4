/*
 * Shows a bitmap taken from BitmapCache over a grid background, and lets a seek bar apply an
 * outline effect to it. When the bar is released at a nonzero value, a copy of the original is
 * processed on a worker thread. That thread blurs the copy's alpha into shrunk and expanded masks,
 * fills the expanded mask with EraserActivity.sourceBitmap and keeps only the part inside the
 * shrunk mask. The result becomes the static currentBitmap once the progress dialog closes. Done
 * saves currentBitmap through SaveUtils, and a value of 0 restores the original.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.samplestickerapp.R;
import com.example.samplestickerapp.stickermaker.erase.erase.tutorial.TutorialActivity;
import com.example.samplestickerapp.utils.GridBitmapFactory;
import com.example.samplestickerapp.utils.SaveCallback;
import com.example.samplestickerapp.utils.SaveUtils;
import com.example.samplestickerapp.utils.ScreenUtils;
import com.example.samplestickerapp.utils.cache.BitmapCache;

public class AdvanceEditActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String PREFS_NAME = "MyPrefs";
    /**
     * Static, so it outlives the activity. The dismiss listener and the seek bar write it, and the
     * done button saves it.
     */
    public static Bitmap currentBitmap = null;
    public boolean advanceEditEnabled = true;
    public Bitmap originalBitmap;
    public ImageView imageView;
    public ImageView backgroundView;
    public SeekBar seekBar;
    public SharedPreferences prefs;

    /**
     * Returns null on any Exception or OutOfMemoryError, which the caller turns into an error
     * toast.
     */
    private Bitmap composeMaskedBitmap(Bitmap bitmap, int outlineWidth) {
    try {
        // Create an empty bitmap for the outer outline layer
        Bitmap outerLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // Scale the eraser's source image to the size of the input
        Bitmap scaledSource = Bitmap.createScaledBitmap(EraserActivity.sourceBitmap, bitmap.getWidth(), bitmap.getHeight(), false);

        // Create the inner (shrunk) and outer (expanded) outline masks
        Bitmap[] outlineMasks = createOutlineMasks(bitmap, outlineWidth);

        Canvas canvas = new Canvas();
        canvas.setBitmap(outerLayer);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Fill the outer outline mask with the source image
        canvas.drawBitmap(outlineMasks[1], 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledSource, 0.0f, 0.0f, paint);

        // Create another bitmap for the final result
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // Draw the inner outline mask on the result bitmap
        Canvas resultCanvas = new Canvas();
        resultCanvas.setBitmap(result);
        // The paint is reused, so SRC_IN must be cleared here. Otherwise the mask would be drawn
        // into an empty bitmap and nothing would remain.
        paint.setXfermode(null);
        resultCanvas.drawBitmap(outlineMasks[0], 0.0f, 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Keep only the part of the outer layer that lies inside the inner mask
        resultCanvas.drawBitmap(outerLayer, 0.0f, 0.0f, paint);

        // Free up memory
        outlineMasks[0].recycle();
        outlineMasks[1].recycle();

        // Return the final result
        return result;
    } catch (Exception | OutOfMemoryError e) {
        e.printStackTrace();
        return null;
    }
}



    /**
     * Scales the image down by i on each side and centres it in a transparent bitmap of the same
     * size. For example, 100x100 with i=10 draws an 80x80 copy at (10,10). 2*i must be below the
     * width and height, or the scaling call gets a non-positive size and throws.
     */
    public Bitmap shrinkBitmap(Bitmap bitmap, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - (i * 2), bitmap.getHeight() - (i * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        float f = (float) i;
        canvas.drawBitmap(createScaledBitmap, f, f, null);
        return createBitmap;
    }

    /**
     * Scales the image up by 2*i and draws it at (-i,-i), so the overflow is cropped. For example,
     * 100x100 with i=10 draws a 120x120 copy at (-10,-10).
     */
    public Bitmap expandBitmap(Bitmap bitmap, int i) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + (i * 2), bitmap.getHeight() + (i * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        float f = (float) (-i);
        canvas.drawBitmap(createScaledBitmap, f, f, null);
        return createBitmap;
    }

    /**
     * A null or recycled bitmap is ignored. Otherwise a non-cancelable dialog blocks input while
     * the worker thread builds the effect.
     */
    public void applyEffectInBackground(Bitmap bitmap, int outlineWidth) throws OutOfMemoryError {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final ProgressDialog show = ProgressDialog.show(this, "", getString(R.string.processing_image), true);
        show.setCancelable(false);
        try {
            // A one-element array lets the lambda hand back its result, since captured locals must
            // be effectively final.
            final Bitmap[] resultHolder = new Bitmap[1];
            // The worker gets its own copy, so originalBitmap stays intact and every slider change
            // starts from it.
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            new Thread(() -> {
                resultHolder[0] = composeMaskedBitmap(copy, outlineWidth);
                // Dismissing fires the listener set below, and that listener publishes the result
                // to the view.
                show.dismiss();
            }).start();
            show.setOnDismissListener(dialogInterface -> {
                // Null means composeMaskedBitmap failed.
                if (resultHolder[0] != null) {
                    imageView.setImageBitmap(currentBitmap = resultHolder[0]);
                } else {
                    Toast.makeText(AdvanceEditActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (OutOfMemoryError e) {
            // Reached when the copy runs out of memory. The activity then ends with RESULT_OK and
            // an empty image_path.
            e.printStackTrace();
            show.dismiss();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("image_path", "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows a dialog that a worker thread dismisses at once. The attached listener does nothing.
     */
    public void showProcessingDialog() {
        final ProgressDialog show = ProgressDialog.show(this, "", getString(R.string.processing_image), true);
        show.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                show.dismiss();
            }
        }).start();
        show.setOnDismissListener(new DismissListener());
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back || id == R.id.txt_back) {
            finish();
        } else if (id == R.id.btn_done || id == R.id.txt_done) {
            // The output path is made first. The save is then posted to the main looper, and the
            // callback receives the same path.
            String path = SaveUtils.createOutputPath(this);
            new Handler().post(() -> SaveUtils.saveBitmap(path, currentBitmap, new SaveCallback(this, path)));
        } else if (id == R.id.btn_tut) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advance_edit);
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        advanceEditEnabled = prefs.getBoolean("advanceedit", true);
        advanceEditEnabled = false;
        imageView = findViewById(R.id.main_img);
        backgroundView = findViewById(R.id.tbg_img);
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // If building the grid runs out of memory, the background stays empty but the editor still
        // opens.
        try {
            Bitmap gridBitmap = GridBitmapFactory.create(width, height, 12);
            backgroundView.setImageBitmap(gridBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        originalBitmap = BitmapCache.getInstance().getBitmap();
        // Saving before any slider change therefore writes the untouched original.
        currentBitmap = originalBitmap;
        imageView.setImageBitmap(originalBitmap);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        SaveUtils.prepare();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the bitmap, then DST_OUT erases a rectangle inset by 2*i on each side, leaving a
     * border 2*i wide. For example, 100x100 with i=5 clears the area from (10,10) to (90,90).
     */
    public Bitmap clearCenter(Bitmap bitmap, int i) {
        int i2 = i * 2;
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        float f = (float) i2;
        canvas.drawRect(f, f, (float) (bitmap.getWidth() - i2), (float) (bitmap.getHeight() - i2), paint);
        paint.setXfermode(null);
        return createBitmap;
    }

    /**
     * Blurs the alpha channel with radius outlineWidth and returns {shrunk, expanded}.
     * BlurMaskFilter needs a radius above zero, which is why a seek bar value of 0 never reaches
     * here.
     */
    public Bitmap[] createOutlineMasks(Bitmap bitmap, int outlineWidth) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // Only alpha is kept, so the masks follow the image's shape and not its colours.
        Bitmap extractAlpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter((float) outlineWidth, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(extractAlpha, 0.0f, 0.0f, paint);
        // Element 0 is the shrunk mask and element 1 the expanded one, and composeMaskedBitmap
        // reads them in that order.
        return new Bitmap[]{shrinkBitmap(createBitmap, outlineWidth), expandBitmap(createBitmap, outlineWidth)};
    }
    /**
     * Does nothing on dismissal.
     */
    public class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}


    /**
     * Only the release of the bar triggers work, so dragging does not start a thread for every
     * step.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            double progress = (double) seekBar.getProgress();
            // A value of 0 skips processing and shows the original again.
            if (progress == 0.0d) {
                imageView.setImageBitmap(originalBitmap);
                currentBitmap = originalBitmap;
                return;
            }
            // The effect always starts from originalBitmap, so successive slider values replace
            // each other instead of stacking.
            applyEffectInBackground(originalBitmap, (int) progress);
        }

    }
}
