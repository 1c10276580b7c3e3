/*
 * Backs a recycler list of spoken languages, with each row showing a language label and its
 * proficiency name. The item's type code picks the layout: 11 gives a language row, 60 an empty
 * row with its message cleared, and any other code a progress row. Only the edit icon is
 * clickable, and its tap reaches the listener as a plain item click, without the tapped view's id.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.SpokenLanguageModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;

import java.util.List;

/**
 * The <code>LanguageAdapter> class serves
 * the data for the language cell to its view
 * </p>
 */
public class LanguageAdapter extends BaseRecyclerAdapter {

    Context context;

    public LanguageAdapter(Context context, List<ListItem> itemList, RecyclerItemListener itemListener) {
        super(itemList, itemListener);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Codes map 11 to language, 60 to empty and anything else to progress, so an unknown code
        // still gets a progress row.
        if (viewType == 11) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_added_language, parent, false);
            holder = new LanguageViewHolder(itemView);
        } else if (viewType == 60) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
            holder = new EmptyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
            holder = new ProgressViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only language rows carry data; empty and progress rows are left as built.
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
            SpokenLanguageModel language = (SpokenLanguageModel) getItem(position);
            // Both texts are taken from the model as they are, with no fallback for missing
            // values.
            viewHolder.nameView.setText(language.getLabel());
            viewHolder.proficiencyView.setText(language.getProficiencyName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    private class LanguageViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView proficiencyView;
        private ImageView editButton;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_language_name);
            proficiencyView = (TextView) itemView.findViewById(R.id.tv_language_proficiency);
            editButton = (ImageView) itemView.findViewById(R.id.iv_edit_language);
            // The row itself takes no clicks; only the edit icon routes to onClick.
            editButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // onItemClick passes only the holder, so the listener gets no view id; the edit icon
            // is the only way this call is reached.
            if (getListener()!=null) getListener().onItemClick(this);
        }
    }

    public class ProgressViewHolder extends BaseViewHolder {
        private ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class EmptyViewHolder extends BaseViewHolder {
        private TextView messageView;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            // Clearing the message leaves the empty row blank.
            messageView.setText("");
        }
    }

}
