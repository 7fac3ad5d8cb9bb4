/*
 * Draws each piece of the row layout as a quadrilateral whose inner side edges lean by degree.
 * getPath ignores the corner radius and moves each piece's top corners one way and its bottom
 * corners the other way.
 */
package app.puzzle.diagonal;

import android.graphics.Path;
import android.graphics.RectF;

import app.puzzle.round.RoundPuzzleLayout;

/**
 * The rows of RoundPuzzleLayout with square corners, the cuts inside each row slanted by degree.
 */
public class DiagonalPuzzleLayout extends RoundPuzzleLayout {
    public final int degree;

    public DiagonalPuzzleLayout(int count, int degree) {
        super(count, 0);
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    @Override
    public Path getPath(int i, RectF bounds, float radius) {
        RectF unit = getAreas().get(i);
        // Horizontal offset at top and bottom is tan(degree) times half the piece height; for
        // example, 20 degrees on a 300 px tall piece gives about 0.364 * 150 ≈ 54.6 px.
        float shift = (float) Math.tan(Math.toRadians(degree)) * bounds.height() / 2;
        // A side at area edge 0 or 1 stays vertical. An inner right side runs from right+shift at
        // the top to right-shift at the bottom, and the neighbour's left side does the same, so
        // both follow one slanted cut.
        float left = unit.left <= 0 ? 0 : shift, right = unit.right >= 1 ? 0 : shift;
        Path path = new Path();
        path.moveTo(bounds.left + left, bounds.top);
        path.lineTo(bounds.right + right, bounds.top);
        path.lineTo(bounds.right - right, bounds.bottom);
        path.lineTo(bounds.left - left, bounds.bottom);
        path.close();
        return path;
    }
}
