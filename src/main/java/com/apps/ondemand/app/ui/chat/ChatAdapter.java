/*
 * Turns the chat's ListItem list into rows: getItemViewType picks a type for each item,
 * createHolderForType inflates the matching layout, and onBindViewHolder copies the message text
 * and elapsed time into it. A Progress item becomes a plain progress row, a Chat whose sender type
 * is 2 uses the driver layout, and any other Chat uses the user layout. The items are reached
 * through the base adapter's getItems and getItem, and prependMessages adds an older page at the
 * top in its original order.
 */
package com.apps.ondemand.app.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.models.Chat;
import com.apps.ondemand.app.data.models.Progress;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;

import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter {
    /**
     * Read from UserPrefs when the adapter is constructed.
     */
    private String userId = "";
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    public ChatAdapter(Context context, List<ListItem> items, RecyclerItemListener recyclerItemListener) {
        super(items, recyclerItemListener);
        this.context = context;
        this.userId = UserPrefs.getId();

    }

    // View types: 70 = progress row, 38 = user message, 83 = driver message
    public BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {

        // Any other view type yields a null holder, which onBindViewHolder ignores.
        BaseViewHolder holder = null;

        if (viewType == 70) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
            holder = new ProgressViewHolder(view);

        } else if (viewType == 38) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_chat, parent, false);
            holder = new UserChatViewHolder(view);

        } else if (viewType == 83) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_driver_chat, parent, false);
            holder = new DriverChatViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {

        if (viewHolder == null) {
            return;
        }

        // Progress rows have no content to bind.
        if (viewHolder instanceof ProgressViewHolder) {
            return;
        }

        // Any item that is not Progress is cast to Chat.
        Chat chat = (Chat) getItem(position);

        if (chat == null) {
            return;
        }

        // Both bind paths set the same two fields; the two row kinds differ only in the layout
        // inflated for them.
        if (viewHolder instanceof DriverChatViewHolder) {
            bindDriverChat((DriverChatViewHolder) viewHolder, chat);

        } else if (viewHolder instanceof UserChatViewHolder) {
            bindUserChat((UserChatViewHolder) viewHolder, chat);
        }

    }

    private void bindDriverChat(DriverChatViewHolder holder, Chat chat) {
        holder.messageView.setText(chat.getMessage());
        holder.timeView.setText(chat.getTimePassed());
    }

    private void bindUserChat(UserChatViewHolder holder, Chat chat) {
        holder.messageView.setText(chat.getMessage());
        holder.timeView.setText(chat.getTimePassed());
    }

    public void prependMessages(List<ListItem> items) {

        // Inserting from the last item backwards at index 0 keeps the page in order: [a, b, c] is
        // inserted as c, then b, then a, ending up as a, b, c ahead of the old first row. Each
        // insert notifies position 0.
        for (int i = items.size() - 1; i >= 0; i--) {
            getItems().add(0, items.get(i));
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (getItem(position) instanceof Progress) {
            return 70;
        } else {

            Chat chat = (Chat) getItem(position);

            // A null item falls back to the base adapter's view type.
            if (chat == null) {
                return super.getItemViewType(position);
            } else if (chat.getSenderType() == 2) {
                return 83;
            } else {
                return 38;
            }

        }
    }

    private class ProgressViewHolder extends BaseViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView, false);
        }
    }

    private class UserChatViewHolder extends BaseViewHolder {

        TextView messageView;
        TextView timeView;

        public UserChatViewHolder(View itemView) {
            super(itemView, false);
            // Both chat layouts must contain tv_chat and tv_time for these lookups.
            messageView = (TextView) itemView.findViewById(R.id.tv_chat);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private class DriverChatViewHolder extends BaseViewHolder {
        TextView messageView;
        TextView timeView;

        public DriverChatViewHolder(View itemView) {
            super(itemView, false);
            messageView = (TextView) itemView.findViewById(R.id.tv_chat);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
