/*
 * Callback for a crop-and-save step. Once the file is saved it opens the photo editor on it, and
 * on failure it shows an error toast; both paths hide the mixer's progress overlay on the UI
 * thread.
 */
package app.ui.background;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.prefs.CropCallback;

import com.darsh.multipleimageselect.models.Image;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.ui.mixer.MixerActivity;
import com.solvenor.catcamera.PhotoEditorActivity;

import java.io.File;
import java.util.ArrayList;

public class EditorLaunchCallback implements CropCallback {
    private final MixerActivity activity;
    private final File file;

    public EditorLaunchCallback(MixerActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onSaved() {
        ArrayList<Image> arrayList = new ArrayList<>();
        // The editor takes its input as a list under the "list_image" extra; here the list holds
        // just the saved file, wrapped as an Image with its name and absolute path.
        arrayList.add(new Image(1000, file.getName(), file.getAbsolutePath(), false));
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, PhotoEditorActivity.class);
            intent.putParcelableArrayListExtra("list_image", arrayList);
            activity.startActivity(intent);
            activity.flProgress.setVisibility(View.GONE);
        });
    }

    @Override
    public void onFailed() {
        activity.runOnUiThread(() -> {
            activity.flProgress.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
        });
    }
}
