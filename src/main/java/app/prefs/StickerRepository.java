/*
 * Builds sticker data from files bundled in the app's assets: font names from the fonts folder,
 * and two fixed categories whose stickers are every file in their own assets folder. Font listing
 * goes through a static AssetManager that initAssets must set first. The category builders take a
 * Context instead and need no setup. Every failure is printed and swallowed, so callers get null
 * or a partly filled category rather than an exception.
 */
package app.prefs;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.R;

import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerRepository {
    public static final String TAG = "StickerRepository";

    /**
     * Set by initAssets and then kept for the life of the process; listFonts reads it.
     */
    public static AssetManager assets;
    /**
     * Only the first call stores an AssetManager; later calls leave it unchanged.
     */
    public static void initAssets(Context ctx){
        if (assets == null) {
            assets = ctx.getAssets();
        }
    }

    /**
     * Returns null both before initAssets has run and when listing throws, so callers must handle
     * null as well as an empty array.
     */
    public static String[] listFonts() {
        if (assets == null) {
            Log.e(TAG, "Please init first!");
            return null;
        }
        String[] fontsArr = null;
        try {
            fontsArr = assets.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fontsArr;
    }

    /**
     * Returns null only for a null context. The thumb and full paths are the same asset path, e.g.
     * file a.png gives stickers/cat_face/a.png for both.
     */
    public static StickerCategory createCatFaceCategory(Context ctx) {
        if (ctx == null) return null;
        StickerCategory item = new StickerCategory();
        item.setName("Cat Face");
        try {
            item.setDrawable(ctx.getResources().getDrawable(R.drawable.sticker_cat_face));
        }catch (OutOfMemoryError er){
            er.printStackTrace();
        }
        try {
            String[] images = ctx.getAssets().list("stickers/cat_face");
            List<StickerIcon> stickers = new ArrayList<>();
            // An empty or missing folder skips setList, so no list is set on the category here.
            if (images != null && images.length > 0) {
                for (String img : images) {
                    StickerIcon ic = new StickerIcon();
                    ic.setName(img);
                    ic.setThumb("stickers/cat_face/" + img);
                    ic.setFull("stickers/cat_face/" + img);
                    ic.setFromAssets(true);
                    stickers.add(ic);
                }
                item.setList(stickers);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static StickerCategory createDogFaceCategory(Context ctx) {
        if (ctx == null) return null;
        StickerCategory item = new StickerCategory();
        item.setName("Dog Face");
        try {
            item.setDrawable(ctx.getResources().getDrawable(R.drawable.sticker_dog_face));
            String[] images = ctx.getAssets().list("stickers/dog_face");
            List<StickerIcon> stickers = new ArrayList<>();
            if (images != null && images.length > 0) {
                for (String img : images) {
                    StickerIcon ic = new StickerIcon();
                    ic.setName(img);
                    ic.setThumb("stickers/dog_face/" + img);
                    ic.setFull("stickers/dog_face/" + img);
                    ic.setFromAssets(true);
                    stickers.add(ic);
                }
                item.setList(stickers);
            }
        } catch (IOException |OutOfMemoryError e ) {
            e.printStackTrace();
        }
        return item;
    }
}
