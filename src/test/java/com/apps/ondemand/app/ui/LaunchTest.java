package com.apps.ondemand.app.ui;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.ui.authentication.SelectLanguageActivity;
import com.apps.ondemand.app.ui.main.LandingActivity;
import com.apps.ondemand.app.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J1: the launcher routes a first start, a logged-out start and a logged-in start. */
public class LaunchTest extends AppTest {

    @Test
    public void firstStartOpensLanguageChoiceThenLoggedOutStartOpensLanding() {
        SplashActivity splash = start(SplashActivity.class, null);
        idle(1000);
        assertEquals(SelectLanguageActivity.class.getName(), nextScreen(splash));
        splash = start(SplashActivity.class, null);
        idle(1000);
        assertEquals(LandingActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void loggedInStartOpensMain() throws Exception {
        LanguagePrefs.markLanguageAdded();
        signIn("5550001");
        SplashActivity splash = start(SplashActivity.class, null);
        idle(1000);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }
}
