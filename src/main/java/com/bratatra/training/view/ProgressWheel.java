/*
 * Draws a faint full ring and a 90-degree round-capped arc on it, both with a 4 dp stroke, in the
 * largest square that fits the padded area. The arc's angle comes from the uptime clock, so it
 * turns at a steady speed whatever the frame rate. Each draw asks for the next frame while the
 * view is shown.
 */
package com.bratatra.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc that turns round a faint rim for as long as the view is shown.
 */
public class ProgressWheel extends View {
    /** Degrees turned per second. */
    private static final float SPEED = 270f;
    private static final float ARC_LENGTH = 90f;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x3329B6F6);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF29B6F6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp each way. resolveSize keeps that unless the parent's spec is exact or
        // smaller.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = barPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke comes off each side because a stroke is centred on its path. Without
        // this, the ring's outer edge would be clipped.
        float diameter = Math.min(width, height) - 2 * half;
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        bounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Example: at 2000 ms uptime, 2000 × 270 / 1000 = 540, and mod 360 gives 180. The -90
        // below moves angle 0 from three o'clock to twelve.
        float start = (SystemClock.uptimeMillis() * SPEED / 1000f) % 360f;
        canvas.drawArc(bounds, start - 90f, ARC_LENGTH, false, barPaint);
        // The redraw loop stops while the view or an ancestor is not visible.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
