/*
 * Gson fills each field from its JSON key as a plain string, int, float or double, with nothing
 * nested. The class has getters only and reports item type 9 for lists.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A job on the worker's current list, shown as a row and as a map marker. The listing gives the
 * address flat: its text and its coordinates.
 */
public class ScheduleJobModel implements ListItem
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("jobIdIdentifier")
	private String jobIdIdentifier;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("profileImage")
	private String profileImage;

	@Expose
	@SerializedName("avgRating")
	private float avgRating;

	@Expose
	@SerializedName("serviceName")
	private String serviceName;

	/**
	 * The expected start stays the raw string from the JSON and is not parsed into a date here.
	 */
	@Expose
	@SerializedName("expectedJobStartTime")
	private String expectedJobStartTime;

	/**
	 * Duration in minutes, unlike JobRequestModel's jobDuration, which holds whole hours.
	 */
	@Expose
	@SerializedName("jobDurationInMinutes")
	private int jobDurationInMinutes;

	@Expose
	@SerializedName("primaryAddress")
	private String primaryAddress;

	/**
	 * Status code exactly as the server sends it, under the same key name that JobDetailModel and
	 * PastJobModel use.
	 */
	@Expose
	@SerializedName("spJobStatus")
	private int spJobStatus;

	/**
	 * Marker position. Both coordinates default to 0.0 when the keys are missing, which places the
	 * marker at 0,0.
	 */
	@Expose
	@SerializedName("latitude")
	private double latitude;

	@Expose
	@SerializedName("longitude")
	private double longitude;

	public String getId()
	{
		return id;
	}

	public String getJobIdIdentifier()
	{
		return jobIdIdentifier;
	}

	public String getName()
	{
		return name;
	}

	public String getProfileImage()
	{
		return profileImage;
	}

	public float getAvgRating()
	{
		return avgRating;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getExpectedJobStartTime()
	{
		return expectedJobStartTime;
	}

	public int getJobDurationInMinutes()
	{
		return jobDurationInMinutes;
	}

	public String getPrimaryAddress()
	{
		return primaryAddress;
	}

	public int getSpJobStatus()
	{
		return spJobStatus;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	@Override
	public int getItemType()
	{
		// Same value as PastJobModel's item type.
		return 9;
	}
}
