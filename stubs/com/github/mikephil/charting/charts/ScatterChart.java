// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;

/** Each entry as a dot. */
public class ScatterChart extends BarLineChartBase<ScatterData> {
    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<? extends Entry> set) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            Entry e = set.getEntryForIndex(i);
            // Each entry is a filled circle of radius 4 dp here, unlike MPAndroidChart, where the
            // data set picks shape and size, a square by default.
            canvas.drawCircle(px(e.getX()), py(e.getY()), 4 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
