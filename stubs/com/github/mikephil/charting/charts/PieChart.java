// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** The first data set as slices of a ring, clockwise from the top, with a text in the hole. */
public class PieChart extends Chart<PieData> {
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private boolean drawEntryLabels = true;
    private float minOffset;
    private boolean rotationEnabled = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * Used as pixels here; MPAndroidChart reads it in dp.
     */
    public void setMinOffset(float offset) {
        minOffset = offset;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * Only stored here; in MPAndroidChart a drag also spins the chart while this is on.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    /**
     * Only stored here, never drawn, unlike MPAndroidChart, which draws a translucent ring out to
     * this percent of the radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - minOffset;
    }

    private float total(PieDataSet set) {
        float sum = 0;
        for (PieEntry e : set.getEntries()) sum += e.getValue();
        return sum;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSetByIndex(0);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), sum = total(set), start = -90f;
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / sum * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, start, sweep, true, paint);
            if (drawEntryLabels && e.getLabel() != null) {
                double mid = Math.toRadians(start + sweep / 2);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), cx + (float) Math.cos(mid) * r * 0.75f, cy + (float) Math.sin(mid) * r * 0.75f, textPaint);
            }
            start += sweep;
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Drawn as one plain line with its baseline at the centre, so spans are lost;
            // MPAndroidChart lays out the text with its spans.
            canvas.drawText(centerText.toString(), cx, cy, textPaint);
        }
    }

    @Override
    protected Highlight pick(float x, float y) {
        PieDataSet set = getData().getDataSetByIndex(0);
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, sum = total(set);
        double distance = Math.hypot(dx, dy);
        if (sum <= 0 || distance > radius() || distance < radius() * holeRadius / 100f) return null;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360, end = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            end += e.getValue() / sum * 360f;
            if (angle < end) return new Highlight(i, e.getY(), 0);
        }
        return null;
    }

    /** A slice's highlight holds its index as x. */
    @Override
    protected Entry entryOf(Highlight h) {
        return getData().getDataSetByIndex(0).getEntryForIndex((int) h.getX());
    }
}
