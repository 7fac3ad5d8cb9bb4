package app.mix.base.ui.blend;

import android.content.Intent;
import android.widget.Toast;

import app.prefs.CropCallback;

import com.darsh.multipleimageselect.models.Image;
import com.ralvavia.mixmergephoto.R;
import com.ralvavia.mixmergephoto.ui.blend.BlendActivity;
import com.solvenor.catcamera.PhotoEditorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * After the blend is saved, opens the photo editor with the file (as the mixer's
 * EditorLaunchCallback does), or shows an error toast. Called from a worker thread.
 */
public class SaveListener implements CropCallback {
    private final BlendActivity activity;
    private final File file;

    public SaveListener(BlendActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onSaved() {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1000, file.getName(), file.getAbsolutePath(), false));
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, PhotoEditorActivity.class);
            intent.putParcelableArrayListExtra("list_image", images);
            activity.startActivity(intent);
        });
    }

    @Override
    public void onFailed() {
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show());
    }
}
