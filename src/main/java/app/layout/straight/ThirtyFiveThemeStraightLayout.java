/*
 * Chooses, by theme, one of 35 fixed sequences of a(...) calls, then makes the index call that
 * every theme shares. layout() reads the theme, index and ratio fields set by the
 * BaseStraightLayoutAlt constructor. It issues one to three calls for the theme and always ends
 * with a(index, 5, ratio).
 */
package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

public class ThirtyFiveThemeStraightLayout extends BaseStraightLayoutAlt {

    public ThirtyFiveThemeStraightLayout(int theme, int index) {
        super(theme, index);
    }


    @Override
    public void layout() {
        // An out-of-range or negative theme lands in default, which repeats theme 0's call, so
        // every theme makes at least one switch call.
        switch (theme) {
            // Themes 0 and 1 differ only in direction. The literals 0.33333334f and 0.6666667f
            // used below are the floats nearest one third and two thirds.
            case 0:
                a(0, 4, HORIZONTAL);
                break;
            case 1:
                a(0, 4, VERTICAL);
                break;
            case 2:
                a(0, 0.5f);
                break;
            // Themes 3 to 16 make two calls. In pairs such as 3 and 4, the first call's fraction
            // swaps between 0.33333334f and 0.6666667f, and the second call's first argument moves
            // from 0 to 1.
            case 3:
                a(0, HORIZONTAL, 0.33333334f);
                a(0, 3, VERTICAL);
                break;
            case 4:
                a(0, HORIZONTAL, 0.6666667f);
                a(1, 3, VERTICAL);
                break;
            case 5:
                a(0, VERTICAL, 0.33333334f);
                a(0, 3, HORIZONTAL);
                break;
            case 6:
                a(0, VERTICAL, 0.6666667f);
                a(1, 3, HORIZONTAL);
                break;
            case 7:
                a(0, VERTICAL, 0.5f);
                a(0, 3, HORIZONTAL);
                break;
            case 8:
                a(0, VERTICAL, 0.5f);
                a(1, 3, HORIZONTAL);
                break;
            case 9:
                a(0, HORIZONTAL, 0.5f);
                a(0, 3, VERTICAL);
                break;
            case 10:
                a(0, HORIZONTAL, 0.5f);
                a(1, 3, VERTICAL);
                break;
            // From theme 11 the order flips: the call with 3 comes first and the fraction call
            // second. The fraction call's first argument steps 0, 1, 2 across themes 11 to 13 and
            // again across 14 to 16.
            case 11:
                a(0, 3, HORIZONTAL);
                a(0, VERTICAL, 0.5f);
                break;
            case 12:
                a(0, 3, HORIZONTAL);
                a(1, VERTICAL, 0.5f);
                break;
            case 13:
                a(0, 3, HORIZONTAL);
                a(2, VERTICAL, 0.5f);
                break;
            case 14:
                a(0, 3, VERTICAL);
                a(0, HORIZONTAL, 0.5f);
                break;
            case 15:
                a(0, 3, VERTICAL);
                a(1, HORIZONTAL, 0.5f);
                break;
            case 16:
                a(0, 3, VERTICAL);
                a(2, HORIZONTAL, 0.5f);
                break;
            // Themes 17 to 24 and 27 to 30 each make three fraction calls, which differ only in
            // first argument, direction and fraction.
            case 17:
                a(0, HORIZONTAL, 0.6666667f);
                a(0, VERTICAL, 0.5f);
                a(1, HORIZONTAL, 0.5f);
                break;
            case 18:
                a(0, HORIZONTAL, 0.6666667f);
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.5f);
                break;
            case 19:
                a(0, HORIZONTAL, 0.33333334f);
                a(1, VERTICAL, 0.5f);
                a(1, HORIZONTAL, 0.5f);
                break;
            case 20:
                a(0, HORIZONTAL, 0.33333334f);
                a(1, VERTICAL, 0.5f);
                a(2, HORIZONTAL, 0.5f);
                break;
            case 21:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.33333334f);
                a(1, HORIZONTAL, 0.6666667f);
                break;
            case 22:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.6666667f);
                a(1, HORIZONTAL, 0.33333334f);
                break;
            case 23:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.6666667f);
                a(2, VERTICAL, 0.33333334f);
                break;
            case 24:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.33333334f);
                a(2, VERTICAL, 0.6666667f);
                break;

            // Themes 25, 26 and 31 to 34 use the overloads that take one or two fractions and no
            // direction.
            case 25:
                a(0, 0.5f, 0.33333334f);
                break;
            case 26:
                a(0, 0.5f, 0.6666667f);
                break;
            case 27:
                a(0, VERTICAL, 0.33333334f);
                a(0, HORIZONTAL, 0.33333334f);
                a(1, HORIZONTAL, 0.6666667f);
                break;
            case 28:
                a(0, VERTICAL, 0.6666667f);
                a(0, HORIZONTAL, 0.6666667f);
                a(1, HORIZONTAL, 0.33333334f);
                break;
            case 29:
                a(0, VERTICAL, 0.33333334f);
                a(0, HORIZONTAL, 0.6666667f);
                a(1, HORIZONTAL, 0.33333334f);
                break;
            case 30:
                a(0, VERTICAL, 0.6666667f);
                a(0, HORIZONTAL, 0.33333334f);
                a(1, HORIZONTAL, 0.6666667f);
                break;
            case 31:
                a(0, 0.33333334f);
                break;
            case 32:
                a(0, 0.33333334f, 0.6666667f);
                break;
            case 33:
                a(0, 0.6666667f, 0.33333334f);
                break;
            case 34:
                a(0, 0.6666667f);
                break;
            default:
                a(0, 4, HORIZONTAL);
                break;
        }
        // Runs for every theme after the switch, with the constructor's index and the 0.6f ratio
        // unless a caller changed the public ratio field first.
        a(index, 5, ratio);
    }

    @Override
    public int getThemeCount() {
        return 35;
    }

}
