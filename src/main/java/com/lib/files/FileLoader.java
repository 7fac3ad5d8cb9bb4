/*
 * Collects the regular files of one directory whose names end in jpg, jpeg, png or webp, in the
 * order listFiles gives.
 */
package com.lib.files;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the image files of one folder, not its subfolders.
 */
public class FileLoader {
    public FileLoader(Context context) {
    }

    public List<File> getFiles(String dirPath) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when the path is missing or is not a directory, which yields an
        // empty list.
        File[] all = new File(dirPath).listFiles();
        if (all != null) {
            for (File file : all) {
                // The whole lowercased name must match, so "A.JPG" and "b.jpeg" count but
                // "c.png.bak" does not.
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp)")) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
