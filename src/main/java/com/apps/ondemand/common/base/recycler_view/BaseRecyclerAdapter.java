package com.apps.ondemand.common.base.recycler_view;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.common.model.ListItem;

import java.util.List;

/**
 * Base adapter of the recycler lists. It keeps the caller's list itself, not a copy, so a caller
 * that changes its list only has to notify the adapter. Subclasses give each row's view type from
 * the item's getItemType and bind the rows in onBindViewHolder(BaseViewHolder, int).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListItem> items;
    private RecyclerItemListener listener;

    /**
     * Both may be null: a null list shows no rows, and without a listener clicks are not reported.
     */
    public BaseRecyclerAdapter(List<ListItem> items, RecyclerItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    /**
     * The count includes every row, the progress and empty rows as well.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The live list, so changes made to it show after the next notify.
     */
    public List<ListItem> getItems() {
        return items;
    }

    public RecyclerItemListener getListener() {
        return listener;
    }

    /**
     * Replaces all rows with the given list and redraws them.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends the given items after the present rows and shows them.
     */
    public void addItems(List<ListItem> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * Appends one item. The caller notifies the change.
     */
    public void addItem(ListItem item) {
        items.add(item);
    }

    /**
     * Removes the item at position. The caller notifies the change.
     */
    public void removeItem(int position) {
        items.remove(position);
    }
}
