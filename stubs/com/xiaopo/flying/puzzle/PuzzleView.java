// Stand-in for the puzzle library's view (not served): so far only what the file helpers call;
// the collage's own members come with the collage work.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PuzzleView extends View {
    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the piece selection, so a capture shows no selection frame. */
    public void clearHandlingPieces() {
    }
}
