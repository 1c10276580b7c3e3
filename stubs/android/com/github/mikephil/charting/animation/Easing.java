package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can take.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutBounce
    }
}
