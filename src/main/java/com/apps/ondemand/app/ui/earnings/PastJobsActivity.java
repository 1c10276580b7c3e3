/*
 * Shows the jobs of one week by hosting WeeklyEarningsFragment in content_frame. The week number
 * and year come from the extras EarningActivity puts on its intent, and a missing extra becomes 0.
 */
package com.apps.ondemand.app.ui.earnings;

import android.os.Bundle;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.jobs.WeeklyEarningsFragment;
import com.apps.ondemand.common.base.BaseActivity;

public class PastJobsActivity extends BaseActivity {

    int year;
    int weekNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_past_jobs);
        setToolbarTitleRes(R.string.str_jobs);
        setSubtitleRes(R.string.str_past_jobs_sub);

        year = getIntent().getIntExtra("key_extra_year",0);
        weekNumber = getIntent().getIntExtra("key_extra_week_number",0);

        replaceFragment(WeeklyEarningsFragment.newInstance(weekNumber,year),
                R.id.content_frame, false);
    }

}
