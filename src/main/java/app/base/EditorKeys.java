/*
 * Shared constants for the editor: bundle keys, the output folder name, a pixel budget, thumbnail
 * size, default scale and activity request codes.
 */
package app.base;

public class EditorKeys {
    public static final String LIST_IMAGE_KEY = "list_image";
    public static final String IMAGE_PATH_KEY = "image_path";

    public final static String FOLDER_NAME = "mixmergephoto";
    /**
     * A budget of 1,200,000 pixels; scaleToArea with this value turns a 4:3 image into about
     * 1264x948.
     */
    public static final int MAX_IMAGE_PIXELS = 1200 * 1000;

    public static final String CROP_BITMAP_KEY = "key_crop_bitmap";
    public static final String CROPPED_BITMAP_KEY = "key_cropped_bitmap";
    public static final String EFFECTED_BITMAP_KEY = "key_effected_bitmap";
    public static final String EFFECT_BITMAP_KEY = "key_effect_bitmap";

    public static final float DEFAULT_SCALE = 1f;
    /**
     * Side length used by createThumbnail, giving a centre-cropped 128x128 square.
     */
    public static final int THUMB_SIZE = 128;
    public static final String FRAME_KEY = "frame_key";
    public static final String POSITION_KEY = "position_key";


    /**
     * Request codes 1000 to 1004 are distinct, so a result handler can tell which screen returned.
     */
    public static final int REQUEST_GALLERY = 1000;
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_CROP = 1002;
    public static final int REQUEST_EFFECT = 1003;
    public static final int REQUEST_STICKER = 1004;
}
