/*
 * Chooses, by theme, one of 30 fixed sequences of a(...) calls on the non-Alt base, then always
 * finishes with a(index, 5, ratio). layout() reads the fields set by BaseStraightLayout's
 * constructor. Each theme issues either one call with four fractions or three calls whose
 * fractions come as single values or pairs.
 */
package app.layout.straight;

import static com.xiaopo.flying.puzzle.Line.Direction.HORIZONTAL;
import static com.xiaopo.flying.puzzle.Line.Direction.VERTICAL;

public class ThirtyThemeStraightLayout extends BaseStraightLayout {

    public ThirtyThemeStraightLayout(int theme, int index) {
        super(theme, index);
    }

    @Override
    public void layout() {
        // There is no default case, so a theme of 30 or more, or a negative one, makes no switch
        // call and only the final index call runs. The base constructor only logs such values.
        switch (theme) {
            // Themes 0 to 5 make one call with four fractions, each pair summing to 1. Themes 0 to
            // 3 use 0.56f and 0.44f in four orders, and themes 4 and 5 use 0.1f and 0.9f.
            case 0:
                a(0, 0.56f, 0.44f, 0.56f, 0.44f);
                break;
            case 1:
                a(0, 0.56f, 0.44f, 0.44f, 0.56f);
                break;
            case 2:
                a(0, 0.44f, 0.56f, 0.56f, 0.44f);
                break;
            case 3:
                a(0, 0.44f, 0.56f, 0.44f, 0.56f);
                break;
            case 4:
                a(0, 0.1f, 0.9f, 0.9f, 0.1f);
                break;
            case 5:
                a(0, 0.9f, 0.1f, 0.1f, 0.9f);
                break;
            // Themes 6 to 13 make one single-fraction call, then two two-fraction calls whose
            // pairs, such as 0.33f/0.25f and 0.5f/0.66f, do not sum to 1. Themes 6 to 9 start with
            // VERTICAL, and themes 10 to 13 use the same fractions with the directions swapped.
            case 6:
                a(0, VERTICAL, 0.33333334f);
                a(1, HORIZONTAL, 0.33f, 0.25f);
                a(2, HORIZONTAL, 0.5f, 0.66f);
                break;
            case 7:
                a(0, VERTICAL, 0.6666667f);
                a(0, HORIZONTAL, 0.25f, 0.33f);
                a(2, HORIZONTAL, 0.66f, 0.5f);
                break;
            case 8:
                a(0, VERTICAL, 0.6666667f);
                a(0, HORIZONTAL, 0.33f, 0.25f);
                a(2, HORIZONTAL, 0.5f, 0.66f);
                break;
            case 9:
                a(0, VERTICAL, 0.33333334f);
                a(1, HORIZONTAL, 0.25f, 0.33f);
                a(2, HORIZONTAL, 0.66f, 0.5f);
                break;
            case 10:
                a(0, HORIZONTAL, 0.33333334f);
                a(1, VERTICAL, 0.33f, 0.25f);
                a(2, VERTICAL, 0.5f, 0.66f);
                break;
            case 11:
                a(0, HORIZONTAL, 0.6666667f);
                a(0, VERTICAL, 0.25f, 0.33f);
                a(1, VERTICAL, 0.66f, 0.5f);
                break;
            case 12:
                a(0, HORIZONTAL, 0.6666667f);
                a(0, VERTICAL, 0.33f, 0.25f);
                a(1, VERTICAL, 0.5f, 0.66f);
                break;
            case 13:
                a(0, HORIZONTAL, 0.33333334f);
                a(1, VERTICAL, 0.25f, 0.33f);
                a(2, VERTICAL, 0.66f, 0.5f);
                break;
            // Themes 14 to 21 start with a 0.5f call, then give two targets pairs of 0.56f and
            // 0.44f. Themes 14 to 17 repeat one order per theme, while themes 18 to 21 mix both
            // orders.
            case 14:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.56f, 0.44f);
                a(1, HORIZONTAL, 0.56f, 0.44f);
                break;
            case 15:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.56f, 0.44f);
                a(2, VERTICAL, 0.56f, 0.44f);
                break;
            case 16:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.44f, 0.56f);
                a(2, VERTICAL, 0.44f, 0.56f);
                break;
            case 17:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.44f, 0.56f);
                a(1, HORIZONTAL, 0.44f, 0.56f);
                break;
            case 18:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.56f, 0.44f);
                a(1, HORIZONTAL, 0.44f, 0.56f);
                break;
            case 19:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.44f, 0.56f);
                a(2, VERTICAL, 0.56f, 0.44f);
                break;
            case 20:
                a(0, HORIZONTAL, 0.5f);
                a(0, VERTICAL, 0.56f, 0.44f);
                a(2, VERTICAL, 0.44f, 0.56f);
                break;
            case 21:
                a(0, VERTICAL, 0.5f);
                a(0, HORIZONTAL, 0.44f, 0.56f);
                a(1, HORIZONTAL, 0.56f, 0.44f);
                break;
            // Themes 22 to 29 open with a pair of thirds summing to 1, then pass equal pairs:
            // 0.6666667f twice and 0.5f twice. Themes 22 to 25 mostly target 1, and themes 26 to
            // 29 target 0 throughout.
            case 22:
                a(0, VERTICAL, 0.6666667f, 0.33333334f);
                a(1, HORIZONTAL, 0.6666667f, 0.6666667f);
                a(1, HORIZONTAL, 0.5f, 0.5f);
                break;
            case 23:
                a(0, HORIZONTAL, 0.33333334f, 0.6666667f);
                a(1, VERTICAL, 0.6666667f, 0.6666667f);
                a(1, VERTICAL, 0.5f, 0.5f);
                break;
            case 24:
                a(0, VERTICAL, 0.33333334f, 0.6666667f);
                a(1, HORIZONTAL, 0.6666667f, 0.6666667f);
                a(1, HORIZONTAL, 0.5f, 0.5f);
                break;
            // Unlike theme 23, theme 25's last call targets 2 rather than 1.
            case 25:
                a(0, HORIZONTAL, 0.6666667f, 0.33333334f);
                a(1, VERTICAL, 0.6666667f, 0.6666667f);
                a(2, VERTICAL, 0.5f, 0.5f);
                break;
            case 26:
                a(0, VERTICAL, 0.6666667f, 0.33333334f);
                a(0, HORIZONTAL, 0.6666667f, 0.6666667f);
                a(0, HORIZONTAL, 0.5f, 0.5f);
                break;
            case 27:
                a(0, HORIZONTAL, 0.33333334f, 0.6666667f);
                a(0, VERTICAL, 0.6666667f, 0.6666667f);
                a(0, VERTICAL, 0.5f, 0.5f);
                break;
            case 28:
                a(0, VERTICAL, 0.33333334f, 0.6666667f);
                a(0, HORIZONTAL, 0.6666667f, 0.6666667f);
                a(0, HORIZONTAL, 0.5f, 0.5f);
                break;
            case 29:
                a(0, HORIZONTAL, 0.6666667f, 0.33333334f);
                a(0, VERTICAL, 0.6666667f, 0.6666667f);
                a(0, VERTICAL, 0.5f, 0.5f);
                break;
        }
        // Runs after the switch for every theme, including out-of-range ones, with the
        // constructor's index and the 0.6f ratio unless the public field was changed first.
        a(index, 5, ratio);
    }

    @Override
    public int getThemeCount() {
        return 30;
    }
}
