package com.apps.ondemand.app;

import android.app.Application;

import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.data.prefs.LanguagePreferences;

/**
 * The application class named in the manifest. It sets up both preference stores once, before any
 * screen or the socket service asks for their instances.
 */
public class WorkerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        LanguagePreferences.init(this);
    }
}
