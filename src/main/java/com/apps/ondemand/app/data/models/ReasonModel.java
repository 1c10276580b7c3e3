package com.apps.ondemand.app.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason for cancelling a job. An empty id marks the "Other" entry, whose text the worker types.
 */
public class ReasonModel
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("reason")
	private String reason;

	boolean isSelected = false;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}
}
