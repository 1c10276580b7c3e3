/*
 * Binds a list of past jobs into a RecyclerView, along with an empty-state row and a loading row.
 * getItemViewType returns each item's own type, RecyclerView passes it to onCreateViewHolder as
 * viewType, and newViewHolder picks the layout from it. Code 9 gives a job row, 60 gives the empty
 * message, and any other code gives the progress row. onBindViewHolder fills only job rows,
 * casting the item to PastJobModel. A tap on a job row reaches the listener stored by the base
 * adapter, which receives the tapped holder.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.PastJobModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.DateFormatter;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class JobsAdapter extends BaseRecyclerAdapter
{
	Context context;

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public JobsAdapter(Context context, List<ListItem> items, RecyclerItemListener listener)
	{
		// The base adapter keeps the item list and the listener; getItem and getListener below
		// read them back.
		super(items, listener);
		this.context = context;
	}

	//----------------------------------------
	// New view holder
	//----------------------------------------

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Delegates to newViewHolder, which returns the BaseViewHolder type that onBindViewHolder
		// receives.
		return newViewHolder(parent, viewType);
	}

	public BaseViewHolder newViewHolder(ViewGroup parent, int viewType)
	{
		BaseViewHolder viewHolder;

		// These codes must match what each model's getItemType returns. Any unknown code falls
		// through to the progress row instead of failing.
		if(viewType == 9)
		{
			// Passing the parent with attachToRoot false gives the row its layout params from the
			// RecyclerView and leaves attaching the row to the RecyclerView.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job, parent, false);
			viewHolder = new JobViewHolder(view);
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
		if(holder instanceof JobViewHolder)
		{
			JobViewHolder jobViewHolder   = (JobViewHolder) holder;
			// The cast depends on every type-9 item in this list being a PastJobModel; any other
			// ListItem with that type would throw ClassCastException here.
			PastJobModel  pastJobModel    = (PastJobModel) getItem(position);

			jobViewHolder.jobId.setText(pastJobModel.getJobIdIdentifier());
			jobViewHolder.name.setText(pastJobModel.getName());
			jobViewHolder.ratingBar.setRating(pastJobModel.getAvgRating());
			// The bar and the text both show the same average, so the stars and the number stay in
			// step.
			jobViewHolder.ratingText.setText(CommonUtils.formatRating(pastJobModel.getAvgRating()));
			jobViewHolder.serviceName.setText(pastJobModel.getServiceName());
			// The stored end time is parsed, then reformatted as 24-hour hours and minutes
			// followed by day-month-year with dashes.
			String endTime = DateFormatter.format(CommonUtils.parseDate(pastJobModel.getJobEndTime()), "HH:mm, dd-MM-yyyy");
			jobViewHolder.time.setText(endTime);
			// getJobAddress is dereferenced directly, so a job without an address throws here
			// before the location is shown.
			String location = pastJobModel.getJobAddress().getPrimaryAddress();
			jobViewHolder.location.setText(location);
			jobViewHolder.rate.setText(CommonUtils.formatPrice(pastJobModel.getSpEarnedAmount()));
			// Sets the status last; the label and background come from the job's status code
			// through setStatus below.
			jobViewHolder.setStatus(pastJobModel.getSpJobStatus());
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
	// Job view holder
	//----------------------------------------

	private class JobViewHolder extends BaseViewHolder
	{
		/**
		 * Views are looked up once per holder so that rebinding a recycled row only sets values.
		 */
		private TextView                  jobId, name, rate, ratingText, status, serviceName, time, location;
		private LinearLayout              jobLayout;
		private MaterialRatingBar ratingBar;

		public JobViewHolder(View view)
		{
			super(view);
			jobId = view.findViewById(R.id.tv_job_id);
			jobLayout = view.findViewById(R.id.ll_job);
			name = view.findViewById(R.id.tv_profile_name);
			rate = view.findViewById(R.id.tv_service_rate);
			ratingBar   = view.findViewById(R.id.rb_profile_rating);
			ratingText = view.findViewById(R.id.tv_profile_rating);
			status = view.findViewById(R.id.tv_status);
			serviceName = view.findViewById(R.id.tv_service_name);
			time = view.findViewById(R.id.tv_time);
			location = view.findViewById(R.id.tv_location);

			// Clicks are wired on the ll_job block, not on the row root, so only taps on that
			// block reach onClick.
			jobLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The base handler runs first. The listener then gets this holder, not a model, so the
			// caller resolves the job from it.
			super.onClick(v);

			if(JobsAdapter.this.getListener() != null)
			{
				JobsAdapter.this.getListener().onItemClick(this);
			}
		}

		/**
		 * Maps a status code to a label: codes 1 to 6 use the blue background and codes 8 and 9
		 * use the red one. Any other code, 7 for example, changes nothing, so the label and
		 * background stay as they were.
		 */
		public void setStatus(int status)
		{
			if(status == 1)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_open);
			}
			else if(status == 2)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_accepted);
			}
			else if(status == 3)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_on_way);
			}
			else if(status == 4)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_arrived);
			}
			else if(status == 5)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_on_going);
			}
			else if(status == 6)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_blue);
				this.status.setText(R.string.str_status_completed);
			}
			else if(status == 8)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_red);
				this.status.setText(R.string.str_status_rejected);
			}
			else if(status == 9)
			{
				this.status.setBackgroundResource(R.drawable.bg_listing_status_red);
				this.status.setText(R.string.str_status_cancelled);
			}
		}
	}

	//----------------------------------------
	// No jobs view holder
	//----------------------------------------

	public class EmptyViewHolder extends BaseViewHolder
	{
		private TextView message;

		private EmptyViewHolder(View view)
		{
			super(view);
			message = view.findViewById(R.id.tv_message);
			// The text is set once, when the holder is created, because every empty row in this
			// list shows the same no-weekly-job message.
			message.setText(R.string.str_no_weekly_job);
		}

		@Override
		public void onClick(View v)
		{
			super.onClick(v);

			if(JobsAdapter.this.getListener() != null)
			{
				// Passes the clicked view's id, so the listener can tell which child of the empty
				// row was tapped.
				JobsAdapter.this.getListener().onItemChildClick(this, v.getId());
			}
		}
	}

	//----------------------------------------
	// Progress view holder
	//----------------------------------------

	public class ProgressViewHolder extends BaseViewHolder
	{
		private ProgressViewHolder(View view)
		{
			// Needs no binding. onBindViewHolder skips this holder, so the row shows only what its
			// layout holds.
			super(view);
		}
	}
}
