/*
 * Stand-in for the GifView library: a plain view that shows a solid circle where the loading
 * animation would play.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E88E5);
    }

    public void play() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }
}
