package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.communication.SocketService;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.TermsPrivacyModel;
import com.apps.ondemand.app.ui.callbacks.BooleanPairListener;
import com.apps.ondemand.app.ui.dialog.TermsPrivacyDialog;
import com.apps.ondemand.app.ui.earnings.EarningActivity;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.VizImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home of a logged-in worker: HomeFragment in R.id.content_frame, a drawer that opens the other
 * screens, and a switch under the toolbar that takes the worker online or offline.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbarRes(R.string.app_name, false);

        // setupDrawer attaches the toggle to drawerLayout, so it is assigned first.
        drawerLayout = findViewById(R.id.drawer_layout);
        setupDrawer();
        addBackStackListener();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        initOnlineSwitch();

        replaceContent(new HomeFragment(), false);
        fetchProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDrawerHeader();
    }

    /**
     * The switch starts from the stored state. Each change is stored first, because SocketService
     * reads UserPrefs.isOnline when it starts. A worker who left the app online is put back
     * online, so the service matches the switch.
     */
    private void initOnlineSwitch() {
        SwitchCompat onlineSwitch = findViewById(R.id.switch_online);
        onlineSwitch.setChecked(UserPrefs.isOnline());
        if (UserPrefs.isOnline())
            startSocketService(true);
        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setOnline(isChecked);
                startSocketService(isChecked);
            }
        });
    }

    private void showDrawerHeader() {
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        ((TextView) header.findViewById(R.id.tv_profile_name)).setText(UserPrefs.getName());
        ((TextView) header.findViewById(R.id.tv_profile_rating)).setText(UserPrefs.getAvgRating());
        ((VizImageView) header.findViewById(R.id.iv_profile_image)).loadImage(UserPrefs.getProfileImage(), true);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_earnings:
                intent = new Intent(this, EarningActivity.class);
                break;
            case R.id.nav_services:
                intent = new Intent(this, ServicesActivity.class);
                break;
            case R.id.nav_certificates:
                intent = new Intent(this, ServiceCertificateActivity.class);
                break;
            case R.id.nav_share:
                intent = new Intent(this, ShareDiscountActivity.class);
                break;
            case R.id.nav_notifications:
                // Opening the list counts as seeing the new pushes, so the badge goes.
                showBadgeIcon(0);
                intent = new Intent(this, NotificationsActivity.class);
                break;
            case R.id.nav_reviews:
                intent = new Intent(this, ReviewsActivity.class);
                break;
            default:
                // The terms and the privacy entries share one screen, told apart by the extra.
                intent = new Intent(this, TermsPrivacyActivity.class);
                intent.putExtra("key_show_terms", item.getItemId() == R.id.nav_terms);
                break;
        }
        startActivity(intent);
        return false;
    }

    /**
     * Every push but a location acknowledgement marks the menu icon, until the notifications list
     * is opened.
     */
    @Override
    public void handlePushNotification(Intent intent) {
        super.handlePushNotification(intent);
        if (!"locationUpdate".equals(intent.getStringExtra("Type")))
            showBadgeIcon(1);
    }

    @Override
    public void onSocketConnected(SocketService socketService) {
        if (getCurrentFragment() instanceof HomeFragment)
            ((HomeFragment) getCurrentFragment()).setSocketService(socketService);
    }

    /**
     * An accepted or rejected offer changes the scheduled jobs, so the list and the markers are
     * built again.
     */
    @Override
    public void onOfferUpdated() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).clearJobs();
            ((HomeFragment) fragment).loadJobs();
        }
    }

    /**
     * The profile reply carries "termsPrivacy" only when the terms or the privacy policy changed
     * since the worker last agreed.
     */
    private void fetchProfile() {
        profileUrl = ApiUrls.buildUrl("sp/fetch-profile");

        ApiRequest request = new ApiRequest(profileUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(null, this).execute(request);
    }

    private void sendAgreement(boolean termsUpdated, boolean privacyUpdated) {
        Map<String, Object> params = new HashMap<>();
        params.put("isTermAndConditionUpdated", termsUpdated);
        params.put("isPrivacyPolicyUpdated", privacyUpdated);

        ApiRequest request = new ApiRequest(ApiUrls.buildUrl("sp/agree-terms-privacy"));
        request.setMethod("PUT");
        request.setHeaders(CommonUtils.getHeaders());
        request.setParams(params);

        new ApiTask(createLoadingDialog(false), this).execute(request);
    }

    @Override
    public void handleSuccess(ApiResponse response) {
        super.handleSuccess(response);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            if (obj.getInt("success") == 1 && response.getUrl().equals(profileUrl)) {
                // The fresh profile (the rating customers gave, say) is stored and shown again.
                UserPrefs.saveFromJson(obj.getJSONObject("data"));
                showDrawerHeader();
                JSONObject termsPrivacy = obj.getJSONObject("data").optJSONObject("termsPrivacy");
                if (termsPrivacy != null) {
                    TermsPrivacyModel model = new Gson().fromJson(termsPrivacy.toString(), TermsPrivacyModel.class);
                    TermsPrivacyDialog.create(this, model, agreementListener).show();
                }
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private BooleanPairListener agreementListener = new BooleanPairListener() {
        @Override
        public void onBooleans(boolean termsUpdated, boolean privacyUpdated) {
            sendAgreement(termsUpdated, privacyUpdated);
        }
    };

    private String profileUrl = "";
}
