package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's Transformer. The plain chart maps values to pixels itself, so it
 * holds nothing.
 */
public class Transformer {
}
