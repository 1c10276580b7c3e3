package com.apps.ondemand.app.ui.callbacks;

import com.apps.ondemand.app.data.models.ReasonModel;

/**
 * Delivers a chosen reason, accompanying free text and the action to take.
 */
public interface ReasonListener {
    void onReasonSelected(ReasonModel reasonModel, String text, int action);
}
