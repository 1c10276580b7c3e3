/*
 * Gson fills the four fields from the JSON keys; the class has getters only and reports item type
 * 6 for lists.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One review the worker received: the reviewer, the text and the rating given.
 */
public class ReviewModel implements ListItem
{
	@Expose
	@SerializedName("profileImage")
	private String profileImage;

	@Expose
	@SerializedName("name")
	private String name;

	/**
	 * The review text is null if the key is absent.
	 */
	@Expose
	@SerializedName("review")
	private String review;

	/**
	 * Rating as a float; it is 0 when the review JSON has no avgRating key.
	 */
	@Expose
	@SerializedName("avgRating")
	private float avgRating;

	public String getProfileImage()
	{
		return profileImage;
	}

	public String getName()
	{
		return name;
	}

	public String getReview()
	{
		return review;
	}

	public float getAvgRating()
	{
		return avgRating;
	}

	@Override
	public int getItemType()
	{
		return 6;
	}
}
