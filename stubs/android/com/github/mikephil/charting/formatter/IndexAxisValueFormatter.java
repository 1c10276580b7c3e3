package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter, which labels each x index with a text.
 * The plain chart draws no axis labels, so the texts are not kept.
 */
public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter(String[] values) {
    }
}
