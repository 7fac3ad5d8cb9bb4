/*
 * Carries one frame entry as three strings (name, full, thumbnail) and makes it Parcelable, so it
 * can be put into an Intent or Bundle. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {
    public String name;
    public String full;
    public String thumbnail;

    public Frame() {
    }

    public String getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Produces three lines, one per field. A null field prints as the text "null".
        return "name:" + name
                + "\nfull:" + full
                + "\nthumbnail:" + thumbnail;
    }

    public Frame(String name, String full, String thumb) {
        this.name = name;
        this.full = full;
        this.thumbnail = thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, full, thumbnail must match the reads in Frame(Parcel). Swapping
        // either side would put values into the wrong fields without any error.
        dest.writeString(this.name);
        dest.writeString(this.full);
        dest.writeString(this.thumbnail);
    }

    public Frame(Parcel in) {
        this.name = in.readString();
        this.full = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild Frame objects. FrameType also uses it,
     * through createTypedArrayList, to restore its nested list.
     */
    public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel source) {
            return new Frame(source);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };
}
