/*
 * Shows one week's earnings: totals, job count, referral bonus and a seven-bar chart of daily
 * amounts. The week and its year start at today's. Each onResume sends them as parameters on a GET
 * in loadEarnings. Picking a week in PastWeekActivity comes back through onActivityResult, which
 * updates weekNumber, weekYear and calendar before loading again. onResponse hands a successful
 * body to showEarnings, which fills the text views, builds bar entries for drawChart and then
 * highlights today's bar.
 */
package com.apps.ondemand.app.ui.earnings;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.WeekModel;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.DateFormatter;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarningActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * URL of the last weekly-earning request; onResponse compares each response's URL to it, so
     * responses for other URLs are ignored.
     */
    private String requestUrl;
    /**
     * Kept on the shown week; drawChart passes it to DateFormatter.getWeekDayLabels for the x-axis
     * labels.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The shown week and the year it belongs to; both are sent with each request and passed to
     * PastJobsActivity.
     */
    int weekNumber;
    int weekYear;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);

        setToolbarTitleRes(R.string.str_earnings);
        setSubtitleRes(R.string.str_earnings_sub);
        initViews();
        getTextView(R.id.tv_referral_bonus).setText(
                getString(R.string.referral_bonus) + " " + CommonUtils.formatPrice(0.0));
    }


    private void initViews()
    {
        findViewById(R.id.ll_week_title).setOnClickListener(this);
        findViewById(R.id.ll_past_jobs).setOnClickListener(this);

        // The week and year come from today's date until onActivityResult replaces them with the
        // user's pick. The year is the week's own year: the last days of December can fall in
        // week 1 of the next year, and the first days of January in the last week of the year
        // before.
        calendar = java.util.Calendar.getInstance();
        weekNumber = calendar.get(java.util.Calendar.WEEK_OF_YEAR);
        int month = calendar.get(java.util.Calendar.MONTH);
        // weekNumber > 50 covers both week 52 and week 53 when they spill into January.
        weekYear = calendar.get(java.util.Calendar.YEAR)
                + (weekNumber == 1 && month == java.util.Calendar.DECEMBER ? 1 : 0)
                - (weekNumber > 50 && month == java.util.Calendar.JANUARY ? 1 : 0);

    }


    @Override
    public void onResume()
    {
        super.onResume();
        loadEarnings();
    }


    private void loadEarnings()
    {
        // Set here so onResponse can match the response to this request.
        requestUrl = ApiUrls.buildUrl("sp/job/weekly-earning");

        ApiRequest request = new ApiRequest(requestUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        Map<String, Object> params = new HashMap<>();
        params.put("weekNumber", weekNumber);
        params.put("year", weekYear);
        request.setParams(params);

        // This activity is the callback target, so the result comes back through onResponse.
        ApiTask task = new ApiTask(createLoadingDialog(false), this);
        task.execute(request);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_past_jobs:
                Intent intent = new Intent(this, PastJobsActivity.class);
                // These are the extra keys PastJobsActivity reads; it falls back to 0 when one is
                // missing.
                intent.putExtra("key_extra_week_number", weekNumber);
                intent.putExtra("key_extra_year", weekYear);

                startActivity(intent);
                break;
            case R.id.ll_week_title:
                // 400 is the request code that onActivityResult checks before reading the picked
                // week.
                startActivityForResult(new Intent(this, PastWeekActivity.class),
                        400);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick, or any result other than RESULT_OK, leaves the current week unchanged.
        if (requestCode == 400
                && resultCode == RESULT_OK)
        {
            final WeekModel weekModel =
                    data.getParcelableExtra("key_extra_week_model");

            weekNumber = weekModel.getWeekNumber();
            weekYear = weekModel.getWeekYear();

            // The calendar moves to the picked week of its own year. The chart's day labels are
            // built from this calendar in drawChart.
            calendar.set(Calendar.YEAR, weekYear);
            calendar.set(Calendar.WEEK_OF_YEAR, weekNumber);

            // onActivityResult runs before onResume, so onResume's loadEarnings already uses the
            // new week. After 500 ms this runnable sets the title, resets the bonus text to a zero
            // price until the response arrives, and loads again.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getTextView(R.id.tv_week_title).setText(weekModel.getTitle());
                    getTextView(R.id.tv_referral_bonus).setText(getString(R.string.referral_bonus)+" "+CommonUtils.formatPrice(0.0));
                    loadEarnings();
                }
            }, 500);
        }
    }


    @Override
    public void onResponse(ApiResponse response)
    {
        super.onResponse(response);

        try
        {
            JSONObject root = new JSONObject(response.getBody());
            // Only the weekly-earning response is handled; bodies for other URLs are parsed but
            // then ignored. A body that is not JSON, or that lacks a field read with getInt or
            // getString, lands in the catch and is only logged.
            if (response.getUrl().equals(requestUrl))
            {
                if (root.getInt("success") == 1)
                {
                    JSONObject data = root.getJSONObject("data");

                    // Without weekDayEarnings nothing on screen changes, and layout_earnings keeps
                    // whatever visibility it had.
                    if (data.has("weekDayEarnings"))
                    {
                        showEarnings(data);
                    }
                }
                else
                {
                    showMessage(root.getString("message"));
                }
            }
        }
        catch (JSONException e)
        {
            ErrorLogger.log(false, e);
        }
    }


    private void showEarnings(JSONObject data) throws JSONException
    {
        // The earnings layout becomes visible only once a successful response is shown.
        hideProgress();
        findViewById(R.id.layout_earnings).setVisibility(View.VISIBLE);

        final String weekTitle = CommonUtils.getString(data, "weekTitle");
        final String totalEarned = CommonUtils.formatPrice(CommonUtils.getDouble(data, "totalSpEarning"));
        final int totalJobs = CommonUtils.getInt(data, "totalJobCount");

        final TextView totalEarnedView = findViewById(R.id.tv_total_earned);
        TextView totalJobsView = findViewById(R.id.tv_total_jobs);
        TextView weekTitleView = findViewById(R.id.tv_week_title);
        TextView referralBonusView = findViewById(R.id.tv_referral_bonus);

        // referralBonus replaces the zero placeholder set in onCreate and after a week pick.
        referralBonusView.setText( getString(R.string.referral_bonus) +
                " " + CommonUtils.formatPrice(CommonUtils.getDouble(data, "referralBonus")));

        totalEarnedView.setText(totalEarned);
        // For example, a count of 3 shows as "3 " followed by the plural jobs string.
        totalJobsView.setText(totalJobs + " " + getString(R.string.str_jobs_multi));
        weekTitleView.setText(weekTitle);

        JSONArray days = data.getJSONArray("weekDayEarnings");

        final List<BarEntry> entries = new ArrayList<>();
        // count is each bar's x position: 0 through 6, one per day, in the order of the server
        // array.
        float count = 0;

        // Exactly seven bars are built. An empty array gives seven zero bars. Otherwise entry i
        // takes spEarning from element i, so a non-empty array is read as holding at least seven
        // days.
        for (int i = 0; i < 7; i++)
        {
            if (days.length() != 0)
            {
                JSONObject day = days.getJSONObject(i);
                entries.add(new BarEntry(count, (float) day.getDouble("spEarning")));
            }
            else
            {
                entries.add(new BarEntry(count, 0));
            }
            count++;
        }


        drawChart(entries);
        // Highlighting must follow drawChart because highlightToday returns early when the chart
        // has no data.
        highlightToday();

        // toggle past jobs layout visibility
        if (totalJobs > 0)
        {
            findViewById(R.id.ll_past_jobs).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.ll_past_jobs).setVisibility(View.GONE);
        }
    }


    private void drawChart(List<BarEntry> entries)
    {
        final BarChart chart = findViewById(R.id.chart);

        // The label is not shown because the legend is disabled below.
        BarDataSet dataSet = new BarDataSet(entries, "BarDataSet");

        dataSet.setHighlightEnabled(true);
        dataSet.setColor(ContextCompat.getColor(this,
                R.color.bar_normal));

        dataSet.setValueTextColor(ContextCompat.getColor(this,
                R.color.text_primary_light));

        dataSet.setHighLightColor(ContextCompat.getColor(this,
                R.color.bar_highlight));

        dataSet.setBarBorderColor(ContextCompat.getColor(this,
                R.color.bar_border_color));

        dataSet.setBarBorderWidth(1f);

        dataSet.setHighLightAlpha(1000);

        dataSet.setValueTextSize(10f);

        final BarData barData = new BarData(dataSet);
        // With bars at x = 0..6, one unit apart, a width of 0.99 leaves a gap of 0.01 between
        // neighbours.
        barData.setBarWidth(0.99f);

        chart.setScaleEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setFitBars(true);
        chart.invalidate();
        chart.setHighlightPerTapEnabled(false);
        chart.setDrawValueAboveBar(true);

        chart.setNoDataText(getString(R.string.str_no_earning_week));

        // With touch off, the only highlighted bar is the one highlightToday sets in code.
        chart.setTouchEnabled(false);
        chart.setData(barData);
        // Bars grow from zero over 3000 ms with a bouncing ease.
        chart.animateY(3000, Easing.EasingOption.EaseInOutBounce);
        XAxis xAxis = chart.getXAxis();

        xAxis.setAxisMinimum(0f);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setDrawAxisLine(false);
        // -0.5 makes room for the left half of the bar at x = 0, since each bar spans about 0.495
        // on either side of its x.
        xAxis.setAxisMinimum(-0.5f);

        xAxis.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        xAxis.setTextSize(11f);
        // IndexAxisValueFormatter maps bar x index i to the i-th label, so labels and bars line up
        // by position.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(DateFormatter.getWeekDayLabels(calendar)));

        YAxis yAxisLeft = chart.getAxisLeft();
        YAxis yAxisRight = chart.getAxisRight();
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextSize(11f);
        yAxisLeft.setTextColor(ContextCompat.getColor(this, R.color.text_primary_light));
        yAxisRight.setEnabled(false);
        // Both y axes are hidden; each bar's value is drawn above it instead, as set by
        // setDrawValueAboveBar.
        yAxisLeft.setEnabled(false);

        // The extra bottom offset, in pixels from dimen_40, leaves space under the chart for the
        // two-line labels drawn by EarningXAxisRenderer.
        chart.setExtraOffsets(0f, 0f, 0f, getResources().getDimensionPixelSize(R.dimen.dimen_40));
        // Uses the left axis transformer so label x positions match the bars' screen positions.
        chart.setXAxisRenderer(new EarningXAxisRenderer(chart.getViewPortHandler(),
                chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
    }


    /**
     * Draws each x-axis label as two lines in bold Arial. The part before the first '\n' goes at y
     * + 10, and the next part goes one text height plus 8 pixels lower. Each label must contain a
     * '\n', since split[1] is read; any parts after the second are not drawn.
     */
    public class EarningXAxisRenderer extends XAxisRenderer
    {

        public EarningXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans)
        {
            super(viewPortHandler, xAxis, trans);
        }


        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees)
        {
            // each label is drawn as two lines separated by '\n'
            String[] split = formattedLabel.split("\n");


            // The typeface is set on the shared label paint on every draw, so it stays on that
            // paint for later labels.
            mAxisLabelPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

            Utils.drawXAxisValue(c, split[0], x, y + 10, mAxisLabelPaint, anchor, angleDegrees);
            Utils.drawXAxisValue(c, split[1], x, y + mAxisLabelPaint.getTextSize() + 8, mAxisLabelPaint, anchor, angleDegrees);
        }
    }


    /**
     * Bar indexes run from Monday = 0 to Sunday = 6. The bar is chosen by the device's current
     * weekday, whatever week is shown, and is highlighted in data set 0.
     */
    private void highlightToday()
    {
        BarChart chart = findViewById(R.id.chart);

        if (chart.getData() == null || chart.getData().getDataSetCount() == 0)
        {
            return;
        }

        int index;

        // For example, on a Wednesday DAY_OF_WEEK is Calendar.WEDNESDAY, which gives index 2, the
        // third bar.
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                index = 6;
                break;

            case Calendar.MONDAY:
                index = 0;
                break;

            case Calendar.TUESDAY:
                index = 1;
                break;

            case Calendar.WEDNESDAY:
                index = 2;
                break;

            case Calendar.THURSDAY:
                index = 3;
                break;

            case Calendar.FRIDAY:
                index = 4;
                break;

            case Calendar.SATURDAY:
                index = 5;
                break;

            // DAY_OF_WEEK always holds one of the seven cases above; this branch just gives index
            // a value on every path.
            default:
                index = 0;
                break;
        }

        chart.highlightValue(index, 0);
    }

}
