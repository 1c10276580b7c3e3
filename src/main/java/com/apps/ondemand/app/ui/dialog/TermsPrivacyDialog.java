/*
 * Bottom sheet that asks the user to agree to the terms and/or the privacy policy. It shows a card
 * only for each document that the TermsPrivacyModel marks as updated. Tapping a tick icon toggles
 * the matching agreed flag and the icon's selected state. Tapping a document title opens
 * TermsPrivacyActivity for that document. The agree button checks that every shown card is ticked,
 * terms first, then reports the two updated flags to a BooleanPairListener and dismisses.
 */
package com.apps.ondemand.app.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.TermsPrivacyModel;
import com.apps.ondemand.app.ui.callbacks.BooleanPairListener;
import com.apps.ondemand.app.ui.main.TermsPrivacyActivity;
import com.apps.ondemand.common.base.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class TermsPrivacyDialog extends BottomSheetBaseDialog implements View.OnClickListener {
    BaseActivity baseActivity;
    View rootView;
    BottomSheetBehavior behavior;
    TermsPrivacyModel model;
    /**
     * Toggled by the tick icons. A flag is only checked when its document's updated flag is true.
     */
    boolean privacyAgreed = false;
    boolean termsAgreed = false;
    BooleanPairListener listener;

    private TermsPrivacyDialog(BaseActivity baseActivity, TermsPrivacyModel model, BooleanPairListener listener) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.model = model;
        this.listener = listener;
    }

    public static TermsPrivacyDialog create(BaseActivity baseActivity, TermsPrivacyModel model, BooleanPairListener listener) {
        return new TermsPrivacyDialog(baseActivity, model, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(getContext(), R.layout.terms_privacy_bottom_sheet, null);
        setContentView(rootView);
        behavior = BottomSheetBehavior.from((View) rootView.getParent());
        ((View) rootView.getParent()).setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        // setupViews runs on each start and resets card visibility from the model, while the
        // agreed flags persist.
        setupViews();
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the activity and does not dismiss the sheet. Outside taps and cancel are
        // also disabled.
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
        findViewById(R.id.tv_terms).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.iv_terms_selected).setOnClickListener(this);
        findViewById(R.id.iv_privacy_selected).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        // A hidden card needs no agreement. The same updated flags gate the checks in onClick, so
        // what is shown and what is validated match.
        if (model.getIsPrivacyPolicyUpdated()) {
            findViewById(R.id.cv_privacy).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_privacy).setVisibility(View.GONE);
        }
        if (model.getIsTermAndConditionUpdated()) {
            findViewById(R.id.cv_terms).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_terms).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // Terms are checked before privacy, so with both updated and neither ticked, only
                // the terms error is shown.
                if (model.getIsTermAndConditionUpdated() && !termsAgreed)
                    showMessage(baseActivity.getString(R.string.error_term_not_agreed));
                else if (model.getIsPrivacyPolicyUpdated() && !privacyAgreed)
                    showMessage(baseActivity.getString(R.string.error_privacy_not_agreed));
                else {
                    // Reaching this point means every updated document is ticked, so the updated
                    // flags also say what was agreed. For example, with only privacy updated and
                    // ticked, the call is onBooleans(false, true).
                    listener.onBooleans(model.getIsTermAndConditionUpdated(), model.getIsPrivacyPolicyUpdated());
                    dismiss();
                }
                break;
            case R.id.tv_terms:
                Intent termsIntent = new Intent(baseActivity, TermsPrivacyActivity.class);
                // key_show_terms is true for the terms link and false for the privacy link. The
                // dialog is not dismissed, so it is still there when the user returns.
                termsIntent.putExtra("key_show_terms", true);
                baseActivity.startActivity(termsIntent);
                break;
            case R.id.tv_privacy:
                Intent privacyIntent = new Intent(baseActivity, TermsPrivacyActivity.class);
                privacyIntent.putExtra("key_show_terms", false);
                baseActivity.startActivity(privacyIntent);
                break;
            case R.id.iv_terms_selected:
                // Each tap flips the flag and copies it to the icon's selected state, so two taps
                // return to not agreed.
                termsAgreed = !termsAgreed;
                getImageView(R.id.iv_terms_selected).setSelected(termsAgreed);
                break;
            case R.id.iv_privacy_selected:
                privacyAgreed = !privacyAgreed;
                getImageView(R.id.iv_privacy_selected).setSelected(privacyAgreed);
                break;
        }
    }
}
