/*
 * A list item with no data that only reports type code 70.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;

public class Progress implements ListItem
{

	@Override
	public int getItemType()
	{
		return 70;
	}
}
