// Stand-in for the modified puzzle library's free-form layout base (not served): area 0 is the
// whole square, area 1 a shape inside it; the shape is inset by its padding and its corners are
// rounded by the radian (0 to 1).
package com.xiaopo.flying.puzzle.straight;

import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class ShapePuzzleLayout extends PuzzleLayout {
    public float shapePadding;
    public float radian;

    @Override
    public void layout() {
        areas.add(new RectF(0.1f, 0.1f, 0.9f, 0.9f));
    }

    public void setShapePadding(float padding) {
        shapePadding = padding;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }

    /** The outline of the shape in its bounds, before padding and rounding. */
    public abstract Path getShape(RectF bounds);
}
