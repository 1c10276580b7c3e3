/*
 * Base for the app's fragments. It holds a weak reference to the host, as
 * NetworkConnectionListener, from onAttach until onDestroy, and splits ApiResponse results into
 * onSuccess and onError the same way BaseActivity does. On a 401 it clears preferences and shows a
 * dialog that sends the host to SplashActivity. The isAttached, isViewDestroyed and canDisplayUi
 * guards let callbacks that arrive later skip UI work.
 */
package com.apps.ondemand.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.SplashActivity;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.apps.ondemand.common.interfaces.NetworkConnectionListener;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.apps.ondemand.common.utils.NetworkUtils;
import com.apps.ondemand.common.utils.ToastUtils;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public abstract class BaseFragment extends Fragment implements NetworkCallback {

    /**
     * Weak, so this reference alone does not keep the host activity from being collected.
     */
    private WeakReference<NetworkConnectionListener> activityRef = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement NetworkConnectionListener. Otherwise the error is logged and
        // rethrown, and the attach fails.
        try {
            this.activityRef = new WeakReference<>((NetworkConnectionListener) context);
        } catch(ClassCastException e) {
            ErrorLogger.log(e);
            throw new ClassCastException(context.toString() + " must implement OnContentChangeListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
	public void onLowMemory() {
	    super.onLowMemory();
		ErrorLogger.logMessage("onLowMemory",
                String.format("%s is running on low memory", getFragmentName()));
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
		// Assumes onAttach set the reference earlier in this fragment's lifecycle.
		activityRef.clear();
		activityRef = null;
		ErrorLogger.logWarning("onDestroy", getFragmentName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    public View findChildView(int viewId) {
        // When getView() is null, which is what isViewDestroyed checks, this throws
        // NullPointerException.
        return getView().findViewById(viewId);
    }

    public TextView findTextView(int viewId) {
        return (TextView)findChildView(viewId);
    }

    protected final boolean isAttached() {
        return getActivity() != null;
    }

    protected final boolean isViewDestroyed() {
        return getView() == null;
    }

    /**
     * True only when attached, when isAdded() holds, and when the view is not destroyed.
     */
    protected final boolean canDisplayUi() {
        return(isAttached() && isAdded() && !isViewDestroyed());
    }

    public final String getFragmentName() {
		return getClass().getSimpleName();
    }

    @Override
    public final boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(getActivity(), true);
    }

    @Override
    public void onResponse(ApiResponse response){
        // Only status 200 reaches onSuccess; any other status goes to onError.
        if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            onSuccess(response);
        }
        else {
            onError(response);
        }
    }

    /**
     * By default a success is only logged; subclasses override this to read the body.
     */
    public void onSuccess(ApiResponse response){
        ErrorLogger.logWarning(getFragmentName(), "Network operation (" + response.getUrl() + ") successfully completed");
    }

    public void onError(ApiResponse response){
        ErrorLogger.logMessage(getFragmentName(), response.getMessage() + "(network error)");
        // A 401 goes to the session-expired dialog. Other errors show the generic snackbar, but
        // only while the view exists.
        if(response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            showSessionExpired();
        else if(getView() != null) {
            ToastUtils.showSnackbar(getView(), getString(R.string.error_message), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public final void onCancelled(ApiResponse response){
        ErrorLogger.logMessage(getFragmentName(), response.getMessage() + " (operation cancelled by user)");
    }

    /**
     * BaseActivity reads this after each back-stack change. A null or empty value gives a blank
     * title.
     */
    public abstract String getScreenTitle();

    private void showSessionExpired(){
        // When the fragment cannot show UI, the method returns before preferences are cleared, so
        // nothing happens at all.
        if(!canDisplayUi())
            return;

        AppPreferences.getInstance().clear();

        // The host is kept here, so the tap still reaches it after this fragment is removed.
        final android.app.Activity host = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setCancelable(false);
        builder.setTitle("Session expired");
        builder.setMessage("Your session got expired kindly sign in again.");
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                host.startActivity(new Intent(host, SplashActivity.class));
                host.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens SplashActivity in place of the host, which sends a logged-out user back to sign in.
     */
    public void onLoggedOut() {
        // getActivity must be non-null; calling this while detached throws NullPointerException.
        getActivity().startActivity(new Intent(getActivity(), SplashActivity.class));
        getActivity().finish();
    }

    public void showSnackbar(String message) {
        if(getView() == null)
            return;
        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
    }

    public Dialog createLoadingDialog(boolean is_cancellable){
        // Unlike the activity version, this dialog is not stored, so the caller must dismiss it.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCancelable(is_cancellable);
        return dialog;
    }
}
