package app.util;

import android.content.Context;
import android.os.Environment;

import app.prefs.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Files of the mixer and the blend screens: saved results go to Pictures/mixmergephoto, where the
 * albums read them; camera captures go to the app's external Pictures folder, which the
 * FileProvider covers; downloaded store backgrounds live in one folder, read and written by name.
 */
public class FileHelper {

    public static File createOutputFile(Context ctx) {
        return new File(FileUtils.newImagePath());
    }

    public static File createImageFile(Context ctx) throws IOException {
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) throw new IOException("no picture folder");
        return File.createTempFile("camera_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /**
     * Returns null when the folder cannot be created.
     */
    public static File getBackgroundDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "background");
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    public static File getBackgroundFolder(Context ctx) {
        return getBackgroundDir(ctx);
    }

    public static File getDownloadDir(Context ctx) {
        return getBackgroundDir(ctx);
    }
}
