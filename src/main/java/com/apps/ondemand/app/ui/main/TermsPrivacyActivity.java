/*
 * Shows either the terms and conditions or the privacy policy, depending on the boolean extra
 * key_show_terms. The extra defaults to false, which shows the privacy policy. The toolbar title
 * is set to match, then one GET for user type sp returns both texts. Only the chosen text is
 * rendered from HTML into the single text view.
 */
package com.apps.ondemand.app.ui.main;

import android.os.Bundle;
import android.text.Html;

import apps.tradesman.worker.R;

import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_terms_privacy);
        // If the extra is missing, the privacy policy is shown.
        showTerms = getIntent().getBooleanExtra("key_show_terms", false);
        setTitleText();
        fetchTerms();
    }

    private void fetchTerms() {
        termsUrl = ApiUrls.buildUrl("privacy-term-conditions");
        Map<String, Object> params = new HashMap<>();
        // The userType parameter asks for the service-provider texts.
        params.put("userType", "sp");

        ApiRequest request = new ApiRequest(termsUrl);
        request.setMethod("GET");
        request.setParams(params);
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    private void setTitleText() {
        if (showTerms) {
            setToolbarTitleRes(R.string.str_terms_condition);
        } else {
            setToolbarTitleRes(R.string.str_privacy_policy);
        }
        setSubtitleRes(R.string.str_privacy_term_sub);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            if (obj.getInt("success") == 1) {
                // The URL must match exactly, including case.
                if (response.getUrl().equals(termsUrl)) {
                    JSONObject terms = obj.getJSONObject("data");
                    // Both texts are parsed even though only one is shown. If either key is
                    // missing, a JSONException is thrown and logged, and nothing is displayed.
                    String customerPrivacy = terms.getJSONObject("privacyPolicy")
                            .getString("description");
                    String customerTerms = terms.getJSONObject("termAndCondition")
                            .getString("description");
                    showDetails(customerPrivacy, customerTerms);
                }
            } else {
                showMessage(obj.getString("message"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private void showDetails(String privacy, String terms) {
        if (showTerms) {
            // Html.fromHtml turns the server's HTML markup into styled text for the TextView.
            getTextView(R.id.tv_terms_privacy_details).setText(Html.fromHtml(terms));
        } else {
            getTextView(R.id.tv_terms_privacy_details).setText(Html.fromHtml(privacy));
        }
    }

    /**
     * This flag is read from the intent in onCreate and decides both the title and which text is
     * shown.
     */
    boolean showTerms = false;

    private String termsUrl = "";
}
