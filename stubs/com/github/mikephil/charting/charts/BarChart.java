// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Each entry as a bar from the x axis up to its value. */
public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<? extends Entry> set) {
        paint.setStyle(Paint.Style.FILL);
        // Bars are a fixed 8 dp wide whatever the data's bar width, which MPAndroidChart measures
        // in x-axis units.
        float half = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            Entry e = set.getEntryForIndex(i);
            canvas.drawRect(px(e.getX()) - half, py(e.getY()), px(e.getX()) + half, py(0f), paint);
        }
    }
}
