/*
 * Builds a full-width exit-app dialog whose No button just dismisses and whose Yes button reports
 * to a ConfirmListener and then dismisses. Yes calls the listener's onCancel rather than
 * onConfirm, so a caller's Yes handling goes in onCancel.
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

public class ExitAppDialog extends Dialog {

    /**
     * Null is allowed; Yes then only closes the dialog.
     */
    public ConfirmListener listener;

    public ExitAppDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_app);
        if (getWindow() != null) {
            // Fills the width, wraps the height and drops the default window background.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnYes).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public ExitAppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ExitAppDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


}
