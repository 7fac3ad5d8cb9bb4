/*
 * Data holder for one filter entry. It is either a built-in filter made from a name and a config
 * string, or an entry read from JSON whose nameBitmap names a filter file, with a thumbnail and a
 * path describing it.
 */
package com.solvenor.catcamera.adapter.filters;

import android.graphics.Bitmap;

public class FilterItem {
    public String thumbnail;
    /**
     * Transient, so Gson neither writes nor reads it; the preview bitmap is attached after the
     * list is built or deserialized.
     */
    public transient Bitmap bitmap;
    public String name;
    public String nameBitmap;
    public String config;
    public String path;
    /**
     * EffectActivity sets this to true for entries loaded from stored JSON, not for built-in ones.
     */
    public boolean isPro;

    public FilterItem() {
    }

    public FilterItem(String name) {
        this.name = name;
    }

    public FilterItem(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameBitmap() {
        return nameBitmap;
    }

    public void setNameBitmap(String nameBitmap) {
        this.nameBitmap = nameBitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Joins name, nameBitmap and isPro with two spaces; a built-in entry named Sepia prints as
        // "Sepia  null  false".
        return name+"  "+ nameBitmap +"  "+isPro;
    }
}
