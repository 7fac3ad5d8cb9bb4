/*
 * Builds the list of layouts offered for a given number of pieces, with one instance per theme and
 * index pairing. Each block loops theme outermost and index 0 to 4 innermost, so within a block an
 * entry sits at position theme * 5 + index. Blocks are appended in a fixed order.
 */
package app.layout.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

public class StraightLayoutFactory {

    /**
     * Any pieceSize other than 1 to 5 matches no case and returns an empty list. Sizes 1 to 5 give
     * 20, 45, 50, 180 and 325 entries.
     */
    public static List<PuzzleLayout> createLayouts(int pieceSize) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        switch (pieceSize) {
            case 1:
                for (int i = 0; i < 20; i++) {
                    layouts.add(new FreeLayout(i));
                }
                break;
            case 2:
                for (int th = 0; th < 9; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new TwoPieceStraightLayout(th, i));
                    }
                }
                break;
            case 3:
                for (int th = 0; th < 6; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new ThreePieceStraightLayout(th, i));
                    }
                }
                for (int th = 0; th < 4; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new ThreePieceStraightLayoutAlt(th, i));
                    }
                }
                break;
            case 4:
                for (int th = 0; th < 18; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new FourPieceStraightLayout(th, i));
                    }
                }
                for (int th = 0; th < 18; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new FourPieceStraightLayoutAlt(th, i));
                    }
                }
                break;
            // For example, position 176 falls past the 175 ThirtyFiveTheme entries, so 176 - 175 =
            // 1 gives ThirtyThemeStraightLayout theme 0, index 1. The theme bounds 35 and 30 match
            // those classes' getThemeCount().
            case 5:
                for (int th = 0; th < 35; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new ThirtyFiveThemeStraightLayout(th, i));
                    }
                }
                for (int th = 0; th < 30; th++) {
                    for (int i = 0; i < 5; i++) {
                        layouts.add(new ThirtyThemeStraightLayout(th, i));
                    }
                }
                break;
        }
        return layouts;
    }
}
