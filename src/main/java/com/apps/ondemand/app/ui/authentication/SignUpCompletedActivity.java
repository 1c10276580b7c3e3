package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.main.MainActivity;
import com.apps.ondemand.common.base.BaseActivity;

/**
 * Shown once the last sign-up step is saved. It tells the worker that the account now awaits the
 * admin's approval and leads on to the main screen.
 */
public class SignUpCompletedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_completed);
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here keeps back on the main screen from returning to this one.
                startActivity(new Intent(SignUpCompletedActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
