/*
 * Holds a latitude and longitude pair that Gson fills and that is written to a Parcel as two
 * doubles, latitude first. JobDetailModel rebuilds lists of these points through CREATOR.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored point of the worker's route to a job. It is Parcelable because it travels inside
 * JobDetailModel.
 */
public class RouteModel implements Parcelable
{
	@Expose
	@SerializedName("latitude")
	private double latitude;

	@Expose
	@SerializedName("longitude")
	private double longitude;

	/**
	 * Reads latitude before longitude to match writeToParcel; reversing only one side would swap
	 * the coordinates.
	 */
	protected RouteModel(Parcel in)
	{
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * createTypedArrayList calls createFromParcel once for each stored point.
	 */
	public static final Creator<RouteModel> CREATOR = new Creator<RouteModel>()
	{
		@Override
		public RouteModel createFromParcel(Parcel in)
		{
			return new RouteModel(in);
		}

		@Override
		public RouteModel[] newArray(int size)
		{
			return new RouteModel[size];
		}
	};
}
