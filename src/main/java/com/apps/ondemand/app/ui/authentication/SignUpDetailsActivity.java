/*
 * Collects a new provider's basic profile: account type, names, email, bio, referral code, terms
 * agreement and a profile photo. The photo is uploaded as soon as it is picked, through the
 * VizImageView, and onImageUploaded keeps the returned URL in profileImageUrl, which submitSignUp
 * requires before checking anything else. submitSignUp checks the fields in a fixed order, stops
 * at the first failure and posts the rest to "sp/basic-info". On success onResponse saves the
 * returned data with UserPrefs and opens SelectServiceActivity. Links inside the terms text are
 * routed through termsSpanListener.
 */
package com.apps.ondemand.app.ui.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.ui.callbacks.IntListener;
import com.apps.ondemand.app.ui.main.TermsPrivacyActivity;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.ImagePickerActivity;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpDetailsActivity extends ImagePickerActivity implements View.OnClickListener, VizImageView.ImageUploadListener {
    /**
     * 1 means personal and 2 company, as set from the popup menu; it starts as personal and is
     * sent as registerAs.
     */
    int accountType = 1;
    /**
     * profileImageUrl stays empty until an upload succeeds; signUpUrl is set just before the
     * request so onResponse can recognise its reply.
     */
    private String profileImageUrl = "", signUpUrl = "";
    /**
     * The keys are string resource ids, the same ids passed to setClickableTerms for the spans in
     * the terms text.
     */
    IntListener termsSpanListener = new IntListener() {
        @Override
        public void onInt(int key) {
            switch (key) {
                case R.string.str_terms_condition:
                    Intent termsIntent = new Intent(SignUpDetailsActivity.this, TermsPrivacyActivity.class);
                    // Terms and privacy open the same screen; only the key_show_terms extra
                    // differs.
                    termsIntent.putExtra("key_show_terms", true);
                    startActivity(termsIntent);
                    break;
                case R.string.str_privacy_policy:
                    Intent privacyIntent = new Intent(SignUpDetailsActivity.this, TermsPrivacyActivity.class);
                    privacyIntent.putExtra("key_show_terms", false);
                    startActivity(privacyIntent);
                    break;
                case R.string.str_sign_in:
                    Intent signInIntent = new Intent(SignUpDetailsActivity.this, AuthenticationActivity.class);
                    // Opens authentication in sign-in mode; CLEAR_TOP removes activities above an
                    // existing AuthenticationActivity, and finish takes this screen off the stack
                    // too.
                    signInIntent.putExtra("key_extra_is_sign_up", false);
                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(signInIntent);
                    finish();
                    break;
            }

        }
    };
    TextWatcher bioWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter counts characters, not words; 42 typed characters against a limit
            // resource of 300 would show "42/300".
            getTextView(R.id.tv_bio_limit).setText(s.length() + "/" + getResources().getInteger(R.integer.desc_words_limit));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_sign_up_details);
        setToolbarTitleRes(R.string.str_sign_up);
        setSubtitleRes(R.string.str_tell_us_about_you);
        setupListeners();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cv_register_as) {
            showAccountTypeMenu();
        } else if (view.getId() == R.id.btn_sign_up) {
            submitSignUp();
        } else if (view.getId() == R.id.iv_profile || view.getId() == R.id.iv_camera) {
            showPhotoDialog();
        }
    }

    /**
     * Show popup for account types(Personal/Company)
     */
    private void showAccountTypeMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.PopupStyle);
        // The wrapper applies PopupStyle, and the popup is anchored to the register-as card.
        PopupMenu menu = new PopupMenu(wrapper, findViewById(R.id.cv_register_as));
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.account_type_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_personal:
                        setAccountType(1);
                        break;
                    case R.id.menu_company:
                        setAccountType(2);
                        break;
                }
                // Returning true marks every item click as handled, including an id matched by
                // neither case.
                return true;
            }
        });
        menu.show();
    }

    /**
     * Set account type (the company name field is shown
     * only for company registration)
     */
    private void setAccountType(int accountType) {
        // Errors from the previous type's fields are cleared first, so a company-name error does
        // not stay after switching to personal.
        clearFieldErrors();
        this.accountType = accountType;
        // Only 1 and 2 change the form; any other value is stored but leaves the text and the
        // company field untouched.
        if (accountType == 1) {
            getEditText(R.id.et_register_as).setText(R.string.str_personal);
            findViewById(R.id.cv_company_name).setVisibility(View.GONE);
        } else if (accountType == 2) {
            getEditText(R.id.et_register_as).setText(R.string.str_company);
            findViewById(R.id.cv_company_name).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup listeners
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        getEditText(R.id.et_bio).addTextChangedListener(bioWatcher);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.cv_register_as).setOnClickListener(this);
        findViewById(R.id.iv_profile).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);

        // The joining " and " is a fixed English word, not a string resource.
        String termsString = getString(R.string.str_agree_terms_desc) + " " +
                getString(R.string.str_terms_condition) + " and " +
                getString(R.string.str_privacy_policy);
        CommonUtils.setClickableTerms(SignUpDetailsActivity.this, R.color.colorPrimaryBlue, R.id.tv_term_conditions, termsSpanListener, termsString,
                R.string.str_terms_condition, R.string.str_privacy_policy);
        /*While the bio field has focus, keep the parent from intercepting its touch events*/
        findViewById(R.id.et_bio).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the bio has focus, the parent is asked not to steal its touches so the
                // field can scroll its own text; ACTION_SCROLL gives control back and consumes the
                // event.
                if (findViewById(R.id.et_bio).hasFocus()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                // Returning false lets the EditText handle the touch normally.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // For request 110 the inherited photoUri is used as it already stands.
            if (requestCode == 110 || requestCode == 120) {
                // 120 is the gallery pick, which returns the image uri in the intent
                if (requestCode == 120)
                    photoUri = data.getData();
                uploadProfileImage();
            }
        }
    }

    private void uploadProfileImage() {
        if (photoUri == null)
            return;
        VizImageView imageView = (VizImageView) findViewById(R.id.iv_profile);
        // The view id comes back as viewId in onImageUploaded, with this activity as the listener.
        imageView.uploadImage(imageView.getId(), "upload/profile-image", photoUri, this);
    }

    @Override
    public void onImageUploaded(boolean success, String url, int viewId, String path) {
        // A failed upload also clears an earlier successful URL, so sign-up stays blocked until a
        // new upload succeeds.
        if (success)
            profileImageUrl = url;
        else
            profileImageUrl = "";
    }

    private void submitSignUp() {
        CommonUtils.hideKeyboard(this);
        // Values are trimmed, so a field of only spaces counts as empty.
        String firstName = getInputText(R.id.et_first_name).trim();
        String companyName = getInputText(R.id.et_company_name).trim();
        String lastName = getInputText(R.id.et_last_name).trim();
        String email = getInputText(R.id.et_email).trim();
        String message = getInputText(R.id.et_bio).trim();
        String referralCode = getInputText(R.id.et_referral).trim();
        // Checks run in order: photo, company name for company accounts only, first name, last
        // name, empty email, email format, bio, then the terms box; only the first failure is
        // shown.
        if (TextUtils.isEmpty(profileImageUrl)) {
            showSnackbarRes(R.string.error_empty_image);
            return;
        }
        if (accountType == 2) {
            if (TextUtils.isEmpty(companyName)) {
                setInputError(R.id.et_company_name, R.string.error_empty_company_name);
                return;
            }
        }
        if (TextUtils.isEmpty(firstName)) {
            setInputError(R.id.et_first_name, R.string.error_empty_first_name);
            return;
        }
        if (TextUtils.isEmpty(lastName)) {
            setInputError(R.id.et_last_name, R.string.error_empty_last_name);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            setInputError(R.id.et_email, R.string.error_empty_email);
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            setInputError(R.id.et_email, R.string.error_invalid_email);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            setInputError(R.id.et_bio, R.string.error_empty_bio);
            return;
        }
        // The checkbox is only read here, so nothing is sent until it is ticked.
        if (!((CheckBox) findViewById(R.id.cb_term_conditions)).isChecked()) {
            showSnackbarRes(R.string.error_not_agreed);
            return;
        }
        signUpUrl = ApiUrls.buildUrl("sp/basic-info");
        Map<String, Object> params = new HashMap<>();
        // companyName is sent only for company accounts, while referralCode is always sent, even
        // when empty.
        if (accountType == 2)
            params.put("companyName", companyName);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        // The numeric account type is sent as is, 1 or 2.
        params.put("registerAs", accountType);
        params.put("profileImageUrl", profileImageUrl);
        params.put("referralCode", referralCode);
        params.put("about", message);
        ApiRequest apiRequest = new ApiRequest(signUpUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());
        // The activity is passed to ApiTask, and the reply is handled in onResponse below.
        new ApiTask(createLoadingDialog(false), this).execute(apiRequest);
    }

    @Override
    public void onResponse(ApiResponse apiResponse) {
        super.onResponse(apiResponse);
        try {
            JSONObject jsonObject = new JSONObject(apiResponse.getBody());
            int success = jsonObject.getInt("success");
            // Any success value other than 1 shows the server's message instead.
            if (success == 1) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                // The URL comparison is case-sensitive, and a successful reply to any other URL is
                // ignored after its data object is read.
                if (apiResponse.getUrl().equals(signUpUrl)) {
                    /*Save details in UserPrefs*/
                    UserPrefs.saveFromJson(jsonObjectData);
                    // UserPrefs is saved before the next screen opens; this activity is not
                    // finished, so back returns here.
                    openSelectService();
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            // Every exception, including a missing "data" object, is printed, and the user stays
            // on this screen with the general error message.
            e.printStackTrace();
            showSnackbarRes(R.string.error_message);
        }
    }

    private void openSelectService() {
        startActivity(new Intent(this, SelectServiceActivity.class));
    }

}
