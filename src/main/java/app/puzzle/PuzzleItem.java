/*
 * Pairs a puzzle layout with a changeable selected flag; PuzzleAdapter reads the flag when binding
 * a row and flips it when a row is tapped.
 */
package app.puzzle;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * can keep where it is selected when choose
 */
public class PuzzleItem {
    private PuzzleLayout layout;
    private boolean selected;

    public PuzzleItem(PuzzleLayout layout, boolean selected) {
        this.layout = layout;
        this.selected = selected;
    }

    public PuzzleLayout getLayout() {
        return layout;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLayout(PuzzleLayout layout) {
        this.layout = layout;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
