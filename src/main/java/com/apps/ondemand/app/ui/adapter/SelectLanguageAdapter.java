/*
 * Shows a RecyclerView list of languages, where each row displays a name and a selection marker,
 * alongside empty and progress rows. Each item's getItemType picks the row layout through
 * getItemViewType, inflateViewHolder builds the matching holder, and onBindViewHolder fills only
 * the language rows. Taps on a language row's wrapper go to the listener given at construction.
 * The adapter changes no selection state itself.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.LanguageModel;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;

import java.util.List;

public class SelectLanguageAdapter extends BaseRecyclerAdapter {
    Context context;

    public SelectLanguageAdapter(Context context, List<ListItem> items, RecyclerItemListener l) {
        super(items, l);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Maps the view type to a layout: 1 gives a language row and 60 an empty row. Any other value,
     * for example 5, falls through to a progress row, so an item with an unexpected type still
     * gets a holder.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        BaseViewHolder viewHolder;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_language, parent, false);
            viewHolder = new LanguageViewHolder(view);
        } else if (viewType == 60) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
            viewHolder =  new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
            viewHolder =  new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public class ProgressViewHolder extends BaseViewHolder {
        private ProgressViewHolder(View view) {
            super(view);
        }
    }

    public class EmptyViewHolder extends BaseViewHolder {
        private TextView messageView;

        private EmptyViewHolder(View view) {
            super(view);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            // The empty row's message is cleared, so it shows no text from the layout.
            messageView.setText("");
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder langHolder = (LanguageViewHolder) holder;
            // The cast relies on only type-1 items getting a LanguageViewHolder, so every type-1
            // item must be a LanguageModel.
            LanguageModel language = (LanguageModel) getItem(position);

            // The icon's selected state mirrors the model's flag, so rebinding after the model
            // changes updates the marker.
            langHolder.selectedIcon.setSelected(language.isSelected());
            langHolder.languageName.setText(language.getLanguageName());
        }
    }

    private class LanguageViewHolder extends BaseViewHolder {
        private LinearLayout wrapper;
        private ImageView selectedIcon;
        private TextView languageName;


        public LanguageViewHolder(View view) {
            super(view);

            wrapper = (LinearLayout) view.findViewById(R.id.ll_select_language_wrapper);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_language_selected);
            languageName = (TextView) view.findViewById(R.id.tv_language);

            // Only the wrapper is wired, so the whole row acts as the tap target.
            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            // Without a listener the tap is ignored. With one, the listener receives the holder
            // itself rather than an item.
            if (SelectLanguageAdapter.this.getListener() != null) {
                SelectLanguageAdapter.this.getListener().onItemClick(this);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }
}
