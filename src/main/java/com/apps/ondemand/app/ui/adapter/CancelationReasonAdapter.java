/*
 * Feeds a list of cancellation reasons to a list view, one row per reason, and reuses row views
 * through a holder kept in each view's tag. Each row shows the reason text. The reason's selection
 * flag decides whether the selected icon shows and which of two text colors is used.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ReasonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>CancelationReasonAdapter> class
 * serves the data for the reason cell to its view
 * </p>
 */
public class CancelationReasonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ReasonModel> reasons = new ArrayList<>();

    public CancelationReasonAdapter(Context context, List<ReasonModel> reasons) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so a null list makes getCount throw.
        this.reasons = reasons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return getReason(position);
    }

    public ReasonModel getReason(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder holder;
        // A holder is built only for a freshly inflated view; recycled views bring theirs back in
        // the tag, which the bind call below reads in both cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cancelation, null);
            holder = new ReasonViewHolder(convertView);
            convertView.setTag(holder);
        }
        bindRow(getReason(position), (ReasonViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindRow(ReasonModel reason, ReasonViewHolder holder) {
        // Using GONE rather than INVISIBLE lets the text take the icon's space on unselected rows.
        if (reason.isSelected()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.reasonView.setTextColor(Color.parseColor("#252325"));
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.reasonView.setTextColor(Color.parseColor("#9f9e9f"));
        }
        holder.reasonView.setText(reason.getReason());
    }

    protected class ReasonViewHolder {
        private TextView reasonView;
        private ImageView selectedIcon;

        public ReasonViewHolder(View convertView) {
            reasonView = (TextView) convertView.findViewById(R.id.tv_reason);
            selectedIcon = (ImageView) convertView.findViewById(R.id.iv_reason_selected);
        }
    }
}
