/*
 * Runs one worker through three job offers on the main screen. Each offer is created with control,
 * the test waits for a new offer dialog, answers it with a button, and then reads that job's
 * status back from the backend. awaitOffer tells a fresh dialog from the last one by identity, and
 * status reads the job's detail as the signed-in worker through the stored cookie. The three
 * offers must run in order, because each awaitOffer call takes the dialog of the offer before it.
 */
package com.apps.ondemand.app.ui.jobs;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.ui.dialog.JobRequestDialog;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Offers pushed over the socket are accepted or rejected from the sheet; one withdrawn meanwhile is refused. */
public class JobOfferTest extends AppTest {

    @Test
    public void offersAreAcceptedOrRejectedAndAWithdrawnOneIsRefused() throws Exception {
        // The returned cookie is what status sends with each detail request, so every status check
        // reads the job as this worker sees it.
        String cookie = readyWorker("5550401");
        MainActivity main = start(MainActivity.class, null);
        awaitSocket(main.socketService);
        // The list is looked up once, and later assertions read whatever adapter the screen has
        // set on it by then.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        awaitRequests();

        JsonObject accepted = control("offer", "customerName", "Mari Tamm");
        // A null previous dialog accepts any offer dialog, since none has been shown yet.
        Dialog sheet = awaitOffer(null);
        String shown = texts(sheet.getWindow().getDecorView());
        // The assertion message is the sheet's whole text, so a failure shows what the dialog
        // actually held.
        assertTrue(shown, shown.contains("Mari Tamm") && shown.contains(accepted.get("jobIdIdentifier").getAsString()));
        sheet.findViewById(R.id.btn_accept).performClick();
        // An answered offer reloads the home screen's jobs.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The status is read from the backend rather than from the screen, so the check covers the
        // request that the accept button sent.
        assertEquals(2, status(cookie, accepted));

        JsonObject rejected = control("offer", "customerName", "Peeter Kuusk");
        // Passing the answered sheet makes awaitOffer wait for a different dialog instance;
        // without it, the old dialog, which is still the latest one, would match at once.
        sheet = awaitOffer(sheet);
        sheet.findViewById(R.id.btn_reject).performClick();
        awaitRequests();
        assertEquals(8, status(cookie, rejected));

        JsonObject withdrawn = control("offer", "customerName", "Liis Mets");
        sheet = awaitOffer(sheet);
        // The job is cancelled after its sheet is shown but before the worker answers, so the
        // accept below meets an offer that has already gone.
        control("cancel", "jobId", withdrawn.get("_id").getAsString());
        sheet.findViewById(R.id.btn_accept).performClick();
        awaitRequests();
        assertEquals("This offer is no longer open.", snackbar(main));
        assertEquals(9, status(cookie, withdrawn));
        // The list still holds one job, so the refused accept added nothing to the home screen.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Waits until the latest dialog is a JobRequestDialog other than the given one and returns it;
     * a null argument matches the first offer dialog.
     */
    private static Dialog awaitOffer(Dialog previous) {
        await(() -> ShadowDialog.getLatestDialog() instanceof JobRequestDialog && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fetches the job's detail with the worker's cookie and returns its spJobStatus field as an
     * int.
     */
    private static int status(String cookie, JsonObject job) {
        return call("GET", "sp/job/" + job.get("_id").getAsString() + "/detail", null, cookie).getAsJsonObject("data").get("spJobStatus").getAsInt();
    }
}
