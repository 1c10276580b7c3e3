package com.apps.ondemand.app.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The payload of a "locationUpdate" socket event: the worker and every location point cached
 * since the last acknowledged send, each a map with "latitude" and "longitude".
 */
public class LocData
{
	@Expose
	@SerializedName("spProfileId")
	private String spProfileId;

	/**
	 * Created here and only changed in place, so the sender can keep adding to the same list.
	 */
	@Expose
	@SerializedName("coordinates")
	private List<Map<String, Double>> coordinates = new ArrayList<>();

	public void setSpProfileId(String spProfileId)
	{
		this.spProfileId = spProfileId;
	}

	public List<Map<String, Double>> getCoordinates()
	{
		return coordinates;
	}
}
