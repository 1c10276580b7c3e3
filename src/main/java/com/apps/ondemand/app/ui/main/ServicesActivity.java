/*
 * Shows the services the worker can offer and lets them choose services with hourly rates.
 * fetchServices loads the list, and showServices marks each service SAVED if the server reports it
 * as selected, otherwise UNSELECTED, before handing the list to ServiceAdapter. On save, every
 * service must be SAVED or UNSELECTED; the SAVED ones are POSTed as id and hourly-rate pairs. A
 * successful POST opens AddServiceCertificateActivity in edit mode.
 */
package com.apps.ondemand.app.ui.main;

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
import com.apps.ondemand.app.ui.authentication.AddServiceCertificateActivity;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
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

public class ServicesActivity extends BaseActivity implements View.OnClickListener, RecyclerItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        setToolbarTitleRes(R.string.str_services);
        setSubtitleRes(R.string.str_services_sub);

        initViews();
        fetchServices();
    }

    private void fetchServices() {
        servicesUrl = ApiUrls.buildUrl("sp/services");

        ApiRequest request = new ApiRequest(servicesUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    private void initViews() {
        findViewById(R.id.btn_save).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size is left off, so the list can change height as rows change.
        recyclerView.setHasFixedSize(false);

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveSelectedServices();
                break;
        }
    }

    /**
     * If the server returned no services, no adapter was ever built, so this check doubles as the
     * no-selection case.
     */
    private void saveSelectedServices() {
        // no services were loaded, so nothing can be selected
        if (adapter == null) {
            showToast(getString(R.string.error_no_service_selection));
            return;
        }

        JsonArray serviceArr = new JsonArray();

        ServiceStateEnum state;
        ServiceModel service;
        JsonObject jsonObject;
        for (ListItem item : adapter.getItems()) {
            service = (ServiceModel) item;
            state = service.getState();
            // Any state other than SAVED or UNSELECTED stops the save and names that service.
            // Items are checked in list order, so the first such service is the one named.
            if (state == ServiceStateEnum.SAVED || state == ServiceStateEnum.UNSELECTED) {
                // continue
            } else {
                showMessage(getFormattedString(R.string.error_service_selection,
                        service.getServiceName()));
                return;
            }
            // Only SAVED services are sent. For the states SAVED, UNSELECTED, SAVED, the array
            // holds two objects.
            if (state == ServiceStateEnum.SAVED) {
                jsonObject = new JsonObject();
                jsonObject.addProperty("serviceId", service.getId());
                jsonObject.addProperty("serviceHourlyRate", Double.valueOf(service.getServiceHourlyRate()));

                serviceArr.add(jsonObject);
            }
        }

        // This check is reached when every service is UNSELECTED.
        if (serviceArr.size() == 0) {
            showToast(getString(R.string.error_no_service_selection));
            return;
        }

        selectUrl = ApiUrls.buildUrl("sp/select-services");

        Map<String, Object> params = new HashMap<>();
        // The Gson JsonArray goes into the params as an object, not as a string.
        params.put("selectedServices", serviceArr);

        ApiRequest request = new ApiRequest(selectUrl);
        request.setMethod("POST");
        request.setParams(params);
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {
            // Replies from directions requests also reach this listener. They are ignored
            // rather than parsed as this API's JSON.
            if (response.getUrl().contains(ApiUrls.DIRECTIONS_URL)) {
                return;
            }
            JSONObject obj = new JSONObject(response.getBody());
            if (obj.getInt("success") == 1) {
                if (response.getUrl().equalsIgnoreCase(servicesUrl)) {
                    JSONArray list = obj.getJSONObject("data")
                            .getJSONArray("services");

                    // An empty service list builds no adapter, so saving shows the no-selection
                    // toast.
                    if (list.length() != 0) {
                        Gson gson = new Gson();
                        TypeToken<List<ServiceModel>> token =
                                new TypeToken<List<ServiceModel>>() {
                                };
                        // services keeps the parsed list. The adapter gets a new ArrayList of the
                        // same model objects, so state changes on a model are seen through both
                        // lists.
                        this.services = gson.fromJson(list.toString(), token.getType());
                        showServices(services);
                    }
                } else if (response.getUrl().equalsIgnoreCase(selectUrl)) {
                    openAddCertificate();
                }
            } else {
                showMessage(obj.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void openAddCertificate() {
        Intent intent = new Intent(this, AddServiceCertificateActivity.class);
        // key_edit_service is set to true.
        intent.putExtra("key_edit_service", true);
        startActivity(intent);
    }

    private void showServices(List<ServiceModel> list) {
        // The server's selected flag is turned into the state that saveSelectedServices checks.
        for (ServiceModel service : list) {
            if (service.isSelected()) {
                service.setState(ServiceStateEnum.SAVED);
            } else {
                service.setState(ServiceStateEnum.UNSELECTED);
            }
        }
        adapter = new ServiceAdapter(this, new ArrayList<ListItem>(list), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseViewHolder holder) {

    }

    @Override
    public void onItemChildClick(BaseViewHolder holder, int id) {
        holder.getAdapterPosition();
    }

    /**
     * This list is filled by the services reply.
     */
    List<ServiceModel> services = new ArrayList<>();
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private String servicesUrl = "";
    private String selectUrl = "";

}
