/*
 * Shows a job's route on a Google map inside a fragment and switches what is drawn by the job's
 * status code. When the map finishes loading, updateJobStatus runs with the job passed in through
 * newInstance. For some statuses it asks the Directions service for a route; otherwise it draws
 * the points stored on the job. requestDirections sends the query and onSuccess decodes the
 * encoded polyline, then draws it either as a live track with a car marker or as a static
 * pickup-to-dropoff line. onPickupMoved moves the car and requests a new track from its new
 * position to the stored destination.
 */
package com.apps.ondemand.app.ui.jobs;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.JobDetailModel;
import com.apps.ondemand.app.data.models.RouteModel;
import com.apps.ondemand.app.ui.callbacks.VoidAction;
import com.apps.ondemand.common.base.LocationMapFragment;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobRouteFragment extends LocationMapFragment {

    /**
     * Read from the fragment arguments in onCreate, replaced by each updateJobStatus call, and
     * updated in place by onPickupMoved.
     */
    JobDetailModel jobDetail;
    /**
     * Created empty in onCreate and filled by every requestDirections call, so onPickupMoved can
     * ask again for a route to the same end point.
     */
    Location destination;
    ProgressBar progressBar;
    protected View rootView;
    /**
     * Lets onLocationUpdated centre the camera only on the first non-null location, so later
     * updates don't undo the route framing.
     */
    private boolean initialCameraPending = true;

    /**
     * Set only by drawRoute, and replaced on each redraw because googleMap.clear() removes the old
     * marker. onPickupMoved does nothing while it is null.
     */
    private Marker carMarker;
    private PolylineOptions routePolyline;
    /**
     * Padding in pixels around the route when fitBoundsToPoints frames the camera.
     */
    int boundsPadding = 100;
    /**
     * True means a tracking redraw recomputes the car's heading and reframes the camera.
     * onPickupMoved sets it false so live updates keep the current view, and statuses 3 to 6 set
     * it back to true.
     */
    private boolean autoFitBounds = true;

    /**
     * The job is passed as a Parcelable argument under "key_job_details", which onCreate reads
     * back.
     */
    public static JobRouteFragment newInstance(JobDetailModel data) {
        JobRouteFragment fragment = new JobRouteFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_job_details", data);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jobDetail = getArguments().getParcelable("key_job_details");
        }
        // Built here so requestDirections can set its coordinates without a null check.
        destination = new Location("");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);

        // Turns off the map's own location layer on every update, so the car and pickup markers
        // are the only position markers.
        googleMap.setMyLocationEnabled(false);

        if (location == null) return;

        if(initialCameraPending){
            // Example: the first update at (51.5, -0.12) puts the camera there at zoom 13, and the
            // flag then stops any further recentring.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(13.0f)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            initialCameraPending = false;
        }
    }

    @Override
    public void onMapConfigured() {
        super.onMapConfigured();

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Returning true consumes the tap, so markers never open info windows or move the camera.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true; // consume event - no camera move, no info window
            }
        });
        // Drawing waits for the map to load, so the camera moves in fitBoundsToPoints run on a
        // laid-out map. CameraUpdateFactory.newLatLngBounds without a size needs that layout.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                updateJobStatus(jobDetail);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_route, container, false);
        progressBar = rootView.findViewById(R.id.progress);
        return rootView;
    }

    /**
     * Does nothing when getContext() returns null. Tracking requests end in drawRoute with a car marker;
     * other requests end in drawStaticRoute.
     */
    private void requestDirections(double originLat, double originLng,
                                   double destinationLat, double destinationLng, boolean isTrackingEnabled){
        if(getContext() == null) return;

        // The loader is hidden again in onSuccess or onError.
        if(!isTrackingEnabled) {
            showLoader(); // Show loader when drawing the original route
        }

        destination.setLatitude(destinationLat);
        destination.setLongitude(destinationLng);

        // The request goes out as ApiTask(null, this), so the result comes back to this fragment's
        // onSuccess or onError.
        String directionUrl = ApiUrls.DIRECTIONS_URL;
        ApiRequest request = new ApiRequest(directionUrl);
        // onSuccess branches on response.isTracking() to pick the drawing path.
        request.setTracking(isTrackingEnabled);

        Map<String, Object> queryParams = new HashMap<>();
        // Coordinates are sent as "lat,lng" text. For example, origin 12.5, 77.25 becomes
        // "12.5,77.25".
        queryParams.put("origin", originLat + "," + originLng);
        queryParams.put("destination", destinationLat + "," + destinationLng);
        queryParams.put("mode", "driving");
        queryParams.put("sensor", false);
        // The API key comes from the string resource google_key.
        queryParams.put("key", getString(R.string.google_key));
        request.setParams(queryParams);

        ApiTask task = new ApiTask(null, JobRouteFragment.this);
        task.execute(request);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        super.onSuccess(response);

        try {
            // The loader is hidden first, so it goes away even when the body has no route or fails
            // to parse.
            hideLoader();
            JSONObject mainJson = new JSONObject(response.getBody());

            // A body without "geocoded_waypoints" is ignored, leaving the map as it was.
            if (!mainJson.has("geocoded_waypoints")) return;

            String points = "";
            JSONObject leg;
            JSONObject routeObject;
            // The tracking path also shows the first leg's duration and distance and draws at once
            // with the car marker. The static path defers drawing by 500 ms through
            // drawEncodedPolyline.
            if (response.isTracking()) {
                JSONArray routes = mainJson.getJSONArray("routes");
                if (routes.length() > 0) {
                    routeObject = routes.getJSONObject(0);
                    JSONObject overviewPolyline = routeObject.getJSONObject("overview_polyline");
                    points = overviewPolyline.getString("points");

                    if (routeObject.getJSONArray("legs").length() > 0) {
                        leg = routeObject.getJSONArray("legs").getJSONObject(0);
                        displayDurationAndDistance(leg);
                    }
                }
                // If the routes array is empty, points keeps its initial value and is decoded and
                // passed to drawRoute all the same. drawRoute draws only when the list has
                // entries.
                List<LatLng> polyline = decodePolyline(points);
                drawRoute(polyline);
            }else{
                JSONArray routes = mainJson.getJSONArray("routes");
                if (routes.length() > 0) {

                    JSONObject routeJson = routes.getJSONObject(0);
                    String encodedPolyline = routeJson
                            .getJSONObject("overview_polyline")
                            .getString("points");

                    // The first leg is read but not used here
                    JSONObject legs = routeJson.getJSONArray("legs").length() > 0
                            ? routeJson.getJSONArray("legs").getJSONObject(0)
                            : null;

                    drawEncodedPolyline(encodedPolyline);
                }
            }
        }catch (JSONException jsonException){
            // A missing key or wrong JSON type stops processing at that point. It is only logged,
            // and any drawing not yet done is skipped.
            ErrorLogger.log(jsonException);
        }
    }

    @Override
    public void onError(ApiResponse errorResponse) {
        super.onError(errorResponse);
        hideLoader(); // Stop showing loader when error occurs
    }

    public void drawEncodedPolyline(final String polyline) {
        // new Handler() posts to the looper of the calling thread. After 500 ms the polyline is
        // decoded and drawn as a static route.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawStaticRoute(decodePolyline(polyline));
            }
        }, 500);
    }

    private void displayDurationAndDistance(JSONObject leg) throws JSONException {

        // Swaps the status row for the distance/time row. Only the tracking path of onSuccess does
        // this.
        findChildView(R.id.ll_status).setVisibility(View.GONE);
        findChildView(R.id.ll_distance_time).setVisibility(View.VISIBLE);

        JSONObject duration = leg.getJSONObject("duration");
        JSONObject distance = leg.getJSONObject("distance");

        // The "text" values are the display strings that Directions returns inside each leg's
        // duration and distance objects.
        String durationText = CommonUtils.getString(duration, "text");
        String distanceText = CommonUtils.getString(distance, "text");

        findTextView(R.id.tv_distance).setText(distanceText);
        findTextView(R.id.tv_duration).setText(durationText);
    }

    /**
     * Decodes the encoded polyline format. Each point is two zig-zag-encoded deltas in 1e-5
     * degrees, added to running lat and lng totals. A string that CommonUtils.isNotEmpty rejects
     * gives an empty list.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        if (!CommonUtils.isNotEmpty(encoded)) return poly;
        int index = 0;
        int len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives 6 bits. The low 5 bits are data, placed at the
                // current shift, and a value of 32 or more means another chunk follows. Example:
                // '_' (95) gives 32, which adds 0 and continues. Then 'A' (65) gives 2, which adds
                // 2<<5 = 64 and stops.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit marks the sign. Example: result 2 gives +1 and result 1 gives ~0 = -1,
            // which is ±0.00001 degrees once divided by 1E5.
            int dLat = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dLng = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            lng += dLng;

            // lat and lng are running sums, so each LatLng is absolute even though the string
            // holds only differences.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * Draws the live track: a car icon centred on the first point, a dropoff pin anchored at its
     * bottom tip on the last point, and a purple line.
     */
    private void drawRoute(List<LatLng> points) {
        if (points.size() > 0 && googleMap != null) {

            // Removes every earlier marker and line, including the previous car marker, before the
            // new ones are added.
            googleMap.clear(); // reset map

            LatLng start = points.get(0);
            LatLng finish =  points.get(points.size() - 1);

            carMarker = googleMap.addMarker(new MarkerOptions()
                    .position(start)
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));

            googleMap.addMarker(new MarkerOptions()
                    .position(finish)
                    .anchor(0.5f,1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dropoff)));

            routePolyline = new PolylineOptions()
                    .addAll(points)
                    .color(ContextCompat.getColor(getContext(), R.color.purple));

            googleMap.addPolyline(routePolyline);

            if(autoFitBounds) {

                // Rotate the car in the direction of drop off
                double bearing = computeBearing(start, finish);
                rotateMarker(carMarker, (float) bearing);

                fitBoundsToPoints(points);
            }else{
                // With auto-fit off, the marker keeps the angle held in bearingDegrees, and the
                // camera is left where the user put it.
                carMarker.setRotation(bearingDegrees);
            }
        }
    }

    /**
     * Same layout as drawRoute but with a pickup icon in place of the car. It does not set
     * carMarker or routePolyline, so onPickupMoved has nothing to move after a static route.
     */
    private void drawStaticRoute(List<LatLng> points) {
        if (points.size() > 0 && googleMap != null) {

            googleMap.clear(); // reset map

            LatLng start = points.get(0);
            LatLng finish =  points.get(points.size() - 1);

            googleMap.addMarker(new MarkerOptions()
                    .position(start)
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pickup)));

            googleMap.addMarker(new MarkerOptions()
                    .position(finish)
                    .anchor(0.5f,1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dropoff)));

            PolylineOptions polyline = new PolylineOptions()
                    .addAll(points)
                    .color(ContextCompat.getColor(getContext(), R.color.purple));

            googleMap.addPolyline(polyline);

            fitBoundsToPoints(points);
        }
    }

    /**
     * Draws the stored route points from the job. With an empty list the map is still cleared but
     * nothing is added. Unlike the other draw methods it does not check googleMap for null.
     */
    private void drawRouteFromModels(List<RouteModel> routeModels){

        googleMap.clear(); // reset map

        List<LatLng> points = new ArrayList<>();
        for(RouteModel model : routeModels){
            LatLng point = new LatLng(model.getLatitude(), model.getLongitude());
            points.add(point);
        }

        if(points.size() > 0){

            LatLng start = points.get(0);
            LatLng finish =  points.get(points.size() - 1);

            googleMap.addMarker(new MarkerOptions()
                    .position(start)
                    .anchor(0.5f,0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pickup)));

            googleMap.addMarker(new MarkerOptions()
                    .position(finish)
                    .anchor(0.5f,1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dropoff)));

            routePolyline = new PolylineOptions()
                    .addAll(points)
                    .color(ContextCompat.getColor(getContext(), R.color.purple));

            googleMap.addPolyline(routePolyline);

            fitBoundsToPoints(points);
        }
    }

    /**
     * Moves the camera so that all given points are visible,
     * using {@code boundsPadding} as padding.
     */
    public void fitBoundsToPoints(List<LatLng> pointsList) {
        // Does nothing when there is no map or no point. A single point yields zero-size bounds,
        // which the camera centres on.
        if (googleMap == null || pointsList == null || pointsList.isEmpty()) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : pointsList) {
            builder.include(point);
        }

        LatLngBounds bounds = builder.build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding));
    }

    /**
     * Runs only after drawRoute has created the car marker. The new directions request starts when
     * animateMarker's callback runs, and it sets autoFitBounds false first so the redraw does not
     * reframe the camera.
     */
    public void onPickupMoved(final double lat, final double lng) {
        if (googleMap != null && carMarker != null) {
            animateMarker(googleMap, carMarker, new LatLng(lat, lng), new VoidAction() {
                @Override
                public void execute() {
                    autoFitBounds = false;
                    requestDirections(lat, lng, destination.getLatitude(), destination.getLongitude(), true);
                }
            });
            // Bearing runs from the new position to the job address, as in drawRoute.
            double bearing = computeBearing(
                    new LatLng(lat, lng), new LatLng(jobDetail.getJobAddress().getLatitude(), jobDetail.getJobAddress().getLongitude()));

            rotateMarker(carMarker, (float) bearing);

            // Storing the new position means a later updateJobStatus with this same model starts
            // its route from here.
            jobDetail.setPickupLatitude(lat);
            jobDetail.setPickupLongitude(lng);
        }
    }

    /**
     * Statuses 1 and 2 request a static route. Status 3 requests a tracked route. Statuses 4 to 6
     * draw the points stored on the job. Statuses 8 and 9 only change the label, leaving the map
     * as it was. Any other value changes nothing.
     */
    public void updateJobStatus(JobDetailModel data) {

        // The field is replaced before the checks, so the map-loaded callback and onPickupMoved
        // later see this model.
        jobDetail = data;

        if (jobDetail.getSpJobStatus() == 1) { // Job is open

            requestDirections(jobDetail.getPickupLatitude(), jobDetail.getPickupLongitude(),
                    jobDetail.getJobAddress().getLatitude(), jobDetail.getJobAddress().getLongitude(), false);

            findTextView(R.id.tv_status).setText(R.string.str_status_open);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        }else if (jobDetail.getSpJobStatus() == 2) { // Job is accepted

            requestDirections(jobDetail.getPickupLatitude(), jobDetail.getPickupLongitude(),
                    jobDetail.getJobAddress().getLatitude(), jobDetail.getJobAddress().getLongitude(), false);

            findTextView(R.id.tv_status).setText(R.string.str_status_accepted);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        }else if (jobDetail.getSpJobStatus() == 3) { // Worker is on-way

            // Reset here because an earlier onPickupMoved may have turned it off, and the first
            // on-way draw should frame the whole route.
            autoFitBounds = true;
            requestDirections(jobDetail.getPickupLatitude(), jobDetail.getPickupLongitude(),
                    jobDetail.getJobAddress().getLatitude(), jobDetail.getJobAddress().getLongitude(), true);

            findTextView(R.id.tv_status).setText(R.string.str_status_on_way);
            findChildView(R.id.ll_status).setVisibility(View.GONE);
            // The status row is hidden; the distance/time row stays hidden until a tracked
            // response arrives and displayDurationAndDistance shows it.
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        }else if (jobDetail.getSpJobStatus() == 4) { // worker arrived to a job

            autoFitBounds = true;

            drawRouteFromModels(data.getRouteModel());

            findTextView(R.id.tv_status).setText(R.string.str_status_arrived);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        } else if (jobDetail.getSpJobStatus() == 5) { // Job is on going

            autoFitBounds = true;

            drawRouteFromModels(data.getRouteModel());

            findTextView(R.id.tv_status).setText(R.string.str_status_on_going);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        }else if (jobDetail.getSpJobStatus() == 6) { // job is completed

            autoFitBounds = true;

            drawRouteFromModels(data.getRouteModel());

            findTextView(R.id.tv_status).setText(R.string.str_status_completed);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);

        } else if(jobDetail.getSpJobStatus() == 9) { // job is cancelled

            findTextView(R.id.tv_status).setText(R.string.str_status_cancelled);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);
        }else if(jobDetail.getSpJobStatus() == 8) { // job is rejected

            findTextView(R.id.tv_status).setText(R.string.str_status_rejected);
            findChildView(R.id.ll_status).setVisibility(View.VISIBLE);
            findChildView(R.id.ll_distance_time).setVisibility(View.GONE);
        }
    }

    // Shows the loading indicator
    private void showLoader(){
        // The null check covers calls made before onCreateView has set progressBar.
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // Hides the loading indicator
    private void hideLoader(){
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
