// Stand-in for the puzzle library's layout (com.xiaopo.flying.puzzle, not served; the code uses a
// modified copy): the areas of a layout as rectangles of the unit square, built once by layout().
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    protected final List<RectF> areas = new ArrayList<>();

    /** Splits the unit square into the areas. */
    public abstract void layout();

    public List<RectF> getAreas() {
        if (areas.isEmpty()) {
            areas.add(new RectF(0, 0, 1, 1));
            layout();
        }
        return areas;
    }

    public int getAreaCount() {
        return getAreas().size();
    }

    /** The outline of area i inside its bounds (in view pixels), rounded by radius. */
    public Path getPath(int i, RectF bounds, float radius) {
        Path path = new Path();
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        return path;
    }
}
