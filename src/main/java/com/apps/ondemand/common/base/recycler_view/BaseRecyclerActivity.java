package com.apps.ondemand.common.base.recycler_view;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.tradesman.worker.R;

import com.apps.ondemand.common.base.BaseActivity;

/**
 * Base screen for a list. Its layout holds a RecyclerView with the id R.id.recycler_view and,
 * optionally, a SwipeRefreshLayout with the id R.id.swipe_refresh whose pull calls onRefresh.
 */
public abstract class BaseRecyclerActivity extends BaseActivity
        implements RecyclerItemListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setContentView(int layoutResID) {
        // The list views are found once the layout is set, so subclasses can use them right after.
        super.setContentView(layoutResID);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Null when the layout has no R.id.swipe_refresh.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * A null adapter empties the list.
     */
    public void setAdapter(BaseRecyclerAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called on a pull of the list. Subclasses reload their data and stop the spinner when it
     * has come.
     */
    @Override
    public void onRefresh() {
    }
}
