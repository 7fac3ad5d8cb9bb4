/*
 * Shows a full-width, transparent-backed exit dialog with two text buttons and reports Yes through
 * its own ExitListener. No dismisses the dialog, but Yes leaves it showing, so the listener
 * decides whether to dismiss it or close the screen.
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

public class ExitDialog extends Dialog {

    /**
     * Read at click time; if it is null, Yes does nothing at all.
     */
    public ExitListener listener;

    public ExitDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView btnNoExit = findViewById(R.id.btnNoExit);
        TextView btnYesExit = findViewById(R.id.btnYesExit);

        btnNoExit.setOnClickListener(v -> dismiss());
        // There is no dismiss here, so closing the dialog after onExit is up to the listener.
        btnYesExit.setOnClickListener(v -> {
            if (listener != null) listener.onExit();
        });
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public ExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExitDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Single callback for Yes; unlike ConfirmListener it has no cancel method, because No is
     * handled inside the dialog.
     */
    public interface ExitListener {
        void onExit();
    }
}
