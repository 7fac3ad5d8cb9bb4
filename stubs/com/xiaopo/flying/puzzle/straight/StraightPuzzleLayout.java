// Stand-in for the puzzle library's straight layout base (not served; the code uses a modified
// copy): the steps that cut the unit square into rectangular areas, under the one-letter names
// the layouts call. A step that names an area that does not exist does nothing.
package com.xiaopo.flying.puzzle.straight;

import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class StraightPuzzleLayout extends PuzzleLayout {

    /** Splits the area at position by a line at ratio of its height (HORIZONTAL) or width. */
    private void split(int position, boolean horizontal, float ratio) {
        if (position < 0 || position >= areas.size()) return;
        RectF r = areas.get(position);
        RectF second = new RectF(r);
        if (horizontal) {
            r.bottom = second.top = r.top + r.height() * ratio;
        } else {
            r.right = second.left = r.left + r.width() * ratio;
        }
        areas.add(position + 1, second);
    }

    /** addLine(position, direction, ratio) */
    protected void a(int position, Line.Direction direction, float ratio) {
        split(position, direction == Line.Direction.HORIZONTAL, ratio);
    }

    /** A slanted line (start and end ratios), laid straight at its mean. */
    protected void a(int position, Line.Direction direction, float startRatio, float endRatio) {
        a(position, direction, (startRatio + endRatio) / 2);
    }

    /** cutAreaEqualPart(position, part, direction) */
    protected void a(int position, int part, Line.Direction direction) {
        for (int i = part; i > 1; i--) {
            a(position + part - i, direction, 1f / i);
        }
    }

    /** addCross(position, ratio) */
    protected void a(int position, float ratio) {
        a(position, ratio, ratio);
    }

    /** addCross(position, horizontalRatio, verticalRatio): four areas, row by row. */
    protected void a(int position, float horizontalRatio, float verticalRatio) {
        split(position, true, horizontalRatio);
        split(position + 1, false, verticalRatio);
        split(position, false, verticalRatio);
    }

    /** Four areas: a vertical cut at left, then the left part cut at leftRatio, the right one at
     * rightRatio (right is 1 - left). */
    protected void a(int position, float left, float right, float leftRatio, float rightRatio) {
        split(position, false, left);
        split(position + 1, true, rightRatio);
        split(position, true, leftRatio);
    }

    /** The last step of a theme: while there are fewer than count areas, cuts the area at index
     * (wrapped) at ratio, across its longer side for the first indexes and its shorter side after. */
    protected void a(int index, int count, float ratio) {
        while (!areas.isEmpty() && areas.size() < count) {
            int size = areas.size();
            RectF r = areas.get(index % size);
            split(index % size, (r.height() > r.width()) == (index < size), ratio);
        }
    }
}
