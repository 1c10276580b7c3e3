/*
 * Lets the user pick an identity document type, upload a photo of it, and submit both before
 * moving on to the service certificate screen. Creating the screen starts a fetch of the available
 * types, which fills the list that the type popup is built from. Picking an image goes through the
 * picker's result, an upload, and a callback that stores the returned URL. Submitting needs both a
 * chosen type and that URL. onResponse tells the fetch reply from the submit reply by comparing
 * the response URL with the URL each request saved in a field just before it was sent.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.IdentityTypeModel;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.ImagePickerActivity;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.VizImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIdentityDocumentActivity extends ImagePickerActivity implements View.OnClickListener,
        VizImageView.ImageUploadListener {

    /**
     * Holds the URL from the most recent image upload. It stays empty until an upload succeeds and
     * is emptied again by a failed one, and submitDocument refuses to send while it is empty.
     */
    private String imageUrl = "";
    /**
     * identityDocUrl and selectDocUrl are kept only so that onResponse can match each reply to the
     * request that produced it.
     */
    private String identityDocUrl = "";
    private String selectDocUrl = "";


    /**
     * Starts empty, so opening the popup before the fetch succeeds, or after it returns an empty
     * array, shows a menu with no items.
     */
    private List<IdentityTypeModel> identityTypes = new ArrayList<>();
    IdentityTypeModel selectedType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_add_identity_document);

        setToolbarTitleRes(R.string.str_identity_documents);
        setSubtitleRes(R.string.str_add_documents);

        setupListeners();

        loadIdentityTypes();
    }

    /*****************
     Network Calls
     *******************/

    private void loadIdentityTypes() {
        // Set before the request runs, because onResponse compares the reply's URL against this
        // field.
        identityDocUrl = ApiUrls.buildUrl("identity-doc");

        ApiRequest apiRequest = new ApiRequest(identityDocUrl);
        apiRequest.setMethod("GET");
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cv_identity_type) {
            showIdentityTypes(identityTypes);
        } else if (v.getId() == R.id.iv_upload_image) {
            showPhotoDialog();
        } else if (v.getId() == R.id.btn_continue) {
            submitDocument();
        }
    }

    private void submitDocument() {
        CommonUtils.hideKeyboard(this);

        // The type is checked before the image, so with neither given only the type error is
        // shown.
        if (selectedType == null) {
            showSnackbarRes(R.string.error_select_identity_type);
            return;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            showSnackbarRes(R.string.error_empty_image);
            return;
        }

        selectDocUrl = ApiUrls.buildUrl("sp/select-identity-doc");

        Map<String, Object> params = new HashMap<>();

        // Only the chosen type's id and the uploaded image's URL are posted, not the image itself,
        // so the upload must have finished first.
        params.put("identityDocId", selectedType.getId());
        params.put("identityFrontUrl", imageUrl);

        ApiRequest apiRequest = new ApiRequest(selectDocUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {
            JSONObject jsonObject = new JSONObject(response.getBody());
            // Any reply whose success is not 1 shows the server's message. A body that is not JSON
            // or lacks the expected keys ends in the JSONException branch and is only logged.
            if (jsonObject.getInt("success") == 1) {

                if (response.getUrl().equalsIgnoreCase(identityDocUrl)) {
                    JSONArray jsonArray = jsonObject.getJSONObject("data")
                            .getJSONArray("identityDoc");
                    // An empty array keeps whatever list was held before instead of replacing it.
                    if (jsonArray.length() != 0) {
                        Gson gson = new Gson();
                        identityTypes = gson.fromJson(jsonArray.toString(
                        ), new TypeToken<List<IdentityTypeModel>>() {
                        }.getType()
                        );
                    }
                } else if (response.getUrl().equalsIgnoreCase(selectDocUrl)) {
                    // This activity is not finished here, so Back from the certificate screen
                    // returns to it.
                    openCertificates();
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    /****
     * UI Interactions
     *****/

    private void showIdentityTypes(final List<IdentityTypeModel> types) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.PopupStyle);
        PopupMenu popup = new PopupMenu(wrapper, findViewById(R.id.cv_identity_type));
        // Each item's id is its index in types. For example, the third entry gets id 2 and maps
        // back to types.get(2).
        for (int i = 0; i < types.size(); i++) {
            popup.getMenu().add(i, i, i, types.get(i).getName());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener indexes the list this popup was built from, even if identityTypes
                // has been replaced since.
                selectedType = types.get(item.getItemId());
                getTextView(R.id.tv_identity_type).setText(selectedType.getName());
                return true;
            }
        });

        popup.show();
    }

    private void openCertificates() {
        Intent intent = new Intent(this, AddServiceCertificateActivity.class);
        startActivity(intent);
    }

    /****
     * Listeners
     *****/

    private void setupListeners() {
        findViewById(R.id.cv_identity_type).setOnClickListener(this);
        findViewById(R.id.iv_upload_image).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 120 carries the picked image's URI in data. Code 110 reuses the photoUri
        // already held, unchanged.
        if (resultCode == RESULT_OK && (requestCode == 110
                || requestCode == 120)) {
            if (requestCode == 120) {
                photoUri = data.getData();
            }
            uploadImage();
        }
    }

    private void uploadImage() {

        // With no URI there is nothing to upload, so the method returns without a message.
        if (photoUri == null)
            return;

        VizImageView imageView = findViewById(R.id.iv_upload_image);
        // The view's own id is passed along and comes back as the id argument of onImageUploaded.
        imageView.uploadImage(imageView.getId(), "sp/upload-identity-images", photoUri, this);
    }

    @Override
    public void onImageUploaded(boolean success, String url, int id, String path) {
        // A failed upload clears the URL, so an earlier successful image can't be submitted after
        // a failed replacement.
        if (success) {
            imageUrl = url;
        } else {
            imageUrl = "";
        }
    }
}
