package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Three pieces: three equal rows or columns (themes 0 and 1), or a quarter cut off and the rest
 * cut again (themes 2 and 3).
 */
public class ThreePieceStraightLayoutAlt extends BaseStraightLayoutAlt {

    public ThreePieceStraightLayoutAlt(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        if (theme < 2) {
            a(0, 3, theme == 0 ? HORIZONTAL : VERTICAL);
        } else {
            a(0, theme == 2 ? HORIZONTAL : VERTICAL, 0.25f);
        }
        a(index, 3, ratio);
    }

    @Override
    public int getThemeCount() {
        return 4;
    }
}
