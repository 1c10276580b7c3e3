/*
 * Verifies the four-digit code sent to the worker's phone and routes them onward. onCreate reads
 * the mode, country code and number from the intent, sets the titles, and wires four single-digit
 * inputs. Their watchers record each digit and move focus forward, while backspace moves it back.
 * Continue joins the recorded digits and, when they form four numeric characters, fetches the
 * Firebase instance ID and posts it with the code to the mode's verify endpoint. Resend posts to
 * the send endpoint again. handleSuccess tells the two replies apart by URL; a verified reply
 * saves the user data, sets the logged-in flag and opens either the next unfinished sign-up step
 * or the main screen.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.ui.callbacks.SimpleCallback;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeVerificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent with sign-in as the default. It picks the toolbar title and both
     * endpoints used by verifyCode and resendCode.
     */
    boolean isSignUp;
    /**
     * Both come from the extras AuthenticationActivity puts, are sent in every request here, and
     * are joined by getFullPhoneNumber for the description line.
     */
    String countryCode;
    String phoneNumber;
    /**
     * Assigned in bindCodeInputs, which onCreate calls last; every listener set there refers to
     * all four fields, so all four are found before any listener is attached.
     */
    EditText edtCode1,edtCode2,edtCode3,edtCode4;
    /**
     * Each digit is stored by its field's TextWatcher, and submitCode joins these fields, not the
     * inputs' current text. A field never typed leaves its digit null, and concatenation turns
     * that into "null". For example null+"1"+"2"+"3" gives "null123", whose length 7 fails the
     * length check; a cleared field stores "" and the code comes up short.
     */
    String digit1,digit2,digit3,digit4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verification);
        isSignUp = getIntent().getBooleanExtra("key_extra_is_sign_up", false);
        countryCode = getIntent().getStringExtra("key_extra_country_code");
        phoneNumber = getIntent().getStringExtra("key_extra_phone_no");
        bindClickListeners();
        setSignUpMode(isSignUp);
        bindCodeInputs();
    }

    public void setSignUpMode(boolean isSignUpNew) {
        isSignUp = isSignUpNew;
        // getFullPhoneNumber needs countryCode and phoneNumber, so setSignUpMode must run after
        // onCreate has read them.
        getTextView(R.id.tv_phone_no_desc).setText(getFormattedString(R.string.str_verify_no_desc,getFullPhoneNumber()));
        if (isSignUp) {
            setToolbarTitleRes(R.string.str_sign_up);
        } else {
            setToolbarTitleRes(R.string.str_sign_in);
        }
        // The change-number link only finishes this screen. AuthenticationActivity did not finish
        // itself when it opened this one, so it is what shows next.
        CommonUtils.makeClickableLink(this, getString(R.string.str_change_no_desc) + " " + getString(R.string.str_change_number), getString(R.string.str_change_number), R.color.colorPrimaryBlue, R.id.tv_already_register, changeNumberCallback);
        setSubtitleRes(R.string.str_verify_mobile_no);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_continue) {
            submitCode();
        } else if (view.getId() == R.id.tv_resend_code) {
            resendCode();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.tv_resend_code).setOnClickListener(this);
    }

    /**
     * Joins the two values with no separator; for example "+91" and "12345" give "+9112345". A
     * missing extra prints as "null".
     */
    public String getFullPhoneNumber(){
        return countryCode+phoneNumber;
    }

    private void bindCodeInputs() {
        edtCode1 = (EditText) findViewById(R.id.edt_code1);
        edtCode2 = (EditText) findViewById(R.id.edt_code2);
        edtCode3 = (EditText) findViewById(R.id.edt_code3);
        edtCode4 = (EditText) findViewById(R.id.edt_code4);

        // Backspace clears this field and moves focus to the previous one, once a press: the
        // key-up that follows goes to the field now focused and is left alone. Returning false
        // lets the key continue to the field's default handling.
        edtCode4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
                    edtCode4.setText("");
                    edtCode3.requestFocus();
                }
                return false;
            }
        });
        edtCode3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
                    edtCode3.setText("");
                    edtCode2.requestFocus();
                }
                return false;
            }
        });
        // Field 2 sends focus back to field 1. Field 1 has no key listener, so backspace there
        // only goes through the default editing.
        edtCode2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
                    edtCode2.setText("");
                    edtCode1.requestFocus();
                }
                return false;
            }
        });
        // Each field's text is recorded as its digit, so a cleared field is cleared in the code
        // too. Typing moves focus forward; the setText("") from the backspace handlers also fires
        // this, and the length check keeps the focus where the handler put it.
        edtCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // String.valueOf gives the field's text, or "" once it is cleared. If the field
                // holds several characters, all of them are stored, and the joined code then fails
                // the length check in submitCode.
                digit1 = String.valueOf(charSequence);
                // Reads the field's own text length, so focus moves forward only while the field
                // is non-empty.
                if(edtCode1.getText().length()>=1){
                    edtCode2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                digit2 = String.valueOf(charSequence);
                if(edtCode2.getText().length()>=1){
                    edtCode3.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                digit3 = String.valueOf(charSequence);
                if(edtCode3.getText().length()>=1){
                    // Focus moves forward only as far as field 4, which is the last field; its
                    // watcher does not request focus.
                    edtCode4.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // As in the other fields, clearing this field stores "" as digit4. Unlike them, it
                // then hides the keyboard and re-evaluates the continue button.
                digit4 = String.valueOf(charSequence);
                CommonUtils.hideKeyboard(CodeVerificationActivity.this);
                // updateContinueButton reads the inputs' current text, while submitCode uses the
                // stored digits, so the button state and the submitted code come from different
                // sources.
                updateContinueButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtCode4.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed here. Any other action returns false and
                // keeps the input method's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)edtCode4.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // getSystemService can return null, so the input method manager is checked
                    // before it is used.
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Enables Continue only when the four inputs' text joins into four numeric characters. For
     * example, "1", "2", "" and "4" give "124", which has length 3, so the button is disabled.
     * This runs only from field 4's watcher, so edits that touch only fields 1 to 3 do not update
     * the button.
     */
    private void updateContinueButton(){
        CommonUtils.hideKeyboard(this);
        String code = getEditText(R.id.edt_code1).getText().toString()+getEditText(R.id.edt_code2).getText().toString()+getEditText(R.id.edt_code3).getText().toString()+getEditText(R.id.edt_code4).getText().toString();
        if(CommonUtils.isNumeric(code) && code.length()==4){
            getButton(R.id.btn_continue).setEnabled(true);
        } else {
            getButton(R.id.btn_continue).setEnabled(false);
        }
    }

    private void submitCode(){
        CommonUtils.hideKeyboard(this);
        String code = digit1+digit2+digit3+digit4;
        // The numeric check rejects a value such as "12a4", and the length check rejects values
        // such as "123" or "null123".
        if(CommonUtils.isNumeric(code) && code.length()==4){
            verifyCode(code);
        } else {
            // Any other joined value shows an error and sends nothing.
            showSnackbarRes(R.string.error_verification_code);
        }
    }

    /**
     * code is final so the anonymous success listener below can capture it.
     */
    private void verifyCode(final String code){
        if (isSignUp) {
            // verifyCodeUrl is also the key handleSuccess matches on. It is assigned before the
            // asynchronous callback, so it is set before any response can arrive.
            verifyCodeUrl = ApiUrls.buildUrl("sign-up/verify-verification-code");

        } else {
            verifyCodeUrl = ApiUrls.buildUrl("sign-in/verify-verification-code");
        }
        // The request is only built and sent inside this callback, so verification waits on it.
        // deviceToken is taken from the callback's argument. Without a token nothing is sent and
        // the worker is told so.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onSuccess(com.google.firebase.iid.InstanceIdResult token) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("countryCode",countryCode);
                paramsMap.put("phoneNumber",phoneNumber);
                paramsMap.put("userType","sp");
                paramsMap.put("deviceType","android");
                // The device token comes from InstanceIdResult.getToken() and is sent alongside
                // the entered code.
                paramsMap.put("deviceToken",token.getToken());
                paramsMap.put("code",code);

                ApiRequest apiRequest = new ApiRequest(verifyCodeUrl);
                apiRequest.setMethod("POST");
                apiRequest.setParams(paramsMap);
                apiRequest.setHeaders(CommonUtils.getJsonHeaders());
                // The loading dialog is created only once the instance ID has arrived, so none is
                // shown during the Firebase lookup.
                ApiTask apiTask = new ApiTask(createLoadingDialog(false), CodeVerificationActivity.this);
                apiTask.execute(apiRequest);
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showSnackbarRes(R.string.error_message);
            }
        });

    }

    /**
     * verifyCode and resendCode set these before their requests go out, and handleSuccess matches
     * each response's URL against them to choose a branch.
     */
    private String verifyCodeUrl = "";
    private String resendCodeUrl = "";


    private void resendCode() {

        if (isSignUp) {
            // Uses the same send endpoints as AuthenticationActivity but posts the number stored
            // from the intent, not anything typed here.
            resendCodeUrl = ApiUrls.buildUrl("sign-up/send-verification-code");

        } else {
            resendCodeUrl = ApiUrls.buildUrl("sign-in/send-verification-code");
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("countryCode", countryCode);
        paramsMap.put("phoneNumber", phoneNumber);
        paramsMap.put("userType", "sp");

        ApiRequest apiRequest = new ApiRequest(resendCodeUrl);
        apiRequest.setMethod("POST");
        apiRequest.setParams(paramsMap);
        apiRequest.setHeaders(CommonUtils.getJsonHeaders());
        ApiTask apiTask = new ApiTask(createLoadingDialog(false), this);
        apiTask.execute(apiRequest);
    }

    SimpleCallback changeNumberCallback = new SimpleCallback() {
        @Override
        public void onComplete() {
            finish();
        }
    };

    @Override
    public void handleSuccess(ApiResponse apiResponse) {
        super.handleSuccess(apiResponse);
        try {

            JSONObject jsonObject = new JSONObject(apiResponse.getBody());
            if (jsonObject.getInt("success") == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                // The resend branch is checked first. A resend reply only reads
                // data.verificationCode and changes nothing on screen; if that key is missing, the
                // JSONException is caught and printed.
                if(apiResponse.getUrl().equals(resendCodeUrl)){
                    String verificationCode = data.getString("verificationCode");
                } else if(apiResponse.getUrl().equals(verifyCodeUrl)){
                    // Both keys are required. If either is missing, the exception is thrown before
                    // UserPrefs is touched, and the catch only prints it.
                    boolean isSignUpCompleted = data.getBoolean("isSignUpCompleted");
                    int stepCompleted = data.getInt("stepCompleted");
                    UserPrefs.saveFromJson(data);
                    // The logged-in flag follows isSignUpCompleted, so a verified worker who still
                    // has sign-up steps left is saved but not marked logged in.
                    UserPrefs.setLoggedIn(isSignUpCompleted);
                    navigateAfterVerification(isSignUpCompleted, stepCompleted);
                }
            } else {
                showMessage(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent defaults to SignUpDetailsActivity, so a stepCompleted of 0, or any value outside
     * 0 to 4, lands there. For example, an incomplete sign-up with stepCompleted 2 opens
     * AddIdentityDocumentActivity.
     */
    private void navigateAfterVerification(boolean isSignUpCompleted, int stepCompleted) {
        Intent intent = new Intent(this, SignUpDetailsActivity.class);

        if (isSignUpCompleted) {
            intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK combined with NEW_TASK removes every activity in the task, including this
            // screen and the authentication screens, before MainActivity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (stepCompleted == 0) {
                intent = new Intent(this, SignUpDetailsActivity.class);
            } else if (stepCompleted == 1) {
                intent = new Intent(this, SelectServiceActivity.class);
            } else if (stepCompleted == 2) {
                intent = new Intent(this, AddIdentityDocumentActivity.class);
            }  else if (stepCompleted == 3) {
                intent = new Intent(this, AddServiceCertificateActivity.class);
            }  else if (stepCompleted == 4) {
                intent = new Intent(this, AddPersonalDetailsActivity.class);
            }
        }
        // For an unfinished sign-up no flags are added and this activity is not finished, so it
        // stays beneath the step screen.
        startActivity(intent);
    }

}
