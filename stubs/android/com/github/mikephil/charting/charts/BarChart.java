package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's BarChart: a plain view that keeps its BarData and draws the bars of
 * the first data set side by side, scaled to the highest value, with the highlighted bar in the
 * highlight colour. Axes, labels, legend and touch handling are not drawn or handled; their
 * settings are accepted.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String noDataText = "No chart data available.";
    private float bottomOffset = 0f;
    private float highlightedX = Float.NaN;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Only the bottom offset is used: it keeps room below the bars.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        bottomOffset = bottom;
    }

    /**
     * The data set index is ignored here and any bar whose x equals x exactly is highlighted,
     * while the library clears the highlight when the index is outside the data sets.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlightedX = x;
        invalidate();
    }

    /**
     * The plain chart draws the bars at their full height at once.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /**
     * Both axis sides get the one empty transformer here, unlike the library, which keeps one per
     * side.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        BarDataSet dataSet = data.getDataSetByIndex(0);
        float max = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            max = Math.max(max, dataSet.getEntryForIndex(i).getY());
        }
        float step = getWidth() / (float) Math.max(1, dataSet.getEntryCount());
        float bottom = getHeight() - bottomOffset;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            BarEntry entry = dataSet.getEntryForIndex(i);
            // Heights are scaled to the largest value alone, while the library maps values through
            // the y axis range.
            float top = max > 0f ? bottom - bottom * entry.getY() / max : bottom;
            float centre = step * (i + 0.5f);
            float half = step * data.getBarWidth() / 2f;
            paint.setColor(entry.getX() == highlightedX ? dataSet.getHighLightColor() : dataSet.getColor());
            canvas.drawRect(centre - half, top, centre + half, bottom, paint);
        }
    }
}
