package app.puzzle;

import app.layout.straight.FreeLayout;
import app.layout.straight.StraightLayoutFactory;
import app.puzzle.diagonal.DiagonalPuzzleLayout;
import app.puzzle.round.RoundPuzzleLayout;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.List;

/**
 * The layouts the collage offers per photo count: the shapes for one photo; the straight layouts
 * (two to five photos), then rows with round corners and rows with slanted cuts for any count.
 */
public class PuzzleUtils {

    public static List<PuzzleLayout> getLayouts(int count) {
        List<PuzzleLayout> layouts = StraightLayoutFactory.createLayouts(count);
        if (count > 1) {
            for (int radius : new int[]{0, 24, 48}) layouts.add(new RoundPuzzleLayout(count, radius));
            for (int degree : new int[]{10, 20}) layouts.add(new DiagonalPuzzleLayout(count, degree));
        }
        return layouts;
    }

    public static PuzzleLayout createFreeLayout(int theme) {
        return new FreeLayout(theme);
    }
}
