/*
 * Draws a square grid of dots and records the dots a finger passes through, in order and each
 * once, then reports them against a stored pattern when the finger lifts. Touch events feed hit,
 * which maps a point to a grid cell and accepts it only near that dot's centre. onDraw paints the
 * stored pattern faintly unless in practice mode, then every dot, then the user's path on top.
 * mCurrent is the only drawing state, and it is cleared at each new touch or by
 * clearCurrentPattern.
 */
package com.beldero.brirenex.velrilor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beldero.brirenex.velrilor.external.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * An n x n grid of dots. The user draws by touching dots in turn, each dot once; when the finger
 * lifts, the listener hears the dots drawn and whether they equal the pattern set on the view.
 */
public class LockPatternView extends View {

    public interface LockPatternListerner {
        void lockResult(List<Point> pattern, boolean result);
    }

    private int mGridLength = 3;
    private boolean mPracticeMode = false;
    private List<Point> mPattern = new ArrayList<Point>();
    /**
     * Dots drawn in this gesture, in order; Point's equals makes contains and the final comparison
     * work by column and row.
     */
    private final List<Point> mCurrent = new ArrayList<Point>();
    private LockPatternListerner mListener;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStrokeWidth(8);
    }

    public void setGridLength(int length) {
        mGridLength = length;
        invalidate();
    }

    public int getGridLength() {
        return mGridLength;
    }

    public void setPattern(List<Point> pattern) {
        mPattern = pattern;
        invalidate();
    }

    /**
     * In practice mode the given pattern stays hidden and only the user's drawing shows.
     */
    public void setPracticeMode(boolean practiceMode) {
        mPracticeMode = practiceMode;
        invalidate();
    }

    public void clearCurrentPattern() {
        mCurrent.clear();
        invalidate();
    }

    public void setLockPatternListern(LockPatternListerner listener) {
        mListener = listener;
    }

    private float cellSize() {
        // Cells are square and sized by the shorter side, so on a 300 x 450 view with 3 dots per
        // side each cell is 100 and the grid fills the top 300 pixels.
        return Math.min(getWidth(), getHeight()) / (float) mGridLength;
    }

    /**
     * Adds the dot under (x, y), if the touch falls within its circle and it is not drawn yet.
     */
    private void hit(float x, float y) {
        float cell = cellSize();
        int col = (int) (x / cell);
        int row = (int) (y / cell);
        if (col < 0 || row < 0 || col >= mGridLength || row >= mGridLength) {
            return;
        }
        float dx = x - (col + 0.5f) * cell;
        float dy = y - (row + 0.5f) * cell;
        Point point = new Point(col, row);
        // A dot accepts touches within a third of a cell from its centre, twice the drawn radius:
        // with cell 100 a touch at (130, 40) lies in column 1, row 0, with dx -20 and dy -10, so
        // 500 <= 1111 and the dot is added.
        if (dx * dx + dy * dy <= cell * cell / 9 && !mCurrent.contains(point)) {
            mCurrent.add(point);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent.clear();
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched points between moves are checked too, so a fast swipe does not skip a
                // dot it passed over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                if (!mCurrent.isEmpty() && mListener != null) {
                    // The listener gets a copy, so later touches cannot change the list it holds;
                    // the comparison needs the same dots in the same order.
                    mListener.lockResult(new ArrayList<Point>(mCurrent), mCurrent.equals(mPattern));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        if (!mPracticeMode) {
            drawPattern(canvas, mPattern, Color.LTGRAY, cell);
        }
        for (int row = 0; row < mGridLength; row++) {
            for (int col = 0; col < mGridLength; col++) {
                mDotPaint.setColor(mCurrent.contains(new Point(col, row)) ? 0xFF1E88E5 : Color.GRAY);
                canvas.drawCircle((col + 0.5f) * cell, (row + 0.5f) * cell, cell / 6, mDotPaint);
            }
        }
        drawPattern(canvas, mCurrent, 0xFF1E88E5, cell);
    }

    private void drawPattern(Canvas canvas, List<Point> points, int color, float cell) {
        mPathPaint.setColor(color);
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            canvas.drawLine((a.x + 0.5f) * cell, (a.y + 0.5f) * cell,
                    (b.x + 0.5f) * cell, (b.y + 0.5f) * cell, mPathPaint);
        }
    }
}
