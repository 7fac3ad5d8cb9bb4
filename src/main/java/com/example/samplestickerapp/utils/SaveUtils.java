package com.example.samplestickerapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.example.samplestickerapp.stickermaker.erase.erase.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves cut-outs as PNG (alpha kept) into the save folder, named with "_Cut_" so the cut-out
 * album lists them.
 */
public class SaveUtils {
    public static void prepare() {
        StorageUtils.init();
    }

    public static String createOutputPath(Context context) {
        if (StorageUtils.saveFolder == null) {
            StorageUtils.init();
        }
        return new File(StorageUtils.saveFolder, "mixmergephoto_Cut_" + System.currentTimeMillis() + ".png").getPath();
    }

    /**
     * Writes on a worker thread and answers on the main thread.
     */
    public static void saveBitmap(String path, Bitmap bitmap, SaveCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean saved;
            try (FileOutputStream out = new FileOutputStream(path)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                saved = false;
            }
            boolean done = saved;
            main.post(() -> {
                if (done) {
                    callback.onSaved();
                } else {
                    callback.onFailed();
                }
            });
        }).start();
    }
}
