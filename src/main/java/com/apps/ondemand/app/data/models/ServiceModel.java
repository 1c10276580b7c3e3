package com.apps.ondemand.app.data.models;

import com.apps.ondemand.common.model.ListItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service the worker may offer, with the hourly rate asked for it; a rate of 0 means none is set.
 */
public class ServiceModel implements ListItem
{
	@Expose
	@SerializedName("_id")
	private String id;

	@Expose
	@SerializedName("serviceName")
	private String serviceName;

	@Expose
	@SerializedName("serviceDescription")
	private String serviceDescription;

	@Expose
	@SerializedName("serviceImage")
	private String serviceImage;

	@Expose
	@SerializedName("serviceHourlyRate")
	private double serviceHourlyRate;

	@Expose
	@SerializedName("isSelected")
	private boolean isSelected;

	/**
	 * Not mapped by Gson, which keeps this initial value through the no-arg constructor, so a
	 * freshly parsed service starts UNSELECTED.
	 */
	ServiceStateEnum state = ServiceStateEnum.UNSELECTED;

	public String getId()
	{
		return id;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getServiceDescription()
	{
		return serviceDescription;
	}

	public String getServiceImage()
	{
		return serviceImage;
	}

	public double getServiceHourlyRate()
	{
		return serviceHourlyRate;
	}

	public void setServiceHourlyRate(double serviceHourlyRate)
	{
		this.serviceHourlyRate = serviceHourlyRate;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	public ServiceStateEnum getState()
	{
		return state;
	}

	public void setState(ServiceStateEnum state)
	{
		this.state = state;
	}

	@Override
	public int getItemType()
	{
		return 3;
	}
}
