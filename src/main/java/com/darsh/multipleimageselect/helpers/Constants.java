package com.darsh.multipleimageselect.helpers;

/**
 * The picker's intent extras and its selection cap. ImagesCache reads limit when it is built, so the
 * picker also sets ImagesCache.max on each launch.
 */
public class Constants {
  /** 1 returns one image at once; 0 gathers several, up to "limit". */
  public static final String INTENT_EXTRA_TYPE = "type";
  public static final String INTENT_EXTRA_LIMIT = "limit";
  public static final String INTENT_EXTRA_ALBUM = "album";
  public static final String INTENT_EXTRA_IMAGES = "images";
  public static final int TYPE_SINGLE = 1;
  public static final int DEFAULT_LIMIT = 9;
  public static final String FILE_PROVIDER = "com.ralvavia.mixmergephoto.provider";

  public static int limit = DEFAULT_LIMIT;
}
