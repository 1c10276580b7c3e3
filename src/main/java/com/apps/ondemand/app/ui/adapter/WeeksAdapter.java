/*
 * Lists weeks in a RecyclerView, along with an empty-state row and a loading row. getItemViewType
 * returns each item's type, and newViewHolder builds a week row for 13, the empty message for 60,
 * and a progress row for any other code. onBindViewHolder sets only each week row's title from its
 * WeekModel. A tap anywhere on a week row goes to the listener held by the base adapter, which
 * receives the tapped holder.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.WeekModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;

import java.util.List;

public class WeeksAdapter extends BaseRecyclerAdapter
{
	Context context;

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public WeeksAdapter(List<ListItem> items, RecyclerItemListener listener)
	{
		// The base adapter keeps the items and the listener that getItem and getListener later
		// return.
		super(items, listener);
		context = context;
	}

	//----------------------------------------
	// New view holder
	//----------------------------------------

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return newViewHolder(parent, viewType);
	}

	public BaseViewHolder newViewHolder(ViewGroup parent, int viewType)
	{
		BaseViewHolder viewHolder;

		// Codes must match what each model's getItemType returns; unknown codes fall through to
		// the progress row.
		if(viewType == 13)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_past_weeks, parent, false);
			// The true flag goes to the base holder's two-argument constructor.
			viewHolder = new WeekViewHolder(view, true);
		}
		else if(viewType == 60)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
			viewHolder = new EmptyViewHolder(view);
		}
		else
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
			viewHolder = new ProgressViewHolder(view);
		}

		return viewHolder;
	}

	//----------------------------------------
	// Bind view holder
	//----------------------------------------

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position)
	{
		if(holder instanceof WeekViewHolder)
		{
			WeekViewHolder weekViewHolder = (WeekViewHolder) holder;
			// The cast relies on every type-13 item being a WeekModel; another ListItem with that
			// type would throw ClassCastException.
			WeekModel weekModel      = (WeekModel) getItem(position);
			String    title          = weekModel.getTitle();
			// Only the title is bound here; the title text comes straight from the model.
			weekViewHolder.title.setText(title);
		}
	}

	//----------------------------------------
	// Item view type
	//----------------------------------------

	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).getItemType();
	}

	//----------------------------------------
	// Week view holder
	//----------------------------------------

	private class WeekViewHolder extends BaseViewHolder
	{
		TextView title, earning;

		WeekViewHolder(View view, boolean clickable)
		{
			super(view, clickable);
			// The row root is the click target, so a tap anywhere on the week row reaches onClick.
			view.setOnClickListener(this);
			title = view.findViewById(R.id.tv_week_title);
			earning = view.findViewById(R.id.tv_week_earning);
		}

		@Override
		public void onClick(View v)
		{
			// The base handler runs first, then the listener gets this holder and resolves the
			// week from it.
			super.onClick(v);

			if(WeeksAdapter.this.getListener() != null)
			{
				WeeksAdapter.this.getListener().onItemClick(this);
			}
		}
	}

	//----------------------------------------
	// No weeks view holder
	//----------------------------------------

	public class EmptyViewHolder extends BaseViewHolder
	{
		private TextView message;

		private EmptyViewHolder(View view)
		{
			super(view);
			message = view.findViewById(R.id.tv_message);
			// The text is fixed when the holder is created, because every empty row here shows the
			// same no-weeks message.
			message.setText(R.string.str_no_weeks_found);
		}
	}

	//----------------------------------------
	// Progress view holder
	//----------------------------------------

	public class ProgressViewHolder extends BaseViewHolder
	{
		private ProgressViewHolder(View view)
		{
			// Holds nothing to bind; onBindViewHolder ignores it and the row shows only its
			// layout.
			super(view);
		}
	}
}
