/*
 * Keeps one shared, size-capped list of selected Image entries, created lazily by getInstance and
 * held in a static field. Callers add, remove and query entries through the same list. Most
 * lookups and removals match entries by their path string, but contain(Image) uses Image equality
 * instead. Adds past max are ignored without any signal.
 */
package com.darsh.multipleimageselect.helpers;

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagesCache {

    public static ImagesCache sInstance;
    public ArrayList<Image> mImages;

    /**
     * Copied from Constants.limit when an instance is built, so a later change to limit does not
     * resize an existing cache.
     */
    public int max = Constants.limit;

    /**
     * singleton
     */
    public static ImagesCache getInstance() {
        // The first call builds the instance, and every later call returns that same object.
        if (sInstance == null) {
            sInstance = new ImagesCache();
        }
        return sInstance;
    }

    public ImagesCache() {
        mImages = new ArrayList<>();
    }

    public void addImage(Image image) {
        if(mImages==null) mImages=new ArrayList<>();
        // At the cap the image is dropped, so with max 3 and three stored a fourth add does
        // nothing.
        if(mImages.size() <max)mImages.add(image);
    }

    public void addImages(List<Image> images) {
        // Entries past the cap are skipped, so with max 5 and 3 stored only the first two of four
        // new images are kept.
        for(Image image:images)    if(mImages.size() <max)mImages.add(image);
    }

    public void removeImage(int index) {
        if (mImages == null) {
            return;
        }
        // An out-of-range index is ignored instead of throwing.
        if(index>=0&&index<mImages.size())mImages.remove(index);

    }

    public void removeImage(Image image) {
        if (mImages == null) {
            return;
        }
        for (int i = 0; i < mImages.size(); i++) {
            // Every entry with the same path is removed, not only the first.
            if (image.path.equals(mImages.get(i).path)) {
                mImages.remove(i);
                // The next entry has shifted into i, so it is checked next.
                i--;
            }
        }
    }

    public void removeAll() {
        if (mImages == null || mImages.size() == 0) {
            return;
        }
        mImages.clear();
    }

    public void clearCache() {
        mImages.clear();
    }

    public boolean contain(Image image) {
        if (mImages == null) {
            return false;
        }

        // This depends on Image's equals, which may differ from the path comparison used by the
        // String overloads.
        return mImages.contains(image);
    }

    public boolean contain(String s) {
        if (mImages == null) {
            return false;
        }
        for (Image image : mImages) {
            if (image.path.equals(s))
                return true;
        }
        return false;

    }
    public boolean contains(String s){
        // Going through getImages means a null list is read as empty.
        for (Image image : getImages()) {
            if (image.path.equals(s))
                return true;
        }

   return false; }

    public ArrayList<Image> getImages() {
        if (mImages == null) {
            return new ArrayList<>();
        }
        // The live list is returned, so a caller's edits change the cache itself.
        return mImages;
    }

    public List<String> getImagePaths() {
        if (mImages == null) {
            return new ArrayList<>();
        }
        List<String> strings=new ArrayList<>();
        for(Image image:mImages) strings.add(image.path);

        return strings;
    }

    public int getSize() {
        return mImages == null ? 0 : mImages.size();
    }
}
