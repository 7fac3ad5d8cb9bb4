// Stand-in for the puzzle library's Line (not served): only its direction.
package com.xiaopo.flying.puzzle;

public class Line {
    public enum Direction { HORIZONTAL, VERTICAL }
}
