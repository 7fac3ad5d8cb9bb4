package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

/**
 * Two pieces: even themes cut side by side, odd ones one over the other, at 1/6 to 5/6.
 */
public class TwoPieceStraightLayout extends BaseStraightLayout {

    public TwoPieceStraightLayout(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        a(0, theme % 2 == 0 ? VERTICAL : HORIZONTAL, (theme / 2 + 1) / 6f);
        a(index, 2, ratio);
    }

    @Override
    public int getThemeCount() {
        return 9;
    }
}
