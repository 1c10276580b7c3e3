package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.ui.authentication.AuthenticationActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The landing screen's sign-in and sign-up buttons, the way into J3. */
public class LandingTest extends AppTest {

    @Test
    public void buttonsOpenAuthenticationInEitherMode() {
        LandingActivity landing = start(LandingActivity.class, null);
        landing.findViewById(R.id.btn_sign_in).performClick();
        Intent signIn = Shadows.shadowOf(landing).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("key_extra_is_sign_up", true));
        landing.findViewById(R.id.btn_sign_up).performClick();
        Intent signUp = Shadows.shadowOf(landing).getNextStartedActivity();
        assertFalse(landing.isFinishing());
        AuthenticationActivity auth = start(AuthenticationActivity.class, signUp);
        assertEquals(auth.getString(R.string.str_sign_up_now), ((TextView) auth.findViewById(R.id.btn_authenticate)).getText().toString());
        assertTrue(signUp.getBooleanExtra("key_extra_is_sign_up", false));
    }
}
