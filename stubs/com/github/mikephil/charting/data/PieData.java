// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet... dataSets) {
        super(dataSets);
    }

    public PieData(List<PieDataSet> dataSets) {
        super(dataSets);
    }
}
