package com.example.samplestickerapp.stickermaker.erase.erase.albums;

/**
 * One saved file in the albums.
 */
public class ImageItem {
    public String name;
    public String path;

    public ImageItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
