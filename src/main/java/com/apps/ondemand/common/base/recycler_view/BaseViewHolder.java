package com.apps.ondemand.common.base.recycler_view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of every recycler row. Subclasses set themselves as click listener on the views they
 * want to report, call super.onClick first and then hand the click to the adapter's
 * RecyclerItemListener. The row's position is read at click time with getAdapterPosition.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * clickable sets whether the whole row takes taps.
     */
    public BaseViewHolder(View itemView, boolean clickable) {
        super(itemView);
        itemView.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Handles a row click as if the row view itself had been tapped.
     */
    public void handleClick() {
        onClick(itemView);
    }
}
