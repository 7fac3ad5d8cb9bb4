package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Four pieces: three equal rows or columns (themes 0 and 1) or a cut at 1/4, 1/3, 1/2 or 2/3 with
 * the first or second part cut across (themes 2 to 17), then one part cut again.
 */
public class FourPieceStraightLayout extends BaseStraightLayout {
    private static final float[] RATIOS = {0.25f, 0.33333334f, 0.5f, 0.6666667f};

    public FourPieceStraightLayout(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        if (theme < 2) {
            a(0, 3, theme == 0 ? HORIZONTAL : VERTICAL);
        } else {
            int t = theme - 2;
            boolean horizontal = t % 2 == 0;
            a(0, horizontal ? HORIZONTAL : VERTICAL, RATIOS[t / 4]);
            a(t / 2 % 2, horizontal ? VERTICAL : HORIZONTAL, 0.5f);
        }
        a(index, 4, ratio);
    }

    @Override
    public int getThemeCount() {
        return 18;
    }
}
