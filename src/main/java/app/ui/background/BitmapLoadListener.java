/*
 * Glide request listener for a background bitmap loaded into the mixer. On success it scales the
 * bitmap to the activity's screen size, wraps it in a sticker and adds it to the sticker view. On
 * either outcome it hides the activity's progress overlay, with every UI change posted through
 * runOnUiThread.
 */
package app.ui.background;

import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.view.View;

import app.util.BitmapUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;
import com.xiaopo.flying.sticker.BitmapSticker;
import com.ralvavia.mixmergephoto.ui.mixer.MixerActivity;

public class BitmapLoadListener implements RequestListener<Bitmap> {

    private final MixerActivity activity;

    public BitmapLoadListener(MixerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        activity.runOnUiThread(() -> activity.flProgress.setVisibility(View.GONE));
        // Returning false lets Glide go on to notify the target of the failure.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // If scaling runs out of memory, the overlay is hidden as on a failed load and false is
        // returned, since no sticker was added.
        try {
            Bitmap bg = BitmapUtils.scaleToFit(resource, activity.screenSize);
            BitmapSticker sticker = new BitmapSticker(bg, 127, 100);
            activity.runOnUiThread(() -> {
                activity.flProgress.setVisibility(View.GONE);
                activity.stickerView.addSticker(sticker);
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> activity.flProgress.setVisibility(View.GONE));
            return false;
        }
        // Returning true tells Glide the resource was handled here, so the target itself is not
        // given the bitmap.
        return true;
    }
}
