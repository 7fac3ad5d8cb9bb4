/*
 * Holds the same theme, index and ratio fields as the non-Alt base, but builds on
 * StraightPuzzleLayoutAlt; ThirtyFiveThemeStraightLayout extends it.
 */
package app.layout.straight;

import android.util.Log;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayoutAlt;

public abstract class BaseStraightLayoutAlt extends StraightPuzzleLayoutAlt {
    public static final String TAG = "NumberStraightLayout";
    public int theme;
    public int index;
    public float ratio;

    public BaseStraightLayoutAlt(int theme, int index) {
        super();
        // getThemeCount() runs the subclass override before that subclass's constructor body; the
        // shown override returns the literal 35. An out-of-range theme is kept and only logged.
        if (theme < getThemeCount()) {
            this.theme = theme;
        } else {
            this.theme = theme;
            Log.e(TAG, "NumberStraightLayout: the most theme count is " + getThemeCount() + " ,you should let theme from 0 to " + (getThemeCount() - 1) + " .");
        }

        this.index = index;
        this.ratio = 0.6f;
    }

    public int getTheme() {
        return theme;
    }

    public abstract int getThemeCount();
}
