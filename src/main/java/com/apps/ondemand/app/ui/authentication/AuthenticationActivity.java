/*
 * Collects a worker's phone number and asks the server to send a verification code, in either
 * sign-up or sign-in mode. The mode comes from an intent extra and sets the titles, the button
 * text, the mode-switch link and the endpoint that sendVerificationCode posts to. Switching modes
 * restarts this activity with the flag flipped instead of changing it in place. Tapping the
 * country row opens SelectCountryActivity for a result that fills the country code label. A
 * successful reply whose URL matches requestUrl opens CodeVerificationActivity with the prefix and
 * number the server returned, in the same mode.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.CountryModel;
import com.apps.ondemand.app.ui.callbacks.SimpleCallback;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra in onCreate, with sign-in as the default when the extra is
     * absent. It picks the endpoint in sendVerificationCode and is forwarded unchanged to
     * CodeVerificationActivity.
     */
    boolean isSignUp;
    /**
     * URL of the last verification-code request. handleSuccess compares the response URL to it,
     * so it must be assigned before the request is executed.
     */
    private String requestUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_authentication);
        isSignUp = getIntent().getBooleanExtra("key_extra_is_sign_up", false);
        bindClickListeners();
        setSignUpMode(isSignUp);
    }

    public void setSignUpMode(boolean isSignUpNew) {
        isSignUp = isSignUpNew;
        if (isSignUp) {
            setToolbarTitleRes(R.string.str_sign_up);
            setSubtitleRes(R.string.str_enter_mobile_no);
            // The link text is the prompt, a space and the other mode's label, and that label is
            // passed again together with switchModeCallback.
            CommonUtils.makeClickableLink(this, getString(R.string.str_already_have_account) + " " + getString(R.string.str_sign_in), getString(R.string.str_sign_in), R.color.colorPrimaryBlue, R.id.tv_already_register, switchModeCallback);
            getTextView(R.id.btn_authenticate).setText(R.string.str_sign_up_now);
        } else {
            setToolbarTitleRes(R.string.str_sign_in);
            setSubtitleRes(R.string.str_sign_in_book_service);
            CommonUtils.makeClickableLink(this, getString(R.string.str_don_t_have_an_account) + " " + getString(R.string.str_sign_up), getString(R.string.str_sign_up), R.color.colorPrimaryBlue, R.id.tv_already_register, switchModeCallback);
            getTextView(R.id.btn_authenticate).setText(R.string.str_sign_in);
        }
    }

    /**
     * Starts a fresh instance with the opposite flag and finishes this one, so onCreate sets the
     * new mode up from scratch and pressing back does not return to the previous mode.
     */
    SimpleCallback switchModeCallback = new SimpleCallback() {
        @Override
        public void onComplete() {
            Intent intent = new Intent(AuthenticationActivity.this, AuthenticationActivity.class);
            intent.putExtra("key_extra_is_sign_up", !isSignUp);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_authenticate) {
            // Only an empty field is rejected; the number is sent exactly as typed, with no format
            // or length check.
            if (validatePhone()) {
                sendVerificationCode();
            }
        } else if (view.getId() == R.id.fl_country) {
            // Request code 100 is matched again in onActivityResult, so changing one means
            // changing the other.
            startActivityForResult(new Intent(this, SelectCountryActivity.class), 100);
        }
    }

    private boolean validatePhone() {
        String phoneNo = getEditText(R.id.et_phone).getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            setInputError(R.id.et_phone, R.string.error_empty_phone);
            return false;
        }
        return true;
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_authenticate).setOnClickListener(this);
        findViewById(R.id.fl_country).setOnClickListener(this);
    }

    public void onCountrySelected(CountryModel country) {
        this.getTextView(R.id.tv_country_code).setText(country.getCountryCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled picker, or any result other than RESULT_OK, leaves the current country code
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The extra key must match the one SelectCountryActivity stores its chosen
                // CountryModel under.
                onCountrySelected((CountryModel) result.getParcelableExtra("key_extra_country"));
            }
        }

    }


    private void sendVerificationCode() {

        if (isSignUp) {
            requestUrl = ApiUrls.buildUrl("sign-up/send-verification-code");

        } else {
            requestUrl = ApiUrls.buildUrl("sign-in/send-verification-code");
        }
        Map<String, Object> paramsMap = new HashMap<>();
        // The country code is read from the label's text, so whatever onCountrySelected last wrote
        // there, or the layout's initial text, is what gets sent.
        paramsMap.put("countryCode", getTextView(R.id.tv_country_code).getText().toString());
        paramsMap.put("phoneNumber", getEditText(R.id.et_phone).getText().toString());
        paramsMap.put("userType", "sp");

        ApiRequest apiRequest = new ApiRequest(requestUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(paramsMap);
        apiRequest.setHeaders(CommonUtils.getJsonHeaders());
        // Passes this activity as the callback target whose handleSuccess is overridden below.
        ApiTask apiTask = new ApiTask(createLoadingDialog(false), this);
        apiTask.execute(apiRequest);
    }

    @Override
    public void handleSuccess(ApiResponse apiResponse) {
        super.handleSuccess(apiResponse);
        try {

            JSONObject jsonObject = new JSONObject(apiResponse.getBody());
            // A success value other than 1 shows the server's message. A missing key or malformed
            // body throws, is caught and only printed, and the screen stays as it is.
            if (jsonObject.getInt("success") == 1) {
                JSONObject dataModel = jsonObject.getJSONObject("data");
                if (apiResponse.getUrl().equals(requestUrl)) {
                    String verification_code = dataModel.getString("verificationCode");
                    // The next screen gets the prefix and number echoed in the response's data,
                    // not the text in the inputs.
                    openCodeVerification(dataModel.getString("phonePreFix"),dataModel.getString("phoneNumber"));
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCodeVerification(String CountryCode,String PhoneNo) {
        Intent intent = new Intent(this, CodeVerificationActivity.class);
        // These extra keys are the ones CodeVerificationActivity.onCreate reads back.
        intent.putExtra("key_extra_is_sign_up", isSignUp);
        intent.putExtra("key_extra_country_code", CountryCode);
        intent.putExtra("key_extra_phone_no", PhoneNo);
        startActivity(intent);
    }
}
