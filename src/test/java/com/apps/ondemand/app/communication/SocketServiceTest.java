package com.apps.ondemand.app.communication;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Going online and offline with the switch, and the location fixes the socket sends while online. */
public class SocketServiceTest extends AppTest {

    @Test
    public void fixesReachTheBackendWhileOnline() throws Exception {
        String cookie = readyWorker("5550301"), job = acceptedJob(cookie, 59.437, 24.753), accepted = acceptedJob(cookie, 59.45, 24.76);
        // While the worker drives to a job, the backend adds each fix to the job's route.
        call("PUT", "sp/job/update-status", "{\"jobId\":\"" + job + "\",\"spJobStatus\":3,\"latitude\":59.40,\"longitude\":24.70}", cookie);
        allowLocation();
        MainActivity main = start(MainActivity.class, null);
        SocketService service = main.socketService;
        awaitSocket(service);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        await(() -> locations.getLocationUpdateListeners().size() == 1);
        assertNull(onlineIntent(main));

        // Offline, only the home screen's first fix after the socket bound is sent.
        feedFix(59.41, 24.71);
        await(() -> route(cookie, job).size() == 2);
        // The route of a job not yet driven to starts at the worker's last fix.
        assertEquals(59.41, detail(cookie, accepted).get("pickupLatitude").getAsDouble(), 1e-9);

        main.findViewById(R.id.switch_online).performClick();
        assertTrue(UserPrefs.isOnline());
        Intent online = onlineIntent(main);
        assertEquals(SocketService.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getBooleanExtra("is_online_extra_key", false));
        service.onStartCommand(online, 0, 2);
        await(() -> locations.getLocationUpdateListeners().size() == 2);
        feedFix(59.42, 24.72);
        await(() -> route(cookie, job).size() == 3);
        assertEquals(59.42, route(cookie, job).get(2).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);

        main.findViewById(R.id.switch_online).performClick();
        assertFalse(UserPrefs.isOnline());
        service.onStartCommand(onlineIntent(main), 0, 3);
        assertTrue(Shadows.shadowOf(service).isForegroundStopped());
        feedFix(59.43, 24.73);
        awaitSocket(service);
        assertEquals(3, route(cookie, job).size());
    }

    /** The next start of the service that tells it the online state (binding it counts as a start here too). */
    private static Intent onlineIntent(MainActivity main) {
        Intent next;
        do next = Shadows.shadowOf(main).getNextStartedService();
        while (next != null && !next.hasExtra("is_online_extra_key"));
        return next;
    }

    private static JsonArray route(String cookie, String job) {
        return detail(cookie, job).getAsJsonArray("route");
    }

}
