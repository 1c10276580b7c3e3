package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * The position is ignored here; the library places the labels by it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
