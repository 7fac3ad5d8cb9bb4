/*
 * Groups a named list of Frame entries with an int position and makes the whole group Parcelable.
 * The nested frames are written as a typed list and rebuilt through Frame.CREATOR, so each Frame's
 * own parcel code runs inside this one.
 */
package com.solvenor.catcamera.frame.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FrameType implements Parcelable {
    public String name;
    public List<Frame> list;
    public int position;

    public FrameType() {
    }

    public List<Frame> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setList(List<Frame> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FrameType(String name, List<Frame> list, int position) {
        this.name = name;
        this.list = list;
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeTypedList writes the list size and then calls each Frame's writeToParcel. A null
        // list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.list);
        dest.writeInt(this.position);
    }

    public FrameType(Parcel in) {
        this.name = in.readString();
        // The reads must follow the write order: name, then list, then position. Reading position
        // before the list would take the list size as the position.
        this.list = in.createTypedArrayList(Frame.CREATOR);
        this.position = in.readInt();
    }

    public static final Creator<FrameType> CREATOR = new Creator<FrameType>() {
        @Override
        public FrameType createFromParcel(Parcel source) {
            return new FrameType(source);
        }

        @Override
        public FrameType[] newArray(int size) {
            return new FrameType[size];
        }
    };
}
