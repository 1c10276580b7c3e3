/*
 * Seeds completed jobs for a fresh worker through the AppTest helpers, then checks the earnings
 * screens against them. The first test opens EarningActivity and picks the older of two job weeks
 * in PastWeekActivity. It hands the picker's result back by hand, then checks the totals, the day
 * chart and its labels. It also switches to a week of last year and back, and opens that week's
 * past jobs and one job's details. The second test seeds 21 jobs in one week to check that
 * PastJobsActivity pages at 20, including when a refresh races a page load.
 */
package com.apps.ondemand.app.ui.earnings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.models.WeekModel;
import com.apps.ondemand.app.ui.jobs.JobDetailsActivity;
import com.apps.ondemand.app.ui.jobs.WeeklyEarningsFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Instant;
import java.util.Calendar;
import java.util.Locale;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current week's earnings, a week picked in PastWeekActivity with its earnings by day, and that week's past jobs. */
public class EarningsTest extends AppTest {

    /** A week of this calendar year other than the current one, so the tests hold on any date; weeks are numbered as in the app. */
    private static final int WEEK = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR) < 26 ? 40 : 10;

    @Test
    public void pickedWeekShowsItsEarningsByDayAndListsItsJobs() throws Exception {
        // The returned cookie authenticates every job-seeding call below; each test passes its own
        // value.
        String cookie = readyWorker("5551801");
        // The first job's id is kept to match the details intent at the end. Both jobs of WEEK sum
        // to 30 + 12.5 = 42.50, while the Friday job of WEEK + 2 only adds a second week to the
        // picker.
        String first = completedJob(cookie, "Mari Tamm", 30, noon(WEEK, Calendar.MONDAY));
        completedJob(cookie, "Peeter Saar", 12.5, noon(WEEK, Calendar.WEDNESDAY));
        completedJob(cookie, "Kati Kuusk", 20, noon(WEEK + 2, Calendar.FRIDAY));
        // WEEK and WEEK + 2 are 40 and 42 when the current week is before 26, or 10 and 12
        // otherwise, so neither is the current week. That is why the current week opens with no
        // jobs and no past-jobs link.
        EarningActivity earnings = start(EarningActivity.class, null);
        await(() -> earnings.findViewById(R.id.layout_earnings).getVisibility() == View.VISIBLE);
        assertEquals("0 Jobs", text(earnings, R.id.tv_total_jobs));
        assertEquals(View.GONE, earnings.findViewById(R.id.ll_past_jobs).getVisibility());

        // The weeks with jobs come newest first; the older one is picked.
        earnings.findViewById(R.id.ll_week_title).performClick();
        // The picker is started for a result, and 400 is the request code the earnings screen uses
        // for it.
        ShadowActivity.IntentForResult pick = shadowOf(earnings).getNextStartedActivityForResult();
        assertEquals(400, pick.requestCode);
        PastWeekActivity weeks = start(PastWeekActivity.class, pick.intent);
        RecyclerView list = weeks.findViewById(R.id.recycler_view);
        // Of the two weeks with jobs, WEEK + 2 is newer and comes first, so row 1 is WEEK; its
        // first text line is the title the earnings screen should take over.
        awaitRequests();
        assertEquals(2, list.getAdapter().getItemCount());
        String title = texts(row(list, 1)).split("\n")[0];
        row(list, 1).performClick();
        // Activities started separately under Robolectric don't pass results to each other, so the
        // picker's result intent is delivered to the earnings screen by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(weeks).getResultCode());
        shadowOf(earnings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(weeks).getResultIntent());
        await(() -> text(earnings, R.id.tv_total_jobs).equals("2 Jobs"));
        assertEquals(title, text(earnings, R.id.tv_week_title));
        // Only the Monday 30 and Wednesday 12.5 jobs count; the Friday job belongs to another
        // week.
        assertEquals("\u20ac42.50", text(earnings, R.id.tv_total_earned));
        // Monday is the first bar.
        BarChart chart = earnings.findViewById(R.id.chart);
        BarDataSet days = chart.getData().getDataSetByIndex(0);
        assertEquals(7, days.getEntryCount());
        // Index 0 is Monday with 30 and index 2 is Wednesday with 12.5; the other five days have
        // no jobs and must be zero.
        for (int i = 0; i < 7; i++) assertEquals(i == 0 ? 30f : i == 2 ? 12.5f : 0f, days.getEntryForIndex(i).getY(), 0.001f);
        // Each label names the day above it: Sunday, last, is the Sunday that opens this week here.
        String[] labels = ((IndexAxisValueFormatter) chart.getXAxis().getValueFormatter()).getValues();
        // label() takes the day of month from noon() of the same WEEK, so under Locale.US weeks
        // the Sunday label is the day before Monday's.
        assertEquals(label("Mon", Calendar.MONDAY), labels[0]);
        assertEquals(label("Sun", Calendar.SUNDAY), labels[6]);
        // A week of last year shows that year's days.
        Calendar monday = Calendar.getInstance(Locale.US);
        monday.set(Calendar.YEAR, monday.get(Calendar.YEAR) - 1);
        monday.set(Calendar.WEEK_OF_YEAR, WEEK);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        WeekModel old = new Gson().fromJson("{\"title\":\"Old\",\"weekNumber\":" + WEEK + ",\"weekYear\":" + monday.get(Calendar.YEAR) + "}", WeekModel.class);
        // The model goes in under the same extra key the picker's result uses, as if the worker
        // had picked it.
        shadowOf(earnings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("key_extra_week_model", old));
        await(() -> text(earnings, R.id.tv_total_jobs).equals("0 Jobs"));
        String[] oldLabels = ((IndexAxisValueFormatter) chart.getXAxis().getValueFormatter()).getValues();
        assertEquals(String.format(Locale.US, "Mon\n%02d", monday.get(Calendar.DAY_OF_MONTH)), oldLabels[0]);
        // Resending the picker's own result restores WEEK, so the past-jobs link below opens that
        // week with its two jobs.
        shadowOf(earnings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(weeks).getResultIntent());
        await(() -> text(earnings, R.id.tv_total_jobs).equals("2 Jobs"));

        earnings.findViewById(R.id.ll_past_jobs).performClick();
        // The intent the link started carries the picked week, and start() runs PastJobsActivity
        // with it.
        PastJobsActivity past = start(PastJobsActivity.class, shadowOf(earnings).getNextStartedActivity());
        RecyclerView jobs = past.findViewById(R.id.recycler_view);
        await(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 2);
        // Newest job first: the Wednesday job of Peeter Saar is row 0, the Monday job of Mari Tamm
        // is row 1, with its 30 shown as €30.00.
        assertTrue(texts(row(jobs, 0)).contains("Peeter Saar\n"));
        assertTrue(texts(row(jobs, 1)).contains("Mari Tamm\n"));
        assertTrue(texts(row(jobs, 1)).contains("\u20ac30.00\n"));
        // Tapping the row opens JobDetailsActivity with the Monday job's id, the one kept in
        // first.
        row(jobs, 1).findViewById(R.id.ll_job).performClick();
        Intent details = shadowOf(past).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, details.getStringExtra("key_job_id"));
    }

    @Test
    public void pastJobsLoadTheNextPageAtTheListsEnd() throws Exception {
        String cookie = readyWorker("5551803");
        // All 21 jobs fall on one Tuesday of WEEK, one more than the 20 the first page holds.
        for (int i = 0; i < 21; i++) completedJob(cookie, "Customer " + i, 1, noon(WEEK, Calendar.TUESDAY));
        // The week number and year go in under the extra keys PastJobsActivity reads, without
        // going through the earnings screen.
        PastJobsActivity past = start(PastJobsActivity.class, new Intent().putExtra("key_extra_week_number", WEEK)
                .putExtra("key_extra_year", Calendar.getInstance(Locale.US).get(Calendar.YEAR)));
        RecyclerView list = past.findViewById(R.id.recycler_view);
        awaitRequests();
        assertEquals(20, list.getAdapter().getItemCount());
        // A pull to refresh while the next page is on its way drops that page's late reply.
        WeeklyEarningsFragment weekly = (WeeklyEarningsFragment) past.getCurrentFragment();
        // fetchPage(true) starts loading the second page, and onRefresh() begins a reload before
        // its reply is handled. Had the late page been appended, the count would not stay at 20.
        weekly.fetchPage(true);
        weekly.onRefresh();
        awaitRequests();
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the last of the 20 rows makes the list ask for the next page; idle(10) lets
        // the scroll handling run before the request is awaited.
        list.scrollToPosition(19);
        idle(10);
        awaitRequests();
        assertEquals(21, list.getAdapter().getItemCount());
        // The 21st row must be scrolled into view before it is bound and its text can be read.
        list.scrollToPosition(20);
        assertTrue(texts(row(list, 20)).contains("Customer "));
    }

    /** Noon of the given day of the given week of this calendar year. */
    private static Instant noon(int week, int day) {
        // Weeks are counted as in Locale.US, in the current year and default time zone. Setting
        // DAY_OF_WEEK after WEEK_OF_YEAR keeps the day inside that week; only the hour is set, so
        // the minutes stay as they are now.
        Calendar noon = Calendar.getInstance(Locale.US);
        noon.set(Calendar.WEEK_OF_YEAR, week);
        noon.set(Calendar.DAY_OF_WEEK, day);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        return noon.toInstant();
    }

    /** The chart label of a day of the picked week, e.g. "Mon\n06". */
    private static String label(String name, int day) {
        // The instant is turned into a date in the system zone, the same zone noon() used, so the
        // padded day of month matches the date the job was seeded on.
        return String.format(Locale.US, "%s\n%02d", name, noon(WEEK, day).atZone(java.time.ZoneId.systemDefault()).getDayOfMonth());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
