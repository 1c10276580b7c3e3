/*
 * Covers four information screens, each opened for a freshly signed-in worker. The referral screen
 * shows the stored code, shares it through a chooser and copies it to the clipboard. The terms
 * screen loads one of two backend texts, chosen by a boolean extra. The notifications and reviews
 * lists are read through listOf, which starts a screen and waits for rows. The rows are shown
 * newest first, and each list shows a single placeholder row while it is empty.
 */
package com.apps.ondemand.app.ui.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.common.base.BaseActivity;

import org.junit.Test;

import java.time.Instant;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the referral code, the terms and privacy texts, and the notifications and reviews lists. */
public class InfoScreensTest extends AppTest {

    @Test
    public void referralCodeIsSharedAndCopied() throws Exception {
        signIn("5552101");
        // The code is read from preferences after sign-in, so both the screen and the share text
        // must match what sign-in stored.
        String code = UserPrefs.getReferralCode();
        ShareDiscountActivity share = start(ShareDiscountActivity.class, null);
        assertEquals(code, ((TextView) share.findViewById(R.id.tv_referral_code)).getText().toString());
        share.findViewById(R.id.rl_share_code).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action starts a chooser, and the real ACTION_SEND intent is carried inside it
        // as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the start of the text is checked, so whatever follows the Android prefix is left
        // open.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sign up with my referral code " + code + " and get a discount!\nAndroid: "));
        share.findViewById(R.id.tv_copy).performClick();
        assertEquals(code, ((ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void termsAndPrivacyShowTheBackendsTexts() throws Exception {
        signIn("5552201");
        // The same screen class runs twice, and only the key_show_terms extra decides which text
        // it loads.
        for (boolean terms : new boolean[]{true, false}) {
            TermsPrivacyActivity screen = start(TermsPrivacyActivity.class, new Intent().putExtra("key_show_terms", terms));
            TextView details = screen.findViewById(R.id.tv_terms_privacy_details);
            // The text arrives from the backend, so the test waits until it is non-empty before
            // reading it.
            await(() -> details.getText().length() > 0);
            assertEquals(terms, details.getText().toString().startsWith("Terms and conditions"));
            assertEquals(!terms, details.getText().toString().startsWith("Privacy policy"));
        }
    }

    @Test
    public void notificationsListTheWorkersEvents() throws Exception {
        String id = signIn("5552401").get("_id").getAsString();
        // An empty list still yields text, so its placeholder message must be an adapter row,
        // which is what lets listOf's wait for a positive count return.
        assertEquals("No notifications yet\n", texts(listOf(NotificationsActivity.class)));
        control("approve", "spId", id);
        control("reject", "spId", id);
        RecyclerView list = listOf(NotificationsActivity.class);
        assertEquals(2, list.getAdapter().getItemCount());
        // The rejection was sent last and appears as row 0, so the list shows the newest event
        // first.
        assertTrue(texts(row(list, 0)).contains("Your account has been rejected."));
        assertTrue(texts(row(list, 1)).contains("Your account has been approved."));
    }

    @Test
    public void reviewsListTheCustomersRatings() throws Exception {
        String cookie = readyWorker("5552501");
        assertEquals("No reviews found\n", texts(listOf(ReviewsActivity.class)));
        // The two rated jobs are two hours and one hour old; the third completed job gets no
        // rating, so the list is expected to hold only two rows.
        control("rate", "jobId", completedJob(cookie, "Mari Tamm", 10, Instant.now().minusSeconds(7200)), "rating", 5, "review", "Quick and tidy");
        control("rate", "jobId", completedJob(cookie, "Peeter Saar", 10, Instant.now().minusSeconds(3600)), "rating", 3, "review", "Came late");
        completedJob(cookie, "Kati Kuusk", 10, null);
        RecyclerView list = listOf(ReviewsActivity.class);
        assertEquals(2, list.getAdapter().getItemCount());
        String newest = texts(row(list, 0)), older = texts(row(list, 1));
        // The newer, three-star review comes first, and ratings are shown with one decimal, so 3
        // is shown as 3.0.
        assertTrue(newest.contains("Peeter Saar\n") && newest.contains("Came late\n") && newest.contains("3.0\n"));
        assertTrue(older.contains("Mari Tamm\n") && older.contains("Quick and tidy\n") && older.contains("5.0\n"));
    }

    /**
     * Starts the screen, waits until its adapter has at least one row, then idles briefly so the
     * rows are laid out before the caller reads them.
     */
    private static RecyclerView listOf(Class<? extends BaseActivity> screen) {
        RecyclerView list = start(screen, null).findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        idle(10);
        return list;
    }
}
