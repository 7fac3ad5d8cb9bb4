package app.layout.straight;

/**
 * The one-photo shape layout the collage builds by theme; its radian rounds the shape's corners.
 */
public class FreeLayout extends FreePuzzleLayout {

    public FreeLayout(int theme) {
        super(theme);
    }

    /** The shape is drawn from the padding and radian, so laying it out again is redrawing it. */
    public void relayout() {
        getAreas();
    }
}
