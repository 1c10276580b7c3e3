/*
 * Lists scheduled jobs in a RecyclerView, along with an empty-state row and a loading row.
 * getItemViewType returns each item's type, and newViewHolder builds a schedule row for 9, an
 * empty row with a post-job button for 60, and a progress row for any other code. Unlike the job
 * rows, the empty row is also bound: its message comes from an Empty item, so callers can choose
 * the text. A tap on a job block goes to the listener's onItemClick. A tap on the post-job button
 * goes to onItemChildClick with that button's id.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.Empty;
import com.apps.ondemand.app.data.models.ScheduleJobModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.DateFormatter;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.List;

public class ScheduleJobsAdapter extends BaseRecyclerAdapter
{
	/**
	 * Needed in onBindViewHolder to fetch the localized job word appended to the duration.
	 */
	Context context;

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public ScheduleJobsAdapter(Context context, List<ListItem> items, RecyclerItemListener listener)
	{
		// The base adapter keeps the items and the listener; getItem and getListener read them
		// back.
		super(items, listener);
		this.context = context;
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

		// Codes must match each model's getItemType; unknown codes show the progress row instead
		// of failing.
		if(viewType == 9)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule_job, parent, false);
			viewHolder = new ScheduleJobViewHolder(view);
		}
		else if(viewType == 60)
		{
			// Uses row_job_empty, which holds the tv_post_job view that EmptyViewHolder looks up,
			// rather than the plain row_empty.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_empty, parent, false);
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
		if(holder instanceof ScheduleJobViewHolder)
		{
			ScheduleJobViewHolder jobViewHolder   = (ScheduleJobViewHolder) holder;
			// The cast relies on every type-9 item in this list being a ScheduleJobModel; a
			// different model with that type would throw ClassCastException.
			ScheduleJobModel      scheduleJobModel    = (ScheduleJobModel) getItem(position);
			jobViewHolder.jobId.setText(scheduleJobModel.getJobIdIdentifier());
			jobViewHolder.name.setText(scheduleJobModel.getName());
			jobViewHolder.profileImage.loadImage(scheduleJobModel.getProfileImage(), false);
			jobViewHolder.ratingBar.setRating(scheduleJobModel.getAvgRating());
			// String.valueOf leaves a String unchanged and turns any other value into its text
			// form.
			jobViewHolder.ratingText.setText(String.valueOf(CommonUtils.formatRating(scheduleJobModel.getAvgRating())));
			jobViewHolder.jobName.setText(scheduleJobModel.getServiceName());
			// The expected start is parsed and shown as day and short month, then 24-hour time.
			String startTime = DateFormatter.format(CommonUtils.parseDate(scheduleJobModel.getExpectedJobStartTime()), "dd MMM, HH:mm");
			jobViewHolder.time.setText(startTime);
			// The minutes are shown as hours, e.g. 90 as "1.5hr".
			jobViewHolder.duration.setText(new java.text.DecimalFormat("0.##").format(scheduleJobModel.getJobDurationInMinutes() / 60.0)+"hr "+context.getString(R.string.str_job));
			// The address is read directly from the model, without a nested address object.
			String location = scheduleJobModel.getPrimaryAddress();
			jobViewHolder.location.setText(location);
			// The status label is set last through setStatus, which maps the job's code to text
			// and a background.
			jobViewHolder.setStatus(scheduleJobModel.getSpJobStatus());
		}
		else if(holder instanceof EmptyViewHolder)
		{
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
			// The cast requires type-60 items to be Empty; the text is set on every bind, so a
			// recycled empty row shows the current item's message.
			Empty empty = (Empty) getItem(position);
			emptyViewHolder.message.setText(empty.getMessage());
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

	private class ScheduleJobViewHolder extends BaseViewHolder
	{
		/**
		 * Views are cached once per holder, so rebinding only assigns values.
		 */
		private TextView      jobId, name, ratingText, status, jobName, time, duration, location;
		private VizImageView  profileImage;
		private LinearLayout jobLayout;
		private RatingBar     ratingBar;

		public ScheduleJobViewHolder(View view)
		{
			super(view);
			jobLayout = view.findViewById(R.id.ll_job);
			jobId = view.findViewById(R.id.tv_job_id);
			profileImage = view.findViewById(R.id.iv_profile_image);
			name = view.findViewById(R.id.tv_profile_name);
			ratingBar = view.findViewById(R.id.rb_profile_rating);
			ratingText = view.findViewById(R.id.tv_profile_rating);
			status = view.findViewById(R.id.tv_status);
			jobName = view.findViewById(R.id.tv_job_name);
			time = view.findViewById(R.id.tv_time);
			duration = view.findViewById(R.id.tv_duration);
			location = view.findViewById(R.id.tv_location);

			// Clicks are wired on the ll_job block, so only taps inside it reach onClick.
			jobLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			super.onClick(v);

			if(ScheduleJobsAdapter.this.getListener() != null)
			{
				// The listener receives this holder, not the model, and looks up the job from it.
				ScheduleJobsAdapter.this.getListener().onItemClick(this);
			}
		}

		/**
		 * Codes 1 to 6 get the blue background and codes 8 and 9 the red one, each with its own
		 * label. Any other code leaves the label and background unchanged from the row's last
		 * bind.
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
		private TextView postJobButton;

		private EmptyViewHolder(View view)
		{
			super(view);
			message = view.findViewById(R.id.tv_message);
			postJobButton = view.findViewById(R.id.tv_post_job);
			// Only the post-job button is wired, and onItemChildClick passes its id so the listener can
			// tell which view was tapped.
			postJobButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The base handler runs before the listener is told.
			super.onClick(v);

			if(ScheduleJobsAdapter.this.getListener() != null)
			{
				ScheduleJobsAdapter.this.getListener().onItemChildClick(this, v.getId());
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
			// No fields; onBindViewHolder skips it, so the row shows only its layout.
			super(view);
		}
	}
}
