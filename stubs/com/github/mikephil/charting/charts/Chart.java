// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A view that holds its data and draws it plainly. A tap picks the nearest entry and tells the listener; a tap
 * that picks none tells it so.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private T data;
    private OnChartValueSelectedListener listener;
    private final Description description = new Description();
    /**
     * Only held for callers to configure and never drawn, while MPAndroidChart draws a legend by
     * default.
     */
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF757575);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        // Recolours all the chart's text, values and labels included; MPAndroidChart keeps a
        // separate paint for the no-data text.
        textPaint.setColor(color);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The data changed in place: drawn again from it. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    protected boolean isEmpty() {
        return data == null || data.getEntryCount() == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas);
        if (description.isEnabled() && !description.getText().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 8f, getHeight() - 8f, textPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** The entry nearest to the point (px, py), as a highlight, or null. */
    protected abstract Highlight pick(float px, float py);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        // Every finger lift counts as a tap, even after a drag, and tapping the same entry twice
        // selects it again; MPAndroidChart deselects on a second tap and also drags and zooms.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = isEmpty() ? null : pick(event.getX(), event.getY());
            if (listener != null) {
                if (h == null) listener.onNothingSelected();
                else listener.onValueSelected(entryOf(h), h);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected Entry entryOf(Highlight h) {
        for (Entry e : data.getDataSetByIndex(h.getDataSetIndex()).getEntries())
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        return null;
    }
}
