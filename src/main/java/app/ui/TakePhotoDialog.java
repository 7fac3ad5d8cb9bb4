/*
 * Shows a full-width, transparent-backed dialog that offers camera or gallery and passes the
 * choice to a TakePhotoListener. Neither choice dismisses the dialog, so the listener is
 * responsible for closing it.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralvavia.mixmergephoto.R;

public class TakePhotoDialog extends Dialog {

    /**
     * Optional; with none set, both options do nothing.
     */
    public TakePhotoListener listener;

    public TakePhotoDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_takephoto);

        // Set dialog view size
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final TextView tvCamera = findViewById(R.id.tvCamera);
        final TextView tvGallery = findViewById(R.id.tvGallery);

        // Register event, listener
        tvCamera.setOnClickListener(v -> {
            // Each handler reads the listener at click time, so setListener can be called after
            // the dialog is shown.
            if (listener != null) listener.onCameraClick();
        });

        tvGallery.setOnClickListener(v -> {
            if (listener != null) listener.onGalleryClick();
        });
    }

    public void setListener(TakePhotoListener listener) {
        this.listener = listener;
    }

    public TakePhotoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public TakePhotoDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * One callback per option; the dialog adds no cancel callback beyond Dialog's own.
     */
    public interface TakePhotoListener {
        void onGalleryClick();

        void onCameraClick();
    }
}
