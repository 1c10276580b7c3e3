/*
 * Collects the account holder's name, an IBAN and at least one spoken language with a proficiency.
 * It posts them, and on success marks the user logged in and opens the sign-up completed screen as
 * a fresh task. Creating the screen starts two fetches, one for active languages and one for
 * proficiency levels, which fill spokenLanguages and proficiencies. Both lists are passed to
 * AddLanguageActivity, and the list it returns is reduced to the marked languages shown in a
 * horizontal row. Tapping a shown language reopens the proficiency dialog to change its level.
 * onResponse routes each of the three replies by the URL its request saved in a field.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.ProficiencyModel;
import com.apps.ondemand.app.data.models.SpokenLanguageModel;
import com.apps.ondemand.app.ui.adapter.LanguageAdapter;
import com.apps.ondemand.app.ui.callbacks.ProficiencyListener;
import com.apps.ondemand.app.ui.dialog.ProficiencyDialog;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonalDetailsActivity extends BaseRecyclerActivity
        implements View.OnClickListener {

    LanguageAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Null until the languages fetch returns a non-empty list. It is replaced by the list that
     * AddLanguageActivity hands back.
     */
    private ArrayList<SpokenLanguageModel> spokenLanguages;
    ArrayList<ProficiencyModel> proficiencies;
    int selectedPosition;

    private String languagesUrl = "";
    private String submitUrl = "";
    private String proficiencyUrl = "";

    /**
     * Only the languages marked as added. It is both the source for submit and the data behind the
     * rows shown.
     */
    ArrayList<SpokenLanguageModel> addedLanguages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_personal_details);

        setToolbarTitleRes(R.string.str_personal_details);
        setSubtitleRes(R.string.str_add_personal_details);

        setupRecyclerView();

        // Each loader saves its URL in a field before sending, which is what lets onResponse tell
        // the two replies apart.
        loadLanguages();

        loadLevels();
    }

    /******
     Interactions
     *****/

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL
                , false));

        findViewById(R.id.ll_add_language).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.ns_wrapper), false);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_add_language) {
            Intent intent = new Intent(this, AddLanguageActivity.class);
            intent.putParcelableArrayListExtra("key_spoken_languages", spokenLanguages);
            intent.putParcelableArrayListExtra("key_proficiencies", proficiencies);
            // The request code 100 is the one onActivityResult checks before reading the returned
            // list.
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.btn_submit) {
            submit();
        }
    }


    /**********
     * Network Calls
     ********/

    private void submit() {
        CommonUtils.hideKeyboard(this);
        String accountName = getInputText(R.id.et_account_name);
        String iban = getInputText(R.id.et_iban);

        // Checks run in order: name, then IBAN, then languages. The first failure shows its error
        // and stops the submit.
        if (TextUtils.isEmpty(accountName)) {
            setInputError(R.id.et_account_name, R.string.error_empty_account_name);
            return;
        }

        if (TextUtils.isEmpty(iban)) {
            setInputError(R.id.et_iban, R.string.error_empty_iban);
            return;
        }

        if (addedLanguages.size() == 0) {
            showSnackbarRes(R.string.error_add_languages);
            return;
        }

        submitUrl = ApiUrls.buildUrl("sp/add-bank-info");

        // Each added language becomes an object holding languageId and proficiencyId. For example,
        // two marked languages give a two-element array.
        JsonArray languagesArray = new JsonArray();

        for (SpokenLanguageModel languageModel : addedLanguages) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("languageId", languageModel.getId());
            jsonObject.addProperty("proficiencyId", languageModel.getProficiencyId());
            languagesArray.add(jsonObject);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("languagesList", languagesArray);
        params.put("bankIbnNumber", iban);
        params.put("accountHolderName", accountName);

        ApiRequest apiRequest = new ApiRequest(submitUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void loadLanguages() {
        languagesUrl = ApiUrls.buildUrl("active-languages");

        ApiRequest apiRequest = new ApiRequest(languagesUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    private void loadLevels() {
        proficiencyUrl = ApiUrls.buildUrl("language-level");

        ApiRequest apiRequest = new ApiRequest(proficiencyUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {

            // Responses from the directions URL are skipped here before any JSON parsing.
            if (response.getUrl().contains(ApiUrls.DIRECTIONS_URL)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(response.getBody());
            if (jsonObject.getInt("success") == 1) {
                if (response.getUrl().equalsIgnoreCase(languagesUrl)) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data")
                            .getJSONArray("languageList");
                    // An empty array leaves the previous value, which is still null on the first
                    // load.
                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();
                        spokenLanguages = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<SpokenLanguageModel>>() {
                                }.getType());
                    }
                } else if (response.getUrl().equalsIgnoreCase(proficiencyUrl)) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data")
                            .getJSONArray("languageLevelList");
                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();
                        proficiencies = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<ProficiencyModel>>() {
                                }.getType());
                    }
                } else if (response.getUrl().equalsIgnoreCase(submitUrl)) {
                    // The logged-in flag is stored before navigating, so it is already set when
                    // the next screen opens.
                    UserPrefs.setLoggedIn(true);
                    openSignUpCompleted();
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void openSignUpCompleted() {
        Intent intent = new Intent(this, SignUpCompletedActivity.class);
        // CLEAR_TASK together with NEW_TASK starts the completed screen in a cleared task, so Back
        // cannot return to the sign-up screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /*******
     Activity Result
     *****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // AddLanguageActivity always sets RESULT_OK together with this extra, so on this
            // branch the list is present.
            spokenLanguages = data.getExtras().getParcelableArrayList("key_spoken_languages");
            setAddedLanguages(spokenLanguages);
        }

    }

    private void setAddedLanguages(ArrayList<SpokenLanguageModel> languages) {
        // The list is rebuilt from scratch on every return, so a language un-marked on the other
        // screen drops out. For example, five returned languages with two marked give two rows.
        addedLanguages = new ArrayList<>();
        for (SpokenLanguageModel model : languages) {
            if (model.isAdded())
                addedLanguages.add(model);
        }
        // The adapter gets a copy of the list in the same order, so adapter positions index
        // addedLanguages directly. The models inside are shared, so level changes show up once the
        // row is redrawn.
        adapter = new LanguageAdapter(this, new ArrayList<>(addedLanguages),
                this);
        recyclerView.setAdapter(adapter);
    }

    /******
     Recycler View
     *****/

    @Override
    public void onItemClick(BaseViewHolder holder) {
        super.onItemClick(holder);
        selectedPosition = holder.getAdapterPosition();
        // This relies on the adapter copy keeping addedLanguages' order, made in
        // setAddedLanguages.
        SpokenLanguageModel languageModel = addedLanguages.get(selectedPosition);

        ProficiencyDialog dialog = ProficiencyDialog.create(this,
                proficiencies, languageModel, proficiencyListener);
        dialog.show();
    }

    ProficiencyListener proficiencyListener = new ProficiencyListener() {
        @Override
        public void onProficiencySelected(ProficiencyModel model) {
            SpokenLanguageModel languageModel = addedLanguages.get(selectedPosition);
            // The language is already marked here, so only its level fields actually change.
            languageModel.setAdded(true);
            languageModel.setProficiencyName(model.getLabel());
            languageModel.setProficiencyId(model.getId());
            // Only the edited row is redrawn.
            adapter.notifyItemChanged(selectedPosition);
        }
    };
}
