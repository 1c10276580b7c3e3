/*
 * Bottom sheet for choosing a proficiency level for one spoken language. The constructor marks the
 * starting choice on the caller's ProficiencyModel list by matching the language's current
 * proficiency id. onCreate inflates the layout and captures the sheet behavior, and onStart's
 * setupViews shows the language labels and binds the list. A row tap moves the single selected
 * flag and updates the label. The add button passes selectedProficiency to the ProficiencyListener
 * and then dismisses.
 */
package com.apps.ondemand.app.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ProficiencyModel;
import com.apps.ondemand.app.data.models.SpokenLanguageModel;
import com.apps.ondemand.app.ui.adapter.ProficiencyAdapter;
import com.apps.ondemand.app.ui.callbacks.ProficiencyListener;
import com.apps.ondemand.common.base.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class ProficiencyDialog extends BottomSheetBaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    BaseActivity baseActivity;
    /**
     * Index of the starting selection. It stays 0 when no proficiency matches the language.
     */
    private int selectedIndex = 0;
    BottomSheetBehavior behavior;
    ProficiencyModel selectedProficiency = null;
    List<ProficiencyModel> proficiencies;
    View rootView;
    ProficiencyListener listener;
    SpokenLanguageModel language;

    private ProficiencyDialog(BaseActivity baseActivity, List<ProficiencyModel> proficiencies, SpokenLanguageModel language, ProficiencyListener listener) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.proficiencies = proficiencies;
        this.language = language;
        this.listener = listener;
        // This runs in the constructor, so the flags are set before the adapter exists and stay
        // until a row tap changes them.
        initSelection();
    }

    /**
     * Clears every flag and keeps the last index whose id equals language.getProficiencyId(),
     * falling back to 0. For example, ids [a, b, c] with proficiency b select index 1. The list
     * must be non-empty and the ids non-null, because get(0) and getId().equals would otherwise
     * throw.
     */
    private void initSelection() {
        for (int i = 0; i < proficiencies.size(); i++) {
            ProficiencyModel proficiency = proficiencies.get(i);
            if (proficiency.getId().equals(language.getProficiencyId())) {
                selectedIndex = i;
            }
            proficiency.setSelected(false);
        }
        proficiencies.get(selectedIndex).setSelected(true);
        selectedProficiency = proficiencies.get(selectedIndex);
    }

    public static ProficiencyDialog create(BaseActivity baseActivity, List<ProficiencyModel> proficiencies, SpokenLanguageModel target, ProficiencyListener listener) {
        return new ProficiencyDialog(baseActivity, proficiencies, target, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = View.inflate(getContext(), R.layout.proficiency_bottom_sheet, null);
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
        // Back-key cancel and outside taps are off. The overridden onBackPressed still dismisses,
        // without notifying the listener.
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
        ListView proficiencyListView = findViewById(R.id.lv_proficiency);
        // A new adapter is built on each start over the same list, so a choice made earlier is
        // still shown when the dialog appears again.
        adapter = new ProficiencyAdapter(baseActivity, proficiencies);
        proficiencyListView.setAdapter(adapter);
        proficiencyListView.setOnItemClickListener(this);
        getImageView(R.id.iv_cancel).setOnClickListener(this);
        getButton(R.id.btn_add_language).setOnClickListener(this);
        getTextView(R.id.tv_label).setText(language.getLabel());
        getTextView(R.id.tv_sub_label).setText(language.getSubLabel());
        // Shows the constructor's selection before any tap.
        getTextView(R.id.tv_proficiency).setText(selectedProficiency.getLabel());
    }

    ProficiencyAdapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing all flags before setting one keeps exactly one row selected. For example,
        // tapping position 2 after position 0 leaves only 2 flagged and sets tv_proficiency to its
        // label.
        for (ProficiencyModel proficiency : proficiencies) {
            proficiency.setSelected(false);
        }
        proficiencies.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        selectedProficiency = proficiencies.get(position);
        getTextView(R.id.tv_proficiency).setText(selectedProficiency.getLabel());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The add button reports selectedProficiency, which is non-null once the constructor has
        // run. The cancel icon dismisses without calling the listener.
        switch (id) {
            case R.id.btn_add_language:
                listener.onProficiencySelected(selectedProficiency);
                dismiss();
                break;
            case R.id.iv_cancel:
                dismiss();
                break;
        }
    }
}
