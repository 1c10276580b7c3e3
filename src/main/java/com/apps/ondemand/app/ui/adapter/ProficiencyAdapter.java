/*
 * Backs an AdapterView with proficiency options; each row shows a label and a selection icon.
 * getView reuses a recycled row when one is passed in. Otherwise it inflates row_proficiency and
 * stores a holder in the view's tag. bindView then copies the model's label and selected flag into
 * that holder.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ProficiencyModel;

import java.util.ArrayList;
import java.util.List;

public class ProficiencyAdapter extends BaseAdapter
{
	private Context                  context;
	private LayoutInflater           inflater;
	/**
	 * The constructor replaces this with the caller's list, kept by reference, so the caller's
	 * later edits show after notifyDataSetChanged.
	 */
	private List<ProficiencyModel> items = new ArrayList<>();

	//----------------------------------------
	// Constructor
	//----------------------------------------

	public ProficiencyAdapter(Context context, List<ProficiencyModel> items)
	{
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	//----------------------------------------
	// Callbacks
	//----------------------------------------

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the same model as getProficiency, typed as Object, as the framework method
		// requires.
		return getProficiency(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	public ProficiencyModel getProficiency(int index)
	{
		return items.get(index);
	}

	//----------------------------------------
	// Get view
	//----------------------------------------

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			view = inflater.inflate(R.layout.row_proficiency, null);
			// The tag carries the holder, so reused rows skip the findViewById lookups. Every view
			// passed back in must come from this method.
			view.setTag(new ProficiencyViewHolder(view));
		}

		bindView(getProficiency(position), (ProficiencyViewHolder) view.getTag());
		return view;
	}

	//----------------------------------------
	// Bind data
	//----------------------------------------

	private void bindView(ProficiencyModel proficiency, ProficiencyViewHolder holder)
	{
		// The selected flag is set on every bind, true or false, so a recycled row never keeps the
		// previous item's state.
		holder.selectedIcon.setSelected(proficiency.isSelected());
		holder.label.setText(proficiency.getLabel());
	}

	//----------------------------------------
	// Proficiency view holder
	//----------------------------------------

	protected class ProficiencyViewHolder
	{
		private TextView  label;
		private ImageView selectedIcon;

		public ProficiencyViewHolder(View view)
		{
			label = view.findViewById(R.id.tv_proficiency_label);
			selectedIcon = view.findViewById(R.id.iv_proficiency_selected);
		}
	}
}
