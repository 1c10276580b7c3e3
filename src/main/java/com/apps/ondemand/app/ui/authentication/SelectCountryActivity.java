/*
 * Shows a paged list of country codes from the server and returns the picked one to the caller as
 * a result. Each onResume and each pull-to-refresh discards the adapter, resets pageNumber to 0
 * and requests the first page. Scrolling to the last row requests the next page while hasMorePages
 * is set and isLoading is not. handleSuccess parses the countryCodes array into CountryModel items
 * and appends them; a page of exactly 20 means more may follow. Empty or failed replies add a
 * single placeholder row, but only when nothing is listed yet. Tapping a row returns RESULT_OK
 * with the country and finishes.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.CountryModel;
import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.app.ui.adapter.CountryAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.ItemSpacingDecoration;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountryActivity extends BaseRecyclerActivity {

    private CountryAdapter adapter;
    /**
     * The page number sent by the next request. It advances only when a page with items arrives,
     * and resets to 0 on resume and refresh.
     */
    private int pageNumber = 0;
    /**
     * Set when a request starts and cleared by its success or error reply; while it is true,
     * scroll events start no further loads.
     */
    private boolean isLoading = false;
    /**
     * Starts false, so no scroll-triggered load happens until a full first page sets it.
     */
    private boolean hasMorePages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        setToolbarTitleRes(R.string.str_select_country);
        setSubtitleRes(R.string.str_select_country_code);
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate and also runs on every return to this screen, so the list is
        // rebuilt from page 0 each time instead of being kept.
        adapter = null;
        setAdapter(null);
        pageNumber = 0;
        loadCountries(true);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(5, CommonUtils.dpToPx(5, this)));
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoading || !hasMorePages) {
                    return;
                }
                LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = recyclerViewLayoutManager.getItemCount();
                int lastVisiblePosition = recyclerViewLayoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is the last item. For example, 20 items
                // with position 19 visible gives 20 <= 20.
                if (itemCount <= lastVisiblePosition + 1) {
                    loadCountries(true);
                    // Cleared right after the request so that further scroll events cannot request
                    // the same page again before the reply; showCountries sets it anew.
                    hasMorePages = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void handleSuccess(ApiResponse apiResponse) {
        super.handleSuccess(apiResponse);
        try {
            // Cleared before any parsing, so even a JSONException leaves scroll loading unblocked.
            isLoading = false;
            stopRefreshing();
            JSONObject jsonObject = new JSONObject(apiResponse.getBody());
            if (jsonObject.getInt("success") == 1) {
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("countryCodes");
                if (jsonArray.length() != 0) {
                    // Gson builds CountryModel objects, which are passed on as the ListItem list
                    // the adapter takes.
                    List<ListItem> results = new com.google.gson.Gson().fromJson(jsonArray.toString(), new com.google.gson.reflect.TypeToken<List<CountryModel>>() {
                    }.getType());
                    showCountries(results);

                } else {
                    // After earlier pages, an empty page keeps them on screen, because
                    // showEmptyState adds its placeholder only when nothing is listed.
                    showEmptyState();
                    hasMorePages = false;
                }
            } else {
                String error = jsonObject.getString("message");
                showMessage(error);
                showEmptyState();
                hasMorePages = false;
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void handleError(ApiResponse apiResponse) {
        // On a failed request the refresh spinner stops and the placeholder appears if the list is
        // empty; hasMorePages is left as it was.
        super.handleError(apiResponse);
        stopRefreshing();
        showEmptyState();
        isLoading = false;
    }

    /**
     * Sends pageNumber as it is at call time, which is why resume and refresh reset it to 0 before
     * calling.
     */
    private void loadCountries(boolean showLoader) {
        isLoading = true;
        String requestUrl = ApiUrls.buildUrl("country/codes");
        ApiRequest request = new ApiRequest(requestUrl);
        request.setHeaders(CommonUtils.getJsonHeaders());
        Map<String, Object> params = new HashMap<>();
        params.put("pageNumber", pageNumber);
        request.setParams(params);
        // With showLoader false no dialog is created; refresh passes false, and its own spinner is
        // stopped by stopRefreshing.
        ApiTask apiTask = new ApiTask(showLoader ? createLoadingDialog(false) : null, SelectCountryActivity.this);
        apiTask.execute(request);
    }

    private void stopRefreshing() {
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    private void showCountries(List<ListItem> countries) {
        List<ListItem> list = new ArrayList<>();
        if (countries.size() == 0) {
            hasMorePages = false;
        } else {
            pageNumber++;
            // 20 is treated as the page size. For example, 20 items move pageNumber from 0 to 1
            // and set hasMorePages true, while 13 items set it false.
            hasMorePages = (countries.size() == 20);
            list.addAll(countries);
        }
        // The list passed on holds only this response's items, which follow the pages shown.
        updateAdapter(list);
    }

    private void updateAdapter(List<ListItem> listItems) {
        if (adapter == null) {
            // The first list after a reset creates the adapter; any later list is appended to it
            // through addItems.
            adapter = new CountryAdapter(this, listItems, this);
            setAdapter(adapter);
        } else {
            adapter.addItems(listItems);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder) {
        super.onItemClick(viewHolder);
        CountryModel country = (CountryModel) adapter.getItem(viewHolder.getAdapterPosition());
        Intent intent = new Intent();
        // AuthenticationActivity.onActivityResult reads the country back under this key.
        intent.putExtra("key_extra_country", country);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            List<ListItem> list = new ArrayList<>();
            list.add(new Empty(""));
            updateAdapter(list);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Same reset as onResume, but loads without the dialog because pull-to-refresh is already
        // showing progress.
        adapter = null;
        setAdapter(null);
        pageNumber = 0;
        loadCountries(false);
    }

}
