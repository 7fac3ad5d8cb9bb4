/*
 * Pairs a color resource id, which ColorAdapter resolves through the context's resources, with a
 * chosen flag that starts false.
 */
package com.ralvavia.mixmergephoto.model;

public class ColorBlend {
    public int color;
    public boolean isChoose;

    public boolean isChosen() {
        return isChoose;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setChosen(boolean choose) {
        isChoose = choose;
    }

    public ColorBlend(int color) {
        this.color = color;
        isChoose = false;
    }

}
