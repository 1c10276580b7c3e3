package com.apps.ondemand.common.base.recycler_view;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apps.tradesman.worker.R;

import com.apps.ondemand.common.base.BaseFragment;

/**
 * Base fragment for a list, laid out like BaseRecyclerActivity: a RecyclerView with the id
 * R.id.recycler_view and an optional SwipeRefreshLayout with the id R.id.swipe_refresh whose pull
 * calls onRefresh.
 */
public abstract class BaseRecyclerFragment extends BaseFragment
        implements RecyclerItemListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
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

    @Override
    public void onRefresh() {
    }

    /**
     * A list shown inside a screen gives no title of its own, so the host keeps its title.
     */
    @Override
    public String getScreenTitle() {
        return "";
    }
}
