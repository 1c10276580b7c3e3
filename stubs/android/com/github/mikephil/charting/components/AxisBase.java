package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase, the base of the x and y axes. The plain chart draws no
 * axes, so their settings are accepted and not kept, but for the label formatter.
 */
public abstract class AxisBase extends ComponentBase {

    private IndexAxisValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
