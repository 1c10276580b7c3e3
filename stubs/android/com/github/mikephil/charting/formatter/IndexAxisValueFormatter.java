package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter, which labels each x index with a text.
 * The plain chart draws no axis labels; the texts are kept for a reader.
 */
public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }
}
