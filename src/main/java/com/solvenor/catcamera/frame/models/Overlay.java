/*
 * Holds one overlay entry as three strings (name, full, thumb), set through the constructor or the
 * setters. toString gives a readable three-line dump of them.
 */
package com.solvenor.catcamera.frame.models;

public class Overlay {
    public String name;
    public String full;
    public String thumb;

    public Overlay() {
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

    @Override
    public String toString() {
        // Puts each field on its own labelled line. Null fields print as "null".
        return "name: " + name + "\nfull: " + full + "\nthumb: " + thumb;
    }

    public Overlay(String name, String full, String thumb) {
        this.name = name;
        this.full = full;
        this.thumb = thumb;
    }
}
