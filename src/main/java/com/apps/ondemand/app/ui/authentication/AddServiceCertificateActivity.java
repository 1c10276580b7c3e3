/*
 * Builds a list of service certificates, each with a title and an uploaded image, and posts them.
 * It runs either in the sign-up flow or in edit mode, as chosen by the key_edit_service extra. The
 * list starts with one empty row and grows with the add button. A row's upload button records that
 * row in pendingPosition, then goes through the image picker and an upload, and writes the
 * returned URL into that row. Submit validates every row and sends them all as one JSON string.
 * After success, like Skip, it returns to MainActivity in edit mode and otherwise goes on to
 * personal details.
 */
package com.apps.ondemand.app.ui.authentication;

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
import com.apps.ondemand.app.ui.adapter.CertificateAdapter;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.ImagePickerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.FilePathUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceCertificateActivity extends ImagePickerActivity
        implements View.OnClickListener, RecyclerItemListener {

    protected RecyclerView recyclerView;
    CertificateAdapter adapter;
    /**
     * Typed as ListItem, but every entry this class adds is a ServiceCertificateModel, which the
     * casts in submit and setCertificateImage rely on.
     */
    List<ListItem> certificates = new ArrayList<>();

    private String uploadUrl = "";
    private String submitUrl = "";
    /**
     * The row waiting for an uploaded image, or -1 when none is waiting.
     */
    private int pendingPosition = -1;
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_service_certificate);

        editMode = getIntent().getBooleanExtra("key_edit_service", false);

        setToolbarTitleRes(R.string.str_service_certificates);

        setupViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_add_certificate) {
            CommonUtils.hideKeyboard(this);
            // A blank row is appended, and the whole list is redrawn to show it.
            certificates.add(new ServiceCertificateModel());
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btn_continue) {
            submit();
        } else if (view.getId() == R.id.tv_skip) {
            openNext();
        }
    }

    /*******
     Network
     *****/

    private void submit() {
        List<ServiceCertificateModel> modelList = new ArrayList<>();

        // Rows are checked in order, and the first bad row stops the submit with a message
        // numbered from 1. For example, a missing title in the row at index 1 reports row 2.
        for (int i = 0; i < certificates.size(); i++) {
            ServiceCertificateModel model = (ServiceCertificateModel) certificates.get(i);

            if (TextUtils.isEmpty(model.getProfessionalDocsTitle())) {
                showMessage(String.format(getString(R.string.error_service_certificate_title),
                        String.valueOf(i + 1)));
                return;
            }

            // A row whose upload hasn't finished has no valid URL yet and fails here.
            if (!URLUtil.isValidUrl(model.getProfessionalDocsFront())) {
                showMessage(getString(R.string.error_service_certificate) + " " + (i + 1));
                return;
            }

            modelList.add(model);
        }

        submitUrl = ApiUrls.buildUrl("sp/service-images");
        Map<String, Object> params = new HashMap<>();
        // Gson turns the whole list into one JSON string, sent as a single parameter.
        params.put("serviceImages", new Gson().toJson(modelList));

        ApiRequest apiRequest = new ApiRequest(submitUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    /********
     Init
     *******/

    private void setupViews() {

        // Edit mode shows Save and sets no subtitle, while sign-up shows Continue and the
        // add-certificates subtitle.
        if (editMode) {
            getButton(R.id.btn_continue).setText(R.string.str_save);
        } else {
            setSubtitleRes(R.string.str_add_service_certificates);
            getButton(R.id.btn_continue).setText(R.string.str_continue);
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts with one empty row. If every row is deleted, the validation loop has nothing to
        // check and an empty list is posted.
        certificates.add(new ServiceCertificateModel());

        adapter = new CertificateAdapter(this, certificates, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ll_add_certificate).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);

        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.ns_wrapper), false);
    }

    @Override
    public void onItemClick(BaseViewHolder holder) {
        
    }

    @Override
    public void onItemChildClick(BaseViewHolder holder, int viewId) {
        int position = holder.getAdapterPosition();
        switch (viewId) {
            case R.id.iv_delete_image:
                CommonUtils.hideKeyboard(this);
                certificates.remove(position);
                // A pending upload follows its row: it is dropped with it, and moves up a place
                // when an earlier row goes.
                if (position == pendingPosition) pendingPosition = -1;
                else if (position < pendingPosition) pendingPosition--;
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_upload_image:
                // The row is remembered before the picker opens, because the image comes back
                // later through onActivityResult and the upload reply.
                pendingPosition = position;
                showPhotoDialog();
                break;
        }
    }

    /*******
     Photos
     ******/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 110
                || requestCode == 120)) {
            if (requestCode == 120) {
                photoUri = data.getData();
            }
            if (photoUri == null)
                return;
            // The picked URI is turned into a file path, which is what the upload request carries
            // under "path".
            uploadImage(FilePathUtils.getFilePath(this, photoUri));
        }
    }

    public void uploadImage(String path) {
        uploadUrl = ApiUrls.buildUrl("sp/upload-license-images");

        ApiRequest apiRequest = new ApiRequest(uploadUrl);
        apiRequest.setMethod("IMAGE");
        apiRequest.setHeaders(CommonUtils.getHeaders());

        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        apiRequest.setParams(params);

        apiRequest.setTimeout(60 * 1000L);

        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);

        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            if (jsonObject.getInt("success") == 1) {
                // An upload reply's URL goes into the row saved in pendingPosition.
                if (response.getUrl().equalsIgnoreCase(uploadUrl)) {
                    setCertificateImage(jsonObject.getJSONObject("data").getString("url"));
                } else if (response.getUrl().equalsIgnoreCase(submitUrl)) {
                    openNext();
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void setCertificateImage(String url) {
        // If that row was deleted in the meantime, pendingPosition is -1 and the URL is dropped.
        if (pendingPosition != -1) {
            ServiceCertificateModel model = (ServiceCertificateModel) certificates.get(pendingPosition);
            model.setProfessionalDocsFront(url);
            adapter.notifyDataSetChanged();
        }
    }

    private void openNext() {
        if (editMode) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("key_extra_is_sign_up", false);
            // With CLEAR_TOP, an existing MainActivity in the stack is brought forward and the
            // activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // This screen is not finished here, so Back from personal details returns to it.
            startActivity(new Intent(this, AddPersonalDetailsActivity.class));
        }
    }




}
