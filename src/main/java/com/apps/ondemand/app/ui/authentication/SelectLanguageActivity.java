/*
 * Lets the worker pick an app language from the stored list and saves the choice before moving on.
 * The language currently saved as preferred is marked selected first, and then the list is shown.
 * Tapping a row clears every flag and sets it on that row. Continue requires a selection, stores
 * its language code as the preferred language and opens the next screen through ActivityNavigator.
 */
package com.apps.ondemand.app.ui.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.models.LanguageModel;
import com.apps.ondemand.app.ui.adapter.SelectLanguageAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.utils.ActivityNavigator;

import java.util.List;

public class SelectLanguageActivity extends BaseActivity implements  View.OnClickListener, RecyclerItemListener {

    RecyclerView recyclerView;
    SelectLanguageAdapter languageAdapter;
    protected Button continueButton;
    LanguageModel selectedLanguage;
    private List<ListItem> languages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_select_language);
        setToolbarTitleRes(R.string.str_sign_up);
        setSubtitleRes(R.string.str_select_language);
        languages = LanguagePrefs.getLanguages();
        // Must run before setupAdapter so the adapter starts with the saved language already
        // marked. If no code matches, selectedLanguage stays null and Continue asks for a choice.
        preselectCurrentLanguage();
        bindViews();
        setupAdapter();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
    }


    private void setupAdapter() {
        languageAdapter = new SelectLanguageAdapter(this, languages, this);
        recyclerView.setAdapter(languageAdapter);
    }


    private void preselectCurrentLanguage() {
        String lang = LanguagePrefs.getPreferredLanguage();
        for (ListItem listItem : languages) {
            LanguageModel language = (LanguageModel) listItem;
            // Compares codes exactly, and clears the flag on every item that does not match.
            if (language.getLanguageCode().equals(lang)) {
                selectedLanguage = language;
                language.setSelected(true);
            } else {
                language.setSelected(false);
            }
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder) {
        selectedLanguage = (LanguageModel) languageAdapter.getItem(viewHolder.getAdapterPosition());
        // Clears the flag on every entry of languages, then sets it on the clicked item;
        // notifyDataSetChanged rebinds all rows so the change shows.
        for (ListItem listItem : languages) {
            LanguageModel language = (LanguageModel) listItem;
            language.setSelected(false);
        }
        selectedLanguage.setSelected(true);
        languageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(BaseViewHolder holder, int from) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            // This is reached only when nothing was preselected and no row has been tapped.
            if (selectedLanguage == null) {
                showSnackbarRes(R.string.err_select_language);
                return;
            }
            // The preference is saved before navigating away.
            LanguagePrefs.setPreferredLanguage(selectedLanguage.getLanguageCode());
            ActivityNavigator.openNextScreen(this);
        }
    }
}
