/*
 * Shows a title-less, non-cancelable dialog with the dialog_loading layout. showDialog must run
 * before dismissDialog, because dialog is created only in showDialog.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class LoadingDialog {

    public Dialog dialog;
    public Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.show();
    }
}
