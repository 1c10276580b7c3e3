/*
 * Lets a provider pick the services they offer. On creation it requests the service list with a
 * GET, parses the "servicesList" array into ServiceModel objects and shows them through a
 * ServiceAdapter in the RecyclerView. Tapping continue walks the adapter's items, refuses to go on
 * while any item is in a state other than SAVED or UNSELECTED, and posts the SAVED ones with their
 * hourly rates. Both requests share onResponse, which tells them apart by comparing the response
 * URL with the stored servicesUrl and selectServicesUrl fields. A successful post opens the
 * identity document screen.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ServiceModel;
import com.apps.ondemand.app.data.models.ServiceStateEnum;
import com.apps.ondemand.app.ui.adapter.ServiceAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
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

public class SelectServiceActivity extends BaseActivity implements View.OnClickListener, RecyclerItemListener {
    /**
     * Holds the last parsed list; the adapter receives its own list object holding the same
     * ServiceModel items.
     */
    List<ServiceModel> services = new ArrayList<>();
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    /**
     * Both start empty and are filled just before their request is executed, so onResponse can
     * match each response to the request that produced it.
     */
    private String servicesUrl = "", selectServicesUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        setToolbarTitleRes(R.string.str_select_services);
        setSubtitleRes(R.string.str_select_service_you_offer);
        initViews();
        // Runs after initViews because showServices sets the adapter on recyclerView, which
        // initViews assigns.
        loadServices();
    }

    private void loadServices() {
        servicesUrl = ApiUrls.buildUrl("services");
        ApiRequest apiRequest = new ApiRequest(servicesUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        // The activity is handed to ApiTask, and the reply is handled in onResponse below.
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /**
     * Find and assign class objects to xml views
     * and setup listeners
     */
    private void initViews() {
        findViewById(R.id.btn_continue).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        // With nested scrolling off, the list scrolls with its parent instead of on its own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            submitServices();
        }
    }

    private void submitServices() {
        JsonArray jsonArray = new JsonArray();
        // Before the list has loaded, or when it failed or came back empty, nothing is selected.
        List<ListItem> listItems = adapter != null ? adapter.getItems() : new ArrayList<ListItem>();
        for (ListItem listItem : listItems) {
            ServiceModel model = (ServiceModel) listItem;
            // A single item in any other state stops the whole submission, with a message naming
            // that service, and nothing is posted.
            if (model.getState() != ServiceStateEnum.SAVED && model.getState() != ServiceStateEnum.UNSELECTED) {
                showMessage(getFormattedString(R.string.error_service_selection, model.getServiceName()));
                return;
            }
            // Only SAVED items are sent; for example SAVED, UNSELECTED, SAVED gives an array of
            // two objects, each with serviceId and serviceHourlyRate.
            if (model.getState() == ServiceStateEnum.SAVED) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("serviceId", model.getId());
                jsonObject.addProperty("serviceHourlyRate", model.getServiceHourlyRate());
                jsonArray.add(jsonObject);
            }
        }
        // Reached when every item is UNSELECTED or there are no items, so no request is made.
        if (jsonArray.size() == 0) {
            showSnackbarRes(R.string.error_no_service_selection);
            return;
        }
        selectServicesUrl = ApiUrls.buildUrl("sp/select-services");
        Map<String, Object> params = new HashMap<>();
        params.put("selectedServices", jsonArray);
        ApiRequest apiRequest = new ApiRequest(selectServicesUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        super.onResponse(apiResponse);
        try {
            // Responses from the directions URL return here, before any JSON parsing or success
            // handling.
            if (apiResponse.getUrl().contains(ApiUrls.DIRECTIONS_URL))
                return;
            // If the body has no integer "success", getInt throws and the catch below only logs
            // it, with no message shown.
            JSONObject jsonObject = new JSONObject(apiResponse.getBody());
            int success = jsonObject.getInt("success");
            if (success == 1) {
                // A URL matching neither stored field, and not the directions URL, is parsed but
                // otherwise ignored.
                if (apiResponse.getUrl().equalsIgnoreCase(servicesUrl)) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("servicesList");
                    // An empty list leaves the adapter unset, so a later continue finds no items
                    // and shows the no-selection snackbar.
                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<ServiceModel>
                        // type, which Gson needs to build ServiceModel items rather than plain
                        // maps.
                        services = gson.fromJson(jsonArray.toString(), new TypeToken<List<ServiceModel>>() {
                        }.getType());
                        showServices(services);
                    }
                } else if (apiResponse.getUrl().equalsIgnoreCase(selectServicesUrl)) {
                    openIdentityDocuments();
                }
            } else {
                // Any success value other than 1 shows the server's message for either request.
                showMessage(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void openIdentityDocuments() {
        Intent intent = new Intent(this, AddIdentityDocumentActivity.class);
        startActivity(intent);
    }

    private void showServices(final List<ServiceModel> services) {
        adapter = new ServiceAdapter(this, new ArrayList<>(services), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemChildClick(BaseViewHolder baseViewHolder, int i) {
        // Child clicks are passed to the holder, which handles them itself.
        baseViewHolder.handleClick();
    }

    @Override
    public void onItemLongClick(BaseViewHolder baseViewHolder) {

    }
}
