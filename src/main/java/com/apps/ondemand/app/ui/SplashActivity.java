/*
 * Waits one second on the main thread, then opens either the landing screen or the main screen
 * depending on the stored login state, and closes itself. The first time through, language
 * selection opens in place of either screen.
 */
package com.apps.ondemand.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.authentication.SelectLanguageActivity;
import com.apps.ondemand.app.ui.main.LandingActivity;
import com.apps.ondemand.app.ui.main.MainActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty cookie (the default when none is stored) or a false login flag leads to
                // landing; the main screen needs both to be set.
                if (AppPreferences.getInstance().getString("cookie", "").equalsIgnoreCase("") || !AppPreferences.getInstance().getBoolean("is_log_in", false)) {
                    openNext(LandingActivity.class);
                } else {
                    openNext(MainActivity.class);
                }
                finish();
            }
        }, 1000);
    }

    public void openNext(Class<?> mClass) {
        // first time only
        if (LanguagePrefs.isLanguageAdded()) {
            // Proceed to the next page
            startActivity(new Intent(this,mClass));
        } else {
            // The flag is set before language selection starts, so later launches skip it even if
            // the user leaves early; mClass is not opened on this path.
            LanguagePrefs.markLanguageAdded();
            startActivity(new Intent(this, SelectLanguageActivity.class));
        }
    }
}
