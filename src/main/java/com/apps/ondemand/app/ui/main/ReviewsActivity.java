package com.apps.ondemand.app.ui.main;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.app.data.models.ReviewModel;
import com.apps.ondemand.app.ui.adapter.ReviewsAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the reviews customers gave the worker, in the order the server sends them. A pull
 * reloads the list.
 */
public class ReviewsActivity extends BaseRecyclerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitleRes(R.string.str_reviews);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        fetchReviews(true);
    }

    /**
     * A pull shows its own spinner, so no loading dialog is passed then.
     */
    private void fetchReviews(boolean showLoader) {
        reviewsUrl = ApiUrls.buildUrl("sp/reviews");

        ApiRequest request = new ApiRequest(reviewsUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(showLoader ? createLoadingDialog(false) : null, this).execute(request);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        fetchReviews(false);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        getSwipeRefreshLayout().setRefreshing(false);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            // A failure message was already shown by the base class.
            if (obj.getInt("success") == 1 && response.getUrl().equals(reviewsUrl)) {
                JSONArray list = obj.getJSONObject("data").getJSONArray("reviews");
                List<ListItem> items = new Gson().fromJson(list.toString(),
                        new TypeToken<List<ReviewModel>>() {
                        }.getType());
                // An empty list gets one Empty row, which the adapter shows as the no-reviews
                // text.
                if (items.isEmpty())
                    items.add(new Empty());
                setAdapter(new ReviewsAdapter(this, items, this));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }

    private String reviewsUrl = "";
}
