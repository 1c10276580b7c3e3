/*
 * Bottom sheet that presents a job request: the requester's name, photo and rating, the service,
 * schedule, duration, address and description, with accept and reject buttons. The private
 * constructor stores the request and a StringIntListener. onCreate inflates the layout and
 * captures the sheet behavior, and onStart's setupViews fills the views from the JobRequestModel.
 * Either button reports the job id to the listener with a fixed code and then dismisses.
 */
package com.apps.ondemand.app.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.JobRequestModel;
import com.apps.ondemand.app.ui.callbacks.StringIntListener;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.DateFormatter;
import com.apps.ondemand.common.utils.VizImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class JobRequestDialog extends BottomSheetBaseDialog implements View.OnClickListener {
    JobRequestModel jobRequest;
    View rootView;
    BottomSheetBehavior behavior;
    StringIntListener listener;
    BaseActivity baseActivity;

    private JobRequestDialog(BaseActivity baseActivity, JobRequestModel jobRequest, StringIntListener listener) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.jobRequest = jobRequest;
        this.listener = listener;
    }

    public static JobRequestDialog create(BaseActivity baseActivity, JobRequestModel jobRequest, StringIntListener listener) {
        return new JobRequestDialog(baseActivity, jobRequest, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(getContext(), R.layout.job_request_bottom_sheet, null);
        setContentView(rootView);
        // onCreate runs before onStart, so behavior is set by the time setupViews uses it.
        behavior = BottomSheetBehavior.from((View) rootView.getParent());
        ((View) rootView.getParent()).setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setupViews();
        // Back-key cancellation and outside taps are off. Only the overridden onBackPressed or a
        // button closes the sheet.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private void setupViews() {
        // Keeps the sheet expanded whenever the user starts dragging it
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, final int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
        // Every field is read straight from jobRequest, so all of them, including jobAddress, must
        // be set before the dialog starts.
        getTextView(R.id.tv_job_id).setText(jobRequest.getJobIdIdentifier());

        getTextView(R.id.tv_profile_name).setText(jobRequest.getName());
        VizImageView vizImageView = findViewById(R.id.iv_profile_image);
        vizImageView.loadImage(jobRequest.getProfileImage(), false);
        ((MaterialRatingBar) findViewById(R.id.rb_profile_rating)).setRating(jobRequest.getAvgRating());
        // The stars take getAvgRating directly. The label shows the same value passed through
        // CommonUtils.formatRating and String.valueOf.
        getTextView(R.id.tv_profile_rating).setText(String.valueOf(CommonUtils.formatRating(jobRequest.getAvgRating())));
        getTextView(R.id.tv_job_name).setText(jobRequest.getServiceName());
        // The schedule string is parsed with CommonUtils.parseDate and shown with the pattern dd
        // MMM, HH:mm: a two-digit day, a short month name and 24-hour time.
        getTextView(R.id.tv_time).setText(DateFormatter.format(CommonUtils.parseDate(jobRequest.getJobScheduleTime()), "dd MMM, HH:mm"));
        // Concatenates the duration, the literal "hr " and the str_job string. For example, a
        // duration of 3 gives "3hr " followed by that string.
        getTextView(R.id.tv_duration).setText(jobRequest.getJobDuration() + "hr " + baseActivity.getString(R.string.str_job));
        getTextView(R.id.tv_location).setText(jobRequest.getJobAddress().getPrimaryAddress());
        getTextView(R.id.tv_description).setText(jobRequest.getWorkDescription());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                // Accept passes code 2 and reject passes code 8, each with getJobId. The listener
                // is called before dismiss and must not be null.
                listener.onSelected(jobRequest.getJobId(), 2);
                dismiss();
                break;

            case R.id.btn_reject:
                listener.onSelected(jobRequest.getJobId(), 8);
                dismiss();
                break;
        }
    }
}
