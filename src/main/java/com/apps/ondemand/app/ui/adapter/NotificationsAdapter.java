/*
 * Shows notifications in a RecyclerView, along with an empty-state row and a loading row. Each
 * item's own type, returned from getItemViewType, picks the holder: 8 builds a notification row,
 * 60 the empty message, and any other code the progress row. onBindViewHolder fills only
 * notification rows from a NotificationModel. It shades unread rows, loads the sender's image and
 * renders the message as HTML. The host activity supplies the colors, dimensions and image-loading
 * context, and a tap on a row reaches the listener kept by the base adapter.
 */
package com.apps.ondemand.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.NotificationModel;
import com.apps.ondemand.app.ui.views.RoundedImageView;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.ImageLoader;

import java.util.List;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.N;
import static android.text.Html.FROM_HTML_MODE_COMPACT;
import static android.text.Html.fromHtml;

public class NotificationsAdapter extends BaseRecyclerAdapter
{
	/**
	 * Serves as the Context for colors, dimension lookups and image loading during binding.
	 */
	BaseActivity host;

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public NotificationsAdapter(BaseActivity host, List<ListItem> items, RecyclerItemListener listener)
	{
		// The base adapter stores the items and the listener; getItem and getListener read them
		// back later.
		super(items, listener);
		this.host = host;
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

		// Codes must agree with what the models return from getItemType; an unknown code gets the
		// progress row.
		if(viewType == 8)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
			viewHolder = new NotificationViewHolder(view);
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
		if(holder instanceof NotificationViewHolder)
		{
			NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
			// The cast relies on every type-8 item being a NotificationModel; another ListItem
			// with that type would throw ClassCastException.
			NotificationModel      notificationModel      = (NotificationModel) getItem(position);

			// Set row color
			if(notificationModel.getIsRead())
			{
				// Both branches set a color, so a recycled row never keeps the shade of the
				// notification it showed before.
				notificationViewHolder.container.setBackgroundColor(ContextCompat.getColor(host, R.color.background));
			}
			else
			{
				notificationViewHolder.container.setBackgroundColor(ContextCompat.getColor(host, R.color.unread_notification));
			}

			// Set image
			ImageLoader.loadImage(host, notificationViewHolder.image, notificationModel.getProfileImage(), R.drawable.user_profile, (int) host.getResources().getDimension(R.dimen.dimen_45), (int) host.getResources().getDimension(R.dimen.dimen_45));

			// Set message
			if(SDK_INT >= N)
			{
				// On API 24 and later the mode argument is required. Compact mode puts a single
				// line break between block-level elements.
				notificationViewHolder.message.setText(fromHtml(notificationModel.getMessage(), FROM_HTML_MODE_COMPACT));
			}
			else
			{
				// Older releases only have the one-argument fromHtml, so the same markup is still
				// rendered as styled text there.
				notificationViewHolder.message.setText(fromHtml(notificationModel.getMessage()));
			}

			// Set time ago
			notificationViewHolder.timeAgo.setText(notificationModel.getTimeAgo());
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
	// Notification view holder
	//----------------------------------------

	private class NotificationViewHolder extends BaseViewHolder
	{
		private RoundedImageView image;
		private TextView message, timeAgo;
		private RelativeLayout container;

		public NotificationViewHolder(View view)
		{
			super(view);
			container = view.findViewById(R.id.rl_notification_wrapper);
			image = view.findViewById(R.id.iv_notification_image);
			message = view.findViewById(R.id.tv_notification_message);
			timeAgo = view.findViewById(R.id.tv_notification_ago_time);

			// The wrapper takes the click, so a tap anywhere in the notification block is routed
			// through onClick below.
			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			super.onClick(v);

			if(NotificationsAdapter.this.getListener() != null)
			{
				// The listener receives this holder, not the model, and resolves the notification
				// from it.
				NotificationsAdapter.this.getListener().onItemClick(this);
			}
		}
	}

	//----------------------------------------
	// No notifications view holder
	//----------------------------------------

	public class EmptyViewHolder extends BaseViewHolder
	{
		private TextView message;

		private EmptyViewHolder(View view)
		{
			super(view);
			message = view.findViewById(R.id.tv_message);
			// The text is fixed when the holder is created, since every empty row here shows the
			// same no-notifications message.
			message.setText(R.string.str_no_notifications);
		}
	}

	//----------------------------------------
	// Progress view holder
	//----------------------------------------

	public class ProgressViewHolder extends BaseViewHolder
	{
		private ProgressViewHolder(View view)
		{
			// Carries no fields. onBindViewHolder ignores it, so the layout's own content is all
			// that shows.
			super(view);
		}
	}
}
