// Replacement for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

/** The data sets' labels with their colours, drawn under the chart. */
public class Legend extends ComponentBase {
}
