/*
 * Lets the worker edit a list of service certificates, each with a title and an uploaded front
 * image. On start it fetches the profile and fills the list from its professionalLicenseDocuments.
 * The user can add blank rows, delete rows, or pick an image for a row. A picked image is
 * uploaded, and the returned URL is written into the row recorded in pendingImageIndex. Save
 * checks every row, PUTs the whole list as JSON, then refetches the profile. All three requests
 * share onResponse and are told apart by their stored URLs.
 */
package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ServiceCertificateModel;
import com.apps.ondemand.app.ui.adapter.ServiceCertificateAdapter;
import com.apps.ondemand.common.base.ImagePickerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.FilePathUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCertificateActivity extends ImagePickerActivity implements View.OnClickListener, RecyclerItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_service_certificate);
        setToolbarTitleRes(R.string.str_service_certificates);
        setSubtitleRes(R.string.str_service_certificates_sub);

        initViews();
        fetchProfile();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_certificate) {
            // The keyboard is closed before the list changes and is redrawn. The delete path keeps
            // the same order.
            CommonUtils.hideKeyboard(this);
            // A blank certificate is appended and the list is redrawn. Its empty title will block
            // saving until the user fills it in.
            certificates.add(new ServiceCertificateModel());
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_save) {
            saveCertificates();
        }
    }

    /**
     * Rows are checked in order, and the first failure stops the save with a 1-based row number.
     * For example, if the third row has no title the message says 3. An empty list passes the
     * check and sends an empty JSON array.
     */
    private void saveCertificates() {
        List<ServiceCertificateModel> licenseList = new ArrayList<>();
        ServiceCertificateModel certificate;

        for (int i = 0; i < certificates.size(); i++) {
            certificate = (ServiceCertificateModel) certificates.get(i);
            if (TextUtils.isEmpty(certificate.getProfessionalDocsTitle())) {
                showMessage(String.format(getString(R.string.error_service_certificate_title), String.valueOf(i + 1)));
                return;
            }
            // The front image must be a valid URL, which a row only gets from a finished upload or
            // from the profile.
            if (!URLUtil.isValidUrl(certificate.getProfessionalDocsFront())) {
                showMessage(getString(R.string.error_service_certificate) + " " + (i + 1));
                return;
            }
            licenseList.add(certificate);
        }

        saveUrl = ApiUrls.buildUrl("sp/update/service-images");

        Map<String, Object> params = new HashMap<>();
        // The list is sent as one JSON string value, not as separate form fields.
        params.put("serviceImages", new Gson().toJson(licenseList));

        ApiRequest request = new ApiRequest(saveUrl);
        request.setMethod("PUT");
        request.setParams(params);
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    private void initViews() {
        getButton(R.id.btn_save).setText(R.string.str_save);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This first adapter wraps the empty list. A profile reply with documents replaces both
        // the list and the adapter.
        adapter = new ServiceCertificateAdapter(this, certificates, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ll_add_certificate).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Nested scrolling is turned off on both the list and the ns_wrapper view, so the list
        // does not scroll by its own nested-scrolling handling inside the wrapper.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.ns_wrapper), false);
    }

    @Override
    public void onItemClick(BaseViewHolder holder) {

    }

    @Override
    public void onItemChildClick(BaseViewHolder holder, int id) {
        int position = holder.getAdapterPosition();
        switch (id) {
            case R.id.iv_delete_image:
                CommonUtils.hideKeyboard(this);
                certificates.remove(position);
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_upload_image:
                // The row is remembered before the photo dialog opens, because the upload reply
                // arrives later and setCertificateFront needs to know which row gets the URL.
                pendingImageIndex = position;
                showPhotoDialog();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 110 ||
                requestCode == 120) {

            // only this request delivers the picked image uri in the result intent
            if (requestCode == 120) {
                photoUri = data.getData();
            }
            // For request code 110, the photoUri already held by the activity is used. Without a
            // URI there is nothing to upload.
            if (photoUri == null) return;

            // The content URI is turned into a file path, because the upload request takes a path
            // parameter.
            uploadImage(FilePathUtils.getFilePath(this, photoUri));
        }
    }

    public void uploadImage(String path) {
        uploadUrl = ApiUrls.buildUrl("sp/upload-license-images");
        ApiRequest request = new ApiRequest(uploadUrl);
        request.setMethod("IMAGE");
        request.setHeaders(CommonUtils.getHeaders());
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        request.setParams(map);
        // The upload is allowed 60000 ms, or 60 seconds.
        request.setTimeout(60000L);

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    private void fetchProfile() {
        profileUrl = ApiUrls.buildUrl("sp/fetch-profile");

        ApiRequest request = new ApiRequest(profileUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            if (obj.getInt("success") == 1) {
                // upload
                if (response.getUrl().equalsIgnoreCase(uploadUrl)) {
                    final JSONObject data = obj.getJSONObject("data");
                    String certificateFront = data.getString("url");
                    setCertificateFront(certificateFront);
                }
                // save
                else if (response.getUrl().equalsIgnoreCase(saveUrl)) {
                    showMessage(obj.getString("message"));
                    // Refetching replaces the local rows with what the server now holds, so the
                    // screen shows the saved state.
                    fetchProfile();
                }
                // profile
                else if (response.getUrl().equals(profileUrl)) {
                    JSONArray list = obj.getJSONObject("data")
                            .getJSONArray("professionalLicenseDocuments"
                            );

                    // An empty document list leaves the current rows, including any unsaved ones,
                    // on screen.
                    if (list.length() != 0) {
                        Gson gson = new Gson();
                        TypeToken<List<ServiceCertificateModel>> listType =
                                new TypeToken<List<ServiceCertificateModel>>() {
                                };
                        this.certificates = gson.fromJson(list.toString(), listType.getType());
                        adapter = new ServiceCertificateAdapter(this, certificates, this);
                        recyclerView.setAdapter(adapter);
                    }
                }
            } else {
                showMessage(obj.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void setCertificateFront(String certificateFront) {
        // -1 means no row has asked for an image yet. Otherwise the stored index is used as-is
        // against the current list.
        if (pendingImageIndex != -1) {
            ((ServiceCertificateModel) certificates.get(pendingImageIndex)).setProfessionalDocsFront(certificateFront);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This list is handed to the adapter, and the profile reply replaces it.
     */
    List<ListItem> certificates = new ArrayList<>();
    ServiceCertificateAdapter adapter;
    private String profileUrl = "";
    private String uploadUrl = "";
    private String saveUrl = "";
    /**
     * Holds the row waiting for an upload result, or -1 when no row is waiting.
     */
    private int pendingImageIndex = -1;

    protected RecyclerView recyclerView;
}
