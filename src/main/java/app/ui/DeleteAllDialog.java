/*
 * Shows a full-width, transparent-backed two-button dialog built from the delete-all layout and
 * forwards a Yes press to the caller's ConfirmListener. The click handler reads the listener only
 * when pressed, so it can be set through setListener or the public field before or after the
 * dialog is shown.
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

import com.ralvavia.mixmergephoto.R;

/**
 * No dismisses; Yes calls listener.onConfirm if a listener is set, then dismisses. (It called
 * onCancel, so Delete all cleared nothing.)
 */
public class DeleteAllDialog extends Dialog {

    /**
     * May stay null; Yes then only dismisses.
     */
    public ConfirmListener listener;

    public DeleteAllDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_all);

        // Set dialog view size
        if (getWindow() != null) {
            // Width fills the screen and height wraps the content; the transparent drawable
            // replaces the window's default background so only the layout itself draws.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnYes).setOnClickListener(v -> {
            // onConfirm runs before dismiss, so the listener still sees the dialog showing when it
            // is called.
            if (listener != null) listener.onConfirm();
            dismiss();
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public DeleteAllDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeleteAllDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


}
