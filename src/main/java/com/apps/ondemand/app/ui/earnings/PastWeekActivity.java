/*
 * Lists weeks of the current calendar year for the user to pick from and returns the picked
 * WeekModel as this activity's result. Every onResume drops the adapter and fetches the list
 * again, showing a Progress row first; onRefresh does the same without that row. onResponse
 * removes the progress row, then fills the list from weekList or shows an Empty row when nothing
 * came back. updateAdapter is the one place that creates or refills WeeksAdapter, and each call
 * replays the list's layout animation.
 */
package com.apps.ondemand.app.ui.earnings;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.app.data.models.Progress;
import com.apps.ondemand.app.data.models.WeekModel;
import com.apps.ondemand.app.ui.adapter.WeeksAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastWeekActivity extends BaseRecyclerActivity {
	/**
	 * Null until updateAdapter creates it; onResume and onRefresh reset it to null so the next
	 * update builds a new adapter.
	 */
	private WeeksAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_week);

		setToolbarTitleRes(R.string.str_weeks);
		setSubtitleRes(R.string.str_weeks_sub);

		setupRecyclerView();
		// Creates the adapter with no data so the list has an adapter before the first fetch.
		updateAdapter(null);
	}


	private void fetchWeeks(boolean showProgress) {


		if (showProgress) {
			showProgress();
		}

		ApiRequest request = new ApiRequest(ApiUrls.buildUrl("sp/job/week-list"));
		request.setMethod("GET");
		request.setHeaders(CommonUtils.getHeaders());

		Map<String, Object> params = new HashMap<>();
		// Only the device's current calendar year is sent as year.
		params.put("year",  Calendar.getInstance().get(Calendar.YEAR));
		request.setParams(params);
		// No loading dialog is passed; progress is shown as a list row instead.
		ApiTask apiTask = new ApiTask(null, this);
		apiTask.execute(request);
	}

	private void showProgress() {
		List<ListItem> items = new ArrayList<>();
		items.add(new Progress());
		updateAdapter(items);
	}

	@Override
	public void onResponse(ApiResponse response) {
		super.onResponse(response);
		try {
			// Runs before parsing, so the Progress row and the refresh indicator go away even when
			// the body fails to parse.
			removeProgress();


			JSONObject root = new JSONObject(response.getBody());
			// The URL is built the same way as in fetchWeeks, so only the week-list response is
			// handled.
			if (response.getUrl().equals(ApiUrls.buildUrl("sp/job/week-list"))) {
				if (root.getInt("success") == 1) {
					JSONArray array = root.getJSONObject("data").getJSONArray("weekList");
					if (array.length() != 0) {

						// Gson parses weekList into WeekModel objects, which replace whatever the
						// adapter holds.
						setItems(new Gson().fromJson(array.toString(),
								new TypeToken<List<WeekModel>>() {
								}.getType()));
					} else {
						showEmptyIfNeeded();
					}
				} else {
					showEmptyIfNeeded();
					showMessage(root.getString("message"));
				}
			}
		} catch (JSONException e) {
			showEmptyIfNeeded();
			ErrorLogger.log(false, e);
		}
	}

	@Override
	public void handleError(ApiResponse response) {
		super.handleError(response);
		removeProgress();
		showEmptyIfNeeded();
	}

	private void removeProgress() {
		if (adapter != null && adapter.getItemCount() > 0) {
			// Only a trailing Progress row is removed; other rows stay.
			if (adapter.getItem(adapter.getItemCount() - 1) instanceof Progress) {
				adapter.removeItem(adapter.getItemCount() - 1);
				// After the removal getItemCount() equals the old last index, which is the
				// position that was removed.
				adapter.notifyItemRemoved(adapter.getItemCount());
			}
		}
		if(getSwipeRefreshLayout() != null){
			getSwipeRefreshLayout().setRefreshing(false);
		}
	}

	private void showEmptyIfNeeded() {
		// An Empty row is added only when the list has no rows, so it never replaces existing
		// items.
		if (adapter == null || adapter.getItemCount() == 0) {
			List<ListItem> items = new ArrayList<>();
			items.add(new Empty());
			updateAdapter(items);
		}
	}

	private void setItems(List<ListItem> items) {
		List<ListItem> list = new ArrayList<>();
		if (items.size() != 0) {
			list.addAll(items);
		}
		updateAdapter(list);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Dropping the adapter makes the response build a fresh one; with no Progress row, the
		// swipe indicator is the only loading sign.
		adapter = null;
		setAdapter(null);
		fetchWeeks(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		adapter = null;
		setAdapter(null);
		fetchWeeks(true);
	}

	private void setupRecyclerView() {
		RecyclerView recyclerView = getRecyclerView();
		recyclerView.setNestedScrollingEnabled(false);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(false);
	}

	private void updateAdapter(List<ListItem> data) {
		if (adapter == null) {
			adapter = new WeeksAdapter(data, this);
			setAdapter(adapter);
		} else {
			adapter.setItems(data);
		}

		// Runs after every update, even when data is null.
		animateList(getRecyclerView());
	}


	private void animateList(RecyclerView recyclerView) {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			return;
		}
		// replay the item layout animation
		recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
				recyclerView.getContext(),
				R.anim.layout_animation));
		// notifyDataSetChanged rebinds all rows, so scheduleLayoutAnimation has items to animate.
		recyclerView.getAdapter().notifyDataSetChanged();
		recyclerView.scheduleLayoutAnimation();
	}


	@Override
	public void onItemClick(BaseViewHolder viewHolder) {
		super.onItemClick(viewHolder);
		int position = viewHolder.getAdapterPosition();
		// The row's item is cast to WeekModel and sent back under key_extra_week_model, the key
		// EarningActivity reads in onActivityResult.
		WeekModel weekModel = (WeekModel) adapter.getItem(position);

		Intent intent = new Intent();
		intent.putExtra("key_extra_week_model", weekModel);
		setResult(RESULT_OK, intent);
		finish();
	}
}
