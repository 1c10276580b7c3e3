/*
 * Works JobDetailsActivity through a job's life against jobs seeded through AppTest. Taps change
 * the job on the server, detail() reads it back to check, and control() sends the customer or
 * admin events that reach the screen over its socket. The first test goes from driving to a
 * finished job with a paused timer, line items, cash payment and rating. The others cover a worker
 * cancellation with a reason, a customer cancellation, an admin completion, and the screen of
 * completed and rejected jobs. tapAndReload is used wherever a tap makes the screen fetch the job
 * again, so checks run only after the new model arrives.
 */
package com.apps.ondemand.app.ui.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.models.JobDetailModel;
import com.apps.ondemand.app.ui.dialog.CancellationReasonDialog;
import com.apps.ondemand.app.ui.dialog.RatingDialog;
import com.apps.ondemand.common.utils.CommonUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import apps.tradesman.worker.R;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Working a job through its statuses, cancelling it, and the server's job events arriving while it is open. */
public class JobDetailsTest extends AppTest {

    @Test
    public void jobIsDrivenRunWithTimerAndLineItemsPaidInCashAndTheCustomerRated() throws Exception {
        String cookie = readyWorker("5550501"), job = acceptedJob(cookie, 59.437, 24.753);
        // Location is allowed, but fixes come only from feedFix, so the first step below runs
        // without one.
        allowLocation();
        JobDetailsActivity screen = start(JobDetailsActivity.class, jobIntent(job));
        Button flow = screen.findViewById(R.id.btn_job_flow);
        // The button shows start driving once the accepted job has loaded.
        await(() -> screen.getString(R.string.str_start_driving).equals(flow.getText().toString()));
        // Each step sends the worker's position, so none is taken before the first fix.
        flow.performClick();
        assertEquals(screen.getString(R.string.error_location_fetching), snackbar(screen));
        // Without a fix the step is refused with a snackbar, and the server's status stays 2.
        assertEquals(2, detail(cookie, job).get("spJobStatus").getAsInt());
        feedFix(59.43, 24.75);
        flow.performClick();
        // With a fix near the job, the same tap moves the job on, and the button now asks to be
        // tapped on arrival.
        await(() -> screen.getString(R.string.str_tap_when_arrived).equals(flow.getText().toString()));
        // While driving, the map shows the distance and time left to the job.
        await(() -> screen.findViewById(R.id.tv_distance).isShown());
        // Two more taps go from arrival to starting the job, then to a running job whose button
        // asks to be tapped when finished; the server then reports status 5.
        for (int label : new int[]{R.string.str_start_job, R.string.str_tap_when_finished}) {
            flow.performClick();
            await(() -> screen.getString(label).equals(flow.getText().toString()));
        }
        assertEquals(5, detail(cookie, job).get("spJobStatus").getAsInt());

        // The clock ticks while the job runs and stands while it is paused.
        TextView timer = screen.findViewById(R.id.tv_timer);
        String before = timer.getText().toString();
        // Two seconds of idle main looper advance the running clock, so its text must change.
        idle(2000);
        assertNotEquals(before, timer.getText().toString());
        // Pausing clears isJobStart on the server and enables play; the clock must then hold its
        // text over the same two seconds.
        tapAndReload(screen, screen.findViewById(R.id.iv_timer_pause));
        assertFalse(detail(cookie, job).get("isJobStart").getAsBoolean());
        assertTrue(screen.findViewById(R.id.iv_timer_play).isEnabled());
        before = timer.getText().toString();
        idle(2000);
        assertEquals(before, timer.getText().toString());
        tapAndReload(screen, screen.findViewById(R.id.iv_timer_play));
        assertTrue(detail(cookie, job).get("isJobStart").getAsBoolean());

        RecyclerView items = screen.findViewById(R.id.rv_line_item);
        // Adding a line item inserts an empty row at position 0, and saving it blank fails first
        // on the name.
        screen.findViewById(R.id.ll_add_line_item).performClick();
        row(items, 0).findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.error_empty_item_name), snackbar(screen));
        // A quantity past int's range or a price of "." alone counts as missing.
        fillItem(row(items, 0), "Pipe", "99999999999", "5");
        row(items, 0).findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.error_empty_item_quantity), snackbar(screen));
        fillItem(row(items, 0), "Pipe", "2", ".");
        row(items, 0).findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.error_empty_item_price), snackbar(screen));
        // The saved rows are Pipe, 2 at 5, and Tap, 1 at 12; editing then sets Pipe's price to 6.
        saveItem(screen, items, 0, "Pipe", "2", "5");
        screen.findViewById(R.id.ll_add_line_item).performClick();
        saveItem(screen, items, 1, "Tap", "1", "12");
        assertEquals(2, items.getAdapter().getItemCount());
        row(items, 0).findViewById(R.id.iv_edit_line_item).performClick();
        saveItem(screen, items, 0, "Pipe", "2", "6");
        row(items, 1).findViewById(R.id.iv_edit_line_item).performClick();
        // Discarding a saved row deletes it on the server, so the screen reloads. Only Pipe at 6
        // is left, both on the server and in the list.
        tapAndReload(screen, row(items, 1).findViewById(R.id.btn_discard));
        JsonArray saved = detail(cookie, job).getAsJsonObject("priceBreakDown").getAsJsonArray("lineItems");
        assertEquals(1, saved.size());
        assertEquals(6.0, saved.get(0).getAsJsonObject().get("itemPrice").getAsDouble(), 1e-9);
        assertEquals(1, items.getAdapter().getItemCount());
        // A row that was never saved is only dropped from the screen.
        screen.findViewById(R.id.ll_add_line_item).performClick();
        // Plain performClick rather than tapAndReload, since discarding an unsaved row doesn't
        // fetch the job again; the count goes back to 1.
        row(items, 1).findViewById(R.id.btn_discard).performClick();
        assertEquals(1, items.getAdapter().getItemCount());

        // A job paid in cash shows the amount to collect before it is shown as completed.
        flow.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cash) != null);
        Dialog cash = ShadowDialog.getLatestDialog();
        tapAndReload(screen, cash.findViewById(R.id.btn_cash));
        assertEquals(6, screen.jobDetail.getSpJobStatus());
        // The two items cost 12.00; the seconds worked at 1.00 an hour add next to nothing.
        double total = detail(cookie, job).get("totalAmount").getAsDouble();
        // 2 × 6 = 12 for Pipe, plus the tiny labour charge, so 0.05 tolerance covers it. The
        // dialog and the price row both show the server's total formatted the same way.
        assertEquals(12.0, total, 0.05);
        assertEquals(CommonUtils.formatPrice(total), ((TextView) cash.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(CommonUtils.formatPrice(total), ((TextView) screen.findViewById(R.id.tv_price_break)).getText().toString());
        assertFalse(flow.isShown());

        // Once the job is completed, the rating dialog is the latest one shown.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        ((MaterialRatingBar) rating.findViewById(R.id.rb_worker_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.et_worker_review)).setText("Friendly");
        // Submitting a 4 closes the screen. The server marks the worker as having rated, and the
        // average is 4.0 since this is the job's only rating.
        rating.findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        assertTrue(detail(cookie, job).get("isSpRated").getAsBoolean());
        assertEquals(4.0, detail(cookie, job).get("avgRating").getAsDouble(), 1e-9);
    }

    @Test
    public void cancellingNeedsAReasonThenClosesTheJob() throws Exception {
        String cookie = readyWorker("5550502"), job = acceptedJob(cookie, 59.437, 24.753);
        JobDetailsActivity screen = start(JobDetailsActivity.class, jobIntent(job));
        // The cancel link is only tapped once the job has loaded.
        await(() -> screen.jobDetail != null);
        screen.findViewById(R.id.tv_cancel).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CancellationReasonDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        ListView reasons = sheet.findViewById(R.id.lv_reasons);
        // The backend's four reasons and "Other", which needs a text.
        assertEquals(5, reasons.getAdapter().getCount());
        // Submitting with no reason picked is refused on the sheet itself, so the snackbar is
        // looked up under the sheet's decor view.
        sheet.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.error_select_reason), snackbar(root));
        // Position 4 is Other, and submitting it with no text is refused.
        reasons.performItemClick(null, 4, 4);
        sheet.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.error_add_reason), snackbar(root));
        // Picking the backend reason at position 1 goes through: the screen finishes and the
        // server reports status 9.
        reasons.performItemClick(null, 1, 1);
        sheet.findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        assertEquals(9, detail(cookie, job).get("spJobStatus").getAsInt());
    }

    @Test
    public void customerCancellationClosesTheJobAndAdminCompletionReloadsIt() throws Exception {
        String cookie = readyWorker("5550503"), cancelled = acceptedJob(cookie, 59.437, 24.753), running = acceptedJob(cookie, 59.44, 24.76);
        // The second job is moved through statuses 3, 4 and 5 directly on the server, so its
        // screen opens at 5.
        for (int status = 3; status <= 5; status++) {
            call("PUT", "sp/job/update-status", "{\"jobId\":\"" + running + "\",\"spJobStatus\":" + status
                    + ",\"latitude\":59.43,\"longitude\":24.75}", cookie);
        }
        JobDetailsActivity first = start(JobDetailsActivity.class, jobIntent(cancelled));
        // The socket must be connected before the customer cancels, or the event would not reach
        // this screen, which then finishes.
        awaitSocket(first.socketService);
        await(() -> first.jobDetail != null);
        control("cancel", "jobId", cancelled, "reason", "Plans changed");
        await(first::isFinishing);

        JobDetailsActivity second = start(JobDetailsActivity.class, jobIntent(running));
        await(() -> second.jobDetail != null && second.jobDetail.getSpJobStatus() == 5);
        // A customer message to the open job raises the unread count to 1.
        control("message", "jobId", running, "message", "Is it done?");
        await(() -> "1".equals(((TextView) second.findViewById(R.id.tv_message_count)).getText().toString()));
        // The admin's completion makes the screen reload to status 6 and show the price row, and
        // the screen stays open.
        control("complete", "jobId", running);
        await(() -> second.jobDetail.getSpJobStatus() == 6);
        assertTrue(second.findViewById(R.id.rl_price_break).isShown());
        assertFalse(second.isFinishing());
    }

    @Test
    public void finishedJobsShowThePriceAndALaterRatingOrNothingToDo() throws Exception {
        // completedJob books the given 10 as the Pipe line item checked in the breakdown below.
        // The second job is an offer the worker answers with status 8.
        String cookie = readyWorker("5550504"), done = completedJob(cookie, "Mari Tamm", 10, null);
        String rejected = control("offer").get("_id").getAsString();
        call("PUT", "sp/job/update-offer", "{\"jobId\":\"" + rejected + "\",\"spJobStatus\":8}", cookie);
        // The rating sheet opens by itself only on the first look at a completed job.
        detail(cookie, done);
        JobDetailsActivity screen = start(JobDetailsActivity.class, jobIntent(done));
        await(() -> screen.jobDetail != null);
        // No rating sheet opened by itself; the rate link is shown instead and opens the sheet on
        // tap.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(screen.findViewById(R.id.tv_rate_user).isShown());
        screen.findViewById(R.id.tv_rate_user).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        screen.findViewById(R.id.rl_price_break).performClick();
        Intent price = Shadows.shadowOf(screen).getNextStartedActivity();
        // For a finished job the breakdown is opened with promo codes not applicable.
        assertFalse(price.getBooleanExtra("key_can_apply_promo", true));
        PriceBreakdownActivity breakdown = start(PriceBreakdownActivity.class, price);
        // The labour row is the time worked at the hourly rate (seconds at 1.00 an hour); the total adds the line items.
        assertEquals(CommonUtils.formatPrice(0), ((TextView) breakdown.findViewById(R.id.tv_job_charges)).getText().toString());
        assertEquals(CommonUtils.formatPrice(10), ((TextView) breakdown.findViewById(R.id.tv_total_cost)).getText().toString());
        // Tapping the items total expands the line items, and idling lets them appear before their
        // texts are read.
        breakdown.findViewById(R.id.rl_total_item_cost).performClick();
        idle(1000);
        assertTrue(texts(breakdown.findViewById(R.id.ll_line_items)).contains("Pipe"));

        JobDetailsActivity other = start(JobDetailsActivity.class, jobIntent(rejected));
        await(() -> other.jobDetail != null);
        // A rejected job shows no flow button, cancel link, call icon or price row.
        for (int id : new int[]{R.id.btn_job_flow, R.id.tv_cancel, R.id.tv_call_icon, R.id.rl_price_break}) {
            assertFalse(other.findViewById(id).isShown());
        }
    }

    private static Intent jobIntent(String job) {
        return new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class).putExtra("key_job_id", job);
    }

    /** Taps the view and waits until the screen has loaded the job again. */
    private static void tapAndReload(JobDetailsActivity screen, View view) {
        JobDetailModel before = screen.jobDetail;
        view.performClick();
        // The check compares references, so any newly loaded model counts, even one with the same
        // content. A tap that causes no reload would wait until await gives up.
        await(() -> screen.jobDetail != before);
    }

    /** Fills in a line item's row and saves it. */
    private static void saveItem(JobDetailsActivity screen, RecyclerView items, int position, String name, String quantity, String price) {
        View row = row(items, position);
        // Saving goes through tapAndReload, since a saved item is sent to the server and the job
        // is loaded again.
        fillItem(row, name, quantity, price);
        tapAndReload(screen, row.findViewById(R.id.btn_save));
    }

    private static void fillItem(View row, String name, String quantity, String price) {
        ((EditText) row.findViewById(R.id.et_item_name)).setText(name);
        ((EditText) row.findViewById(R.id.et_item_quantity)).setText(quantity);
        ((EditText) row.findViewById(R.id.et_item_price)).setText(price);
    }
}
