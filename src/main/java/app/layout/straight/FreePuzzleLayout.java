package app.layout.straight;

import android.graphics.Path;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.straight.ShapePuzzleLayout;

/**
 * One-photo shape layout: the whole square behind, the photo in a shape chosen by the theme
 * (0 a circle, 1 to 9 polygons of 3 to 11 sides, 10 to 19 stars of 3 to 12 points).
 */
public class FreePuzzleLayout extends ShapePuzzleLayout {
    public int theme;

    public FreePuzzleLayout(int theme) {
        this.theme = theme;
    }

    public int getDegree() {
        return theme;
    }

    @Override
    public Path getShape(RectF bounds) {
        Path path = new Path();
        float cx = bounds.centerX(), cy = bounds.centerY(), r = Math.min(bounds.width(), bounds.height()) / 2;
        if (theme <= 0) {
            path.addCircle(cx, cy, r, Path.Direction.CW);
            return path;
        }
        boolean star = theme >= 10;
        int corners = star ? 2 * (theme - 7) : theme + 2;
        for (int k = 0; k < corners; k++) {
            double angle = 2 * Math.PI * k / corners - Math.PI / 2;
            float radius = star && k % 2 == 1 ? r / 2 : r;
            float x = cx + (float) (radius * Math.cos(angle)), y = cy + (float) (radius * Math.sin(angle));
            if (k == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
