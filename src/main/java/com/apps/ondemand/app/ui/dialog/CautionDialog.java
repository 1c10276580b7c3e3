/*
 * Confirmation bottom sheet configured through its Builder with a title, a message, up to two
 * buttons and an optional icon, each shown only when set. build() copies the Builder's values into
 * the private constructor. onCreate inflates the layout and captures the sheet behavior, and
 * onStart's setupViews binds the values to views. Each button runs its own listener, if there is
 * one, and then dismisses the sheet.
 */
package com.apps.ondemand.app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.callbacks.VoidCallback;
import com.apps.ondemand.app.ui.callbacks.VoidListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class CautionDialog extends BottomSheetBaseDialog implements View.OnClickListener {
    /**
     * The left button calls VoidCallback.onDone and the right button calls VoidListener.onEvent.
     * When a listener is null, its button only dismisses.
     */
    private VoidCallback leftListener = null;
    private VoidListener rightListener = null;
    private TextView titleView;
    private String title = "";
    private String message = "";
    private String leftText = "";
    private String rightText = "";
    View rootView;
    BottomSheetBehavior behavior;
    /**
     * -1 means no icon, and the icon view is then hidden.
     */
    int iconRes = -1;
    Context context;

    private CautionDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.leftListener = builder.leftListener;
        this.rightListener = builder.rightListener;
        this.message = builder.message;
        this.title = builder.title;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.iconRes = builder.iconRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(getContext(), R.layout.caution_bottom_sheet, null);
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
        // This runs after setupViews. Outside taps and the default back cancel are off, but the
        // overridden onBackPressed still dismisses.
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
        titleView = getTextView(R.id.tv_title);
        messageView = getTextView(R.id.tv_message);
        leftButton = findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        // An empty string, the Builder default, hides the matching view. This Builder never sets
        // left text, so the left button stays GONE.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightText);
        }

        // Any value other than -1 is used as a drawable resource id for iv_icon.
        if (iconRes == -1) {
            getImageView(R.id.iv_icon).setVisibility(View.GONE);
        } else {
            getImageView(R.id.iv_icon).setVisibility(View.VISIBLE);
            getImageView(R.id.iv_icon).setImageResource(iconRes);
        }
    }

    Button leftButton;
    Button rightButton;
    TextView messageView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener runs before dismissal, so it is called while the dialog is still
            // showing. onBackPressed here is the overridden version, which only dismisses.
            case R.id.btn_left:
                if (leftListener != null)
                    leftListener.onDone();
                this.onBackPressed();
                break;
            case R.id.btn_right:
                if (rightListener != null)
                    rightListener.onEvent();
                onBackPressed();
                break;
        }
    }

    /**
     * Defaults are empty strings, null listeners and icon -1. Each default either hides its view
     * or leaves a button with no action.
     */
    public static class Builder {
        Context context;
        private VoidCallback leftListener = null;
        private VoidListener rightListener = null;
        private String title = "";
        private String message = "";
        private String leftText = "";
        private String rightText = "";
        int iconRes = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {

            return new Builder(context);
        }

        /**
         * The string is resolved at once with the Builder's context, so the resource id must be
         * valid at the time of the call.
         */
        public Builder setTitle(int titleResId) {
            this.title = context.getString(titleResId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the right button's text and clears any right listener, so that button only
         * dismisses the sheet.
         */
        public Builder setRightButton(int stringResForText) {
            this.rightText = context.getString(stringResForText);
            this.rightListener = null;
            return this;
        }

        /**
         * Each call creates a new dialog from the Builder's current values. The dialog is not
         * shown.
         */
        public CautionDialog build() {
            return new CautionDialog(this);
        }
    }
}
