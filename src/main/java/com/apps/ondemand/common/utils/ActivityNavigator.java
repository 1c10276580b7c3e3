package com.apps.ondemand.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.ui.main.LandingActivity;
import com.apps.ondemand.app.ui.main.MainActivity;

public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Routes as SplashActivity does: the main screen for a logged-in user (a stored cookie and
     * the login flag), the landing screen otherwise. The calling screen is closed.
     */
    public static void openNextScreen(Activity activity) {
        activity.startActivity(new Intent(activity, UserPrefs.isLoggedIn() ? MainActivity.class : LandingActivity.class));
        activity.finish();
    }
}
