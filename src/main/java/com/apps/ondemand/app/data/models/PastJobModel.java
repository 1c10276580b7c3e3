/*
 * Gson fills one finished job per entry from the earnings JSON, with the address nested as a
 * JobAddressModel. The class has getters only and reports item type 9.
 */
package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A job finished in an earnings week, with what the worker earned from it.
 */
public class PastJobModel implements ListItem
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
	@SerializedName("avgRating")
	private float avgRating;

	@Expose
	@SerializedName("serviceName")
	private String serviceName;

	/**
	 * End time kept as the raw string from the server; any formatting is left to the caller.
	 */
	@Expose
	@SerializedName("jobEndTime")
	private String jobEndTime;

	@Expose
	@SerializedName("jobAddress")
	private JobAddressModel jobAddress;

	/**
	 * The worker's earnings for this job as a double; it is 0.0 when the key is absent.
	 */
	@Expose
	@SerializedName("spEarnedAmount")
	private double spEarnedAmount;

	@Expose
	@SerializedName("spJobStatus")
	private int spJobStatus;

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

	public float getAvgRating()
	{
		return avgRating;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getJobEndTime()
	{
		return jobEndTime;
	}

	public JobAddressModel getJobAddress()
	{
		return jobAddress;
	}

	public double getSpEarnedAmount()
	{
		return spEarnedAmount;
	}

	public int getSpJobStatus()
	{
		return spJobStatus;
	}

	@Override
	public int getItemType()
	{
		// 9 is the same value that ScheduleJobModel returns.
		return 9;
	}
}
