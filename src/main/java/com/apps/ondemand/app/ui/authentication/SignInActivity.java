/*
 * Shows the sign-in layout and nothing more; it sets no listeners and makes no requests of its
 * own.
 */
package com.apps.ondemand.app.ui.authentication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import apps.tradesman.worker.R;

public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

    }
}
