/*
 * Backs a recycler list of countries, with each row showing a country name and its country code.
 * The item's type code picks the layout: 2 gives a country row, and every other code gives an
 * empty row with its message cleared. Tapping anywhere on a country row reports the holder to the
 * listener as an item click.
 */
package com.apps.ondemand.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.CountryModel;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;

import java.util.List;

/**
 * The <code>CountryAdapter> class serves
 * the data for the country cell to its view
 * </p>
 */
public class CountryAdapter extends BaseRecyclerAdapter {

    BaseActivity baseView;

    public CountryAdapter(BaseActivity baseView, List<ListItem> itemList, RecyclerItemListener itemListener) {
        super(itemList, itemListener);
        this.baseView = baseView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Only type 2 gets a country row; there is no progress row here, unlike the certificate
        // and language adapters.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_country, parent, false);
            holder = new CountryViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
            holder = new EmptyViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Empty rows need no binding, since their text is set once when they are built.
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder viewHolder = (CountryViewHolder) holder;
            CountryModel item = (CountryModel) getItem(position);
            viewHolder.nameView.setText(item.getName());
            viewHolder.codeView.setText(item.getCountryCode());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item supplies its own type code, which createHolder maps to a layout.
        return getItem(position).getItemType();
    }

    private class CountryViewHolder extends BaseViewHolder {

        TextView nameView;
        TextView codeView;
        ImageView checkMarkView;

        public CountryViewHolder(View itemView) {
            super(itemView, true);
            // The whole row is the click target, so a tap anywhere on it reaches onClick below.
            itemView.setOnClickListener(this);
            checkMarkView = (ImageView) itemView.findViewById(R.id.iv_check_mark);
            nameView = (TextView) itemView.findViewById(R.id.tv_country_name);
            codeView = (TextView) itemView.findViewById(R.id.tv_country_code);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The listener may be null when none was passed in; clicks then stop after
            // super.onClick runs.
            if (getListener() != null) getListener().onItemClick(this);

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
