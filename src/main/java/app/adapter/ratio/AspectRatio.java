package app.adapter.ratio;

/**
 * An immutable width:height pair of the crop ratio list; (0, 0) stands for a free ratio.
 */
public class AspectRatio {
    private final int width;
    private final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
