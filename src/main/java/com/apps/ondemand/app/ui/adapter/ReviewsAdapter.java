/*
 * Lists reviews in a RecyclerView, along with an empty-state row and a loading row.
 * getItemViewType returns each item's own type, and newViewHolder maps it to a layout: 6 for a
 * review row, 60 for the empty message, and any other code for the progress row. onBindViewHolder
 * fills only review rows from a ReviewModel. It loads the reviewer's image at a fixed size and
 * shows the name, the review text and the average rating as both stars and a number.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ReviewModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ReviewsAdapter extends BaseRecyclerAdapter
{
	/**
	 * Read in onBindViewHolder to resolve the image dimension resource into pixels.
	 */
	Context context;

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public ReviewsAdapter(Context context, List<ListItem> items, RecyclerItemListener listener)
	{
		// The base adapter holds the items and the listener that getItem and getListener return.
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

		// Codes must match what each model's getItemType returns; anything unrecognised shows the
		// progress row.
		if(viewType == 6)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review, parent, false);
			viewHolder = new ReviewViewHolder(view);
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
		if(holder instanceof ReviewViewHolder)
		{
			ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
			// The cast depends on every type-6 item being a ReviewModel; another ListItem with
			// that type would throw ClassCastException.
			ReviewModel      reviewModel      = (ReviewModel) getItem(position);
			// Width and height both come from dimen_60, truncated to whole pixels by the int cast,
			// and colorPrimaryBlue is passed as the last argument.
			reviewViewHolder.image.loadSizedImage(reviewModel.getProfileImage(),
					(int) context.getResources().getDimension(R.dimen.dimen_60),
					(int) context.getResources().getDimension(R.dimen.dimen_60), R.color.colorPrimaryBlue);
			reviewViewHolder.name.setText(reviewModel.getName());
			reviewViewHolder.review.setText(reviewModel.getReview());
			// The stars and the formatted number read the same average, so they always agree for a
			// row.
			reviewViewHolder.ratingBar.setRating(reviewModel.getAvgRating());
			reviewViewHolder.ratingText.setText(CommonUtils.formatRating(reviewModel.getAvgRating()));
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
	// Review view holder
	//----------------------------------------

	private class ReviewViewHolder extends BaseViewHolder
	{
		private VizImageView              image;
		private TextView                  name, review, ratingText;
		private RelativeLayout            header;
		private MaterialRatingBar ratingBar;

		/**
		 * Views are looked up once here, so rebinding a recycled row only sets values.
		 */
		public ReviewViewHolder(View view)
		{
			super(view);
			header = view.findViewById(R.id.rl_header);
			image = view.findViewById(R.id.iv_profile_image);
			name = view.findViewById(R.id.tv_profile_name);
			ratingBar   = view.findViewById(R.id.rb_profile_rating);
			ratingText = view.findViewById(R.id.tv_profile_rating);
			review = view.findViewById(R.id.tv_review);
		}

		@Override
		public void onClick(View v)
		{
			// The base handler runs first; the listener then receives this holder and resolves the
			// review from it.
			super.onClick(v);

			if(ReviewsAdapter.this.getListener() != null)
			{
				ReviewsAdapter.this.getListener().onItemClick(this);
			}
		}
	}

	//----------------------------------------
	// No reviews view holder
	//----------------------------------------

	public class EmptyViewHolder extends BaseViewHolder
	{
		private TextView message;

		private EmptyViewHolder(View view)
		{
			super(view);
			message = view.findViewById(R.id.tv_message);
			// The text is fixed at creation, because every empty row in this list shows the same
			// no-reviews message.
			message.setText(R.string.str_no_reviews_found);
		}
	}

	//----------------------------------------
	// Progress view holder
	//----------------------------------------

	public class ProgressViewHolder extends BaseViewHolder
	{
		private ProgressViewHolder(View view)
		{
			// No fields and no binding; the row shows only what row_progress holds.
			super(view);
		}
	}
}
