package com.apps.ondemand.app.ui.main;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ReviewModel;
import com.apps.ondemand.app.ui.adapter.ReviewsAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists the reviews customers gave the worker, in the order the server sends them. A pull
 * reloads the list.
 */
public class ReviewsActivity extends ServerListActivity {

    public ReviewsActivity() {
        super(R.string.str_reviews, "sp/reviews", "reviews", new TypeToken<List<ReviewModel>>() {
        }.getType());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(List<ListItem> items) {
        return new ReviewsAdapter(this, items, this);
    }
}
