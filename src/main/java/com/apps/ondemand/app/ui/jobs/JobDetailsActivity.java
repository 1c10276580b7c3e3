/*
 * Shows one job to the service provider and moves it through its numbered status steps by talking
 * to the server. onResume fetches the job detail, onResponse parses it into jobDetail, and
 * showJobDetails fills the screen, with showStatusViews picking the buttons, timer and line items
 * for the current status. Each action stores its endpoint URL in a field and then sends one
 * request through ApiTask. onResponse routes each reply by comparing its URL with those fields.
 * Most successful change requests end by fetching the detail again, so the screen is rebuilt from
 * server data rather than patched in place.
 */
package com.apps.ondemand.app.ui.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.JobDetailModel;
import com.apps.ondemand.app.data.models.LineItemModel;
import com.apps.ondemand.app.data.models.PriceBreakDownModel;
import com.apps.ondemand.app.data.models.ReasonModel;
import com.apps.ondemand.app.ui.adapter.LineItemAdapter;
import com.apps.ondemand.app.ui.callbacks.FloatStringListener;
import com.apps.ondemand.app.ui.callbacks.LineItemListener;
import com.apps.ondemand.app.ui.callbacks.ReasonListener;
import com.apps.ondemand.app.ui.chat.ChatActivity;
import com.apps.ondemand.app.ui.dialog.CancellationReasonDialog;
import com.apps.ondemand.app.ui.dialog.CautionDialog;
import com.apps.ondemand.app.ui.dialog.RatingDialog;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.LocationMapActivity;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.DateFormatter;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.ImageLoader;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailsActivity extends LocationMapActivity implements View.OnClickListener {

    /**
     * Each field holds the last URL built for one endpoint and stays empty until that request is
     * first sent. onResponse tells replies apart only by comparing against these fields, so every
     * request method must assign its field before executing.
     */
    private String detailUrl = "", cancellationReasonsUrl = "", cancelUrl = "", rateUrl = "", updateStatusUrl = "", completeUrl = "", pauseStartUrl = "";
    private String addLineItemUrl = "", editLineItemUrl = "", deleteLineItemUrl = "";
    /**
     * Read once from the launching intent. Used for the detail, complete, pause-start, cancel and
     * chat calls; the other calls use the id from the loaded jobDetail.
     */
    private String jobId;
    /**
     * Null until the first detail response arrives. Every later detail response replaces it whole,
     * and all view and timer code reads from it.
     */
    JobDetailModel jobDetail;

    /**
     * Created in initViews on the main thread, so posted timer ticks run on the UI thread.
     */
    Handler handler;
    /**
     * Null until startTimer first runs. Each startTimer call replaces it after removing the
     * previous one's pending post.
     */
    Runnable timerTask;
    RecyclerView lineItemRecycler;
    LineItemAdapter lineItemAdapter;
    /**
     * A separate copy of the model's line items that the adapter shows and that local add and
     * remove act on.
     */
    List<ListItem> lineItems;

    /**
     * Latest fix passed to onLocationUpdated, null until one arrives. advanceJobStatus reads the
     * coordinates sent with status changes from it.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // The same extra key is passed on to ChatActivity in openChat.
        jobId = getIntent().getStringExtra("key_job_id");
        setToolbarTitleRes(R.string.str_job_detail);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so changes made elsewhere (chat,
        // price breakdown, background updates) appear after resuming.
        loadJobDetails(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the per-second tick loop so no ticks post after the activity is gone.
        handler.removeCallbacks(timerTask);
    }

    @Override
    public void onLocationUpdated(final Location location) {
        super.onLocationUpdated(location);
        this.location = location;
    }

    private void initViews() {
        // Must run before any detail response arrives, because startTimer and onDestroy use this
        // handler.
        handler = new Handler();
        findViewById(R.id.iv_timer_play).setOnClickListener(this);
        findViewById(R.id.iv_timer_pause).setOnClickListener(this);
        findViewById(R.id.tv_view_job_instruction).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_call_icon).setOnClickListener(this);
        findViewById(R.id.tv_message_icon).setOnClickListener(this);
        findViewById(R.id.rl_price_break).setOnClickListener(this);
        findViewById(R.id.tv_rate_user).setOnClickListener(this);
        findViewById(R.id.btn_job_flow).setOnClickListener(this);
        findViewById(R.id.ll_add_line_item).setOnClickListener(this);
        lineItemRecycler = (RecyclerView) findViewById(R.id.rv_line_item);
        lineItemRecycler.setLayoutManager(new LinearLayoutManager(this));
        lineItemRecycler.setHasFixedSize(false);
        // Nested scrolling is switched off on the list and its wrapper, so the outer scroll view
        // alone handles scrolling and the list lays out at full height.
        ViewCompat.setNestedScrollingEnabled(lineItemRecycler, false);
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.ns_wrapper), false);
    }

    public void showJobDetails() {
        hideProgress();
        // Replaces the route fragment on every detail load, giving it the freshly parsed
        // jobDetail. handlePushNotification later looks this fragment up as the current fragment.
        replaceFragment(JobRouteFragment.newInstance(jobDetail), R.id.content_frame, false);
        findViewById(R.id.job_details_wrapper).setVisibility(View.VISIBLE);
        getTextView(R.id.tv_profile_name).setText(jobDetail.getName());
        ((VizImageView) findViewById(R.id.iv_profile_image)).loadImage(jobDetail.getProfileImage(), false);
        ((MaterialRatingBar) findViewById(R.id.rb_profile_rating)).setRating(jobDetail.getAvgRating());
        getTextView(R.id.tv_profile_rating).setText(String.valueOf(CommonUtils.formatRating(jobDetail.getAvgRating())));
        getTextView(R.id.tv_address_label).setText(jobDetail.getJobAddress().getCity() + ", " + jobDetail.getJobAddress().getCountry());
        getTextView(R.id.tv_primary_address).setText(jobDetail.getJobAddress().getPrimaryAddress());
        ImageLoader.loadImage(this, getImageView(R.id.iv_service_icon), jobDetail.getServiceImage(), (int) getResources().getDimension(R.dimen.dimen_50));
        getTextView(R.id.tv_service_name).setText(jobDetail.getServiceName());
        getTextView(R.id.tv_service_desc).setText(jobDetail.getServiceDescription());
        // Before status 5 the scheduled time is shown; from 5 on, the actual start time is shown
        // in the same field.
        if (jobDetail.getSpJobStatus() < 5) {
            getTextView(R.id.tv_schedule_date_time).setText(DateFormatter.format(CommonUtils.parseDate(jobDetail.getJobScheduleTime()),
                    "HH:mm, dd-MM-yyyy"));
        } else {
            getTextView(R.id.tv_schedule_date_time).setText(DateFormatter.format(CommonUtils.parseDate(jobDetail.getJobStartTime()),
                    "HH:mm, dd-MM-yyyy"));
        }
        getTextView(R.id.tv_schedule_desc).setText(String.format(getString(R.string.str_for_hours), String.valueOf(jobDetail.getTotalJobDuration())));
        getTextView(R.id.tv_work_desc).setText(jobDetail.getWorkDescription());
        // The link that opens the instruction dialog in onClick is shown only when there is
        // instruction text to show.
        if (TextUtils.isEmpty(jobDetail.getSpecialInstruction())) {
            getTextView(R.id.tv_view_job_instruction).setVisibility(View.GONE);
        } else {
            getTextView(R.id.tv_view_job_instruction).setVisibility(View.VISIBLE);
        }
        showMessageCount(jobDetail.getMessageCount());
        showStatusViews();
    }

    /**
     * A count of zero hides the badge. Any other value, negative included, is shown as text.
     */
    private void showMessageCount(final int count) {
        if (count == 0) {
            getTextView(R.id.tv_message_count).setVisibility(View.GONE);
        } else {
            getTextView(R.id.tv_message_count).setText(String.valueOf(count));
            getTextView(R.id.tv_message_count).setVisibility(View.VISIBLE);
        }
    }

    private void showStatusViews() {
        // The timer area is hidden first on every refresh, and only the status 5 branch shows it
        // again through startTimer. This way it disappears once the job leaves that status.
        findViewById(R.id.rl_time_wrapper).setVisibility(View.GONE);
        setSubtitle(String.format(getString(R.string.str_job_identifier), jobDetail.getJobIdIdentifier()));
        // Statuses 2, 3 and 4 set the same views and differ only in the flow button's label;
        // advanceJobStatus maps each to the next step. Statuses not handled here (for example 1 or
        // 7) leave every view as the previous refresh set it, except the timer area hidden above.
        if (jobDetail.getSpJobStatus() == 2) {
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            getButton(R.id.btn_job_flow).setText(R.string.str_start_driving);
            findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
            findViewById(R.id.btn_job_flow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.VISIBLE);
        } else if (jobDetail.getSpJobStatus() == 3) {
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            getButton(R.id.btn_job_flow).setText(R.string.str_tap_when_arrived);
            findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
            findViewById(R.id.btn_job_flow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.VISIBLE);
        } else if (jobDetail.getSpJobStatus() == 4) {
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            getButton(R.id.btn_job_flow).setText(R.string.str_start_job);
            findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
            findViewById(R.id.btn_job_flow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.VISIBLE);
        } else if (jobDetail.getSpJobStatus() == 5) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            getButton(R.id.btn_job_flow).setText(R.string.str_tap_when_finished);
            findViewById(R.id.btn_job_flow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_call_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.VISIBLE);
            startTimer();
            showLineItems();

        } else if (jobDetail.getSpJobStatus() == 6) {
            showCompletedJob();
        } else if (jobDetail.getSpJobStatus() == 8) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
            findViewById(R.id.btn_job_flow).setVisibility(View.GONE);
            findViewById(R.id.tv_call_icon).setVisibility(View.GONE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.GONE);
        } else if (jobDetail.getSpJobStatus() == 9) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            findViewById(R.id.rl_price_break).setVisibility(View.GONE);
            findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
            findViewById(R.id.btn_job_flow).setVisibility(View.GONE);
            findViewById(R.id.tv_call_icon).setVisibility(View.GONE);
            findViewById(R.id.contact_icon_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilt on every status 5 refresh, so items added locally but not yet sent are dropped after
     * any reload.
     */
    private void showLineItems() {
        findViewById(R.id.ll_line_item_wrapper).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_add_line_item).setVisibility(View.VISIBLE);
        // Copies the model's list, so adding or removing rows here never changes the list inside
        // jobDetail.
        lineItems = new ArrayList<>(jobDetail.getPriceBreakDownModel().getLineItems());
        lineItemAdapter = new LineItemAdapter(this, lineItems, lineItemCallback);
        lineItemRecycler.setAdapter(lineItemAdapter);
    }

    /**
     * Resets the local tick count and removes any pending tick before building a new runnable.
     * Without this, each reload while in status 5 would start another loop and the clock would
     * jump by several seconds per second.
     */
    private void startTimer() {
        timerTicks = 0;
        handler.removeCallbacks(timerTask);
        findViewById(R.id.rl_time_wrapper).setVisibility(View.VISIBLE);
        updateTimerText();
        // Exactly one timer button is enabled: pause while running, play while paused.
        setTimerButtonsEnabled(jobDetail.isJobStart());
        timerTask = new Runnable() {
            @Override
            public void run() {
                updateTimerText();
                scheduleTimerTick();
            }
        };
        scheduleTimerTick();
    }

    private void scheduleTimerTick() {
        // While the job is paused no tick is posted, so the loop ends after the current tick. It
        // restarts only when startTimer runs again after the pause-start reply reloads the detail.
        if (jobDetail.isJobStart()) {
            handler.postDelayed(timerTask, 1000);
        }
    }

    private void setTimerButtonsEnabled(final boolean enabled) {
        getImageView(R.id.iv_timer_pause).setEnabled(enabled);
        getImageView(R.id.iv_timer_play).setEnabled(!enabled);
    }

    /**
     * Seconds counted on the device since the last startTimer, added to the server-reported
     * elapsed time. It resets to zero on every reload so that server time stays the base.
     */
    private int timerTicks = 0;

    private void updateTimerText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Server elapsed minus pause timing plus local ticks, treated as seconds. Example:
                // elapsed 4000, pause timing 300, ticks 0 gives 3700, which is shown as 01:01:40
                // (3700/3600 = 1, 100/60 = 1, 3700 % 60 = 40).
                int timeElapsed = (int) (jobDetail.getJobElapsedTime() - jobDetail.getJobPauseStartTiming()) + timerTicks;

                // Incremented after use, so the first display after startTimer shows the server
                // value with no local offset.
                timerTicks++;
                int hours = (timeElapsed / 3600);
                int minutes = (timeElapsed % 3600) / 60;
                int seconds = timeElapsed % 60;

                String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                getTextView(R.id.tv_timer).setText(timeString);
            }
        });
    }

    private void showCompletedJob() {
        findViewById(R.id.btn_job_flow).setVisibility(View.GONE);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        findViewById(R.id.ll_line_item_wrapper).setVisibility(View.GONE);
        findViewById(R.id.tv_call_icon).setVisibility(View.GONE);
        findViewById(R.id.contact_icon_divider).setVisibility(View.GONE);
        showPriceBreak();
        // Three rating cases: already rated hides the rate link; not rated and the rating screen
        // not yet shown opens the dialog automatically; not rated but already shown leaves the
        // link for the user to tap.
        if (jobDetail.isSpRated()) {
            findViewById(R.id.tv_rate_user).setVisibility(View.GONE);
        } else if (!jobDetail.isSpRated() && !jobDetail.isSpRatingScreenShown()) {
            showRatingDialog();
        } else if (!jobDetail.isSpRated() && jobDetail.isSpRatingScreenShown()) {
            findViewById(R.id.tv_rate_user).setVisibility(View.VISIBLE);
        }
    }

    private void showRatingDialog() {
        RatingDialog.create(this, jobDetail.getProfileImage(), jobDetail.getName(), jobDetail.getAvgRating(),
                new FloatStringListener() {
                    @Override
                    public void onResult(final float rating, final String reason) {
                        // The rating and review typed in the dialog go straight to the server; the
                        // reply is handled by the rateUrl branch of onResponse.
                        submitRating(rating, reason);
                    }
                }).show();
    }

    private void showPriceBreak() {
        findViewById(R.id.rl_price_break).setVisibility(View.VISIBLE);
        getTextView(R.id.tv_price_break).setText(CommonUtils.formatPrice(jobDetail.getTotalAmount()));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Play and pause both flip the local flag and button states first, then send the same
            // pause-start request. The reply reloads the detail, which restarts or stops the tick
            // loop through startTimer.
            case R.id.iv_timer_play:
                jobDetail.setJobStart(true);
                setTimerButtonsEnabled(jobDetail.isJobStart());
                loadPauseStart();
                break;
            case R.id.iv_timer_pause:
                jobDetail.setJobStart(false);
                setTimerButtonsEnabled(jobDetail.isJobStart());
                loadPauseStart();
                break;
            case R.id.tv_view_job_instruction:
                // The instruction text is shown in a dialog with a single acknowledgement button.
                CautionDialog.Builder.create(this)
                        .setTitle(R.string.str_job_instruction)
                        .setMessage(jobDetail.getSpecialInstruction())
                        .setRightButton(R.string.str_okay).build().show();
                break;
            case R.id.tv_cancel:
                loadCancellationReasons();
                break;
            case R.id.tv_call_icon:
                callCustomer();
                break;
            case R.id.tv_message_icon:
                openChat();
                break;
            case R.id.rl_price_break:
                openPriceBreakdown(jobDetail.getPriceBreakDownModel());
                break;
            case R.id.tv_rate_user:
                showRatingDialog();
                break;
            case R.id.btn_job_flow:
                advanceJobStatus();
                break;
            case R.id.ll_add_line_item:
                addNewLineItem();
                break;
        }
    }

    private void addNewLineItem() {
        // This relies on lineItems and lineItemAdapter, which are only built by showLineItems
        // when status is 5.
        lineItems.add(new LineItemModel(false, false));
        // The blank row goes only into the local list. Nothing reaches the server until the
        // adapter reports action 1 for it through lineItemCallback.
        lineItemAdapter.notifyDataSetChanged();
    }

    private void advanceJobStatus() {
        // Without a location no status request is sent. The snackbar tells the user the location
        // is still being fetched.
        if (lastLocation == null) {
            showSnackbarRes(R.string.error_location_fetching);
            return;
        }
        // Each press moves the job one step: 2 to 3, 3 to 4, 4 to 5, sending the current
        // coordinates. In status 5 it completes the job instead, and in other statuses the press
        // does nothing.
        if (jobDetail.getSpJobStatus() == 2) {
            updateJobStatus(3, location.getLatitude(), location.getLongitude());
        } else if (jobDetail.getSpJobStatus() == 3) {
            updateJobStatus(4, location.getLatitude(), location.getLongitude());
        } else if (jobDetail.getSpJobStatus() == 4) {
            updateJobStatus(5, location.getLatitude(), location.getLongitude());
        } else if (jobDetail.getSpJobStatus() == 5) {
            completeJob();
        }
    }

    private void openChat() {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("key_job_id", jobId);
        // The chat screen also receives the current status alongside the job id.
        chatIntent.putExtra("key_job_status", jobDetail.getSpJobStatus());
        startActivity(chatIntent);
    }

    private void openPriceBreakdown(final PriceBreakDownModel priceBreakDownModel) {
        // Does nothing when the detail has no price breakdown.
        if (priceBreakDownModel == null) {
            return;
        }
        Intent priceBreakDownIntent = new Intent(this, PriceBreakdownActivity.class);
        priceBreakDownIntent.putExtra("key_price_breakdown", priceBreakDownModel);
        // Opened with promo entry disabled and request code 400.
        priceBreakDownIntent.putExtra("key_can_apply_promo", false);
        startActivityForResult(priceBreakDownIntent, 400);
    }

    private void callCustomer() {
        String phoneNumber = jobDetail.getPhoneNumber();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    private void submitRating(final float rating, final String review) {
        // The reply is handled by the rateUrl branch, which hides the rate link and leaves the
        // screen.
        rateUrl = ApiUrls.buildUrl("sp/job/rate-user");
        Map<String, Object> body = new HashMap<>();
        body.put("review", review);
        body.put("rating", rating);
        body.put("jobId", jobDetail.getJobId());
        body.put("userProfileId", jobDetail.getUserProfileId());
        ApiRequest apiRequest = new ApiRequest(rateUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setParams(body);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Sends the target status with the provider's coordinates. A success reply reloads the detail
     * so showStatusViews reflects the new status.
     */
    private void updateJobStatus(final int status, final double latitude, final double longitude) {
        updateStatusUrl = ApiUrls.buildUrl("sp/job/update-status");
        Map<String, Object> body = new HashMap<>();
        body.put("spJobStatus", status);
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("jobId", jobDetail.getJobId());
        ApiRequest apiRequest = new ApiRequest(updateStatusUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setParams(body);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void completeJob() {
        // Uses the intent job id in the path. The completeUrl branch of onResponse decides between
        // the cash dialog and a plain reload.
        completeUrl = ApiUrls.buildUrl(String.format("sp/job/%s/complete-job", jobId));
        ApiRequest apiRequest = new ApiRequest(completeUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void loadPauseStart() {
        // A GET with no body used for both play and pause; the local jobStart flag has already
        // been changed in onClick.
        pauseStartUrl = ApiUrls.buildUrl(String.format("sp/job/%s/pause-start", jobId));
        ApiRequest apiRequest = new ApiRequest(pauseStartUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void loadJobDetails(boolean isShowProgress) {
        detailUrl = ApiUrls.buildUrl(String.format("sp/job/%s/detail", jobId));
        ApiRequest apiRequest = new ApiRequest(detailUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        // A null dialog runs the request without a loading indicator, but every caller in this
        // class passes true.
        new ApiTask(isShowProgress ? createLoadingDialog(false) : null, this).execute(apiRequest);
    }

    private void loadCancellationReasons() {
        // Asks for the reasons for the provider user type. The reply opens the reason dialog with
        // an extra Other entry.
        cancellationReasonsUrl = ApiUrls.buildUrl(String.format("cancellation-reasons?userType=%s", "sp"));
        ApiRequest apiRequest = new ApiRequest(cancellationReasonsUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void cancelJob(final ReasonModel reasonModel, final String otherReason) {
        cancelUrl = ApiUrls.buildUrl("sp/job/cancel");
        ApiRequest apiRequest = new ApiRequest(cancelUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("jobId", jobId);
        // An empty id marks the Other entry appended in onResponse, so the free text is sent
        // instead of a reason id.
        if (TextUtils.isEmpty(reasonModel.getId())) {
            bodyMap.put("reasonText", otherReason);
        } else {
            bodyMap.put("reasonId", reasonModel.getId());
        }
        apiRequest.setParams(bodyMap);
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Adds a row the user has filled in. The success reply reloads the detail and rebuilds the
     * list with the server's items.
     */
    private void sendAddLineItem(final LineItemModel lineItemModel) {
        addLineItemUrl = ApiUrls.buildUrl("sp/job/add-line-item");
        final Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("jobId", jobDetail.getJobId());
        bodyMap.put("itemName", lineItemModel.getItemName());
        bodyMap.put("itemQuantity", lineItemModel.getItemQuantity());
        bodyMap.put("itemPrice", lineItemModel.getItemPrice());
        ApiRequest apiRequest = new ApiRequest(addLineItemUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setParams(bodyMap);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Sends the row's server id with its new name, quantity and price; the success reply reloads
     * the detail.
     */
    private void sendEditLineItem(final LineItemModel lineItemModel) {
        editLineItemUrl = ApiUrls.buildUrl("sp/job/edit-line-item");
        final Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("jobId", jobDetail.getJobId());
        bodyMap.put("lineItemId", lineItemModel.getId());
        bodyMap.put("itemName", lineItemModel.getItemName());
        bodyMap.put("itemQuantity", lineItemModel.getItemQuantity());
        bodyMap.put("itemPrice", lineItemModel.getItemPrice());
        ApiRequest apiRequest = new ApiRequest(editLineItemUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setParams(bodyMap);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Only the row's server id is sent; the row stays in the local list until the reload after a
     * successful reply.
     */
    private void sendDeleteLineItem(final LineItemModel lineItemModel) {
        deleteLineItemUrl = ApiUrls.buildUrl("sp/job/delete-line-item");
        final Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("jobId", jobDetail.getJobId());
        bodyMap.put("lineItemId", lineItemModel.getId());
        ApiRequest apiRequest = new ApiRequest(deleteLineItemUrl);
        apiRequest.setMethod("PUT");
        apiRequest.setParams(bodyMap);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Removes by index without any server call, for rows that were never sent. An index outside
     * the list throws IndexOutOfBoundsException.
     */
    private void removeLineItem(final int lineItemPosition) {
        lineItems.remove(lineItemPosition);
        lineItemAdapter.notifyDataSetChanged();
    }

    /**
     * Only action 1 cancels the job; any other action from the dialog is ignored.
     */
    ReasonListener reasonCallback = new ReasonListener() {
        @Override
        public void onReasonSelected(final ReasonModel reasonModel, final String otherReason, final int action) {
            if (action == 1) {
                cancelJob(reasonModel, otherReason);
            }
        }
    };

    // Actions: 1 add, 2 delete on server, 3 remove locally, 4 edit on server
    LineItemListener lineItemCallback = new LineItemListener() {
        @Override
        public void onAction(final LineItemModel lineItemModel, final int lineItemPosition,
                                     final int action) {
            // Actions 1, 2 and 4 change server data and refresh through the reply; action 3 only
            // edits the local list. Unknown actions are ignored.
            switch (action) {
                case 1:
                    sendAddLineItem(lineItemModel);
                    break;
                case 2:
                    sendDeleteLineItem(lineItemModel);
                    break;
                case 3:
                    removeLineItem(lineItemPosition);
                    break;
                case 4:
                    sendEditLineItem(lineItemModel);
                    break;
            }

        }
    };

    @Override
    public void onResponse(final ApiResponse response) {
        // The base class handles the response first. A body that is not JSON, or that lacks the
        // fields read here, ends in the JSONException log with no screen change.
        super.onResponse(response);
        try {
            final JSONObject jsonObject = new JSONObject(response.getBody());
            if (jsonObject.getInt("success") == 1) {
                // The detail URL is compared case-sensitively, while the other branches ignore
                // case.
                if (response.getUrl().equals(detailUrl)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    jobDetail = new com.google.gson.Gson().fromJson(data.toString(),
                            JobDetailModel.class);
                    showJobDetails();
                } else if (response.getUrl().equalsIgnoreCase(cancellationReasonsUrl)) {
                    final JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("reasonList");
                    // An empty reason list opens no dialog at all.
                    if (dataArray.length() == 0) {
                        return;
                    }
                    final List<ReasonModel> reasonModelList = new com.google.gson.Gson().fromJson(dataArray.toString(),
                            new com.google.gson.reflect.TypeToken<List<ReasonModel>>() {
                            }.getType());
                    // An Other entry with an empty id is always appended last, which cancelJob
                    // uses to send free text instead of a reason id.
                    final ReasonModel reasonModel = new ReasonModel();
                    reasonModel.setSelected(false);
                    reasonModel.setId("");
                    reasonModel.setReason(getString(R.string.str_other));
                    reasonModelList.add(reasonModel);
                    CancellationReasonDialog.create(this, reasonModelList, reasonCallback).show();
                } else if (response.getUrl().equalsIgnoreCase(cancelUrl)) {
                    showMessage(jsonObject.getString("message"));
                    // After cancel or rating succeeds, the screen shows the server message and
                    // leaves, rather than reloading.
                    CommonUtils.goBack(this);
                } else if (response.getUrl().equalsIgnoreCase(rateUrl)) {
                    showMessage(jsonObject.getString("message"));
                    findViewById(R.id.tv_rate_user).setVisibility(View.GONE);
                    CommonUtils.goBack(this);
                } else if (response.getUrl().equalsIgnoreCase(updateStatusUrl) || response.getUrl().equalsIgnoreCase(completeUrl)
                        || response.getUrl().equalsIgnoreCase(pauseStartUrl) || response.getUrl().equalsIgnoreCase(addLineItemUrl)
                        || response.getUrl().equalsIgnoreCase(editLineItemUrl) || response.getUrl().equalsIgnoreCase(deleteLineItemUrl)) {
                    // Complete is the only change request whose reply is read further. The other
                    // change requests just reload the detail.
                    if (response.getUrl().equalsIgnoreCase(completeUrl)) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject jobFareObj;
                        // A reply without jobFares is read as an empty object, so the cash check
                        // runs against missing keys.
                        if (dataObject.has("jobFares")) {
                            jobFareObj = dataObject.getJSONObject("jobFares");
                        } else {
                            jobFareObj = new JSONObject();
                        }
                        int isCOD = CommonUtils.getInt(jobFareObj, "isCOD");
                        // isCOD values 1 and 3 open the cash dialog, which reloads only after its
                        // button is pressed; any other value reloads at once.
                        if (isCOD == 1 || isCOD == 3) {
                            showCashDialog(jobFareObj);
                        } else {
                            loadJobDetails(true);
                        }
                    } else {
                        loadJobDetails(true);
                    }
                }
            } else {
                // When success is not 1, only the server message is shown, and no state or view is
                // changed.
                showMessage(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void showCashDialog(final JSONObject jobFareObj) {
        final Dialog dialog = new Dialog(this);
        // The dialog cannot be dismissed by back or an outside touch, so its button, which reloads
        // the detail, is the only way to close it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own shape show. Clearing
        // FLAG_DIM_BEHIND keeps the screen behind it from being dimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_cash);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(CommonUtils.getString(jobFareObj, "message"));
        ((TextView) dialog.findViewById(R.id.tv_amount)).setText(CommonUtils.formatPrice(CommonUtils.getDouble(jobFareObj, "jobAmount")));
        dialog.findViewById(R.id.btn_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                loadJobDetails(true);
            }
        });
        dialog.show();
    }

    @Override
    public void handlePushNotification(final Intent intent) {
        super.handlePushNotification(intent);
        try {
            // The event name comes from the Type extra and its payload is parsed from the data
            // extra as JSON.
            final String keyType = intent.getStringExtra("Type");
            final String notificationData = intent.getStringExtra("data");
            final JSONObject jsonObject = new JSONObject(notificationData);
            // Pickup movement is applied only while the status is 3 and the route fragment is on
            // screen; other events are handled whatever the status.
            if (keyType.equalsIgnoreCase("locationUpdate") && jobDetail.getSpJobStatus() == 3) {
                final double latitude = jsonObject.getDouble("latitude");
                final double longitude = jsonObject.getDouble("longitude");
                if (getCurrentFragment() != null && getCurrentFragment() instanceof JobRouteFragment) {
                    ((JobRouteFragment) getCurrentFragment()).onPickupMoved(latitude, longitude);
                }
                Log.d("Location", jsonObject.toString());
            } else if (keyType.equalsIgnoreCase("userCancelJob")) {
                CommonUtils.goBack(this);
            } else if (keyType.equalsIgnoreCase("messageSendingToReceiverKey")) {
                // The badge count is raised locally without a reload; the next detail load
                // replaces it with the server's count.
                jobDetail.setMessageCount(jobDetail.getMessageCount() + 1);
                showMessageCount(jobDetail.getMessageCount());
            } else if (keyType.equalsIgnoreCase("adminCompleteJob")) {
                loadJobDetails(true);
            }
        } catch (Exception e) {
            // Any failure, such as a missing extra, unparsable data or an event arriving before
            // jobDetail is loaded, is logged and the notification is otherwise ignored.
            ErrorLogger.log(e);
        }
    }
}
