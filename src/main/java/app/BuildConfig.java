package app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvenor.catcamera";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.solvenor.catcamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "2.0.26";
  public static final String OTHER_APPLICATION_ID="com.ralvavia.mixmergephoto";
}
