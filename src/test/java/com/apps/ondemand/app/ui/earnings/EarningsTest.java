package com.apps.ondemand.app.ui.earnings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.ui.jobs.JobDetailsActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the week's earnings of completed jobs by day, a week picked in PastWeekActivity, the week's past jobs. */
public class EarningsTest extends AppTest {

    @Test
    public void weekShowsEarningsByDayAndListsItsJobs() throws Exception {
        String cookie = readyWorker("5551801");
        String first = completedJob(cookie, "Mari Tamm", 30);
        completedJob(cookie, "Peeter Saar", 12.5);
        EarningActivity earnings = start(EarningActivity.class, null);
        await(() -> earnings.findViewById(R.id.layout_earnings).getVisibility() == View.VISIBLE);
        assertEquals("\u20ac42.50", text(earnings, R.id.tv_total_earned));
        assertEquals("2 Jobs", text(earnings, R.id.tv_total_jobs));
        // Monday is the first bar; both jobs ended today.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        BarDataSet days = ((BarChart) earnings.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(7, days.getEntryCount());
        for (int i = 0; i < 7; i++) assertEquals(i == today ? 42.5f : 0f, days.getEntryForIndex(i).getY(), 0.001f);

        earnings.findViewById(R.id.ll_past_jobs).performClick();
        PastJobsActivity past = start(PastJobsActivity.class, shadowOf(earnings).getNextStartedActivity());
        RecyclerView list = past.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(list, 0)).contains("Peeter Saar\n"));
        assertTrue(texts(row(list, 1)).contains("Mari Tamm\n"));
        assertTrue(texts(row(list, 1)).contains("\u20ac30.00\n"));
        row(list, 1).findViewById(R.id.ll_job).performClick();
        Intent details = shadowOf(past).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, details.getStringExtra("key_job_id"));
    }

    @Test
    public void weekPickedInPastWeeksIsLoadedAgain() throws Exception {
        String cookie = readyWorker("5551802");
        EarningActivity earnings = start(EarningActivity.class, null);
        await(() -> earnings.findViewById(R.id.layout_earnings).getVisibility() == View.VISIBLE);
        assertEquals("0 Jobs", text(earnings, R.id.tv_total_jobs));
        assertEquals(View.GONE, earnings.findViewById(R.id.ll_past_jobs).getVisibility());

        earnings.findViewById(R.id.ll_week_title).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(earnings).getNextStartedActivityForResult();
        assertEquals(400, pick.requestCode);
        PastWeekActivity weeks = start(PastWeekActivity.class, pick.intent);
        awaitRequests();
        assertEquals("No weeks found\n", texts(weeks.findViewById(R.id.recycler_view)));

        completedJob(cookie, "Mari Tamm", 20);
        PastWeekActivity again = start(PastWeekActivity.class, pick.intent);
        RecyclerView list = again.findViewById(R.id.recycler_view);
        awaitRequests();
        String title = texts(row(list, 0)).split("\n")[0];
        row(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        shadowOf(earnings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        await(() -> text(earnings, R.id.tv_total_jobs).equals("1 Jobs"));
        assertEquals(title, text(earnings, R.id.tv_week_title));
        assertEquals("\u20ac20.00", text(earnings, R.id.tv_total_earned));
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.ll_past_jobs).getVisibility());
    }

    @Test
    public void pastJobsLoadTheNextPageAtTheListsEnd() throws Exception {
        String cookie = readyWorker("5551803");
        for (int i = 0; i < 21; i++) completedJob(cookie, "Customer " + i, 1);
        EarningActivity earnings = start(EarningActivity.class, null);
        await(() -> earnings.findViewById(R.id.ll_past_jobs).getVisibility() == View.VISIBLE);
        earnings.findViewById(R.id.ll_past_jobs).performClick();
        PastJobsActivity past = start(PastJobsActivity.class, shadowOf(earnings).getNextStartedActivity());
        RecyclerView list = past.findViewById(R.id.recycler_view);
        awaitRequests();
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        idle(10);
        awaitRequests();
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        assertTrue(texts(row(list, 20)).contains("Customer "));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
