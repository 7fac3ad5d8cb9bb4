package app.layout.straight;

import static c.p.a.a.c_2.a_2.HORIZONTAL;
import static c.p.a.a.c_2.a_2.VERTICAL;

/**
 * Two pieces: even themes cut side by side, odd ones one over the other, at 1/6 to 5/6.
 */
public class TwoPieceStraightLayout extends BaseStraightLayout {

    public TwoPieceStraightLayout(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void g() {
        a(0, theme % 2 == 0 ? VERTICAL : HORIZONTAL, (theme / 2 + 1) / 6f);
        a(index, 2, ratio);
    }

    @Override
    public int getThemeCount() {
        return 9;
    }
}
