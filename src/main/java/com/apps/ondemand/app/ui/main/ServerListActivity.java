package com.apps.ondemand.app.ui.main;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.network.ApiRequest;
import com.apps.ondemand.common.network.ApiResponse;
import com.apps.ondemand.common.network.ApiTask;
import com.apps.ondemand.common.utils.ApiUrls;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ErrorLogger;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that lists the items one GET call of the server gives under a key of its data, in the
 * order the server sends them. A pull reloads the list.
 */
public abstract class ServerListActivity extends BaseRecyclerActivity {

    private final int titleRes;
    private final String path;
    private final String key;
    private final Type itemsType;
    private String listUrl = "";

    /**
     * itemsType is the type of the list the items parse into, a List of the row model.
     */
    protected ServerListActivity(int titleRes, String path, String key, Type itemsType) {
        this.titleRes = titleRes;
        this.path = path;
        this.key = key;
        this.itemsType = itemsType;
    }

    protected abstract BaseRecyclerAdapter createAdapter(List<ListItem> items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setToolbarTitleRes(titleRes);
        getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        fetchList(true);
    }

    /**
     * A pull shows its own spinner, so no loading dialog is passed then.
     */
    private void fetchList(boolean showLoader) {
        listUrl = ApiUrls.buildUrl(path);

        ApiRequest request = new ApiRequest(listUrl);
        request.setMethod("GET");
        request.setHeaders(CommonUtils.getHeaders());

        new ApiTask(showLoader ? createLoadingDialog(false) : null, this).execute(request);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        fetchList(false);
    }

    @Override
    public void onResponse(ApiResponse response) {
        super.onResponse(response);
        getSwipeRefreshLayout().setRefreshing(false);
        try {
            JSONObject obj = new JSONObject(response.getBody());
            // A failure message was already shown by the base class.
            if (obj.getInt("success") == 1 && response.getUrl().equals(listUrl)) {
                JSONArray list = obj.getJSONObject("data").getJSONArray(key);
                List<ListItem> items = new Gson().fromJson(list.toString(), itemsType);
                // An empty list gets one Empty row, which the adapter shows as its no-items text.
                if (items.isEmpty())
                    items.add(new Empty());
                setAdapter(createAdapter(items));
            }
        } catch (JSONException e) {
            ErrorLogger.log(false, e);
        }
    }
}
