package com.apps.ondemand.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.interfaces.NetworkCallback;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ImageView that loads pictures with Glide and uploads a picked image. The upload is an
 * "IMAGE" ApiRequest to the given path; the URL the server answers in data.url goes to the
 * ImageUploadListener.
 */
public class VizImageView extends AppCompatImageView implements NetworkCallback {

    /**
     * Told the outcome of uploadImage: whether it worked, the uploaded image's URL ("" on
     * failure), the view id and the upload path passed to uploadImage.
     */
    public interface ImageUploadListener {
        void onImageUploaded(boolean success, String url, int viewId, String path);
    }

    private ImageUploadListener uploadListener;
    private int uploadViewId;
    private String uploadPath;

    public VizImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With circleCrop the picture is cut to a circle.
     */
    public void loadImage(String url, boolean circleCrop) {
        show(Glide.with(getContext()).load(url), circleCrop);
    }

    public void loadImage(int drawableRes, boolean circleCrop) {
        show(Glide.with(getContext()).load(drawableRes), circleCrop);
    }

    /**
     * Loads the picture at the given size, showing the colour until it arrives or when it fails.
     */
    public void loadSizedImage(String url, int widthPx, int heightPx, int colorRes) {
        ImageLoader.loadImage(getContext(), this, url, colorRes, widthPx, heightPx);
    }

    private void show(RequestBuilder<Drawable> request, boolean circleCrop) {
        (circleCrop ? request.circleCrop() : request).into(this);
    }

    /**
     * Shows the picked image at once and uploads it to ApiUrls.buildUrl(path) with the session
     * headers, under the host screen's loading dialog.
     */
    public void uploadImage(int viewId, String path, Uri uri, ImageUploadListener listener) {
        uploadViewId = viewId;
        uploadPath = path;
        uploadListener = listener;
        Glide.with(getContext()).load(uri).into(this);

        ApiRequest request = new ApiRequest(ApiUrls.buildUrl(path));
        request.setMethod("IMAGE");
        request.setHeaders(CommonUtils.getHeaders());
        Map<String, Object> params = new HashMap<>();
        params.put("path", FilePathUtils.getFilePath(getContext(), uri));
        request.setParams(params);

        Dialog loader = getContext() instanceof BaseActivity
                ? ((BaseActivity) getContext()).createLoadingDialog(false) : null;
        new ApiTask(loader, this).execute(request);
    }

    @Override
    public void onResponse(ApiResponse response) {
        String url = "";
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                if (json.getInt("success") == 1)
                    url = json.getJSONObject("data").getString("url");
            } catch (JSONException e) {
                ErrorLogger.log(false, e);
            }
        }
        uploadListener.onImageUploaded(!url.isEmpty(), url, uploadViewId, uploadPath);
    }

    @Override
    public void onCancelled(ApiResponse response) {
        uploadListener.onImageUploaded(false, "", uploadViewId, uploadPath);
    }

    @Override
    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(getContext(), true);
    }
}
