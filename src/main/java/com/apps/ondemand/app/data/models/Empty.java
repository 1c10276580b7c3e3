package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;

/**
 * The single row shown in place of an empty list; every adapter maps type 60 to its empty row.
 */
public class Empty implements ListItem
{
	private String message;

	public Empty()
	{
	}

	public Empty(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public int getItemType()
	{
		return 60;
	}
}
