package app.editor.panels;

/**
 * The overlay panel under the name the collage editors use: the overlay picker of FilterFragment,
 * whose host implements OverlayListener (the same callbacks as FilterListener).
 */
public class OverlayFragment extends FilterFragment {

    public static OverlayFragment newInstance() {
        return new OverlayFragment();
    }

    public interface OverlayListener extends FilterListener {
    }
}
