package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Four pieces: a cross at 1/3, 1/2 or 2/3 each way (themes 0 to 8), four equal rows or columns
 * (9 and 10), or one strip at 1/3, 1/2 or 2/3 beside three equal parts (11 to 17).
 */
public class FourPieceStraightLayoutAlt extends BaseStraightLayoutAlt {
    private static final float[] RATIOS = {0.33333334f, 0.5f, 0.6666667f};

    public FourPieceStraightLayoutAlt(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        if (theme < 9) {
            a(0, RATIOS[theme / 3], RATIOS[theme % 3]);
        } else if (theme < 11) {
            a(0, 4, theme == 9 ? HORIZONTAL : VERTICAL);
        } else {
            int t = theme - 11;
            boolean horizontal = t % 2 == 0;
            a(0, horizontal ? HORIZONTAL : VERTICAL, RATIOS[t / 2 % 3]);
            a(t == 6 ? 0 : 1, 3, horizontal ? VERTICAL : HORIZONTAL);
        }
        a(index, 4, ratio);
    }

    @Override
    public int getThemeCount() {
        return 18;
    }
}
