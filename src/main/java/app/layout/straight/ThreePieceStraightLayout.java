package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Three pieces: a cut at 1/2, 1/3 or 2/3 (side by side for themes 0 to 2, one over the other
 * after), then one part cut again.
 */
public class ThreePieceStraightLayout extends BaseStraightLayout {
    private static final float[] RATIOS = {0.5f, 0.33333334f, 0.6666667f};

    public ThreePieceStraightLayout(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        a(0, theme < 3 ? VERTICAL : HORIZONTAL, RATIOS[theme % 3]);
        a(index, 3, ratio);
    }

    @Override
    public int getThemeCount() {
        return 6;
    }
}
