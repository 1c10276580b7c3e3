package com.apps.ondemand.app.ui.callbacks;

/**
 * Reports a chosen job together with the job status picked for it.
 */
public interface StringIntListener {
    void onSelected(String jobId, int status);
}
