/*
 * Checks three parts of MainActivity. The drawer header shows the worker's name and the average
 * rating, and each drawer entry starts its own screen. A terms dialog, raised by a backend flag,
 * will not send the agreement until both boxes are ticked. When the backend forgets the session,
 * the resulting 401 shows a session-expired dialog, clears the login, and leads back to
 * SplashActivity. Each test signs in its own worker, and the dialog checks read Robolectric's
 * record of shown dialogs.
 */
package com.apps.ondemand.app.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.SplashActivity;
import com.apps.ondemand.app.ui.dialog.TermsPrivacyDialog;
import com.apps.ondemand.app.ui.earnings.EarningActivity;
import com.apps.ondemand.app.ui.earnings.PastJobsActivity;
import com.apps.ondemand.common.base.BaseActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's drawer and header, the way into the earnings, profile and information screens; agreeing to updated terms; session expiry. */
public class MainActivityTest extends AppTest {

    @Test
    public void drawerOpensEachScreenUnderTheWorkersHeader() throws Exception {
        String cookie = readyWorker("5551001");
        // Two customers rate the worker after the preferences were stored; the header shows the fresh average.
        control("rate", "jobId", completedJob(cookie, "Mari Tamm", 10, null), "rating", 5);
        control("rate", "jobId", completedJob(cookie, "Peeter Saar", 10, null), "rating", 4);
        MainActivity main = start(MainActivity.class, null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Jaan Kask", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_profile_name)).getText().toString());
        // Two ratings of 5 and 4 average to (5 + 4) / 2 = 4.5, and the await allows time for the
        // fetched value to replace the stored one.
        await(() -> ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_profile_rating)).getText().toString().equals("4.5"));
        // entries and screens are parallel arrays, and entry i must start an intent for
        // screens[i].
        int[] entries = {R.id.nav_earnings, R.id.nav_services, R.id.nav_certificates, R.id.nav_notifications,
                R.id.nav_reviews, R.id.nav_share, R.id.nav_terms, R.id.nav_privacy};
        Class<?>[] screens = {EarningActivity.class, ServicesActivity.class, ServiceCertificateActivity.class, NotificationsActivity.class,
                ReviewsActivity.class, ShareDiscountActivity.class, TermsPrivacyActivity.class, TermsPrivacyActivity.class};
        Menu menu = drawer.getMenu();
        for (int i = 0; i < entries.length; i++) {
            menu.performIdentifierAction(entries[i], 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Indexes 6 and 7 are the terms and privacy entries; they share TermsPrivacyActivity
            // and differ only in the key_show_terms extra.
            if (i >= 6) assertEquals(entries[i] == R.id.nav_terms, next.getBooleanExtra("key_show_terms", false));
        }
    }

    @Test
    public void updatedTermsMustBeTickedBeforeTheAgreementIsSent() throws Exception {
        String cookie = readyWorker("5552301");
        // The flag is set before the screen starts, so MainActivity meets it on launch.
        control("terms-updated");
        MainActivity main = start(MainActivity.class, null);
        // termsDialog searches all shown dialogs rather than only the latest one, so another
        // dialog shown on top cannot hide it.
        await(() -> termsDialog() != null);
        TermsPrivacyDialog dialog = termsDialog();
        dialog.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // The default of true makes this assertion fail if the extra is missing altogether.
        assertFalse(privacy.getBooleanExtra("key_show_terms", true));
        dialog.findViewById(R.id.btn_agree).performClick();
        // The idle gives the validation message time to appear before the dialog's text is read.
        idle(300);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please agree to the Terms & Conditions"));
        dialog.findViewById(R.id.iv_terms_selected).performClick();
        dialog.findViewById(R.id.btn_agree).performClick();
        idle(300);
        // Terms are checked before privacy: with nothing ticked the terms message shows, and with
        // only terms ticked the privacy message shows while the dialog stays open.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please agree to the Privacy Policy"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_privacy_selected).performClick();
        dialog.findViewById(R.id.btn_agree).performClick();
        awaitRequests();
        assertFalse(dialog.isShowing());
        // A successful agreement leaves the profile without the termsPrivacy field.
        assertFalse(call("GET", "sp/fetch-profile", null, cookie).getAsJsonObject("data").has("termsPrivacy"));
    }

    /** An activity and a fragment each meet a 401 when the backend no longer knows the session. */
    @Test
    public void unauthorisedAnswerEndsTheSession() throws Exception {
        // Each pass signs in again, because the previous pass ended the session.
        for (Class<? extends BaseActivity> screen : new Class[]{NotificationsActivity.class, PastJobsActivity.class}) {
            signIn("5552601");
            control("reset");
            // Clearing the dialog record keeps the first pass's alert from satisfying the second
            // pass's wait.
            ShadowDialog.reset();
            BaseActivity activity = start(screen, null);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("Session expired"));
            // The login flag and the cookie are already cleared while the dialog is still showing,
            // before OK is pressed.
            assertFalse(UserPrefs.isLoggedIn());
            assertEquals("", AppPreferences.getInstance().getString("cookie", ""));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(10);
            assertEquals(SplashActivity.class.getName(), nextScreen(activity));
            assertTrue(activity.isFinishing());
            // Only the activity's version stops the socket service.
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            // A null stopped intent counts as false here, so the fragment pass passes only if no
            // SocketService stop was recorded.
            assertEquals(screen == NotificationsActivity.class, stopped != null && stopped.getComponent().getClassName().equals(SocketService.class.getName()));
        }
    }

    /**
     * Returns the first recorded dialog that is a TermsPrivacyDialog and still showing, or null,
     * so a dismissed one is skipped.
     */
    private static TermsPrivacyDialog termsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof TermsPrivacyDialog && dialog.isShowing()) return (TermsPrivacyDialog) dialog;
        return null;
    }
}
