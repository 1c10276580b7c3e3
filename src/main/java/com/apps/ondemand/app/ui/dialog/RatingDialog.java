/*
 * Bottom sheet that shows a person's name, photo and current rating and asks for a new star rating
 * and a review. The private constructor stores the display values and a FloatStringListener.
 * onCreate inflates the layout, onStart's setupViews fills it and finds the input views, and
 * submit sends the new rating and review to the listener. showForJob announces the dialog over the
 * activity's socket before showing it.
 */
package com.apps.ondemand.app.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.callbacks.FloatStringListener;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.VizImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

public class RatingDialog extends BottomSheetBaseDialog implements View.OnClickListener {
    BaseActivity baseActivity;
    View rootView;
    BottomSheetBehavior behavior;
    /**
     * The user's new rating input. It is bound in setupViews and read on submit.
     */
    private RatingBar workerRatingBar;
    private String profileImageUrl = "";
    private String profileName = "";
    /**
     * The existing rating, used for display only. The submitted value comes from workerRatingBar
     * instead.
     */
    private float rating = 0;
    FloatStringListener ratingListener;

    private RatingDialog(BaseActivity baseActivity, String profileImageUrl, String profileName, float rating, FloatStringListener ratingListener) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.profileImageUrl = profileImageUrl;
        this.profileName = profileName;
        this.rating = rating;
        this.ratingListener = ratingListener;
    }

    public static RatingDialog create(BaseActivity baseActivity, String profileImageUrl, String profileName, float rating, FloatStringListener ratingListener) {
        return new RatingDialog(baseActivity, profileImageUrl, profileName, rating, ratingListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(getContext(), R.layout.job_completed_bottom_sheet, null);
        setContentView(rootView);
        behavior = BottomSheetBehavior.from((View) rootView.getParent());
        ((View) rootView.getParent()).setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        setupViews();
        // Outside taps and the default back cancel are off, and onBackPressed is overridden below.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the activity's onBackPressed. This method does not dismiss the sheet
        // itself.
        baseActivity.onBackPressed();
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
        getTextView(R.id.tv_profile_name).setText(profileName);
        VizImageView vizImageView = findViewById(R.id.iv_profile_image);
        vizImageView.loadImage(profileImageUrl, false);
        ((MaterialRatingBar) findViewById(R.id.rb_profile_rating)).setRating(rating);
        // The text shows the formatRating result, while the stars use the unrounded rating.
        getTextView(R.id.tv_profile_rating).setText(String.valueOf(CommonUtils.formatRating(rating)));
        // Both input views are looked up here, so onClick can only run after onStart has bound
        // them.
        workerRatingBar = findViewById(R.id.rb_worker_rating);
        reviewInput = findViewById(R.id.et_worker_review);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    ErrorEditText reviewInput;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The listener may be null, in which case submit only dismisses. Nothing is
                // validated, so a rating of 0 or an empty review is passed on as it is.
                if(ratingListener!=null)
                    ratingListener.onResult(workerRatingBar.getRating(), reviewInput.getText().toString());
                dismiss();
                break;
        }
    }

    /**
     * Sends the event with the job id over the socket before showing, once per call.
     */
    public void showForJob(String jobId) {
        // The payload is a one-key JSON object sent under the event name shownSpDialogue. For
        // example, jobId "42" gives {"jobId":"42"}.
        Map<String, Object> map = new HashMap<>();
        map.put("jobId", jobId);
        baseActivity.sendSocketMessage("shownSpDialogue", new JSONObject(map));
        // show() triggers onCreate and onStart, so the views are bound after the socket message
        // has been sent.
        show();
    }
}
