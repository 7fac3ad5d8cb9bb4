package app.layout.straight;

import static c.p.a.a.c_2.a_2.HORIZONTAL;
import static c.p.a.a.c_2.a_2.VERTICAL;

/**
 * Three pieces: three equal rows or columns (themes 0 and 1), or a quarter cut off and the rest
 * cut again (themes 2 and 3).
 */
public class ThreePieceStraightLayoutAlt extends BaseStraightLayoutAlt {

    public ThreePieceStraightLayoutAlt(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void g() {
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
