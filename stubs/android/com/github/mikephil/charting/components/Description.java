package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description, the text in a corner of the chart.
 */
public class Description extends ComponentBase {
}
