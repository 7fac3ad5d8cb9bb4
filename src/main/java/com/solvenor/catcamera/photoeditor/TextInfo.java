package com.solvenor.catcamera.photoeditor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextShape;

/**
 * Text settings copied from a TextShape so they can travel in a Parcel. writeToParcel and the
 * Parcel constructor must stay in step, field for field.
 */
public class TextInfo implements Parcelable {

    public String text;
    public int textSize;
    public int spacing;
    public int textColor;
    public boolean bold;
    public Layout.Alignment alignment;

    public TextInfo(TextShape textShape) {
        this.text = textShape.getText();
        // TextEditorFragment reads textColor as the box colour, textSize as the text colour and
        // spacing as the paint flags; they were filled from the getters of other meanings.
        this.textColor = textShape.getBackgroundColor();
        this.textSize = textShape.getTextColor();
        // Bold is true only when the shape's text style equals 2. Every other style value reads as
        // not bold.
        this.bold = textShape.getTextStyle() == 2;
        this.alignment = textShape.getAlignment();
        this.spacing = textShape.getPaintFlags();
    }

    public TextInfo() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getText() {
        return this.text;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public boolean isBold() {
        return this.bold;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order: text, color, size, bold, spacing, alignment. The Parcel
        // constructor reads them in the same order, so any reorder must change both together.
        dest.writeString(this.text);
        dest.writeInt(this.textColor);
        dest.writeInt(this.textSize);
        // The boolean travels as one byte, 1 or 0. Reading treats any nonzero byte as true.
        dest.writeByte((byte) (this.bold ? 1 : 0));
        dest.writeInt(this.spacing);
        dest.writeSerializable(this.alignment);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** The box colour, kept where getTextColor reads it (see the constructor). */
    public void setBackgroundColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public TextInfo(Parcel in) {
        this.text = in.readString();
        this.textColor = in.readInt();
        this.textSize = in.readInt();
        this.bold = in.readByte() != 0;
        this.spacing = in.readInt();
        this.alignment = (Layout.Alignment) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
