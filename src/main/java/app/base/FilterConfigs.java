package app.base;

/**
 * The built-in filters: labels (filterNames = names) and CGE filter configs (filterBitmapNames =
 * configs = filterIcons), read by the same index, and the prefix that turns a downloaded LUT's file
 * name into a CGE config (FILTER_DIR = FILTER_PATH = configPrefix: CGE then asks the load-image
 * callback for that file).
 */
public class FilterConfigs {
    public static final String FILTER_DIR = "@adjust lut ";
    public static final String FILTER_PATH = FILTER_DIR;
    public static final String configPrefix = FILTER_DIR;

    public static String[] filterNames = {
            "Original", "Bright", "Dark", "Vivid", "Mono", "Contrast", "Warm", "Cool", "Fade", "Sharp",
            "Vignette", "Sepia"
    };

    public static String[] filterBitmapNames = {
            "",
            "@adjust brightness 0.2",
            "@adjust brightness -0.2",
            "@adjust saturation 1.6",
            "@adjust saturation 0",
            "@adjust contrast 1.5",
            "@adjust whitebalance 0.3 1",
            "@adjust whitebalance -0.3 1",
            "@adjust contrast 0.7 @adjust saturation 0.7",
            "@adjust sharpen 2",
            "@vignette 0.1 0.9",
            "@adjust saturation 0 @adjust colorbalance 0.2 0 -0.2"
    };

    public static String[] names = filterNames;
    public static String[] configs = filterBitmapNames;
    public static String[] filterIcons = filterBitmapNames;
}
