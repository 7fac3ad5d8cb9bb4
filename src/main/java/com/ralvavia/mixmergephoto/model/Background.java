/*
 * Holds a background's full path, thumbnail path and name, and lets the object travel in a Parcel.
 * writeToParcel writes the strings in the order full path, name, thumbnail. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.ralvavia.mixmergephoto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Background implements Parcelable {
    public String fullPath;
    public String thumbPath;
    public String name;

    public String getFullPath() {
        return fullPath;
    }

    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Background() {
    }

    public Background(String fullPath, String name, String thumbPath) {
        this.fullPath = fullPath;
        this.name = name;
        this.thumbPath = thumbPath;
    }

    /**
     * The reads must keep writeToParcel's order. Swapping two of them would silently exchange the
     * fields, for example putting the thumbnail path into name.
     */
    public Background(Parcel in) {
        fullPath = in.readString();
        name = in.readString();
        thumbPath = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no flagged content, such as a file descriptor, is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullPath);
        dest.writeString(name);
        dest.writeString(thumbPath);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Background> CREATOR = new Parcelable.Creator<Background>() {
        @Override
        public Background createFromParcel(Parcel in) {
            return new Background(in);
        }

        @Override
        public Background[] newArray(int size) {
            return new Background[size];
        }
    };
}
