/*
 * Shows the worker's jobs twice, as a list in a RecyclerView and as markers on the map, with a
 * separate marker for the worker's own position. On each resume it checks admin approval, then
 * requests the job list; onResponse parses the reply into ScheduleJobModel items, and showJobs
 * hands them to the adapter and to addJobMarkers. On pause the map and list are cleared, so every
 * resume rebuilds them from the server. Location fixes center the camera once and, after
 * setSocketService is called, push one position over the socket. A marker tap and a list tap both
 * open JobDetailsActivity with the job id.
 */
package com.apps.ondemand.app.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.ScheduleJobModel;
import com.apps.ondemand.app.ui.adapter.ScheduleJobsAdapter;
import com.apps.ondemand.app.ui.jobs.JobDetailsActivity;
import com.apps.ondemand.common.base.LocationMapFragment;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends LocationMapFragment implements RecyclerItemListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(rootView);
        return rootView;
    }

    // loads the jobs once the account is approved, otherwise shows the pending message
    @Override
    public void onResume() {
        super.onResume();
        if (!UserPrefs.isVerifiedByAdmin()) {
            // No job request is made in this branch. Approval is checked again on every resume, so
            // an approval granted while the screen is paused takes effect on the next resume.
            showHomeMessage(R.string.str_not_approved_messages, true);
        } else {
            loadJobs();
        }
    }

    @Override
    public void onPause() {
        // This runs before super.onPause, so markers, the job list and the adapter are gone while
        // the fragment is not visible; onResume fetches them again.
        clearJobs();
        super.onPause();
    }

    /**
     * googleMap can still be null if the map has not been configured, so it is guarded.
     * recyclerView is set in onCreateView and is not checked.
     */
    public void clearJobs() {
        if (googleMap != null) {
            googleMap.clear();
        }
        jobs = new ArrayList<>();
        recyclerView.setAdapter(null);
        jobAdapter = null;
    }

    @Override
    public void onItemChildClick(BaseViewHolder holder, int id) {

    }

    /* ------------------------------------------
     * 				PRIVATE METHODS
     * -------------------------------------------
     */

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        View btnMyLoc = view.findViewById(R.id.fab_my_loc);
        btnMyLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation();
            }
        });
    }

    private void moveToMyLocation() {
        // Before the first non-null fix there is nowhere to go, so the button does nothing.
        if (lastLocation == null) return;
        latitude = lastLocation.getLatitude();
        longitude = lastLocation.getLongitude();
        // move to current location
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13f));
    }

    /* ------------------------------------------
     * 				  LOCATIONS
     * -------------------------------------------
     */

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);

        // The map's built-in my-location layer is switched off, even for a null fix, because the
        // fragment draws its own icon_pickup marker for the position instead.
        googleMap.setMyLocationEnabled(false);
        if (location == null) {
            return;
        }

        // lastLocation is kept for the my-location button and for redrawing the position marker
        // after the job markers replace it.
        lastLocation = location;

        // centerOnFirstFix starts true, so only the first non-null fix adds a marker and jumps the
        // camera without animation, at zoom 13. Later fixes only refresh lastLocation.
        if (centerOnFirstFix) {
            // show location marker
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pickup)));
            // move to current location
            CameraPosition cameraPosition = new CameraPosition
                    .Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(13f)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            centerOnFirstFix = false;
        }

        // The flag is armed by setSocketService, so exactly one fix is sent after each call. A
        // second setSocketService call arms one more send.
        if (sendLocationPending) {
            Map<String, Double> params = new HashMap<>();
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
            socketService.sendLocation("locationUpdate", params, true);
            sendLocationPending = false;
        }
    }

    /**
     * Calling this before any fix is received is fine: the send waits for the next
     * onLocationUpdated.
     */
    public void setSocketService(SocketService socketService) {
        this.socketService = socketService;
        sendLocationPending = true;
    }

    @Override
    public void onMapConfigured() {
        super.onMapConfigured();

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the job id set in addJobMarkers. The position marker has no tag, so
                // tapping it opens nothing.
                String id = (String) marker.getTag();
                if (!TextUtils.isEmpty(id)) {
                    openJobDetails(id);
                }
                // Returning true consumes every marker tap, so the map's default reaction to a tap
                // does not run.
                return true;
            }
        });

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // nothing to do on this map event
            }
        });
    }

    public void loadJobs() {
        // The URL is saved so that onResponse can recognise this reply among others that reach the
        // same listener.
        jobsUrl = ApiUrls.buildUrl("sp/job/listing?listType=1");
        final ApiRequest request = new ApiRequest(jobsUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            if (obj.getInt("success") == 1) {
                // jobs
                if (response.getUrl().equalsIgnoreCase(jobsUrl)) {
                    JSONArray list = obj.getJSONObject("data")
                            .getJSONArray("jobList");

                    // An empty list shows the no-jobs message and leaves the current jobs and
                    // markers alone. A non-empty list hides the message after drawing.
                    if (list.length() != 0) {
                        Gson gson = new Gson();
                        TypeToken<List<ScheduleJobModel>> listType =
                                new TypeToken<List<ScheduleJobModel>>() {
                                };
                        // Gson builds ScheduleJobModel objects through the TypeToken.
                        // addJobMarkers and onItemClick cast the items back to that type.
                        this.jobs = gson.fromJson(list.toString(), listType.getType());
                        showJobs(jobs);
                        showHomeMessage(R.string.str_no_schedule_jobs, false);
                    } else {
                        showHomeMessage(R.string.str_no_schedule_jobs, true);
                    }

                    // This call comes after showJobs because addJobMarkers clears the whole map,
                    // which also removes the position marker.
                    showCurrentLocationMarker();
                }
            } else {
                showSnackbar(obj.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A new adapter is built for every load, and it replaces any earlier one.
     */
    private void showJobs(List<ListItem> jobList) {
        jobAdapter = new ScheduleJobsAdapter(
                getContext(),
                jobList,
                this
        );
        recyclerView.setAdapter(jobAdapter);

        addJobMarkers(jobList);
    }

    private void addJobMarkers(List<ListItem> jobList) {
        // When the fragment is detached or the map is not ready, no markers are drawn, but the
        // list adapter is still set. getActivity is needed below for JobMarkerView and
        // viewToBitmap.
        if (getActivity() == null || getView() == null || googleMap == null) {
            return;
        }

        try {
            // The clear removes the old job markers and also the position marker.
            googleMap.clear();

            for (int i = 0; i < jobList.size(); i++) {
                ScheduleJobModel model = (ScheduleJobModel) jobList.get(i);
                // Each marker's icon is a JobMarkerView for that job, rendered into a bitmap.
                final Marker marker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(model.getLatitude(), model.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(new JobMarkerView(getActivity(), model))))
                );

                // The tag carries the id that the marker click listener passes to openJobDetails.
                marker.setTag(model.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCurrentLocationMarker() {
        // The marker is skipped until the fragment is attached, the map exists and at least one
        // fix has arrived.
        if (getActivity() == null || getView() == null || googleMap == null || lastLocation == null) {
            return;
        }

        // It uses the same icon and center anchor as the first-fix marker, so redrawing it after a
        // clear looks the same.
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pickup))
        );
    }

    /**
     * Converts a View to a Bitmap
     */
    public Bitmap viewToBitmap(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The bitmap size comes from the measured size, not the screen-sized layout, so a view
        // measured at 120×60 yields a 120×60 icon.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onItemClick(BaseViewHolder holder) {
        // The position comes from the adapter the click came from. jobAdapter is the adapter whose
        // items are read here.
        int position = holder.getAdapterPosition();
        openJobDetails(((ScheduleJobModel) jobAdapter.getItem(position)).getId());
    }

    public void openJobDetails(String idJob) {
        Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
        // The job id travels under key_job_id.
        intent.putExtra("key_job_id", idJob);
        startActivity(intent);
    }

    public void showHomeMessage(int messageRes, boolean show) {
        // The visibility depends on show, but the text is set in both cases, so hiding the view
        // also swaps its text.
        findTextView(R.id.tv_home_message).setVisibility(show ? View.VISIBLE : View.GONE);
        findTextView(R.id.tv_home_message).setText(messageRes);
    }

    protected View rootView;
    protected RecyclerView recyclerView;
    ScheduleJobsAdapter jobAdapter;
    /**
     * This flag is cleared by the first non-null location fix.
     */
    private boolean centerOnFirstFix = true;
    /**
     * latitude and longitude are written only by moveToMyLocation, from lastLocation.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * jobsUrl stays empty until loadJobs runs, and response URLs are compared against it.
     */
    private String jobsUrl = "";
    List<ListItem> jobs = new ArrayList<>();

    /**
     * This flag is set by setSocketService and cleared once a fix has been sent.
     */
    private boolean sendLocationPending = false;

    private SocketService socketService;

}
