/*
 * Bottom sheet that lets the user pick one cancellation reason from a list, optionally with free
 * text, and hands the choice to a ReasonListener. onCreate inflates the layout and captures the
 * sheet behavior. onStart then wires the adapter, row taps and the submit button through
 * setupViews. The selection lives both in selectedReason and in the selected flags of the caller's
 * ReasonModel objects, and onItemClick keeps the two in step.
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
import android.widget.AdapterView;
import android.widget.ListView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ReasonModel;
import com.apps.ondemand.app.ui.adapter.CancelationReasonAdapter;
import com.apps.ondemand.app.ui.callbacks.ReasonListener;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class CancellationReasonDialog extends BottomSheetBaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    Context context;
    List<ReasonModel> reasons;
    BottomSheetBehavior behavior;
    ReasonListener reasonListener;

    private CancellationReasonDialog(Context context, List<ReasonModel> reasons, ReasonListener reasonListener) {
        super(context);
        this.context = context;
        this.reasons = reasons;
        this.reasonListener = reasonListener;
    }

    /**
     * The constructor is private, so this is the only way to build the dialog. The reasons list is
     * used directly, so its items' selected flags are changed in place.
     */
    public static CancellationReasonDialog create(Context context, List<ReasonModel> reasons, ReasonListener reasonListener) {
        return new CancellationReasonDialog(context, reasons, reasonListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.cancellation_reason_bottom_sheet, null);
        setContentView(view);
        // The sheet container is the inflated view's parent, which exists once setContentView has
        // run. setupViews relies on behavior being set here first.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        ((View) view.getParent()).setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);
        // This runs on every start, so showing the same instance again builds a fresh adapter over
        // the same list while selectedReason is kept.
        setupViews();

    }

    ListView reasonListView;
    CancelationReasonAdapter adapter;

    private void setupViews() {
        // Keeps the sheet expanded whenever the user starts dragging it
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, final int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // post queues the expand so it runs after this callback returns, instead of
                    // changing state from inside it.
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
        reasonListView = findViewById(R.id.lv_reasons);
        adapter = new CancelationReasonAdapter(context, reasons);
        reasonListView.setAdapter(adapter);
        reasonListView.setOnItemClickListener(this);
        getButton(R.id.btn_submit).setOnClickListener(this);
        otherReasonInput = findViewById(R.id.et_other_reason);

    }

    ReasonModel selectedReason = null;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        ReasonModel temp = reasons.get(index);
        // Tapping the selected row again, with ids compared by ==, clears every flag and the
        // selection. Any other tap clears all flags and marks only that row. For example,
        // selecting row 2 and then tapping row 3 leaves only row 3 flagged.
        if (selectedReason != null && selectedReason.getId() == temp.getId()) {
            for (ReasonModel reason : reasons)
                reason.setSelected(false);
            adapter.notifyDataSetChanged();
            selectedReason = null;
        } else {
            for (ReasonModel reason : reasons)
                reason.setSelected(false);
            selectedReason = reasons.get(index);
            selectedReason.setSelected(true);
            adapter.notifyDataSetChanged();
            selectedReason = temp;
        }

    }

    ErrorEditText otherReasonInput;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Checks run in order. With no selection, error_select_reason is shown. A reason
                // with an empty id and empty input flags the input with setError("") and shows
                // error_add_reason. Any other case calls the listener.
                if (selectedReason == null) {
                    showMessage(getContext().getString(R.string.error_select_reason));
                } else if (TextUtils.isEmpty(selectedReason.getId()) && TextUtils.isEmpty(otherReasonInput.getText().toString())) {
                    otherReasonInput.setError("");
                    showMessage(getContext().getString(R.string.error_add_reason));
                } else {
                    // The typed text is sent with every reason, with a fixed 1 as the third
                    // argument. For example, an empty-id reason with "late" typed gives
                    // onReasonSelected(reason, "late", 1).
                    reasonListener.onReasonSelected(selectedReason, otherReasonInput.getText().toString(), 1);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always dismisses the sheet; taps outside it are blocked in onStart.
        dismiss();
    }
}
