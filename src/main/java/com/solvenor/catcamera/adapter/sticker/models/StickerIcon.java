/*
 * One sticker entry with a name, a thumbnail reference, a full-size reference and a flag telling
 * whether those references point into the app's assets.
 */
package com.solvenor.catcamera.adapter.sticker.models;

public class StickerIcon {
    public String name;
    public String thumb;
    public String full;
    public boolean fromAssets;

    public StickerIcon() {
    }

    /**
     * The parameter isFromAssets fills the field fromAssets, which isFromAssets() returns.
     */
    public StickerIcon(String name, String thumb, String full, boolean isFromAssets) {
        this.name = name;
        this.thumb = thumb;
        this.full = full;
        this.fromAssets = isFromAssets;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
