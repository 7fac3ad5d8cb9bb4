// Stand-in for the puzzle library's second straight layout base (not served): the same steps.
package com.xiaopo.flying.puzzle.straight;

public abstract class StraightPuzzleLayoutAlt extends StraightPuzzleLayout {
}
