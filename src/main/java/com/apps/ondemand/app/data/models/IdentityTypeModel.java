package com.apps.ondemand.app.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A kind of identity document the worker may upload; its id is sent as "identityDocId".
 */
public class IdentityTypeModel
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
