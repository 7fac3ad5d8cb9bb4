/*
 * Named group of stickers with an icon drawable and the StickerIcon entries it holds; the drawable
 * is transient, so Gson skips it and it has to be set after loading.
 */
package com.solvenor.catcamera.adapter.sticker.models;

import android.graphics.drawable.Drawable;

import java.util.List;

public class StickerCategory {
    public String name;
    public transient Drawable drawable;
    /**
     * The constructor and setList store the given list itself, so later changes to it show up
     * here.
     */
    public List<StickerIcon> list;

    public StickerCategory() {
    }

    public StickerCategory(String name, Drawable drawable, List<StickerIcon> list) {
        this.name = name;
        this.drawable = drawable;
        this.list = list;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public List<StickerIcon> getList() {
        return list;
    }

    public void setList(List<StickerIcon> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
