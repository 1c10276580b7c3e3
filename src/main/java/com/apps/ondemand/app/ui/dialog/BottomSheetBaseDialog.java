/*
 * Base class for the bottom-sheet dialogs below. It gives them view lookups by id that return a
 * specific widget type, and a snackbar that appears inside the sheet's own container.
 */
package com.apps.ondemand.app.ui.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.common.utils.CustomSnackBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

public class BottomSheetBaseDialog extends BottomSheetDialog {

    public BottomSheetBaseDialog(Context context) {
        super(context);
    }

    /**
     * Returns null when the id is absent. If the view is not a Button, the cast at return throws.
     */
    public Button getButton(int resId) {
        return findViewById(resId);
    }

    public ImageView getImageView(int resId) {
        return findViewById(resId);
    }

    public TextView getTextView(int resId) {
        return findViewById(resId);
    }

    /**
     * The snackbar is anchored to the layout's bottom_sheet_container so it appears inside the
     * sheet. A layout without that id shows no message and reports no error.
     */
    public void showMessage(String message, int duration) {
        ViewGroup viewGroup = findViewById(R.id.bottom_sheet_container);
        if (viewGroup == null)
            return;
        CustomSnackBar snackbar = CustomSnackBar.make(viewGroup, duration);
        snackbar.setText(message);
        snackbar.show();
    }

    /**
     * Always shows the message for Snackbar.LENGTH_LONG.
     */
    public void showMessage(String message) {
        showMessage(message, Snackbar.LENGTH_LONG);
    }
}
