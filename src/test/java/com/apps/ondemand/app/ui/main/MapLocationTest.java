package com.apps.ondemand.app.ui.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import apps.tradesman.worker.R;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.jobs.JobDetailsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J12 and J13 through the map and location stand-ins: a fix fed to the platform LocationManager
 * reaches the home map and the socket service, each scheduled job gets a marker on the map, and
 * tapping a marker opens that job.
 */
public class MapLocationTest extends AppTest {

    @Test
    public void homeMapShowsJobsFollowsFixesAndOpensTappedJob() throws Exception {
        String cookie = approvedWorker("5550101");
        acceptedJob(cookie, 59.437, 24.753);
        String second = acceptedJob(cookie, 59.440, 24.760);
        // Robolectric binds a service only to a binder it has been given.
        SocketService service = Robolectric.buildService(SocketService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class), service.onBind(null));
        MainActivity main = start(MainActivity.class, null);
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> markers(home.getView()).size() == 2);

        feedFix(59.43, 24.75);
        await(() -> markers(home.getView()).size() == 3);
        GoogleMap map = map(home);
        assertEquals(59.43, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        for (View marker : markers(home.getView())) {
            if (second.equals(((Marker) marker.getTag()).getTag())) marker.performClick();
        }
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("key_job_id"));
    }

    @Test
    public void socketServiceSendsFixesWhileOnline() throws Exception {
        approvedWorker("5550102");
        UserPrefs.setOnline(true);
        RecordingService service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1).get();
        // The service asks for fixes once its socket has connected to the stand-in backend.
        await(() -> !locationManager().getLocationUpdateListeners().isEmpty());

        feedFix(59.43, 24.75);
        await(() -> service.sent.size() == 1);
        assertEquals(24.75, service.sent.get(0).get("longitude"), 1e-9);

        service.stopLocationUpdates();
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    /** Records each fix the service sends on, then sends it as the service does. */
    public static class RecordingService extends SocketService {

        final List<Map<String, Double>> sent = new ArrayList<>();

        @Override
        public void sendLocation(String event, Map<String, Double> location, boolean isFromFusedApi) {
            sent.add(location);
            super.sendLocation(event, location, isFromFusedApi);
        }
    }

    /** A signed-up, approved worker with one service and the location permission; gives the session cookie. */
    private static String approvedWorker(String phone) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JsonObject worker = signIn(phone);
        String cookie = AppPreferences.getInstance().getString("cookie", null);
        call("PUT", "sp/select-services", "{\"selectedServices\":[{\"serviceId\":\"svc1\",\"serviceHourlyRate\":25}]}", cookie);
        call("PUT", "sp/add-bank-info", "{\"languagesList\":[{\"languageId\":\"lang1\",\"proficiencyId\":\"lvl3\"}],"
                + "\"bankIbnNumber\":\"EE382200221020145685\",\"accountHolderName\":\"Test Worker\"}", cookie);
        control("approve", "spId", worker.get("_id").getAsString());
        UserPrefs.setVerifiedByAdmin(true);
        return cookie;
    }

    private static ShadowLocationManager locationManager() {
        return Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The placeholder map shows each marker as a view that holds its Marker as the tag. */
    private static List<View> markers(View view) {
        List<View> found = new ArrayList<>();
        if (view.getTag() instanceof Marker) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(markers(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static GoogleMap map(HomeFragment home) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        assertNotNull(map[0]);
        return map[0];
    }
}
