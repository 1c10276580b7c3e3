/*
 * Shows the languages handed in by the caller with a search filter and lets the user mark or
 * un-mark them, then hands the list back. Tapping an unmarked language opens a proficiency dialog.
 * Choosing a level marks that language, records the level and returns straight away. Tapping a
 * marked language un-marks it in place and leaves the screen open. The result always carries
 * spokenLanguages, the same list that was given to the adapter, under the key it arrived with.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ProficiencyModel;
import com.apps.ondemand.app.data.models.SpokenLanguageModel;
import com.apps.ondemand.app.ui.adapter.SpokenLanguageAdapter;
import com.apps.ondemand.app.ui.callbacks.ViewHolderListener;
import com.apps.ondemand.app.ui.callbacks.ProficiencyListener;
import com.apps.ondemand.app.ui.dialog.ProficiencyDialog;
import com.apps.ondemand.common.base.BaseActivity;

import java.util.ArrayList;

public class AddLanguageActivity extends BaseActivity implements ViewHolderListener {

    ArrayList<SpokenLanguageModel> spokenLanguages;


    SpokenLanguageAdapter adapter;
    private EditText searchField;
    private RecyclerView recyclerView;
    private String searchQuery = "";
    ArrayList<ProficiencyModel> proficiencies;
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_language);

        setToolbarTitleRes(R.string.str_add_languages);
        setSubtitleRes(R.string.str_add_language_desc);

        // getParcelableArrayListExtra returns null when the caller left an extra out, so both
        // lists can be null here.
        spokenLanguages = getIntent().getParcelableArrayListExtra("key_spoken_languages");
        proficiencies = getIntent().getParcelableArrayListExtra("key_proficiencies");

        setupSearch();
    }

    private void setupSearch() {

        searchField = (EditText) findViewById(R.id.et_search);
        searchField.addTextChangedListener(searchWatcher);
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SpokenLanguageAdapter(
                this,
                spokenLanguages,
                this
        );

        recyclerView.setAdapter(adapter);
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (adapter != null) {
                // The filter is rerun after every edit with the field's whole current text.
                adapter.getFilter().filter(s.toString());
            }
        }
    };

    ProficiencyListener proficiencyListener = new ProficiencyListener() {
        @Override
        public void onProficiencySelected(ProficiencyModel model) {
            // selectedPosition was set in onItemClick just before the dialog opened, so the level
            // lands on the row that was tapped.
            SpokenLanguageModel languageModel = adapter.getLanguage(selectedPosition);
            languageModel.setAdded(true);
            languageModel.setProficiencyName(model.getLabel());
            languageModel.setProficiencyId(model.getId());
            // The screen closes after a single level choice, so each visit marks at most one
            // language, although several can be un-marked before leaving.
            returnResult();
        }
    };

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // The position is one of the rows shown, which a search may have narrowed.
        selectedPosition = holder.getAdapterPosition();
        SpokenLanguageModel languageModel = adapter.getLanguage(selectedPosition);
        if (languageModel.isAdded()) {
            languageModel.setAdded(false);
            // Only this row is redrawn, and the screen stays open so more languages can be
            // un-marked.
            adapter.notifyItemChanged(selectedPosition);
        } else {
            ProficiencyDialog dialog = ProficiencyDialog.create(this,
                    proficiencies, languageModel, proficiencyListener);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back or the toolbar's arrow hands the list back too, so a language un-marked
        // here is dropped by the caller.
        returnResult();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The same key the list arrived under is used, so the caller reads it back without a
        // separate name.
        intent.putExtra("key_spoken_languages", spokenLanguages);
        setResult(RESULT_OK, intent);
        finish();
    }
}
