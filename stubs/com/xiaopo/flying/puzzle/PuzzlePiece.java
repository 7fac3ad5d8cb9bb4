// Stand-in for the puzzle library's piece (not served): one photo in one area, with its turn,
// mirror and zoom.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;

public class PuzzlePiece {
    public Bitmap bitmap;
    public String path = "";
    public float rotation;
    public float zoom = 1f;
    public boolean flipH;
    public boolean flipV;

    public PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
