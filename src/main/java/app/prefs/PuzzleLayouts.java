/*
 * Supplies per-layout geometry for layouts numbered 1 to 9: a cell width in pixels derived from
 * the screen width, and a list of fraction pairs whose count equals the layout number. Both
 * methods switch on the same id, so adding a layout means adding a case to each.
 */
package app.prefs;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import app.base.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayouts {

    /**
     * Integer division happens before the multiply, so on a 1000 px wide screen layout 1 gives
     * 1000/3*2 = 333*2 = 666, not 667. Layout 2 gives 500, layouts 3 to 6 give 333, and layouts 7
     * to 9 or any unknown id give 250.
     */
    public static int getCellWidth(Context ctx, int layoutId){
        Point screen = BitmapUtils.getInstance(ctx).getScreenSize();
        switch (layoutId) {
            case 1:
                return screen.x /3 * 2;
            case 2:
                return screen.x / 2;
            case 3:
            case 4:
            case 5:
            case 6:
                return screen.x / 3;
            case 7:
            case 8:
            case 9:
                return screen.x / 4;
            default:
                return screen.x / 4;
        }
    }

    /**
     * Each pair holds two fractions between 0 and 1. An id outside 1 to 9 returns an empty list,
     * not null.
     */
    public static List<Pair<Float, Float>> getLayoutRatios(int layoutId) {

        List<Pair<Float, Float>> list = new ArrayList<>();

        // fifteen holds 0.75f and is shared by layouts 3 to 6.
        Float fifteen = 0.75f;


        switch (layoutId) {
            case 1:
                list.add(new Pair<>(0.5F, 0.5F));
                break;
            case 2:
                list.add(new Pair<>(0.4F, 0.3F));
                list.add(new Pair<>(0.6F, 0.7F));
                break;
            case 3:
                list.add(new Pair<>(0.25F, 0.25F));
                list.add(new Pair<>(0.5F, 0.5F));
                // In layout 3 both values of each pair are equal, at 0.25, 0.5 and 0.75.
                list.add(new Pair<>(fifteen, fifteen));
                break;
            case 4:
                list.add(new Pair<>(0.25F, 0.3F));
                list.add(new Pair<>(0.25F, 0.7F));
                list.add(new Pair<>(fifteen, 0.3F));
                list.add(new Pair<>(fifteen, 0.7F));
                break;
            case 5:
                list.add(new Pair<>(0.25F, 0.3F));
                list.add(new Pair<>(0.25F, 0.7F));
                list.add(new Pair<>(fifteen, 0.3F));
                list.add(new Pair<>(fifteen, 0.7F));
                // Layout 5 is layout 4's four pairs plus a fifth pair at 0.5, 0.5.
                list.add(new Pair<>(0.5F, 0.5F));
                break;
            case 6:
                list.add(new Pair<>(0.25F, 0.2F));
                list.add(new Pair<>(0.25F, 0.5F));
                list.add(new Pair<>(0.25F, 0.8F));
                list.add(new Pair<>(fifteen, 0.2F));
                list.add(new Pair<>(fifteen, 0.5F));
                list.add(new Pair<>(fifteen, 0.8F));
                break;
            case 7:
                list.add(new Pair<>(0.2F, 0.2F));
                list.add(new Pair<>(0.5F, 0.2F));
                list.add(new Pair<>(0.8F, 0.2F));
                list.add(new Pair<>(0.2F, 0.5F));
                list.add(new Pair<>(0.5F, 0.5F));
                list.add(new Pair<>(0.8F, 0.5F));
                list.add(new Pair<>(0.5F, 0.8F));
                break;
            case 8:
                list.add(new Pair<>(0.2F, 0.2F));
                list.add(new Pair<>(0.5F, 0.2F));
                list.add(new Pair<>(0.8F, 0.2F));
                list.add(new Pair<>(0.2F, 0.5F));
                list.add(new Pair<>(0.5F, 0.5F));
                list.add(new Pair<>(0.8F, 0.5F));
                // Layout 8 keeps layout 7's first six pairs but replaces its last pair, at 0.5,
                // with two pairs at 0.33 and 0.67.
                list.add(new Pair<>(0.33F, 0.8F));
                list.add(new Pair<>(0.67F, 0.8F));
                break;
            case 9:
                list.add(new Pair<>(0.2F, 0.2F));
                list.add(new Pair<>(0.5F, 0.2F));
                list.add(new Pair<>(0.8F, 0.2F));
                list.add(new Pair<>(0.2F, 0.5F));
                list.add(new Pair<>(0.5F, 0.5F));
                list.add(new Pair<>(0.8F, 0.5F));
                // Layout 9 covers every combination of 0.2, 0.5 and 0.8 for the two values.
                list.add(new Pair<>(0.2F, 0.8F));
                list.add(new Pair<>(0.5F, 0.8F));
                list.add(new Pair<>(0.8F, 0.8F));
                break;
        }
        return list;
    }
}
