package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message, parsed from the thread list, a pushed message or the send acknowledgement.
 */
public class Chat implements ListItem
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("timePassed")
	private String timePassed;

	/**
	 * 2 marks a message the worker sent (the driver row); anything else came from the customer.
	 */
	@Expose
	@SerializedName("senderType")
	private int senderType;

	public String getId()
	{
		return id;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTimePassed()
	{
		return timePassed;
	}

	public int getSenderType()
	{
		return senderType;
	}

	@Override
	public int getItemType()
	{
		// ChatAdapter picks the row by sender type, so this value is not read.
		return 0;
	}
}
