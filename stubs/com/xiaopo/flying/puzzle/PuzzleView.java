// Stand-in for the puzzle library's view (com.xiaopo.flying.puzzle, not served; the code uses a
// modified copy, with shape layouts, zoom and replace-at-index): lays the pieces out in the
// layout's areas and draws them centre-cropped, with padding, rounded corners, lines and the
// selection frame; a tap selects a piece, a drag onto another piece swaps the two.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaopo.flying.puzzle.straight.ShapePuzzleLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {
    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout layout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int handling = -1;
    private int downPiece = -1;
    private boolean touchEnable = true, needDrawLine, needDrawOuterLine, canSwap = true;
    private float piecePadding, pieceRadian;
    private int lineColor = Color.WHITE, selectedLineColor = Color.BLACK, shapeBorderColor = Color.WHITE;
    private Drawable shapeBorder;
    private OnPieceSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The photos' own paint: opaque, whatever colour the lines take. */
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        this.layout = layout;
        pieces.clear();
        handling = -1;
        invalidate();
    }

    public PuzzleLayout getPuzzleLayout() {
        return layout;
    }

    public List<PuzzlePiece> getPieces() {
        return pieces;
    }

    /** Fills the next free area. */
    public void addPiece(Bitmap bitmap) {
        if (layout != null && pieces.size() < layout.getAreaCount()) pieces.add(new PuzzlePiece(bitmap));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) addPiece(bitmap);
    }

    /** Replaces the selected piece's photo, as it was first laid. */
    public void replace(Bitmap bitmap, String path) {
        if (handling < 0 || handling >= pieces.size()) return;
        PuzzlePiece piece = new PuzzlePiece(bitmap);
        piece.path = path;
        pieces.set(handling, piece);
        invalidate();
    }

    /** Replaces the photo of the piece at index, keeping its turn, mirror and zoom. */
    public void replaceAt(Bitmap bitmap, int index) {
        if (index >= 0 && index < pieces.size()) pieces.get(index).bitmap = bitmap;
    }

    /** Turns the selected piece. */
    public void rotate(float degrees) {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) piece.rotation = (piece.rotation + degrees) % 360;
        invalidate();
    }

    public void flipHorizontally() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) piece.flipH = !piece.flipH;
        invalidate();
    }

    public void flipVertically() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) piece.flipV = !piece.flipV;
        invalidate();
    }

    /** Zooms out the selected piece, never below its fitted size. */
    public void zoomOutPiece() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) piece.zoom = Math.max(1f, piece.zoom / 1.1f);
        invalidate();
    }

    /** Zooms in the selected piece. */
    public void zoomInPiece() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) piece.zoom *= 1.1f;
        invalidate();
    }

    /** Redraws after a photo or the layout's shape changed. */
    public void refresh() {
        invalidate();
    }

    public PuzzlePiece getHandlingPiece() {
        return handling >= 0 && handling < pieces.size() ? pieces.get(handling) : null;
    }

    public int getHandlingPiecePosition() {
        return handling;
    }

    /** Drops the piece selection, so a capture shows no selection frame. */
    public void clearHandlingPieces() {
        handling = -1;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setPiecePadding(float padding) {
        piecePadding = padding;
        invalidate();
    }

    public void setPieceRadian(float radian) {
        pieceRadian = radian;
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setSelectedLineColor(int color) {
        selectedLineColor = color;
    }

    /**
     * The colour is ignored in this stub, which draws no handle bars, unlike the public
     * PuzzleView, which uses it to colour the handle bars it draws on the selected piece.
     */
    public void setHandleBarColor(int color) {
    }

    /**
     * The duration is ignored in this stub, which animates nothing, unlike the public PuzzleView,
     * which uses it to time its piece animations.
     */
    public void setAnimateDuration(int duration) {
    }

    public void setCanSwap(boolean canSwap) {
        this.canSwap = canSwap;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.listener = listener;
    }

    public void setShapeBorderColor(int color) {
        shapeBorderColor = color;
        shapeBorder = null;
    }

    public void setShapeBorderBitmap(Drawable drawable) {
        shapeBorder = drawable;
    }

    public void setShapePadding(float padding) {
        if (layout instanceof ShapePuzzleLayout) ((ShapePuzzleLayout) layout).setShapePadding(padding);
        invalidate();
    }

    /** Area i in view pixels; straight areas lose the piece padding. */
    public RectF getAreaBounds(int i) {
        RectF unit = layout.getAreas().get(i);
        RectF r = new RectF(unit.left * getWidth(), unit.top * getHeight(), unit.right * getWidth(), unit.bottom * getHeight());
        if (!(layout instanceof ShapePuzzleLayout)) r.inset(piecePadding / 2, piecePadding / 2);
        return r;
    }

    private Path getPiecePath(int i) {
        RectF bounds = getAreaBounds(i);
        if (!(layout instanceof ShapePuzzleLayout) || i == 0) return layout.getPath(i, bounds, pieceRadian);
        ShapePuzzleLayout free = (ShapePuzzleLayout) layout;
        bounds.inset(free.shapePadding, free.shapePadding);
        Path shape = free.getShape(bounds);
        if (free.radian <= 0) return shape;
        Paint round = new Paint();
        round.setPathEffect(new CornerPathEffect(free.radian * Math.min(bounds.width(), bounds.height()) / 2));
        Path rounded = new Path();
        round.getFillPath(shape, rounded);
        return rounded;
    }

    public int findPieceAt(float x, float y) {
        if (layout == null) return -1;
        for (int i = pieces.size() - 1; i >= 0; i--) {
            if (getAreaBounds(i).contains(x, y)) return i;
        }
        return -1;
    }

    /**
     * Only selection on down and a swap on up are handled in this stub, unlike the public
     * PuzzleView, which also lets a finger drag a piece inside its area and pinch to zoom it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) return super.onTouchEvent(event);
        int at = findPieceAt(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPiece = at;
            if (at >= 0) {
                handling = at;
                if (listener != null) listener.onPieceSelected(pieces.get(at), at);
                invalidate();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (canSwap && downPiece >= 0 && at >= 0 && at != downPiece) {
                PuzzlePiece moved = pieces.get(downPiece);
                pieces.set(downPiece, pieces.get(at));
                pieces.set(at, moved);
                handling = at;
                invalidate();
            }
            downPiece = -1;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) return;
        for (int i = 0; i < pieces.size(); i++) {
            if (layout instanceof ShapePuzzleLayout && i == 1) {
                canvas.save();
                canvas.clipPath(((ShapePuzzleLayout) layout).getShape(getAreaBounds(1)));
                if (shapeBorder != null) {
                    shapeBorder.setBounds(0, 0, getWidth(), getHeight());
                    shapeBorder.draw(canvas);
                } else {
                    canvas.drawColor(shapeBorderColor);
                }
                canvas.restore();
            }
            drawPiece(canvas, i);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        if (needDrawLine && !(layout instanceof ShapePuzzleLayout)) {
            paint.setColor(lineColor);
            for (int i = 0; i < layout.getAreaCount(); i++) canvas.drawRect(getAreaBounds(i), paint);
        }
        if (needDrawOuterLine) {
            paint.setColor(lineColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (handling >= 0 && handling < pieces.size()) {
            paint.setColor(selectedLineColor);
            canvas.drawPath(getPiecePath(handling), paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawPiece(Canvas canvas, int i) {
        PuzzlePiece piece = pieces.get(i);
        if (piece.bitmap == null || piece.bitmap.isRecycled()) return;
        RectF bounds = getAreaBounds(i);
        boolean turned = piece.rotation % 180 != 0;
        float bw = turned ? piece.bitmap.getHeight() : piece.bitmap.getWidth();
        float bh = turned ? piece.bitmap.getWidth() : piece.bitmap.getHeight();
        float scale = Math.max(bounds.width() / bw, bounds.height() / bh) * piece.zoom;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-piece.bitmap.getWidth() / 2f, -piece.bitmap.getHeight() / 2f);
        matrix.postScale(piece.flipH ? -scale : scale, piece.flipV ? -scale : scale);
        matrix.postRotate(piece.rotation);
        matrix.postTranslate(bounds.centerX(), bounds.centerY());
        canvas.save();
        canvas.clipPath(getPiecePath(i));
        canvas.drawBitmap(piece.bitmap, matrix, photoPaint);
        canvas.restore();
    }
}
