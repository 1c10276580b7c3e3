/*
 * Shows the user's referral code, copies it to the clipboard, or shares a text message containing
 * it through the system share chooser.
 */
package com.apps.ondemand.app.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.common.base.BaseActivity;

public class ShareDiscountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_share_discount);
        setToolbarTitleRes(R.string.str_share);
        setSubtitleRes(R.string.str_share_sub);

        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_copy) {
            copyToClipboard(UserPrefs.getReferralCode());
        } else if (v.getId() == R.id.rl_share_code) {
            String shareMessage = getString(R.string.str_share_message);
            // A store link is added on a new line. The referral code is then passed to
            // String.format, so it appears only where the combined text holds a format specifier.
            String defaultText = shareMessage + "\nAndroid: https://play.google.com/store/apps/details?id=apps.tradesman.worker";
            shareText(String.format(defaultText, UserPrefs.getReferralCode()));
        }
    }

    private void initViews() {
        // The code shown here and the code copied or shared are all read from UserPrefs when
        // needed.
        getTextView(R.id.tv_referral_code).setText(UserPrefs.getReferralCode());

        copyButton = (TextView) findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(this);

        shareCodeLayout = (RelativeLayout) findViewById(R.id.rl_share_code);
        shareCodeLayout.setOnClickListener(this);
    }

    private void copyToClipboard(String code) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // The clip carries the code as plain text with the label "label".
        ClipData clip = ClipData.newPlainText("label", code);
        // getSystemService can return null, and in that case nothing is copied, but the
        // confirmation toast still shows.
        if (clipboard != null) clipboard.setPrimaryClip(clip);

        showToast(getString(R.string.str_copy_to_clipboard));
    }

    private void shareText(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick the app that receives the text and the subject "Share".
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    protected TextView copyButton;
    protected RelativeLayout shareCodeLayout;
}
