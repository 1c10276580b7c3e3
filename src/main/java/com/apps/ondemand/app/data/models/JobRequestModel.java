/*
 * Holds the job offer fields that Gson reads from the offer JSON, including a nested
 * JobAddressModel parsed with its own key mapping. It has no setters, so other code can only read
 * an offer once it is parsed.
 */
package com.apps.ondemand.app.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A job offered to the worker, parsed from the resource of a "userSendOffer" socket event.
 */
public class JobRequestModel
{
	/**
	 * Server id of the job, kept apart from jobIdIdentifier as a separate string.
	 */
	@Expose
	@SerializedName("jobId")
	private String jobId;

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
	 * The schedule time stays the raw string from the JSON; no parsing or time zone handling
	 * happens here.
	 */
	@Expose
	@SerializedName("jobScheduleTime")
	private String jobScheduleTime;

	/**
	 * Whole hours booked.
	 */
	@Expose
	@SerializedName("jobDuration")
	private int jobDuration;

	/**
	 * Null when the offer JSON has no jobAddress object, so callers that read the address must
	 * check for that.
	 */
	@Expose
	@SerializedName("jobAddress")
	private JobAddressModel jobAddress;

	@Expose
	@SerializedName("workDescription")
	private String workDescription;

	public String getJobId()
	{
		return jobId;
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

	public String getJobScheduleTime()
	{
		return jobScheduleTime;
	}

	public int getJobDuration()
	{
		return jobDuration;
	}

	public JobAddressModel getJobAddress()
	{
		return jobAddress;
	}

	public String getWorkDescription()
	{
		return workDescription;
	}
}
