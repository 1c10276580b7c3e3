/*
 * Sets ServerListActivity up to GET "sp/notifications" and parse the "notifications" array of its
 * data into NotificationModel rows, which NotificationsAdapter draws.
 */
package com.apps.ondemand.app.ui.main;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.NotificationModel;
import com.apps.ondemand.app.ui.adapter.NotificationsAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.model.ListItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists the worker's notifications in the order the server sends them. A pull reloads the
 * list.
 */
public class NotificationsActivity extends ServerListActivity {

    public NotificationsActivity() {
        // The anonymous TypeToken subclass keeps the element type of List<NotificationModel>,
        // which Gson needs and a plain class literal would lose.
        super(R.string.str_notifications, "sp/notifications", "notifications", new TypeToken<List<NotificationModel>>() {
        }.getType());
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(List<ListItem> items) {
        return new NotificationsAdapter(this, items, this);
    }
}
