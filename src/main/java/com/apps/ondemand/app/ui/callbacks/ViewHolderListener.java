/*
 * Callback that receives the RecyclerView view holder of a clicked item.
 */
package com.apps.ondemand.app.ui.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {

    void onItemClick(RecyclerView.ViewHolder viewHolder);
}
