// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
