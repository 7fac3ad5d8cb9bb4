package com.darsh.multipleimageselect.models;

/**
 * A MediaStore bucket: its name and the path of its newest image, shown as the cover.
 */
public class Album {
  public String name;
  public String cover;

  public Album(String name, String cover) {
    this.name = name;
    this.cover = cover;
  }
}
