/*
 * Shows a searchable list of spoken languages, where each row has a label, a sub-label and an add
 * or delete icon. Two lists back it: allLanguages, a copy taken at construction that filtering
 * reads, and filteredLanguages, which the item count, getLanguage and binding read. getFilter
 * builds the filtered list in performFiltering, swaps it in during publishResults and then redraws
 * every row. Icon taps go to the ViewHolderListener together with the holder.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.SpokenLanguageModel;
import com.apps.ondemand.app.ui.callbacks.ViewHolderListener;

import java.util.ArrayList;
import java.util.List;

public class SpokenLanguageAdapter extends RecyclerView.Adapter implements Filterable {
    Context context;
    ViewHolderListener listener;
    private List<SpokenLanguageModel> allLanguages;
    private List<SpokenLanguageModel> filteredLanguages;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SpokenLanguageViewHolder viewHolder = (SpokenLanguageViewHolder) holder;
        bindSpokenLanguage(viewHolder, position);

    }

    /**
     * filteredLanguages starts as the caller's own list while allLanguages is a snapshot. Items
     * added to the caller's list later therefore show until the first filter runs, and never
     * appear in filter results.
     */
    public SpokenLanguageAdapter(Context context, List<SpokenLanguageModel> items, ViewHolderListener l) {
        this.context = context;
        this.listener = l;
        this.allLanguages = new ArrayList<>(items);
        this.filteredLanguages = items;
    }

    public SpokenLanguageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spoken_language, parent, false);
        return new SpokenLanguageViewHolder(view);
    }

    public void bindSpokenLanguage(SpokenLanguageViewHolder holder, int position) {
        SpokenLanguageModel language = getLanguage(position);
        holder.labelView.setText(language.getLabel());
        holder.subLabelView.setText(language.getSubLabel());
        // The icon follows isAdded: delete for a language already added, add otherwise.
        if (language.isAdded()) {
            holder.actionIcon.setImageResource(R.drawable.delete_language);
        } else {
            holder.actionIcon.setImageResource(R.drawable.add_language);
        }
    }

    @Override
    public int getItemCount() {
        return filteredLanguages.size();
    }

    /**
     * Positions index the filtered list, so the same position can name a different language after
     * each filter.
     */
    public SpokenLanguageModel getLanguage(int position) {
        return filteredLanguages.get(position);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // This runs on a worker thread, so the list shown is only swapped in publishResults.
                List<SpokenLanguageModel> filtered;
                // An empty query restores the full snapshot taken at construction.
                if (charString.isEmpty()) {
                    filtered = allLanguages;
                } else {
                    List<SpokenLanguageModel> filteredList = new ArrayList<>();
                    for (SpokenLanguageModel row : allLanguages) {
                        // Matching is a case-insensitive substring test on the label only,
                        // ignoring the sub-label. For example, "en" keeps both "English" and
                        // "French".
                        if (row.getLabel().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both branches produce an ArrayList: the snapshot copy or
                // the newly built list.
                filteredLanguages = (ArrayList<SpokenLanguageModel>) results.values;
                // A full refresh is used because the new list can differ from the old one at any
                // position.
                notifyDataSetChanged();
            }
        };
    }

    public class SpokenLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView labelView;
        private TextView subLabelView;
        private ImageView actionIcon;

        public SpokenLanguageViewHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(R.id.tv_label);
            subLabelView = (TextView) view.findViewById(R.id.tv_sub_label);
            actionIcon = (ImageView) view.findViewById(R.id.iv_language_action);

            actionIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener gets the holder, not the language. Any position it reads from the
            // holder indexes the filtered list.
            SpokenLanguageAdapter.this.listener.onItemClick(this);
        }
    }
}
