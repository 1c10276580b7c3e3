package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.authentication.AuthenticationActivity;
import com.apps.ondemand.common.base.BaseActivity;

/**
 * First screen of a logged-out user. Both buttons open AuthenticationActivity, in sign-in or in
 * sign-up mode.
 */
public class LandingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This screen stays below, so back from authentication returns here.
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("key_extra_is_sign_up", v.getId() == R.id.btn_sign_up);
        startActivity(intent);
    }
}
