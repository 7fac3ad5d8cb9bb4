/*
 * Holds one background entry as three strings (name, full, thumb), set through the constructor or
 * the setters and read back through the public fields or getters, with no other logic.
 */
package com.solvenor.catcamera.frame.models;

public class Background {
    public String name;
    public String full;
    public String thumb;

    public Background() {
    }

    public String getFull() {
        return full;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Background(String name, String full, String thumb) {
        this.name = name;
        this.full = full;
        this.thumb = thumb;
    }
}
