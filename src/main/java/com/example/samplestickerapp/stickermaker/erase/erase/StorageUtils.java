package com.example.samplestickerapp.stickermaker.erase.erase;

import android.os.Environment;

import java.io.File;

/**
 * The folder the app saves its creations and cut-outs into (Pictures/mixmergephoto).
 */
public class StorageUtils {
    public static File saveFolder;

    public static void init() {
        saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mixmergephoto");
        saveFolder.mkdirs();
    }
}
