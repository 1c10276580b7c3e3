package com.apps.ondemand.common.base.recycler_view;

/**
 * Receives the clicks of recycler rows. Every method has an empty default body, so a screen
 * implements only the clicks its rows report.
 */
public interface RecyclerItemListener {

    /**
     * A tap on the row itself.
     */
    default void onItemClick(BaseViewHolder holder) {}

    /**
     * A tap on a child view of the row. viewId is the id of the tapped view, so one listener can
     * tell the buttons of a row apart.
     */
    default void onItemChildClick(BaseViewHolder holder, int viewId) {}

    default void onItemLongClick(BaseViewHolder holder) {}
}
