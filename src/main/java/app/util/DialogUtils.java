/*
 * Holds a fixed palette of color resource ids and a helper that closes a dialog.
 */
package app.util;

import android.app.Dialog;

import com.ralvavia.mixmergephoto.R;

public class DialogUtils {
    /**
     * Entries are resource ids, not ARGB colors, so they must be resolved through a Context before
     * use.
     */
    public static int[] colorIds = new int[]{
            R.color.colorWhite,
            R.color.colorBlack,
            R.color.red_800,
            R.color.yellow_a200,
            R.color.yellow_800,
            R.color.light_green_A400,
            R.color.blue_A400,
            R.color.deep_purple,
            R.color.pink_500,
            R.color.purple_900,
            R.color.purple_a400,
            R.color.cyan_a200,
            R.color.green_400,
            R.color.orange_900,
            R.color.indigo_a400,
            com.darsh.multipleimageselect.R.color.blue_gray_500
    };

    public static void dismissDialog(Dialog dialog) {
        // Null or already hidden dialogs are ignored, so calling this twice is harmless.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
