/*
 * Starts the splash screen in three states and checks which screen it opens next. A first start
 * goes to the language choice, and a second start with nothing else changed goes to the landing
 * screen, whose sign-in and sign-up buttons both open the phone entry screen with matching button
 * text. With a language marked and a session from signIn, the splash opens the main screen
 * instead.
 */
package com.apps.ondemand.app.ui;

import android.content.Intent;
import android.widget.TextView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.ui.authentication.AuthenticationActivity;
import com.apps.ondemand.app.ui.authentication.SelectLanguageActivity;
import com.apps.ondemand.app.ui.main.LandingActivity;
import com.apps.ondemand.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The launcher routes a first start, a logged-out start (to the landing screen's ways into phone entry) and a logged-in start. */
public class LaunchTest extends AppTest {

    @Test
    public void firstStartOpensLanguageChoiceThenLoggedOutStartOpensLanding() {
        SplashActivity splash = start(SplashActivity.class, null);
        // Idling lets the splash's pending routing run before the next screen is read.
        idle(1000);
        assertEquals(SelectLanguageActivity.class.getName(), nextScreen(splash));
        // Nothing is set between the two starts, so the first start alone is what makes this one
        // skip the language choice.
        splash = start(SplashActivity.class, null);
        idle(1000);
        Intent landing = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());

        LandingActivity screen = start(LandingActivity.class, landing);
        screen.findViewById(R.id.btn_sign_in).performClick();
        AuthenticationActivity signIn = start(AuthenticationActivity.class, Shadows.shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btn_sign_up).performClick();
        AuthenticationActivity signUp = start(AuthenticationActivity.class, Shadows.shadowOf(screen).getNextStartedActivity());
        // Both buttons leave the landing screen open, so the second button can still be tapped
        // from it.
        assertFalse(screen.isFinishing());
        assertEquals(signIn.getString(R.string.str_sign_in), ((TextView) signIn.findViewById(R.id.btn_authenticate)).getText().toString());
        assertEquals(signUp.getString(R.string.str_sign_up_now), ((TextView) signUp.findViewById(R.id.btn_authenticate)).getText().toString());
    }

    @Test
    public void loggedInStartOpensMain() throws Exception {
        // Marks the language as chosen so that only the session decides where the splash goes.
        LanguagePrefs.markLanguageAdded();
        signIn("5550001");
        SplashActivity splash = start(SplashActivity.class, null);
        idle(1000);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }
}
