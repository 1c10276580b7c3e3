/*
 * Lists a worker's jobs for one week and year in a paged RecyclerView fed by a weekly-earnings GET
 * endpoint. Each resume or pull-to-refresh drops the adapter and reloads from offset zero, and
 * scrolling to the last row asks for the next page while hasMoreData is set. fetchPage records the
 * request URL and sets isLoading. onSuccess drops replies whose URL no longer matches, parses the
 * spJobsFound array into PastJobModel rows and appends them, while errors and empty first pages
 * leave a single Empty row. Tapping a job opens its details.
 */
package com.apps.ondemand.app.ui.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.app.data.models.PastJobModel;
import com.apps.ondemand.app.data.models.Progress;
import com.apps.ondemand.app.ui.adapter.JobsAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerFragment;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyEarningsFragment extends BaseRecyclerFragment implements RecyclerItemListener {

    protected View rootView;

    int firstPage = 1;
    /**
     * Number of non-empty pages received since the last reset; fetchPage turns it into the offset
     * as pageIndex * 20.
     */
    private int pageIndex = 0;
    /**
     * True from fetchPage until onSuccess or onError, so the scroll listener can't start a second
     * request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Set only when the last page came back full, so a short page ends scrolling-driven paging.
     */
    private boolean hasMoreData = false;
    private JobsAdapter adapter;
    private String requestUrl = "";
    private int weekNumber;
    private int year;

    /**
     * Week and year are stored under the keys that onCreate reads back.
     */
    public static WeeklyEarningsFragment newInstance(int weekNumber, int year) {

        Bundle arguments = new Bundle();
        arguments.putInt("key_extra_week_number", weekNumber);
        arguments.putInt("key_extra_year", year);
        WeeklyEarningsFragment fragment = new WeeklyEarningsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, week and year stay 0 and are still sent as request params.
        if (getArguments() != null) {
            weekNumber = getArguments().getInt("key_extra_week_number");
            year = getArguments().getInt("key_extra_year");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_job, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground, for example back from JobDetailsActivity, discards the
        // list and reloads page zero with a progress row.
        adapter = null;
        setAdapter(null);
        pageIndex = 0;
        fetchPage(true);
    }

    private void bindViews(View view) {

    }


    private void setupRecyclerView() {
        RecyclerView rv = getRecyclerView();
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setHasFixedSize(false);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && hasMoreData) {

                    // Fires once the last row is visible: with 20 rows and last visible index 19,
                    // 20 <= 20 holds. Clearing hasMoreData right after the fetch keeps further
                    // scroll events from firing again until appendItems sees another full page.
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    // SHOW NEXT PAGE
                    if (layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + 1) {
                        fetchPage(true);
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }


    @Override
    public void onSuccess(ApiResponse apiResponse) {
        super.onSuccess(apiResponse);

        try {
            // The loading state is cleared before parsing, so a JSONException below still leaves
            // the list usable and the spinner stopped.
            isLoading = false;
            hideLoadingItem();
            JSONObject resObj = new JSONObject(apiResponse.getBody());

            // Any success value other than 1 shows the server's message and, if nothing is listed
            // yet, the Empty row.
            if (resObj.getInt("success") == 1) {
                // ignore responses of earlier requests
                if (apiResponse.getUrl().equalsIgnoreCase(requestUrl)) {
                    JSONObject data = resObj.getJSONObject("data");
                    JSONArray result = data.getJSONArray("spJobsFound");
                    if (result.length() == 0) {
                        // On a later page, earlier rows already exist, so showEmptyState adds
                        // nothing and only paging stops.
                        showEmptyState();
                        hasMoreData = false;
                    } else {
                        Type listType = new TypeToken<List<PastJobModel>>() {
                        }.getType();
                        // Gson builds PastJobModel objects that are stored as ListItem;
                        // onItemClick casts them back to PastJobModel.
                        List<ListItem> listItem = new Gson().fromJson(result.toString(), listType);
                        appendItems(listItem);
                    }

                }
            } else {
                showSnackbar(resObj.getString("message"));
                showEmptyState();
                hasMoreData = false;
            }


        } catch (JSONException e1) {
            ErrorLogger.log(e1);
        }

    }

    @Override

    public void onError(ApiResponse apiResponse) {
        super.onError(apiResponse);
        // A failed later page keeps the rows already shown, because showEmptyState only acts on an
        // empty list.
        hideLoadingItem();
        showEmptyState();

        isLoading = false;
    }

    private void showEmptyState() {

        // After a reset, the adapter holds only the progress row, which hideLoadingItem has
        // already removed, so a failed or empty first page ends up here with zero rows.
        if ((adapter == null || adapter.getItemCount() == 0)) {
            List<ListItem> items = new ArrayList<>();
            items.add(new Empty());
            showItems(items);
        }
    }

    /**
     * Same reset as onResume, but with no progress row, since hideLoadingItem stops the swipe spinner
     * instead. Logged-out users go to onLoggedOut.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (UserPrefs.isLoggedIn()) {
            adapter = null;
            setAdapter(null);
            pageIndex = 0;
            fetchPage(false);
        } else {
            onLoggedOut();
        }
    }


    public void fetchPage(boolean showLoading) {
        isLoading = true;
        // With no adapter yet, the progress row seeds a new adapter through showItems.
        if (showLoading) showLoadingItem();
        // requestUrl is replaced on every fetch and names its offset, so onSuccess, comparing
        // responses against it, drops the reply to a page asked for before a refresh.
        requestUrl = ApiUrls.buildUrl("sp/job/weekly-earning-detail?offset=" + pageIndex * 20);
        ApiRequest apiRequest = new ApiRequest(requestUrl);
        apiRequest.setMethod("GET");
        Map<String, Object> params = new HashMap<>();

        params.put("weekNumber", weekNumber);
        params.put("year", year);

        // The offset, in the URL, counts items, not pages: pageIndex 2 asks for offset 40, limit
        // 20. This 20 must match the full-page check in appendItems.
        params.put("limit", 20);

        apiRequest.setParams(params);
        apiRequest.setHeaders(CommonUtils.getHeaders());

        ApiTask apiTask = new ApiTask(null, this);
        apiTask.execute(apiRequest);

    }

    private void showLoadingItem() {
        List<ListItem> items = new ArrayList<>();
        items.add(new Progress());

        showItems(items);
    }

    private void hideLoadingItem() {
        // drop the trailing progress row, if any
        if (adapter != null && adapter.getItemCount() > 0) {
            // After removal, getItemCount() equals the removed index: with 21 rows, index 20 is
            // removed, the count becomes 20, and position 20 is reported as removed.
            if (adapter.getItem(adapter.getItemCount() - 1) instanceof Progress) {
                adapter.removeItem(adapter.getItemCount() - 1);
                adapter.notifyItemRemoved(adapter.getItemCount());
            }
        }

        // Also stops the pull-to-refresh spinner, which is how onRefresh's load ends.
        if (getSwipeRefreshLayout() != null)
            getSwipeRefreshLayout().setRefreshing(false);
    }


    private void appendItems(List<ListItem> listItems) {
        List<ListItem> items = new ArrayList<>();

        if (listItems.size() == 0) {
            hasMoreData = false;
        } else {
            // Advances once per non-empty page: after two pages pageIndex is 2 and the next offset
            // is 40.
            pageIndex++;
            // a full page means more may follow
            if (listItems.size() == 20) {
                hasMoreData = true;
            } else {
                hasMoreData = false;
            }

            items.addAll(listItems);
        }
        showItems(items);
    }


    private void showItems(List<ListItem> listItems) {
        // onResume and onRefresh null the adapter, so the first list after a reset seeds a fresh
        // JobsAdapter and later lists are appended to it.
        if (adapter == null) {
            adapter = new JobsAdapter((BaseActivity) getActivity(), listItems, this);
            setAdapter(adapter);
        } else {
            adapter.addItems(listItems);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder) {
        super.onItemClick(viewHolder);

        // The adapter position maps back to the job, whose id is passed to JobDetailsActivity
        // under key_job_id.
        PastJobModel jobModel = (PastJobModel) adapter.getItem(viewHolder.getAdapterPosition());
        Intent i = new Intent(getActivity(), JobDetailsActivity.class);
        i.putExtra("key_job_id", jobModel.getId());
        startActivity(i);
    }

    @Override
    public void onItemChildClick(BaseViewHolder viewHolder, int resourceId) {
        super.onItemChildClick(viewHolder, resourceId);
        // A tap on the tv_post_job view inside a row closes the host activity.
        if (resourceId == R.id.tv_post_job) {
            getActivity().finish();
        }
    }

}
