package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler. The plain chart needs no zoom or scroll state,
 * so it holds nothing.
 */
public class ViewPortHandler {
}
