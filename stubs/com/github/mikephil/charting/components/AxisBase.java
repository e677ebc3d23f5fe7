// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** An axis: its range, fixed or taken from the data, and its limit lines. */
public class AxisBase extends ComponentBase {
    private Float axisMinimum;
    private Float axisMaximum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        axisMinimum = null;
    }

    public void resetAxisMaximum() {
        axisMaximum = null;
    }

    /** The fixed minimum, or [fallback] when none is set. */
    public float getAxisMinimum(float fallback) {
        return axisMinimum == null ? fallback : axisMinimum;
    }

    public float getAxisMaximum(float fallback) {
        return axisMaximum == null ? fallback : axisMaximum;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
