/*
 * Gson maps one notification from JSON to its image, message, relative time and read flag, and the
 * object reports item type 8 for list display.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the worker's notification list. The message is HTML.
 */
public class NotificationModel implements ListItem
{
	@Expose
	@SerializedName("profileImage")
	private String profileImage;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("timeAgo")
	private String timeAgo;

	@Expose
	@SerializedName("isRead")
	private boolean isRead;

	public String getProfileImage()
	{
		return profileImage;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTimeAgo()
	{
		return timeAgo;
	}

	/**
	 * Named getIsRead rather than isRead; it returns false when the JSON omits the key.
	 */
	public boolean getIsRead()
	{
		return isRead;
	}

	@Override
	public int getItemType()
	{
		return 8;
	}
}
