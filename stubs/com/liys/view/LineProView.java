// Replacement for liys' LineProView (com.liys.view), which no registry here serves: the members the app calls.
// A straight progress bar: a rounded track, and over it the part done, progress of maxProgress.
package com.liys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the rounded track with the background paint across the whole view, then the done part,
 * progress over maxProgress clamped to 0 to 1, with the progress paint.
 */
public class LineProView extends View {
    private final Paint progressBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;
    private double maxProgress = 100;
    private double progress;

    public LineProView(Context context) {
        super(context);
    }

    public Paint getProgressBgPaint() { return progressBgPaint; }

    public Paint getProgressPaint() { return progressPaint; }

    public void setProgressRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public double getMaxProgress() { return maxProgress; }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, progressBgPaint);
        double part = maxProgress > 0 ? Math.min(1, Math.max(0, progress / maxProgress)) : 0;
        rect.right = (float) (getWidth() * part);
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
