package app.puzzle.round;

import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Pieces in rows (as square a grid as the count allows) with their corners rounded by radius
 * pixels.
 */
public class RoundPuzzleLayout extends StraightPuzzleLayout {
    public final int count;
    public final int radius;

    public RoundPuzzleLayout(int count, int radius) {
        this.count = count;
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void layout() {
        int rows = (int) Math.round(Math.sqrt(count));
        a(0, rows, HORIZONTAL);
        // Last row first, so the rows above keep their positions; the last rows take the extra.
        for (int r = rows - 1; r >= 0; r--) {
            a(r, count / rows + (r >= rows - count % rows ? 1 : 0), VERTICAL);
        }
    }

    @Override
    public Path getPath(int i, RectF bounds, float radius) {
        return super.getPath(i, bounds, Math.max(radius, this.radius));
    }
}
