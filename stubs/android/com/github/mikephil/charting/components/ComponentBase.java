package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's ComponentBase, the base of the chart's parts. The plain chart
 * draws only the bars, so the settings of its other parts are accepted and not kept.
 */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
