package app.edit.transform;

/**
 * The transform steps an edit can apply: crop, the two flips and rotation.
 */
public enum EditOperation {
    // edit image
    CROP, // crop image
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    ROTATE

}
