// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** A chart on x and y axes: the axes' range is fixed by the caller or taken from the data and limit lines. */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float xMin, xMax, yMin, yMax;
    protected final float pad = 16 * getResources().getDisplayMetrics().density;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    private void computeRange() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : getData().getDataSets())
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight})
            for (LimitLine line : axis.getLimitLines()) {
                yMin = Math.min(yMin, line.getLimit());
                yMax = Math.max(yMax, line.getLimit());
            }
        yMin = Math.min(yMin, 0f);
        xMin = xAxis.getAxisMinimum(xMin);
        xMax = xAxis.getAxisMaximum(xMax);
        // Only the left axis's bounds apply, and right-axis limit lines share its scale;
        // MPAndroidChart gives each y axis its own range.
        yMin = axisLeft.getAxisMinimum(yMin);
        yMax = axisLeft.getAxisMaximum(yMax);
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    protected float px(float x) {
        return pad + (x - xMin) / (xMax - xMin) * (getWidth() - 2 * pad);
    }

    protected float py(float y) {
        return getHeight() - pad - (y - yMin) / (yMax - yMin) * (getHeight() - 2 * pad);
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeRange();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFBDBDBD);
        // Only this baseline is drawn, with no axis labels or grid lines, both of which
        // MPAndroidChart draws by default.
        canvas.drawLine(pad, py(yMin), getWidth() - pad, py(yMin), paint);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight})
            for (LimitLine line : axis.getLimitLines()) {
                paint.setColor(line.getLineColor());
                canvas.drawLine(pad, py(line.getLimit()), getWidth() - pad, py(line.getLimit()), paint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(line.getLabel(), pad, py(line.getLimit()) - 4, textPaint);
            }
        for (DataSet<? extends Entry> set : getData().getDataSets()) {
            drawSet(canvas, set);
            if (!set.isDrawValuesEnabled()) continue;
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries())
                canvas.drawText(String.valueOf(e.getY()), px(e.getX()), py(e.getY()) - 8, textPaint);
        }
    }

    protected abstract void drawSet(Canvas canvas, DataSet<? extends Entry> set);

    @Override
    protected Highlight pick(float x, float y) {
        computeRange();
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < getData().getDataSetCount(); i++)
            for (Entry e : getData().getDataSetByIndex(i).getEntries()) {
                double d = Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        return best;
    }
}
