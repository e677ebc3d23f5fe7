// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Each data set as a line through its entries, with a dot on each. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<? extends Entry> dataSet) {
        LineDataSet set = (LineDataSet) dataSet;
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
            else path.lineTo(px(e.getX()), py(e.getY()));
        }
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        if (set.isDrawFilledEnabled() && set.getEntryCount() > 0) {
            path.lineTo(px(set.getEntryForIndex(set.getEntryCount() - 1).getX()), getHeight() - pad);
            path.lineTo(px(set.getEntryForIndex(0).getX()), getHeight() - pad);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            // Fills in the line's colour at a fixed alpha of 60, where MPAndroidChart uses the
            // set's fill colour and fill alpha, 85 unless changed.
            paint.setAlpha(60);
            canvas.drawPath(path, paint);
        }
        if (!set.isDrawCirclesEnabled()) return;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            paint.setColor(set.getColor(i));
            Entry e = set.getEntryForIndex(i);
            canvas.drawCircle(px(e.getX()), py(e.getY()), 3 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
